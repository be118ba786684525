/*
 * Polls an effect's current frame on each run; when it equals the stored frame, removes itself
 * from the list and activates the optional next action once.
 */
package app.action;

import battle.effect.EffectConnect;

import java.util.Vector;

public class FrameAction extends BaseAction {

    public EffectConnect effect;
    public BaseAction next;
    public Vector list;
    public byte frame;

    public FrameAction(Vector list, EffectConnect effect, byte frame) {
        this.list = list;
        this.effect = effect;
        this.frame = frame;
    }

    @Override
    public void run() {
        if (effect.getFrame() == frame) {
            list.removeElement(this);
            // next is never set by the constructor, so it stays null unless assigned afterwards.
            if (next != null) {
                next.activate();
            }
        }
    }
}
