package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MenuScreen — draws the start images for application states 0 and 5,
 * builds the main menu and handles its commands.
 */
public final class MenuScreen extends Widget {

    private static Font font = GraphicsUtil.boldFont;

    public static int backgroundColor = 0xffffff;

    // Images drawn in the state 0 and state 5 frames
    private Image headerImage;
    private Image upImage;
    private Image centerImage;
    private Image bottomImage;

    public boolean startupPending;

    // Pending requests polled by update().
    public static boolean[] pendingSyncTasks;
    public static boolean[] pendingWorkers;

    // Task started from update() and advanced in onShow()
    private ServerSyncTask syncTask;

    // Worker started for the first pending entry of pendingWorkers
    public AppCleanup worker;

    private boolean active;
    private boolean visible;

    private int originX;
    private int originY;
    private int width;
    private int height;

    // Offset table and current index used by paintOrbit()
    private int[] orbitOffsets;
    private int orbitIndex;

    /**
     * Loads the state 0 images and allocates the shared request arrays. update() indexes those
     * arrays, so this must run before the first update(). If one image fails to load, it and the
     * ones after it stay null, and drawLoginFrame then draws nothing past the background.
     */
    public final void init() {
        try {
            this.headerImage = Image.createImage("/OtherLoginUpU.png");
            this.upImage = Image.createImage("/OtherLoginUpD.png");
            this.centerImage = Image.createImage("/OtherCLogin.png");
            this.bottomImage = Image.createImage("/OtherLogin.png");
        } catch (Exception e) {
            // Empty - images optional
        }

        // The arrays are static, so a later init() on any instance replaces them and drops
        // requests not yet handled.
        pendingSyncTasks = new boolean[2];
        pendingWorkers = new boolean[7];
        this.request = new ReadState();
        this.job = new ReadState();
        this.orbitIndex = 0;
    }

    public static MenuItem[] buildMainMenu() {
        // The settings submenu gets a fourth slot only when keysSet, so it never holds a null
        // entry.
        int subCount = Application.instance.keysSet ? 4 : 3;
        MenuItem[] settings = new MenuItem[subCount];
        settings[0] = CommandFactory.createItem("System Settings", 4, 4);
        settings[1] = CommandFactory.createItem("Interface themes", 0, 0);
        settings[2] = CommandFactory.createItem("Restore Default", 1, 3);
        if (Application.instance.keysSet) {
            settings[3] = CommandFactory.createItem("Check button", 1, 12);
        }

        MenuItem[] themes = new MenuItem[3];
        // The fourth argument is true only for the theme whose themeId matches: 2, 3 and 1 for
        // these three entries.
        themes[0] = CommandFactory.createItem("Night mode", 1, 5, Application.instance.themeId == 2, false);
        themes[1] = CommandFactory.createItem("Pink Charm", 1, 6, Application.instance.themeId == 3, false);
        themes[2] = CommandFactory.createItem("Classic blue", 1, 7, Application.instance.themeId == 1, false);
        CommandFactory.setChildren(settings[1], themes);

        MenuItem[] help = new MenuItem[3];
        help[0] = CommandFactory.createItem("Shortcuts", 1, 10);
        help[1] = CommandFactory.createItem("Regarding", 1, 2);
        help[2] = CommandFactory.createItem("Online Help", 1, 9);

        MenuItem[] root = new MenuItem[5];
        root[0] = CommandFactory.createItem("Settings", 0, 0);
        CommandFactory.setChildren(root[0], settings);
        root[1] = CommandFactory.createItem("Help", 0, 0, false, Application.instance.menuUrls == null);
        CommandFactory.setChildren(root[1], help);
        root[2] = CommandFactory.createItem("Recommended", 4, 7);
        // This entry carries code 99, which handleRequest treats as shutdown.
        root[3] = CommandFactory.createItem(NetUtil.decode(new byte[]{48, 77, 99, 92, 97, 93, 102, 8, 57, 90, 102, 106}), 1, 99);
        root[4] = CommandFactory.createItem("Exit", 1, 15);

        return root;
    }

    /**
     * Codes 2 to 17 here match the third argument of the items in buildMainMenu, for example 12
     * for "Check button" and 15 for "Exit"; 99 ends the program at once.
     */
    public final boolean handleRequest(ReadState event) {
        // Only requests posted with status 100 and target 1 are taken. Every such request is
        // reset and reported handled, including codes with no branch below.
        if (event.status == 100 && event.target == 1) {
            if (event.command == 0) {
                event.reset();
                return true;
            }
            if (event.command == 2) {
                // Text dialogs are posted as target 8, command 7 with the text as payload. Status
                // is set last, to 100, the value the handleRequest methods test for.
                this.request.target = 8;
                this.request.command = 7;
                this.request.payload = Application.instance.menuUrls[1];
                this.request.status = 100;
            } else if (event.command == 3) {
                Application.instance.restoreDefaults();
            } else if (event.command == 4) {
                Application.instance.screens.exit();
            } else if (event.command == 5) {
                Application.instance.setTheme(2);
            } else if (event.command == 6) {
                Application.instance.setTheme(3);
            } else if (event.command == 7) {
                Application.instance.setTheme(1);
            } else if (event.command == 9) {
                this.request.target = 8;
                this.request.command = 7;
                this.request.payload = Application.instance.menuUrls[2];
                this.request.status = 100;
            } else if (event.command == 10) {
                this.request.target = 8;
                this.request.command = 7;
                this.request.payload = Application.instance.menuUrls[0];
                this.request.status = 100;
            } else if (event.command == 12) {
                Application.instance.showKeyCheck(true);
            } else if (event.command == 15 || event.command == 17) {
                this.showDialog(event.command);
            } else if (event.command == 99) {
                NetUtil.shutdown();
            }
            event.reset();
            return true;
        }
        return false;
    }

    /**
     * Callers pass only 15 or 17. Any other type leaves the payload, target and command as they were
     * and only sets status to 100.
     */
    private void showDialog(int type) {
        MessageLabel[] labels = new MessageLabel[2];
        String errorText = null;
        switch (type) {
            case 15:
                errorText = "Tips";
                labels[0] = newButton(1, 4, "sergyu");
                labels[1] = newButton(3, 1, "sergyu");
                ErrorTextPanel[] exitTexts = new ErrorTextPanel[1];
                exitTexts[0] = new ErrorTextPanel();
                exitTexts[0].showText(new StringBuffer("You produce the total downloads of this flow").append(formatTraffic(2)).append("To determine the bulk out of cell phone?").toString(), MessageScreen.defaultStyle);
                // Type 15 is posted as target 3, command 2 with payload {buttons, title, texts}.
                this.request.payload = new Object[]{labels, errorText, exitTexts};
                this.request.target = 3;
                this.request.command = 2;
                break;

            case 17:
                errorText = "Tips";
                labels[0] = newButton(0, 0, "");
                labels[1] = newButton(3, 1, "OK");
                ErrorTextPanel[] trafficTexts = new ErrorTextPanel[4];
                trafficTexts[0] = new ErrorTextPanel();
                trafficTexts[0].showText(new StringBuffer("Upload traffic:").append(formatTraffic(1)).toString(), MessageScreen.defaultStyle);
                trafficTexts[1] = new ErrorTextPanel();
                trafficTexts[1].showText(new StringBuffer("Download flow:").append(formatTraffic(2)).toString(), MessageScreen.defaultStyle);
                trafficTexts[2] = new ErrorTextPanel();
                trafficTexts[2].showText(new StringBuffer("You The total flow:").append(formatTraffic(3)).toString(), MessageScreen.defaultStyle);
                trafficTexts[3] = new ErrorTextPanel();
                trafficTexts[3].showText(new StringBuffer("You this month, the total flow:").append(formatTraffic(4)).toString(), MessageScreen.defaultStyle);
                // Type 17 puts the same three-part payload behind Integer 3 and Integer 2, the
                // target and command used by type 15. It is posted as target 8, command 15.
                this.request.payload = new Object[]{new Integer(3), new Integer(2), new Object[]{labels, errorText, trafficTexts}};
                this.request.target = 8;
                this.request.command = 15;
                break;
        }
        this.request.status = 100;
    }

    private static MessageLabel newButton(int row, int col, String payload) {
        MessageLabel button = new MessageLabel(row, col);
        button.setText(payload);
        return button;
    }

    /**
     * Formats a byte count for ids 1 to 4; any other id formats 0 and gives "0b". From 1 MB up the
     * result is in megabytes, from 1 KB up in kilobytes, each with two decimals. Example: 2000
     * bytes gives "1.95Kb"; 500 bytes gives "500b".
     */
    private static String formatTraffic(int id) {
        StringBuffer sb = new StringBuffer();
        String token = "";
        long bytes = 0L;
        switch (id) {
            case 1:
                bytes = Application.instance.uploadBytes;
                break;

            case 2:
                bytes = Application.instance.downloadBytes;
                break;

            case 3:
                bytes = Application.instance.uploadBytes + Application.instance.downloadBytes;
                break;

            case 4:
                // Case 4 adds the monthly total to the current upload and download counts.
                bytes = Application.instance.monthBytes + Application.instance.uploadBytes + Application.instance.downloadBytes;
                break;
        }
        long part;
        part = 0L;
        long kilobytes = 0L;
        long remainder = 0L;
        part = bytes / 1024L / 1024L;
        kilobytes = bytes % 0x100000L / 1024L;
        remainder = bytes % 1024L;
        if (part > 0L) {
            sb.append(part);
            sb.append('.');
            // Two decimals of the megabytes: 3,670,016 bytes gives "3.50Mb".
            bytes = bytes % 0x100000L * 100L / 0x100000L;
            token = new StringBuffer(bytes < 10L ? "0" : "").append(bytes).toString();
            sb.append(token.length() > 2 ? token.substring(0, 2) : token);
            sb.append("Mb");
            return sb.toString();
        }
        if (kilobytes > 0L) {
            sb.append(kilobytes);
            sb.append('.');
            bytes = bytes % 1024L * 100L / 1024L;
            token = new StringBuffer(bytes < 10L ? "0" : "").append(bytes).toString();
            sb.append(token.length() > 2 ? token.substring(0, 2) : token);
            sb.append("Kb");
            return sb.toString();
        }
        return new StringBuffer(String.valueOf(remainder)).append("b").toString();
    }

    /**
     * Swaps three images for the logout set; bottomImage keeps its current value. A failed load
     * leaves that image and the ones after it unchanged. Clearing the session and setting
     * pendingWorkers[1] run even when loading fails.
     */
    public final void startLogout() {
        try {
            this.headerImage = Image.createImage("/OtherCLogout.png");
            this.upImage = Image.createImage("/OtherLogoutUd.png");
            this.centerImage = Image.createImage("/OtherLogin.png");
        } catch (Exception e) {
            // Empty - images optional
        }
        // Clear the session and request worker 1
        Application.instance.session = null;
        // update() turns entry 1 into an AppCleanup with value 500 once no worker is held.
        pendingWorkers[1] = true;
    }

    /**
     * Runs in this order: the requested start-up sync task starts at once, then at most one pending
     * worker, then the state 5 and state 4 work, then at most one pending sync task.
     */
    public final void update() {
        if (this.startupPending) {
            this.startupPending = false;
            this.syncTask = new ServerSyncTask(100);
            this.syncTask.start();
        }
        // A new worker starts only while none is held. Entries are cleared as they are scanned.
        // Entry 5 is cleared without starting anything, so the scan moves on to the next entry.
        if (this.worker == null) {
            for (int i = 0; i < pendingWorkers.length; i++) {
                if (pendingWorkers[i]) {
                    boolean start = true;
                    pendingWorkers[i] = false;
                    switch (i) {
                        case 0:
                            this.worker = new AppCleanup(this, 100);
                            break;
                        case 1:
                            this.worker = new AppCleanup(this, 500);
                            break;
                        case 2:
                            this.worker = new AppCleanup(this, 200);
                            break;
                        case 3:
                            this.worker = new AppCleanup(this, 300);
                            break;
                        case 4:
                            this.worker = new AppCleanup(this, 400);
                            break;
                        case 6:
                            this.worker = new AppCleanup(this, 700);
                            break;
                        case 5:
                        default:
                            start = false;
                            break;
                    }
                    if (start) {
                        this.worker.start();
                        // Stop after the first worker started; later entries wait for a later
                        // call.
                        break;
                    }
                }
            }
        }
        // In state 5 screens.finishExit runs once the exit's save is done or no worker is held.
        if (Application.instance.appState == 5 && (Application.instance.stateSaved || this.worker == null)) {
            Application.instance.screens.finishExit();
        }
        // Entering state 4 drops all images and the ring table once. The draw methods then return
        // early through their null checks, and the next paintOrbit call rebuilds the table.
        if (Application.instance.appState == 4 && this.headerImage != null) {
            this.orbitOffsets = null;
            this.headerImage = null;
            this.upImage = null;
            this.centerImage = null;
            this.bottomImage = null;
        }
        // Start at most one pending sync task, and only while the job slot is idle.
        if (this.job.status != 0) {
            return;
        }

        // Each entry prepares a sync task without starting it and moves job.status from 0 to 100.
        // onShow() starts the task once job.status reaches 200. Index 0 sets job.priority 2000, index
        // 1 sets 4000.
        for (int i = 0; i < pendingSyncTasks.length; i++) {
            if (pendingSyncTasks[i]) {
                pendingSyncTasks[i] = false;
                this.job.status = 100;
                switch (i) {
                    case 0:
                        this.syncTask = new ServerSyncTask(500);
                        this.job.priority = 2000;
                        break;
                    case 1:
                        this.syncTask = new ServerSyncTask(600);
                        this.job.priority = 4000;
                        break;
                }
                return;
            }
        }
    }

    /**
     * Advances the prepared sync task. 200 starts the task and moves to 300. 400 releases it,
     * builds a new task with the same action and returns to 100. 300 with a finished task returns
     * to 0, which lets update() start the next sync task.
     */
    public final void onShow() {
        if (this.job.status == 200) {
            this.job.status = 300;
            this.syncTask.start();
            return;
        }
        if (this.job.status == 400) {
            this.syncTask.release();
            // The new task reads action from the task released just above, so that reference must
            // still be held here.
            this.syncTask = new ServerSyncTask(this.syncTask.action);
            this.job.status = 100;
            return;
        }
        if (this.job.status == 300 && this.syncTask.isFinished()) {
            this.job.status = 0;
            this.syncTask.release();
            this.syncTask = null;
        }
    }

    // Gesture and keyboard event handlers
    public final boolean setActive(boolean b) {
        this.active = b;
        return true;
    }

    public final boolean isActive() {
        return false;
    }

    /**
     * Each handled key posts a request, yet the method returns false in every case, so a
     * key is never reported as consumed.
     */
    public final boolean keyPressed(int keyCode) {
        if (!this.active) {
            return false;
        }
        switch (keyCode) {
            case Canvas.KEY_POUND:
                this.request.target = 8;
                this.request.command = 12;
                this.request.status = 100;
                break;

            case Canvas.KEY_STAR: // traffic summary
                this.showDialog(17);
                break;

            case Canvas.KEY_NUM0:
                this.request.target = 8;
                this.request.command = 14;
                this.request.status = 100;
                break;

            default:
                break;
        }
        return false;
    }

    public final boolean keyRepeated(int keyCode) {
        return false;
    }

    public final boolean keyReleased(int keyCode) {
        return false;
    }

    public final boolean pointerPressed(int x, int y) {
        return false;
    }

    public final boolean pointerDragged(int x, int y) {
        return false;
    }

    public final boolean pointerReleased(int x, int y) {
        return false;
    }

    public final boolean takeSoftKeysChange() {
        return false;
    }

    public final Object getSoftKeys() {
        return null;
    }

    // Layout
    public final void setEnabled(boolean b) {
        this.visible = b;
    }

    public final boolean isEnabled() {
        return this.visible;
    }

    public final int takeLayoutChange() {
        return 0;
    }

    public final void setSize(int w, int h) {
        font = GraphicsUtil.boldFont;

        this.width = w;
        this.height = h;
    }

    public final void setPosition(int x, int y) {
        this.originX = 0;
        this.originY = 0;
    }

    // Rendering
    public final void paint(Graphics g) {
        // While disabled nothing is drawn, not even the background.
        if (!this.visible) {
            return;
        }

        g.setClip(this.originX, this.originY, this.width, this.height); // Masked to bounds
        g.setColor(0xffffff); // Background
        g.fillRect(this.originX, this.originY, this.width, this.height);
        g.setFont(font);
        // Only states 0 and 5 draw images; every other state shows the plain white fill.
        switch (Application.instance.appState) {
            case 0:
                this.drawLoginFrame(g);
                break;

            case 5:
                this.drawLogoutFrame(g);
                break;

            default:
                break;
        }
    }

    /**
     * Draws the frame for application state 0.
     */
    private void drawLoginFrame(Graphics g) {
        // The layout is built bottom-up: bottomImage at the bottom edge, then the ring of
        // centerImage frames, then upImage, then headerImage, separated by the gap childY3.
        int childY;
        int childY2;
        int childX1;
        int childY3;
        int y;
        if (this.headerImage == null || this.upImage == null || this.centerImage == null || this.bottomImage == null) {
            return;
        }

        g.setColor(backgroundColor);
        g.fillRect(this.originX, this.originY, this.width, this.height);
        // Below a height of 208 only the top half of upImage is drawn, so only that half is
        // reserved; otherwise its full height plus 5.
        childY = this.height < 208 ? this.upImage.getHeight() / 2 : this.upImage.getHeight() + 5;
        childY2 = this.height > 208 ? this.bottomImage.getHeight() + 3 : this.bottomImage.getHeight() + 1;
        childX1 = this.height - childY2 - childY - 24;
        childY3 = 0;
        // childY3 comes from the space left after the fixed parts and 24 pixels. Example: a spare
        // of 148 with a 30-pixel headerImage falls in the middle band and gives (148 - 30) / 3 =
        // 39; a spare under 120 gives 1.
        if (childX1 > 155) {
            childY3 = (childX1 - this.headerImage.getHeight()) / 5;
        } else if (childX1 < 120) {
            childY3 = 1;
        } else {
            childY3 = (childX1 - this.headerImage.getHeight()) / 3;
        }
        childX1 = this.originY + this.height - childY2; // Bottom anchor
        // ringX holds the horizontal translation for the ring: the middle of the width minus
        // half the centerImage height.
        int ringX = this.originX + this.width / 2 - this.centerImage.getHeight() / 2;
        // childX1 is the top edge of bottomImage.
        g.drawImage(this.bottomImage, this.originX + (this.width - this.bottomImage.getWidth() >> 1), childX1, Graphics.TOP | Graphics.LEFT);
        y = childX1 - (childY3 + 12 + this.centerImage.getHeight());
        // The ring offsets are relative to this translation. It is undone right after, so later
        // drawing uses screen coordinates.
        g.translate(ringX, y);
        this.paintOrbit(g, 12, 6, 10, this.centerImage);
        g.translate(-ringX, -y);
        y -= childY + childY3 + 12;
        if (this.height < 208) {
            // upImage is split into two frames. Short screens draw frame 0 only; taller ones draw
            // both with 5 pixels between.
            GraphicsUtil.drawFrameCentered(g, this.upImage, this.originX + (this.width - this.upImage.getWidth() >> 1), y, this.upImage.getWidth(), this.upImage.getHeight() / 2, 0, 2, false);
        } else {
            GraphicsUtil.drawFrameCentered(g, this.upImage, this.originX + (this.width - this.upImage.getWidth()) / 2, y, this.upImage.getWidth(), this.upImage.getHeight() / 2, 0, 2, false);
            GraphicsUtil.drawFrameCentered(g, this.upImage, this.originX + (this.width - this.upImage.getWidth()) / 2, y + 5 + this.upImage.getHeight() / 2, this.upImage.getWidth(), this.upImage.getHeight() / 2, 1, 2, false);
        }
        childY2 = y - (this.headerImage.getHeight() + childY3);
        // Anchor 0 is treated as TOP | LEFT.
        g.drawImage(this.headerImage, this.originX + (this.width - this.headerImage.getWidth() >> 1), childY2, 0);
    }

    /**
     * Draws the frame for application state 5.
     */
    private void drawLogoutFrame(Graphics g) {
        int childY;
        int childX1;
        int childX;
        if (this.centerImage == null || this.upImage == null || this.headerImage == null) {
            return;
        }

        g.setColor(backgroundColor);
        g.fillRect(this.originX, this.originY, this.width, this.height);
        childY = 0;
        childX1 = 0;
        // Three height bands set how far up from the bottom centerImage and upImage sit. Example:
        // height 320 puts centerImage its own height plus 46 above the bottom, and upImage 120
        // plus its height. Height 200 gives 8, and 45 plus half of upImage. Height 160 gives 5,
        // and 45 plus half.
        if (this.height > 264) {
            childY = this.centerImage.getHeight() + this.height * 23 / 160;
            childX1 = this.height * 15 / 40;
        } else if (this.height > 184) {
            childY = this.centerImage.getHeight() + this.height * 9 / 212;
            childX1 = this.height * 12 / 53;
        } else {
            childY = this.centerImage.getHeight() + 5;
            childX1 = this.height * 9 / 32;
        }
        childX1 += this.height < 208 ? this.upImage.getHeight() / 2 : this.upImage.getHeight();
        g.drawImage(this.centerImage, this.originX + (this.width - this.centerImage.getWidth()) / 2, this.originY + this.height - childY, 0);
        if (this.height < 208) {
            // Short screens draw only the top half of upImage, 6 pixels lower.
            GraphicsUtil.drawFrameCentered(g, this.upImage, this.originX + (this.width - this.upImage.getWidth()) / 2, this.originY + this.height - childX1 + 6, this.upImage.getWidth(), this.upImage.getHeight() / 2, 0, 2, false);
        } else {
            g.drawImage(this.upImage, this.originX + (this.width - this.upImage.getWidth()) / 2, this.originY + this.height - childX1, 0);
        }
        childX = this.originX + this.width / 2 - this.headerImage.getHeight();
        childY = this.originY + this.height - childX1 - this.headerImage.getHeight() - 20;
        // The ring is raised 9 more pixels below a height of 144, otherwise 22.
        if (this.height < 144) {
            childY -= 9;
        } else {
            childY -= 22;
        }
        g.translate(childX, childY);
        // This call passes (20, 10, 18) and drawLoginFrame passes (12, 6, 10), but both use the
        // same table.
        this.paintOrbit(g, 20, 10, 18, this.headerImage);
        g.translate(-childX, -childY);
    }

    /**
     * Paints twelve frames of an image on a ring of points around the
     * current origin.
     *
     * The offset table holds twelve (x, y) points built from the three given
     * values; the second half is the negated first half. Each frame starts one
     * point further than the previous call, and the table wraps around.
     *
     * @param g      Graphics context.
     * @param width  outer offset of the ring.
     * @param height first inner offset of the ring.
     * @param count  second inner offset of the ring.
     * @param type   image whose square frames (height x height) are drawn.
     */
    private void paintOrbit(Graphics g, int width, int height, int count, Image type) {
        // The table is built only while orbitOffsets is null. The values from the first call stay
        // in use, whatever later calls pass, until update() clears the table in state 4. Example
        // for (12, 6, 10): points (12,0), (10,6), (6,10), (0,12), (-6,10), (-10,6), then the same
        // six negated.
        if (this.orbitOffsets == null) {
            this.orbitIndex = 0;
            this.orbitOffsets = new int[24];

            int ry = height;
            int rz = count;
            this.orbitOffsets[0] = width;
            this.orbitOffsets[1] = 0;
            this.orbitOffsets[2] = rz;
            this.orbitOffsets[3] = ry;
            this.orbitOffsets[4] = ry;
            this.orbitOffsets[5] = rz;
            this.orbitOffsets[6] = 0;
            this.orbitOffsets[7] = width;
            this.orbitOffsets[8] = -ry;
            this.orbitOffsets[9] = rz;
            this.orbitOffsets[10] = -rz;
            this.orbitOffsets[11] = ry;
            // Mirror the first half into the second half.
            for (int i = 0; i < 12; i++) {
                this.orbitOffsets[i + 12] = -this.orbitOffsets[i];
            }
        }
        // Draw each frame (starting point given by orbitIndex).
        for (int i = 0; i < 12; i++) {
            // orbitIndex is even and at most 22, and i * 2 is at most 22, so one subtraction of 24
            // always brings the index back into the table. Frame 11 - i of 12 is used, so the
            // first point drawn gets frame 11.
            GraphicsUtil.drawFrameCentered(g, type, this.orbitOffsets[this.orbitIndex + i * 2 >= 24 ? this.orbitIndex + i * 2 - 24 : this.orbitIndex + i * 2], this.orbitOffsets[this.orbitIndex + i * 2 + 1 >= 24 ? this.orbitIndex + 1 + i * 2 - 24 : this.orbitIndex + 1 + i * 2], type.getHeight(), type.getHeight(), 11 - i, 12, true);
        }
        // Advance by one point (two table values) per call.
        this.orbitIndex += 2;
        if (this.orbitIndex >= this.orbitOffsets.length) {
            this.orbitIndex = 0;
        }
    }

    public final void reloadImages() {
    }
}
