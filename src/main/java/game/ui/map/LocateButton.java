/*
 * A map button that shows a scaled location icon with a labelled bar beneath it. Tapping it opens
 * the NPC book screen, unless game data reports the feature disabled, in which case a tip is shown
 * instead.
 */
package game.ui.map;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.screen.NpcBookScreen;

import battle2.BattleScene;

import game.effect2.TipManager;

import game.ui.RichText;
import game.ui.UiHelper;

import game.ScreenManager;

import ui.button.ActionButton;

import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;

public class LocateButton extends ActionButton {
	public TransformedImageItem icon;
	public ShapeWidget border;
	public RichText label;

	public LocateButton() {
		GameImage originalImage = loadImage("ui_icon_maplocation.png", 5);

		GameImage iconImage = GameImage.scaled(originalImage, 48, 48);

		this.icon = new TransformedImageItem(iconImage, 0, 0, 20);

		this.border = new ShapeWidget(iconImage.width, 20, 1912602624);
		this.border.shape = 1;

		this.label = new RichText(UiHelper.font14Plain, "定位");
		this.label.baseColor = 16777215;

		setBounds(this.posX, this.posY, iconImage.width, iconImage.height,
				this.anchor);
	}

	@Override
	public void action() {
		if (!BattleScene.gameData.enabled) {
			TipManager.getInstance().showTip(null, "战斗中该功能不可用");
			return;
		}
		ScreenManager.pushScreen(new NpcBookScreen());
	}

	@Override
	public void paint(BitmapGraphics gc) {
		// While pressed, the icon and bar are drawn one pixel lower, and the icon one pixel to the
		// right, for a pushed look. The label is placed after the bar so that it follows the bar's
		// centre.
		if (this.pressed) {
			this.icon.position(getMiddleX() + 1, getMiddleY() + 1, 3);
			this.border.position(getMiddleX(),
					getBottom() + 1, 33);
		} else {
			this.icon.position(getMiddleX(), getMiddleY(), 3);
			this.border.position(getMiddleX(), getBottom(), 33);
		}

		this.icon.paint(gc);
		this.border.paint(gc);
		this.label.position(this.border.getMiddleX(),
				this.border.getMiddleY(), 3);
		this.label.paint(gc);
	}
}
