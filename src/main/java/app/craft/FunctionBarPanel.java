/*
 * Hosts one content screen (bag, craft, mall or prop shop) above a bottom function bar, whose
 * buttons call FunctionBarEvents to switch between them. A loading overlay in popup hides input
 * until onUpdate sees the content report finish(); content calls reload() to bring the overlay
 * back when it refetches. Each switch clears the old content before building new content sized to
 * propIcon. The bag, craft and mall events refuse with a tip while BattleScene.gameData.dirty2 is
 * false.
 */
package app.craft;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;
import HD.screen.item.ItemFunctionBarEventConnect;

import app.graphics.BitmapGraphics;
import app.recharge.PropShopScreen;
import battle2.BattleScene;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.Screen2;
import game.ScreenManager;
import ui.bottombar.BottomPanel;
import ui.functionbar.FunctionBar;
import ui.panel.LabelPanel;

public class FunctionBarPanel extends Screen2 implements ScreenEventConnect {
	public LabelPanel propIcon;
	public BottomPanel toolbar;
	public Screen content;
	/**
	 * Used only by the craft event, and passed to CraftScreen when it is not 0. The bag, mall and
	 * treasure events set it back to 0.
	 */
	public int tabIndex;
	public LoadingAnimation popup;

	public FunctionBarPanel(int type, int tabIndex) {
		this.tabIndex = tabIndex;
		init(type);
	}

	/**
	 * propIcon and eventHandler must exist before the switch, because the events size content from
	 * propIcon. The type also selects the matching bar button, and a type outside 0 to 3 opens no
	 * content.
	 */
	public final void init(int type) {
		propIcon = new LabelPanel();
		eventHandler = new FunctionBarEvents();
		FunctionBar list = new FunctionBar();
		list.eventConnect = eventHandler;
		list.selectIndex(type);
		toolbar = new BottomPanel(list);
		// open the screen of the selected bar button
		switch (type) {
		case 1: {
			eventHandler.createEvent();
			break;
		}
		case 0: {
			eventHandler.propEvent();
			break;
		}
		case 3: {
			eventHandler.mallEvent();
			break;
		}
		case 2: {
			eventHandler.treasureEvent();
			break;
		}
		}
		// This replaces any overlay the switch created, so the panel always starts with a loading
		// overlay, and input stays blocked until content reports finish(), or until the next
		// update when no content is set.
		popup = new LoadingAnimation();
	}

	/**
	 * Creates an overlay only when none is showing, so an overlay already on screen is kept.
	 */
	public void reload() {
		if (popup == null) {
			popup = new LoadingAnimation();
		}
	}

	public FunctionBarPanel() {
		init(0);
	}

	public FunctionBarPanel(int type) {
		init(type);
	}

	public int getCode() {
		return 0;
	}

	public void onRemoved() {
		if (propIcon != null) {
			propIcon.onLoaded();
		}
		if (toolbar != null) {
			toolbar.onLoaded();
		}
		if (content != null) {
			content.clear();
		}
	}

	/**
	 * The overlay clears when content reports finish(), or at once when no content is set.
	 */
	public void onUpdate() {
		if (popup != null) {
			if (content == null || content.finish()) {
				popup = null;
			}
		}
	}

	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		propIcon.paint(g);
		toolbar.position(propIcon.getMiddleX(), propIcon.getBottom() - 14, 33);
		toolbar.paint(g);
		if (content != null) {
			content.paint(g);
		}
		if (popup != null) {
			popup.paint(g);
		}
	}

	public void onPointerDragged(int x, int y) {
		if (popup == null && content != null) {
			content.pointerDragged(x, y);
		}
	}

	/**
	 * Presses over the toolbar go only to its buttons, and those outside any button are dropped;
	 * content gets the rest.
	 */
	public void onPointerPressed(int x, int y) {
		if (popup == null) {
			if (toolbar.contains(x, y)) {
				if (toolbar.buttons.contains(x, y)) {
					toolbar.buttons.pointerPressed(x, y);
				}
			} else if (content != null) {
				content.pointerPressed(x, y);
			}
		}
	}

	public void onPointerReleased(int x, int y) {
		if (popup == null) {
			if (content != null) {
				content.pointerReleased(x, y);
			}
			toolbar.buttons.pointerReleased(x, y);
		}
	}

	public FunctionBarEvents eventHandler;

	public class FunctionBarEvents implements ItemFunctionBarEventConnect {
		/**
		 * Keeps the first open silent; every later event plays the click sound, even when the same
		 * content stays.
		 */
		public boolean opened;

		public void createEvent() {
			if (BattleScene.gameData.dirty2) {
				if (!opened) {
					opened = true;
				} else {
					SoundEffects.play((byte) 4, 1);
				}
				// Picking the content already shown keeps the existing instance and its state.
				if (!(content instanceof CraftScreen)) {
					reload();
					if (content != null) {
						content.clear();
						content = null;
					}
					if (tabIndex == 0) {
						content = new CraftScreen(FunctionBarPanel.this, propIcon.getLeft(), propIcon.getTop(),
								propIcon.width3, propIcon.height3, 20);
					} else {
						content = new CraftScreen(FunctionBarPanel.this, propIcon.getLeft(), propIcon.getTop(),
								propIcon.width3, propIcon.height3, 20, tabIndex);
					}
				}
			} else {
				TipManager.getInstance().showTip(null, "\u6218\u6597\u4e2d\u8be5\u529f\u80fd\u4e0d\u53ef\u7528");
			}
		}

		public void exitEvent() {
			SoundEffects.play((byte) 3, 1);
			ScreenManager.pushScreen(null);
		}

		public void mallEvent() {
			tabIndex = 0;
			if (BattleScene.gameData.dirty2) {
				if (!opened) {
					opened = true;
				} else {
					SoundEffects.play((byte) 4, 1);
				}
				if (!(content instanceof MallScreen)) {
					reload();
					if (content != null) {
						content.clear();
						content = null;
					}
					content = new MallScreen(FunctionBarPanel.this, propIcon.getLeft(), propIcon.getTop(),
							propIcon.width3, propIcon.height3, 20);
				}
			} else {
				TipManager.getInstance().showTip(null, "\u6218\u6597\u4e2d\u8be5\u529f\u80fd\u4e0d\u53ef\u7528");
			}
		}

		public void propEvent() {
			tabIndex = 0;
			if (BattleScene.gameData.dirty2) {
				if (!opened) {
					opened = true;
				} else {
					SoundEffects.play((byte) 4, 1);
				}
				if (!(content instanceof BagScreen)) {
					reload();
					if (content != null) {
						content.clear();
						content = null;
					}
					content = new BagScreen(FunctionBarPanel.this, propIcon.getLeft(), propIcon.getTop(),
							propIcon.width3, propIcon.height3, 20);
				}
			} else {
				TipManager.getInstance().showTip(null, "\u6218\u6597\u4e2d\u8be5\u529f\u80fd\u4e0d\u53ef\u7528");
			}
		}

		/**
		 * Unlike the other three events, this one has no dirty2 check.
		 */
		public void treasureEvent() {

			tabIndex = 0;
			if (!opened) {
				opened = true;
			} else {
				SoundEffects.play((byte) 4, 1);
			}
			if (!(content instanceof PropShopScreen)) {
				reload();
				if (content != null) {
					content.clear();
					content = null;
				}
				content = new PropShopScreen(FunctionBarPanel.this, propIcon.getLeft(), propIcon.getTop(),
						propIcon.width3, propIcon.height3, 20);
			}
		}
	}
}
