/*
 * Battle-menu Defend button. One press cancels the turn countdown, resumes the HUD and records the
 * button in the selection cache under its slot. It then plays a click and sends command 111 with
 * the single byte 15.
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

public class DefendMenuItem
  extends MenuEntry
  implements BattleSelectConnect
{
  public byte slot;
  public BattleScene battle;
  
  public DefendMenuItem(BattleScene battle, String label, int x, int y, int width, int slot)
  {
    super(x, y, width, "");
    topTag = new LabelMenuItem(label, getMiddleX(), getTop() + 55, 3);
    lowerImage = loadImage("word_fangyu.png", 12);
    this.battle = battle;this.slot = ((byte)slot);
  }
  
  public int getX()
  {
    return getMiddleX();
  }
  
  public int getY() { return getMiddleY(); }
  

  public void onLoaded() {}
  

  public void action()
  {
    // Cancelling first means the countdown stays stopped even when the send below fails.
    battle.cancelCountdown();
    battle.setHudPaused(false);
    SelectCache sc = battle.pointerState;
    sc.tableIndex = slot;
    // The slot must index into tables; the key is distinct from the other buttons' keys, so each
    // action has its own entry.
    sc.tables[sc.tableIndex].put("Defenselab", this);
    push(false);
    try
    {
      // The sound plays inside the try, so an exception from it also skips the send.
      SoundEffects.play((byte)4, 1);
      GameMain.engineBridge.sendByteValue((byte)111, (byte)15);
    }
    catch (Exception e)
    {
      // Failures are only printed, and the cache and HUD changes above stay in place.
      e.printStackTrace();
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
