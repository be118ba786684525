/*
 * Treats an image as four equal-width frames and sets a frame speed of 4. For example, a
 * 128-pixel-wide image gives 32-pixel frames.
 */
package app3;

import app.graphics.GameImage;

public class AnimFrames
{
  public GameImage image;
  public int frameWidth;
  public byte frameSpeed;
  public byte frameTimer;
  public byte frameIndex;

  public AnimFrames(GameImage image)
  {
    this.image = image;
    this.frameWidth = (image.width / 4);
    this.frameSpeed = 4;
  }
}
