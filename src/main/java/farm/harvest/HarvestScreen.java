package farm.harvest;

import game.Screen2;
import game.ScreenManager;
import game.battle2.SceneController;

/**
 * Harvest panel of the farm plant gateId in the scene. It shows nothing of its own yet and closes
 * on the next release.
 */
public class HarvestScreen extends Screen2 {
  public int gateId;
  public SceneController scene;

  public HarvestScreen(int gateId, SceneController scene) {
    this.gateId = gateId;
    this.scene = scene;
  }

  @Override
  public void onPointerReleased(int x, int y) {
    ScreenManager.removeScreen(this);
  }
}
