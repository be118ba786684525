package game.data.role;

/**
 * A role shown on the character sheet: its name, rank figures and attributes.
 */
public class Role {
    public int id;
    public String name = "";
    public String profession = "";
    public byte quality;
    public byte star;
    public int level;
    public int merit;
    public int renown;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int strength;
    public int agility;
    public int intellect;
    public int stamina;
    public int spirit;
    public int luck;
    public int attack;
    public int magicAttack;
    public int defense;
    public int magicDefense;
    public int accuracy;
    public int evasion;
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
