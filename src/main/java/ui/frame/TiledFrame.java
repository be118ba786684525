/*
 * Widget that draws a rectangular frame from one image cut into a 3×3 grid of equal cells. paint
 * passes the stored tile, the widget's left and top and its width3 and height3 to paintFrame.
 * paintFrame repeats the middle cells under a clip for the centre and the four edges, then draws
 * the four corners once.
 */
package ui.frame;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.UiHelper;

public class TiledFrame extends Widget {

    public GameImage tile;

    public TiledFrame(GameImage tile, int x, int y, int width, int height, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.tile = tile;
    }

    public TiledFrame(GameImage tile, int width, int height) {
        this(tile, 0, 0, width, height, 20);
    }

    /**
     * Draws a nine-slice frame: the image is split into a 3x3 grid, the centre and edges
     * are repeated to fill the area and the corners are drawn once.
     */
    public final void paintFrame(BitmapGraphics g, GameImage img, int x, int y, int width, int height) {
        // Cells are a third of the image size, at least 1 so the divisions below never divide by
        // zero; a 30×30 image gives 10×10 cells.
        int tileW = Math.max(1, img.width / 3);
        int tileH = Math.max(1, img.height / 3);
        // Rounds up: a width of 45 with 10-pixel cells gives 5 columns, the first and last being
        // edges and 3 interior.
        int cols = width % tileW == 0 ? width / tileW : width / tileW + 1;
        int rows = height % tileH == 0 ? height / tileH : height / tileH + 1;
        // Each interior clip sits one cell right of and below the image's drawing point, so it
        // exposes the image's centre cell. The last interior row and column are clipped to the
        // leftover size, e.g. 45 - 10 × 4 = 5 pixels.
        for (int row = 0; row < rows - 2; row++) {
            for (int col = 0; col < cols - 2; col++) {
                if (row == rows - 3) {
                    if (col == cols - 3) {
                        g.setClip(col * tileW + x + tileW, row * tileH + y + tileH, width - tileW * (cols - 1), height - tileH * (rows - 1));
                    } else {
                        g.setClip(col * tileW + x + tileW, row * tileH + y + tileH, tileW, height - tileH * (rows - 1));
                    }
                } else if (col == cols - 3) {
                    g.setClip(col * tileW + x + tileW, row * tileH + y + tileH, width - tileW * (cols - 1), tileH);
                } else {
                    g.setClip(col * tileW + x + tileW, row * tileH + y + tileH, tileW, tileH);
                }
                g.drawImageAnchored(img, col * tileW + x, row * tileH + y, 20);
            }
        }
        // Top edge: the clip one cell to the right of the image's drawing point exposes the
        // top-middle cell across the first row.
        for (int col = 0; col < cols - 2; col++) {
            if (col == cols - 3) {
                g.setClip(col * tileW + x + tileW, y, width - tileW * (cols - 1), tileH);
            } else {
                g.setClip(col * tileW + x + tileW, y, tileW, tileH);
            }
            g.drawImageAnchored(img, col * tileW + x, y, 20);
        }
        // Left edge: clips to the first tileW columns one row down, exposing the middle-left cell.
        for (int row = 0; row < rows - 2; row++) {
            if (row == rows - 3) {
                g.setClip(x, row * tileH + y + tileH, tileW, height - (rows - 1) * tileH);
            } else {
                g.setClip(x, row * tileH + y + tileH, tileW, tileH);
            }
            g.drawImageAnchored(img, x, row * tileH + y, 20);
        }
        // Right edge: the image is placed at x + width with a different anchor and clipped to the
        // rightmost tileW pixels.
        for (int row = 0; row < rows - 2; row++) {
            if (row == rows - 3) {
                g.setClip(x + width - tileW, row * tileH + y + tileH, tileW, height - (rows - 1) * tileH);
            } else {
                g.setClip(x + width - tileW, row * tileH + y + tileH, tileW, tileH);
            }
            g.drawImageAnchored(img, x + width, row * tileH + y, 24);
        }
        // Bottom edge: clipped to the last tileH rows, with the image placed at y + height.
        for (int col = 0; col < cols - 2; col++) {
            if (col == cols - 3) {
                g.setClip(col * tileW + x + tileW, (y + height) - tileH, width - tileW * (cols - 1), tileH);
            } else {
                g.setClip(col * tileW + x + tileW, (y + height) - tileH, tileW, tileH);
            }
            g.drawImageAnchored(img, col * tileW + x, y + height, 36);
        }
        // Corners come last, each clipped to a single cell at a frame corner, so they cover the
        // ends of the edge strips.
        g.setClip(x, y, tileW, tileH);
        g.drawImageAnchored(img, x, y, 20);
        g.setClip(x + width - tileW, y, tileW, tileH);
        g.drawImageAnchored(img, x + width, y, 24);
        g.setClip(x, y + height - tileH, tileW, tileH);
        g.drawImageAnchored(img, x, y + height, 36);
        g.setClip(x + width - tileW, y + height - tileH, tileW, tileH);
        g.drawImageAnchored(img, x + width, y + height, 40);
        // When fillScreen is called, the clip is still set to the bottom-right corner cell.
        UiHelper.fillScreen(g);
    }

    @Override
    public void paint(BitmapGraphics g) {
        paintFrame(g, tile, getLeft(), getTop(), width3, height3);
    }
}
