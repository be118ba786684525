/*
 * Draws a left tile, repeated middle tiles and a right tile to fill a given total width.
 */
package app.resources;

import app.graphics.BitmapGraphics;

import game.GameCanvas;

public class TileRow {
    public TileImage leftTile;
    public TileImage middleTile;
    public int middleLength;
    public TileImage rightTile;
    public int remainder;
    public int tileCount;

    public TileRow(TileImage left, TileImage mid, TileImage right, int totalWidth) {
        leftTile = left;
        middleTile = mid;
        rightTile = right;
        middleLength = (totalWidth - left.width) - right.width;
        tileCount = (middleLength / mid.width) + 1;
        // Example: total width 480, left and right tiles 10 each, middle tile 30: middleLength is
        // 460, tileCount is 16, remainder is 10.
        remainder = middleLength - ((middleLength / mid.width) * mid.width);
    }

    public void drawRow(BitmapGraphics g, int x, int y) {
        leftTile.draw(g, x, y);
        int left = leftTile.width + x;
        for (int i = 0; i < tileCount; i++) {
            if (i == tileCount - 1) {
                // the last middle tile is clipped to the leftover width
                g.setClip(left + middleTile.width * i, y, remainder, middleTile.image.height);
            }
            middleTile.draw(g, left + middleTile.width * i, y);
        }

        // Clip is reset to the full screen, which also drops any clip the caller had set.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        rightTile.draw(g, x + leftTile.width + middleLength, y);
    }
}
