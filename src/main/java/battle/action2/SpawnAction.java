/*
 * Adds a TimedEnd built from the children vector and num to that same vector when started.
 */
package battle.action2;

import app.battle.action.spawn.TimedEnd;

import java.util.Vector;

public class SpawnAction extends BaseEffect {
    public int num;

    public SpawnAction(Vector owner, int num) {
        super(owner);
        this.num = num;
    }

    @Override
    public void start() {
        children.addElement(new TimedEnd(children, null, num));
    }

}
