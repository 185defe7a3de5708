package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A row of the bookmark, history, settings and message lists in MenuPanel. code gives the row
 * type by tens: 1x command (fires (kind, code)), 20 phone number entry, 30 message entry, 40
 * option list; 0 is a plain entry. value is the entry key or URL, the text is what is shown.
 */
final class PanelItem extends MenuItem {

	/** Line limit for wrapped rows; 0 or less means none. */
	private static int maxRows;

	public String value;

	/** Option list "value*shown*#value*shown*#..." of a 4x row. */
	public String options;

	/** Index of value among the option values. */
	public int selectedOption;

	PanelItem(String value) {
		this(value, 0);
	}

	PanelItem(String value, int code) {
		this.value = value;
		this.code = code;
		setColors(BookmarkScreen.colorBlackAlt, BookmarkScreen.colorWhite);
	}

	static void setMaxRows(int rows) {
		maxRows = rows;
	}

	/** Caption row; it takes no focus. header (section header or not) is not used. */
	final void setLabel(String text, boolean header) {
		focused = -1;
		setText(text);
	}

	/** Button row. */
	final void setButton(String text) {
		code = 10;
		setText(text);
	}

	/** Phone number row showing its current text. */
	final void setPhoneNumber(String text) {
		code = 20;
		setText(text);
	}

	/** Message row; the text wraps. */
	final void setMessage(String text) {
		code = 30;
		setText(text);
	}

	/** Changes the text, laid out again in this font (a wrapped message row). */
	final void setTextWithFont(String text, Font font) {
		setTextAndRelayout(text);
		setFont(font);
	}

	/** Option row showing the chosen option's text. */
	final void setDisplay(String shown) {
		code = 40;
		setText(shown);
	}

	/**
	 * A row spans the whole width it is given, and wrapped text keeps at most maxRows lines.
	 */
	public final void layout(int maxWidth, int maxHeight, Font font) {
		super.layout(maxWidth, maxHeight, font);
		if (maxRows > 0 && parts != null) {
			textHeight = 0;
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].type == 2000 && ((String[]) parts[i].content).length > maxRows) {
					String[] lines = new String[maxRows];
					System.arraycopy(parts[i].content, 0, lines, 0, maxRows);
					parts[i].content = lines;
					parts[i].height = maxRows * (font.getHeight() + 1) - 1;
				}
				if (parts[i].height > textHeight) {
					textHeight = parts[i].height;
				}
			}
			height = textHeight + (padY << 1);
			setPosition(x, y);
		}
		if (maxWidth > width) {
			width = maxWidth;
		}
	}

	protected final void paintOverlay(Graphics g, boolean selected, int x, int y, int w, int h) {
		if (selected) {
			g.setColor(BookmarkScreen.colorFocusBack);
			g.fillRect(x, y, w, h);
		}
	}
}
