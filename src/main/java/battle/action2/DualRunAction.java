/*
 * Runs two attack sequences for one exchange, plus an activation label on the attacker. Both
 * constructors build a RoleAttackSequence as mainRun, a FlameSkillAction as subRun and an
 * ActivateAction label, each built into children. start() adds subRun to children directly, then
 * passes the label and then mainRun through addRunEffect with 6. The attacker's ShowConnect is
 * fetched from attackRoles by the decimal string of attackerId, so the table must be keyed that
 * way.
 */
package battle.action2;

import battle.RunConnect;
import battle.ShowConnect;
import battle.action.FlameSkillAction;
import battle.action.RoleAttackSequence;
import app.ui2.ArchiveReader;
import app3.BattleHud;
import app3.ShowState;

import java.util.Hashtable;
import java.util.Vector;

public class DualRunAction extends BaseEffect {
   public RunConnect mainRun;

   public RunConnect subRun;

   public ActivateAction label;

   public DualRunAction(Vector parent, Hashtable attackRoles, Vector runActions, Vector connectActions, Vector delayActions, ShowState shapeSpec, ArchiveReader reader, BattleHud hud, int roleId, int delay, int attackerId, byte attackerKind, byte attackerParam, int interval, boolean isCounter, byte holdKind, byte holdParam, int defenseId, byte defenseKind, boolean defenseFlag, short skillId) {
      super(parent);
      // mainRun gets roleId and the attacker's kind and param, while subRun gets delay in that
      // slot together with the hold and defense values; both receive false, false.
      this.mainRun = new RoleAttackSequence(this.children, attackRoles, runActions, connectActions, delayActions, shapeSpec, reader, hud, roleId, attackerId, attackerKind, attackerParam, interval, isCounter, false, false, (byte)38, skillId);
      this.subRun = new FlameSkillAction(this.children, attackRoles, runActions, connectActions, delayActions, shapeSpec, reader, hud, delay, attackerId, holdKind, holdParam, defenseId, defenseKind, defenseFlag, false, false, (byte)0);
      // The label is given 8 and the same shapeSpec the two runs share.
      this.label = new ActivateAction(this.children, shapeSpec, (ShowConnect)attackRoles.get(String.valueOf(attackerId)), 8);
   }

   @Override
   public void start() {
      // subRun is added as it is, before the label and mainRun, which are both wrapped by
      // addRunEffect.
      this.children.addElement(this.subRun);
      this.addRunEffect(this.children, this.label, 6, false);
      this.addRunEffect(this.children, this.mainRun, 6, false);
   }

   /**
    * A nonzero swordType selects the RoleAttackSequence overload that also takes swordType and
    * forces the attacker param to 4. A nonzero swordId likewise selects the FlameSkillAction
    * overload that takes swordId and forces the hold param to 4. Zero for both builds the same
    * runs as the first constructor.
    */
   public DualRunAction(Vector parent, Hashtable attackRoles, Vector runActions, Vector connectActions, Vector delayActions, ShowState shapeSpec, ArchiveReader reader, BattleHud hud, int roleId, int delay, int attackerId, byte attackerKind, byte attackerParam, int interval, boolean isCounter, byte holdKind, byte holdParam, int defenseId, byte defenseKind, boolean defenseFlag, short skillId, int swordType, int swordId) {
      super(parent);
      if (swordType != 0) {
         this.mainRun = new RoleAttackSequence(this.children, attackRoles, runActions, connectActions, delayActions, shapeSpec, reader, hud, roleId, attackerId, attackerKind, (byte)4, interval, isCounter, false, false, (byte)38, skillId, swordType);
      } else {
         this.mainRun = new RoleAttackSequence(this.children, attackRoles, runActions, connectActions, delayActions, shapeSpec, reader, hud, roleId, attackerId, attackerKind, attackerParam, interval, isCounter, false, false, (byte)38, skillId);
      }

      if (swordId != 0) {
         this.subRun = new FlameSkillAction(this.children, attackRoles, runActions, connectActions, delayActions, shapeSpec, reader, hud, delay, attackerId, holdKind, (byte)4, defenseId, defenseKind, defenseFlag, false, false, swordId, (byte)0);
      } else {
         this.subRun = new FlameSkillAction(this.children, attackRoles, runActions, connectActions, delayActions, shapeSpec, reader, hud, delay, attackerId, holdKind, holdParam, defenseId, defenseKind, defenseFlag, false, false, (byte)0);
      }

      // The label is built exactly as in the first constructor.
      this.label = new ActivateAction(this.children, shapeSpec, (ShowConnect)attackRoles.get(String.valueOf(attackerId)), 8);
   }
}
