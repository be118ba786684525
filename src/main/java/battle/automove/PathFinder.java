/*
 * Plans automatic movement toward a target tile, with targetX as the column and targetY as the
 * row, both -1 until set, using the game's grid search. findPath searches a block grid supplied by
 * the map view. When that search gives no path or a single entry, it falls back to buildPathGrid,
 * which builds the grid from the view's cells instead. The path array is shared state, reset
 * together with stepCount, and canStepDirection clears both when an object blocks the next tile.
 */
package battle.automove;

import java.util.Enumeration;

import Object.ShowConnect;

import battle2.BattleScene;
import battle2.MapView;

public class PathFinder {
    public int[][] path;
    public int stepCount;
    public short targetX;
    public short targetY;
    public MapView map;
    public MoveHelper moveHelper;

    public PathFinder(MapView mapView, MoveHelper moveHelper) {
        this.targetX = -1;
        this.targetY = -1;
        this.map = mapView;
        this.moveHelper = moveHelper;
    }

    /**
     * Returns with path untouched if the map gives no block grid, and sets path to null when the
     * target is unreachable.
     */
    public synchronized void findPath() {
        game.path.PathFinder search = new game.path.PathFinder();
        byte[][] blockGrid = this.map.buildBlockGrid();
        if (blockGrid == null) {
            return;
        }
        search.setMap(blockGrid);
        // Target coordinates are absolute; subtracting the view start and the 3-cell border gives
        // grid indices, e.g. targetY 20 with viewStartRow 10 gives row 7.
        int row = this.targetY - this.map.viewStartRow - 3;
        int col = this.targetX - this.map.viewStartCol - 3;
        if (!search.canReach(row, col)) {
            this.path = null;
            return;
        }
        this.path = null;
        this.stepCount = 0;
        // A hero row greater than targetY selects a forward scan; an equal or smaller row selects
        // a reverse scan.
        if (BattleScene.gameData.row > this.targetY) {
            search.reverseScan = false;
        } else {
            search.reverseScan = true;
        }
        // The hero's position from the game data is converted with the same offset, and search
        // takes the column before the row for both ends.
        search.search(BattleScene.gameData.col - this.map.viewStartCol - 3, BattleScene.gameData.row - this.map.viewStartRow - 3, col, row);
        this.path = search.path;
        // no usable path: retry on a grid built from the current cells
        if (this.path == null || this.path != null && this.path.length == 1) {
            this.buildPathGrid();
        }
    }

    /**
     * Runs the same search as findPath on a grid copied from the view's cells without their 3-cell
     * border; there is no further fallback, so whatever the search returns is kept.
     */
    public final void buildPathGrid() {
        game.path.PathFinder search = new game.path.PathFinder();
        MapView mapView = this.map;
        if (mapView == null) {
            throw null;
        }
        byte[][] blockGrid;
        try {
            // Any exception while copying, such as a null cell at index 3,3, prints the trace and
            // returns, leaving path as it was.
            blockGrid = new byte[mapView.viewRows][mapView.viewCols];
            for (byte row = 0; row < mapView.viewRows; row++) {
                for (byte col = 0; col < mapView.viewCols; col++) {
                    // missing cells count as blocked
                    if (mapView.cells[row + 3][col + 3] == null) {
                        blockGrid[row][col] = 1;
                    } else {
                        blockGrid[row][col] = mapView.cells[row + 3][col + 3].state;
                    }
                }
            }
            // It is given the first visible cell's absolute row and column along with the local
            // grid.
            mapView.markBlockedCells(mapView.cells[3][3].row, mapView.cells[3][3].col, blockGrid);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            blockGrid = null;
        }
        if (blockGrid == null) {
            return;
        }
        search.setMap(blockGrid);
        int row = this.targetY - this.map.viewStartRow - 3;
        int col = this.targetX - this.map.viewStartCol - 3;
        if (!search.canReach(row, col)) {
            this.path = null;
            return;
        }
        this.path = null;
        this.stepCount = 0;
        if (BattleScene.gameData.row > this.targetY) {
            search.reverseScan = false;
        } else {
            search.reverseScan = true;
        }
        search.search(BattleScene.gameData.col - this.map.viewStartCol - 3, BattleScene.gameData.row - this.map.viewStartRow - 3, col, row);
        this.path = search.path;
    }

    /**
     * Directions 1 and 5 give row+1, 2 and 6 give col-1, 3 and 7 give col+1, and 4 and 8 give
     * row-1; any other value leaves row and col at 0.
     */
    public final boolean canStepDirection(int direction) {
        int row = 0;
        int col = 0;
        switch (direction) {
            case 1: 
            case 5: {
                row = BattleScene.gameData.row + 1;
                col = BattleScene.gameData.col;
                break;
            }
            case 2: 
            case 6: {
                row = BattleScene.gameData.row;
                col = BattleScene.gameData.col - 1;
                break;
            }
            case 3: 
            case 7: {
                row = BattleScene.gameData.row;
                col = BattleScene.gameData.col + 1;
                break;
            }
            case 4: 
            case 8: {
                row = BattleScene.gameData.row - 1;
                col = BattleScene.gameData.col;
            }
        }
        // With hero stateA 0, the target tile must lie inside areaData and hold the hero's flagN
        // value; a tile with a different value refuses the step, and a null areaData refuses every
        // step.
        if (BattleScene.gameData.stateA == 0) {
            byte[][] areaGrid = this.map.areaData;
            if (!(areaGrid != null && row >= 0 && col >= 0 && row < areaGrid.length && col < areaGrid[0].length && areaGrid[row][col] == BattleScene.gameData.flagN)) {
                return false;
            }
        }
        // objects of type 2 block the step
        Enumeration enumeration = this.map.connects.elements();
        while (enumeration.hasMoreElements()) {
            ShowConnect showConnect = (ShowConnect)enumeration.nextElement();
            if (showConnect.getObjRow() != row || showConnect.getObjCol() != col || showConnect.getType() != 2) continue;
            // A blocking object also discards the planned path and resets stepCount, so the next
            // move needs a fresh search.
            this.stepCount = 0;
            this.path = null;
            return false;
        }
        return true;
    }
}
