/*
 * Draws an HP bar: a frame image, a fill strip clipped to a percentage of its width, an end image
 * at the strip's left end, a numeric label and, when showBag is set, a bag icon at the frame's
 * right edge. Callers set targetValue as a percentage and set the label text. On each paint, while
 * displayValue differs from targetValue, displayValue is replaced by moveHalfway's result, so a
 * change can take several frames to appear. onLoaded passes the call to each child that is still
 * held and then drops the references.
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
 * HP bar inside {@link RoleCard}: frame, clipped fill strip, value text
 * and an optional bag icon.
 */
public class HpBar extends Widget {

    // Target fill percentage and the smoothed one that moves toward it.
    public int targetValue;
    /**
     * Starts at 0 and changes only in paint, never directly from targetValue.
     */
    public int displayValue;
    public TransformedImageItem fillBar;
    public GameImage fillImage;

    // When true the bag icon is drawn on the bar's right end.
    public boolean showBag;

    //血条背景框
    public TransformedImageItem stripFrame;
    //血量数值
    public ColonDigitDisplay valueLabel;
    public TransformedImageItem bagIcon;

    public HpBar() {
        stripFrame = new TransformedImageItem(loadImage("strip.png", 5));
        posX = 0;
        posY = 0;
        // The widget takes the frame image's size, so the bar's bounds match the strip frame.
        width3 = stripFrame.width3;
        height3 = stripFrame.height3;
        anchor = 20;
        fillBar = new TransformedImageItem(loadImage("hp_strip.png", 5));
        fillImage = loadImage("hp.png", 5);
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

        // The fill strip starts one pixel inside the frame's left edge and is centred vertically
        // on it.
        fillBar.position(stripFrame.getLeft() + 1, stripFrame.getMiddleY(), 6);

        //左边黄色的条
        g.setClip(fillBar.getLeft() + 1, fillBar.getTop(),
                fillBar.width3 * displayValue / 100, fillBar.height3);
        // The clip set just above leaves only the first displayValue percent of the strip visible.
        // For example, a 120-pixel strip at displayValue 45 shows 120 * 45 / 100 = 54 pixels, and
        // a value of 0 gives a zero-width clip. Multiplying before dividing keeps the integer
        // result exact to the pixel.
        fillBar.paint(g);
        UiHelper.fillScreen(g);

        g.drawImageAnchored(fillImage, fillBar.getLeft(), fillBar.getBottom() - 2, 33);

        //是否使用道具
        if (showBag) {
            if (bagIcon == null) {
                // The icon image is loaded on first use, so a bar that never shows the bag never
                // loads it.
                bagIcon = new TransformedImageItem(loadImage("bagjia.png", 6));
            }

            bagIcon.position(stripFrame.getRight(), stripFrame.getTop() + 7, 3);
            bagIcon.paint(g);
        }

        valueLabel.position(stripFrame.getMiddleX() + 4, stripFrame.getMiddleY() - 1, 3);
        valueLabel.paint(g);
    }
}
