/*
 * Fans one skill effect out to several roles. The constructor builds a SkillEffectAction for each
 * role id and start() adds them all to children, in the same order as roleIds.
 */
package battle.action2;

import app3.BattleHud;
import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

public class MultiSkillEffectAction extends BaseEffect {
   public RunConnect[] actions;

   /**
    * fronts must be at least as long as roleIds. Each id must map to a role, because roles is
    * looked up by the id's decimal string and SkillEffectAction's constructor calls methods on the
    * role.
    */
   public MultiSkillEffectAction(Vector list, Hashtable roles, Vector effects, ArchiveReader reader, BattleHud hud, int[] roleIds, boolean[] fronts) {
      super(list);
      this.actions = new RunConnect[roleIds.length];

      for(int index = 0; index < roleIds.length; ++index) {
         this.actions[index] = new SkillEffectAction(this.children, effects, (BattleRoleConnect)roles.get(String.valueOf(roleIds[index])), reader, hud, fronts[index]);
      }

   }

   @Override
   public void start() {
      for(int index = 0; index < this.actions.length; ++index) {
         this.children.addElement(this.actions[index]);
      }

   }
}
