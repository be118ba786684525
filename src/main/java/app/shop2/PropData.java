/*
 * Holds one prop decoded from a PrefixedDataInput: its code, name, type, grade, ordered
 * description list and optional suit data, plus two bonus ints in mode 0. readFrom does the
 * decoding and reorders descriptions so that plain composites come first, then specials, then
 * composites that carry a special part; each suit entry gets the same ordering.
 */
package app.shop2;

import HD.ui.describe.propdata.PropDescribeConnect;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import describe.attr.CompositeProp;
import describe.attr.SpecialProp;
import effect.anim.EffectAnimation;
import java.io.IOException;
import java.util.Vector;
import ysj.main.GameActivity;

public class PropData {
    public String propName;

    public ShopCategory suitInfo;
    public byte propType;
    public int propGrade;

    public int attackBonus;
    public int defenseBonus;

    public Vector<PropDescribeConnect> describes = new Vector<>();

    public int propCode;

    /**
     * Mode 0 reads the prop and then two ints for the attack and defense bonuses, mode 1 reads
     * only the prop, and any other mode reads nothing. An IOException is printed, and the object
     * keeps whatever was read before it.
     */
    public PropData(PrefixedDataInput in, byte mode) {
        try {
            switch (mode) {
                case 0:
                    readFrom(in);
                    attackBonus = in.readInt();
                    defenseBonus = in.readInt();
                    break;

                case 1:
                    readFrom(in);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the icon up by type plus one and grade; type 4 passes 7 as the third argument and
     * every other type passes 1, the same lookup PropPanel uses.
     */
    public GameImage createIcon() {
        return EffectAnimation.cache.getBitmap(propType + 1, propGrade,
                propType == 4 ? 7 : 1);
    }

    public void readFrom(PrefixedDataInput in) throws IOException {
        int code = in.readInt();
        GameActivity.log("code:" + code);
        // A zero code means no prop: nothing after it is read, and the fields keep their defaults.
        if (code == 0)
            return;
        propCode = code;

        // This short is read and discarded so the name that follows starts at the right place in
        // the stream.
        in.readShort();

        propName = in.readUTF();

        propType = in.readByte();
        propGrade = in.readInt();

        // Composite entries with a special part are appended after the special entries
        Vector<CompositeProp> pendingComposites = new Vector<>();

        // Counts are signed bytes, so a count above 127 arrives negative and its loop reads
        // nothing.
        byte descriptionCount = in.readByte();

        for (int i = 0; i < descriptionCount; i++) {
            CompositeProp composite = new CompositeProp();
            composite.read(in);
            if (composite.special == null)
                describes.add(composite);
            else
                pendingComposites.addElement(composite);
        }

        byte specialDescriptionCount = in.readByte();
        for (int i = 0; i < specialDescriptionCount; i++) {
            SpecialProp special = new SpecialProp();
            special.read(in);
            describes.add(special);
        }

        for (int i = 0; i < pendingComposites.size(); i++) {
            CompositeProp composite = pendingComposites.elementAt(i);
            describes.add(composite);
        }

        // Suit layout: the suit name, a byte count of groups (each a discarded short and a label),
        // then a byte count of entries (each a type byte followed by its own composite and special
        // lists).
        boolean hasSuitInfo = in.readBoolean();

        if (hasSuitInfo) {
            ShopCategory category = new ShopCategory();

            category.name = in.readUTF();

            byte sectionCount = in.readByte();

            for (int i = 0; i < sectionCount; i++) {
                CategoryLabel label = new CategoryLabel();

                in.readShort();
                label.label = in.readUTF();

                category.groups.add(label);
            }

            byte entryCount = in.readByte();

            for (int i = 0; i < entryCount; i++) {
                ShopItem entry = new ShopItem();

                entry.type = in.readByte();

                byte effectCount = in.readByte();

                // A fresh pending list for each entry keeps one entry's special-bearing composites
                // out of the next entry.
                pendingComposites = new Vector<>();

                for (int idx = 0; idx < effectCount; idx++) {
                    CompositeProp prop = new CompositeProp();
                    prop.read(in);
                    if (prop.special == null)
                        entry.describes.add(prop);
                    else
                        pendingComposites.addElement(prop);
                }

                specialDescriptionCount = in.readByte();

                for (int idx = 0; idx < specialDescriptionCount; idx++) {
                    SpecialProp prop = new SpecialProp();
                    prop.read(in);
                    entry.describes.add(prop);
                }

                for (int idx = 0; idx < pendingComposites.size(); idx++) {
                    CompositeProp prop = pendingComposites.elementAt(idx);
                    entry.describes.add(prop);
                }

                category.items.add(entry);
            }

            suitInfo = category;
        }
    }

    public PropData() {}
}
