package app.npc.menu;

import app.graphics.GameImage;

/**
 * One entry of an NPC's function menu: the framed button of ActionButton, drawn with the
 * function's icon and word.
 */
public abstract class NpcMenuBase extends ActionButton {
    /** The frame drawn for the entry; it is the button that takes the touches. */
    public RectButton frame;
    public GameImage icon;
    public GameImage word;

    public NpcMenuBase(int left, int top, int anchor) {
        super(left, top, anchor);
        this.frame = this.button;
    }
}
