/*
 * Wraps an AskIcon and, for spinner values 4, 10, 13 or 15, centres it on its own middle, draws it
 * and advances its animation on each paint; any other value draws nothing.
 */
package app.cellobj;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

public class AskIconHolder extends Widget
{
  public byte spinner;
  public AskIcon images;
  
  public AskIconHolder(int spinner)
  {
    this.spinner = ((byte)spinner);
    this.images = new AskIcon();
    setBounds(this.posX, this.posY, this.images.width3, this.images.height3, 20);
  }
  
  public void paint(BitmapGraphics g)
  {
    switch (this.spinner)
    {
    case 10: 
    case 13: 
    case 15: 
      this.images.position(getMiddleX(), getMiddleY(), 3);
      this.images.paint(g);
      this.images.run();
      break;
    
    case 4: 	  
        this.images.position(getMiddleX(), getMiddleY(), 3);
        this.images.paint(g);
        this.images.run();
      break;
    }
  }
}
