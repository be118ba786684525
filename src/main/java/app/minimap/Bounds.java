/*
 * Mutable holder for a rectangle: its left and top corner plus its width and height.
 */
package app.minimap;

public class Bounds {
   public int left;
   public int top;
   public int width;
   public int height;

   public Bounds(int left, int top, int width, int height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }
}
