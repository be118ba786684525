/*
 * Draws a notice frame by stacking copies of one image down a column. The constructor loads the
 * image, sizes the box to a single image, and then builds a FrameRepeat whose height is rows image
 * heights. paint places that body at the box's top-left corner and it tiles the image downward. If
 * loading fails, the error is printed and both sizes stay 0.
 */
package app.friend;

import ui.frame.Widget;
import ui.frame.TransformedImageItem;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import java.io.IOException;

public class NoticeBox extends Widget
{
    public byte rows;
    public GameImage frameImage;
    public int frameWidth;
    public int frameHeight;
    public TransformedImageItem frameButton;

    public NoticeBox(int rows) {
        if (this.frameImage == null) {
            try {
                this.frameImage = new GameImage("/res/notiefy_frame.png");
                this.frameWidth = this.frameImage.width;
                this.frameHeight = this.frameImage.height;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The box itself spans one tile while its body spans rows tiles; with rows 2 and a 40 px
        // image, the body is 80 px tall.
        this.setBounds(this.posX, this.posY, this.frameWidth, this.frameHeight, 20);
        if (this.frameButton == null) {
            this.frameButton = new TransformedImageItem(this.frameImage);
        }

        this.rows = (byte)rows;
        // Created after rows is assigned because the FrameRepeat constructor reads rows for its
        // height.
        this.body = this.new FrameRepeat();
    }

    public FrameRepeat body;

    @Override
    public void paint(BitmapGraphics g) {
        this.body.position(this.getLeft(), this.getTop(), 20);
        this.body.paint(g);
    }

    public class FrameRepeat extends Widget
    {
        public FrameRepeat() {
            this.setBounds(this.posX, this.posY, NoticeBox.this.frameWidth, NoticeBox.this.frameHeight * NoticeBox.this.rows, 20);
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Each pass draws the tile for row i and, if present, row i + 1 one tile height below it.
            for(int i = 0; i < NoticeBox.this.rows; i += 2) {
                // With rows 3, i = 0 draws rows 0 and 1, and i = 2 draws row 2 and skips the check
                // for row 3.
                NoticeBox.this.frameButton.position(this.getLeft(), this.getTop() + i * NoticeBox.this.frameButton.height3, 20);
                NoticeBox.this.frameButton.paint(g);
                if (i + 1 < NoticeBox.this.rows) {
                    NoticeBox.this.frameButton.position(this.getLeft(), this.getTop() + (i + 1) * NoticeBox.this.frameButton.height3, 20);
                    NoticeBox.this.frameButton.paint(g);
                }
            }

        }
    }
}
