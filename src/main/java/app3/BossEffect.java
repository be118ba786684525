/*
 * Animates a looping effect under a role from eight images, bosseffect0 to bosseffect7. run
 * advances one frame every third call and wraps to frame 0 after the last. paint draws the current
 * frame at the role's screen center x, 15 pixels above its bottom. finish always returns false, so
 * the effect never ends by itself.
 */
package app3;

import HD.battle.effect.connect.RoleEffectConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.ImageCache;

public class BossEffect implements RoleEffectConnect
{
  public GameImage[] frames;
  public byte frameTick;
  public byte frameIndex;

  public BossEffect()
  {
    this.frames = new GameImage[8];
    for (byte i = 0; i < this.frames.length; i = (byte)(i + 1))
      this.frames[i] = ImageCache.acquireImage("bosseffect" + i + ".png", 38);
  }

  @Override
  public void paint(BitmapGraphics g, BattleRoleSprite role)
  {
    GameImage frame = this.frames[this.frameIndex];
    g.drawImageAnchored(frame, 
      role.getScreenCenterX(), 
      role.getScreenY() + role.getHeight() - 15, 3);
  }

  @Override
  public void run()
  {
    // The tick counts 0, 1, 2; on the third call it resets and the frame advances.
    if (this.frameTick < 2)
      this.frameTick = (byte)(this.frameTick + 1);
    else {
      this.frameTick = 0;
      if (this.frameIndex < this.frames.length - 1)
        this.frameIndex = (byte)(this.frameIndex + 1);
      else if (this.frameIndex >= this.frames.length - 1)
        this.frameIndex = 0;
    }
  }

  @Override
  public boolean finish()
  {
    return false;
  }
}
