/*
 * Bottom button bar for a shop with buy, sell and exit buttons. createItems fills image slots 0, 1
 * and 4, and the constructor gives the same slots listeners that forward to the listener field.
 * Slots 2 and 3 are left empty.
 */
package shop.bar;

import HD.connect.EventConnect;
import HD.screen.shop.ShopFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

/**
 * 功能栏
 */
public class ShopBar extends ButtonGroup
{
  /** 监听器 */
  public ShopFunctionBarEventConnect listener;

  public ShopBar()
  {
    // These indices must match the slots filled in createItems, and the listener field must be set
    // before any button fires.
    items[0].listener = new BuyListener();
    items[1].listener = new SellListener();
    items[4].listener = new ExitListener();
  }

  /** 购买 */
  public class BuyListener implements EventConnect
  {
    @Override
    public void action()
    {
      listener.buyEvent();
    }
  }

  /** 出售 */
  public class SellListener implements EventConnect
  {
    @Override
    public void action()
    {
      listener.sellEvent();
    }
  }

  /** 结束事件 */
  public class ExitListener implements EventConnect
  {
    @Override
    public void action()
    {
      listener.exitEvent();
    }
  }

  @Override
  public GameImage[] createItems()
  {
    // Five slots are allocated, but only 0, 1 and 4 get images; 2 and 3 stay null.
    GameImage[] items = new GameImage[5];
    // 购买按钮
    String imageName = "function_icon_buy.png";
    items[0] = loadImage(imageName, 5);
    // 出售按钮
    imageName = "function_icon_sell.png";
    items[1] = loadImage(imageName, 5);
    // 关闭按钮
    imageName = "function_icon_exit.png";
    items[4] = loadImage(imageName, 5);

    return items;
  }
}
