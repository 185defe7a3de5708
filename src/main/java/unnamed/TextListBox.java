package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextListBox extends ListContainer {
	private int backgroundColor;
	private int borderColor;
	private int selectedColor;
	private boolean pressed;

	public TextListBox(Font font) {
		this.font = font;
	}

	/**
	 * values needs at least as many entries as labels. Null labels leave the list with no items.
	 */
	public final void setItems(String[] labels, String[] values, int backgroundColor, int borderColor, int selectedColor, int textColor, int focusColor) {
		this.backgroundColor = backgroundColor;
		this.borderColor = borderColor;
		this.selectedColor = selectedColor;

		TextItem[] textItems = (labels != null) ? new TextItem[labels.length] : null;
		if (textItems != null) {
			for (int i = 0; i < textItems.length; i++) {
				textItems[i] = new TextItem(values[i]);
				textItems[i].setText(labels[i], textColor, focusColor);
			}
		}
		super.setItems(textItems);
		setSpacing(2, 2, 2);
	}

	public final void setMinWidth(int minWidth) {
		super.setMinWidth(minWidth);
	}

	public final int getContentHeight() {
		measure(font);
		return contentHeight;
	}

	public final void layoutItems(int maxHeight) {
		// Width grows to fit the measured content plus padding on both sides: a measure of 100
		// with padding 4 gives 108.
		int minWidth = super.measure(font) + (padX << 1);

		this.width = (this.width < minWidth) ? minWidth : this.width;
		int barWidth = 0;
		// When fit reports true, a 12-pixel scroll bar is added. The width grows to at least minWidth +
		// 12, and the view excludes the bar.
		if (fit(maxHeight)) {
			ArrowScrollBar s = new ArrowScrollBar();
			s.initLayout(12, height - 2, viewHeight);
			s.computeThumbLength(contentHeight);
			this.width = (this.width < minWidth + 12) ? (minWidth + 12) : this.width;
			barWidth = 12;
			scrollBar = s;
		}
		viewWidth = this.width - barWidth - (padX << 1);
	}

	public final void setPosition(int width, int height, int flags) {
		super.setPosition(width, height, flags);
	}

	public final int getContentWidth(boolean shrink2) {
		return width;
	}

	protected final void paintBackground(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(x, y, width, height);
		g.setColor(borderColor);
		// The border is drawn one pixel in so it stays within the filled area.
		g.drawRect(x, y, width - 1, height - 1);
	}

	protected final void paintItem(Graphics g, int index, int itemX, int itemY, int itemWidth, int itemHeight) {
		if (index == selectedIndex) {
			g.setColor(selectedColor);
			g.fillRect(itemX, itemY, itemWidth, itemHeight);
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final boolean keyPressed(int k) {
		return super.keyPressed(k);
	}

	public final boolean keyReleased(int k) {
		return super.keyReleased(k);
	}

	/**
	 * A press outside sets action -5 and is not consumed.
	 */
	public final boolean pointerPressed(int x, int y) {
		if (!GraphicsUtil.containsPoint(x, y, this.x, this.y, width, height)) {
			action = -5;
			return false;
		}
		pressed = true;
		return super.pointerPressed(x, y);
	}

	public final boolean pointerReleased(int x, int y) {
		// Releases and drags count only after a press inside the box.
		if (!pressed) {
			return false;
		}
		
		pressed = false;
		return super.pointerReleased(x, y);
	}

	public final boolean pointerDragged(int x, int y) {
		return pressed && GraphicsUtil.containsPoint(x, y, this.x, this.y, width, height) && super.pointerDragged(x, y);
	}
}
