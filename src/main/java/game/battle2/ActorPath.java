package game.battle2;

import java.io.IOException;

import app.loading.GameMain;
import battle2.MapView;

/**
 * Steps the locally driven role one cell at a time and tells the server each step (20, the
 * direction). Direction codes as everywhere in the scene: 1 = row+1, 2 = col-1, 3 = col+1,
 * 4 = row-1. A squad or team leader takes its group along.
 */
public class ActorPath {

  /** The role this path drives. */
  public BattleScene hero;

  public MapView map;

  public SceneController scene;

  public ActorPath(MapView map, SceneController scene) {
    this.map = map;
    this.scene = scene;
  }

  public void stepDown() {
    step(1, 0, 1);
  }

  public void stepLeft() {
    step(0, -1, 2);
  }

  public void stepRight() {
    step(0, 1, 3);
  }

  public void stepUp() {
    step(-1, 0, 4);
  }

  public void step(int rowDelta, int colDelta, int dir) {
    BattleScene role = this.hero;
    if (role == null) {
      return;
    }
    int row = role.row + rowDelta;
    int col = role.col + colDelta;
    // A cell an NPC or a collect cell holds takes no step; a teleport array opens its window.
    if (this.map.hasInteractableAt(row, col)) {
      return;
    }
    try {
      GameMain.engineBridge.sendByteValue((byte) 20, (byte) dir);
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }
    if (role.isLeaderSquad() || role.isLeaderTeam()) {
      role.followMove(row, col, dir);
    } else {
      role.beginMove(row, col, dir, role.resetCellSize());
    }
  }
}
