/*
 * Chooses how a barrage skill hit is shown. In special mode it queues, unless totalSpawns is 4, a
 * burst of hit effects at the attacker's center whose count grows with rawDamage and whose delays
 * are staggered. It then adds a floating damage number over the defender. In normal mode it queues
 * a single SkillDamageEnd that waits for delayTime.
 */
package app.battle.effect.skill;

import battle.superaction.BattleRoleConnect;

import java.util.Vector;

import app.battle.effect2.DamageNumber;
import app.battle.action.track.AddHitEffectEnd;
import app.battle.action.track.SkillDamageEnd;
import app.battle.action.spawn.TimedEnd;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app3.MathUtils;
import battle.action2.BaseEffect;

public class SkillBarrage {

public boolean isSpecial;
	
	public SkillBarrage(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}
	
	public void play(final Vector queue, final Vector timeline, final Vector background, final ArchiveReader reader, final BattleRoleConnect attacker, byte delayTime, final BaseEffect script,
			final BattleHud hud, byte totalSpawns, final BattleRoleConnect defender, int rawDamage) {
	    if (this.isSpecial) {
	    	if (totalSpawns != 4) {
		    	// higher damage spawns more hit effects
		    	int spawnCount = 1;
		    	if (rawDamage < 10) {
		    		spawnCount = 1;
		    	} else if (rawDamage < 100) {
		    		spawnCount = 2;
		    	} else if (rawDamage < 500) {
		    		spawnCount = 3;
		    	} else if (rawDamage < 1000) {
		    		spawnCount = 4;
		    	} else {
		    		// From 1000 up, one extra spawn per full thousand; for example, rawDamage 2500
		    		// gives 4 + 2 = 6 spawns.
		    		spawnCount = 4 + (rawDamage / 1000);
		    	}
		    	int[] damageValues = new int[spawnCount];
		    	for (int i = 0; i < spawnCount; i++) {
			    	// Each spawn draws its own value from randomInRange(0, 1), so spawns of one
			    	// barrage can differ.
			    	damageValues[i] = MathUtils.randomInRange(0, 1);
			    	final AddHitEffectEnd hitEffect = new AddHitEffectEnd(hud, rawDamage, attacker.getX() + (attacker.getWidth() >> 1), attacker.getY() + (attacker.getHeight() >> 1), damageValues[i], (byte) 0, attacker);
			    	// Delays step by 4 per spawn, so four spawns wait 4, 8, 12 and 16.
			    	queue.addElement(new TimedEnd(queue, hitEffect, 4 + (4 * i)));
		    	}
	    	}
	    
		    // The number starts 15 above the defender's center, and defender.getY() - 20 is passed
		    // as a second height.
		    final DamageNumber damageNumber = new DamageNumber(reader, rawDamage, defender.getX() + (defender.getWidth() >> 1), defender.getY() + (defender.getHeight() >> 1) - 15, defender.getY() - 20, defender, (byte) 3, 3, 3);
			script.addOpEffect(background, timeline, damageNumber, 8, defender.getX() + (defender.getWidth() >> 1), defender.getY() + (defender.getHeight() >> 1) - 12);
	    	// Registered after addOpEffect for the same damageNumber, so its removal is tracked
	    	// once it has been added.
	    	script.addRemoveWatchSimple(background, timeline, damageNumber);
	    } else {
	    	final int damageValue = MathUtils.randomInRange(0, 1);
	    	final SkillDamageEnd damage = new SkillDamageEnd(hud, rawDamage, damageValue, 6, attacker);
	    	queue.addElement(new TimedEnd(queue, damage, delayTime));
	    }
	}
	
}
