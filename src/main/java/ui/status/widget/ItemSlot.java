/*
 * Draws an item slot into its own off-screen bitmap and then copies that bitmap onto the target
 * graphics scaled by 0.9. The slot is made of a frame image, the bound item's icon and name, and
 * an overlay image. bindData supplies the icon and name; until it runs, only the frame and overlay
 * are drawn.
 */
package ui.status.widget;

import android.graphics.Matrix;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import app.shop2.PropData;
import app.util.TextUtil;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;

public class ItemSlot extends SelectableItem {
    public TransformedImageItem icon;
    public RichText label;
    public PropData data;
    public byte level;
    public TransformedImageItem background, overlay;
    public GameImage image;
    public BitmapGraphics graphics;
    public Matrix transform;
    /**
     * The image parameter becomes the overlay, while the image field is the off-screen bitmap, 24
     * pixels larger than the frame in each direction. Bounds are 90% of the frame, so a 100 x 80
     * frame gives 90 x 72.
     */
    public ItemSlot(GameImage image, byte level) {
        this.level = level;
        background = new TransformedImageItem(loadImage("prop_block.png", 5));
        overlay = new TransformedImageItem(image, 0,0, 20);
        graphics = (this.image = GameMain.createBitmapImage(background.width3 + 24, background.height3 + 24)).onLoaded();
        transform = new Matrix();
        transform.setScale(0.9f, 0.9f);
        setBounds(posX, posY, (int)(background.width3 * 0.9f), (int)(background.height3 * 0.9f), anchor);
    }
    public void bindData(PropData data) {
        this.data = data;
        // The item's propType overwrites the level passed to the constructor.
        level = data.propType;
        icon = new TransformedImageItem(data.createIcon());
        // Names shorter than five characters use the 18-size font and longer names use the 14-size
        // font.
        if(data.propName.length() < 5) {
            label = new RichText(UiHelper.font18Plain, data.propName);
        } else {
            label = new RichText(UiHelper.font14Plain, data.propName);
        }
        label.effectMode = 3;
        label.baseColor = 0xff6103;
        label.textColor = 0xc0c0c0;
    }
    // the slot is composed off-screen and then drawn scaled to 90%
    @Override
    public void paint(BitmapGraphics g) {
        BitmapGraphics canvas = graphics;
        background.position(image.width >> 1, image.height >> 1, 3);
        background.paint(canvas);
        if(icon != null) {
            TextUtil.placeAtMiddleY(background, -1, icon, background.getMiddleX() - 1, 3);
            icon.paint(canvas);
        }
        if(label != null) {
            label.position(background.getMiddleX() - 1, background.getBottom() - 12, 33);
            label.paint(canvas);
        }
        TextUtil.placeAtTop(background, -4, overlay, background.getLeft() + 4, 6);
        overlay.paint(canvas);
        if(pressed) {
            // A pressed slot is drawn one pixel right and down. Each translate is undone
            // afterwards so the origin of g is unchanged for later painters.
            g.translate(getLeft() + 1, getTop() + 1);
            g.drawImageWithMatrix(image, transform);
            g.translate(-(getLeft() + 1), -(getTop() + 1));
        } else {
            g.translate(getLeft(), getTop());
            g.drawImageWithMatrix(image, transform);
            g.translate(-getLeft(), -getTop());
        }
        // Clearing the bitmap after the copy means every paint starts from an empty canvas.
        graphics.clear();
    }
}
