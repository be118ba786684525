/*
 * Draws the MP bar with the same layout and update steps as HpBar, loading the MP strip and end
 * images instead. On each paint, displayValue is replaced by moveHalfway's result while it differs
 * from targetValue. The frame is drawn first, then the fill strip clipped to displayValue percent
 * of its width, then the end image, the optional bag icon and the value label.
 */
package app.map.rolecard;

import app.digits.ColonDigitDisplay;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import game.ui.UiHelper;
import game.ui.UiTextUtil;

import ui.frame.TransformedImageItem;
import ui.frame.Widget;

/**
 * MP counterpart to {@link HpBar}. Same layout, same bag icon;
 * only the fill images differ.
 */
public class MpBar extends Widget {
    // Parallel to HpBar.
    public int targetValue;
    public int displayValue;
    public TransformedImageItem fillBar;
    public GameImage fillImage;
    public boolean showBag;

    public TransformedImageItem stripFrame;
    public ColonDigitDisplay valueLabel;
    public TransformedImageItem bagIcon;

    public MpBar() {
        stripFrame = new TransformedImageItem(loadImage("strip.png", 5));
        posX = 0;
        posY = 0;
        width3 = stripFrame.width3;
        height3 = stripFrame.height3;
        // The bar keeps the frame image's size as its own bounds.
        anchor = 20;
        fillBar = new TransformedImageItem(loadImage("mp_strip.png", 5));
        fillImage = loadImage("mp.png", 5);
        valueLabel = new ColonDigitDisplay();
    }

    @Override
    public void onLoaded() {
        if (stripFrame != null) {
            stripFrame.onLoaded();
            stripFrame = null;
        }
        if (fillBar != null) {
            fillBar.onLoaded();
            fillBar = null;
        }
        // fillImage is only dropped, while the other children are first passed onLoaded.
        fillImage = null;
        if (valueLabel != null) {
            valueLabel.onLoaded();
            valueLabel = null;
        }
        if (bagIcon != null) {
            bagIcon.onLoaded();
            bagIcon = null;
        }
    }

    @Override
    public void paint(BitmapGraphics g){
        if (displayValue != targetValue) {
            displayValue = UiTextUtil.moveHalfway(targetValue, displayValue);
        }
        //血条背景
        stripFrame.position(getLeft(), getTop(), 20);
        stripFrame.paint(g);

        fillBar.position(stripFrame.getLeft() + 1, stripFrame.getMiddleY(), 6);

        //左边黄色的条
        g.setClip(fillBar.getLeft() + 1, fillBar.getTop(),
                fillBar.width3 * displayValue / 100, fillBar.height3);
        // The strip is clipped to displayValue percent of its width: a 96-pixel strip at
        // displayValue 25 shows 96 * 25 / 100 = 24 pixels.
        fillBar.paint(g);
        UiHelper.fillScreen(g);

        g.drawImageAnchored(fillImage, fillBar.getLeft(), fillBar.getBottom() - 2, 33);

        //是否使用道具
        if (showBag) {
            if (bagIcon == null) {
                bagIcon = new TransformedImageItem(loadImage("bagjia.png", 6));
            }

            // The bag icon hangs off the frame's right edge, 7 pixels below its top.
            bagIcon.position(stripFrame.getRight(), stripFrame.getTop() + 7, 3);
            bagIcon.paint(g);
        }

        // The label is drawn last, so it sits above the fill and the bag icon, 4 pixels right of
        // and 1 pixel above the frame's centre.
        valueLabel.position(stripFrame.getMiddleX() + 4, stripFrame.getMiddleY() - 1, 3);
        valueLabel.paint(g);
    }

}
