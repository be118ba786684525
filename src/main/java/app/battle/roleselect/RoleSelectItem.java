/*
 * Wraps one role as a card in a group list: the widget takes the card's size, draws it 2 px down
 * and right while pressed, and tests hits against the card.
 */
package app.battle.roleselect;

import HD.battle.connect.RoleConnect;
import HD.battle.screen.npcbar.BarSelectCon;

import app.group.RoleCard;
import app.graphics.BitmapGraphics;
import menu.grouplist.GroupConnect;
import game.ScreenManager;
import ui.frame.Widget;

public class RoleSelectItem extends Widget  implements GroupConnect {
  public int speed;
  public boolean pressed;
  public RoleConnect role;
  public BarSelectCon barSelect;
  public RoleCard sprite;


  public RoleSelectItem(RoleConnect role, int x, int y, int ac,BarSelectCon barSelect) {
    this.role = role;
    this.barSelect=barSelect;
    this.sprite = new RoleCard(role);
    int w = sprite.width3;
    int h = sprite.height3;
    this.posX = x;
    this.posY = y;
    this.width3 = w;
    this.height3 = h;
    this.anchor = ac;
  }



  // Widget 重载——————————————————————————————————————————————————————————————
  @Override
  public void paint(BitmapGraphics g) {
    if (this.pressed)
    sprite.position(this.getMiddleX()+2, this.getMiddleY()+2, 3);
    else
    sprite.position(this.getMiddleX(), this.getMiddleY(), 3);
    sprite.paint(g);
  }


  @Override
  public boolean collide(int x, int y) {
    return sprite.contains(x,y);
  }

  @Override
  public void push(boolean v) {
    this.pressed = v;
  }

  @Override
  public boolean collideselect(int x, int y) {
    //触摸处理
    if (this.pressed ==true&&sprite.contains(x,y)) {
      barSelect.SelectAction(role.getCode());
       ScreenManager.pushScreen(null);
      return true;
    }
    return false;
  }

  @Override
  public int getspeed() {
    return this.speed;
  }

  @Override
  public void setspeed(int speed) {
    this.speed = speed;
  }


}
