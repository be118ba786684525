/*
 * One row of menu entries that slides on or off screen a frame at a time. layoutRight or
 * layoutCentered fixes four targets in slots, and phase picks one: 0 and 3 lie off screen to the
 * left and right, while 1 and 2 are the resting left and right edges reached moving left or right.
 * prepareAnimation resets the step sizes before run starts moving entries. Each run call adds one
 * more entry to the slide and moves every moving entry by an accelerating step, chaining each to
 * its neighbour at stride spacing; phase becomes -1 once the entry handled last reaches its end
 * position.
 */
package battle.menu.ui;

import game.GameCanvas;
import app.graphics.BitmapGraphics;
import java.util.Vector;
import ui.frame.Widget;

public class MenuRow extends Widget {

    // slide target x per phase
    public int[] slots;
    /**
     * Entry count captured by the layout call; slides and finish checks use it, not
     * entries.size().
     */
    public byte count;
    /**
     * Number of entries currently taking part in the slide, raised or lowered by one per run call.
     */
    public byte shownCount;
    /**
     * Entry activated by the most recent pointerReleased, or null if none was.
     */
    public MenuEntry lastReleased;
    /**
     * Entry pushed by the most recent pointerPressed, or null if the press hit nothing.
     */
    public MenuEntry pressedEntry;
    /**
     * Right edge of the paint clip, set only by layoutRight; 0 leaves painting unclipped.
     */
    public int clipRight;
    /**
     * Added to an entry's step on every frame, so the steps run 40, 80, 120 pixels and so on, for
     * 40, 120 and 240 pixels travelled after three frames.
     */
    public int spacing = 40;
    // current slide phase, -1 once the row has settled
    public byte phase = 1;
    /**
     * Distance between the matching edges of neighbouring entries.
     */
    public int stride;
    public Vector entries;
    /**
     * y given to setBounds when the row is laid out.
     */
    public int rowY;

    public MenuRow(int stride, int rowY) {
        this.stride = stride;
        this.entries = new Vector();
        this.rowY = rowY;
    }

    /**
     * Allocates slots on first use; o must be 0 to 3. Once slots is non-null, both layout methods
     * return early.
     */
    public void setSlot(int x, int o) {
        if (slots == null) {
            slots = new int[4];
        }
        slots[o] = x;
    }

    /**
     * Moves an entry right toward the x position stop, each call by its grown step, or to stop + 5
     * when the full step would go more than 5 past stop. Once its right edge has reached stop, it
     * is snapped to posX = stop. For entry 0, which run handles last, the slide ends when its
     * right edge equals slots[phase] - (count - 1) * stride, the place it holds once every later
     * entry has reached its final position.
     */
    public void placeRight(MenuEntry e, int stop, int step) {

        if (e.getRight() < stop) {

            int slideDist = e.slideOffset + spacing;

            int end = e.getRight() + slideDist;


            if (end > stop + 5) {
                e.position(stop + 5, getMiddleY(), 10);
            } else {
                e.position(e.getRight() + slideDist, getMiddleY(), 10);
            }

            e.slideOffset = slideDist;
        } else {
            e.posX = stop;
            e.posY = getMiddleY();

            e.anchor = 10;

            if (step == 0) {
                if (e.getRight() == slots[phase] - ((count - 1) * stride)) {
                    phase = (byte) -1;
                }
            }
        }
    }

    public int entryCount() {
        return entries.size();
    }

    /**
     * Gives every row the same left start whatever its length, so rows line up. entries must not
     * be empty, because firstElement throws otherwise. Example with stride 100, entry width 80, 4
     * entries and screen width 960: totalWidth 380, slots[1] = 960 - 690 = 270, slots[2] = 650,
     * slots[0] = -400, slots[3] = 1340, and clipRight = 270 + 580 - 5 = 845.
     */
    public void layoutRight() {
        if (slots != null) {
            return;
        }

        int totalWidth = ((entries.size() - 1) * stride + ((MenuEntry) entries.firstElement()).width3);
        int rightCutoff = ((5 * stride) + ((MenuEntry) entries.firstElement()).width3);
        count = (byte) entries.size();

        slots = new int[4];
        slots[0] = -(totalWidth + 20);
        slots[1] = (GameCanvas.screenWidth - (((6 * stride) + ((MenuEntry) entries.firstElement()).width3) + 10));
        slots[2] = slots[1] + totalWidth;
        slots[3] = GameCanvas.screenWidth + totalWidth;

        this.clipRight = slots[1] + rightCutoff - 5;
        this.setBounds(slots[1], this.rowY, totalWidth, ((MenuEntry) entries.firstElement()).height3, 6);
    }

    /**
     * Centres the row instead: with screen width 960 and totalWidth 380, slots[1] = 290 and
     * slots[2] = 670. No clipRight is set here, so this row paints unclipped.
     */
    public void layoutCentered() {
        if (slots != null) {
            return;
        }

        int totalWidth = ((entries.size() - 1) * stride + ((MenuEntry) entries.firstElement()).width3);
        count = (byte) entries.size();

        slots = new int[4];

        slots[0] = -(totalWidth + 20);
        slots[1] = (GameCanvas.screenWidth - totalWidth) / 2;
        slots[2] = GameCanvas.screenWidth - slots[1];
        slots[3] = GameCanvas.screenWidth + totalWidth;

        this.setBounds(slots[1], this.rowY, totalWidth, ((MenuEntry) entries.firstElement()).height3, 6);
    }

    /**
     * Phases 0 and 1 count the moving entries up from 0 and phases 2 and 3 count them down from
     * count, so the first run call moves one entry either way: index 0 leftward or the last index
     * rightward. Steps are reset so every slide starts slowly.
     */
    public void prepareAnimation() {

        switch (phase) {
            case 1:
            case 0:
                this.shownCount = 0;
                break;
            case 2:
            case 3:
                this.shownCount = count;
            default:
                break;
        }

        for (int i = 0; i < this.entries.size(); ++i) {
            MenuEntry e = (MenuEntry) this.entries.elementAt(i);
            e.slideOffset = 0;
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Clips to x from 0 to clipRight over the row's height, hiding entries beyond that edge,
        // then restores a full-screen clip for whatever is drawn next.
        if (clipRight > 0) {
            g.setClip(0, getTop(), clipRight, height3);
        }

        for (int i = 0; i < entries.size(); ++i) {
            MenuEntry w = (MenuEntry) entries.elementAt(i);

            w.paint(g);
        }

        if (clipRight > 0) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {

        // Only the first entry under the point is pushed; pressedEntry is reset first, so a miss
        // leaves it null.
        int s = entries.size();
        MenuEntry e;

        pressedEntry = null;

        for (int i = 0; i < s; ++i) {
            e = (MenuEntry) entries.elementAt(i);

            if (e.collide(x, y)) {
                e.push(true);
                pressedEntry = e;

                break;
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {

        int s = entries.size();
        MenuEntry e;

        // The scan stops at the first activated entry, which is unpushed right after its action;
        // entries visited before it that the point misses are unpressed, and entries after it are
        // not visited.
        lastReleased = null;

        for (int i = 0; i < s; ++i) {
            e = (MenuEntry) entries.elementAt(i);

            boolean flag = false;

            if (e.sprite.selected) {
                if (e.sprite.contains(x, y)) {
                    flag = true;
                    e.action();
                } else {
                    e.sprite.selected = false;
                }
            } else {
                e.sprite.selected = false;
            }

            if (flag == true) {
                lastReleased = e;
                e.push(false);
                break;
            }
        }
    }

    /**
     * Each call moves the moving entries once. Leftward phases place index 0 against slots[phase]
     * and each next entry stride to the right of its neighbour's left edge; rightward phases place
     * the last entry against slots[phase] and each earlier one stride to the left. Phase -1
     * matches no case, so a settled row stays put.
     */
    public void run() {

        Widget last = null;

        switch (phase) {
            case 0:
            case 1:
                if (shownCount < count) {
                    ++shownCount;
                }

                for (int i = 0; i < shownCount; ++i) {

                    MenuEntry e = (MenuEntry) entries.elementAt(i);

                    if (last == null) {
                        placeLeft(e, slots[phase], i);
                    } else {
                        placeLeft(e, last.getLeft() + stride, i);
                    }

                    last = e;
                }


                break;
            case 2:
            case 3:
                if (shownCount > 0) {
                    --shownCount;
                }

                for (int i = count - 1; i >= shownCount; --i) {
                    MenuEntry e = (MenuEntry) entries.elementAt(i);

                    if (last == null) {
                        placeRight(e, slots[phase], i);
                    } else {
                        placeRight(e, last.getRight() - stride, i);
                    }

                    last = e;
                }


                break;
        }

    }

    /**
     * Mirror of placeRight moving left: the left edge steps toward stop, clamped at stop - 5, and
     * is then snapped to posX = stop. The last entry, which run moves last, ends the slide when
     * its left edge equals slots[phase] + (count - 1) * stride; with slots[1] = 270, stride 100
     * and 4 entries, that is 570.
     */
    public final void placeLeft(MenuEntry e, int stop, int step) {

        if (e.getLeft() > stop) {

            int slideDist = e.slideOffset + spacing;
            int end = e.getLeft() - slideDist;


            if (end < stop - 5) {
                e.position(stop - 5, getMiddleY(), 6);
            } else {
                e.position(e.getLeft() - slideDist, getMiddleY(), 6);
            }

            e.slideOffset = slideDist;

        } else {
            e.posX = stop;
            e.posY = getMiddleY();
            e.anchor = 6;

            if (step == count - 1) {
                if (e.getLeft() == slots[phase] + ((count - 1) * stride)) {
                    phase = (byte) -1;
                }
            }
        }

    }

    /**
     * Clears the pressed look of every entry and of its top tag.
     */
    public void deselectAll() {
        int s = entries.size();
        for (int i = 0; i < s; ++i) {
            MenuEntry e = (MenuEntry) entries.elementAt(i);

            e.push(false);
        }
    }

    @Override
    public void onLoaded() {

        for (int i = 0; i < entries.size(); ++i) {
            ((MenuEntry) entries.elementAt(i)).onLoaded();
        }

    }
}
