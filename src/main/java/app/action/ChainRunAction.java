/*
 * On its first run, moves the held runnable into the targets vector and removes itself from its
 * own actions vector, handing work from one list to another.
 */
package app.action;

import battle.RunConnect;

import java.util.Vector;

public class ChainRunAction extends BaseAction {

    public RunConnect action;
    public Vector targets;
    public Vector actions;

    public ChainRunAction(Vector actions, Vector targets,
            RunConnect action) {
        this.actions = actions;
        this.targets = targets;
        this.action = action;
    }

    @Override
    public void run() {
        targets.addElement(action);
        actions.removeElement(this);
    }
}
