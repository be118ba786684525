/*
 * Shows a ComposeScreen panel centred over a dimmed background and passes pointer input to it.
 * When the panel fires its sendCallback, the CloseConnect callback removes this screen from
 * ScreenManager.
 */
package app.mail;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.mail.attach.ComposeScreen;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

public class MailInboxScreen extends Screen2 {
	public ComposeScreen panel;

	public MailInboxScreen() {
		this(null);
	}

	/**
	 * The string goes straight to the ComposeScreen constructor, and the no-argument constructor
	 * passes null. Setting sendCallback here means the panel's send event closes this screen.
	 */
	public MailInboxScreen(final String s) {
		panel = new ComposeScreen(s);
		panel.sendCallback = new CloseConnect();
	}

	@Override
	public void onRemoved() {
		if (panel != null) {
			panel.onLoaded();
		}
	}

	@Override
	public void onPaint(final BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		// The centre is worked out again on every paint from the current screen size, so the panel
		// follows any change in canvas dimensions.
		panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		panel.paint(g);
	}

	@Override
	public void onPointerDragged(final int posX, final int posY) {
		panel.pointerDragged(posX, posY);
	}

	@Override
	public void onPointerPressed(final int x, final int y) {
		// Only presses inside the panel reach it, while drags and releases are passed on wherever
		// they happen.
		if (panel.contains(x, y)) {
			panel.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerReleased(final int x, final int y) {
		panel.pointerReleased(x, y);
	}

	private class CloseConnect implements EventConnect {
		@Override
		public void action() {
			ScreenManager.removeScreen(MailInboxScreen.this);
		}
	}
}
