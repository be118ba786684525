package battle2;

import app.minimap.MapWindow;
import app.minimap.TeamHud;
import app.sprite2.PlayerStatusHandler;
import game.Screen2;
import game.battle2.SceneController;
import game.effect3.EffectPanel;

/**
 * The world scene. Its statics hold the world's shared state: the local player, the mini-map,
 * the status handler and the effect panel.
 */
public class BattleScene extends Screen2 {

	/** The local player. */
	public static game.battle2.BattleScene gameData;

	/** The mini-map of the current map. */
	public static MapWindow hero;

	/** Decodes status packets; created and registered once, on the first start. */
	public static PlayerStatusHandler statusHandler;

	public static EffectPanel effectPanel;

	public SceneController mapLogic;

	public TeamHud cameraView;

	public MapView map;

	public ConnectStage stage;

	public BattleScene(game.battle2.BattleScene player, ConnectStage stage) {
		gameData = player;
		this.stage = stage;
	}
}
