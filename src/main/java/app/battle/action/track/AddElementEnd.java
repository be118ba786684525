/*
 * Defers one insertion into a shared Vector until end() runs. The atFront flag is fixed at
 * construction: when set, the element goes to index 0 ahead of the existing ones, otherwise it is
 * appended after the last.
 */
package app.battle.action.track;

import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class AddElementEnd
        implements CableEnd {
    public Vector list;
    public Object element;
    public boolean atFront;

    public AddElementEnd(Vector list, Object element, boolean atFront) {
        this.list = list;
        this.element = element;
        this.atFront = atFront;
    }

    @Override
    public void end() {
        if (this.atFront) {
            this.list.insertElementAt(this.element, 0);
        } else {
            this.list.addElement(this.element);
        }
    }
}
