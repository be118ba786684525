/*
 * Integer trigonometry in whole degrees, with sin values in units of 1/1024 as the shift in
 * sinScaled shows. sin folds any angle into 0 to 90 and reads sinTable, sinScaled and cosScaled
 * multiply by a scale and shift back down, and angleBetween picks a quadrant from the signs of the
 * differences and uses tanIndex to find the degree inside it.
 */
package math.trig;

public class Trig {

    public static final short[] tanThresholds = {17, 35, 53, 71, 89, 107, 125, 143, 162, 180, 199, 217, 236, 255, 274, 293, 313, 332, 352, 372, 393, 413, 434, 455, 477, 499, 521, 544, 567, 591, 615, 639, 664, 690, 717, 743, 771, 800, 829, 859, 890, 922, 954, 988, 1024};
    public static final short[] sinTable = {0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 417, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 936, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};

    public static final int cosScaled(int angle, int scale) {
        return sinScaled(angle + 90, scale);
    }
    
    public static final int sin(int angle) {
        // Java's % keeps the sign, so -30 stays -30 and becomes 330, which takes the last branch
        // and returns -sinTable[30].
        angle %= 360;
        if (angle < 0) angle += 360;
        
        if (angle <= 90) return sinTable[angle];
        if (angle <= 180) return sinTable[180 - angle];
        if (angle <= 270) return -sinTable[angle - 180];
        return -sinTable[360 - angle];
    }

    public static final int sinScaled(int angle, int scale) {
        // Evaluated as (sin(angle) * scale) >> 10; the arithmetic shift rounds toward negative
        // infinity, so negative results round down.
        return sin(angle) * scale >> 10;
    }

    public static final int tanIndex(int xDiff, int yDiff) {
        // A yDiff of 0 throws ArithmeticException; the result is the first threshold index the
        // ratio does not exceed, 0 to 44, or 0 when the ratio passes every threshold.
        int ratio = (Math.abs(xDiff) << 10) / Math.abs(yDiff);
        for (int i = 0; i < tanThresholds.length; i++) {
            if (ratio <= tanThresholds[i]) return i;
        }
        return 0;
    }

    public static final int angleBetween(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // In each quadrant the smaller magnitude is passed first, so the ratio stays at most 1024;
        // dx 10 and dy 100 give a ratio of 102, index 5 and angle 85.
        if (dx >= 0 && dy > 0) {
            if (dx < dy) return 90 - tanIndex(dx, dy);
            if (dx > dy) return tanIndex(dy, dx);
            if (dx == dy) return 45;
            return 90;
        }
        if (dx < 0 && dy >= 0) {
            if (Math.abs(dx) < dy) return tanIndex(dx, dy) + 90;
            if (Math.abs(dx) > dy) return 180 - tanIndex(dy, dx);
            if (Math.abs(dx) == dy) return 135;
            return 180;
        }
        if (dx <= 0 && dy < 0) {
            if (Math.abs(dx) < Math.abs(dy)) return 270 - tanIndex(dx, dy);
            if (Math.abs(dx) > Math.abs(dy)) return tanIndex(dy, dx) + 180;
            if (Math.abs(dx) == Math.abs(dy)) return 225;
            return 270;
        }
        if (dx > 0 && dy < 0) {
            if (dx < Math.abs(dy)) return tanIndex(dx, dy) + 270;
            if (dx > Math.abs(dy)) return 360 - tanIndex(dy, dx);
            return 315;
        }
        // Reached only when dy is 0 and dx is not negative, which includes two identical points.
        return 0;
    }
}
