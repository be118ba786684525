/*
 * Builds nothing but a single SkillRunner in the children vector. Every hit parameter except spare
 * is passed straight through, with a trailing 0. No start() override is declared here.
 */
package battle.action2;

import app3.BattleHud;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class DelayedHitAction extends BaseEffect {
   public DelayedHitAction(Vector list, Vector sideStands, Vector sideActions, Vector effectList, Vector spare, BattleRoleConnect role, BattleRoleConnect target, ArchiveReader reader, BattleHud hud, byte hitType, byte effectKind, int delay, byte extraKind, boolean hasReel, boolean isMirror, byte variant) {
      super(list);
      this.children.addElement(new SkillRunner(this.children, sideStands, sideActions, effectList, role, target, reader, hud, hitType, effectKind, delay, extraKind, hasReel, isMirror, variant, 0));
   }
}
