/*
 * Parses a battle start message into its header bytes and unit list, and picks out the unit that
 * belongs to the current player. The constructor reads the header, then every unit's base block,
 * then every unit's extra block, in the stream's layout, and closes the input. A shared log buffer
 * is cleared and filled with stream lengths as reading goes on. Any failure is reported to the
 * server in two 0xcf packets instead of being thrown.
 */
package game.battle.data;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import battle2.BattleScene;
import app3.BattleField;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * 战斗数据
 */
public class BattleRecord {

	public byte type;
	public byte side;
	public int selfId;
	public byte flag;
	public byte unitCount;
	public BattleUnit[] units;

	// 缓存自己的数据
	public BattleUnit mainUnit;

	public BattleRecord(PrefixedDataInput din) {
		if (BattleField.logBuffer == null) BattleField.logBuffer = new StringBuffer();
		BattleField.logBuffer.delete(0, BattleField.logBuffer.length());
		BattleField.logBuffer.append("测试少人：");
		try {
			BattleField.logBuffer.append("初始流长度：" + din.available());
			type = din.readByte();
			side = din.readByte();
			// 自己的角色ID
			selfId = BattleScene.gameData.roleCode;
			flag = din.readByte();
			unitCount = din.readByte();
			units = new BattleUnit[unitCount];
			BattleField.logBuffer.append("FOR之前流长度：" + din.available());
			for (int i = 0; i < units.length; ++i) {
				units[i] = new BattleUnit(din);
				BattleField.logBuffer.append("第(" + i + ")个FOR流长度：" + din.available());
			}
			for (int i = 0; i < units.length; ++i) {
				units[i].readExtras(din);
			}
			// mainUnit stays null when no unit code equals the player's role code.
			for (int i = 0; i < units.length; ++i) {
				if (units[i].code == selfId) {
					mainUnit = units[i];
					break;
				}
			}
			din.close();
		} catch (Exception e) {
			{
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
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(baos);
				try {
					dos.writeByte(4);
					if (BattleField.logBuffer != null) {
						dos.writeUTF(BattleField.logBuffer.toString());
					}
					byte[] tmp_bytes = baos.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 0xcf, tmp_bytes);
					baos.close();
					dos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	
	public byte getType() {
		return type;
	}
}
