/*
 * Battle-menu Escape button. It follows the same steps as Defend: cancel the countdown, resume the
 * HUD, record itself under its slot in the selection cache, play a click. It then sends command
 * 111 with the single byte 2.
 */
package battle.ui.menu;

import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.battle.BattleScene;
import game.battle.data.SelectCache;
import battle.menu.ui.LabelMenuItem;
import battle.menu.ui.MenuEntry;
import game.sound.SoundEffects;

public class EscapeMenuItem
  extends MenuEntry
  implements BattleSelectConnect
{
  public byte slot;
  public BattleScene battle;
  
  public EscapeMenuItem(BattleScene battle, String label, int x, int y, int width, int slot)
  {
    super(x, y, width, "");
    topTag = new LabelMenuItem(label, getMiddleX(), getTop() + 55, 3);
    lowerImage = loadImage("word_taopao.png", 12);
    this.battle = battle;
    this.slot = ((byte)slot);
  }
  
  public void action()
  {
    // Cancelled before anything is sent, so it stays cancelled even if the send fails.
    battle.cancelCountdown();
    battle.setHudPaused(false);
    SelectCache sc = battle.pointerState;
    sc.tableIndex = slot;
    // Uses its own key, so an Escape choice never overwrites another button's entry in the slot's
    // table.
    sc.tables[sc.tableIndex].put("Escapelab", this);
    push(false);
    try
    {
      // Because the sound is inside the try, an exception from it skips the send.
      SoundEffects.play((byte)4, 1);
      GameMain.engineBridge.sendByteValue((byte)111, (byte)2);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  

  public int getX()
  {
    return getMiddleX();
  }
  
  public int getY()
  {
    return getMiddleY();
  }
  
  public void paint(BitmapGraphics g)
  {
    // Draws exactly as MenuEntry does.
    super.paint(g);
  }
  
  public void onLoaded() {}
  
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
