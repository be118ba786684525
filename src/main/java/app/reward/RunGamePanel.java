/*
 * Dimmed full-screen window whose footer switches between two lottery views through a pair of tab
 * buttons below it. The constructor starts on LotteryScreen with the left button pressed. running
 * records which view is in the footer, and each button's action rebuilds the footer only when it
 * selects the other view. Input goes to the window first and then to the buttons, and all of it is
 * ignored while enabled is false.
 */
package app.reward;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.hud.LotteryPanel;
import app.hud.LotteryScreen;
import app.prop.ui.FrameButton2;
import app.prop.ui.ItemPanel;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

public class RunGamePanel extends Screen2 {
	public ItemPanel window;
	public FrameButton2 gemButton;
	public FrameButton2 goldButton;
	/**
	 * When false, onPaint only dims the background and every pointer handler returns at once.
	 */
	public boolean enabled = true;
	// true while the gold lottery is shown, false for the gem one
	public boolean running;

	public RunGamePanel() {
		window = new ItemPanel(GameCanvas.screenWidth >> 1,
				(GameCanvas.screenHeight >> 1) - 32, 400, 3);

		// This first close handler removes the screen; switching views replaces it with a
		// CloseListener.
		window.setEventConnect(new EventConnect() {
			@Override
			public void action() {
				ScreenManager.removeScreen(RunGamePanel.this);
			}
		});

		RichText richtext = new RichText(UiHelper.font28Style3, " · 欢乐抽抽抽");
		richtext.baseColor = 0xffffff;
		window.sideButton = richtext;

		gemButton = new FrameButton2() {
			@Override
			public GameImage createIcon() {
				return ImageCache.acquireImage("gemrunrunhappy.png", 7);
			}

			@Override
			public void action() {
				// Marks this tab pressed even when the gem view is already shown; the view is
				// rebuilt only when running says the gold view is up. Switching clears the
				// window's buttons, sets a new close listener and installs a fresh LotteryScreen
				// with this screen as host.
				SoundEffects.play((byte) 4, 1);
				pressed = true;
				goldButton.pressed = false;

				if (!running) {
					return;
				}

				running = !running;
				window.clearButtons();
				window.setEventConnect(new CloseListener(RunGamePanel.this));
				LotteryScreen lotteryScreen = new LotteryScreen(window);
				window.footerWidget = lotteryScreen;
				lotteryScreen.host = RunGamePanel.this;

				gemButton.pressed = true;
			}
		};

		goldButton = new FrameButton2() {
			@Override
			public GameImage createIcon() {
				return ImageCache.acquireImage("goldrunrunhappy.png", 7);
			}

			@Override
			public void action() {
				// Mirror of the gem tab: it builds a LotteryPanel with this screen as loader and
				// sets running to true.
				SoundEffects.play((byte) 4, 1);
				pressed = true;
				gemButton.pressed = false;

				if (running) {
					return;
				}

				running = !running;
				window.clearButtons();
				window.setEventConnect(new CloseListener(RunGamePanel.this));
				LotteryPanel lotteryPanel = new LotteryPanel(window);
				window.footerWidget = lotteryPanel;
				lotteryPanel.loader = RunGamePanel.this;

				goldButton.pressed = true;
			}
		};

		// The default view matches running == false, so a first gem tap changes only the press
		// state.
		LotteryScreen lotteryScreen = new LotteryScreen(window);
		window.footerWidget = lotteryScreen;
		lotteryScreen.host = RunGamePanel.this;

		gemButton.pressed = true;
	}

	@Override
	public void onPaint(BitmapGraphics graphics) {
		UiHelper.drawDimBackground(graphics);
		if (!enabled) {
			return;
		}

		window.paint(graphics);
		// The two tabs sit 24 px either side of the window's center, 16 px above its bottom edge.
		gemButton.position(window.getMiddleX() - 24, window.getBottom() - 16, 40);
		gemButton.paint(graphics);

		goldButton.position(window.getMiddleX() + 24, window.getBottom() - 16, 36);
		goldButton.paint(graphics);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (!enabled) {
			return;
		}

		window.pointerPressed(x, y);

		// Only one button is pressed per touch, the gem button winning if both contain the point.
		if (gemButton.contains(x, y)) {
			gemButton.pressed = true;
		} else if (goldButton.contains(x, y)) {
			goldButton.pressed = true;
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (!enabled) {
			return;
		}

		window.pointerReleased(x, y);

		// A button acts only when it was pressed and the release lands inside it.
		if (gemButton.pressed && gemButton.contains(x, y)) {
			gemButton.action();
		} else if (goldButton.pressed && goldButton.contains(x, y)) {
			goldButton.action();
		}
	}

	@Override
	public void onPointerDragged(int x, int y) {
		if (!enabled) {
			return;
		}

		window.pointerDragged(x, y);
	}
}
