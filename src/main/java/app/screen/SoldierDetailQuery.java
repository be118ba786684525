/*
 * Requests the full details of one soldier by number and shows them. The constructor opens a
 * loading indicator, registers SoldierDetailReply under key 225, the unsigned value of command
 * byte -31, and sends the request. The reply parses a long fixed-order record into a PlayerStats,
 * merges four skill sections into its skills list and pushes an InfoScreen; error statuses show a
 * tip instead. The loading indicator is closed after any reply outcome.
 */
package app.screen;

import game.effect2.TipManager;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import app.reward.InfoScreen;
import game.ui.SkillInfo;
import game.ui.UiHelper;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.resources.ResourceHelper;
import app.loading.GameMain;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import netPack.NetReply;

public class SoldierDetailQuery {

	public SoldierDetailQuery(int soldierNo) {
		UiHelper.showLoading();
		NetReply reply = this.new SoldierDetailReply();
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(bos);
			// The body is byte 5 followed by the number as a short; writeShort keeps only the low
			// 16 bits, so 70000 would be sent as 4464.
			dos.writeByte(5);
			dos.writeShort(soldierNo);
			try {
				byte[] buf = bos.toByteArray();
				GameMain.engineBridge
						.sendPacket((byte) -31, buf);
				bos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class SoldierDetailReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(225);
		}

		@Override
		public void readData(ByteArrayInputStream bis) {
			// Unregisters itself before parsing, so a later reply with this key is not handled by
			// this instance.
			GameMain.engineBridge.handlers.remove(String.valueOf(225));
			try {
				DataInputStream dis = new PrefixedDataInput(bis);
				dis.readByte();

				byte result = dis.readByte();
				// Every field below must be read in exactly this order and width; a mismatch
				// shifts all later reads.
				switch (result) {
				case 0:
					PlayerStats ps = new PlayerStats();
					ps.id = dis.readInt();
					ps.maxHp = dis.readInt();
					ps.name = dis.readUTF();
					byte vLen = dis.readByte();
					int[] values = new int[vLen];
					for (int i = 0; i < vLen; i++) {
						values[i] = dis.readInt();
					}
					ps.values = values;
					ps.minAtk = dis.readInt();
					ps.maxAtk = dis.readInt();
					ps.minDef = dis.readInt();
					ps.maxDef = dis.readInt();
					ps.minMag = dis.readInt();
					ps.maxMag = dis.readInt();
					ps.label = dis.readUTF();
					ps.type = ResourceHelper
							.professionNameToId(dis.readUTF());
					ps.quality = dis.readByte();
					ps.count = dis.readByte();
					ps.weight = dis.readInt();
					ps.volume = dis.readInt();
					ps.attack = dis.readInt();
					ps.defense = dis.readInt();
					ps.evasion = dis.readInt();
					ps.accuracy = dis.readInt();
					ps.strength = dis.readShort();
					ps.vitality = dis.readShort();
					ps.agility = dis.readShort();
					ps.intellect = dis.readShort();
					ps.hpBonus = dis.readShort();
					ps.mpBonus = dis.readShort();
					ps.dodgeBonus = dis.readShort();
					// These values arrive as ints but are cast to short, keeping only their low 16
					// bits.
					ps.critBonus = (short) dis.readInt();
					ps.fireRes = (short) dis.readInt();
					ps.waterRes = (short) dis.readInt();
					ps.windRes = (short) dis.readInt();
					ps.earthRes = (short) dis.readInt();
					ps.holyRes = (short) dis.readInt();
					ps.darkRes = (short) dis.readInt();
					ps.poisonRes = (short) dis.readInt();
					ps.stunRes = (short) dis.readInt();
					// temp maps skill id strings to the entries built so far, so the fourth
					// section can update an entry that an earlier section created instead of
					// making a duplicate.
					Hashtable temp = new Hashtable();
					// Section one carries ids only; its entries are marked visible and kept in
					// temp but are not added to skills.
					short gLen = dis.readByte();
					for (int i = 0; i < gLen; i++) {
						short id = dis.readShort();
						ItemAttribute prop = SkillInfo.copySkill(id);
						prop.visible = true;
						temp.put(String.valueOf(id), prop);
					}
					// Section two gives each id a kind, a min and max value and a byte read as
					// unsigned, so -1 becomes 255.
					gLen = dis.readByte();
					for (int i = 0; i < gLen; i++) {
						short id = dis.readShort();
						ItemAttribute prop = SkillInfo.copySkill(id);
						prop.kind = dis.readByte();
						prop.minValue = dis.readInt();
						prop.maxValue = dis.readInt();
						prop.durability = (short) (dis.readByte() & 0xFF);
						ps.skills.addElement(prop);
						temp.put(String.valueOf(id), prop);
					}
					// Section three uses a short count; kind is forced to 1, and groups 7, 8 and 9
					// stay out of skills, though they still go into temp.
					gLen = dis.readShort();
					for (int i = 0; i < gLen; i++) {
						short id = dis.readShort();
						ItemAttribute prop = SkillInfo.copySkill(id);
						prop.kind = 1;
						if (prop.group != 7
								&& prop.group != 8
								&& prop.group != 9)
							ps.skills.addElement(prop);
						temp.put(String.valueOf(id), prop);
					}
					// Section four adds factor to the kind of the matching entry and replaces its
					// durability. Example: a section-three entry with kind 1 and factor 2 ends
					// with kind 3, and it joins skills here if it had been kept out before and
					// indexOf does not find it.
					gLen = dis.readByte();
					for (int i = 0; i < gLen; i++) {
						short id = dis.readShort();
						byte factor = dis.readByte();
						byte earlyFactor = dis.readByte();
						ItemAttribute prop = (ItemAttribute) temp
								.get(String.valueOf(id));
						if (prop == null) {
							prop = SkillInfo.copySkill(id);
							temp.put(String.valueOf(id), prop);
						}
						prop.kind += factor;
						prop.durability = (short) (earlyFactor & 0xFF);
						if (ps.skills.indexOf(prop) == -1)
							ps.skills.addElement(prop);
					}
					ps.baseArmor = dis.readShort();
					ps.baseResist = dis.readShort();
					ps.baseCrit = dis.readShort();
					ps.baseDodge = dis.readShort();
					ps.baseSpeed = dis.readShort();
					ps.baseHit = dis.readShort();
					ps.level = dis.readByte();
					ps.reqStrength = dis.readInt();
					ps.reqAgility = dis.readInt();
					ps.reqIntellect = dis.readInt();
					ps.reqLevel = dis.readInt();
					ps.refineLevel = dis.readByte();
					// Pushed only after the whole record parses; a read failure lands in the catch
					// and no screen is shown.
					ScreenManager.pushScreen(new InfoScreen(ps));
					break;
				case 1:
					TipManager.getInstance().showTip(null, "编号错误");
					break;
				default:
					TipManager.getInstance().showTip(null, "未知异常");
					break;
				}

				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs for every outcome, including exceptions, because the catch above takes any
			// Exception.
			UiHelper.closeLoading();
		}

	}
}
