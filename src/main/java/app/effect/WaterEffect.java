/*
 * Battle effect that plays a 14-frame animation at the centre a role had when the effect was
 * built, and plays a sound once on its first run. The position is stored in posX and posY, so the
 * effect does not follow later role movement, but setX and setY can move it. The anchor and sort Y
 * are stored and used by paint and getSortY. isEnd mirrors the animation's finished flag.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

public class WaterEffect implements EffectConnect, ShowConnect, RunConnect{
	public FrameAnimation anim;
	public boolean played;
	public int posX;
	public int posY;
	public int anchor;
	public int sortY;
	public WaterEffect(ArchiveReader reader , BattleRoleConnect role){


		// 14 frames at 2 ticks, no loop: isEnd turns true on the 28th run call.
		anim = new FrameAnimation(reader,"shui_a", 14, 2);
		

		
		
		// Both branches compute the same point, the role's centre, whatever getSiteDirect returns.
		if (role.getSiteDirect() == 0) {
			posX = role.getX() + (role.getWidth() >> 1);
			posY = role.getY()  + (role.getHeight() >> 1);
		}else {
			posX = role.getX() + (role.getWidth() >> 1);
			posY = role.getY() + (role.getHeight() >> 1);
		}

		anchor = 3;
		SoundManager.loadSound("/res/music/fire.wav", "fire");
	}
	
	/**
	 * With loop set, the animation restarts at 0 after finishing instead of holding its last
	 * frame. isEnd() is then true only until the next frame advance.
	 */
	public WaterEffect(ArchiveReader reader , BattleRoleConnect role,boolean loop){


		anim = new FrameAnimation(reader,"shui_a", 14, 2,loop);
		

		
		
		if (role.getSiteDirect() == 0) {
			posX = role.getX() + (role.getWidth() >> 1);
			posY = role.getY()  + (role.getHeight() >> 1);
		}else {
			posX = role.getX() + (role.getWidth() >> 1);
			posY = role.getY() + (role.getHeight() >> 1);
		}

		anchor = 3;
		SoundManager.loadSound("/res/music/fire.wav", "fire");
	}
	/**排序用的Y坐标*/
	@Override
	public int getSortY() {
		return sortY;
	}
	@Override
	public boolean isEnd() {
		return anim.finished;
	}

	@Override
	public void paint(BitmapGraphics g, int xOffset, int yOffset) {
		g.drawImageAnchored(anim.frames[anim.frame], posX - xOffset, posY - yOffset,
				anchor);
	}

	@Override
	public void run() {
		// played is never reset, so even with loop on, the sound plays only once.
		if (!played) {
			played = true;
			SoundManager.playSound("fire", 1);
		}
		anim.nextFrame();
	}

	/**
	 * Returns 0, not posX; only paint reads the stored position.
	 */
	@Override
	public int getX() {
		return 0;
	}

	@Override
	public int getY() {
		return 0;
	}

	@Override
	public void setX(int x) {
		posX = x;
	}

	@Override
	public void setY(int y) {
		posY = y;
	}

	@Override
	public byte getFrame() {
		return 0;
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public void setFrame(byte frame) {
	}

	/**排序用*/
	@Override
	public void setSortY(int y) {
		sortY = y;
	}

	@Override
	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	@Override
	public int getCenterX() {
		return 0;
	}

	@Override
	public int getCenterY() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public void setTurn(byte turn) {
		
	}

	@Override
	public void setSpeed(int speed) {
		
	}

	@Override
	public void setAngle(int angle) {
		
	}

	@Override
	public void setRoleDirect(byte dir) {
		
	}

	@Override
	public void setAddEffect(byte ae) {
		
	}

	@Override
	public void addEffect(byte ae) {
		
	}

	@Override
	public void reset() {
		
	}
}
