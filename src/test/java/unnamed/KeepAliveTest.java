package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The idle keep-alive request ("Timeout continued with"): sent when on and idle, never when off. */
public class KeepAliveTest {

    @Test
    public void idleKeepAliveReachesTheServerOnlyWhenOn() throws Exception {
        Phone.start();
        int mark = Phone.log().length();
        Thread.sleep(7000);
        assertFalse("off", Phone.log().substring(mark).contains("sms.example"));

        Application.instance.timeoutContinue = true;
        final int on = Phone.log().length();
        Phone.waitFor(10000, new Phone.Check() {
            public boolean ok() {
                return Phone.log().indexOf("GET sms.example / -> 200", on) >= 0;
            }
        });
        Application.instance.timeoutContinue = false;
    }
}
