/*
 * Draws a whole image at a point, first turning a small flip-mode number into the transform code
 * that BitmapGraphics.drawRegion expects. The source region is always the full image, from 0,0 to
 * its width and height.
 */
package app.loading;

import torleNia.FlipConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class ImageFlipper implements FlipConnect {

    @Override
    public void drawImage(final BitmapGraphics g, final GameImage image, final int x, final int y, final int mode) {
        // maps the flip mode to a drawRegion transform
        int transform = 0;
        // Modes with no case here, such as 0, 6 or 7, leave the transform at 0.
        switch (mode) {
            case 1:
                transform = 2;
                break;
            case 2:
                transform = 5;
                break;
            case 3:
                transform = 7;
                break;
            case 4:
                transform = 3;
                break;
            case 5:
                transform = 1;
                break;
            case 8:
                transform = 6;
                break;
            case 9:
                transform = 4;
                break;
        }
        g.drawRegion(image, 0, 0, image.width, image.height, transform, x, y, 20);
    }
}
