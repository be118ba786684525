/*
 * Holds a count and an index together with the AnimSet it belongs to.
 */
package sprite;

public class AnimFrame {
   public AnimSet owner;
   public int count;
   public int index;

   public AnimFrame(AnimSet owner) {
      this.owner = owner;
   }
}
