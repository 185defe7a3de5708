/*
 * A narrow ScrollBar variant: a 4 px track whose view and thumb are inset 1 px on each side. The
 * track is painted in the MessageScreen highlight colour and the thumb in its shadow colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SelectionBar extends ScrollBar {

	protected final void initLayout(int spinnerSize, int totalHeight, int windowSize) {
		trackWidth = 4;
		trackHeight = totalHeight;
		viewWidth = trackWidth - 2;
		viewHeight = trackHeight;
		thumbWidth = viewWidth;
		visibleHeight = windowSize;
	}

	protected final void setPosition(int xOffset, int yOffset) {
		trackX = xOffset;
		trackY = yOffset;
		viewX = trackX + 1;
		viewY = trackY;
		thumbX = viewX;
	}

	/**
	 * Adds nothing to the ScrollBar thumb computation.
	 */
	protected final void computeThumbLength(int contentHeight) {
		super.computeThumbLength(contentHeight);
	}

	protected final void paintTrack(Graphics g, int x, int y, int thumbWidth, int thumbHeight) {
		g.setColor(MessageScreen.highlightColor);
		g.fillRect(x, y, thumbWidth, thumbHeight);
	}

	protected final void paintThumb(Graphics g, int x, int y, int thumbWidth, int thumbHeight) {
		g.setColor(MessageScreen.shadowColor);
		g.fillRect(x, y, thumbWidth, thumbHeight);
	}
}
