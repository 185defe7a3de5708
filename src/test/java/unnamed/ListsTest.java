package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Dialogs and lists that scroll: a long message dialog, the history and bookmark lists with their
 * row options, and the option pickers of a page select and the settings form.
 */
public class ListsTest {
    static final String SITE = "http://www.portal.example";

    static void drag(int x, int y, int dy) throws Exception {
        GameCanvas c = (GameCanvas) RenderLoop.getCanvas();
        c.pointerPressed(x, y);
        for (int i = 1; i <= 5; i++) {
            Thread.sleep(60);
            c.pointerDragged(x, y + dy * i / 5);
        }
        Thread.sleep(60);
        c.pointerReleased(x, y + dy);
        Thread.sleep(300);
    }

    /** Waits for the list's animated scroll to end and gives its offset. */
    static int offset(ListContainer l) throws Exception {
        Thread.sleep(600);
        return l.scrollOffset + l.pendingScroll;
    }

    static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /** Taps just below the thumb of a 4-px scroll bar (a page down). */
    static void tapBelowThumb(SelectionBar bar) throws Exception {
        int x = ((Integer) Phone.field(bar, "trackX")).intValue();
        int y = ((Integer) Phone.field(bar, "thumbY")).intValue() + ((Integer) Phone.field(bar, "thumbHeight")).intValue();
        Phone.tap(x + 1, y + 3);
    }

    /** A bar too short for a thumb gives the caller's clip back after painting its track. */
    @Test
    public void aBarWithoutThumbGivesBackTheClip() throws Exception {
        Phone.start();
        SelectionBar bar = new SelectionBar();
        bar.initLayout(4, 8, 8);
        bar.computeThumbLength(100);
        Graphics g = Image.createImage(40, 40).getGraphics();
        g.setClip(5, 6, 20, 21);
        bar.paint(g);
        assertEquals("5,6,20,21", g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth() + "," + g.getClipHeight());
    }

    @Test
    public void aLongDialogScrollsByKeysDragAndBarAndCloses() throws Exception {
        ScreenManager app = Phone.start();
        Phone.open(SITE + "/dialog.wml");
        Phone.key(-5); // the datou://dialog: link
        MenuTest.waitTop(app.messageScreen);
        assertEquals("|Close", MenuTest.softKeys());
        assertTrue(MenuTest.dialogText(0).startsWith("One. This message is long"));
        ListContainer text = (ListContainer) Phone.field(app.messageScreen, "list");
        int bottom = text.viewHeight - text.contentHeight;
        assertTrue(bottom < 0);
        Phone.key(56);
        Phone.key(56);
        int down = offset(text);
        assertTrue(down < 0);
        Phone.key(50);
        assertTrue(offset(text) > down);
        drag(text.x + 30, text.y + text.height - 10, -200);
        assertEquals(bottom, offset(text));
        drag(text.x + 30, text.y + 10, 200);
        assertEquals(0, offset(text));
        // A tap on the bar pages down and leaves the dialog focused.
        tapBelowThumb((SelectionBar) Phone.field(app.messageScreen, "scrollIndicator"));
        assertTrue(offset(text) < 0);
        assertEquals("|Close", MenuTest.softKeys());
        Phone.key(-7);
        MenuTest.waitTop(app.browserCanvas);
    }

    @Test
    public void historyScrollsByKeysDragAndBarAndRemovesEntries() throws Exception {
        ScreenManager app = Phone.start();
        String[] pages = {"news", "anchors", "form", "tel", "images", "music", "timer-done", "help", "widgets", "boxes"};
        for (int i = 0; i < pages.length; i++) {
            Phone.open(SITE + "/" + pages[i] + ".wml");
        }
        Phone.menu(0, 3); // Open > History
        MenuTest.waitTop(app.bookmarkScreen);
        assertEquals("Menu|Close", MenuTest.softKeys());
        assertEquals("Remove", app.getMenuItems()[0].getText());
        MenuPanel list = (MenuPanel) Phone.field(app.bookmarkScreen, "list");
        int rows = list.items.length;
        assertTrue(rows > 10);
        for (int i = 1; i < rows; i++) {
            Phone.key(-2);
        }
        assertEquals(rows - 1, list.selectedIndex);
        int bottom = list.viewHeight - list.contentHeight;
        assertEquals(bottom, offset(list));
        drag(list.viewX + 20, list.viewY + 10, 100);
        int dragged = offset(list);
        assertTrue(dragged > bottom);
        tapBelowThumb((SelectionBar) Phone.field(list, "scrollBar"));
        assertTrue(offset(list) < dragged);
        assertEquals("Menu|Close", MenuTest.softKeys());

        // Menu > Remove drops the selected entry, Menu > Delete all the rest.
        String removed = ((PanelItem) list.items[list.selectedIndex]).value;
        String history = app.bookmarkScreen.serializeEntries(true);
        Phone.menu(0);
        assertEquals(rows - 1, list.items.length);
        String entry = "}" + removed + "]";
        assertEquals(count(history, entry) - 1, count(app.bookmarkScreen.serializeEntries(true), entry));
        Phone.menu(1);
        assertNull(list.items);
        assertEquals("", app.bookmarkScreen.serializeEntries(true));
        // With no entries both row options are disabled.
        Phone.menu(0);
        assertSame(app.optionsScreen, Phone.top());
        Phone.key(-7);
        Phone.key(-7);
        MenuTest.waitTop(app.browserCanvas);
    }

    /** Loads a page and bookmarks it (Options > Navigation > Bookmark), closing the notice. */
    static void bookmark(String path) throws Exception {
        Phone.open(SITE + path);
        Phone.menu(1, 2);
        MenuTest.waitTop(Phone.app().messageScreen);
        Phone.key(-7);
    }

    static MenuPanel bookmarks() throws Exception {
        Phone.menu(0, 1); // Open > Bookmarks
        MenuTest.waitTop(Phone.app().bookmarkScreen);
        return (MenuPanel) Phone.field(Phone.app().bookmarkScreen, "list");
    }

    @Test
    public void bookmarksMoveUpOpenByKeyAndTapAndDisableMoves() throws Exception {
        ScreenManager app = Phone.start();
        bookmark("/news.wml");
        bookmark("/images.wml");
        bookmark("/images.wml"); // a second time: not added again
        MenuPanel list = bookmarks();
        assertEquals("Menu|Close", MenuTest.softKeys());
        assertEquals("Edit", app.getMenuItems()[0].getText());
        assertEquals(2, list.items.length);
        Phone.key(-2);
        Phone.menu(1); // Move up: News first
        assertEquals("Images}" + SITE + "/images.wml]News}" + SITE + "/news.wml]", app.bookmarkScreen.serializeEntries(false));
        Phone.key(-5); // opens the selected entry
        Phone.waitFor(10000, new Phone.Check() {
            public boolean ok() {
                return (SITE + "/news.wml").equals(Phone.url()) && Phone.idle();
            }
        });
        list = bookmarks();
        Phone.tap(list.viewX + 20, list.items[1].y + 3);
        Phone.waitFor(10000, new Phone.Check() {
            public boolean ok() {
                return (SITE + "/images.wml").equals(Phone.url()) && Phone.idle();
            }
        });
        list = bookmarks();
        Phone.menu(3); // Remove News
        assertEquals(1, list.items.length);
        Phone.menu(1); // Move up: disabled with one entry
        assertSame(app.optionsScreen, Phone.top());
        Phone.key(-7);
        Phone.key(-7);
        MenuTest.waitTop(app.browserCanvas);
    }

    @Test
    public void optionPickersScrollAndATapOutsideClosesThem() throws Exception {
        ScreenManager app = Phone.start();
        FormContainer page = Phone.open(SITE + "/dialog.wml");
        Phone.key(-2);
        Phone.key(-5); // the select's twelve options
        assertTrue(page.popupOpen);
        assertEquals("|Cancel", MenuTest.softKeys());
        TextListBox options = (TextListBox) Phone.field(page, "optionPopup");
        for (int i = 0; i < 8; i++) {
            Phone.key(-2);
        }
        assertEquals(8, options.selectedIndex);
        assertTrue(offset(options) < 0);
        drag(options.viewX + 10, options.viewY + 5, 150);
        assertEquals(0, offset(options));
        Phone.tap(RenderLoop.getScreenSize(true) - 3, options.y + 5);
        assertFalse(page.popupOpen);

        // In the settings form a tap beside the open picker closes it; the form keeps the focus.
        Phone.menu(2, 0); // Settings > System Settings
        MenuTest.waitTop(app.bookmarkScreen);
        MenuPanel form = (MenuPanel) Phone.field(app.bookmarkScreen, "list");
        Phone.key(-5); // the font row's options
        assertTrue(form.optionsShown);
        Phone.tap(form.viewX + form.viewWidth - 10, form.viewY + form.viewHeight - 5);
        assertFalse(form.optionsShown);
        assertEquals("OK|Cancel", MenuTest.softKeys());
        Phone.key(-7);
        MenuTest.waitTop(app.browserCanvas);
    }
}
