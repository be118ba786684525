package guild.depot.ui;

import game.mail.PlayerStats;

/**
 * A guild guard (a hired mercenary standing guard at a guild building), or a building of the
 * guild's list. Written from its callers in app/guild. A guard's details come in the record
 * BattleSetupReply reads for a PlayerStats (the stat block the character panel and InfoScreen
 * show), with the owner and the time before it; so every reader of it fills PlayerStats' names,
 * paired by order, and only what PlayerStats lacks is here.
 */
public class TimedWidget extends PlayerStats {
    /** The role the guard belongs to. */
    public String ownerName;
    /** When the guard's state (its revival) ends, in ms. */
    public long time;
    /** The level shown on a guard's row (0..255). */
    public int rank;
    /** A building of GuildPanel2's list (151): in use, its type code and tier, four numbers. */
    public boolean enabled;
    public int code;
    public byte tier;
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
