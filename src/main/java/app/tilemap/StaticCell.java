/*
 * A map tile that always draws one fixed image and whose run step does nothing, so it never
 * changes between frames.
 */
package app.tilemap;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import map.mapcell.FormConnect;

//静态图块类
public class StaticCell implements FormConnect {
    public GameImage cell;

    public StaticCell(GameImage cell) {
        this.cell = cell;
    }

    @Override
    public void paint(BitmapGraphics g, int x, int y) {
        g.drawImageAnchored(this.cell, x, y, 20);
    }

    @Override
    public void run() {

    }
}
