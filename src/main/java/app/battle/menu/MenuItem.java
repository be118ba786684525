package app.battle.menu;

import app.graphics.GameImage;
import battle.menu.ui.FrameSprite;
import battle.menu.ui.SkillFrameSprite;
import ui.frame.Widget;

/**
 * One slot of a function menu: a frame widget that takes the presses, with an icon and a word
 * image drawn on it by the subclass.
 */
public abstract class MenuItem extends Widget {
    public FrameSprite widget;
    public GameImage icon;
    public GameImage word;

    /**
     * The frame is built at (x, y) with the anchor, and the slot takes its size.
     */
    public MenuItem(int x, int y, int anchor) {
        widget = new SkillFrameSprite(x, y, anchor);
        setBounds(x, y, widget.width3, widget.height3, anchor);
    }

    /** Hits are tested against the frame. */
    public boolean collide(int x, int y) {
        return widget.contains(x, y);
    }

    @Override
    public void onLoaded() {
        widget.onLoaded();
    }

    public abstract void action();
}
