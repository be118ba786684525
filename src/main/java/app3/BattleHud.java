/*
 * Holds the number and label images for battle popups and a list of active hits. Each addHit
 * appends a Popup and sets isShowing. drawNumber renders a value digit by digit from a horizontal
 * strip of ten digit cells.
 */
package app3;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import game.ui.ImageCache;
import lib.draw.filter.ColorFilter;

import java.util.Vector;

public class BattleHud
{
  public Vector hitList;
  public GameImage comboImage;
  public GameImage numberImage;
  public GameImage blueNumberImage;
  public GameImage coinImage;
  public GameImage failImage;
  public GameImage critImage;
  public GameImage dodgeImage;
  public GameImage missImage;
  public int digitWidth;
  public int digitHeight;
  public int hitX;
  public int hitY;
  public String numberText;
  public boolean isShowing;
  public Vector pendingHits;
  public boolean isCrit;

  public BattleHud()
  {
    this.hitX = 2;

    this.hitY = 1;

    this.hitList = new Vector();
    this.numberImage = ImageCache.acquireImage("number.png", 22);
    ImageCache.acquireImage("numbergreen.png", 22);
    this.blueNumberImage = ImageCache.acquireImage("numberblue.png", 22);
    // comboImage is a color-tinted copy of the plain number strip.
    this.comboImage = ColorFilter.tint(this.numberImage, 0, -110, -170, 110);
    this.critImage = ImageCache.acquireImage("baoji.png", 22);
    this.dodgeImage = ImageCache.acquireImage("gedang.png", 22);
    this.missImage = ImageCache.acquireImage("huibi.png", 22);
    this.failImage = ImageCache.acquireImage("shibai.png", 22);
    // The strip is assumed to hold ten equal cells, one per digit.
    this.digitWidth = (this.numberImage.width / 10);
    this.digitHeight = this.numberImage.height;
    this.pendingHits = new Vector();
    this.coinImage = ImageCache.acquireImage("coin.png", 22);
  }

  public void addHit(int value, int x, int y, int facing, int age, int style)
  {
    this.isShowing = true;
    this.hitList.addElement(new Popup(value, x, y, facing, age, style));
  }

  public void addHit(int x, int y, int facing, int age, int style)
  {
    this.isShowing = true;
    this.hitList.addElement(new Popup(x, y, facing, age, style));
  }

  public final void drawNumber(BitmapGraphics g, GameImage image, int value, int centerX, int y, int cellWidth, int cellHeight)
  {
    // Negative values are drawn as 0.
    this.numberText = String.valueOf(Math.max(0, value));
    // Example: value 305 with 10-pixel cells and centerX 100 gives left = 100 - 15 = 85. The digit
    // 3 is clipped to x 85 and the strip is drawn at 85 - 30 = 55, so cell 3 shows through.
    int left = centerX - this.numberText.length() * cellWidth / 2;
    // clip one digit cell and shift the strip so the wanted digit shows
    for (int i = 0; i < this.numberText.length(); i++)
    {
      g.setClip(left + i * cellWidth, y, cellWidth, cellHeight);

      g.drawImageAnchored(image, left + i * cellWidth - 
        Integer.parseInt(String.valueOf(this.numberText.charAt(i))) * cellWidth, y, 
        20);
    }
    // The clip is reset to the whole screen so later drawing is not confined to the last digit
    // cell.
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }
}
