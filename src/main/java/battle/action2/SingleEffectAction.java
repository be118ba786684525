/*
 * Shows a LevelUpEffect marker above one role. The constructor centres it horizontally on the
 * role, 10 above its top, with anchor 3. start() adds the same marker to both children and
 * targets, then registers a removal watch for it.
 */
package battle.action2;

import app.effect.LevelUpEffect;
import app.ui2.ArchiveReader;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class SingleEffectAction extends BaseEffect {
   public Vector targets;

   public LevelUpEffect marker;

   public SingleEffectAction(Vector parent, Vector vs, BattleRoleConnect target, ArchiveReader reader) {
      super(parent);
      this.targets = vs;
      this.marker = new LevelUpEffect(reader, "zhuanzhu_a", 17, 0);
      this.marker.anchor = 3;
      // A role at (100, 50) with width 40 places the marker at (120, 40).
      this.marker.posX = target.getX() + (target.getWidth() >> 1);
      this.marker.posY = target.getY() - 10;
   }

   @Override
   public void start() {
      this.children.addElement(this.marker);
      this.targets.addElement(this.marker);
      this.addRemoveWatchSimple(this.children, this.targets, this.marker);
   }
}
