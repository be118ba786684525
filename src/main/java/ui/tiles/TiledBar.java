/*
 * Bakes a horizontal bar of width iW from a source image into its own bitmap, once, in the
 * constructor; paint only draws that bitmap. Wider bars repeat the source's middle third between
 * its end thirds, narrower ones join the source's left and right parts, and equal widths copy it.
 * onLoaded drops the bitmap, after which paint draws nothing.
 */
package ui.tiles;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.UiHelper;
import ui.frame.Widget;

public class TiledBar extends Widget {
    public GameImage image;

    public TiledBar(GameImage image, int iW) {
        if (iW > 0) {
            this.image = GameMain.createBitmapImage(iW, image.height);
            BitmapGraphics g = this.image.onLoaded();
            int imageWidth = image.width;
            if (iW > imageWidth) {
                // Left cap, repeated middle third, right cap
                int sideWidth = Math.max(1, imageWidth / 3);
                int iH = image.height;
                // For source width 30 and iW 95: sideWidth is 10 and columns is 10. Seven middle
                // tiles fill x 10 to 80, a 5 pixel remainder fills 80 to 85, and the right cap
                // covers 85 to 95.
                int columns = iW % sideWidth == 0 ? iW / sideWidth : 1 + (iW / sideWidth);
                int position = sideWidth;
                for (int i = 0; i < columns - 3; i++) {
                    int offset = sideWidth * i;
                    g.setClip(sideWidth + offset, 0, sideWidth, iH);
                    g.drawImageAnchored(image, offset, 0, 20);
                    position += sideWidth;
                }
                g.setClip(0, 0, sideWidth, iH);
                g.drawImageAnchored(image, 0, 0, 20);
                g.setClip(position, 0, iW - position - sideWidth, iH);
                g.drawImageAnchored(image, position - sideWidth, 0, 20);
                g.setClip(iW - sideWidth, 0, sideWidth, iH);
                g.drawImageAnchored(image, iW, 0, 24);
                UiHelper.fillScreen(g);
            } else if (iW < imageWidth) {
                // Narrower than the source: left half and right-aligned rest
                int iH = image.height;
                int half = iW / 2;
                g.setClip(0, 0, half, iH);
                g.drawImageAnchored(image, 0, 0, 20);
                g.setClip(half, 0, imageWidth - half, iH);
                g.drawImageAnchored(image, iW, 0, 24);
                UiHelper.fillScreen(g);
            } else if (iW == imageWidth) {
                g.drawImageAnchored(image, 0, 0, 20);
            }
        }
        // Bounds are set even when iW is not positive and no bitmap is made; the source's height
        // is still read, so image must not be null.
        this.posX = 0;
        this.posY = 0;
        this.width3 = iW;
        this.height3 = image.height;
        this.anchor = 20;
    }

    @Override
    public void onLoaded() {
        this.image = null;
    }

    @Override
    public void paint(BitmapGraphics g) {
        GameImage img = this.image;
        if (img != null) {
            g.drawImageAnchored(img, this.posX, this.posY, this.anchor);
        }
    }
}
