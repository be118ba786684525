/*
 * Puts a role into its run animation and moves it toward (startX, startY), with a SmokeEmitter
 * shadow that tracks the motion. The shadow's offset from the role depends on which side the role
 * stands on. Bodies whose low byte is 27 to 34 also spawn a SmokeAction at construction and force
 * a delay of 30.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.effect.SmokeEmitter;
import app.ui2.ArchiveReader;
import math.trig.Trig;

import java.util.Vector;

public class RunAction extends BaseEffect {
   public Vector actionList;
   public Vector effectList;
   public BattleRoleConnect role;
   public int delay;
   public int startX;
   public int startY;
   public int offsetX;
   public int offsetY;
   public SmokeEmitter shadow;

   public RunAction(Vector children, Vector actionList, Vector effectList, BattleRoleConnect role, ArchiveReader reader, int delay, int startX, int startY) {
      super(children);
      this.actionList = actionList;
      this.effectList = effectList;
      this.role = role;
      this.delay = delay;
      this.startX = startX;
      this.startY = startY;
      // Side 0 gives offset (-10, 30) and side 1 gives (16, 38); any other side value leaves both
      // offsets at 0.
      if(role.getSiteDirect() == 0) {
         this.offsetX = -10;
         this.offsetY = 30;
      } else if(role.getSiteDirect() == 1) {
         this.offsetX = 16;
         this.offsetY = 38;
      }

      this.shadow = new SmokeEmitter(reader, role, this.offsetX, this.offsetY);
      // The run act is registered here, before start() sets it.
      role.addAct(role.getRun());
      // Masking with 255 reads the body byte as unsigned, 0 to 255.
      if((role.getBody() & 255) >= 27 && (role.getBody() & 255) <= 34) {
         // Queued into children at construction, not in start(), with its origin 10 left of and 60
         // above the role.
         children.addElement(new SmokeAction(children, actionList, effectList, role, reader, 5, role.getX() - 10, role.getY() - 60));
         this.delay = 30;
      }
   }

   @Override
   public void start() {
      // The angle runs from the start point to the role's current position plus its offset, so the
      // shadow's heading follows the line between them.
      super.setMotion(this.shadow, this.role.getX() + this.offsetX, this.role.getY() + this.offsetY, Trig.angleBetween(this.startX, this.startY, this.role.getX() + this.offsetX, this.role.getY() + this.offsetY), 2);
      this.effectList.addElement(this.shadow);
      this.actionList.addElement(this.shadow);
      super.addDelayedRoleEffect(this.effectList, this.actionList, this.shadow, this.role, this.startX, this.startY);
      this.role.setAct(this.role.getRun());
      // Uses the delay after the body override above, so bodies 27 to 34 always move with 30.
      super.addRoleMoveDirect(this.children, this.role, this.startX, this.startY, this.delay);
   }
}
