/*
 * Plays a twelve-frame image sequence: each paint draws the current frame centred horizontally on
 * the widget's bottom edge, then calls run to advance a tick counter.
 */
package game.effect3;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class MissEffect extends Widget {
    public GameImage[] frames;
    public byte tick;
    public byte frameIndex;
    public boolean finished;

    public MissEffect() {
        super();
        frames = new GameImage[12];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = loadImage("misend" + i + ".png", 40);
        }

        setBounds(posX, posY, frames[0].width, frames[0].height, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(frames[frameIndex], getMiddleX(), getBottom(), 33);

        run();
    }

    /**
     * Each frame stays for ten paints: tick counts up to 9, and on the tenth call it resets and
     * moves to the next frame; after the last frame, finished is set and that frame keeps being
     * drawn.
     */
    public void run() {
        if (tick < 9) {
            tick++;
        } else {
            tick = 0;

            if (frameIndex < frames.length - 1) {
                frameIndex++;
            } else if (frameIndex >= frames.length - 1) {
                finished = true;
            }
        }
    }

}
