/*
 * Shows a popup made of a background image with a two-state button placed near its bottom edge.
 * Tapping the button removes the popup and pushes PurchaseScreen(0). Tapping a small region near
 * the top-right corner, or releasing outside the background without having pressed the button,
 * dismisses the popup with sound 3. onRemoved drops the image references of both parts.
 */
package app.screen;

import app.recharge.PurchaseScreen;
import game.ui.ImageCache;
import ui.button.ActionButton;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.IOException;

public class FirstRechargeScene extends Screen2 {

	public TransformedImageItem background;
	public RechargeButton button;

	@Override
	public void onPaint(BitmapGraphics g) {
		if (background == null || button == null) {
			return;
		}
		background.position(GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 3);
		background.paint(g);
		// The button is placed at the background's horizontal middle, 16 px above its bottom, with
		// anchor 33.
		button.position(background.getMiddleX(), background.getBottom() - 16,
				33);
		button.paint(g);
	}

	@Override
	public void onRemoved() {
		if (background != null) {
			background.image = null;
		}
		if (button != null) {
			button.btnOn.image = null;
			button.btnOff.image = null;
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (background == null || button == null) {
			return;
		}
		// A press counts only when it started on the button and is released still inside it;
		// pressed is cleared afterwards in every case.
		if (button.pressed) {
			if (button.contains(x, y)) {
				button.action();
			}
		} else {
			if (!background.contains(x, y)) {
				SoundEffects.play((byte) 3, 1);
				ScreenManager.removeScreen(this);
			}
		}
		button.pressed = false;
	}

	@Override
	public void onPointerPressed(int x, int y) {
		// If image loading failed in the constructor, the first press just closes the popup.
		if (background == null || button == null) {
			ScreenManager.removeScreen(this);
			return;
		}
		// Otherwise the close area is the square strictly between right-48 and right-16
		// horizontally and top+28 and top+60 vertically, 32 px on each side.
		if (button.contains(x, y)) {
			button.pressed = true;
		} else if (x > background.getRight() - 48
				&& x < background.getRight() - 16
				&& y > background.getTop() + 28 && y < background.getTop() + 60) {
			SoundEffects.play((byte) 3, 1);
			ScreenManager.removeScreen(this);
		}
	}

	public FirstRechargeScene() {
		try {
			this.background = new TransformedImageItem(ImageCache
					.acquireImage("firstrecharge.png", 21));
			this.button = this.new RechargeButton();
		} catch (IOException e) {
			// On an IOException, background or button stays null, which turns painting into a
			// no-op.
			e.printStackTrace();
		}
	}

	public class RechargeButton extends ActionButton {
		public TransformedImageItem btnOn;
		public TransformedImageItem btnOff;

		public RechargeButton() throws IOException {
			btnOn = new TransformedImageItem(loadImage(
					"firstrecharge_btn_on.png", 21));
			btnOff = new TransformedImageItem(loadImage(
					"firstrecharge_btn_off.png", 21));
			// Bounds take their size from btnOn; btnOff is drawn at the same center while the
			// button is pressed.
			this.setBounds(posX, posY, btnOn.width3, btnOn.height3, anchor);
		}

		@Override
		public void onLoaded() {
			btnOn.image = null;
			btnOff.image = null;
		}

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.removeScreen(FirstRechargeScene.this);
			ScreenManager.pushScreen(new PurchaseScreen(0));
		}

		@Override
		public void paint(BitmapGraphics g) {
			if (pressed) {
				btnOff.position(getMiddleX(), getMiddleY(), 3);
				btnOff.paint(g);
			} else {
				btnOn.position(getMiddleX(), getMiddleY(), 3);
				btnOn.paint(g);
			}
		}
	}
}
