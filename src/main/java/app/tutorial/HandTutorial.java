package app.tutorial;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import ui.frame.Widget;

/**
 * Shows a looping pulse above a bar that fills from left to right, starting one second after
 * construction.
 */
public class HandTutorial extends Widget {
   public PulseSprite pulse = new PulseSprite();
   public BarSprite bar = new BarSprite();
   public boolean visible;
   public long startTime;

   public HandTutorial() {
      this.startTime = System.currentTimeMillis();
      // The height stacks both sprites. The pulse is placed at the top edge and the bar at the
      // bottom edge.
      this.setBounds(this.posX, this.posY, this.pulse.width3, this.pulse.height3 + this.bar.height3, this.anchor);
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      // nothing is shown during the first second
      if (System.currentTimeMillis() - this.startTime > 1000L) {
         this.pulse.position(this.getMiddleX(), this.getTop(), 17);
         this.bar.position(this.getMiddleX(), this.getBottom(), 33);
         this.pulse.paint(graphics);
         this.bar.paint(graphics);
         // The pulse frame advances on every second paint (tick 0, 1) and cycles through 0..3.
         if (this.pulse.tick < 1) {
            ++this.pulse.tick;
         } else {
            this.pulse.tick = 0;
            if (this.pulse.frame < 3) {
               ++this.pulse.frame;
            } else {
               this.pulse.frame = 0;
            }
         }

         // fill is read as unsigned and grows by 2 per paint, up to 255. It stops once it reaches
         // width3. With an odd width below 255 it ends one pixel past it.
         if ((this.bar.fill & 0xFF) < this.bar.width3) {
            this.bar.fill = (byte)Math.min((this.bar.fill & 0xFF) + 2, 255);
         }

      }
   }

   @Override
   public void onLoaded() {
      if (this.pulse != null) {
         this.pulse.onLoaded();
      }

      if (this.bar != null) {
         this.bar.onLoaded();
      }

   }

   public class PulseSprite extends Widget {
      public GameImage[] frames = new GameImage[4];
      public byte frame;
      public byte tick;

      public PulseSprite() {
         for (int index = 0; index < 4; ++index) {
            // Loads 1.png to 4.png.
            this.frames[index] = this.loadImage(index + 1 + ".png", 43);
         }

         this.setBounds(this.posX, this.posY, this.frames[0].width, this.frames[1].height, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         graphics.drawImageAnchored(this.frames[this.frame], this.getMiddleX(), this.getBottom(), 33);
      }
   }

   public class BarSprite extends Widget {
      public GameImage image;
      public byte fill;

      public BarSprite() {
         this.image = this.loadImage("tiao.png", 43);
         this.setBounds(this.posX, this.posY, this.image.width, this.image.height, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         // The clip width equals fill read as unsigned, with 255 meaning the full width, so only
         // the left fill pixels of the bar show. The clip is then reset to the full screen.
         graphics.setClip(this.getLeft(), this.getTop(), this.fill == -1 ? this.width3 : this.fill & 0xFF, this.height3);
         graphics.drawImageAnchored(this.image, this.getMiddleX(), this.getBottom(), 33);
         graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }
   }
}
