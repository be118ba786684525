/*
 * Shows a small wheel of level choices for one battle skill and passes the chosen level to a
 * target-selection screen. The constructor registers the panel on the scene's menuStack. The first
 * onUpdate builds skillWheel with one SkillItem for each level that skill.colorIndex allows, and
 * greys out any level notEnoughMp finds too costly for the acting role. Presses and releases go,
 * in priority order, to the scene's player panel, the close button, the bottom menu, the menu
 * button, the team badge and finally the wheel. Choosing an affordable entry disables the panel
 * and opens TargetSelectScreen with a SkillSelectListener.
 */
package app.battle.itemmenu;

import HD.battle.connect.SelectObjectEventConnect;
import HD.battle.ui.menulistbar.functionMenu.AutoCloseConnect;
import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.minimap.TeamHud;
import app3.BattleRoleSprite;
import battle.menu.ui.BattleMenuPanel;
import battle.menu.ui.IconMenuItem;
import battle.menu.ui.MenuEntry;
import battle.menu.ui.MenuRow;
import battle.ui.menu.BackMenuItem;
import app.battle.BattleScene;
import game.battle.data.SelectCache;
import game.mail.ItemAttribute;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import lib.draw.filter.ColorFilter;
import session.GameSession;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class SkillSelectPanel extends Screen2 implements AutoCloseConnect {
	public CloseButton closeButton;
	public BattleMenuPanel skillWheel;
	/**
	 * Cleared when a level goes to target selection, or when auto battle is switched on from the
	 * menu button; while false, painting, updating and pointer input all do nothing.
	 */
	public boolean enabled = true;
	public BattleScene gameWorld;
	/**
	 * Level, 0 to 2, of the entry last sent to target selection.
	 */
	public byte selectedType;
	public ItemAttribute skill;
	/**
	 * Set by the first onUpdate before the wheel is built, so the build runs only once; pointer
	 * input is ignored until then.
	 */
	public boolean active;
	/**
	 * The owning menu; the close button sets its active flag back to true, and it is set to false
	 * when the skill skips straight to target selection.
	 */
	public MagicSelectMenu battleContext;

	public SkillSelectPanel(BattleScene gameWorld, MagicSelectMenu battleContext, ItemAttribute skill) {
		this.battleContext = battleContext;
		this.skill = skill;

		this.gameWorld = gameWorld;
		// The panel registers itself on menuStack here; onRemoved removes it again.
		gameWorld.menuStack.addElement(this);

	}

	@Override
	public boolean canselect() {
		return false;
	}

	public class CloseButton extends BackMenuItem {
		public CloseButton(int x, int y, int size) {
			super(x, y, size);
		}

		@Override
		public void action() {
			// Unlike autoclose, this also sets battleContext.active back to true before leaving
			// through ScreenManager.pushScreen(null).
			push(true);
			battleContext.active = true;
			SoundEffects.play((byte) 3, 1);
			ScreenManager.pushScreen(null);
		}
	}

	@Override
	public void onLoaded() {
		// Placed 10 pixels from the right edge, at screenHeight - 195, the same height onUpdate
		// uses for the wheel.
		closeButton = new CloseButton(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 195, 10);
	}

	@Override
	public void autoclose() {
		ScreenManager.pushScreen(null);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		// Presses are ignored while disabled and until the first onUpdate has built the wheel.
		if (!enabled)
			return;
		if (active == false)
			return;
		// A hit on the player panel's toggle marks that panel active, so onPointerReleased
		// swallows the matching release.
		if (gameWorld.playerPanel.handleToggleClick(x, y)) {
			gameWorld.playerPanel.active = true;
			return;
		}
		// Only the first control hit gets the press, in this order; the wheel comes last, and only
		// when it exists and its active row has phase -1.
		if (gameWorld.playerPanel.collideList(x, y))
			gameWorld.playerPanel.pointerPressed(x, y);
		else if (closeButton.contains(x, y))
			closeButton.push(true);
		else if (gameWorld.bottomMenu.contains(x, y))
			gameWorld.bottomMenu.pointerPressed(x, y);
		else if (gameWorld.menuButton.collide(x, y))
			gameWorld.menuButton.push(true);
		else if (TeamHud.sharedBadge.contains(x, y))
			TeamHud.sharedBadge.pointerPressed(x, y);
		else if (skillWheel != null && skillWheel.activeRow.phase == -1)
			skillWheel.pointerPressed(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (!enabled)
			return;
		if (!active)
			return;
		// Swallows the release that ends a toggle press and clears the flag set in
		// onPointerPressed.
		if (gameWorld.playerPanel.active) {
			gameWorld.playerPanel.active = false;
			return;
		}

		// The bottom menu gets every release that passes the guards above, whatever was hit.
		gameWorld.bottomMenu.pointerReleased(x, y);
		// An action fires only when the same control was pressed (its sprite is selected) and the
		// release is still inside it.
		if (closeButton.sprite.selected && closeButton.contains(x, y))
			closeButton.action();
		else if (gameWorld.menuButton.sprite.selected && gameWorld.menuButton.collide(x, y)) {
			gameWorld.menuButton.action();
			// When autoBattleFlag is 1 after the menu button acts, the panel disables itself and
			// the scene's countdown is cancelled.
			if (BattleScene.autoBattleFlag == 1) {
				enabled = false;
				gameWorld.cancelCountdown();
			}
		} else if (TeamHud.sharedBadge.contains(x, y))
			TeamHud.sharedBadge.pointerReleased(x, y);
		else if (gameWorld.playerPanel.pressed) {
			if (gameWorld.playerPanel.list != null)
				gameWorld.playerPanel.list.pointerReleased(x, y);
		} else if (skillWheel.activeRow.phase == -1) {
			skillWheel.pointerReleased(x, y);
			if (skillWheel.finished) {
				// A finished wheel with no released entry closes the panel the same way the close
				// button does; otherwise a different entry cached under SkillA gets push(false).
				if (skillWheel.activeRow.lastReleased == null)
					closeButton.action();
				else if (gameWorld.pointerState.findSelect("SkillA") != null && gameWorld.pointerState.findSelect("SkillA") != skillWheel.activeRow.lastReleased)
					gameWorld.pointerState.findSelect("SkillA").push(false);
			}
		}

		// The press states of the close button, menu button and player panel are reset after every
		// handled release, whichever branch ran.
		closeButton.push(false);
		gameWorld.menuButton.push(false);
		gameWorld.playerPanel.pressed = false;
		TeamHud.sharedBadge.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
	}

	/**
	 * One wheel entry for a single level of the skill; getId returns that level, which onUpdate
	 * compares when it restores the previous choice.
	 */
	public class SkillItem extends MenuEntry implements BattleSelectConnect {
		public ItemAttribute skill;
		public byte level;
		public GameImage iconImage;

		@Override
		public void action() {

			SelectCache selectCache = SkillSelectPanel.this.gameWorld.pointerState;
			// Stores this entry under SkillA in the current selection table before the
			// affordability check, so an unaffordable entry also becomes the remembered choice.
			selectCache.tables[selectCache.tableIndex].put("SkillA", this);

			// The constructor sets keepsFocus to false for entries built with noEnoughFlag; those
			// entries only play a sound.
			if (keepsFocus == false) {
				SoundEffects.play((byte) 3, 1);
			} else {
				// Only levels 0 to 2 open target selection; disabling the panel stops its painting
				// and input while TargetSelectScreen runs.
				switch (level) {
					case 0:
					case 1:
					case 2:
						SkillSelectPanel.this.enabled = false;
						SkillSelectPanel.this.selectedType = level;
						ScreenManager.pushScreen(new TargetSelectScreen(gameWorld, SkillSelectPanel.this, new SkillSelectListener(skill)));
						break;
				}
			}
		}

		public SkillItem(ItemAttribute skill, int x, int y, int anchor, int level, boolean noEnoughFlag) {
			super(x, y, anchor, "");
			String typeStr = "";
			this.skill = skill;
			// The top icon is named after skill.cost, so a cost of 12 loads 12.png; it sits 55
			// pixels below the entry's top.
			topTag = new IconMenuItem(new StringBuilder().append(skill.cost).append(".png").toString(), getMiddleX(), getTop() + 55, 3);
			Font font = UiHelper.font16Plain;
			// The lower label depends on skill.id and level. An id with no case gets one fixed
			// label at every level, and a level outside 0 to 2 on a listed id leaves the label
			// empty.
			switch (skill.id) {
				default: {
					typeStr = "单体";
					break;
				}
				case 44: {
					if (level == 0)
						typeStr = "复活";
					if (level == 1)
						typeStr = "大复活术";
					if (level == 2)
						typeStr = "超复活术";
					break;
				}
				case 23: {
					if (level == 0)
						typeStr = "昏睡";
					if (level == 1)
						typeStr = "睡眠术";
					if (level == 2)
						typeStr = "沉睡之云";
					break;
				}
				case 24: {
					if (level == 0)
						typeStr = "石化";
					if (level == 1)
						typeStr = "石之诅咒";
					if (level == 2)
						typeStr = "凝视之眼";
					break;
				}
				case 25: {
					if (level == 0)
						typeStr = "混乱";
					if (level == 1)
						typeStr = "狂躁术";
					if (level == 2)
						typeStr = "神经控制";
					break;
				}
				case 26: {
					if (level == 0)
						typeStr = "恢复";
					if (level == 1)
						typeStr = "恢复之泉";
					if (level == 2)
						typeStr = "大地复苏";
					break;
				}
				case 27: {
					if (level == 0)
						typeStr = "祈祷";
					if (level == 1)
						typeStr = "圣水术";
					if (level == 2)
						typeStr = "洁净仪式";
					break;
				}
				case 28: {
					if (level == 0)
						typeStr = "能量吸收";
					if (level == 1)
						typeStr = "大吸收";
					if (level == 2)
						typeStr = "超吸收";
					break;
				}
				case 29: {
					if (level == 0)
						typeStr = "结界";
					if (level == 1)
						typeStr = "大结界";
					if (level == 2)
						typeStr = "超结界";
					break;
				}
				case 36: {
					if (level == 0)
						typeStr = "魔力吸收";
					if (level == 1)
						typeStr = "大魔吸";
					if (level == 2)
						typeStr = "超魔吸";
					break;
				}
				case 37: {
					if (level == 0)
						typeStr = "镜";
					if (level == 1)
						typeStr = "大镜反";
					if (level == 2)
						typeStr = "超镜反";
					break;
				}
				case 18: {
					if (level == 0)
						typeStr = "爆炎";
					if (level == 1)
						typeStr = "烈焰术";
					if (level == 2)
						typeStr = "地狱火";
					break;
				}
				case 19: {
					if (level == 0)
						typeStr = "风刃";
					if (level == 1)
						typeStr = "狂风术";
					if (level == 2)
						typeStr = "复仇风暴";
					break;
				}
				case 20: {
					if (level == 0)
						typeStr = "冰晶";
					if (level == 1)
						typeStr = "冰冻术";
					if (level == 2)
						typeStr = "冰麟";
					break;
				}
				case 21: {
					if (level == 0)
						typeStr = "陨石";
					if (level == 1)
						typeStr = "流星雨";
					if (level == 2)
						typeStr = "虚空流星";
					break;
				}
				case 22: {
					if (level == 0)
						typeStr = "毒魔法";
					if (level == 1)
						typeStr = "猛毒";
					if (level == 2)
						typeStr = "毒云术";
					break;
				}
			}
			lowerTag = new RichText(font, typeStr);
			lowerTag.baseColor = 0xFFFFFF;
			this.level = (byte) level;
			// An entry the role cannot afford loses focus and gets its own image, which is painted
			// from the entry and then passed through ColorFilter.tint.
			if (noEnoughFlag) {
				keepsFocus = false;
				iconImage = GameMain.createBitmapImage(this.width3, this.height3);
				super.paintAt(iconImage.onLoaded(), 0, 0, 20, 0xCCCCCC);
				iconImage = ColorFilter.tint(iconImage,
						255);
			}
		}

		@Override
		public void onLoaded() {
			// Only the top icon is loaded here.
			topTag.onLoaded();
		}

		@Override
		public void paintOverlay(BitmapGraphics graphics) {
		}

		@Override
		public int getId() {
			// Returns the skill level, not a unique id; onUpdate matches on it to carry a cached
			// SkillA choice over to the new wheel.
			return level;
		}

		@Override
		public int getX() {
			return getMiddleX();
		}

		@Override
		public int getY() {
			return getMiddleY();
		}

		@Override
		public int getSite() {
			return 0;
		}

	}

	// true when the acting role's MP does not cover the cost of the given level
	public final boolean notEnoughMp(ItemAttribute skill, int level) {
		// The acting role is found in the unit table of whichever owner is set, checking the
		// player owner first, keyed by gameData's key as a string.
		BattleRoleSprite role = null;
		if (battleContext.playerOwner != null) {
			role = (BattleRoleSprite) battleContext.playerOwner.battle.unitsByCode
					.get(String.valueOf(battle2.BattleScene.gameData.getKey()));
		} else if (battleContext.enemyOwner != null) {
			role = (BattleRoleSprite) battleContext.enemyOwner.battle.unitsByCode
					.get(String.valueOf(battle2.BattleScene.gameData.getKey()));
		}

		// Skills 45 and 46 are checked against durability instead of a computed cost, whatever the
		// level.
		if (skill.id == 45 || skill.id == 46) {
			if (role.getMp() < skill.durability)
				return true;
			else
				return false;
		}
		byte spiritPenalty = (byte) (battleContext.spiritBonus < 0 ? -Math.abs(battleContext.spiritBonus / 3)
				: 0);
		byte magicPenalty = (byte) (spiritPenalty - (battleContext.magicDefense / 5));
		// Level n is checked against getMpCost with n + 1, so level 0 asks for cost 1 and level 2
		// for cost 3; any other level counts as affordable.
		if (level == 0) {
			if (role.getMp() < battleContext.getMpCost(skill, 1)) {
				return true;
			}
		} else if (level == 1) {
			if (role.getMp() < battleContext.getMpCost(skill, 2)) {
				return true;
			}
		} else if (level == 2) {
			if (role.getMp() < battleContext.getMpCost(skill, 3)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onPaint(BitmapGraphics graphics) {
		// When enabled, only the wheel's header and active row are drawn, not its other rows.
		if (!enabled) {
			return;
		}

		if (skillWheel != null) {
			skillWheel.header.paint(graphics);
			skillWheel.activeRow.paint(graphics);

		}

		closeButton.paint(graphics);
	}

	@Override
	public void onRemoved() {
		closeButton.onLoaded();
		BattleScene battleScene = gameWorld;
		// The isEmpty guard skips removal when the stack is already empty; otherwise the panel
		// drops the registration made in its constructor.
		if (!battleScene.menuStack.isEmpty()) {
			battleScene.menuStack.removeElement(this);
		}

		if (skillWheel != null) {
			skillWheel.onLoaded();
		}
	}

	@Override
	public void onUpdate() {
		if (!enabled)
			return;
		// The wheel animates on every update; the setup below runs only on the first one, because
		// active is set to true before it.
		if (skillWheel != null) {
			skillWheel.run();
		}
		if (active)
			return;

		active = true;
		int lastInput = -1;
		int wheelY = GameCanvas.screenHeight - 195;
		// A colorIndex of 0 means there is no level to pick: the panel closes itself,
		// battleContext is deactivated, and target selection opens directly with battleContext as
		// its owner.
		if (skill.colorIndex == 0) {
			ScreenManager.pushScreen(null);
			battleContext.active = false;
			ScreenManager.pushScreen(new TargetSelectScreen(gameWorld, battleContext, new SkillSelectListener(skill)));
			return;
		}
		// lastInput holds the level of the previously chosen entry, or -1 if there is none.
		if (gameWorld.pointerState.findSelect("SkillA") != null) {
			lastInput = gameWorld.pointerState.findSelect("SkillA").getId();
		}
		// The wheel is centred horizontally at the same height as the close button.
		skillWheel = new BattleMenuPanel(95, GameCanvas.screenWidth >> 1, wheelY, 3);
		Vector entries = new Vector();
		boolean bit0Unaffordable = notEnoughMp(skill, 0);
		// Level 0 is always offered. The 1 bit of colorIndex adds level 1 and the 2 bit adds level
		// 2, so colorIndex 2 gives levels 0 and 2, and 3 gives all three.
		entries.addElement(new SkillItem(skill, 0, skillWheel.getMiddleY(), 6, 0, bit0Unaffordable));
		// When the new entry has the previous level, it replaces the cached SkillA entry and
		// becomes the remembered choice.
		if (lastInput == 0) {
			SelectCache selectCache = gameWorld.pointerState;
			selectCache.tables[selectCache.tableIndex].put("SkillA", entries.lastElement());
		}

		if ((skill.colorIndex & 1) > 0) {
			boolean bit1Unaffordable = notEnoughMp(skill, 1);
			entries.addElement(new SkillItem(skill, 0, skillWheel.getMiddleY(), 6, 1, bit1Unaffordable));
			if (lastInput == 1) {
				SelectCache selectCache = gameWorld.pointerState;
				selectCache.tables[selectCache.tableIndex].put("SkillA", entries.lastElement());
			}
		}

		if ((skill.colorIndex & 2) > 0) {
			boolean bit2Unaffordable = notEnoughMp(skill, 2);
			entries.addElement(new SkillItem(skill, 0, skillWheel.getMiddleY(), 6, 2, bit2Unaffordable));
			if (lastInput == 2) {
				SelectCache selectCache = gameWorld.pointerState;
				selectCache.tables[selectCache.tableIndex].put("SkillA", entries.lastElement());
			}
		}
		// Entries fill the row at index 0 until it holds maxPerRow. A full row is laid out right
		// and starts animating with phase 2, and the next entry opens a new row inserted in front
		// of it. Only the first row created becomes activeRow.
		for (int i = 0; i < entries.size(); ++i) {
			MenuEntry entry = (MenuEntry) entries.elementAt(i);
			if (skillWheel.rows.isEmpty()) {
				MenuRow newRow = new MenuRow(skillWheel.rowWidth,
						skillWheel.header.getMiddleY());
				newRow.entries.addElement(entry);
				skillWheel.rows.insertElementAt(newRow, 0);
				skillWheel.activeRow = newRow;
				continue;
			}
			if (((MenuRow) skillWheel.rows.firstElement()).entryCount() < skillWheel.maxPerRow) {
				((MenuRow) skillWheel.rows.firstElement()).entries.addElement(entry);
				if (((MenuRow) skillWheel.rows.firstElement())
						.entryCount() == skillWheel.maxPerRow) {
					((MenuRow) skillWheel.rows.firstElement()).layoutRight();
					((MenuRow) skillWheel.rows.firstElement()).phase = (byte) 2;
					((MenuRow) skillWheel.rows.firstElement()).prepareAnimation();
				}
				continue;
			}
			MenuRow newRow = new MenuRow(skillWheel.rowWidth,
					skillWheel.header.getMiddleY());
			newRow.entries.addElement(entry);
			skillWheel.rows.insertElementAt(newRow, 0);
		}

		skillWheel.layoutFirstRow();
		gameWorld.pointerState.findSelect("SkillA");
	}

	
	/**
	 * Passed to TargetSelectScreen. It supplies the skill and the unit table of whichever owner
	 * battleContext has, and its action cancels that owner's battle countdown.
	 */
	public class SkillSelectListener implements SelectObjectEventConnect {
		public ItemAttribute skill;

		public SkillSelectListener(ItemAttribute skill) {
			this.skill = skill;
		}

		@Override
		public void action() {

			if (battleContext.playerOwner != null) {
				battleContext.playerOwner.battle.cancelCountdown();
			} else if (battleContext.enemyOwner != null) {
				battleContext.enemyOwner.battle.cancelCountdown();
			}
		}

		@Override
		public ItemAttribute getSkill() {
			return skill;
		}

		@Override
		public Hashtable getHtRole() {
			if (battleContext.playerOwner != null) {
				return battleContext.playerOwner.battle.unitsByCode;
			} else if (battleContext.enemyOwner != null) {
				return battleContext.enemyOwner.battle.unitsByCode;
			}
			// With neither owner set there is no unit table, so null is returned.
			return null;
		}

		@Override
		public void end() {
		}
	}

}
