/*
 * A six-frame looping animation placed just below a role, with each frame held for three paints.
 * It can also be drawn at any point through drawAt.
 */
package app.battle.effect.role;

import game.ui.ImageCache;

import app3.BattleRoleSprite;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class SpecialEffectOne extends FrameAnimationEffect {

	public SpecialEffectOne() {
		looping = true;
		frameDelay = 2;
	}

	@Override
	public GameImage[] createFrames() {
		// The images are listed from special_1_5 down to special_1_0, so the animation plays in
		// descending suffix order.
		return (new GameImage[] {
				ImageCache.acquireImage("special_1_5.png", 4),
				ImageCache.acquireImage("special_1_4.png", 4),
				ImageCache.acquireImage("special_1_3.png", 4),
				ImageCache.acquireImage("special_1_2.png", 4),
				ImageCache.acquireImage("special_1_1.png", 4),
				ImageCache.acquireImage("special_1_0.png", 4)
		});
	}

	@Override
	public int[] computePosition(BattleRoleSprite role) {
		// Two pixels right of the role's centre and 24 below its bottom edge.
		return (new int[] {
				role.getScreenCenterX() + 2,
				role.getScreenY() + role.getHeight() + 24, 33 });
	}

	// Draws the current frame at a given point instead of at a role.
	public void drawAt(BitmapGraphics g, int x, int y, int anchor) {
		// Sets the Widget fields directly rather than calling position. tick and frameIndex are
		// the same counters paint advances, so calling both in one frame steps the animation
		// twice.
		Widget sprite = sprites[frameIndex];
		sprite.posX = x;
		sprite.posY = y;
		sprite.anchor = anchor;
		sprites[frameIndex].paint(g);

		if (tick < frameDelay) {
			tick++;
		} else {
			tick = 0;
			if (frameIndex < sprites.length - 1) {
				frameIndex++;
			} else {
				frameIndex = 0;
			}
		}
	}
}
