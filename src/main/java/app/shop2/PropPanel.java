/*
 * Draws a prop image from the shared effect cache, centred over a block background image. The
 * panel is 4 pixels smaller than the block in each dimension, and the image lookup matches
 * PropData.createIcon, with type 4 passing 7 and other types 1.
 */
package app.shop2;

import app.graphics.BitmapGraphics;
import effect.anim.EffectAnimation;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;

public class PropPanel extends SelectableItem {
    public TransformedImageItem propView;
    public Widget blockImage = new TransformedImageItem(loadImage("prop_block.png", 5));

    public PropPanel(int type, int grade) {
        propView = new TransformedImageItem(
                EffectAnimation.cache.getBitmap(type + 1, grade, type == 4 ? 7 : 1));

        setBounds(posX, posY, blockImage.getWidth() - 4,
                blockImage.getHeight() - 4, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        blockImage.position(getLeft(), getTop(), 20);
        blockImage.paint(g);

        propView.position(getMiddleX(), getMiddleY(), 3);
        propView.paint(g);
    }
}
