/*
 * Reads one battle participant from the stream and exposes it through the RoleConnect accessors.
 * The constructor consumes a fixed-order block whose optional parts depend on the form and
 * buffType bytes read earlier in the same block. readExtras reads a second block later, once the
 * base blocks of all units are read. A read failure in the constructor is reported in a 0xcf
 * packet and rethrown, while failures in readExtras are only printed.
 */
package game.battle.data;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;

import HD.battle.connect.RoleConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BattleUnit implements RoleConnect{
	public int code;
	public byte race;
	public int job;
	/**形象 */
	public byte form;

	public int[] attrs;
	public byte hairStyle;
	public int hairColor;
	public byte hairFlag;
	/**转生等级 */
	public byte reincarnation;
	public byte level;
	public byte buffType;
	public int[] buffs;
	public byte buffExtra;
	public int exp;
	public byte rank;
	/**队别 */
	public byte camp;
	public byte nationality;
	public byte merType;
	public boolean mer;
	public int hp;
	public int mp;
	public int hpMax;
	public int mpMax;
	public String name;
	public String title;
	public short[] skills;

	public Vector<UnitStats> extras;

	public BattleUnit(PrefixedDataInput din) throws IOException {
		try {
			code = din.readInt();
			race = din.readByte();
			// Job is one signed byte widened to int, so it lies in -128 to 127.
			job = din.readByte();
			form = din.readByte();
			// Forms 0 and 1 read the same appearance block; any other form reads none of it and
			// leaves attrs null.
			if (form == 0) {
				attrs = new int[din.readByte()];
				for (int i = 0; i < attrs.length; ++i) attrs[i] = din.readInt();
				hairStyle = din.readByte();
				hairColor = din.readInt();
				hairFlag = din.readByte();
			}else if (form==1) {
				attrs = new int[din.readByte()];
				for (int i = 0; i < attrs.length; ++i) attrs[i] = din.readInt();
				hairStyle = din.readByte();
				hairColor = din.readInt();
				hairFlag = din.readByte();
			}
			reincarnation = din.readByte();
			level = din.readByte();
			buffType = din.readByte();
			// Type 1 sends a count byte and that many ints, type 2 one int and an extra byte;
			// other types read nothing and leave buffs null.
			if (buffType == 1) {
				buffs = new int[din.readByte()];
				for (int i = 0; i < buffs.length; ++i) {
					buffs[i] = din.readInt();
				}
			} else if (buffType == 2) {
				buffs = new int[1];
				buffs[0] = din.readInt();
				buffExtra = din.readByte();
			}
			exp = din.readInt();
			rank = din.readByte();
			camp = din.readByte();
			nationality = din.readByte();
			merType = din.readByte();
			// Values other than 0, 1 or 2 leave mer at its default false.
			switch (merType) {
				case 0:
					mer = false;
					break;
				case 1:
				case 2:
					mer = true;
					break;
			}
			hp = din.readInt();
			mp = din.readInt();
			hpMax = din.readInt();
			mpMax = din.readInt();
			name = din.readUTF();
			title = din.readUTF();
			skills = new short[din.readByte()];
			for (int i = 0; i < skills.length; ++i) {
				skills[i] = din.readShort();
			}
		} catch (Exception e) {
			{
				// After the report the failure goes on to the record, which stops reading there.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(baos);
				try {
					dos.writeByte(1);
					dos.writeUTF(e.toString());
					dos.writeUTF(String.valueOf(e.getMessage()));
					StackTraceElement[] tmp_tracs = e.getStackTrace();
					dos.writeInt(tmp_tracs.length);
					for (int i = 0; i < tmp_tracs.length; ++i) {
						dos.writeUTF(tmp_tracs[i].toString());
					}
					byte[] tmp_bytes = baos.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 0xcf, tmp_bytes);
					baos.close();
					dos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			throw e;
		}
	}

	/**
	 * A short count of names is read, each becoming a name-only UnitStats; when the count is
	 * positive, one fully read UnitStats follows. E.g. a count of 2 gives three elements, the last
	 * filled by read. A failure is printed and the elements added so far are kept.
	 */
	public void readExtras(PrefixedDataInput din) {
		try {
			extras = new Vector<UnitStats>();
			short size = din.readShort();
			for (int ix = 0; ix < size; ++ix) {
				UnitStats item = new UnitStats();
				item.name = din.readUTF();
				extras.addElement(item);
			}
			if (size > 0) {
				UnitStats item = new UnitStats();
				item.read(din);
				extras.addElement(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCode() {
		return code;
	}

	public int getHair() {
		// Needs attrs set, i.e. form 0 or 1 with at least three attributes sent.
		return attrs[2];
	}

	public int getHp() {
		return hp;
	}

	public int getHpMax() {
		return hpMax;
	}

	public byte getLevel() {
		return level;
	}

	public int getMp() {
		return mp;
	}

	public int getMpMax() {
		return mpMax;
	}

	public String getName() {
		return name;
	}

	public int getReincarnationLevel() {
		return reincarnation;
	}

	public int getMainStat(){
		return attrs[0];
	}

	public byte getEvolutionLevel() {
		return 0;
	}

	public int jobicon() {
		return 0;
	}

	public Vector getBuffVec() {
		return null;
	}

	public boolean isMer() {
		return false;
	}

}
