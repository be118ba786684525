/*
 * Shows a rating as a row or column of up to three star images, or as a single crown when count is
 * 4 or more. The constructor sizes the bounds for the chosen layout, and paint redraws the one
 * star item at each slot.
 */
package game.effect;

import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class StarEffect extends Widget {
    public TransformedImageItem star;
    public int count;
    public byte mode;
    public TransformedImageItem crown;

    public StarEffect(int count, byte mode) {
        this.count = count;
        this.mode = mode;
        this.star = new TransformedImageItem(this.loadImage("star.png", 5));
        // Mode 0 lays stars left to right and mode 1 stacks them upward. Any other mode with count
        // below 4 sets no bounds, and paint then draws nothing.
        if (count < 4) {
            if (mode != 0) {
                if (mode == 1) {
                    this.setBounds(this.posX, this.posY, this.star.width3, this.star.height3 * count, this.anchor);
                }
            } else {
                this.setBounds(this.posX, this.posY, this.star.width3 * count, this.star.height3, this.anchor);
            }
        } else {
            this.crown = new TransformedImageItem(this.loadImage("icon_imperialcrown.png", 6));
            this.setBounds(this.posX, this.posY, this.crown.width3, this.crown.height3, this.anchor);
        }

    }

    @Override
    public void paint(BitmapGraphics g) {

        if (this.count < 4) {
            if (this.mode != 0) {
                if (this.mode == 1) {
                    // Star i sits i star-heights above the bottom, so count 3 fills the full
                    // height set in the constructor.
                    for (int i = 0; i < this.count; ++i) {
                        this.star.position(this.getMiddleX(), this.getBottom() - this.star.height3 * i, 33);
                        this.star.paint(g);
                    }
                }
            } else {
                for (int i = 0; i < this.count; ++i) {
                    // Star i starts at left plus i star-widths. Count 0 gives zero width and draws
                    // nothing.
                    this.star.position(this.star.width3 * i + this.getLeft(), this.getBottom(), 36);
                    this.star.paint(g);
                }
            }
        } else if (this.crown != null) {
            this.crown.position(this.getMiddleX(), this.getBottom(), 33);
            this.crown.paint(g);
        }

    }
}
