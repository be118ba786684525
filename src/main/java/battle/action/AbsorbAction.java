/*
 * Queues the show for an absorb action. A caster highlight comes first, then optional skill-name
 * text chosen by absorbType, then the caster's action task. Last come a highlight on the first
 * target and one effect list covering every target.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.action2.ActivateAction;
import battle.action2.RoleEffectListAction;
import battle.action2.TextEffect;

public class AbsorbAction extends ActionQueue {
   public AbsorbAction(Vector queue, Hashtable roles, Vector taskList, Vector messageList, ShowState showState, ArchiveReader archive, int casterId, int[] targetIds, byte absorbType) {
      super(queue);
      BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
      // targetIds must hold at least one id, and each id must be a key in roles as its decimal
      // string.
      BattleRoleConnect firstTarget = (BattleRoleConnect)roles.get(String.valueOf(targetIds[0]));
      // ids holds the caster first, then each target in the order given, duplicates included.
      TextUtil.addIntegerElement(casterId, this.ids);

      for(int i = 0; i < targetIds.length; ++i) {
         this.ids.addElement(new Integer(targetIds[i]));
      }

      this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)caster));
      // Only absorbType 1 or 2 adds a name text. Any other value skips it but still queues the
      // rest.
      if(absorbType == 1) {
         this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "能量吸收", this.runnables, messageList, caster));
      } else if(absorbType == 2) {
         this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "魔力吸收", this.runnables, messageList, caster));
      }

      TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
      this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)firstTarget));
      Vector effects = this.pendingEffects;
      // The whole targetIds array and absorbType go to RoleEffectListAction, after both
      // highlights.
      this.pendingEffects.addElement(new RoleEffectListAction(effects, roles, taskList, archive, targetIds, absorbType));
   }

   @Override
   public int getKind() {
      return 37;
   }
}
