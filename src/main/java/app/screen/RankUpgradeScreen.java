/*
 * Asks the server about the player's rank with a type 77 packet carrying the player's name, and
 * InfoReply fills currentRank, targetRank and reputation from the answer. Only after those fields
 * are set does InfoReply call layoutFirstAt, so getMessage formats real values. Confirming sends a
 * type 96 upgrade request and closes the screen at once, and UpgradeReply later shows the outcome
 * as a tip. Each reply unregisters its own handler when it arrives.
 */
package app.screen;

import app.loading.GameMain;
import app.career.ui.RuneMenu;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.util.TextUtil;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.ui.UiHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import netPack.NetReply;
import game.GameCanvas;
import game.ScreenManager;

/**
 * 升级爵位
 * 
 */
public class RankUpgradeScreen extends PanelScreen {

	/**
	 * Uses PanelScreen's no-argument constructor, so panel stays null; until InfoReply lays it
	 * out, the screen draws only the dim background and ignores presses.
	 */
	public RankUpgradeScreen() {
		UiHelper.showLoading();
		try {
			NetReply reply = new InfoReply();
			// The handler is registered under key 77 before the request is sent.
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new PrefixedDataOutput(
					byteArrayOutputStream);
			dataOutputStream.writeUTF(BattleScene.gameData.name);
			try {
				byte[] bb = byteArrayOutputStream.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 77, bb);
				byteArrayOutputStream.close();
				dataOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class InfoReply implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf((byte) 77);
		}

		@Override
		public void readData(ByteArrayInputStream is) {
			// Unregisters itself first, so each request is answered at most once by this handler.
			GameMain.engineBridge.handlers.remove(String.valueOf((byte) 77));
			DataInputStream input;
			try {
				input = new PrefixedDataInput(is);
				byte data = input.readByte();
				boolean isMax = false;
				switch (data) {
				case 0:
					// These values are read only to move the stream past them; the read order must
					// match the reply's layout.
					input.readInt();
					input.readByte();
					String rankName = input.readUTF();
					input.readByte();
					input.readByte();
					input.readInt();

					currentRank = rankName;

					// the next rank follows only when there is one
					if (input.readByte() == 1) {
						input.readByte();
						rankName = input.readUTF();
						input.readByte();
						input.readByte();
						// Stays 0 when the reply has no next rank.
						reputation = input.readInt();
					}
					// With no next rank, rankName still holds the current rank, so the check below
					// reports the maximum.
					targetRank = rankName;

					if (currentRank.equals(targetRank)) {
						isMax = true;
					}

					break;
				case 1:
					TipManager.getInstance().showTip(null, "爵位信息异常");
					break;
				}
				input.close();

				// Status 0 with a next rank lays out the centred panel. Status 0 at the top rank,
				// status 1 and any other status remove the screen.
				if (isMax) {
					TipManager.getInstance().showTip(null, "爵位已达最高等级");
					ScreenManager.removeScreen(RankUpgradeScreen.this);
				} else if (data == 0) {
					layoutFirstAt(GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, 3);
				} else {
					ScreenManager.removeScreen(RankUpgradeScreen.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the catch, so the loading indicator opened in the constructor closes even
			// if parsing throws.
			UiHelper.closeLoading();
		}
	}

	public String currentRank;
	public String targetRank;
	public int reputation;

	@Override
	public void cancel() {
		ScreenManager.removeScreen(this);
	}

	@Override
	public void confirm() {
		// UpgradeReply.readData closes this loading indicator; the screen itself is removed
		// without waiting for the reply.
		UiHelper.showLoading();
		try {
			NetReply reply = new UpgradeReply();
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);
			GameMain.engineBridge.sendByteValue((byte) 96, (byte) 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ScreenManager.removeScreen(RankUpgradeScreen.this);
	}

	public class UpgradeReply implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf((byte) 96);
		}

		@Override
		public void readData(ByteArrayInputStream is) {
			GameMain.engineBridge.handlers.remove(String
					.valueOf((byte) 96));
			DataInputStream input;
			try {
				input = new PrefixedDataInput(is);
				// Only mode 3 is handled; other modes and unlisted result codes show nothing and
				// only close the loading indicator.
				byte mode = input.readByte();
				byte data = input.readByte();
				switch (mode) {
				case (byte) 3:
					switch (data) {
					case 0:
						// success
						ScreenManager.pushScreen(null);
						ScreenManager.pushScreen(null);
						ScreenManager.pushScreen(null);
						ScreenManager.pushScreen(new RuneMenu(0));
						TipManager.getInstance().showTip(null, "爵位提升成功");
						break;
					case 1:
						TipManager.getInstance().showTip(null, "爵位信息异常");
						break;
					case 10:
						// max
						TipManager.getInstance().showTip(null, "爵位已达最大");
						break;
					case 11:
						// score not enough
						TipManager.getInstance().showTip(null, "声望不足");
						break;
					}
					break;
				}

				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			UiHelper.closeLoading();
		}
	}

	@Override
	public String getMessage() {
		// Built from the fields InfoReply filled; for example, targetRank B and reputation 500 add
		// [B], 需要 and [500声望] after the current rank.
		StringBuffer sb = TextUtil.concatToBuffer(
				"当前爵位：", "\u00a4FAFF00");
		TextUtil.appendAll(sb, currentRank, '$',
				"\u00a4FFFFFF", "提升为下一级爵位");
		sb.append("\u00a4FAFF00").append("[" + targetRank + "]")
				.append("\u00a4FFFFFF").append("需要")
				.append("\u00a4A020F0").append("[" + reputation + "声望]")
				.append("\u00a4FFFFFF").append("，是否晋级？");
		return sb.toString();
	}
}
