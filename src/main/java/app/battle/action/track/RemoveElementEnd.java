/*
 * Defers removing one element from shared Vectors. The two-list constructor selects mode 0, which
 * clears the element from both lists. The one-list constructor selects mode 1, which touches listB
 * only.
 */
package app.battle.action.track;

import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class RemoveElementEnd
        implements CableEnd {
    public Vector listB;
    public Object element;
    public byte mode;
    public Vector listA;

    public RemoveElementEnd(Vector listB, Vector listA, Object element) {
        this.listB = listB;
        this.listA = listA;
        this.element = element;
        this.mode = 0;
    }

    public RemoveElementEnd(Vector listB, Object element) {
        this.listB = listB;
        this.element = element;
        this.mode = 1;
    }

    @Override
    public void end() {
        switch (this.mode) {
            case 0:
                // Vector.removeElement drops only the first matching entry, so an element present
                // twice in a list is left there once.
                if (this.listB.contains(this.element)) {
                    this.listB.removeElement(this.element);
                }
                if (this.listA.contains(this.element)) {
                    this.listA.removeElement(this.element);
                }
                break;
            case 1:
                this.listB.removeElement(this.element);
                break;
        }
    }
}
