/*
 * Shows a text banner above a battle role: a bar fades in, one glyph per character flies in from a
 * diagonal start point, the banner holds, and then everything fades out. The constructor sizes and
 * places a FrameBar from the role, then builds a CharGlyph for each character with a start point,
 * a staggered start delay and an image looked up by character. run() steps a four-state machine
 * that updates the bar and the glyphs, and paint() and paintUnBig() draw them until the last
 * state. The glyphs read offsetX, moveSpeed and bar through their enclosing TextEffect, so they
 * only work as part of the instance that created them.
 */
package app.effect;

import app3.MathUtils;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.RunConnect;
import battle.ShowConnect;
import battle.UnBigConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;
import math.trig.Trig;

public class TextEffect implements EffectConnect, RunConnect, ShowConnect, UnBigConnect {
   public byte state;
   public boolean finished;
   public int timer;
   // entry angles, picked per glyph index
   public int[] angles = new int[]{225, 135, 315, 45};
   // spacing between characters
   public int spacing = 25;
   // move speed for glyph animation
   public int moveSpeed = 20;
   // ticks the text is held before fading out
   public int delay = 10;
   // loader used for loading images
   public ArchiveReader loader;
   // background bar behind the text
   public TextEffect.FrameBar bar;
   // horizontal offset used for centering text
   public int offsetX;
   // one glyph per character
   public TextEffect.CharGlyph[] glyphs;

   public TextEffect(ArchiveReader loader, String text, BattleRoleConnect role) {
      this.loader = loader;
      // The bar is one spacing wider on each side than the text. For a 4-character string it is
      // 25*2 + 25*4 = 150 wide.
      this.bar = this.new FrameBar(loader, role, this.spacing * 2 + this.spacing * text.length());
      // Half the width of the text run, subtracted from every glyph x when drawing. For 4
      // characters it is 100 >> 1 = 50, so glyph target offsets from the bar centre become -50,
      // -25, 0 and 25. For empty text it is 0.
      this.offsetX = text.length() * this.spacing >> 1;
      // base X used for character placement
      int baseX = this.bar.x;
      this.glyphs = new TextEffect.CharGlyph[text.length()];

      for(int index = 0; index < this.glyphs.length; ++index) {
         // target position of the glyph
         int targetX = this.spacing * index + baseX;
         // y baseline for text
         int targetY = this.bar.y + 4;
         // start position, offset by 300 along the glyph's entry angle
         int startX = targetX + Trig.cosScaled(this.angles[index % 4], 300);
         // The angle table has four entries, so index 4 reuses the angle of index 0, index 5 that
         // of index 1, and so on. The start points therefore cycle through the four diagonals.
         int startY = targetY + Trig.sinScaled(this.angles[index % 4], 300);
         // image id of the character (0 = drawn as text)
         int imageId = 0;
         // maps characters to image ids; the image is loaded when id > 0
         switch(text.charAt(index)) {
         case '一':
            imageId = 87;
            break;
         case '专':
            imageId = 53;
            break;
         case '中':
            imageId = 61;
            break;
         case '之':
            imageId = 89;
            break;
         case '乱':
            imageId = 31;
            break;
         case '云':
            imageId = 137;
            break;
         case '仇':
            imageId = 114;
            break;
         case '仪':
            imageId = 134;
            break;
         case '伏':
            imageId = 56;
            break;
         case '位':
            imageId = 43;
            break;
         case '佑':
            imageId = 110;
            break;
         case '偷':
            imageId = 102;
            break;
         case '元':
            imageId = 103;
            break;
         case '全':
            imageId = 79;
            break;
         case '军':
            imageId = 74;
            break;
         case '冰':
            imageId = 1;
            break;
         case '冻':
            imageId = 5;
            break;
         case '净':
            imageId = 96;
            break;
         case '凝':
            imageId = 77;
            break;
         case '击':
            imageId = 21;
            break;
         case '刃':
            imageId = 37;
            break;
         case '利':
            imageId = 28;
            break;
         case '制':
            imageId = 139;
            break;
         case '剑':
            imageId = 23;
            break;
         case '力':
            imageId = 27;
            break;
         case '动':
            imageId = 4;
            break;
         case '势':
            imageId = 81;
            break;
         case '化':
            imageId = 64;
            break;
         case '卫':
            imageId = 42;
            break;
         case '反':
            imageId = 8;
            break;
         case '发':
            imageId = 71;
            break;
         case '合':
            imageId = 62;
            break;
         case '吸':
            imageId = 46;
            break;
         case '咒':
            imageId = 140;
            break;
         case '土':
            imageId = 98;
            break;
         case '圣':
            imageId = 109;
            break;
         case '地':
            imageId = 116;
            break;
         case '垒':
            imageId = 76;
            break;
         case '壁':
            imageId = 69;
            break;
         case '复':
            imageId = 11;
            break;
         case '多':
            imageId = 70;
            break;
         case '大':
            imageId = 115;
            break;
         case '射':
            imageId = 38;
            break;
         case '幻':
            imageId = 15;
            break;
         case '庇':
            imageId = 107;
            break;
         case '式':
            imageId = 127;
            break;
         case '影':
            imageId = 88;
            break;
         case '待':
            imageId = 2;
            break;
         case '御':
            imageId = 49;
            break;
         case '恢':
            imageId = 16;
            break;
         case '战':
            imageId = 60;
            break;
         case '所':
            imageId = 108;
            break;
         case '护':
            imageId = 13;
            break;
         case '掉':
            imageId = 54;
            break;
         case '控':
            imageId = 120;
            break;
         case '搜':
            imageId = 111;
            break;
         case '收':
            imageId = 40;
            break;
         case '攻':
            imageId = 12;
            break;
         case '斗':
            imageId = 55;
            break;
         case '斩':
            imageId = 51;
            break;
         case '昏':
            imageId = 17;
            break;
         case '星':
            imageId = 131;
            break;
         case '晶':
            imageId = 73;
            break;
         case '暗':
            imageId = 100;
            break;
         case '暴':
            imageId = 67;
            break;
         case '术':
            imageId = 129;
            break;
         case '机':
            imageId = 22;
            break;
         case '杀':
            imageId = 101;
            break;
         case '毒':
            imageId = 6;
            break;
         case '水':
            imageId = 97;
            break;
         case '沉':
            imageId = 113;
            break;
         case '泉':
            imageId = 126;
            break;
         case '法':
            imageId = 7;
            break;
         case '注':
            imageId = 52;
            break;
         case '洁':
            imageId = 117;
            break;
         case '活':
            imageId = 19;
            break;
         case '流':
            imageId = 123;
            break;
         case '消':
            imageId = 99;
            break;
         case '混':
            imageId = 18;
            break;
         case '火':
            imageId = 20;
            break;
         case '灵':
            imageId = 30;
            break;
         case '炎':
            imageId = 86;
            break;
         case '烈':
            imageId = 121;
            break;
         case '焰':
            imageId = 47;
            break;
         case '爆':
            imageId = 68;
            break;
         case '物':
            imageId = 45;
            break;
         case '狂':
            imageId = 75;
            break;
         case '狱':
            imageId = 136;
            break;
         case '猛':
            imageId = 124;
            break;
         case '理':
            imageId = 26;
            break;
         case '瓶':
            imageId = 65;
            break;
         case '界':
            imageId = 93;
            break;
         case '疫':
            imageId = 105;
            break;
         case '瘟':
            imageId = 106;
            break;
         case '盾':
            imageId = 95;
            break;
         case '眠':
            imageId = 125;
            break;
         case '眼':
            imageId = 133;
            break;
         case '睡':
            imageId = 41;
            break;
         case '石':
            imageId = 39;
            break;
         case '破':
            imageId = 34;
            break;
         case '祈':
            imageId = 35;
            break;
         case '神':
            imageId = 80;
            break;
         case '祷':
            imageId = 3;
            break;
         case '离':
            imageId = 57;
            break;
         case '移':
            imageId = 48;
            break;
         case '空':
            imageId = 119;
            break;
         case '突':
            imageId = 82;
            break;
         case '窃':
            imageId = 36;
            break;
         case '箭':
            imageId = 72;
            break;
         case '素':
            imageId = 104;
            break;
         case '索':
            imageId = 112;
            break;
         case '红':
            imageId = 63;
            break;
         case '线':
            imageId = 59;
            break;
         case '经':
            imageId = 118;
            break;
         case '结':
            imageId = 92;
            break;
         case '聚':
            imageId = 25;
            break;
         case '能':
            imageId = 33;
            break;
         case '脱':
            imageId = 58;
            break;
         case '舞':
            imageId = 44;
            break;
         case '花':
            imageId = 14;
            break;
         case '苏':
            imageId = 130;
            break;
         case '药':
            imageId = 66;
            break;
         case '蓄':
            imageId = 84;
            break;
         case '虚':
            imageId = 132;
            break;
         case '血':
            imageId = 85;
            break;
         case '裂':
            imageId = 91;
            break;
         case '视':
            imageId = 128;
            break;
         case '诅':
            imageId = 141;
            break;
         case '躁':
            imageId = 138;
            break;
         case '连':
            imageId = 29;
            break;
         case '重':
            imageId = 90;
            break;
         case '量':
            imageId = 94;
            break;
         case '镜':
            imageId = 24;
            break;
         case '防':
            imageId = 9;
            break;
         case '陨':
            imageId = 50;
            break;
         case '雨':
            imageId = 135;
            break;
         case '风':
            imageId = 10;
            break;
         case '魔':
            imageId = 32;
            break;
         case '鲜':
            imageId = 83;
            break;
         case '麟':
            imageId = 122;
            break;
         case '齐':
            imageId = 78;
         }

         TextEffect.CharGlyph[] glyphArray = this.glyphs;
         GameImage image = null;
         // Loading happens once per character position, so a character that appears twice is
         // loaded twice.
         if (imageId > 0) {
            image = TextUtil.loadImageFormatted("char", imageId, ".png", this.loader);
         }

         // glyphs start moving one after another, 3 ticks apart
         int startDelay = index * 3;
         char character = text.charAt(index);
         glyphArray[index] = this.new CharGlyph(startX, startY, startDelay, targetX, targetY, image, character);
      }

   }

   /**
    * finished is set only by run() in state 2, after the bar reports done.
    */
   public boolean isEnd() {
      // true once the bar has faded out
      return this.finished;
   }

   /**
    * States 0, 1 and 2 all draw the bar first and the glyphs on top. State 3 draws nothing, so the
    * banner disappears once it is finished.
    */
   public void paint(BitmapGraphics graphics, int viewX, int viewY) {
      // states 0 to 2 draw the bar and the glyphs
      if (this.state != 0 && this.state != 1) {
         if (this.state == 2) {
            this.bar.draw(graphics, viewX, viewY);

            for(int i = 0; i < this.glyphs.length; ++i) {
               this.glyphs[i].draw(graphics, viewX, viewY);
            }
         }
      } else {
         this.bar.draw(graphics, viewX, viewY);

         for(int i = 0; i < this.glyphs.length; ++i) {
            this.glyphs[i].draw(graphics, viewX, viewY);
         }
      }

   }

   /**
    * The state handling matches paint(). The shift is added after scaling, inside the bar and
    * glyph helpers.
    */
   public void paintUnBig(BitmapGraphics graphics, int shiftX, int shiftY, float scaleX, float scaleY) {
      // scaled paint has the same branches
      if (this.state != 0 && this.state != 1) {
         if (this.state == 2) {
            this.bar.drawScaled(graphics, shiftX, shiftY, scaleX, scaleY);

            for(int i = 0; i < this.glyphs.length; ++i) {
               this.glyphs[i].drawScaled(graphics, shiftX, shiftY, scaleX, scaleY);
            }
         }
      } else {
         this.bar.drawScaled(graphics, shiftX, shiftY, scaleX, scaleY);

         for(int i = 0; i < this.glyphs.length; ++i) {
            this.glyphs[i].drawScaled(graphics, shiftX, shiftY, scaleX, scaleY);
         }
      }

   }

   public byte getFrame() {
      return 0;
   }

   public byte getType() {
      return 0;
   }

   public int getX() {
      return 0;
   }

   public int getY() {
      return 0;
   }

   public int getHeight() {
      return 0;
   }

   public int getWidth() {
      return 0;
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

   public void setSortY(int sortY) {
   }

   public int getSortY() {
      return 0;
   }

   public void setSpeed(int speed) {
   }

   public void setX(int x) {
   }

   public void setY(int y) {
   }

   public int getCenterX() {
      return 0;
   }

   public int getCenterY() {
      return 0;
   }

   public void reset() {
   }

   public void setFrame(byte frame) {
   }

   public void setTurn(byte turn) {
   }

   /**
    * Each state advances only by run(). paint() does not change state, so nothing animates unless
    * run() is called each tick.
    */
   public void run() {
      // state 0: glyphs fly in, 1: hold, 2: fade out, 3: done
      if (this.state == 0) {
         // The bar keeps fading in during states 0 and 1. From 1 in steps of 20 it reaches the 255
         // cap on the 13th update.
         this.bar.update();
         int arrived = 0;

         for(int i = 0; i < this.glyphs.length; ++i) {
            this.glyphs[i].update();
            if (this.glyphs[i].state == 2) {
               ++arrived;
            }
         }

         // Every glyph must report state 2 in the same pass. With empty text, arrived is 0 and 0
         // >= 0, so the effect moves to the hold state on its first tick.
         if (arrived >= this.glyphs.length) {
            this.state = 1;
         }
      } else if (this.state == 1) {
         this.bar.update();
         // timer compared to delay
         ++this.timer;
         if (this.timer >= this.delay) {
            this.state = 2;
            // This switches the bar to fade-out. Every glyph starts its own fade from full alpha,
            // and state 3 makes draw() use the alpha-masked pixel path.
            this.bar.state = 1;

            for(int i = 0; i < this.glyphs.length; ++i) {
               this.glyphs[i].alpha = 255;
               this.glyphs[i].state = 3;
            }
         }
      } else if (this.state == 2) {
         // If the bar had reached 255, it drops to its floor of 1 on the 13th update (255 - 20*13
         // = -5). That is the same update on which the glyph alphas, also falling by 20 from 255,
         // clamp to 0.
         this.bar.update();

         for(int i = 0; i < this.glyphs.length; ++i) {
            this.glyphs[i].update();
         }

         // The effect ends when the bar's fade ends, not when the glyphs' fade ends; in the common
         // case shown above both finish together.
         if (this.bar.done) {
            this.finished = true;
            this.state = 3;
         }
      }

   }

   /**
    * An inner class, not a static one: every glyph reads offsetX, moveSpeed and bar from the
    * TextEffect that built it.
    */
   public class CharGlyph {
      public int curX;
      public int curY;
      public int targetX;
      public int targetY;
      /**
       * 0 waits for delay, 1 moves toward the target, 2 has arrived, 3 fades. update() has no case
       * for 2, so an arrived glyph stays still.
       */
      public byte state;
      // increments until delay in state 0
      public int timer;
      // delay threshold for animation start
      public int delay;
      /**
       * Recomputed on every moving tick from the current position.
       */
      public int direction;
      // image of the character, null when drawn as text
      public GameImage sprite;
      // glyph alpha used while fading out
      public int alpha;
      // char used for fallback drawing
      public char character;

      public CharGlyph(int curX, int curY, int delay, int targetX, int targetY, GameImage sprite, char character) {
         this.state = 0;
         this.curX = curX;
         this.curY = curY;
         this.delay = delay;
         this.targetX = targetX;
         this.targetY = targetY;
         this.sprite = sprite;
         this.character = character;
      }

      /**
       * All three paths shift x left by the outer offsetX. Glyphs drawn as a character take no
       * part in the alpha fade.
       */
      public void draw(BitmapGraphics graphics, int viewX, int viewY) {
         if (this.sprite != null) {
            // uses the loaded image when present
            if (this.state < 3) {
               graphics.drawImageAnchored(this.sprite, this.curX - TextEffect.this.offsetX - viewX, this.curY - viewY, 20);
            } else {
               // pixel-based fade using alpha when state >= 3
               graphics.drawPixels(MathUtils.applyAlphaMask(this.sprite, this.alpha), 0, this.sprite.width, this.curX - TextEffect.this.offsetX - viewX, this.curY - viewY, this.sprite.width, this.sprite.height, true);
            }
         } else {
            // falls back to drawChar when no image is available
            graphics.drawChar(this.character, this.curX - TextEffect.this.offsetX - viewX, this.curY - viewY, 20);
         }

      }

      public void drawScaled(BitmapGraphics graphics, int shiftX, int shiftY, float scaleX, float scaleY) {
         // Example: with bar.x 200, curX 175, offsetX 50, scaleX 0.5 and shiftX 0, x = 100 + (-25)
         // - 50 = 25. The y value, unlike x, is scaled as a whole position.
         if (this.sprite != null) {
            // only the bar's centre x is scaled, the glyph keeps its distance to it
            if (this.state < 3) {
               graphics.drawImageAnchored(this.sprite, (int)((float)TextEffect.this.bar.x * scaleX + (float)(this.curX - TextEffect.this.bar.x) - (float)TextEffect.this.offsetX + (float)shiftX), (int)((float)this.curY * scaleY + (float)shiftY), 20);
            } else {
               graphics.drawPixels(MathUtils.applyAlphaMask(this.sprite, this.alpha), 0, this.sprite.width, (int)((float)TextEffect.this.bar.x * scaleX + (float)(this.curX - TextEffect.this.bar.x) - (float)TextEffect.this.offsetX + (float)shiftX), (int)((float)this.curY * scaleY + (float)shiftY), this.sprite.width, this.sprite.height, true);
            }
         } else {
            graphics.drawChar(this.character, (int)((float)TextEffect.this.bar.x * scaleX + (float)(this.curX - TextEffect.this.bar.x) - (float)TextEffect.this.offsetX + (float)shiftX), (int)((float)this.curY * scaleY + (float)shiftY), 20);
         }

      }

      /**
       * Called by the outer run() in states 0 and 2. In state 1 the outer run() sets alpha and
       * state directly instead.
       */
      public void update() {
         switch(this.state) {
         case 0:
            // increments timer, starts moving when reaching delay
            ++this.timer;
            if (this.timer >= this.delay) {
               this.state = 1;
            }
            break;
         case 1:
            // moves toward the target using Trig.angleBetween and cosScaled/sinScaled
            this.direction = Trig.angleBetween(this.targetX, this.targetY, this.curX, this.curY);
            // Each axis snaps to its target on its own once it is within moveSpeed (20). For
            // example, a glyph 30 away steps once and then lands exactly, which the equality check
            // below needs.
            if (Math.abs(this.targetX - this.curX) > TextEffect.this.moveSpeed) {
               this.curX -= Trig.cosScaled(this.direction, TextEffect.this.moveSpeed);
            } else {
               this.curX = this.targetX;
            }

            if (Math.abs(this.targetY - this.curY) > TextEffect.this.moveSpeed) {
               this.curY -= Trig.sinScaled(this.direction, TextEffect.this.moveSpeed);
            } else {
               this.curY = this.targetY;
            }

            // The outer run() counts glyphs in state 2 to decide when the fly-in is over.
            if (this.curX == this.targetX && this.curY == this.targetY) {
               this.state = 2;
            }
            break;
         case 3:
            // No floor check is needed for draw, since the value is clamped to 0 right here. From
            // 255 it reaches 0 after 13 updates.
            this.alpha -= 20;
            if (this.alpha < 0) {
               this.alpha = 0;
            }
         }

      }
   }

   public class FrameBar {
      public int x;
      public int y;
      // alpha used for fading in/out
      public int alpha;
      public int width;
      public RepeatedBar sprite;
      public byte state;
      public boolean done;
      // fade speed
      public int fadeStep;

      public FrameBar(ArchiveReader loader, BattleRoleConnect role, int width) {
         // Fading starts from 1, the same floor that fade-out stops at, rather than from 0.
         this.alpha = 1;
         this.fadeStep = 20;
         this.width = width;
         // The role's horizontal centre. draw() subtracts half the width, so the bar is centred
         // over the role.
         this.x = role.getX() + (role.getWidth() >> 1);
         // y offset relative to the role
         this.y = role.getY() - 35;
         // left, middle and right parts of the bar
         ImageSlice left = new ImageSlice(loader.getEntry("frameLeft1.png"));
         ImageSlice middle = new ImageSlice(loader.getEntry("frameMiddle1.png"));
         ImageSlice right = new ImageSlice(loader.getEntry("frameRight1.png"));
         this.sprite = new RepeatedBar(left, middle, right, width);
      }

      public void draw(BitmapGraphics graphics, int viewX, int viewY) {
         // Only draw() checks sprite for null. drawScaled() calls it unconditionally.
         if (this.sprite != null) {
            // draws the bar with alpha transparency
            this.sprite.draw(graphics, this.x - (this.width >> 1) - viewX, this.y - viewY, this.alpha);
         }

      }

      public void drawScaled(BitmapGraphics graphics, int shiftX, int shiftY, float scaleX, float scaleY) {
         // Only the centre x and the y are scaled. Half the width is subtracted unscaled, so the
         // bar keeps its width and stays centred on the scaled centre.
         this.sprite.draw(graphics, (int)(scaleX * (float)this.x - (float)(this.width >> 1) + (float)shiftX), (int)((float)this.y * scaleY + (float)shiftY), this.alpha);
      }

      public void update() {
         // state 0 fades in, state 1 fades out
         switch(this.state) {
         case 0:
            this.alpha += this.fadeStep;
            // The value can overshoot before the clamp: 241 + 20 = 261, which becomes 255.
            if (this.alpha >= 255) {
               this.alpha = 255;
            }
            break;
         case 1:
            this.alpha -= this.fadeStep;
            // done is the signal the outer run() waits for in state 2. State 2 has no case here,
            // so further updates leave alpha at 1.
            if (this.alpha <= 1) {
               this.alpha = 1;
               // faded out: set state 2 and mark done
               this.state = 2;
               this.done = true;
            }
         }

      }
   }
}
