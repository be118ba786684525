/*
 * Builds the step list for an ice skill in pendingEffects. Unlike the fire queue, no constructor
 * here activates the caster. The single-target forms queue the name text, the caster's action
 * task, target activation and a HitActionWrapper. The follow-up form adds a SkillAction2 on a
 * second target. The group forms skip target activation and hand all targets to MultiTargetEffect,
 * showing the name only when both the visibility flag and the first-group flag are set.
 */
package battle.action;

import app3.BattleHud;
import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.ShowConnect;
import battle.action2.ActivateAction;
import battle.action2.HitActionWrapper;
import battle.action2.MultiTargetEffect;
import battle.action2.RoleFxAction;
import battle.action2.SkillAction2;
import battle.action2.TextEffect;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 冰类技能动作队列
 *
 * <p>处理冰晶、冰冻术、冰麟等冰属性技能的完整战斗流程，
 * 包括技能名称显示、目标激活、受击效果
 */
public class IceSkillAction extends ActionQueue {

    public IceSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList,
            ShowState showState, ArchiveReader archive, BattleHud battlehud, int casterPos, int fileIndex, byte actionIdx, byte attackMode,
            int baseDamage, byte attackType, boolean isCrit, byte skillType) {
        super(queue);
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(casterPos));
        BattleRoleConnect target = (BattleRoleConnect) roles.get(String.valueOf(fileIndex));
        TextUtil.addIntegerElement(casterPos, ids);
        TextUtil.addIntegerElement(fileIndex, ids);
        Vector vec = pendingEffects;
        // The name text is queued unconditionally and always comes first, ahead of the caster's
        // action task.
        vec.addElement(new TextEffect(vec, archive, getIceName(skillType), runnables, messageList, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        // Mode 3 activates the target, plays role effect 2 on it and activates the caster again,
        // all before the hit. Every other mode only activates the target.
        if (attackMode == 3) {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
            vec.addElement(new RoleFxAction(vec, drawEffects, target, archive, (byte) 2));
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        } else {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
        }
        // The boolean just before skillType is false in both single-target constructors of this
        // class.
        vec.addElement(new HitActionWrapper(vec, roleList, drawEffects, messageList, runnables, caster, target, archive, battlehud, actionIdx, attackMode,
                baseDamage, attackType, isCrit, false, skillType));
    }

    /**
     * The group form takes no ShowState and activates no role. The name text is queued only when
     * nameVisible and isFirstGroup are both true. Otherwise both branches queue the same two
     * things, so nameVisible false gives the same steps as isFirstGroup false.
     */
    public IceSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList, ArchiveReader archive,
            BattleHud hud, int pos, int[] fileIndexes, byte[] posIds, byte[] directions, int[] damages, byte skillIdx,
            boolean combos[], boolean nameVisible, boolean isFirstGroup, byte groupType) {
        super(queue);
        TextUtil.addIntegerElement(pos, ids);
        // Every position is recorded, zeros included. This form never reads fileIndexes[0], so an
        // empty array does not throw here.
        for (int i = 0; i < fileIndexes.length; i++) {
            ids.addElement(new Integer(fileIndexes[i]));
        }
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(pos));
        if (nameVisible) {
            if (isFirstGroup) {
                Vector vec1 = pendingEffects;
                vec1.addElement(new TextEffect(vec1, archive, getIceName(groupType), runnables, messageList, caster));
            }
            // The action task and MultiTargetEffect follow the optional name text, in that order.
            TextUtil.addActionTask(pendingEffects, drawEffects, caster, archive);
            Vector vec = pendingEffects;
            vec.addElement(new MultiTargetEffect(vec, roles, roleList, drawEffects, messageList, archive, hud, pos, fileIndexes, posIds, directions, damages,
                    skillIdx, combos, groupType));
        } else {
            TextUtil.addActionTask(pendingEffects, drawEffects, caster, archive);
            Vector vec = pendingEffects;
            vec.addElement(new MultiTargetEffect(vec, roles, roleList, drawEffects, messageList, archive, hud, pos, fileIndexes, posIds, directions, damages,
                    skillIdx, combos, groupType));
        }
    }

    /**
     * This is the single-target form plus an optional follow-up target at fileIndex2, where 0
     * means none. With 0 it queues the same steps as the first constructor.
     */
    public IceSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList,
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
            // Forcing attackMode to 4 keeps the mode 3 sequence below from running whenever a follow-up
            // target exists.
            attackMode = 4;
            mainCrit = false;
        } else {
            mainCrit = isCrit;
            // Without a follow-up target, the crit flag moves to the main hit.
            isCrit = false;
        }
        Vector vec = pendingEffects;
        vec.addElement(new TextEffect(vec, archive, getIceName(skillType), runnables, messageList, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, archive);
        if (attackMode == 3) {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
            vec.addElement(new RoleFxAction(vec, drawEffects, target, archive, (byte) 2));
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        } else {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
        }
        // With a follow-up target the main hit carries zero base damage and the whole baseDamage
        // goes to the follow-up SkillAction2. Without one, the main hit carries baseDamage.
        vec.addElement(new HitActionWrapper(vec, roleList, drawEffects, messageList, runnables, caster, target, archive, battlehud, actionIdx, attackMode,
                fileIndex2 != 0 ? 0 : baseDamage, attackType, mainCrit, false, skillType));
        // Unlike the fire and meteor queues, the follow-up receives baseDamage whole as one int
        // rather than split into per-hit amounts. It also gets the original crit flag, mode 2 and
        // the inherited kind value.
        if (fileIndex2 != 0) {
            Vector vec2 = pendingEffects;
            vec2.addElement(new SkillAction2(vec2, roleList, drawEffects, messageList, runnables, caster, option, archive, battlehud, actionIdx,
                    (byte) 2, baseDamage, isCrit, kind, null, (short) 0, 0, 0));
        }
    }

    /**
     * This group form with extra targets follows the other group constructor step for step. It
     * also passes extraFileIndexes to MultiTargetEffect. isFirstRound decides the name text the
     * way isFirstGroup does there.
     */
    public IceSkillAction(Vector queue, Hashtable roles, Vector roleList, Vector drawEffects, Vector messageList, ArchiveReader archive,
            BattleHud battlehud, int casterPos, int[] fileIndexes, byte[] posIds, byte[] directions, int[] damages, byte skillIdx,
            boolean[] combos, boolean nameVisible, boolean isFirstRound, int[] extraFileIndexes, byte groupType) {
        super(queue);
        TextUtil.addIntegerElement(casterPos, ids);
        for (int i = 0; i < fileIndexes.length; i++) {
            ids.addElement(new Integer(fileIndexes[i]));
        }
        // Zero entries are not recorded in ids, although the full array, zeros included, still
        // goes to MultiTargetEffect.
        for (int i = 0; i < extraFileIndexes.length; i++) {
            if (extraFileIndexes[i] != 0) {
                ids.addElement(new Integer(extraFileIndexes[i]));
            }
        }
        BattleRoleConnect caster = (BattleRoleConnect) roles.get(String.valueOf(casterPos));
        if (nameVisible) {
            if (isFirstRound) {
                Vector vec = pendingEffects;
                TextEffect te;
                te = new TextEffect(vec, archive, getIceName(groupType), runnables, messageList, caster);
                vec.addElement(te);
            }
            TextUtil.addActionTask(pendingEffects, drawEffects, caster, archive);
            Vector vec = pendingEffects;
            vec.addElement(new MultiTargetEffect(vec, roles, roleList, drawEffects, messageList, archive, battlehud, casterPos, fileIndexes, posIds, directions, damages,
                    skillIdx, combos, extraFileIndexes, groupType));
        } else {
            TextUtil.addActionTask(pendingEffects, drawEffects, caster, archive);
            Vector vec = pendingEffects;
            vec.addElement(new MultiTargetEffect(vec, roles, roleList, drawEffects, messageList, archive, battlehud, casterPos, fileIndexes, posIds, directions, damages,
                    skillIdx, combos, extraFileIndexes, groupType));
        }
    }

    /**
     * Returns a fixed code for this queue type. It is distinct from the codes of the other queues
     * in this package.
     */
    @Override
    public int getKind() {
        return 15;
    }

    /**
     * Index 0 and 1 select the first two names. Any other value, negatives included, yields the
     * third.
     */
    public final String getIceName(byte nameIndex) {
        if (nameIndex == 0) {
            return "冰晶";
        }
        if (nameIndex == 1) {
            return "冰冻术";
        } else {
            return "冰麟";
        }
    }
}
