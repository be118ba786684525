/*
 * Holds two images that the monster actions draw at the foot of their sprites. The owner sets
 * frameIndex to 0 or 1, then draws frames[frameIndex] itself or through paint. The constructor
 * creates the shared MonsterView.imageCache when it is still null, then loads two entries through
 * TextUtil.loadImageFormatted with "yingzi" and indexes 0 and 1.
 */
package app.monster.action;

import dalteTec.actionf.ActionCon;

import app.monster.ImageCache;
import app.monster.MonsterView;
import app.ui2.ArchiveReader;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

public class ShadowEffect implements ActionCon {
    public GameImage[] frames;
    public byte frameIndex;

    public ShadowEffect() {
        if (MonsterView.imageCache == null) {
            MonsterView.imageCache = new ImageCache();
        }

        ArchiveReader archive = MonsterView.imageCache.loadImage("/res/source/monsteraction51.img");
        this.frames = new GameImage[2];

        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = TextUtil.loadImageFormatted("yingzi", i, ".png", archive);
        }

    }

    public void paint(BitmapGraphics g, int dx, int dy) {
        g.drawImageAnchored(this.frames[this.frameIndex], dx, dy, 3);
    }

    public void reset() {
        this.frameIndex = 0;
    }

    /**
     * Has no animation of its own; the frame changes only when an owner writes frameIndex.
     */
    public void run() {
    }

    public boolean YinSmall() {
        return false;
    }

    public int getHeight() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }
}
