/*
 * Holds the collaborators for automatic battle movement on one map view and scene, and draws the
 * on-screen banner while the static enabled flag is set.
 */
package battle.automove;

import game.battle2.SceneController;
import battle2.MapView;
import app.graphics.BitmapGraphics;

public class AutoBattleController {
    public static boolean paused;
    public static boolean enabled;
    public PathFinder pathFinder;
    public TileCursor tileCursor;
    public MoveHelper moveHelper;
    public BannerPanel banner;
    public boolean running;
    public MapView map;
    public SceneController scene;

    public AutoBattleController(MapView mapView, SceneController sceneController) {
        this.map = mapView;
        this.scene = sceneController;
    }

    /**
     * The banner is created on the first draw while enabled and dropped when disabled, so enabling
     * again starts a new panel with its blink counter at zero.
     */
    public void drawBanner(BitmapGraphics bitmapGraphics) {
        if (enabled) {
            if (this.banner == null) {
                this.banner = new BannerPanel("\u25cf \u81ea\u52a8\u6218\u6597");
            }
            this.banner.paint(bitmapGraphics);
        } else {
            this.banner = null;
        }
    }

    public AutoBattleController() {
    }
}
