/*
 * Draws and handles a vertical scroll bar with a square arrow cell at each end of the track and a
 * thumb that slides in the area between them. initLayout and setPosition derive the view and thumb
 * geometry from the track. The paint methods draw the cells and a thumb with a grip. A pointer
 * press on an arrow cell records a scroll action, while other presses and drags fall through to
 * ScrollBar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ArrowScrollBar extends ScrollBar {
    /**
     * The track is fixed at 12 px wide. The view loses one 12 px arrow cell at each end, so a
     * height of 100 gives viewHeight 76. The thumb is 10 px wide, leaving 1 px of view on each
     * side.
     */
    protected final void initLayout(int width, int height, int contentSize) {
        this.trackWidth = 12;
        this.trackHeight = height;
        this.viewWidth = this.trackWidth;
        this.viewHeight = this.trackHeight - (this.trackWidth << 1);
        this.thumbWidth = this.viewWidth - 2;
        this.visibleHeight = contentSize;
    }

    protected final void setPosition(int x, int y) {
        this.trackX = x;
        this.trackY = y;
        this.viewX = this.trackX;
        // The view starts one arrow cell (trackWidth) below the track top, matching the height
        // taken off in initLayout.
        this.viewY = this.trackY + this.trackWidth;
        this.thumbX = this.viewX + 1;
    }

    protected final void computeThumbLength(int length) {
        super.computeThumbLength(length);
    }

    protected final void paintTrack(Graphics g, int x, int y, int w, int h) {
        g.setColor(14605281);
        g.fillRect(x, y, w, h);
        // pressedPart -1 marks the top arrow as pressed and 1 the bottom arrow. A pressed arrow gets
        // a shade line and a darker fill.
        if (this.pressedPart != -1) {
            g.setColor(8292501);
            g.fillRect(x + 1, y + w - 1, w - 2, 1);
            g.setColor(11852793);
        } else {
            g.setColor(15527679);
        }

        // Each arrow cell is an inset square of side w - 2: the top one starts 1 px below y and
        // the bottom one ends at y + h.
        g.fillRect(x + 1, y + 1, w - 2, w - 2);
        if (this.pressedPart != 1) {
            g.setColor(8292501);
            g.fillRect(x + 1, y + h - w, w - 2, 1);
            g.setColor(11852793);
        } else {
            g.setColor(15527679);
        }

        g.fillRect(x + 1, y + h - (w - 2), w - 2, w - 2);
        GraphicsUtil.drawTriangle(g, 0, x + (w - 2 >> 1), y + (w - 4 >> 1), 0, 4);
        GraphicsUtil.drawTriangle(g, 1, x + (w - 2 >> 1), y + h - (w - 4 >> 1), 0, 4);
    }

    protected final void paintThumb(Graphics g, int x, int y, int w, int h) {
        if (this.pressedPart == 2) {
            g.setColor(15263999);
        } else {
            g.setColor(12377584);
        }

        g.fillRect(x, y, w, h);
        // Edge lines are skipped where the thumb is flush with the top or bottom of the view, next
        // to an arrow cell.
        if (y != this.viewY) {
            g.setColor(8292501);
            g.fillRect(x, y, w, 1);
        }

        if (y + h != this.viewY + this.viewHeight) {
            g.setColor(8292501);
            g.fillRect(x, y + h - 1, w, 1);
        }

        g.setColor(16777215);
        g.fillRect(x, y + 1, w, 1);
        g.setColor(16777215);
        // A 4 x 7 grip is centred in the thumb, with dark lines on its rows 1, 3 and 5. A thumb 30
        // px high puts the grip's top at y + 11.
        g.fillRect(x + (w - 4 >> 1), y + (h - 7 >> 1), 4, 7);
        g.setColor(8292501);
        g.fillRect(x + (w - 4 >> 1), y + (h - 7 >> 1) + 1, 4, 1);
        g.fillRect(x + (w - 4 >> 1), y + (h - 7 >> 1) + 3, 4, 1);
        g.fillRect(x + (w - 4 >> 1), y + (h - 7 >> 1) + 5, 4, 1);
    }

    public final boolean handlePointerPressed(int x, int y) {
        // The hit area reaches 4 px left of the track. pressed is set before the code decides
        // which part was hit.
        if (!GraphicsUtil.containsPoint(x, y, this.trackX - 4, this.trackY, this.trackWidth + 4, this.trackHeight)) {
            return false;
        } else {
            this.pressed = true;
            // Arrow buttons at the top and bottom of the track
            if (GraphicsUtil.containsPoint(x, y, this.trackX - 4, this.trackY, this.trackWidth + 4, this.trackWidth)) {
                // pendingAction -1 and -2 are the scroll codes for the top and bottom arrows.
                this.pendingAction = -1;
                this.pressedPart = -1;
                return true;
            } else if (GraphicsUtil.containsPoint(x, y, this.trackX - 4, this.trackY + this.trackHeight - this.trackWidth, this.trackWidth + 4, this.trackWidth)) {
                this.pendingAction = -2;
                this.pressedPart = 1;
                return true;
            } else {
                return super.handlePointerPressed(x, y);
            }
        }
    }

    public final boolean handlePointerReleased(int x, int y) {
        return super.handlePointerReleased(x, y);
    }

    /**
     * A drag outside the widened track area returns false without reaching ScrollBar.
     */
    public final boolean handlePointerDragged(int x, int y) {
        return !GraphicsUtil.containsPoint(x, y, this.trackX - 4, this.trackY, this.trackWidth + 4, this.trackHeight) ? false : super.handlePointerDragged(x, y);
    }
}
