/*
 * Draws one selectable 344 by 47 row for an ItemAttribute, with columns for a name, an icon, a
 * state widget and a cost widget. The constructor picks the widgets from the attribute: rank 1
 * shows an ExpPanel and either digits or fixed text for durability, and every other rank shows
 * fixed texts in both columns. paint places the columns at fixed offsets from the left edge.
 */
package app.hud;

import app.digits.HexDigitDisplay;
import app.graphics.BitmapGraphics;
import game.mail.ItemAttribute;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;

public class RuneSummaryBar extends SelectableItem
{
    public ShapeWidget             gauge;
    public RichText                nameLabel;
    public TransformedImageItem     iconImage;
    public Widget                   stateLabel;
    public Widget                   costLabel;

    public RuneSummaryBar(ItemAttribute attribute)
    {
        posX          = 0;
        posY          = 0;
        width3        = 344;
        height3       = 47;
        anchor        = 20;
        gauge           = new ShapeWidget(344, 47, 0x3fffffff);
        char[] chars    = attribute.value.toCharArray();
        int     charWidth = 0;
        // 半角字符计1，全角字符计2
        for(int c=0; c < chars.length; c++)
            if(chars[c] < 255)
                charWidth++;
            else
                charWidth += 2;

        if(charWidth > 8)
            nameLabel     = new RichText(UiHelper.font18Plain, attribute.value);
        else
            nameLabel     = new RichText(UiHelper.font24Plain, attribute.value);
        nameLabel.baseColor = 16777215;
        // Rank 1 loads its icon by id; every other rank loads its icon by the cost field.
        if(attribute.rank == 1)
        {
            iconImage  = new TransformedImageItem(loadImage(String.valueOf((int)attribute.id) + ".png", 3));
            stateLabel = new ExpPanel(attribute.kind, attribute.minValue, attribute.maxValue, 64);
            // A durability of 0 shows a fixed text label; any other value is drawn by
            // HexDigitDisplay from its decimal string.
            if(attribute.durability == 0)
            {
                RichText noCost     = new RichText(UiHelper.font16Plain, "\u65E0\u6D88\u8017");
                costLabel           = noCost;
                noCost.baseColor    = 16777215;
            } else
            {
                costLabel = new HexDigitDisplay(String.valueOf(attribute.durability));
            }
        } else
        {
            iconImage  = new TransformedImageItem(loadImage(String.valueOf((int)attribute.cost) + ".png", 3));
            RichText passive = new RichText(UiHelper.font16Plain, "\u88AB\u52A8");
            stateLabel = passive;
            passive.baseColor = 0xffffff;
            RichText noCost = new RichText(UiHelper.font16Plain, "\u65E0\u6D88\u8017");
            costLabel = noCost;
            noCost.baseColor = 0xffffff;
        }
    }

    @Override
    public void paint(BitmapGraphics g)
    {
        // The gauge fills the row only while it is pressed; the columns sit at left + 96, 192 and
        // 280, with the icon 64 left of the name's centre.
        if(pressed)
        {
            gauge.position(getMiddleX(), getMiddleY(), 3);
            gauge.paint(g);
        }
        nameLabel.position(getLeft() + 96, getMiddleY(), 3);
        nameLabel.paint(g);
        iconImage.position(nameLabel.getMiddleX() - 64, nameLabel.getMiddleY(), 3);
        iconImage.paint(g);
        stateLabel.position(getLeft() + 192, getMiddleY(), 3);
        stateLabel.paint(g);
        costLabel.position(getLeft() + 280, getMiddleY(), 3);
        costLabel.paint(g);
    }
}
