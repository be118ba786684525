/*
 * A five-button bottom bar for the shop city. It loads one icon per button and routes each
 * button's press to one method of a shared listener. The handler at each index matches the icon at
 * the same index in createItems. Any press calls into listener, so listener must be assigned
 * before a button fires.
 */
package app.shopcity.bar;

import HD.connect.EventConnect;
import HD.screen.shopcity.ShopCityFunctionBarEventConnect;

import app.graphics.GameImage;
import ui.bottombar.ButtonGroup;

public class ShopCityScreen extends ButtonGroup
{
  public ShopCityFunctionBarEventConnect listener;

  public ShopCityScreen()
  {
    // This relies on the items array already holding five entries when this constructor body runs,
    // in the same order as the icons from createItems.
    this.items[0].listener = new ShopCityAction();
    this.items[1].listener = new HonorShopAction();
    this.items[2].listener = new ExchangeShopAction();
    this.items[3].listener = new MysticShopAction();
    this.items[4].listener = new ExitAction();
  }

  @Override
  public GameImage[] createItems()
  {
    GameImage[] items = new GameImage[5];
    items[0] = loadImage("function_icon_mall.png", 5);
    items[1] = loadImage("function_icon_honor.png", 5);
    items[2] = loadImage("function_icon_exchangeshop.png", 5);
    items[3] = loadImage("function_icon_mysticshop.png", 5);
    items[4] = loadImage("function_icon_exit.png", 5);
    return items;
  }

  public class ExitAction
    implements EventConnect
  {
    public ExitAction()
    {
    }

    @Override
    public void action()
    {
      // Each action class only forwards to the outer listener, so the same click behaves
      // differently if that listener is changed.
      ShopCityScreen.this.listener.exitEvent();
    }
  }

  public class HonorShopAction
    implements EventConnect
  {
    public HonorShopAction()
    {
    }

    @Override
    public void action()
    {
      ShopCityScreen.this.listener.honorShopEvent();
    }
  }

  public class MysticShopAction
    implements EventConnect
  {
    public MysticShopAction()
    {
    }

    @Override
    public void action()
    {
      ShopCityScreen.this.listener.mysticShopEvent();
    }
  }

  public class ExchangeShopAction
    implements EventConnect
  {
    public ExchangeShopAction()
    {
    }

    @Override
    public void action()
    {
      ShopCityScreen.this.listener.exchangeShopEvent();
    }
  }

  public class ShopCityAction
    implements EventConnect
  {
    public ShopCityAction()
    {
    }

    @Override
    public void action()
    {
      ShopCityScreen.this.listener.shopCityEvent();
    }
  }
}
