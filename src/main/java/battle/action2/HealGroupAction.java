/*
 * Heals one target and plays a group of DamageSkill runs. The constructor looks roles up by the
 * decimal string of each id and builds one run per roleIds entry with the matching amounts entry,
 * so amounts must be at least as long as roleIds. start() applies the heal and schedules every
 * run.
 */
package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.MathUtils;

import java.util.Hashtable;
import java.util.Vector;

public class HealGroupAction extends BaseEffect
{
   public BattleRoleConnect target;
   public RunConnect[] runs;
   public int healAmount;

   public HealGroupAction(Vector owner, Hashtable roles, Vector effectList, Vector killList, ArchiveReader archive, int targetId, int[] roleIds, int healAmount, int[] amounts)
   {
      super(owner);
      this.target = (BattleRoleConnect)roles.get(String.valueOf(targetId));
      this.healAmount = healAmount;
      this.runs = new RunConnect[roleIds.length];
      for (int i = 0; i < roleIds.length; i++)
         this.runs[i] = new DamageSkill(this.children, effectList, killList, this.target, (BattleRoleConnect)roles.get(String.valueOf(roleIds[i])), archive, 0, amounts[i]);
   }

   @Override
   public void start()
   {
      // HP rises at once, before any run plays.
      this.target.setHp(this.target.getHp() + this.healAmount);
      // Delays come from randomInRange(5, runs.length * 5), so three runs draw from 5 to 15.
      for (int i = 0; i < this.runs.length; i++)
         this.addRunEffect(this.children, this.runs[i], MathUtils.randomInRange(5, this.runs.length * 5), false);
   }
}
