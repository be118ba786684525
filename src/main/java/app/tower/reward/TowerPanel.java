/*
 * Hosts one of two sub screens, the tower reward screen or the shop, under a title bar with a
 * bottom button bar. Button taps reach FunctionBarEvents, which clears the old sub screen, builds
 * the new one and restarts a loading animation. onUpdate drops the animation once the sub screen's
 * finish() returns true, and until then all pointer input is ignored.
 */
package app.tower.reward;

import HD.screen.connect.Screen;
import HD.screen.tower.TowerFunctionBarEventConnect;

import app.ui.towerbar.TowerFunctionBar;

import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.UiHelper;

import game.Screen2;
import game.ScreenManager;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;

import app.graphics.BitmapGraphics;

public class TowerPanel extends Screen2 {
	public Screen subScreen;
	public LabelPanel titleBar = new LabelPanel();
	public BottomPanel itemBar;
	public LoadingAnimation animation;

	/**
	 * functionBarEvents is already set here because field initializers run before the constructor
	 * body, wherever they appear in the source. Only subTabIndex 0 and 1 open a sub screen, and
	 * painting and updating use subScreen without a null check.
	 */
	public TowerPanel(int tabIndex, int subTabIndex) {

		TowerFunctionBar itemBarContent = new TowerFunctionBar();
		itemBarContent.eventConnect = functionBarEvents;
		itemBarContent.selectIndex(subTabIndex);
		itemBar = new BottomPanel(itemBarContent);
		switch (subTabIndex) {
		case 0:
			functionBarEvents.infoEvent();
			break;
		case 1:
			functionBarEvents.shopEvent();
			break;
		}
		// Set after the first event, so later info taps play a sound even when the panel opened on
		// the shop.
		functionBarEvents.infoToggled = true;

		animation = new LoadingAnimation();
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		titleBar.paint(g);
		itemBar.position(titleBar.getMiddleX(), titleBar.getBottom() - 14, 33);
		itemBar.paint(g);
		subScreen.paint(g);

		// 显示动画
		if (animation != null) {
			animation.paint(g);
		}
	}

	@Override
	public void onUpdate() {
		// 切换面板后清除动画
		if (animation != null && subScreen.finish()) {
			animation = null;
		}
	}

	@Override
	public void onRemoved() {
		if (titleBar != null) {
			titleBar.onLoaded();
		}
		if (itemBar != null) {
			itemBar.onLoaded();
		}
		if (subScreen != null) {
			subScreen.clear();
		}

	}

	@Override
	public void onPointerPressed(int x, int y) {
		// Inside the bottom bar, only its buttons get the press; anywhere else, the press goes to
		// the sub screen.
		if (animation == null) {
			if (itemBar.contains(x, y)) {
				if (itemBar.buttons.contains(x, y)) {
					itemBar.buttons.pointerPressed(x, y);
				}
			} else {
				subScreen.pointerPressed(x, y);
			}
		}

	}

	@Override
	public void onPointerDragged(int x, int y) {
		if (animation == null) {
			subScreen.pointerDragged(x, y);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		// loading动画过程中不允许操作
		if (animation == null) {
			subScreen.pointerReleased(x, y);
			itemBar.buttons.pointerReleased(x, y);
		}
	}

	/**
	 * Keeps an animation that is already running instead of restarting it.
	 */
	public void reload() {
		if (animation == null) {
			animation = new LoadingAnimation();
		}
	}

	public FunctionBarEvents functionBarEvents = new FunctionBarEvents();

	public class FunctionBarEvents implements TowerFunctionBarEventConnect {
		public boolean infoToggled;

		@Override
		public void infoEvent() {
			// Only the opening call on sub-tab 0 is silent, so opening there plays no sound. Every
			// later call plays the same sound as shopEvent.
			if (!infoToggled) {
				infoToggled = true;
			} else {

				SoundEffects.play((byte) 4, 1);
			}
			// Tapping the tab already shown only plays the sound. Switching clears the old screen
			// before the new one is built at the title bar's bounds.
			if (!(subScreen instanceof TowerRewardScreen)) {
				reload();
				if (subScreen != null) {
					subScreen.clear();
					subScreen = null;
				}
				subScreen = new TowerRewardScreen(TowerPanel.this,
						titleBar.getLeft(), titleBar.getTop(),
						titleBar.width3, titleBar.height3,
						20);
			}

		}

		@Override
		public void shopEvent() {
			SoundEffects.play((byte) 4, 1);
			if (!(subScreen instanceof ShopScreen)) {
				reload();
				if (subScreen != null) {
					subScreen.clear();
					subScreen = null;
				}
				subScreen = new ShopScreen(TowerPanel.this,
						titleBar.getLeft(), titleBar.getTop(),
						titleBar.width3, titleBar.height3,
						20);
			}

		}

		@Override
		public void exitEvent() {
			try {
				SoundEffects.play((byte) 3, 1);
				ScreenManager.removeScreen(TowerPanel.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

}
