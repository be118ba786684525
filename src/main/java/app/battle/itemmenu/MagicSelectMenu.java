/*
 * Lets the player pick a spell during battle: it asks the server for the spell list, sorts the
 * spells into castable and short-of-mana groups, and shows them in a menu panel with a cast
 * button. onLoaded counts allies, creates a loading animation and the cast button, and builds a
 * MagicListRequest. That request registers a reply handler under key 42 and sends command 42. When
 * the reply arrives, readData parses the spells and mana modifiers and calls openMagicMenu. It
 * then clears menuPanel, and only after that do painting and pointer input go through. Exactly one
 * of playerOwner and enemyOwner is set, depending on the constructor, and it decides which spells
 * classifySpell keeps.
 */
package app.battle.itemmenu;

import HD.battle.ui.menulistbar.functionMenu.AutoCloseConnect;
import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import android.util.Log;

import app.battle.BattleScene;
import game.battle.data.SelectCache;
import app.battle.hud.BattleNameList;
import battle.menu.ui.BattleMenuPanel;
import battle.menu.ui.MenuEntry;
import battle.ui.menu.BackMenuItem;
import battle.ui.menu.MagicMenuItem;
import battle.ui.menu.SkillMenuItem;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import app.minimap.TeamHud;
import game.mail.ItemAttribute;
import game.ui.SkillInfo;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.net.SocketClient;
import netPack.NetReply;
import app3.BattleRoleSprite;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

public class MagicSelectMenu extends Screen2
  implements AutoCloseConnect
{
  /**
   * Loading animation that is shown while the reply is awaited; while it is non-null, every paint
   * and pointer handler returns at once.
   */
  public LoadingAnimation menuPanel;
  public CastButton castButton;
  /**
   * Set only after openMagicMenu has filled the panel. Cleared again when the battle menu button
   * is used while autoBattleFlag is 1.
   */
  public boolean active;
  public BattleMenuPanel magicPanel;
  /**
   * Number of living units on the player's side other than the player's own unit, counted in
   * onLoaded. Spell 14 is offered as usable only when this is at least 1.
   */
  public int allyCount;
  /**
   * Read from the server reply. getMpCost raises the cost only when this is negative.
   */
  public int spiritBonus;
  /**
   * Read from the server reply. getMpCost lowers the cost by a fifth of this.
   */
  public int magicDefense;
  public MagicMenuItem playerOwner;
  public BattleScene battle;
  public SkillMenuItem enemyOwner;

  public MagicSelectMenu(MagicMenuItem owner, BattleScene scene)
  {
    this.playerOwner = owner;
    // The menu registers itself on the owner's menu stack. onRemoved removes it again.
    owner.battle.menuStack.addElement(this);
    this.battle = scene;
  }

  public MagicSelectMenu(SkillMenuItem owner, BattleScene scene)
  {
    this.enemyOwner = owner;
    owner.battle.menuStack.addElement(this);
    this.battle = scene;
  }

  /**
   * Filters the reply's spells by the weapon of the unit that the game data key points to,
   * classifies them, and fills the panel. Usable entries are added first and short-of-mana entries
   * after them, so greyed spells sit at the end.
   */
  public static void openMagicMenu(MagicSelectMenu menu, MagicListRequest request)
  {
    BattleRoleSprite role;
    if (menu.playerOwner != null)
      role = (BattleRoleSprite)menu.playerOwner.battle.unitsByCode.get(String.valueOf(battle2.BattleScene.gameData.getKey()));
    else if (menu.enemyOwner != null)
      role = (BattleRoleSprite)menu.enemyOwner.battle.unitsByCode.get(String.valueOf(battle2.BattleScene.gameData.getKey()));
    else
      role = null;
    Vector lowMana = new Vector();
    Vector usable = new Vector();
    for (int i = 0; i < request.magics.size(); i++)
    {
      ItemAttribute spell = (ItemAttribute)request.magics.elementAt(i);
      Log.i("moveber", new StringBuilder("battle>>>>>>>>>>>>>").append(role.getWeapon()).toString());
      byte weapon = role.getWeapon();
      // Weapon codes 4, 5 and 6 (see isSpecialWeapon) accept spell flags 1 and 3; any other weapon
      // accepts flags 1 and 2. Spells with any other flag are dropped.
      if ((weapon != 4) && (weapon != 5) && (weapon != 6))
      {
        if ((spell.flag == 1) || (spell.flag == 2))
          menu.classifySpell(spell, role, lowMana, usable);
      }
      else if ((spell.flag == 1) || (spell.flag == 3))
        menu.classifySpell(spell, role, lowMana, usable);
    }
    if ((usable.size() == 0) && (lowMana.size() == 0))
    {
      // No spell to list: the screen is closed, the HUD paused and a tip shown.
      ScreenManager.pushScreen(null);
      menu.battle.setHudPaused(true);
      TipManager.getInstance().showTip(null, "当前技能不能使用！");
      return;
    }
    // Id of the spell that the pointer cache held under "MagicList" before this rebuild; -1 means
    // there was none.
    int selectedId = -1;
    if (menu.battle.pointerState.findSelect("MagicList") != null)
      selectedId = menu.battle.pointerState.findSelect("MagicList").getId();
    if ((usable.size() > 0) || (lowMana.size() > 0))
    {
      // The panel is created once and kept, so a later reply adds entries to the same instance.
      if (menu.magicPanel == null)
        menu.magicPanel = new BattleMenuPanel(95, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 195, 3);
      for (int j = 0; j < usable.size(); j++)
      {
        menu.magicPanel.addEntry((ItemAttribute)usable.elementAt(j), menu, false);
        // keep the previously selected spell selected in the rebuilt list
        if (selectedId == ((ItemAttribute)usable.elementAt(j)).id)
        {
          // The cache entry is repointed at the connect of the entry that was just added, because
          // the old one belonged to the previous list.
          SelectCache selectCache = menu.battle.pointerState;
          BattleSelectConnect connect = menu.magicPanel.lastConnect();
          selectCache.tables[selectCache.tableIndex].put("MagicList", connect);
        }
      }
      for (int j = 0; j < lowMana.size(); j++)
        menu.magicPanel.addEntry((ItemAttribute)lowMana.elementAt(j), menu, true);
      // The HUD is unpaused and the first row is laid out before active is set, so input only
      // starts reaching the panel once it is ready.
      menu.battle.setHudPaused(false);
      menu.magicPanel.layoutFirstRow();
      menu.active = true;
      return;
    }
    ScreenManager.pushScreen(null);
    menu.battle.setHudPaused(true);
    TipManager.getInstance().showTip(null, "魔力值不足！");
  }

  @Override
  public void autoclose()
  {
    ScreenManager.pushScreen(null);
  }

  @Override
  public void onLoaded()
  {
    // Counts allies before the request goes out, so allyCount is ready when classifySpell runs on
    // the reply.
    BattleScene scene = this.battle;
    Enumeration enumeration = scene.unitsByCode.elements();
    int count = 0;
    while (enumeration.hasMoreElements())
    {
      BattleRoleSprite unit = (BattleRoleSprite)enumeration.nextElement();
      if ((unit.getSiteDirect() == scene.selfUnit.getSiteDirect()) && (!unit.isInactive()) && (unit.getCode() != scene.selfUnit.getCode()))
        count++;
    }
    this.allyCount = count;
    this.menuPanel = new LoadingAnimation();
    this.castButton = new CastButton(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 195, 10);
    // The constructor sends the request. The instance is kept by the reply handler it registers,
    // not by this menu.
    new MagicListRequest();
  }

  @Override
  public void onPaint(BitmapGraphics graphics)
  {
    if ((this.menuPanel != null) || (!this.active))
      return;
    BattleMenuPanel panel = this.magicPanel;
    if (panel.rows == null)
      throw new NullPointerException();
    // Only the panel's active row is drawn; run() then advances the panel each frame.
    panel.activeRow.paint(graphics);
    this.magicPanel.run();
    this.castButton.paint(graphics);
  }

  @Override
  public boolean canselect()
  {
    return false;
  }

  @Override
  public void onRemoved()
  {
    // The cast button is released and this menu is taken off whichever owner's menu stack it was
    // added to in the constructor.
    this.castButton.onLoaded();
    if (this.playerOwner != null)
    {
      BattleScene scene = this.playerOwner.battle;
      if (!scene.menuStack.isEmpty())
        scene.menuStack.removeElement(this);
    }
    else if (this.enemyOwner != null)
    {
      BattleScene scene = this.enemyOwner.battle;
      if (!scene.menuStack.isEmpty())
        scene.menuStack.removeElement(this);
    }
    if (this.magicPanel != null)
      this.magicPanel.onLoaded();
  }

  @Override
  public void onPointerDragged(int x, int y)
  {
    if (this.menuPanel != null)
      return;
    if (!this.active)
      return;
    if (this.battle.playerPanel.active)
      return;
    // Phase -1 of the active row is the only state in which the panel takes drags, presses and
    // releases.
    if (this.magicPanel.activeRow.phase == -1)
      this.magicPanel.pointerDragged(x, y);
  }

  @Override
  public void onPointerPressed(int x, int y)
  {
    if (this.menuPanel != null)
      return;
    if (!this.active)
      return;
    // A press on the name list toggle only activates that list; the release that follows just
    // deactivates it again.
    if (this.battle.playerPanel.handleToggleClick(x, y))
    {
      this.battle.playerPanel.active = true;
      return;
    }
    // Targets are checked in a fixed order, and the first one hit takes the press. The spell panel
    // is last, so overlapping buttons win over it.
    if (this.battle.playerPanel.collideList(x, y))
      this.battle.playerPanel.pointerPressed(x, y);
    else if (this.castButton.contains(x, y))
      this.castButton.push(true);
    else if (this.battle.bottomMenu.contains(x, y))
      this.battle.bottomMenu.pointerPressed(x, y);
    else if (this.battle.menuButton.collide(x, y))
      this.battle.menuButton.push(true);
    else if (TeamHud.sharedBadge.contains(x, y))
      TeamHud.sharedBadge.pointerPressed(x, y);
    else if (this.magicPanel.activeRow.phase == -1)
      this.magicPanel.pointerPressed(x, y);
  }

  @Override
  public void onPointerReleased(int x, int y)
  {
    if (this.menuPanel != null)
      return;
    if (!this.active)
      return;
    BattleScene scene = this.battle;
    BattleNameList namePanel = scene.playerPanel;
    if (namePanel.active)
    {
      namePanel.active = false;
      return;
    }
    scene.bottomMenu.pointerReleased(x, y);
    CastButton button = this.castButton;
    if ((button.sprite.selected) && (button.contains(x, y)))
    {
      this.castButton.action();
    }
    else
    {
      MenuEntry menuEntry = this.battle.menuButton;
      if ((menuEntry.sprite.selected) && (menuEntry.collide(x, y)))
      {
        this.battle.menuButton.action();
        // With auto battle on, the menu stops taking input and the battle countdown is cancelled.
        if (BattleScene.autoBattleFlag == 1)
        {
          this.active = false;
          this.battle.cancelCountdown();
        }
      }
      else if (TeamHud.sharedBadge.contains(x, y))
      {
        TeamHud.sharedBadge.pointerReleased(x, y);
      }
      else if (this.battle.playerPanel.pressed)
      {
        if (this.battle.playerPanel.list != null)
          this.battle.playerPanel.list.pointerReleased(x, y);
      }
      else if (this.magicPanel.activeRow.phase == -1)
      {
        this.magicPanel.pointerReleased(x, y);
        BattleMenuPanel panel = this.magicPanel;
        // A tap is a release that finishes without a drag. A tap with no released entry casts
        // through the cast button. A tap on a different entry unpushes the one cached under
        // "MagicList". After a drag, the flag is only reset.
        if (panel.finished)
          if (!panel.dragged)
          {
            if (panel.activeRow.lastReleased == null)
              this.castButton.action();
            else if ((this.battle.pointerState.findSelect("MagicList") != null) && (this.battle.pointerState.findSelect("MagicList") != this.magicPanel.activeRow.lastReleased))
              this.battle.pointerState.findSelect("MagicList").push(false);
          }
          else
            panel.dragged = false;
      }
    }
    // Whatever target took the release, these press states are cleared afterwards, so no button
    // stays pushed.
    this.castButton.push(false);
    this.battle.menuButton.push(false);
    this.battle.playerPanel.pressed = false;
    TeamHud.sharedBadge.pointerReleased(x, y);
  }

  /**
   * Cost = durability × multiplier, plus a third of spiritBonus when spiritBonus is negative,
   * minus a fifth of magicDefense, with integer division and a floor of 1. Example: durability 10,
   * spiritBonus -9, magicDefense 12 gives 10 + 3 − 2 = 11; durability 1 with magicDefense 20 gives
   * −3, which is clamped to 1.
   */
  public int getMpCost(ItemAttribute spell, int multiplier)
  {
    short id = spell.id;
    // skills 45 and 46 cost their base value unchanged
    if ((id != 45) && (id != 46))
    {
      int cost = spell.durability * multiplier + (this.spiritBonus < 0 ? Math.abs(this.spiritBonus / 3) : 0) - this.magicDefense / 5;
      return cost < 1 ? 1 : cost;
    }
    return spell.durability;
  }

  /**
   * Sorts one spell into lowMana or usable, or into neither. The player-owner menu keeps only
   * spells that SkillInfo.isSpecialSkill accepts. The enemy-owner menu keeps only those it
   * rejects. The mana check always uses multiplier 1.
   */
  public final void classifySpell(ItemAttribute spell, BattleRoleSprite role, Vector lowMana, Vector usable)
  {
    if (role.getMp() < getMpCost(spell, 1))
    {
      if (this.playerOwner != null)
      {
        if (SkillInfo.isSpecialSkill(spell.id))
          lowMana.addElement(spell);
      }
      else if ((this.enemyOwner != null) && (!SkillInfo.isSpecialSkill(spell.id)))
        if (spell.id == 45)
        {
          if (!isSpecialWeapon(role))
            lowMana.addElement(spell);
        }
        else if (spell.id == 46)
        {
          if (isSpecialWeapon(role))
            lowMana.addElement(spell);
        }
        else
        {
          lowMana.addElement(spell);
        }
    }
    else if (this.playerOwner != null)
    {
      if (SkillInfo.isSpecialSkill(spell.id))
        usable.addElement(spell);
    }
    else if ((this.enemyOwner != null) && (!SkillInfo.isSpecialSkill(spell.id)))
    {
      // Having enough mana is not always enough. Spell 14 also needs an ally, and spells 45 and 46
      // also need full mana and the matching weapon type. A spell that fails the weapon check is
      // left out of both lists.
      switch (spell.id)
      {
      case 14:
        if (this.allyCount >= 1)
          usable.addElement(spell);
        else
          lowMana.addElement(spell);
        break;
      case 45:
        if (isSpecialWeapon(role))
          break;
        if (role.getMp() == role.getMpMax())
          usable.addElement(spell);
        else
          lowMana.addElement(spell);
        break;
      case 46:
        if (!isSpecialWeapon(role))
          break;
        if (role.getMp() == role.getMpMax())
          usable.addElement(spell);
        else
          lowMana.addElement(spell);
        break;
      default:
        usable.addElement(spell);
      }
    }
  }

  /**
   * true for weapon codes 4, 5 and 6.
   */
  public final boolean isSpecialWeapon(BattleRoleSprite role)
  {
    byte weapon = role.getWeapon();
    return (weapon == 4) || (weapon == 5) || (weapon == 6);
  }

  /**
   * Each instance sends one spell-list request and collects the parsed spells in magics in the
   * order they were read. Its own reply then reorders them.
   */
  public class MagicListRequest
  {
    public Vector magics = new Vector();

    public MagicListRequest()
    {
      try
      {
        SocketClient client = GameMain.engineBridge;
        NetReply reply = new MagicListReply();
        // The handler is registered before the command is sent, so a fast reply still finds it.
        client.handlers.put(reply.getKey(), reply);
        GameMain.engineBridge.sendCommand((byte)42);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }

    public class MagicListReply
      implements NetReply
    {
      public MagicListReply()
      {
      }

      @Override
      public String getKey()
      {
        return String.valueOf(42);
      }

      @Override
      public void readData(ByteArrayInputStream stream)
      {
        try
        {
          DataInputStream input = new PrefixedDataInput(stream);
          byte count = input.readByte();
          int selectedId = -1;
          if (MagicSelectMenu.this.battle.pointerState.findSelect("MagicList") != null)
            selectedId = MagicSelectMenu.this.battle.pointerState.findSelect("MagicList").getId();
          ItemAttribute selected = null;
          for (int i = 0; i < count; i++)
          {
            short id = input.readShort();
            ItemAttribute spell = SkillInfo.buildSkill(id);
            spell.value = input.readUTF();
            spell.cost = input.readShort();
            spell.kind = input.readByte();
            spell.durability = input.readShort();
            spell.colorIndex = input.readByte();
            spell.posX = input.readShort();
            spell.posY = input.readShort();
            MagicListRequest.this.magics.addElement(spell);
            // Only the first record that matches the cached selection is remembered, so it can be
            // moved to the front.
            if ((selectedId == id) && (selected == null))
              selected = spell;
          }
          byte extraCount = input.readByte();
          for (int i = 0; i < extraCount; i++)
          {
            short id = input.readShort();
            int size = MagicListRequest.this.magics.size();
            int index = 0;
            ItemAttribute spell;
            while (true)
            {
              if (index >= size)
              {
                spell = null;
                break;
              }
              spell = (ItemAttribute)MagicListRequest.this.magics.elementAt(index);
              if (spell.id == id)
                break;
              index++;
            }
            byte baseKind;
            if (spell == null)
            {
              spell = SkillInfo.buildSkill(id);
              baseKind = 0;
            }
            else
            {
              baseKind = spell.kind;
              // The existing spell is taken out and added again at the end, after being
              // overwritten by the extra record.
              MagicListRequest.this.magics.remove(spell);
            }
            spell.value = input.readUTF();
            spell.cost = input.readShort();
            // For a spell already in the list, the new kind is added to its earlier kind; a new
            // spell starts from 0.
            spell.kind = (byte)(input.readByte() + baseKind);
            // two shorts follow here; the second one is kept
            spell.durability = input.readShort();
            spell.durability = input.readShort();
            spell.colorIndex = input.readByte();
            spell.posX = input.readShort();
            spell.posY = input.readShort();
            MagicListRequest.this.magics.addElement(spell);
            if ((selectedId == id) && (selected == null))
              selected = spell;
          }
          MagicSelectMenu.this.spiritBonus = input.readInt();
          MagicSelectMenu.this.magicDefense = input.readInt();
          if (selected != null)
          {
            MagicListRequest.this.magics.removeElement(selected);
            // Putting the previously selected spell first puts it at the top of the usable group
            // in openMagicMenu, if it is usable.
            MagicListRequest.this.magics.insertElementAt(selected, 0);
          }
          input.close();
          MagicSelectMenu.openMagicMenu(MagicSelectMenu.this, MagicListRequest.this);
          if (MagicSelectMenu.this.menuPanel == null)
            throw new NullPointerException();
          // Clearing the loading animation lets paint and input handlers through.
          MagicSelectMenu.this.menuPanel = null;
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
        // This runs after the try block, so the handler is removed after a failed parse too, and a
        // later reply with key 42 is not handled here.
        SocketClient client = GameMain.engineBridge;
        String key = String.valueOf(42);
        client.handlers.remove(key);
      }
    }
  }

  public class CastButton extends BackMenuItem
  {
    public CastButton(int x, int y, int size)
    {
      super(x, y, size);
    }

    /**
     * Pauses and resets the HUD of the owning battle, plays sound 3 and closes the screen. Pointer
     * release calls it both for a press on the button and for a tap on empty panel space.
     */
    @Override
    public void action()
    {
      MagicSelectMenu menu = MagicSelectMenu.this;
      if (menu.playerOwner != null)
      {
        menu.playerOwner.battle.setHudPaused(true);
        MagicSelectMenu.this.playerOwner.battle.resetHud();
      }
      else if (menu.enemyOwner != null)
      {
        menu.enemyOwner.battle.setHudPaused(true);
        MagicSelectMenu.this.enemyOwner.battle.resetHud();
      }
      push(true);
      SoundEffects.play((byte)3, 1);
      ScreenManager.pushScreen(null);
    }
  }
}
