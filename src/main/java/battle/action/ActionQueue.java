/*
 * Runs a group of battle steps once per call. Each entry in runnables runs every time, but only
 * the head of pendingEffects runs, so those steps play in order. The group removes itself from
 * owner once both vectors are empty.
 */
package battle.action;

import battle.RunConnect;

import java.util.Vector;

public class ActionQueue implements RunConnect {

    public Vector owner;
    public Vector pendingEffects;
    public Vector runnables;
    public byte kind;
    public Vector ids;

    public ActionQueue(Vector owner) {
        this.owner = owner;
        this.pendingEffects = new Vector();
        this.runnables = new Vector();
        this.ids = new Vector();
    }

    @Override
    public void run() {
        // The loop runs over a snapshot, so entries added to or removed from runnables during this
        // pass do not upset it.
        RunConnect[] arr = new RunConnect[this.runnables.size()];
        this.runnables.copyInto(arr);
        int i = 0;
        while (i < arr.length) {
            arr[i].run();
            i += 1;
        }
        if (!this.pendingEffects.isEmpty()) {
            ((RunConnect) this.pendingEffects.elementAt(0)).run();
        } else if (this.runnables.isEmpty()) {
            this.owner.removeElement(this);
        }
    }

    public int getKind() {
        return 0;
    }
}
