/*
 * Finds a route from the start tile held in height (row) and width (column) to the tile in
 * BattleScene.gameData. It runs a new PathFinder over the source's block grid and stores the
 * result in path.
 */
package game.path;

import battle2.BattleScene;
import battle2.MapView;
import game.battle2.RoleSprite;

import java.util.Vector;

public class PathRequest {
    public int[][] path;
    public RoleSprite owner;
    public MapView source;
    public Vector pending;

    public int targetX;
    public int targetY;

    public short width;
    public short height;

    public long updateTime;

    public PathRequest(MapView source) {
        this.source = source;
        pending = new Vector();
    }

    public synchronized void computePath() {
        PathFinder finder = new PathFinder();
        byte[][] map = source.buildBlockGrid();

        if (map == null) {
            return;
        }

        finder.setMap(map);

        // Tile positions become grid indices by subtracting the view's start row or column plus 3;
        // a start outside the grid returns with path untouched.
        int startRow = height - (source.viewStartRow + 3);
        int startCol = width - (source.viewStartCol + 3);

        boolean valid = startRow >= 0 && startCol >= 0
                && startRow < finder.map.length && startCol < finder.map[0].length;
        if (!valid) {
            return;
        }

        path = null;
        // The scan order that breaks ties is picked by whether the target row is greater than the
        // start row.
        if (BattleScene.gameData.tileRow > height) {
            finder.reverseScan = false;
        } else {
            finder.reverseScan = true;
        }

        int targetRow = BattleScene.gameData.tileRow - (source.viewStartRow + 3);
        int targetCol = BattleScene.gameData.tileCol - (source.viewStartCol + 3);
        finder.search(startCol, startRow, targetCol, targetRow);

        // path is null when the target can't be reached; targetX and targetY keep the target's
        // absolute row and column.
        path = finder.path;

        targetX = BattleScene.gameData.tileRow;
        targetY = BattleScene.gameData.tileCol;
    }
}
