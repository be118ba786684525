/*
 * Holds a step that start() carries out once, chosen by which constructor built the object; the
 * Javadoc below gives the meaning of each state value. The constructor taking a role and act index
 * also registers that act on the role right away, so the later setAct call names an act the role
 * already holds.
 */
package battle.action2;

import app3.ShowState;
import battle.ShowConnect;
import battle.superaction.BattleRoleConnect;

import java.util.Vector;

/**
 * state picks what start() does: 0 nothing, 1 sets actIndex on the role, and 2 makes the given
 * connect, or else the role, the owner's connect.
 */
public class ActivateAction extends BaseEffect {
    public ShowState owner2;
    public BattleRoleConnect role;
    public int actIndex;
    public byte state;
    private ShowConnect connect;

    public ActivateAction(Vector children, ShowState owner, ShowConnect connect) {
        super(children);
        this.owner2 = owner;
        this.connect = connect;
        this.state = 2;
    }

    @Override
    public void start() {
        switch (this.state) {
            case 1:
                this.role.setAct(this.actIndex);
                break;

            case 2:
                // A non-null connect wins. Otherwise the role is cast, which requires the role to
                // also be a ShowConnect; a null role leaves the owner's connect null.
                this.owner2.connect = this.connect != null ? this.connect : (ShowConnect) this.role;
                break;
        }
    }


    public ActivateAction(Vector children, ShowState owner, ShowConnect connect, int value) {
        super(children);
        this.owner2 = owner;
        this.state = 0;
    }

    public ActivateAction(Vector children, ShowState owner, ShowConnect connect, int value, BattleRoleConnect role, int actIndex) {
        super(children);
        this.owner2 = owner;
        this.role = role;
        this.actIndex = actIndex;
        role.addAct(actIndex);
        this.state = 1;
    }

    public ActivateAction(Vector children, ShowState owner, BattleRoleConnect role) {
        super(children);
        this.owner2 = owner;
        this.role = role;
        this.state = 2;
    }
}
