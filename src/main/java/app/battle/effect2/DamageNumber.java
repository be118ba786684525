/*
 * Shows a number that rises from its start point and applies its value to a battle role. The
 * constructor picks a digit strip by colour and measures one digit cell. On its first tick, run
 * changes HP or MP on the target, or moves HP between two roles. Every tick, run lifts the number
 * by speed until it passes limitY, and then isEnd reports true. paint cuts each digit out of the
 * strip with a clip rectangle, and setY moves the start and the end line together.
 */
package app.battle.effect2;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import app.ui2.ArchiveReader;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;

public class DamageNumber implements EffectConnect, ShowConnect, RunConnect {
   public int value;
   public byte effectType;
   public int limitY;
   public BattleRoleConnect target;
   public BattleRoleConnect secondTarget;
   public String text;
   public boolean ended;
   public int x;
   public int y;
   public int offsetY;
   public GameImage digitImage;
   public int digitWidth;
   public int digitHeight;
   public int speed = 2;
   public boolean applied = false;

   public DamageNumber(ArchiveReader archiveReader, int value, int x, int y, int limitY, BattleRoleConnect target, byte effectType, int color, int speed) {
      this.value = value;
      this.x = x;
      this.y = y;
      this.limitY = limitY;
      this.target = target;
      this.effectType = effectType;
      // Holds the rise distance so setY can move the end line with the start; for example y=200
      // and limitY=150 store 50.
      this.offsetY = y - limitY;
      this.speed = speed;
      // Colours 0 to 3 pick one strip each, and any other value falls back to the same strip as
      // colour 0.
      switch(color) {
      case 0:
         this.digitImage = archiveReader.getEntry("number.png");
         break;
      case 1:
         this.digitImage = archiveReader.getEntry("numbergreen.png");
         break;
      case 2:
         this.digitImage = archiveReader.getEntry("numberblue.png");
         break;
      case 3:
         this.digitImage = archiveReader.getEntry("numberjin.png");
         break;
      default:
         this.digitImage = archiveReader.getEntry("number.png");
      }

      // The digit strip holds 0-9 side by side
      this.digitWidth = this.digitImage.width / 10;
      // Integer division drops any remainder, so a 125-pixel strip gives 12-pixel cells.
      this.digitHeight = this.digitImage.height;
   }

   /**
    * This constructor is needed when effectType is 2, because run then calls upHp on secondTarget,
    * which only this constructor assigns.
    */
   public DamageNumber(ArchiveReader archiveReader, int value, int x, int y, int limitY, BattleRoleConnect target, BattleRoleConnect secondTarget, byte effectType, int color, int speed) {
      this(archiveReader, value, x, y, limitY, target, effectType, color, speed);
      this.secondTarget = secondTarget;
   }

   public void addEffect(byte effect) {
   }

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
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public boolean isEnd() {
      return this.ended;
   }

   public void paint(BitmapGraphics g, int offsetX, int offsetY) {
      // The text is rebuilt from value on every paint, so a change to the public value shows on
      // the next frame.
      this.text = String.valueOf(this.value);
      int index = 0;
      // Centres the digits on x; for example x=100, value 345 and 10-pixel cells give startX=85.
      int startX = this.x - this.digitWidth * this.text.length() / 2;

      while(index < this.text.length()) {
         g.setClip(startX + this.digitWidth * index - offsetX, this.y - offsetY, this.digitWidth, this.digitHeight);
         // The strip is shifted left by digit times cell width, so that digit's cell sits under
         // the clip; digit 4 in a cell starting at 95 draws the strip at 55.
         g.drawImageAnchored(this.digitImage, startX + this.digitWidth * index - Integer.parseInt(String.valueOf(this.text.charAt(index))) * this.digitWidth - offsetX, this.y - offsetY, 20);
         ++index;
      }

      // Restores a full-screen clip so that later drawing is not confined to the last digit cell.
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   public void reset() {
   }

   public void run() {
      // The applied flag makes the stat change happen exactly once, on the first tick, however
      // long the number keeps rising.
      if(!this.applied) {
         this.applied = true;
         switch(this.effectType) {
         case 0:
            this.target.upHp(this.value);
            break;
         case 1:
            this.target.upMp(this.value);
            break;
         case 2:
            this.target.upHp(this.value);
            this.secondTarget.upHp(-this.value);
         }
      }

      this.y -= this.speed;
      // With y=200, limitY=150 and speed 2, y reaches 150 after 25 ticks, which is not below the
      // limit, so the effect ends on tick 26 at y=148.
      if(this.y < this.limitY) {
         this.ended = true;
      }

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
      this.speed = speed;
   }

   public void setTurn(byte turn) {
   }

   public void setX(int x) {
      this.x = x;
   }

   public void setY(int y) {
      // Keeps the rise distance from the constructor, so the number still travels offsetY pixels
      // from the new start.
      this.limitY = y - this.offsetY;
      this.y = y;
   }

   public byte getType() {
      return 0;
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
