package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Bookmarks and history are saved as they change and come back after a restart. */
public class BookmarksSavedTest {
    static final String SITE = "http://www.portal.example";

    /** Options > Open > Bookmarks. */
    static void openList() throws Exception {
        Phone.menu(0, 1);
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return Phone.top() == Phone.app().bookmarkScreen;
            }
        });
    }

    @Test
    public void bookmarksAndHistoryComeBackAfterARestart() throws Exception {
        Phone.start();
        BookmarkScreen b = Phone.app().bookmarkScreen;
        ListsTest.bookmark("/news.wml");
        ListsTest.bookmark("/images.wml");
        ListsTest.bookmark("/help.wml");
        openList(); // newest first: Help, images, News
        Phone.menu(0); // Edit
        Phone.enter("My [help] {1}"); // the list's own delimiters, kept by a backslash
        Phone.key(-2);
        Phone.menu(2); // down: Help, News, images
        Phone.menu(3); // Remove images
        Phone.key(-7); // Close
        String bookmarks = b.serializeEntries(false);
        assertEquals("News}" + SITE + "/news.wml]My [help\\] {1\\}}" + SITE + "/help.wml]", bookmarks);
        String history = b.serializeEntries(true);
        assertTrue(history, history.endsWith("}" + SITE + "/help.wml]"));
        Phone.restart();
        assertEquals(bookmarks, b.serializeEntries(false));
        // then the first channel's page, opened at start
        assertTrue(b.serializeEntries(true).startsWith(history));
        openList();
        Phone.menu(4); // Delete all
        Phone.key(-7);
        Phone.restart();
        assertEquals("", b.serializeEntries(false));
    }

    @Test
    public void twentyShortEntriesAllComeBack() throws Exception {
        Phone.start();
        BookmarkScreen b = new BookmarkScreen();
        b.init();
        StringBuffer saved = new StringBuffer();
        for (int i = 0; i < 20; i++) {
            saved.append(i % 10).append("}u").append(i).append(']');
        }
        b.restoreEntries(true, saved.toString());
        assertEquals(saved.toString(), b.serializeEntries(true));
    }
}
