/*
 * Battle-menu Item button with an enabled look and a disabled look. setHidden stores its argument
 * in keepsFocus. True enables the button and drops the cached image. False paints the normal
 * button once into an off-screen bitmap, tints it, and keeps it as disabledImage. While enabled, a
 * press records the button in the selection cache and opens BattleItemMenu; while disabled it only
 * plays a different sound.
 */
package battle.ui.menu;

import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.battle.BattleScene;
import game.battle.data.SelectCache;
import app.battle.itemmenu.BattleItemMenu;
import battle.menu.ui.LabelMenuItem;
import battle.menu.ui.MenuEntry;
import lib.draw.filter.ColorFilter;
import game.sound.SoundEffects;
import game.ScreenManager;

public class ItemMenuItem
  extends MenuEntry
  implements BattleSelectConnect
{
  public BattleScene battle;
  public byte slot;
  public GameImage disabledImage;
  
  public ItemMenuItem(BattleScene battle, String label, int x, int y, int width, int slot)
  {
    super(x, y, width, "");
    topTag = new LabelMenuItem(label, getMiddleX(), getTop() + 55, 3);
    lowerImage = loadImage("word_daoju.png", 12);
    this.battle = battle;this.slot = ((byte)slot);
  }
  
  public void setHidden(boolean hidden)
  {
    keepsFocus = hidden;
    if (!hidden) {
      // render the button once into an off-screen image used while it is disabled
      GameImage newImage = disabledImage = GameMain.createBitmapImage(width3, height3);
      // Painting at 0,0 into a width3-by-height3 image captures the whole button; it is a
      // snapshot, so later label changes need another setHidden(false).
      super.paintAt(newImage.onLoaded(), 0, 0, 20, 13421772);
      disabledImage = ColorFilter.tint(disabledImage, 255);
    }
    else
      disabledImage = null;
  }
  

  public int getX()
  {
    return getMiddleX();
  }
  
  public int getY() { return getMiddleY(); }
  

  public void onLoaded() {}
  

  public void action()
  {
    push(false);
    // A disabled press plays sound 3 and does nothing else; an enabled one plays 4.
    if (!keepsFocus) {
      SoundEffects.play((byte)3, 1);
    } else {
      SoundEffects.play((byte)4, 1);
      SelectCache sc = battle.pointerState;
      sc.tableIndex = slot;
      sc.tables[sc.tableIndex].put("ItemLab", this);
      // The menu gets this button, so it can reach the slot and battle stored here.
      BattleItemMenu scene = new BattleItemMenu(battle, this);
      
      ScreenManager.pushScreen(scene);
    }
  }
  
  public void paint(BitmapGraphics g)
  {
    if (keepsFocus) {
      super.paint(g);
    }
    else if (disabledImage != null) {
      sprite.position(getMiddleX(), getMiddleY(), 3);
      // A pressed button is drawn 2 px right and 2 px down.
      if (sprite.pressed) {
        g.drawImageAnchored(disabledImage, sprite.getMiddleX() + 2, sprite.getMiddleY() + 2, 3);
      }
      else
      {
        g.drawImageAnchored(disabledImage, sprite.getMiddleX(), sprite.getMiddleY(), 3);
      }
    }
  }
  
  public void paintOverlay(BitmapGraphics g) {}
  
  public int getId()
  {
    return 0;
  }
  
  public int getSite()
  {
    return 0;
  }
}
