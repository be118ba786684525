package game.data.item;

import game.unit.UnitData;

/**
 * A piece of equipment as the equipment replies (commands 36, 43) describe it: its figures, the
 * fourteen attribute bonuses. It is a bag item of mode 7 (UnitData, as game/net/reply/ItemListReply
 * reads it) worn in a slot: the Unit mapping names its shared fields (id -> databaseId, name,
 * quality -> rank2, level limit -> maxLevel, price -> unitId, bound -> colorR; the part worn on is
 * kind).
 */
public class Equipment extends UnitData {
    public byte strengthen;
    public byte refine;
    public byte enhance;
    public short durability;
    public short maxDurability;
    public byte holes;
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
