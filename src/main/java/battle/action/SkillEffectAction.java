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

/**
 * Queues a caption and a multi-role effect, activating the actor first and then the first target.
 */
public class SkillEffectAction
extends ActionQueue {
    /**
     * nArray must hold at least one id. Its first entry is read directly, so an empty array throws
     * ArrayIndexOutOfBoundsException. Every entry goes into ids, duplicates included.
     */
    public SkillEffectAction(Vector vector, Hashtable hashtable, Vector vector2, Vector vector3, ShowState showState, ArchiveReader archiveReader, int n, int[] nArray, byte by) {
        super(vector);
        BattleRoleConnect battleRole = (BattleRoleConnect)hashtable.get(String.valueOf(n));
        BattleRoleConnect battleRole2 = (BattleRoleConnect)hashtable.get(String.valueOf(nArray[0]));
        TextUtil.addIntegerElement(n, this.ids);
        int n2 = 0;
        while (n2 < nArray.length) {
            this.ids.addElement((Object)new Integer(nArray[n2]));
            ++n2;
        }
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)battleRole));
        // Only by 1 and 2 show a caption. Other values skip it.
        if (by == 1) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archiveReader, "\u7ed3\u754c", this.runnables, vector3, battleRole));
        } else if (by == 2) {
            this.pendingEffects.addElement(new TextEffect(this.pendingEffects, archiveReader, "\u955c", this.runnables, vector3, battleRole));
        }
        TextUtil.addActionTask(this.pendingEffects, vector2, battleRole, archiveReader);
        // The first target is activated after the actor's action task and before the multi-role
        // effect.
        this.pendingEffects.addElement(new ActivateAction(this.pendingEffects, showState, (ShowConnect)battleRole2));
        this.pendingEffects.addElement(new MultiRoleEffectAction(this.pendingEffects, hashtable, vector2, archiveReader, nArray, by));
    }

    @Override
    public int getKind() {
        return 36;
    }
}
