package unnamed;

import static org.junit.Assert.*;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The channel bar: browsing it, the Switch soft key, and a restart on the saved session. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChannelTest {

    static final String HOME = "http://www.portal.example/index.wml", NEWS = "http://www.portal.example/news.wml",
            MUSIC = "http://www.portal.example/music.wml", PICTURES = "http://www.portal.example/images.wml",
            SEARCH = "http://search.example/index.wml";

    @Test
    public void channelBarKeysAndTapsLoadEachChannel() throws Exception {
        ScreenManager app = Phone.start();
        for (int i = 0; i < 10 && !app.carouselView.isActive(); i++) {
            Phone.key(-1);
        }
        assertEquals("the bar shows its channel's name", ((CarouselItem) bar().items[bar().selectedIndex]).label, title());
        // A dialog closed over the bar leaves the browser's soft keys: Options opens at once
        Phone.key(42); // * traffic
        assertSame(app.messageScreen, Phone.top());
        Phone.key(-7); // OK
        Phone.key(-6);
        assertSame(app.optionsScreen, Phone.top());
        Phone.key(-7); // Cancel
        assertTrue(app.carouselView.isActive());
        while (bar().selectedIndex > 0) {
            Phone.key(-3);
        }
        waitUrl(HOME);
        Phone.key(54);
        waitUrl(NEWS);
        assertEquals("News", title());
        int mark = Phone.log().length();
        Phone.key(-4);
        Phone.key(54);
        waitUrl(PICTURES);
        assertFalse("a channel passed over quickly isn't loaded", Phone.log().substring(mark).contains("/music.wml"));
        Phone.key(52);
        waitUrl(MUSIC);
        Phone.key(-3);
        Phone.key(-3);
        Phone.key(-3);
        waitUrl(SEARCH);
        Phone.key(-4);
        waitUrl(HOME);
        assertEquals("Home", title());
        Thread.sleep(1000);
        MenuItem news = bar().items[1];
        Phone.tap(news.x + news.width / 2, news.y + news.height / 2);
        waitUrl(NEWS);
        assertEquals("News", title());
    }

    @Test
    public void restartGoesStraightToTheChannel() throws Exception {
        final ScreenManager app = Phone.start();
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() {
                return ContentTypeChecker.loadBytes(ContentTypeChecker.recordName("ms")) != null;
            }
        });
        Phone.open(NEWS);
        Application c = Application.instance;
        c.serverHost = c.lastLogin = null;
        c.accountList = c.accountNames = null;
        c.accountIds = null;
        c.keyBlob = null;
        c.sessionReady = false;
        final int mark = Phone.log().length();
        app.menuScreen.startupPending = true;
        waitUrl(HOME);
        Phone.waitFor(10000, new Phone.Check() {
            public boolean ok() {
                return Phone.log().indexOf("/img/ad-pics.png", mark) > 0 && Phone.idle();
            }
        });
        String log = Phone.log().substring(mark);
        assertFalse("no new sign-in", log.contains(" login "));
        assertTrue("the ping for the ads", log.contains(" stat "));
        assertTrue(c.sessionReady);
        assertEquals("http://app.example/", c.serverHost);
        assertEquals("Pictures", c.accountNames[3]);
    }

    @Test
    public void barSwitchKeyMovesToTheNextChannel() throws Exception {
        ScreenManager app = Phone.start();
        assertTrue(app.browserCanvas.isActive());
        assertEquals("Switch", ((MessageLabel[]) app.browserCanvas.getSoftKeys())[1].getText());
        Phone.key(-7);
        waitUrl(NEWS);
        assertEquals(1, bar().selectedIndex);
    }

    static void waitUrl(final String url) throws Exception {
        Phone.waitFor(15000, new Phone.Check() {
            public boolean ok() {
                return url.equals(Phone.url()) && Phone.idle();
            }
        });
    }

    /** The text the title bar shows. */
    static String title() throws Exception {
        return ((MenuItem) Phone.field(Phone.app().titleBar, "label")).getText();
    }

    /** The channel bar's list. */
    static ListContainer bar() throws Exception {
        return (ListContainer) Phone.field(Phone.app().carouselView, "carousel");
    }

}
