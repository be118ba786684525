/*
 * Wraps a RechargeScreen behind the Screen interface, forwarding pointer and paint calls to it and
 * reporting its loading state through finish().
 */
package app.recharge;

import HD.screen.connect.Screen;
import HD.screen.recharge.screen.RechargeConnect;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

import ysj.main.GameActivity;

/**
 * 充值画面
 */
public class RechargeScreen2 extends Widget implements Screen
{
  // 画面
  public RechargeConnect content;

  public RechargeScreen2(int m, int n, int w, int h, int offset)
  {
    // 游戏连接
    if(GameActivity.game != null)
    {
      content = new RechargeScreen(m, n, w, h, offset);
    }
    else
    {// 默认充值画面
      content = new RechargeScreen(m, n, w, h, offset);
    }
  }

  @Override
  public void pointerPressed(int x, int y)
  {
    content.pointerPressed(x, y);
  }

  @Override
  public void pointerReleased(int x, int y)
  {
    content.pointerReleased(x, y);
  }

  @Override
  public void pointerDragged(int x, int y)
  {
    content.pointerDragged(x, y);
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    content.paint(g);
  }

  @Override
  public boolean finish()
  {
    if(content != null)
    {
      // Returns false when there is no content, so the host's overlay stays up.
      return content.finish();
    }
    return false;
  }
}
