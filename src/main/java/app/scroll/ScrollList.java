/*
 * A widget that holds GroupConnect panes in items. It paints them in list order and hands a press
 * or release to the first pane the pointer hits. moveLeft and moveRight are called per pane to
 * slide it toward an endpoint, with its speed growing by acceleration on each call. state indexes
 * stops and is set to -1 once the edge pane settles.
 */
package app.scroll;

import app.graphics.BitmapGraphics;
import menu.grouplist.GroupConnect;
import ui.frame.Widget;

import java.util.Vector;

public class ScrollList extends Widget {
    public int acceleration = 40;
    public int spacing;
    public int offset;
    public int[] stops;
    public byte count;
    public byte endIndex;
    /**
     * state selects the entry of stops that moveLeft and moveRight test against. stopAll maps 0 or
     * 1 to endIndex 0, and 2 or 3 to endIndex count.
     */
    public byte state = 1;
    public Vector items;

    public ScrollList(int hh, int horizontalOffset) {
        spacing = hh;
        items = new Vector();
        offset = horizontalOffset;
    }

    /**
     * A state outside 0 to 3, such as -1, leaves endIndex unchanged. The speed of every pane is
     * reset to 0 either way.
     */
    public void stopAll() {
        if (state == 0 || state == 1) {
            endIndex = 0;
        } else if (state == 2 || state == 3) {
            endIndex = count;
        }
        for (int i = 0; i < items.size(); i++) {
            GroupConnect pane = (GroupConnect) items.elementAt(i);
            pane.setspeed(0);
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        for (int i = 0; i < items.size(); i++) {
            GroupConnect pane = (GroupConnect) items.elementAt(i);
            pane.paint(g);
        }
    }

    @Override
    public void pointerPressed(int px, int py) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            GroupConnect gc = (GroupConnect) items.elementAt(i);
            // Only the first hit pane, in list order, is pressed.
            if (gc.collide(px, py)) {
                gc.push(true);
                break;
            }
        }
    }

    @Override
    public void pointerReleased(int px, int py) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            GroupConnect gc = (GroupConnect) items.elementAt(i);
            // The release is tested with collideselect rather than collide, so it can reach a
            // different pane than the press did.
            if (gc.collideselect(px, py)) {
                gc.push(false);
                break;
            }
        }
    }

    public final void moveLeft(GroupConnect pane, int endpoint, int index) {
        if (pane.getLeft() > endpoint) {
            int speed = pane.getspeed() + acceleration;
            // For example, with left 200, endpoint 100, speed 0 and acceleration 40, the first
            // call passes 160. The next would pass 80, which is below 95, so it passes 95 instead.
            // A later call snaps the pane to 100.
            if (pane.getLeft() - speed < endpoint - 5) {
                pane.position(endpoint - 5, getMiddleY(), 6);
            } else {
                pane.position(pane.getLeft() - speed, getMiddleY(), 6);
            }
            pane.setspeed(speed);
        } else {
            pane.position(endpoint, getMiddleY(), 6);
            // The last item reaching its stop ends the movement
            if (index == count - 1) {
                // state must still be a valid index into stops at this point.
                if (pane.getLeft() == stops[state] + (count - 1) * spacing) {
                    state = -1;
                }
            }
        }
    }

    public void moveRight(GroupConnect pane, int endpoint, int index) {
        if (pane.getRight() < endpoint) {
            int speed = pane.getspeed() + acceleration;
            // This mirrors moveLeft. The right edge may pass 5 beyond endpoint before being
            // snapped back to it.
            if (pane.getRight() + speed > endpoint + 5) {
                pane.position(endpoint + 5, getMiddleY(), 10);
            } else {
                pane.position(pane.getRight() + speed, getMiddleY(), 10);
            }
            pane.setspeed(speed);
        } else {
            pane.position(endpoint, getMiddleY(), 10);
            // The first item reaching its stop ends the movement
            if (index == 0) {
                if (pane.getRight() == stops[state] - (count - 1) * spacing) {
                    state = -1;
                }
            }
        }
    }

    @Override
    public void onLoaded() {
        for (int idx = 0; idx < items.size(); idx++) {
            GroupConnect gc = (GroupConnect) items.elementAt(idx);
            gc.clear();
        }
    }
}
