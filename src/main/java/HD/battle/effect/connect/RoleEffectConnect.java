/*
 * Effect advanced by run, painted against a role sprite, reporting when finished.
 */
package HD.battle.effect.connect;

import app3.BattleRoleSprite;

import app.graphics.BitmapGraphics;

public interface RoleEffectConnect {

	public boolean finish();

	public void run();

	public void paint(BitmapGraphics g, BattleRoleSprite brsRole);
}
