/*
 * Sets a role's act either when activated or when run; the run path also removes this action from
 * its vector, so it applies once per tick list.
 */
package app.action;

import battle.superaction.BattleRoleConnect;

import java.util.Vector;

public class SetActAction extends BaseAction {

    public Vector actions;
    public BattleRoleConnect role;
    public int act;

    /**
     * This constructor leaves actions null, so run needs the three-argument constructor; activate
     * works with either.
     */
    public SetActAction(BattleRoleConnect role, int action) {
        this.role = role;
        this.act = action;
    }

    public SetActAction(Vector actions, BattleRoleConnect role, int action) {
        this.actions = actions;
        this.role = role;
        this.act = action;
    }

    @Override
    public void activate() {
        role.setAct(act);
    }

    @Override
    public void run() {
        role.setAct(act);
        actions.removeElement(this);
    }
}
