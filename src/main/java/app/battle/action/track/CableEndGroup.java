/*
 * Bundles several CableEnd callbacks into one; end() runs each array entry in index order, so
 * earlier entries take effect first.
 */
package app.battle.action.track;

import battle.superaction.cableend.CableEnd;

public class CableEndGroup
        implements CableEnd {
    public CableEnd[] ends;

    public CableEndGroup(CableEnd[] ends) {
        this.ends = ends;
    }

    @Override
    public void end() {
        for (int i = 0; i < this.ends.length; i++) {
            this.ends[i].end();
        }
    }
}
