package app.resources;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import game.GameCanvas;

/**
 * Wraps one image for tiling.
 */
public class TileImage {
    public GameImage image;
    public int spacing;
    public int width;

    public TileImage(GameImage image) {
        this.image = image;
        width = image.width;
        // Clamped to at least 1, because TileRow divides by this width.
        if (width < 1) {
            width = 1;
        }
    }

    public void draw(BitmapGraphics g, int x, int y) {
        // Spacing 0 draws the image directly; any other value draws it through GameCanvas.flipper
        // with that spacing.
        if (spacing == 0) {
            g.drawImageAnchored(image, x, y, 20);
        } else {
            GameCanvas.flipper.drawImage(g, image, x, y, spacing);
        }
    }
}
