/*
 * Small static integer helpers shared by sprite code.
 */
package app.sprite2;

import java.util.Random;

public class MathUtil {

    public static final Random random = new Random();

    /**
     * Moves current halfway toward target, at least one step each call; from 0 toward 10 it yields
     * 5, 7, 8, 9, then 10.
     */
    public static short approach(int target, int current) {
        if (current != target) {
            if (current < target) {
                current += Math.max(1, target - current >> 1);
            } else {
                current -= Math.max(1, current - target >> 1);
            }
        }
        return (short) current;
    }

    public static final int randomBelow(int bound) {
        if (bound <= 1) {
            return 0;
        }
        // Masking the sign bit keeps the value non-negative before the modulo.
        return (random.nextInt() & Integer.MAX_VALUE) % bound;
    }

    /**
     * Clamps value/divisor to at most 1 before scaling, with a zero divisor treated as 1; 3, 4,
     * 100 gives 75.
     */
    public static final int scaleRatio(int value, int divisor, int scale) {
        return (int) (Math.min(1.0F, (float) value / (divisor == 0 ? 1 : divisor)) * scale);
    }

    /**
     * rw and rh are compared as right and bottom coordinates, not as width and height.
     */
    public static boolean inRect(int x, int y, int rx, int ry, int rw, int rh) {
        if (x >= rx && y >= ry && x <= rw && y <= rh) {
            return true;
        }
        return false;
    }
}
