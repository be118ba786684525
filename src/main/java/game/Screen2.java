package game;

import app.graphics.BitmapGraphics;

/**
 * A screen on the ScreenManager stack. onLoaded runs on the loop thread before the first paint,
 * onRemoved when the screen leaves the stack; pointer positions are in game coordinates.
 */
public class Screen2 {

	public Screen2() {
	}

	public void onPaint(BitmapGraphics g) {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}

	public void onUpdate() {
	}

	public void onLoaded() {
	}

	public void onRemoved() {
	}

	/** A key went down. */
	public void onKeyPressed(int key) {
	}

	/** A key came up. */
	public void onKeyReleased(int key) {
	}
}
