/*
 * Maps a screen pixel position to a map cell and records that cell's column and row as tileType
 * and tileFlag.
 */
package battle.automove;

import battle2.MapView;
import game.ui.UiTextUtil;

import game.GameCanvas;

public class TileCursor {
    public MapView map;
    public short tileType;
    public short tileFlag;
    public PathFinder finder;
    public short lastRow;
    public short lastCol;

    public final void locateTile(int x, int y) {
        try {
            // Tiles are 48 pixels and the cell array has a 3-cell border, so x 100 gives col
            // 100/48+3 = 5; the indices are then clamped to the array bounds.
            byte row = (byte)(y / 48 + 3);
            byte col = (byte)(x / 48 + 3);
            if (row < 0) {
                row = 0;
            }
            if (col < 0) {
                col = 0;
            }
            if (row > this.map.cells.length - 1) {
                row = (byte)(this.map.cells.length - 1);
            }
            if (col > this.map.cells[0].length - 1) {
                col = (byte)(this.map.cells[0].length - 1);
            }
            this.tileType = (short)this.map.cells[row][col].col;
            this.tileFlag = (short)this.map.cells[row][col].row;
        }
        catch (Exception exception) {
            // On any failure, such as a null cell, it retries with a random screen position; the
            // recursion only ends once a lookup succeeds.
            this.locateTile(UiTextUtil.randomInRange(0, GameCanvas.screenWidth), UiTextUtil.randomInRange(0, GameCanvas.screenHeight));
            exception.printStackTrace();
        }
    }
}
