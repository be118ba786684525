/*
 * Builds a TiledBox from the image f.png fetched through ImageCache.
 */
package ui.tiles;

import game.ui.ImageCache;

public class TiledFrame extends TiledBox {
    public TiledFrame(int x, int y, int width, int height, int anchor) {
        super(ImageCache.acquireImage("f.png", 5), x, y, width, height, anchor);
    }
}
