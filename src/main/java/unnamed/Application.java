package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. One object holds the program's state; instance, core, app and settings are four
 * names for it.
 */
public final class Application extends MIDlet {

    public static Application instance, core, app, settings;

    /** The frame loop that owns the screens; made on the first startApp. */
    public ScreenManager navigator;

    /** Device code: 1 and 2 connect directly, 6 always plays media and keeps UTC+8. */
    public int platform;
    public boolean flushEnabled = true;
    /** The key table is checked and kept in the "key" store. */
    public boolean keysSet = true;
    /** Raw device codes for left soft, down, select, right soft, up, left, right. */
    public int[] keyData;
    public String mimeType = "audio/mpeg";
    public boolean mediaSupported;

    /** The app server, from the setting "unnamed.server". */
    public String serverUrl = setting("unnamed.server", "http://app.example/");

    // Settings, the "co" record, in its slot order
    public boolean timeoutContinue;
    public boolean receivePictures;
    public int fontSize;
    public boolean fullscreen;
    public boolean effectsOn;
    public int musicBufferBytes;
    public boolean musicDownloads;
    public int themeId = 1;
    public boolean musicCompression;
    public int cachedPages;
    public boolean sendBulkId;
    public boolean settingsChanged;

    // User, the "us" record, and the "na" and "bt" stores
    public String statisticId;
    public String userToken;
    public String[] savedList;
    public String savedUser;
    public String btPayload;
    public boolean autoLogin;
    public boolean btPending;
    public boolean naSaved;
    public boolean btSaved;
    public String pendingNa;
    public byte[] pendingBt;

    // Session from the server, the "ms" record
    public String serverHost;
    public byte[] keyBlob;
    public int keyVersion;
    public String[] accountList;
    public String[] accountNames;
    public int[] accountIds;
    public String lastLogin;
    public byte[] cachedBytes;
    public int[] pageIds;
    public String[] menuLabels;
    public String[] menuUrls;

    public String fallbackUrl = serverUrl;
    public Object session;
    public Object pendingPage;
    public Object pendingNotice;
    public boolean sessionReady;

    // Help
    public Object helpContent;
    public String regardingText;
    public String onlineHelpText;
    public String shortcutsText;

    // Traffic: this session's counts and the month's earlier total
    public long uploadBytes;
    public long downloadBytes;
    public long monthBytes;

    // Run state
    /** 0 start frame, 4 running, 5 exit frame. */
    public int appState;
    public int startupStage;
    public boolean stateSaved;
    public boolean initialized;
    public int volume = 60;
    public int progressScale = 1;
    public String clipboard;
    public boolean userInteracted;
    public boolean refreshRequested;
    public boolean animating;
    public byte[] spriteData;
    public byte[] soundData;

    private static final int[] DEFAULT_KEYS = {-6, -2, -5, -7, -1, -3, -4};

    public Application() {
        instance = core = app = settings = this;
        keyData = DEFAULT_KEYS;
    }

    protected void startApp() {
        if (navigator == null) {
            // Widget classes copy these fonts in their static initialisers.
            GraphicsUtil.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            GraphicsUtil.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            GraphicsUtil.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            GraphicsUtil.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            clearSettings();
            navigator = new ScreenManager();
            Display.getDisplay(this).setCurrent(RenderLoop.getCanvas());
            navigator.start();
        } else {
            RenderLoop.paused = false;
            Display.getDisplay(this).setCurrent(RenderLoop.getCanvas());
        }
    }

    protected void pauseApp() {
        RenderLoop.paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        if (!stateSaved) {
            new AppCleanup().runExclusive();
        }
        RenderLoop.stopped = true;
    }

    /** Puts every setting back to its default. */
    public final void clearSettings() {
        timeoutContinue = false;
        receivePictures = true;
        fontSize = 2;
        fullscreen = false;
        effectsOn = true;
        musicBufferBytes = 64 << 10;
        musicDownloads = false;
        musicCompression = false;
        cachedPages = 2;
        sendBulkId = false;
        BrowserCanvas.markFontDirty();
    }

    /** "Restore Default": resets the settings and the theme, and saves them. */
    public final void goBack() {
        clearSettings();
        showScreen(1);
        MenuScreen.pendingWorkers[1] = true;
    }

    /** Applies theme 1 (Classic blue), 2 (Night) or 3 (Pink). */
    public final void showScreen(int theme) {
        themeId = theme;
        settingsChanged = true;
    }

    public final void setKeyCodes(int[] codes) {
        keyData = codes;
    }

    /** Maps a raw device key code through the key table to the code the widgets handle. */
    public final int translateKey(int raw) {
        for (int i = 0; i < keyData.length; i++) {
            if (keyData[i] == raw) {
                return DEFAULT_KEYS[i];
            }
        }
        return raw;
    }

    /** Session elements put after "<c>" in every request to the app server. */
    public final String sessionXml() {
        return new StringBuffer("<u>").append(ContentTypeChecker.escapeXml(userToken)).append("</u>").toString();
    }

    private static String setting(String name, String fallback) {
        String value = System.getProperty(name);
        return value == null ? fallback : value;
    }
}
