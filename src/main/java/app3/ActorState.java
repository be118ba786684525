/*
 * Holds one actor's position, size and animation settings. The constructor stores the given
 * geometry, builds an AnimFrames from the image, and sets frame delay to 15, step size to 1 and
 * step count to 3.
 */
package app3;

import app.graphics.GameImage;

public class ActorState
{
  public int width;
  public byte mode;
  public byte kind;
  public byte hold;
  public int x;
  public int y;
  public int depth;
  public int height;
  public AnimFrames animation;
  public byte frameDelay;
  public byte stepSize;
  public byte stepCount;
  public byte lock;
  public boolean isVisible;

  public ActorState(int x, int y, int width, int height, int depth, GameImage image)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = -5;
    this.height = height;
    this.depth = depth;
    this.animation = new AnimFrames(image);
    this.frameDelay = 15;
    this.stepSize = 1;
    this.stepCount = 3;
  }
}
