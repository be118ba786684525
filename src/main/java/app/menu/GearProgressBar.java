/*
 * Top bar widget the full width of the screen and 115 pixels tall. paint draws a tiled bar 25
 * pixels below the top, then two gear images from the held GearWidget, each rotated about its own
 * fixed center, then a title image. run advances the two angles in opposite directions, and setY
 * lets the owner move the bar vertically.
 */
package app.menu;

import A.begin.upBar.UpBarConnect;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.graphics.BitmapGraphics;
import app.resources.TileImage;
import app.resources.TileRow;

import game.GameCanvas;

import ui.frame.Widget;

public class GearProgressBar extends Widget implements UpBarConnect {
    public TileRow bar;
    public GearWidget gears;

    public GearProgressBar(int x, int y) {
        TileImage tile = new TileImage(loadImage("bar2.png", 36));
        // All three tiles share one image, so the row is that image repeated across the screen
        // width.
        bar = new TileRow(tile, tile, tile, GameCanvas.screenWidth);
        gears = new GearWidget();
        short width = GameCanvas.screenWidth;
        posX = x;
        posY = y;
        width3 = width;
        height3 = 115;
        anchor = 20;
    }


    @Override
    public void paint(BitmapGraphics g) {
        bar.drawRow(g, posX, posY + 25);
        GearWidget w = gears;
        int x = getLeft() + 8;
        int y = getTop() + 1;
        try {
            Paint paint = g.paint;
            Canvas canvas = g.canvas;
            // Each gear draw is wrapped in save/restore so its translate and rotate do not affect
            // the next drawing.
            canvas.save();
            canvas.translate(x + 105, y + 63);
            canvas.rotate(w.angle1);
            // Negative half sizes put the bitmap's center on the rotation pivot.
            canvas.drawBitmap(w.gearImage1.pixels, -(w.gearImage1.width >> 1), -(w.gearImage1.height >> 1), paint);
            canvas.restore();
            canvas.save();
            canvas.translate(x + 165, y + 43);
            canvas.rotate(w.angle2);
            canvas.drawBitmap(w.gearImage2.pixels, -(w.gearImage2.width >> 1), -(w.gearImage2.height >> 1), paint);
            canvas.restore();
            g.drawImageAnchored(w.titleImage, x, y, 20);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void run() {
        GearWidget w = gears;
        w.angle1 = w.angle1 + 1;
        // angle1 climbs to 361 and then resets to 0; angle2 falls to -1 and then resets to 360.
        if (w.angle1 > 360) {
            w.angle1 = 0;
        }

        w.angle2 = w.angle2 - 1;
        if (w.angle2 < 0) {
            w.angle2 = 360;
        }
    }

    @Override
    public void setY(int y) {
        posY = y;
    }
}
