/*
 * Draws a media player status panel: a tiled background stripe with a border, a blinking button, a
 * five-step level indicator, a progress bar and a row of animated equalizer bars or a status text.
 * The owner calls setWidth and setPosition before paint, since both derive the bar area from the
 * button image width. setState picks the status code; only code 50 (playing) animates the bars and
 * lets setProgress reach the progress bar. If loading an image throws, the constructor returns
 * before the progress bar is created and before any state is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class EqualizerView {
    int x;
    int y;
    int width;
    private int height;
    private String statusText;
    private ProgressBar progressBar;
    private Image backgroundImage;
    private Image buttonImage;
    /**
     * Left edge of the progress bar and bar area, one button frame plus 6 pixels right of x.
     */
    private int barX;
    /**
     * Width left for the bars after the button frame and margins; set by setWidth.
     */
    private int barAreaWidth;
    /**
     * Number of lit indicator rungs, kept in 0..5 by setLevel.
     */
    private int level;
    /**
     * Status code: 10 stop, 40 buffering, 50 playing, 60 suspended, 70 error.
     */
    private int state;
    /**
     * Zero until the first paint starts the blink timer.
     */
    private long lastBlinkTime;
    /**
     * Button frame shown by the overlay pass, toggling between 1 and 2.
     */
    private int blinkFrame = 1;
    private Image barCache;
    /**
     * Created on the first paint and sized to the bar area width at that time; a later setWidth
     * does not resize them.
     */
    private int[] barHeights;
    /**
     * Peak marks sit at least 2 pixels above their bar and fall 1 pixel per paint.
     */
    private int[] peakHeights;

    EqualizerView() {
        try {
            // The background is narrowed to an 8-pixel strip that paint tiles across the panel;
            // the 2 extra pixels of height hold the top and bottom border rows.
            backgroundImage = GraphicsUtil.createStripImage(Image.createImage("/MuBck.png"), 8);
            height = backgroundImage.getHeight() + 2;
            buttonImage = Image.createImage("/MuButton.png");
        } catch (Exception e) {
            return;
        }
        progressBar = new ProgressBar();
        progressBar.configure(9, 16777215, 1755311);
        // Starts in the buffering state, so the bar area first shows "Buffer0%".
        setState(40, 0);
    }

    final void setWidth(int w) {
        width = w;
        if (buttonImage == null) return;
        // The button image holds three frames side by side, so one frame is a third of its width;
        // 12 pixels of margin are also taken off. Example: width 200 with a 60-pixel button image
        // gives 200 - 20 - 12 = 168.
        barAreaWidth = width - (buttonImage.getWidth() / 3) - 12;
        progressBar.setSize(barAreaWidth, 2);
    }

    final void setPosition(int x0, int yTop, int barY) {
        x = x0;
        // yTop is the panel's bottom edge, so the panel sits directly above it; with yTop 300 and
        // height 40, y is 260 and the progress bar lies at 295.
        y = yTop - height;
        if (buttonImage == null) return;
        barX = x + 6 + buttonImage.getWidth() / 3;
        progressBar.setPosition(barX, y + height - 5, 1);
    }

    final void setLevel(int level0) {
        int l = level0 < 0 ? 0 : level0;
        // Example: -3 becomes 0 and 9 becomes 5.
        level = l > 5 ? 5 : l;
    }

    public final void setProgress(int progress) {
        // Progress updates are dropped unless playing.
        if (progressBar == null || state != 50) return;
        progressBar.setProgress(progress);
    }

    final void setState(int s, int bufferPercent) {
        switch (s) {
            case 10:
                statusText = "Stop";
                break;
            case 40:
                // No space is added: 37 gives "Buffer37%".
                statusText = new StringBuffer("Buffer").append(bufferPercent).append("%").toString();
                break;
            case 50:
                statusText = "Play";
                break;
            case 60:
                statusText = "Suspension";
                break;
            case 70:
                statusText = "Mistake";
                break;
        }
        // Leaving the playing state (50) flattens the bars to 2 pixels (none before the first
        // paint). Unknown codes keep the old text but still change the state.
        if (s != 50 && state == 50 && barHeights != null) {
            for (int i = 0; i < barHeights.length; i++) {
                barHeights[i] = 2;
            }
        }
        state = s;
    }

    final void paint(Graphics g) {
        // The clip is replaced with the panel rectangle and not restored afterwards.
        g.setClip(x, y, width, height);
        if (backgroundImage == null) return;
        // background stripe
        GraphicsUtil.tileImage(g, x + 1, y + 1, width - 2, height - 2, backgroundImage);
        g.setColor(7517939);
        g.drawRect(x, y, width - 1, height - 1);

        // button
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 draws frame 0 as the base, and pass 1 overlays the blink frame (1 or 2). The
            // blink toggles every 10 seconds. Application.instance.userInteracted holds it on frame 1.
            GraphicsUtil.drawFrameCentered(g, buttonImage,
                    x + 6, y + ((height - buttonImage.getHeight()) / 2),
                    buttonImage.getWidth() / 3, buttonImage.getHeight(),
                    pass == 0 ? 0 : blinkFrame, 3, true);
            // Because pass 0 resets lastBlinkTime whenever it toggles, pass 1 cannot toggle again
            // in the same paint.
            lastBlinkTime = (lastBlinkTime == 0L) ? System.currentTimeMillis() : lastBlinkTime;
            if (!Application.instance.userInteracted && System.currentTimeMillis() - lastBlinkTime > 10000L) {
                blinkFrame = (blinkFrame == 1) ? 2 : 1;
                lastBlinkTime = System.currentTimeMillis();
            } else if (Application.instance.userInteracted) {
                blinkFrame = 1;
            }
        }

        // level indicator
        int levelX = x + 6 + 8;
        // Starts 10 pixels above the button's bottom; each rung moves up 5 first, so rung 0 sits
        // 15 pixels above it and rung 4 sits 35 pixels above it. Rung i is (i+1)*2 pixels wide and
        // centred on levelX, so rungs grow from 2 to 10 pixels toward the top and light from the
        // bottom up.
        int chY = y + (height - buttonImage.getHeight()) / 2 + buttonImage.getHeight() - 10;
        for (int i = 0; i < 5; i++) {
            chY -= 5;
            if (i < level) {
                g.setColor(16579571);
            } else {
                g.setColor(16069);
            }
            g.fillRect(levelX - (i + 1), chY, (i + 1) << 1, 2);
        }

        // progress bar
        progressBar.paint(g);

        // equalizer bars
        int barTopY = y + (height - 5 - 2 - 27) / 2;
        g.setColor(8377542);
        g.drawRect(barX + 4 - 1, barTopY - 1, barAreaWidth - 4 + 1, 28);
        int barX0 = barX + 4;
        int barH = 24;
        int barW = barAreaWidth - 4;
        int barGap = 2;
        if (barHeights == null || peakHeights == null) {
            // Each bar takes 2 pixels plus a 2-pixel gap. Example: barW 164 gives (164 - 4 + 2) /
            // 4 = 40 bars.
            int numBars = ((barW - 4 + 2) / (2 + barGap));
            barHeights = new int[numBars];
            peakHeights = new int[numBars];
            for (int i = 0; i < barHeights.length; i++) {
                barHeights[i] = 2;
                peakHeights[i] = barHeights[i] + 2;
            }
        }
        if (barCache == null) {
            // A 32-pixel-wide gradient tile made once and tiled across the bar area on every
            // paint.
            barCache = GraphicsUtil.createGradientImage(32, barH + 3, 1806543, 1920686, true);
        }
        if (barHeights == null) return;
        g.setFont(MediaPlayerScreen.labelFont);
        GraphicsUtil.tileImage(g, barX0, barTopY, barW, barH + 3, barCache);
        if (state == 50) {
            int maxBars = barH;
            int breakPoint = barHeights.length / 3;
            // Four anchor bars (first, one third, two thirds, last) get random heights scaled by
            // 24/10, e.g. 7 becomes 16 pixels. The bars between anchors are filled by linear
            // interpolation.
            barHeights[0] = randomBarHeight(1) * maxBars / 10;
            barHeights[breakPoint] = randomBarHeight(2) * maxBars / 10;
            barHeights[breakPoint << 1] = randomBarHeight(3) * maxBars / 10;
            barHeights[barHeights.length - 1] = randomBarHeight(4) * maxBars / 10;
            for (int i = 1; i < barHeights.length - 1; i++) {
                if (i == breakPoint || i == breakPoint << 1) continue;
                if (i < breakPoint) {
                    // Example with breakPoint 13, bar 0 at 16 and bar 13 at 9: bar 5 is 16 + (-35
                    // / 13) = 16 - 2 = 14, since Java division truncates toward zero.
                    barHeights[i] = barHeights[0] + ((barHeights[breakPoint] - barHeights[0]) * i) / breakPoint;
                } else if (i < breakPoint << 1) {
                    barHeights[i] = barHeights[breakPoint]
                            + ((barHeights[breakPoint << 1] - barHeights[breakPoint]) * (i - breakPoint)) / breakPoint;
                } else {
                    barHeights[i] = barHeights[breakPoint << 1]
                            + ((barHeights[barHeights.length - 1] - barHeights[breakPoint << 1])
                            * (i - (breakPoint << 1)))
                            / (barHeights.length - (breakPoint << 1));
                }
            }
            for (int i = 0; i < barHeights.length; i++) {
                // The jitter is added after interpolation, so the anchors move as well. Peaks are
                // raised to stay 2 pixels above any bar that has risen.
                barHeights[i] += UrlUtil.random(0, 5) - 2;
                peakHeights[i] = peakHeights[i] < barHeights[i] + 2 ? barHeights[i] + 2 : peakHeights[i];
            }
        } else {
            // When not playing, the status text is drawn over the bars, which keep their current
            // heights (2 pixels after leaving play).
            g.setColor(16777215);
            g.drawString(statusText, barX0 + 1, barTopY + 1, Graphics.TOP | Graphics.LEFT);
        }
        // Centres the row of bars in the bar area; with barW 164 and 40 bars, the offset is (164 -
        // 160 + 2) / 2 = 3.
        int offsetX = barX0 + ((barW - barHeights.length * (2 + barGap) + 2) / 2);
        for (int i = 0; i < barHeights.length; i++) {
            int bx = offsetX + i * (2 + barGap);
            // Each bar grows upward from the bottom of the 27-pixel box; a 1-pixel peak line is
            // drawn above it.
            GraphicsUtil.fillGradient(g, bx, barTopY + barH + 3 - barHeights[i],
                    2, barHeights[i], 10088655, 9301705, true);
            g.setColor(10088655);
            g.fillRect(bx, barTopY + barH + 3 - peakHeights[i], 2, 1);
            peakHeights[i] = (barHeights[i] + 2 < peakHeights[i])
                    ? peakHeights[i] - 1 : peakHeights[i];
        }
    }

    /**
     * A roll of 1..100 picks one of four bands (below 11, below 26, below 51, the rest), then each
     * anchor draws from its own range in that band. Anchor 1 draws from the highest ranges and
     * anchor 4 from the lowest; any other bar number returns 0.
     */
    private static int randomBarHeight(int bar) {
        int n = UrlUtil.random(1, 100);
        int result = 0;
        if (n < 11) {
            switch (bar) {
                case 1: result = UrlUtil.random(1, 11); break;
                case 2: result = UrlUtil.random(1, 11); break;
                case 3: result = UrlUtil.random(2, 9); break;
                case 4: result = UrlUtil.random(2, 7); break;
            }
        } else if (n < 26) {
            switch (bar) {
                case 1: result = UrlUtil.random(5, 10); break;
                case 2: result = UrlUtil.random(4, 10); break;
                case 3: result = UrlUtil.random(1, 7); break;
                case 4: result = UrlUtil.random(1, 6); break;
            }
        } else if (n < 51) {
            switch (bar) {
                case 1: result = UrlUtil.random(6, 11); break;
                case 2: result = UrlUtil.random(5, 9); break;
                case 3: result = UrlUtil.random(2, 7); break;
                case 4: result = UrlUtil.random(2, 5); break;
            }
        } else {
            switch (bar) {
                case 1: result = UrlUtil.random(7, 11); break;
                case 2: result = UrlUtil.random(5, 9); break;
                case 3: result = UrlUtil.random(3, 7); break;
                case 4: result = UrlUtil.random(1, 5); break;
            }
        }
        return result;
    }
}
