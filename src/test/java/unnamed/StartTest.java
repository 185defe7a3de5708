package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The program starts in its host: start frame, sign-in, then the browser with the first channel. */
public class StartTest {

    @Test
    public void startsSignsInAndShowsTheFirstChannel() throws Exception {
        ScreenManager app = Phone.start();
        assertSame(RenderLoop.getCanvas(), Display.getDisplay(Application.instance).getCurrent());
        int frame = RenderLoop.frameCount;
        Thread.sleep(300);
        assertTrue("the loop runs", RenderLoop.frameCount > frame);
        assertTrue(Application.instance.sessionReady);
        assertEquals("Home", Application.instance.accountNames[0]);
        assertEquals("http://www.portal.example/index.wml", Phone.url());
        assertEquals("Portal", Phone.page().title);
        assertSame(app.browserCanvas, app.pages[0]);
    }

    /** A pack (the app server's answer) that ends before an entry's declared size is a failure. */
    @Test
    public void aPackCutShortFails() throws Exception {
        Phone.start();
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        pack.write("datou".getBytes());
        pack.write(1);
        DataStreams.writeInt(200, pack);
        DataStreams.writeString("login", pack);
        DataStreams.writeInt(0, pack);
        DataStreams.writeInt(10, pack);
        pack.write(new byte[4]);
        PackReader r = new PackReader(new ByteArrayInputStream(pack.toByteArray()));
        r.run();
        assertEquals(-1, r.state);
    }
}
