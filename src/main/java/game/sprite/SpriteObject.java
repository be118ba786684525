/*
 * Pairs a FrameInfo decoded from the sprite stream with the Body that draws it, copying the info's
 * offsets and type into fields. draw places the body at a screen origin plus the info's offset and
 * keeps that position, so the getters afterwards report bounds for the last draw. For a
 * BoundsSprite body, the reported left and top add its minX and minY.
 */
package game.sprite;

import Object.AlphaPaintConnect;
import app.graphics.BitmapGraphics;
import app.sprite.render.BoundsSprite;

public class SpriteObject {

    public FrameInfo info;
    public Body body;
    public int x;
    public int y;
    public AlphaPaintConnect overlay;
    public byte offsetCol;
    public byte offsetRow;
    public byte type;

    public SpriteObject(FrameInfo info, Body body) {
        this.info = info;
        this.body = body;
        this.offsetCol = info.offsetCol;
        this.offsetRow = info.offsetRow;
        this.type = info.type;
    }

    public void draw(BitmapGraphics g, int screenX, int screenY) {
        x = screenX + info.x;
        y = screenY + info.y;
        if (this.overlay != null) {
            // The overlay paints before the body; the alpha is set back to 255 afterwards whatever
            // the overlay or body changed it to.
            this.overlay.paint(g);
        }
        this.body.drawFrame(g, this.x, this.y, this.info.frameIndex);
        g.paint.setAlpha(255);
    }

    /**
     * x and y come from the last draw call and are 0 before any draw.
     */
    public int getDrawX() {
        return body instanceof BoundsSprite ? x + ((BoundsSprite) body).minX : x;
    }

    public int getCenterX() {
        return getDrawX() + (body.getWidth() >> 1);
    }

    public int getDrawY() {
        return body instanceof BoundsSprite ? y + ((BoundsSprite) body).minY : y;
    }

    public int getWidth() {
        return body.getWidth();
    }

    public int getHeight() {
        return body.getHeight();
    }
}
