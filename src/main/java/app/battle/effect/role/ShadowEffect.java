/*
 * Animates a shadow under a role from fourteen images, shadow1.png to shadow14.png, drawn at the
 * role's centre X and at its screen Y plus its height. The frame advances inside paint rather than
 * run, and finish never ends the effect.
 */
package app.battle.effect.role;

import HD.battle.effect.connect.RoleEffectConnect;

import game.ui.ImageCache;

import app3.BattleRoleSprite;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class ShadowEffect implements RoleEffectConnect {

	public ShadowEffect() {
		this.shadowImages = new GameImage[14];
		for (int i = 0; i < shadowImages.length; ++i) {
			shadowImages[i] = ImageCache.acquireImage((new StringBuilder())
					.append("shadow").append(i + 1).append(".png")
					.toString(), 12);
		}
	}

	@Override
	public void paint(BitmapGraphics g, BattleRoleSprite role) {
		GameImage shadow = shadowImages[imageIndex];
		g.drawImageAnchored(
				shadow, 
				role.getScreenCenterX(),
				role.getScreenY() + role.getHeight(), 
				3);

		// Each image shows for three paints, so the whole cycle of 14 images takes 42 paints.
		if (tick < 2) {
			tick++;
		} else {
			tick = 0;
			if (imageIndex < shadowImages.length - 1) {
				imageIndex++;
			} else {
				imageIndex = 0;
			}
		}
	}

	@Override
	public void run() {
	}

	@Override
	public boolean finish() {
		return false;
	}

	public GameImage shadowImages[];
	public byte imageIndex;
	public byte tick;
}
