package farm.plant;

import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import game.Screen2;
import game.ScreenManager;
import game.battle2.SceneController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Planting on the patch of soil soilId (a type 6 object of the map): the soil becomes the scene's
 * pending target, the hero starts working it, and the request (-81: byte 0 plant, int soil) goes out
 * once the screen is attached; the scene's reply 175 ends the work. The screen closes on its first
 * update.
 */
public class PlantScreen extends Screen2 {
  public int soilId;
  public SceneController scene;

  public PlantScreen(int soilId, SceneController scene) {
    this.soilId = soilId;
    this.scene = scene;
  }

  @Override
  public void onLoaded() {
    Object soil = this.scene.sceneMap.connects.get(String.valueOf(this.soilId));
    if (soil != null) {
      this.scene.pendingConnects.removeAllElements();
      this.scene.pendingConnects.addElement(soil);
      this.scene.startGathering();
    }
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      PrefixedDataOutput out = new PrefixedDataOutput(bytes);
      out.writeByte(0);
      out.writeInt(this.soilId);
      GameMain.engineBridge.sendPacket((byte) -81, bytes.toByteArray());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onUpdate() {
    ScreenManager.removeScreen(this);
  }
}
