package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import game.ui.ImageCache;

/**
 * Status icon for type 22. It never ends by itself and draws wherever setX/setY last put it.
 */
public class PoisonEffect implements EffectConnect, ShowConnect, RunConnect {
   public GameImage stateIcon = ImageCache.acquireImage("stateframe.png", 22);
   public GameImage poisonIcon;
   public byte frame;
   // value passed to the draw helper per animation frame
   public int[] frameOrder = new int[]{3, 4};
   // stored position used in paint for both the state icon and the poison icon
   public int posX;
   public int posY;

   public PoisonEffect() {
      this.poisonIcon = ImageCache.acquireImage("zhongdu.png", 22);
   }

   public byte getFrame() {
      return 0;
   }

   public byte getType() {
      return 22;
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
    * Always false. Removal has to come from outside.
    */
   public boolean isEnd() {
      return false;
   }

   public void paint(BitmapGraphics graphics, int viewX, int viewY) {
      // state icon at (posX, posY), adjusted by the view
      graphics.drawImageAnchored(this.stateIcon, this.posX - viewX, this.posY - viewY, 20);
      // poison icon drawn 5 px to the right, animated via frameOrder
      TextUtil.drawWithOffset(this.posY, this.frameOrder[this.frame], viewY, graphics, this.poisonIcon, this.posX + 5 - viewX, 20);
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
      // increments frame and wraps at > 1
      ++this.frame;
      // Alternates 0, 1 every tick, so each frameOrder value lasts one tick.
      if (this.frame > 1) {
         this.frame = 0;
      }
   }
}
