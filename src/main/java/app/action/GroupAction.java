/*
 * Fans activate out to every contained action in insertion order; each element must be a
 * BaseAction for the cast to hold, and run is left as the inherited no-op.
 */
package app.action;

import java.util.Vector;

public class GroupAction extends BaseAction {

    public Vector actions = new Vector();

    @Override
    public void activate() {
        for (int i = 0; i < actions.size(); i++) {
            ((BaseAction) actions.elementAt(i)).activate();
        }
    }
}
