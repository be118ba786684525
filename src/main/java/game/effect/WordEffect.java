/*
 * Draws one of five word images over a looping six-frame fire animation, both placed relative to
 * the widget's bottom centre. Bounds take the first fire frame's size.
 */
package game.effect;

import app.graphics.BitmapGraphics;
import game.ui.ImageCache;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class WordEffect extends Widget {
    public final String[] wordFiles = new String[]{"word_one.png", "word_two.png", "word_three.png", "word_four.png", "word_five.png"};

    public TransformedImageItem word;
    public boolean looping = true;
    public TransformedImageItem[] fires;
    public int frame;
    public int tick;

    public WordEffect(int index) {
        this.fires = new TransformedImageItem[6];

        for (int i = 0; i < this.fires.length; ++i) {
            this.fires[i] = new TransformedImageItem(ImageCache.acquireImage("fire" + i + ".png", 52));
        }

        // An index outside 0 to 4 leaves word null, and paint then draws nothing at all, fire
        // included.
        if (index >= 0 && index < this.wordFiles.length) {
            this.word = new TransformedImageItem(ImageCache.acquireImage(this.wordFiles[index], 52));
        }

        int x = this.posX;
        int y = this.posY;
        TransformedImageItem f = this.fires[0];
        this.setBounds(x, y, f.width3, f.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.word == null) {
            return;
        }

        this.fires[this.frame].position(this.getMiddleX(), this.getBottom(), 33);
        this.fires[this.frame].paint(g);
        // The word is centred 18 units above the bottom and drawn after the fire, so it appears
        // over it.
        this.word.position(this.getMiddleX(), this.getBottom() - 18, 3);
        this.word.paint(g);

        // Clearing looping freezes the fire on its current frame. Otherwise the fire advances
        // every third paint, taking 18 paints per cycle.
        if (this.looping) {
            if (this.tick < 2) {
                ++this.tick;
            } else {
                this.tick = 0;
                if (this.frame < this.fires.length - 1) {
                    ++this.frame;
                } else {
                    this.frame = 0;
                }
            }
        }

    }
}
