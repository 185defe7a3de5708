package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AnimatedGauge extends ProgressBar {
    private Image backImage;
    private Image barImage;
    private int offset;

    AnimatedGauge() {
    }

    protected final void loadImages(String caption, int max, int backFrame, int barFrame, int color) {
        super.loadImages(caption, max, backFrame, barFrame, color);
        try {
            // If an image cannot be loaded, the exception is swallowed and the fields keep their
            // previous values.
            this.backImage = GraphicsUtil.createStripImage(GraphicsUtil.createFrameImage(Image.createImage("/GaugeBackImg.png"), 3, backFrame, true), 8);
            this.barImage = GraphicsUtil.createFrameImage(Image.createImage("/GaugeImg.png"), 3, barFrame, true);
        } catch (Exception e) {
        }
    }

    protected final void paintGauge(Graphics g, int x, int y, int width, int height, int fillWidth) {
        GraphicsUtil.tileImage(g, x, y, width, height, this.backImage);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The fill is clipped to fillWidth and the bar height, and the caller's clip is restored
        // afterwards.
        g.clipRect(x, y, fillWidth, super.barHeight);
        // The bar image is tiled and shifted by a moving offset to animate the fill.
        for (int i = 0; (this.barImage.getWidth() * i) - this.offset <= this.barImage.getWidth() + fillWidth; i++) {
            // TOP | RIGHT anchors each tile by its right edge. Tile i therefore ends at x +
            // width*i + offset, and the loop runs until the tiles cover fillWidth.
            g.drawImage(this.barImage, (this.barImage.getWidth() * i) + x + this.offset, y, Graphics.TOP | Graphics.RIGHT);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // The bar moves 2 px per paint and wraps at the image width. With a 10 px image, offset
        // runs 0, 2, 4, 6, 8, 0.
        this.offset += 2;
        if (this.offset >= this.barImage.getWidth()) {
            this.offset = 0;
        }
    }
}
