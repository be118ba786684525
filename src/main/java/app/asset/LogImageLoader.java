/*
 * Holds a log animation taken from the image cache. It is set to play with direction 1 from its
 * last frame, with a speed of 96; offset, loaded and done keep their defaults.
 */
package app.asset;

import app.sprite2.Animation;
import app.sprite2.ImageCache;

public class LogImageLoader {
   public int offset;
   public boolean loaded;
   public byte speed;
   public boolean done;
   public Animation logImage;

   public LogImageLoader() {
      this.logImage = ImageCache.load("/res/source/log.img");
      this.logImage.direction = 1;
      this.logImage.current = this.logImage.frames.length - 1;
      this.speed = 96;
   }
}
