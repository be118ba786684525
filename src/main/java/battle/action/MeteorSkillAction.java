/*
 * Builds the step list for a meteor skill in pendingEffects, and no step activates the caster. The
 * single-target forms queue the name text, the caster's action task, target activation and a
 * DelayedHitAction. The follow-up form then adds a SkillAction3 that carries baseDamage split into
 * per-hit amounts. The group forms queue only the name text and action task before handing all
 * targets to GroupEffectAction.
 */
package battle.action;

import app3.BattleHud;
import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.ShowConnect;
import battle.action2.ActivateAction;
import battle.action2.DelayedHitAction;
import battle.action2.GroupEffectAction;
import battle.action2.RoleFxAction;
import battle.action2.SkillAction3;
import battle.action2.TextEffect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 流星/陨石技能动作队列
 *
 * <p>处理陨石、流星雨、虚空流星等技能的完整战斗流程，
 * 包括技能名称显示、目标激活、受击和群体效果
 */
public class MeteorSkillAction extends ActionQueue {

    public MeteorSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList,
            ShowState showState, ArchiveReader archive, BattleHud hud, int casterPos, int fileIndex, byte actionIdx, byte attackMode,
            int baseDamage, byte attackType, boolean isCrit, byte skillType) {
        super(queue);
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(casterPos));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(fileIndex));
        TextUtil.addIntegerElement(casterPos, ids);
        TextUtil.addIntegerElement(fileIndex, ids);
        Vector vec = pendingEffects;
        vec.addElement(new TextEffect(vec, archive, getMeteorName(skillType), runnables, messageList, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        // Mode 3 activates the target, plays role effect 2 on it and activates the caster again
        // before the hit. Other modes only activate the target.
        if (attackMode == 3) {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
            vec.addElement(new RoleFxAction(vec, drawEffects, target, archive, (byte) 2));
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        } else {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
        }
        // The boolean just before skillType is false in both single-target forms of this class.
        vec.addElement(new DelayedHitAction(vec, roleList, drawEffects, messageList, runnables, caster, target, archive, hud, actionIdx, attackMode,
                baseDamage, attackType, isCrit, false, skillType));
    }

    /**
     * In the group form, no element of fileIndexes is read directly, so an empty array does not
     * throw here. Every entry, zero included, is recorded in ids.
     */
    public MeteorSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList, ArchiveReader archive,
            BattleHud hud, int pos, int[] fileIndexes, byte[] posIds, byte[] directions, int[] damages, byte skillIdx,
            boolean combos[], byte groupType) {
        super(queue);
        TextUtil.addIntegerElement(pos, ids);
        for (int i = 0; i < fileIndexes.length; i++) {
            ids.addElement(new Integer(fileIndexes[i]));
        }
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(pos));
        Vector vec = pendingEffects;
        vec.addElement(new TextEffect(vec, archive, getMeteorName(groupType), runnables, messageList, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        // GroupEffectAction receives the caster position, not the caster role, along with all the
        // target arrays.
        vec.addElement(new GroupEffectAction(vec, roles, roleList, drawEffects, messageList, archive, hud, pos, fileIndexes, posIds, directions, damages, skillIdx,
                combos, groupType));
    }

    /**
     * This is the single-target form plus an optional follow-up target at fileIndex2, where 0
     * means none. With 0 it queues the same steps as the first constructor.
     */
    public MeteorSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList,
            ShowState showState, ArchiveReader archive, BattleHud battlehud, int casterPos, int fileIndex, byte actionIdx, byte attackMode,
            int baseDamage, byte attackType, boolean isCrit, int fileIndex2, byte skillType) {
        super(queue);
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(casterPos));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(fileIndex));
        BattleRoleConnect option = (BattleRoleConnect) roles.get(String.valueOf(fileIndex2));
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
            // Without a follow-up target, the crit flag moves to the main hit.
            mainCrit = isCrit;
            isCrit = false;
        }
        Vector vec = pendingEffects;
        vec.addElement(new TextEffect(vec, archive, getMeteorName(skillType), runnables, messageList, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        if (attackMode == 3) {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
            vec.addElement(new RoleFxAction(vec, drawEffects, target, archive, (byte) 2));
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        } else {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
        }
        // With a follow-up target the main hit carries zero damage; baseDamage is split across the follow-up hits below.
        vec.addElement(new DelayedHitAction(vec, roleList, drawEffects, messageList, runnables, caster, target, archive, battlehud, actionIdx, attackMode,
                fileIndex2 != 0 ? 0 : baseDamage, attackType, mainCrit, false, skillType));
        if (fileIndex2 != 0) {
            // 将伤害分成若干段，余数计入最后一段
            byte count = 1;
            if (attackType >= 1) {
                count = attackType;
            }
            // divisor holds the remainder. For example, 50 damage with attackType 4 gives 50 / 4 =
            // 12 per hit and divisor 2, so damages is 12, 12, 12, 14, which sums back to 50. An
            // attackType below 1 leaves a single entry holding all of baseDamage.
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
            // The follow-up runs after the delayed main hit. It gets mode 2, the split damages,
            // the original crit flag and the inherited kind value.
            vec2.addElement(new SkillAction3(vec2, roleList, drawEffects, messageList, runnables, caster, option, archive, battlehud, actionIdx,
                    (byte) 2, damages, isCrit, kind, (short) 0));
        }
    }

    /**
     * This group form matches the other group constructor, but it also passes extraFileIndexes to
     * GroupEffectAction and records only that array's nonzero entries in ids.
     */
    public MeteorSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList, ArchiveReader archive,
            BattleHud hud, int pos, int[] fileIndexes, byte[] posIds, byte[] directions, int[] damages, byte skillIdx,
            boolean[] combos, int[] extraFileIndexes, byte groupType) {
        super(queue);
        TextUtil.addIntegerElement(pos, ids);
        for (int i = 0; i < fileIndexes.length; i++) {
            ids.addElement(new Integer(fileIndexes[i]));
        }
        for (int i = 0; i < extraFileIndexes.length; i++) {
            if (extraFileIndexes[i] != 0) {
                ids.addElement(new Integer(extraFileIndexes[i]));
            }
        }
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(pos));
        Vector vec = pendingEffects;
        vec.addElement(new TextEffect(vec, archive, getMeteorName(groupType), runnables, messageList, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        vec.addElement(new GroupEffectAction(vec, roles, roleList, drawEffects, messageList, archive, hud, pos, fileIndexes, posIds, directions, damages, skillIdx,
                combos, extraFileIndexes, groupType));
    }

    /**
     * Returns a fixed code for this queue type. It is distinct from the codes of the other queues
     * in this package.
     */
    @Override
    public int getKind() {
        return 16;
    }

    /**
     * Index 0 and 1 select the first two names. Every other value, negatives included, yields the
     * third.
     */
    public final String getMeteorName(byte nameIndex) {
        if (nameIndex == 0) {
            return "陨石";
        }
        if (nameIndex == 1) {
            return "流星雨";
        } else {
            return "虚空流星";
        }
    }
}
