/*
 * Battle effect that plays a 12-frame animation once at a free position, without sound. Its owner
 * places it through setX, setY and setSortY. run advances the animation each tick, paint draws the
 * current frame at that position minus the camera offset, and isEnd reports when the animation has
 * run out.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

public class MagicEffect implements EffectConnect, RunConnect, ShowConnect{
	public FrameAnimation anim;
	public int posX;
	public int posY;
	/**
	 * Stays 0 until setSortY is called.
	 */
	public int sortY;
	public MagicEffect(ArchiveReader reader){
		super();
		// 12 frames at 2 ticks, no loop: isEnd becomes true on the 24th run call, and the last
		// frame is then held.
		anim = new FrameAnimation(reader,"magic", 12, 2);
	}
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
		int x = posX;
		x -= xOffset;
		int y = posY;
		y -= yOffset;
		g.drawImageAnchored(anim.frames[anim.frame], x, y, 3);
	}

	@Override
	public void run() {
		anim.nextFrame();
	}

	@Override
	public int getX() {
		return posX;
	}

	@Override
	public int getY() {
		return posY;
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
		// Always 0; the live frame index is anim.frame.
		return 0;
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public void setFrame(byte frame) {
		
	}
	@Override
	public void setSortY(int y) {
		sortY = y;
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
