package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The GIF decoder SpriteImage uses when effectsOn is set: the platform decodes
 * the picture (Image.createImage) and its pixels are read with getRGB as one frame. Animated GIFs
 * therefore show their first frame only.
 */
public final class GifDecoder {
	public int frameCount;
	public int width;
	public int height;
	/** Full ARGB canvases, width * height each, alpha 0 where transparent. */
	public int[][] frames;
	/** Delay of each frame in ms. */
	public int[] delays;

	/** Returns 0 when the picture was decoded, 1 otherwise. */
	public final int decode(byte[] data) {
		try {
			Image image = Image.createImage(data, 0, data.length);
			width = image.getWidth();
			height = image.getHeight();
			int[] pixels = new int[width * height];
			image.getRGB(pixels, 0, width, 0, 0, width, height);
			frames = new int[][] { pixels };
			delays = new int[1];
			frameCount = 1;
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}
}
