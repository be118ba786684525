/*
 * Turns NPC dialog messages from the server into on-screen dialog boxes. The constructor registers
 * an inner DialogReplyHandler on the shared socket client under key "133". Each reply names an NPC
 * and a number of text pieces. These are joined with '$', recoloured by fixColorCodes and wrapped
 * in a DialogBox added to the scene controller. That box replaces, and ends, any dialog the NPC
 * already showed, and the text is also posted as a whisper on the team HUD. The handler writes
 * into the enclosing instance's npc field, so the last NPC handled stays readable there.
 */
package app.net2;

import battle2.BattleScene;

import dialog.ui.DialogBox;

import app.io.PrefixedDataInput;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import app.loading.GameMain;

import app.net.SocketClient;

import netPack.NetReply;

import game.battle2.RoleSprite;
import game.battle2.SceneController;

import app.util.TextUtil;

import app.minimap.TeamHud;

public class NpcDialogReply {
	public RoleSprite npc;
	public SceneController npcManager;
	public long startTime;
	public byte timeoutSeconds;
	public Vector pendingDialogs;

	public NpcDialogReply(SceneController manager, BattleScene scene)
			throws IOException {
		this.npcManager = manager;
		this.pendingDialogs = new Vector();

		SocketClient client = GameMain.engineBridge;

		// Register the handler for NPC dialog replies
		NetReply reply = new DialogReplyHandler();
		// The handler is an inner class, so when replies arrive it reaches this instance's npc and
		// npcManager fields.
		client.handlers.put(reply.getKey(), reply);

	}

	public boolean isTimeout() {
		// Elapsed time is truncated to whole seconds first; e.g. 2999 ms after startTime counts as
		// 2 s, so with timeoutSeconds 3 this is still false.
		return ((System.currentTimeMillis() - startTime) / 1000) >= timeoutSeconds;
	}

	public boolean hasPendingDialogs() {
		return !pendingDialogs.isEmpty();
	}

	// Replace black color codes (¤000000) with white (¤ffffff)
	public String fixColorCodes(String input) {
		char[] chars = input.toCharArray();
		StringBuffer result = new StringBuffer();
		String colorBuffer = "";

		// Character 164 starts a seven-character code: the marker plus six more characters, copied
		// as one unit while i skips past them.
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == (char) 164) {
				// Found color marker - collect 7 chars total
				for (int j = i; j < i + 7; j++) {
					colorBuffer = TextUtil.newBuilderFrom(colorBuffer)
							.append(chars[j]).toString();
				}
				// Swap black for white
				if (colorBuffer.endsWith("¤000000")) {
					result.append("¤ffffff");
				} else {
					result.append(colorBuffer);
				}
				i += 6;
				colorBuffer = "";
			} else {
				result.append(chars[i]);
			}
		}
		return result.toString();
	}

	public class DialogReplyHandler implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(133);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			DataInputStream input = new PrefixedDataInput(buffer);

			try {
				// Reply layout: an int NPC id, a signed byte piece count, then that many readUTF
				// strings (each with its own two-byte length).
				int npcId = input.readInt();
				byte contentType = input.readByte();

				// A count of 0 returns before dialogReceived is set. A negative count still sets
				// the flag and refreshes the NPC, but builds no dialog, because the block below
				// needs a positive count.
				if (contentType == 0)
					return;

				BattleScene.gameData.dialogReceived = true;

				// An unknown id returns after dialogReceived is already set, and it leaves npc
				// holding the NPC from an earlier reply.
				if (SceneController.playersById
						.containsKey(String.valueOf(npcId))) {
					NpcDialogReply.this.npc = NpcDialogReply.this.npcManager
							.getPlayer(String.valueOf(npcId));
				} else {
					return;
				}

				if (NpcDialogReply.this.npc == null)
					return;

				NpcDialogReply.this.npc.refreshSkill();

				StringBuffer content = new StringBuffer();

				if (contentType > 0) {
					for (int i = 0; i < contentType; i++) {
						content.append(input.readUTF());
						// The separator goes only between pieces; e.g. count 3 with A, B, C gives
						// "A$B$C".
						if (i < contentType - 1) {
							content.append('$');
						}
					}

					// Fix color codes in content
					String fixedContent = NpcDialogReply.this
							.fixColorCodes(content.toString());

					DialogBox dialog = new DialogBox(fixedContent,
							NpcDialogReply.this.npc);
					NpcDialogReply.this.npcManager.addDialog(dialog);

					RoleSprite currentNpc = NpcDialogReply.this.npc;
					// The old dialog is told willend before its reference is overwritten, because
					// afterwards the NPC no longer points to it.
					if (currentNpc.npcDialog != null) {
						currentNpc.npcDialog.willend();
					}
					currentNpc.npcDialog = dialog;

					// The whisper gets the recoloured text, the same string shown in the box.
					TeamHud.sharedBadge.addWhisper(
							NpcDialogReply.this.npc.name,
							fixedContent);
				}

			} catch (Exception e) {
				// Any decode failure, such as a truncated buffer, is only printed; flags and
				// fields already changed stay changed.
				e.printStackTrace();
			}
		}

	}
}
