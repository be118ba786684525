/*
 * Runs one battle screen for a player or a spectator. The constructor loads the saved auto-battle
 * choice and builds the field renderer. onLoaded indexes the actors, builds the HUD panels and
 * registers the inner reply handlers on the engine bridge. Server replies pass through those
 * handlers, and applyBattleState feeds round streams to the renderer and sets pendingSync.
 * onUpdate clears that flag once the renderer is idle and moves phase from 0 (command rounds)
 * through 1 to 2 (result countdown). endBattle then tears everything down once, writes HP/MP back
 * to the squad, clears every handler and replaces the root screen.
 */
package app.battle;

import HD.battle.ui.menulistbar.functionMenu.AutoCloseConnect;

import android.graphics.Matrix;

import battle.ShowConnect;
import battle.UnBigConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

import ysj.main.GameActivity;

import effect.anim.EffectAnimation;
import app.game.NetHandlerRegistry;
import game.battle.data.BattleRecord;
import game.battle.data.BattleUnit;
import game.battle.data.SelectCache;
import app.battle.effect.role.AuraEffect;
import app.battle.effect.role.ReadyEffect;
import app.battle.hud.BattleMenuHolder;
import app.battle.hud.BattleNameList;
import battle.menu.ui.ToggleMenuItem;
import battle.ui.menu.AutoBattleMenuItem;
import battle.ui.menu.ExitMenuItem;
import app.game.result.ResultScreen;
import game.unit.Unit;
import app.minimap.MainPanel;
import app.minimap.TeamHud;
import app.minimap.TeamPanel;
import app.digits.SpacedDigitDisplay;
import app.screen.BlankScene;
import app.screen.InputScene;
import app.data.StatusHandler;
import game.ui.ImageCache;
import app.ui2.ArchiveReader;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.util.TextUtil;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.monster.MonsterView;
import app.loading.GameMain;
import game.battle2.RoleSprite;
import battle3.GameSpeed;
import battle3.SpeedControl;
import battle.automove.AutoBattleController;
import battle.automove.BannerPanel;
import app.eat.EatHolder;
import app.asset.SelectArrow;
import app.graphics.BitmapGraphics;
import app3.ActorState;
import app3.AnimFrames;
import app3.BattleHud;
import app3.HpBar;
import app3.Popup;
import app3.BattleField;
import app3.BattleRoleSprite;
import app3.ShowState;
import battle.action.EscapeAction;
import battle.action.ItemUseAction;
import app.data.SettingStore;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import app.game2.GameView;

public class BattleScene extends Screen2 {
	/**
	 * The player's own sprite, looked up by gameData.roleCode in onLoaded. It stays null in
	 * spectator mode, so refreshHpMp and markRunAway, which read its site direction, only work in
	 * a player scene.
	 */
	public BattleRoleSprite selfUnit;
	public BattleRecord battleData;
	public BattleField battleRenderer;
	/**
	 * Maps a String unit code to its BattleRoleSprite. It is copied from the renderer's actorsById
	 * at load and then kept separately: UnitRemoveReply removes entries here, and endBattle clears
	 * the renderer's own table.
	 */
	public Hashtable unitsByCode;
	/**
	 * Open menus, each cast to AutoCloseConnect. The last element answers canselect, and
	 * closeAllMenus walks the stack from the top down.
	 */
	public Vector menuStack;
	public BattleMenuHolder hudController;
	public SpacedDigitDisplay countdownView;
	/**
	 * Seconds left in the command countdown. BattleReadyReply sets it, and onUpdate takes one off
	 * per elapsed second; at zero the scene sends command 111 with value 0 by itself.
	 */
	public byte countdownSeconds;
	public long countdownStart;
	public long lastTick;

	public boolean spectator;
	public boolean hasRemoteSite;
	/**
	 * 2 while a received round stream is pending, 0 once onUpdate has applied that round, and 1
	 * after BattleReadyReply opens a round. onPaint arms the waiting hint only when it is 0.
	 */
	public byte waitState;
	public boolean isHost;
	/**
	 * 0 while rounds are played, 1 for exactly one frame while the scene switches to the result
	 * view, and 2 while the result countdown runs toward endBattle.
	 */
	public byte phase;
	/**
	 * Set by applyBattleState and consumed by onUpdate once the renderer reports idle, so a round
	 * is only acted on after its animation has finished.
	 */
	public boolean pendingSync;
	/**
	 * Set by either map info reply. In phase 0 it moves the scene to phase 1 once no sync is
	 * pending; in spectator mode onPaint ends the battle once it is set.
	 */
	public boolean roundStarted;
	/**
	 * Guards endBattle so its teardown and screen replacement run at most once, even though
	 * several paths (update, tap, paint) call it.
	 */
	public boolean battleEnded;

	public MainPanel actionBar;
	public AutoBattleMenuItem menuButton;
	public SelectCache pointerState;
	public TeamPanel bottomMenu;
	public BannerPanel spectateLabel;
	public ResultScreen fightView;
	public BattleNameList playerPanel;
	public AutoBattleController tutorialView;
	public ExitButton exitButton;
	public boolean exitPressed;
	public Vector chatMessages;
	/**
	 * Read from reply 185 after each replayed round. For a host spectator, onUpdate requests the
	 * next rank while ourRank is below maxRank and sends value 3 once it is not.
	 */
	public byte ourRank;
	public byte maxRank;
	/**
	 * Static auto-battle choice. The static block sets it to -1, meaning none; any value of 0 or
	 * more is sent automatically by BattleReadyReply, and endBattle saves it under "Jbattleauto".
	 */
	public static byte autoBattleFlag;
	/**
	 * Codes already handled by markRunAway in squad mode, so each escaping member triggers the
	 * team panel rebuild only once.
	 */
	public Hashtable runAwayUnits;
	public InputScene cachedMenu;
	/**
	 * Speed settings shared by every battle; onLoaded clamps its index to the maximum the current
	 * map allows.
	 */
	public static GameSpeed sharedConfig;
	public SpeedControl exitMenu;
	public WaitingHint waitingHint;

	public BattleScene(BattleRecord battleRecord, boolean isVideo, boolean isStart) {
		// The stored choice replaces the static default only when the key exists. A paused auto
		// controller then forces the flag to 1, overriding both the default and the stored value.
		if (SettingStore.hasKey("Jbattleauto")) {
			autoBattleFlag = (byte) SettingStore.getInt("Jbattleauto", 1);
		}
		if (AutoBattleController.paused) {
			autoBattleFlag = 1;
		}
		this.battleData = battleRecord;
		this.battleRenderer = new BattleField(this.battleData, isVideo);
		this.spectator = isVideo;
		this.isHost = isStart;
	}

	/**
	 * Must run before onUpdate, onPaint or any reply handler, because those read unitsByCode,
	 * menuStack and the HUD objects created here. Every handler is registered before command 110
	 * is sent, and the spectator replay and exit button come last.
	 */
	@Override
	public void onLoaded() {
		new NetHandlerRegistry();
		GameSpeed speed = sharedConfig;
		String mapName = battle2.BattleScene.hero.label;
		// A hero label containing the marker text unlocks every speed step, and any other map
		// allows only index 0 or 1. For example, a speeds array of length 4 gives maxIndex 3; on
		// another map a saved index of 3 is clamped to 1 on the next line.
		if (mapName != null && mapName.indexOf("圣塔") != -1) {
			speed.maxIndex = speed.speeds.length - 1;
		} else {
			speed.maxIndex = 1;
		}
		// The clamped index is written back to the shared config, and the chosen speed becomes the
		// canvas frame interval.
		int index = speed.index = Math.min(speed.index, speed.maxIndex);
		speed.speed = speed.speeds[index];
		GameCanvas.frameInterval = sharedConfig.speed;
		// Spectators get no waiting hint; onPaint checks it for null before arming or drawing it.
		if (!this.spectator) {
			this.waitingHint = new WaitingHint("正在等待其他玩家");
		}
		this.chatMessages = new Vector();
		this.unitsByCode = new Hashtable();
		this.runAwayUnits = new Hashtable();
		if (!this.spectator) {
			Enumeration keys = this.battleRenderer.actorsById.keys();
			// The own actor's site direction splits the field. Actors with the same direction are
			// locked, and any actor with another direction sets hasRemoteSite. BattleReadyReply
			// reads that flag: without any such actor it sends command 111 with 0 at once instead
			// of waiting for input.
			byte siteDirect = ((BattleRoleSprite) this.battleRenderer.actorsById.get(String.valueOf(battle2.BattleScene.gameData.roleCode))).getSiteDirect();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				this.unitsByCode.put(key, this.battleRenderer.actorsById.get(key));
				BattleRoleSprite unit = (BattleRoleSprite) this.battleRenderer.actorsById.get(key);
				if (unit.getSiteDirect() == siteDirect) {
					unit.setLocked(true);
					continue;
				}
				unit.setLocked(false);
				this.hasRemoteSite = true;
			}
			(this.selfUnit = (BattleRoleSprite) this.unitsByCode.get(String.valueOf(battle2.BattleScene.gameData.roleCode))).setHighlight(battle2.BattleScene.gameData.barColor);
			this.hudController = new BattleMenuHolder(this);
		} else {
			Enumeration keys = this.battleRenderer.actorsById.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				this.unitsByCode.put(key, this.battleRenderer.actorsById.get(key));
			}
		}
		this.menuStack = new Vector();
		BattleUnit[] units = this.battleData.units;

		if (!this.spectator) {
			// The name list sits along the bottom-left edge, 215 by 36, anchored 20 pixels above
			// the bottom.
			this.playerPanel = new BattleNameList(this, this.battleRenderer.actorsById, 0,
					GameCanvas.screenHeight - 20, 215, 36);
		}

		this.pointerState = new SelectCache();
		if (!this.spectator) {
			// The team panel lists every same-direction actor except self. With a squad, only
			// side-0 actors join; without one, all of them do.
			this.bottomMenu = new TeamPanel(this.selfUnit, 10, 10, 20);
			Enumeration members = this.unitsByCode.elements();
			while (members.hasMoreElements()) {
				BattleRoleSprite unit = (BattleRoleSprite) members.nextElement();
				if (unit.getSiteDirect() == this.selfUnit.getSiteDirect() && unit.getCode() != this.selfUnit.getCode()) {
					if (battle2.BattleScene.gameData.squad != null) {
						if (unit.getSide() == 0) {
							this.bottomMenu.addMember(unit);
						}
						continue;
					}
					this.bottomMenu.addMember(unit);
				}
			}
			this.bottomMenu.arrowHidden = true;
			TeamPanel.expanded = true;
			this.actionBar = new MainPanel();
			// The action bar lists the record's main unit first, then every other unit of the same
			// camp in record order.
			Vector allies = new Vector();
			allies.add(this.battleData.mainUnit);

			for (int i = 0; i < units.length; i++) {
				byte camp = units[i].camp;
				BattleUnit mainUnit = this.battleData.mainUnit;
				if (camp == mainUnit.camp && units[i] != mainUnit) {
					allies.add(units[i]);
				}
			}

			MainPanel panel = this.actionBar;
			// The list is emptied first so only this battle's allies show, even if the panel held
			// earlier entries.
			panel.list.clear();
			for (int i = 0; i < allies.size(); i++) {
				BattleUnit ally = (BattleUnit) allies.elementAt(i);
				panel.list.addChild(panel.new HeroItem(ally));
			}
		}
		// Every side-0 actor gets an aura effect in both modes. A spectator re-adds it after each
		// replayed round, because applyBattleState clears unit effects.
		Enumeration all = this.unitsByCode.elements();
		while (all.hasMoreElements()) {
			BattleRoleSprite unit = (BattleRoleSprite) all.nextElement();
			if (unit.getSide() == 0) {
				unit.loadingManager.upperEffects.addElement(new AuraEffect());
			}
		}
		this.menuButton = new AutoBattleMenuItem(this, "battle_menu_7.png", GameCanvas.screenWidth - 10,
				GameCanvas.screenHeight - 10, 40);
		// The formation store is emptied here and again in endBattle, so it holds only entries
		// added during this battle.
		battle2.BattleScene.formationStore.items.clear();
		// Handlers are stored under their getKey string, so a later put with the same key replaces
		// the earlier one. Keys 111, 112, 27, 76, 142, 140, 139, 113, 149, 115, 208, 117 and 185
		// are registered here, plus 190 below.
		NetReply reply = new BattleReadyReply();
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
		NetReply reply1 = new BattleResumeReply();
		GameMain.engineBridge.handlers.put(reply1.getKey(), reply1);
		NetReply reply2 = new MapInfoShortReply();
		GameMain.engineBridge.handlers.put(reply2.getKey(), reply2);
		NetReply reply3 = new MapInfoReply();
		GameMain.engineBridge.handlers.put(reply3.getKey(), reply3);
		NetReply reply4 = new EnergyReply();
		GameMain.engineBridge.handlers.put(reply4.getKey(), reply4);
		NetReply reply5 = new ChatMessageReply();
		GameMain.engineBridge.handlers.put(reply5.getKey(), reply5);
		NetReply reply6 = new SkillBarReply();
		GameMain.engineBridge.handlers.put(reply6.getKey(), reply6);
		NetReply reply7 = new UnitRemoveReply();
		GameMain.engineBridge.handlers.put(reply7.getKey(), reply7);
		NetReply reply8 = new UnitSpawnReply();
		GameMain.engineBridge.handlers.put(reply8.getKey(), reply8);
		NetReply reply9 = new BattleStatusReply();
		GameMain.engineBridge.handlers.put(reply9.getKey(), reply9);
		NetReply reply10 = new BattleSyncReply();
		GameMain.engineBridge.handlers.put(reply10.getKey(), reply10);
		NetReply reply11 = new BattleStartReply();
		GameMain.engineBridge.handlers.put(reply11.getKey(), reply11);
		NetReply reply12 = new ExitReplyA();
		GameMain.engineBridge.handlers.put(reply12.getKey(), reply12);
		// key 190 is accepted and ignored
		NetReply reply13 = new NetReply() {
			@Override
			public String getKey() {
				return String.valueOf(190);
			}

			@Override
			public void readData(ByteArrayInputStream stream) {
			}
		};
		GameMain.engineBridge.handlers.put(reply13.getKey(), reply13);
		new StatusHandler();
		if (!this.spectator) {
			try {
				// Only players send command 110; an IOException is printed and setup continues.
				GameMain.engineBridge.sendCommand((byte) 110);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Cleared for the battle; endBattle sets it back to true.
		battle2.BattleScene.gameData.dirty2 = false;
		if (!this.spectator) {
			this.refreshHpMp();
		}
		// Stores 1 under "Settings" when the record's side is 7, and 0 for any other side.
		if (this.battleData.side == 7) {
			SettingStore.putInt("Settings", 1, 2);
		} else {
			SettingStore.putInt("Settings", 0, 2);
		}
		// A blank loading screen is pushed only if none is active. BattleReadyReply or phase 1
		// closes it through UiHelper.closeLoading.
		if (UiHelper.loadingScreen == null) {
			ScreenManager.pushScreen(UiHelper.loadingScreen = new BlankScene(false));
		}
		// A paused auto controller is resumed exactly once: it is enabled, the pause is cleared,
		// and a new controller is kept to draw its banner in onPaint.
		if (AutoBattleController.paused) {
			AutoBattleController.enabled = true;
			AutoBattleController.paused = false;
			this.tutorialView = new AutoBattleController();
		}
		if (!this.spectator && GameActivity.game != null) {
			this.exitMenu = new SpeedControl();
		}
		if (this.spectator) {
			// A host spectator requests the first recorded round with packet -71 carrying bytes 2
			// and 0; onUpdate requests later ranks after each replay finishes.
			if (this.isHost) {
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream output = new DataOutputStream(bytes);
					output.writeByte(2);
					output.writeByte(0);
					GameMain.engineBridge.sendPacket((byte) -71, bytes.toByteArray());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// replay the battle packets buffered before this scene was shown
				Enumeration saved = battle2.BattleScene.statusHandler.queuedStreams.elements();
				while (saved.hasMoreElements()) {
					this.applyBattleState((ByteArrayInputStream) saved.nextElement());
				}
				// The queue is emptied after replay so the same streams cannot be applied twice.
				// Command 117 is then sent.
				Vector entries = battle2.BattleScene.statusHandler.queuedStreams;
				if (entries != null) {
					entries.removeAllElements();
				}
				try {
					GameMain.engineBridge.sendCommand((byte) 117);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			((ToggleMenuItem) (this.exitButton = new ExitButton(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10, 40)).topTag).centered = true;
			this.spectateLabel = new BannerPanel("● 观战");
		}
		TeamHud.sharedBadge.resetScroll();
	}

	@Override
	public void onRemoved() {
		// Only the team panel flags are restored here. The rest of the battle state is released by
		// endBattle, not by removal.
		TeamPanel teamPanel = this.bottomMenu;
		if (teamPanel != null) {
			teamPanel.arrowHidden = false;
			TeamPanel.expanded = false;
		}
	}

	/**
	 * Per-frame logic. It returns at once after endBattle has nulled the renderer. Any exception,
	 * including an IOException from a send, is printed and the frame ends, so the next frame runs
	 * again.
	 */
	@Override
	public void onUpdate() {
		try {
			if (this.battleRenderer == null) {
				return;
			}
			this.battleRenderer.runPending();
			if (!this.spectator) {
				this.hudController.menu.movement();
				switch (this.phase) {
					case 0: {
						// Once a received round has finished animating, each unit's temporary
						// HP/MP become its shown values and the bars are rebuilt. If a map info
						// reply has arrived, phase 1 follows. Otherwise the loading screen is
						// reopened unless self is inactive, and command 112 asks for the next
						// round.
						if (this.pendingSync && this.battleRenderer.isIdle()) {
							this.waitState = 0;
							Enumeration units = this.unitsByCode.elements();
							while (units.hasMoreElements()) {
								BattleRoleSprite unit = (BattleRoleSprite) units.nextElement();
								unit.setHp(unit.getTmpHP());
								unit.setMp(unit.getTmpMP());
							}
							this.refreshHpMp();
							if (this.roundStarted) {
								this.phase = 1;
							} else {
								if (!this.selfUnit.isInactive() && UiHelper.loadingScreen == null) {
									ScreenManager.pushScreen(UiHelper.loadingScreen = new BlankScene(false));
								}
								this.pendingSync = false;
								GameMain.engineBridge.sendCommand((byte) 112);
							}
						} else if (this.roundStarted && !this.pendingSync && this.battleRenderer.isIdle()) {
							if (this.countdownView != null) {
								this.countdownView = null;
							}
							this.phase = 1;
						}
						break;
					}
					case 1: {
						// Phase 1 lasts one frame: it closes loading and every menu and pushes a
						// null screen. If the InputScene has been initialized, the cached one is
						// shown again, created on first use.
						this.phase = 2;
						this.lastTick = System.currentTimeMillis();
						UiHelper.closeLoading();
						this.closeAllMenus();
						ScreenManager.pushScreen(null);
						if (InputScene.initialized) {
							if (this.cachedMenu == null) {
								this.cachedMenu = new InputScene();
							}
							ScreenManager.pushScreen(null);
							ScreenManager.pushScreen(this.cachedMenu);
						}
						break;
					}
					case 2: {
						// Without a squad or auto battle, the result view advances once per
						// second. While more than 1 second shows, tick is called. At 1 or less: no
						// view ends the battle, unfinished counts are synced, and a finished flag
						// ends the battle; otherwise the flag is set, so the battle ends one
						// second later.
						if (battle2.BattleScene.gameData.squad == null && !AutoBattleController.enabled) {
							if (System.currentTimeMillis() - this.lastTick > 1000L) {
								this.lastTick = System.currentTimeMillis();
								if (this.fightView == null || this.fightView.countdown.seconds <= 1) {
									if (this.fightView == null) {
										this.endBattle();
									} else if (!this.fightView.isfinish()) {
										this.fightView.syncCounts();
									} else if (this.fightView.countdown.finished) {
										this.endBattle();
									} else {
										this.fightView.countdown.finished = true;
									}
									return;
								}
								this.fightView.countdown.tick();
							}
						} else if (this.fightView == null) {
							this.endBattle();
						} else {
							this.fightView.syncCounts();
							this.fightView.countdown.finished = true;
							if (this.fightView.countdown.finished) {
								this.endBattle();
							}
						}
						break;
					}
				}
				// Each full second takes one off and redisplays the value padded to two digits: 10
				// becomes "09" and 12 becomes "11". At zero, the menus close, the HUD collapses
				// and closes, command 111 with 0 is sent, and the countdown view is dropped.
				if (this.countdownView != null && System.currentTimeMillis() - this.countdownStart >= 1000L) {
					if (this.countdownSeconds > 0) {
						this.countdownStart = System.currentTimeMillis();
						byte seconds = (byte) (this.countdownSeconds - 1);
						this.countdownSeconds = seconds;
						this.countdownView.setText(seconds / 10 == 0 ? "0" + (int) this.countdownSeconds : String.valueOf(seconds));
					} else {
						this.closeAllMenus();
						this.hudController.menu.collapse();
						this.hudController.menu.open = false;
						GameMain.engineBridge.sendByteValue((byte) 111, (byte) 0);
						this.countdownView = null;
					}
				}
			}
			// While a round is pending, menus are closed every frame, so no command menu stays
			// open during playback.
			if (this.pendingSync) {
				this.closeAllMenus();
			}
			// After a replayed round finishes animating, a host requests the next rank or sends
			// value 3 once ourRank reaches maxRank. A non-host re-adds auras to active side-0
			// units, because applyBattleState cleared their effects.
			if (this.spectator && this.pendingSync && this.battleRenderer.isIdle()) {
				this.pendingSync = false;
				if (this.isHost) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream output = new DataOutputStream(bytes);
					if (this.ourRank < this.maxRank) {
						output.writeByte(2);
						output.writeByte(this.ourRank);
						GameMain.engineBridge.sendPacket((byte) -71, bytes.toByteArray());
					} else {
						GameMain.engineBridge.sendByteValue((byte) -71, (byte) 3);
					}
				} else {
					Enumeration units = this.unitsByCode.elements();
					while (units.hasMoreElements()) {
						BattleRoleSprite unit = (BattleRoleSprite) units.nextElement();
						if (unit.getSide() == 0 && !unit.isInactive()) {
							unit.loadingManager.upperEffects.addElement(new AuraEffect());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to the top open menu, and returns false when no menu is open.
	 */
	public boolean canselect() {
		if (!this.menuStack.isEmpty()) {
			return ((AutoCloseConnect) this.menuStack.lastElement()).canselect();
		}
		return false;
	}

	/**
	 * One-shot teardown that hands the game back to a new root screen. Callers must not touch the
	 * renderer, HUD or selfUnit afterwards, because all three become null.
	 */
	public final void endBattle() {
		if (this.battleEnded) {
			return;
		}
		this.battleEnded = true;
		// Players copy battle HP/MP into the squad member whose roleCode matches, raising 0 to 1.
		// For example, a unit ending at 0 HP is stored as 1, and one at 250 is stored as 250 after
		// the cast to short.
		if (!this.spectator) {
			// write the battle HP/MP back into the squad members
			Enumeration units = this.unitsByCode.elements();
			while (units.hasMoreElements()) {
				BattleRoleSprite unit = (BattleRoleSprite) units.nextElement();
				// Without a squad there is nothing to write back, so the loop stops at its first
				// unit.
				if (battle2.BattleScene.gameData.squad == null) {
					break;
				}
				for (byte i = 0; i < battle2.BattleScene.gameData.squad.size(); i++) {
					if (battle2.BattleScene.gameData.squad.getMember(i).roleCode == unit.getCode()) {
						if (unit.getHp() == 0) {
							battle2.BattleScene.gameData.squad.getMember(i).hp = 1;
						} else {
							battle2.BattleScene.gameData.squad.getMember(i).hp = (short) unit.getHp();
						}
						if (unit.getMp() == 0) {
							battle2.BattleScene.gameData.squad.getMember(i).mp = 1;
						} else {
							battle2.BattleScene.gameData.squad.getMember(i).mp = (short) unit.getMp();
						}
					}
				}
			}
		}
		battle2.BattleScene.gameData.clearFlag(0);
		battle2.BattleScene.gameData.clearFlag(3);
		BattleField field = this.battleRenderer;
		// Renderer teardown is wrapped so an exception is only printed and the HUD release, avatar
		// rebuild and screen change below still run.
		try {
			field.terrain.clear();
			field.hud.hitList.removeAllElements();
			field.hud = null;
			EffectAnimation.cache.dispose();
			if (MonsterView.imageCache != null) {
				MonsterView.imageCache.cache.clear();
			}
			ImageCache.closeImageFile(12);
			ImageCache.closeImageFile(23);
			field.fieldImage = null;
			field.graphics = null;
			field.stageMatrix = null;
			field.actorsOnField.removeAllElements();
			field.actorsOnField = null;
			field.frontActors.removeAllElements();
			field.frontActors = null;
			field.roleList.removeAllElements();
			field.roleList = null;
			field.runnables.removeAllElements();
			field.runnables = null;
			field.actionQueue.removeAllElements();
			field.actionQueue = null;
			field.pendingEvents.removeAllElements();
			field.pendingEvents = null;
			field.actorsById.clear();
			field.actorsById = null;
			field.stageLogic = null;
			field.stageState = null;
			BattleField.pendingStages.removeAllElements();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nulling the renderer makes onUpdate return at its first check from now on.
		this.battleRenderer = null;
		if (!this.spectator) {
			// The HUD, countdown and result view each get onLoaded called before they are dropped.
			this.hudController.onLoaded();
			this.hudController = null;
		}
		if (this.countdownView != null) {
			this.countdownView.onLoaded();
			this.countdownView = null;
		}
		if (this.fightView != null) {
			this.fightView.onLoaded();
			this.fightView = null;
		}
		this.selfUnit = null;
		// With a squad, every member's avatar is rebuilt and its eat holder cleared, and the first
		// member's chat bubble is cleared. Otherwise the role itself and every entry of its units
		// list are rebuilt.
		RoleSprite role = battle2.BattleScene.gameData;
		if (role.squad != null) {
			for (byte i = 0; i < battle2.BattleScene.gameData.squad.size(); i++) {
				battle2.BattleScene.gameData.squad.getMember(i).rebuildAvatar();
				battle2.BattleScene.gameData.squad.getMember(i).setEatHolder((EatHolder) null);
			}
			battle2.BattleScene.gameData.squad.getMember(0).setChatBubble((SelectArrow) null);
		} else {
			role.rebuildAvatar();
			battle2.BattleScene.gameData.setEatHolder((EatHolder) null);
			Vector sideList = battle2.BattleScene.gameData.units;
			if (sideList != null) {
				Enumeration sides = sideList.elements();
				while (sides.hasMoreElements()) {
					((RoleSprite) sides.nextElement()).rebuildAvatar();
				}
			}
		}
		battle2.BattleScene.gameData.dirty2 = true;
		if (BattleField.logBuffer != null) {
			BattleField.logBuffer = null;
		}
		// Every registered reply handler is removed, not only this scene's. The auto choice is
		// then saved, and a new connect stage becomes the root screen.
		GameMain.engineBridge.handlers.clear();
		System.gc();
		SettingStore.putInt("Jbattleauto", autoBattleFlag, 1);
		battle2.BattleScene.formationStore.items.clear();
		ScreenManager.setRoot(new battle2.BattleScene(new battle2.ConnectStage(1)));
		// The cached InputScene is pushed over the new root only when InputScene has been
		// initialized, and it is created if none was cached.
		if (InputScene.initialized) {
			if (this.cachedMenu == null) {
				this.cachedMenu = new InputScene();
			}
			ScreenManager.pushScreen(this.cachedMenu);
		}
	}

	public void resetHud() {
		this.hudController.menu.collapse();
	}

	/**
	 * Removes effects from every indexed unit. applyBattleState calls it before each round, and
	 * BattleReadyReply calls it for players when a command round opens.
	 */
	public final void clearUnitEffects() {
		Enumeration units = this.unitsByCode.elements();
		while (units.hasMoreElements()) {
			((BattleRoleSprite) units.nextElement()).loadingManager.clearEffects();
		}
	}

	/**
	 * Releases the countdown view with onLoaded and drops it; it has no effect when no countdown
	 * is shown.
	 */
	public void cancelCountdown() {
		if (this.countdownView != null) {
			this.countdownView.onLoaded();
			this.countdownView = null;
		}
	}

	/**
	 * For each actor on self's site direction, this reuses or creates an HpBar and scales its HP
	 * and MP matrices horizontally by current over max, with negative ratios raised to 0. For
	 * example, 30 of 120 HP gives a scale of 0.25. A null selfUnit makes it throw.
	 */
	public final void refreshHpMp() {
		Enumeration units = this.unitsByCode.elements();
		while (units.hasMoreElements()) {
			BattleRoleSprite unit = (BattleRoleSprite) units.nextElement();
			if (unit.getSiteDirect() != this.selfUnit.getSiteDirect()) {
				continue;
			}
			HpBar bar = unit.getShadow();
			// applyBattleState nulls every bar, so the first refresh after a round creates new
			// ones.
			if (bar == null) {
				bar = new HpBar();
			}
			int hp = unit.getHp();
			int hpMax = unit.getHpMax();
			if (bar.hpMatrix == null) {
				bar.hpMatrix = new Matrix();
			}
			float hpRatio = (float) hp / hpMax;
			if (hpRatio < 0.0F) {
				hpRatio = 0.0F;
			}
			bar.hpMatrix.setScale(hpRatio, 1.0F);
			int mp = unit.getMp();
			int mpMax = unit.getMpMax();
			if (bar.mpMatrix == null) {
				bar.mpMatrix = new Matrix();
			}
			float mpRatio = (float) mp / mpMax;
			if (mpRatio < 0.0F) {
				mpRatio = 0.0F;
			}
			bar.mpMatrix.setScale(mpRatio, 1.0F);
			unit.setShadow(bar);
		}
	}

	/**
	 * Looks for one ally other than self who has run away. With a squad, only a side-0 unit not
	 * yet in runAwayUnits counts, and it is recorded there. Without a squad, any escaped unit not
	 * of type 2 counts. Only the first match is handled per call.
	 */
	public final void markRunAway() {
		Enumeration units = this.unitsByCode.elements();
		boolean found = false;
		while (units.hasMoreElements()) {
			BattleRoleSprite unit = (BattleRoleSprite) units.nextElement();
			if (unit.getSiteDirect() != this.selfUnit.getSiteDirect() || unit.getCode() == this.selfUnit.getCode()) {
				continue;
			}
			if (battle2.BattleScene.gameData.squad != null) {
				if (unit.getSide() != 0 || !unit.isRunAwary() || this.runAwayUnits.containsKey(String.valueOf(unit.getCode()))) {
					continue;
				}
				this.runAwayUnits.put(String.valueOf(unit.getCode()), String.valueOf(unit.getCode()));
			} else if (!unit.isRunAwary() || unit.getType() == 2) {
				continue;
			}
			found = true;
			break;
		}
		// The team panel is rebuilt. remaining counts same-direction, side-0, non-escaped actors
		// including self, and only when a squad exists. If more than one remains, only side-0
		// non-escaped allies are listed; otherwise every non-escaped ally is. For example, self
		// plus two side-0 members with one escaped gives remaining 2 when self is side 0.
		if (found) {
			this.bottomMenu.clearMembers();
			byte remaining = 0;
			Enumeration counted = this.unitsByCode.elements();
			while (counted.hasMoreElements()) {
				BattleRoleSprite unit = (BattleRoleSprite) counted.nextElement();
				if (unit.getSiteDirect() == this.selfUnit.getSiteDirect() && battle2.BattleScene.gameData.squad != null && unit.getSide() == 0 && !unit.isRunAwary()) {
					remaining++;
				}
			}
			Enumeration members = this.unitsByCode.elements();
			while (members.hasMoreElements()) {
				BattleRoleSprite unit = (BattleRoleSprite) members.nextElement();
				if (unit.getSiteDirect() != this.selfUnit.getSiteDirect() || unit.getCode() == this.selfUnit.getCode()) {
					continue;
				}
				if (battle2.BattleScene.gameData.squad != null && remaining > 1) {
					if (unit.getSide() == 0 && !unit.isRunAwary()) {
						this.bottomMenu.addMember(unit);
					}
					continue;
				}
				if (!unit.isRunAwary()) {
					this.bottomMenu.addMember(unit);
				}
			}
		}
	}

	public void closeAllMenus() {
		if (this.menuStack.isEmpty()) {
			return;
		}
		// Walking from the top down keeps lower indices valid if an autoclose removes its own
		// entry from the end of the stack.
		for (int i = this.menuStack.size() - 1; i >= 0; --i) {
			((AutoCloseConnect) this.menuStack.elementAt(i)).autoclose();
		}
	}

	/**
	 * Taps go to the first control that claims them: the speed control (which only records the
	 * press), the action bar, then the shared badge. Only after those do the team panel and the
	 * phase handling run. Spectators only get the exit button.
	 */
	@Override
	public void onPointerPressed(int x, int y) {
		if (!this.spectator) {
			SpeedControl control = this.exitMenu;
			if (control != null && control.contains(x, y)) {
				this.exitMenu.pressed = true;
				return;
			}
		}
		// The action bar exists only for players, so spectator mode must be tested before contains
		// is called.
		if (!this.spectator && this.actionBar.contains(x, y)) {
			this.actionBar.pointerPressed(x, y);
			return;
		}
		if (TeamHud.sharedBadge.contains(x, y)) {
			TeamHud.sharedBadge.pointerPressed(x, y);
			return;
		}
		if (!this.spectator) {
			if (this.bottomMenu.contains(x, y)) {
				this.bottomMenu.pointerPressed(x, y);
			}
			switch (this.phase) {
				case 0: {
					// The command menu takes presses only while a countdown runs and no round is
					// pending.
					if (this.countdownView != null && !this.pendingSync) {
						this.hudController.menu.pointerPressed(x, y);
					}
					if (this.menuButton.collide(x, y)) {
						this.menuButton.push(true);
					}
					break;
				}
				// In the result phase a tap speeds the end: the first tap syncs counts and sets
				// finished, and a tap after that ends the battle. With no result view, any tap
				// ends it.
				case 2: {
					if (this.fightView != null) {
						if (this.fightView.isfinish() && this.fightView.countdown.finished) {
							this.endBattle();
						} else if (this.fightView.countdown.finished) {
							this.endBattle();
						} else {
							this.fightView.syncCounts();
							this.fightView.countdown.finished = true;
						}
					} else {
						this.endBattle();
					}
					break;
				}
			}
		} else if (this.exitButton.collide(x, y)) {
			this.exitButton.push(true);
		}
	}

	/**
	 * The speed control acts only when the release lands inside a control that was pressed. Its
	 * press flag is reset and the event consumed either way. The team panel receives every
	 * release, even outside its bounds, so it can end its own drag or press.
	 */
	@Override
	public void onPointerReleased(int x, int y) {
		if (!this.spectator) {
			SpeedControl control = this.exitMenu;
			if (control != null && control.pressed) {
				if (control.contains(x, y)) {
					this.exitMenu.action();
				}
				this.exitMenu.pressed = false;
				return;
			}
		}
		if (!this.spectator && this.actionBar.contains(x, y)) {
			this.actionBar.pointerReleased(x, y);
			return;
		}
		if (!this.spectator) {
			this.bottomMenu.pointerReleased(x, y);
		}
		if (TeamHud.sharedBadge.contains(x, y)) {
			TeamHud.sharedBadge.pointerReleased(x, y);
			return;
		}
		if (!this.spectator) {
			if (this.phase == 0) {
				this.hudController.menu.pointerReleased(x, y);
			}
		} else if (this.exitButton.sprite.selected && this.exitButton.collide(x, y)) {
			this.exitButton.action();
			this.exitPressed = true;
		}
	}

	/**
	 * Draws the terrain to the screen and the actors, popups and drops onto the stage bitmap. The
	 * stage is then composited through stageMatrix and cleared, and the HUD overlays go on top. It
	 * reads the renderer directly, so it expects endBattle not to have run.
	 */
	@Override
	public void onPaint(BitmapGraphics graphics) {
		BattleField field = this.battleRenderer;
		field.terrain.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		field.terrain.paint(graphics);
		BitmapGraphics stageGraphics = field.graphics;
		// binary insertion of the actors by their sort Y
		field.frontActors.removeAllElements();
		if (!field.actorsOnField.isEmpty()) {
			field.frontActors.addElement(field.actorsOnField.elementAt(0));
		}
		int size = field.actorsOnField.size();
		for (int i = 1; i < size; i++) {
			ShowConnect actor = (ShowConnect) field.actorsOnField.elementAt(i);
			int high = field.frontActors.size() - 1;
			int low = 0;
			boolean before = false;
			int mid = 0;
			// mid ends as the last probe, and before tells whether the actor goes ahead of it. An
			// equal sortY goes after, so equal actors keep list order. For example, with Ys
			// [10,20,30] and an actor at 20: the probe of 20 moves low up, the probe of 30 sets
			// before, and the actor is inserted at index 2, giving [10,20,20,30].
			while (low <= high) {
				mid = low + high >> 1;
				ShowConnect other = (ShowConnect) field.frontActors.elementAt(mid);
				if (actor.getSortY() < other.getSortY()) {
					high = mid - 1;
					before = true;
					continue;
				}
				low = mid + 1;
				before = false;
			}
			if (before) {
				field.frontActors.insertElementAt(field.actorsOnField.elementAt(i), mid);
			} else {
				Vector sorted = field.frontActors;
				Object next = field.actorsOnField.elementAt(i);
				mid++;
				sorted.insertElementAt(next, mid);
			}
		}
		Enumeration actors = field.frontActors.elements();
		while (actors.hasMoreElements()) {
			((ShowConnect) actors.nextElement()).paint(stageGraphics, ShowState.offsetX, ShowState.offsetY);
		}
		// roleList actors are painted after the sorted ones and unsorted, so they always appear
		// above them.
		int extraCount = field.roleList.size();
		for (int i = 0; i < extraCount; i++) {
			((ShowConnect) field.roleList.elementAt(i)).paint(stageGraphics, ShowState.offsetX, ShowState.offsetY);
		}
		BattleHud hud = field.hud;
		int offsetX = ShowState.offsetX;
		int offsetY = ShowState.offsetY;
		// Each popup moves sideways by hitX according to its facing and moves down by its age. It
		// is drawn by style: 0, 4 and 7 draw a number from the normal, blue or combo digit image;
		// 1, 5 and 8 add the crit image above those; 2, 3 and 6 draw the miss, dodge or fail
		// image. Other styles only move.
		if (hud.isShowing) {
			Enumeration hits = hud.hitList.elements();
			while (hits.hasMoreElements()) {
				Popup hit = (Popup) hits.nextElement();
				if (hit.facing == 1) {
					hit.x -= hud.hitX;
				} else {
					hit.x += hud.hitX;
				}
				// Because the step grows with age, a popup starting at age 0 moves 0+1+...+10 = 55
				// pixels over its 11 frames before removal.
				int hitY = hit.y + hit.age;
				hit.y = hitY;
				switch (hit.style) {
					case 0:
						hud.drawNumber(stageGraphics, hud.numberImage, hit.value, hit.x - offsetX, hitY - offsetY, hud.digitWidth, hud.digitHeight);
						break;
					case 1:
						TextUtil.drawWithOffset(hitY, -10, offsetY, stageGraphics, hud.critImage, hit.x - offsetX, 17);
						hud.drawNumber(stageGraphics, hud.numberImage, hit.value, hit.x - offsetX, hit.y - offsetY, hud.digitWidth, hud.digitHeight);
						break;
					case 2:
						TextUtil.drawWithOffset(hitY, -10, offsetY, stageGraphics, hud.missImage, hit.x - offsetX, 17);
						break;
					case 3:
						TextUtil.drawWithOffset(hitY, -10, offsetY, stageGraphics, hud.dodgeImage, hit.x - offsetX, 17);
						break;
					case 4:
						hud.drawNumber(stageGraphics, hud.blueNumberImage, hit.value, hit.x - offsetX, hitY - offsetY, hud.digitWidth, hud.digitHeight);
						break;
					case 5:
						TextUtil.drawWithOffset(hitY, -10, offsetY, stageGraphics, hud.critImage, hit.x - offsetX, 17);
						hud.drawNumber(stageGraphics, hud.blueNumberImage, hit.value, hit.x - offsetX, hit.y - offsetY, hud.digitWidth, hud.digitHeight);
						break;
					case 6:
						TextUtil.drawWithOffset(hitY, -10, offsetY, stageGraphics, hud.failImage, hit.x - offsetX, 17);
						break;
					case 7:
						hud.drawNumber(stageGraphics, hud.comboImage, hit.value, hit.x - offsetX, hitY - offsetY, hud.digitWidth, hud.digitHeight);
						break;
					case 8:
						TextUtil.drawWithOffset(hitY, -10, offsetY, stageGraphics, hud.critImage, hit.x - offsetX, 17);
						hud.drawNumber(stageGraphics, hud.comboImage, hit.value, hit.x - offsetX, hit.y - offsetY, hud.digitWidth, hud.digitHeight);
						break;
					default:
						break;
				}
				// A popup is removed once its age passes 10; the showing flag drops when the list
				// is empty.
				if (++hit.age > 10) {
					Vector hitList = hud.hitList;
					hitList.removeElementAt(hitList.indexOf(hit));
				}
			}
			if (hud.hitList.isEmpty()) {
				hud.isShowing = false;
			}
		}
		// Until a drop is marked visible, it drifts by hitY and falls by its growing height.
		// Depth-9 drops draw one frameWidth square from an image strip by clipping, and advance a
		// frame every second paint, wrapping after frameSpeed frames. For example, frameSpeed 4
		// shows indices 0,0,1,1,2,2,3,3,0.
		if (hud.isCrit) {
			Enumeration drops = hud.pendingHits.elements();
			while (drops.hasMoreElements()) {
				ActorState drop = (ActorState) drops.nextElement();
				if (!drop.isVisible) {
					if (drop.width == 1) {
						drop.x -= hud.hitY;
					} else {
						drop.x += hud.hitY;
					}
					drop.y += drop.height;
				}
				if (drop.depth == 9) {
					int dropX = drop.x - offsetX;
					int dropY = drop.y - 10 - offsetY;
					AnimFrames frames = drop.animation;
					int frameWidth = frames.frameWidth;
					stageGraphics.setClip(dropX, dropY, frameWidth, frameWidth);
					stageGraphics.drawImageAnchored(frames.image, dropX - frames.frameIndex * frames.frameWidth, dropY, 20);
					stageGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					int timer = frames.frameTimer;
					if (timer < 1) {
						timer++;
						frames.frameTimer = (byte) timer;
					} else {
						frames.frameTimer = 0;
						int frame = frames.frameIndex;
						int lastFrame = frames.frameSpeed - 1;
						if (frame < lastFrame) {
							frame++;
							frames.frameIndex = (byte) frame;
						} else if (frame >= lastFrame) {
							frames.frameIndex = 0;
						}
					}
				}
				// Once height passes 10, the drop is marked visible and steps sideways by
				// stepSize. It sways, with hold toggling mode at plus or minus 4, rises stepCount
				// twice and then falls twice (lock 0 to 1 to 2). It counts frameDelay down to zero
				// before it is removed.
				if (++drop.height > 10) {
					drop.isVisible = true;
					if (drop.width == 1) {
						drop.x -= drop.stepSize;
					} else {
						drop.x += drop.stepSize;
					}
					byte swayDir = drop.mode;
					if (swayDir == 0) {
						if ((drop.hold += drop.stepSize) >= 4) {
							drop.mode = 1;
						}
					} else if (swayDir == 1 && (drop.hold -= drop.stepSize) <= -4) {
						drop.mode = 0;
					}
					byte bounceState = drop.lock;
					if (bounceState == 0) {
						drop.y -= drop.stepCount;
						if (++drop.kind == 2) {
							drop.lock = 1;
							drop.kind = 0;
						}
					} else if (bounceState == 1) {
						drop.y += drop.stepCount;
						if (++drop.kind == 2) {
							drop.lock = 2;
							drop.kind = 0;
						}
					}
					int lifetime = drop.frameDelay;
					if (lifetime > 0) {
						lifetime--;
						drop.frameDelay = (byte) lifetime;
						continue;
					}
					Vector pending = hud.pendingHits;
					pending.removeElementAt(pending.indexOf(drop));
				}
			}
			if (hud.pendingHits.isEmpty()) {
				hud.isCrit = false;
			}
		}
		// The stage bitmap reaches the screen only here, through stageMatrix, and is cleared for
		// the next frame. pendingStages then paint directly to the screen with the view zoom.
		graphics.drawImageWithMatrix(field.fieldImage, field.stageMatrix);
		field.graphics.clear();
		for (int i = 0; i < BattleField.pendingStages.size(); i++) {
			((UnBigConnect) BattleField.pendingStages.elementAt(i)).paintUnBig(graphics, field.offsetX, field.offsetY, GameView.zoomX, GameView.zoomY);
		}
		if (!this.spectator) {
			this.hudController.paint(graphics);
		}
		if (TeamHud.sharedBadge != null) {
			TeamHud.sharedBadge.position(8, GameCanvas.screenHeight - 44, 36);
			TeamHud.sharedBadge.paint(graphics);
		}
		if (this.countdownView != null) {
			this.countdownView.paint(graphics);
		}
		if (!this.spectator) {
			this.bottomMenu.paint(graphics);
			this.actionBar.position(this.bottomMenu.getLeft() + 8, this.bottomMenu.headFrame.getBottom() + 24, 20);
			this.actionBar.paint(graphics);
			this.menuButton.paint(graphics);
			// The result view and reward items show only after phase 0. Queued items are passed to
			// the shared badge once and then cleared.
			if (this.phase != 0 && this.fightView != null) {
				this.fightView.paint(graphics);
				if (!this.chatMessages.isEmpty()) {
					for (int i = 0; i < this.chatMessages.size(); i++) {
						Unit item = (Unit) this.chatMessages.elementAt(i);
						TeamHud.sharedBadge.showItemReward(item.name, item.xpValue, item.rank2);
					}
					this.chatMessages.removeAllElements();
				}
			}
			if (this.tutorialView != null) {
				this.tutorialView.drawBanner(graphics);
			}
		} else {
			this.exitButton.paint(graphics);
		}
		if (!this.spectator) {
			// The hint is armed only in phase 0 with waitState 0, no countdown, no map info
			// received and the hint not already visible. Arming resets alpha and fade state so the
			// fade starts from transparent.
			if (this.phase == 0 && this.waitState == 0 && this.countdownView == null && !this.roundStarted) {
				WaitingHint hint = this.waitingHint;
				if (hint != null && !hint.visible) {
					// show the hint only when more than one active member is on our side
					Enumeration units = this.unitsByCode.elements();
					byte activeCount = 0;
					boolean othersPresent = false;
					while (units.hasMoreElements()) {
						BattleRoleSprite unit = (BattleRoleSprite) units.nextElement();
						if (unit.getSide() != 0 || unit.isInactive()) {
							continue;
						}
						activeCount++;
						// The scan stops at the second active side-0 actor; one alone is not
						// enough.
						if (activeCount <= 1) {
							continue;
						}
						othersPresent = true;
						break;
					}
					if (othersPresent) {
						WaitingHint shown = this.waitingHint;
						shown.visible = true;
						shown.alpha = 0;
						shown.fadeState = 0;
						shown.holdCount = 0;
					}
				}
			}
			WaitingHint hint = this.waitingHint;
			if (hint != null && hint.visible) {
				hint.position(GameCanvas.screenWidth >> 1, 32, 17);
				this.waitingHint.paint(graphics);
			}
			SpeedControl control = this.exitMenu;
			if (control != null) {
				// The speed control hangs from the right screen edge, 8 pixels below the hero's
				// bottom.
				control.position(GameCanvas.screenWidth, battle2.BattleScene.hero.getBottom() + 8, 24);
				this.exitMenu.paint(graphics);
			}
		}
		// Once a map info reply has arrived, a spectator battle ends when the renderer goes idle,
		// or at once after the exit button was released.
		if (this.spectator) {
			if (this.roundStarted) {
				if (!this.exitPressed) {
					if (this.battleRenderer.isIdle()) {
						this.endBattle();
					}
				} else {
					this.endBattle();
				}
			}
			// The spectate label is recreated here if it is missing.
			if (this.spectateLabel == null) {
				this.spectateLabel = new BannerPanel("● 观战");
			}
			this.spectateLabel.paint(graphics);
		}
	}

	@Override
	public void onPointerDragged(int x, int y) {
		if (!this.spectator) {
			this.actionBar.pointerDragged(x, y);
			// The command menu list scrolls only in phase 0; the action bar receives every drag in
			// player mode.
			if (this.phase == 0) {
				this.hudController.menu.menuList.pointerDragged(x, y);
			}
		}
	}

	/**
	 * Sets the command menu's open flag directly, without collapsing it.
	 */
	public void setHudPaused(boolean open) {
		this.hudController.menu.open = open;
	}

	/**
	 * The renderer parses the round first; if parsing throws, the error is printed and none of the
	 * flags below change. On success the round becomes pending, the countdown is dropped, unit
	 * effects are cleared and every HP bar is removed, to be rebuilt by refreshHpMp.
	 */
	public void applyBattleState(ByteArrayInputStream stream) {
		try {
			PrefixedDataInput input = new PrefixedDataInput(stream);
			this.battleRenderer.handleEvent(input);
			this.pendingSync = true;
			this.waitState = 2;
			if (this.countdownView != null) {
				this.countdownView.onLoaded();
				this.countdownView = null;
			}
			this.clearUnitEffects();
			Enumeration units = this.unitsByCode.elements();
			while (units.hasMoreElements()) {
				((BattleRoleSprite) units.nextElement()).setShadow((HpBar) null);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	static {
		// -1 means no auto-battle choice until the constructor reads a saved one.
		sharedConfig = new GameSpeed();
		autoBattleFlag = -1;
	}

	/**
	 * Handles key 185. Only a leading byte of 2 carries data: a byte block read by readBytes16
	 * that is applied as a round, then ourRank and maxRank. The ranks are read after the round is
	 * applied but before onUpdate can finish it, so the next-rank request uses them.
	 */
	public class ExitReplyA implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(185);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			PrefixedDataInput input = new PrefixedDataInput(stream);
			try {
				if (input.readByte() == 2) {
					BattleScene.this.applyBattleState(new ByteArrayInputStream(input.readBytes16()));
					BattleScene.this.ourRank = input.readByte();
					BattleScene.this.maxRank = input.readByte();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Spectator exit button. The sent flag lets it send only once: a host sends packet -71 with
	 * value 3, and a viewer sends command 118. A send failure is printed and sent stays true.
	 */
	public class ExitButton extends ExitMenuItem {
		public boolean sent;

		public ExitButton(int x, int y, int anchor) {
			super(x, y, anchor);
		}

		@Override
		public void action() {
			try {
				if (!this.sent) {
					this.sent = true;
					if (BattleScene.this.isHost) {
						GameMain.engineBridge.sendByteValue((byte) -71, (byte) 3);
					} else {
						GameMain.engineBridge.sendCommand((byte) 118);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class WaitingHint extends Widget {
		/**
		 * Counts paints, and drives the dot animation every third paint.
		 */
		public int tick;
		/**
		 * Current opacity from 0 to 255, used for both the background and the text colour.
		 */
		public int alpha;
		/**
		 * Paints spent at full opacity; the fade-out starts after 3.
		 */
		public byte holdCount;
		/**
		 * 0 fading in, 1 holding, 2 fading out, 3 done.
		 */
		public byte fadeState;
		public boolean visible;
		public String dots = "";
		public Font font;
		public int color;
		public RichText label;
		public TransformedImageItem background;

		public WaitingHint(String text) {
			Font font = this.font = GameCanvas.font;
			// 16777215 is 0xFFFFFF; paint adds the alpha in the top byte.
			this.color = 16777215;
			(this.label = new RichText(font, text)).baseColor = this.color;
			TransformedImageItem background = new TransformedImageItem(loadImage("strip5.png", 5));
			this.background = background;
			// Bounds come from the background image size, using the widget's current position and
			// anchor.
			setBounds(posX, posY, background.width3, background.height3, anchor);
		}

		@Override
		public void paint(BitmapGraphics graphics) {
			if (!this.visible) {
				return;
			}
			// fade in, hold for a few frames, then fade out
			byte state = this.fadeState;
			// The fade runs 9 paints up (30×9 = 270, clamped to 255), holds 3 paints, then runs 9
			// paints down (255−270 goes below 0 and is clamped), and hides itself at the end.
			if (state != 0) {
				if (state != 1) {
					if (state == 2) {
						if (this.alpha > 0) {
							this.alpha -= 30;
						}
						if (this.alpha <= 0) {
							this.alpha = 0;
							this.fadeState = 3;
							this.visible = false;
						}
					}
				} else if (++this.holdCount >= 3) {
					this.fadeState = 2;
				}
			} else {
				if (this.alpha < 255) {
					this.alpha += 30;
				}
				if (this.alpha >= 255) {
					this.alpha = 255;
					this.fadeState = 1;
				}
			}
			graphics.paint.setAlpha(this.alpha);
			this.background.position(getMiddleX(), getMiddleY(), 17);
			this.label.position(this.background.getMiddleX(), this.background.getMiddleY(), 3);
			this.background.paint(graphics);
			// The alpha goes into the top byte of the colour: alpha 255 with white gives
			// 0xFFFFFFFF.
			graphics.paint.setColor(this.alpha << 24 | this.color);
			graphics.drawString(this.label.text, this.label.getMiddleX(), this.label.getTop(), 17);
			graphics.setFont(this.font);
			graphics.drawString(this.dots, this.label.getRight(), this.label.getBottom(), 36);
			graphics.setFont(GameCanvas.font);
			// Every third paint adds a dot, cycling "", ".", "..", "...", "".
			if (this.tick % 3 == 0) {
				if (this.dots.length() < 3) {
					this.dots = this.dots + ".";
				} else {
					this.dots = "";
				}
			}
			this.tick++;
			graphics.paint.setAlpha(255);
		}
	}

	/**
	 * Handles key 208 with one byte. A result of 1 with self at direction 0, or 2 with self at
	 * direction 1, creates a ResultScreen unless the battle type is 6 or 7; any other direction
	 * clears it. Other results, and spectators without selfUnit, are ignored.
	 */
	public class BattleSyncReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(208);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			int result = stream.read();
			BattleRoleSprite self = BattleScene.this.selfUnit;
			if (self != null) {
				if (result != 1) {
					if (result == 2) {
						if (self.getSiteDirect() == 1) {
							byte battleType = BattleScene.this.battleData.type;
							if (battleType != 6 && battleType != 7) {
								BattleScene.this.fightView = new ResultScreen();
							}
						} else {
							BattleScene.this.fightView = null;
						}
					}
				} else if (self.getSiteDirect() == 0) {
					byte battleType = BattleScene.this.battleData.type;
					if (battleType != 6 && battleType != 7) {
						BattleScene.this.fightView = new ResultScreen();
					}
				} else {
					BattleScene.this.fightView = null;
				}
			}
		}
	}

	/**
	 * Handles key 149: reads one unit code and queues an ItemUseAction for the renderer with image
	 * archive 22 and mode 0. unitsByCode is not changed here.
	 */
	public class UnitSpawnReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(149);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			try {
				int code = new PrefixedDataInput(stream).readInt();
				BattleField field = BattleScene.this.battleRenderer;
				ArchiveReader image = ImageCache.getImageFile((byte) 22);
				Vector actions = field.actionQueue;
				actions.addElement(new ItemUseAction(actions, field.actorsById, field.roleList, field.stageState, image, code, (byte) 0));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles key 113: queues an EscapeAction for the code, then clears effects and removes the
	 * unit and each of its linked target codes from unitsByCode. An unknown code throws after the
	 * action is queued, and the error is printed.
	 */
	public class UnitRemoveReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(113);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			try {
				int code = new PrefixedDataInput(stream).readInt();
				BattleField field = BattleScene.this.battleRenderer;
				ArchiveReader image = ImageCache.getImageFile((byte) 22);
				Vector actions = field.actionQueue;
				actions.addElement(new EscapeAction(actions, field.actorsById, field.runnables, field.actorsOnField, field.roleList, field.stageState, image, code, (byte) -9));
				BattleRoleSprite unit = (BattleRoleSprite) BattleScene.this.unitsByCode.get(String.valueOf(code));
				int[] linkedCodes = unit.getTargetIds();
				if (linkedCodes != null) {
					for (int i = 0; i < linkedCodes.length; i++) {
						BattleRoleSprite linked = (BattleRoleSprite) BattleScene.this.unitsByCode.get(String.valueOf(linkedCodes[i]));
						linked.loadingManager.clearEffects();
						BattleScene.this.unitsByCode.remove(String.valueOf(linkedCodes[i]));
					}
				}
				unit.loadingManager.clearEffects();
				BattleScene.this.unitsByCode.remove(String.valueOf(code));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles key 140: reads an int, a byte, a UTF string, an int and two bytes into a new Unit
	 * and queues it. onPaint shows queued items after phase 0, and the map info replies pass them
	 * to the result view.
	 */
	public class ChatMessageReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(140);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			try {
				DataInputStream input = new PrefixedDataInput(stream);
				int id = input.readInt();
				byte kind = input.readByte();
				String label = input.readUTF();
				int amount = input.readInt();
				byte penalty = input.readByte();
				byte capacity = input.readByte();
				Unit item = new Unit();
				item.databaseId = id;
				item.mode = kind;
				item.name = label;
				item.spriteOffset = amount;
				item.rank2 = penalty;
				item.xpValue = capacity;
				item.updateImage();
				BattleScene.this.chatMessages.add(item);
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles key 139: with a result view present, sets reward row 2's maximum, raising negatives
	 * to 0. Without a view nothing is read.
	 */
	public class SkillBarReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(139);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			try {
				DataInputStream input = new PrefixedDataInput(stream);
				if (BattleScene.this.fightView != null) {
					ResultScreen result = BattleScene.this.fightView;
					int value = input.readInt();
					result.rewardPanel.rows[2].maxValue = value < 0 ? 0 : value;
				}
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles key 142: with a result view present, it reads in order an int progress, a long bonus
	 * time, and reward row 1's maximum, with negatives raised to 0.
	 */
	public class EnergyReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(142);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			try {
				DataInputStream input = new PrefixedDataInput(stream);
				if (BattleScene.this.fightView != null) {
					BattleScene.this.fightView.setProgress(input.readInt());
					BattleScene.this.fightView.showBonusTime(input.readLong());
					ResultScreen result = BattleScene.this.fightView;
					int value = input.readInt();
					result.rewardPanel.rows[1].maxValue = value < 0 ? 0 : value;
				}
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles key 76: leaving map type 3 or 4 removes the stored RadMap or TowerMap entry. Without
	 * a squad but with units, moveTarget is cleared, and moving2 is set if id and coordinates
	 * match the previous ones. The reply then stores the new origin, stateB and two unsigned
	 * ranges, and marks roundStarted.
	 */
	public class MapInfoReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(76);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			try {
				DataInputStream input = new PrefixedDataInput(stream);
				byte mapType = input.readByte();
				if (battle2.BattleScene.gameData.stateA == 3 && mapType != battle2.BattleScene.gameData.stateA) {
					SettingStore.remove("RadMap");
				}
				if (battle2.BattleScene.gameData.stateA == 4 && mapType != battle2.BattleScene.gameData.stateA) {
					SettingStore.remove("TowerMap");
				}
				battle2.BattleScene.gameData.stateA = mapType;
				int mapId = input.readInt();
				// The two coordinates are read straight from the raw stream as unsigned bytes. The
				// first is stored as originY and the second as originZ, and the comparison above
				// uses the same pairing.
				int mapX = stream.read() & 0xff;
				int mapY = stream.read() & 0xff;
				if (battle2.BattleScene.gameData.squad == null && battle2.BattleScene.gameData.units != null && !battle2.BattleScene.gameData.units.isEmpty()) {
					battle2.BattleScene.gameData.moveTarget = null;
					if (battle2.BattleScene.gameData.originX == mapId && battle2.BattleScene.gameData.originZ == mapY && battle2.BattleScene.gameData.originY == mapX) {
						battle2.BattleScene.gameData.moving2 = true;
					}
				} else {
					battle2.BattleScene.gameData.moving2 = false;
				}
				battle2.BattleScene.gameData.originX = mapId;
				battle2.BattleScene.gameData.originY = mapX;
				battle2.BattleScene.gameData.originZ = mapY;
				battle2.BattleScene.gameData.stateB = input.readByte();
				battle2.BattleScene.gameData.rangeC = (short) (input.readByte() & 0xff);
				battle2.BattleScene.gameData.rangeD = (short) (input.readByte() & 0xff);
				BattleScene.this.roundStarted = true;
				if (BattleScene.this.fightView != null && !BattleScene.this.chatMessages.isEmpty()) {
					BattleScene.this.fightView.addItems(BattleScene.this.chatMessages);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles key 27: the same map update as key 76 but without the two range bytes, and it logs
	 * the map type and id.
	 */
	public class MapInfoShortReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(27);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			try {
				DataInputStream input = new PrefixedDataInput(stream);
				byte mapType = input.readByte();
				if (battle2.BattleScene.gameData.stateA == 3 && mapType != battle2.BattleScene.gameData.stateA) {
					SettingStore.remove("RadMap");
				}
				if (battle2.BattleScene.gameData.stateA == 4 && mapType != battle2.BattleScene.gameData.stateA) {
					SettingStore.remove("TowerMap");
				}
				battle2.BattleScene.gameData.stateA = mapType;
				int mapId = input.readInt();
				int mapX = stream.read() & 0xff;
				int mapY = stream.read() & 0xff;
				System.out.println("地图类型：" + (int) mapType + " 地图编号："
						+ mapId);
				if (battle2.BattleScene.gameData.squad == null && battle2.BattleScene.gameData.units != null && !battle2.BattleScene.gameData.units.isEmpty()) {
					battle2.BattleScene.gameData.moveTarget = null;
					if (battle2.BattleScene.gameData.originX == mapId && battle2.BattleScene.gameData.originZ == mapY && battle2.BattleScene.gameData.originY == mapX) {
						battle2.BattleScene.gameData.moving2 = true;
					}
				} else {
					battle2.BattleScene.gameData.moving2 = false;
				}
				battle2.BattleScene.gameData.originX = mapId;
				battle2.BattleScene.gameData.originY = mapX;
				battle2.BattleScene.gameData.originZ = mapY;
				battle2.BattleScene.gameData.stateB = input.readByte();
				BattleScene.this.roundStarted = true;
				if (BattleScene.this.fightView != null && !BattleScene.this.chatMessages.isEmpty()) {
					BattleScene.this.fightView.addItems(BattleScene.this.chatMessages);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles key 117 by applying the payload as a round; spectators ask for it with command 117.
	 */
	public class BattleStartReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(117);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			BattleScene.this.applyBattleState(stream);
		}
	}

	/**
	 * Handles key 112 by applying the payload as a round; players request it with command 112
	 * after each finished round.
	 */
	public class BattleResumeReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(112);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			BattleScene.this.applyBattleState(stream);
		}
	}

	/**
	 * Handles key 111, which opens a command round: it reads the countdown seconds and three flags
	 * passed to setHidden on the three command buttons, then shows the countdown and opens the
	 * menu. Players may then answer at once instead of waiting: an inactive self sends 0, an auto
	 * choice sends -11 and the flag, an effect of type 23 sends 15, and no actor on another
	 * direction sends 0.
	 */
	public class BattleReadyReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(111);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			DataInputStream input = new PrefixedDataInput(stream);
			try {
				UiHelper.closeLoading();
				BattleScene.this.waitState = 1;
				BattleScene.this.countdownSeconds = input.readByte();
				boolean skillEnabled = input.readBoolean();
				boolean itemEnabled = input.readBoolean();
				boolean escapeEnabled = input.readBoolean();
				BattleScene.this.hudController.menu.stunkButton.setHidden(skillEnabled);
				BattleScene.this.hudController.menu.itemButton.setHidden(itemEnabled);
				BattleScene.this.hudController.menu.magicButton.setHidden(escapeEnabled);
				BattleScene.this.countdownView = new SpacedDigitDisplay(String.valueOf(BattleScene.this.countdownSeconds), GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 35, 3);
				BattleScene.this.countdownStart = System.currentTimeMillis();
				BattleScene.this.hudController.menu.open = true;
				BattleScene.this.hudController.menu.collapse();
				if (!BattleScene.this.spectator) {
					BattleScene.this.clearUnitEffects();
				}
				BattleScene.this.refreshHpMp();
				if (BattleScene.this.spectator) {
					return;
				}
				if (BattleScene.this.selfUnit.isInactive()) {
					GameMain.engineBridge.sendByteValue((byte) 111, (byte) 0);
					BattleScene.this.countdownView = null;
					BattleScene.this.hudController.menu.open = false;
					return;
				}
				// The auto choice is sent as a two-byte packet on 111, -11 followed by the flag,
				// instead of waiting for input.
				if (BattleScene.autoBattleFlag >= 0) {
					BattleScene.this.countdownView = null;
					BattleScene.this.hudController.menu.open = false;
					try {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						DataOutputStream output = new PrefixedDataOutput(bytes);
						output.writeByte(-11);
						output.writeByte(BattleScene.autoBattleFlag);
						byte[] data = bytes.toByteArray();
						output.close();
						bytes.close();
						GameMain.engineBridge.sendPacket((byte) 111, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (BattleScene.this.selfUnit.getEffect() != null && BattleScene.this.selfUnit.getEffect().getType() == 23) {
					BattleScene.this.countdownView = null;
					BattleScene.this.hudController.menu.open = false;
					try {
						GameMain.engineBridge.sendByteValue((byte) 111, (byte) 15);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!BattleScene.this.hasRemoteSite) {
					GameMain.engineBridge.sendByteValue((byte) 111, (byte) 0);
					BattleScene.this.countdownView = null;
					BattleScene.this.hudController.menu.open = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles key 115: reads a unit code and a status. Status 1 or 3 adds a ready effect, 4
	 * removes the unit's effect, and any other value is only logged. An unknown code throws, and
	 * the error is printed.
	 */
	public class BattleStatusReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(115);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			try {
				DataInputStream input = new PrefixedDataInput(stream);
				int code = input.readInt();
				byte status = input.readByte();
				BattleRoleSprite unit = (BattleRoleSprite) BattleScene.this.unitsByCode.get(String.valueOf(code));
				System.out.println("PCOM_BATTLESTATUS " + (int) status);
				if (status == 1) {
					unit.loadingManager.upperEffects.addElement(new ReadyEffect());
				} else if (status == 3) {
					unit.loadingManager.upperEffects.addElement(new ReadyEffect());
				} else if (status == 4) {
					unit.removeEffect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
