/*
 * A selectable slot showing a RoleSprite, which is either blank or built from a BaseStats entry
 * whose count TrophyPanel prints beneath it. Both constructors make the slot 8 pixels larger than
 * its sprite in each direction.
 */
package app.battle.team;

import javax.microedition.lcdui.Graphics;

import app.game.RoleSprite;
import app.graphics.BitmapGraphics;
import game.mail.BaseStats;
import ui.pager.SelectableItem;

public class TrophySlot extends SelectableItem {
    public RoleSprite frame;
    public BaseStats entry;

    public TrophySlot() {
        this.frame = new RoleSprite(0, 0, 0);
        this.setBounds(this.posX, this.posY, this.frame.width3 + 8, this.frame.height3 + 8
                , this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // While pressed, the sprite shifts one pixel right and one pixel down as press feedback.
        if (this.pressed) {
            this.frame.position(this.getMiddleX() + 1, this.getBottom() + 1,
                    Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            this.frame.position(this.getMiddleX(), this.getBottom(),
                    Graphics.HCENTER | Graphics.BOTTOM);
        }
        this.frame.paint(g);

    }

    /**
     * entry must be non-null, because it is dereferenced to build the sprite.
     */
    public TrophySlot(BaseStats entry) {
        this.entry = entry;
        this.frame = new RoleSprite(entry.getMinValue(), entry.getCurrentValue(), entry.getMaxValue());
        this.setBounds(this.posX, this.posY, this.frame.width3 + 8, this.frame.height3 + 8
                , this.anchor);
    }
}
