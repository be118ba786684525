package app.screen;

import app.game.RoleNameplate;
import app.graphics.BitmapGraphics;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.Screen2;

public abstract class PanelScreen extends Screen2 {

	public ActionPanel panel;

	public PanelScreen() {
	}

	public abstract String getMessage();

	@Override
	public void onPaint(BitmapGraphics g) {

		UiHelper.drawDimBackground(g);

		if (panel != null) {
			panel.paint(g);
		}

	}

	/**
	 * Replaces any existing panel. getMessage() is read once, here, so whatever it formats must
	 * already be set before this call.
	 */
	public void layoutFirstAt(int x, int y, int anchor) {
		panel = new ActionPanel(getMessage(), x, y, anchor);
	}

	@Override
	public void onPointerPressed(int mx, int my) {
		// A press reaches the panel only when it lands inside it, but releases are always
		// forwarded so that a pressed state can end outside the panel.
		if (panel != null && panel.contains(mx, my)) {
			panel.pointerPressed(mx, my);
		}
	}

	@Override
	public void onPointerReleased(int mx, int my) {
		if (panel != null) {
			panel.pointerReleased(mx, my);
		}
	}

	public abstract void confirm();

	public abstract void cancel();

	/**
	 * This runs layoutFirstAt, which calls the abstract getMessage(), before any subclass field
	 * initialisers have run.
	 */
	public PanelScreen(int centerX, int centerY, int anchor) {
		layoutFirstAt(centerX, centerY, anchor);
	}

	@Override
	public void onRemoved() {
		if (panel != null) {
			panel.onLoaded();
		}
	}

	public class ActionPanel extends RoleNameplate {
		public ActionPanel(String label, int x, int y, int anchor) {
			super(label, x, y, anchor);
		}

		@Override
		public void onCancel() {
			SoundEffects.play((byte) 3, 1);
			cancel();
		}

		@Override
		public void onConfirm() {
			SoundEffects.play((byte) 4, 1);
			confirm();
		}

	}
}
