/*
 * Counts run calls and removes itself from the owner vector once count reaches limit; because
 * count starts at 0, a limit of 1 or less drops it on the first run.
 */
package app.action;

import java.util.Vector;

public class CountdownAction extends BaseAction {

    public int count;
    public int limit;
    public Vector owner;

    public CountdownAction(Vector owner, int limit) {
        this.owner = owner;
        this.limit = limit;
    }

    @Override
    public void run() {
        count++;
        if (count >= limit) {
            owner.removeElement(this);
        }
    }
}
