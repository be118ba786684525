/*
 * One stat line: an icon at the left, the title beside it and a right-aligned value that reads
 * "--" until setValue fills it.
 */
package ui.status.widget;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;

public class StatRow extends SelectableItem {
    public String title;
    public TransformedImageItem iconImage;
    public RichText titleLabel;
    public Widget valueLabel;
    public StatRow(GameImage image, String title) {
        this.title = title;
        iconImage = new TransformedImageItem(image, 0,0, 20);
        titleLabel = new RichText(UiHelper.font16Style3, title);
        titleLabel.baseColor = 0x86aeae;
        RichText value = new RichText(UiHelper.font16Plain, "--");
        value.baseColor = 0xffffff;
        valueLabel = value;
    }
    public void setValue(String value){
        // The text changes only while valueLabel is a RichText, and null or empty input shows
        // "--".
        if(valueLabel instanceof RichText){
            if(value == null || value.equals(""))
                value = "--";
            ((RichText)valueLabel).setText(value);
        }
    }
    public void resetValue(){
        // Replaces the label with a fresh white "--" RichText instead of editing the current one.
        RichText value = new RichText(UiHelper.font16Plain, "--");
        value.baseColor = 0xffffff;
        this.valueLabel = value;
    }

    @Override
    public void paint(BitmapGraphics g) {
        //icon
        iconImage.position(getLeft() + 16, getMiddleY(), 3);
        iconImage.paint(g);
        //title
        titleLabel.position(iconImage.getMiddleX() + 16, getMiddleY(), 6);
        titleLabel.paint(g);
        //value
        valueLabel.position(getRight() - 8, getMiddleY(), 10);
        valueLabel.paint(g);
    }
}
