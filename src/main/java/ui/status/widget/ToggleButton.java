/*
 * Abstract image button that shows an off image normally and an on image while pushed, with a
 * label image from the subclass drawn over the centre. Subclasses supply the label through
 * createLabel.
 */
package ui.status.widget;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;

public abstract class ToggleButton extends ActionButton {
    public TransformedImageItem offImage, onImage;
    public TransformedImageItem currentImage;
    public GameImage label;
    public ToggleButton(){
        offImage = new TransformedImageItem(loadImage("ui_button_off.png", 5));
        onImage = new TransformedImageItem(loadImage("ui_button_on.png", 5));
        currentImage = offImage;
        // This runs from the constructor, before subclass field initialisers, so createLabel must not
        // rely on subclass fields.
        label = createLabel();
        setBounds(posX, this.posY, offImage.width3, offImage.height3 + 4, anchor);
    }
    public abstract GameImage createLabel();

    @Override
    public void paint(BitmapGraphics g){
        if (pressed){
            // While pressed, the image shifts one pixel right and down; the label moves with it
            // because it is centred on the image's current middle.
            currentImage.position(getMiddleX() + 1, getMiddleY() + 1, 3);
        }else {
            currentImage.position(getMiddleX(), getMiddleY(), 3);
        }
        currentImage.paint(g);
        if(label != null) {
            g.drawImageAnchored(label, currentImage.getMiddleX(), currentImage.getMiddleY(), 3);
        }
    }

    @Override
    public void push(boolean pressed) {
        this.pressed = pressed;
        // push stores the flag that paint reads and swaps the displayed image.
        currentImage = pressed ? this.onImage : this.offImage;
    }
}
