/*
 * Builds the step list for a fire skill. Each constructor looks up the caster and targets in roles
 * by the string form of their positions and records those positions in ids. It then appends steps
 * to pendingEffects in order. The single-target forms end with a HitAction, and the follow-up form
 * adds a SkillAction3 on a second target. The group forms end with a ParallelEffectAction that
 * takes all the target arrays. getFlameName supplies the text that TextEffect shows.
 */
package battle.action;

import app3.BattleHud;
import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.ShowConnect;
import battle.action2.ActivateAction;
import battle.action2.HitAction;
import battle.action2.ParallelEffectAction;
import battle.action2.RoleFxAction;
import battle.action2.SkillAction3;
import battle.action2.TextEffect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 火焰技能动作队列
 *
 * <p>处理爆炎、烈焰术、地狱火等火属性技能的完整战斗流程，
 * 包括施法者激活、技能名称显示、受击和群体效果
 */
public class FlameSkillAction extends ActionQueue {

    /**
     * isImmediate decides whether the caster is activated, whether the target is activated and
     * whether the mode 3 sequence runs. showActivate only decides whether the skill name is
     * queued.
     */
    public FlameSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList,
            ShowState showState, ArchiveReader archive, BattleHud hud, int casterPos, int fileIndex, byte actionIdx, byte attackMode,
            int baseDamage, byte attackType, boolean isCrit, boolean isImmediate, boolean showActivate, byte skillType) {
        super(queue);
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(casterPos));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(fileIndex));
        TextUtil.addIntegerElement(casterPos, ids);
        TextUtil.addIntegerElement(fileIndex, ids);
        // Every step is given vec as its first argument, so each step holds a reference to the
        // same list it is added to.
        Vector vec = pendingEffects;
        if (isImmediate) {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        }
        if (showActivate) {
            vec.addElement(new TextEffect(vec, archive, getFlameName(skillType), runnables, messageList, caster));
        }
        // Whatever addActionTask appends lands after the optional name text and before any target
        // step, on both the immediate and deferred paths.
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        if (isImmediate) {
            // Mode 3 puts role effect 2 on the target between a target activation and a second
            // caster activation. Every other mode only activates the target.
            if (attackMode == 3) {
                vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
                vec.addElement(new RoleFxAction(vec, drawEffects, target, archive, (byte) 2));
                vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
            } else {
                vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
            }
            // The boolean just before skillType is false here and true on the deferred path. That
            // flag is the only argument that differs between the two HitAction calls.
            vec.addElement(new HitAction(vec, roleList, drawEffects, messageList, runnables, caster, target, archive, hud, actionIdx, attackMode,
                    baseDamage, attackType, isCrit, false, skillType));
        } else {
            vec.addElement(new HitAction(vec, roleList, drawEffects, messageList, runnables, caster, target, archive, hud, actionIdx, attackMode,
                    baseDamage, attackType, isCrit, true, skillType));
        }
    }

    /**
     * In the group form the caster is always activated and the name is always shown. Only
     * fileIndexes[0] is activated before all targets go to ParallelEffectAction, so an empty
     * fileIndexes throws ArrayIndexOutOfBoundsException on the lookup above.
     */
    public FlameSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList,
            ShowState showState, ArchiveReader archive, BattleHud hud, int pos, int[] fileIndexes, byte[] posIds, byte[] directions, int[] damages,
            byte skillIdx, boolean combos[], byte groupType) {
        super(queue);
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(pos));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(fileIndexes[0]));
        TextUtil.addIntegerElement(pos, ids);
        // Every entry is recorded, zeros included. The last constructor, by contrast, skips zero
        // entries in extraFileIndexes.
        for (int i = 0; i < fileIndexes.length; i++) {
            ids.addElement(new Integer(fileIndexes[i]));
        }
        Vector vec = pendingEffects;
        vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        vec.addElement(new TextEffect(vec, archive, getFlameName(groupType), runnables, messageList, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
        vec.addElement(new ParallelEffectAction(vec, roles, roleList, drawEffects, messageList, archive, hud, pos, fileIndexes, posIds, directions, damages,
                skillIdx, combos, groupType));
    }

    /**
     * This is the first constructor plus an optional follow-up target at fileIndex2, where 0 means
     * none. With 0 it queues exactly the steps of the first constructor.
     */
    public FlameSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList,
            ShowState showState, ArchiveReader archive, BattleHud hud, int casterPos, int fileIndex, byte actionIdx, byte attackMode,
            int baseDamage, byte attackType, boolean isCrit, boolean isImmediate, boolean showActivate, int fileIndex2, byte skillType) {
        super(queue);
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(casterPos));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(fileIndex));
        BattleRoleConnect option = null;
        TextUtil.addIntegerElement(casterPos, ids);
        TextUtil.addIntegerElement(fileIndex, ids);
        // 有追加目标时，暴击标志只交给追加攻击
        boolean mainCrit;
        if (fileIndex2 != 0) {
            option = (BattleRoleConnect) roles.get(String.valueOf(fileIndex2));
            TextUtil.addIntegerElement(fileIndex2, ids);
            // Forcing attackMode to 4 skips the mode 3 sequence whenever a follow-up target exists.
            attackMode = 4;
            mainCrit = false;
        } else {
            // Without a follow-up target, the crit flag moves to the main hit instead.
            mainCrit = isCrit;
            isCrit = false;
        }
        Vector vec = pendingEffects;
        if (isImmediate) {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        }
        if (showActivate) {
            vec.addElement(new TextEffect(vec, archive, getFlameName(skillType), runnables, messageList, caster));
        }
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        if (isImmediate) {
            if (attackMode == 3) {
                vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
                vec.addElement(new RoleFxAction(vec, drawEffects, target, archive, (byte) 2));
                vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
            } else {
                vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
            }
            // With a follow-up target the main hit carries zero damage on both paths; baseDamage
            // goes only to the follow-up hits.
            vec.addElement(new HitAction(vec, roleList, drawEffects, messageList, runnables, caster, target, archive, hud, actionIdx, attackMode,
                    fileIndex2 == 0 ? baseDamage : 0, attackType, mainCrit, false, skillType));
        } else {
            vec.addElement(new HitAction(vec, roleList, drawEffects, messageList, runnables, caster, target, archive, hud, actionIdx, attackMode,
                    fileIndex2 == 0 ? baseDamage : 0, attackType, mainCrit, true, skillType));
        }
        if (fileIndex2 != 0) {
            // 将伤害分成若干段，余数计入最后一段
            byte count = 1;
            if (attackType >= 1) {
                count = attackType;
            }
            // divisor holds the remainder. For example, 100 damage with attackType 3 gives 100 / 3
            // = 33 per hit and divisor 1, so damages is 33, 33, 34. With attackType 0 or below,
            // count stays 1 and the single entry carries all of baseDamage.
            int divisor = baseDamage % count;
            int[] damages = new int[count];
            for (int i = 0; i < damages.length; i++) {
                int n = baseDamage / count;
                if (divisor > 0 && i == damages.length - 1) {
                    n += divisor;
                }
                damages[i] = n;
            }
            Vector vec2 = pendingEffects;
            // The follow-up is queued after the main hit. It gets mode 2, the original crit flag,
            // the split damages and the inherited kind value.
            vec2.addElement(new SkillAction3(vec2, roleList, drawEffects, messageList, runnables, caster, option, archive, hud, actionIdx,
                    (byte) 2, damages, isCrit, kind, (short) 0));
        }
    }

    /**
     * This group form matches the other group constructor, but it also passes extraFileIndexes to
     * ParallelEffectAction. Zero entries of that array are not recorded in ids, though the full
     * array, zeros included, is passed on.
     */
    public FlameSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList,
            ShowState showState, ArchiveReader archive, BattleHud hud, int pos, int[] fileIndexes, byte[] posIds, byte[] directions, int[] damages,
            byte skillIdx, boolean[] combos, int[] extraFileIndexes, byte groupType) {
        super(queue);
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(pos));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(fileIndexes[0]));
        TextUtil.addIntegerElement(pos, ids);
        for (int i = 0; i < fileIndexes.length; i++) {
            ids.addElement(new Integer(fileIndexes[i]));
        }
        for (int i = 0; i < extraFileIndexes.length; i++) {
            if (extraFileIndexes[i] != 0) {
                ids.addElement(new Integer(extraFileIndexes[i]));
            }
        }
        Vector vec = pendingEffects;
        vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        vec.addElement(new TextEffect(vec, archive, getFlameName(groupType), runnables, messageList, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
        vec.addElement(new ParallelEffectAction(vec, roles, roleList, drawEffects, messageList, archive, hud, pos, fileIndexes, posIds, directions, damages,
                skillIdx, combos, extraFileIndexes, groupType));
    }

    /**
     * Returns a fixed code for this queue type. Each class here returns a different value: 40, 17,
     * 15, 16 and 41.
     */
    @Override
    public int getKind() {
        return 17;
    }

    /**
     * Index 0 and 1 select the first two names. Any other value, negatives included, falls through
     * to the third.
     */
    public final String getFlameName(byte nameIndex) {
        if (nameIndex == 0) {
            return "爆炎";
        }
        if (nameIndex == 1) {
            return "烈焰术";
        } else {
            return "地狱火";
        }
    }
}
