/*
 * Holds the data for one frame animation: frame images, frame range, tick interval, loop mode,
 * timing counters and a draw offset.
 */
package app.effect;

import app.graphics.GameImage;

public class AnimData {
   public GameImage[] frames;
   public byte frameStart;
   public byte frameEnd;
   public byte interval;
   public byte loopType;
   public int duration;
   public int elapsed;
   public int offsetX;
   public int offsetY;

   /**
    * The interval defaults to 20 ticks. All other fields keep Java's zero or null defaults until a
    * caller sets them.
    */
   public AnimData() {
      this.interval = 20;
   }
}
