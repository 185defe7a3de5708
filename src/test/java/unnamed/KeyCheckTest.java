package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Keypad check (Settings > Check button): the keys pressed become the key table, kept over a restart. */
public class KeyCheckTest {

    private static final int[] DEFAULTS = {-6, -2, -5, -7, -1, -3, -4};

    private ScreenManager app;

    @Before
    public void open() throws Exception {
        app = Phone.start();
        Application.instance.setKeyCodes(DEFAULTS.clone());
        Phone.menu(2, 3); // Settings > Check button
        assertNotNull(app.keyCheck);
        Phone.key(-5); // any key leaves the info text
    }

    private void waitDone() throws Exception {
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() {
                return app.keyCheck == null;
            }
        });
    }

    @Test
    public void pressedKeysMoveAndSelectAfterARestart() throws Exception {
        // A phone whose codes differ: left soft, down, OK, right soft, up, left, right
        int[] keys = {-21, -1, -20, -22, -2, -4, -3};
        for (int k : keys) {
            Phone.key(k);
        }
        waitDone();
        Phone.restart();
        assertArrayEquals(keys, Application.instance.keyData);
        Phone.key(-21); // Options
        for (int i = 0; i < 4; i++) {
            Phone.key(-1);
        }
        Phone.key(-20); // Recommended
        assertSame(app.bookmarkScreen, Phone.top());
        Phone.key(-22);
    }

    @Test
    public void wrongKeysShowAMatchingErrorAndSkipKeepsTheKeysSoFar() throws Exception {
        Phone.key(-21);
        Phone.key('2'); // digits are never taken
        Phone.key(-23);
        Phone.key(-21); // already taken
        assertTrue(shows("Matching error, please re-key"));
        Phone.key(-21); // again: the check starts over
        assertTrue(shows("Matching error, please restart"));
        Phone.key(-30);
        // a tap on the skip picture
        int[] screen = Phone.screen();
        int skip = find(screen, colour("/key/skip.png"));
        int w = RenderLoop.getScreenSize(true);
        Phone.tap(skip % w + 1, skip / w + 1);
        waitDone();
        assertArrayEquals(new int[] {-30, -23, -5, -7, -1, -3, -4}, Application.instance.keyData);
    }

    /** True once the check draws the text, within 2 s (it shows each prompt after half a second). */
    private boolean shows(final String text) throws Exception {
        final StringBuffer drawn = new StringBuffer();
        final Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.append(s).append('\n');
            }
            public void setFont(Font font) {}
            public void setClip(int x, int y, int w, int h) {}
            public void clipRect(int x, int y, int w, int h) {}
            public void setColor(int rgb) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawImage(Image img, int x, int y, int anchor) {}
            public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {}
        };
        try {
            Phone.waitFor(2000, new Phone.Check() {
                public boolean ok() {
                    drawn.setLength(0);
                    app.keyCheck.paint(g);
                    return drawn.indexOf(text) >= 0;
                }
            });
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    static int colour(String resource) throws Exception {
        int[] px = new int[1];
        Image.createImage(resource).getRGB(px, 0, 1, 0, 0, 1, 1);
        return px[0] & 0xffffff;
    }

    static int find(int[] screen, int colour) {
        for (int i = 0; i < screen.length; i++) {
            if (screen[i] == colour) {
                return i;
            }
        }
        throw new AssertionError("not on the screen: " + Integer.toHexString(colour));
    }
}
