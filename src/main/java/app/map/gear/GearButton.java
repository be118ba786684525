/*
 * Builds a button from two rotating gear images; pressing it plays a sound effect and pushes an
 * exchange screen onto the screen stack. The constructor sizes the button to the summed widths and
 * summed heights of both gears. Each paint places both gears around the button's middle and then
 * draws them.
 */
package app.map.gear;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import game.sound.SoundEffects;

import game.ScreenManager;

import ui.exchange.ExchangeScreen;

import ui.button.ActionButton;

import ui.frame.RotatingImage;
import ui.frame.Widget;

/**
 * Gear button that opens {@link ExchangeScreen}.
 *
 * <p>Draws two meshed gears and plays a sound on press.</p>
 */
public class GearButton extends ActionButton {
    public GearImage[] gears;

    public GearButton() {
        gears = new GearImage[2];
        // Both gears get the same second RotatingImage argument and opposite-signed third
        // arguments, 10 and -10.
        gears[0] = new GearImage(loadImage("gear1.png", 24), 2, 10);
        gears[1] = new GearImage(loadImage("gear2.png", 24), 2, -10);
        setBounds(posX, posY,
                gears[0].width3 + gears[1].width3,
                gears[0].height3 + gears[1].height3, 20);
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new ExchangeScreen());
    }

    @Override
    public void paint(BitmapGraphics g) {
        gears[1].position(getMiddleX() + 2, getMiddleY() + 8, 40);
        gears[0].position(getMiddleX() - 10, getMiddleY() - 9, 20);
        // The first gear is painted before the second, so where they overlap the second gear is
        // drawn on top.
        gears[0].paint(g);
        gears[1].paint(g);
    }

    /**
     * One gear, drawn through a {@link RotatingImage} that pivots on
     * the image centre.
     */
    public class GearImage extends Widget {
        public RotatingImage gearImage;

        public GearImage(GameImage img, int rotPeriod, int tiltDegrees) {
            // The pivot is half the image size, computed with a right shift, so odd sizes round
            // down: a 25-pixel-wide image pivots at x 12.
            gearImage = new RotatingImage(img, rotPeriod, tiltDegrees, img.width >> 1, img.height >> 1);
            setBounds(0, 0, img.width, img.height, 20);
        }

        @Override
        public void paint(BitmapGraphics g) {
            gearImage.position(getMiddleX() + 1, getMiddleY(), 3);
            gearImage.paint(g);
        }
    }
}
