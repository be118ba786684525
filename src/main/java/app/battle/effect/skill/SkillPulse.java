/*
 * Queues a pulse skill's outcome and animation. Special mode puts a SleepEffect watch on the
 * defender, unless totalSpawns is 4 or skipEffect is set; normal mode queues direct skill damage
 * with a random 0/1 value. It then adds the animation at the attacker's center and registers its
 * removal. The removal call is the same on both animation paths.
 */
package app.battle.effect.skill;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

import app.effect.SleepEffect;
import app3.BattleHud;
import app3.MathUtils;
import battle.action2.BaseEffect;

public class SkillPulse {

	public boolean isSpecial;
	
	public SkillPulse(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}
	
    public void play(final Vector queue, final Vector effects, final BattleRoleConnect attacker, final EffectConnect background, final EffectConnect animation, final byte turnNumber, final BaseEffect script, final BattleHud hud, int duration,
            byte totalSpawns, final BattleRoleConnect defender, boolean skipEffect) {
       
    	if (this.isSpecial) {
            if (totalSpawns != 4 && !skipEffect) {
                script.addRoleEffectWatch(queue, background, defender, new SleepEffect(), 3, 8, -22);
            }
        } else {
        	final int damageValue = MathUtils.randomInRange(0, 1);
            script.addSkillDamageDirect(queue, background, hud, damageValue, 6, defender);
        }
        
        // Without an animation argument, the length is derived from the turn; with one, the
        // caller's duration is used.
        if (animation == null) {
            // Length grows by 8 per turn, so turnNumber 2 gives 15 + 16 = 31.
            script.addListOpFullByte(queue, effects, background, 15 + (turnNumber * 8), attacker.getX() + (attacker.getWidth() >> 1), attacker.getY() + (attacker.getHeight() >> 1), (byte) 0);
        } else {
            // This path places the effect 5 lower than the list path.
            script.addOpEffect(queue, effects, background, duration, attacker.getX() + (attacker.getWidth() >> 1), attacker.getY() + (attacker.getHeight() >> 1) + 5);
        }
        
        script.addRemoveWatchSimple(queue, effects, background);
        
    }
	
}
