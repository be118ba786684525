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
   
   public GroupAction(Vector vector, Hashtable hashtable, Vector vector2, ArchiveReader kk, BattleHud kd, int[] i, boolean[] gg)
   {
      super(vector);
      // One GuardEffectAction per role id; the id's decimal string is the lookup key, and gg must
      // be at least as long as i.
      this.runs = new RunConnect[i.length];
      for (int i1 = 0; i1 < i.length; i1++)
         this.runs[i1] = new GuardEffectAction(this.children, vector2, (BattleRoleConnect)hashtable.get(String.valueOf(i[i1])), kk, kd, gg[i1]);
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
