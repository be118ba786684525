/*
 * Moves a large-bodied role out from its site and back, with offsets and registered acts chosen by
 * which side it stands on. The constructor fixes the travel distance from the body byte; start()
 * acts only for bodies 35 to 58. Side 0 uses an approach-and-return action, side 1 a direct move,
 * and both end with a delayed effect back at the site.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app3.BattleRole;
import app.monster.action.MonsterAttackAction;
import app.battle.action.spawn.RoleApproachAndReturn;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import math.trig.Trig;

import java.util.Vector;

public class SmokeAction2 extends BaseEffect {
   public BattleRoleConnect role;
   public int smokeDistance;
   public int offsetX;
   public int offsetY;

   public SmokeAction2(Vector children, Vector frontEffects, Vector backEffects, BattleRoleConnect role, ArchiveReader archive, int smokeDistance) {
      super(children);
      this.role = role;
      this.smokeDistance = smokeDistance;
      // Side 0 registers acts 9 and 18, side 1 registers 14 and 13; any other side value registers
      // none and keeps offsets at 0.
      if(role.getSiteDirect() == 0) {
         this.offsetX = 16;
         this.offsetY = 38;
         role.addAct(9);
         role.addAct(18);
      } else if(role.getSiteDirect() == 1) {
         this.offsetX = 0;
         this.offsetY = 30;
         role.addAct(14);
         role.addAct(13);
      }

      new Vector();
      GameImage[] smokeImages = new GameImage[3];
      int index = 0;

      while(index < 3) {
         // Loads three images formatted from "smoke", the index 0 to 2 and ".png".
         smokeImages[index] = TextUtil.loadImageFormatted("smoke", index, ".png", archive);
         ++index;
      }

      // Bodies 35 to 58 force distance 20 and bodies 27 to 34 force 30; any other body keeps the
      // passed value.
      if((role.getBody() & 255) >= 35 && (role.getBody() & 255) <= 58) {
         this.smokeDistance = 20;
      }

      if((role.getBody() & 255) >= 27 && (role.getBody() & 255) <= 34) {
         this.smokeDistance = 30;
      }

      this.role = role;
   }

   @Override
   public void start() {
      // Only bodies 35 to 58 reach here, so smokeDistance is always 20 in this branch.
      if((this.role.getBody() & 255) >= 35 && (this.role.getBody() & 255) <= 58) {
         this.role.setAct(13);
         if(this.role.getSiteDirect() == 0) {
            // Starts the role away from its site by Trig values computed from 40 and the site
            // coordinates, before moving it back.
            int x = this.role.getXSite() - Trig.cosScaled(40, this.role.getXSite());
            int y = this.role.getYSite() - Trig.sinScaled(40, this.role.getYSite());
            this.role.setX(x);
            this.role.setY(y);
            if((this.role.getBody() & 255) >= 47 && (this.role.getBody() & 255) <= 58) {
               // Bodies 47 to 58 assume the role is a BattleRole whose current action is a
               // MonsterAttackAction; its spritePeriod grows by one each time start runs.
               MonsterAttackAction attackAction = (MonsterAttackAction)((BattleRole)this.role).currentAction.action;
               attackAction.spritePeriod = (byte)(attackAction.spritePeriod + 1);
            }

            int shiftX = 0;
            int shiftY = 0;
            // The same bodies stop 4 short of the site in x and y on the way in.
            if((this.role.getBody() & 255) >= 47 && (this.role.getBody() & 255) <= 58) {
               shiftX = 4;
               shiftY = 4;
            }

            this.children.addElement(new RoleApproachAndReturn(this.children, this.role, this.role.getXSite() - shiftX, this.role.getYSite() - shiftY, this.smokeDistance));
            super.addDelayedEffect(this.children, this.role, this.role.getXSite(), this.role.getYSite(), 9);
         } else if(this.role.getSiteDirect() == 1) {
            // Side 1 starts the role on the other side of its site, adding Trig values computed
            // from 220, then moves it straight back.
            int x = this.role.getXSite() + Trig.cosScaled(220, this.role.getXSite());
            int y = this.role.getYSite() + Trig.sinScaled(220, this.role.getYSite());
            this.role.setX(x);
            this.role.setY(y);
            super.addRoleMoveDirect(this.children, this.role, this.role.getXSite(), this.role.getYSite(), this.smokeDistance);
            // Both sides end with a delayed effect at the role's site coordinates, passing 9.
            super.addDelayedEffect(this.children, this.role, this.role.getXSite(), this.role.getYSite(), 9);
         }

      }
   }
}
