package app.reward;

import HD.connect.EventConnect;
import effect.starfield.WaveText;
import game.ui.ImageCache;
import game.ui.UiHelper;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TiledImage;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

/**
 * Panel with a caption and a progress bar that fills up step by step.
 * When the bar is full the screen removes itself and notifies {@link #onFinish}.
 */
public class ProgressScreen extends Screen2 {
	
	/** Caption above the progress bar */
	public WaveText titleLabel;

	/** Notified when the close button is used */
	public EventConnect onClose;
	/** Notified when the progress bar is full */
	public EventConnect onFinish;

	public Divider panel;

	/** Close button.  */
	public ProgressCloseButton closeButton;
	
	public GameImage frameImage;
	
	public TiledImage progressBar;
	
	public int progress;
	/** Flag when animation ends */
	public boolean finished;
	
	public ProgressScreen(String text, int x, int y, int anchor) {
		panel = new Divider(160);
		panel.posX = x;
		panel.posY = y;
		panel.anchor = anchor;
		
		titleLabel = new WaveText(UiHelper.font30Plain, text, 0xFFFFFF);
		titleLabel.animating = true;
		
		closeButton = this.new ProgressCloseButton();
		
		frameImage = ImageCache.acquireImage("progress_frame.png", 5);
		GameImage progres_img = ImageCache.acquireImage("progress_background.png", 5);
		
		// The bar is tiled to the frame's width so that a full progress value uncovers the whole
		// frame.
		progressBar = new TiledImage(progres_img, frameImage.width);
	}
	
	public class ProgressCloseButton extends FrameButton {

		/**
		 * Action to do when the close button is pressed
		 */
		@Override
		public void action() {
			SoundEffects.play((byte) 3, 1);
			// The screen is removed before onClose runs.
			ScreenManager.removeScreen(ProgressScreen.this);
			if (onClose != null) {
				onClose.action();
			}
		}

		/**
		 * Label image of the close button
		 */
		@Override
		public GameImage createIcon() {
			return loadImage("word_close.png", 7);
		}
	}
	
	@Override
	public void onPaint(BitmapGraphics g) {
		panel.paint(g);
		
		titleLabel.position(panel.getMiddleX(), panel.getMiddleY() - 4, 33);
		titleLabel.paint(g);
		progressBar.position(panel.getMiddleX(), panel.getMiddleY() + 4, 17);
		progressBar.paint(g);
		
		// only the part of the frame up to the current progress is drawn
		g.setClip(progressBar.getLeft(), 0, progress, GameCanvas.screenHeight);
		g.drawImageAnchored(frameImage, progressBar.getMiddleX(), progressBar.getMiddleY(), 3);
		UiHelper.fillScreen(g);
		
		closeButton.position(panel.getRight() - 16, panel.getTop() + 16, 24);
		closeButton.drawFrame(g, closeButton.getMiddleX(), closeButton.getMiddleY(), 3);
	}
	
	@Override
	public void onRemoved() {
		if (panel != null) {
			panel.onLoaded();
		}
	}
	
	@Override
	public void onPointerPressed(int x, int y) {
		if (closeButton.contains(x, y)) {
			closeButton.pressed = true;
		}
	}
	
	@Override
	public void onPointerReleased(int x, int y) {
		if (closeButton.pressed && closeButton.contains(x, y)) {
			closeButton.action();
		}
		closeButton.pressed = false;
	}
	
	@Override
	public void onUpdate() {
		if (!finished) {
			// Progress grows 4 pixels per update and the last step is clamped to the frame width,
			// so the clip never gets wider than the frame. With a width of 150 the steps go 144,
			// 148, then 150, and that step finishes.
			if (progress + 4 < frameImage.width) {
				progress += 4;
			} else {
				progress = frameImage.width;
				// The flag is set before the screen is removed and onFinish runs, so later updates
				// do nothing and onFinish fires only once.
				finished = true;
				
				ScreenManager.removeScreen(this);
				if (onFinish != null) {
					onFinish.action();
				}
			}
		}
	}
}
