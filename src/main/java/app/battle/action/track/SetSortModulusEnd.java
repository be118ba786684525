/*
 * Defers setting a battle role's sort modulus until end() is called; the value is fixed when the
 * object is built.
 */
package app.battle.action.track;

import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

public class SetSortModulusEnd
        implements CableEnd {
    public BattleRoleConnect role;
    public int sortModulus;

    public SetSortModulusEnd(BattleRoleConnect role, int sortModulus) {
        this.role = role;
        this.sortModulus = sortModulus;
    }

    @Override
    public void end() {
        this.role.setSortModulus(this.sortModulus);
    }
}
