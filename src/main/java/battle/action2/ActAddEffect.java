/*
 * Registers an act on a role when built, sets it on the first run, then keeps one child, a
 * TimedEnd with no action and the delay; the effect leaves its owner once that child is gone.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.battle.action.spawn.TimedEnd;

import java.util.Vector;

public class ActAddEffect extends BaseEffect {
   public BattleRoleConnect role;
   public int act;
   public int delay;

   public ActAddEffect(Vector owner, BattleRoleConnect role, int act, int delay) {
      super(owner);
      this.role = role;
      this.act = act;
      this.delay = delay;
      // Registered at construction, before the effect is first run.
      role.addAct(act);
   }

   @Override
   public void start() {
      this.role.setAct(this.act);
      this.children.addElement(new TimedEnd(this.children, null, this.delay));
   }
}
