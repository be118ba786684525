/*
 * Pulses a tiled frame around an area by showing three border images in the order 0, 1, 2, 1, each
 * for four paint calls, centred on the widget.
 */
package game.effect;

import app.graphics.BitmapGraphics;
import ui.tiles.TiledBox;
import ui.frame.Widget;

public class RectFlashEffect extends Widget {
    public final byte[] sequence = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1};

    public TiledBox[] parts;

    public int frame;

    public RectFlashEffect(int w, int h) {
        // Pads both sides by 14. For a 100 by 40 area, the parts are 114, 118 and 124 wide and all
        // 54 high, and the bounds are 114 by 54.
        w += 14;
        h += 14;
        this.parts = new TiledBox[3];
        this.parts[0] = new TiledBox(loadImage("rect_flash0.png", 4), w, h);
        this.parts[1] = new TiledBox(loadImage("rect_flash1.png", 4), w + 4, h);
        this.parts[2] = new TiledBox(loadImage("rect_flash2.png", 4), w + 10, h);
        this.setBounds(this.posX, this.posY, w, h, this.anchor);
    }

    @Override
    public void onLoaded() {
        for (int i = 0; i < this.parts.length; ++i) {
            this.parts[i].onLoaded();
        }

    }

    @Override
    public void paint(BitmapGraphics g) {


        this.parts[this.sequence[this.frame]].position(this.getMiddleX(), this.getMiddleY(), 3);
        this.parts[this.sequence[this.frame]].paint(g);

        if (this.frame < this.sequence.length - 1) {
            ++this.frame;
        } else {
            this.frame = 0;
        }

    }
}
