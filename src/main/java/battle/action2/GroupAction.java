package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.BattleHud;

import java.util.Hashtable;
import java.util.Vector;

public class GroupAction extends BaseEffect
{
   public RunConnect[] runs;
   
   public GroupAction(Vector owner, Hashtable roles, Vector effectList, ArchiveReader archive, BattleHud hud, int[] ids, boolean[] mirrors)
   {
      super(owner);
      // One GuardEffectAction per role id; the id's decimal string is the lookup key, and mirrors must
      // be at least as long as ids.
      this.runs = new RunConnect[ids.length];
      for (int i = 0; i < ids.length; i++)
         this.runs[i] = new GuardEffectAction(this.children, effectList, (BattleRoleConnect)roles.get(String.valueOf(ids[i])), archive, hud, mirrors[i]);
   }

   /**
    * Runs are built in the constructor but queued only here, so none of them plays before start.
    */
   @Override
   public void start()
   {
      for (int i = 0; i < this.runs.length; i++)
         this.children.addElement(this.runs[i]);
   }
}
