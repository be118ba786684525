/*
 * Draws a glow at a role: a still image with a six-frame loop centred 12 pixels below its top. The
 * role-based paint moves the GlowFrame to the role's screen centre X and screen Y, and GlowFrame
 * then places and paints its FrameLoop. The loop advances inside paint while run does nothing, so
 * its speed follows the paint rate, and finish never ends the effect.
 */
package app.battle.effect.role;

import HD.battle.effect.connect.RoleEffectConnect;

import app3.BattleRoleSprite;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class AuraEffect extends Widget implements RoleEffectConnect {

	public AuraEffect() {
		glowEffect = new GlowFrame();
	}

	/**
	 * Widget painting draws nothing; the aura appears only through the role-based paint.
	 */
	@Override
	public void paint(BitmapGraphics g) {
	}

	@Override
	public void paint(BitmapGraphics g, BattleRoleSprite role) {
		glowEffect.position(
				role.getScreenCenterX(), 
				role.getScreenY(), 
				36);
		glowEffect.paint(g);
	}

	@Override
	public void run() {
	}

	@Override
	public boolean finish() {
		return false;
	}

	public GlowFrame glowEffect;

	public class FrameLoop extends Widget {

		public FrameLoop() {
			frames = new GameImage[6];
			for (int i = 0; i < 6; ++i) {
				frames[i] = loadImage((new StringBuilder()).append("w")
						.append(i).append(".png").toString(), 13);
			}
			// Sizes the widget to the first frame while keeping its current position and anchor.
			setBounds(posX, posY, frames[0].width, frames[0].height, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			g.drawImageAnchored(frames[frameIndex], getMiddleX(),
					getMiddleY(), 3);

			// tick alternates between 0 and 1, so each of the six images stays for two paints and
			// the loop repeats every 12 paints.
			if (tick < 1) {
				tick++;
			} else {
				tick = 0;
				if (++frameIndex > 5) {
					frameIndex = 0;
				}
			}
		}

		public GameImage frames[];
		public byte frameIndex;
		public byte tick;
	}

	public class GlowFrame extends Widget {

		public GlowFrame() {
			glowImage = loadImage("0.png", 13);
			loop = new FrameLoop();
			setBounds(posX, posY, glowImage.width, glowImage.height, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			g.drawImageAnchored(glowImage, getLeft(), getTop(), 20);
			loop.position(getMiddleX(), getTop() + 12, 3);
			loop.paint(g);
		}

		public GameImage glowImage;
		public FrameLoop loop;
	}
}
