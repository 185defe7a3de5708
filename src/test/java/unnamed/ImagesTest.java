package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The images the screens load show on them, and pages show their GIF and PNG pictures. */
public class ImagesTest {

    /** Each resource's colour (the placeholders are plain) covers some of the screen. */
    private static void assertShows(int[] screen, String... resources) throws Exception {
        for (String r : resources) {
            int colour = KeyCheckTest.colour(r);
            int n = 0;
            for (int px : screen) {
                if (px == colour) {
                    n++;
                }
            }
            assertTrue(r + " shows", n >= 8);
        }
    }

    private static void waitIdle() throws Exception {
        Phone.waitFor(15000, new Phone.Check() {
            public boolean ok() {
                return Phone.idle();
            }
        });
    }

    @Test
    public void screensShowTheirImages() throws Exception {
        ScreenManager app = Phone.start();
        assertShows(Phone.screen(), "/logo.png", "/MArrow.png", "/MFlash.png", "/CommLine.png");
        // the loading gauge, while a slow page loads
        Phone.post(app.browserCanvas, 8, 7, "http://www.portal.example/slow.wml?ms=1500");
        Thread.sleep(600);
        assertShows(Phone.screen(), "/GaugeBackImg.png", "/GaugeImg.png");
        waitIdle();
        Phone.open("http://www.portal.example/boxes.wml");
        assertShows(Phone.screen(), "/input.png", "/search.png", "/div.png");
        Phone.menu(0, 3); // Open > History
        assertShows(Phone.screen(), "/PMarkOrHistory.png");
        Phone.key(-7);
        // the player, as a play link opens it
        Phone.post(app.browserCanvas, 9, 1, "Yhttp://music.example/hello.mp3");
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() {
                return Phone.app().mediaPlayerScreen.isEnabled();
            }
        });
        assertShows(Phone.screen(), "/MuBck.png", "/MuButton.png");
    }

    @Test
    public void aPageShowsItsGifAndPngPictures() throws Exception {
        Phone.start();
        final FormContainer page = Phone.open("http://www.portal.example/images.wml");
        final List<SpriteImage> pictures = new ArrayList<SpriteImage>();
        Phone.waitFor(10000, new Phone.Check() {
            public boolean ok() {
                pictures.clear();
                for (UiWidget w : page.items) {
                    for (int i = 0; w.items != null && i < w.items.length; i++) {
                        if (w.items[i].content instanceof SpriteImage) {
                            pictures.add((SpriteImage) w.items[i].content);
                        }
                    }
                }
                return pictures.size() >= 3; // PNG, GIF and the image link
            }
        });
        assertEquals(48, pictures.get(0).getWidth()); // img/logo.png, 48 x 24
        assertEquals(24, pictures.get(0).getHeight());
        assertEquals(16, pictures.get(1).getWidth()); // img/dot.gif (a style after its src), 16 x 16, green on white
        assertEquals(16, pictures.get(1).getHeight());
        // the missing image shows its alt, with an align after it
        assertTrue(FormTest.text(page).indexOf("|Missing:|missing|") >= 0);
        Thread.sleep(300);
        int green = 0;
        for (int px : Phone.screen()) {
            if (px == 0x009900) {
                green++;
            }
        }
        assertTrue(green >= 8);
    }
}
