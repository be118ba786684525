/*
 * A title band as wide as the screen and 160 pixels tall: one filled shape covers the whole band,
 * and the same line image is drawn along its top and bottom edges.
 */
package app.prop.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import ui.frame.ShapeWidget;
import ui.frame.Widget;

/**
 * 标题横幅
 */
public class Banner extends Widget {
    /**
     * 标题横幅
     */
    public ShapeWidget bar;
    public GameImage lineImage;
    public int barWidth;
    public int barHeight;

    public Banner() {
        this.setBounds(this.posX, this.posY, GameCanvas.screenWidth, 160, this.anchor);
        // The fill shape takes the band's size, so setBounds must run first.
        this.bar = new ShapeWidget(this.width3, this.height3, -671088640);
        this.lineImage = this.loadImage("line10.png", 5);
        this.barWidth = this.bar.width3;
        this.barHeight = this.bar.height3;
        int columns = this.width3 / this.barWidth;
        int rows = this.height3 / this.barHeight;
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.bar.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.bar.paint(g);
        // One copy of the line goes at the horizontal middle of the top edge, the other at the
        // middle of the bottom edge.
        g.drawImageAnchored(this.lineImage, this.getMiddleX(), this.getTop(), 17);
        g.drawImageAnchored(this.lineImage, this.getMiddleX(), this.getBottom(), 33);
    }
}
