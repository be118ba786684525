/*
 * Hosts one working sub-screen at a time inside a LabelPanel, with a FurnaceButtonBar below it
 * whose buttons call FurnaceActionListener. Each switch to another page starts a LoadingAnimation,
 * clears the old sub-screen and builds the new one inside furnaceView's bounds. While subScreen
 * holds an animation, all pointer input is ignored, and onUpdate drops the animation once the
 * sub-screen's finish() returns true. Removing the window releases both panels and clears the
 * current sub-screen.
 */
package app.screen.furnace.events;

import HD.screen.connect.Screen;
import HD.screen.furnace.FurnaceFunctionBarEventConnect;
import app.graphics.BitmapGraphics;
import app.screen.furnace.FurnaceButtonBar;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.unit.UnitData;
import game.ScreenManager;
import game.Screen2;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;

/**
 * 转换刻印主窗口
 * 
 */
public class FurnaceScreen extends Screen2 {

	/**
	 * 
	 * 根据传入的数据打开刻印窗口
	 * 
	 * @param switchTo index of the button selected at start;
	 *   0 also opens the furnace page
	 *   
	 * @param data the item the window works on
	 */
	public FurnaceScreen(int switchTo, UnitData data) {
		
		this.furnaceData = data;
		
		furnaceView = new LabelPanel();

		actionListener = new FurnaceActionListener();
		
		FurnaceButtonBar bottomBar = new FurnaceButtonBar();
		bottomBar.functionBar = actionListener;
		bottomBar.selectIndex(switchTo);
		buttonBar = new BottomPanel(bottomBar);
		
		if(switchTo == 0){
			// This call sets clickedOnce, so the opening page plays no sound and later switches
			// do.
			actionListener.furnaceEvent();
		}
		
		// For switchTo 0, reload has already set subScreen and this replaces it, so the window
		// starts behind a loading animation in either case.
		subScreen = new LoadingAnimation();
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		furnaceView.paint(g);
		// Repositioned on every paint, centred on the view and 14 pixels above its bottom.
		buttonBar.position(furnaceView.getMiddleX(), furnaceView.getBottom() - 14, 33);
		buttonBar.paint(g);
		// The sub-screen is drawn over the bar, and the loading animation over both.
		screen.paint(g);
		if (subScreen != null) {
			subScreen.paint(g);
		}
	}

	@Override
	public void onUpdate() {
		if (subScreen != null && screen.finish()) {
			subScreen = null;
		}
	}

	@Override
	public void onRemoved() {
		if (furnaceView != null) {
			furnaceView.onLoaded();
		}
		if (buttonBar != null) {
			buttonBar.onLoaded();
		}
		if (screen != null) {
			screen.clear();
		}
	}

	@Override
	public void onPointerPressed(int mx, int my) {
		if (subScreen == null) {
			if (buttonBar.contains(mx, my)) {
				// A press on the bar's padding outside the buttons is dropped rather than passed
				// to the sub-screen.
				if (buttonBar.buttons.contains(mx, my)) {
					buttonBar.buttons.pointerPressed(mx, my);
				}
			} else {
				screen.pointerPressed(mx, my);
			}
		}
	}

	@Override
	public void onPointerDragged(int mx, int my) {
		if (subScreen == null) {
			screen.pointerDragged(mx, my);
		}
	}

	@Override
	public void onPointerReleased(int mx, int my) {
		if (subScreen == null) {
			// Unlike presses, releases go to both the sub-screen and the buttons.
			screen.pointerReleased(mx, my);
			buttonBar.buttons.pointerReleased(mx, my);
		}
	}

	public class FurnaceActionListener implements FurnaceFunctionBarEventConnect {

		// the first switch plays no sound
		public boolean clickedOnce;

		@Override
		public void OrnamentResetEvent() {
			if (!clickedOnce) {
				clickedOnce = true;
			} else {
				SoundEffects.play((byte) 4, 1);
			}
			
			// Choosing the page already shown only plays the sound and leaves the sub-screen in
			// place.
			if (!(screen instanceof RefineScreen)) {
				
				reload();
				if (screen != null) {
					screen.clear();
					screen = null;
				}
				screen = new RefineScreen(FurnaceScreen.this,
						furnaceView.getLeft(), furnaceView.getTop(),
						furnaceView.width3, furnaceView.height3, 20);
			}
		}

		@Override
		public void advancedEvent() {

			if (!clickedOnce) {
				clickedOnce = true;
			} else {
				SoundEffects.play((byte) 4, 1);
			}

			if (!(screen instanceof EnhanceScreen)) {

				// jinjie
				reload();
				if (screen != null) {
					screen.clear();
					screen = null;
				}
				screen = new EnhanceScreen(FurnaceScreen.this,
						furnaceView.getLeft(), furnaceView.getTop(),
						furnaceView.width3, furnaceView.height3, 20);
			}
		}

		@Override
		public void exitEvent() {
			try {
				SoundEffects.play((byte) 3, 1);
				ScreenManager.removeScreen(FurnaceScreen.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void furnaceEvent() {
			// lianhua
			if (!clickedOnce) {
				clickedOnce = true;
			} else {
				SoundEffects.play((byte) 4, 1);
			}
			if (!(screen instanceof EnhanceScreen2)) {
				reload();
				if (screen != null) {
					screen.clear();
					screen = null;
				}
				screen = new EnhanceScreen2(FurnaceScreen.this,
						furnaceView.getLeft(), furnaceView.getTop(),
						furnaceView.width3, furnaceView.height3, 20);
			}
		}
	}

	/**
	 * Creates an animation only when none is running, so repeated switches during loading share
	 * one animation.
	 */
	public void reload() {
		if (subScreen == null) {
			subScreen = new LoadingAnimation();
		}
	}

	public FurnaceActionListener actionListener;
	public Screen screen;
	public BottomPanel buttonBar;
	public LabelPanel furnaceView;
	public UnitData furnaceData;
	public LoadingAnimation subScreen;
}
