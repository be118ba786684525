/*
 * Extends BaseStats with a character's base attributes, bonuses, appearance bytes and a list of
 * ItemAttribute skills. calcValue picks one of six base attributes by kind and compounds a 10%
 * increase for each refine level. The copy constructor copies the BaseStats part through super,
 * then these fields. It builds a new skill list that holds the same skill objects as the source.
 */
package game.mail;

import java.util.Vector;

public class PlayerStats
        extends BaseStats {
    /**
     * Holds the ItemAttribute objects added by addSkill. It is created empty so a new instance can
     * take skills at once.
     */
    public Vector skills;
    public byte level;
    public short baseStrength;
    public short baseAgility;
    public short baseIntellect;
    public short baseVitality;
    public short baseSpirit;
    public short baseLuck;
    public short baseArmor;
    public short baseResist;
    public short baseCrit;
    public short baseDodge;
    public short baseSpeed;
    public short baseHit;
    public int power;
    public int maxHp;
    public byte refineLevel;
    public String title;
    public boolean locked;
    public long timestamp;
    public boolean selected;
    public short speed;
    public short magic;
    public short mp;
    public short atkBonus;
    public short defBonus;
    public short magBonus;
    public short spdBonus;
    public byte hairStyle;
    public byte faceStyle;
    public byte clothStyle;
    public byte tier;

    public PlayerStats() {
        this.skills = new Vector();
    }

    public int getMaxHp() {
        return this.maxHp;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Kinds 0 to 5 pick strength, agility, intellect, vitality, spirit and luck. Any other kind
     * leaves base at 0, so the method returns 0.
     */
    public int calcValue(byte kind) {
        short base = 0;
        switch (kind) {
            case 0: {
                base = this.baseStrength;
                break;
            }
            case 1: {
                base = this.baseAgility;
                break;
            }
            case 2: {
                base = this.baseIntellect;
                break;
            }
            case 3: {
                base = this.baseVitality;
                break;
            }
            case 4: {
                base = this.baseSpirit;
                break;
            }
            case 5: {
                base = this.baseLuck;
            }
        }
        int value = base;
        // Each refine level raises the value by 10%.
        for (int i = 0; i < this.refineLevel; ++i) {
            // Integer division truncates each step: base 100 with refineLevel 2 gives 110, then
            // 121. A base under 10 never grows, because value * 10 / 100 is 0. A zero or negative
            // refineLevel returns base unchanged.
            value += value * 10 / 100;
        }
        return value;
    }

    public void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public void setBaseSpeed(short baseSpeed) {
        this.baseSpeed = baseSpeed;
    }

    public void setBaseResist(short baseResist) {
        this.baseResist = baseResist;
    }

    public void setBaseDodge(short baseDodge) {
        this.baseDodge = baseDodge;
    }

    public void setBaseCrit(short baseCrit) {
        this.baseCrit = baseCrit;
    }

    public void setBaseHit(short baseHit) {
        this.baseHit = baseHit;
    }

    public void setBaseArmor(short baseArmor) {
        this.baseArmor = baseArmor;
    }

    public void addSkill(ItemAttribute skill) {
        this.skills.addElement(skill);
    }

    public PlayerStats(PlayerStats source) {
        // super copies the BaseStats fields, including the shared values array and the four combat
        // stats masked to 16 bits.
        super(source);
        // A new Vector, so adding or removing skills on the copy does not change the source's
        // list.
        this.skills = new Vector();
        this.level = source.level;
        this.baseStrength = source.baseStrength;
        this.baseAgility = source.baseAgility;
        this.baseIntellect = source.baseIntellect;
        this.baseVitality = source.baseVitality;
        this.baseSpirit = source.baseSpirit;
        this.baseLuck = source.baseLuck;
        this.baseArmor = source.baseArmor;
        this.baseResist = source.baseResist;
        this.baseCrit = source.baseCrit;
        this.baseDodge = source.baseDodge;
        this.baseSpeed = source.baseSpeed;
        this.baseHit = source.baseHit;
        this.power = source.power;
        this.maxHp = source.maxHp;
        this.title = source.title;
        this.locked = source.locked;
        this.selected = source.selected;
        this.timestamp = source.timestamp;
        this.refineLevel = source.refineLevel;
        this.speed = source.speed;
        this.magic = source.magic;
        this.mp = source.mp;
        this.atkBonus = source.atkBonus;
        this.defBonus = source.defBonus;
        this.magBonus = source.magBonus;
        this.spdBonus = source.spdBonus;
        this.hairStyle = source.hairStyle;
        this.faceStyle = source.faceStyle;
        this.clothStyle = source.clothStyle;
        this.tier = source.tier;
        // Only references are copied, so both objects share the same ItemAttribute instances and
        // editing a skill through one shows in the other.
        Vector skillCopy = source.skills;
        for (int i = 0; i < skillCopy.size(); ++i) {
            ItemAttribute skill = (ItemAttribute) skillCopy.elementAt(i);
            this.skills.addElement(skill);
        }
    }
}
