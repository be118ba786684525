/*
 * Draws a divider with two label images and a horizontal row of TrophySlot entries taken from the
 * slots Vector, writing each slot's entry count beneath it in white. Callers fill slots after
 * construction. Every element must be a TrophySlot, because paint casts each one.
 */
package app.battle.team;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.graphics.BitmapGraphics;
import app.util.TextUtil;
import game.GameCanvas;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

/**
 * 奖杯行
 */
public class TrophyPanel extends Widget {

    public Font font;
    public TransformedImageItem characterIcon;
    public TransformedImageItem levelLabel;
    public TransformedImageItem divider;
    public Vector slots;

    public TrophyPanel() {
        this.font = Font.getFont(3, 18);
        this.characterIcon = new TransformedImageItem(this.loadImage("eg_word_character.png",
                7));
        this.levelLabel = new TransformedImageItem(this.loadImage("word_lv.png"
                , 7));
        this.divider = new TransformedImageItem(this.loadImage("line2.png"
                , 5));
        this.slots = new Vector();
        this.setBounds(this.posX, this.posY, this.divider.width3, 72, this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {

        // The divider sits 24 pixels above the panel's bottom, so slots standing on its centre
        // line use the space above it.
        this.divider.position(this.getMiddleX(), this.getBottom() - 24, Graphics.HCENTER | Graphics.VCENTER);
        this.divider.paint(g);
        TextUtil.placeAtMiddleY(this.divider, -6, this.characterIcon, this.divider.getLeft() + 112, 40);
        this.characterIcon.paint(g);
        TextUtil.placeAtMiddleY(this.divider, 6, this.levelLabel, this.divider.getLeft() + 112, 24);
        this.levelLabel.paint(g);
        g.setFont(this.font);
        g.setColor(0xffffff);
        int count = this.slots.size();
        for (int index = 0; index < count; index++) {
            TrophySlot slot = (TrophySlot) this.slots.elementAt(index);
            // Slots are bottom-anchored 56 pixels apart, starting 160 pixels from the divider's
            // left edge; e.g. index 2 centres at left + 272.
            slot.position(this.divider.getLeft() + 160 + index * 56, this.divider.getMiddleY(), Graphics.HCENTER | Graphics.BOTTOM);
            slot.paint(g);
            if (slot.entry == null) {
                g.drawString("", slot.getMiddleX(), this.levelLabel.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawString(String.valueOf(slot.entry.count), slot.getMiddleX(), this.levelLabel.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // Puts back the shared default font after the counts have been drawn in this panel's own
        // font.
        g.setFont(GameCanvas.font);
    }
}
