/*
 * Wraps a BattleMenu as a widget: it places the menu centred horizontally near the screen bottom,
 * draws the static hero sprite under it and forwards pointer input to the menu.
 */
package app.battle.hud;

import app3.BattleRoleSprite;
import app.battle.BattleScene;
import app.graphics.BitmapGraphics;
import game.GameCanvas;
import ui.frame.Widget;

public class BattleMenuHolder extends Widget
{
  public BattleMenu menu;

  public BattleMenuHolder(BattleScene battle)
  {
    BattleRoleSprite h = (BattleRoleSprite)battle.unitsByCode.get(String.valueOf(battle.battleData.selfId));
    // The y works out to screenHeight - 195, so a 720 px high screen puts the menu at y 525.
    this.menu = new BattleMenu(battle,GameCanvas.screenWidth >> 1,144+GameCanvas.screenHeight-339,3);
  }

  @Override
  public void paint(BitmapGraphics g)
    {
      if (battle2.BattleScene.hero !=null)
      battle2.BattleScene.hero.paint(g);
     this.menu.paint(g);
  }

  @Override
  public void pointerDragged(int x, int y)
    {
     this.menu.menuList.pointerDragged(x, y);
  }

  @Override
  public void pointerPressed(int x, int y)
    {
     this.menu.pointerPressed(x,  y);
  }


  @Override
  public void pointerReleased(int x, int y)
    {
     menu.pointerReleased(x, y);
  }
}
