/*
 * Dispatches a tap to the clickable items of one region of a chat line.
 */
package app.chat;

import java.util.Enumeration;
import java.util.Vector;

public class ClickRegions {
    public Vector regions;

    public byte type;

    public ClickRegions() {
        this.regions = new Vector();
    }

    /**
     * Returns true only when the first item under the point has a non-zero key and its action has
     * run. Otherwise it returns false and the caller tries its next region.
     */
    public boolean handleClick(int x, int y) {
        Enumeration iter = this.regions.elements();
        while (iter.hasMoreElements()) {
            ActionItem item = (ActionItem) iter.nextElement();
            if (!item.contains(x, y)) {
                continue;
            }
            if (item.getKey() != 0) {
                item.action();
                return true;
            }
            // only the first item under the point is considered
            break;
        }
        return false;
    }
}
