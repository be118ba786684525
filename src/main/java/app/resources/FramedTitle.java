/*
 * Renders the frame image and the centered title text once into an offscreen bitmap in the
 * constructor. paint draws that bitmap at the widget's middle with the current alpha.
 */
package app.resources;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.loading.GameMain;

import game.ui.RichText;
import game.ui.UiHelper;

import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class FramedTitle extends Widget {
    public int alpha;
    public GameImage frameImage;

    public FramedTitle(String title) {
        alpha = 255;
        TransformedImageItem frame = new TransformedImageItem(loadImage("frame2.png", 36));
        RichText text = new RichText(UiHelper.font24Plain, title);
        text.baseColor = 16777215;
        frameImage = GameMain.createBitmapImage(frame.width3, frame.height3);
        BitmapGraphics g = frameImage.onLoaded();
        frame.position(0, 0, 20);
        frame.paint(g);
        text.position(frame.getMiddleX(), frame.getMiddleY(), 3);
        text.paint(g);
        // Bounds take the frame's size; position is set later by the owner.
        setBounds(posX, posY, frame.width3, frame.height3, anchor);
    }


    @Override
    public void paint(BitmapGraphics canvas) {
        canvas.paint.setAlpha(alpha);
        canvas.drawImageAnchored(frameImage, getMiddleX(), getMiddleY(), 3);
        // Reset so later draws on the shared paint are not faded.
        canvas.paint.setAlpha(255);
    }
}
