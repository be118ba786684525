/*
 * Contract for a combatant in battle. It covers hit and magic points with their maxima, and
 * separate temporary values read and written through their own accessors. It also covers pixel
 * position and size, a seat on the field given by X and Y site values, a direction and a number,
 * and a sort value. The other members deal with action codes and the current action frame,
 * run-away and death flags, painting, and effects attached to the role with their own state and
 * drawing offsets.
 */
package battle.superaction;

import app.graphics.BitmapGraphics;
import app3.BattleHud;
import battle.effect.EffectConnect;

public abstract interface BattleRoleConnect {

	public abstract void setHp(int hp);

	public abstract void setHpMax(int hpMax);

	public abstract void setMp(int mp);

	public abstract void setMpMax(int pMaxMp);

	public abstract int getHp();

	public abstract int getHpMax();

	public abstract int getMp();

	public abstract int getMpMax();

	public abstract int getX();

	public abstract int getY();

	public abstract String getName();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getSortModulus();

	/**
	 * Takes the battle HUD and a point, so implementations can check the role against that HUD.
	 */
	public abstract void checkzhan(BattleHud hud, int x, int y);

	public abstract void runAway(boolean away);

	public abstract void paint(BitmapGraphics g, int x, int y);

	public abstract boolean isRunAwary();

	public abstract void upHp(int value);

	public abstract void upMp(int value);

	public abstract int getTmpMP();

	public abstract void setTmpHP(int tmpHp);

	public abstract int getTmpHP();

	public abstract void setTmpMP(int tmpMp);

	public abstract byte getType();

	public abstract void addAct(int i);

	public abstract int getAct();

	public abstract void setAct(int newAct);

	public abstract void setX(int x);

	public abstract void setY(int y);

	/**
	 * Site values are stored separately from the pixel X and Y set just above, so both must be
	 * kept in step by callers.
	 */
	public abstract void setXSite(int xSite);

	public abstract int getXSite();

	public abstract void setYSite(int ySite);

	public abstract int getYSite();

	public abstract void setSiteDirect(byte newSiteDirect);

	public abstract void setSortModulus(int sortModulus);

	public abstract byte getSiteDirect();

	public abstract void setSiteNumber(byte siteNumber);

	public abstract byte getSiteNumber();
	
	public abstract byte getPicSitX();

	public abstract byte getPicSitY();

	public abstract byte getWeapon();

	public abstract void setActionFrame(byte frame);

	public abstract byte getState();

	public abstract void setState(byte newMpor);

	public abstract void setIsDied(boolean b);

	/**
	 * These getters return int codes, one for each action named by the getter. getWeapon,
	 * setActionFrame and the state accessors use bytes instead.
	 */
	public abstract int getReel();

	public abstract int getInjure();

	public abstract int getDied();

	public abstract int getRun();

	public abstract int getStand();

	public abstract int getBody();

	public abstract void removeEffect();

	/**
	 * One setEffect form attaches an effect with an explicit rectangle and the other takes only
	 * the effect. setEffectState is likewise split into a form that names an effect and one that
	 * does not.
	 */
	public abstract void setEffect(EffectConnect effect, int x,
			int y, int width, int height);

	public abstract void setEffect(EffectConnect effect);

	public abstract void setEffectState(EffectConnect effect, byte state);

	public abstract void setEffectState(byte state);

	public abstract byte getEffectState();

	public abstract void setEffectCorrectX(int correctX);

	public abstract void setEffectCorrectY(int correctY);

	public abstract void resetAction();

	public abstract int getInjureRecede();

}
