/*
 * Queues two steps for one caster. First the role at srcPosition is activated, then an
 * InjureAction2 runs. InjureAction2 receives targetPosition as a raw position rather than a
 * looked-up role.
 */
package battle.action;

import app3.BattleHud;
import app3.ShowState;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.ShowConnect;
import battle.action2.ActivateAction;
import battle.action2.InjureAction2;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 技能展示动作队列
 *
 * <p>先激活角色，再执行受击动作的动作序列
 */
public class ShowSkillAction extends ActionQueue {

    public ShowSkillAction(Vector commandList, Hashtable connectMap, Vector layers, Vector effectLayer,
            ShowState showState, ArchiveReader resourceArchive, BattleHud battlehud, int srcPosition, int targetPosition,
            boolean isSpecialEffect) {
        super(commandList);
        BattleRoleConnect caster = (BattleRoleConnect) connectMap.get(String.valueOf(srcPosition));
        // Only srcPosition is recorded in ids. targetPosition is never added.
        TextUtil.addIntegerElement(srcPosition, ids);
        Vector vec = pendingEffects;
        vec.addElement(new ActivateAction(vec, showState, (ShowConnect) caster));
        vec.addElement(new InjureAction2(vec, layers, effectLayer, runnables, caster, resourceArchive, battlehud, targetPosition,
                isSpecialEffect));
    }

    /**
     * Returns a fixed code for this queue type, different from the codes of the other queues here.
     */
    @Override
    public int getKind() {
        return 41;
    }
}
