/*
 * Holds the visual effects of one battle sprite in four Vectors of RoleEffectConnect: effects and
 * overlays, each split into a lower and an upper layer. Callers paint the lower and the upper
 * layer separately, and each layer draws its effects before its overlays. Calling updateEffects
 * drops finished entries and advances the rest. Painting never consults finish, so a finished
 * entry keeps drawing until the next update removes it.
 */
package app.battle.effect;

import HD.battle.effect.connect.RoleEffectConnect;

import app3.BattleRoleSprite;

import app.graphics.BitmapGraphics;

import java.util.Enumeration;
import java.util.Vector;

public class EffectManager {

	public EffectManager(BattleRoleSprite role) {
		this.role = role;
		this.lowerEffects = new Vector();
		this.upperEffects = new Vector();
		this.lowerOverlays = new Vector();
		this.upperOverlays = new Vector();
	}

	/**
	 * Empties only the two effect lists. Overlays survive and have to be removed through their own
	 * Vectors.
	 */
	public void clearEffects() {
		upperEffects.removeAllElements();
		lowerEffects.removeAllElements();
	}

	public void paintUpper(BitmapGraphics g) {
		for (Enumeration e = upperEffects.elements(); e.hasMoreElements();) {
			((RoleEffectConnect) e.nextElement()).paint(g, role);
		}

		for (Enumeration e = upperOverlays.elements(); e.hasMoreElements();) {
			((RoleEffectConnect) e.nextElement()).paint(g, role);
		}
	}

	public void paintLower(BitmapGraphics g) {
		for (Enumeration e = lowerEffects.elements(); e.hasMoreElements();) {
			((RoleEffectConnect) e.nextElement()).paint(g, role);
		}

		for (Enumeration e = lowerOverlays.elements(); e.hasMoreElements();) {
			((RoleEffectConnect) e.nextElement()).paint(g, role);
		}
	}

	/**
	 * Checks finish before run, so an entry that reports finished is removed without a final run.
	 * After a removal i steps back so the element that slid into slot i is still visited: with
	 * three entries and the middle one finished, i returns to 0 and the next pass reads the former
	 * third entry at index 1.
	 */
	public void updateEffects() {
		for (int i = 0; i < lowerEffects.size(); i++) {
			RoleEffectConnect effect = (RoleEffectConnect) lowerEffects.elementAt(i);
			if (effect.finish()) {
				lowerEffects.removeElementAt(i--);
			} else {
				effect.run();
			}
		}

		for (int i = 0; i < upperEffects.size(); i++) {
			RoleEffectConnect effect = (RoleEffectConnect) upperEffects.elementAt(i);
			if (effect.finish()) {
				upperEffects.removeElementAt(i--);
			} else {
				effect.run();
			}
		}

		for (int i = 0; i < lowerOverlays.size(); i++) {
			RoleEffectConnect overlay = (RoleEffectConnect) lowerOverlays.elementAt(i);
			if (overlay.finish()) {
				lowerOverlays.removeElementAt(i--);
			} else {
				overlay.run();
			}
		}

		for (int i = 0; i < upperOverlays.size(); i++) {
			RoleEffectConnect overlay = (RoleEffectConnect) upperOverlays.elementAt(i);
			if (overlay.finish()) {
				upperOverlays.removeElementAt(i--);
			} else {
				overlay.run();
			}
		}
	}

	public Vector lowerEffects;
	public Vector upperEffects;
	public Vector lowerOverlays;
	public Vector upperOverlays;
	public BattleRoleSprite role;
}
