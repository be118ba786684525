/*
 * Shows a four-frame loading animation at the bottom-left of the screen, appearing only after one
 * second. If loading runs past 30 seconds, it closes the engine bridge once. Both time limits are
 * measured from startTime, while frame changes are counted in paint calls rather than
 * milliseconds.
 */
package game.effect2;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;
import game.ui.ImageCache;
import app.loading.GameMain;
import game.GameCanvas;

public class LoadingAnimation extends Widget {
    public GameImage[] frames = new GameImage[4];
    public long startTime;
    public byte frameIndex;
    public byte frameTick;
    public boolean expired;

    public LoadingAnimation() {
        int bottom = GameCanvas.screenHeight - 8;

        for(int index = 0; index < this.frames.length; ++index) {
            // Loads loading0.png to loading3.png; the size of frame 0 sets the widget's bounds
            // below.
            this.frames[index] = ImageCache.getImage("loading".concat(String.valueOf(index)).concat(".png"), 6);
        }

        this.startTime = System.currentTimeMillis();
        byte bottomLeftAnchor = 36;
        int frameWidth = this.frames[0].width;
        int frameHeight = this.frames[0].height;
        int left = 8;
        this.posX = left;
        this.posY = bottom;
        this.width3 = frameWidth;
        this.height3 = frameHeight;
        this.anchor = bottomLeftAnchor;
        // Taken again after the frames load, so both time limits count from the end of
        // construction.
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        if(!this.expired && System.currentTimeMillis() - this.startTime > 30000L) {
            // expired is set before closing so the close call happens only once.
            this.expired = true;
            GameMain.engineBridge.close();
        }

        // The animation only shows once loading has taken longer than a second
        if(System.currentTimeMillis() - this.startTime >= 1000L) {
            graphics.drawImageAnchored(this.frames[this.frameIndex], this.getMiddleX(), this.getMiddleY(), 3);
            // frameTick runs from 0 to 4, so each frame shows for five paints and a full cycle
            // takes twenty.
            if(this.frameTick < 4) {
                ++this.frameTick;
            } else {
                this.frameTick = 0;
                if(this.frameIndex < this.frames.length - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
            }

        }
    }
}
