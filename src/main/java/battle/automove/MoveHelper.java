/*
 * Wraps the scene and map view for automatic movement; it reports whether the scene can act and
 * recentres the view on the hero.
 */
package battle.automove;

import game.battle2.SceneController;
import battle2.BattleScene;
import battle2.MapView;
import app.minimap.MapWindow;

public class MoveHelper {
    public MapView map;
    public SceneController scene;

    public MoveHelper(MapView mapView, SceneController sceneController) {
        this.map = mapView;
        this.scene = sceneController;
    }

    public boolean isReady() {
        return this.scene.canAct();
    }

    /**
     * Sets the map offset to the negated game-data offset. Only when that leaves a zero offset are
     * the minimap window's markers cleared and redrawn from the hero's row, column and state, the
     * players table, the map's connection objects and the scene's item table.
     */
    public final void scrollToHero() {
        this.map.refreshView();
        this.map.setOffset(-BattleScene.gameData.offsetX, -BattleScene.gameData.offsetY);
        if (this.map.offsetX == 0 && this.map.offsetY == 0) {
            BattleScene.hero.clearMarkers();
            MapWindow mapWindow = BattleScene.hero;
            game.battle2.BattleScene hero = this.scene.hero;
            int row = hero.row;
            int col = hero.col;
            byte state = hero.stateA;
            MapView mapView = this.map;
            if (mapView.game == null) {
                throw null;
            }
            mapWindow.refreshView(row, col, state, SceneController.playersById, mapView.connects.elements(), this.scene.itemTable);
        }
    }
}
