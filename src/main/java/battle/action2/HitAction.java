/*
 * Wraps one InjureAction with zero delay, passing the arguments straight through and adding it to
 * children in the constructor, before start() is called.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;
import app3.BattleHud;

import java.util.Vector;

public class HitAction extends BaseEffect
{
   public HitAction(Vector owner, Vector auxList, Vector effects, Vector sceneEffects, Vector spare, BattleRoleConnect source, BattleRoleConnect target, ArchiveReader archive, BattleHud painter, byte kind, byte phase, int hitCount, byte skillId, boolean withEffect, boolean isFirst, byte variant)
   {
      super(owner);
      this.children.addElement(new InjureAction(this.children, auxList, effects, sceneEffects, source, target, archive, painter, kind, phase, hitCount, skillId, withEffect, isFirst, variant, 0));
   }
}
