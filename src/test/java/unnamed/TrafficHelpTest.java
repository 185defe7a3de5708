package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The traffic dialog ('*') and its month total kept in "out"; the three Help entries.
 */
public class TrafficHelpTest {

    /** The texts of the dialog on top, waited for; closes it with its right soft key. */
    static String[] dialog() throws Exception {
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return Phone.top() == Phone.app().messageScreen;
            }
        });
        MenuItem[] items = ((ListContainer) Phone.field(Phone.app().messageScreen, "list")).items;
        String[] texts = new String[items.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items[i].getText();
        }
        Phone.key(-7);
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return Phone.top() != Phone.app().messageScreen;
            }
        });
        return texts;
    }

    static void settle() throws Exception {
        Thread.sleep(300);
        Phone.waitFor(15000, new Phone.Check() {
            public boolean ok() {
                return Phone.idle();
            }
        });
    }

    /** Upload, download, total and this month's total, as the '*' key shows them. */
    static String[] traffic() throws Exception {
        Phone.key(42);
        return dialog();
    }

    @Test
    public void trafficGrowsWithAPageLoadAndTheMonthTotalSurvivesARestart() throws Exception {
        Phone.start();
        Application a = Application.instance;
        String[] before = traffic();
        long total = a.uploadBytes + a.downloadBytes;
        Phone.open("http://www.portal.example/news.wml");
        String[] after = traffic();
        assertTrue(a.uploadBytes + a.downloadBytes > total);
        assertFalse(before[0].equals(after[0]));
        assertFalse(before[1].equals(after[1]));
        total = a.uploadBytes + a.downloadBytes;
        Phone.restart();
        assertTrue("this month's total is back", a.monthBytes >= total);
    }

    @Test
    public void trafficShowsTwoDecimals() throws Exception {
        Phone.start();
        settle();
        Application a = Application.instance;
        long up = a.uploadBytes, down = a.downloadBytes, month = a.monthBytes;
        a.uploadBytes = 1100;
        a.downloadBytes = 3670016;
        a.monthBytes = 500 - a.uploadBytes - a.downloadBytes;
        String[] t = traffic();
        a.uploadBytes = up;
        a.downloadBytes = down;
        a.monthBytes = month;
        assertEquals("Upload traffic:1.07Kb", t[0]);
        assertEquals("Download flow:3.50Mb", t[1]);
        assertEquals("You this month, the total flow:500b", t[3]);
    }

    @Test
    public void anotherMonthsTotalIsNotRestored() throws Exception {
        Phone.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataStreams.writeInt(Clock.getInstance().month % 12 + 1, out);
        DataStreams.writeInt(5000, out);
        RecordStore store = RecordStore.openRecordStore("out", true);
        // the loader reads the last record
        store.addRecord(out.toByteArray(), 0, out.size());
        store.closeRecordStore();
        Application.instance.monthBytes = 0;
        new ServerSyncTask(100).run();
        assertEquals(0, Application.instance.monthBytes);
        settle();
    }

    @Test
    public void helpEntriesOpenShortcutsRegardingAndOnlineHelp() throws Exception {
        Phone.start();
        Phone.menu(3, 0);
        assertTrue(dialog()[0].startsWith("2/8 up/down"));
        Phone.menu(3, 1);
        assertEquals("A mobile browser for WML and XHTML-MP pages.", dialog()[0]);
        Phone.menu(3, 2);
        settle();
        assertEquals("http://www.portal.example/help.wml", Phone.url());
        assertEquals("Help", Phone.page().title);
    }
}
