/*
 * Lets the player pick a target unit for a battle item. onLoaded places every battle unit into
 * front and back grids by its site number and the own unit's side, then keeps a candidate list
 * chosen by the item's mode and cost weight, and marks each candidate with a shadow effect. Taps
 * on units, head frames or a multi-unit chooser all lead to select or sendSelection. These write
 * and send a packet naming the item and the target, clear the effects and call
 * ScreenManager.pushScreen(null). The locked flag is set on sending and on removal, and from then
 * on input is ignored.
 */
package app.battle.itemmenu;

import HD.battle.effect.connect.RoleEffectConnect;
import HD.battle.screen.npcbar.BarSelectCon;
import HD.battle.ui.menulistbar.functionMenu.AutoCloseConnect;
import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;
import HD.connect.HeadAreaEventConnect;
import HD.ui.map.player.HeadFrameInterface;

import app.resources.ResourceHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import app3.BattleRoleSprite;

import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;

import app.battle.BattleScene;
import app.battle.effect.role.ArrowEffect;
import app.battle.effect.role.ShadowEffect;
import app.battle.roleselect.RoleSelectPanel;
import battle.menu.ui.MenuEntry;
import battle.ui.menu.BackMenuItem;
import game.unit.Unit;
import app.minimap.TeamHud;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.game2.GameView;
import session.GameSession;
import game.sound.SoundEffects;

public class SiteSelectScreen extends Screen2 implements AutoCloseConnect,
		BarSelectCon {
	/**
	 * Player's own sprite, looked up in battle.unitsByCode by the session key; its site direction
	 * decides which grid gets sites 1-10 and which gets 11-20.
	 */
	public BattleRoleSprite ownUnit;

	/**
	 * Each grid is [2][10], but onLoaded only fills columns 0-4. Odd and even site numbers
	 * alternate between rows 0 and 1.
	 */
	public SiteItem[][] frontSites;
	public SiteItem[][] backSites;

	/**
	 * Candidates the player may target, in grid scan order; each carries its shadow effect until
	 * clearSites runs.
	 */
	public Vector selectableSites;

	/**
	 * Every occupied slot, front grid first and then back grid, scanned row by row.
	 */
	public Vector allSites;

	/**
	 * Once true, pointer handlers and HeadClickHandler ignore input; sendSelection and onRemoved
	 * set it and nothing clears it.
	 */
	public boolean locked;

	public ConfirmButton confirmButton;
	public BattleItemMenu.BattleItem siteInfo;
	public BattleItemMenu mapState;
	public BattleScene battle;

	public SiteSelectScreen(BattleScene scene, BattleItemMenu.BattleItem item,
			BattleItemMenu menu) {
		mapState = menu;
		siteInfo = item;
		battle = scene;
		// While open, this screen stays on the battle menu stack until onRemoved removes it.
		battle.menuStack.addElement(this);
	}

	@Override
	public void SelectAction(int code) {
		for (int i = 0; i < selectableSites.size(); ++i) {
			SiteItem site = (SiteItem) selectableSites.elementAt(i);
			if (site.unit.getCode() == code) {
				select(site);
				return;
			}
		}

	}

	@Override
	public void onLoaded() {
		selectableSites = new Vector();
		ownUnit = (BattleRoleSprite) battle.unitsByCode.get(battle2.BattleScene.gameData
				.getKey());
		confirmButton = new ConfirmButton(GameCanvas.screenWidth - 10,
				GameCanvas.screenHeight - 95 - 100, 10);
		backSites = new SiteItem[2][10];
		frontSites = new SiteItem[2][10];
		Enumeration units = battle.unitsByCode.elements();
		BattleRoleSprite role;
		// With direction 0, sites 1-10 go to frontSites as row (n-1)%2, column (n-1)/2, so site 7
		// lands at [0][3]. Sites 11-20 go to backSites with rows mirrored: site 11 at [1][0], site
		// 12 at [0][0]. Other site numbers are dropped, and a later unit with the same site number
		// overwrites an earlier one.
		if (ownUnit.getSiteDirect() == 0) {
			while (units.hasMoreElements()) {
				role = (BattleRoleSprite) units.nextElement();
				switch (role.getSiteNumber()) {
				case 1:
					frontSites[0][0] = new SiteItem(role);
					break;
				case 2:
					frontSites[1][0] = new SiteItem(role);
					break;
				case 3:
					frontSites[0][1] = new SiteItem(role);
					break;
				case 4:
					frontSites[1][1] = new SiteItem(role);
					break;
				case 5:
					frontSites[0][2] = new SiteItem(role);
					break;
				case 6:
					frontSites[1][2] = new SiteItem(role);
					break;
				case 7:
					frontSites[0][3] = new SiteItem(role);
					break;
				case 8:
					frontSites[1][3] = new SiteItem(role);
					break;
				case 9:
					frontSites[0][4] = new SiteItem(role);
					break;
				case 10:
					frontSites[1][4] = new SiteItem(role);
					break;
				case 11:
					backSites[1][0] = new SiteItem(role);
					break;
				case 12:
					backSites[0][0] = new SiteItem(role);
					break;
				case 13:
					backSites[1][1] = new SiteItem(role);
					break;
				case 14:
					backSites[0][1] = new SiteItem(role);
					break;
				case 15:
					backSites[1][2] = new SiteItem(role);
					break;
				case 16:
					backSites[0][2] = new SiteItem(role);
					break;
				case 17:
					backSites[1][3] = new SiteItem(role);
					break;
				case 18:
					backSites[0][3] = new SiteItem(role);
					break;
				case 19:
					backSites[1][4] = new SiteItem(role);
					break;
				case 20:
					backSites[0][4] = new SiteItem(role);
				}
			}
		} else {
			// Same slot layout as above with the two grids swapped: sites 1-10 fill backSites and
			// 11-20 fill frontSites.
			while (units.hasMoreElements()) {
				role = (BattleRoleSprite) units.nextElement();
				switch (role.getSiteNumber()) {
				case 1:
					backSites[0][0] = new SiteItem(role);
					break;
				case 2:
					backSites[1][0] = new SiteItem(role);
					break;
				case 3:
					backSites[0][1] = new SiteItem(role);
					break;
				case 4:
					backSites[1][1] = new SiteItem(role);
					break;
				case 5:
					backSites[0][2] = new SiteItem(role);
					break;
				case 6:
					backSites[1][2] = new SiteItem(role);
					break;
				case 7:
					backSites[0][3] = new SiteItem(role);
					break;
				case 8:
					backSites[1][3] = new SiteItem(role);
					break;
				case 9:
					backSites[0][4] = new SiteItem(role);
					break;
				case 10:
					backSites[1][4] = new SiteItem(role);
					break;
				case 11:
					frontSites[1][0] = new SiteItem(role);
					break;
				case 12:
					frontSites[0][0] = new SiteItem(role);
					break;
				case 13:
					frontSites[1][1] = new SiteItem(role);
					break;
				case 14:
					frontSites[0][1] = new SiteItem(role);
					break;
				case 15:
					frontSites[1][2] = new SiteItem(role);
					break;
				case 16:
					frontSites[0][2] = new SiteItem(role);
					break;
				case 17:
					frontSites[1][3] = new SiteItem(role);
					break;
				case 18:
					frontSites[0][3] = new SiteItem(role);
					break;
				case 19:
					frontSites[1][4] = new SiteItem(role);
					break;
				case 20:
					frontSites[0][4] = new SiteItem(role);
				}
			}
		}

		// The item's mode and the weight of its cost decide which slots become candidates; any
		// mode other than 1 or 41 leaves the list empty.
		Unit item = siteInfo.data;
		int mode = item.mode;
		int weight = ResourceHelper.getTypeWeight(item.cost);
		Vector targets = new Vector();
		label150: switch (mode) {
		// Every front-grid unit that is not inactive.
		case 1:
			for (int row = 0; row < frontSites.length; ++row) {
				for (int col = 0; col < frontSites[row].length; ++col) {
					if (frontSites[row][col] != null
							&& !frontSites[row][col].unit.isInactive()) {
						targets.addElement(frontSites[row][col]);
					}
				}
			}
			break;
		case 41:
			// Weight 4 takes active front units, 5 takes active back units, and 7 takes active
			// front units other than the player's own. Weight 6 and unlisted weights yield
			// nothing. Weight 8 leaves only the inner switch and falls into the loop below.
			switch (weight) {
			case 4:
				for (int row = 0; row < frontSites.length; ++row) {
					for (int col = 0; col < frontSites[row].length; ++col) {
						if (frontSites[row][col] != null
								&& !frontSites[row][col].unit.isInactive()) {
							targets.addElement(frontSites[row][col]);
						}
					}
				}
				break label150;
			case 5:
				for (int row = 0; row < backSites.length; ++row) {
					for (int col = 0; col < backSites[row].length; ++col) {
						if (backSites[row][col] != null
								&& !backSites[row][col].unit.isInactive()) {
							targets.addElement(backSites[row][col]);
						}
					}
				}
				break label150;
			case 6:
			default:
				break label150;
			case 7:
				for (int row = 0; row < frontSites.length; ++row) {
					for (int col = 0; col < frontSites[row].length; ++col) {
						if (frontSites[row][col] != null
								&& !frontSites[row][col].unit.isInactive()
								&& frontSites[row][col].unit.getCode() != ownUnit
										.getCodeNum()) {
							targets.addElement(frontSites[row][col]);
						}
					}
				}
				break label150;
			case 8:
				break;
			}
			// Reached only for weight 8, since every other weight breaks out of label150. It takes
			// front units other than the player's own, including inactive ones.
			for (int row = 0; row < frontSites.length; ++row) {
				for (int col = 0; col < frontSites[row].length; ++col) {
					if (frontSites[row][col] != null
							&& frontSites[row][col].unit.getCode() != ownUnit
									.getCodeNum()) {
						targets.addElement(frontSites[row][col]);
					}
				}
			}
		}

		selectableSites = targets;

		// Shadows go on lowerEffects so candidates are visibly marked; clearSites takes them off
		// again.
		for (int i = 0; i < selectableSites.size(); ++i) {
			SiteItem site = (SiteItem) selectableSites.elementAt(i);
			site.unit.loadingManager.lowerEffects.addElement(site.effect);
		}

		allSites = new Vector();

		int row;
		for (row = 0; row < frontSites.length; ++row) {
			for (int col = 0; col < frontSites[row].length; ++col) {
				if (frontSites[row][col] != null) {
					allSites.addElement(frontSites[row][col]);
				}
			}
		}

		for (row = 0; row < backSites.length; ++row) {
			for (int col = 0; col < backSites[row].length; ++col) {
				if (backSites[row][col] != null) {
					allSites.addElement(backSites[row][col]);
				}
			}
		}

		// Sends at once, using the first candidate in scan order, when there is exactly one
		// candidate, when the item cost is 73, or when the item type is 2. With no candidates the
		// screen waits, and only the confirm button or the menu closes it.
		if (!selectableSites.isEmpty()) {
			if (selectableSites.size() == 1) {
				sendSelection((SiteItem) selectableSites.firstElement());
			} else if (siteInfo.data.cost == 73) {
				sendSelection((SiteItem) selectableSites.firstElement());
			} else if (siteInfo.type == 2) {
				sendSelection((SiteItem) selectableSites.firstElement());
			}
		}

		// Clicks on head frames in the bottom menu now go to HeadClickHandler, which targets by
		// role code.
		battle.bottomMenu.headAreaListener = new HeadClickHandler();
	}

	@Override
	public void autoclose() {
		ScreenManager.pushScreen(null);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (!locked) {
			if (battle.playerPanel.handleToggleClick(x, y)) {
				battle.playerPanel.active = true;
			} else if (battle.playerPanel.collideList(x, y)) {
				battle.playerPanel.pointerPressed(x, y);
			} else if (confirmButton.contains(x, y)) {
				confirmButton.push(true);
			} else if (TeamHud.sharedBadge.contains(x, y)) {
				TeamHud.sharedBadge.pointerPressed(x, y);
			} else if (battle.menuButton.collide(x, y)) {
				;
			} else if (battle.playerPanel.handleToggleClick(x, y)) {
				;
			} else {
				if (battle.playerPanel.collideList(x, y)) {
					Unit item = siteInfo.data;
					if (item.mode == 41) {
						int weight = ResourceHelper.getTypeWeight(item.cost);
						if (weight == 5) {
							battle.playerPanel.pressed = true;
							battle.playerPanel.pointerPressed(x, y);
							return;
						}
					}
				}

				if (battle.bottomMenu.contains(x, y)) {
					battle.bottomMenu.pointerPressed(x, y);
				}

			}
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		// A release that ends a panel toggle only clears the active flag. A release over the panel
		// list is left to that list.
		if (!locked) {
			if (battle.playerPanel.active) {
				battle.playerPanel.active = false;
				return;
			}
			if (battle.playerPanel.collideList(x, y)) {
				return;
			}
			battle.bottomMenu.pointerReleased(x, y);
			// The confirm action needs a press that marked the sprite selected and a release still
			// inside the button.
			if (confirmButton.sprite.selected
					&& confirmButton.contains(x, y)) {
				confirmButton.action();
			} else {
				MenuEntry menuButton = battle.menuButton;
				boolean enabled = menuButton.sprite.selected;
				Vector hits = null;
				boolean handled = true;
				if (enabled && menuButton.collide(x, y)) {
					battle.menuButton.action();
					// When auto battle is on, the menu action also cancels the countdown and calls
					// ScreenManager.pushScreen(null).
					if (BattleScene.autoBattleFlag == 1) {
						battle.cancelCountdown();
						ScreenManager.pushScreen(null);
					}
				} else if (TeamHud.sharedBadge.contains(x, y)) {
					TeamHud.sharedBadge.pointerReleased(x, y);
				} else {
					// Every candidate under the pointer is collected, since sprites can overlap at
					// the current offset and zoom.
					for (int i = 0; i < selectableSites.size(); ++i) {
						SiteItem site = (SiteItem) selectableSites.elementAt(i);
						if (site.unit.containsPoint(x, y, battle.battleRenderer.offsetX, battle.battleRenderer.offsetY, GameView.zoomX, GameView.zoomY)) {
							if (hits == null) {
								hits = new Vector();
							}

							hits.addElement(site.unit);
						}
					}

					// 判断是否显示
					if (hits != null && hits.size() > 1) {
						// The chooser receives this screen, which implements BarSelectCon, so its
						// choice can come back through SelectAction.
						ScreenManager.pushScreen(new RoleSelectPanel(hits,
								battle, this));
					} else {
						// With zero or one hit, the release goes to normal target handling below.
						handled = false;
					}

					if (handled) {
						if (battle.playerPanel.pressed) {
							if (battle.playerPanel.list != null) {
								battle.playerPanel.list.pointerReleased(x, y);
							}
						}
					} else {
						Unit item;
						// 显示技能栏选择
						if (battle.playerPanel.pressed
								&& (item = siteInfo.data).mode == 41
								&& ResourceHelper.getTypeWeight(item.cost) == 5) {
							if (battle.playerPanel.list != null) {
								battle.playerPanel.list.pointerReleased(x, y);
							}
						} else {
							// 选择对象
							for (int i = 0; i < selectableSites.size(); ++i) {
								SiteItem site = (SiteItem) selectableSites.elementAt(i);
								if (site.unit.containsPoint(x, y, battle.battleRenderer.offsetX,
										battle.battleRenderer.offsetY,
										GameView.zoomX, GameView.zoomY)) {
									select(site);
								}
							}
						}
					}
				}
			}
			// Button and panel press states are reset after every unlocked release, even after a
			// selection was sent.
			confirmButton.push(false);
			battle.menuButton.push(false);
			battle.playerPanel.pressed = false;
			TeamHud.sharedBadge.pointerReleased(x, y);
		}

	}

	/**
	 * Walks every occupied slot, not just candidates, removing arrows and shadows.
	 * Vector.removeElement is a no-op for effects that were never added.
	 */
	public final void clearSites() {
		for (int row = 0; row < frontSites.length; ++row) {
			for (int col = 0; col < frontSites[row].length; ++col) {
				if (frontSites[row][col] != null) {
					frontSites[row][col].setSelected(false);
					frontSites[row][col].unit.loadingManager.lowerEffects
							.removeElement(frontSites[row][col].effect);
				}
			}
		}

		for (int row = 0; row < backSites.length; ++row) {
			for (int col = 0; col < backSites[row].length; ++col) {
				if (backSites[row][col] != null) {
					backSites[row][col].setSelected(false);
					backSites[row][col].unit.loadingManager.lowerEffects
							.removeElement(backSites[row][col].effect);
				}
			}
		}

	}

	@Override
	public void onRemoved() {
		locked = true;
		clearSites();
		// Takes this screen off battle.menuStack, undoing the constructor's push.
		if (!battle.menuStack.isEmpty()) {
			battle.menuStack.removeElement(this);
		}

	}

	/**
	 * The packet is a -10 byte, the item's level value as an int and the target's code number as
	 * an int, written through PrefixedDataOutput and sent with id 111. The countdown is cancelled
	 * and the screen locked before sending. Even if writing throws, the stack trace is printed and
	 * the screen is still closed.
	 */
	public final void sendSelection(SiteItem site) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new PrefixedDataOutput(stream);
			out.writeByte(-10);
			out.writeInt(siteInfo.data.levelValue);
			out.writeInt(site.unit.getCodeNum());
			byte[] data = stream.toByteArray();
			stream.close();
			out.close();
			if (data != null) {
				battle.cancelCountdown();
				locked = true;
				GameMain.engineBridge.sendPacket((byte) 111, data);
				clearSites();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ScreenManager.pushScreen(null);
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		confirmButton.paint(g);
	}

	/**
	 * Clears every slot's arrow, then records site in the pointer state under
	 * "SelectObjectItemScreen" when no entry exists or the stored id differs. After that it sends
	 * the selection.
	 */
	public void select(SiteItem site) {
		for (int row = 0; row < frontSites.length; ++row) {
			for (int col = 0; col < frontSites[row].length; ++col) {
				if (frontSites[row][col] != null) {
					frontSites[row][col].setSelected(false);
				}
			}
		}

		for (int row = 0; row < backSites.length; ++row) {
			for (int col = 0; col < backSites[row].length; ++col) {
				if (backSites[row][col] != null) {
					backSites[row][col].setSelected(false);
				}
			}
		}

		if (battle.pointerState.findSelect("SelectObjectItemScreen") == null) {
			battle.pointerState.tables[battle.pointerState.tableIndex].put(
					"SelectObjectItemScreen", site);
		} else if (battle.pointerState.findSelect("SelectObjectItemScreen")
				.getId() != site.getId()) {
			battle.pointerState.tables[battle.pointerState.tableIndex].put(
					"SelectObjectItemScreen", site);
		}

		sendSelection(site);
	}

	@Override
	public boolean canselect() {
		// Always false.
		return false;
	}

	/**
	 * Wraps one battle sprite with two effects: a shadow on the lower layer marks a candidate, and
	 * an arrow on the upper layer marks the current choice.
	 */
	public class SiteItem implements BattleSelectConnect {
		public BattleRoleSprite unit;
		public boolean selected;
		public RoleEffectConnect effect;
		public RoleEffectConnect hoverEffect;

		public SiteItem(BattleRoleSprite role) {
			unit = role;
			effect = new ShadowEffect();
			hoverEffect = new ArrowEffect();
		}

		/**
		 * Vector.addElement does not check for duplicates, so selecting twice adds the arrow
		 * twice, and one deselect removes only one copy.
		 */
		public void setSelected(boolean value) {
			selected = value;
			if (value) {
				unit.loadingManager.upperEffects.addElement(hoverEffect);
			} else {
				unit.loadingManager.upperEffects.removeElement(hoverEffect);
			}

		}

		@Override
		public void push(boolean pressed) {
		}

		@Override
		public int getId() {
			return unit.getCodeNum();
		}

		@Override
		public int getX() {
			return unit.getScreenX();
		}

		@Override
		public int getY() {
			return unit.getScreenY();
		}

		@Override
		public int getSite() {
			return 0;
		}
	}

	/**
	 * Closes the screen without sending a target: it marks the item menu ready, resets the HUD,
	 * plays sound 3 and calls ScreenManager.pushScreen(null).
	 */
	public class ConfirmButton extends BackMenuItem {
		public ConfirmButton(int x, int y, int margin) {
			super(x, y, margin);
		}

		@Override
		public void action() {
			push(true);
			mapState.ready = true;
			battle.resetHud();
			SoundEffects.play((byte) 3, 1);
			ScreenManager.pushScreen(null);
		}
	}

	/**
	 * Targets the first candidate whose getId equals the clicked frame's role code, and ignores
	 * clicks once locked.
	 */
	public class HeadClickHandler implements HeadAreaEventConnect {
		public HeadClickHandler() {}

		@Override
		public void action(HeadFrameInterface frame) {
			if (locked) {
				return;
			}
			int code = frame.getRole().getCode();

			for (int i = 0; i < selectableSites.size(); ++i) {
				if (((SiteItem) selectableSites.elementAt(i)).getId() == code) {
					sendSelection((SiteItem) selectableSites.elementAt(i));
					break;
				}
			}
		}
	}
}
