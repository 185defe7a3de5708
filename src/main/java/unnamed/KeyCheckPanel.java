/*
 * Runs a keypad-learning screen: first a scrolling info text, then seven prompts that each record
 * the code of the key the user presses. The constructor needs the font, setSize must follow before
 * setContent or paint, and the owner keeps calling update, paint, onKey and onPointer until
 * isFinished reports true. update loads the highlight image for each step and paint shows it after
 * a delay, with both sharing the position, tick and timestamp fields. keyCodes hands out the
 * recorded array only once the screen has finished. reset then clears the state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeyCheckPanel
{
    /**
     * Without a stored array there is no earlier sequence to confirm, so confirmation is switched
     * off and seven empty slots are made; the screen always starts on the info text.
     */
    public KeyCheckPanel(int[] keyCodes, boolean enableSequence, Font font)
    {
        if(keyCodes != null)
        {
            capturedKeys = keyCodes;
        } else
        {
            enableSequence = false;
            capturedKeys = new int[7];
        }
        this.font = font;
        sequenceEnabled = enableSequence;
        mode = 1;
    }

    /**
     * In mode 1 this scrolls text taller than the visible area; in key modes it loads the image
     * for the current step.
     */
    public final void update()
    {
        if(mode == 0)
            return;
        if(mode == 1 && contentHeight > 0 && contentHeight > textAreaHeight - 4)
        {
            // Scrolls the info text, pausing 3 seconds at the start and at the end
            if(position == 0)
            {
                // The first call at the top only records the time, which starts the 3-second
                // pause.
                if(timestamp <= 0L)
                {
                    timestamp = System.currentTimeMillis();
                    return;
                }
                if(timestamp > 0L && System.currentTimeMillis() - timestamp > 3000L)
                {
                    // Moving off 0 sends later calls to the stepping branch below.
                    position--;
                    timestamp = 0L;
                    return;
                }
            } else
            {
                // The text moves one pixel only every third call.
                tick++;
                if(tick > 2)
                {
                    tick = 0;
                    // Stops once the text's bottom reaches the visible bottom; this needs an exact
                    // hit, which works because position drops by one at a time.
                    if(position + contentHeight == (textAreaHeight - 2) - lineHeight && timestamp <= 0L)
                    {
                        timestamp = System.currentTimeMillis();
                        return;
                    }
                    if(timestamp > 0L && System.currentTimeMillis() - timestamp > 3000L)
                    {
                        // After the bottom pause the text restarts low in the area instead of at
                        // the top, e.g. textAreaHeight 100, lineHeight 12 gives position 84 after
                        // the decrement.
                        position = (textAreaHeight - 2) - lineHeight - 1;
                        position--;
                        timestamp = 0L;
                        return;
                    }
                    if(timestamp <= 0L)
                    {
                        position--;
                        return;
                    }
                }
            }
        } else
        if(mode > 1 && tick == 0)
        {
            // onKey sets tick to 0 after each accepted step, and paint sets it to 1 on its next
            // frame, so each image loads once, e.g. position 0 loads /key/1.png; a missing image
            // ends the screen.
            String s = (new StringBuffer(String.valueOf(position + 1))).append(".png").toString();
            try
            {
                overlayImage = Image.createImage((new StringBuffer("/key/")).append(s).toString());
            }
            catch(Throwable throwable)
            {
                mode = 0;
                return;
            }
            // paint waits 500 ms from this time before showing the highlight and prompt.
            timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Returns null while the screen is still running and after reset has dropped the array.
     */
    public final int[] keyCodes()
    {
        if(capturedKeys != null && mode <= 0)
            return capturedKeys;
        return null;
    }

    public final boolean isFinished()
    {
        if(mode == 0)
            return true;
        return false;
    }

    /**
     * Does nothing while running; once finished, it drops references so keyCodes returns null
     * afterwards.
     */
    public final void reset()
    {
        if(mode > 0)
        {
            return;
        } else
        {
            font = null;
            lines = null;
            sequenceEnabled = false;
            capturedKeys = null;
            phoneImage = null;
            position = 0;
            mode = 0;
            lineHeight = 0;
            contentHeight = 0;
            tick = 0;
            barHeight = 0;
            textAreaHeight = 0;
            overlayImage = null;
            footerImage = null;
            return;
        }
    }

    /**
     * Needs the font from the constructor; e.g. font height 12 and j 200 give barHeight 16 and
     * textAreaHeight 168.
     */
    public final void setSize(int w, int j)
    {
        width = w;
        height = j;
        lineHeight = font.getHeight();
        barHeight = lineHeight + 4;
        textAreaHeight = height - (barHeight << 1);
    }

    /**
     * Matches the 2-pixel side margins paint uses for the text lines.
     */
    public final int getInnerWidth()
    {
        return width - 4;
    }

    public final void resetOrigin(int i, int j)
    {
        x = 0;
        y = 0;
    }

    /**
     * Leaves everything unchanged if either argument is null.
     */
    public final void setContent(String textLines[], Image image, boolean flag)
    {
        if(textLines == null || image == null)
            return;
        skipEnabled = flag;
        phoneImage = image;
        lines = textLines;
        String allLines[] = new String[lines.length + 3];
        System.arraycopy(lines, 0, allLines, 0, lines.length);
        allLines[allLines.length - 3] = "Thank you for your use!";
        allLines[allLines.length - 2] = "For questions, please call Customer Service:";
        allLines[allLines.length - 1] = "010-00000000";
        lines = null;
        lines = allLines;
        // Each line takes lineHeight+2, plus one slot for the blank line paint inserts, e.g.
        // lineHeight 12 and 5 given lines: 14*9-6=120.
        contentHeight = (lineHeight + 2) * (lines.length + 1) - 6;
        // In mode 1 overlayImage serves as the header bar; onKey clears it when key mode starts.
        overlayImage = GraphicsUtil.createGradientImage(8, barHeight, 17014, 4426694, true);
        footerImage = GraphicsUtil.createGradientImage(8, barHeight, 17014, 4426694, true);
    }

    /**
     * Jumps straight to key mode without the info text; a null image changes nothing.
     */
    public final void showImage(Image image, boolean flag)
    {
        if(image == null)
        {
            return;
        } else
        {
            skipEnabled = flag;
            phoneImage = image;
            mode = 2;
            return;
        }
    }

    public final void paint(Graphics graphics)
    {
        if(mode == 0)
            return;
        graphics.setFont(font);
        graphics.setClip(x, y, width, height);
        graphics.setColor(2301980);
        graphics.fillRect(x, y, width, height);
        if(mode == 1)
        {
            graphics.setClip(x, y, width, height);
            // Narrows the first clip to the header bar.
            graphics.setClip(x, y, width, barHeight);
            GraphicsUtil.tileImage(graphics, x, y, width, barHeight, overlayImage);
            graphics.setColor(0xffffff);
            String s = "Check the phone keypad";
            // Centres horizontally with (width - text width)/2; anchor 20 is TOP|LEFT.
            graphics.drawString(s, x + ((width - font.stringWidth(s)) >> 1), y + ((barHeight - font.getHeight()) >> 1), 20);
            if(lines != null)
            {
                graphics.setClip(x, y + barHeight, width, textAreaHeight);
                graphics.setColor(6579300);
                graphics.fillRect(x, y + barHeight, width, textAreaHeight);
                // The 4-pixel inset matches update's textAreaHeight-4 scroll test.
                graphics.setClip(x + 2, y + barHeight, width - 4, textAreaHeight - 4);
                graphics.setColor(0xffffff);
                // position is 0 or negative in mode 1, shifting every line up.
                int lineY = y + barHeight + 2 + position;
                for(int i = 0; i < lines.length; i++)
                {
                    graphics.drawString(lines[i], x + 2, lineY, 20);
                    lineY += lineHeight + 2;
                    // Blank line before the closing lines
                    if(i == lines.length - 4)
                        lineY += lineHeight + 2;
                }

            }
            graphics.setClip(x, (y + height) - barHeight, width, barHeight);
            GraphicsUtil.tileImage(graphics, x, (y + height) - barHeight, width, barHeight, footerImage);
            graphics.setColor(16708963);
            String hint = "(Any key) for key validation";
            graphics.drawString(hint, x + ((width - font.stringWidth(hint)) >> 1), (y + height) - barHeight + ((barHeight - font.getHeight()) >> 1), 20);
            drawSkipButton(graphics);
            return;
        }
        if(mode < 2)
            return;
        // onKey zeroes contentHeight, so the first key-mode frame reuses it as the image area
        // height, leaving two text lines below, e.g. height 200, lineHeight 12 gives 168.
        if(contentHeight == 0)
        {
            contentHeight = height - 4 - (lineHeight << 1) - 4;
        }
        int areaHeight = contentHeight;
        phoneArea:
        if(phoneImage != null)
        {
            // In key mode barHeight and textAreaHeight hold the phone image position
            if(barHeight == 0)
                barHeight = x + ((width - phoneImage.getWidth()) >> 1);
            // Centres the image vertically when the area is taller, e.g. area 168 and image 120
            // put it at y+2+24.
            if(textAreaHeight == 0)
            {
                textAreaHeight = y + 2;
                if(areaHeight > phoneImage.getHeight())
                    textAreaHeight = y + 2 + ((areaHeight - phoneImage.getHeight()) >> 1);
            }
            graphics.setClip(x, y + 2, width, areaHeight);
            if(phoneImage != null)
                graphics.drawImage(phoneImage, barHeight, textAreaHeight, 20);
            // Every pixel is 0x80000000, half-transparent black, so the drawRGB below darkens the
            // whole phone image; the array is built once from the first image's size.
            if(shadePixels == null)
            {
                shadePixels = new int[phoneImage.getWidth() * phoneImage.getHeight()];
                for(int i = 0; i < shadePixels.length; i++)
                    shadePixels[i] = Integer.MIN_VALUE;

            }
            try
            {
                graphics.drawRGB(shadePixels, 0, phoneImage.getWidth(), barHeight, textAreaHeight, phoneImage.getWidth(), phoneImage.getHeight(), true);
            }
            catch(Throwable throwable)
            {
                mode = 0;
                // A failed drawRGB ends the screen and skips the highlight.
                break phoneArea;
            }
            // Lifting tick off 0 keeps update from reloading the image.
            if(tick == 0)
                tick = 1;
            if(timestamp <= 0L || System.currentTimeMillis() - timestamp >= 500L)
            {
                int keyX = 0;
                int keyY = 0;
                // Offset of the highlighted key on the phone image
                switch(position)
                {
                case 0:
                    keyX = 9;
                    keyY = 24;
                    break;

                case 1:
                    keyX = 48;
                    keyY = 50;
                    break;

                case 2:
                    keyX = 55;
                    keyY = 32;
                    break;

                case 3:
                    keyX = 83;
                    keyY = 23;
                    break;

                case 4:
                    keyX = 48;
                    keyY = 23;
                    break;

                case 5:
                    keyX = 45;
                    keyY = 25;
                    break;

                case 6:
                    keyX = 73;
                    keyY = 25;
                    break;
                }
                // tick counts frames from 1 to 20: the key shows on frames 1-10, hides on 11-19,
                // then stays on from 20.
                if(overlayImage != null && (tick <= 10 || tick == 20))
                    graphics.drawImage(overlayImage, barHeight + keyX, textAreaHeight + keyY, 20);
                if(tick < 20)
                    tick++;
                else
                    tick = 20;
            }
        }
        // The prompt area is the strip below the image area.
        int textTop = y + 2 + contentHeight;
        int textHeight = height - 4 - contentHeight;
        // Clearing timestamp once the delay has passed lets later frames draw without checking the
        // clock again.
        if(keyPrompts != null && position < 7 && position >= 0 && (timestamp <= 0L || System.currentTimeMillis() - timestamp >= 500L))
        {
            timestamp = 0L;
            int textY = textTop;
            graphics.setClip(x, textTop, width, textHeight);
            graphics.setColor(0xffffff);
            if(mode == 3)
            {
                String error = "Matching error, please re-key";
                graphics.drawString(error, (width - font.stringWidth(error)) >> 1, textY, 20);
                textY += lineHeight + 2;
            } else
            if(mode == 4)
            {
                String error = "Matching error, please restart";
                graphics.drawString(error, (width - font.stringWidth(error)) >> 1, textY, 20);
                textY += lineHeight + 2;
            }
            graphics.drawString(keyPrompts[position], x + ((width - font.stringWidth(keyPrompts[position])) >> 1), textY, 20);
        }
        drawSkipButton(graphics);
    }

    /**
     * A failed load leaves skipImage null, so the next paint tries again.
     */
    private void drawSkipButton(Graphics graphics)
    {
        if(!skipEnabled)
            return;
        if(skipImage == null)
        {
            try
            {
                skipImage = Image.createImage("/key/skip.png");
                skipWidth = skipImage.getWidth();
                skipHeight = skipImage.getHeight();
            }
            catch(Throwable throwable)
            {
                skipImage = null;
                return;
            }
        }
        if(skipImage == null)
            return;
        int skipX = (x + width) - skipWidth;
        int j = (y + height) - barHeight - skipHeight;
        graphics.setClip(skipX, j, skipWidth, skipHeight);
        graphics.drawImage(skipImage, skipX, j, 20);
    }

    /**
     * The first key only leaves the info text; zeroing the reused fields makes paint recompute
     * them for key mode.
     */
    public final void onKey(int keyCode)
    {
        if(mode == 0)
            return;
        if(mode == 1)
        {
            mode = 2;
            position = 0;
            contentHeight = 0;
            barHeight = 0;
            tick = 0;
            textAreaHeight = 0;
            overlayImage = null;
            return;
        }
        if(capturedKeys == null || mode < 2)
            return;
        int j = keyCode;
        boolean flag = false;
        // Digit, # and * keys are never recorded and do not advance the step.
        if((j >= Canvas.KEY_NUM0 && j <= Canvas.KEY_NUM9) || j == Canvas.KEY_POUND || j == Canvas.KEY_STAR)
        {
            flag = true;
        } else
        {
            // Looks for the key among the earlier steps: a first duplicate gives mode 3, a second
            // one in mode 3 restarts from step 0 in mode 4 without confirmation.
            int k = 0;
            do
            {
                if(k >= capturedKeys.length)
                    break;
                // The key was already assigned to an earlier step
                if(k < position && capturedKeys[k] == j)
                {
                    if(mode == 2 || mode == 5 || mode == 6)
                    {
                        mode = 3;
                        tick = 0;
                        flag = true;
                        break;
                    }
                    if(mode == 3)
                    {
                        tick = 0;
                        position = 0;
                        mode = 4;
                        sequenceEnabled = false;
                        flag = true;
                        break;
                    }
                }
                k++;
            } while(true);
        }
        if(flag)
            return;
        // Pressing the three stored keys in order (modes 5, 6) finishes at once with the stored
        // array; a mismatch overwrites that slot and returns to mode 2.
        if(sequenceEnabled)
        {
            if(position == 0 && keyCode == capturedKeys[0])
                mode = 5;
            else
            if(position == 1 && keyCode == capturedKeys[1] && mode == 5)
                mode = 6;
            else
            if(position == 2 && keyCode == capturedKeys[2] && mode == 6)
            {
                mode = 0;
                return;
            }
            else
            {
                capturedKeys[position] = keyCode;
                mode = 2;
            }
        } else
        {
            capturedKeys[position] = keyCode;
            mode = 2;
        }
        // Resetting tick makes update load the next step's image; the seventh key ends the screen.
        position++;
        tick = 0;
        if(position == 7)
            mode = 0;
    }

    /**
     * Tapping the skip image ends the screen, so keyCodes returns the array as it stands.
     */
    public final void onPointer(int px, int j)
    {
        if(!skipEnabled)
            return;
        if(!GraphicsUtil.containsPoint(px, j, (x + width) - skipWidth, (y + height) - barHeight - skipHeight, skipWidth, skipHeight))
            return;
        else
            mode = 0;
    }

    /**
     * The index matches position and the /key/<position+1>.png image.
     */
    private final String keyPrompts[] = {
        "Please click (left softkey)", "Please click on (the key)", "Please click on (OK button)", "Please click (right softkey)", "Please click (on key)", "Please click (left button)", "Please click (right)"
    };
    private Font font;
    private int x;
    private int y;
    private int width;
    private int height;
    private String lines[];
    private boolean sequenceEnabled;
    private int capturedKeys[];
    private Image phoneImage;
    private boolean skipEnabled;
    private Image overlayImage;
    /**
     * Scroll offset in mode 1; index of the step being asked in key modes.
     */
    private int position;
    private int tick;
    /**
     * 0 finished, 1 info text, 2 waiting for a key, 3 duplicate key, 4 restart after a second
     * duplicate, 5 and 6 after the first and second stored keys match.
     */
    private int mode;
    private int lineHeight;
    private int contentHeight;
    private int barHeight;
    private int textAreaHeight;
    /**
     * Start of the current pause or delay; 0 or less when none is running.
     */
    private long timestamp;
    private Image footerImage;
    private Image skipImage;
    private int skipWidth;
    private int skipHeight;
    private int shadePixels[];
}
