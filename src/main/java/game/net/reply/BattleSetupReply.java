/*
 * Sends the request for a character's battle information and reads the reply into a PlayerStats,
 * which it passes to a subclass through onBattleInfo. sendRequest writes one int under a command
 * byte. readData parses with parseBattleInfo, which is public and static, so it needs no instance
 * and can read any stream positioned at this layout. The layout is read strictly in order: base
 * figures, an id list, stat ranges, attributes and resistances, then five attribute sections and
 * trailing requirement values.
 */
package game.net.reply;

import app.resources.ResourceHelper;
import app.loading.GameMain;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.ui.SkillInfo;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import netPack.NetReply;

public abstract class BattleSetupReply implements NetReply {

    public static void sendRequest(int value) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new PrefixedDataOutput(buffer);
            output.writeInt(value);

            // The streams are closed only after a successful send. Any IOException is printed and
            // the method returns normally.
            try {
                byte[] data = buffer.toByteArray();
                // The command byte -104 equals 152 read unsigned (256 - 104), the same number
                // getKey returns.
                GameMain.engineBridge.sendPacket((byte) -104, data);
                buffer.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getKey() {
        return String.valueOf(152);
    }

    @Override
    public void readData(ByteArrayInputStream stream) {
        try {
            PrefixedDataInput input = new PrefixedDataInput(stream);
            // Parsing finishes and the stream is closed before onBattleInfo runs. If any read
            // throws, the exception is printed and onBattleInfo is not called.
            PlayerStats stats = parseBattleInfo(input);
            input.close();
            this.onBattleInfo(stats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PlayerStats parseBattleInfo(PrefixedDataInput input) throws IOException {
        PlayerStats stats = new PlayerStats();
        stats.id = input.readInt();
        stats.maxHp = input.readInt();
        stats.name = input.readUTF();
        // The count is a signed byte, so at most 127 ids fit. A value above 127 arrives negative
        // and the array allocation throws.
        byte count = input.readByte();
        int[] ids = new int[count];

        int i;
        for (i = 0; i < count; ++i) {
            ids[i] = input.readInt();
        }

        stats.values = ids;
        stats.minAtk = input.readInt();
        stats.maxAtk = input.readInt();
        stats.minDef = input.readInt();
        stats.maxDef = input.readInt();
        stats.minMag = input.readInt();
        stats.maxMag = input.readInt();
        stats.title = input.readUTF();
        stats.type = ResourceHelper.professionNameToId(input.readUTF());
        stats.quality = input.readByte();
        stats.maxCount = input.readByte();
        stats.weight = input.readInt();
        stats.volume = input.readInt();
        stats.attack = input.readInt();
        stats.defense = input.readInt();
        stats.evasion = input.readInt();
        stats.accuracy = input.readInt();
        stats.strength = input.readShort();
        stats.agility = input.readShort();
        stats.vitality = input.readShort();
        stats.intellect = input.readShort();
        stats.hpBonus = input.readShort();
        stats.mpBonus = input.readShort();
        stats.dodgeBonus = input.readShort();
        // These arrive as ints and are narrowed to shorts, which keeps the low 16 bits: an int of
        // 70000 becomes 4464.
        stats.critBonus = (short) input.readInt();
        stats.fireRes = (short) input.readInt();
        stats.waterRes = (short) input.readInt();
        stats.windRes = (short) input.readInt();
        stats.earthRes = (short) input.readInt();
        stats.holyRes = (short) input.readInt();
        stats.darkRes = (short) input.readInt();
        stats.poisonRes = (short) input.readInt();
        stats.stunRes = (short) input.readInt();
        // Attributes by id, so that later sections can update earlier entries.
        Hashtable attributes = new Hashtable();
        // First section: attributes are copied from SkillInfo, marked visible and stored only in
        // the table. They stay out of stats.skills unless a later section adds them.
        count = input.readByte();

        short skillId;
        ItemAttribute attribute;
        for (i = 0; i < count; ++i) {
            skillId = input.readShort();
            attribute = SkillInfo.copySkill(skillId);
            attribute.visible = true;
            attributes.put(String.valueOf(skillId), attribute);
        }

        // Second section: each attribute gets its kind, value range and durability, and goes into
        // both the skill list and the table.
        count = input.readByte();

        byte value;
        for (i = 0; i < count; ++i) {
            skillId = input.readShort();
            attribute = SkillInfo.copySkill(skillId);
            value = input.readByte();
            attribute.kind = value;
            attribute.minValue = input.readInt();
            attribute.maxValue = input.readInt();
            value = input.readByte();
            // Masking with 255 reads the byte as unsigned, so -56 becomes 200.
            attribute.durability = (short) (value & 255);
            stats.skills.addElement(attribute);
            attributes.put(String.valueOf(skillId), attribute);
        }

        // Third section, counted by a short: kind is set to 1, and groups 7, 8 and 9 are kept out
        // of the list but still stored in the table.
        short total = input.readShort();

        int group;
        for (i = 0; i < total; ++i) {
            skillId = input.readShort();
            attribute = SkillInfo.copySkill(skillId);
            attribute.kind = 1;
            group = attribute.group;
            if (group != 7 && group != 8 && group != 9) {
                stats.skills.addElement(attribute);
            }

            attributes.put(String.valueOf(skillId), attribute);
        }

        // Fourth section, keyed by id: it adds to kind and sets durability on the latest table
        // entry, creating one if the id was never seen. Example: an id given kind 3 in the second
        // section and then 2 here ends with kind 5.
        count = input.readByte();

        int added;
        for (i = 0; i < count; ++i) {
            skillId = input.readShort();
            added = input.readByte();
            value = input.readByte();
            attribute = (ItemAttribute) attributes.get(String.valueOf(skillId));
            if (attribute == null) {
                attribute = SkillInfo.copySkill(skillId);
                attributes.put(String.valueOf(skillId), attribute);
            }

            attribute.kind += added;
            attribute.durability = (short) (value & 255);
            // Attributes that were only stored so far, such as first-section entries or excluded
            // groups, are appended here if not yet in the list.
            if (stats.skills.indexOf(attribute) == -1) {
                stats.skills.addElement(attribute);
            }
        }

        // The fifth section repeats the third section's rules. A put with an id already present
        // replaces the table entry, so later reads see the newest copy.
        total = input.readShort();

        for (i = 0; i < total; ++i) {
            skillId = input.readShort();
            attribute = SkillInfo.copySkill(skillId);
            attribute.kind = 1;
            group = attribute.group;
            if (group != 7 && group != 8 && group != 9) {
                stats.skills.addElement(attribute);
            }

            attributes.put(String.valueOf(skillId), attribute);
        }

        // These trailing values follow the last section directly, so a wrong count in any section
        // shifts every read after it.
        stats.baseArmor = input.readShort();
        stats.baseResist = input.readShort();
        stats.baseCrit = input.readShort();
        stats.baseDodge = input.readShort();
        stats.baseSpeed = input.readShort();
        stats.baseHit = input.readShort();
        stats.count = input.readByte();
        stats.reqLevel = input.readInt();
        stats.reqStrength = input.readInt();
        stats.reqAgility = input.readInt();
        stats.reqIntellect = input.readInt();
        stats.refineLevel = input.readByte();
        return stats;
    }

    /**
     * Receives the parsed stats after the stream is closed; called only when parsing succeeded.
     */
    public abstract void onBattleInfo(PlayerStats stats);
}
