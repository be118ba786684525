/*
 * Battle-menu button that starts a normal attack. Pressing it resumes the HUD, records the button
 * in the selection cache, and opens a target selection screen. The screen receives an AttackEvent.
 * That event supplies the unit table to choose from and skill 31 as the attack. The countdown is
 * not cancelled on the press, only when the event's action runs.
 */
package battle.ui.menu;

import HD.battle.connect.SelectObjectEventConnect;
import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import app.graphics.BitmapGraphics;
import app.battle.BattleScene;
import game.battle.data.SelectCache;
import app.battle.itemmenu.TargetSelectScreen;
import battle.menu.ui.LabelMenuItem;
import battle.menu.ui.MenuEntry;
import game.mail.ItemAttribute;
import game.ui.SkillInfo;
import game.sound.SoundEffects;
import game.ScreenManager;

import java.util.Hashtable;

public class AttackMenuItem
  extends MenuEntry
  implements BattleSelectConnect
{
  public byte slot;
  public BattleScene battle;
  
  public AttackMenuItem(BattleScene battle, String label, int x, int y, int width, int slot)
  {
    super(x, y, width, "");
    topTag = new LabelMenuItem(label, getMiddleX(), getTop() + 55, 3);
    lowerImage = loadImage("word_gongji.png", 12);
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
    battle.setHudPaused(false);
    SelectCache sc = battle.pointerState;
    // Each slot has its own table in the cache, so slot must be a valid index into tables or the
    // next line throws.
    sc.tableIndex = slot;
    sc.tables[sc.tableIndex].put("AttackLab", this);
    push(false);
    SoundEffects.play((byte)4, 1);
    // Unlike the defend and escape buttons, the countdown is left alone here and is cancelled only
    // by AttackEvent.action.
    ScreenManager.pushScreen(new TargetSelectScreen(battle, new AttackEvent()));
  }
  
  public void paintOverlay(BitmapGraphics g) {}
  
  /**
   * Always 0, as in the other BattleSelectConnect buttons.
   */
  public int getId()
  {
    return 0;
  }
  
  public int getSite()
  {
    return 0;
  }
  
  public class AttackEvent implements SelectObjectEventConnect {
    public AttackEvent() {}
    
    public void action() {
      battle.cancelCountdown();
    }
    
    public Hashtable getHtRole()
    {
      // Gives the screen the scene's own unit table, not a copy made here.
      return battle.unitsByCode;
    }
    
    public void end() {}
    
    public ItemAttribute getSkill()
    {
      return SkillInfo.buildSkill(31);
    }
  }
}
