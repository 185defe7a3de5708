/*
 * Holds one positioned piece of content: plain text, wrapped text, one frame of an image strip, or
 * a sprite, marked by a numeric type. layout must run after a setter to fill width and height
 * before paint or paintAt uses them; for wrapped text it also fills the line array. paintAt draws
 * only when the item's box overlaps the given region. It restores any clip it narrows.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DisplayItem {

	/**
	 * 1000 text, 2000 wrapped text, 4000 image frame, 5000 component; layout handles 6000 but no
	 * method here sets it. A fresh item has 0, which matches no case, so layout and paint then do
	 * nothing.
	 */
	public int type;

	public int x;
	public int y;
	public int width;
	public int height;
	public String text;
	/**
	 * Holds the SpriteImage for type 5000, or the wrapped lines as a String[] for type 2000 once
	 * laid out.
	 */
	public Object content;
	public Image image;
	public int imageHeight;
	public int frameWidth;
	public int frameCount;
	public int frame;

	public final void setText(String value) {
		if (value == null) {
			value = "Unknown";
		}
		type = 1000;
		text = value;
	}

	public final void setWrappedText(String value) {
		if (value == null) {
			value = "Unknown";
		}
		type = 2000;
		text = value;
	}

	/**
	 * A null image keeps the strip from an earlier call and only changes the frame; with no strip
	 * at all the item is left as it was. frameWidth is the strip width divided by frames, e.g. 96
	 * px and 4 frames give 24. An index outside 0..frameCount-1 falls back to 0.
	 */
	public final void setImage(int frameIndex, Image image, int frames) {
		if (image != null) {
			frameCount = frames;
			this.image = image;
			imageHeight = this.image.getHeight();
			frameWidth = (this.image.getWidth() / frameCount);
		}
		if (this.image == null) {
			return;
		}
		if ((frameIndex < 0) || (frameIndex >= frameCount)) {
			frameIndex = 0;
		}
		type = 4000;
		frame = frameIndex;
	}

	/**
	 * A null sprite leaves content as it was, which is null for a fresh item, so layout then sizes
	 * the item from the text.
	 */
	public final void setComponent(SpriteImage sprite, String text) {
		type = 5000;
		this.text = text;
		if (sprite != null) {
			try {
				content = sprite;
			} catch (Exception e) {
				content = null;
			}
		}
	}

	public final void layout(int maxWidth, int maxHeight, Font font) {
		switch (type) {
		case 1000:
			if (text != null) {
				width = font.stringWidth(text);
				height = font.getHeight();
			}
			break;
		case 2000:
			// Height stays one line when the text fits. Otherwise width is capped and height
			// counts wrapped lines with 1 px gaps, e.g. 3 lines at font height 12 give 3*13-1 =
			// 38. With maxWidth 0 or no text, content is not set, and paint for this type relies
			// on an earlier layout.
			if ((maxWidth > 0) && (text != null)) {
				width = font.stringWidth(text);
				height = font.getHeight();
				String[] lines = GraphicsUtil.wrapText(text, font, 0, maxWidth);
				content = lines;
				if (width > maxWidth) {
					width = maxWidth;
					height = (lines.length * (font.getHeight() + 1) - 1);
				}
			}
			break;
		case 5000:
			if (content == null) {
				// Without a sprite, width is the text width capped at four font heights (48 px for
				// a 12 px font), or the width of 'P' when there is no text.
				if (text == null) {
					width = font.charWidth('P');
				} else {
					int stringWidth = font.stringWidth(text);
					width = (stringWidth < (font.getHeight() << 2) ? stringWidth : font.getHeight() << 2);
				}
				height = font.getHeight();
			} else {
				SpriteImage sprite = (SpriteImage) content;
				// A limit of 0 or less means the sprite's own size is used.
				if (maxWidth > 0) {
					width = (maxWidth > sprite.getWidth() ? sprite.getWidth() : maxWidth);
				} else {
					width = sprite.getWidth();
				}
				if (maxHeight > 0) {
					height = (maxHeight > sprite.getHeight() ? sprite.getHeight() : maxHeight);
				} else {
					height = sprite.getHeight();
				}
			}
			break;
		case 6000:
			height = font.getHeight();
			width = 0;
			break;
		case 4000:
			if (maxWidth > 0) {
				width = (frameWidth > maxWidth ? maxWidth : frameWidth);
			} else {
				width = frameWidth;
			}
			if (maxHeight > 0) {
				height = (imageHeight > maxHeight ? maxHeight : imageHeight);
			} else {
				height = imageHeight;
			}
		}
	}

	public final void paint(Graphics g, int color, boolean bold) {
		paintAt(g, x, y, width, height, color, bold);
	}

	public final void paintAt(Graphics g, int regionX, int regionY, int regionWidth, int regionHeight, int color, boolean bold) {
		// Skips drawing when the item lies wholly left of, right of, above or below the region.
		if ((x >= regionX + regionWidth) || (x + width <= regionX)) {
			return;
		}
		if ((y >= regionY + regionHeight) || (y + height <= regionY)) {
			return;
		}
		switch (type) {
		case 1000:
			g.setColor(color);
			// Bold is imitated by drawing again one pixel to the right.
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
			if (bold) {
				g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 2000:
			String[] lines = (String[]) content;
			Font font = g.getFont();
			int drawY = y;
			g.setColor(color);
			for (int i = 0; i < lines.length; i++) {
				// Lines entirely above the region are only counted. Drawing stops after the first
				// line whose bottom passes the region's lower edge.
				if (drawY + (font.getHeight() + 1) < regionY) {
					drawY += font.getHeight() + 1;
				} else {
					g.drawString(lines[i], x, drawY, Graphics.TOP | Graphics.LEFT);
					if (bold) {
						g.drawString(lines[i], x + 1, drawY, Graphics.TOP | Graphics.LEFT);
					}
					drawY += font.getHeight() + 1;
					if (drawY > regionY + regionHeight) {
						break;
					}

				}
			}
			break;
		case 4000:
			// The clip is saved, narrowed to the item's box while drawing, then restored so later
			// painting is not clipped.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			g.clipRect(x, y, width, height);
			GraphicsUtil.drawFrameCentered(g, image, x, y, width, height, frame, frameCount, true);
			g.setClip(clipX, clipY, clipW, clipH);
			break;
		case 5000:
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipW = g.getClipWidth();
			clipH = g.getClipHeight();
			g.clipRect(x, y, width, height);
			if (content == null) {
				g.setColor(color);
				g.drawRect(x, y, width - 1, height - 1);
				if (text == null) {
					g.drawChar('P', x, y, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				SpriteImage sprite = (SpriteImage) content;
				// Centres the sprite in the box: '-' binds before '>>', so the offset is (width -
				// spriteWidth) / 2, e.g. a box of 40 and a sprite of 30 give 5.
				sprite.draw(g, x + (width - sprite.getWidth() >> 1), y + (height - sprite.getHeight() >> 1));
			}
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}
}
