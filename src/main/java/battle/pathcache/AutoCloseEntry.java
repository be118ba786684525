/*
 * An unselectable screen that adds itself to the given list when built and removes itself from the
 * screen manager when auto-closed.
 */
package battle.pathcache;

import HD.battle.ui.menulistbar.functionMenu.AutoCloseConnect;

import java.util.Vector;

import game.ScreenManager;
import game.Screen2;

public class AutoCloseEntry
extends Screen2
implements AutoCloseConnect {
    public AutoCloseEntry(Vector closeList) {
        closeList.addElement(this);
    }

    @Override
    public boolean canselect() {
        return false;
    }

    @Override
    public void autoclose() {
        ScreenManager.removeScreen(this);
    }
}
