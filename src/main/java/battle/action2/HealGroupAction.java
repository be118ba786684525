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

   public HealGroupAction(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, ArchiveReader kk, int i, int[] ii, int i2, int[] ii2)
   {
      super(vector);
      // The target is looked up by the decimal string of its id; the other roles are looked up the
      // same way.
      this.target = (BattleRoleConnect)hashtable.get(String.valueOf(i));
      this.healAmount = i2;
      this.runs = new RunConnect[ii.length];
      for (int ii1 = 0; ii1 < ii.length; ii1++)
         this.runs[ii1] = new DamageSkill(this.children, vector2, vector3, this.target, (BattleRoleConnect)hashtable.get(String.valueOf(ii[ii1])), kk, 0, ii2[ii1]);
   }

   @Override
   public void start()
   {
      // The heal is applied at once, before any run plays.
      this.target.setHp(this.target.getHp() + this.healAmount);
      for (int i = 0; i < this.runs.length; i++)
         this.addRunEffect(this.children, this.runs[i], MathUtils.randomInRange(5, this.runs.length * 5), false);
   }
}
