/*
 * Creates one RoleSpriteAction per attacker id, looked up in attackRoles by String.valueOf(id) and
 * built into children with the shared connectActions and hud and true. start() adds them all to
 * children in array order, and an empty id array adds nothing.
 */
package battle.action2;

import app.ui2.ArchiveReader;
import app3.BattleHud;
import battle.RunConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

public class RunConnectArrayAction extends BaseEffect {
   public RunConnect[] runs;

   public RunConnectArrayAction(Vector parent, Hashtable attackRoles, Vector connectActions, ArchiveReader reader, BattleHud hud, int[] attackerId) {
      super(parent);
      this.runs = new RunConnect[attackerId.length];

      for(int i = 0; i < attackerId.length; ++i) {
         this.runs[i] = new RoleSpriteAction(this.children, connectActions, (BattleRoleConnect)attackRoles.get(String.valueOf(attackerId[i])), reader, hud, true);
      }

   }

   @Override
   public void start() {
      for(int i = 0; i < this.runs.length; ++i) {
         this.children.addElement(this.runs[i]);
      }

   }
}
