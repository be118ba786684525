/*
 * Pairs the log animation taken from the image cache with an offset and a loaded flag, both left
 * at their defaults.
 */
package app.asset;

import app.sprite2.Animation;
import app.sprite2.ImageCache;

public class LogImageState {
   public int offset;
   public boolean loaded;
   public Animation logImage;

   public LogImageState() {
      this.logImage = ImageCache.load("/res/source/log.img");
   }
}
