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

    /**
     * Single-target cast. It records the caster and target positions in ids. It then appends the
     * skill name, the caster task from TextUtil, the target activation and the hit to
     * pendingEffects, in that order. Both roles are looked up by the decimal string of their
     * position.
     */
    public IceSkillAction(Vector v, Hashtable h, Vector vector, Vector drawEffects, Vector m,
            ShowState showState, ArchiveReader a, BattleHud battlehud, int casterPos, int fileIndex, byte actionIdx, byte flag,
            int baseDamage, byte attackType, boolean isCrit, byte skillType) {
        super(v);
        BattleRoleConnect caster = (BattleRoleConnect) h.get(String.valueOf(casterPos));
        BattleRoleConnect target = (BattleRoleConnect) h.get(String.valueOf(fileIndex));
        TextUtil.addIntegerElement(casterPos, ids);
        TextUtil.addIntegerElement(fileIndex, ids);
        Vector vec = pendingEffects;
        vec.addElement(new TextEffect(vec, a, getIceName(skillType), runnables, m, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, a);
        // Flag 3 activates the target, plays role effect 2 on it and activates the caster again,
        // all before the hit. Every other flag only activates the target.
        if (flag == 3) {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
            vec.addElement(new RoleFxAction(vec, drawEffects, target, a, (byte) 2));
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        } else {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
        }
        vec.addElement(new HitActionWrapper(vec, vector, drawEffects, m, runnables, caster, target, a, battlehud, actionIdx, flag,
                baseDamage, attackType, isCrit, false, skillType));
    }

    /**
     * Group cast. The skill name is queued only when nameVisible and isFirstGroup are both true.
     * Apart from that, the two branches queue the same caster task and MultiTargetEffect.
     */
    public IceSkillAction(Vector v, Hashtable h, Vector vector, Vector drawEffects, Vector m, ArchiveReader a,
            BattleHud hud, int pos, int[] fileIndexes, byte[] posIds, byte[] directions, int[] damages, byte skillIdx,
            boolean flag1[], boolean nameVisible, boolean isFirstGroup, byte groupType) {
        super(v);
        TextUtil.addIntegerElement(pos, ids);
        for (int i = 0; i < fileIndexes.length; i++) {
            ids.addElement(new Integer(fileIndexes[i]));
        }
        BattleRoleConnect caster = (BattleRoleConnect) h.get(String.valueOf(pos));
        if (nameVisible) {
            if (isFirstGroup) {
                Vector vec1 = pendingEffects;
                vec1.addElement(new TextEffect(vec1, a, getIceName(groupType), runnables, m, caster));
            }
            TextUtil.addActionTask(pendingEffects, drawEffects, caster, a);
            Vector vec = pendingEffects;
            vec.addElement(new MultiTargetEffect(vec, h, vector, drawEffects, m, a, hud, pos, fileIndexes, posIds, directions, damages,
                    skillIdx, flag1, groupType));
        } else {
            TextUtil.addActionTask(pendingEffects, drawEffects, caster, a);
            Vector vec = pendingEffects;
            vec.addElement(new MultiTargetEffect(vec, h, vector, drawEffects, m, a, hud, pos, fileIndexes, posIds, directions, damages,
                    skillIdx, flag1, groupType));
        }
    }

    /**
     * Single-target cast with an optional follow-up target. A fileIndex2 of 0 means there is none,
     * so position 0 can never be a follow-up target.
     */
    public IceSkillAction(Vector v, Hashtable h, Vector vector, Vector drawEffects, Vector m,
            ShowState showState, ArchiveReader a, BattleHud battlehud, int casterPos, int fileIndex, byte actionIdx, byte flag,
            int baseDamage, byte attackType, boolean isCrit, int fileIndex2, byte skillType) {
        super(v);
        BattleRoleConnect caster = (BattleRoleConnect) h.get(String.valueOf(casterPos));
        BattleRoleConnect target = (BattleRoleConnect) h.get(String.valueOf(fileIndex));
        BattleRoleConnect option = (BattleRoleConnect) h.get(String.valueOf(fileIndex2));
        TextUtil.addIntegerElement(casterPos, ids);
        TextUtil.addIntegerElement(fileIndex, ids);
        // 有追加目标时，暴击标志只交给追加攻击
        boolean mainCrit;
        if (fileIndex2 != 0) {
            option = (BattleRoleConnect) h.get(String.valueOf(fileIndex2));
            TextUtil.addIntegerElement(fileIndex2, ids);
            // Forcing flag to 4 keeps the flag 3 sequence below from running whenever a follow-up
            // target exists.
            flag = 4;
            mainCrit = false;
        } else {
            mainCrit = isCrit;
            isCrit = false;
        }
        Vector vec = pendingEffects;
        vec.addElement(new TextEffect(vec, a, getIceName(skillType), runnables, m, caster));
        TextUtil.addActionTask(vec, drawEffects, caster, a);
        if (flag == 3) {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
            vec.addElement(new RoleFxAction(vec, drawEffects, target, a, (byte) 2));
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        } else {
            vec.addElement(new ActivateAction(vec, showState, (ShowConnect) target));
        }
        // With a follow-up target the main hit carries zero base damage and the whole baseDamage
        // goes to the follow-up SkillAction2. Without one, the main hit carries baseDamage.
        vec.addElement(new HitActionWrapper(vec, vector, drawEffects, m, runnables, caster, target, a, battlehud, actionIdx, flag,
                fileIndex2 != 0 ? 0 : baseDamage, attackType, mainCrit, false, skillType));
        if (fileIndex2 != 0) {
            Vector vec2 = pendingEffects;
            vec2.addElement(new SkillAction2(vec2, vector, drawEffects, m, runnables, caster, option, a, battlehud, actionIdx,
                    (byte) 2, baseDamage, isCrit, kind, null, (short) 0, 0, 0));
        }
    }

    /**
     * Group cast with extra targets. Zero entries in extraFileIndexes are left out of ids, but the
     * full array, zeros included, is passed on to MultiTargetEffect.
     */
    public IceSkillAction(Vector v, Hashtable h, Vector vector, Vector drawEffects, Vector m, ArchiveReader a,
            BattleHud battlehud, int casterPos, int[] fileIndexes, byte[] posIds, byte[] directions, int[] damages, byte skillIdx,
            boolean[] flag, boolean nameVisible, boolean isFirstRound, int[] extraFileIndexes, byte groupType) {
        super(v);
        TextUtil.addIntegerElement(casterPos, ids);
        for (int i = 0; i < fileIndexes.length; i++) {
            ids.addElement(new Integer(fileIndexes[i]));
        }
        for (int i = 0; i < extraFileIndexes.length; i++) {
            if (extraFileIndexes[i] != 0) {
                ids.addElement(new Integer(extraFileIndexes[i]));
            }
        }
        BattleRoleConnect caster = (BattleRoleConnect) h.get(String.valueOf(casterPos));
        // As in the other group constructor, the name shows only when nameVisible and isFirstRound
        // are both set. The caster task and MultiTargetEffect are queued either way.
        if (nameVisible) {
            if (isFirstRound) {
                Vector vec = pendingEffects;
                TextEffect te;
                te = new TextEffect(vec, a, getIceName(groupType), runnables, m, caster);
                vec.addElement(te);
            }
            TextUtil.addActionTask(pendingEffects, drawEffects, caster, a);
            Vector vec = pendingEffects;
            vec.addElement(new MultiTargetEffect(vec, h, vector, drawEffects, m, a, battlehud, casterPos, fileIndexes, posIds, directions, damages,
                    skillIdx, flag, extraFileIndexes, groupType));
        } else {
            TextUtil.addActionTask(pendingEffects, drawEffects, caster, a);
            Vector vec = pendingEffects;
            vec.addElement(new MultiTargetEffect(vec, h, vector, drawEffects, m, a, battlehud, casterPos, fileIndexes, posIds, directions, damages,
                    skillIdx, flag, extraFileIndexes, groupType));
        }
    }

    @Override
    public int getKind() {
        return 15;
    }

    /**
     * 0 and 1 select the first two names. Any other value, negative ones included, gives the
     * third.
     */
    public final String getIceName(byte b) {
        if (b == 0) {
            return "冰晶";
        }
        if (b == 1) {
            return "冰冻术";
        } else {
            return "冰麟";
        }
    }
}
