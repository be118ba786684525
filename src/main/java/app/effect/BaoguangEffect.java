/*
 * Battle effect tied to one role: it plays a 5-frame, non-looping animation at the role's centre
 * and plays a sound once. The constructor loads the frames and the sound. run, called each tick,
 * plays the sound on its first call and advances the animation. paint draws the current frame, and
 * isEnd mirrors the animation's finished flag. The role's position is read on every paint, so the
 * effect follows the role as it moves.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

public class BaoguangEffect implements EffectConnect, ShowConnect, RunConnect{
	public BattleRoleConnect role;
	public FrameAnimation anim;
	public boolean played;
	public BaoguangEffect(ArchiveReader reader , BattleRoleConnect role){

		this.role = role;
		// 5 frames at 2 ticks each with no loop: isEnd turns true on the 10th run call, and the
		// last frame then stays on screen.
		anim = new FrameAnimation(reader, "baoguang", 5, 2);
		SoundManager.loadSound("/res/music/baoguang.wav", "baoguang");
	}
	/**排序用的Y坐标*/
	@Override
	public int getSortY() {
		int theY;
		int y;
		y = role.getY();
		theY = TextUtil.heightOffset(role, y, 3);
		return theY;
	}
	@Override
	public boolean isEnd() {
		return anim.finished;
	}

	@Override
	public void paint(BitmapGraphics g, int xOffset, int yOffset) {
		// Role centre minus the camera offset, e.g. x 100, width 40, xOffset 30 gives 90.
		int x = role.getX() + (role.getWidth() >> 1);
		x -= xOffset;
		int y = role.getY() + (role.getHeight() >> 1);
		y -= yOffset;
		g.drawImageAnchored(anim.frames[anim.frame], x, y, 3);
	}

	@Override
	public void run() {
		if (!played) {
			played = true;
			SoundManager.playSound("baoguang", 2);
		}
		anim.nextFrame();
	}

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
		
	}
	@Override
	public void setY(int y) {
		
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
		// paint indexes frames with this value, so it must stay within 0 to 4.
		anim.frame = frame;
	}
	/**排序用*/
	@Override
	public void setSortY(int y) {
		
	}
	@Override
	public void setAnchor(int anchor) {
		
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
