/*
 * A button that steps the shared battle speed and draws it as a strip, a caption image and an "x"
 * label. The constructor copies the strip image through transform 2 into a new bitmap and sizes
 * the button to that strip. action changes the shared GameSpeed and the canvas frame interval, and
 * paint rebuilds the label from the same shared step.
 */
package battle3;

import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.button.ActionButton;
import app.digits.NarrowXDigitDisplay;
import app.loading.GameMain;
import battle2.BattleScene;
import game.GameCanvas;

/**
 * 游戏速度控制按钮
 */
public class SpeedControl extends ActionButton {
	public TransformedImageItem strip, wordIcon;
	public NarrowXDigitDisplay speedText;
	public SpeedControl() {
		super();
		GameImage backImage = loadImage("name_strip.png", 5);
		GameImage image = GameMain.createBitmapImage(backImage.width, backImage.height);
		// 将底图变换后绘制到新建的图像上
		image.onLoaded().drawRegion(backImage, 0, 0, backImage.width, backImage.height, 2, 0, 0, 20);
		strip = new TransformedImageItem(image, 0, 0, 20);
		wordIcon = new TransformedImageItem(loadImage("word_gamespeed.png", 7));
		speedText = new NarrowXDigitDisplay(TextUtil.newBuilderFrom("x").append(app.battle.BattleScene.sharedConfig.index + 1).toString());
		setBounds(posX, posY, strip.width3, 32, anchor);
	}

	public void action() {
		if (BattleScene.gameData == null) return; //未创建战斗数据时，无法修改速度
		GameSpeed config = app.battle.BattleScene.sharedConfig;
		if (BattleScene.gameData != null) {
			// Steps up until maxIndex, then wraps to 0; e.g. with maxIndex 2, step 2 goes to 0 and
			// the frame delay becomes 36.
			if (config.index < config.maxIndex) {
				++config.index;
			} else {
				config.index = 0;
			}
			GameCanvas.frameInterval = config.speed = config.speeds[config.index];
		}
	}

	public void paint(BitmapGraphics g) {
		strip.position(getLeft(), getTop(), 20);
		strip.paint(g);
		wordIcon.position(strip.getLeft() + 88, strip.getMiddleY(), 6);
		wordIcon.paint(g);
		speedText.setTextAt(TextUtil.newBuilderFrom("x").append(app.battle.BattleScene.sharedConfig.index + 1).toString(), wordIcon.getRight() + 8, strip.getMiddleY(), 6);
		speedText.paint(g);
	}
}
