/*
 * Reads a compound item-property record from the stream and turns it into either a text summary or
 * a display widget. read fills entries with attribute key/value pairs and may set special from the
 * ability list that follows. describe and createView then choose their output from those fields,
 * so read has to run first. createView picks one of three inner widgets, or a plain RichText, from
 * type and from whether special is set; getObject calls createView with the panel's default font.
 * AttrEntry formats one pair, and every list view joins the entries' texts with "、", skipping
 * entries whose text is null.
 */
package describe.attr;

import HD.ui.describe.propdata.PropDescribeConnect;

import app.character.ui.DescribePanel;
import app.io.PrefixedDataInput;
import app.util.TextUtil;
import game.mail.ItemAttribute;
import game.ui.RichText;
import game.ui.SkillInfo;
import ui.frame.Widget;
import ui.frame.TransformedImageItem;
import ui.level.Level6Item;
import ui.pager.SelectableItem;
import app.graphics.BitmapGraphics;
import app.resources.ResourceHelper;

import java.io.IOException;

import javax.microedition.lcdui.Font;

public class CompositeProp implements PropDescribeConnect {
    /**
     * Filled by read, one element per key/value pair; it is null until read runs, and describe,
     * createView and the views all index it directly.
     */
    public AttrEntry[] entries;
    /**
     * Stays null unless some ability id in the stream resolves through SkillInfo.copySkill; when
     * set, it changes both the describe text and the view choice.
     */
    public SpecialInfo special;
    /**
     * Selector read from the stream: 2 always yields UnknownView, and 1 yields ListView when
     * special is null; any other value falls through to the plain label.
     */
    public byte type;

    public String describe() {
        SpecialInfo special = this.special;
        // Entries whose describe returns null are skipped, and the separator is added only before
        // a later kept text, so entries A, null, C give "A、C".
        if (special == null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < this.entries.length; i++) {
                String text = this.entries[i].describe();
                if (text != null) {
                    if (buffer.length() > 0) {
                        buffer.append("、");
                    }
                    buffer.append(text);
                }
            }
            return buffer.toString();
        } else {
            // With special set, the entries are ignored here and only the template's value text is
            // returned.
            return special.template.value;
        }
    }

    public Widget createView(int width, Font font) {
        byte b = this.type;
        // Type 2 is tested before special, so it wins even when an ability was read.
        if (b == 2) {
            return new UnknownView(width, font);
        }

        if (this.special == null) {
            if (b == 1) {
                // Passes true, so a ListView built here always carries the lock icon.
                return new ListView(font, width, true);
            } else {
                // Same joining rule as describe, wrapped at the given width.
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < this.entries.length; i++) {
                    String text = this.entries[i].describe();
                    if (text != null) {
                        if (buffer.length() > 0) {
                            buffer.append("、");
                        }
                        buffer.append(text);
                    }
                }
                RichText label = new RichText(font, buffer.toString(), width, 2);
                label.baseColor = 0xff00;
                return label;
            }
        } else {
            // EnhancedView receives the entries as well, so with special set both the attributes
            // and the trait are shown.
            return new EnhancedView(this.special, this.entries, width, font);
        }
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public Widget getObject(int width) {
        return this.createView(width, DescribePanel.defaultFont);
    }

    @Override
    public void read(PrefixedDataInput input) {
        try {
            // The leading string is read and discarded only to advance the stream to the type
            // byte.
            input.readUTF();
            this.type = input.readByte();
            // The count is a single signed byte, so a list holds at most 127 entries.
            int propCount = input.readByte();
            this.entries = new AttrEntry[propCount];

            for (int n = 0; n < this.entries.length; n++) {
                // Each entry is a one-byte key followed by a two-byte value.
                byte attrKey = input.readByte();
                short attrValue = input.readShort();
                this.entries[n] = new AttrEntry(attrKey, attrValue);
            }

            int abilityCount = input.readByte();

            // Every ability record (short id plus boolean) is consumed even when it does not
            // resolve, which keeps the stream position right; a later resolvable id replaces an
            // earlier special, so the last one wins.
            for (int n = 0; n < abilityCount; n++) {
                short abilityId = input.readShort();
                boolean unique = input.readBoolean();
                ItemAttribute ability = SkillInfo.copySkill(abilityId);
                if (ability != null) {
                    this.special = new SpecialInfo(ability, unique);
                }
            }
        } catch (IOException e) {
            // On failure, fields keep what was read before the exception, so entries can hold null
            // slots past the point where the stream ended.
            e.printStackTrace();
            TextUtil.printClassName(CompositeProp.class, " 读取错误", System.out);
        }
    }

    /**
     * A lock icon at the left edge and the joined attribute label anchored to the right edge.
     */
    public class ListView extends Widget {
        public RichText itemsLabel;
        public TransformedImageItem lockIcon;

        public ListView(Font font, int width, boolean bool) {
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < entries.length; i++) {
                String text = entries[i].describe();
                if (text != null) {
                    if (buffer.length() > 0) {
                        buffer.append("、");
                    }
                    buffer.append(text);
                }
            }
            itemsLabel = new RichText(font, buffer.toString(), width, 2);
            itemsLabel.baseColor = 0xff00;
            if (bool) {
                this.lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
            }
            int w = itemsLabel.width3;
            if (bool) {
                // Width is the label width plus the icon width plus a 4 px gap; for example, a 100
                // px label and a 16 px icon give 120.
                w += this.lockIcon.width3 + 4;
            }
            // Height comes from the label alone, so the icon is centred vertically against it in
            // paint.
            this.setBounds(this.posX, this.posY, w, itemsLabel.height3, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            if (this.lockIcon != null) {
                // Icon and label are anchored to opposite edges of the bounds, so the space
                // between them follows the width chosen in the constructor.
                this.lockIcon.position(this.getLeft(), this.getMiddleY(), 6);
                this.lockIcon.paint(graphics);
            }
            itemsLabel.position(this.getRight(), this.getMiddleY(), 10);
            itemsLabel.paint(graphics);
        }
    }

    /**
     * Fixed placeholder text beside a lock icon; it takes the full given width, with the height
     * taken from the label.
     */
    public class UnknownView extends Widget {
        public RichText unknownLabel;
        public TransformedImageItem lockIcon;

        public UnknownView(int width, Font font) {
            unknownLabel = new RichText(font, "???未知特性", width, 2);
            unknownLabel.baseColor = 0xff9933;
            lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
            this.setBounds(this.posX, this.posY, width, unknownLabel.height3, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            lockIcon.position(this.getLeft(), this.getMiddleY(), 6);
            lockIcon.paint(graphics);
            // The label starts 4 px right of the icon and is centred on the icon's middle rather
            // than on the widget's.
            unknownLabel.position(lockIcon.getRight() + 4, lockIcon.getMiddleY(), 6);
            unknownLabel.paint(graphics);
        }
    }

    /**
     * Stacks an enhancement line and a trait line from the top, with an optional tag at the right
     * edge and an optional level badge beside the trait, plus a smaller level-text line anchored
     * to the bottom.
     */
    public class EnhancedView extends Widget {
        public Widget enhanceLabel;
        public RichText traitLabel;
        public RichText uniqueLabel;
        public RichText levelLabel;
        public Level6Item levelBadge;

        public EnhancedView(SpecialInfo info, AttrEntry[] entries, int width, Font font) {
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < entries.length; i++) {
                // describe is called twice per entry, once for the null test and once for the
                // text.
                if (entries[i].describe() != null) {
                    if (buffer.length() > 0) {
                        buffer.append("、");
                    }
                    buffer.append(entries[i].describe());
                }
            }
            // If every entry describes to null, the buffer stays empty and the placeholder branch
            // is taken even when entries exist.
            if (entries.length > 0 && buffer.toString().length() > 0) {
                enhanceLabel = new RichText(font, TextUtil.newBuilderFrom("【增强】").append(buffer.toString()).toString());
                ((RichText) enhanceLabel).baseColor = 0xa020f0;
            } else {
                // An item that paints nothing keeps enhanceLabel non-null, so the height sum and
                // the paint positioning work without null checks.
                enhanceLabel = new SelectableItem() {
                    @Override
                    public void paint(BitmapGraphics graphics) {
                    }
                };
            }

            this.traitLabel = new RichText(font, TextUtil.newBuilderFrom("【特质】").append(info.template.value).toString());
            this.traitLabel.baseColor = 0xFF9933;


            // The unique flag takes precedence over the id test; when neither applies, uniqueLabel
            // stays null and is not painted.
            if (info.unique) {
                this.uniqueLabel = new RichText(font, "唯一");
                this.uniqueLabel.baseColor = 0xCC99FF;
            } else if (info.template.id == 0x458 || info.template.id == 1113) {
                this.uniqueLabel = new RichText(font, "GM专属");
                this.uniqueLabel.baseColor = 0xffd700;
            }

            // The level line uses a font two sizes smaller than the given one.
            Font labelFont = Font.getFont(0, font.size - 2);
            this.levelLabel = new RichText(labelFont, TextUtil.newBuilderFrom("· ").append(info.template.text).toString(), width, 2);
            this.levelLabel.baseColor = 0xffff00;
            // A value of 0 means the id was not found in any row, in which case no badge is
            // created; for example, an id found in row index 2 gives level 3.
            int abilityLevel = 0;
            short abilityId = info.template.id;

            // The level is the 1-based index of the first table row containing the skill
            search:
            for (int i = 0; i < SkillInfo.skillIdsByJob.length; i++) {
                for (int j = 0; j < SkillInfo.skillIdsByJob[i].length; j++) {
                    if (abilityId == SkillInfo.skillIdsByJob[i][j]) {
                        abilityLevel = i + 1;
                        break search;
                    }
                }
            }
            if (abilityLevel > 0) {
                levelBadge = new Level6Item();
                levelBadge.setValue(String.valueOf(abilityLevel));
            }
            // Height is the three rows added together plus 4 px of spacing, and paint anchors the
            // level line to the bottom of this height.
            this.setBounds(this.posX, this.posY, width, enhanceLabel.getHeight() + traitLabel.height3 + levelLabel.height3 + 4, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            enhanceLabel.position(this.getLeft(), this.getTop(), 20);
            enhanceLabel.paint(graphics);
            // The trait line sits 2 px below the enhancement line and shares its left edge.
            traitLabel.position(enhanceLabel.getLeft(), enhanceLabel.getBottom() + 2, 20);
            traitLabel.paint(graphics);
            if (this.uniqueLabel != null) {
                this.uniqueLabel.position(this.getRight(), traitLabel.getMiddleY(), 10);
                this.uniqueLabel.paint(graphics);
            }
            levelLabel.position(this.getLeft(), this.getBottom(), 36);
            levelLabel.paint(graphics);
            if (this.levelBadge != null) {
                // The badge is placed 12 px past the end of the trait text, centred on its middle.
                levelBadge.position(traitLabel.getRight() + 12, traitLabel.getMiddleY(), 6);
                levelBadge.paint(graphics);
            }
        }
    }

    /**
     * Pairs the ability resolved in read with the boolean read alongside its id.
     */
    public class SpecialInfo {
        public boolean unique;
        public ItemAttribute template;

        public SpecialInfo(ItemAttribute template, boolean unique) {
            this.template = template;
            this.unique = unique;
        }
    }

    /**
     * One attribute key/value pair as read from the stream.
     */
    public class AttrEntry {
        public byte type;
        public short value;

        public AttrEntry(byte type, short value) {
            this.type = type;
            this.value = value;
        }

        public String describe() {
            String suffix = "";
            // Types 9, 10, 38, 39, 40 and 41 get a "%" suffix; all other types get none.
            switch (this.type) {
                case 9:
                case 10: {
                    suffix = "%";
                    break;
                }
                case 38:
                case 39: {
                    suffix = "%";
                    break;
                }
                case 40:
                case 41: {
                    suffix = "%";
                    break;
                }
            }
            // Type 36 is shown with a minus sign before the raw value, so a value of 5 gives
            // "<name>-5".
            if (this.type == 36) {
                return ResourceHelper.getAttributeName(this.type) + "-" + this.value;
            } else if (this.type == 37) {
                // For type 37 the value is treated as a skill id and shown as that skill's name
                // instead of a number.
                return TextUtil.newBuilderFrom("¤ff9933").append(ResourceHelper.getAttributeName(this.type)).append("：").append(SkillInfo.getSkillName(this.value)).toString();
            } else {
                String str = ResourceHelper.getAttributeName(this.type);
                // An unknown attribute name yields null, which every joining loop in this class
                // skips.
                if (str == null) {
                    return null;
                } else {
                    return TextUtil.appendIntString(new StringBuilder(str).append('+'), this.value, suffix);
                }
            }
        }
    }
}
