/*
 * Shows the battle item menu, which lists items fetched from the server and lets the player pick
 * one. Construction puts the screen on the battle scene's menu stack, and onLoaded shows a loading
 * animation and sends command 72 through a one-shot reply handler. When the reply arrives,
 * ItemListReply turns each record into a BattleItem and moves the previously selected item to the
 * front. loadItems then lays the items out in rows of a BattleMenuPanel and rebinds or drops the
 * saved "BattleItemList" selection. Input and painting wait until panel is cleared and ready is
 * set, and an empty list closes the screen with a tip instead.
 */
package app.battle.itemmenu;

import HD.battle.ui.menulistbar.functionMenu.AutoCloseConnect;
import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import app.battle.menu.list.ItemMenuEntry;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.minimap.TeamHud;
import battle.menu.ui.BattleMenuPanel;
import battle.menu.ui.MenuRow;
import battle.ui.menu.BackMenuItem;
import battle.ui.menu.ItemMenuItem;
import app.battle.BattleScene;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.unit.Unit;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import netPack.NetReply;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

public class BattleItemMenu
  extends Screen2
  implements AutoCloseConnect
{
  /**
   * While non-null the reply has not been processed, so the press, release and paint handlers
   * return early; it is set to null right after loadItems runs.
   */
  public LoadingAnimation panel;
  public CloseButton closeButton;
  /**
   * Set only by loadItems and only when at least one item arrived; the release handler clears it
   * when the menu button is used while autoBattleFlag is 1.
   */
  public boolean ready;
  /**
   * Built by loadItems, so it stays null until the reply is handled; handlers reach it only after
   * ready is true.
   */
  public BattleMenuPanel list;
  public BattleScene game;
  
  public BattleItemMenu(BattleScene battleScene, ItemMenuItem itemMenuItem)
  {
    this.game = battleScene;
    // onRemoved takes this screen back off the same stack.
    this.game.menuStack.addElement(this);
  }
  
  @Override
  public void onLoaded()
  {
    this.panel = new LoadingAnimation();
    // The button sits 10 px from the right edge, at the same screenHeight - 195 line that
    // loadItems uses for the list panel.
    this.closeButton = new CloseButton(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 195, 10);
    // The instance is not stored; the registered reply handler keeps it reachable through its
    // enclosing-instance reference until the reply arrives.
    new ItemList();
  }
  
  @Override
  public void autoclose()
  {
	ScreenManager.pushScreen(null);
  }
  
  @Override
  public void onRemoved()
  {
    // Removal is skipped when the stack is already empty, so removing the screen twice does
    // nothing more.
    if (!this.game.menuStack.isEmpty()) {
      this.game.menuStack.removeElement(this);
    }
    if (this.list != null) {
      this.list.onLoaded();
    }
  }
  

  public class ItemList
  {
    public Vector items = new Vector();
    
    public ItemList()
    {
      try
      {
        NetReply reply = new ItemListReply();
        // The handler is registered under "72" before the command goes out so the reply cannot
        // arrive unhandled; readData unregisters it afterwards.
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        GameMain.engineBridge.sendCommand((byte)72);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    public class ItemListReply implements NetReply {
      @Override
      public String getKey()
      {
        return String.valueOf(72);
      }
      
      @Override
      public void readData(ByteArrayInputStream stream)
      {
        try {
          DataInputStream input = new PrefixedDataInput(stream);
          // Read as a signed byte, so a count above 127 comes out negative and the loop below adds
          // nothing.
          byte count = input.readByte();
          
          // -1 means no saved selection; otherwise it holds the id of the saved "BattleItemList"
          // entry and is matched against each item's cost.
          int selectedId = -1;
          if (game.pointerState.findSelect("BattleItemList") != null) { selectedId = game.pointerState.findSelect("BattleItemList").getId();
          }
          BattleItemMenu.BattleItem selected = null;
          for (int j = 0; j < count; j++) {
            int levelValue = input.readInt();
            byte mode = input.readByte();
            // Each record is int, mode byte, unsigned cost byte, UTF name, unsigned byte, int,
            // unsigned byte; the & 0xFF masks keep those three values in 0..255.
            int cost = input.readByte() & 0xFF;
            
            String name = input.readUTF();
            int xpValue = input.readByte() & 0xFF;
            int spriteOffset = input.readInt();
            int maxLevel = input.readByte() & 0xFF;
            
            BattleItemMenu.BattleItem item = new BattleItemMenu.BattleItem();
            item.data.levelValue = levelValue;
            item.data.mode = mode;
            item.data.cost = cost;
            item.data.name = name;
            item.data.xpValue = xpValue;
            item.data.spriteOffset = spriteOffset;
            item.data.maxLevel = maxLevel;
            
            // items of mode 41 are classified by their cost value
            if (mode == 41) {
              // Mode 41 items start at type 3, and costs 60 to 71 keep it because their case only
              // breaks. The listed costs give 2 and every other cost gives 0, so cost 61 gives 3,
              // cost 5 gives 2 and cost 7 gives 0. Items of other modes keep the field's default
              // of 0.
              item.type = 3;
              switch (cost)
              {
              case 4: 
              case 5: 
              case 6: 
              case 10: 
              case 11: 
              case 12: 
              case 16: 
              case 17: 
              case 18: 
              case 22: 
              case 23: 
              case 24: 
              case 28: 
              case 29: 
              case 30: 
              case 34: 
              case 35: 
              case 36: 
              case 40: 
              case 41: 
              case 42: 
              case 46: 
              case 47: 
              case 48: 
              case 52: 
              case 53: 
              case 54: 
              case 56: 
              case 73: 
                item.type = 2;
                break;
              case 60: 
              case 61: 
              case 62: 
              case 63: 
              case 64: 
              case 65: 
              case 66: 
              case 67: 
              case 68: 
              case 69: 
              case 70: 
              case 71: 
              	break;
              default: 
            	  item.type = 0;
              }
            }
            ItemList.this.items.addElement(item);
            
            // Only the first matching item is taken, so with selectedId 56 and two items of cost
            // 56 the earlier one wins.
            if ((selectedId == cost) && (selected == null)) selected = item;
          }
          // the previously selected item is moved to the front
          if (selected != null) {
            // Removing before inserting keeps the item from appearing twice; all other items keep
            // their order.
            ItemList.this.items.removeElement(selected);
            ItemList.this.items.insertElementAt(selected, 0);
          }
          input.close();
          // The list must be built before panel is cleared, because clearing it lets the paint and
          // input handlers touch list.
          BattleItemMenu.loadItems(BattleItemMenu.this, BattleItemMenu.ItemList.this);
          
          panel.onLoaded();
          panel = null;
        } catch (Exception e) {
          e.printStackTrace();
        }
        
        // Runs after the try block whether or not parsing threw, so a failed reply still
        // unregisters the handler.
        GameMain.engineBridge.handlers.remove(String.valueOf(72));
      }
    }
  }
  
  @Override
  public void onPointerReleased(int x, int y)
  {
    if (this.panel != null) {
      return;
    }
    
    if (!this.ready) {
      return;
    }
    // An open player panel takes this release only to close itself; nothing else reacts to it.
    if (game.playerPanel.active) {
      game.playerPanel.active = false;
      return;
    }
    // The bottom menu gets every release, whichever branch follows.
    this.game.bottomMenu.pointerReleased(x, y);
    // The button acts only if the press also landed on it (selected) and the release is still
    // inside it.
    if ((this.closeButton.sprite.selected) && (this.closeButton.contains(x, y))) {
      this.closeButton.action();
    } else if ((this.game.menuButton.sprite.selected) && (this.game.menuButton.collide(x, y))) {
      this.game.menuButton.action();
      if (BattleScene.autoBattleFlag == 1) {
        this.ready = false;
        this.game.cancelCountdown();
      }
    } else if (TeamHud.sharedBadge.contains(x, y)) {
      TeamHud.sharedBadge.pointerReleased(x, y);
    }
    else if (game.playerPanel.pressed)
    {
      if (this.game.playerPanel.list != null) {
        this.game.playerPanel.list.pointerReleased(x, y);
      }
    }
    else {
      // Phase -1 marks a row that is not animating; releases during row animation are ignored.
      if (this.list.activeRow.phase == -1) {
        this.list.pointerReleased(x, y);
        
        if (this.list.finished)
          if (!this.list.dragged) {
            // A tap that released on no entry closes the menu, and a tap on a different entry
            // unpresses the previously selected one.
            if (this.list.activeRow.lastReleased == null) {
              this.closeButton.action();
            }
            else if ((game.pointerState.findSelect("BattleItemList") != null) && (game.pointerState.findSelect("BattleItemList") != this.list.activeRow.lastReleased))
            {
              this.game.pointerState.findSelect("BattleItemList").push(false);
            }
          }
          else {
            this.list.dragged = false;
          }
      }
    }
    // These resets run on every release, so no pressed state survives a release that missed its
    // control.
    this.closeButton.push(false);
    this.game.menuButton.push(false);
    game.playerPanel.pressed = false;
    TeamHud.sharedBadge.pointerReleased(x, y);
  }
  
  public static void loadItems(BattleItemMenu menu, BattleItemMenu.ItemList itemList)
  {
    // The panel is centred horizontally; the trailing 3 is assumed to be maxPerRow in the example
    // below.
    menu.list = new BattleMenuPanel(95, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 195, 3);
    
    int j = -1;
    if (menu.game.pointerState.findSelect("BattleItemList") != null) j = menu.game.pointerState.findSelect("BattleItemList").getId();
    boolean selectionRebound = false;
    for (int i = 0; i < itemList.items.size(); i++) {
      BattleMenuPanel menuPanel = menu.list;
      BattleItemMenu.BattleItem item = (BattleItemMenu.BattleItem)itemList.items.elementAt(i);
      
      BattleScene scene = menu.game;
      MenuRow row;
      // New rows go in at index 0, so the first element is always the row being filled. With
      // maxPerRow 3 and seven items, rows fill as [1,2,3], then [4,5,6], then [7]. Each row is
      // laid out and animated when it reaches three, and activeRow is the row holding the first
      // items.
      if (menuPanel.rows.isEmpty()) {
        row = new MenuRow(menuPanel.rowWidth, menuPanel.header.getMiddleY());
        row.entries.addElement(new ItemMenuEntry(item, scene, menu, 0, menuPanel.header.getMiddleY(), 10));
        menuPanel.rows.insertElementAt(row, 0);
        menuPanel.activeRow = row;
      } else if (((MenuRow)menuPanel.rows.firstElement()).entryCount() < menuPanel.maxPerRow) {
        row = (MenuRow)menuPanel.rows.firstElement();
        row.entries.addElement(new ItemMenuEntry(item, scene, menu, 0, menuPanel.header.getMiddleY(), 10));
        if (((MenuRow)menuPanel.rows.firstElement()).entryCount() == menuPanel.maxPerRow) {
          ((MenuRow)menuPanel.rows.firstElement()).layoutRight();
          ((MenuRow)menuPanel.rows.firstElement()).phase = 2;
          ((MenuRow)menuPanel.rows.firstElement()).prepareAnimation();
        }
      } else {
        row = new MenuRow(menuPanel.rowWidth, menuPanel.header.getMiddleY());
        row.entries.addElement(new ItemMenuEntry(item, scene, menu, 0, menuPanel.header.getMiddleY(), 10));
        menuPanel.rows.insertElementAt(row, 0);
      }
      
      // When the entry just added carries the saved id, its connect replaces the saved selection
      // in the current pointer table.
      if (menu.list.lastConnect().getId() == j) {
        BattleSelectConnect connect = menu.list.lastConnect();
        menu.game.pointerState.tables[menu.game.pointerState.tableIndex].put("BattleItemList", connect);
        selectionRebound = true;
      }
    }
    if (itemList.items.isEmpty()) {
    	// With no items the screen closes at once, the HUD stays paused and a tip reports that
    	// there are no items.
    	ScreenManager.pushScreen(null);
      menu.game.setHudPaused(true);
      TipManager.getInstance().showTip(null, "没有道具！");
    }
    else {
      menu.list.layoutFirstRow();
      menu.game.setHudPaused(false);
      // A saved selection that matched no new entry is dropped so it cannot point at an entry that
      // no longer exists.
      if ((!selectionRebound) && (menu.game.pointerState.findSelect("BattleItemList") != null)) {
        menu.game.pointerState.tables[menu.game.pointerState.tableIndex].remove("BattleItemList");
      }
      menu.ready = true;
    }
  }
  

  @Override
  public boolean canselect()
  {
    return false;
  }
  


  @Override
  public void onPointerPressed(int x, int y)
  {
    if (this.panel != null) {
      return;
    }
    if (!this.ready) {
      return;
    }
    // Targets are checked in this fixed order, so a press over overlapping areas goes only to the
    // first one that claims it.
    if (this.game.playerPanel.handleToggleClick(x, y)) {
      this.game.playerPanel.active = true;
    }
    else if (this.game.playerPanel.collideList(x, y)) {
      this.game.playerPanel.pointerPressed(x, y);
    } else if (this.closeButton.contains(x, y)) {
      this.closeButton.push(true);
    } else if (this.game.bottomMenu.contains(x, y)) {
      this.game.bottomMenu.pointerPressed(x, y);
    } else if (this.game.menuButton.collide(x, y)) {
      this.game.menuButton.push(true);
    } else if (TeamHud.sharedBadge.contains(x, y)) {
      TeamHud.sharedBadge.pointerPressed(x, y);
    }
    else if (this.list.activeRow.phase == -1) {
      this.list.pointerPressed(x, y);
    }
  }
  



  @Override
  public void onPaint(BitmapGraphics g)
  {
    if (this.panel != null) return;
    if (!this.ready) {
      return;
    }
    
    // Only the active row is drawn, and run() advances the list's state once per painted frame.
    this.list.activeRow.paint(g);
    this.list.run();
    this.closeButton.paint(g);
  }
  



  @Override
  public void onPointerDragged(int x, int y)
  {
    // Unlike the press and release handlers this one does not check panel, but ready stays false
    // until after the reply is handled.
    if (!this.ready) {
      return;
    }
    if (this.game.playerPanel.active) return;
    if (this.list.activeRow.phase == -1) {
      this.list.pointerDragged(x, y);
    }
  }
  

  public class CloseButton
    extends BackMenuItem
  {
    public CloseButton(int sx, int sy, int z)
    {
      super(sx, sy, z);
    }
    
    @Override
    public void action()
    {
      onLoaded();
      push(true);
      
      // Closing pauses and resets the HUD, plays sound 3 and pops this screen.
      BattleItemMenu.this.game.setHudPaused(true);
      BattleItemMenu.this.game.resetHud();
      SoundEffects.play((byte) 3, 1);
      ScreenManager.pushScreen(null);
    }
  }
  



  public class BattleItem
  {
    /**
     * Holds 0, 2 or 3, set while the reply is parsed.
     */
    public byte type;
    public Unit data = new Unit();
  }
}
