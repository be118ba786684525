/*
 * Shows a rising image over a role's centre. kind 0 uses "levelup.png" and kind 1 uses
 * "skillup.png", and the image is given role.getY() - 5 as a second height. The effect is built in
 * the constructor. start() adds it to both children and list and registers a simple removal watch.
 */
package battle.action2;

import app.effect.RiseEffect;
import app.ui2.ArchiveReader;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class LevelUpAction extends BaseEffect {
   public Vector list;
   public EffectConnect effect;

   public LevelUpAction(Vector children, Vector list, BattleRoleConnect role, ArchiveReader reader, byte kind) {
      super(children);
      this.list = list;
      // Only kinds 0 and 1 build an effect. Any other kind leaves effect null.
      switch (kind) {
         case 0:
            this.effect = new RiseEffect(reader, "levelup.png", role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), role.getY() - 5);
            break;
         case 1:
            this.effect = new RiseEffect(reader, "skillup.png", role.getX() + (role.getWidth() >> 1), role.getY() + (role.getHeight() >> 1), role.getY() - 5);
      }

   }

   @Override
   public void start() {
      this.children.addElement(this.effect);
      this.list.addElement(this.effect);
      this.addRemoveWatchSimple(this.children, this.list, this.effect);
   }
}
