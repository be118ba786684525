/*
 * Holds fixed settings for a three-frame explosion effect and loads its frame images on
 * construction. It also defines Particle, which pairs an image with a lifetime, an offset and a
 * random angle. The effects vector starts empty.
 */
package game.data2;

import app.graphics.GameImage;

import game.ui.ImageCache;

import java.util.Vector;

import app.sprite2.MathUtil;

public class Explosion {
    public byte state;
    public byte interval = 10;
    public byte[] frameIds = {90, 90, 90};
    public byte frameCount = 3;
    public int xOffsets[] = {10, 30, 50};
    public int yOffsets[] = {0, 30, 50};
    public int duration = 40;

    public Vector effects = new Vector();
    public GameImage frames[];

    public Explosion() {
        frames = new GameImage[frameCount];
        for (int i = 0; i < frames.length; i++) {
            // Frames are named by index, so frameCount 3 loads 0.png, 1.png and 2.png.
            String src = i + ".png";
            frames[i] = ImageCache.acquireImage(src,25);
        }
    }

    public class Particle {
        public GameImage image;
        public byte angle;
        public int offset;
        public int lifetime;

        public Particle(GameImage image, int lifetime) {
            this.lifetime = lifetime;
            this.image = image;
            // Without an explicit offset, a particle starts one image width on the negative side.
            this.offset = -image.width;
            // The angle is 1 plus MathUtil.randomBelow(3), stored as a byte.
            angle = (byte) (MathUtil.randomBelow(3) + 1);
        }

        public Particle(GameImage image, int offset, int lifetime) {
            this.lifetime = lifetime;
            this.image = image;
            this.offset = offset;
            angle = (byte) (MathUtil.randomBelow(3) + 1);
        }
    }

}
