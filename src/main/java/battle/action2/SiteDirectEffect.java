/*
 * Throws an effect from a role toward a point, with the setup chosen by the role's site direction,
 * 0 or 1. The effect is placed near the role at step 3, shifted back at 7 and forward again at 11,
 * then sent to x, y at step 15 with power as the speed. The role's state changes at step 15 on
 * roleRuns. Other direction values register no act, and start() queues nothing, so the effect
 * leaves its owner on its second run.
 */
package battle.action2;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class SiteDirectEffect extends BaseEffect {
   public BattleRoleConnect role;
   public EffectConnect effect;
   public int x;
   public int y;
   public byte kind;
   public byte mode;
   public int power;
   public Vector effects;
   public Vector roleRuns;

   public SiteDirectEffect(Vector owner, Vector effects, Vector roleRuns, BattleRoleConnect role, EffectConnect effect, int x, int y, int power) {
      super(owner);
      this.effects = effects;
      this.roleRuns = roleRuns;
      this.role = role;
      this.effect = effect;
      this.x = x;
      this.y = y;
      this.power = power;
      this.kind = this.kind;
      this.mode = this.mode;
      if (role.getSiteDirect() == 0) {
         role.addAct(12);
      } else if (role.getSiteDirect() == 1) {
         role.addAct(17);
      }

   }

   @Override
   public void start() {
      if (this.role.getSiteDirect() == 0) {
         // For example, a role at (100, 50) with weapon 4 gives a start of (105, 66) and a back
         // point of (95, 61).
         int startX = this.role.getX() + 5;
         int backX = this.role.getX() - 5;
         int backY = this.role.getY() + 11;
         int startY = 0;
         // Weapons other than 4 and 5 leave startY at 0.
         if (this.role.getWeapon() == 4) {
            startY = this.role.getY() + 16;
         } else if (this.role.getWeapon() == 5) {
            startY = this.role.getY() + 18;
         }

         this.role.setAct(12);
         this.addRoleStateEffect(this.roleRuns, this.role, 15, 9);
         // The sort offset is 300 here and 38 in the other direction.
         this.effect.setSortY(this.role.getY() + 300);
         this.addListOpEffect(this.children, this.effects, this.effect, 3, startX, startY);
         this.addChainOpEffect(this.children, this.effect, 7, backX, backY);
         this.addChainOpEffect(this.children, this.effect, 11, startX, startY);
         this.addEffectMoveEffect(this.children, this.effect, 15, this.x, this.y, this.power, false);
      } else if (this.role.getSiteDirect() == 1) {
         // For example, a role at (100, 50) gives a start of (75, 58) and a back point of (85,
         // 62).
         int startX = this.role.getX() - 25;
         int startY = this.role.getY() + 8;
         int backX = this.role.getX() - 15;
         int backY = this.role.getY() + 12;
         this.role.setAct(17);
         this.addRoleStateEffect(this.roleRuns, this.role, 15, 14);
         this.effect.setSortY(this.role.getY() + 38);
         this.addListOpEffect(this.children, this.effects, this.effect, 3, startX, startY);
         this.addChainOpEffect(this.children, this.effect, 7, backX, backY);
         this.addChainOpEffect(this.children, this.effect, 11, startX, startY);
         this.addEffectMoveEffect(this.children, this.effect, 15, this.x, this.y, this.power, false);
      }

   }
}
