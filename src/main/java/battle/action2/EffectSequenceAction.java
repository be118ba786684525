/*
 * Builds the healing or damage feedback for one role. The constructor chooses effects by action
 * type and places them around the role's box. start() queues them on targets at staggered delays,
 * each followed by a removal watch on the same effect.
 */
package battle.action2;

import app.effect.CurenEffect;
import app.effect.DamageNumber;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class EffectSequenceAction extends BaseEffect {
   public Vector targets;

   public BattleRoleConnect role;

   public EffectConnect mainEffect;

   public EffectConnect subEffect;

   public EffectConnect extraEffectA;

   public EffectConnect extraEffectB;

   public byte kind;

   public EffectSequenceAction(Vector parent, Vector delayActions, BattleRoleConnect connect, ArchiveReader reader, int value, byte actionType) {
      super(parent);
      this.targets = delayActions;
      this.role = connect;
      this.kind = actionType;
      // A negative value is clamped, so -15 displays as 0.
      if (value < 0) {
         value = 0;
      }

      // Types 1/3 and 2/4 each build one CurenEffect and one DamageNumber. They differ in the
      // CurenEffect's last three ints (0, 0, 0 versus -80, -20, 70), in the DamageNumber's byte
      // and last int, and in the +4 on the number's X. Type 5 builds both pairs, and any other
      // value builds nothing here.
      switch(actionType) {
      case 1:
      case 3:
         // The effect X is the role's centre plus 4; a role at x=100 with width 40 gives 124.
         this.mainEffect = new CurenEffect(reader, connect.getX() + (connect.getWidth() >> 1) + 4, TextUtil.heightOffset(connect, connect.getY(), 25), 0, 0, 0);
         this.subEffect = new DamageNumber(reader, value, connect.getX() + (connect.getWidth() >> 1), connect.getY() + (connect.getHeight() >> 1) - 7, connect.getY() - 10, connect, (byte)0, 1);
         break;
      case 2:
      case 4:
         this.mainEffect = new CurenEffect(reader, connect.getX() + (connect.getWidth() >> 1) + 4, TextUtil.heightOffset(connect, connect.getY(), 25), -80, -20, 70);
         this.subEffect = new DamageNumber(reader, value, connect.getX() + (connect.getWidth() >> 1) + 4, connect.getY() + (connect.getHeight() >> 1) - 7, connect.getY() - 10, connect, (byte)1, 2);
         break;
      case 5:
         this.mainEffect = new CurenEffect(reader, connect.getX() + (connect.getWidth() >> 1) + 4, TextUtil.heightOffset(connect, connect.getY(), 25), 0, 0, 0);
         this.subEffect = new DamageNumber(reader, value, connect.getX() + (connect.getWidth() >> 1) + 4, connect.getY() + (connect.getHeight() >> 1) - 7, connect.getY() - 10, connect, (byte)0, 1);
         this.extraEffectA = new CurenEffect(reader, connect.getX() + (connect.getWidth() >> 1) + 4, TextUtil.heightOffset(connect, connect.getY(), 25), -80, -20, 70);
         this.extraEffectB = new DamageNumber(reader, value, connect.getX() + (connect.getWidth() >> 1) + 4, connect.getY() + (connect.getHeight() >> 1) - 7, connect.getY() - 10, connect, (byte)1, 2);
         break;
      default:
         break;
      }

   }

   @Override
   public void start() {
      this.addSimpleOpEffect(this.children, this.targets, this.mainEffect, 0);
      this.addRemoveWatchSimple(this.children, this.targets, this.mainEffect);
      // mainEffect is queued with 0 before this switch, so the cases below only add the later
      // effects.
      switch(this.kind) {
      case 1:
      case 2:
      case 3:
      case 4:
         this.addSimpleOpEffect(this.children, this.targets, this.subEffect, 6);
         this.addRemoveWatchSimple(this.children, this.targets, this.subEffect);
         break;
      // Type 5 staggers its four effects at 0, 6, 12 and 18.
      case 5:
         this.addSimpleOpEffect(this.children, this.targets, this.subEffect, 6);
         this.addRemoveWatchSimple(this.children, this.targets, this.subEffect);
         this.addSimpleOpEffect(this.children, this.targets, this.extraEffectA, 12);
         this.addRemoveWatchSimple(this.children, this.targets, this.extraEffectA);
         this.addSimpleOpEffect(this.children, this.targets, this.extraEffectB, 18);
         this.addRemoveWatchSimple(this.children, this.targets, this.extraEffectB);
         break;
      // Kind 6, which only the four-argument constructor sets, adds a role effect state with 12
      // and 0 instead of a second effect.
      case 6:
         this.addRoleEffectState(this.children, this.role, 12, 0);
      }

   }

   /**
    * Kind is fixed at 6, and the single effect sits at the role's horizontal centre and bottom
    * edge; a role at (100, 50) sized 40x60 gives (120, 110).
    */
   public EffectSequenceAction(Vector parent, Vector delayActions, BattleRoleConnect connect, ArchiveReader reader) {
      super(parent);
      this.targets = delayActions;
      this.role = connect;
      this.kind = 6;
      int centerX = connect.getX() + (connect.getWidth() >> 1);
      int top = connect.getY();
      int bottom = connect.getHeight() + top;
      this.mainEffect = new CurenEffect(reader, centerX, bottom, 0, 0, 0);
   }
}
