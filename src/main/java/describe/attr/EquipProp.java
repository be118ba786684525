/*
 * Reads an equipment header (title, icon id, grade, kind and, for kind 7, a level) and draws it as
 * a title widget. getObject builds a new EquipView on each call, and that view reads the outer
 * fields both in its constructor and again in paint. The name colour comes from ResourceHelper by
 * kind and grade, except when premium is 1 and kind is 7. When ResourceHelper.containsEntry
 * matches the level and title, a light effect is added under the icon and the name colour is
 * replaced on every paint with the next ColorCycler colour.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.io.PrefixedDataInput;
import app.graphics.BitmapGraphics;
import app.prop.ui.StarRating;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.effect.ColorCycler;
import game.effect.ReincarnationLightEffect;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.io.IOException;

public class EquipProp implements PropDescribeConnect {
    public int iconId;
    public String title;
    public byte grade;
    public byte kind;
    public int level;
    public byte premium;

    @Override
    public Widget getObject(int width) {
        return new EquipView();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void read(PrefixedDataInput input) {
        try {
            this.title = input.readUTF();
            this.iconId = input.readInt();
            this.grade = input.readByte();
            this.kind = input.readByte();
            // Only kind 7 carries a level byte; for other kinds, level keeps its previous value (0
            // on a fresh instance).
            if (this.kind == 7) {
                this.level = input.readByte();
            }
        } catch (IOException e) {
            e.printStackTrace();
            TextUtil.printClassName(EquipProp.class, " 读取错误", System.out);
        }
    }

    public class EquipView extends Widget {
        public RichText nameLabel;
        public StarRating rankIcon;
        public TransformedImageItem iconImage;
        public TransformedImageItem lineImage;
        public ColorCycler flagBadge;
        public ReincarnationLightEffect extraBadge;

        public EquipView() {
            if (premium == 1 && kind == 7) {
                // In the premium kind-7 case, grade 1 adds ".G" to the title and a fixed colour is
                // used.
                this.nameLabel = new RichText(UiHelper.font20Plain, title + (grade == 1 ? ".G" : ""));
                ((RichText) this.nameLabel).baseColor = 0xff9912;
            } else {
                this.nameLabel = new RichText(UiHelper.font20Plain, title);
                ((RichText) this.nameLabel).baseColor = ResourceHelper.getColorByQuality(kind, grade);
            }

            // The grade is passed through clampToSix before it sets the star count.
            this.rankIcon = new StarRating(ResourceHelper.clampToSix(grade));
            this.iconImage = new TransformedImageItem(loadImage(iconId + ".png", 2));
            this.lineImage = new TransformedImageItem(loadImage("line6.png", 5));
            this.flagBadge = new ColorCycler();
            if (ResourceHelper.containsEntry(level, title)) {
                this.extraBadge = new ReincarnationLightEffect(4);
            }

            // The size is fixed: 48 px plus the line image width across, and 40 px high; the width
            // argument to getObject does not affect it.
            this.setBounds(this.posX, this.posY, 48 + lineImage.width3, 40, this.anchor);
        }


        @Override
        public void paint(BitmapGraphics graphics) {
            lineImage.position(this.getMiddleX(), this.getBottom(), 33);
            lineImage.paint(graphics);
            iconImage.position(this.getLeft() + 24, this.getBottom() + 6, 33);
            iconImage.paint(graphics);
            if (this.extraBadge != null) {
                extraBadge.position(iconImage.getMiddleX(), iconImage.getBottom() + 16, 33);
                extraBadge.paint(graphics);
            }
            // Re-evaluated on every paint, so each frame drawn advances the cycling name colour by
            // one step.
            if (ResourceHelper.containsEntry(level, title)) {
                ((RichText) this.nameLabel).baseColor = flagBadge.nextColor();
            }
            // The name is centred over the line image, 2 px above its top.
            nameLabel.position(lineImage.getMiddleX(), lineImage.getTop() - 2, 33);
            nameLabel.paint(graphics);
            if (this.rankIcon != null) {
                rankIcon.position(this.getRight() - 16, nameLabel.getBottom() - 12, 3);
                rankIcon.paint(graphics);
            }
        }
    }


}
