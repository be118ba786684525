/*
 * Frame sprite for menu entries, drawn from three images: a background that differs when selected
 * and a base frame laid on top in both states. paint draws both layers at the sprite's middle,
 * while paintBack and paintFront each draw one of those layers. onLoaded drops all three image
 * references.
 */
package battle.menu.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class SkillFrameSprite extends FrameSprite {

    /**
     * Top layer in both states; its size sets the sprite's width and height.
     */
    public GameImage baseFrame;
    /**
     * Background drawn while selected.
     */
    public GameImage selectedFrame;
    /**
     * Background drawn while not selected.
     */
    public GameImage idleFrame;

    public SkillFrameSprite(int x, int y, int anchor) {
        this.baseFrame = loadImage("battle_skill_frame1.png", 12);
        this.selectedFrame = loadImage("battle_skill_frame3.png", 12);
        this.idleFrame = loadImage("battle_skill_frame2.png", 12);

        int IMG_WIDTH = baseFrame.width;
        int IMG_HEIGHT = baseFrame.height;

        this.posX = x;
        this.posY = y;
        this.width3 = IMG_WIDTH;
        this.height3 = IMG_HEIGHT;

        this.anchor = anchor;
    }

    @Override
    public void paintBack(BitmapGraphics g) {
        if (selected) {
            g.drawImageAnchored(selectedFrame, getMiddleX(), getMiddleY(), 3);
        } else {
            g.drawImageAnchored(idleFrame, getMiddleX(), getMiddleY(), 3);
        }
    }

    @Override
    public void paintFront(BitmapGraphics g) {
        if (selected) {
            g.drawImageAnchored(baseFrame, getMiddleX(), getMiddleY(), 3);
        } else {
            g.drawImageAnchored(baseFrame, getMiddleX(), getMiddleY(), 3);
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (selected) {
            g.drawImageAnchored(selectedFrame, getMiddleX(), getMiddleY(), 3);
            g.drawImageAnchored(baseFrame, getMiddleX(), getMiddleY(), 3);
        } else {
            g.drawImageAnchored(idleFrame, getMiddleX(), getMiddleY(), 3);
            g.drawImageAnchored(baseFrame, getMiddleX(), getMiddleY(), 3);
        }
    }

    @Override
    public void onLoaded() {
        this.idleFrame = null;
        this.selectedFrame = null;
        this.baseFrame = null;
    }

    /**
     * Same as the three-argument constructor except for a different base frame image, whose size
     * becomes the sprite's size.
     */
    public SkillFrameSprite(int x, int y, int anchor, String extraInfo) {
        this.baseFrame = loadImage("battle_skill_frame1a.png", 12);
        this.selectedFrame = loadImage("battle_skill_frame3.png", 12);
        this.idleFrame = loadImage("battle_skill_frame2.png", 12);

        int IMG_WIDTH = baseFrame.width;
        int IMG_HEIGHT = baseFrame.height;

        this.posX = x;
        this.posY = y;
        this.width3 = IMG_WIDTH;
        this.height3 = IMG_HEIGHT;

        this.anchor = anchor;
    }

    @Override
    public void action() {
    }
}
