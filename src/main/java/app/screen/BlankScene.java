/*
 * Shows an otherwise empty screen that paints only a LoadingAnimation; the boolean constructor can
 * leave it null, and then nothing is drawn and updates do nothing.
 */
package app.screen;

import game.effect2.LoadingAnimation;
import app.graphics.BitmapGraphics;
import game.Screen2;

public class BlankScene extends Screen2 {
	public LoadingAnimation content;

	@Override
	public void onPaint(BitmapGraphics g) {
		if (content != null)
			content.paint(g);
	}

	@Override
	public void onUpdate() {
	}

	public BlankScene(boolean wait) {
		if (wait)
			content = new LoadingAnimation();
	}

	public BlankScene(String title) {
		content = new LoadingAnimation();
	}

	public BlankScene() {
		content = new LoadingAnimation();
	}
}
