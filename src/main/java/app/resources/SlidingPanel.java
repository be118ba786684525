/*
 * Title panel whose animation is driven by paint calls through state: 0 slides in from +64 to 0
 * while fading up, 1 holds for 150 ms, and 2 slides out to -64 while fading down to 50, then sets
 * finished.
 */
package app.resources;

import app.graphics.BitmapGraphics;

import game.GameCanvas;
import game.ui.UiTextUtil;

import ui.frame.Widget;

public class SlidingPanel extends Widget {
    public int alpha;
    public int alphaStep;
    public boolean finished;
    public int hiddenOffset;
    public int minAlpha;
    public int offsetX;
    public int offsetY;
    public long stateStartMillis;
    public byte state;
    public FramedTitle title;

    public SlidingPanel(String titleText) {
        hiddenOffset = 64;
        offsetX = hiddenOffset;
        offsetY = 0;
        minAlpha = 50;
        alpha = minAlpha;
        title = new FramedTitle(titleText);
        // (255 - 50) / 7 = 29, so fading up from 50 takes 8 frames: 79, 108, ..., 253, then capped
        // at 255.
        alphaStep = (255 - minAlpha) / 7;
    }

    @Override
    public void paint(BitmapGraphics canvas) {
        title.alpha = alpha;
        title.position((GameCanvas.screenWidth >> 1) + offsetX, (GameCanvas.screenHeight >> 1) + offsetY, 3);
        // The title is drawn before the state advances, so each frame shows the values from the
        // previous step.
        title.paint(canvas);
        if (!finished) {
            switch (state) {
                case 0:
                    alpha = Math.min(alpha + alphaStep, 255);
                    offsetX = UiTextUtil.approachByShift(0, offsetX, 2);
                    if (offsetX <= 0) {
                        offsetX = 0;
                        state = 1;
                        stateStartMillis = System.currentTimeMillis();
                    }
                    break;
                case 1:
                    if (System.currentTimeMillis() - stateStartMillis > 150) {
                        state = 2;
                    }
                    break;
                case 2:
                    alpha = Math.max(alpha - alphaStep, minAlpha);
                    offsetX = UiTextUtil.approachByShift(-hiddenOffset, offsetX, 2);
                    if (offsetX <= -hiddenOffset) {
                        offsetX = -hiddenOffset;
                        finished = true;
                    }
                    break;
            }
        }
    }
}
