/*
 * Plays a bird-flock effect on a role. The constructor builds the BirdFlock and a PoisonEffect.
 * start() first adds either a role effect watch using the PoisonEffect (when front is set) or a
 * skill-damage watch at the role's centre with a random pick of 0 or 1. It then adds the flock to
 * both children and effects and registers a simple removal watch.
 */
package battle.action2;

import app3.BattleHud;
import app3.MathUtils;
import app.effect.BirdFlock;
import app.effect.PoisonEffect;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class SkillEffectAction extends BaseEffect {
   public Vector effects;
   public BattleRoleConnect role;
   public BattleHud hud;
   public boolean front;
   public BirdFlock birdFlock;
   public PoisonEffect levelUpEffect;

   public SkillEffectAction(Vector list, Vector effects, BattleRoleConnect role, ArchiveReader reader, BattleHud hud, boolean front) {
      super(list);
      this.effects = effects;
      this.role = role;
      this.hud = hud;
      this.front = front;
      // Unlike GuardEffectAction's BirdEffect, which gets small offsets from the role, this flock
      // is passed the role's absolute centre x and y + 10.
      this.birdFlock = new BirdFlock(reader, role, role.getX() + (role.getWidth() >> 1), role.getY() + 10);
      this.levelUpEffect = new PoisonEffect();
   }

   @Override
   public void start() {
      if (this.front) {
         this.addRoleEffectWatch(this.children, this.birdFlock, this.role, this.levelUpEffect, 3, 8, -22);
      } else {
         this.addSkillDamageWatchEffect(this.children, this.birdFlock, this.hud, this.role.getX() + (this.role.getWidth() >> 1), this.role.getY() + (this.role.getHeight() >> 1), MathUtils.randomInRange(0, 1), 6);
      }

      this.children.addElement(this.birdFlock);
      this.effects.addElement(this.birdFlock);
      this.addRemoveWatchSimple(this.children, this.effects, this.birdFlock);
   }
}
