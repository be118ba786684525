/*
 * Builds a ball-throw animation step that matches the ball-shot step, plus one role-state step
 * sent to a separate line list. The constructor stores its lists and connectors, creates the
 * "ball" frame sprite and adds act 32 or 33 to the attacker by facing. start() picks points, act
 * and sorting Y from facing 0 or 1 and queues the trail, move, ball and removal steps on children
 * in that order. A facing other than 0 or 1 queues nothing.
 */
package battle.action2;

import app.battle.action.spawn.TimedEnd;
import app.battle.action.track.SetShowEnd;
import app.effect.FrameSprite;
import app.ui2.ArchiveReader;
import app3.ShowState;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class BallThrowAction extends BaseEffect {
   public BattleRoleConnect role;

   public Vector trailEffects;

   public Vector hitEffects;

   public Vector lineEffects;

   public EffectConnect ballEffect;

   public ShowState shapeSpec;

   public EffectConnect showConnect;

   public int offsetX;

   public int offsetY;

   public int offsetZ;

   public byte typeA;

   public byte typeB;

   public boolean show;

   /**
    * The int arguments shift one field over: type is stored as offsetX, offsetX as offsetY and
    * offsetY as offsetZ. start() passes the three, in that order, to addEffectMoveEffect.
    */
   public BallThrowAction(Vector parent, Vector trailEffects, Vector hitEffects, Vector lineEffects, ShowState cameraState, ArchiveReader reader, BattleRoleConnect attacker, EffectConnect eff, int type, int offsetX, int offsetY, boolean hitFlag) {
      super(parent);
      this.trailEffects = trailEffects;
      this.hitEffects = hitEffects;
      this.lineEffects = lineEffects;
      this.shapeSpec = cameraState;
      this.role = attacker;
      this.showConnect = eff;
      this.offsetX = type;
      this.offsetY = offsetX;
      this.offsetZ = offsetY;
      this.typeA = this.typeA;
      this.typeB = this.typeB;
      this.show = hitFlag;
      this.ballEffect = new FrameSprite(reader, "ball", 3, 1);
      this.ballEffect.setAnchor(3);
      if (attacker.getSiteDirect() == 0) {
         attacker.addAct(32);
      } else if (attacker.getSiteDirect() == 1) {
         attacker.addAct(33);
      }

   }

   @Override
   public void start() {
      // Only when the flag is set, a SetShowEnd on shapeSpec and showConnect goes into children
      // inside a TimedEnd with 10.
      if (this.show) {
         SetShowEnd showEnd = new SetShowEnd(this.shapeSpec, (ShowConnect)this.showConnect);
         this.children.addElement(new TimedEnd(this.children, showEnd, 10));
      }

      if (this.role.getSiteDirect() == 0) {
         // A role at (100, 50) gives start (107, 64) and end (120, 71), the same points the
         // ball-shot step uses for facing 0.
         int startX = this.role.getX() + 7;
         int startY = this.role.getY() + 14;
         int endX = this.role.getX() + 20;
         int endY = this.role.getY() + 21;
         this.role.setAct(32);
         // This step goes into lineEffects, not children, and passes 15 and 9; facing 1 passes 15
         // and 14.
         this.addRoleStateEffect(this.lineEffects, this.role, 15, 9);
         // The sorting Y is 300 past the role here and 38 past it for facing 1.
         this.showConnect.setSortY(this.role.getY() + 300);
         this.addListOpEffect(this.children, this.trailEffects, this.showConnect, 3, startX, startY);
         this.addEffectMoveEffect(this.children, this.showConnect, 9, this.offsetX, this.offsetY, this.offsetZ, false);
         this.addOpEffect(this.children, this.hitEffects, this.ballEffect, 3, endX, endY);
         this.addRemoveElementEffect(this.children, this.hitEffects, this.ballEffect, 9);
      } else if (this.role.getSiteDirect() == 1) {
         // Facing 1 uses points to the left of the role; a role at (100, 50) gives start (85, 54)
         // and end (91, 58).
         int startX = this.role.getX() - 15;
         int startY = this.role.getY() + 4;
         int endX = this.role.getX() - 9;
         int endY = this.role.getY() + 8;
         this.role.setAct(33);
         this.addRoleStateEffect(this.lineEffects, this.role, 15, 14);
         this.showConnect.setSortY(this.role.getY() + 38);
         this.addListOpEffect(this.children, this.trailEffects, this.showConnect, 3, startX, startY);
         this.addEffectMoveEffect(this.children, this.showConnect, 9, this.offsetX, this.offsetY, this.offsetZ, false);
         this.addOpEffect(this.children, this.hitEffects, this.ballEffect, 3, endX, endY);
         this.addRemoveElementEffect(this.children, this.hitEffects, this.ballEffect, 9);
      }

   }
}
