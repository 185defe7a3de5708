package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of MenuItems stacked top to bottom, inset by padX and padY, gap apart, with one selected
 * item. The view (viewX, viewY, viewWidth, viewHeight) is the box less its inset; the items
 * scroll inside it by scrollOffset (0 or negative), while pendingScroll is the distance still to
 * animate. Keys -1/-2 move the selection, 49/55 page (the codes a scroll bar hands out); a drag
 * scrolls; a release on the selected item sets the action -5. The carousel widgets and the title
 * bar use the same box and spacing and place their items themselves.
 */
public class ListContainer {

	public MenuItem[] items;
	public int selectedIndex;

	public Font font;

	public int x;
	public int y;
	public int width;
	public int height;

	public int padX;
	public int padY;
	public int gap;

	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;

	/** Widest item (the carousel: total row width); total height of the items and their gaps. */
	public int contentWidth;
	public int contentHeight;

	public int scrollOffset;
	public int pendingScroll;

	/** Text lines the view holds, from the last measure. */
	public int maxRows;

	/** 1 focused: the selected item shows as focused. */
	public int mode;

	/** -5 once the selected item is chosen. */
	public int action;

	/** Optional scroll bar at the right edge, inside a 1 px border. */
	public ScrollBar scrollBar;

	private boolean pressed;
	private boolean dragged;
	private int pressY;
	private int pressedIndex = -1;

	public final void setSpacing(int padX, int padY, int gap) {
		this.padX = padX;
		this.padY = padY;
		this.gap = gap;
	}

	/** A height of 0 or less keeps the previous height. */
	void setSize(int width, int height) {
		this.width = width;
		viewWidth = width - (padX << 1);
		if (height > 0) {
			this.height = height;
			viewHeight = height - (padY << 1);
		}
	}

	/** Minimum box width. */
	public void setMinWidth(int width) {
		this.width = width;
	}

	/** Places the box and stacks the items from its view top. */
	void setPosition(int x, int y) {
		place(x, y);
	}

	/** Anchor 1 puts the top at y, 2 the bottom. */
	public void setPosition(int x, int y, int anchor) {
		place(x, (anchor == 2) ? y - height : y);
	}

	private void place(int x, int y) {
		this.x = x;
		this.y = y;
		viewX = x + padX;
		viewY = y + padY;
		placeItems();
		if (scrollBar != null) {
			scrollBar.setPosition(x + width - scrollBar.trackWidth - 1, y + 1);
			scrollBar.setScrollOffset(scrollOffset);
		}
	}

	private void placeItems() {
		if (items == null) {
			return;
		}
		int top = viewY + scrollOffset;
		for (int i = 0; i < items.length; i++) {
			items[i].setPosition(viewX, top);
			top += items[i].height + gap;
		}
	}

	public void setItems(MenuItem[] items) {
		this.items = items;
		selectedIndex = 0;
		scrollOffset = 0;
		pendingScroll = 0;
		action = 0;
		setMode(mode);
	}

	/**
	 * Lays out every item to the view width (one line while the width is unknown) and sums
	 * contentHeight. Returns the widest item.
	 */
	public final int measure(Font font) {
		this.font = font;
		int widest = 0;
		contentHeight = 0;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				items[i].layout(viewWidth > 0 ? viewWidth : -1, -1, font);
				if (items[i].width > widest) {
					widest = items[i].width;
				}
				contentHeight += items[i].height + gap;
			}
			if (items.length > 0) {
				contentHeight -= gap;
			}
		}
		contentWidth = widest;
		maxRows = viewHeight / (font.getHeight() + 1);
		return widest;
	}

	/**
	 * The box takes the content plus its inset, at most maxHeight. True when the content is
	 * taller than the view, so it needs a scroll bar.
	 */
	public final boolean fit(int maxHeight) {
		height = contentHeight + (padY << 1);
		if (maxHeight > 0 && height > maxHeight) {
			height = maxHeight;
		}
		viewHeight = height - (padY << 1);
		return contentHeight > viewHeight;
	}

	/**
	 * Mode 1 focuses the selected item, 0 none. A selection on an item that takes no focus moves
	 * to the first one that does.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		if (items == null || items.length == 0) {
			return;
		}
		if (selectedIndex < 0 || selectedIndex >= items.length) {
			selectedIndex = 0;
		}
		if (items[selectedIndex].focused == -1) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].focused != -1) {
					selectedIndex = i;
					break;
				}
			}
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i].focused != -1) {
				items[i].focused = (i == selectedIndex && mode == 1) ? 1 : 0;
			}
		}
	}

	public final int getLastAction() {
		return action;
	}

	private void select(int index) {
		if (items[selectedIndex].focused != -1) {
			items[selectedIndex].focused = 0;
		}
		selectedIndex = index;
		if (mode == 1) {
			items[index].focused = 1;
		}
	}

	/** Sets the scroll target, kept within the content. */
	private void scrollTo(int target) {
		int least = viewHeight - contentHeight;
		if (target < least) {
			target = least;
		}
		if (target > 0) {
			target = 0;
		}
		pendingScroll = target - scrollOffset;
	}

	/** Scrolls so the whole item is in view, its top first. */
	private void showItem(int index) {
		int top = items[index].y - viewY - scrollOffset;
		int target = scrollOffset + pendingScroll;
		if (top + items[index].height + target > viewHeight) {
			target = viewHeight - top - items[index].height;
		}
		if (top + target < 0) {
			target = -top;
		}
		scrollTo(target);
	}

	private int line() {
		return (font == null ? 0 : font.getHeight()) + gap;
	}

	public boolean keyPressed(int key) {
		if (items == null) {
			return false;
		}
		action = 0;
		int target = scrollOffset + pendingScroll;
		switch (key) {
		case -1:
		case -2:
			// The next item that takes focus; without one the view scrolls by a line.
			int step = (key == -2) ? 1 : -1;
			int next = selectedIndex + step;
			while (next >= 0 && next < items.length && items[next].focused == -1) {
				next += step;
			}
			if (next >= 0 && next < items.length) {
				select(next);
				showItem(next);
			} else {
				scrollTo(target - step * line());
			}
			return true;
		case Canvas.KEY_NUM1:
			scrollTo(target + viewHeight - line());
			return true;
		case Canvas.KEY_NUM7:
			scrollTo(target - viewHeight + line());
			return true;
		}
		return false;
	}

	/** Fire (-5 or 5) chooses the selected item. */
	public boolean keyReleased(int key) {
		if (items == null || items.length == 0 || (key != -5 && key != Canvas.KEY_NUM5)) {
			return false;
		}
		action = -5;
		return true;
	}

	/** Index of the focusable item under the point inside the view, or -1. */
	private int hit(int px, int py) {
		if (items == null || !GraphicsUtil.containsPoint(px, py, viewX, viewY, viewWidth, viewHeight)) {
			return -1;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i].focused != -1 && py >= items[i].y && py < items[i].y + items[i].height) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The scroll bar turns a press into its key code; a press in the view selects the item under
	 * it and may start a drag.
	 */
	public boolean pointerPressed(int px, int py) {
		if (items == null) {
			return false;
		}
		action = 0;
		if (scrollBar != null && scrollBar.handlePointerPressed(px, py)) {
			int key = scrollBar.consumeAction();
			if (key != 0) {
				keyPressed(key);
			}
			return true;
		}
		if (!GraphicsUtil.containsPoint(px, py, viewX, viewY, viewWidth, viewHeight)) {
			return false;
		}
		pressed = true;
		dragged = false;
		pressY = py;
		pressedIndex = hit(px, py);
		if (pressedIndex != -1) {
			select(pressedIndex);
		}
		return true;
	}

	/** True, with action -5, when a press ends on the item it selected without a drag. */
	public boolean pointerReleased(int px, int py) {
		if (scrollBar != null && scrollBar.handlePointerReleased(px, py)) {
			pressed = false;
			return false;
		}
		if (!pressed) {
			return false;
		}
		pressed = false;
		if (dragged || pressedIndex == -1 || pressedIndex != selectedIndex || hit(px, py) != pressedIndex) {
			return false;
		}
		action = -5;
		return true;
	}

	/** Dragging the scroll bar's thumb or the view scrolls the items; true when they moved. */
	public boolean pointerDragged(int px, int py) {
		if (items == null) {
			return false;
		}
		int delta;
		if (scrollBar != null && scrollBar.handlePointerDragged(px, py)) {
			delta = scrollBar.getDragDelta();
		} else if (pressed) {
			delta = py - pressY;
			pressY = py;
			dragged = true;
		} else {
			return false;
		}
		int before = scrollOffset;
		pendingScroll = 0;
		scrollOffset += delta;
		if (scrollOffset < viewHeight - contentHeight) {
			scrollOffset = viewHeight - contentHeight;
		}
		if (scrollOffset > 0) {
			scrollOffset = 0;
		}
		placeItems();
		return scrollOffset != before;
	}

	/** Draws the background, then each item over its paintItem, then the scroll bar. */
	public void paint(Graphics g) {
		if (pendingScroll != 0) {
			int step = GraphicsUtil.smoothValue(pendingScroll, 5);
			pendingScroll -= step;
			scrollOffset += step;
			placeItems();
		}
		paintBackground(g);
		if (items != null) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			g.clipRect(viewX, viewY, viewWidth, viewHeight);
			for (int i = 0; i < items.length; i++) {
				paintItem(g, i, viewX, items[i].y, viewWidth, items[i].height);
				items[i].paint(g, viewX, viewY, viewWidth, viewHeight);
			}
			g.setClip(clipX, clipY, clipW, clipH);
		}
		if (scrollBar != null) {
			scrollBar.setScrollOffset(scrollOffset);
			scrollBar.paint(g);
		}
	}

	protected void paintBackground(Graphics g) {
	}

	protected void paintItem(Graphics g, int index, int x, int y, int width, int height) {
	}
}
