/*
 * Fusion hub screen: a LabelPanel with a bottom function bar and one sub-screen at a time for
 * fusion, evolution or recall, chosen by the bar or by the constructor's index. Switching to
 * another kind first raises a loading overlay through reload, clears the old sub-screen, then
 * builds the new one in the panel's area. While the overlay exists, pointer input is ignored, and
 * onUpdate removes it once the sub-screen reports finish. Exit removes the screen and releases the
 * panel, bar and sub-screen.
 */
package app.fusion.screen;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;
import HD.screen.fashion.FashionFunctionBarEventConnect;

import app.graphics.BitmapGraphics;
import app.fusion.bar.FusionFunctionBar;
import ui.bottombar.BottomPanel;
import game.effect2.LoadingAnimation;
import game.ui.UiHelper;
import ui.panel.LabelPanel;
import game.sound.SoundEffects;
import game.Screen2;
import game.ScreenManager;

/**
 * 融合界面.
 */
public class FusionScreen extends Screen2 implements ScreenEventConnect {

	public LabelPanel panel;

	public BottomPanel functionBar;

	public class FunctionEvents implements FashionFunctionBarEventConnect {

		/**
		 * 佣兵融合事件
		 */
		@Override
		public void fusionEvent() {

			SoundEffects.play(SoundEffects.SFX_OPEN, 1);

			// Does nothing when fusion is already shown; otherwise the overlay is raised before
			// the old sub-screen is cleared and replaced.
			if (!(subScreen instanceof FusionScreen2)) {

				reload();

				if (subScreen != null) {

					subScreen.clear();

					subScreen = null;

				}

				subScreen = new FusionScreen2(FusionScreen.this, panel.getLeft(), panel.getTop(), panel.width3, panel.height3, 20);

			}

		}

		// 进化、回溯首次触发时不播放音效
		public boolean firstSwitchDone = false;

		/**
		 * 佣兵进化事件
		 */
		@Override
		public void evolutionEvent() {

			// firstSwitchDone is shared by evolution and reset, so only the first call of either one is silent,
			// e.g. opening on page 1 or 2. fusionEvent always plays the sound.
			if (!firstSwitchDone) {

				firstSwitchDone = true;

			} else {

				SoundEffects.play(SoundEffects.SFX_OPEN, 1);

			}

			if (!(subScreen instanceof EvolveScreen)) {

				reload();

				if (subScreen != null) {

					subScreen.clear();

					subScreen = null;

				}

				subScreen = new EvolveScreen(FusionScreen.this, panel.getLeft(), panel.getTop(), panel.width3, panel.height3, 20);

			}

		}

		/**
		 * 佣兵回溯事件
		 */
		@Override
		public void resetEvent() {

			if (!firstSwitchDone) {

				firstSwitchDone = true;

			} else {

				SoundEffects.play(SoundEffects.SFX_OPEN, 1);

			}

			if (!(subScreen instanceof RecallScreen)) {

				reload();

				if (subScreen != null) {

					subScreen.clear();

					subScreen = null;

				}

				subScreen = new RecallScreen(FusionScreen.this, panel.getLeft(), panel.getTop(), panel.width3, panel.height3, 20);

			}

		}

		/**
		 * 关闭
		 */
		@Override
		public void exitEvent() {

			try {
				SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
				// The screen is removed first, then the panel, bar and sub-screen are released and
				// nulled; any exception here is printed rather than thrown.
				ScreenManager.removeScreen(FusionScreen.this);
				if (panel != null) {

					panel.onLoaded();
					panel = null;

				}

				if (functionBar != null) {

					functionBar.onLoaded();
					functionBar = null;

				}

				if (subScreen != null) {

					subScreen.clear();

					subScreen = null;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public FunctionEvents events;

	public Screen subScreen;

	public FusionScreen(int index) {

		panel = new LabelPanel();
		events = new FunctionEvents();

		FusionFunctionBar fb = new FusionFunctionBar();
		functionBar = new BottomPanel(fb);
		// Hands the bar the same handlers the switch below calls, so its buttons can switch pages.
		fb.events = events;
		fb.selectIndex(index);
		// 这个是page
		switch (index) {

		// Indexes 0, 1 and 2 open fusion, evolution and recall; the chosen handler creates the
		// sub-screen that painting and input then use.
		case 0:
			events.fusionEvent();
			break;

		case 1:
			events.evolutionEvent();
			break;

		case 2:
			events.resetEvent();
			break;

		}
		// Replaces the overlay the chosen handler created through reload, so the screen opens
		// behind a new loading animation.
		overlay = new LoadingAnimation();

	}

	public LoadingAnimation overlay;

	@Override
	public void onPaint(BitmapGraphics g) {

		UiHelper.drawDimBackground(g);
		panel.paint(g);
		functionBar.position(panel.getMiddleX(), panel.getBottom()-14, 33);
		functionBar.paint(g);
		subScreen.paint(g);

		if (overlay != null) {

			overlay.paint(g);

		}

	}

	@Override
	public void onPointerPressed(int x, int y) {

		if (overlay == null) {

			// Presses over the bar reach only its buttons; everywhere else they go to the
			// sub-screen.
			if (functionBar.contains(x, y)) {

				if (functionBar.buttons.contains(x, y)) {

					functionBar.buttons.pointerPressed(x, y);

				}

			} else {

				subScreen.pointerPressed(x, y);

			}

		}

	}

	@Override
	public void onUpdate() {

		// The overlay stays until the current sub-screen reports that it has finished.
		if (overlay != null && subScreen.finish()) {

			overlay = null;

		}

	}

	@Override
	public void reload() {

		if (overlay == null) {

			overlay = new LoadingAnimation();

		}

	}

	@Override
	public void onPointerDragged(int x, int y) {

		if (overlay == null) {

			subScreen.pointerDragged(x, y);

		}

	}

	@Override
	public void onPointerReleased(int x, int y) {

		if (overlay == null) {

			subScreen.pointerReleased(x, y);
			// Unlike presses, releases go to both the sub-screen and the bar buttons.
			functionBar.buttons.pointerReleased(x, y);

		}

	}

	@Override
	public int getCode() {

		return 0;

	}

}
