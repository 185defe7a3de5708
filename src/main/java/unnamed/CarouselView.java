/*
 * Shows a horizontal, wrapping strip of account items inside a Widget. buildItems turns the
 * account arrays and the decoded icon strip in Application.instance into CarouselItem objects, and
 * adds a second set of copies when there is more than one item. layout centres the selected item
 * through scrollOffset, and layoutItems places every item and copy from that offset. Key, pointer
 * and request input change the selection, set pendingScroll and write the chosen id into the
 * shared request, and paint then eases pendingScroll into scrollOffset. Stepping past either end
 * goes through pendingIndex and a copy, which the next layoutItems call swaps with the real items.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * state and request are inherited from Widget; this class writes state values 7, 8 and 9 and fills
 * request in postSelection.
 */
public final class CarouselView extends Widget {

    /**
     * Holds the items, the selection, the bar and view geometry, the gap and padding, and the
     * scrollOffset and pendingScroll that drive every item position.
     */
    private ListContainer carousel;
    private boolean enabled;
    /**
     * Set by buildItems and setWidth; layout recomputes content width and the centring offset only
     * while it is true, then clears it.
     */
    private boolean needsLayout;
    /**
     * One copy per item, made only when there are at least two items; null otherwise, which turns
     * off wrap-around in keys, layout and paint.
     */
    private CarouselItem[] wrapCopies;

    /**
     * While false, keyPressed ignores every key and pointerPressed only sets state 9.
     */
    private boolean expanded;
    /**
     * Frame of the five-frame flash drawn over the centre; reset to 0 while a scroll runs.
     */
    private int animFrame;
    private int totalWidth;
    /**
     * Index of the item being reached through its wrap copy, or -1; while set, keyPressed refuses
     * further steps until layoutItems completes the wrap.
     */
    private int pendingIndex = -1;

    private static Font font = GraphicsUtil.boldFont;

    /**
     * Public and mutable; after they change, reloadImages rebuilds tileImage with the new colours.
     */
    public static int bgColor = 0x3A66;
    public static int lineColor = 0x4374;

    /**
     * Loaded in init and null if loading fails; arrowImage is drawn as two frames, each half its
     * width.
     */
    private Image arrowImage, flashImage;
    /**
     * Decoded from keyBlob by setIconStrip; setActive and setEnabled refuse while it is null, and
     * every item takes its icons from it with frameCount frames.
     */
    private Image iconStrip;
    private int frameCount;
    /**
     * Square tile half the flash height wide; setWidth makes the bar twice the tile width high and
     * disables the view while the tile is null.
     */
    private Image tileImage;

    /**
     * Fills a size by size square, then draws two passes of one-pixel lines parallel to the
     * anti-diagonal: pass 0 from (i,0) to (0,i), pass 1 from (size,i) to (i,size), each for i
     * below size/2. For size 20 that is 10 lines per pass.
     */
    private static Image createTile(int bgClr, int lnClr, int size) {
        Image tile = Image.createImage(size, size);
        Graphics g = tile.getGraphics();
        g.setColor(bgClr);
        g.fillRect(0, 0, size, size);
        g.setColor(lnClr);
        int lim = size;
        for (int s = 0; s < 2; s++){
            for (int i = 0; i < size/2; i++){
                g.drawLine((s==1?lim:i), 0+(s*i), 0+(s*i), (s==1?lim:i));
            }
        }
        return tile;
    }

    //fills the given area with copies of the tile, keeping the previous clip
    private static void paintTiled(Graphics g, Image tile, int x, int y, int w, int h) {
        int tileWidth = tile.getWidth();
        int tileHeight = tile.getHeight();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The clip is replaced by the area itself, so partial tiles at the right and bottom edges
        // are cut off there.
        g.setClip(x, y, w, h);
        // Rows and columns round up: h 45 with tile height 20 gives 3 rows, the last one cut by
        // the clip.
        int rows = h % tile.getHeight() == 0 ? h / tile.getHeight() : h / tile.getHeight() + 1;
        int cols = w % tile.getWidth() == 0 ? w / tile.getWidth() : w / tile.getWidth() + 1;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                g.drawImage(tile, x + c * tileWidth, y + r * tileHeight, 0);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Items are not built here; buildItems fills the container later.
     */
    public CarouselView() {
        carousel = new ListContainer();
        carousel.setSpacing(12, 1, 5);
    }

    public void init() {
        // postSelection writes into request, so init has to run before any selection is posted.
        request = new ReadState();
        // Images load in order, so a failure leaves that image and the later ones null; without
        // flashImage there is no tile, and setWidth then disables the view.
        try {
            arrowImage = Image.createImage("/MArrow.png");
            flashImage = Image.createImage("/MFlash.png");
            tileImage = createTile(bgColor, lineColor, flashImage.getHeight()/2);
        } catch (Exception e) {
            //leave the images unset
        }
    }

    public boolean handleRequest(ReadState event) {
        // Only target 7 with status 100 is handled. Command 1 steps to the next item, 2 posts the
        // selection, 3 builds the items; any other command is consumed without effect.
        if (event.target != 7 || event.status != 100) return false;

        if (event.command == 0) {
            // Command 0 only clears the event and still reports it handled.
            event.reset();
            return true;
        } else if (event.command == 1) { //index set
            state = 8;
            // "Switch" is the browser's soft key, so it steps on while the bar is collapsed too.
            boolean was = expanded;
            // keyPressed refuses everything while collapsed, so expanded is forced true for the
            // single forward step and then restored.
            expanded = true;
            keyPressed(-4);
            expanded = was;
        } else if (event.command == 2) { //prog/item set
            state = 8;
            // Posts the current or pending selection with command 6; the title is updated only
            // when expanded.
            postSelection(false);
        } else if (event.command == 3) {
            buildItems();
        }
        // Every command that passes the target and status check ends by resetting the event.
        event.reset();

        return true;
    }

    public void update() {
    }

    public void onShow() {
    }

    public boolean setActive(boolean active) {
        // iconStrip exists only after buildItems decoded it, so this refuses before items
        // are built.
        if (carousel == null || iconStrip == null) return false;

        this.expanded = active;
        // Container mode 1 when expanded, 0 when collapsed.
        carousel.setMode(this.expanded ? 1 : 0);

        if (this.expanded) {
            // A pending wrap target wins over selectedIndex, which still points at the end item
            // until layoutItems completes the swap.
            int index = pendingIndex > -1 ? pendingIndex : carousel.selectedIndex;
            Application.instance.screens.titleBar.setTitle(((CarouselItem)carousel.items[index]).label);
        }

        return true;
    }
    public boolean isActive() {
        return this.expanded;
    }

    private void setIconStrip(byte[] data, int count) {
        // Null data keeps the previous strip and frameCount; undecodable data clears the strip and
        // leaves frameCount as it was.
        if (data != null) {
            try {
                iconStrip = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                iconStrip = null;
                return;
            }
            frameCount = count;
        }
    }

    public void buildItems() {
        // Nothing is built unless both the icon blob and the id list exist.
        if (Application.instance.keyBlob == null || Application.instance.accountIds == null) return;

        setIconStrip(Application.instance.keyBlob, Application.instance.accountIds.length);
        if (iconStrip == null) return;
        // One item per id; accountNames and accountList are read at the same indices, so they must
        // be at least as long as accountIds.
        CarouselItem[] menuItems = new CarouselItem[Application.instance.accountIds.length];

        for (int i = 0; i < menuItems.length; i++){
            // A leading % marks a header item and is dropped from the label, so "%Work" becomes
            // the header "Work".
            boolean header = Application.instance.accountNames[i].startsWith("%");
            menuItems[i] = new CarouselItem(Application.instance.accountList[i], (header ? Application.instance.accountNames[i].substring(1) : Application.instance.accountNames[i]), header);
            menuItems[i].setData(Application.instance.accountIds[i], iconStrip, frameCount);
            menuItems[i].setPadding(4, 4);
        }

        // keyVersion is the starting selection; layout later turns -1 into 0 and clamps values
        // past the end to the last index.
        int selectedIndex = Application.instance.keyVersion;

        int limit = menuItems.length;
        if (limit > 1) {
            //copy the items for wrap-around display
            wrapCopies = new CarouselItem[limit];
            for (int i = 0; i < limit; i++) {
                CarouselItem source = menuItems[i];
                CarouselItem copy = new CarouselItem(source.id, source.label, source.header);
                copy.setPadding(source.padX, source.padY);
                copy.style = source.style;
                copy.offsetX = source.offsetX;
                copy.offsetY = source.offsetY;
                copy.parts = new DisplayItem[source.parts.length];
                for (int j = 0; j < source.parts.length; j++) {
                    copy.parts[j] = new DisplayItem();
                    copy.parts[j].type = source.parts[j].type;
                    copy.parts[j].text = source.parts[j].text;
                    copy.parts[j].content = source.parts[j].content;
                    copy.parts[j].setImage(source.parts[j].frame, source.parts[j].image, source.parts[j].frameCount);
                    copy.parts[j].x = source.parts[j].x;
                    copy.parts[j].width = source.parts[j].width;
                    copy.parts[j].y = source.parts[j].y;
                }
                wrapCopies[i] = copy;
            }
        } else {
            wrapCopies = null;
        }

        // Items are installed before layout so that it sees them, and needsLayout forces the
        // centring pass.
        carousel.items = menuItems;
        carousel.selectedIndex = selectedIndex;
        needsLayout = true;
        layout();

        state = 8;
    }

    private void postSelection(boolean fromKeys) {
        int index = pendingIndex > -1 ? pendingIndex : carousel.selectedIndex;

        if (expanded) {
            Application.instance.screens.titleBar.setTitle(((CarouselItem)carousel.items[index]).label);
        }

        // The result goes into the shared request: target 8, status 100 and the chosen item's id as
        // payload. Command is 5 when fromKeys is true (keys and pointer) and 6 otherwise.
        request.target = 8;
        request.command = fromKeys ? 5 : 6;
        request.payload = ((CarouselItem)carousel.items[index]).id;
        request.status = 100;
    }

    public void setEnabled(boolean active) {
        // The view cannot be enabled until the icon strip exists.
        if (iconStrip == null) active = false;
        this.enabled = active;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
    public void setWidth(int offset) {
        // Nothing changes when this width is already set and a height exists. Otherwise the bar is
        // resized to twice the tile width high: a flash height of 40 gives tile 20 and bar height
        // 40.
        if (carousel.height > 0 && offset == carousel.width) return;

        if (tileImage == null) {
            this.enabled = false;
            return;
        }
        carousel.setSize(offset, tileImage.getWidth()<<1);
        // Items built before the first layout (a saved session) are centred again at the new width.
        needsLayout = true;
    }
    public int getHeight() {
        // A disabled view takes no vertical space.
        if (!enabled) return 0;
        return carousel.height;
    }
    public int takeLayoutChange() {
        return 0;
    }
    public void setPosition(int xx, int yy) {
        // The xx argument is ignored and the bar always starts at x 0; the view rectangle is inset
        // by the padding before layout runs.
        carousel.x = 0;
        carousel.y = yy;
        carousel.viewX = carousel.x + carousel.padX;
        carousel.viewY = carousel.y + carousel.padY;
        layout();
    }
    private void layout() {
        // Nothing can be placed until buildItems has run.
        if (carousel.items == null) return;
        if (needsLayout) {
            totalWidth = 0;
            if (carousel.items != null) {
                // Clamps the selection: -1 becomes 0 and anything past the end becomes the last
                // index.
                if (carousel.selectedIndex == -1) carousel.selectedIndex = 0;
                carousel.selectedIndex = carousel.selectedIndex > carousel.items.length - 1 ? carousel.items.length - 1 : carousel.selectedIndex;
                carousel.contentWidth = 0;
                for (int i = 0; i < carousel.items.length; i++) {
                    carousel.items[i].layout(-1, -1, font);
                    // contentWidth adds each width plus a gap, and the extra gap after the last
                    // item is removed afterwards: widths 40 and 50 with gap 5 give 95.
                    carousel.contentWidth += carousel.items[i].width + carousel.gap;
                }
                carousel.contentWidth -= carousel.gap;
            }
            totalWidth = carousel.contentWidth;

            if (wrapCopies != null) {
                for (int i = 0; i < wrapCopies.length; i++ ) {
                    wrapCopies[i].layout(-1, -1, font);
                }
                // Adds the span of the copies: with the 95 above and copy 0 being 40 wide,
                // totalWidth is 95 + 95 + 5 - 40 = 155.
                totalWidth += carousel.contentWidth + carousel.gap - wrapCopies[0].width;
            }

            // temp is the width of all items before the selection plus their gaps, and the offset
            // centres the selected item. With x 0, width 200, viewX 10, widths 40 and 50, gap 5
            // and selection 1: temp is 45 and the offset is (100-10)-(45+25)=20, so item 1 starts
            // at 75 and its centre lands on 100.
            int temp = 0; //scroll to item first time around
            for (int i = 0; i < carousel.selectedIndex; i++)
                temp += carousel.items[i].width + carousel.gap;

            //set initial scroll position
            carousel.scrollOffset = (carousel.x + carousel.width/2 - carousel.viewX) -
                                    (temp + carousel.items[carousel.selectedIndex].width/2);
            // Only the selected item is marked focused here; the other items keep whatever focus
            // they had.
            carousel.items[carousel.selectedIndex].focused = 1;

            needsLayout = false;
        }
        layoutItems();
    }

    public void reloadImages() {
        // Only the tile is rebuilt, and only when flashImage loaded, since the tile size comes
        // from its height.
        if (flashImage != null)
            tileImage = createTile(bgColor, lineColor, flashImage.getHeight()/2);
    }

    private void layoutItems() { //set item parts' positions
        // Runs on every layout and on each painted scroll frame, so all positions follow
        // scrollOffset.
        int xx = carousel.viewX;
        int yy = carousel.viewY;

        if (carousel.contentWidth != 0) {
            // Item 0 starts at viewX plus scrollOffset, each next item follows its predecessor
            // after one gap, and each is centred vertically in viewHeight; this is skipped while
            // contentWidth is 0.
            carousel.items[0].setPosition(xx + carousel.scrollOffset, yy + (carousel.viewHeight - carousel.items[0].height)/2);
            for (int i = 1; i < carousel.items.length; i++){
                carousel.items[i].setPosition(carousel.items[i-1].x + carousel.items[i-1].width + carousel.gap, yy + (carousel.viewHeight - carousel.items[i].height)/2);
            }
        }

        if (wrapCopies == null) return;

        //set wrapCopies to carry on scroll-through looparound behavior
        int side = 0; // 0 normal, 1 at end, 2 at beginning
        int copyY = carousel.viewY + (carousel.viewHeight - carousel.items[0].height)/2;
        int copyX = 0;
        // At index 0 the copies form a row ending one gap left of item 0: item 0 at x 10, gap 5
        // and contentWidth 95 start the row at -90. At the last index the row starts one gap right
        // of the last item.
        if (carousel.selectedIndex == 0) side = 2;
        else if (carousel.selectedIndex == carousel.items.length-1) side = 1;
        if (side == 2) {
            copyX = carousel.items[0].x - carousel.gap - carousel.contentWidth;
        } else if (side == 1) {
            copyX = carousel.items[carousel.items.length-1].x + carousel.items[carousel.items.length-1].width + carousel.gap;
        }
        if (side > 0) { //wrapCopies placed in one row beside the items
            wrapCopies[0].setPosition(copyX, copyY);
            for (int i = 1; i < wrapCopies.length; i++)
                wrapCopies[i].setPosition(wrapCopies[i-1].x + wrapCopies[i-1].width + carousel.gap, copyY);
        } else {
            // Otherwise the copies split around the real row. Copies after the selection, from the
            // last backwards, go left of item 0, and copies before it go right of the last item.
            // With 4 items and selection 1, copies 3 and 2 sit on the left and copy 0 on the
            // right.
            copyY = carousel.viewY + (carousel.viewHeight - carousel.items[0].height)/2;
            //look left
            wrapCopies[wrapCopies.length-1].setPosition(carousel.items[0].x - carousel.gap - wrapCopies[wrapCopies.length-1].width, copyY);
            for (int i = wrapCopies.length-2; i > carousel.selectedIndex; i--)
                wrapCopies[i].setPosition(wrapCopies[i+1].x - carousel.gap - wrapCopies[i].width, copyY);

            //look right
            wrapCopies[0].setPosition(carousel.items[carousel.items.length-1].x + carousel.gap + carousel.items[carousel.items.length-1].width, copyY);
            for (int i = 1; i < carousel.selectedIndex; i++)
                wrapCopies[i].setPosition(wrapCopies[i-1].x + carousel.gap + wrapCopies[i-1].width, copyY);

            // The copy of the selected item is put under the real one, and paint skips it.
            wrapCopies[carousel.selectedIndex].setPosition(carousel.items[carousel.selectedIndex].x, copyY);
        }

        // Completes a pending wrap: the selection moves to the target, and each item trades x with
        // its copy, so the real target now stands where its copy was being scrolled to.
        // scrollOffset is then derived from the new item 0 so that later calls rebuild the same
        // positions.
        if (pendingIndex > -1) {
            ((CarouselItem)carousel.items[carousel.selectedIndex]).focused = 0;
            wrapCopies[pendingIndex].focused = 0;

            carousel.selectedIndex = pendingIndex;
            pendingIndex = -1;
            ((CarouselItem)carousel.items[carousel.selectedIndex]).focused = 1;

            //swap positions of wrapCopies and items
            for (int i = 0; i < carousel.items.length; i++) {
                // Every item and copy takes copyY, which is centred on item 0's height.
                int temp = wrapCopies[i].x;
                wrapCopies[i].setPosition(carousel.items[i].x, copyY);
                carousel.items[i].setPosition(temp, copyY);
            }

            carousel.scrollOffset = carousel.items[0].x - carousel.viewX;
        }
    }

    public void paint(Graphics g) {
        // A disabled view paints nothing, not even the background.
        if (!enabled) return;

        g.setFont(font);

        //background
        g.setClip(carousel.x, carousel.y, carousel.width, carousel.height);
        if (tileImage != null)
            paintTiled(g, tileImage, carousel.x, carousel.y, carousel.width, carousel.height);
        if (carousel.items == null) return;

        if (carousel.items.length > 1 && arrowImage != null) { //paint arrows
            // Frame index 0 is drawn left of the view and 1 right of it, each half the image width
            // wide and centred over the bar height, and only when there is more than one item.
            GraphicsUtil.drawFrameCentered(g, arrowImage, carousel.viewX-3  - (arrowImage.getWidth()/2), carousel.y, (arrowImage.getWidth()/2), carousel.height, 0, 2, true);
            GraphicsUtil.drawFrameCentered(g, arrowImage, carousel.viewX+carousel.viewWidth+3, carousel.y, (arrowImage.getWidth()/2), carousel.height, 1, 2, true);
        }

        //paint item
        if (carousel.pendingScroll != 0) {
            // Each frame moves one step of the remaining pendingScroll into scrollOffset. The same
            // amount leaves one and enters the other, so the total shift equals the original
            // pendingScroll once it reaches 0.
            int offset = GraphicsUtil.smoothValue(carousel.pendingScroll, 5);
            carousel.pendingScroll -= offset;
            carousel.scrollOffset += offset;
            animFrame = 0;
            layoutItems();
        } else if (flashImage != null) {
            GraphicsUtil.drawFrameCentered(g,
                flashImage,
                carousel.viewX + (carousel.viewWidth-flashImage.getHeight())/2,
                carousel.viewY + (carousel.viewHeight-flashImage.getHeight())/2,
                flashImage.getHeight(),
                flashImage.getHeight(),
                animFrame,
                5,
                true);
            animFrame = expanded ? (animFrame < 3 ? animFrame+1 : 3) : 4;
        }
        g.setClip(carousel.viewX, carousel.viewY, carousel.viewWidth, carousel.viewHeight);
        for (int i = 0; i < carousel.items.length; i++) {
            carousel.items[i].paint(g,
                    carousel.viewX, carousel.viewY, carousel.viewWidth, carousel.viewHeight);
        }

        //paint wrapCopies
        if (wrapCopies != null) {
            for (int i = 0; i < wrapCopies.length; i++) {
                // The copy at the selected index is skipped; in the middle case it lies exactly
                // under the selected item.
                if (i == carousel.selectedIndex) continue;

                wrapCopies[i].paint(g,
                    carousel.viewX, carousel.viewY, carousel.viewWidth, carousel.viewHeight);
            }
        }
    }

    public boolean keyPressed(int keyCode) {
        // Keys are handled only while expanded and after items exist; false reports the key as not
        // handled.
        if (!expanded || carousel.items == null) return false;

        int centerX = carousel.x + carousel.width/2;
        switch (keyCode) {
            case -4: //forwards
            case Canvas.KEY_NUM6:
                ((CarouselItem)carousel.items[carousel.selectedIndex]).focused = 0;
                if (carousel.selectedIndex < carousel.items.length-1 && pendingIndex == -1) {
                    carousel.selectedIndex++;
                } else if (wrapCopies != null && pendingIndex == -1) {
                    // Past the last item the wrap goes to item 0 through its copy, which sits
                    // right of the last item.
                    pendingIndex = 0;
                } else {
                    ((CarouselItem)carousel.items[carousel.selectedIndex]).focused = 1;
                    return false;
                }
                postSelection(true);
                break;
            case -3: //backwards
            case Canvas.KEY_NUM4:
                ((CarouselItem)carousel.items[carousel.selectedIndex]).focused = 0;
                if (carousel.selectedIndex > 0 && pendingIndex == -1) {
                    carousel.selectedIndex--;
                } else if (wrapCopies != null && pendingIndex == -1) {
                    // Before item 0 the wrap targets the last item through its copy left of item
                    // 0.
                    pendingIndex = carousel.items.length-1;
                } else {
                    ((CarouselItem)carousel.items[carousel.selectedIndex]).focused = 1;
                    return false;
                }
                postSelection(true);
                break;
            case -2: //return
            case Canvas.KEY_NUM8:
                // Down or 8 sets state 7 and is reported handled without moving.
                state = 7;
                return true;
            default:
                return false;
        }

        // In the wrap case the scroll aims at the copy, because the real item only moves to that
        // spot when layoutItems swaps them.
        if (pendingIndex > -1 && wrapCopies != null) {
            wrapCopies[pendingIndex].focused = 1;
            // pendingScroll brings the target's centre to the carousel centre: centerX 100, x 150 and
            // width 40 give -70.
            carousel.pendingScroll = centerX - wrapCopies[pendingIndex].x - (wrapCopies[pendingIndex].width/2);
        } else if (carousel.items.length > 1) {
            ((CarouselItem)carousel.items[carousel.selectedIndex]).focused = 1;
            // A normal step centres the newly selected item the same way.
            carousel.pendingScroll = centerX - carousel.items[carousel.selectedIndex].x - (carousel.items[carousel.selectedIndex].width/2);
        }
        return true;
    }

    /**
     * Level 1 searches the real items and any other level the copies; the first enabled item whose
     * box contains the point wins.
     */
    private boolean hitItem(CarouselItem[] items, int level, int xx, int yy) {
        boolean found = false;
        int index = 0;
        int centerX = carousel.x + carousel.width/2;

        for (; index < items.length; index++) {
            if (items[index].enabled && GraphicsUtil.containsPoint(xx, yy, items[index].x, items[index].y, items[index].width, items[index].height)) {
                found = true;
                break;
            }
        }
        if (!found) return false;

        // Focus comes off the pending target if one exists, otherwise off the selection, and any
        // pending wrap is dropped.
        if (pendingIndex > -1) { //last selection?
            ((CarouselItem)carousel.items[pendingIndex]).focused = 0;
            pendingIndex = -1;
        } else
            ((CarouselItem)carousel.items[carousel.selectedIndex]).focused = 0;

        int offX = (items[index].x + items[index].width/2);
        // A scroll is requested only when the hit item is off centre; a tap on the centred item
        // leaves pendingScroll as it was.
        if (offX != centerX) {
            carousel.pendingScroll = centerX - items[index].x - (items[index].width/2);
        }

        if (level == 1) { //hit a first-level item
            carousel.selectedIndex = index;
            items[carousel.selectedIndex].focused = 1;
            return true;
        } else { //hit a wrap copy
            // For a copy, the real item becomes the pending target and selectedIndex jumps to the
            // end on the copy's side. A copy left of item 0 sets 0, so layoutItems lays the copies
            // in a row ending one gap before item 0, which keeps the tapped copy in place when
            // each copy is as wide as its item.
            pendingIndex = index;
            carousel.items[pendingIndex].focused = 1;
            if (wrapCopies[pendingIndex].x < carousel.items[0].x)
                carousel.selectedIndex = 0;
            else
                carousel.selectedIndex = carousel.items.length-1;
            return true;
        }
    }
    public boolean pointerPressed(int xx, int yy) {
        // Two or more items means buildItems made wrapCopies, so the copy search below always gets
        // an array.
        if (carousel.items == null || carousel.items.length == 1 || //no items or 1, nothing to do
                !GraphicsUtil.containsPoint(xx, yy, carousel.x, carousel.y, carousel.width, carousel.height)) //out of bounds
            return false;

        if (!expanded) {
            // A tap while collapsed only sets state 9 and reports the tap as not handled.
            state = 9;
            return false;
        }

        if (GraphicsUtil.containsPoint(xx, yy, carousel.viewX, carousel.viewY, carousel.viewWidth, carousel.viewHeight)) { //items
            if (hitItem((CarouselItem[])carousel.items, 1, xx, yy)) {
                postSelection(true);
                return true;
            }
            //then wrapCopies
            if (hitItem(wrapCopies, 2, xx, yy)){
                postSelection(true);
                return true;
            }
        }
        else if (GraphicsUtil.containsPoint(xx, yy, carousel.x, carousel.y, carousel.padX, carousel.height)) { //backwards
            return keyPressed(-3);
        } else if (GraphicsUtil.containsPoint(xx, yy, carousel.x+carousel.width-carousel.padX, carousel.y, carousel.padX, carousel.height)) { //forwards
            return keyPressed(-4);
        }

        return false;
    }
    /**
     * The remaining hooks handle nothing: there are no soft keys, and release, repeat and drag
     * input all report not handled.
     */
    public Object getSoftKeys() {
        return null;
    }
    public boolean takeSoftKeysChange() {
        return false;
    }
    public boolean keyReleased(int keyCode) {
        return false;
    }
    public boolean keyRepeated(int keyCode) {
        return false;
    }

    public boolean pointerDragged(int xx, int yy) {
        return false;
    }
    public boolean pointerReleased(int xx, int yy) {
        return false;
    }
}
