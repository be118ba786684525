/*
 * Draws the current frame of an Animation at the draw point and advances the animation on tick;
 * while the animation's state is 2 nothing is drawn.
 */
package app.sprite.render;

import app.graphics.BitmapGraphics;
import app.sprite2.Animation;
import app.sprite2.SpriteFrame;
import game.sprite.Body;
import game.GameCanvas;

public class ItemAnimationSprite extends Body {
  public Animation player;
  
  public ItemAnimationSprite(final Animation player) {
    this.player = player;
  }
  
  @Override
  public void drawFrame(final BitmapGraphics g, final int ox, final int oy, final int frame) {
    if (this.player.state != 2) {
      final SpriteFrame sf = this.player.frames[this.player.current];
      try {
        // With no requested transform and an unflipped frame the image is drawn directly at its
        // offset; every other case goes through the flipper with the frame's offsetX(20) and
        // offsetY(20) added.
        if (frame == 0) {
          if (sf.flip == 0) {
            g.drawImageAnchored(sf.image, sf.offsetX + ox, sf.offsetY + oy, 20);
          }
          else {
            GameCanvas.flipper.drawImage(g, sf.image, sf.offsetX + ox + sf.offsetX(20), sf.offsetY + oy + sf.offsetY(20), sf.flip);
          }
        }
        else {
          int transform = frame;
          // Combine the frame's own flip with the requested one
          if (sf.flip != 0) {
            final byte orientation = sf.decodeFlip(sf.flip);
            // Example: decoded values 1 and 2 give combined 3 and degree 8, so an odd frame yields
            // transform 9; combined 0 leaves only the low bit of frame.
            final int combined = (sf.decodeFlip(frame) + orientation) % 4;
            final int degree = combined > 0 ? 1 << combined : 0;
            transform = (frame & 0x1) ^ degree;
          }
          GameCanvas.flipper.drawImage(g, sf.image, sf.offsetX + ox + sf.offsetX(20), sf.offsetY + oy + sf.offsetY(20), transform);
        }
      }
      catch (Exception ex) {}
    }
  }
  
  @Override
  public int getHeight() {
    return 0;
  }
  
  @Override
  public int getWidth() {
    return 0;
  }
  
  @Override
  public void tick() {
    this.player.update();
  }
}
