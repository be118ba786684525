/*
 * Sets up and launches a battle role's run forward. The constructor picks two offsets, a travel
 * distance and an act index from the role's facing side, registers that act, and builds a smoke
 * emitter tied to the role. start() switches the role to that act, places the emitter, and adds it
 * to both list and effects. It then appends to children a QueueAction holding a CountdownAction of
 * 20, a branch that depends on ally, and a ChainRunAction over list. start() relies on the fields
 * the constructor sets.
 */
package battle.action2;

import app.action.step.ApproachTrack;
import app.action.ChainRunAction;
import app.action.CountdownAction;
import app.action.MoveAction;
import app.action.QueueAction;
import app.action.SetActAction;
import app.effect.SmokeEmitter;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class ApproachAction extends BaseEffect {
   public Vector trail;
   public Vector effects;
   public Vector list;
   public BattleRoleConnect role;
   public boolean ally;
   public int offsetX;
   public int offsetY;
   public int travel;
   public int actAnim;
   public SmokeEmitter runEffect;

   public ApproachAction(Vector children, Vector trail, Vector effects, Vector list, BattleRoleConnect role, ArchiveReader reader, boolean ally) {
      super(children);
      this.trail = trail;
      this.effects = effects;
      this.list = list;
      this.role = role;
      this.ally = ally;
      // Only sides 0 and 1 are handled. Any other side leaves the offsets, travel and actAnim at
      // 0, so act 0 is registered and the emitter sits on the role's origin.
      if (role.getSiteDirect() == 0) {
         this.offsetX = 16;
         this.offsetY = 38;
         this.travel = 220;
         this.actAnim = 18;
      } else if (role.getSiteDirect() == 1) {
         this.offsetX = -10;
         this.offsetY = 30;
         this.travel = 40;
         this.actAnim = 13;
      }

      // Registers actAnim here, ahead of the setAct call in start().
      role.addAct(this.actAnim);
      this.runEffect = new SmokeEmitter(reader, role, this.offsetX, this.offsetY);
   }

   @Override
   public void start() {
      this.role.setAct(this.actAnim);
      // The fourth argument is travel plus 180: 400 for side 0 and 220 for side 1.
      this.setMotion(this.runEffect, this.role.getX() + this.offsetX, this.role.getY() + this.offsetY, this.travel + 180, 2);
      this.list.addElement(this.runEffect);
      this.effects.addElement(this.runEffect);
      // The queue and the actions inside it all share this.children as their owner vector.
      QueueAction queue = new QueueAction(this.children);
      ApproachTrack track = new ApproachTrack(this.list, this.list, this.effects, this.runEffect);
      CountdownAction countdown = new CountdownAction(queue.list, 20);
      queue.list.addElement(countdown);
      // A non-ally goes back to its stand act and stays in place. An ally gets a MoveAction over
      // travel with 8, using the trail and effects vectors.
      if (!this.ally) {
         SetActAction setAct = new SetActAction(queue.list, this.role, this.role.getStand());
         queue.list.addElement(setAct);
         ChainRunAction chain = new ChainRunAction(queue.list, this.list, track);
         queue.list.addElement(chain);
      } else {
         MoveAction move = new MoveAction(queue.list, this.role, this.travel, 8, this.trail, this.effects);
         queue.list.addElement(move);
         ChainRunAction chain = new ChainRunAction(queue.list, this.list, track);
         queue.list.addElement(chain);
      }

      this.children.addElement(queue);
   }
}
