package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Using a page from the program's start: anchors, layout, keys and pointer on the items, the
 * search form, the program's URL and search boxes, links handed to the phone, dialog boxes.
 */
public class PageTest {
    static final String SITE = "http://www.portal.example";

    /** The page's item whose name or shown text is the given one. */
    static UiWidget item(String nameOrText) {
        UiWidget[] items = Phone.page().items;
        for (int i = 0; i < items.length; i++) {
            if (nameOrText.equals(items[i].name) || items[i].items.length > 0 && nameOrText.equals(FormTest.shown(items[i]))) {
                return items[i];
            }
        }
        throw new AssertionError("no item " + nameOrText);
    }

    static void waitScroll(final FormContainer page, final int to) throws Exception {
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return page.getScrollPosition() == to;
            }
        });
        Thread.sleep(500);
    }

    static Object current() {
        return Display.getDisplay(Application.instance).getCurrent();
    }

    static void waitSearchForm() throws Exception {
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() {
                return current() instanceof SearchForm;
            }
        });
    }

    /** Page text on a line narrower than one character: each character takes a line of its own. */
    @Test(timeout = 20000)
    public void aLineNarrowerThanACharacterTakesOneCharacter() throws Exception {
        Phone.start();
        assertArrayEquals(new String[] {"a", "b"}, GraphicsUtil.wrapText("ab", GraphicsUtil.boldFont, 0, 0));
    }

    @Test
    public void anchorLinksScrollToCardsAndIds() throws Exception {
        Phone.start();
        FormContainer page = Phone.open(SITE + "/anchors.wml");
        int to = item("first").top - item("second").top;
        FormTest.focus("#second");
        Phone.key(53);
        waitScroll(page, to);
        assertEquals(SITE + "/anchors.wml", Phone.url());
        assertEquals("#first", page.getFocusedItem().title);

        page = Phone.open(SITE + "/page.xhtml");
        FormTest.focus("#bottom");
        Phone.key(53);
        Thread.sleep(1000);
        assertTrue("scrolled", page.getScrollPosition() < 0);
        assertEquals("#top", page.getFocusedItem().title);
        // An anchor past every focusable row: the page scrolls to its end, the last link is focused.
        Phone.key(51);
        FormTest.focus("#end");
        Phone.key(53);
        Thread.sleep(1000);
        assertEquals("#top", page.getFocusedItem().title);
        int end = page.getScrollPosition();
        Phone.key(57);
        Thread.sleep(500);
        assertEquals(end, page.getScrollPosition());
    }

    /** Paragraphs start new rows; a span without attributes keeps its text; comma selectors in the style don't stop the load. */
    @Test
    public void xhtmlParagraphsBreakLinesAndPlainSpansShow() throws Exception {
        Phone.start();
        Phone.open(SITE + "/page.xhtml");
        assertEquals("XHTML page", Phone.page().title);
        assertTrue(item("Paragraph 1.").top < item("Paragraph 2.").top);
        assertTrue(item("Plain span.").top < item("Paragraph 1.").top);
    }

    @Test
    public void keysAndPointerReachTheItems() throws Exception {
        Phone.start();
        FormContainer page = Phone.open(SITE + "/anchors.wml");
        // An item below the view is not painted, so the keys that go by drawn skip it.
        assertFalse(page.items[page.items.length - 1].drawn);
        Phone.key(57);
        Thread.sleep(800);
        int end = page.getScrollPosition();
        assertTrue(end < 0);
        assertSame(page.items[page.items.length - 1], page.getFocusedItem());
        Phone.key(49);
        Thread.sleep(800);
        assertTrue(page.getScrollPosition() > end);
        Phone.key(51);
        waitScroll(page, 0);
        assertEquals("#second", page.getFocusedItem().title);
        Phone.key(56);
        assertEquals("#third", page.getFocusedItem().title);
        Phone.key(50);
        assertEquals("#second", page.getFocusedItem().title);
        Phone.key(55);
        Thread.sleep(800);
        int down = page.getScrollPosition();
        assertTrue(down < 0 && down > end);
        Phone.key(51);
        waitScroll(page, 0);
        // A drag moves the page.
        GameCanvas c = (GameCanvas) RenderLoop.getCanvas();
        c.pointerPressed(150, 90);
        Thread.sleep(100);
        c.pointerDragged(150, 120);
        Thread.sleep(100);
        c.pointerReleased(150, 120);
        Thread.sleep(300);
        assertEquals(-30, page.getScrollPosition());
        Thread.sleep(1000);

        // A double tap beside the items toggles fullscreen, also after a lone tap.
        boolean full = Application.instance.fullscreen;
        Phone.tap(150, 170);
        Thread.sleep(1000);
        Phone.tap(150, 170);
        Phone.tap(150, 170);
        Thread.sleep(300);
        assertEquals(!full, Application.instance.fullscreen);
        Phone.tap(150, 170);
        Phone.tap(150, 170);
        Thread.sleep(300);
        assertEquals(full, Application.instance.fullscreen);

        page = Phone.open(SITE + "/widgets.wml");
        FormTest.focus(SITE + "/news.wml");
        Phone.key(54);
        assertEquals(SITE + "/index.wml", page.getFocusedItem().title);
        Phone.key(52);
        assertEquals(SITE + "/news.wml", page.getFocusedItem().title);
        // The first tap focuses an item, the second opens it.
        UiWidget home = item("Home");
        Phone.tap(home.left + 2, home.top + 2);
        assertSame(home, page.getFocusedItem());
        Phone.tap(home.left + 2, home.top + 2);
        FormTest.waitUrl(SITE + "/index.wml");
    }

    @Test
    public void searchFormLoadsTheResultAndCopiesThroughTheClipboard() throws Exception {
        Phone.start();
        Phone.open(SITE + "/news.wml");
        Phone.menu(0, 2);
        waitSearchForm();
        Phone.command("Return");
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return current() == RenderLoop.getCanvas();
            }
        });
        // The select key that chose Return on the form is let go over the page: the focused link
        // ("Today's pictures") is not followed.
        int mark = Phone.log().length();
        ((GameCanvas) RenderLoop.getCanvas()).keyReleased(-5);
        Thread.sleep(1000);
        assertFalse(Phone.log().substring(mark).contains("/images.wml"));
        assertEquals(SITE + "/news.wml", Phone.url());

        Phone.menu(0, 2);
        waitSearchForm();
        SearchForm form = (SearchForm) current();
        TextField query = (TextField) form.get(0);
        assertEquals("Web", ((ChoiceGroup) form.get(1)).getString(0));
        query.setString("form");
        Phone.command("Copy");
        assertEquals("form", Application.instance.clipboard);
        Phone.command("Empty");
        assertEquals("", query.getString());
        Phone.command("Paste");
        assertEquals("form", query.getString());
        Phone.command("OK");
        FormTest.waitUrl("http://search.example/");
        assertEquals("http://search.example/web?q=form", Phone.url());
        assertTrue(FormTest.text(Phone.page()).indexOf("Web search for: form|") >= 0);
    }

    /** The program's own URL box and search box on a page (datou input / datou search). */
    @Test
    public void urlAndSearchBoxesOnAPage() throws Exception {
        Phone.start();
        Phone.open(SITE + "/boxes.wml");
        FormTest.focus("input");
        Phone.key(53);
        Phone.enter(SITE + "/news.wml");
        FormTest.waitUrl(SITE + "/news.wml");

        Phone.open(SITE + "/boxes.wml");
        FormTest.focus("search");
        Phone.key(53);
        waitSearchForm();
        SearchForm form = (SearchForm) current();
        ((TextField) form.get(0)).setString("mel");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        Phone.command("OK");
        FormTest.waitUrl("http://search.example/");
        assertEquals("http://search.example/music?q=mel", Phone.url());
        assertTrue(FormTest.text(Phone.page()).indexOf("Music search for: mel|melody.mp3|") >= 0);
    }

    @Test
    public void callAndBrowserLinksGoToThePhone() throws Exception {
        Phone.start();
        // The URLs the program hands to MIDlet.platformRequest.
        final Vector<String> requests = new Vector<String>();
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requests.addElement((String) args[0]);
                            return Boolean.FALSE;
                        }
                        return m.invoke(real, args);
                    }
                }));
        try {
            Phone.open(SITE + "/tel.wml");
            FormTest.focus("wtai:");
            Phone.key(53);
            FormTest.focus("tel:");
            Phone.key(53);
            FormTest.focus("browser:");
            Phone.key(53);
            Thread.sleep(300);
            assertEquals("[tel:5551234, tel:5551234, " + SITE + "/index.wml]", requests.toString());
            // A file the program can't show: a box asks first, its left key hands the file on.
            FormTest.focus(SITE + "/download.jar");
            Phone.key(53);
            Phone.waitFor(5000, new Phone.Check() {
                public boolean ok() {
                    return Phone.top() instanceof MessageScreen;
                }
            });
            Thread.sleep(500);
            assertEquals(3, requests.size());
            Phone.key(-6);
            Thread.sleep(1000);
        } finally {
            MIDletBridge.setMicroEmulator(real);
        }
        assertEquals(SITE + "/download.jar", requests.lastElement());
        assertSame(Phone.app().browserCanvas, Phone.top());
        assertEquals(SITE + "/tel.wml", Phone.url());
    }

    @Test
    public void dialogLinkOpensABoxThatCloses() throws Exception {
        Phone.start();
        Phone.open(SITE + "/widgets.wml");
        FormTest.focus("datou://dialog:");
        Phone.key(53);
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return Phone.top() instanceof MessageScreen;
            }
        });
        Thread.sleep(500);
        Phone.key(-7);
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return Phone.top() == Phone.app().browserCanvas;
            }
        });
        assertEquals(SITE + "/widgets.wml", Phone.url());
    }
}
