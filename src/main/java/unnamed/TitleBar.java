/*
 * Draws a title strip across the top of the screen: a tiled vertical gradient, a logo at the right
 * and a text label at the left that scrolls when it is too wide. setTitleWidth must run before
 * painting, because it sizes the strip from the bold font and the logo height and builds the
 * gradient. resetLayout then places the view area and centres the label vertically. Each
 * paintTitle call moves the scrolling label by one pixel, so the scroll speed follows the paint
 * rate. While hidden, painting is skipped and the reported height is zero.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleBar extends Widget {

	public TitleBar() {
		layout.setSpacing(4, 2, 0);
		try {
			// If the image fails to load, logo stays null and paintTitle gives the label the full
			// view width.
			logo = Image.createImage("/logo.png");
		} catch (Exception ex) {
		}
	}

	public Object getSoftKeys() {
		return null;
	}

	public void update() {
		if (!visible) {
			return;
		}
	}

	public void onShow() {
	}

	public boolean takeSoftKeysChange() {
		return false;
	}

	public boolean isActive() {
		return false;
	}

	public boolean setActive(boolean active) {
		return false;
	}

	public boolean handleRequest(ReadState event) {
		return false;
	}

	public boolean keyRepeated(int keyCode) {
		return false;
	}

	public boolean keyPressed(int keyCode) {
		return false;
	}

	public boolean keyReleased(int keyCode) {
		return false;
	}

	public boolean pointerDragged(int x, int y) {
		return false;
	}

	public boolean pointerPressed(int x, int y) {
		return false;
	}

	public boolean pointerReleased(int x, int y) {
		return false;
	}

	public void init() {
		// Passing null makes setTitle fall back to its built-in default text.
		setTitle(null);
	}

	// define colors
	public static int topColor = 0x00014477;
	public static int bottomColor = 0x00002541;
	public static int labelColor = 0x00FFFFFF;

	private static Font font = GraphicsUtil.boldFont;

	public void setTitle(String text) {
		if (text == null) {
			text = "Mobile Gordonia";
		}

		// check label availability
		if (label != null && text.equals(label.getText())) {
			return;
		}

		if (label == null) {
			label = new MenuItem();
			label.setText(text, labelColor, labelColor);

		} else {
			label.setText(text);
		}

		label.layout(-1, -1, font);
		// New text starts at the left edge in state 1, which scrolls left.
		scrollX = 0;
		scrollState = 1;

		layoutLabel();
	}

	private void layoutLabel() {
		if (label != null) {
			label.setPosition(layout.viewX, layout.viewY
					+ (layout.viewHeight - label.height) / 2);
		}
	}

	public void setEnabled(boolean enabled) {
		visible = enabled;
	}

	public boolean isEnabled() {
		return visible;
	}

	public void setTitleWidth(int width) {
		// Skips recomputing when the width is unchanged, a height was already set and the bold
		// font has not been replaced since.
		if (layout.width == width && layout.height != 0 && font == GraphicsUtil.boldFont) {
			return;
		}

		// take the current bold font
		font = GraphicsUtil.boldFont;
		int textHeight = font.getHeight();

		// calculate height
		int height = (textHeight > logo.getHeight() ? textHeight : logo.getHeight());
		// The height is the taller of the text and the logo, plus 4 pixels; for example, a
		// 16-pixel font and a 20-pixel logo give 24.
		layout.setSize(width, height + 4);

		// create background image
		if (gradient == null) {
			// The gradient is built only once, at the first sized height; reloadImages rebuilds it
			// at the current height.
			gradient = GraphicsUtil.createGradientImage(32, layout.height, topColor, bottomColor,
					true);
		}
	}

	public void reloadImages() {
		gradient = GraphicsUtil.createGradientImage(32, layout.height, topColor, bottomColor, true);
		if (label == null) {
			return;
		}

		label.setColors(labelColor, labelColor);
	}

	public void resetLayout(int screenWidth, int screenHeight) {
		// layout
		layout.x = 0;
		layout.y = 0;
		// The view origin is the outer origin shifted by the padding.
		layout.viewX = layout.x + layout.padX;
		layout.viewY = layout.y + layout.padY;


		layoutLabel();
	}

	public int getTitleHeight() {
		if (!visible) {
			return 0;
		}

		return layout.height;
	}

	public void paintTitle(Graphics graphics) {
		if (!visible) {
			return;
		}

		// draw gradient image
		if (gradient != null) {
			graphics.setClip(layout.x, layout.y, layout.width, layout.height);
			GraphicsUtil.tileImage(graphics, layout.x, layout.y, layout.width, layout.height,
					gradient);
		}

		graphics.setClip(layout.viewX, layout.viewY, layout.viewWidth, layout.viewHeight);
		graphics.setFont(font);

		// draw logo
		int labelX = 0;
		if (logo != null) {
			graphics.drawImage(logo, layout.viewX+ layout.viewWidth - logo.getWidth(), layout.viewY	+ ((layout.viewHeight - logo.getHeight()) >> 1), 0);
			// Reserves the logo width plus a 10-pixel gap so the label is clipped before it
			// reaches the logo.
			labelX = 10 + logo.getWidth();
		}

		// draw label
		if (label == null) {
			return;
		}

		graphics.clipRect(layout.viewX, layout.viewY, layout.viewWidth-labelX, layout.viewHeight);

		// width left for the label beside the logo
		labelX = layout.viewWidth-labelX;
		// In state 1 the label moves left one pixel per paint until its right edge meets the free
		// width, state 2 moves it back to 0, and state 3 stops it. For example, a free width of 70
		// and a label width of 90 scroll to -20 and back. A label that fits stays pinned at 0.
		if (label.width > labelX && scrollState != 3) {
			// calculate the next position
			if (scrollX > labelX - label.width && scrollState == 1) {
				// change current position
				scrollX--;

				// the right edge is reached: move back (state 2)
				scrollState = (scrollX <= labelX - label.width ? 2 : 1);

			} else if (scrollState == 2) {
				// change current position
				scrollX++;

				// back at 0: stop (state 3)
				scrollState = (scrollX >= 0 ? 3 : 2);
			}
		} else {
			scrollX = 0;
		}

		// Only the horizontal position changes; the vertical position set by layoutLabel is kept.
		label.setPosition(layout.viewX + scrollX, label.y);

		label.paint(graphics, layout.viewX ,layout.viewY , layout.viewWidth, layout.viewHeight);
	}

	public int takeLayoutChange() { return 0;
	}



	// define widgets
	private ListContainer layout = new ListContainer();
	private int scrollState;

	private Image gradient;
	private Image logo;

	private MenuItem label;
	private int scrollX;

	private boolean visible;
}
