/*
 * When end() runs, creates a FollowEffect for the stored effect and role and adds it to the effect
 * list. The FollowEffect gets the start point, speed and duration given at construction.
 */
package app.battle.action.track;

import app.battle.action.spawn.FollowEffect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class SpawnRoleEffectEnd
        implements CableEnd {
    public Vector effectList;
    public EffectConnect effect;
    public BattleRoleConnect role;
    public int startX;
    public int startY;
    public int speed;
    public int duration;

    public SpawnRoleEffectEnd(Vector effectList, EffectConnect effect, BattleRoleConnect role, int startX, int startY, int speed, int duration) {
        this.effectList = effectList;
        this.effect = effect;
        this.role = role;
        this.startX = startX;
        this.startY = startY;
        this.speed = speed;
        this.duration = duration;
    }

    @Override
    public void end() {
        // The same effectList is passed into the FollowEffect as well as receiving it, with null
        // as the second argument.
        this.effectList.addElement(new FollowEffect(this.effectList, null, this.effect, this.role, this.startX, this.startY, this.speed, this.duration));
    }
}
