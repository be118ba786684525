/*
 * Builds the battle command menu from six entries (attack, defend, magic, skill, item, escape) in
 * one BattleMenuPanel and computes the last row's slide positions when they are missing. The open
 * flag gates drawing, per-frame animation and presses. Releases go either to the scene's menu
 * button or to the panel. When the panel finishes a gesture that no entry took, the release is
 * replayed on the entry labelled for pointerState's table index, or on the first entry.
 */
package app.battle.hud;

import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import battle.menu.ui.BattleMenuPanel;
import battle.menu.ui.MenuEntry;
import battle.menu.ui.MenuRow;
import battle.ui.menu.AttackMenuItem;
import battle.ui.menu.DefendMenuItem;
import battle.ui.menu.EscapeMenuItem;
import battle.ui.menu.ItemMenuItem;
import battle.ui.menu.MagicMenuItem;
import battle.ui.menu.SkillMenuItem;
import app.battle.BattleScene;
import app.graphics.BitmapGraphics;
import game.GameCanvas;
import ui.frame.Widget;

public class BattleMenu extends Widget
{
  /**
   * Gates paint, movement and presses; releases on the scene's menu button still act while false.
   */
  public boolean open;
  public BattleMenuPanel menuList;

  public MagicMenuItem magicButton;
  public SkillMenuItem stunkButton;
  public ItemMenuItem itemButton;
  public BattleScene battle;

  public BattleMenu(BattleScene battle,int x, int y, int ac)
  {
    this.menuList = new BattleMenuPanel(90,x, y,ac);
    // Every entry starts at x = screenWidth, the same x that collapse sends entries back to.
    menuList.addSimpleEntry(new AttackMenuItem(battle,"battle_menu_0.png",GameCanvas.screenWidth,this.menuList.getMiddleY(), 6,0));
    menuList.addSimpleEntry(new DefendMenuItem(battle,"battle_menu_1.png",GameCanvas.screenWidth,this.menuList.getMiddleY(), 6,1));
    this.magicButton =new MagicMenuItem(battle,"battle_menu_2.png",GameCanvas.screenWidth,this.menuList.getMiddleY(), 6,2);
    this.stunkButton =new SkillMenuItem(battle,"battle_menu_3.png",GameCanvas.screenWidth,this.menuList.getMiddleY(), 6,3);
    this.itemButton=new ItemMenuItem(battle,"battle_menu_4.png",GameCanvas.screenWidth,this.menuList.getMiddleY(), 6,4);
    menuList.addSimpleEntry(magicButton);
    menuList.addSimpleEntry(stunkButton);
    menuList.addSimpleEntry(itemButton);
    menuList.addSimpleEntry(new EscapeMenuItem(battle,"battle_menu_5.png",GameCanvas.screenWidth,this.menuList.getMiddleY(), 6,5));
     // The layout below runs only if the last row has no slots yet.
     MenuRow last = (MenuRow)this.menuList.rows.lastElement();

      if (last.slots==null) {
        int firstEntryW = ((MenuEntry)last.entries.firstElement()).width3;

        // allWidth counts one stride per further entry, while endExclusive always counts five.
        // Example: firstEntryW 80, stride 90 and six entries give 80 + 450 = 530 for both.
        int allWidth = firstEntryW + last.stride * (last.entries.size() - 1);
        int endExclusive = last.stride * 5 + ((MenuEntry)last.entries.firstElement()).width3;

        last.count = (byte)last.entries.size();
        // With screenWidth 800 and allWidth 530 the slots are -550 (past the left edge), 260 (row
        // ends 10 px before the right edge), 790 and 1330 (past the right edge).
        last.slots = new int[4];
        last.slots[0] = (-allWidth - 20);
        last.slots[1] = (GameCanvas.screenWidth - (allWidth + 10));
        last.slots[2] = (last.slots[1] + allWidth);
        last.slots[3] = (GameCanvas.screenWidth + allWidth);
      // Reduces to slots[1] + endExclusive + 2, which is 792 in the example.
      last.clipRight =  (GameCanvas.screenWidth - (GameCanvas.screenWidth - (last.slots[1] + endExclusive)) + 2);

      last.setBounds(last.slots[1], last.rowY, allWidth, ((MenuEntry)last.entries.firstElement()).height3, 6);

      }

      ((MenuRow)this.menuList.rows.lastElement()).phase = (byte)1;
      this.menuList.pointerPressed(x,y);//选中
    this.battle = battle;
  }

  // Moves the entries of the active row back off the right screen edge.
  public void collapse()
  {
    // Phase 1 is the value the constructor gives the last row; with no active row the method does
    // nothing.
    if (this.menuList.activeRow != null)
      this.menuList.activeRow.phase = (byte)1;
    if (this.menuList.activeRow != null)
      this.menuList.activeRow.prepareAnimation();
    MenuRow row = this.menuList.activeRow;
    if (row != null)
    {
      for (int i = 0; i < row.entries.size(); i++)
      {
        MenuEntry entry = (MenuEntry)row.entries.elementAt(i);
        entry.position(GameCanvas.screenWidth, entry.getMiddleY(), 6);
      }
    }
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    if (open)
      this.menuList.activeRow.paint(g);
  }

  @Override
  public void pointerDragged(int t, int h)
  {
    this.menuList.pointerDragged(t, h);
  }

  @Override
  public void pointerPressed(int t, int h)
  {
    if (!open)
      return;
    MenuRow row =this.menuList.activeRow;
    // Presses reach the panel only at phase -1, so a row left at phase 1 by the constructor or
    // collapse ignores them.
    if (row.phase == -1)
      this.menuList.pointerPressed(t, h);
  }

  @Override
  public void pointerReleased(int t, int h)
  {
    // While closed, a release on the selected menu button fires its action and still reaches the
    // reset at the end.
    if (!this.open && battle.menuButton.sprite.selected && battle.menuButton.collide(t, h))
    {
      this.battle.menuButton.action();
    }
    else
    {
      // This return skips the final push(false) and deselectAll.
      if (!this.open)
        return;

      if (battle.menuButton.sprite.selected && battle.menuButton.collide(t, h))
      {
        this.battle.menuButton.action();
        // With autoBattleFlag 1 the button also closes this menu and cancels the scene's
        // countdown.
        if (BattleScene.autoBattleFlag==1)
        {
          this.open=false;
          this.battle.cancelCountdown();
        }
      }
      else
      {
      MenuRow row =this.menuList.activeRow;
      if (row.phase == -1)
        {
          this.menuList.pointerReleased(t, h);

          if ((this.menuList.finished) && (!this.menuList.dragged))
          {
            // No entry took the release, so a press and release are replayed on the select stored
            // under labelForIndex(tableIndex), for example MagicLab for index 2.
            if (this.menuList.activeRow.lastReleased==null)
            {
              if (this.battle.pointerState.findSelect(this.labelForIndex(this.battle.pointerState.tableIndex)) !=null)
              {
                int selectX =((BattleSelectConnect)this.battle.pointerState.tables[this.battle.pointerState.tableIndex].get(this.labelForIndex(this.battle.pointerState.tableIndex))).getX();
                int selectY =((BattleSelectConnect)this.battle.pointerState.tables[this.battle.pointerState.tableIndex].get(this.labelForIndex(this.battle.pointerState.tableIndex))).getY();
                this.menuList.pointerPressed(selectX, selectY);
                this.menuList.pointerReleased(selectX, selectY);
              }
              else
              {
                // Fallback when that label has no select.
                int selectX=((BattleSelectConnect)menuList.activeRow.entries.firstElement()).getX();
                int selectY =((BattleSelectConnect)menuList.activeRow.entries.firstElement()).getY();
                this.menuList.pointerPressed(selectX, selectY);
                this.menuList.pointerReleased(selectX, selectY);
              }
            }
            else if (this.battle.pointerState.findSelect(this.labelForIndex(this.battle.pointerState.tableIndex)) != null && this.menuList.activeRow.lastReleased != this.battle.pointerState.findSelect(this.labelForIndex(this.battle.pointerState.tableIndex)))
            {
              // The release landed somewhere other than the labelled select, so that select is
              // unpushed.
              this.battle.pointerState.findSelect(this.labelForIndex(this.battle.pointerState.tableIndex)).push(false);
            }

          }
        }

      }
    }
    this.battle.menuButton.push(false);

    if ((this.menuList != null) && (this.menuList.activeRow != null))
    {
      this.menuList.activeRow.deselectAll();
    }
  }

  @Override
  public void movement()
  {
    if (this.open) {
      this.menuList.run();
    }


  }

  public String labelForIndex(int index)
  {
    // Indexes 0 to 5 follow the order in which the constructor adds the entries.
    switch (index)
    {
      case 0:
        return "AttackLab";
      case 1:
        return "Defenselab";
      case 2:
        return "MagicLab";
      case 3:
        return "StunkLab";
      case 4:
        return "ItemLab";
      case 5:
        return "Escapelab";

    }
    return "";
  }


}
