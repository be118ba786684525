/*
 * Draws the still ready.png image at a role's screen centre X and screen Y on every paint; run
 * does nothing and finish never ends it, so it stays until removed.
 */
package app.battle.effect.role;

import HD.battle.effect.connect.RoleEffectConnect;

import game.ui.ImageCache;

import app3.BattleRoleSprite;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class ReadyEffect implements RoleEffectConnect {

	public ReadyEffect() {
		this.readyImage = ImageCache.acquireImage("ready.png", 13);
	}

	@Override
	public void paint(BitmapGraphics g, BattleRoleSprite role) {
		g.drawImageAnchored(
				readyImage, 
				role.getScreenCenterX(),
				role.getScreenY(), 
				36);
	}

	@Override
	public void run() {
	}

	@Override
	public boolean finish() {
		return false;
	}

	public GameImage readyImage;
}
