/*
 * Stretches an image horizontally by treating it as three equal columns. The left third is drawn
 * once at the start, the right third once at the end, and the middle third is repeated between
 * them through clip rectangles. While pressed, the image is drawn one pixel right and one pixel
 * down.
 */
package ui.frame;

import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class TiledImage extends Widget {
    public boolean pressed;
    public GameImage image;

    public TiledImage(GameImage img, int w) {
        this.image = img;
        this.posX = 0;
        this.posY = 0;
        this.width3 = w;
        this.height3 = img.height;
        this.anchor = 20;
    }

    public final void drawTiled(BitmapGraphics g, GameImage img, int x, int y, int w) {
        int tileW = img.width / 3;
        int tileW2 = Math.max(1, tileW);
        int tileH = img.height;
        // count is the number of tile widths needed to cover w, rounded up. An image 30 wide gives
        // tiles of 10, and w 45 then gives a count of 5.
        int count = w % tileW2 == 0 ? w / tileW2 : (w / tileW2) + 1;
        int lastEnd = tileW2;
        int tx = x;
        for (int i = 0; i < count - 3; i++) {
            // Each clip starts one tile to the right of where the image is drawn, so only the
            // image's middle third shows in it. After the loop, lastEnd equals (count−2) tile
            // widths.
            g.setClip((i * tileW2) + tx + tileW2, y, tileW2, tileH);
            g.drawImageAnchored(img, tx + (i * tileW2), y, 20);
            lastEnd += tileW2;
        }
        g.setClip(tx, y, tileW2, tileH);
        g.drawImageAnchored(img, tx, y, 20);
        // The final middle stretch fills from lastEnd to one tile before the right end. For w 45
        // it starts at 30 and is 5 wide.
        g.setClip(lastEnd + tx, y, (w - lastEnd) - tileW2, tileH);
        g.drawImageAnchored(img, (lastEnd + tx) - tileW2, y, 20);
        g.setClip((tx + w) - tileW2, y, tileW2, tileH);
        // Anchor 24 puts the image's right edge at x + w, so its right third fills the last clip.
        g.drawImageAnchored(img, w + tx, y, 24);
        UiHelper.fillScreen(g);
    }

    @Override // ui.frame.Widget
    public void paint(BitmapGraphics g) {
        if (this.pressed) {
            drawTiled(g, this.image, getLeft() + 1, getTop() + 1, this.width3);
        } else {
            drawTiled(g, this.image, getLeft(), getTop(), this.width3);
        }
    }

    public TiledImage(GameImage img, int x, int y, int w, int anchor) {
        this.image = img;
        this.posX = x;
        this.posY = y;
        this.width3 = w;
        this.height3 = img.height;
        this.anchor = anchor;
    }
}
