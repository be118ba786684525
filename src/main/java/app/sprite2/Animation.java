/*
 * Plays a sequence of SpriteFrames. The constructor measures the union bounding box of all frames,
 * update advances the current frame by per-frame tick counts either forward or backward, and draw
 * paints the current frame at its offset, sending frames that have a flip value through the shared
 * flipper. state 0 means playing and 2 means finished, and with loops at -1 it never finishes.
 * Tick counters live in the SpriteFrame objects themselves, so animations built on the same cached
 * frame array share frame timing.
 */
package app.sprite2;

import app.graphics.BitmapGraphics;
import game.GameCanvas;

public class Animation {

    /**
     * Index of the frame being shown; update keeps it within 0 to frames.length - 1.
     */
    public int current;
    public byte state;
    /**
     * Completed passes through all frames, compared against loops.
     */
    public int loopCount;
    public byte direction;
    /**
     * Number of passes before state becomes 2; -1 means loop forever.
     */
    public int loops = 1;
    public SpriteFrame[] frames;
    public int width;
    public int height;

    public Animation(SpriteFrame[] frames) {
        this.frames = frames;
        try {
            // An empty array or a null image throws here, and the exception is swallowed, leaving
            // width and height at 0.
            int minX = frames[0].offsetX;
            int minY = frames[0].offsetY;
            int maxX = frames[0].offsetX + frames[0].image.width;
            int maxY = frames[0].offsetY + frames[0].image.height;
            for (int i = 1; i < this.frames.length; i++) {
                if (this.frames[i].offsetX < minX) {
                    minX = this.frames[i].offsetX;
                }
                if (this.frames[i].offsetY < minY) {
                    minY = this.frames[i].offsetY;
                }
                if (this.frames[i].offsetX + this.frames[i].image.width > maxX) {
                    maxX = this.frames[i].offsetX + this.frames[i].image.width;
                }
                if (this.frames[i].offsetY + this.frames[i].image.height > maxY) {
                    maxY = this.frames[i].offsetY + this.frames[i].image.height;
                }
            }
            // Example: one frame at offsetX 0 with width 10 and one at offsetX -4 with width 6
            // give minX -4 and maxX 10, so width is 14.
            this.width = maxX - minX;
            this.height = maxY - minY;
            this.width = Math.abs(this.width);
            this.height = Math.abs(this.height);
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is drawn once state is 2. Frames with flip 0 use the graphics anchor directly, while
     * flipped frames get the anchor shift from SpriteFrame.offsetX and offsetY added by hand
     * before the flipper draws them.
     */
    public void draw(BitmapGraphics g, int x, int y, int anchor) {
        if (state == 2) {
            return;
        }
        SpriteFrame f = frames[current];
        if (f.flip == 0) {
            g.drawImageAnchored(f.image,
                    x + f.offsetX,
                    y + f.offsetY, anchor);
        } else {
            GameCanvas.flipper.drawImage(g, f.image,
                    x + f.offsetX + f.offsetX(anchor),
                    y + f.offsetY + f.offsetY(anchor), f.flip);
        }
    }

    public void update() {
        if (state == 0) {
            if (direction == 0) {
                // spare counts ticks on the current frame; with duration 3 a frame stays for three
                // updates, then spare resets and current moves on.
                if (frames[current].spare < frames[current].duration) {
                    frames[current].spare++;
                }
                if (frames[current].spare >= frames[current].duration) {
                    frames[current].spare = 0;
                    current++;
                    if (current == frames.length) {
                        current = 0;
                        if (loops != -1) {
                            loopCount++;
                            if (loopCount >= loops) {
                                state = 2;
                            }
                        }
                    }
                }
            } else {
                // Backward playback mirrors the forward branch, wrapping from index 0 to the last
                // frame and counting a loop at that wrap.
                if (frames[current].spare < frames[current].duration) {
                    frames[current].spare++;
                }
                if (frames[current].spare >= frames[current].duration) {
                    frames[current].spare = 0;
                    current--;
                    if (current < 0) {
                        current = frames.length - 1;
                        if (loops != -1) {
                            loopCount++;
                            if (loopCount >= loops) {
                                state = 2;
                            }
                        }
                    }
                }
            }
        }
    }
}
