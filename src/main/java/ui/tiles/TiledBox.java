/*
 * Bakes a nine-slice box of size iW by iH into a private bitmap, once, in the constructor.
 * Interior cells and edges are tiled from the source's centre and edge thirds, then the four
 * corners are drawn last over them. paint draws that bitmap either with its anchor when mode is 0,
 * or through GameCanvas.flipper with mode as the argument. onLoaded recycles the bitmap, after
 * which paint draws nothing.
 */
package ui.tiles;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import game.ui.UiHelper;
import ui.frame.Widget;

public class TiledBox extends Widget {
    public GameImage image;
    public int mode = 0;

    public TiledBox(GameImage image, int iW, int iH) {
        // Places the box at 0, 0 with anchor 20.
        this(image, 0, 0, iW, iH, 20);
    }

    @Override
    public void onLoaded() {
        GameImage img = this.image;
        if (img != null) {
            // A second call finds image null and does nothing; System.gc() only asks the runtime
            // to collect.
            img.recycle();
            this.image = null;
            System.gc();
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        GameImage img = this.image;
        if (img != null) {
            if (this.mode == 0) {
                g.drawImageAnchored(img, this.posX, this.posY, this.anchor);
            } else {
                GameCanvas.flipper.drawImage(g, img, getLeft(), getTop(), this.mode);
            }
        }
    }

    public TiledBox(GameImage image, int x, int y, int iW, int iH, int anchor) {
        if (iW > 0 && iH > 0) {
            // Nine-slice: the source image is split into thirds on each axis
            this.image = GameMain.createBitmapImage(iW, iH);
            BitmapGraphics g = this.image.onLoaded();
            int w = Math.max(1, image.width / 3);
            int h = Math.max(1, image.height / 3);
            // Cell counts round up: for a 30 by 30 source (w = h = 10) and iW 95, columns is 10.
            int columns = iW % w == 0 ? iW / w : (iW / w) + 1;
            int rows;
            if (iH % h == 0) {
                rows = iH / h;
            } else {
                rows = (iH / h) + 1;
            }

            for (int i = 0; i < rows - 2; i++) {
                for (int j = 0; j < columns - 2; j++) {
                    // The last interior column and row are narrowed to end exactly where the right
                    // and bottom edges start. With iW 95, column 7 starts at x 80 and is 95 - 9 *
                    // 10 = 5 wide, ending at 85 = iW - w.
                    if (i == rows - 3) {
                        if (j == columns - 3) {
                            g.setClip(w + 0 + (w * j), h + 0 + (h * i), iW - ((columns - 1) * w), iH - ((rows - 1) * h));
                        } else {
                            g.setClip(w + 0 + (w * j), h + 0 + (h * i), w, iH - ((rows - 1) * h));
                        }
                    } else if (j == columns - 3) {
                        g.setClip(w + 0 + (w * j), h + 0 + (h * i), iW - ((columns - 1) * w), h);
                    } else {
                        g.setClip(w + 0 + (w * j), h + 0 + (h * i), w, h);
                    }
                    // Drawing the whole source at (w * j, h * i) puts its centre cell inside the
                    // clip at (w + w * j, h + h * i).
                    g.drawImageAnchored(image, 0 + (w * j), 0 + (h * i), 20);
                }
            }

            for (int j = 0; j < columns - 2; j++) {
                if (j == columns - 3) {
                    g.setClip(w + 0 + (w * j), 0, iW - ((columns - 1) * w), h);
                } else {
                    g.setClip(w + 0 + (w * j), 0, w, h);
                }
                g.drawImageAnchored(image, 0 + (w * j), 0, 20);
            }

            for (int i = 0; i < rows - 2; i++) {
                if (i == rows - 3) {
                    g.setClip(0, h + 0 + (h * i), w, iH - ((rows - 1) * h));
                } else {
                    g.setClip(0, h + 0 + (h * i), w, h);
                }
                g.drawImageAnchored(image, 0, 0 + (h * i), 20);
            }

            for (int i = 0; i < rows - 2; i++) {
                if (i == rows - 3) {
                    g.setClip(0 + iW - w, h + 0 + (h * i), w, iH - ((rows - 1) * h));
                } else {
                    g.setClip(0 + iW - w, h + 0 + (h * i), w, h);
                }
                g.drawImageAnchored(image, 0 + iW, 0 + (h * i), 24);
            }

            for (int j = 0; j < columns - 2; j++) {
                if (j == columns - 3) {
                    g.setClip(w + 0 + (w * j), (0 + iH) - h, iW - ((columns - 1) * w), h);
                } else {
                    g.setClip(w + 0 + (w * j), (0 + iH) - h, w, h);
                }
                g.drawImageAnchored(image, 0 + (w * j), 0 + iH, 36);
            }

            // When iW or iH spans no more than two slices, the loops above draw nothing and only
            // the corners remain. With iH 15 and h 10, the bottom corners overlap the top ones and
            // win because they are drawn later.
            g.setClip(0, 0, w, h);
            g.drawImageAnchored(image, 0, 0, 20);
            g.setClip((0 + iW) - w, 0, w, h);
            g.drawImageAnchored(image, 0 + iW, 0, 24);
            g.setClip(0, (0 + iH) - h, w, h);
            g.drawImageAnchored(image, 0, 0 + iH, 36);
            g.setClip((0 + iW) - w, (0 + iH) - h, w, h);
            g.drawImageAnchored(image, 0 + iW, 0 + iH, 40);
            UiHelper.fillScreen(g);
        }
        this.posX = x;
        this.posY = y;
        this.width3 = iW;
        this.height3 = iH;
        this.anchor = anchor;
    }
}
