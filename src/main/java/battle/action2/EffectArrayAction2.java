/*
 * Creates one EffectSequenceAction per role id, each built into children and sharing overlayQueue;
 * start() adds them all to children in id order. Roles are found in roleLookup by
 * String.valueOf(id), and an empty id array leaves runs empty, so start() adds nothing.
 */
package battle.action2;

import app.ui2.ArchiveReader;
import battle.RunConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

public class EffectArrayAction2 extends BaseEffect {
   public RunConnect[] runs;

   /**
    * amounts[i] goes with roleIds[i], so amounts needs at least as many entries as roleIds, and
    * every run gets the same mode.
    */
   public EffectArrayAction2(Vector parent, Hashtable roleLookup, Vector runQueue, Vector overlayQueue, ArchiveReader reader, int[] roleIds, int[] amounts, byte mode) {
      super(parent);
      this.runs = new RunConnect[roleIds.length];

      for(int i = 0; i < roleIds.length; ++i) {
         this.runs[i] = new EffectSequenceAction(this.children, overlayQueue, (BattleRoleConnect)roleLookup.get(String.valueOf(roleIds[i])), reader, amounts[i], mode);
      }

   }

   @Override
   public void start() {
      for(int i = 0; i < this.runs.length; ++i) {
         this.children.addElement(this.runs[i]);
      }

   }

   /**
    * Without amounts or mode, each run comes from the four-argument EffectSequenceAction
    * constructor, which fixes its kind at 6.
    */
   public EffectArrayAction2(Vector parent, Hashtable roleLookup, Vector runQueue, Vector overlayQueue, ArchiveReader reader, int[] roleIds) {
      super(parent);
      this.runs = new RunConnect[roleIds.length];

      for(int i = 0; i < roleIds.length; ++i) {
         this.runs[i] = new EffectSequenceAction(this.children, overlayQueue, (BattleRoleConnect)roleLookup.get(String.valueOf(roleIds[i])), reader);
      }

   }
}
