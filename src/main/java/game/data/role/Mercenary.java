package game.data.role;

import game.mail.BaseStats;

/**
 * A mercenary: a role with a rank, a growth value and six aptitudes, each compared with the
 * aptitude it started with (strength, agility, intellect, stamina, spirit, luck).
 */
public class Mercenary extends Role {
    public int rank;
    public int growth;
    public int strengthAptitude;
    public int agilityAptitude;
    public int intellectAptitude;
    public int staminaAptitude;
    public int spiritAptitude;
    public int luckAptitude;
    public int[] baseAptitudes = new int[6];

    public Mercenary(BaseStats stats) {
        super(stats);
    }

    public int baseAptitude(byte index) {
        return this.baseAptitudes[index];
    }
}
