package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

final class MenuPanel extends ListContainer {

    private Font font;                 // font used for measuring and drawing labels
    private int top;                   // top Y coordinate of this panel/window
    private TextListBox optionPicker;  // modal option list shown over the panel
    private Object[] pendingState;     // [selectedItem, values[], labels[]] while options are open
    public int width;                  // panel width
    private SelectionBar scrollBar;    // optional scrollbar (null if no scrolling)

    // Gradient images tiled over the upper and lower halves of the title row
    Image titleTopImage;
    Image titleBottomImage;

    // Simple animation state used when the window is shown
    private int animationType;         // selects the fill-in style
    private int animationStep;         // progress counter
    private boolean repaintPending;    // set when a redraw is needed
    private String title;              // menu title text
    boolean optionsShown;              // true while the option picker is open
    private boolean animationDone;     // animation finished, stop stepping
    private boolean animationReversing;// second phase of animation type 3
    public int height;                 // panel height

    MenuPanel(Font font) {
        this.font = font;
        setSpacing(3, 2, 4);
    }

    // Menu / option picking

    private void openItemOptions(PanelItem item) {
        if (item == null) {
            return;
        }

        // Options are encoded as "value*label*...#" segments
        String raw = item.options;
        if (raw == null) {
            return;
        }

        // The option count is the number of '#' characters, so the last segment needs its closing
        // '#' to be counted.
        int n = 0;
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            if (ch == '#') {
                n++;
            }
        }

        String[] values = new String[n];
        String[] labels = new String[n];
        item.selectedOption = 0;

        for (int j = 0; j < n; j++) {
            int hash = raw.indexOf('#');
            String seg = raw.substring(0, hash + 1);
            raw = raw.substring(hash + 1);

            int star = seg.indexOf('*');
            String value = seg.substring(0, star);
            String rest = seg.substring(star + 1);

            values[j] = value;
            // The list opens on the option the item holds.
            if (value.equals(item.value)) {
                item.selectedOption = j;
            }

            int star2 = rest.indexOf('*');
            String label = rest.substring(0, star2);
            rest.substring(star2 + 1); // remainder is not used

            labels[j] = label;
        }

        TextListBox picker = new TextListBox(font);
        picker.setItems(labels, values,
                 BrowserCanvas.optionBackgroundColor,
                 BrowserCanvas.optionBorderColor,
                 BrowserCanvas.optionSelectedColor,
                 0x00ff0000,
                 BrowserCanvas.optionFocusColor);
        picker.selectedIndex = item.selectedOption;

        int listHeight = picker.getContentHeight();
        // bottomGap is the viewport space left below the item. For example, viewY 20, viewHeight
        // 200, item.y 150 and height 20 give 50.
        int bottomGap  = viewY + viewHeight - item.y - item.height;

        // The list opens above only when it does not fit below and there is more room above than
        // below. Otherwise it opens below and is capped to bottomGap.
        if (bottomGap < listHeight && bottomGap < item.y - viewY) {
            // Open above the item
            picker.layoutItems(item.y - viewY);
            picker.setPosition(item.x, item.y, 2);
        } else {
            // Open below the item
            picker.layoutItems(bottomGap);
            picker.setPosition(item.x, item.y + item.height, 1);
        }

        picker.setMode(1);

        optionPicker = picker;
        // The element order (item, values, labels) must match the casts in commitOptionSelection.
        pendingState = new Object[] { item, values, labels };
        optionsShown = true;
        repaintPending = true;
    }

    private String commitOptionSelection() {
        Object[] state = pendingState;
        PanelItem item = (PanelItem) state[0];
        String[] values = (String[]) state[1];
        String[] labels = (String[]) state[2];

        // Store the logical value
        String value = values[optionPicker.selectedIndex];
        item.value = value;

        // Store display label and recompute label size
        String label = labels[optionPicker.selectedIndex];
        item.setDisplay(label);
        // The item is re-measured because its size depends on the new label.
        item.setFont(font);

        // This runs last because closeOptions clears pendingState and optionPicker, which are read
        // above.
        closeOptions();
        return label;
    }

    final void closeOptions() {
        pendingState = null;
        optionPicker = null;
        optionsShown = false;
        repaintPending = true;
    }

    /**
     * This returns true once per redraw request and clears the flag.
     */
    final boolean consumeRepaint() {
        if (!repaintPending) {
            return false;
        }
        repaintPending = false;
        return true;
    }

    // Layout

    final void setSize(int width, int height) {
        this.height = height;
        this.width = width;
        // The visible viewport excludes the caption bar
        super.setSize(width - 4, height - font.getHeight() - this.padY);
    }

    final void setPosition(int x, int top) {
        this.x = x;
        this.top = top;

        // Content starts below the caption row. viewY adds the padding a second time and is the
        // highest Y an item may show at.
        this.y     = top + font.getHeight() + this.padY;
        this.viewX = this.x + this.padX;
        this.viewY = this.y + this.padY;

        relayout();

        // The row limit is static on PanelItem and is pushed again after every layout.
        PanelItem.setMaxRows(maxRows);
    }

    public final void setItems(PanelItem[] items, String title, int animationType, boolean animate) {
        // Out-of-range animation types are replaced by one picked from 1..3
        this.animationType = animationType;
        if (animationType <= 0 || animationType >= 4) {
            this.animationType = ContentTypeChecker.randomInt(1, 3);
        }

        this.title = title;
        this.items = items;

        relayout();

        PanelItem.setMaxRows(maxRows);

        // Each image is half the font height, so the two images stacked cover one title row.
        this.titleTopImage = GraphicsUtil.createGradientImage(
            8,
            font.getHeight() / 2,
            BookmarkScreen.colorTitleUpperTop,
            BookmarkScreen.colorTitleUpperBottom,
            true
        );
        this.titleBottomImage = GraphicsUtil.createGradientImage(
            8,
            font.getHeight() / 2,
            BookmarkScreen.colorTitleLowerTop,
            BookmarkScreen.colorTitleLowerBottom,
            true
        );
    }

    private void relayout() {
        this.measure(font);
        super.setPosition(this.x, this.y);
        // The scrollbar is rebuilt on every layout and exists only while content is taller than
        // the viewport.
        if (contentHeight > viewHeight) {
            // Panel uses a simple vertical scrollbar at the right edge.
            this.scrollBar = new SelectionBar();
            if (this.scrollBar != null) {
                SelectionBar sb = this.scrollBar;
                sb.initLayout(
                    4,
                    this.viewHeight,
                    this.viewHeight     // visible height
                );
                this.scrollBar.computeThumbLength(this.contentHeight);
                this.scrollBar.setPosition(
                    this.x + this.viewWidth - 1,
                    this.y
                );
                this.scrollBar.setScrollOffset(this.scrollOffset);
            }
        } else {
            this.scrollBar = null;
        }

        byte mode = 0;

        // Focus mode 1 is used while the bookmark screen is active, and 0 otherwise.
        BookmarkScreen bookmarkScreen = Application.instance.screens.bookmarkScreen;
        if (bookmarkScreen.isActive()) {
            mode = 1;
        }

        this.setMode(mode);
    }

    final void moveItem(boolean up) {
        // Moving makes no sense with fewer than 2 items
        if (items.length <= 1) {
            return;
        }

        // Remember current selection
        PanelItem selected = (PanelItem) this.items[this.selectedIndex];

        // Target position, clamped to the list bounds
        int idx = this.selectedIndex;
        // At either end the clamp makes idx equal selectedIndex, so the swap below changes
        // nothing.
        idx = up ? (idx - 1) : (idx + 1);

        if (up) {
            if (idx < 0) {
                idx = 0;
            }
        } else {
            if (idx >= items.length) {
                idx = items.length - 1;
            }
        }

        // Swap entries; the selection moves with the item
        this.items[this.selectedIndex] = this.items[idx];
        this.items[idx] = selected;
        this.selectedIndex = idx;

        // Recompute selection flags
        for (int i = 0; i < this.items.length; i++) {
            this.items[i].focused = 0;
        }
        this.items[this.selectedIndex].focused = 1;

        super.setPosition(x, y);

        // This raises worker flag 6 after every move.
        MenuScreen.pendingWorkers[6] = true;
    }

    final String removeItem(boolean clearAll) {
        // This returns null when the list is emptied and the removed item's value otherwise.
        if (items.length <= 1 || clearAll) {
            // Removing the last item or clearing all -> empty the list
            this.items = null;
            relayout();
            return null;
        }

        // Compute how much content will remain after removal
        int remain = contentHeight - items[selectedIndex].height - gap;

        // If everything now fits in the viewport, reset scroll
        if (remain <= viewHeight) {
            super.scrollOffset = 0;
        }

        PanelItem[] newItems = new PanelItem[items.length - 1];

        // Copy items before selection
        System.arraycopy(items, 0, newItems, 0, selectedIndex);

        // Copy items after selection, if any
        if (selectedIndex + 1 < items.length) {
            System.arraycopy(items, selectedIndex + 1,
                             newItems, selectedIndex,
                             items.length - selectedIndex - 1);
        }

        // Remember value of removed item to return later
        String removedValue = ((PanelItem) items[selectedIndex]).value;

        // Replace items array
        items = newItems;

        // Move selection to previous item when possible
        if (selectedIndex > 0) {
            selectedIndex--;
        } else {
            selectedIndex = 0;
        }

        // If the new selection lies above the visible area, scroll it into view
        if (super.scrollOffset != 0 && items[selectedIndex].y < viewY) {
            // scrollOffset is 0 or negative. Adding the distance the item sits above viewY moves
            // the content down by that much. The item's y still comes from the layout before
            // removal.
            super.scrollOffset += viewY - items[selectedIndex].y;
        }

        // Rebuild layout and scrollbar etc.
        relayout();

        return removedValue;
    }

    // Drawing

    final void paintContents(Graphics g) {
        boolean animationEnd = false;

        g.setClip(x, top, width, height);
        g.setColor(BookmarkScreen.colorPanelBack);

        switch (this.animationType) {
            // Growing rectangle in the center (type 1)
            case 1:
                if (!this.animationDone) {
                    // The size grows in thirds and the remainder is added, so step 3 exactly fills
                    // the panel. For example, width 176 gives 2, 60, 118 and 176 for steps 0 to 3.
                    int wStep = this.width / 3 * this.animationStep + this.width % 3;
                    int hStep = this.height / 3 * this.animationStep + this.height % 3;

                    int cx = this.x + (this.width - wStep) / 2;
                    int cy = this.top + (this.height - hStep) / 2;

                    g.fillRect(cx, cy, wStep, hStep);

                    if (this.animationStep >= 3) {
                        this.animationStep = 0;
                        this.animationDone = true;
                    }
                    this.animationStep++;
                }
                animationEnd = this.animationDone;
                break;

            // Slide up from bottom (type 2)
            case 2:
                if (!this.animationDone) {
                    if (this.animationStep < this.height) {
                        // Each frame advances by a smoothed part of the remaining distance. The
                        // animation ends on the frame after the fill reaches full height.
                        int delta = GraphicsUtil.smoothValue(this.height - this.animationStep, 10);
                        this.animationStep += delta;
                        g.fillRect(this.x,
                                   this.top + this.height - this.animationStep,
                                   this.width,
                                   this.animationStep);
                    } else {
                        this.animationStep = 0;
                        this.animationDone = true;
                    }
                }
                animationEnd = this.animationDone;
                break;

            // Bar sweeping upwards, then fill from the top (type 3)
            case 3:
                if (!this.animationDone) {
                    // In phase one a 10-pixel bar climbs from the bottom. In phase two the fill
                    // grows down from the top.
                    if (this.animationStep >= this.height || this.animationReversing) {
                        if (this.animationReversing) {
                            int delta = GraphicsUtil.smoothValue(this.height - this.animationStep, 10);
                            this.animationStep += delta;
                            g.fillRect(this.x, this.top, this.width, this.animationStep);

                            if (this.height == this.animationStep) {
                                this.animationDone = true;
                                this.animationReversing = false;
                                this.animationStep = 0;
                            }
                        }
                    } else {
                        int delta = GraphicsUtil.smoothValue(this.height - this.animationStep, 10);
                        this.animationStep += delta;
                        g.fillRect(this.x,
                                   this.top + this.height - this.animationStep,
                                   this.viewWidth, 10);

                        // The switch to phase two happens only when the step lands exactly on the
                        // height.
                        if (this.height == this.animationStep) {
                            this.animationReversing = true;
                            this.animationStep = 0;
                        }
                    }
                }
                animationEnd = this.animationDone;
                break;
            // No animation for other types
            default:
                // setItems keeps the type in 1..3, so this case is reached only when painting
                // happens before setItems.
                animationEnd = false;
                break;
        }
        if (!animationEnd) {
            return;
        }

        // After the animation ends, every frame repaints the full background first.
        g.fillRect(x, top, width, height);
        g.setColor(BookmarkScreen.colorPanel);
        g.drawRect(x, top, width - 1, height - 1);
        // Gradient background of the title row
        g.setFont(this.font);
        GraphicsUtil.tileImage(
            g,
            this.viewX,
            this.top + this.padY,
            this.viewWidth,
            this.font.getHeight() / 2,
            this.titleTopImage
        );
        GraphicsUtil.tileImage(
            g,
            this.viewX,
            this.top + this.padY + this.font.getHeight() / 2,
            this.viewWidth,
            this.font.getHeight() / 2,
            this.titleBottomImage
        );

        // Caption bar + title text centered within the panel
        g.setColor(BookmarkScreen.colorCaption);
        g.fillRect(
            this.viewX,
            this.top + this.padY + this.font.getHeight(),
            this.viewWidth,
            1
        );
        g.setColor(BookmarkScreen.colorCaptionText);
        g.drawString(
            this.title,
            this.viewX +
            (this.viewWidth - this.font.stringWidth(this.title) >> 1),
            this.top + this.padY,
            0
        );
        // Let ListContainer draw the menu items
        super.paint(g);

        // If the option picker is open, let it draw itself over the panel
        if (this.optionsShown) {
            this.optionPicker.paint(g);
        }
        // Draw scrollbar if content overflows the viewport
        if (this.scrollBar != null) {
            this.scrollBar.paint(g);
        }
    }

    // Input handling

    final boolean handleKey(int key) {
        // When the option picker is open, it receives all input
        if (this.optionsShown && this.optionPicker != null) {
            // The picker is modal, so keys never reach the menu while it is open.
            return this.optionPicker.keyPressed(key);
        }

        // Map keypad keys 2/8 to -1/-2
        switch (key) {
            // 50 and 56 are the key codes of '2' and '8'.
            case Canvas.KEY_NUM2:
                key = -1;
                break;
            case Canvas.KEY_NUM8:
                key = -2;
                break;
            default:
                break;
        }

        boolean handled = this.keyPressed(key);

        // Update scrollbar position, if present
        if (this.scrollBar != null) {
            this.scrollBar.setScrollOffset(this.scrollOffset + this.pendingScroll);
        }

        return handled;
    }

    final PanelItem getSelectedItem() {
        if (this.items != null && this.items[this.selectedIndex] != null) {
            PanelItem item = (PanelItem) this.items[this.selectedIndex];
            // This keeps codes 10..19 only. For example, 14 - 4 = 10, while a negative code such
            // as -5 gives 0.
            if (item.code - item.code % 10 == 10) {
                return item;
            }
        }
        return null;
    }

    final boolean handleCommand(int command) {
        // The open option picker gets the command first
        if (this.optionsShown && this.optionPicker != null) {
            if (this.optionPicker.keyReleased(command)) {
                // A command that the picker finishes commits the choice and ends handling here.
                // Other commands fall through to the menu.
                commitOptionSelection();
                return false;
            }
        }

        // Key 5 acts as the select command
        if (command == Canvas.KEY_NUM5) {
            command = -5;
        }

        boolean handled = false;
        if (this.items != null && command == -5) {
            this.action = -5;
            handled = true;
        }

        // If we are now "activating" the selected item, perform type-specific behavior
        if (handled && getLastAction() == -5) {
            PanelItem item = (PanelItem) this.items[this.selectedIndex];
            // Items are grouped by tens: 2x asks for a phone number of up to 15 characters, 3x
            // asks for a message of up to 128 characters, and 4x opens the option list.
            switch (item.code - item.code % 10) {
                case 20:
                    // Phone number entry
                    boolean accepted = ContentTypeChecker.promptInput("Please enter a phone number", item.getText(), 15, TextField.PHONENUMBER);
                    if (accepted) {
                        item.setTextAndRelayout(ContentTypeChecker.inputText);
                    }
                    break;
                case 30:
                    // Text message entry
                    accepted = ContentTypeChecker.promptInput("Please enter the message content", item.getText(), 128, TextField.ANY);
                    if (accepted) {
                        item.setTextWithFont(ContentTypeChecker.inputText, this.font);
                    }
                    break;
                case 40:
                    // Dropdown selection → open option picker
                    openItemOptions(item);
                    break;
            }
            return true;
        }

        return false;
    }

    final boolean handlePress(int x, int y) {
        // Ignore presses outside the panel bounds
        if (this.items == null || !GraphicsUtil.containsPoint(x, y, this.x, this.top, this.width, this.height)) {
            return false;
        }

        // Option picker gets priority
        if (this.optionsShown && this.optionPicker != null) {
            if (this.optionPicker.pointerPressed(x, y)) {
                return true;
            }
            // The picker is closed here without committing a choice.
            if (this.optionPicker.getLastAction() == -5) {
                closeOptions();
            }
            return true;
        }

        // Scrollbar press
        if (this.scrollBar != null && this.scrollBar.handlePointerPressed(x, y)) {
            // A scrollbar press is turned into a key event so it scrolls the same way the keys do.
            handleKey(this.scrollBar.consumeAction());
            this.scrollBar.setScrollOffset(this.scrollOffset + this.pendingScroll);
            return true;
        }

        // Otherwise forward to ListContainer's generic pointer logic
        return pointerPressed(x, y);
    }

    final boolean handleRelease(int x, int y) {
        if (this.items == null) {
            return false;
        }

        // The open option picker gets the release first
        if (this.optionsShown && this.optionPicker != null) {
            if (this.optionPicker.pointerReleased(x, y)) {
                commitOptionSelection();
                return false;
            }
        }

        // Scrollbar consumes drag release
        if (this.scrollBar != null && this.scrollBar.handlePointerReleased(x, y)) {
            return false;
        }

        // Click on a row activates that item (same logic as command)
        if (pointerReleased(x, y) && getLastAction() == -5) {
            PanelItem item = (PanelItem) this.items[this.selectedIndex];
            switch (item.code - item.code % 10) {
                case 20:
                    boolean accepted = ContentTypeChecker.promptInput("Please enter a phone number", item.getText(), 15, TextField.PHONENUMBER);
                    if (accepted) {
                        item.setTextAndRelayout(ContentTypeChecker.inputText);
                    }
                    return false;
                case 30:
                    accepted = ContentTypeChecker.promptInput("Please enter the message content", item.getText(), 128, TextField.ANY);
                    if (accepted) {
                        item.setTextWithFont(ContentTypeChecker.inputText, this.font);
                    }
                    return false;
                case 40:
                    openItemOptions(item);
                    return false;
                default:
                    // Rows outside groups 20, 30 and 40 report true.
                    return true;
            }
        }

        return false;
    }

    final boolean handleDrag(int x, int y) {
        if (this.items == null || !GraphicsUtil.containsPoint(x, y, this.x, this.top, this.width, this.height)) {
            return false;
        }

        // Option picker gets drag too
        if (this.optionsShown && this.optionPicker != null) {
            return this.optionPicker.pointerDragged(x, y);
        }

        // Dragging the scrollbar scrolls the content, clamped to its bounds
        if (this.scrollBar != null && this.scrollBar.handlePointerDragged(x, y)) {
            int delta = this.scrollBar.getDragDelta();

            this.scrollOffset += delta;

            // scrollOffset is kept within [viewHeight - contentHeight, 0]. For example, 300 of
            // content in a 200 view allows -100 to 0.
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            } else if (this.scrollOffset + this.contentHeight < this.viewHeight) {
                this.scrollOffset = this.viewHeight - this.contentHeight;
            }

            super.setPosition(this.x, this.y);
            return false;
        }

        if (pointerDragged(x, y)) {
            if (this.scrollBar != null) {
                this.scrollBar.setScrollOffset(this.scrollOffset + this.pendingScroll);
            }
            return false;
        }

        return false;
    }

}
