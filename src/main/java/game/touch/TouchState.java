/*
 * Keeps per-screen touch state: the active handler, a selected effect, drag offsets and the cell
 * under a pixel. reset clears the handler, the offsets and the active flag but leaves the
 * selection as it is.
 */
package game.touch;

import java.util.Hashtable;
import java.util.Vector;

import battle2.FloatingEffect;
import battle2.MapView;

import game.battle2.ActorPath;
import game.battle2.BattleScene;
import game.battle2.SceneController;

import npc.touch.TouchBase;

public class TouchState {

	public SceneController world;

	public short tileKind, tileFlag;

	public TouchBase touch;
	public boolean active;

	public FloatingEffect selected;

	public BattleScene parent;

	public ActorPath stage;

	public Vector sprites;
	public int offsetY, offsetX;

	public PathWalker screen;

	public Hashtable images;

	public MapView map;

	public byte mode;

	public TouchState(BattleScene spriteNPC, ActorPath screen,
			MapView map2, SceneController world,
			Hashtable images, Vector sprites) {
		map = map2;
		stage = screen;
		parent = spriteNPC;
		this.images = images;
		this.sprites = sprites;
		this.world = world;
	}

	public void setSelected(FloatingEffect StageEntity) {
		// Clearing with null hides the previous selection; replacing it with another effect leaves
		// the old one visible.
		if (selected != null && StageEntity == null) {
			selected.visible = false;
		}
		this.selected = StageEntity;
	}

	public final void updateTileAt(int pixelX, int pixelY) {
		// Uses the same mapping as the drag handler, an offset of three with 48-pixel tiles, but
		// without clamping; an out-of-range cell throws and is ignored, keeping the old values.
		byte gridX = (byte) (3 + (pixelY / 48));
		byte gridY = (byte) (3 + (pixelX / 48));
		try {
			tileKind = (short) (map.cells[gridX][gridY].col);
			tileFlag = (short) (map.cells[gridX][gridY].row);
		} catch (Exception e) {
		}
	}

	public void reset() {
		offsetX = 0;
		offsetY = 0;
		active = false;
		touch = null;

	}

}
