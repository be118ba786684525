package farm.harvest;

import app.cellobj.NpcSprite;
import farm.plant.PlantDialog;
import game.Screen2;
import game.ScreenManager;
import game.battle2.SceneController;

/**
 * Harvest panel of the farm plant gateId in the scene, opened when work on the plant ends without
 * a yield: the plant's label (its name, owner and growth time left) shows again while it is still
 * on the map. The screen closes on its first update.
 */
public class HarvestScreen extends Screen2 {
  public int gateId;
  public SceneController scene;

  public HarvestScreen(int gateId, SceneController scene) {
    this.gateId = gateId;
    this.scene = scene;
  }

  @Override
  public void onLoaded() {
    NpcSprite plant = (NpcSprite) this.scene.sceneMap.connects.get(String.valueOf(this.gateId));
    if (plant != null) {
      plant.setDialog(new PlantDialog(plant.objCol, plant.objRow, plant.nameTag, plant.dataKey, plant.kind,
          plant.growth != null ? plant.growth.remainingTime : plant.growTime));
    }
  }

  @Override
  public void onUpdate() {
    ScreenManager.removeScreen(this);
  }
}
