package unnamed;

import java.io.File;

/**
 * Test helper: starts the server stand-in on 127.0.0.1 and the program headless in
 * MicroEmulator, once per test JVM (surefire forks one JVM per test class), and works it as a
 * user does: keys, taps and the requests the screens post to each other.
 */
final class Phone {

    static int port;
    static File smsLog;

    /** Starts everything and waits until the first page is up after sign-in. */
    static synchronized ScreenManager start() throws Exception {
        if (port == 0) {
            port = standin.Server.start(0);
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
                    return Application.core != null && Application.core.appState == 4 && Application.core.initialized
                            && app().browserCanvas.history != null && idle();
                }
            });
        }
        return app();
    }

    static ScreenManager app() {
        return Application.core.navigator;
    }

    /** No page load, ping or other network job is running. */
    static boolean idle() {
        return app().activeRequests == 0 && app().browserCanvas.menu.position == 0;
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

    /** Posts a request on a widget's alert slot as the screens do (target, command, data). */
    static void post(Widget from, int length, int flags, Object payload) throws Exception {
        final ReadState a = from.alert;
        waitFor(5000, new Check() {
            public boolean ok() {
                return a.position == 0;
            }
        });
        a.length = length;
        a.flags = flags;
        a.payload = payload;
        a.position = 100;
    }

    /** Opens a URL in the browser as a link does and waits for the page. */
    static FormContainer open(String url) throws Exception {
        post(app().browserCanvas, 8, 7, url);
        waitFor(10000, new Check() {
            public boolean ok() {
                return app().browserCanvas.menu.position != 0;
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
        LabelledAction[] h = app().browserCanvas.history;
        return h == null ? null : h[h.length - 1].action;
    }

    /** The URL of the page on top of the browser's history. */
    static String url() {
        LabelledAction[] h = app().browserCanvas.history;
        return h == null ? null : h[h.length - 1].label;
    }

    /** The topmost open screen. */
    static Widget top() {
        return app().pages[app().pages.length - 1];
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
