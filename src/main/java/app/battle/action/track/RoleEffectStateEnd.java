/*
 * Applies effect-state changes to a battle role when end() runs. Each constructor picks a mode
 * that decides whether the act, the attached effect or the effect correction offsets are set
 * alongside the state. Whatever the mode, a stored state of 0 ends with a call to removeEffect on
 * the role.
 */
package app.battle.action.track;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

public class RoleEffectStateEnd
        implements CableEnd {
    public BattleRoleConnect role;
    public EffectConnect effect;
    public int act;
    public byte state;
    // set by the constructor used; selects what end() applies
    public byte mode;
    public int correctX;
    public int correctY;

    /**
     * Mode 0: state only. Because state is cast to byte, passing 256 stores 0, so the effect is
     * also removed.
     */
    public RoleEffectStateEnd(BattleRoleConnect role, int state) {
        this.role = role;
        this.state = (byte) state;
        this.mode = 0;
    }

    /**
     * Mode 1: state first, then act.
     */
    public RoleEffectStateEnd(BattleRoleConnect role, int act, int state) {
        this.role = role;
        this.act = act;
        this.state = (byte) state;
        this.mode = 1;
    }

    /**
     * Mode 2: hands the effect and the state to the role in one call.
     */
    public RoleEffectStateEnd(BattleRoleConnect role, EffectConnect effect, int state) {
        this.role = role;
        this.effect = effect;
        this.state = (byte) state;
        this.mode = 2;
    }

    /**
     * Mode 3: act, then effect, then state, so the state is applied only after the new effect is
     * attached.
     */
    public RoleEffectStateEnd(BattleRoleConnect role, EffectConnect effect, int act, int state) {
        this.role = role;
        this.effect = effect;
        this.act = act;
        this.state = (byte) state;
        this.mode = 3;
    }

    /**
     * Mode 4: the correction offsets are set before the effect state, so they are already in place
     * when the state is applied.
     */
    public RoleEffectStateEnd(BattleRoleConnect role, EffectConnect effect, int state, int correctX, int correctY) {
        this.role = role;
        this.effect = effect;
        this.state = (byte) state;
        this.correctX = correctX;
        this.correctY = correctY;
        this.mode = 4;
    }

    @Override
    public void end() {
        switch (this.mode) {
            case 0:
                this.role.setEffectState(this.state);
                break;
            case 1:
                this.role.setEffectState(this.state);
                this.role.setAct(this.act);
                break;
            case 2:
                this.role.setEffectState(this.effect, this.state);
                break;
            case 3:
                this.role.setAct(this.act);
                this.role.setEffect(this.effect);
                this.role.setEffectState(this.state);
                break;
            case 4:
                this.role.setEffectCorrectX(this.correctX);
                this.role.setEffectCorrectY(this.correctY);
                this.role.setEffectState(this.effect, this.state);
                break;
        }
        if (this.state == 0) {
            this.role.removeEffect();
        }
    }
}
