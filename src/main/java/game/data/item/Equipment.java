package game.data.item;

import game.unit.Unit;

/**
 * A piece of equipment as the equipment replies (commands 36, 43) describe it: its figures, the
 * fourteen attribute bonuses and the body part it is worn on.
 */
public class Equipment extends Unit {
    public int id;
    public byte quality;
    public int levelLimit;
    public int price;
    public byte strengthen;
    public byte refine;
    public byte enhance;
    public short durability;
    public short maxDurability;
    public byte bound;
    public byte holes;
    public byte part;
    public short weight;
    public short bonusStrength;
    public short bonusAgility;
    public short bonusIntellect;
    public short bonusStamina;
    public short bonusSpirit;
    public short bonusLuck;
    public short bonusAttack;
    public short bonusMagicAttack;
    public short bonusDefense;
    public short bonusMagicDefense;
    public short bonusAccuracy;
    public short bonusEvasion;
    public short bonusCritical;
    public short bonusResilience;

    /** Called once the fields are read: reloads the icon. */
    public void refresh() {
        updateImage();
    }
}
