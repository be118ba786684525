package app.menu;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.frame.Widget;

/**
 * Holds the title image, the two gear images and their angles, with angle2 starting at 360. Its
 * own paint draws nothing; GearProgressBar reads these fields and draws them.
 */
public class GearWidget extends Widget {
    public int angle1;
    public int angle2 = 360;
    public GameImage titleImage;
    public GameImage gearImage1;
    public GameImage gearImage2;

    public GearWidget() {
        titleImage = loadImage("title2.png", 36);
        gearImage1 = loadImage("gear3.png", 36);
        gearImage2 = loadImage("gear4.png", 36);
    }

    @Override
    public void paint(BitmapGraphics g) {
    }

}
