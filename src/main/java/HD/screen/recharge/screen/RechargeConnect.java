/*
 * A panel that paints, reports when it is finished, and takes pointer events; compared with Screen
 * it lacks clear.
 */
package HD.screen.recharge.screen;

import app.graphics.BitmapGraphics;

public abstract interface RechargeConnect {

     public abstract void paint(BitmapGraphics g);

     public abstract boolean finish();
     
     public abstract void pointerPressed(int x, int y);
 	
     public abstract void pointerReleased(int x, int y);
     
     public abstract void pointerDragged(int x, int y);
     
}
