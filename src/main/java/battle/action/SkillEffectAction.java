/*
 * Queues the steps of a skill cast on a group of roles. The caster is activated, a caption chosen
 * by skillType is shown, TextUtil.addActionTask is given the queue, the first target is activated,
 * and a MultiRoleEffectAction receives the whole target array and the roles table. Steps go into
 * the inherited pendingEffects in that order, and ids lists the caster followed by each target.
 */
package battle.action;

import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

import app.ui2.ArchiveReader;
import app.util.TextUtil;
import app3.ShowState;
import battle.action2.ActivateAction;
import battle.action2.MultiRoleEffectAction;
import battle.action2.TextEffect;

public class SkillEffectAction
extends ActionQueue {
    /**
     * targetIds must hold at least one id. Its first entry is read directly, so an empty array throws
     * ArrayIndexOutOfBoundsException. Every entry goes into ids, duplicates included.
     */
    public SkillEffectAction(Vector queue, Hashtable roles, Vector taskList, Vector messageList, ShowState showState, ArchiveReader archive, int casterId, int[] targetIds, byte skillType) {
        super(queue);
        BattleRoleConnect caster = (BattleRoleConnect)roles.get(String.valueOf(casterId));
        BattleRoleConnect firstTarget = (BattleRoleConnect)roles.get(String.valueOf(targetIds[0]));
        TextUtil.addIntegerElement(casterId, this.ids);
        int i = 0;
        while (i < targetIds.length) {
            this.ids.addElement(new Integer(targetIds[i]));
            ++i;
        }
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)caster));
        // Only skillType 1 and 2 show a caption. Other values skip it.
        if (skillType == 1) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "\u7ed3\u754c", this.runnables, messageList, caster));
        } else if (skillType == 2) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archive, "\u955c", this.runnables, messageList, caster));
        }
        // This is called after any caption and before the first target is activated, so anything
        // it appends to pendingEffects lands between them.
        TextUtil.addActionTask(this.pendingEffects, taskList, caster, archive);
        // Only targetIds[0] is activated here. The other targets reach the queue only through
        // MultiRoleEffectAction.
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)firstTarget));
        this.pendingEffects.addElement(new MultiRoleEffectAction(this.pendingEffects, roles, taskList, archive, targetIds, skillType));
    }

    /**
     * Every instance reports 36, whatever skillType was given.
     */
    @Override
    public int getKind() {
        return 36;
    }
}
