package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Horizontal bar filled in proportion to progress / maxValue, with an optional caption centred
 * on it. The plain bar is two colour fills; AnimatedGauge draws images instead.
 */
public class ProgressBar {
	protected int x;
	protected int y;
	protected int width;
	protected int barHeight;
	protected int maxValue;
	protected int progress;
	protected int backColor;
	protected int fillColor;
	protected int captionColor;
	protected String caption;

	public ProgressBar() {
	}

	/** The progress that fills the bar, then the track and fill colours. */
	public final void configure(int max, int back, int fill) {
		maxValue = max;
		backColor = back;
		fillColor = fill;
	}

	/**
	 * The caption, the progress that fills the bar and the caption colour; backFrame and
	 * barFrame pick the frames of AnimatedGauge's image strips.
	 */
	protected void loadImages(String text, int max, int backFrame, int barFrame, int color) {
		caption = text;
		maxValue = max;
		captionColor = color;
	}

	public final void setSize(int w, int h) {
		width = w;
		barHeight = h;
	}

	/** Both callers pass anchor 1: (px, py) is the top-left corner. */
	public final void setPosition(int px, int py, int anchor) {
		x = px;
		y = py;
	}

	public final void setProgress(int value) {
		progress = value;
	}

	public final void paint(Graphics g) {
		int fillWidth = 0;
		if (maxValue > 0) {
			fillWidth = width * (progress > maxValue ? maxValue : (progress < 0 ? 0 : progress)) / maxValue;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(x, y, width, barHeight);
		paintGauge(g, x, y, width, barHeight, fillWidth);
		if (caption != null) {
			// The page font sized the gauge (BrowserCanvas.layoutLoader).
			Font font = BrowserCanvas.font != null ? BrowserCanvas.font : g.getFont();
			g.setFont(font);
			g.setColor(captionColor);
			g.drawString(caption, x + ((width - font.stringWidth(caption)) >> 1), y + ((barHeight - font.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	protected void paintGauge(Graphics g, int x, int y, int width, int height, int fillWidth) {
		g.setColor(backColor);
		g.fillRect(x, y, width, height);
		g.setColor(fillColor);
		g.fillRect(x, y, fillWidth, height);
	}
}
