/*
 * A map button that toggles the global GameActivity.flag, which this button treats as
 * simple-battle mode. action only flips the flag. paint notices the change on its next frame,
 * swaps between the colour icon and its grayscale copy, and shows a tip naming the new state.
 */
package game.ui.map;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import battle2.BattleScene;

import game.effect2.TipManager;

import game.ui.RichText;
import game.ui.UiHelper;

import ui.button.ActionButton;

import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;

import ysj.main.GameActivity;

public class SimpleBattleButton extends ActionButton {
	public TransformedImageItem icon;
	public ShapeWidget border;
	public RichText label;
	public GameImage normalImage;
	public GameImage simpleImage;
	public boolean simpleMode;

	public SimpleBattleButton() {
		GameImage originalImage = loadImage("d_icon_xuanzhan.png", 35);

		this.normalImage = GameImage.scaled(originalImage, 48, 48);
		this.simpleImage = GameImage.grayscale(this.normalImage);

		// simpleMode starts false, so the grayscale icon is shown first.
		this.icon = new TransformedImageItem(this.simpleMode ? this.normalImage
				: this.simpleImage);

		this.border = new ShapeWidget(this.normalImage.width, 20, 1912602624);
		this.border.shape = 1;

		this.label = new RichText(UiHelper.font14Plain, "简战");
		this.label.baseColor = 16777215;

		setBounds(this.posX, this.posY, this.normalImage.width, this.normalImage.height,
				this.anchor);
	}

	@Override
	public void action() {
		// The checks run in order. First the privilege buffer must be active with a level above 2
		// (level 3 passes, level 2 fails). Then no squad may be present. Only then is the flag
		// flipped.
		if ((!BattleScene.gameData.reportBuffer.isActive())
				|| (BattleScene.gameData.reportBuffer.level <= 2)) {
			TipManager.getInstance().showTip(null,
					"您的特权权限不足，无法使用该功能");
		} else if (BattleScene.gameData.squad != null) {
			TipManager.getInstance().showTip(null,
					"组队中不可使用该功能");
		} else {
			GameActivity.flag = !GameActivity.flag;
		}
	}

	@Override
	public void paint(BitmapGraphics gc) {
		// Comparing against the cached simpleMode means the icon swap and the tip happen once per
		// change, whichever code flipped the flag.
		if (this.simpleMode != GameActivity.flag) {
			this.simpleMode = GameActivity.flag;
			this.icon = new TransformedImageItem(
					this.simpleMode ? this.normalImage : this.simpleImage);
			TipManager.getInstance().showTip(null,
					GameActivity.flag ? "极简战斗已开启"
							: "极简战斗已关闭");
		}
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
