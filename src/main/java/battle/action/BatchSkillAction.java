/*
 * Builds one queued battle action that plays a list of skills from a single subject as one
 * WeaponRunSequence step. Each constructor records every skill id, then the subject id, in the
 * inherited ids vector. It then appends one WeaponRunSequence to pendingEffects, handing it that
 * same vector and the per-target arrays as given.
 */
package battle.action;

import app3.BattleHud;
import app3.ShowState;

import java.util.Hashtable;
import java.util.Vector;

import battle.action2.WeaponRunSequence;
import app.util.TextUtil;
import app.ui2.ArchiveReader;

public class BatchSkillAction extends ActionQueue {
    public BatchSkillAction(Vector pending, Hashtable roleTable, Vector roleList, Vector spriteList, Vector actionList,
                            ShowState showState, ArchiveReader archive, BattleHud hud, int[] skillId, int subjectId, byte[] targetHitTypeList,
                            byte[] subjectEffectTypeList, int[] objectDamage, boolean[] objectIsDeadList, short[] delay) {
        super(pending);
        // Skill ids go in first, in array order, so the subject id always comes after them. An
        // empty skillId array leaves only the subject id.
        for (int i = 0; i < skillId.length; i++) {
            this.ids.addElement(Integer.valueOf(skillId[i]));
        }
        TextUtil.addIntegerElement(subjectId, this.ids);
        this.pendingEffects.addElement(new WeaponRunSequence(this.pendingEffects, roleTable, roleList, spriteList, actionList,
                showState, archive, hud, skillId, subjectId, targetHitTypeList, subjectEffectTypeList, objectDamage, objectIsDeadList, delay));
    }


    public BatchSkillAction(Vector pending, Hashtable roleTable, Vector roleList, Vector spriteList, Vector actionList,
                            ShowState showState, ArchiveReader archive, BattleHud hud, int[] skillId, int subjectId, byte[] targetHitTypeList,
                            byte[] subjectEffectTypeList, int[] objectDamage, boolean[] objectIsDeadList, short[] delay, int i) {
        super(pending);
        for (int j = 0; j < skillId.length; j++) {
            this.ids.addElement(Integer.valueOf(skillId[j]));
        }
        TextUtil.addIntegerElement(subjectId, this.ids);
        // Identical to the first constructor except that the extra int i is passed on as the last
        // WeaponRunSequence argument.
        this.pendingEffects.addElement(new WeaponRunSequence(this.pendingEffects, roleTable, roleList, spriteList, actionList,
                showState, archive, hud, skillId, subjectId, targetHitTypeList, subjectEffectTypeList, objectDamage, objectIsDeadList, delay, i));
    }
    
    @Override
    public int getKind() {
        return 14;
    }
}
