/*
 * Plays a debuff scene: an overlay animation with a sound, then three bone images that each wait a
 * shuffled delay and fall away with growing speed. run steps a two-phase state machine. Phase 0
 * plays the sound once and counts 10 ticks; phase 1 advances each bone through its own states. The
 * overlay animation advances in both phases until it finishes. setX/setY are ignored, so the
 * position is fixed by the constructor. isEnd turns true once all three bones have fallen, whether
 * or not the animation is done.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.sound.SoundManager;
import app3.MathUtils;
import game.GameCanvas;

public class BoneEffect implements EffectConnect, ShowConnect, RunConnect {
   public BoneItem[] bones;

   public byte finishedBones;
   public byte boneCount = 3;
   public int originX;
   public int originY;
   public boolean finished;
   public FrameAnimation anim;
   public byte phase;
   public byte tick;
   public boolean debuffPlayed;

   public BoneEffect(ArchiveReader archive, int x, int y) {
      // Delays start as 0, 5 and 10, each plus randomInRange(0, 2). The array and the three bone
      // slots below assume boneCount stays 3.
      byte[] delays = new byte[3];

      int index;
      for(index = 0; index < this.boneCount; ++index) {
         delays[index] = (byte)(index * 5 + MathUtils.randomInRange(0, 2));
      }

      int last = delays.length - 1;

      // shuffle the fall delays
      for(int round = 0; round < delays.length; ++round) {
         int pick = MathUtils.randomInRange(0, last - round);
         byte picked = delays[pick];

         // Each round removes the picked entry, shifts the later entries left and appends the
         // picked one, so the values are only reordered. For example, [1, 6, 11] with picks 1, 0,
         // 0 becomes [1, 11, 6], then [11, 6, 1], then [6, 1, 11].
         for(int shift = 0; shift < delays.length - pick - 1; ++shift) {
            delays[pick + shift] = delays[pick + shift + 1];
         }

         delays[delays.length - 1] = picked;
      }

      this.bones = new BoneItem[this.boneCount];
      this.bones[0] = new BoneItem(archive.getEntry("bone0.png"), x, y - 28, delays[0]);
      this.bones[1] = new BoneItem(archive.getEntry("bone1.png"), x, y - 31, delays[1]);
      // Bone 2 reuses the bone1 image and is drawn mirrored in paint. BoneItem subtracts half the
      // image width, so the given x becomes the horizontal centre.
      this.bones[2] = new BoneItem(archive.getEntry("bone1.png"), x, y - 31, delays[2]);
      this.anim = new FrameAnimation(archive, "du_c", 14, 2);
      this.originX = x;
      this.originY = y + 10;
      SoundManager.loadSound("/res/music/debuff.wav", "debuff");
   }

   public boolean isEnd() {
      return this.finished;
   }

   public void paint(BitmapGraphics graphics, int viewX, int viewY) {
      BoneItem.draw(this.bones[1], graphics, viewX, viewY);
      BoneItem mirrored = this.bones[2];
      // A bone stops being drawn at state 2, once it has fallen.
      if (mirrored.state < 2) {
         GameCanvas.flipper.drawImage(graphics, mirrored.image, mirrored.x - viewX, mirrored.y - viewY, 1);
      }

      BoneItem.draw(this.bones[0], graphics, viewX, viewY);
      if (!this.anim.finished) {
         graphics.drawImageAnchored(this.anim.frames[this.anim.frame], this.originX - viewX, this.originY - viewY, 3);
      }

   }

   public void run() {
      byte index;
      BoneItem bone;
      switch(this.phase) {
      case 0:
         if (!this.debuffPlayed) {
            this.debuffPlayed = true;
            SoundManager.playSound("debuff", 1);
         }

         ++this.tick;
         if (this.tick >= 10) {
            this.phase = 1;
         }

         if (!this.anim.finished) {
            this.anim.nextFrame();
         }
         break;
      case 1:
         for(index = 0; index < this.boneCount; ++index) {
            bone = this.bones[index];
            switch(bone.state) {
            case 0:
               ++bone.timer;
               // The timer is incremented before the check, so a delay of 0 or 1 starts the fall
               // on the first phase-1 tick.
               if (bone.timer >= bone.delay) {
                  bone.state = 1;
               }
               break;
            case 1:
               // Velocity starts at 0 and grows by 1 each tick. The bone falls 0 + 1 + ... + 10 =
               // 55 px over 11 ticks and then counts as finished.
               bone.y += bone.velocity;
               ++bone.velocity;
               if (bone.velocity > 10) {
                  ++BoneEffect.this.finishedBones;
                  bone.state = 2;
               }
            }
         }

         if (this.finishedBones >= this.boneCount) {
            this.finished = true;
         }

         if (!this.anim.finished) {
            this.anim.nextFrame();
         }
      }

   }

   /**
    * This and the remaining interface methods are inert, including setX, setY and reset.
    */
   @Override
   public void setAnchor(int anchor) {

   }

   @Override
   public int getSortY() {
      return 0;
   }


   @Override
   public void setSortY(int sortY) {

   }

   @Override
   public int getWidth() {
      return 0;
   }

   @Override
   public int getHeight() {
      return 0;
   }

   @Override
   public byte getFrame() {
      return 0;
   }

   @Override
   public void setFrame(byte frame) {

   }

   @Override
   public void setSpeed(int speed) {

   }

   @Override
   public byte getType() {
      return 0;
   }

   @Override
   public void setAddEffect(byte num) {

   }

   @Override
   public void addEffect(byte num) {

   }

   @Override
   public void setTurn(byte turn) {

   }

   @Override
   public void setAngle(int angle) {

   }

   @Override
   public void setRoleDirect(byte dir) {

   }

   public class BoneItem {
      public GameImage image;
      public int x;
      public int y;
      public byte state;
      public byte velocity;
      public byte delay;
      public byte timer;

      public BoneItem(GameImage image, int x, int y, byte delay) {
         this.image = image;
         this.x = x - (this.image.width >> 1);
         this.y = y;
         this.delay = delay;
      }

      public static void draw(BoneItem bone, BitmapGraphics graphics, int viewX, int viewY) {
         if (bone.state < 2) {
            graphics.drawImageAnchored(bone.image, bone.x - viewX, bone.y - viewY, 20);
         }

      }
   }

   @Override
   public void setX(int x) {

   }

   @Override
   public void setY(int y) {

   }

   @Override
   public int getCenterX() {
      return 0;
   }

   @Override
   public int getCenterY() {
      return 0;
   }

   @Override
   public int getX() {
      return 0;
   }

   @Override
   public int getY() {
      return 0;
   }

   @Override
   public void reset() {

   }
}
