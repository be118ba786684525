/*
 * Draws an image at a point after mirroring or rotating it according to a flip code. The code is
 * first turned into a sprite transform number, and that number picks a Canvas scale and rotation
 * about the draw point. The canvas is saved before and restored after, so the transform applies to
 * this bitmap only.
 */
package app.ui2;

import android.graphics.Canvas;

import torleNia.FlipConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sprite3.Sprite;

public class FlipDrawer implements FlipConnect {
   @Override
   public void drawImage(BitmapGraphics g, GameImage img, int x, int y, int flipType) {
      // The Sprite only carries the image, transform and position that the second switch uses.
      Sprite sp = new Sprite(img);
      // Codes without a case, such as 0, 6 or 7, keep transform 0, which the second switch draws
      // unchanged.
      int frame = 0;

      // map the flip code to the sprite transform
      switch(flipType) {
      case 1:
         frame = 2;
         break;
      case 2:
         frame = 5;
         break;
      case 3:
         frame = 7;
         break;
      case 4:
         frame = 3;
         break;
      case 5:
         frame = 1;
         break;
      case 8:
         frame = 6;
         break;
      case 9:
         frame = 4;
      }

      sp.transform = frame;
      sp.x = x;
      sp.y = y;
      Canvas c = g.canvas;
      c.save();
      switch (sp.transform)
      {
          // Canvas applies later calls to drawn points first, so the image is rotated 180 degrees
          // and then mirrored horizontally; a point dx right and dy below (x, y) ends up dx right
          // and dy above it, which is a vertical flip.
          case 1:
              c.scale(-1.0f, 1.0f, sp.x, sp.y);
              c.rotate(180.0f, sp.x, sp.y);
              break;
          case 2:
              c.scale(-1.0f, 1.0f, sp.x, sp.y);
              break;
          case 3:
              c.rotate(180.0f, sp.x, sp.y);
              break;
          case 4:
              c.scale(-1.0f, 1.0f, sp.x, sp.y);
              c.rotate(90.0f, sp.x, sp.y);
              break;
          // Every transform pivots on the top-left corner (x, y), so a 90 degree turn draws the
          // image to the left of x instead of over its unrotated area.
          case 5:
              c.rotate(90.0f, sp.x, sp.y);
              break;
          case 6:
              c.rotate(270.0f, sp.x, sp.y);
              break;
          case 7:
              c.scale(-1.0f, 1.0f, sp.x, sp.y);
              c.rotate(270.0f, sp.x, sp.y);
              break;
          default:
              break;
      }
      c.drawBitmap(sp.image.bitmap, sp.x, sp.y, g.paint);
      c.restore();
   }
}
