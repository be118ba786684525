/*
 * Builds a horizontal frame of a given total width from left, middle and right images, filling the
 * middle by tiling so that any width fits. paint lays the three parts out left to right from the
 * widget's own left and top.
 */
package app.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TiledImage;
import ui.frame.Widget;

/**
 * FrameBar
 * - 3조각 프레임 바 (좌 + 가운데 반복 + 우).
 */
public class FrameBar extends Widget {

    public GameImage leftFrame;
    public GameImage rightFrame;
    public GameImage midFrame;
    public TiledImage midSpan;

    public FrameBar(int width){
        this.leftFrame = loadImage("leftframe.png", 9);
        this.rightFrame = loadImage("rightframe.png", 9);
        this.midFrame = loadImage("midframe.png", 9);
        // The tiled middle gets whatever width is left after both caps. For example, a width of
        // 100 with 12-pixel caps leaves 76.
        this.midSpan = new TiledImage(this.midFrame, width - this.leftFrame.width - this.rightFrame.width);
        this.setBounds(this.posX, this.posY, width, this.leftFrame.height, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g){
        g.drawImageAnchored(this.leftFrame, this.getLeft(), this.getTop(), 20);
        this.midSpan.position(this.getLeft() + this.leftFrame.width, this.getTop(), 20);
        this.midSpan.paint(g);
        // The right cap is drawn last because its x comes from the middle span's right edge, which
        // is only known after the span has been positioned.
        g.drawImageAnchored(this.rightFrame, this.midSpan.getRight(), this.getTop(), 20);
    }
}
