/*
 * Draws an animated selection arrow above a battle role by cycling through four frames laid side
 * by side in one image strip; run advances the frame and finish never ends the effect.
 */
package app.battle.effect.role;

import HD.battle.effect.connect.RoleEffectConnect;

import game.GameCanvas;

import game.ui.ImageCache;

import app3.BattleRoleSprite;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class ArrowEffect implements RoleEffectConnect {

	public ArrowEffect() {
		this.arrowImage = ImageCache.acquireImage("select_arrow.png", 4);
		this.width = arrowImage.width >> 2;
		this.height = arrowImage.height;
	}

	@Override
	public void paint(BitmapGraphics g, BattleRoleSprite role) {
		// The clip is a single frame wide and ends 40 pixels above the role's screen Y. Shifting
		// the whole strip left by frame * width leaves only the chosen frame inside it.
		g.setClip(role.getScreenCenterX() - (width >> 1), 
				role.getScreenY() - height - 40, 
				width,
				height);
		g.drawImageAnchored(arrowImage, role.getScreenCenterX() - (width >> 1)
						- frame * width, 
				role.getScreenY() - 40, 
				36);
		// Restores a full-screen clip so later drawing is not confined to the arrow's window.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	@Override
	public void run() {
		// The frame advances on every fourth call, when tick wraps from 3 to 0, so all four frames
		// take 16 calls.
		if (tick < 3) {
			tick++;
		} else {
			tick = 0;
			if (frame < 3) {
				frame++;
			} else {
				frame = 0;
			}
		}
	}

	@Override
	public boolean finish() {
		return false;
	}

	public GameImage arrowImage;
	public int width;
	public int height;
	public byte frame;
	public byte tick;
}
