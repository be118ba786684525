/*
 * Lets the player pick a soldier for a contract item and then submit the contract. The constructor
 * registers SoldierListReply and sends command -105. When that reply arrives, it parses the
 * soldier list, keeps only soldiers whose maxHp fits the ranges tied to contractInfo.cost, and
 * builds a ContractList. Choosing a soldier there pushes a ContractConfirm dialog, whose confirm
 * registers ContractReply and sends packet 86. That reply closes the whole scene and shows a
 * result tip. Each reply handler removes itself from engineBridge.handlers when it runs.
 */
package app.screen;

import HD.screen.connect.PropFunctionConnect;

import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.unit.Unit;
import app.prop.ui.PartyScreen;
import game.ui.UiHelper;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.resources.ResourceHelper;
import app.graphics.BitmapGraphics;
import app.loading.GameMain;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

public class ContractScene extends Screen2 {
	/**
	 * Optional; only status 0 in ContractReply uses it, and a null value skips the refresh.
	 */
	public PropFunctionConnect connectFunction;
	/**
	 * Supplies cost, which picks the maxHp filter below, and levelValue, which is written into the
	 * contract request.
	 */
	public Unit contractInfo;
	/**
	 * While non-null, presses and releases are ignored and it is painted over the list.
	 */
	public LoadingAnimation overlay;
	/**
	 * Null until the soldier-list reply is parsed or sending the request fails; painting and input
	 * skip it while null.
	 */
	public ContractList contractList;

	public ContractScene(Unit contractInfo) {
		this.contractInfo = contractInfo;
		NetReply reply = this.new SoldierListReply();
		try {
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);// 初始化异步消息处理对象，保存到hash
			GameMain.engineBridge.sendCommand((byte) -105);// 发送协议
		} catch (IOException e) {
			e.printStackTrace();
			GameMain.engineBridge.handlers.remove(reply.getKey());
			// Not on the stack yet: an empty list shows, whose close button closes the scene.
			contractList = this.new ContractList(contractInfo, new PlayerStats[0]);
		}
	}

	public static void closeScene(ContractScene scene) {
		ScreenManager.removeScreen(scene);
	}

	public class SoldierListReply implements NetReply {
		@Override
		public String getKey() {
			// 151 is the unsigned value of the command byte -105 (256 - 105), so this key and the
			// command sent in the constructor carry the same number.
			return String.valueOf(151);
		}

		@Override
		public void readData(ByteArrayInputStream bis) {
			// Unregisters itself before parsing, so a later reply with this key is not handled by
			// this instance.
			GameMain.engineBridge.handlers.remove(String.valueOf(151));
			try {
				Vector frameVector = new Vector();
				DataInputStream dis = new PrefixedDataInput(bis);
				// The leading byte is read and discarded; the soldier count follows it.
				dis.readByte();
				// Read as a signed byte, so a count above 127 comes out negative and the loop
				// reads no entries.
				byte fLen = dis.readByte();
				for (int i = 0; i < fLen; i++) {
					PlayerStats ms = new PlayerStats();
					ms.locked = (dis.readByte() == (byte) 1);
					ms.id = dis.readInt();
					ms.maxHp = dis.readInt();
					ms.name = dis.readUTF();
					ms.count = dis.readByte();
					ms.refineLevel = dis.readByte();
					ms.type = ResourceHelper
							.professionNameToId(dis.readUTF());
					ms.quality = dis.readByte();
					// Length of this soldier's values array, followed by that many ints.
					byte vLen = dis.readByte();
					int[] values = new int[vLen];
					for (int j = 0; j < vLen; j++) {
						values[j] = dis.readInt();
					}
					ms.values = values;
					ms.attack = dis.readShort();
					ms.defense = dis.readShort();
					ms.evasion = dis.readShort();
					ms.accuracy = dis.readShort();
					// only soldiers within the ranges allowed for this contract item are listed
					boolean condition = false;
					// Cost values other than 135 to 138 leave condition false, so no soldier is
					// listed. Example: with cost 136, maxHp 14050 passes but 10050 fails, because
					// those upper bounds are exclusive. Cost 135 is the only case that includes
					// both ends, 20000 and 20200.
					switch (contractInfo.cost) {
					case 135:
						condition = ms.maxHp >= 20000 && ms.maxHp <= 20200;
						break;
					case 136:
						condition = (ms.maxHp >= 10000 && ms.maxHp < 10050)
								|| (ms.maxHp >= 14000 && ms.maxHp < 14100);
						break;
					case 137:
						condition = (ms.maxHp >= 16400 && ms.maxHp < 16500)
								|| (ms.maxHp >= 16200 && ms.maxHp < 16300);
						break;
					case 138:
						condition = (ms.maxHp >= 16500 && ms.maxHp < 16550)
								|| (ms.maxHp >= 14500 && ms.maxHp < 14550);
						break;
					}

					if (condition) {
						frameVector.addElement(ms);
					}
				}

				// Copies the filtered Vector into a typed array, keeping the order in which the
				// server sent the soldiers.
				int validSize = frameVector.size();
				PlayerStats[] frames = new PlayerStats[validSize];
				for (int i = 0; i < validSize; i++) {
					frames[i] = (PlayerStats) frameVector.elementAt(i);
				}

				dis.close();
				// Setting the list and clearing overlay together makes the list visible and lets
				// presses reach it.
				contractList = ContractScene.this.new ContractList(
						contractInfo, frames);
				overlay = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (overlay != null)
			return;
		// Presses outside the list bounds are dropped, while drags and releases below are
		// forwarded wherever they land.
		if (contractList != null && contractList.contains(x, y)) {
			contractList.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerDragged(int x, int y) {
		if (contractList != null) {
			contractList.pointerDragged(x, y);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (overlay != null)
			return;
		if (contractList != null) {
			contractList.pointerReleased(x, y);
		}
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		if (contractList != null) {
			// Re-centered on every paint at half the screen width and height before drawing.
			contractList.position(GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight >> 1, 3);
			contractList.paint(g);
		}
		if (overlay != null)
			overlay.paint(g);
	}

	public class ContractList extends PartyScreen {
		public ContractList(Unit contractInfo, BaseStats[] frames) {
			super(contractInfo, frames);
		}

		@Override
		public void onUpdate() {
			// Whenever the list runs onUpdate, the whole ContractScene is removed, not only the
			// list.
			ContractScene.closeScene(ContractScene.this);
		}

		@Override
		public void addUnit(BaseStats frame) {
			// Only PlayerStats entries open a confirmation; other BaseStats are ignored. The
			// dialog is pushed on top, leaving this scene underneath.
			if (frame instanceof PlayerStats)
				ScreenManager.pushScreen(ContractScene.this.new ContractConfirm(
						(PlayerStats) frame));
		}
	}

	public class ContractReply implements NetReply {
		@Override
		public String getKey() {
			// Same number as the packet id 86 that ContractConfirm.confirm sends.
			return String.valueOf(86);
		}

		@Override
		public void readData(ByteArrayInputStream bis) {
			GameMain.engineBridge.handlers.remove(String.valueOf(86));
			try {
				DataInputStream dis = new PrefixedDataInput(bis);
				dis.readByte();
				byte status = dis.readByte();
				// Every status closes this scene and shows a tip; only 0 also refreshes
				// connectFunction. Values outside 0 to 4 fall to the generic failure tip.
				switch (status) {
				case 0:
					closeScene(ContractScene.this);
					TipManager.getInstance().showTip(null, "达成契约");
					if (connectFunction != null)
						connectFunction.refresh();
					break;
				case 1:
					closeScene(ContractScene.this);
					TipManager.getInstance().showTip(null, "佣兵键值错误");
					break;
				case 2:
					closeScene(ContractScene.this);
					TipManager.getInstance().showTip(null, "该佣兵不可契约");
					break;
				case 3:
					closeScene(ContractScene.this);
					TipManager.getInstance().showTip(null, "背包已满");
					break;
				case 4:
					closeScene(ContractScene.this);
					TipManager.getInstance().showTip(null, "道具无效");
					break;
				default:
					closeScene(ContractScene.this);
					TipManager.getInstance().showTip(null, "契约失败");
					break;
				}
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after the switch and also after an IOException, closing the loading indicator
			// that confirm opened.
			UiHelper.closeLoading();
		}
	}

	public class ContractConfirm extends PanelScreen {

		public PlayerStats contractor;

		public ContractConfirm(PlayerStats contractor) {
			super();
			layoutFirstAt(GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight >> 1, 3);
			this.contractor = contractor;
		}

		@Override
		public void cancel() {
			ScreenManager.removeScreen(this);
		}

		@Override
		public void confirm() {
			// The loading indicator stays up until ContractReply closes it, or until a send
			// failure below closes it.
			UiHelper.showLoading();
			NetReply reply = ContractScene.this.new ContractReply();
			int soldierId = contractor.id;
			try {
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);// 初始化异步消息处理对象，保存到hash
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(bos);
				// Request body is a byte 0, then contractInfo.levelValue and the chosen soldier id
				// as ints, in that order.
				dos.writeByte(0);
				dos.writeInt(contractInfo.levelValue);
				dos.writeInt(soldierId);
				try {// 将二进制流转换为字节数组，发送协议；
					byte[] buf = bos.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 86,
							buf);
					bos.close();
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// On failure the handler is unregistered and loading is closed, so neither a
					// reply handler nor a spinner is left behind.
					GameMain.engineBridge.handlers.remove(reply.getKey());
					UiHelper.closeLoading();
				}
			} catch (IOException e) {
				e.printStackTrace();
				GameMain.engineBridge.handlers.remove(reply.getKey());
				UiHelper.closeLoading();
			}
			// The dialog is removed in every case; the ContractScene beneath stays until
			// ContractReply closes it.
			ScreenManager.removeScreen(this);
		}

		@Override
		public String getMessage() {
			return "签订契约之后，佣兵属性会重置为初始状态，星级不变，是否继续？";
		}
	}
}
