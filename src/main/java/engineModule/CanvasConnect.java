/*
 * Declares the callbacks a canvas screen receives: hide and show notices, a run tick, key presses
 * and releases, painting, and pointer press, release and drag events, each with and without a
 * pointer id.
 */
package engineModule;

import app.graphics.BitmapGraphics;

public interface CanvasConnect {
   void hideNotify();

   void showNotify();

   void run();

   void keyPressed(int keyCode);

   void keyReleased(int keyCode);

   void paint(BitmapGraphics g);

   void pointerPressed(int x, int y);

   void pointerReleased(int x, int y);

   void pointerDragged(int x, int y);

   void pointerPressed(int x, int y, int pointerId);

   void pointerReleased(int x, int y, int pointerId);

   void pointerDragged(int x, int y, int pointerId);
}
