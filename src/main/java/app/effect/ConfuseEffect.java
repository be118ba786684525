/*
 * A confusion status marker that paints a shared state icon at a settable position and, beside it,
 * a three-frame image loop nudged by per-frame offsets. run() advances frameIndex on a tick
 * counter, and paint() reads frameIndex to pick both the image and its offset row, so the two stay
 * in step. Apart from position, the interface methods are empty or return 0, and isEnd() is always
 * false, so the effect never signals its own end.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import game.ui.ImageCache;

public class ConfuseEffect implements EffectConnect, ShowConnect, RunConnect {
   public int posX;
   public int posY;
   public GameImage stateIcon = ImageCache.acquireImage("stateframe.png", 22);
   public byte frameCount;
   public int timer;
   public int frameDelay;
   public GameImage[] frames;
   public byte frameIndex;
   // per-frame offsets: the first is added to x, the second is passed to the draw helper
   public byte[][] offsets;

   public ConfuseEffect() {
      // Each of the frameCount frames needs a row here, because paint indexes offsets by the same
      // frameIndex as frames. Frames 0 and 1 share {4, 3}, and the last frame uses {2, 2}.
      byte[][] frameOffsets = new byte[][]{{4, 3}, {4, 3}, {2, 2}};
      this.offsets = frameOffsets;
      this.frameDelay = 5;
      this.frameCount = 3;
      // The array length comes from frameCount, and run() wraps frameIndex at frameCount, so the
      // index stays valid for both frames and offsets.
      this.frames = new GameImage[this.frameCount];

      for(int i = 0; i < this.frameCount; ++i) {
         // loads the per-frame hunluan images
         this.frames[i] = ImageCache.acquireImage("hunluan" + i + ".png", 22);
      }

   }

   public byte getFrame() {
      return 0;
   }

   public byte getType() {
      // Fixed type code for this effect. PoisonEffect returns 22.
      return 25;
   }

   public int getX() {
      return this.posX;
   }

   public int getY() {
      return this.posY;
   }

   public int getHeight() {
      return 0;
   }

   public int getWidth() {
      return 0;
   }

   /**
    * This effect has no end condition of its own.
    */
   public boolean isEnd() {
      return false;
   }

   /**
    * Both draws use anchor 20. The x offset from offsets is added here, while the y offset goes to
    * the helper together with posY and viewY.
    */
   public void paint(BitmapGraphics graphics, int viewX, int viewY) {
      // state icon at (posX, posY), adjusted by the view
      graphics.drawImageAnchored(this.stateIcon, this.posX - viewX, this.posY - viewY, 20);
      // current frame image drawn with offsets[frameIndex]
      TextUtil.drawWithOffset(this.posY, this.offsets[this.frameIndex][1], viewY, graphics, this.frames[this.frameIndex], this.posX + this.offsets[this.frameIndex][0] - viewX, 20);
   }

   public void setAddEffect(byte addEffect) {
   }

   public void addEffect(byte effect) {
   }

   public void setAnchor(int anchor) {
   }

   public void setAngle(int angle) {
   }

   public void setRoleDirect(byte direct) {
   }

   public void setTurn(byte turn) {
   }

   public void setFrame(byte frame) {
   }

   public void reset() {
   }

   public void setSortY(int sortY) {
   }

   public int getSortY() {
      return 0;
   }

   public void setSpeed(int speed) {
   }

   /**
    * Position changes only through setX and setY, and paint reads it directly.
    */
   public void setX(int x) {
      this.posX = x;
   }

   public void setY(int y) {
      this.posY = y;
   }

   public int getCenterX() {
      return 0;
   }

   public int getCenterY() {
      return 0;
   }

   public void run() {
      // advances the frame every frameDelay + 1 ticks
      ++this.timer;
      // With frameDelay 5, the timer counts 1 to 6 and switches frame on the sixth call. A full
      // three-frame cycle therefore takes 18 run calls.
      if (this.timer > this.frameDelay) {
         this.timer = 0;
         // wraps frameIndex to 0 at frameCount
         ++this.frameIndex;
         if (this.frameIndex >= this.frameCount) {
            this.frameIndex = 0;
         }
      }

   }
}
