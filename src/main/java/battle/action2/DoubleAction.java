/*
 * Runs two MoveActions side by side, one per role, both built with the same delay and effect
 * lists.
 */
package battle.action2;

import battle.superaction.BattleRoleConnect;
import app.ui2.ArchiveReader;

import java.util.Vector;

public class DoubleAction extends BaseEffect {
   public MoveAction firstAction;
   public MoveAction secondAction;

   public DoubleAction(Vector children, Vector frontEffects, Vector backEffects, BattleRoleConnect firstRole, BattleRoleConnect secondRole, ArchiveReader reader, int delay) {
      super(children);
      this.firstAction = new MoveAction(this.children, frontEffects, backEffects, firstRole, reader, delay);
      this.secondAction = new MoveAction(this.children, frontEffects, backEffects, secondRole, reader, delay);
   }

   @Override
   public void start() {
      // Both are appended in the same call, so neither waits for the other.
      this.children.addElement(this.firstAction);
      this.children.addElement(this.secondAction);
   }
}
