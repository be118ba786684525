package guild.depot.ui;

/**
 * One guild building, as app/guild/GuildMenuScreen reads the building list: its kind, name,
 * size and the level and cost range shown under it.
 */
public class DepotInfo {
    public byte type;
    public String name = "";
    public int size;
    public int level;
    public int cost;
}
