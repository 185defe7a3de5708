package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Sign-in with the app server unreachable: the failure page, then its Login button once the server is back. */
public class SignInFailureTest {

    @Test
    public void failurePageLoginRetriesOnceTheServerIsBack() throws Exception {
        Phone.offline = true;
        final ScreenManager app = Phone.start();
        assertEquals("login://login", Phone.url());
        assertTrue(Phone.page().items[0].items[0].text.startsWith("Login fails"));
        assertFalse(Application.instance.sessionReady);
        assertEquals("no channel, no Switch key", "", ((MessageLabel[]) app.browserCanvas.getSoftKeys())[1].getText());

        // A failed network probe leaves the program on direct connections: the stand-in is their proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(Phone.port));
        standin.Server.start(Phone.port);
        Phone.key(-5);
        Phone.waitFor(15000, new Phone.Check() {
            public boolean ok() {
                return "http://www.portal.example/index.wml".equals(Phone.url()) && Phone.idle();
            }
        });
        assertTrue(Application.instance.sessionReady);
        assertEquals("Portal", Phone.page().title);
        assertEquals("Switch", ((MessageLabel[]) app.browserCanvas.getSoftKeys())[1].getText());
    }
}
