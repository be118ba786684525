/*
 * Queues a burst skill's outcome and the attacker's animation through the shared BaseEffect
 * script. In special mode it attaches a PoisonEffect watch to the defender, unless totalSpawns is
 * 4 or skipEffect is set. Otherwise it queues direct skill damage. Both paths then add the
 * animation on the background and register its removal.
 */
package app.battle.effect.skill;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

import app.effect.PoisonEffect;
import app3.BattleHud;
import app3.MathUtils;
import battle.action2.BaseEffect;

public class SkillBurst {

	public boolean isSpecial;
	
	public SkillBurst(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}
	
    public void play(final Vector queue, final Vector effects, final BattleRoleConnect attacker, final EffectConnect background, byte spawnCount, final BaseEffect script,
            final BattleHud hud, byte totalSpawns, final BattleRoleConnect defender, boolean skipEffect) {
        
        if (this.isSpecial) {
            if (totalSpawns != 4 && !skipEffect) {
                script.addRoleEffectWatch(queue, background, defender, new PoisonEffect(), 3, 8, -22);
            }
        } else {
            script.addSkillDamageDirect(queue, background, hud, MathUtils.randomInRange(0, 1), 6, defender);
        }
        
        // Duration is spawnCount + 10; the animation sits at the attacker's horizontal center, 10
        // below its top.
        script.addListOpFullByte(queue, effects, background, spawnCount + 10, attacker.getX() + (attacker.getWidth() >> 1), attacker.getY() + 10, (byte) 0);
        script.addRemoveWatchSimple(queue, effects, background);
        
    }
	
}
