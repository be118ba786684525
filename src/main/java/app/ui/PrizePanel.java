/*
 * Shows a compact panel with the animated green icon and a count row over a FrameBar; MainPanel
 * switches to it when toggled. Its size is fixed in the constructor from the icon and the row.
 * paint positions the frame from the panel's own bounds, then places the icon and row from the
 * frame, redrawing everything on each call.
 */
package app.ui;

import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.level.Level3Item;
import ui.pager.SelectableItem;

public class PrizePanel extends SelectableItem {
    public GreenIconAnimator greenIcon;
    public PrizeRow prizeRow;
    public FrameBar frameBar;

    public PrizePanel(){
        this.greenIcon = new GreenIconAnimator();
        this.prizeRow = new PrizeRow();
        // Adds 10 pixels of slack beyond the children; the frame bar is then made 5 narrower than
        // the panel.
        int totalWidth = this.greenIcon.width3 + this.prizeRow.width3 + 10;
        this.frameBar = new FrameBar(totalWidth - 5);
        this.setBounds(this.posX, this.posY, totalWidth, this.frameBar.height3, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g){
        // pressed is set and cleared by MainPanel's pointer handlers. While it is set, the frame
        // shifts one pixel right and down, and the icon and row follow the frame's vertical
        // middle.
        if(this.pressed){
            this.frameBar.position(this.getLeft() + 24, this.getMiddleY() + 1, 6);
        } else {
            this.frameBar.position(this.getLeft() + 23, this.getMiddleY(), 6);
        }
        this.greenIcon.position(this.getLeft(), this.frameBar.getMiddleY() - 8, 6);
        this.prizeRow.position(this.greenIcon.getRight() + 13, this.frameBar.getMiddleY(), 6);
        this.frameBar.paint(g);
        this.greenIcon.paint(g);
        this.prizeRow.paint(g);
    }

    /**
     * Shows the count value followed by an image label. The count starts at 1, and its width plus
     * the label plus 10 sets the row width.
     */
    public class PrizeRow extends Widget {
        public Level3Item countText;
        public TransformedImageItem wordIcon;

        public PrizeRow(){
            this.countText = new Level3Item();
            this.countText.setValue(String.valueOf(1));
            this.wordIcon = new TransformedImageItem(loadImage("wordchang.png", 9));
            this.setBounds(this.posX, this.posY, this.countText.width3 + this.wordIcon.width3 + 10, this.wordIcon.height3, 6);
        }

        @Override
        public void paint(BitmapGraphics g){
            this.countText.position(this.getLeft(), this.getMiddleY(), 6);
            this.wordIcon.position(this.countText.getRight() + 2, this.countText.getMiddleY(), 6);
            this.countText.paint(g);
            this.wordIcon.paint(g);
        }
    }
}
