/*
 * Draws one of three loaded images in a 48-by-48 box and picks a GameCanvas.flipper mode from
 * direction. Position, anchor and offsets are fixed at construction, and callers change frameIndex
 * to choose the image.
 */
package game.path;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;
import game.GameCanvas;

public class DirectionalSprite extends Widget {
    public GameImage[] frames;

    public byte direction;

    public byte frameIndex;

    public int originX;

    public int originY;

    public boolean visible;

    public short offsetX;

    public short offsetY;

    public DirectionalSprite(int direction, int x, int y, int anchor, int offsetX, int offsetY) {
        super();

        frames = new GameImage[3];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = loadImage((i + 1) + ".png", 11);
        }

        this.direction = (byte) direction;

        posY = y;
        posX = x;

        width3 = 48;
        height3 = 48;

        this.anchor = anchor;

        // Read only after posX, posY, the size and the anchor are set, because getLeft and getTop
        // derive the corner from all of them.
        originX = getLeft();
        originY = getTop();

        this.offsetX = (short) offsetX;
        this.offsetY = (short) offsetY;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // A frameIndex above 2 hides the sprite; directions 1 to 3 draw through the flipper,
        // direction 4 draws plainly, and any other value draws nothing.
        if (frameIndex <= 2) {
            switch (direction) {
                case 1:
                    GameCanvas.flipper.drawImage(g, frames[frameIndex], getLeft(), getTop(), 4);
                    break;

                case 2:
                    GameCanvas.flipper.drawImage(g, frames[frameIndex], getLeft(), getTop(), 8);
                    break;

                case 3:
                    GameCanvas.flipper.drawImage(g, frames[frameIndex], getLeft(), getTop(), 2);
                    break;

                case 4:
                    g.drawImageAnchored(frames[frameIndex], getLeft(), getTop(), 20);
                    break;
            }
        }
    }
}
