/*
 * Draws a framed column of eight state rows: one ImageCaption followed by seven RuneStateItem
 * rows, each built from an icon and a word image. The panel takes its size from the frame, and
 * onLoaded releases the frame and every row.
 */
package app.hud;

import app.graphics.BitmapGraphics;
import app.prop.ui.ImageCaption;
import ui.frame.TiledImage;
import ui.frame.Widget;

public class RuneStatePanel extends Widget
{
    public TiledImage frame;
    public Widget[]   items;

    public RuneStatePanel()
    {
        frame   = new TiledImage(loadImage("rect2.png", 5), 168);
        // Typed as Widget so that the ImageCaption row and the RuneStateItem rows share one array;
        // a caller has to cast an item to reach setValue.
        items   = new Widget[8];
        items[0]   = new ImageCaption(loadImage("icon_state_cts.png", 6), loadImage("word_state_cts.png", 7));
        items[1]   = new RuneStateItem(loadImage("icon_state_pluralism.png", 6), loadImage("word_state_pluralism.png", 7));
        items[2]   = new RuneStateItem(loadImage("icon_state_guard.png", 6), loadImage("word_state_guard.png", 7));
        items[3]   = new RuneStateItem(loadImage("icon_state_destiny.png", 6), loadImage("word_state_destiny.png", 7));
        items[4]   = new RuneStateItem(loadImage("icon_state_wind.png", 6), loadImage("word_state_wind.png", 7));
        items[5]   = new RuneStateItem(loadImage("icon_state_fire.png", 6), loadImage("word_state_fire.png", 7));
        items[6]   = new RuneStateItem(loadImage("icon_state_water.png", 6), loadImage("word_state_water.png", 7));
        items[7]   = new RuneStateItem(loadImage("icon_state_soil.png", 6), loadImage("word_state_soil.png", 7));
        setBounds(posX, posY, frame.width3, frame.height3, anchor);
    }

    @Override
    public void onLoaded()
    {
        frame.onLoaded();
        for(int a=0; a < items.length; a++)
            items[a].onLoaded();

    }

    @Override
    public void paint(BitmapGraphics g)
    {
        frame.position(getLeft(), getTop(), 20);
        frame.paint(g);
        for(int a=0; a < items.length; a++)
        {
            // Rows are placed at middleX - 4 and stacked 33 apart starting at top + 5, so row 0 is
            // at top + 5 and row 7 at top + 236.
            items[a].position(getMiddleX() - 4, (getTop() + 5) + a * 33, 17);
            items[a].paint(g);
        }

    }
}
