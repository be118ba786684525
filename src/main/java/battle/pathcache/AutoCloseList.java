/*
 * Keeps AutoCloseConnect entries in a vector so they can all be closed in one call.
 */
package battle.pathcache;

import HD.battle.ui.menulistbar.functionMenu.AutoCloseConnect;

import java.util.Vector;

public class AutoCloseList {
    public Vector items;

    // Closes every registered entry, newest first.
    public void autocloseAll() {
        if (this.items.isEmpty()) {
            return;
        }
        for (int i = this.items.size() - 1; i >= 0; --i) {
            ((AutoCloseConnect)this.items.elementAt(i)).autoclose();
        }
        // The vector is emptied only after every entry has been closed, so a later call starts
        // from an empty list.
        this.items.removeAllElements();
    }

    public AutoCloseList() {
        this.items = new Vector<Object>();
    }
}
