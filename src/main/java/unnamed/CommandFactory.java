package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Makes menu commands (static createItem, setChildren) and shows them as a popup menu: one box
 * per open level, each submenu beside the row that opened it. Choosing an item sets the result
 * -5, cancelling -3; getSelectedKind and getSelectedCode then give the item's kind and code.
 */
public final class CommandFactory {

	public static MenuItem createItem(String label, int kind, int code) {
		return createItem(label, kind, code, false, false);
	}

	public static MenuItem createItem(String label, int kind, int code, boolean checked, boolean disabled) {
		MenuItem item = new MenuItem();
		item.setText(label);
		item.kind = kind;
		item.code = code;
		item.checked = checked;
		item.enabled = !disabled;
		return item;
	}

	public static void setChildren(MenuItem parent, MenuItem[] children) {
		parent.children = children;
	}

	/** Box of the top level. */
	public int x;
	public int y;
	public int width;
	public int height;

	private Font font;
	private int textColor;
	private int focusTextColor;
	private int disabledColor;
	private int backColor;
	private int borderColor;
	private int selectColor;

	private int boundsX;
	private int boundsY;
	private int boundsWidth;
	private int boundsHeight;
	private int columnWidth;
	private int maxHeight;
	private int anchorX;
	private int anchorY;
	private int anchor = 1;
	private int mode;
	private int result;

	// Open levels, top first: their items, focused row, first row shown and box.
	private MenuItem[][] levels;
	private int[] focus;
	private int[] first;
	private int[] boxX;
	private int[] boxY;
	private int[] boxWidth;
	private int[] boxHeight;
	private int depth;

	private boolean pressed;
	private int pressLevel;

	public CommandFactory(Font font, int textColor, int focusTextColor, int disabledColor, int backColor, int borderColor, int selectColor) {
		this.font = font;
		this.textColor = textColor;
		this.focusTextColor = focusTextColor;
		this.disabledColor = disabledColor;
		this.backColor = backColor;
		this.borderColor = borderColor;
		this.selectColor = selectColor;
	}

	public final void setItems(MenuItem[] items) {
		levels = new MenuItem[4][];
		focus = new int[4];
		first = new int[4];
		boxX = new int[4];
		boxY = new int[4];
		boxWidth = new int[4];
		boxHeight = new int[4];
		depth = 0;
		result = 0;
		openLevel(items);
	}

	/** A flat menu: item i posts (kinds[i], codes[i]). */
	public final void setOptions(int[] kinds, String[] labels, int[] codes) {
		MenuItem[] items = new MenuItem[labels.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = createItem(labels[i], kinds[i], codes[i]);
		}
		setItems(items);
	}

	/** The area the menu and its submenus stay inside. */
	public final void setBounds(int x, int y, int w, int h) {
		boundsX = x;
		boundsY = y;
		boundsWidth = w;
		boundsHeight = h;
		measureTop();
	}

	/** Narrowest box width; wider labels widen it up to the bounds. */
	public final void setColumnWidth(int w) {
		columnWidth = w;
		measureTop();
	}

	/** Tallest box height; longer menus scroll. */
	public final void setMaxHeight(int h) {
		maxHeight = h;
		measureTop();
	}

	/** Anchor 1 puts the top at y, 2 the bottom. */
	public final void setPosition(int x, int y, int anchor) {
		anchorX = x;
		anchorY = y;
		this.anchor = anchor;
		measureTop();
	}

	/** 1 shows the focused rows. */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	/** -5 chosen, -3 cancelled, 0 nothing; reading clears it. */
	public final int getResult() {
		int r = result;
		result = 0;
		return r;
	}

	/** True while a result waits to be read. */
	public final boolean hasSelection() {
		return result != 0;
	}

	/** Kind of the focused item of the deepest open level (request target), 0 without one. */
	public final int getSelectedKind() {
		MenuItem item = focusedItem();
		return (item == null) ? 0 : item.kind;
	}

	/** Code of the focused item of the deepest open level (request command), 0 without one. */
	public final int getSelectedCode() {
		MenuItem item = focusedItem();
		return (item == null) ? 0 : item.code;
	}

	public final void release() {
		levels = null;
		depth = 0;
		pressed = false;
	}

	private MenuItem focusedItem() {
		if (depth == 0) {
			return null;
		}
		int d = depth - 1;
		if (focus[d] < 0 || focus[d] >= levels[d].length) {
			return null;
		}
		return levels[d][focus[d]];
	}

	private int rowHeight() {
		return font.getHeight() + 4;
	}

	private void openLevel(MenuItem[] items) {
		if (items == null || items.length == 0 || levels == null || depth == levels.length) {
			return;
		}
		int d = depth;
		levels[d] = items;
		focus[d] = 0;
		first[d] = 0;
		depth++;
		measureLevel(d);
		if (d == 0) {
			measureTop();
			return;
		}
		// A submenu opens right of its parent row, moved back inside the bounds where needed.
		int row = boxY[d - 1] + 1 + (focus[d - 1] - first[d - 1]) * rowHeight();
		boxX[d] = boxX[d - 1] + boxWidth[d - 1] - 4;
		boxY[d] = row;
		fitInBounds(d);
	}

	private void measureLevel(int d) {
		MenuItem[] items = levels[d];
		int w = 0;
		for (int i = 0; i < items.length; i++) {
			String text = items[i].getText();
			int tw = (text == null) ? 0 : font.stringWidth(text);
			if (tw > w) {
				w = tw;
			}
		}
		// Room for the check mark on the left and the submenu arrow on the right.
		w += 24;
		if (w < columnWidth) {
			w = columnWidth;
		}
		if (boundsWidth > 0 && w > boundsWidth) {
			w = boundsWidth;
		}
		int h = items.length * rowHeight() + 2;
		int limit = (maxHeight > 0) ? maxHeight : boundsHeight;
		if (limit > 0 && h > limit) {
			h = (limit - 2) / rowHeight() * rowHeight() + 2;
		}
		boxWidth[d] = w;
		boxHeight[d] = h;
	}

	private void measureTop() {
		if (depth == 0) {
			return;
		}
		measureLevel(0);
		width = boxWidth[0];
		height = boxHeight[0];
		boxX[0] = anchorX;
		boxY[0] = (anchor == 2) ? anchorY - height : anchorY;
		fitInBounds(0);
		x = boxX[0];
		y = boxY[0];
	}

	private void fitInBounds(int d) {
		if (boundsWidth <= 0 || boundsHeight <= 0) {
			return;
		}
		if (boxX[d] + boxWidth[d] > boundsX + boundsWidth) {
			boxX[d] = boundsX + boundsWidth - boxWidth[d];
		}
		if (boxX[d] < boundsX) {
			boxX[d] = boundsX;
		}
		if (boxY[d] + boxHeight[d] > boundsY + boundsHeight) {
			boxY[d] = boundsY + boundsHeight - boxHeight[d];
		}
		if (boxY[d] < boundsY) {
			boxY[d] = boundsY;
		}
	}

	private int visibleRows(int d) {
		return (boxHeight[d] - 2) / rowHeight();
	}

	/** Moves the focus of the deepest level by step, wrapping, and keeps it in view. */
	private void moveFocus(int step) {
		int d = depth - 1;
		int n = levels[d].length;
		focus[d] = (focus[d] + step + n) % n;
		showFocus(d);
	}

	private void showFocus(int d) {
		if (focus[d] < first[d]) {
			first[d] = focus[d];
		} else if (focus[d] >= first[d] + visibleRows(d)) {
			first[d] = focus[d] - visibleRows(d) + 1;
		}
	}

	private void closeLevel() {
		depth--;
		levels[depth] = null;
	}

	/** Opens the focused item's submenu, or chooses the item; false when nothing is chosen. */
	private boolean fire() {
		MenuItem item = focusedItem();
		if (item == null || !item.enabled) {
			return false;
		}
		if (item.children != null) {
			openLevel(item.children);
			return false;
		}
		result = -5;
		return true;
	}

	/**
	 * Up and down move the focus, right opens a submenu, left closes one or, at the top level,
	 * cancels with -3. False for other keys.
	 */
	public final boolean handleKeyPress(int key) {
		if (depth == 0) {
			return false;
		}
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			moveFocus(-1);
			return true;
		case -2:
		case Canvas.KEY_NUM8:
			moveFocus(1);
			return true;
		case -4:
		case Canvas.KEY_NUM6:
			MenuItem item = focusedItem();
			if (item != null && item.enabled && item.children != null) {
				openLevel(item.children);
			}
			return true;
		case -3:
		case Canvas.KEY_NUM4:
			if (depth > 1) {
				closeLevel();
			} else {
				result = -3;
			}
			return true;
		}
		return false;
	}

	/** Fire (-5 or 5) chooses the focused item: true with result -5. */
	public final boolean handleKeyRelease(int key) {
		if (depth == 0 || (key != -5 && key != Canvas.KEY_NUM5)) {
			return false;
		}
		return fire();
	}

	/** Level and row under the point, as level * 1000 + row; -1 outside every box. */
	private int hit(int px, int py) {
		for (int d = depth - 1; d >= 0; d--) {
			if (GraphicsUtil.containsPoint(px, py, boxX[d], boxY[d], boxWidth[d] - 1, boxHeight[d] - 1)) {
				int row = (py - boxY[d] - 1) / rowHeight();
				if (row < 0 || row >= visibleRows(d) || first[d] + row >= levels[d].length) {
					return d * 1000 + 999;
				}
				return d * 1000 + first[d] + row;
			}
		}
		return -1;
	}

	/**
	 * A press on a row focuses it and closes the levels below it. Outside every box it cancels
	 * with -3 and returns false.
	 */
	public final boolean handlePointerPress(int px, int py) {
		if (depth == 0) {
			return false;
		}
		int h = hit(px, py);
		if (h < 0) {
			result = -3;
			return false;
		}
		int d = h / 1000;
		int row = h % 1000;
		while (depth > d + 1) {
			closeLevel();
		}
		pressed = true;
		pressLevel = d;
		if (row != 999) {
			focus[d] = row;
		}
		return true;
	}

	/** Releasing on the pressed row opens its submenu or chooses it: true with result -5. */
	public final boolean handlePointerRelease(int px, int py) {
		if (!pressed || depth == 0) {
			return false;
		}
		pressed = false;
		int h = hit(px, py);
		if (h < 0 || h / 1000 != pressLevel || h % 1000 != focus[pressLevel] || pressLevel != depth - 1) {
			return false;
		}
		return fire();
	}

	/** While pressed, the focus follows the pointer within the pressed box. */
	public final boolean handlePointerDrag(int px, int py) {
		if (!pressed || depth == 0) {
			return false;
		}
		int h = hit(px, py);
		if (h < 0 || h / 1000 != pressLevel) {
			return false;
		}
		if (h % 1000 != 999) {
			focus[pressLevel] = h % 1000;
		}
		return true;
	}

	public final void paint(Graphics g) {
		if (depth == 0) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.setFont(font);
		int rh = rowHeight();
		for (int d = 0; d < depth; d++) {
			g.setClip(clipX, clipY, clipW, clipH);
			g.clipRect(boxX[d], boxY[d], boxWidth[d], boxHeight[d]);
			g.setColor(backColor);
			g.fillRect(boxX[d], boxY[d], boxWidth[d], boxHeight[d]);
			g.setColor(borderColor);
			g.drawRect(boxX[d], boxY[d], boxWidth[d] - 1, boxHeight[d] - 1);
			int rows = visibleRows(d);
			for (int r = 0; r < rows && first[d] + r < levels[d].length; r++) {
				int i = first[d] + r;
				MenuItem item = levels[d][i];
				int ry = boxY[d] + 1 + r * rh;
				boolean focused = (mode == 1 && i == focus[d]);
				if (focused) {
					g.setColor(selectColor);
					g.fillRect(boxX[d] + 1, ry, boxWidth[d] - 2, rh);
				}
				int c = !item.enabled ? disabledColor : (focused ? focusTextColor : textColor);
				g.setColor(c);
				if (item.checked) {
					// A small tick left of the label.
					g.drawLine(boxX[d] + 3, ry + rh / 2, boxX[d] + 5, ry + rh / 2 + 2);
					g.drawLine(boxX[d] + 5, ry + rh / 2 + 2, boxX[d] + 9, ry + rh / 2 - 2);
				}
				String text = item.getText();
				if (text != null) {
					g.drawString(text, boxX[d] + 12, ry + 2, Graphics.TOP | Graphics.LEFT);
				}
				if (item.children != null) {
					GraphicsUtil.drawTriangle(g, 3, boxX[d] + boxWidth[d] - 6, ry + rh / 2, c, 4);
				}
			}
			// Marks for rows hidden above or below.
			if (first[d] > 0) {
				GraphicsUtil.drawTriangle(g, 0, boxX[d] + boxWidth[d] / 2, boxY[d] + 1, borderColor, 4);
			}
			if (first[d] + rows < levels[d].length) {
				GraphicsUtil.drawTriangle(g, 1, boxX[d] + boxWidth[d] / 2, boxY[d] + boxHeight[d] - 2, borderColor, 4);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
