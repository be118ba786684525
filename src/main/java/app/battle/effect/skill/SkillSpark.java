/*
 * Queues a spark skill's outcome and then times its animation on the timeline. Special mode
 * applies a ConfuseEffect to the defender with 16 as its length argument, unless totalSpawns is 4.
 * Normal mode queues skill damage after a delay of 15. Each animation path schedules its own
 * removal 25 after the animation's start delay.
 */
package app.battle.effect.skill;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

import app.effect.ConfuseEffect;
import app.battle.action.track.EffectOpEnd;
import app.battle.action.track.SkillDamageEnd;
import app.battle.action.spawn.TimedEnd;
import app3.BattleHud;
import app3.MathUtils;
import battle.action2.BaseEffect;

public class SkillSpark {

	public boolean isSpecial;
	
	public SkillSpark(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}
	
    public void play(final Vector queue, final Vector timeline, final EffectConnect animation, final EffectConnect flashStrike, byte spawnCount, final BaseEffect script, final BattleHud hud, int duration, byte totalSpawns,
                           final BattleRoleConnect defender) {
        if (this.isSpecial) {
            if (totalSpawns != 4) {
				script.addRoleEffectStateFull(queue, defender, new ConfuseEffect(), 16, 3, 8, -22);
            }
        } else {
        	final int damageValue = MathUtils.randomInRange(0, 1);
            // Unlike the other skills, this damage carries no rawDamage and targets the defender.
            final SkillDamageEnd damage = new SkillDamageEnd(hud, damageValue, 6, defender);
            queue.addElement(new TimedEnd(queue, damage, 15));
        }
        // For example, spawnCount 5 runs the op at 15 and removes the animation at 30.
        if (flashStrike == null) {
            script.addListOpByte(queue, timeline, animation, spawnCount + 10, (byte) 0);
            script.addRemoveElementEffect(queue, timeline, animation, spawnCount + 15 + 10);
        } else {
            // With flashStrike present, the op is wrapped in a TimedEnd that waits duration, and
            // removal follows at duration + 25.
            final EffectOpEnd effectOp = new EffectOpEnd(queue, timeline, animation);
            queue.addElement(new TimedEnd(queue, effectOp, duration));
            script.addRemoveElementEffect(queue, timeline, animation, duration + 10 + 15);
        }
    }
	
}
