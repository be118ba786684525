/*
 * A Screen2 subclass whose only members are two static five-entry byte rows.
 */
package sprite;

import game.Screen2;

public class AnimTable extends Screen2 {
   public static byte[][] keyFrames = new byte[][]{{0, -6, -6, -6, 0}};
   public static byte[][] zeroFrames = new byte[][]{{0, 0, 0, 0, 0}};
}
