package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * Forms on a page, from the program's start: fields typed into the TextBox the program puts up,
 * choices from the select popup, sent by GET and POST to the stand-in's echo pages; WML variables,
 * the timer and the entry events.
 */
public class FormTest {
    static final String SITE = "http://www.portal.example";

    /** Moves down (key 8) until the focused item's title starts with the given text. */
    static UiWidget focus(String title) throws Exception {
        for (int i = 0; i < 20; i++) {
            UiWidget item = Phone.page().getFocusedItem();
            if (item.title != null && item.title.startsWith(title)) {
                return item;
            }
            Phone.key(56);
        }
        throw new AssertionError("no item " + title);
    }

    /** The page's text, its pieces joined by '|' (line breaks left out). */
    static String text(FormContainer page) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < page.items.length; i++) {
            for (int j = 0; page.items[i].items != null && j < page.items[i].items.length; j++) {
                if (page.items[i].items[j].text != null) {
                    sb.append(page.items[i].items[j].text).append('|');
                }
            }
        }
        return sb.toString();
    }

    /** The text an item shows. */
    static String shown(UiWidget item) {
        return item.items[item.items.length - 1].text;
    }

    /** Waits for a page whose URL starts with the given text, and for the loads to end. */
    static void waitUrl(final String start) throws Exception {
        Phone.waitFor(10000, new Phone.Check() {
            public boolean ok() {
                return Phone.url().startsWith(start) && Phone.idle();
            }
        });
        Thread.sleep(300);
    }

    static TextBox box() throws Exception {
        Phone.waitFor(5000, new Phone.Check() {
            public boolean ok() {
                return Display.getDisplay(Application.instance).getCurrent() instanceof TextBox;
            }
        });
        return (TextBox) Display.getDisplay(Application.instance).getCurrent();
    }

    @Test
    public void wmlFormIsFilledAndSentByGetThenByPost() throws Exception {
        Phone.start();
        Phone.open(SITE + "/form.wml");
        focus("name");
        Phone.key(53);
        Phone.enter("Bob");
        UiWidget pw = focus("pw");
        Phone.key(53);
        Phone.enter("s3cret");
        assertEquals("******", shown(pw));
        UiWidget colour = focus("colour");
        Phone.key(53);
        assertTrue("popup open", Phone.page().popupOpen);
        Phone.key(56);
        Phone.key(56);
        Phone.key(53);
        assertFalse(Phone.page().popupOpen);
        assertEquals("Blue", shown(colour));
        focus(SITE + "/echo.wml*get");
        Phone.key(53);
        waitUrl(SITE + "/echo.wml?");
        String echo = text(Phone.page());
        assertTrue(echo, echo.indexOf("Method: GET|") >= 0 && echo.indexOf("Query values: 5|name = Bob|words = hello world|pw = s3cret|colour = b|fixed = a b&c|") >= 0);

        // Return: the form comes back with the values and sends them by POST.
        Phone.key(-7);
        waitUrl(SITE + "/form.wml");
        focus(SITE + "/echo.wml*post");
        Phone.key(53);
        waitUrl(SITE + "/echo.wml*post");
        echo = text(Phone.page());
        assertTrue(echo, echo.indexOf("Method: POST|") >= 0 && echo.indexOf("Form values: 5|name = Bob|words = hello world|pw = s3cret|colour = b|fixed = a b&c|") >= 0);
    }

    @Test
    public void textBoxShowsTheFieldAndReturnKeepsItsValue() throws Exception {
        Phone.start();
        Phone.open(SITE + "/form.xhtml");
        UiWidget user = focus("user");
        Phone.key(53);
        TextBox box = box();
        assertEquals("ann", box.getString());
        assertEquals(50, box.getMaxSize());
        assertEquals(0, box.getConstraints());
        Phone.enter(null);
        assertEquals("ann", user.fieldValue);
        focus("pw");
        Phone.key(53);
        assertEquals(65536, box().getConstraints());
        Phone.enter(null);
        focus("note");
        Phone.key(53);
        assertEquals(512, box().getMaxSize());
        Phone.enter(null);
    }

    /**
     * An XHTML form with its method in capitals: its select and textarea go with the POST. The
     * user field's unquoted last value, the option group's label and the valueless "selected"
     * leave the fields after them whole.
     */
    @Test
    public void xhtmlFormSendsSelectAndTextareaByPost() throws Exception {
        Phone.start();
        Phone.open(SITE + "/form.xhtml");
        focus("size");
        Phone.key(53);
        Phone.key(56);
        Phone.key(53);
        focus("note");
        Phone.key(53);
        Phone.enter("Hi & bye");
        focus(SITE + "/echo.xhtml*post");
        Phone.key(53);
        waitUrl(SITE + "/echo.xhtml*post");
        String echo = text(Phone.page());
        assertTrue(echo, echo.indexOf("Method: POST|") >= 0 && echo.indexOf("Form values: 5|user = ann|pw = |size = l|note = Hi & bye|from = form|") >= 0);
    }

    /** Options with onpick go to their page; Cancel closes the popup and keeps the choice. */
    @Test
    public void selectOptionWithOnpickGoesToItsPage() throws Exception {
        Phone.start();
        FormContainer page = Phone.open(SITE + "/widgets.wml");
        UiWidget dest = focus("dest");
        Phone.key(53);
        Phone.key(56);
        Phone.key(-7);
        assertFalse(page.popupOpen);
        assertEquals("Choose", shown(dest));
        Phone.key(53);
        Phone.key(56);
        Phone.key(53);
        waitUrl(SITE + "/news.wml");
        assertEquals("News", Phone.page().title);
    }

    /**
     * setvar in a link sets the field before "$(name)" is filled in; a variable before "*get|"
     * keeps what follows. A refresh with a setvar inside loads the card again.
     */
    @Test
    public void setvarAndVariablesInTheLinkAreSent() throws Exception {
        Phone.start();
        Phone.open(SITE + "/widgets.wml");
        focus("datou://refresh");
        final int mark = Phone.log().length();
        Phone.key(53);
        Phone.waitFor(10000, new Phone.Check() {
            public boolean ok() {
                return Phone.log().indexOf("/widgets.wml", mark) >= 0 && Phone.idle();
            }
        });
        Thread.sleep(300);
        focus(SITE + "/echo.wml?dest=");
        Phone.key(53);
        waitUrl(SITE + "/echo.wml");
        assertEquals(SITE + "/echo.wml?dest=&count=7", Phone.url());
    }

    @Test
    public void timerPageMovesOnByItself() throws Exception {
        Phone.start();
        Phone.open(SITE + "/timer.wml");
        Thread.sleep(1500);
        assertEquals(SITE + "/timer.wml", Phone.url());
        waitUrl(SITE + "/timer-done.wml");
        assertEquals("Timer done", Phone.page().title);
    }

    @Test
    public void onenterforwardAndOnenterbackwardRun() throws Exception {
        Phone.start();
        Phone.post(Phone.app().browserCanvas, 8, 7, SITE + "/events.wml");
        waitUrl(SITE + "/echo.wml?event=forward");
        Phone.key(-7);
        waitUrl(SITE + "/echo.wml?event=backward");
        HistoryEntry[] history = Phone.app().browserCanvas.history;
        assertEquals(SITE + "/events.wml", history[history.length - 2].url);
    }
}
