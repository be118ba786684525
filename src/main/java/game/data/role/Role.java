package game.data.role;

import game.mail.BaseStats;

/**
 * A role shown on the character sheet: its stat block (id, name, quality, the attributes) as
 * app/game/RoleDetail reads it, with the sheet's own figures.
 */
public class Role extends BaseStats {
    public String profession = "";
    /**
     * The sheet's rows 力量, 体质, 精神, 风, 水, 攻击 and 防御 (HeroScreen's attribute tab). They hide
     * BaseStats's fields of these names, which keep the record as sent: the life and magic that
     * the portraits and MercenaryPanel read.
     */
    public int strength;
    public int agility;
    public int intellect;
    public int attack;
    public int defense;
    public int accuracy;
    public int evasion;
    public byte star;
    public int level;
    public int merit;
    public int renown;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int stamina;
    public int spirit;
    public int luck;
    public int magicAttack;
    public int magicDefense;
    public int critical;
    public int resilience;
    public int pierce;
    public int block;
    public int counter;
    public int combo;
    public int critRate;
    public int critDamage;
    public int fireDamage;
    public int iceDamage;
    public int thunderDamage;
    public int poisonDamage;
    public int fireResist;
    public int iceResist;
    public int thunderResist;
    public int poisonResist;
    public int damageBonus;
    public int damageReduction;

    public Role() {
    }

    /** The role of a stat block: its fields copied. */
    public Role(BaseStats stats) {
        super(stats);
    }

    public int getHp() {
        return this.hp;
    }

    public int getMaxHp() {
        return this.maxHp;
    }

    public int getMp() {
        return this.mp;
    }

    public int getMaxMp() {
        return this.maxMp;
    }
}
