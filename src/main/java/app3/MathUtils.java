/*
 * Static helpers: an integer distance, an alpha cap for image pixels, an inclusive random range
 * drawn from one shared Random, and a rectangle overlap test.
 */
package app3;

import app.graphics.GameImage;
import java.util.Random;

public class MathUtils {

    public static Random random = new Random();

    // Integer square root of the squared distance between the two points.
    public static int distance(int x1, int y1, int x2, int y2) {
        int sum = Math.abs((x1 - x2) * (x1 - x2)) + Math.abs((y1 - y2) * (y1 - y2));
        int result = 0;
        // Builds the root bit by bit from h = 2^20 downward, which gives the floor root for sums
        // below 2^22, that is distances up to 2047; for example (0,0) to (3,4) gives a sum of 25
        // and a result of 5.
        for (int h = 1048576; h != 0; h >>= 2) {
            if (((result + h)) <= sum) {
                sum -= result + h;
                result += h * 2;
            }
            result >>= 1;
        }
        return result;
    }

    // Returns the image's pixels with each alpha value capped at the given alpha.
    public static int[] applyAlphaMask(GameImage source, int alpha) {
        int width = source.width;
        int height = source.height;
        int pixelCount = width * height;

        int[] pixels = new int[pixelCount];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] alphaPart = new int[pixels.length];
        int[] colorPart = new int[pixels.length];

        for (int i = 0; i < alphaPart.length; i++) {
            int clip = 0xFFFFFF;
            // The top 8 bits hold alpha and the low 24 the colour; for example 0xFF123456 capped
            // at 128 becomes 0x80123456, and an alpha of 255 or more leaves every pixel unchanged.
            alphaPart[i] = pixels[i] & ~clip;
            colorPart[i] = pixels[i] & clip;
        }

        for (int i = 0; i < pixels.length; i++) {
            int newAlpha = alphaPart[i] >>> 24;

            if (alpha < newAlpha) {
                newAlpha = alpha;
            }

            newAlpha <<= 24;
            pixels[i] = colorPart[i] | newAlpha;
        }

        return pixels;
    }

    public static final int randomInRange(int min, int max) {
        // Both ends are inclusive; for (3,6) the absolute remainder is 0 to 3, giving 3 to 6, and
        // a max no greater than min returns min.
        return min + (max > min ? Math.abs(random.nextInt() % (max - min + 1)) : 0);
    }

    public static boolean overlaps(int aLeft, int aTop, int aRight, int aBottom, int bLeft, int bTop, int bRight, int bBottom) {
        // Edges are inclusive, so rectangles that only touch, such as aRight 10 and bLeft 10,
        // count as overlapping.
        if (aLeft > bRight) {
            return false;
        }
        if (aRight < bLeft) {
            return false;
        }
        if (aTop > bBottom) {
            return false;
        }
        return aBottom >= bTop;
    }
}
