/*
 * Keeps the byte tables and frame images of one animation; the constructor builds them from fixed
 * tables and an id.
 */
package sprite;

import app.graphics.GameImage;
import game.ui.ImageCache;

public class AnimSet {
   public byte flags;
   public byte kind;
   public boolean looping;
   public long duration;
   public byte[] counts;
   public byte[] pivots;
   public byte[][] rects;
   public byte[][] offsets;
   public byte[] data;
   public byte[] extra;
   public GameImage[] frames;

   /**
    * counts has a single element, so only id 0 works and any other id throws; id 0 loads two
    * images, "0-0.png" and "0-1.png", through ImageCache.
    */
   public AnimSet(byte id, byte[] data, byte[] extra) {
      this.counts = new byte[]{2};
      this.pivots = new byte[]{0, 1, 1, 1, 0};
      this.rects = new byte[][]{{12, 4, -2, 0, 5}, {0}};
      this.offsets = new byte[][]{{-20, -12, 2, -2, -12}, {0}};
      this.data = data;
      this.extra = extra;
      this.frames = new GameImage[this.counts[id]];

      for(int i = 0; i < this.counts[id]; ++i) {
         this.frames[i] = ImageCache.acquireImage(id + "-" + i + ".png", 33);
      }

   }
}
