/*
 * Holds an item's stats as public fields, which callers set directly or through setters, and a
 * copy constructor duplicates another instance. Four combat stats are stored as full ints, but
 * their getters keep only the low 16 bits. The copy constructor reads those four through the
 * getters, so a copy holds the masked values. Three getters read fixed positions of the values
 * array and return 0 when the array is missing or too short.
 */
package game.mail;

public class BaseStats {
    public int id;
    public String name;
    public int count;
    public int maxCount;
    public String label;
    public byte type;
    public byte quality;
    public byte grade;
    public int weight;
    public int volume;
    /**
     * The value getters read indices 1, 2 and 3 and never index 0, so the array needs a length of
     * 4 for all three to succeed.
     */
    public int[] values;
    public short strength;
    public short agility;
    public short vitality;
    public short intellect;
    public short dexterity;
    public short wisdom;
    public short hpBonus;
    public short mpBonus;
    public short critBonus;
    public short dodgeBonus;
    public int minAtk;
    public int maxAtk;
    public int minDef;
    public int maxDef;
    public int minMag;
    public int maxMag;
    public short fireRes;
    public short waterRes;
    public short windRes;
    public short earthRes;
    public short holyRes;
    public short darkRes;
    public short poisonRes;
    public short stunRes;
    public int reqLevel;
    public int reqStrength;
    public int reqAgility;
    public int reqIntellect;
    public int socketCount;
    public int enhanceLevel;
    public int durabilityMax;
    public int durability;
    public int attack;
    public int defense;
    public int evasion;
    public int accuracy;

    /**
     * name and label start as empty strings so they are never null on a new instance. values stays
     * null until setValues runs, so the value getters return 0 before then.
     */
    public BaseStats() {
        this.name = "";
        this.label = "";
    }

    public int getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setQuality(byte quality) {
        this.quality = quality;
    }

    /**
     * Keeps only the low 16 bits, so the result is always in 0..65535: 70000 reads as 4464 and -1
     * reads as 65535. The next three getters apply the same mask to their fields.
     */
    public int getAttack() {
        return this.attack & 65535;
    }

    public int getDefense() {
        return this.defense & 65535;
    }

    public int getEvasion() {
        return this.evasion & 65535;
    }

    public int getAccuracy() {
        return this.accuracy & 65535;
    }

    /**
     * A null values array, or one shorter than 3, throws inside the try. The exception is printed
     * and 0 is returned, so a result of 0 cannot tell a stored zero from missing data.
     */
    public int getCurrentValue() {
        try {
            return this.values[2];
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getMinValue() {
        try {
            return this.values[1];
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Needs values.length of at least 4, because the maximum is read from index 3 rather than 2.
     */
    public int getMaxValue() {
        try {
            return this.values[3];
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setStrength(short strength) {
        this.strength = strength;
    }

    public void setAgility(short agility) {
        this.agility = agility;
    }

    public void setVitality(short vitality) {
        this.vitality = vitality;
    }

    public void setIntellect(short intellect) {
        this.intellect = intellect;
    }

    public void setHpBonus(short hpBonus) {
        this.hpBonus = hpBonus;
    }

    public void setMpBonus(short mpBonus) {
        this.mpBonus = mpBonus;
    }

    public void setCritBonus(short critBonus) {
        this.critBonus = critBonus;
    }

    public void setDodgeBonus(short dodgeBonus) {
        this.dodgeBonus = dodgeBonus;
    }

    public void setMinAtk(int minAtk) {
        this.minAtk = minAtk;
    }

    public void setMaxAtk(int maxAtk) {
        this.maxAtk = maxAtk;
    }

    public void setMinDef(int minDef) {
        this.minDef = minDef;
    }

    public void setMaxDef(int maxDef) {
        this.maxDef = maxDef;
    }

    public void setMinMag(int minMag) {
        this.minMag = minMag;
    }

    public void setMaxMag(int maxMag) {
        this.maxMag = maxMag;
    }

    public void setFireRes(short fireRes) {
        this.fireRes = fireRes;
    }

    public void setWaterRes(short waterRes) {
        this.waterRes = waterRes;
    }

    public void setWindRes(short windRes) {
        this.windRes = windRes;
    }

    public void setEarthRes(short earthRes) {
        this.earthRes = earthRes;
    }

    public void setHolyRes(short holyRes) {
        this.holyRes = holyRes;
    }

    public void setDarkRes(short darkRes) {
        this.darkRes = darkRes;
    }

    public void setPoisonRes(short poisonRes) {
        this.poisonRes = poisonRes;
    }

    public void setStunRes(short stunRes) {
        this.stunRes = stunRes;
    }

    public void setReqLevel(int reqLevel) {
        this.reqLevel = reqLevel;
    }

    public void setReqStrength(int reqStrength) {
        this.reqStrength = reqStrength;
    }

    public void setReqAgility(int reqAgility) {
        this.reqAgility = reqAgility;
    }

    public void setReqIntellect(int reqIntellect) {
        this.reqIntellect = reqIntellect;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public void setEvasion(int evasion) {
        this.evasion = evasion;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Stores the caller's array itself, so any later writes the caller makes to it change what the
     * value getters return.
     */
    public void setValues(int[] values) {
        this.values = values;
    }

    /**
     * Copies every field. values is shared rather than cloned, so writes to its elements through
     * either object show in both.
     */
    public BaseStats(BaseStats item) {
        this.name = item.name;
        this.id = item.id;
        this.maxCount = item.maxCount;
        this.count = item.count;
        this.label = item.label;
        this.type = item.type;
        this.quality = item.quality;
        this.grade = item.grade;
        this.weight = item.weight;
        this.volume = item.volume;
        this.values = item.values;
        this.strength = item.strength;
        this.agility = item.agility;
        this.vitality = item.vitality;
        this.intellect = item.intellect;
        this.dexterity = item.dexterity;
        this.wisdom = item.wisdom;
        this.hpBonus = item.hpBonus;
        this.mpBonus = item.mpBonus;
        this.critBonus = item.critBonus;
        this.dodgeBonus = item.dodgeBonus;
        this.minAtk = item.minAtk;
        this.maxAtk = item.maxAtk;
        this.minDef = item.minDef;
        this.maxDef = item.maxDef;
        this.minMag = item.minMag;
        this.maxMag = item.maxMag;
        this.fireRes = item.fireRes;
        this.waterRes = item.waterRes;
        this.windRes = item.windRes;
        this.earthRes = item.earthRes;
        this.holyRes = item.holyRes;
        this.darkRes = item.darkRes;
        this.poisonRes = item.poisonRes;
        this.stunRes = item.stunRes;
        this.reqLevel = item.reqLevel;
        this.reqStrength = item.reqStrength;
        this.reqAgility = item.reqAgility;
        this.reqIntellect = item.reqIntellect;
        this.socketCount = item.socketCount;
        this.enhanceLevel = item.enhanceLevel;
        this.durabilityMax = item.durabilityMax;
        this.durability = item.durability;
        // These four go through the masking getters, so a source attack of 70000 becomes 4464
        // here. Copying that copy again keeps 4464, because the value already fits in 16 bits.
        this.attack = item.getAttack();
        this.defense = item.getDefense();
        this.evasion = item.getEvasion();
        this.accuracy = item.getAccuracy();
    }
}
