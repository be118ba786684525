/*
 * Cycles through seven packed colour values, moving to the next one every third nextColor() call
 * and wrapping back to the first.
 */
package game.effect;

public class ColorCycler {

    public final int[] colors = new int[]{16711680, 16744448, 16776960, 65280, 65535, 255, 8388863};

    public byte step;
    public int index;

    public ColorCycler() {

    }

    /**
     * From a fresh object, calls 1 and 2 return colors[0] and call 3 moves to colors[1]. After
     * colors[6], index wraps to 0.
     */
    public int nextColor() {
        if (this.step < 2) {
            ++this.step;
        } else {
            this.step = 0;
            if (this.index < this.colors.length - 1) {
                ++this.index;
            } else {
                this.index = 0;
            }
        }
        return this.colors[this.index];
    }
}
