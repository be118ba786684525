package guild.depot.ui;

/**
 * One guild member. score holds the member's permission bits, note the member's title.
 */
public class MemberInfo {
    public String name = "";
    public boolean online;
    public int level;
    public int rank;
    public String title = "";
    public int score;
    public String note = "";
}
