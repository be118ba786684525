/*
 * Runs only the first element of its own actions vector on each run, so that element must remove
 * itself to let the next one start; once the vector is empty this action leaves the list it was
 * given.
 */
package app.action;

import battle.RunConnect;

import java.util.Vector;

public class QueueAction extends BaseAction {

    public Vector list;
    public Vector actions;

    public QueueAction(Vector actions) {
        this.list = actions;
        this.actions = new Vector();
    }

    @Override
    public void run() {
        if (!actions.isEmpty()) {
            ((RunConnect) actions.firstElement()).run();
        } else {
            list.removeElement(this);
        }
    }
}
