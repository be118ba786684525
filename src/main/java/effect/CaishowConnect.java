/*
 * Declares a paintable effect that reports whether it is finished, its object cell, and accepts sx
 * and sy.
 */
package effect;

import app.graphics.BitmapGraphics;

public interface CaishowConnect {
   public boolean isfinish();

   public int getObjCol();

   public int getObjRow();

   public boolean canup();

   public void clean();

   public void paint(BitmapGraphics g);

   void setsx(int sx);

   void setsy(int sy);
}
