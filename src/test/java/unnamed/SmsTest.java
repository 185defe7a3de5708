package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Recommend by SMS: the form's Send hands the message to the phone's messaging (the stand-in's log). */
public class SmsTest {

    private ScreenManager app;
    private int before;

    @Before
    public void start() throws Exception {
        app = Phone.start();
        before = sent().length();
    }

    /** The form's right soft key closes it. */
    @After
    public void close() throws Exception {
        for (int i = 0; i < 3 && Phone.top() != app.browserCanvas; i++) {
            Phone.key(-7);
        }
    }

    /** What the messaging stand-in received since the test began, a line "address TAB text" a message. */
    private String sent() throws Exception {
        return new String(Files.readAllBytes(Phone.smsLog.toPath()), "UTF-8").substring(before);
    }

    private String sentAfterSend() throws Exception {
        Thread.sleep(1000);
        return sent();
    }

    @Test
    public void recommendedSendsTheMessageToTheNumber() throws Exception {
        Phone.menu(4); // Recommended
        assertSame(app.bookmarkScreen, Phone.top());
        Phone.key(-5); // the number row
        Phone.enter("13800000001");
        assertEquals("13800000001|", shownRow());
        Phone.key(-2);
        Phone.key(-5); // the message row
        String message = "Try it: a browser for the phone with bookmarks, music and news";
        Phone.enter(message);
        assertTrue("the message wraps", shownRow().split("\\|").length > 1);
        ListContainer form = (ListContainer) Phone.field(app.bookmarkScreen, "list");
        MenuItem row = form.items[form.selectedIndex];
        assertTrue("the next row sits below it", form.items[form.selectedIndex + 1].y >= row.y + row.height);
        Phone.key(-2);
        Phone.key(-5); // Send
        assertEquals("sms://13800000001\t" + message + "\n", sentAfterSend());
    }

    /** The lines the form's selected row shows, each followed by "|". */
    private String shownRow() throws Exception {
        ListContainer form = (ListContainer) Phone.field(app.bookmarkScreen, "list");
        StringBuilder shown = new StringBuilder();
        for (DisplayItem part : form.items[form.selectedIndex].parts) {
            for (String line : (String[]) part.content) {
                shown.append(line).append('|');
            }
        }
        return shown.toString();
    }

    @Test
    public void aPageLinkOpensTheFormFilledIn() throws Exception {
        Phone.open("http://www.portal.example/tel.wml");
        for (int i = 0; i < 3; i++) {
            Phone.key(-2);
        }
        Phone.key(-5); // js://sms?a=Portal&b=5551234&c=Try this portal
        assertSame(app.bookmarkScreen, Phone.top());
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5); // Send
        assertEquals("sms://5551234\tTry this portal\n", sentAfterSend());
    }

    @Test
    public void anEmptyNumberSendsNothing() throws Exception {
        Phone.menu(4);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5); // Send while the number row still shows its prompt
        assertEquals("", sentAfterSend());
        Phone.key(-1);
        Phone.key(-1);
        Phone.key(-5);
        Phone.enter("");
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        assertEquals("", sentAfterSend());
    }
}
