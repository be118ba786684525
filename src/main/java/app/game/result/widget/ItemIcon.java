/*
 * Adapts a prop cell to the frame sprite type so menu entries can hold it. It copies the cell's
 * size and forwards loading and painting, with the cell centred on this sprite.
 */
package app.game.result.widget;

import app.graphics.BitmapGraphics;
import battle.menu.ui.FrameSprite;
import ui.prop.PropCell;

/**
 * 奖励道具的图标
 */
public class ItemIcon extends FrameSprite {

    public PropCell icon;

    public ItemIcon() {
        icon = new PropCell();
		int w = icon.width3;
		int h = icon.height3;
        setBounds(posX, posY, w, h, anchor);
    }

    public void onLoaded() {
        icon.onLoaded();
    }

    public void paint(BitmapGraphics g) {
        icon.position(getMiddleX(), getMiddleY(), 3);
        icon.paint(g);
    }
}
