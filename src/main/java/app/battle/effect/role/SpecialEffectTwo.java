/*
 * An eleven-frame looping animation drawn just below a role, playing special_2_1 through
 * special_2_11 in ascending order.
 */
package app.battle.effect.role;

import game.ui.ImageCache;

import app3.BattleRoleSprite;

import app.graphics.GameImage;

public class SpecialEffectTwo extends FrameAnimationEffect {

	public SpecialEffectTwo() {
		looping = true;
		// With frameDelay 1 each frame lasts two paints, so the full cycle takes 22 paints.
		frameDelay = 1;
	}

	@Override
	public GameImage[] createFrames() {
		return (new GameImage[] {
				ImageCache.acquireImage("special_2_1.png", 4),
				ImageCache.acquireImage("special_2_2.png", 4),
				ImageCache.acquireImage("special_2_3.png", 4),
				ImageCache.acquireImage("special_2_4.png", 4),
				ImageCache.acquireImage("special_2_5.png", 4),
				ImageCache.acquireImage("special_2_6.png", 4),
				ImageCache.acquireImage("special_2_7.png", 4),
				ImageCache.acquireImage("special_2_8.png", 4),
				ImageCache.acquireImage("special_2_9.png", 4),
				ImageCache.acquireImage("special_2_10.png", 4),
				ImageCache.acquireImage("special_2_11.png", 4)
		});
	}

	@Override
	public int[] computePosition(BattleRoleSprite role) {
		// Two pixels left of the role's centre and 6 below its bottom edge.
		return (new int[] {
				role.getScreenCenterX() - 2,
				role.getScreenY() + role.getHeight() + 6, 33 });
	}
}
