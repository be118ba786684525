/*
 * Extends Unit with per-instance combat and reward values, stored mostly as shorts and bytes. A
 * copy constructor duplicates a whole entry.
 */
package game.unit;

public class UnitData extends Unit {
    public byte level2;
    public byte rank;
    public short hp;
    public short maxHp;
    public short attack;
    public short defense;
    public short speed;
    public short range;
    public short cost2;
    public short cooldown;
    public short radius;
    public short width;
    public short height;
    public short offsetX;
    public short offsetY;
    public short spawnDelay;
    public byte kind;
    public byte team;
    public byte state;
    public short damage;
    public short healing;
    public int exp;
    public int gold;
    public byte flag;

    public UnitData() {

    }

    /**
     * super(data) copies the Unit fields but sets active to 0, keeps only the low byte of level,
     * shares the data array, and leaves databaseId and image unset. The lines below then copy
     * every UnitData field by value.
     */
    public UnitData(UnitData data) {
        super(data);
        level2 = data.level2;
        rank = data.rank;
        hp = data.hp;
        maxHp = data.maxHp;
        attack = data.attack;
        defense = data.defense;
        speed = data.speed;
        range = data.range;
        cost2 = data.cost2;
        cooldown = data.cooldown;
        radius = data.radius;
        width = data.width;
        height = data.height;
        offsetX = data.offsetX;
        offsetY = data.offsetY;
        spawnDelay = data.spawnDelay;
        kind = data.kind;
        team = data.team;
        state = data.state;
        damage = data.damage;
        healing = data.healing;
        exp = data.exp;
        gold = data.gold;
        flag = data.flag;
    }
}
