/*
 * Holds the active dialog connects and routes pointer input to them. pressPointer first drops
 * ended entries, then gives the press to the first entry in vector order whose area holds the
 * point and remembers it. releasePointer forwards the release only to that remembered entry,
 * removes it if it has ended, and always forgets it.
 */
package dialog.ui;

import java.util.Enumeration;
import java.util.Vector;

import menu.list.function.dialog.NpcDialogConnect;

public class DialogConnectList
{
    public Vector connects = new Vector();
    public NpcDialogConnect pressedConnect;
    public void removeEndedConnects() {
        // Walks backwards so removing an entry does not shift the entries still to visit.
        for (int i = this.connects.size() - 1; i >= 0; --i) {
            final NpcDialogConnect con = (NpcDialogConnect)this.connects.elementAt(i);
            if (con.isend()) {
                this.connects.removeElement(con);
            }
        }
    }
    
    public boolean releasePointer(final int pointer_x, final int pointer_y) {
        boolean isText = false;
        if (this.pressedConnect != null) {
            this.pressedConnect.pointerReleased(pointer_x, pointer_y);
            isText = this.pressedConnect.collidewish(pointer_x, pointer_y);
            if (this.pressedConnect.isend()) {
                this.connects.removeElement(this.pressedConnect);
                this.pressedConnect = null;
            }
        }
        this.pressedConnect = null;
        // True only when a press was captured and the release point lies inside that same entry.
        return isText;
    }
    
    public boolean pressPointer(final int pointer_x, final int pointer_y) {
        for (int i = this.connects.size() - 1; i >= 0; --i) {
            final NpcDialogConnect con = (NpcDialogConnect)this.connects.elementAt(i);
            if (con.isend()) {
                this.connects.removeElement(con);
            }
        }
        final Enumeration enumeration = this.connects.elements();
        while (enumeration.hasMoreElements()) {
            final NpcDialogConnect con2 = (NpcDialogConnect)enumeration.nextElement();
            // Only the first hit receives the press; later overlapping entries are not asked.
            if (con2.collidewish(pointer_x, pointer_y)) {
                con2.pointerPressed(pointer_x, pointer_y);
                this.pressedConnect = con2;
                return true;
            }
        }
        return false;
    }
}
