/*
 * Base for looping frame animations tied to a role. Subclasses supply the frames and a position
 * triple of x, y and anchor, and paint draws the current frame there and then advances it.
 */
package app.battle.effect.role;

import HD.battle.effect.connect.RoleEffectConnect;

import app3.BattleRoleSprite;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;

public abstract class FrameAnimationEffect implements RoleEffectConnect {

	/**
	 * createFrames is called here, before any subclass constructor body runs, so it must not
	 * depend on fields those bodies set; looping and frameDelay are assigned afterwards. An
	 * exception while wrapping the frames is printed and construction carries on.
	 */
	public FrameAnimationEffect() {
		frames = createFrames();
		try {
			sprites = new TransformedImageItem[frames.length];
			for (int i = 0; i < sprites.length; ++i) {
				sprites[i] = new TransformedImageItem(frames[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract GameImage[] createFrames();

	public abstract int[] computePosition(BattleRoleSprite role);

	@Override
	public void paint(BitmapGraphics g, BattleRoleSprite role) {
		int[] pos = computePosition(role);
		sprites[frameIndex].position(pos[0], pos[1], pos[2]);
		sprites[frameIndex].paint(g);

		// Each frame shows for frameDelay + 1 paints: with frameDelay 2, tick goes 0, 1, 2, and
		// the third paint resets it and moves to the next frame, wrapping to 0 after the last.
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

	@Override
	public void run() {
	}

	// Never finishes, whether looping or not; the effect runs until removed.
	@Override
	public boolean finish() {
		return (looping) ? false : false;
	}

	public GameImage frames[];
	public TransformedImageItem sprites[];
	public boolean looping;
	public int tick;
	public int frameIndex;
	public int frameDelay;
}
