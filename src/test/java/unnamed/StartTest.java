package unnamed;

import static org.junit.Assert.*;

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
        assertTrue(Application.core.sessionReady);
        assertEquals("Home", Application.core.accountNames[0]);
        assertEquals("http://www.portal.example/index.wml", Phone.url());
        assertEquals("Portal", Phone.page().title);
        assertSame(app.browserCanvas, app.pages[0]);
    }
}
