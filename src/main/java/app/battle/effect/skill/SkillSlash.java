/*
 * Queues a slash skill's outcome and animation. Special mode freezes the defender with a
 * StateIceEffect, unless totalSpawns is 4 or skipEffect is set; normal mode queues direct skill
 * damage. The animation is placed at the attacker's horizontal center, with its height from
 * TextUtil.heightOffset. Its removal is registered afterwards.
 */
package app.battle.effect.skill;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

import app.effect.StateIceEffect;
import app.battle.action.track.RoleEffectStateEnd;
import app.battle.action.spawn.EffectEndDelay;
import app.util.TextUtil;
import app3.BattleHud;
import app3.MathUtils;
import battle.action2.BaseEffect;

public class SkillSlash {

	public boolean isSpecial;
	
	public SkillSlash(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}
	
	public void play(final Vector queue, final Vector effects, final BattleRoleConnect attacker, final EffectConnect background, final EffectConnect skillEffect, final byte turnNumber, final BaseEffect script, final BattleHud hud, int duration, byte totalSpawns,
            final BattleRoleConnect defender, boolean skipEffect) {

		if (this.isSpecial) {
	        
			// The ice state is built as a RoleEffectStateEnd and wrapped in EffectEndDelay with 2
			// and the background, not added through a script helper.
			if (totalSpawns != 4 && !skipEffect) {
				final StateIceEffect iceEffect = new StateIceEffect();
				final RoleEffectStateEnd stateEnd = new RoleEffectStateEnd(defender, iceEffect, 3, 8, -22);
				queue.addElement(new EffectEndDelay(queue, stateEnd, 2, background));
			}
	        
		} else {
			final int damageValue = MathUtils.randomInRange(0, 1);
			script.addSkillDamageDirect(queue, background, hud, damageValue, 6, defender);
		}
		
		// A null skillEffect selects a turn-based length: turnNumber 1 gives 23. Otherwise
		// duration is used.
		if (skillEffect == null) {
			 script.addListOpFullByte(queue, effects, background, 15 + (turnNumber * 8), attacker.getX() + (attacker.getWidth() >> 1), TextUtil.heightOffset(attacker, attacker.getY(), 5), (byte) 0);
		} else {
			script.addOpEffect(queue, effects, background, duration, attacker.getX() + (attacker.getWidth() >> 1), TextUtil.heightOffset(attacker, attacker.getY(), 5));
		}
		
		script.addRemoveWatchSimple(queue, effects, background);
	
    }
		
}
