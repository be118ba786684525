/*
 * Exit button for the battle menu that builds a toggle icon above and a caption image below. Its
 * onLoaded loads both the toggle and the sprite. It is abstract, so only subclasses are created.
 */
package battle.ui.menu;

import app.graphics.BitmapGraphics;
import battle.menu.ui.MenuEntry;
import battle.menu.ui.ToggleMenuItem;

public abstract class ExitMenuItem extends MenuEntry
{
  public ExitMenuItem(int x, int y, int width)
  {
    super(x, y, width, "");
    topTag = new ToggleMenuItem("battle_menu_6.png", getMiddleX(), getTop() + 55, 3);
    lowerImage = loadImage("word_exit.png", 12);
  }
  
  public void onLoaded()
  {
    topTag.onLoaded();
    sprite.onLoaded();
  }
  
  public void paintOverlay(BitmapGraphics g)
  {
  }
}
