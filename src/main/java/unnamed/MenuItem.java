package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One row of a list, menu or soft key: DisplayItem parts (text, icon) laid side by side inside
 * the box x, y, width, height, inset by padX and padY. Text wraps to a positive width and stays
 * on one line with -1. As a menu command it carries the (kind, code) pair posted as request
 * (target, command) when chosen, plus checked, enabled and children.
 */
public class MenuItem {

	public int x;
	public int y;
	public int width;
	public int height;

	/** Content inset on each side (setPadding). */
	public int padX;
	public int padY;

	/** Content shift inside the box, added to the inset when the parts are placed. */
	public int offsetX;
	public int offsetY;

	/** Height of the tallest part after layout. */
	public int textHeight;

	/** Text colour, and text colour while focused. */
	public int color;
	public int focusColor;

	/** Selection state: 1 focused, 0 not, -1 never focusable. */
	public int focused;

	public boolean enabled = true;

	/** Marquee row in the ticker: a wide row follows the ticker's scroll offset. */
	public boolean marquee;

	public DisplayItem[] parts;

	/** Command pair: request target and command when the item is chosen. */
	public int kind;
	public int code;

	public boolean checked;

	/** Submenu entries; a parent carries (0, 0). */
	public MenuItem[] children;

	// Limits of the last layout, reused by setFont.
	private int lastWidth = -1;
	private int lastHeight = -1;

	public MenuItem() {
	}

	/**
	 * Changes the text in place, keeping an icon in front of it; creates the text part when there
	 * is none.
	 */
	void setText(String text) {
		putText(text);
	}

	/** Changes the text and has the screens laid out again, so the list wraps it at its new height. */
	final void setTextAndRelayout(String text) {
		setText(text);
		Application.instance.screens.relayout();
	}

	public final void setText(String text, int color, int focusColor) {
		this.color = color;
		this.focusColor = focusColor;
		putText(text);
	}

	private void putText(String text) {
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].type == 1000 || parts[i].type == 2000) {
					parts[i].text = (text == null) ? "Unknown" : text;
					return;
				}
			}
		}
		DisplayItem part = new DisplayItem();
		part.setText(text);
		addPart(part);
	}

	/** The text of the first text part, or null. */
	public final String getText() {
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].type == 1000 || parts[i].type == 2000) {
					return parts[i].text;
				}
			}
		}
		return null;
	}

	public final void setColors(int color, int focusColor) {
		this.color = color;
		this.focusColor = focusColor;
	}

	/**
	 * Replaces the parts by an icon followed by the text. A null icon leaves the text alone and a
	 * null text the icon alone; with neither, an empty icon box stands in.
	 */
	public final void setIconText(SpriteImage icon, String text) {
		parts = null;
		if (icon != null || text == null) {
			DisplayItem part = new DisplayItem();
			part.setComponent(icon, (icon != null) ? "" : null);
			addPart(part);
		}
		if (text != null) {
			putText(text);
		}
	}

	public final void setIcon(SpriteImage icon) {
		setIconText(icon, null);
	}

	final void addPart(DisplayItem part) {
		if (parts == null) {
			parts = new DisplayItem[] { part };
			return;
		}
		DisplayItem[] grown = new DisplayItem[parts.length + 1];
		System.arraycopy(parts, 0, grown, 0, parts.length);
		grown[parts.length] = part;
		parts = grown;
	}

	/**
	 * Sizes the parts side by side, 2 px apart. With a positive maxWidth text wraps to what is
	 * left of it after the inset and the parts before; with -1 it stays on one line. width and
	 * height are the content plus the inset on both sides.
	 */
	public void layout(int maxWidth, int maxHeight, Font font) {
		lastWidth = maxWidth;
		lastHeight = maxHeight;
		int room = (maxWidth > 0) ? maxWidth - (padX << 1) : -1;
		int w = 0;
		textHeight = 0;
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				DisplayItem part = parts[i];
				if (i > 0) {
					w += 2;
				}
				if (part.type == 1000 || part.type == 2000) {
					// wrapText cannot break a line narrower than one wide character.
					if (room - w > (font.charWidth('\u6b63') << 1)) {
						part.setWrappedText(part.text);
						part.layout(room - w, maxHeight, font);
					} else {
						part.setText(part.text);
						part.layout(-1, maxHeight, font);
					}
				} else {
					part.layout(-1, maxHeight, font);
				}
				w += part.width;
				if (part.height > textHeight) {
					textHeight = part.height;
				}
			}
		}
		width = w + (padX << 1);
		height = textHeight + (padY << 1);
		placeParts();
	}

	/** Lays the item out again with the limits of the last layout. */
	public final void setFont(Font font) {
		layout(lastWidth, lastHeight, font);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		placeParts();
	}

	/** Non-positive sizes leave that side unchanged. */
	public final void setSize(int width, int height) {
		if (width > 0) {
			this.width = width;
		}
		if (height > 0) {
			this.height = height;
		}
	}

	public final void setPadding(int padX, int padY) {
		this.padX = padX;
		this.padY = padY;
		placeParts();
	}

	private void placeParts() {
		if (parts == null) {
			return;
		}
		int px = x + padX + offsetX;
		for (int i = 0; i < parts.length; i++) {
			parts[i].x = px;
			// Parts lower than the tallest one are centred on it.
			parts[i].y = y + padY + offsetY + ((textHeight - parts[i].height) >> 1);
			px += parts[i].width + 2;
		}
	}

	/**
	 * Draws nothing when the box lies outside the region; otherwise the overlay, then the parts
	 * that meet the region.
	 */
	public void paint(Graphics g, int regionX, int regionY, int regionWidth, int regionHeight) {
		if (x >= regionX + regionWidth || x + width <= regionX || y >= regionY + regionHeight || y + height <= regionY) {
			return;
		}
		paintOverlay(g, focused == 1, x, y, width, height);
		if (parts == null) {
			return;
		}
		int c = (focused == 1) ? focusColor : color;
		for (int i = 0; i < parts.length; i++) {
			parts[i].paintAt(g, regionX, regionY, regionWidth, regionHeight, c, false);
		}
	}

	/** Selection background; plain items draw none. */
	protected void paintOverlay(Graphics g, boolean selected, int x, int y, int w, int h) {
	}

	/** Draws the item in its own box. */
	protected void paintContent(Graphics g) {
		paint(g, x, y, width, height);
	}
}
