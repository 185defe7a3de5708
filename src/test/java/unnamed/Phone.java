package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Test helper: starts the server stand-in on 127.0.0.1 and the program headless in
 * MicroEmulator, once per test JVM (surefire forks one JVM per test class), and works it as a
 * user does: keys, taps and the requests the screens post to each other.
 */
final class Phone {

    static int port;
    static File smsLog;

    /** Set before start(): the stand-in stops at once, as if unreachable (standin.Server.start(port) brings it back). */
    static boolean offline;

    private static final ByteArrayOutputStream errLog = new ByteArrayOutputStream();

    /** What went to System.err since start(): the stand-in logs a line a request, "GET host /path -> 200". */
    static String log() {
        synchronized (errLog) {
            return errLog.toString();
        }
    }

    /** Starts everything and waits until the first page is up after sign-in. */
    static synchronized ScreenManager start() throws Exception {
        if (port == 0) {
            final PrintStream err = System.err;
            System.setErr(new PrintStream(new OutputStream() {
                public void write(int b) {
                    synchronized (errLog) {
                        errLog.write(b);
                    }
                    err.write(b);
                }
            }, true));
            port = standin.Server.start(0);
            if (offline) {
                standin.Server.stop();
            }
            smsLog = File.createTempFile("sms", ".log");
            System.setProperty("unnamed.gateway", "127.0.0.1:" + port);
            System.setProperty("unnamed.sms.log", smsLog.getPath());
            Thread host = new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.Application"});
                }
            };
            host.setDaemon(true);
            host.start();
            waitFor(20000, new Check() {
                public boolean ok() {
                    return Application.instance != null && Application.instance.appState == 4 && Application.instance.initialized
                            && app().browserCanvas.history != null && idle();
                }
            });
        }
        return app();
    }

    static ScreenManager app() {
        return Application.instance.screens;
    }

    /** No page load, ping or other network job is running. */
    static boolean idle() {
        return app().activeRequests == 0 && app().browserCanvas.job.status == 0;
    }

    /** Presses and releases a key (raw device code). */
    static void key(int code) throws Exception {
        GameCanvas c = (GameCanvas) RenderLoop.getCanvas();
        c.keyPressed(code);
        Thread.sleep(100);
        c.keyReleased(code);
        Thread.sleep(200);
    }

    static void tap(int x, int y) throws Exception {
        GameCanvas c = (GameCanvas) RenderLoop.getCanvas();
        c.pointerPressed(x, y);
        Thread.sleep(100);
        c.pointerReleased(x, y);
        Thread.sleep(200);
    }

    /** Posts a request on a widget's request slot as the screens do (target, command, data). */
    static void post(Widget from, int target, int command, Object payload) throws Exception {
        final ReadState a = from.request;
        waitFor(5000, new Check() {
            public boolean ok() {
                return a.status == 0;
            }
        });
        a.target = target;
        a.command = command;
        a.payload = payload;
        a.status = 100;
    }

    /** Opens a URL in the browser as a link does and waits for the page. */
    static FormContainer open(String url) throws Exception {
        post(app().browserCanvas, 8, 7, url);
        waitFor(10000, new Check() {
            public boolean ok() {
                return app().browserCanvas.job.status != 0;
            }
        });
        waitFor(15000, new Check() {
            public boolean ok() {
                return idle();
            }
        });
        Thread.sleep(300);
        return page();
    }

    /** The page on top of the browser's history. */
    static FormContainer page() {
        HistoryEntry[] h = app().browserCanvas.history;
        return h == null ? null : h[h.length - 1].page;
    }

    /** The URL of the page on top of the browser's history. */
    static String url() {
        HistoryEntry[] h = app().browserCanvas.history;
        return h == null ? null : h[h.length - 1].url;
    }

    /**
     * Answers the TextBox the program shows: types the text and fires its OK command through its
     * CommandListener (null fires its BACK command instead), then waits for the canvas again.
     */
    static void enter(String text) throws Exception {
        final Display d = Display.getDisplay(Application.instance);
        waitFor(5000, new Check() {
            public boolean ok() {
                return d.getCurrent() instanceof TextBox;
            }
        });
        TextBox box = (TextBox) d.getCurrent();
        if (text != null) {
            box.setString(text);
        }
        // MicroEmulator keeps a Displayable's commands and listener package-private.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector<?> all = (Vector<?>) commands.invoke(box);
        int type = text != null ? Command.OK : Command.BACK;
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getCommandType() == type) {
                ((CommandListener) listener.invoke(box)).commandAction(c, box);
            }
        }
        waitFor(5000, new Check() {
            public boolean ok() {
                return d.getCurrent() == RenderLoop.getCanvas();
            }
        });
        Thread.sleep(200);
    }

    /** Fires the command with this label on the LCDUI screen the program shows, through its CommandListener. */
    static void command(String label) throws Exception {
        Displayable d = Display.getDisplay(Application.instance).getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector<?> all = (Vector<?>) commands.invoke(d);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction(c, d);
                Thread.sleep(200);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Options (left soft key), then at each level moves down n times and chooses. */
    static void menu(int... downs) throws Exception {
        key(-6);
        for (int n : downs) {
            for (int i = 0; i < n; i++) {
                key(-2);
            }
            key(-5);
        }
    }

    /** Waits until the saves asked for (MenuScreen.pendingWorkers) have all been written. */
    static void waitForSaves() throws Exception {
        waitFor(10000, new Check() {
            public boolean ok() {
                for (int i = 0; i < MenuScreen.pendingWorkers.length; i++) {
                    if (MenuScreen.pendingWorkers[i]) {
                        return false;
                    }
                }
                return app().menuScreen.worker == null && !AppCleanup.busy;
            }
        });
    }

    /**
     * A restart with the record stores kept (MicroEmulator's memory stores live as long as the
     * JVM): saves as destroyApp does, clears what the stores hold (settings, key table, theme, traffic,
     * bookmarks, history), then loads them as start-up does and waits for the first channel.
     */
    static void restart() throws Exception {
        waitForSaves();
        Application a = Application.instance;
        a.stateSaved = false;
        new AppCleanup().runExclusive();
        a.clearSettings();
        a.setKeyCodes(new int[] {-6, -2, -5, -7, -1, -3, -4});
        a.themeId = 1;
        a.settingsChanged = false;
        a.uploadBytes = a.downloadBytes = a.monthBytes = 0;
        for (String list : new String[] {"historyItems", "bookmarkItems"}) {
            java.lang.reflect.Field f = BookmarkScreen.class.getDeclaredField(list);
            f.setAccessible(true);
            f.set(app().bookmarkScreen, null);
        }
        AppCleanup.busy = false;
        new ServerSyncTask(100).run();
        Thread.sleep(500);
        waitFor(15000, new Check() {
            public boolean ok() {
                return idle();
            }
        });
        Thread.sleep(300);
    }

    /** The screen's pixels (0xRRGGBB, a row after another) as the program paints it between frames. */
    static int[] screen() throws Exception {
        int w = RenderLoop.getScreenSize(true), h = RenderLoop.getScreenSize(false);
        Image img = Image.createImage(w, h);
        int[] px = new int[w * h];
        for (int tries = 0; tries < 100; tries++) {
            Graphics g = img.getGraphics();
            g.setColor(0x123456);
            g.fillRect(0, 0, w, h);
            // The canvas skips the paint while the loop is changing the screens.
            ((GameCanvas) RenderLoop.getCanvas()).paint(g);
            img.getRGB(px, 0, w, 0, 0, w, h);
            for (int i = 0; i < px.length; i++) {
                px[i] &= 0xffffff;
            }
            if (px[0] != 0x123456 || px[px.length - 1] != 0x123456) {
                return px;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the screen was not painted");
    }

    /** The topmost open screen. */
    static Widget top() {
        return app().pages[app().pages.length - 1];
    }

    /** A private field's value (reflection), looked up through the superclasses. */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(long ms, Check check) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + ms + " ms");
            }
            Thread.sleep(50);
        }
    }
}
