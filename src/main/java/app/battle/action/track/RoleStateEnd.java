/*
 * Applies a deferred act change, an absolute position, or both to a battle role. The constructor
 * used records the mode that end() switches on.
 */
package app.battle.action.track;

import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

public class RoleStateEnd
        implements CableEnd {
    public BattleRoleConnect role;
    public int act;
    public int x;
    public int y;
    // set by the constructor used; selects what end() applies
    public byte mode;

    /**
     * Mode 0: act only.
     */
    public RoleStateEnd(BattleRoleConnect role, int act) {
        this.role = role;
        this.act = act;
        this.mode = 0;
    }

    /**
     * Mode 1: position only; x and y replace the role's coordinates rather than being added to
     * them.
     */
    public RoleStateEnd(BattleRoleConnect role, int x, int y) {
        this.role = role;
        this.x = x;
        this.y = y;
        this.mode = 1;
    }

    /**
     * Mode 3: act first, then position.
     */
    public RoleStateEnd(BattleRoleConnect role, int act, int x, int y) {
        this.role = role;
        this.act = act;
        this.x = x;
        this.y = y;
        this.mode = 3;
    }

    @Override
    public void end() {
        switch (this.mode) {
            case 0:
                this.role.setAct(this.act);
                break;
            case 1:
                this.role.setX(this.x);
                this.role.setY(this.y);
                break;
            // Modes 2 and 4 reset the site direction to 0, and mode 4 also sets the act.
            case 2:
                this.role.setSiteDirect((byte) 0);
                break;
            case 3:
                this.role.setAct(this.act);
                this.role.setX(this.x);
                this.role.setY(this.y);
                break;
            case 4:
                this.role.setAct(this.act);
                this.role.setSiteDirect((byte) 0);
                break;
        }
    }
}
