/*
 * Contract for objects that paint themselves onto a BitmapGraphics.
 */
package Object;

import app.graphics.BitmapGraphics;

public interface AlphaPaintConnect {
  void paint(BitmapGraphics g);
}
