/*
 * Holds one attribute or skill entry as public fields, with a few setters and a field-by-field
 * copy constructor. PlayerStats keeps instances of it in its skill list.
 */
package game.mail;

public class ItemAttribute {
    public short id;
    public String value;
    public byte kind;
    public int minValue;
    public int maxValue;
    public byte rank;
    public byte tier;
    public short cost;
    public short weight;
    public short durability;
    public String text;
    public boolean visible;
    public short posX;
    public short posY;
    public byte colorIndex;
    public byte lockLevel;
    public byte flag;
    public byte group;
    public boolean enabled;
    /** A skill's upgrade step (0 the base skill, 1 or 2 an upgrade), as TacticView keeps it. */
    public byte variant;

    /**
     * Only text starts as an empty string; value stays null until setValue is called.
     */
    public ItemAttribute() {
        this.text = "";
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setId(short id) {
        this.id = id;
    }

    public void setWeight(short weight) {
        this.weight = weight;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setRank(byte rank) {
        this.rank = rank;
    }

    /**
     * Copies each field in turn, variant included. The two String fields end up pointing at the
     * same strings, which cannot change because Java strings are immutable.
     */
    public ItemAttribute(ItemAttribute item) {
        this.id = item.id;
        this.value = item.value;
        this.kind = item.kind;
        this.minValue = item.minValue;
        this.maxValue = item.maxValue;
        this.rank = item.rank;
        this.tier = item.tier;
        this.cost = item.cost;
        this.weight = item.weight;
        this.durability = item.durability;
        this.text = item.text;
        this.visible = item.visible;
        this.posX = item.posX;
        this.posY = item.posY;
        this.colorIndex = item.colorIndex;
        this.lockLevel = item.lockLevel;
        this.flag = item.flag;
        this.group = item.group;
        this.enabled = item.enabled;
        this.variant = item.variant;
    }

    public void setCost(short cost) {
        this.cost = cost;
    }
}
