package unnamed;

import static org.junit.Assert.*;


import org.junit.Test;

/**
 * The Options list (the main menu and its submenus): moving and choosing by keys and taps,
 * cancelling, disabled entries; the soft keys that open, choose and cancel it. This class never
 * leaves the first page, so Navigation > Back stays disabled.
 */
public class MenuTest {

    /** The soft-key labels the command bar shows, "left|right". */
    static String softKeys() throws Exception {
        CommandBar bar = Phone.app().commandBar;
        MenuItem left = (MenuItem) Phone.field(bar, "leftButton");
        MenuItem right = (MenuItem) Phone.field(bar, "rightButton");
        return left.getText() + "|" + right.getText();
    }

    /** Text i of the open message dialog. */
    static String dialogText(int i) throws Exception {
        return ((ListContainer) Phone.field(Phone.app().messageScreen, "list")).items[i].getText();
    }

    /** Waits until a screen is on top (or, for the browser, nothing above it). */
    static void waitTop(final Widget w) throws Exception {
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return Phone.top() == w;
            }
        });
    }

    /** Taps row i of the open menu level d. */
    static void tapRow(int d, int i) throws Exception {
        Object list = Phone.field(Phone.app().optionsScreen, "list");
        int x = ((int[]) Phone.field(list, "boxX"))[d];
        int y = ((int[]) Phone.field(list, "boxY"))[d];
        int first = ((int[]) Phone.field(list, "first"))[d];
        int row = OptionsScreen.font.getHeight() + 4;
        Phone.tap(x + 20, y + 1 + (i - first) * row + row / 2);
    }

    @Test
    public void optionsMovesAndChoosesByKeysAndTapsAndCancels() throws Exception {
        ScreenManager app = Phone.start();
        assertEquals("Options|Switch", softKeys());
        Phone.key(-6);
        waitTop(app.optionsScreen);
        assertEquals("Choose|Cancel", softKeys());
        // 8, 8, 2: Navigation; 6 opens it; 8 three times: See Traffic; 5 chooses
        Phone.key(56);
        Phone.key(56);
        Phone.key(50);
        Phone.key(54);
        Phone.key(56);
        Phone.key(56);
        Phone.key(56);
        Phone.key(53);
        waitTop(app.messageScreen);
        assertEquals("|OK", softKeys());
        assertTrue(dialogText(0).startsWith("Upload traffic:"));
        Phone.key(-7);
        waitTop(app.browserCanvas);

        // Arrows: up wraps to the last row, left closes the submenu, right opens it afresh.
        Phone.key(-6);
        Phone.key(-2);
        Phone.key(-4);
        Phone.key(-1);
        Phone.key(-3);
        Phone.key(-4);
        Phone.key(-1);
        Phone.key(-6); // Choose: Toggle fullscreen
        Phone.waitFor(3000, new Phone.Check() {
            public boolean ok() {
                return Application.instance.fullscreen;
            }
        });
        Phone.menu(1, 4);
        assertFalse(Application.instance.fullscreen);

        // Taps: a row with a submenu opens it, a row without chooses.
        Phone.key(-6);
        tapRow(0, 1);
        tapRow(1, 3);
        waitTop(app.messageScreen);
        assertEquals("|OK", softKeys());
        Phone.key(-7);
        waitTop(app.browserCanvas);

        // Cancel: left at the top level, the Cancel key, a tap outside the list.
        int[] cancels = {-3, -7, 0};
        for (int i = 0; i < cancels.length; i++) {
            Phone.key(-6);
            waitTop(app.optionsScreen);
            if (cancels[i] != 0) {
                Phone.key(cancels[i]);
            } else {
                Phone.tap(RenderLoop.getScreenSize(true) - 3, 3);
            }
            waitTop(app.browserCanvas);
            assertEquals("Options|Switch", softKeys());
        }
    }

    @Test
    public void disabledEntriesCannotBeChosen() throws Exception {
        ScreenManager app = Phone.start();
        Phone.menu(1); // Navigation, focused on Back: one page, so disabled
        Phone.key(-5);
        Phone.key(53);
        Phone.key(-6); // Choose
        tapRow(1, 0);
        assertSame(app.optionsScreen, Phone.top());
        assertEquals(1, app.browserCanvas.history.length);
        Phone.key(-3); // closes the submenu only
        assertSame(app.optionsScreen, Phone.top());
        Phone.key(-3);
        waitTop(app.browserCanvas);
    }

    @Test
    public void softKeysFireOnPressRightOnReleaseLeftAndByTap() throws Exception {
        ScreenManager app = Phone.start();
        GameCanvas c = (GameCanvas) RenderLoop.getCanvas();
        int w = RenderLoop.getScreenSize(true);
        int y = app.commandBar.getOrigin(false) + 5;
        c.keyPressed(-6);
        Thread.sleep(300);
        assertSame(app.browserCanvas, Phone.top());
        c.keyReleased(-6);
        waitTop(app.optionsScreen);
        c.keyPressed(-7); // Cancel
        waitTop(app.browserCanvas);
        c.keyReleased(-7);

        c.pointerPressed(3, y);
        Thread.sleep(300);
        assertSame(app.browserCanvas, Phone.top());
        c.pointerReleased(3, y);
        waitTop(app.optionsScreen);
        c.pointerPressed(w - 3, y);
        waitTop(app.browserCanvas);
        c.pointerReleased(w - 3, y);

        // A left press that ends away from the key fires nothing.
        c.pointerPressed(3, y);
        Thread.sleep(100);
        c.pointerReleased(w / 2, y - 60);
        Thread.sleep(300);
        assertSame(app.browserCanvas, Phone.top());
    }
}
