package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * CommandBar — soft-key bar with a left and a right command slot.
 *
 * Layout: [left button] ----------- [right button]
 *
 * The buttons are assigned through handleRequest; firing a button copies its
 * command into the request slot.
 */
public final class CommandBar extends Widget {

    private static Font font = GraphicsUtil.boldFont;

    // Style configuration.
    public static int lineColor = 0x5D85B6;
    public static int barFrame = 0x1;
    public static int lineSize = 0x1;
    public static int marginX = 0x0;
    public static int labelColor = 0x0;

    private int charWidth;

    // Left and right command slots.
    private MessageLabel leftButton;
    private MessageLabel rightButton;

    // Bar dimensions and origin.
    private int x;
    private int y;
    private int width;
    private int height;

    // Background image of the button areas.
    private Image barImage;

    private boolean visible;
    private boolean active;

    // True while the user has the pointer pressed, waiting for up/release.
    private boolean pointerDown;

    /**
     * If the bar image cannot be built, barImage stays null, paint skips the button backgrounds
     * and the bar height falls back to 22.
     */
    public final void init() {
        try {
            Image image = Image.createImage("/CommLine.png");
            image = GraphicsUtil.createFrameImage(image, 3, barFrame, true);
            this.barImage = GraphicsUtil.createStripImage(image, 8);
            this.height = this.barImage.getHeight();
        } catch (Exception e) {
            this.height = 22; // fallback height if image fails to load
        }
        this.request = new ReadState();
        // charWidth is the width of one wide character in the bar font. Each button area is two of
        // these plus 10 pixels, e.g. 34 pixels for a width of 12.
        this.charWidth = font.charWidth('\u6b63');
    }

    /**
     * Takes requests posted with target 5 and status 100. Command 1 with a two-element
     * MessageLabel[] payload replaces both slots and lays them out again; a payload of any other
     * type throws ClassCastException at the cast. Every such request is reset and reported
     * handled, even when nothing changed.
     */
    public final boolean handleRequest(ReadState event) {
        if (event.target == 5 && event.status == 100) {
            if (event.command == 0) {
                event.reset();
                return true;
            }
            if (event.command == 1 && event.payload != null) {
                MessageLabel[] buttons = (MessageLabel[]) event.payload;
                if (buttons != null && buttons.length == 2) {
                    this.leftButton = buttons[0];
                    this.rightButton = buttons[1];
                    this.layoutButtons();
                }
            }
            event.reset();
            return true;
        }
        return false;
    }

    public final void update() {
    }

    public final void onShow() {
    }

    // ── Active state ─────────────────────────────────────────────────────

    public final boolean setActive(boolean b) {
        this.active = b;
        return true;
    }

    public final boolean isActive() {
        return this.active;
    }

    // ── Slot button assignment ───────────────────────────────────────────

    /**
     * Measures both buttons with the bar font and places them at the left
     * and right ends of the bar, centred vertically.
     */
    private void layoutButtons() {

        if (this.leftButton != null) {
            this.leftButton.layout(-1, -1, font);
            this.leftButton.setPosition(this.x + 5, this.y + (this.height - this.leftButton.height >> 1));
        }
        if (this.rightButton != null) {
            this.rightButton.layout(-1, -1, font);
            this.rightButton.setPosition(this.x + this.width - this.rightButton.width - 5, this.y + (this.height - this.rightButton.height >> 1));
        }
    }

    // ── Visibility ──────────────────────────────────────────────────────

    public final void setEnabled(boolean b) {
        this.visible = b;
    }

    public final boolean isEnabled() {
        return this.visible;
    }

    public final boolean takeSoftKeysChange() {
        return false; // CommandBar has no soft keys of its own
    }

    public final Object getSoftKeys() {
        return null;
    }

    public final int takeLayoutChange() {
        return 0x0;
    }

    /**
     * Reloads the bar image and updates both buttons.
     */
    public final void reloadImages() {
        try {
            Image image = Image.createImage("/CommLine.png");
            image = GraphicsUtil.createFrameImage(image, 3, barFrame, true);
            image = GraphicsUtil.createStripImage(image, 8);
            this.barImage = image;
        } catch (IOException ex) {
            // Keep the previous image.
        }
        if (this.leftButton != null) {
            this.leftButton.setColors(labelColor, labelColor);
        }
        if (this.rightButton != null) {
            this.rightButton.setColors(labelColor, labelColor);
        }
    }

    // ── Geometry ─────────────────────────────────────────────────────────

    public final int getExtent(boolean axis) {
        return axis ? this.width : this.height;
    }

    public final int getOrigin(boolean axis) {
        return axis ? this.x : this.y;
    }

    public final int getButtonWidth() {
        return (this.charWidth << 1) + 10;
    }

    /**
     * The character width is measured again only when the shared bold font has changed. A width
     * change alone does not move the buttons until setPosition runs layoutButtons.
     */
    public final void setWidth(int w) {
        if (this.width != w || font != GraphicsUtil.boldFont) {
            if (font != GraphicsUtil.boldFont) {
                font = GraphicsUtil.boldFont;
                this.charWidth = font.charWidth('\u6b63');
            }
            this.width = w;
        }
    }

    /**
     * The buttons are laid out again after each move so they follow the new y.
     */
    public final void setPosition(int x, int y) {
        this.x = 0;
        this.y = y;
        this.layoutButtons();
    }

    // ── Painting ─────────────────────────────────────────────────────────

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        g.setFont(font);
        g.setClip(this.x, this.y, this.width, this.height);

        // Background of the left and right button areas.
        if (this.barImage != null) {
            // Both background areas are 2 * charWidth + 10 wide, one at each end, matching the
            // areas that pointerPressed and pointerReleased test.
            GraphicsUtil.tileImage(g, this.x, this.y, (this.charWidth << 1) + 10, this.height, this.barImage);
            GraphicsUtil.tileImage(g, this.x + this.width - 10 - (this.charWidth << 1), this.y, (this.charWidth << 1) + 10, this.height, this.barImage);
        }
        g.setColor(lineColor);
        g.fillRect(this.x, this.y, this.width, 1); // 1px top border separator

        // Paint left slot label (clipped to left area).
        if (this.leftButton != null) {
            // Labels are clipped to 2 * charWidth, starting 5 pixels inside each area.
            g.setClip(this.x + 5, this.y, this.charWidth << 1, this.height);
            this.leftButton.paintContent(g);
        }
        // Paint right slot label (clipped to right area).
        if (this.rightButton != null) {
            g.setClip(this.x + this.width - 5 - (this.charWidth << 1), this.y, this.charWidth << 1, this.height);
            this.rightButton.paintContent(g);
        }
    }

    // ── Button firing ────────────────────────────────────────────────────

    public final void fireButton(boolean left) {
        // A missing slot or a label with command 0 fires nothing. Otherwise its target, command and
        // tag become the request's target, command and payload, and status 100 is set last.
        MessageLabel btn;
        if ((btn = left ? this.leftButton : this.rightButton) == null || btn.command == 0) {
            return;
        }
        this.request.target = btn.target;
        this.request.command = btn.command;
        this.request.payload = btn.tag;
        this.request.status = 100;
    }

    // ── Input handling ───────────────────────────────────────────────────

    public final boolean keyPressed(int keyCode) {
        if (!this.active) {
            return false;
        }
        // The right soft key fires on press; the left one fires on release, in keyReleased.
        if (keyCode == -7) { // right soft key
            this.fireButton(false);
            return true;
        }
        return false;
    }

    public final boolean keyRepeated(int keyCode) {
        return false;
    }

    public final boolean keyReleased(int keyCode) {
        if (!this.active) {
            return false;
        }
        if (keyCode == -6) { // left soft key
            this.fireButton(true);
            return true;
        }
        return false;
    }

    public final boolean pointerPressed(int mx, int my) {
        // A press in either button area is claimed. The right button fires at once; the left one
        // waits for pointerReleased.
        if (this.active && this.visible && (GraphicsUtil.containsPoint(mx, my, this.x, this.y, (this.charWidth << 1) + 10, this.height)
                || GraphicsUtil.containsPoint(mx, my, this.x + this.width - 10 - (this.charWidth << 1), this.y, (this.charWidth << 1) + 10, this.height))) {
            this.pointerDown = true;
            if (GraphicsUtil.containsPoint(mx, my, this.x + this.width - 10 - (this.charWidth << 1), this.y, (this.charWidth << 1) + 10, this.height)) {
                this.fireButton(false);
                return true;
            }
            return true;
        }
        return false;
    }

    public final boolean pointerReleased(int mx, int my) {
        if (!this.pointerDown) {
            return false;
        }
        this.pointerDown = false;
        // The left button fires only if the release is still inside its area. A release elsewhere
        // just clears pointerDown and returns false.
        if (GraphicsUtil.containsPoint(mx, my, this.x, this.y, (this.charWidth << 1) + 10, this.height)) {
            this.fireButton(true);
            return true;
        }
        return false;
    }

    public final boolean pointerDragged(int mx, int my) {
        return false;
    }
}
