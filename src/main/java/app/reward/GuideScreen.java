/*
 * Shows a centred guide image with a start button and closes on a tap outside it. The press and
 * release handlers share the canExit flag and the button's pressed flag, so an action fires only
 * when a gesture both starts and ends on the same target. Releasing on the button removes this
 * screen and pushes the daily mission screen.
 */
package app.reward;

import app.dailymission.DailyMissionScreen;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import app.graphics.BitmapGraphics;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;

public class GuideScreen extends Screen2
{
	public TransformedImageItem background = new TransformedImageItem(ImageCache.acquireImage("guide_background.png", 21));
	
	/**
	 * Set only when a press lands outside the background, so a drag that starts inside and ends
	 * outside does not close the screen; cleared after every release.
	 */
	public boolean canExit;
	public GuideButton startButton;
	
	
	public GuideScreen()
	{
		this.startButton = new GuideButton();
	}
	
	
	@Override
	public void onPaint(BitmapGraphics g)
	{
		background.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		background.paint(g);
		
		// Position is recomputed from the background's bottom centre on every paint, and the
		// pointer handlers hit-test against whatever position the last paint set.
		startButton.position(background.getMiddleX(), background.getBottom() - 28, 33);
		startButton.paint(g);
	}
	
	@Override
	public void onPointerPressed(int x, int y)
	{
		if (background.contains(x, y))
		{
			if (startButton.contains(x, y))
				startButton.pressed = true;
		}
		else
		{
			canExit = true;
		}
	}
	
	@Override
	public void onPointerReleased(int x, int y)
	{
		if (background.contains(x, y))
		{
			if (startButton.pressed && startButton.contains(x, y))
				startButton.action();
		}
		else if (canExit)
		{
			ScreenManager.removeScreen(this);
		}
		// Both flags are cleared after every release, whatever was hit, so the next gesture starts
		// from a clean state.
		startButton.pressed = false;
		canExit = false;
	}
	
	
	public class GuideButton extends ActionButton
	{
		public TransformedImageItem onImage;
		public TransformedImageItem offImage;
		public TransformedImageItem gotoWord;
		
		public GuideButton()
		{
			super();
			
			onImage = new TransformedImageItem(loadImage("guide_button_on.png", 21));
			offImage = new TransformedImageItem(loadImage("guide_button_off.png", 21));
			gotoWord = new TransformedImageItem(loadImage("guide_word_goto.png", 21));
			// The hit area takes the size of the on image, and both state images are anchored at
			// the same bottom-right corner.
			setBounds(posX, posY, onImage.width3, onImage.height3, anchor);
		}

		
		@Override
		public void action()
		{
			SoundEffects.play((byte) 4, 1);
			// GuideScreen.this names the outer screen, because a bare this here would be the
			// button, which is not a screen.
			ScreenManager.removeScreen(GuideScreen.this);
			ScreenManager.pushScreen(new DailyMissionScreen());
		}
		
		@Override
		public void paint(BitmapGraphics g)
		{
			if (pressed)
			{
				offImage.position(getRight(), getBottom(), 40);
				offImage.paint(g);
				// While pressed, the label is drawn 2 pixels right and 2 pixels down from the
				// button centre.
				gotoWord.position(getMiddleX() + 2, getMiddleY() + 2, 3);
			}
			else
			{
				gotoWord.position(getMiddleX(), getMiddleY(), 3);
				onImage.position(getRight(), getBottom(), 40);
				onImage.paint(g);
			}
			gotoWord.paint(g);
		}
	}
}
