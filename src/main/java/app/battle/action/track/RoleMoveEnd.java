/*
 * When end() runs, shifts a battle role by its picture offset and then sets its act. The only
 * constructor selects mode 0, which does just that.
 */
package app.battle.action.track;

import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

public class RoleMoveEnd
        implements CableEnd {
    public BattleRoleConnect role;
    public int act;
    public byte mode;

    public RoleMoveEnd(BattleRoleConnect role, int act) {
        this.role = role;
        this.act = act;
        this.mode = 0;
    }

    @Override
    public void end() {
        // shift the role by its picture offset
        this.role.setX(this.role.getX() + this.role.getPicSitX());
        // Both axes are updated before the act changes; for example, x 100 with an offset of -20
        // becomes 80.
        this.role.setY(this.role.getY() + this.role.getPicSitY());
        switch (this.mode) {
            case 0:
                this.role.setAct(this.act);
                break;
            case 1:
                this.role.setAct(this.act);
                this.role.setEffect(null);
                this.role.setEffectState((byte) 0);
                break;
        }
    }
}
