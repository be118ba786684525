/*
 * Lets one of the given battle roles be picked: each role becomes a RoleSelectItem in a GroupList
 * that is drawn centred on a header banner. The panel sits on the battle's menuStack while it
 * exists. It calls ScreenManager.pushScreen(null) on a release outside the header or on autoclose,
 * and a picked role's code reaches barSelect through its item.
 */
package app.battle.roleselect;

import HD.battle.screen.npcbar.BarSelectCon;
import HD.battle.ui.menulistbar.functionMenu.AutoCloseConnect;

import app.group.GroupList;
import app.prop.ui.Banner;
import app3.BattleRoleSprite;
import app.battle.BattleScene;
import app.graphics.BitmapGraphics;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;

import java.util.Enumeration;
import java.util.Vector;

public class RoleSelectPanel extends Screen2 implements AutoCloseConnect
{
  public BattleScene battle;

  public BarSelectCon barSelect;

  public Banner header; //表头

  public GroupList items;

  public RoleSelectPanel(Vector roles, BattleScene battle, BarSelectCon barSelect)
  {
    this.battle=battle;
    this.barSelect=barSelect;
    // Pushes itself onto the battle's menu stack. onRemoved takes it off again, so every
    // construction needs a matching disposal.
    battle.menuStack.addElement(this);
    this.header = new Banner();
    this.items = new GroupList(120, GameCanvas.screenWidth, GameCanvas.screenHeight>>1);
    for (Enumeration e = roles.elements(); e.hasMoreElements(); )
    {
      BattleRoleSprite obj = (BattleRoleSprite) e.nextElement();
      // Items start at the right screen edge and middle height; layoutLastRow runs once after all
      // are added.
      this.items.addConnect(new RoleSelectItem(obj,GameCanvas.screenWidth, GameCanvas.screenHeight>>1,6,barSelect));
    }
    this.items.layoutLastRow();
  }

  @Override
  public boolean canselect()
  {return false;}

  @Override
  public void onLoaded() {
  }

  @Override
  public void onRemoved() {
    this.header.clear();
    this.items.clear();
    if (!this.battle.menuStack.isEmpty())
      this.battle.menuStack.removeElement(this);
  }

  @Override
  public void onUpdate() {
    this.items.run();
  }

  @Override
  public void onPaint(BitmapGraphics g) {
    // Layout is redone each frame, with the header centred on screen and the items centred on the
    // header.
    this.header.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    this.header.paint(g);
    this.items.position(this.header.getMiddleX(), this.header.getMiddleY(), 3);
    this.items.paint(g);
  }

  @Override
  public void onPointerPressed(int x, int y) {
    this.items.pointerPressed(x, y);
  }


  @Override
  public void onPointerReleased(int x, int y) {
    // The header's bounds are the panel's hit area: releases outside it call pushScreen(null) and
    // drags outside it are dropped, while presses always reach the items.
    if (this.header.contains(x, y))
      this.items.pointerReleased(x, y);
    else
      ScreenManager.pushScreen(null);
  }

  @Override
  public void onPointerDragged(int x, int y) {
    if (this.header.contains(x, y))
      this.items.pointerDragged(x, y);
  }

   @Override
   public void autoclose() {
     ScreenManager.pushScreen(null);
  }
}
