/*
 * Base for image buttons; subclasses set the images, label offset and optional click listener.
 * paint draws the normal image, then the label, then the pressed overlay, all shifted 2 pixels
 * down and right while pressed. A press starts only inside the bounds, and the listener fires only
 * if the release also lands inside.
 */
package app.resources;

import A.others.Event;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.frame.Widget;

public abstract class BaseButton extends Widget {
    public GameImage labelImage;
    public int labelX;
    public int labelY;
    public GameImage normalImage;
    public int offsetX;
    public int offsetY;
    public boolean pressed;
    public GameImage pressedImage;
    public Event clickListener;

    /**
     * Adds the button's own offsets; for example, offsets (10, 20) with placeAt(0, -115) give
     * position(10, -95).
     */
    public void placeAt(int x, int y) {
        position(x + offsetX, y + offsetY, 20);
    }


    @Override
    public int getHeight() {
        // Size comes from normalImage, so it must be loaded before bounds are set.
        return normalImage.height;
    }


    @Override
    public int getWidth() {
        return normalImage.width;
    }

    @Override
    public void paint(BitmapGraphics canvas) {
        int x = getLeft(), y = getTop();
        if (pressed) {
            x += 2;
            y += 2;
        }
        canvas.drawImageAnchored(normalImage, x, y, 20);
        canvas.drawImageAnchored(labelImage, x + labelX, y + labelY, 20);
        if (pressed) {
            canvas.drawImageAnchored(pressedImage, x, y, 20);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (contains(x, y)) {
            pressed = true;
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (pressed) {
            pressed = false;
            // A null listener is allowed; the press is cleared either way.
            if (contains(x, y) && clickListener != null) {
                clickListener.event();
            }
        }
    }
}
