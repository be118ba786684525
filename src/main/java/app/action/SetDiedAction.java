/*
 * When activated, sets the role's died flag to the stored value; run stays the inherited no-op.
 */
package app.action;

import battle.superaction.BattleRoleConnect;

public class SetDiedAction extends BaseAction {

    public BattleRoleConnect role;
    public boolean died;

    public SetDiedAction(BattleRoleConnect role, boolean isDied) {
        this.role = role;
        this.died = isDied;
    }

    @Override
    public void activate() {
        role.setIsDied(died);
    }
}
