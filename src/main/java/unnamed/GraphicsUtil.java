/*
 * Static drawing helpers for MIDP Graphics: bordered boxes, channel-by-channel gradients, image
 * tiling, small arrow triangles, word wrapping, hit tests and drawing single frames from image
 * strips, plus hex parsing and a stateful easing step. The helpers that narrow the clip
 * (tileImage, drawFrameCentered) save the caller's clip and restore it afterwards. smoothValue
 * keeps its progress in static fields, so only one eased sequence can run at a time, and it has to
 * be called repeatedly until it returns the target.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    public static Font smallFont;
    public static Font mediumFont;
    public static Font largeFont;
    public static Font boldFont;

    public static void drawBorder(Graphics g, int x, int y, int w, int h, int type) {
        // Uses the current color. Type 0 fills everything except the two top corner pixels. Type 1
        // falls through into types 2 and 3, so it draws a full top row, the interior and the
        // outline. Type 2 draws the interior and the outline. Type 3 draws only an outline with
        // its four corner pixels left empty. Any other type draws nothing.
        switch (type) {
            case 0: // filled, top corners cut
                g.fillRect(x+1, y,   w-2, 1);
                g.fillRect(x,   y+1, 1,   h-1);
                g.fillRect(x+w-1, y+1, 1, h-1);
                g.fillRect(x+1, y+1, w-2, h-1);
                break;
            case 1: // full top row, then falls through
                g.fillRect(x, y, w, 1);
            case 2: // interior fill, then falls through
                g.fillRect(x+1, y+1, w-2, h-2);
            case 3: // outline with cut corners
                g.fillRect(x+1,   y,   w-2, 1);
                g.fillRect(x+1,   y+h-1, w-2, 1);
                g.fillRect(x,     y+1, 1, h-2);
                g.fillRect(x+w-1, y+1, 1, h-2);
                break;
        }
    }

    public static void fillGradient(Graphics g, int x, int y, int w, int h,
                                    int fromRGB, int toRGB, boolean vertical) {
        int r, gr, b;
        int fr = (fromRGB >> 16) & 0xFF;
        int fg = (fromRGB >> 8) & 0xFF;
        int fb = fromRGB & 0xFF;
        int tr = (toRGB >> 16) & 0xFF;
        int tg = (toRGB >> 8) & 0xFF;
        int tb = toRGB & 0xFF;

        if (vertical) {
            for (int i = 0; i < h; i++) {
                // The step uses (i+1)/h, so the first row already moves away from fromRGB and the
                // last row equals toRGB. Example: h 4 with red going from 0 to 200 gives rows 50,
                // 100, 150 and 200. A size of 0 draws nothing and never divides.
                r  = fr + (tr - fr) * (i + 1) / h;
                gr = fg + (tg - fg) * (i + 1) / h;
                b  = fb + (tb - fb) * (i + 1) / h;
                g.setColor(r, gr, b);
                g.fillRect(x, y + i, w, 1);
            }
        } else {
            for (int i = 0; i < w; i++) {
                r  = fr + (tr - fr) * (i + 1) / w;
                gr = fg + (tg - fg) * (i + 1) / w;
                b  = fb + (tb - fb) * (i + 1) / w;
                g.setColor(r, gr, b);
                g.fillRect(x + i, y, 1, h);
            }
        }
    }

    /**
     * Renders src into a new 8-pixel-wide image of the same height through tileImage. When src is
     * wider than 8, tileImage right-aligns it, so the strip holds src's rightmost 8 columns.
     */
    public static final Image createStripImage(Image src, int stripWidth) {
        Image result = Image.createImage(8, src.getHeight());
        Graphics g = result.getGraphics();
        tileImage(g, 0, 0, 8, src.getHeight(), src);
        return result;
    }

    public static void tileImage(Graphics g, int x, int y, int w, int h, Image tile) {
        if (tile == null) return;
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        // The target rectangle is intersected with the caller's clip, so tiles that overhang it
        // are cut off.
        g.clipRect(x, y, w, h);
        int tileW = tile.getWidth();
        int tileH = tile.getHeight();
        int drawY = y;
        // One extra row past h/tileH covers a partial bottom row, which the clip then cuts.
        for (int i = 0; i < (h / tileH) + 1; i++) {
            for (int j = 0; j < w / tileW; j++) {
                g.drawImage(tile, x + j * tileW, drawY, Graphics.TOP | Graphics.LEFT);
            }
            if (w % tileW != 0) {
                // A leftover width is covered by one extra tile right-aligned at the right edge,
                // overlapping the previous tile. Example: w 20 and tileW 8 put tiles at 0 and 8,
                // then one covering 12..20.
                g.drawImage(tile, x + w, drawY, Graphics.TOP | Graphics.RIGHT);
            }
            drawY += tileH;
        }
        if (h % tileH != 0) {
            for (int j = 0; j < w / tileW; j++) {
                g.drawImage(tile, x + j * tileW, y, Graphics.TOP | Graphics.LEFT);
            }
            if (w % tileW != 0) {
                g.drawImage(tile, x + w, y, Graphics.TOP | Graphics.RIGHT);
            }
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public static void drawTriangle(Graphics g, int direction, int cx, int cy, int color, int size) {
        g.setColor(color);
        // Draws four rows of 1, 3, 5 and 7 pixels. Up has its apex at (cx, cy) and widens
        // downward; down has its apex at cy-1 and widens upward; left has its apex at cx and
        // widens rightward; right has its apex at cx-1 and widens leftward. A negative direction
        // gives a negative remainder and draws nothing.
        switch (direction % 4) {
            case 0: // pointing up
                for (int i = 0; i < 4; i++) {
                    g.fillRect(cx - i, cy + i, 1 + (i << 1), 1);
                }
                break;
            case 1: // pointing down
                for (int i = 0; i < 4; i++) {
                    g.fillRect(cx - i, cy - i - 1, 1 + (i << 1), 1);
                }
                break;
            case 2: // pointing left
                for (int i = 0; i < 4; i++) {
                    g.fillRect(cx + i, cy - i, 1, 1 + (i << 1));
                }
                break;
            case 3: // pointing right
                for (int i = 0; i < 4; i++) {
                    g.fillRect(cx - i - 1, cy - i, 1, 1 + (i << 1));
                }
                break;
        }
    }

    public static String[] wrapText(String text, Font font, int firstLineWidth, int lineWidth) {
        // Null text or a negative width returns a one-element array holding text; empty text
        // returns an empty array. The first line uses firstLineWidth when it is positive, and
        // later lines use lineWidth.
        if (text == null || firstLineWidth < 0 || lineWidth < 0) {
            return new String[]{text};
        }
        String[] result = new String[16];
        int lineStart = 0;
        int lineEnd = 0;
        int width = 0;
        int currentLineStart = 0;
        int linesUsed = 0;
        // Every character in the ideograph range is measured once with this one reference
        // character.
        int chineseWidth = font.charWidth('正');

        for (int i = 0, len = text.length(); i < len; i++) {
            if (linesUsed >= result.length) {
                String[] bigger = new String[linesUsed + 16];
                System.arraycopy(result, 0, bigger, 0, linesUsed);
                result = bigger;
            }
            char c = text.charAt(i);
            int action; // 1=newline, 2=break before a non-letter, 3=hard break inside a word, 4=break after the last non-letter, 5=end
            if (c == '\n') {
                action = 1;
            } else {
                // any char outside A-Z and a-z is a possible break point
                if ((c >= '[' || c <= '@') && (c <= '`' || c >= '{')) {
                    // currentLineStart tracks the index of the latest possible break point.
                    currentLineStart = i;
                }
                if ((c > '一' && c < '龥')) {
                    width += chineseWidth;
                } else {
                    width += font.charWidth(c);
                }
                int limit = (linesUsed < 1 && firstLineWidth > 0) ? firstLineWidth : lineWidth;
                // A character too wide for a whole line stays alone on its line instead of being
                // pushed on for ever; only a narrower first line pushes it to the next.
                if (width > limit && (i > lineEnd || limit < lineWidth)) {
                    if (i == currentLineStart) {
                        // Action 2: the overflowing character is itself a break point, so the line
                        // ends before it and i-- reads it again as the start of the next line.
                        action = 2;
                    } else if (currentLineStart == lineEnd) {
                        // Action 3: there is no break point since the line began, so the word is
                        // cut at the overflowing character.
                        action = 3;
                    } else {
                        // Action 4: the line ends just after the last break point. Example: width
                        // 30, 10-pixel characters, "ab cd" gives "ab " and "cd", with the space
                        // kept at the end of the first line.
                        action = 4;
                    }
                } else if (i >= text.length() - 1) {
                    action = 5;
                } else {
                    continue;
                }
            }
            int lineBegin = 0;
            int lineFinish = 0;
            if (action == 1) {
                lineBegin = lineEnd;
                lineFinish = i;
                currentLineStart = i + 1;
                lineEnd = i + 1;
            } else if (action == 2) {
                lineBegin = lineEnd;
                lineFinish = i;
                currentLineStart = i;
                lineEnd = i;
                i--;
            } else if (action == 3) {
                lineBegin = lineEnd;
                lineFinish = i;
                currentLineStart = i;
                lineEnd = i;
                i--;
            } else if (action == 4) {
                lineBegin = lineEnd;
                lineFinish = 1 + currentLineStart;
                // Sets i back to the break point so the loop's i++ resumes right after it.
                i = currentLineStart;
                currentLineStart++;
                lineEnd = currentLineStart;
            } else if (action == 5) {
                lineBegin = lineEnd;
                lineFinish = text.length();
            }
            result[linesUsed++] = text.substring(lineBegin, lineFinish);
            // At the end of the text the loop stops, so width is left as it is.
            if (action != 5) {
                width = 0;
            }
        }
        // The final copy trims the array to the lines produced. Text ending in '\n' yields no
        // empty last line.
        if (linesUsed < result.length) {
            String[] trimmed = new String[linesUsed];
            System.arraycopy(result, 0, trimmed, 0, linesUsed);
            result = trimmed;
        }
        return result;
    }

    public static boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh) {
        // All edges are inclusive: with rx 10 and rw 10, x values 10 through 20 hit.
        if (px < rx) return false;
        if (px > rx + rw) return false;
        if (py < ry) return false;
        if (py > ry + rh) return false;
        return true;
    }

    public static Image createGradientImage(int w, int h, int color1, int color2, boolean vertical) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        // The gradient always runs top to bottom from color1 to color2.
        fillGradient(g, 0, 0, w, h, color1, color2, true);
        return img;
    }

    /**
     * Progress of the current smoothValue sequence, shared by all callers.
     */
    private static int startValue;
    private static int increment;
    private static int stepIndex;
    private static int stepCount;

    public static final int smoothValue(int target, int steps) {
        // With effects off, the animation flag is cleared and the target comes back at once.
        if (!Application.instance.effectsOn) {
            Application.instance.animating = false;
            return target;
        }
        // A non-positive steps sets the count to 5 on every call; otherwise the first count given
        // is kept until the sequence ends.
        if (steps <= 0) {
            stepCount = 5;
        } else if (stepCount == 0) {
            stepCount = steps;
        }
        // The start value is recomputed when none is set or when a larger target arrives;
        // stepIndex is not reset then. Example: target 100 with steps 5 gives startValue 40 and
        // increment -8, so calls return 36, 28, 20, 12 and then 100.
        if (startValue == 0 || Math.abs(target * 2 / stepCount) > Math.abs(startValue)) {
            startValue = (target * 2) / stepCount;
            // When startValue is smaller than the step count, the count shrinks to |startValue| so
            // the increment is not 0. Example: target 5 with steps 5 gives startValue 2, count 2
            // and increment -1, so calls return 2 and then 5.
            if (startValue / stepCount == 0) {
                stepCount = (startValue == 0) ? 1 : Math.abs(startValue);
            }
            increment = (-startValue) / stepCount;
        }
        stepIndex++;
        int result = startValue + (((2 * stepIndex) - 1) * increment) / 2;
        // The sequence ends after the last step, on an exact hit, or once |result| exceeds
        // |target|. It then clears its state and returns the target itself.
        if (stepIndex >= stepCount
                || target == result
                || (result != 0 && target / result == 0)) {
            startValue = 0;
            increment = 0;
            stepIndex = 0;
            stepCount = 0;
            result = target;
        }
        return result;
    }

    public static final int parseHexInt(String s) {
        // Null, empty or unparseable input gives 0. Example: " 0xFF " gives 255, while "FFFFFFFF"
        // exceeds int and gives 0.
        if (s == null || s.length() == 0) return 0;
        int result = 0;
        String trimmed = s.trim();
        try {
            if (trimmed.toLowerCase().startsWith("0x")) {
                trimmed = trimmed.substring(2);
            }
            result = Integer.parseInt(trimmed, 16);
        } catch (Exception e) { }
        return result;
    }

    public static Image createFrameImage(Image src, int frameCount, int frameIndex, boolean horizontal) {
        // Cuts frame frameIndex out of a strip of frameCount side-by-side frames into its own
        // image.
        int frameW = src.getWidth() / frameCount;
        int frameH = src.getHeight();
        Image result = Image.createImage(frameW, frameH);
        Graphics g = result.getGraphics();
        drawFrameCentered(g, src, 0, 0, frameW, frameH, frameIndex, frameCount, true);
        return result;
    }

    public static void drawFrameCentered(Graphics g, Image src, int x, int y, int w, int h,
                                         int frame, int totalFrames, boolean horizontal) {
        if (src == null) return;
        int srcX = 0;
        int srcY = 0;
        int frameW;
        int frameH;
        if (horizontal) {
            frameW = src.getWidth() / totalFrames;
            frameH = src.getHeight();
            srcX = frame;
        } else {
            frameW = src.getWidth();
            frameH = src.getHeight() / totalFrames;
            srcY = frame;
        }
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // Shifts the strip left by frame times the frame width, so only the chosen frame falls
        // inside the clip, and centres it in a w×h box. Example: frameW 20, w 20, frame 2 and x 6
        // give drawX -34, so strip columns 40..59 appear at 6..25.
        int drawX = x - srcX * frameW + ((w - frameW) >> 1);
        int drawY = y - srcY * frameH + ((h - frameH) >> 1);
        g.drawImage(src, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }
}
