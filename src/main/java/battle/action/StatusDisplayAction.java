/*
 * Turns one status code for one role into a short queued display: the role is activated, then at
 * most one label chosen by the code is queued. Codes 0, 15, -2, -5, 60, 61, -8 and 11 each queue a
 * TextEffect label on the role. Code -7 queues a SpawnSpriteAction instead, which is not given the
 * role. Any other code queues only the activation.
 */
package battle.action;

import app3.ShowState;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import battle.action2.ActivateAction;
import battle.action2.SpawnSpriteAction;
import battle.action2.TextEffect;
import app.util.TextUtil;
import app.ui2.ArchiveReader;

public class StatusDisplayAction extends ActionQueue {
    public StatusDisplayAction(Vector pending, Hashtable roleTable, Vector actionList,
                         ShowState bs, ArchiveReader ar, int roleId, byte status) {
        super(pending);
        // The role is looked up under the id's decimal string, so roleId 5 becomes key "5". The
        // activation step and the labels receive whatever the lookup returns.
        BattleRoleConnect role = (BattleRoleConnect)roleTable.get(String.valueOf(roleId));
        TextUtil.addIntegerElement(roleId, this.ids);
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, bs, role));
        if (status == 0) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, ar, "待机", this.runnables, actionList, role));
        }
        else if (status == 15) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, ar, "防御", this.runnables, actionList, role));
        }
        else if (status == -2) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, ar, "昏睡中", this.runnables, actionList, role));
        }
        else if (status == -5) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, ar, "石化中", this.runnables, actionList, role));
        }
        else if (status == -7) {
            // Unlike every other branch, this step is built without the role, so it is not tied to
            // the acting role.
            this.pendingEffects.addElement(new SpawnSpriteAction(this.pendingEffects, ar, "伏击", this.runnables, actionList));
        }
        else if (status == 60) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, ar, "圣佑", this.runnables, actionList, role));
        }
        else if (status == 61) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, ar, "庇护所", this.runnables, actionList, role));
        }
        else if (status == -8) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, ar, "护卫", this.runnables, actionList, role));
        }
        else if (status == 11) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, ar, "鲜血壁垒", this.runnables, actionList, role));
        }
        
    }
    
    @Override
    public int getKind() {
        return 39;
    }
}
