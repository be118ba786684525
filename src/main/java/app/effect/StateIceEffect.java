/*
 * Draws a static frozen-state marker: the shared state-frame image with the `shihua` image drawn
 * at a small fixed offset, both placed at `x`,`y`, which callers set. `run` does nothing and
 * `isEnd` is always false, so the marker stays until its owner removes it; `getType` reports 24.
 */
package app.effect;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import game.ui.ImageCache;

public class StateIceEffect implements EffectConnect, ShowConnect, RunConnect {
  public int x = 0;
  public int y = 0;
  public GameImage stateFrame = null;
  public GameImage frozenFrame = null;
  
  public StateIceEffect() {
    this.stateFrame = ImageCache.acquireImage("stateframe.png", 22);
    this.frozenFrame = ImageCache.acquireImage("shihua.png", 22);
  }
  
  public void addEffect(byte effect) {}
  
  public int getCenterX() {
    return 0;
  }
  
  public int getCenterY() {
    return 0;
  }
  
  public byte getFrame() {
    return 0;
  }
  
  public int getHeight() {
    return 0;
  }
  
  public int getSortY() {
    return 0;
  }
  
  public byte getType() {
    return 24;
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
    return false;
  }
  
  public void paint(BitmapGraphics graphics, int viewX, int viewY) {
    graphics.drawImageAnchored(this.stateFrame, this.x - viewX, this.y - viewY, 20);
    
    // The overlay is drawn 4 px right of `x`, and 3 is passed as the vertical offset to
    // `TextUtil.drawWithOffset`, with anchor 20 as for the base frame.
    TextUtil.drawWithOffset(this.y, 3, viewY, graphics, this.frozenFrame, this.x + 4 - viewX, 20);
  }
  
  public void reset() {}
  
  public void run() {}
  
  public void setAddEffect(byte effect) {}
  
  public void setAnchor(int anchor) {}
  
  public void setAngle(int angle) {}
  
  public void setFrame(byte frame) {}
  
  public void setRoleDirect(byte direct) {}
  
  public void setSortY(int sortY) {}
  
  public void setSpeed(int speed) {}
  
  public void setTurn(byte turn) {}
  
  public void setX(int x) {
    this.x = x;
  }
  
  public void setY(int y) {
    this.y = y;
  }
}
