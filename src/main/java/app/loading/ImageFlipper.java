package app.loading;

import torleNia.FlipConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class ImageFlipper implements FlipConnect {

    @Override
    public void drawImage(final BitmapGraphics pGraphics, final GameImage pImage, final int pX, final int pY, final int n) {
        // maps the flip mode to a drawRegion transform
        int pTransform = 0;
        switch (n) {
            case 1:
                pTransform = 2;
                break;
            case 2:
                pTransform = 5;
                break;
            case 3:
                pTransform = 7;
                break;
            case 4:
                pTransform = 3;
                break;
            case 5:
                pTransform = 1;
                break;
            case 8:
                pTransform = 6;
                break;
            case 9:
                pTransform = 4;
                break;
        }
        pGraphics.drawRegion(pImage, 0, 0, pImage.width, pImage.height, pTransform, pX, pY, 20);
    }
}
