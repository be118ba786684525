/*
 * Builds a single HitAnimation in the children vector, passing every hit parameter except spare,
 * with a trailing 0 as its start delay. start() is overridden to do nothing, so the HitAnimation
 * added here is the only work.
 */
package battle.action2;

import app3.BattleHud;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class HitActionWrapper extends BaseEffect {
   public HitActionWrapper(Vector list, Vector sideStands, Vector sideActions, Vector effectList, Vector spare, BattleRoleConnect role, BattleRoleConnect target, ArchiveReader reader, BattleHud hud, byte hitType, byte effectKind, int delay, byte extraKind, boolean hasReel, boolean isMirror, byte variant) {
      super(list);
      this.children.addElement(new HitAnimation(this.children, sideStands, sideActions, effectList, role, target, reader, hud, hitType, effectKind, delay, extraKind, hasReel, isMirror, variant, 0));
   }

   @Override
   public void start() {
   }
}
