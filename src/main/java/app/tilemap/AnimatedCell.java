/*
 * A map tile that cycles through its frame images, advancing one frame on every fourth call to run
 * and wrapping back to frame 0 after the last.
 */
package app.tilemap;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import map.mapcell.FormConnect;

//动画图块类
public class AnimatedCell implements FormConnect {
    public int frame;
    public byte tick;
    public GameImage[] frames;
    public byte frameCount;

    public AnimatedCell(GameImage[] array) {
        frames = array;
        frameCount = (byte) frames.length;
    }

    @Override
    public void paint(BitmapGraphics g, int x, int y) {
        g.drawImageAnchored(this.frames[this.frame], x, y, 20);
    }

    @Override
    public void run() {
        // The post-increment tests the old tick, so frames advance when tick is 0, 4, 8 and so on;
        // the byte wraps from 127 to -128, which still divides by 4.
        if (this.tick++ % 4 == 0)
            this.frame++;
        if (this.frame >= this.frameCount)
            this.frame = 0;
    }
}
