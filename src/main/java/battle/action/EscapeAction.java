/*
 * Queues the steps shown when a role leaves the battle. The role is looked up in roleTable under
 * its id as a string and its id is recorded in ids. For status -1 or -9, an activation step and a
 * floating text label are queued. A ResetEffectAction is always queued last, so any other status
 * queues only the reset.
 */
package battle.action;

import app3.ShowState;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import battle.action2.ActivateAction;
import battle.action2.ResetEffectAction;
import battle.action2.TextEffect;
import app.util.TextUtil;
import app.ui2.ArchiveReader;

public class EscapeAction extends ActionQueue {
    public EscapeAction(Vector pending, Hashtable roleTable, Vector roleList,
                        Vector spriteList, Vector actionList, ShowState showState,
                        ArchiveReader archive, int roleId, byte escapeStatus) {
        super(pending);
        BattleRoleConnect role = (BattleRoleConnect) roleTable.get(String.valueOf(roleId));
        TextUtil.addIntegerElement(roleId, this.ids);
        if (escapeStatus == -1) {
            this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, role));
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "脱离战斗", this.runnables, actionList, role));
        } else if (escapeStatus == -9) {
            // Only the -9 case stores the status in the inherited kind field; for -1 the field
            // keeps whatever ActionQueue gave it.
            this.kind = escapeStatus;
            this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, role));
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "掉线", this.runnables, actionList, role));
        }
        // This is added unconditionally after the branches, so it plays after any label.
        this.pendingEffects.addElement(new ResetEffectAction(this.pendingEffects, roleList, spriteList, role, archive));
    }
    
    @Override
    public int getKind() {
        return 38;
    }
}
