/*
 * Contract for battle effects. It combines frame and type state, position, size, anchor, angle,
 * speed, a sort Y value, turn and added-effect settings, a per-frame run step, an end test, a
 * reset and painting at a point. Implementations decide how these values interact.
 */
package battle.effect;

import app.graphics.BitmapGraphics;

public abstract interface EffectConnect {

	public abstract byte getType();

	public abstract byte getFrame();

	public abstract int getHeight();

	public abstract int getWidth();

	public abstract boolean isEnd();

	public abstract void run();

	public abstract void setRoleDirect(byte direct);

	public abstract void addEffect(byte effect);

	public abstract void paint(BitmapGraphics g, int x,
			int y);

	public abstract int getX();

	public abstract int getY();

	public abstract void setX(int x);

	public abstract void setY(int y);

	public abstract void setAnchor(int anchor);

	public abstract void setAngle(int angle);

	public abstract void setSpeed(int speed);

	public abstract void reset();

	public abstract void setSortY(int sortY);

	public abstract void setFrame(byte frame);

	public abstract void setTurn(byte turn);

	public abstract void setAddEffect(byte v);

}
