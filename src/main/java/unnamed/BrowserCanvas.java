/*
 * Runs a browser page screen. navigate() turns link text, typed URLs and internal commands into
 * either a scheduled load (pendingUrl plus loadScheduled and loadTime) or a message for another
 * screen written into super.request. Each frame, update() pushes a finished pendingEntry onto the
 * history stack, starts a LoaderThread once loadTime has passed, runs the page's automatic and
 * timed commands, and shows or hides the loading gauge. onShow() moves job.status along so that
 * the thread is started and later released. Key and pointer input goes to the pop-up menu, then
 * the scroll bar, then the page; a confirmed link reaches handleActiveLink. The caller polls
 * takeLayoutChange and takeSoftKeysChange, which read and clear pendingResult and needsRepaint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Browser page screen. It keeps a history stack of pages, turns URLs into loads run by a
 * LoaderThread, and hands work to other screens by filling super.request. It also draws the page,
 * its scroll bar, a pop-up menu and a loading indicator.
 */
public final class BrowserCanvas extends Widget {
    /**
     * Shared by every instance. updateFont replaces it only when fontSize picks a different
     * object, and paint, layoutLoader and the pages read it.
     */
    public static Font font;
    /**
     * Created once in the static block and handed to each UiWidget this class builds, such as the
     * widgets on the local login page.
     */
    public static WidgetHost widgetHost;
    /**
     * Exists only while the page content is taller than the view height minus 4. relayout creates
     * it or sets it back to null.
     */
    private SelectionBar scrollBar;
    /**
     * The form that is drawn and receives input. enterPage and setPage both set it from the top
     * history entry's page.
     */
    private FormContainer currentPage;
    public static int bgColor;
    public static int lineColor;
    public static int gaugeBackFrame;
    public static int gaugeBarFrame;
    public static int gaugeCaptionColor;
    public static int selectColor;
    public static int shadowColor;
    public static int optionBackgroundColor;
    public static int optionBorderColor;
    public static int optionSelectedColor;
    public static int optionTextColor;
    public static int optionFocusColor;
    /**
     * originX is always 0 because setPosition and setIndicatorPosition discard their x argument.
     */
    private int originX;
    private int originY;
    private int width;
    private int height;
    /**
     * Non-null only while a load reports progress. While it exists, canNavigate refuses
     * fullscreen, navigation and double taps.
     */
    private AnimatedGauge loadingIndicator;
    /**
     * Set from anywhere through markFontDirty and consumed at the end of the next update() on an
     * instance.
     */
    private static boolean fontDirty;
    /**
     * Oldest entry first, with the shown page at the last index and at most 20 entries. It is null
     * until the first push; after that it never holds fewer than one entry, because back steps
     * only pop when more than one is left.
     */
    public HistoryEntry[] history;
    /**
     * The entry that enterPage last took from the top of history; auto commands and form-value
     * lookups read its page.
     */
    private HistoryEntry currentEntry;
    /**
     * Set by setPendingEntry and moved onto the history stack by the next update() call.
     */
    private HistoryEntry pendingEntry;
    /**
     * Read and cleared by takeSoftKeysChange, so the caller rebuilds the soft keys after a page,
     * load or menu change.
     */
    private boolean needsRepaint;
    /**
     * Public flag. update() clears it and reapplies the font and layout to the current page.
     */
    public boolean reloadRequested;
    private boolean loadScheduled;
    private long loadTime;
    /**
     * musicMenu is built by showMusicMenu with menuPending set. update() turns menuPending into
     * menuOpen on a quiet frame, and closeMenu drops the menu and musicUrl together.
     */
    private CommandFactory musicMenu;
    private boolean menuOpen;
    private String musicUrl;
    private boolean menuPending;
    /**
     * Layout change code for the caller: -1 and 1 when the loading gauge appears or goes, 2 and -2
     * for entering or leaving fullscreen. takeLayoutChange returns it and sets it back to 0.
     */
    private int pendingResult;
    private LoaderThread loader;
    /**
     * Set by enterPage when the entered page has commandKeys and cleared by resetState. While
     * false, update() skips the page's automatic and timed commands.
     */
    private boolean commandsArmed;
    /**
     * Reset to 1 by clearPending and at the start of every navigate call. Back steps set 2;
     * top-URL reloads and mms or sms links set 3.
     */
    public int navigationType = 1;
    /**
     * The URL given to the next LoaderThread. navigate sets it and clearPending drops it.
     */
    private String pendingUrl;
    /**
     * Public. When a pressed link is activated, handleActiveLink pushes this prepared entry
     * instead of navigating, then clears it so a stale entry is not reused.
     */
    public HistoryEntry nextEntry;
    /**
     * Counts skipped paints while inactive. relayout sets it to 10 so the next paint draws even
     * when inactive.
     */
    private int skipFrames;
    private int indicatorX;
    private int indicatorY;
    /**
     * Set by setEnabled. When false, paint draws nothing and setActive refuses.
     */
    private boolean visible;
    private boolean active;
    /**
     * Loaded lazily by paint while the application is not initialized and dropped by update() once
     * it is.
     */
    private Image splashImage;
    /**
     * Set only by a pointer press that lands inside the view while active. Drags and releases are
     * ignored until it is set.
     */
    private boolean pressed;
    /**
     * tapCount and lastTapTime detect a double tap in pointerPressed.
     */
    private int tapCount;
    private long lastTapTime;

    /**
     * Defers the font change to the next update(), so the page relayout happens on a frame rather
     * than in the caller.
     */
    public static void markFontDirty() {
        fontDirty = true;
    }
    /**
     * fontSize 1 (big) to 3 (small) picks a font. If the font is unchanged, the page is not relaid out.
     */
    private void updateFont() {
        // newFont stays null for any fontSize other than 1, 2 or 3, and paint then skips setFont.
        Font newFont = null;
        switch (Application.instance.fontSize) {
            case 1:
                newFont = GraphicsUtil.largeFont;
                break;
            case 2:
                newFont = GraphicsUtil.mediumFont;
                break;
            case 3:
                newFont = GraphicsUtil.smallFont;
                break;
        }
        // Compared by reference: the three choices are shared GraphicsUtil instances, so the same
        // size yields the same object and no relayout.
        if (font == newFont) {
            return;
        }
        font = newFont;
        updateFontOnPage();
    }

    /**
     * request and job are separate objects: request is the outbox read by other screens, and job
     * holds the load status that onShow and startLoader use. updateFont runs here before any page
     * exists, so it only sets the font.
     */
    public final void init() {
        updateFont();
        super.request = new ReadState();
        job = new ReadState();
    }

    /**
     * Only messages with target 8 and status 100 are handled here, and command selects the action.
     * Every handled message is reset so it is not processed twice.
     */
    public final boolean handleRequest(ReadState rs) {
        // Only messages addressed to target 8 are handled here. selectMenuItem and
        // showOpenBrowserPrompt address target 8 command 7, so their links come back into this
        // method and reach navigate.
        if (rs.target == 8 && rs.status == 100) {
            if (rs.command == 0) {
                rs.reset();
                return true;
            }
            // Command 1 bookmarks the top page: the request to target 4 command 8 carries {url,
            // title}, and the title falls back to the URL when the page has none.
            if (rs.command == 1) {
                String[] labels = null;
                if (history != null) {
                    FormContainer form = history[history.length - 1].page;
                    String url = history[history.length - 1].url;
                    if (url != null && form != null) {
                        String title = form.title;
                        if (title == null) {
                            title = url;
                        }
                        labels = new String[]{url, title};
                    }
                }
                // With no top page or URL, a message dialog goes to target 3 instead: an empty
                // left key, a Close key, the title and one text panel.
                if (labels == null) {
                    MessageLabel[] cmds = new MessageLabel[2];
                    cmds[0] = new MessageLabel(0, 0);
                    cmds[0].setText("");
                    cmds[1] = new MessageLabel(3, 1);
                    cmds[1].setText("Close");
                    String title = "Tips";
                    ErrorTextPanel[] texts = new ErrorTextPanel[1];
                    texts[0] = new ErrorTextPanel();
                    texts[0].showText("Bookmark Add failed!!!", MessageScreen.defaultStyle);
                    super.request.target = 3;
                    super.request.command = 2;
                    super.request.payload = new Object[]{cmds, title, texts};
                    super.request.status = 100;
                } else {
                    super.request.target = 4;
                    super.request.command = 8;
                    super.request.payload = labels;
                    super.request.status = 100;
                }
            } else if (rs.command == 4) {
                closeMenu();
            } else if (rs.command == 11) {
                selectMenuItem();
            } else if (rs.command == 12) {
                if (canNavigate()) {
                    super.state = 8;
                    // Fullscreen is toggled here and by a double tap in pointerPressed in the same
                    // way: the chained assignment sets both flags to true, and the screen stack
                    // relays out at once.
                    Application.instance.fullscreen = !Application.instance.fullscreen;
                    Application.instance.settingsChanged = MenuScreen.pendingWorkers[1] = true;
                    // 2 and -2 report entering or leaving fullscreen through takeLayoutChange.
                    pendingResult = Application.instance.fullscreen ? 2 : -2;
                    Application.instance.screens.relayout();
                }
            } else if (rs.command == 14) {
                if (canNavigate()) {
                    super.state = 5;
                }
            } else if (rs.command == 15) {
                // Commands 14 and 15 are ignored, like 12, while a load, a page pop-up or the menu
                // is open.
                if (canNavigate()) {
                    // The payload must be Object[]{Integer target, Integer command, payload}. It is
                    // copied into super.request, the same shape that showOpenBrowserPrompt stores in
                    // its key's tag.
                    Object[] args = (Object[]) rs.payload;
                    super.request.target = ((Integer) args[0]).intValue();
                    super.request.command = ((Integer) args[1]).intValue();
                    super.request.payload = args[2];
                    super.request.status = 100;
                }
            } else if (rs.command == 2) {
                // Command 2 is the Back soft key. hasSingleEntry is checked after the back step,
                // so it is also true when the pop left a single entry, and the soft keys then
                // change from the back key to the account key.
                loadUrlDelayed("datou://prev", true);
                if (hasSingleEntry()) {
                    needsRepaint = true;
                }
            } else if (rs.command == 3) {
                // Command 3 is the Cancel soft key shown while loading: resetState stops the
                // thread and drops any scheduled load.
                resetState();
                // This runs only on the first failure. It builds a local page with a login button
                // and pushes it as status 500, so it joins the stack without a bookmark request.
                if (!Application.instance.initialized) {
                    Application.instance.initialized = true;
                    FormContainer form = new FormContainer(Application.instance.themeId);
                    form.items = new UiWidget[4];
                    form.items[0] = new UiWidget(null, null, null, widgetHost);
                    form.items[0].initText("Login fails, some functions will be affected. Please try again", null);
                    form.items[1] = new UiWidget(null, null, null, widgetHost);
                    form.items[1].initLineBreak();
                    form.items[2] = new UiWidget("login://login", null, null, widgetHost);
                    form.items[2].initButton("Login", null);
                    form.items[3] = new UiWidget(null, null, null, widgetHost);
                    form.items[3].initText(".", null);
                    HistoryEntry navEntry = new HistoryEntry("login://login", form);
                    navEntry.status = 500;
                    setPendingEntry(navEntry);
                }
            } else if (rs.command == 5) {
                // Commands 5 and 6 differ only in timing: 5 waits 1000 ms before loading, and 6
                // loads on the next frame. A URL shorter than two characters is dropped by
                // loadUrl.
                if (rs.payload != null) {
                    loadUrl((String) rs.payload, true);
                }
            } else if (rs.command == 6) {
                if (rs.payload != null) {
                    loadUrl((String) rs.payload, false);
                }
            } else if (rs.command == 7) {
                if (rs.payload != null) {
                    String url = (String) rs.payload;
                    // Command 7 navigates at once. It is the target used for the menu's download
                    // choice and for the browser prompt's confirm key.
                    navigate(url, false, 0L);
                }
            } else if (rs.command == 8) {
                if (ContentTypeChecker.promptUrl("Please enter the URL", "http://wap.", 128, TextField.URL)) {
                    String url = ContentTypeChecker.resultUrl;
                    navigate(url, false, 0L);
                }
            } else if (rs.command == 9) {
                // Refresh reloads the top URL through the internal refresh command, so it needs a
                // non-null history.
                if (history != null) {
                    String url = "datou://refresh";
                    navigate(url, false, 0L);
                }
            } else if (rs.command == 10 && ContentTypeChecker.pickClipboard()) {
                String url = ContentTypeChecker.resultUrl;
                navigate(url, false, 0L);
            } else if (rs.command == 13 && currentPage != null) {
                currentPage.closePopup();
            }
            // Every handled command, including unknown ones with target 8, clears the message so
            // it is not seen again.
            rs.reset();
            return true;
        }
        // Messages for other targets or states are left untouched for other handlers.
        return false;
    }

    private boolean canNavigate() {
        if (loadingIndicator != null || currentPage != null && currentPage.popupOpen || menuOpen) {
            return false;
        }
        return true;
    }

    /**
     * The two options return codes {1 or 2, 3}: the first item yields 1 when allowOpen is true and
     * 2 otherwise, and the second yields 3. The menu is centred in the view with a column width of
     * a third of the width and a height of at most three quarters. It is only marked pending here;
     * update() opens it.
     */
    public final void showMusicMenu(String url, boolean allowOpen) {
        musicUrl = url;
        musicMenu = new CommandFactory(OptionsScreen.font, OptionsScreen.textColor, OptionsScreen.whiteColor, OptionsScreen.grayColor, OptionsScreen.lightColor, OptionsScreen.borderColor, OptionsScreen.darkColor);
        musicMenu.setBounds(originX, originY, width, height);
        musicMenu.setOptions(new int[]{8, 8}, new String[]{"1.Lyrics", "2.Download"}, new int[]{allowOpen ? 1 : 2, 3});
        musicMenu.setColumnWidth(width / 3);
        musicMenu.setMaxHeight((3 * height) / 4);
        musicMenu.setPosition(originX + ((width - musicMenu.width) / 2), originY + ((height - musicMenu.height) / 2), 1);
        musicMenu.setMode(1);
        menuPending = true;
    }

    /**
     * Does nothing unless the menu is open, so a built but not yet opened menu keeps its fields.
     */
    private void closeMenu() {
        if (!menuOpen) {
            return;
        }
        menuOpen = false;
        musicMenu = null;
        musicUrl = null;
        needsRepaint = true;
    }

    private void selectMenuItem() {
        if (musicUrl == null) {
            return;
        }
        int choice = musicMenu.getSelectedCode();
        if (choice == 3) {
            super.request.status = 100;
            super.request.target = 8;
            super.request.command = 7;
            super.request.payload = new StringBuffer().append("browser://").append(musicUrl).toString();
        } else if (choice != 0) {
            super.request.status = 100;
            super.request.target = 9;
            super.request.command = 1;
            super.request.payload = choice == 1 ? new StringBuffer().append("Y").append(musicUrl).toString() : new StringBuffer().append("N").append(musicUrl).toString();
        }
        closeMenu();
    }

    /**
     * 0 means no loader. Any other value shows the gauge in update() and the Cancel soft key in
     * getSoftKeys.
     */
    private int getLoadProgress() {
        if (loader == null) {
            return 0;
        }
        return loader.progress;
    }

    /**
     * Also true when history is null, so Back counts as unavailable before the first page.
     */
    private boolean hasSingleEntry() {
        if (history != null && history.length > 1) {
            return false;
        }
        return true;
    }

    /**
     * Read-and-clear. While the value is nonzero, update() does not open a pending menu.
     */
    public final int takeLayoutChange() {
        if (pendingResult == 0) {
            return 0;
        }
        int pk = pendingResult;
        pendingResult = 0;
        return pk;
    }

    /**
     * Reports a change only when this is the only page on the screen stack; otherwise the flag
     * stays set and is reported later.
     */
    public final boolean takeSoftKeysChange() {
        if (!needsRepaint || (Application.instance.screens.pages.length > 1)) {
            return false;
        }
        needsRepaint = false;
        return true;
    }

    /**
     * Checked in priority order: page pop-up, running load, open menu, then history depth. The
     * pairs (8, n) match commands handleRequest accepts for target 8; for example (8, 13) closes
     * the pop-up and (8, 3) cancels the load.
     */
    public final Object getSoftKeys() {
        MessageLabel[] cmds = new MessageLabel[2];
        if (currentPage != null && currentPage.popupOpen) {
            cmds[0] = new MessageLabel(0, 0);
            cmds[0].setText("");
            cmds[1] = new MessageLabel(8, 13);
            cmds[1].setText("Cancel");
            return cmds;
        }
        if (getLoadProgress() != 0) {
            cmds[0] = new MessageLabel(0, 0);
            cmds[0].setText("");
            cmds[1] = new MessageLabel(8, 3);
            cmds[1].setText("Cancel");
            return cmds;
        }
        if (menuOpen) {
            cmds[0] = new MessageLabel(8, 11);
            cmds[0].setText("Choose");
            cmds[1] = new MessageLabel(8, 4);
            cmds[1].setText("Close");
            return cmds;
        }
        if (!hasSingleEntry()) {
            cmds[0] = new MessageLabel(2, 2);
            cmds[0].setText("Options");
            cmds[1] = new MessageLabel(8, 2);
            cmds[1].setText("Return times");
        } else {
            cmds[0] = new MessageLabel(2, 2);
            cmds[0].setText("Options");
            // With a single entry, the right key is offered only when an account list exists;
            // otherwise it is an empty (0, 0) key.
            cmds[1] = new MessageLabel(Application.instance.accountList != null ? 7 : 0, Application.instance.accountList != null ? 1 : 0);
            cmds[1].setText(Application.instance.accountList != null ? "Switch" : "");
        }
        return cmds;
    }

    /**
     * The (8, n) pairs map to handleRequest commands: 8 prompts for a website, 10 picks a search
     * URL, 2 goes back, 9 refreshes, 1 bookmarks and 12 toggles fullscreen. The last argument of
     * Back, Refresh and Bookmark is true exactly when there is no earlier entry or no top URL.
     */
    public final MenuItem[] buildMainMenu() {
        MenuItem[] mainMenu = new MenuItem[2];
        mainMenu[0] = CommandFactory.createItem("Open", 0, 0);
        mainMenu[1] = CommandFactory.createItem("Navigation", 0, 0);
        MenuItem[] navItems = new MenuItem[4];
        navItems[0] = CommandFactory.createItem("Website", 8, 8);
        navItems[1] = CommandFactory.createItem("Bookmarks", 4, 2);
        navItems[2] = CommandFactory.createItem("Search", 8, 10);
        navItems[3] = CommandFactory.createItem("History", 4, 3);
        MenuItem[] toolItems = new MenuItem[5];
        toolItems[0] = CommandFactory.createItem("Back", 8, 2, false, hasSingleEntry());
        toolItems[1] = CommandFactory.createItem("Refresh", 8, 9, false, history == null ||
                        history[history.length - 1].url == null);
        toolItems[2] = CommandFactory.createItem("Bookmark", 8, 1, false, history == null ||
                        history[history.length - 1].url == null);
        toolItems[3] = CommandFactory.createItem("See Traffic", 1, 17);
        toolItems[4] = CommandFactory.createItem("Toggle fullscreen", 8, 12);
        CommandFactory.setChildren(mainMenu[0], navItems);
        CommandFactory.setChildren(mainMenu[1], toolItems);
        return mainMenu;
    }

    /**
     * resetState runs first, so any running or scheduled load is dropped even when the new URL is
     * then rejected for being shorter than two characters.
     */
    private void loadUrl(String url, boolean delayed) {
        commandsArmed = false;
        resetState();
        if (url != null && url.length() >= 2) {
            navigate(url, delayed, 1000L);
        } else {
            return;
        }
    }

    /**
     * Called when the page reports pending command -5 after a select key or a tap. The item type
     * decides the action: link types navigate to the item's title or push nextEntry, 323 and 232
     * run text input, and 252 opens a choice.
     */
    private void handleActiveLink() {
        if (currentEntry == null || currentEntry.page == null) {
            return;
        }
        UiWidget item = currentEntry.page.getFocusedItem();
        if (item == null) {
            return;
        }

        if (item.type == 111 || item.type == 212 || item.type == 242 ||
                item.type == 272) {
            // A pressed link reuses the already prepared nextEntry instead of loading its URL
            // again.
            if (item.isPressed()) {
                resetState();
                setPendingEntry(nextEntry);
            } else {
                navigate(item.title, false, 0L);
            }
            // Flags are cleared and nextEntry dropped on both paths, so the next activation starts
            // fresh.
            currentEntry.page.clearItemFlags();
            nextEntry = null;
        } else if (item.type == 323) {
            if (item.title != null) {
                // "input" and "search" first offer URL entry or the search form, and the item's own
                // text input still runs afterwards.
                if (item.title.equals("input")) {
                    if (ContentTypeChecker.promptUrl("Website", "http://wap.", 128, TextField.URL)) {
                        String url = ContentTypeChecker.resultUrl;
                        navigate(url, false, 0L);
                    }
                } else if (item.title.equals("search")) {
                    if (ContentTypeChecker.pickClipboard()) {
                        String url = ContentTypeChecker.resultUrl;
                        navigate(url, false, 0L);
                    }
                }
            }

            currentEntry.page.runTextInput(item);
        } else if (item.type == 232) {
            currentEntry.page.runPlainInput(item);
        } else if (item.type == 252) {
            currentEntry.page.openChoice(item);
        }
    }

    /**
     * The load is always scheduled 1000 ms ahead, whatever delayed is.
     */
    private void loadUrlDelayed(String url, boolean delayed) {
        navigate(url, true, 1000L);
    }

    /**
     * Order: auto commands are disarmed first, then the scheduled load is dropped, then the thread
     * is cancelled and job.status returns to 0, so onShow goes idle.
     */
    private void resetState() {
        commandsArmed = false;
        clearPending();
        stopLoader();
    }

    public final void setPendingEntry(HistoryEntry entry) {
        pendingEntry = entry;
    }

    /**
     * Mode 100 loads a URL that navigate scheduled; mode 200 follows a page push or a back step
     * from memory. An earlier thread is cancelled before being replaced, so only one loader is
     * referenced. The thread is not started here; onShow starts it once job.status reaches 200.
     */
    private void startLoader(int mode) {
        job.priority = 4000;
        job.status = 100;
        if (loader != null) {
            loader.cancel();
        }
        loader = new LoaderThread(this, mode, pendingUrl);
    }

    /**
     * Public form of resetState for other screens.
     */
    public final void clearNavigation() {
        resetState();
    }

    private void clearPending() {
        pendingUrl = null;
        navigationType = 1;
        loadScheduled = false;
        loadTime = 0L;
    }

    /**
     * A finished thread is not cancelled, only released. With loader null, getLoadProgress returns
     * 0 and the next update() hides the gauge.
     */
    private void stopLoader() {
        job.status = 0;
        if (loader != null) {
            if (!loader.isDone()) {
                loader.cancel();
            }
            loader = null;
        }
    }

    /**
     * A confirmation dialog to target 3 command 2. The confirm key's tag is {8, 7, url}, the shape
     * handleRequest command 15 copies into super.request, so confirming routes the URL to command
     * 7. A null URL shows nothing.
     */
    public final void showOpenBrowserPrompt(String url) {
        if (url == null) {
            return;
        }
        MessageLabel[] cmds = new MessageLabel[2];
        cmds[0] = createSoftKey(3, 3, "jdoe");
        cmds[1] = createSoftKey(3, 1, "jdoe");
        ErrorTextPanel[] texts = new ErrorTextPanel[1];
        texts[0] = new ErrorTextPanel();
        texts[0].showText("This action will call the system browser to continue? translated by jdoe",
                MessageScreen.defaultStyle);
        cmds[0].tag = new Object[]{new Integer(8), new Integer(7), url};
        super.request.payload = new Object[]{cmds, "Tips", texts};
        super.request.target = 3;
        super.request.command = 2;
        super.request.status = 100;
    }

    // Soft keys are always created with type 3.
    private static MessageLabel createSoftKey(int type, int action, String label) {
        MessageLabel cmd = new MessageLabel(3, action);
        cmd.setText(label);
        return cmd;
    }

    private void navigate(String input, boolean delayed, long delay) {
        // Empty input is dropped here, so the length check below always passes.
        if (input == null || input.length() < 1) {
            return;
        }
        String url = input;
        boolean handled = false;
        // Reset on each call; the branches below raise it to 2 for back steps or 3 for top-URL
        // reloads and mms or sms links.
        navigationType = 1;
        if (url != null && url.length() >= 1) {
            if (url.startsWith("#")) {
                // A bare "#" reloads the top page's URL as type 3; with no history nothing
                // happens.
                if (url.length() == 1) {
                    String topUrl = getTopUrl();
                    if (topUrl == null) {
                        return;
                    }
                    navigationType = 3;
                    pendingUrl = topUrl;
                    handled = true;
                } else {
                    int pos;
                    // Anything from the first character code 42 after index 0 is cut off. "#top"
                    // then selects the item named "top" on the current page, without any load.
                    if ((pos = url.indexOf(42)) > 0) {
                        url = url.substring(0, pos);
                    }
                    if (url.length() <= 1) {
                        return;
                    }
                    if (currentEntry == null || currentEntry.page == null) {
                        return;
                    }
                    String anchor = url.substring(1);
                    currentEntry.page.selectItem(anchor);
                    handled = false;
                }
            } else if (url.startsWith("datou://")) {
                String path = url;
                String topUrl = null;
                // param is the text after the internal scheme prefix; for example, the prefix
                // followed by "history" gives "history".
                String param = path.substring(path.indexOf("datou://") + 8);
                if (param.equals("refresh")) {
                    topUrl = getTopUrl();
                    // Refresh needs a top URL; without one nothing is scheduled.
                    if (param.indexOf('^') < 0 && topUrl != null) {
                        navigationType = 3;
                        pendingUrl = topUrl;
                        handled = true;
                    } else {
                        return;
                    }
                } else {
                    // history, bookmark, addbookmark, dialog and systemSet only write a request
                    // for another screen; handled stays false, so no load is scheduled.
                    if (param.equals("history")) {
                        super.request.status = 100;
                        super.request.target = 4;
                        super.request.command = 3;
                    } else if (param.equals("bookmark")) {
                        super.request.status = 100;
                        super.request.target = 4;
                        super.request.command = 2;
                    } else if (param.equals("datoule")) {
                        return;
                    } else if (param.equals("addbookmark")) {
                        super.request.status = 100;
                        super.request.target = 4;
                        super.request.command = 8;
                        super.request.payload = new String[]{currentEntry.url,
                                currentEntry.page.title};
                    } else if (param.startsWith("dialog")) {
                        super.request.status = 100;
                        super.request.target = 3;
                        super.request.command = 2;
                        MessageLabel[] cmds = new MessageLabel[2];
                        cmds[0] = new MessageLabel(0, 0);
                        cmds[0].setText("");
                        cmds[1] = new MessageLabel(3, 1);
                        cmds[1].setText("Close");
                        String title = "";
                        ErrorTextPanel[] texts = new ErrorTextPanel[1];
                        texts[0] = new ErrorTextPanel();
                        // The text starts after "dialog" plus one separator character:
                        // "dialog:Hello" shows "Hello", a bare "dialog" an empty box. In the same
                        // way, "play:x" below passes "x".
                        texts[0].showText(param.length() > 7 ? param.substring(7) : "", MessageScreen.defaultStyle);
                        super.request.payload = new Object[]{cmds, title, texts};
                    } else if (param.startsWith("systemSet")) {
                        super.request.status = 100;
                        super.request.target = 4;
                        super.request.command = 4;
                    } else {
                        // The remaining internal commands, back and play, first stop any load in
                        // progress.
                        resetState();
                        if (param.startsWith("prev")) {
                            navigationType = 2;
                            HistoryEntry[] newHistory;
                            // Back drops the top entry. If the new top still holds its page (status
                            // not 100), it is shown from memory and a mode-200 load is started. If
                            // it was stripped, its URL is fetched again after the usual 1000 ms
                            // delay.
                            if (history != null && history.length > 1) {
                                newHistory = new HistoryEntry[history.length - 1];
                                System.arraycopy(history, 0, newHistory, 0, history.length - 1);
                                history = newHistory;
                                if (history[history.length - 1].status != 100) {
                                    resetState();
                                    enterPage(false);
                                    startLoader(200);
                                    return;
                                }
                                loadUrlDelayed(history[history.length - 1].url, true);
                                // navigate() reset it to 1; the loader reads it when started.
                                navigationType = 2;
                                return;
                            }
                            // With one or no entries, back changes nothing.
                            return;
                        } else if (param.startsWith("play")) {
                            super.request.status = 100;
                            super.request.target = 9;
                            super.request.command = 1;
                            super.request.payload = param.substring(5);
                        }
                    }
                }
            } else {
                // Every external scheme stops the current load first, even those that only hand
                // the URL to the platform.
                resetState();
                if (url.startsWith("browser://")) {
                    url = url.substring(10);
                    ContentTypeChecker.openUrl(url);
                    handled = false;
                } else if (url.startsWith("wtai://")) {
                    int pos;
                    // The part after the first character code 59 is dialled with a "tel:" prefix;
                    // without that character nothing is opened.
                    if ((pos = url.indexOf(59)) >= 0) {
                        String url2 = url.substring(pos + 1);
                        ContentTypeChecker.openUrl(new StringBuffer().append("tel:").append(url2).toString());
                    }
                    handled = false;
                } else if (url.startsWith("tel://")) {
                    String url2 = url.substring(6);
                    ContentTypeChecker.openUrl(new StringBuffer().append("tel:").append(url2).toString());
                    handled = false;
                } else if (url.startsWith("file://") || url.startsWith("rms://")) {
                    pendingUrl = url;
                    handled = true;
                } else if (url.startsWith("mms://") || url.startsWith("sms://")) {
                    navigationType = 3;
                    pendingUrl = url;
                    handled = true;
                } else if (url.startsWith("login://")) {
                    pendingUrl = url;
                    handled = true;
                } else if (url.startsWith("js://")) {
                    super.request.status = 100;
                    super.request.target = 4;
                    super.request.command = 7;
                    String jsArg = url.substring(url.indexOf("?") + 1);
                    // A link with fewer than three values leaves the missing ones empty.
                    jsArg = jsArg.substring(jsArg.indexOf("=") + 1);
                    jsArg = jsArg.indexOf("&") < 0 ? jsArg + "&=" : jsArg;
                    String jsCmd = jsArg.substring(0, jsArg.indexOf("&"));
                    jsArg = jsArg.substring(jsArg.indexOf("=") + 1);
                    jsArg = jsArg.indexOf("&") < 0 ? jsArg + "&=" : jsArg;
                    String page = jsArg.substring(0, jsArg.indexOf("&"));
                    String position = jsArg.substring(jsArg.indexOf("=") + 1);
                    super.request.payload = new String[]{jsCmd, page, position};
                } else {
                    if (!url.startsWith("http://")) {
                        url = new StringBuffer().append("http://").append(url).toString();
                    }

                    // "name=value&" pairs after '^' are written into the page's form items.
                    int sepPos;
                    if ((sepPos = url.indexOf('^')) >= 0) {
                        String url2 = url.substring(sepPos + 1);
                        url = url.substring(0, sepPos);
                        int ampPos = url2.indexOf('&');

                        while (ampPos > 0) {
                            String query = url2.substring(0, ampPos);
                            url2 = url2.substring(ampPos + 1);
                            int eqPos = query.indexOf('=');
                            String name = query.substring(0, eqPos);
                            String val = query.substring(eqPos + 1);

                            if (currentEntry != null && currentEntry.page != null) {
                                currentEntry.page.setItemValue(name, val);
                            }
                            ampPos = url2.indexOf('&');
                        }
                    }

                    // "$name" or "$(name)" placeholders are replaced by encoded form item values.
                    String prefix;
                    String value;
                    String suffix;
                    for (int varPos = url.indexOf('$'); varPos != -1; varPos = (url = new StringBuffer(
                            String.valueOf(prefix)).append(
                            ContentTypeChecker.encode(value)).append(
                            suffix).toString()).indexOf('$')) {
                        int ampPos;
                        // "$(name)" ends at its ')', so a "*get|..." after it is kept.
                        if (url.startsWith("(", varPos + 1) && url.indexOf(')', varPos) != -1) {
                            ampPos = url.indexOf(')', varPos) + 1;
                        } else if ((ampPos = url.indexOf('&', varPos)) == -1) {
                            ampPos = url.length();
                        }
                        String varExpr;
                        if (url.startsWith("(", varPos + 1)
                                && url.charAt(ampPos - 1) == ')') {
                            varExpr = url.substring(varPos + 2, ampPos - 1);
                        } else {
                            varExpr = url.substring(varPos + 1, ampPos);
                        }
                        int colonPos;
                        // Text from ':' onward is not part of the item name, so "$kw:x" looks up
                        // "kw".
                        if ((colonPos = varExpr.indexOf(':')) != -1) {
                            varExpr = varExpr.substring(0, colonPos);
                        }
                        value = null;

                        if (currentEntry != null && currentEntry.page != null) {
                            value = currentEntry.page.getItemValue(varExpr);
                        }

                        prefix = url.substring(0, varPos);
                        suffix = ampPos == -1 ? "" : url.substring(ampPos);
                    }

                    pendingUrl = url;
                    handled = true;
                }
            }
        } else {
            return;
        }
        // Only cases that set pendingUrl reach the loader. update() starts it once loadTime has
        // passed, and a loadTime of 0 means the next frame.
        if (handled) {
            if (delayed) {
                loadTime = System.currentTimeMillis() + delay;
            } else {
                loadTime = 0L;
            }
            loadScheduled = true;
        }
    }

    /**
     * Never empty when non-null, so the top slot always exists.
     */
    private String getTopUrl() {
        if (history == null) {
            return null;
        }
        return history[history.length - 1].url;
    }

    /**
     * fullLoad true comes from a push in update(): the page becomes current directly, with 2-pixel
     * spacing and a view 4 pixels narrower than the screen so the scroll bar fits. false comes
     * from a back step: the menu and any pop-up close first, and setPage also checks the view
     * height, font and theme.
     */
    private void enterPage(boolean fullLoad) {
        currentEntry = history[history.length - 1];
        if (currentEntry == null || currentEntry.page == null) {
            return;
        }
        // Only set here. A back step calls resetState before enterPage and then rearms the
        // returning page's commands.
        if (currentEntry.page.commandKeys != null) {
            commandsArmed = true;
        }
        // 200 and 400 become 300 on entry, and 300 is what lets the next push append. A page
        // pushed fresh (200) sets entryState 100, so its key-20 command runs. A page entered again
        // at 300 rearms its timer (timerState 0, timerStart 0) and sets entryState 200, so its key-30
        // command runs.
        switch (currentEntry.status) {
            case 200:
                currentEntry.page.entryState = 100;
                // falls through
            case 400:
                currentEntry.status = 300;
                break;
            case 300:
                currentEntry.page.timerState = 0;
                currentEntry.page.timerStart = 0L;
                currentEntry.page.entryState = 200;
                break;
            default:
                break;
        }
        if (fullLoad) {
            currentPage = currentEntry.page;
            if (currentPage != null) {
                currentPage.setSpacing(2, 2, 2);
                currentPage.setViewSize(width - 4, height);
                updateFontOnPage();
            }
            return;
        }
        closeMenu();
        currentEntry.page.closePopup();
        setPage(currentEntry.page);
    }

    /**
     * Per frame: drop the splash, push a pending entry, apply a reload request, start a due load,
     * run the page's commands, sync the scroll bar, show or hide the gauge, open a pending menu,
     * set the title and apply a font change, in that order.
     */
    public final void update() {
        int pos;

        if (Application.instance.initialized && splashImage != null) {
            splashImage = null;
        }

        // The request with command 9 carries the new page's URL and title. The local login page (500)
        // and entries without a URL are left out.
        if (pendingEntry != null) {
            if (pendingEntry.status != 500 && pendingEntry.url != null) {
                super.request.command = 9;
                super.request.target = 4;
                super.request.payload = new String[]{
                        pendingEntry.url,
                        pendingEntry.page.title
                };
                super.request.status = 100;
            }

            // A new entry is appended only when the top page is settled (status 300) and the
            // incoming one is fresh (200, or 500 for the local login page). Otherwise the incoming
            // entry replaces the top slot, so reloads and back steps do not grow the stack.
            if (history == null) {
                history = new HistoryEntry[1];
            } else if (history[history.length - 1].status == 300 && (pendingEntry.status == 200 || pendingEntry.status == 500)) {
                HistoryEntry[] newHistory = null;

                if (history.length >= 20) {
                    newHistory = new HistoryEntry[20];
                    System.arraycopy(history, 1, newHistory, 0, 19);
                } else {
                    newHistory = new HistoryEntry[history.length + 1];
                    System.arraycopy(history, 0, newHistory, 0, history.length);
                }

                history = newHistory;
            }

            // Without growth, this overwrites the top slot.
            history[history.length - 1] = pendingEntry;
            // The pushed page is entered first, then a mode-200 loader is started for it.
            enterPage(true);

            // Only the newest cachedPages entries keep their parsed page. One more entry is
            // stripped per push: its page is dropped and status 100 marks it to be fetched again
            // by URL. For example, with length 8 and cachedPages 5, slot 2 is stripped.
            if (history.length > Application.instance.cachedPages) {
                history[history.length - Application.instance.cachedPages - 1].page = null;
                history[history.length - Application.instance.cachedPages - 1].status = 100;
            }

            startLoader(200);
            pendingEntry = null;
            needsRepaint = true;
        }

        if (reloadRequested) {
            // Cleared before use, so a request made during the relayout waits for the next frame.
            reloadRequested = false;

            if (currentEntry != null && currentEntry.page != null) {
                currentEntry.page.setFont(font);
                setPage(currentEntry.page);
            }
        }

        if (loadScheduled) {
            // loadScheduled is cleared only when the load starts, so a future loadTime is
            // rechecked each frame until it passes.
            if (loadTime == 0L || System.currentTimeMillis() >= loadTime) {
                startLoader(100);
                loadScheduled = false;
                loadTime = 0L;
            }
        }

        // At most one of the entryState-100 (key 20) or entryState-200 (key 30) commands runs per
        // entry, because entryState is then set to 0. Breaking out of the label also skips the
        // timer for that frame.
        autoCommands:
        if (commandsArmed && currentEntry != null && currentEntry.page.commandKeys != null) {
            if (currentEntry.page.entryState == 100) {
                // commandTargets runs parallel to commandKeys: the target at the same index is the
                // URL navigated to.
                for (pos = 0; pos < currentEntry.page.commandKeys.length; pos++) {
                    if (currentEntry.page.commandKeys[pos] == 20) {
                        navigate(currentEntry.page.commandTargets[pos], false, 0L);
                        currentEntry.page.entryState = 0;
                        break autoCommands;
                    }
                }
            } else if (currentEntry.page.entryState == 200) {
                for (pos = 0; pos < currentEntry.page.commandKeys.length; pos++) {
                    if (currentEntry.page.commandKeys[pos] == 30) {
                        navigate(currentEntry.page.commandTargets[pos], false, 0L);
                        currentEntry.page.entryState = 0;
                        break autoCommands;
                    }
                }
            }

            // timerValue is a countdown in tenths of a second that runs while timerState is 0. The first
            // frame stamps the time, and later frames compare elapsed/100. For example, timerValue 30
            // fires all key-10 commands about 3 s after entry. timerState then moves to 1 or -1 so
            // the timer does not fire again.
            if (currentEntry.page.timerValue > 0 && currentEntry.page.timerState == 0) {
                if (currentEntry.page.timerStart <= 0L) {
                    currentEntry.page.timerStart = System.currentTimeMillis();
                } else {
                    // pos is reused as the elapsed tenths of a second since timerStart.
                    pos = (int) (System.currentTimeMillis() - currentEntry.page.timerStart) / 100;

                    if (currentEntry.page.timerValue - pos <= 0) {
                        currentEntry.page.timerState = 1;

                        // Every key-10 command fires in the same frame. timerState ends at -1 if
                        // any fired, or stays 1 if the page has none.
                        for (int i = 0; i < currentEntry.page.commandKeys.length; i++) {
                            if (currentEntry.page.commandKeys[i] == 10) {
                                navigate(currentEntry.page.commandTargets[i], false, 0L);
                                currentEntry.page.timerState = -1;
                            }
                        }
                    }
                }
            }
        }

        // A scroll bar exists only together with a page, so currentPage is set here; the offset
        // follows the page's scroll every frame.
        if (scrollBar != null) {
            scrollBar.setScrollOffset(currentPage.getScrollPosition());
        }

        // The indicator is shown only while this is the only screen and a load reports progress.
        // pendingResult -1 on show and 1 on hide tells the caller, through takeLayoutChange, that the
        // layout changed.
        if (Application.instance.screens.pages.length <= 1 && getLoadProgress() != 0) {
            if (loadingIndicator == null) {
                loadingIndicator = new AnimatedGauge();
                loadingIndicator.loadImages(
                        Application.instance.initialized ?
                                "Is to obtain information on the page ..." :
                                    "Initializing ...", 6, gaugeBackFrame, gaugeBarFrame, gaugeCaptionColor);
                layoutLoader();
                needsRepaint = true;
                pendingResult = -1;
            }

            // Progress is updated every frame while the gauge exists.
            loadingIndicator.setProgress(getLoadProgress());
        } else if (loadingIndicator != null) {
            loadingIndicator = null;
            needsRepaint = true;
            pendingResult = 1;
        }

        // Page dirtiness is polled only when no repaint is already due, so a dirty flag is
        // consumed on a later frame instead of being lost.
        if (currentPage != null && !needsRepaint) {
            needsRepaint = currentPage.consumeDirty();
        }

        // The menu opens only on a frame with no repaint or layout change pending, so it appears
        // after the soft keys and layout have settled.
        if (menuPending && !needsRepaint && pendingResult == 0) {
            menuPending = false;
            menuOpen = true;
            needsRepaint = true;
        }

        // The title bar shows the page title only while the carousel is inactive and this is the
        // only page; a null title is passed when no page is entered.
        if (!Application.instance.screens.carouselView.isActive() && Application.instance.screens.pages.length <= 1) {
            Application.instance.screens.titleBar.setTitle(currentEntry != null && currentEntry.page != null ? currentEntry.page.title : null);
        }

        // Done last, so the new font's relayout is in place for the next paint.
        if (fontDirty) {
            fontDirty = false;
            updateFont();
        }
    }

    /**
     * job.status tracks the load. It is 0 when idle, startLoader sets it to 100 and stopLoader
     * to 0. At 200 the thread is started exactly once and moved to 300. A finished thread at 300,
     * or 400 or 500, ends the load.
     */
    public final void onShow() {
        // Idle when job.status is 0, which startLoader and stopLoader set on every start and stop.
        if (job.status == 0) {
            return;
        }
        if (job.status == 200) {
            job.status = 300;
            loader.start();
            return;
        }
        if (job.status == 400 || job.status == 500 || (job.status == 300 && loader.isDone())) {
            clearPending();
            stopLoader();
        }
    }

    /**
     * While inactive, ten paints in a row are skipped and the eleventh draws, counting from
     * skipFrames 0. The page, scroll bar and menu are drawn in that order over the background and
     * a 1-pixel top line, and the gauge is drawn last, on top.
     */
    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        if (!active && skipFrames < 10) {
            skipFrames++;
            return;
        }
        skipFrames = 0;
        g.setClip(originX, originY, width, height);
        g.setColor(bgColor);
        g.fillRect(originX, originY, width, height);
        g.setColor(lineColor);
        g.fillRect(originX, originY, width, 1);
        if (font != null) {
            g.setFont(font);
        }
        if (Application.instance.initialized) {
            if (currentPage != null) {
                currentPage.paint(g);
            }
            if (scrollBar != null) {
                scrollBar.paint(g);
            }
            if (menuOpen) {
                musicMenu.paint(g);
            }
        } else {
            g.setClip(originX, originY, width, height);
            g.setColor(0);
            g.fillRect(originX, originY, width, height);
            int imgY;

            try {
                if (splashImage == null) {
                    splashImage = Image.createImage("/initialize.png");
                }
            } catch (IOException ioe) {
            }

            // The gap below the splash scales with the view height; for example, height 320 gives
            // 97*320/278 = 111, so the image bottom sits 111 pixels above the view's bottom edge.
            if (height > 200) {
                imgY = 97 * height / 278;
            } else if (height > 104) {
                imgY = 53 * height / 168;
            } else {
                imgY = 33 * height / 85;
            }

            imgY = originY + (height - imgY - splashImage.getHeight());
            // On views shorter than 114 pixels, only the bottom 28 pixels of the image are drawn.
            if (height < 114) {
                g.setClip(originX, imgY + splashImage.getHeight() - 28, width, 28);
            }
            // The shift binds after the subtraction, so the image is centred horizontally: (width
            // - image width) / 2.
            g.drawImage(splashImage, originX + (width - splashImage.getWidth() >> 1), imgY, 0);
        }
        if (loadingIndicator != null) {
            loadingIndicator.paint(g);
        }
    }

    /**
     * An unchanged size does nothing. The font is reapplied only when the width changes, not on a
     * height-only change, and relayout runs after the new size is stored.
     */
    public final void setSize(int w, int h) {
        if ((width == w) && (height == h)) {
            return;
        }
        if (currentPage != null) {
            currentPage.setViewSize(w - 4, h);
            if (width != w) {
                currentPage.setFont(font);
            }
        }
        width = w;
        height = h;
        relayout();
    }

    // The page always starts at the left edge; only the vertical position is taken.
    public final void setPosition(int x, int y) {
        // The check compares originX with 0, so a changed x alone never moves the page.
        if ((originX == 0) && (originY == y)) {
            return;
        }
        originX = 0;
        originY = y;
        if (currentPage == null) {
            return;
        }
        moveAnchor(0, y);
    }

    // The loading indicator always starts at the left edge; only the vertical position is taken.
    public final void setIndicatorPosition(int x, int y) {
        indicatorX = 0;
        indicatorY = y;
        if (loadingIndicator == null) {
            return;
        }
        layoutLoader();
    }

    /**
     * The gauge spans the full width and one line of the current font in height.
     */
    private void layoutLoader() {
        loadingIndicator.setSize(width, font.getHeight());
        loadingIndicator.setPosition(indicatorX, indicatorY, 1);
    }

    public final int getWidth(boolean outer) {
        return width;
    }

    public final int getX(boolean outer) {
        return originX;
    }

    /**
     * The scroll bar sits in the rightmost 4 pixels of the view, the strip that enterPage and
     * setSize keep free by sizing the page 4 pixels narrower.
     */
    private void moveAnchor(int x, int y) {
        currentPage.setOrigin(x, y);

        if (scrollBar != null) {
            scrollBar.setPosition(x + width - 4, y);
            scrollBar.setScrollOffset(currentPage.getScrollPosition());
        }
    }

    /**
     * A scroll bar is needed when the content is taller than the height minus 4: at height 200,
     * content of 300 gets a bar, while content of 196 does not. skipFrames 10 makes the next paint
     * draw even while inactive, and setActive reapplies focus to the new layout.
     */
    public final void relayout() {
        if (currentPage == null) {
            return;
        }
        skipFrames = 10;
        int viewHeight = height;

        if (currentPage.getContentHeight() > viewHeight - 4) {
            scrollBar = new SelectionBar();
            scrollBar.initLayout(4, viewHeight, viewHeight - 4);
            scrollBar.computeThumbLength(currentPage.getContentHeight());
        } else {
            scrollBar = null;
        }

        moveAnchor(originX, originY);
        setActive(active);
    }

    public final boolean setActive(boolean active) {
        // Refuses without changing active when the view is hidden or has neither a page nor an
        // open menu.
        if (currentPage == null && !menuOpen || !visible) {
            return false;
        }
        this.active = active;
        if (currentPage != null) {
            // The page's current item is activated with 1 or deactivated with 0.
            currentPage.activateCurrent(active ? 1 : 0);
        }
        return true;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setEnabled(boolean enabled) {
        visible = enabled;
    }

    public final boolean isEnabled() {
        return visible;
    }

    public final void reloadImages() {
        if (currentPage == null) {
            return;
        }
        // Brings the page's images in line with the current theme; setPage calls this only when
        // the page's themeId differs.
        currentPage.applyTheme(Application.instance.themeId);
    }

    /**
     * Without a page only the static font changes; the next setPage applies it.
     */
    private void updateFontOnPage() {
        if (currentPage == null) {
            return;
        }
        currentPage.setFont(font);
        relayout();
    }

    /**
     * The view size is reset when the form's view height differs from ours. A changed font relays
     * out through updateFontOnPage; otherwise relayout runs directly, so both paths rebuild the
     * scroll bar.
     */
    private void setPage(FormContainer form) {
        currentPage = form;
        if (form == null) {
            return;
        }
        if (height != form.getViewHeight(false)) {
            form.setViewSize(width - 4, height);
        }
        if (form.getFont() != font) {
            updateFontOnPage();
        } else {
            relayout();
        }
        if (form.themeId == Application.instance.themeId) {
            return;
        }
        reloadImages();
    }

    /**
     * The open menu takes every key first. Number keys 2, 4, 6 and 8 are mapped to -1, -3, -4 and
     * -2 before the page sees them.
     */
    public final boolean keyPressed(int keyCode) {
        if (!active) {
            return false;
        }
        if (menuOpen) {
            return musicMenu.handleKeyPress(keyCode);
        }
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                keyCode = -1;
                break;
            case Canvas.KEY_NUM4:
                keyCode = -3;
                break;
            case Canvas.KEY_NUM6:
                keyCode = -4;
                break;
            case Canvas.KEY_NUM8:
                keyCode = -2;
        }
        if (currentPage == null) {
            // With no page, -2 and -1 set states 7 and 6 directly; with a page, the same states
            // follow only when the page reports them as its pending command.
            switch (keyCode) {
                case -2:
                    super.state = 7;
                    return true;
                case -1:
                    super.state = 6;
                    return true;
            }
            return false;
        }
        boolean consumed = currentPage.handleKey(keyCode);
        switch (currentPage.takePendingCommand()) {
            case -2:
                super.state = 7;
                break;
            case -1:
                super.state = 6;
        }
        return consumed;
    }

    /**
     * The select key 5 is mapped to -5. After the page accepts a release, pending command -5
     * activates the focused item; any other outcome only relays out.
     */
    public final boolean keyReleased(int keyCode) {
        if (!active) {
            return false;
        }
        if (menuOpen) {
            if (musicMenu.handleKeyRelease(keyCode)) {
                selectMenuItem();
                return true;
            }
            return false;
        }
        if (currentPage == null) {
            return false;
        }
        if (keyCode == Canvas.KEY_NUM5) {
            keyCode = -5;
        }
        if (!currentPage.handleKeyAction(keyCode)) {
            return false;
        }
        if (currentPage.takePendingCommand() == -5) {
            handleActiveLink();
        } else {
            relayout();
        }
        return true;
    }

    /**
     * Repeats behave as fresh presses, including the menu and number-key mapping.
     */
    public final boolean keyRepeated(int keyCode) {
        return keyPressed(keyCode);
    }

    /**
     * Presses outside the view are ignored. An inactive view sets state 9 and reports the press as
     * unhandled. Otherwise the menu, the scroll bar (not while a pop-up is open), the page and
     * finally the double-tap check get the press, in that order.
     */
    public final boolean pointerPressed(int px, int py) {
        if (!GraphicsUtil.containsPoint(px, py, originX, originY, width, height)) {
            return false;
        }
        if (!active) {
            super.state = 9;
            return false;
        }
        pressed = true;
        if (menuOpen && musicMenu != null) {
            if (musicMenu.handlePointerPress(px, py)) {
                return true;
            }
            // A menu result of -3 closes the menu, and the press goes no further.
            if (musicMenu.getResult() == -3) {
                closeMenu();
                return false;
            }
        }
        if (currentPage != null) {
            if (!currentPage.popupOpen && scrollBar != null && scrollBar.handlePointerPressed(px, py)) {
                currentPage.handleKey(scrollBar.consumeAction());
                return true;
            }
            if (currentPage.onPointerPressed(px, py)) {
                return true;
            }
        }
        if (!canNavigate()) {
            return false;
        }
        // Two taps within 800 ms toggle fullscreen.
        lastTapTime = tapCount == 0 ? System.currentTimeMillis()
                : lastTapTime;
        tapCount++;
        if (System.currentTimeMillis() - lastTapTime > 800L) {
            // Too late for the earlier tap: this one starts a new double tap.
            tapCount = 1;
            lastTapTime = System.currentTimeMillis();
        } else if (tapCount >= 2) {
            tapCount = 0;
            lastTapTime = 0L;
            Application.instance.fullscreen = !Application.instance.fullscreen;
            Application.instance.settingsChanged = MenuScreen.pendingWorkers[1] = true;
            pendingResult = Application.instance.fullscreen ? 2 : -2;
            Application.instance.screens.relayout();
        }
        // Returns false even when fullscreen was toggled.
        return false;
    }

    /**
     * Any menu object takes all drags; otherwise the page gets the drag first, then the scroll
     * bar, whose drag delta scrolls the page before setOrigin places it again.
     */
    public final boolean pointerDragged(int px, int py) {
        if (!pressed) {
            return false;
        }
        if (musicMenu != null) {
            return musicMenu.handlePointerDrag(px, py);
        }
        if (currentPage == null || !active
                || !GraphicsUtil.containsPoint(px, py, originX, originY, width, height)) {
            return false;
        }
        if (currentPage.onPointerDragged(px, py)) {
            return true;
        }
        if (scrollBar != null && scrollBar.handlePointerDragged(px, py)) {
            currentPage.scrollBy(scrollBar.getDragDelta());
            currentPage.setOrigin(originX, originY);
            return true;
        }
        return false;
    }

    /**
     * pressed is cleared before anything else, so one press allows at most one release. A menu
     * release that picks an item runs selectMenuItem; a scroll bar release is consumed; a page
     * release with pending -5 activates the focused item.
     */
    public final boolean pointerReleased(int px, int py) {
        if (!pressed) {
            return false;
        }
        pressed = false;
        if (menuOpen) {
            if (musicMenu.handlePointerRelease(px, py)) {
                selectMenuItem();
                return true;
            }
            return false;
        }
        if (currentPage == null || !active
                || !GraphicsUtil.containsPoint(px, py, originX, originY, width, height)) {
            return false;
        }
        if (scrollBar != null && scrollBar.handlePointerReleased(px, py)) {
            return true;
        }
        if (!currentPage.onPointerReleased(px, py)) {
            return false;
        }
        if (currentPage.takePendingCommand() == -5) {
            handleActiveLink();
        } else {
            relayout();
        }
        return true;
    }

    static {
        // Default colours and gauge frames; they are public and non-final, so other code can
        // replace them before drawing.
        bgColor = 16777215;
        lineColor = 12306363;
        gaugeBackFrame = 1;
        gaugeBarFrame = 0;
        gaugeCaptionColor = 16777215;
        selectColor = 12105912;
        shadowColor = 5273253;
        optionBackgroundColor = 8307429;
        optionBorderColor = 7315160;
        optionSelectedColor = 85123;
        optionTextColor = 413049;
        optionFocusColor = 16777215;
        widgetHost = new WidgetHost();
    }
}
