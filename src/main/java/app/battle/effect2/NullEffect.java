/*
 * An effect that does nothing and never finishes. Each getter returns zero or false and each other
 * method is empty, so it can fill a slot that needs the three effect interfaces when nothing is to
 * be drawn or run.
 */
package app.battle.effect2;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

import app.graphics.BitmapGraphics;

public class NullEffect implements EffectConnect, ShowConnect, RunConnect {
   public int getHeight() {
      return 0;
   }

   public int getSortY() {
      return 0;
   }

   public int getWidth() {
      return 0;
   }

   public int getX() {
      return 0;
   }

   public int getY() {
      return 0;
   }

   public boolean isEnd() {
      // Always false, so this effect never reports itself as finished.
      return false;
   }

   public void paint(BitmapGraphics g, int offsetX, int offsetY) {
   }

   public void reset() {
   }

   public void run() {
   }

   public void setAddEffect(byte addEffect) {
   }

   public void setAnchor(int anchor) {
   }

   public void setAngle(int angle) {
   }

   public void setFrame(byte frame) {
   }

   public void setRoleDirect(byte direct) {
   }

   public void setSortY(int sortY) {
   }

   public void setSpeed(int speed) {
   }

   public void setTurn(byte turn) {
   }

   public void setX(int x) {
   }

   public void setY(int y) {
   }

   public byte getType() {
      return 0;
   }

   public void addEffect(byte effect) {
   }

   public byte getFrame() {
      return 0;
   }

   public int getCenterX() {
      return 0;
   }

   public int getCenterY() {
      return 0;
   }
}
