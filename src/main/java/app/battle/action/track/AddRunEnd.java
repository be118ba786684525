/*
 * Defers appending one RunConnect to the end of a shared run list until end() is called.
 */
package app.battle.action.track;

import battle.RunConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class AddRunEnd
        implements CableEnd {
    public Vector runList;
    public RunConnect run;

    public AddRunEnd(Vector runList, RunConnect run) {
        this.runList = runList;
        this.run = run;
    }

    @Override
    public void end() {
        this.runList.addElement(this.run);
    }
}
