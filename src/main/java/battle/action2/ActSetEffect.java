/*
 * Sets an act on one role on the first run, then keeps one child, a RoleActionWatcher on a
 * possibly different target role with the delay. The effect leaves its owner once that child is
 * gone. Unlike ActAddEffect, nothing is registered with addAct.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.battle.action.spawn.RoleActionWatcher;

import java.util.Vector;

public class ActSetEffect extends BaseEffect {
   public BattleRoleConnect role;
   public BattleRoleConnect target;
   public int act;
   public int delay;

   public ActSetEffect(Vector owner, BattleRoleConnect role, BattleRoleConnect target, int act, int delay) {
      super(owner);
      this.role = role;
      this.target = target;
      this.act = act;
      this.delay = delay;
   }

   @Override
   public void start() {
      this.role.setAct(this.act);
      this.children.addElement(new RoleActionWatcher(this.children, null, this.target, this.delay));
   }
}
