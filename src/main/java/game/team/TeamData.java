/*
 * Decodes one team record from a binary input stream in a fixed field order: a tag, an int that is
 * read and dropped, server, leader and team names, a byte-counted list of member records, then
 * level, rank, another dropped int, wins and losses. Each member record becomes a PlayerStats,
 * with its profession string mapped to an id.
 */
package game.team;

import app.io.PrefixedDataInput;
import app.resources.ResourceHelper;
import game.mail.PlayerStats;
import java.io.IOException;
import java.util.Vector;

public class TeamData {
    public String tag;
    public String serverName;
    public String leaderName;
    public String teamName;
    public int level;
    public int rank;
    public int wins;
    public int losses;
    public Vector<PlayerStats> members = new Vector<>();

    public TeamData(PrefixedDataInput in) throws IOException {
        this.tag = in.readUTF();
        // Read only to advance the stream, so that later fields stay aligned.
        in.readInt();
        this.serverName = in.readUTF();
        this.leaderName = in.readUTF();
        this.teamName = in.readUTF();

        // The count is a signed byte, so a value that reads as negative makes the loop add no
        // members.
        byte memberCount = in.readByte();
        for (int i = 0; i < memberCount; i++) {
            PlayerStats ps = new PlayerStats();
            ps.locked = in.readByte() == 1;
            ps.id = in.readInt();
            ps.name = in.readUTF();
            ps.level = in.readByte();
            ps.type = ResourceHelper.professionNameToId(in.readUTF());
            ps.maxHp = in.readInt();
            ps.refineLevel = in.readByte();

            // A byte count of skill ids follows, then that many ints; a count that reads as
            // negative makes the array allocation throw.
            byte skillCount = in.readByte();
            int[] skillList = new int[skillCount];
            for (int s = 0; s < skillCount; s++) {
                skillList[s] = in.readInt();
            }
            ps.values = skillList;

            ps.strength = in.readShort();
            ps.agility = in.readShort();
            ps.vitality = in.readShort();
            ps.intellect = in.readShort();
            this.members.addElement(ps);
        }

        this.level = in.readInt();
        this.rank = in.readInt();
        // Another discarded int, kept so that wins and losses are read from the right place.
        in.readInt();
        this.wins = in.readInt();
        this.losses = in.readInt();
    }
}
