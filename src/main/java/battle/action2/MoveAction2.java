/*
 * Shows one WaterEffect centred on a role, placing it either by a watch tied to the role or by a
 * damage-style watch on the map, then removes it from the shared effect list when it ends.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app3.BattleHud;
import app3.MathUtils;
import app.effect.WaterEffect;
import app.effect.SleepEffect;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class MoveAction2 extends BaseEffect {
   public Vector effectList;
   public BattleRoleConnect role;
   public BattleHud map;
   public boolean flip;
   public WaterEffect moveEffect;
   public SleepEffect emptyEffect;

   /**
    * flip picks the placement path in start(); reader and role are handed to the WaterEffect.
    */
   public MoveAction2(Vector children, Vector effectList, BattleRoleConnect role, ArchiveReader reader, BattleHud map, boolean flip) {
      super(children);
      this.effectList = effectList;
      this.role = role;
      this.map = map;
      this.flip = flip;
      this.moveEffect = new WaterEffect(reader, role);
      this.moveEffect.anchor = 3;
      // Centre of the role's box, 5 pixels lower: a 40 by 60 role at (100, 200) puts the effect at
      // (120, 235).
      this.moveEffect.posX = role.getX() + (role.getWidth() >> 1);
      this.moveEffect.posY = role.getY() + (role.getHeight() >> 1) + 5;
      this.emptyEffect = new SleepEffect();
   }

   @Override
   public void start() {
      if(this.flip) {
         // Watches the effect against the role, using emptyEffect as the partner effect.
         super.addRoleEffectWatch(this.children, this.moveEffect, this.role, this.emptyEffect, 3, 8, -22);
      } else {
         // This path recomputes the centre without the 5-pixel drop and passes a direction from
         // MathUtils.randomInRange(0, 1).
         super.addSkillDamageWatchEffect(this.children, this.moveEffect, this.map, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1), MathUtils.randomInRange(0, 1), 6);
      }

      this.children.addElement(this.moveEffect);
      // Added to effectList as well as children, so the removal watch below has an entry to take
      // out again.
      this.effectList.addElement(this.moveEffect);
      super.addRemoveWatchSimple(this.children, this.effectList, this.moveEffect);
   }
}
