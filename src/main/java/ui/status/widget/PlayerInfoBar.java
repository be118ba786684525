/*
 * A 320 by 29 bar that shows an ItemAttribute as a name, an optional level, a type text and an MP
 * value over a translucent background. bindInfo builds all the labels and the background, so it
 * must run before the first paint. push swaps the background to show the pressed state.
 */
package ui.status.widget;

import app.graphics.BitmapGraphics;
import app.util.TextUtil;
import game.mail.ItemAttribute;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.ShapeWidget;
import ui.pager.SelectableItem;

public class PlayerInfoBar extends SelectableItem {
    public ItemAttribute info;
    public ShapeWidget background;
    public RichText nameLabel, levelLabel, typeLabel, mpLabel;

    public PlayerInfoBar() {
        setBounds(posX, posY, 320, 29, anchor);
    }

    public void bindInfo(ItemAttribute info) {
        this.info = info;
        background = new ShapeWidget(width3, height3 - 2, 0x99000000);
        nameLabel = new RichText(UiHelper.font16Style3, info.value);
        // Ids below 3500 get one name colour and all other ids get another.
        if(info.id < 3500) {
            nameLabel.baseColor = 0x86aeae;
        } else {
            nameLabel.baseColor = 0xb22222;
        }
        // Rank 1 alone gets a "Lv." label built from kind and an empty type text; any other rank
        // shows the fixed type text and no level.
        if(info.rank == 1) {
            levelLabel = new RichText(UiHelper.font14Style2,
                    TextUtil.newBuilderFrom("Lv.").append(info.kind).toString());
            levelLabel.baseColor = 0xffffff;
        }
        typeLabel = new RichText(
                UiHelper.font16Plain, info.rank == 1 ? "" : "特殊");
        typeLabel.baseColor = 0xff00;
        // A durability above zero is shown as the MP value; zero or a negative value shows "--".
        mpLabel = new RichText(UiHelper.font14Plain, TextUtil.newBuilderFrom("MP: ¤ffffff").append(
                info.durability > 0 ? info.durability: "--").toString());
        mpLabel.baseColor = 0xfff000;
    }

    @Override
    public void paint(BitmapGraphics g) {
        //background
        background.position(getLeft(), getMiddleY(), 6);
        background.paint(g);
        if(nameLabel != null) {
            nameLabel.position(getLeft() + 8, getMiddleY(), 6);
            nameLabel.paint(g);
            if(levelLabel != null) {
                // The level sits eight pixels right of the name and aligns with its bottom, so it
                // moves with the name's width.
                levelLabel.position(nameLabel.getRight() + 8, nameLabel.getBottom(), 36);
                levelLabel.paint(g);
            }
        }
        if(typeLabel != null) {
            typeLabel.position(getMiddleX(), getMiddleY(), 3);
            typeLabel.paint(g);
        }
        if(mpLabel != null){
            mpLabel.position(getRight() - 64, getMiddleY(), 6);
            mpLabel.paint(g);
        }
    }

    @Override
    public void push(boolean pressed) {
        this.pressed = pressed;
        if (pressed){
            // Pressed uses a lighter background alpha, 0x4c instead of 0x99; each call creates a
            // new ShapeWidget.
            background = new ShapeWidget(width3, height3 - 2, 0x4c000000);
        }else {
            background = new ShapeWidget(width3, height3 - 2, 0x99000000);
        }

    }
}
