package guild.depot.ui;

import java.util.Vector;

import game.mail.PlayerStats;

/**
 * A guild guard (a hired mercenary standing guard at a guild building): its stat block, whose it
 * is, and the time its state runs to (revival of an injured guard). Written from its callers
 * (app/guild GuardPanel's guard list and guard replies of 232); the appearance is values[1..3]
 * as in BaseStats, the character panel shows the stat block.
 */
public class TimedWidget extends PlayerStats {
    public String ownerName;
    /** When the guard's state (its revival) ends, in ms. */
    public long time;
    public int code;
    /** Codes 10000 to 14999 are NPC guards. */
    public boolean isNpc;
    public short spirit;
    public short luck;
    public int professionId;
    /** 3: injured, waiting to be revived. */
    public byte status;
    public int quantity;
    public int gold;
    public int silver;
    public short attackBonus;
    public short defenseBonus;
    public short hitBonus;
    public short resistBonus;
    public short speedBonus;
    public short moveBonus;
    public short luckBonus;
    public short armor;
    public Vector items = new Vector();
    public byte tier;
    public int exp;
    public int expNext;
    public int expBase;
    /** A guild building of GuildPanel2's list (151): in use, and four numbers of it. */
    public boolean enabled;
    public short valueA;
    public short valueB;
    public short valueC;
    public short valueD;

    public TimedWidget() {
    }

    public TimedWidget(PlayerStats source) {
        super(source);
    }
}
