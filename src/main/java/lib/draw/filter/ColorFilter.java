package lib.draw.filter;

import android.graphics.Bitmap;

import app.graphics.GameImage;

/**
 * Colour filters over a GameImage's ARGB pixels. Each returns a new image and leaves the source
 * as it is. Fully transparent pixels stay transparent.
 */
public class ColorFilter {

    /**
     * Adds r, g and b to the colour channels (clamped to 0..255) and, when alpha is not 0, sets
     * the alpha of every visible pixel to it; alpha 0 keeps each pixel's own alpha.
     */
    public static GameImage tint(GameImage image, int alpha, int r, int g, int b) {
        int width = image.width;
        int height = image.height;
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            int a = p >>> 24;
            if (a == 0) {
                continue;
            }
            if (alpha != 0) {
                a = alpha & 0xFF;
            }
            argb[i] = a << 24 | clamp((p >> 16 & 0xFF) + r) << 16 | clamp((p >> 8 & 0xFF) + g) << 8 | clamp((p & 0xFF) + b);
        }
        return new GameImage(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * A grey copy (as for disabled or used-up things), with its alpha set as tint does.
     */
    public static GameImage tint(GameImage image, int alpha) {
        return tint(GameImage.grayscale(image), alpha, 0, 0, 0);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
