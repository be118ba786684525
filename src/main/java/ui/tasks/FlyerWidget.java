/*
 * Draws a two-frame sprite that bobs up and down. Each paint places the inner sprite at the widget
 * centre shifted by offsetY, draws it, and then advances two counters. The image moves to the next
 * frame after frameDelay+1 paints, and offsetY moves one pixel after maxTimer+1 paints, reversing
 * direction at plus or minus cycleLimit.
 */
package ui.tasks;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class FlyerWidget extends Widget {

  public FlyerSprite sprite;

  public byte maxTimer;

  public byte frameTimer;

  public byte cycleLimit;

  public byte offsetY;

  public boolean movingDown;

  public FlyerWidget(GameImage[] frames, int maxTimer, int cycleLimit,
      int frameDelay) {
    this.maxTimer = (byte) maxTimer;
    this.cycleLimit = (byte) cycleLimit;
    this.sprite = new FlyerSprite(frames, frameDelay);
    // The bounds are taken from frames[1], so the array needs at least two images.
    setBounds(0, 0, frames[1].width, frames[1].height, 20);
  }

  @Override
  public void paint(BitmapGraphics g) {
    sprite.position(getMiddleX(), getMiddleY() + offsetY, 3);
    sprite.paint(g);

    // Advance the sprite's animation frame
    if (sprite.frameIndex < sprite.frameDelay) {
      sprite.frameIndex = (byte) (sprite.frameIndex + 1);
    } else {
      sprite.frameIndex = 0;
      sprite.frameCursor = (byte) (sprite.frameCursor + 1);
      if (sprite.frameCursor >= sprite.frameCount) {
        sprite.frameCursor = 0;
      }
    }

    // With maxTimer 3 and cycleLimit 2, offsetY walks 0, -1, -2 and then back up to 2, one step
    // every four paints, and one extra paint is spent on each reversal.
    if (movingDown) {
      if (offsetY < cycleLimit) {
        if (frameTimer < maxTimer) {
          frameTimer = (byte) (frameTimer + 1);
        } else {
          frameTimer = 0;
          offsetY = (byte) (offsetY + 1);
        }
      } else {
        movingDown = !movingDown;
        frameTimer = 0;
      }
    } else {
      if (offsetY > -cycleLimit) {
        if (frameTimer < maxTimer) {
          frameTimer = (byte) (frameTimer + 1);
        } else {
          frameTimer = 0;
          offsetY = (byte) (offsetY - 1);
        }
      } else {
        movingDown = !movingDown;
        frameTimer = 0;
      }
    }
  }

  public class FlyerSprite extends Widget {

    public GameImage[] frames;

    public byte frameCount;

    public byte frameIndex;

    public byte frameDelay;

    public byte frameCursor;

    public FlyerSprite(GameImage[] frames, int delay) {
      this.frames = frames;
      this.frameDelay = (byte) delay;
      this.frameCount = (byte) frames.length;
      setBounds(0, 0, frames[0].width, frames[0].height, 3);
    }

    @Override
    public void paint(BitmapGraphics g) {
      // frameCursor is wrapped by the outer paint when it reaches frameCount, which keeps this
      // index inside the array.
      GameImage frame = frames[frameCursor];

      g.drawImageAnchored(frame, getMiddleX(), getBottom(), 33);
    }
  }

}
