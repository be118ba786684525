/*
 * When end() runs, sets the HUD's isCrit flag and appends a new ActorState to its pendingHits
 * list. The ActorState is built from the stored x and y, the targetSide argument, the negated
 * result of MathUtils.randomInRange(6, 8) and the HUD's coin image.
 */
package app.battle.action.track;

import app3.ActorState;
import app3.BattleHud;
import app3.MathUtils;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

public class AddHitEffectEnd implements CableEnd {
  public BattleHud caster;
  public int x;
  public int y;
  public int speed;

  public AddHitEffectEnd(BattleHud caster, int damage, int x, int y, int targetSide, int hitType, BattleRoleConnect attacker) {
    this.caster = caster;
    this.x = x;
    this.y = y;
    this.speed = targetSide;
  }

  @Override
  public void end() {
    caster.isCrit = true;


    this.caster.pendingHits.addElement(new ActorState(this.x, this.y, this.speed, -MathUtils.randomInRange(6, 8), 9, this.caster.coinImage));
  }
}
