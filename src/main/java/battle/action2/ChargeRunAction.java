package battle.action2;

import app.effect.SmokeEmitter;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;
import math.trig.Trig;

import java.util.Vector;

/**
 * Runs the actor toward the target at the given offset. A run effect is aimed from the actor's
 * anchor toward that point.
 */
public class ChargeRunAction extends BaseEffect {
   public int offsetX;
   public int offsetY;
   public Vector trail;
   public Vector path;
   public BattleRoleConnect actor;
   public BattleRoleConnect target;
   public int targetX;
   public int targetY;
   public int anchorX;
   public int anchorY;
   public int speed;
   public SmokeEmitter runEffect;

   public ChargeRunAction(Vector list, Vector trail, Vector path, BattleRoleConnect actor, BattleRoleConnect target, ArchiveReader reader, int speed, int offsetX, int offsetY) {
      super(list);
      this.trail = trail;
      this.path = path;
      this.actor = actor;
      this.target = target;
      this.speed = speed;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      // The anchor depends on the actor's direction. Any other direction leaves it at 0, 0.
      if (actor.getSiteDirect() == 0) {
         this.anchorX = -10;
         this.anchorY = 30;
      } else if (actor.getSiteDirect() == 1) {
         this.anchorX = 16;
         this.anchorY = 38;
      }

      this.runEffect = new SmokeEmitter(reader, actor, this.anchorX, this.anchorY);
      actor.addAct(actor.getRun());
   }

   @Override
   public void start() {
      // The target point is read when the run starts, not at construction, so it follows where the
      // target stands at that moment.
      this.targetX = this.target.getX() + this.offsetX;
      this.targetY = this.target.getY() + this.offsetY;
      this.setMotion(this.runEffect, this.actor.getX() + this.anchorX, this.actor.getY() + this.anchorY, Trig.angleBetween(this.targetX, this.targetY, this.actor.getX() + this.anchorX, this.actor.getY() + this.anchorY), 2);
      // The same effect goes into both path and trail before the trail effect is added.
      this.path.addElement(this.runEffect);
      this.trail.addElement(this.runEffect);
      this.addDelayedRoleEffect(this.path, this.trail, this.runEffect, this.actor, this.targetX, this.targetY);
      this.actor.setAct(this.actor.getRun());
      this.addRoleMoveDirect(this.children, this.actor, this.targetX, this.targetY, this.speed);
   }
}
