/*
 * Runs a guided tutorial screen as a queue of steps. Paint and pointer events go only to the head
 * of steps, which is initialised on the first paint that finds it unready. A step leaves the queue
 * through removeStep, and the next step takes over on the following paint or event. When the queue
 * empties, the subclass's onComplete ends the guide.
 */
package d.r.newhand;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import java.util.Vector;

import game.Screen2;

public abstract class NewHandScreen extends Screen2 {

    // Guide steps; only the first element is active and receives paint and input.
    public Vector steps = new Vector();

    @Override
    public void onPaint(BitmapGraphics graphics) {
        if (!this.steps.isEmpty()) {
            NewHandConnect firstElement = (NewHandConnect) this.steps.firstElement();
            // init is called again on every paint until the step reports ready, so a step whose
            // init does not finish keeps retrying.
            if (!firstElement.initFinish()) {
                firstElement.init();
            }
            firstElement.paint(graphics);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (!this.steps.isEmpty()) {
            ((NewHandConnect) this.steps.firstElement()).pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (!this.steps.isEmpty()) {
            ((NewHandConnect) this.steps.firstElement()).pointerReleased(x, y);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (!this.steps.isEmpty()) {
            ((NewHandConnect) this.steps.firstElement()).pointerDragged(x, y);
        }
    }

    public abstract void onComplete();

    /**
     * clear runs on any non-null argument, even one not in the queue, and onComplete fires
     * whenever the queue is left empty.
     */
    public void removeStep(NewHandConnect newHandConnect) {
        this.steps.remove(newHandConnect);
        if (newHandConnect != null) {
            newHandConnect.clear();
        }
        if (this.steps.isEmpty()) {
            onComplete();
        }
    }
}
