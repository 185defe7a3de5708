package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Its one object, instance, holds the program's state.
 */
public final class Application extends MIDlet {

    public static Application instance;

    /** The frame loop that owns the screens; made on the first startApp. */
    public ScreenManager screens;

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
    /** Help: shortcuts, regarding and online help, opened by the browser. */
    public String[] menuUrls;

    public String fallbackUrl = serverUrl;
    public Object session;
    public Object pendingPage;
    public Object pendingNotice;
    public boolean sessionReady;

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
    public String clipboard;
    public boolean userInteracted;
    public boolean refreshRequested;
    public boolean animating;
    public byte[] spriteData;
    public byte[] soundData;

    private static final int[] DEFAULT_KEYS = {-6, -2, -5, -7, -1, -3, -4};

    public Application() {
        instance = this;
        keyData = DEFAULT_KEYS;
    }

    protected void startApp() {
        if (screens == null) {
            // Widget classes copy these fonts in their static initialisers.
            GraphicsUtil.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            GraphicsUtil.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            GraphicsUtil.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            GraphicsUtil.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            clearSettings();
            screens = new ScreenManager();
            Display.getDisplay(this).setCurrent(RenderLoop.getCanvas());
            screens.start();
        } else {
            RenderLoop.paused = false;
            Display.getDisplay(this).setCurrent(RenderLoop.getCanvas());
        }
    }

    protected void pauseApp() {
        RenderLoop.paused = true;
        // Input queued before the pause is dropped, and full-screen mode is set again.
        screens.pause();
    }

    /** Saves unless the exit frame's save has run (appState 5), so a second call saves nothing. */
    protected void destroyApp(boolean unconditional) {
        if (appState != 5 || !stateSaved) {
            appState = 5;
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
    public final void restoreDefaults() {
        clearSettings();
        setTheme(1);
        // fullscreen may have been on
        screens.relayout();
    }

    /**
     * Colours per theme (Classic blue, Night, Pink), in the order setTheme assigns them: title
     * bar back/text, channel bar back/line, ticker light/dark, soft keys, dialog bar/header/border,
     * options light/border/dark.
     */
    private static final int[][] THEMES = {
        {0x014477, 0x002541, 0x003A66, 0x004374, 0xECF6FF, 0x8BBFFB, 0x5D85B6, 0xD6E7F6, 0x004574, 0x5886CE, 0xD6E7F6, 0x5C84B7, 0x2CA0DC},
        {0x303030, 0x101010, 0x202020, 0x404040, 0xD0D0D0, 0x707070, 0x505050, 0xC8C8C8, 0x202020, 0x606060, 0xC8C8C8, 0x606060, 0x404040},
        {0xC2185B, 0x7A0F3A, 0xAD1457, 0xD81B60, 0xFFEAF2, 0xF48FB1, 0xC2185B, 0xFCE4EC, 0xAD1457, 0xE91E63, 0xFCE4EC, 0xE91E63, 0xEC407A}};

    /** Applies theme 1 (Classic blue), 2 (Night) or 3 (Pink) and restyles every screen. */
    public final void setTheme(int theme) {
        int[] c = THEMES[theme - 1];
        TitleBar.topColor = c[0];
        TitleBar.bottomColor = c[1];
        CarouselView.bgColor = c[2];
        CarouselView.lineColor = c[3];
        CarouselWidget.highlightColor = c[4];
        CarouselWidget.normalColor = c[5];
        CommandBar.lineColor = c[6];
        MessageScreen.barColor = c[7];
        MessageScreen.headerTopColor = MessageScreen.headerBottomColor = c[8];
        MessageScreen.borderDarkColor = c[9];
        OptionsScreen.lightColor = c[10];
        OptionsScreen.borderColor = c[11];
        OptionsScreen.darkColor = c[12];
        themeId = theme;
        settingsChanged = true;
        if (appState == 4) {
            MenuScreen.pendingWorkers[1] = true;
        }
        if (screens != null) {
            screens.reloadImages();
        }
    }

    public final void setKeyCodes(int[] codes) {
        keyData = codes;
    }

    /**
     * "Check button": on opens the keypad check over the screens, off drops it. The loop gives
     * it the raw keys until it is done or skipped, then takes its codes as the key table.
     */
    public final void showKeyCheck(boolean on) {
        KeyCheckPanel panel = null;
        if (on) {
            // The panel writes the codes in place, so it gets a copy.
            int[] codes = new int[keyData.length];
            System.arraycopy(keyData, 0, codes, 0, codes.length);
            panel = new KeyCheckPanel(codes, keysSet, GraphicsUtil.boldFont);
            panel.setSize(RenderLoop.getScreenSize(true), RenderLoop.getScreenSize(false));
            Image phone = null;
            try {
                phone = Image.createImage("/key/phone.png");
            } catch (Exception e) {
            }
            String text = "Phones give their keys different codes. Press any key, then press each key shown on the phone picture in turn: left soft key, down, OK, right soft key, up, left and right. Digits, * and # can't be used.";
            panel.setContent(GraphicsUtil.wrapText(text, GraphicsUtil.boldFont, panel.getInnerWidth(), panel.getInnerWidth()), phone, true);
        }
        screens.keyCheck = panel;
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
