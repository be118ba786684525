package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.BattleHud;

import java.util.Vector;

public class HitAction extends BaseEffect
{
   public HitAction(Vector vector, Vector vector2, Vector vector3, Vector vector4, Vector vector5, BattleRoleConnect roleConnect, BattleRoleConnect roleConnect2, ArchiveReader kk, BattleHud kd, byte b, byte b2, int i, byte b3, boolean flag, boolean flag2, byte b4)
   {
      super(vector);
      // Wraps one InjureAction that shares this effect's child list, which it removes itself from
      // when done, and starts with no delay.
      this.children.addElement(new InjureAction(this.children, vector2, vector3, vector4, roleConnect, roleConnect2, kk, kd, b, b2, i, b3, flag, flag2, b4, 0));
   }
}
