/*
 * Decodes one battle record from the server's reply stream, reading fields in a fixed order so
 * that the stream is left at the start of the next record. RecordReply builds one per record, and
 * WarScreen turns its attackers and defenders into card strips.
 */
package game.team;

import app.io.PrefixedDataInput;
import game.mail.PlayerStats;

import java.io.IOException;
import java.util.Vector;

// One battle record as sent by the server: team names, leader names, time,
// season type, result and the cards of both sides.
public class BattleRecord {
	public String leftTeam, rightTeam, leftLeader, rightLeader;
	public long time;
	public Vector attackers = new Vector(), defenders = new Vector();
	public byte result, seasonType;

	public BattleRecord(PrefixedDataInput dis) throws IOException {

		// Some leading values are read and dropped; each read must still happen to keep the later
		// fields aligned.
		dis.readInt();
		dis.readUTF();
		dis.readUTF();
		leftTeam = dis.readUTF();
		rightTeam = dis.readUTF();
		dis.readUTF();
		dis.readUTF();
		leftLeader = dis.readUTF();
		rightLeader = dis.readUTF();
		time = dis.readLong();
		seasonType = dis.readByte();
		result = dis.readByte();

		// Side counts are signed bytes, so there are at most 127 cards per side, and a negative
		// count yields no cards.
		int count = dis.readByte();

		for (int i = 0; i < count; i++) {
			PlayerStats a = new PlayerStats();
			a.name = dis.readUTF();
			a.level = dis.readByte();
			a.maxHp = dis.readInt();

			a.refineLevel = dis.readByte();

			// attrs
			int attrCount = dis.readByte();
			int[] as = new int[attrCount];

			for (int j = 0; j < attrCount; j++) {
				as[j] = dis.readInt();
			}

			a.values = as;

			attackers.add(a);
		}

		count = dis.readByte();

		for (int i = 0; i < count; i++) {
			PlayerStats d = new PlayerStats();
			d.name = dis.readUTF();
			d.level = dis.readByte();
			d.maxHp = dis.readInt();

			d.refineLevel = dis.readByte();

			// attrs
			int attrCount = dis.readByte();
			int[] as = new int[attrCount];

			for (int j = 0; j < attrCount; j++) {
				as[j] = dis.readInt();
			}

			d.values = as;

			defenders.add(d);
		}
	}

}
