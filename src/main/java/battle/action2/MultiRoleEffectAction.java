/*
 * Starts a mirror hit effect on several roles at once: the constructor builds one RoleFxAction per
 * role id, and start() hands each to addRunEffect with a random delay so the hits are spread over
 * different ticks.
 */
package battle.action2;

import battle.RunConnect;
import battle.superaction.BattleRoleConnect;

import app3.MathUtils;
import app.ui2.ArchiveReader;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 多个人物开始接受动画攻击
 */
public class MultiRoleEffectAction extends BaseEffect {
    public RunConnect[] roleEffects;

    public MultiRoleEffectAction(Vector children,
                                 Hashtable roles,
                                 Vector removeList,
                                 ArchiveReader map,
                                 int[] array, byte weaponType
    ) {
        super(children);
        roleEffects = new RunConnect[array.length];
        for (int i = 0; i < array.length; i++) {
            // Roles are looked up by the decimal string of the id, so id 7 uses key "7";
            // weaponType is passed on as the RoleFxAction key.
            roleEffects[i] = new RoleFxAction(this.children, removeList,
                ( (BattleRoleConnect) roles.get(String.
                                                valueOf(array[i]))), map,
                weaponType);
        }
    }

    @Override
    public void start() {
        for (int i = 0; i < roleEffects.length; i++) {
            addRunEffect(children, roleEffects[i],
                         //这部分是做效果时间的间隔加了一些随机的变化
                         MathUtils.randomInRange(5, roleEffects.length * 5), false);
        }
    }
}
