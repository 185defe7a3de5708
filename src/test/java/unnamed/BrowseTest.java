package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Browsing from the program's start, as a user does it: Open > Website, links by key 5 and by
 * tap, Return, Refresh, Cancel, and pages that redirect, set cookies, come gzip-encoded or carry
 * images; a host that doesn't answer.
 */
public class BrowseTest {
    static final String SITE = "http://www.portal.example";

    /** Waits until no network job runs. */
    static void settle() throws Exception {
        Thread.sleep(300);
        Phone.waitFor(15000, new Phone.Check() {
            public boolean ok() {
                return Phone.idle();
            }
        });
        Thread.sleep(300);
    }

    /** Waits until the page of this URL is on top and no network job runs. */
    static void shows(final String url) throws Exception {
        Phone.waitFor(15000, new Phone.Check() {
            public boolean ok() {
                return url.equals(Phone.url()) && Phone.idle();
            }
        });
    }

    /** Open > Website, the URL typed into the prompt. */
    static void website(String url) throws Exception {
        Phone.menu(0, 0);
        Phone.enter(url);
    }

    /** The page's text, its pieces joined by '|'. */
    static String text(FormContainer page) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < page.items.length; i++) {
            for (int j = 0; page.items[i].items != null && j < page.items[i].items.length; j++) {
                sb.append(page.items[i].items[j] == null ? null : page.items[i].items[j].text).append('|');
            }
        }
        return sb.toString();
    }

    static int depth() {
        return Phone.app().browserCanvas.history.length;
    }

    @Test
    public void websitePromptLoadsWmlAndXhtml() throws Exception {
        Phone.start();
        website(SITE + "/news.wml");
        shows(SITE + "/news.wml");
        assertEquals("News", Phone.page().title);
        website(SITE + "/page.xhtml");
        shows(SITE + "/page.xhtml");
        assertEquals("XHTML page", Phone.page().title);
    }

    @Test
    public void linkByKeyAndTapThenReturnAndRefresh() throws Exception {
        Phone.start();
        Phone.open(SITE + "/index.wml");
        int base = depth();
        Phone.key(56);
        assertEquals(SITE + "/anchors.wml", Phone.page().getFocusedItem().title);
        Phone.key(53);
        shows(SITE + "/anchors.wml");
        assertEquals(base + 1, depth());
        Phone.key(-7); // "Return times"
        shows(SITE + "/index.wml");
        assertEquals(base, depth());
        UiWidget news = Phone.page().items[0];
        for (int i = 1; !(SITE + "/news.wml").equals(news.title); i++) {
            news = Phone.page().items[i];
        }
        Phone.tap(news.left + 4, news.top + 3);
        Phone.tap(news.left + 4, news.top + 3);
        shows(SITE + "/news.wml");
        final FormContainer before = Phone.page();
        Phone.menu(1, 1); // Navigation > Refresh
        Phone.waitFor(15000, new Phone.Check() {
            public boolean ok() {
                return Phone.page() != before && Phone.idle();
            }
        });
        assertEquals(SITE + "/news.wml", Phone.url());
        assertEquals("replaces the top", base + 1, depth());
    }

    @Test
    public void cancelStopsALoad() throws Exception {
        Phone.start();
        Phone.open(SITE + "/news.wml");
        int base = depth();
        website(SITE + "/slow.wml?ms=2000");
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return "Cancel".equals(((MessageLabel[]) Phone.app().browserCanvas.getSoftKeys())[1].getText());
            }
        });
        Phone.key(-7); // "Cancel"
        settle();
        Thread.sleep(2500);
        assertEquals(SITE + "/news.wml", Phone.url());
        assertEquals(base, depth());
    }

    @Test
    public void redirectCookiesAndGzip() throws Exception {
        Phone.start();
        Phone.open(SITE + "/redirect.wml");
        assertEquals(SITE + "/redirected.wml", Phone.url());
        assertEquals("Redirected", Phone.page().title);
        Phone.open(SITE + "/cookie-set.wml");
        Phone.open(SITE + "/cookie-show.wml");
        String shown = text(Phone.page());
        assertTrue(shown, shown.indexOf("|user = guest|") >= 0 && shown.indexOf("|visits = 1|") >= 0);
        Phone.open(SITE + "/gzip.wml");
        assertEquals("Compressed", Phone.page().title);
    }

    @Test
    public void imagesOnlyWithReceivePicture() throws Exception {
        Phone.start();
        Application.instance.receivePictures = false;
        Phone.open(SITE + "/images.wml");
        assertEquals(4, hints(Phone.page().items));
        Application.instance.receivePictures = true;
        Phone.open(SITE + "/images.wml");
        assertEquals("only the missing image is left", 1, hints(Phone.page().items));
    }

    /** Items whose image is still to load. */
    static int hints(UiWidget[] items) {
        int n = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            n += items[i].getImageSrc() != null ? 1 : 0;
            n += items[i].subForm != null ? hints(items[i].subForm.items) : 0;
        }
        return n;
    }

    @Test
    public void unreachableHostLeavesThePage() throws Exception {
        Phone.start();
        Phone.open(SITE + "/news.wml");
        int base = depth();
        Phone.open("http://nohost.example/x.wml");
        assertEquals(SITE + "/news.wml", Phone.url());
        assertEquals(base, depth());
        standin.Server.stop();
        try {
            Phone.open(SITE + "/index.wml");
            assertEquals(SITE + "/news.wml", Phone.url());
            assertEquals(base, depth());
        } finally {
            standin.Server.start(Phone.port);
        }
        Phone.open(SITE + "/index.wml");
        assertEquals("Portal", Phone.page().title);
    }

    @Test
    public void returnToAPageNoLongerKeptLoadsItAsEnteredBackward() throws Exception {
        Phone.start();
        int kept = Application.instance.cachedPages;
        Application.instance.cachedPages = 1;
        try {
            Phone.open(SITE + "/events.wml"); // moves on to echo.wml?event=forward at once
            shows(SITE + "/echo.wml?event=forward");
            Phone.key(-7); // fetched again after 1 s
            Phone.waitFor(5000, new Phone.Check() {
                public boolean ok() {
                    return !(SITE + "/events.wml").equals(Phone.url()) && Phone.idle();
                }
            });
            assertEquals(SITE + "/echo.wml?event=backward", Phone.url());
        } finally {
            Application.instance.cachedPages = kept;
        }
    }

    @Test
    public void imageTextAndMessageAnswers() throws Exception {
        Phone.start();
        Phone.open(SITE + "/img/logo.png");
        assertEquals(SITE + "/img/logo.png", Phone.url());
        assertEquals(1, Phone.page().items.length);
        assertNotNull(Phone.page().items[0].items[0].content);

        Phone.open(SITE + "/notes.txt");
        assertSame("offers the phone's browser", Phone.app().messageScreen, Phone.top());
        Phone.key(-6); // OK: hands the URL to the phone
        settle();
        Thread.sleep(1000);
        assertSame(Phone.app().browserCanvas, Phone.top());
        assertEquals(SITE + "/img/logo.png", Phone.url());

        Phone.post(Phone.app().browserCanvas, 8, 7, "sms://5551234?body=Hello%20there"); // as a link does
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() throws Exception {
                return new String(java.nio.file.Files.readAllBytes(Phone.smsLog.toPath()), "UTF-8").indexOf("sms://5551234\tHello there") >= 0;
            }
        });
    }
}
