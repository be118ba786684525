/*
 * Draws a separator band, either a fill shape or a tiled image sized by the constructor, with one
 * line image drawn at the middle of its top edge and again at the middle of its bottom edge. Every
 * constructor sizes the widget from the band it built.
 */
package app.prop.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.ShapeWidget;
import ui.frame.TiledFrame;
import ui.frame.Widget;

/**
 * 分割线
 */
public class Divider extends Widget {
    public Widget line;
    public GameImage lineImage;

    public Divider(int aHeight) {
        // Fixed width of 670 pixels; only the height comes from the caller.
        this.line = new ShapeWidget(670, aHeight, -1090519040);
        this.lineImage = this.loadImage("line8.png", 5);
        this.setBounds(this.posX,
                this.posY,
                this.line.getWidth(),
                this.line.getHeight(),
                this.anchor);
    }

    public Divider(int aWidth, int aHeight) {
        this.line = new ShapeWidget(aWidth, aHeight, -1090519040);
        this.lineImage = this.loadImage("line8.png", 5);
        this.setBounds(this.posX,
                this.posY,
                this.line.getWidth(),
                this.line.getHeight(),
                this.anchor);
    }

    // 图片参数不参与绘制
    public Divider(GameImage image, int aHeight) {
        this.line = new ShapeWidget(670, aHeight, -1090519040);
        this.lineImage = this.loadImage("line8.png", 5);
        this.setBounds(this.posX,
                this.posY,
                this.line.getWidth(),
                this.line.getHeight(),
                this.anchor);
    }

    public Divider(GameImage image, int aWidth, int aHeight) {
        // Only this form uses the image, tiling it to the given size; the band is held as a plain
        // Widget so either kind positions and paints the same way.
        this.line = new TiledFrame(image, aWidth, aHeight);
        this.lineImage = this.loadImage("line8.png", 5);
        this.setBounds(this.posX,
                this.posY,
                this.line.getWidth(),
                this.line.getHeight(),
                this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // The band starts one pixel left of the widget's left edge.
        this.line.position(this.getLeft() - 1, this.getTop(), 20);
        this.line.paint(g);
        g.drawImageAnchored(this.lineImage, this.getMiddleX(), this.getTop(), 3);
        g.drawImageAnchored(this.lineImage, this.getMiddleX(), this.getBottom(), 3);
    }
}
