/*
 * Draws a button by compositing a frame image, an optional glow and an icon onto an offscreen
 * bitmap, then drawing that bitmap through a scaling matrix centered on the button. The bitmap is
 * redrawn on every paint and its canvas is cleared afterwards. The button's bounds are the bitmap
 * size less 24 px, scaled by the current factors.
 */
package app.prop.ui;

import android.graphics.Matrix;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import game.ui.ImageCache;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;

public abstract class FrameButton3 extends ActionButton {
   public TransformedImageItem upSprite;
   public TransformedImageItem lightSprite;
   public GameImage image;
   public GameImage lightImage;
   public BitmapGraphics canvas;
   public Matrix matrix;
   /**
    * Set through setSelected; it draws the glow the same way a press does.
    */
   public boolean highlighted;
   public float scaleX = 1.0F;
   public float scaleY = 1.0F;

   public FrameButton3() {
      this(ImageCache.acquireImage("frame_button4.png", 5), ImageCache.acquireImage("frame_button4_light.png", 5));
   }

   public void setScale(float scaleX, float scaleY) {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.matrix.setScale(scaleX, scaleY);
      // The bounds shrink the image by 24 px before scaling. For example, a 200 by 80 image at
      // scale 1.5 gives 264 by 84.
      this.setBounds(this.posX, this.posY, (int)((float)(this.image.width - 24) * scaleX), (int)((float)(this.image.height - 24) * scaleY), this.anchor);
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      BitmapGraphics canvas = this.canvas;
      GameImage image = this.image;
      // The frame is centered in the offscreen canvas using half the image size, so its placement
      // does not depend on where the button is on screen.
      this.upSprite.position(image.width >> 1, image.height >> 1, 3);
      if (this.pressed || this.highlighted) {
         canvas.drawImageAnchored(this.lightImage, this.upSprite.getMiddleX() - 2, this.upSprite.getMiddleY(), 3);
      }

      this.upSprite.paint(canvas);
      this.lightSprite.position(this.upSprite.getMiddleX(), this.upSprite.getMiddleY(), 3);
      this.lightSprite.paint(canvas);
      // The whole scaled bitmap is centered on the button's middle. Because the bounds are 24
      // scaled px smaller, the bitmap overhangs them by 12 px on each side at scale 1.
      int x = this.getMiddleX() - ((int)((float)this.image.width * this.scaleX) >> 1);
      int y = this.getMiddleY() - ((int)((float)this.image.height * this.scaleY) >> 1);
      if (!this.pressed) {
         graphics.translate(x, y);
         graphics.drawImageWithMatrix(this.image, this.matrix);
         graphics.translate(-x, -y);
      } else {
         // When pressed, the drawing shifts 1 px right and down.
         graphics.translate(x + 1, y + 1);
         graphics.drawImageWithMatrix(this.image, this.matrix);
         graphics.translate(-x - 1, -y - 1);
      }

      // Clearing after the draw lets the next paint start from an empty canvas.
      this.canvas.clear();
   }

   public FrameButton3(GameImage upImage, GameImage lightImage) {
      this.upSprite = new TransformedImageItem(upImage, 0, 0, 20);
      this.lightImage = lightImage;
      // createIcon is called during construction, before subclass fields are set, so overrides must
      // not depend on them.
      this.lightSprite = new TransformedImageItem(this.createIcon());
      this.image = GameMain.createBitmapImage(upImage.width, upImage.height);
      this.canvas = this.image.onLoaded();
      this.matrix = new Matrix();
      // Field initializers have already set scaleX and scaleY to 1 at this point, so a new button
      // starts unscaled until setScale is called.
      this.matrix.setScale(this.scaleX, this.scaleY);
      this.setBounds(this.posX, this.posY, (int)((float)(this.image.width - 24) * this.scaleX), (int)((float)(this.image.height - 24) * this.scaleY), this.anchor);
   }

   public abstract GameImage createIcon();

   @Override
   public void setSelected(boolean selected) {
      this.highlighted = selected;
   }
}
