/*
 * Applies or clears a status effect on one battle role. The constructor looks up the target in
 * roles by the string form of pos and records pos in ids. run then maps effectType to a new effect
 * object with value 3, or clears the state when the code is 0, and finally removes this action
 * from owner.
 */
package battle.action;

import app.effect.ConfuseEffect;
import app.effect.PoisonEffect;
import app.effect.SleepEffect;
import app.effect.StateIceEffect;
import app.util.TextUtil;
import battle.superaction.BattleRoleConnect;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 效果状态动作队列
 *
 * <p>在目标角色上设置效果状态，
 * 或清除已有的效果状态
 */
public class EffectStateAction extends ActionQueue {
    public BattleRoleConnect target;
    public byte effectType;

    /**
     * pos must map to a role in roles, because run calls target without a null check.
     */
    public EffectStateAction(Vector queue, Hashtable roles, int pos, byte effType) {
        super(queue);
        target = (BattleRoleConnect) roles.get(String.valueOf(pos));
        effectType = effType;
        TextUtil.addIntegerElement(pos, ids);
    }

    @Override
    public void run() {
        // Any code other than 0 or 22 to 25 changes nothing, but the action still removes itself
        // below, so an unknown code acts as a no-op.
        if (effectType == 0) {
            target.setEffectState((byte) 0);
        } else if (effectType == 22) {
            target.setEffectState(new PoisonEffect(), (byte) 3);
        } else if (effectType == 23) {
            target.setEffectState(new SleepEffect(), (byte) 3);
        } else if (effectType == 24) {
            target.setEffectState(new StateIceEffect(), (byte) 3);
        } else if (effectType == 25) {
            target.setEffectState(new ConfuseEffect(), (byte) 3);
        }
        owner.removeElement(this);
    }

    @Override
    public int getKind() {
        return 40;
    }
}
