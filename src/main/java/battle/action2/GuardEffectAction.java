/*
 * Shows a guard effect on a role. The constructor builds a BirdEffect just above the role's
 * horizontal centre, plus a ConfuseEffect. start() first adds either a full role effect state
 * using the ConfuseEffect (when mirror is set) or a simple skill-damage effect at the role's
 * centre. It then adds the bird effect to both children and list and registers its removal with
 * 15.
 */
package battle.action2;

import app3.BattleHud;
import app3.MathUtils;
import app.effect.BirdEffect;
import app.effect.ConfuseEffect;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class GuardEffectAction extends BaseEffect {
   public Vector list;
   public BattleRoleConnect role;
   public BattleHud hud;
   public boolean mirror;
   public BirdEffect guardEffect;
   public ConfuseEffect flashEffect;

   public GuardEffectAction(Vector children, Vector list, BattleRoleConnect role, ArchiveReader reader, BattleHud hud, boolean mirror) {
      super(children);
      this.list = list;
      this.role = role;
      this.hud = hud;
      this.mirror = mirror;
      // The offset is relative to the role. For a width of 40 it is x 21 and y -3.
      this.guardEffect = new BirdEffect(reader, role, (role.getWidth() >> 1) + 1, -3);
      this.flashEffect = new ConfuseEffect();
   }

   @Override
   public void start() {
      if (this.mirror) {
         this.addRoleEffectStateFull(this.children, this.role, this.flashEffect, 16, 3, 8, -22);
      } else {
         // randomInRange(0, 1) picks one of two values for each guard, so repeated guards can
         // differ.
         this.addSkillDamageSimpleEffect(this.children, this.hud, 15, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1), MathUtils.randomInRange(0, 1), 6);
      }

      this.children.addElement(this.guardEffect);
      this.list.addElement(this.guardEffect);
      this.addRemoveElementEffect(this.children, this.list, this.guardEffect, 15);
   }
}
