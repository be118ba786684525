/*
 * Plays an eleven-frame smoke animation loaded from nsmoke0.png through nsmoke10.png. The paint
 * variant that takes coordinates draws the current frame and then calls run, so each draw also
 * advances the animation, while the ShowConnect paint that takes only graphics draws nothing. run
 * skips its first call, then steps one frame per call and sets finished after the last frame. The
 * other ShowConnect methods return fixed zero or null values.
 */
package game.sprite;

import Object.ShowConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class SmokeEffect extends Widget implements ShowConnect {

    public GameImage[] frames = new GameImage[11];
    public byte frame;
    public byte delay;
    public boolean finished;

    public SmokeEffect(int x, int y) {
        for (byte idx = 0; idx < 11; idx++) {
            this.frames[idx] = this.loadImage("nsmoke" + idx + ".png", 29);
        }
    }

    public void paint(BitmapGraphics g, int x, int y) {
        // The frame is drawn 24 pixels right of x; since run follows, the frame shown on one call
        // is the one set by the previous call.
        g.drawImageAnchored(this.frames[this.frame], x + 24, y, 33);
        this.run();
    }

    @Override
    public void paint(BitmapGraphics g) {
    }

    @Override
    public void run() {
        // delay is never reset, so only the first call is skipped; calls 2 to 11 step frame from 0
        // to 10, and call 12 sets finished while frame stays at 10.
        if (this.delay < 1) {
            this.delay++;
            return;
        }
        if (this.frame < this.frames.length - 1) {
            this.frame++;
        } else if (this.frame >= this.frames.length - 1) {
            this.finished = true;
        }
    }

    @Override
    public int getObjCol() {
        return 0;
    }

    @Override
    public int getObjRow() {
        return 0;
    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public byte getOffrow() {
        return 0;
    }

    @Override
    public byte getOffcol() {
        return 0;
    }

    @Override
    public int getmaxy() {
        return 0;
    }

    @Override
    public short getCldRow() {
        return 0;
    }

    @Override
    public short getCldCol() {
        return 0;
    }

    @Override
    public void setsx(int sx) {}

    @Override
    public void setsy(int sy) {}
}
