/*
 * Tracks one sprite's route toward a destination sprite, whose row and column are captured at
 * construction. The constructor builds a grid path at once. With a path and auto-close, it pushes
 * a placeholder screen registered in the shared close list; with no path, it calls onArrive
 * immediately. onArrive drops the registry entry keyed by the sprite's role code and, with
 * auto-close, closes every registered screen and pushes a dialog for the sprite.
 */
package battle.pathcache;

import app.npc.menu.DialogTask;

import java.util.Hashtable;

import game.battle2.RoleSprite;
import game.battle2.SceneController;
import battle2.MapView;

import game.ScreenManager;

public class PathCache {
    public byte status;
    public int destCol;
    public int destRow;
    public int effectId;
    public RoleSprite target;
    public int[][] grid;
    public RoleSprite destination;
    public boolean autoCloseEnabled;
    public AutoCloseList closeList;
    public PathCacheRegistry cache;
    public SceneController scene;
    public MapView map;

    public PathCache(MapView mapView, RoleSprite roleSprite, RoleSprite destinationSprite, SceneController sceneController, boolean autoClose, PathCacheRegistry cacheRegistry, int targetType, AutoCloseList pathFinderRef) {
        this.map = mapView;
        this.target = roleSprite;
        this.destination = destinationSprite;
        this.autoCloseEnabled = autoClose;
        this.scene = sceneController;
        this.cache = cacheRegistry;
        this.destRow = destinationSprite.row;
        this.destCol = destinationSprite.col;
        this.effectId = targetType;
        this.closeList = pathFinderRef;
        this.buildGrid();
        if (this.grid != null && this.autoCloseEnabled) {
            ScreenManager.pushScreen(new AutoCloseEntry(pathFinderRef.items));
        }
        if (this.grid == null) {
            this.onArrive();
        }
    }

    /**
     * grid stays null when the block grid is missing, when the destination is unreachable, or when
     * either end lies outside the grid; status is reset to 0 once the reachability check passes.
     */
    public final synchronized void buildGrid() {
        game.path.PathFinder search = new game.path.PathFinder();
        byte[][] blockGrid = this.map.buildBlockGrid();
        if (blockGrid == null) {
            this.grid = null;
            return;
        }
        search.setMap(blockGrid);
        // map cells carry a 3-cell border around the visible area
        int row = this.destRow - this.map.viewStartRow - 3;
        int col = this.destCol - this.map.viewStartCol - 3;
        if (!search.canReach(row, col)) {
            return;
        }
        this.grid = null;
        this.status = 0;
        // Example: target col 14 with viewStartCol 5 gives 14-5-3 = 6; a result of -1 or one past
        // the grid width makes inBounds clear grid and skip the search.
        boolean startInside = this.inBounds(this.target.col - this.map.viewStartCol - 3, this.target.row - this.map.viewStartRow - 3, blockGrid);
        boolean endInside = this.inBounds(col, row, blockGrid);
        if (startInside && endInside) {
            search.search(this.target.col - this.map.viewStartCol - 3, this.target.row - this.map.viewStartRow - 3, col, row);
            this.grid = search.path;
        }
    }

    /**
     * Removal is guarded by containsKey, so calling onArrive for a sprite not in the registry
     * changes nothing there.
     */
    public final void onArrive() {
        if (this.target != null) {
            Hashtable entries = this.cache.entries;
            if (entries != null && entries.containsKey(String.valueOf(this.target.roleCode))) {
                this.cache.entries.remove(String.valueOf(this.target.roleCode));
            }
        }
        if (this.autoCloseEnabled) {
            this.closeList.autocloseAll();
            SceneController sceneController = this.scene;
            RoleSprite roleSprite = this.target;
            int effect = this.effectId;
            if (sceneController == null) {
                throw null;
            }
            // The dialog is placed at the sprite's draw x, 20 pixels above its vertical pixel
            // position.
            ScreenManager.pushScreen(new DialogTask(sceneController, roleSprite, effect, roleSprite.drawX, roleSprite.pixelY - 20, 33));
        }
    }

    /**
     * Takes the column first, then the row; a failing check also clears grid and status, so it is
     * not a pure test.
     */
    public final boolean inBounds(int col, int row, byte[][] blockGrid) {
        if (row < blockGrid.length && col < blockGrid[0].length && row >= 0 && col >= 0) {
            return true;
        }
        this.grid = null;
        this.status = 0;
        return false;
    }
}
