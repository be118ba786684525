/*
 * Clickable menu slot built around a SkillFrameSprite whose size becomes the entry's size. paint
 * centres the frame on the entry, shifted while pushed, stacks an optional top tag and a lower
 * text or image on it, then calls the subclass hook paintOverlay; paintAt draws the same layers at
 * an explicit position instead. push toggles the pressed look, and a release over the pushed frame
 * runs the subclass action.
 */
package battle.menu.ui;

import game.ui.RichText;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public abstract class MenuEntry extends Widget {

    public MenuItem topTag;
    /**
     * Per-frame step that grows during MenuRow slides; MenuRow.prepareAnimation resets it to 0.
     */
    public int slideOffset;
    public RichText lowerTag;
    public GameImage lowerImage;
    /**
     * When false, activating this entry makes BattleMenuPanel leave finished false.
     */
    public boolean keepsFocus = true;
    public FrameSprite sprite;

    public MenuEntry(int x, int y, int anchor) {
        sprite = new SkillFrameSprite(x, y, anchor);

        int IMG_WIDTH = sprite.width3;
        int IMG_HEIGHT = sprite.height3;

        posX = x;
        posY = y;
        width3 = IMG_WIDTH;
        height3 = IMG_HEIGHT;

        this.anchor = anchor;
    }

    /**
     * Moves the sprite itself to (x, y) with anchor a, so a later paint repositions it; color is
     * written into lowerTag.baseColor and stays in effect for later paint calls, which never set
     * it.
     */
    public void paintAt(BitmapGraphics g, int x, int y, int a, int color) {

        sprite.posX = x;
        sprite.posY = y;
        sprite.anchor = a;
        sprite.paint(g);

        if (topTag != null) {
            // The tags follow the sprite's middle: the top tag sits 2 pixels left of it and 13
            // above, the lower text or image 32 below.
            topTag.position(sprite.getMiddleX() - 2, sprite.getMiddleY() - 13, 3);
            topTag.paint(g);
        }

        if (lowerTag != null) {
            lowerTag.baseColor = color;
            lowerTag.position(sprite.getMiddleX(), sprite.getMiddleY() + 32, 3);
            lowerTag.paint(g);
        }


        if (lowerImage != null) {
            g.drawImageAnchored(lowerImage, sprite.getMiddleX(), sprite.getMiddleY() + 32, 3);
        }

    }

    /**
     * Hit testing uses only the frame sprite, not the tags above or below it.
     */
    public boolean collide(int x, int y) {
        if (sprite.contains(x, y)) {
            return true;
        }

        return false;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // a pressed frame is drawn shifted by two pixels
        if (sprite.selected) {
            sprite.position(this.getMiddleX() + 2, this.getMiddleY() + 2, 3);
        } else {
            sprite.position(this.getMiddleX(), this.getMiddleY(), 3);
        }

        sprite.paint(g);
        if (topTag != null) {
            topTag.position(sprite.getMiddleX() - 2, sprite.getMiddleY() - 13, 3);
            topTag.paint(g);
        }

        if (lowerTag != null) {
            lowerTag.position(sprite.getMiddleX(), sprite.getMiddleY() + 32, 3);
            lowerTag.paint(g);
        }


        if (lowerImage != null) {
            g.drawImageAnchored(lowerImage, sprite.getMiddleX(), sprite.getMiddleY() + 32, 3);
        }

        paintOverlay(g);


    }

    @Override
    public void pointerReleased(int x, int y) {
        // A release runs action only for a pushed entry whose frame contains the point; otherwise
        // the press is cancelled. Unlike MenuRow.pointerReleased, this path does not call
        // push(false) after the action.
        if (sprite.selected) {
            if (sprite.contains(x, y)) {

                action();

            } else {
                sprite.selected = false;
            }
        } else {
            sprite.selected = false;
        }
    }

    /**
     * Keeps the frame and the top tag in the same pressed state.
     */
    public void push(boolean flag) {
        sprite.selected = flag;
        if (topTag != null) {
            topTag.selected = flag;
        }
    }

    public MenuEntry(int x, int y, int anchor, String extraInfo) {
        sprite = new SkillFrameSprite(x, y, anchor, extraInfo);

        int IMG_WIDTH = sprite.width3;
        int IMG_HEIGHT = sprite.height3;

        posX = x;
        posY = y;
        width3 = IMG_WIDTH;
        height3 = IMG_HEIGHT;

        this.anchor = anchor;
    }

    /**
     * Leaves sprite null, so a subclass using this constructor must assign sprite before paint,
     * collide or push.
     */
    public MenuEntry() {
    }

    public abstract void paintOverlay(BitmapGraphics g);

    public abstract void action();
}
