/*
 * Holds a drawable picture in one of three modes: a platform Image, a single decoded GIF frame of
 * ARGB pixels, or an animated GIF's frames with a delay for each frame. Bytes from an array or a
 * resource path are sniffed by their signature, and GIFs are decoded into frames only while
 * effectsOn is set. draw() advances an animation by wall-clock time and reports whether the
 * picture is still.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage
{
	private Image image;
	
	/**
	 * MODE_ICON draws image; the two frame modes draw ARGB arrays from frames, with width as the
	 * scan length.
	 */
	private int mode;
	
	private int width;
	
	private int height;

	private int[][] frames;

	private int[] delays;

	private int frameIndex;

	/**
	 * Zero until the first animated draw, which starts the clock at frame 0.
	 */
	private long lastFrameTime;
	
	public SpriteImage(Image newImage)
	{
		// The image is wrapped as it is; a null image throws when its size is read.
		image = newImage;
		mode = MODE_ICON;
		width = image.getWidth();
		height = image.getHeight();
	}
	
	public SpriteImage(byte[] input) {
		decode(input);
	}

	public SpriteImage(String path) throws IOException
	{
		// A missing resource gives a null stream, so the first read throws a NullPointerException.
		InputStream stream = getClass().getResourceAsStream(path);
		byte[] data = new byte[1024];
		byte[] buf = new byte[1024];
		int total = 0;
		int amount;
		// The buffer grows by 1024 whenever a chunk would reach its end. For a 1500-byte resource:
		// the first 1024 bytes grow it to 2048, the remaining 476 fit, and the result is trimmed
		// to 1500.
		while ((amount = stream.read(buf)) > -1)
		{
			if ((total + amount) >= data.length)
			{
				byte[] temp = new byte[data.length + 1024];
				System.arraycopy(data, 0, temp, 0, data.length);
				data = temp;
			}
			System.arraycopy(buf, 0, data, total, amount);
			total += amount;
		}
		stream.close();
		byte[] buffer = data;
		data = new byte[total];
		System.arraycopy(buffer, 0, data, 0, total);
		decode(data);
	}
	
	private void decode(byte[] data) {
        try
        {
            // Null input, a failed GIF decode or bytes that createImage rejects all reach the
            // caller as the original throwable, unchecked through sneakyThrow.
            if (data == null) {
                throw (new Exception());
            }
            // 1 = GIF, 2 = PNG, 0 = any other format
            byte type = 1;
            if ((data[0] != 71) || (data[1] != 73) || (data[2] != 70)) {
                if (((data[0] & 0xFF) != 137) || ((data[1] & 0xFF) != 80) || ((data[2] & 0xFF) != 78) || ((data[3] & 0xFF) != 71) || ((data[4] & 0xFF) != 13) || ((data[5] & 0xFF) != 10) || ((data[6] & 0xFF) != 26) || ((data[7] & 0xFF) != 10)) {
                    type = 0;
                } else {
                    type = 2;
                }
            }
            // Only GIFs become frame arrays, and only with effectsOn set. PNGs and everything
            // else go through createImage.
            if (Application.instance.effectsOn && (type > 0)) {
                if (type == 2) {
                    image = Image.createImage(data, 0, data.length);
                    mode = MODE_ICON;
                    width = image.getWidth();
                    height = image.getHeight();
                } else {
                    GifDecoder dec = new GifDecoder();
                    // A non-zero decoder result or a GIF without frames fails the whole
                    // construction.
                    if (dec.decode(data) != 0) {
						throw (new Exception());
					}
                    int count;
                    if ((count = dec.frameCount) <= 0) {
						throw (new Exception());
					}
                    width = dec.width;
                    height = dec.height;
                    if (count == 1) {
                        // A single-frame GIF is drawn from frames[0].
                        mode = MODE_SINGLE_FRAME;
                    } else {
                        mode = MODE_ANIMATED;
                    }
                    frames = dec.frames;
                    delays = dec.delays;
                }
            } else {
                image = Image.createImage(data, 0, data.length);
                mode = MODE_ICON;
                width = image.getWidth();
                height = image.getHeight();
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }
	
	/**
	 * Returns false only for an animation, which needs further draws to move on. Each call
	 * advances at most one frame, once the current frame's delay has passed: with delays of 100
	 * and 200 ms, a draw 150 ms after the first shows frame 1, and one 150 ms after that still
	 * shows frame 1. Drawing failures are ignored.
	 */
	public final boolean draw(Graphics g, int x, int y) {
		boolean still = true;
        switch (mode) {
            case MODE_ICON:
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case MODE_SINGLE_FRAME:
                try {
                    g.drawRGB(frames[0], 0, width, x, y, width, height, true);
                } catch (Exception ex) { }
                break;
            case MODE_ANIMATED:
                long frameTime = System.currentTimeMillis();
                if (lastFrameTime == 0L) {
                    lastFrameTime = frameTime;
                    frameIndex = 0;
                } else if ((frameTime - lastFrameTime) >= delays[frameIndex])
                {
                    lastFrameTime = frameTime;
                    frameIndex = (frameIndex + 1) % frames.length;
                }
                still = false;
                try {
                    g.drawRGB(frames[frameIndex], 0, width, x, y, width, height, true);
                } catch (Exception ex) { }
                break;
        }
		return still;
	}
	
	public final int getWidth()
	{
		return width;
	}
	
	public final int getHeight()
	{
		return height;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private static final int MODE_ICON = 10;
	private static final int MODE_SINGLE_FRAME = 20;
	private static final int MODE_ANIMATED = 30;


}
