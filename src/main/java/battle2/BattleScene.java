package battle2;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import Object.ShowConnect;
import app.game.NetHandlerRegistry;
import app.game.NetReplyRegistry;
import app.lobby.RoleCreateScreen;
import app.topmenu.OnlineRewardButton;
import netPack.NetReply;
import app.net2.NpcDialogReply;
import app.graphics.BitmapGraphics;
import app.loading.GameMain;
import app.minimap.MapWindow;
import app.minimap.TeamHud;
import app.resources.ResourceHelper;
import app.sprite2.PlayerStatusHandler;
import app.tilemap.TileLayer;
import effect.CaishowConnect;
import game.GameCanvas;
import game.newhand.NewHandState;
import game.newhand.NewHandTutorial;
import d.r.newhand.task.TaskFlow;
import d.r.newhand.task.dialog.TaskScreen;
import d.r.newhand.equip.EquipFlow;
import d.r.newhand.equip.step.EquipStep;
import game.Screen2;
import game.ScreenManager;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.effect3.EffectPanel;
import game.sprite.ResourceLoader;
import game.sprite.SortedConnectList;
import map.mapcell.FormConnect;
import ui.rocker.RockerPad;

/**
 * The world scene: the map of the map data reply (27) with the roles on it and the HUD around it.
 * Its statics hold the world's shared state: the local player, the mini-map, the status handler,
 * the effect panel and the paint list.
 */
public class BattleScene extends Screen2 {

	/** The local player. */
	public static game.battle2.BattleScene gameData;

	/** The mini-map of the current map. */
	public static MapWindow hero;

	/** Decodes status packets; created and registered once, on the first start. */
	public static PlayerStatusHandler statusHandler;

	public static EffectPanel effectPanel;

	/** A target the hero is being led to; while set, the joystick sends no steps. */
	public static Object pendingTarget;

	/** The map's objects and roles in paint order (ascending max y), rebuilt on every paint. */
	public static SortedConnectList formationStore;

	public SceneController mapLogic;

	public TeamHud cameraView;

	public MapView map;

	/** The cover shown until the server has put the hero on the loaded map. */
	public ConnectStage stage;

	/** Back from a battle or a dialog: the same player on its current map. */
	public BattleScene(ConnectStage stage) {
		this(gameData, stage);
	}

	public BattleScene(game.battle2.BattleScene player, ConnectStage stage) {
		gameData = player;
		this.stage = stage;
		// stateB picks the tile sheet (map.png or mapb.png), originY and originZ are the columns and
		// rows, originX the map id.
		TileLayer tiles = new MapLoader().createMap(player.stateB);
		this.map = new MapView(tiles, player.originY, player.originZ, player.originX);
		if (ResourceHelper.listener == null) {
			ResourceHelper.listener = new ResourceLoader("object.dat");
		}
		this.map.imageCache = ResourceHelper.listener;
		formationStore = new SortedConnectList();
		this.map.painter = formationStore;
		player.mapData = this.map;
		// Where the map data put the role; the server's move (23) puts it there for good.
		player.col = player.rangeC;
		player.row = player.rangeD;
		if (hero == null) {
			hero = new MapWindow(GameCanvas.screenWidth - 8, 40, 24);
		}
		if (effectPanel == null) {
			effectPanel = new EffectPanel();
		}
		hero.mapLayer.mapInfo = player;
		hero.mapLayer.setLayer(player.stateB);
		hero.mapLayer.loadTile(player.originZ, player.originY, player.originX);
		hero.label = player.stateA == 0 ? StageNames.getZoneName(player.originX) : StageNames.getName(player.originX);
		this.mapLogic = new SceneController(player, this.map, formationStore);
		this.map.game = this.mapLogic;
		player.battle = this.mapLogic;
		this.cameraView = new TeamHud(player, this.mapLogic);
		player.uiLayer = this.cameraView;
		// The world's replies: the base ones, this scene's own, the status reply, the map data (27,
		// registered as the role's start registers it) and the NPCs' lines (a battle's end clears
		// every handler before it puts the world back).
		new NetHandlerRegistry();
		new NetReplyRegistry(this);
		if (statusHandler != null) {
			statusHandler.registerReply();
		}
		new RoleCreateScreen().mapData = player;
		// The top menu outlives the scene; its online reward button's countdown (156) as it registers it.
		for (Object button : TeamHud.miniMap.buttons) {
			if (button instanceof OnlineRewardButton) {
				NetReply reply = ((OnlineRewardButton) button).new RewardReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
			}
		}
		try {
			new NpcDialogReply(this.mapLogic, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Maps of types 3 and 4 come from the server (19), kept under RadMap or TowerMap; the others
		// are the files <id>.map. 23 then asks to be put on the map.
		if (player.stateA == 3 || player.stateA == 4) {
			this.map.loadCachedMap(player.originX);
		} else {
			this.map.loadMap(player.originX);
			try {
				GameMain.engineBridge.sendCommand((byte) 23);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLoaded() {
		if (this.stage != null) {
			ScreenManager.pushScreen(this.stage);
		}
	}

	/** Screen position of a map cell's left edge (the buffer keeps 3 cells left of the view). */
	public int cellX(int col) {
		return (col - this.map.viewStartCol - 3) * 48 + this.map.offsetX;
	}

	public int cellY(int row) {
		return (row - this.map.viewStartRow - 3) * 48 + this.map.offsetY;
	}

	@Override
	public void onUpdate() {
		MapView view = this.map;
		if (view.cells != null) {
			// Follows the hero: the buffer is re-centred and the cells that came into it are made,
			// each of them asking the server (22) for what stands on it.
			view.refreshView();
			MapView.MapCell[][] cells = view.cells;
			for (int r = 0; r < cells.length; r++) {
				for (int c = 0; c < cells[r].length; c++) {
					int row = view.viewStartRow + r;
					int col = view.viewStartCol + c;
					if (cells[r][c] == null && row >= 0 && col >= 0 && row < view.mapRows && col < view.mapCols) {
						cells[r][c] = view.new MapCell(row, col);
					}
				}
			}
			if (!view.dirtyCells.isEmpty()) {
				view.flushDirty();
			}
			view.clampScroll();
			if (this.stage != null) {
				// The hero stands on the map (23, which also let map refreshes through): the cover goes.
				ScreenManager.removeScreen(this.stage);
				this.stage = null;
				// The newbie tutorial's saved state is read on the first entry; a fresh role is
				// offered the tutorial.
				if (!NewHandState.loaded) {
					NewHandState.load();
					NewHandState.loaded = true;
					if (NewHandState.state == 1) {
						ScreenManager.pushScreen(new NewHandTutorial());
					}
				}
			}
			// Once the tutorial runs, its task guide begins at the high priest.
			if (NewHandState.isActive() && NewHandState.isBlocked((byte) 0) && TaskFlow.step == 0) {
				TaskFlow.start(new TaskScreen(this));
			}
			// Once its equipment part is on, the guide begins at the hero's portrait.
			if (NewHandState.isActive() && NewHandState.isBlocked((byte) 2) && EquipFlow.step == 0) {
				EquipFlow.start(new EquipStep(this));
			}
		}
		Vector animated = view.tileSet.cellList;
		for (int i = 0; i < animated.size(); i++) {
			((FormConnect) animated.elementAt(i)).run();
		}
		this.mapLogic.tick();
		Enumeration connects = view.connects.elements();
		while (connects.hasMoreElements()) {
			((ShowConnect) connects.nextElement()).run();
		}
		Vector effects = SceneController.effectLayer.items;
		for (int i = effects.size() - 1; i >= 0; i--) {
			if (((CaishowConnect) effects.elementAt(i)).isfinish()) {
				((CaishowConnect) effects.elementAt(i)).clean();
				effects.removeElementAt(i);
			}
		}
		// A handed-in task's mark (87) goes once it has played.
		if (effectPanel != null && effectPanel.effect != null && effectPanel.effect.finished) {
			effectPanel.onLoaded();
		}
		// Roles the server removed stay until their vanish mark is done.
		Enumeration removed = this.mapLogic.removedPlayers.keys();
		while (removed.hasMoreElements()) {
			Object key = removed.nextElement();
			RoleSprite role = (RoleSprite) this.mapLogic.removedPlayers.get(key);
			if (role.dieEffect == null || role.dieEffect.done) {
				this.mapLogic.removedPlayers.remove(key);
			} else {
				role.run();
			}
		}
		// Status packets (145) are queued by their reply and applied here, on the scene.
		if (statusHandler != null) {
			while (!statusHandler.pendingPackets.isEmpty()) {
				PlayerStatusHandler.PendingPacket packet = (PlayerStatusHandler.PendingPacket) statusHandler.pendingPackets.elementAt(0);
				statusHandler.pendingPackets.removeElementAt(0);
				statusHandler.handleStatusPacket(packet.stream, this);
			}
		}
		this.cameraView.movement();
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		MapView view = this.map;
		MapView.MapCell[][] cells = view.cells;
		if (cells == null) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// The ground, then what lies on it; both layers are 1-based tile indexes of the tile sheet.
		for (int r = 0; r < cells.length; r++) {
			for (int c = 0; c < cells[r].length; c++) {
				MapView.MapCell cell = cells[r][c];
				if (cell == null) {
					continue;
				}
				int x = (c - 3) * 48 + view.offsetX;
				int y = (r - 3) * 48 + view.offsetY;
				if (cell.backImage != null) {
					cell.backImage.paint(g, x, y);
				}
				if (cell.frontImage != null) {
					cell.frontImage.paint(g, x, y);
				}
			}
		}
		// Objects stand on the bottom of their cell; roles are laid out from their pixel position.
		SortedConnectList list = formationStore;
		list.items.removeAllElements();
		Enumeration connects = view.connects.elements();
		while (connects.hasMoreElements()) {
			ShowConnect connect = (ShowConnect) connects.nextElement();
			if (view.isConnectVisible(connect)) {
				connect.setsx(cellX(connect.getObjCol()));
				connect.setsy(cellY(connect.getObjRow() + 1));
				list.addSorted(connect);
			}
		}
		Enumeration roles = SceneController.playersById.elements();
		while (roles.hasMoreElements()) {
			addRole(list, (RoleSprite) roles.nextElement());
		}
		roles = this.mapLogic.removedPlayers.elements();
		while (roles.hasMoreElements()) {
			addRole(list, (RoleSprite) roles.nextElement());
		}
		list.paintAll(g);
		Vector effects = SceneController.effectLayer.items;
		for (int i = effects.size() - 1; i >= 0; i--) {
			CaishowConnect effect = (CaishowConnect) effects.elementAt(i);
			effect.setsx(cellX(effect.getObjCol()));
			effect.setsy(cellY(effect.getObjRow() + 1));
			effect.paint(g);
		}
		hero.paint(g);
		this.cameraView.paint(g);
		if (SceneController.touchOverlay != null) {
			SceneController.touchOverlay.paint(g);
		}
		if (effectPanel != null) {
			effectPanel.paint(g);
		}
	}

	public final void addRole(SortedConnectList list, RoleSprite role) {
		if (this.mapLogic.isFree(role) && role != gameData) {
			return;
		}
		role.layout(role.objX - (this.map.viewStartCol + 3) * 48 + this.map.offsetX, role.objY - (this.map.viewStartRow + 3) * 48 + this.map.offsetY);
		// Roles sort by the row they stand on (getmaxy), like the objects.
		role.baseRow = role.row;
		list.addSorted(role);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		RockerPad pad = this.cameraView.popupMenu;
		if (this.cameraView.contains(x, y)) {
			this.cameraView.pointerPressed(x, y);
		} else if (pad != null && pad.contains(x, y)) {
			pad.pointerPressed(x, y);
		} else if (hero.contains(x, y)) {
			hero.pointerPressed(x, y);
		} else {
			this.mapLogic.onTouchPress(x, y);
		}
	}

	/** While the joystick is held, the touch is its own: the map takes no drag or release of it. */
	@Override
	public void onPointerReleased(int x, int y) {
		RockerPad pad = this.cameraView.popupMenu;
		if (pad != null && pad.active) {
			pad.pointerReleased(x, y);
			return;
		}
		this.cameraView.pointerReleased(x, y);
		hero.pointerReleased(x, y);
		this.mapLogic.onTouchRelease(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		RockerPad pad = this.cameraView.popupMenu;
		if (pad != null && pad.active) {
			pad.pointerDragged(x, y);
			return;
		}
		this.cameraView.pointerDragged(x, y);
		this.mapLogic.onTouchDrag(x, y, (byte) 0);
	}
}
