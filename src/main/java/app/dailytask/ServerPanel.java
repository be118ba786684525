/*
 * Requests one record's details from the server while a loading animation plays, then replaces
 * itself with a RewardDialog. InfoLoader's constructor registers ReplyHandler and sends the
 * request. readData fills the MailListing and sets loaded, or sets failed on any exception.
 * onUpdate polls both flags each frame. On either outcome, view is nulled so the screen switch
 * runs once. The handler unregisters itself after every reply.
 */
package app.dailytask;

import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.role.net.DataRecord;
import game.effect2.LoadingAnimation;
import game.mail.MailListing;
import game.mail.MailTip;
import game.unit.Unit;
import netPack.NetReply;
import game.Screen2;
import game.ScreenManager;

import app.graphics.BitmapGraphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ServerPanel extends Screen2 {
	public LoadingAnimation view /* View */= new LoadingAnimation();
	public InfoLoader info;

	public ServerPanel(DataRecord x) {
		info = new InfoLoader(x);
	}

	// Action
	@Override
	public void onPaint(BitmapGraphics g) {
		view.paint(g);
	}

	@Override
	public void onUpdate() {
		// A null view marks the outcome as handled, so later updates skip both branches.
		if (view != null) {
			if (info.loaded) {
				view = null;
				MailListing r = info.info;
				ScreenManager.removeScreen(this);
				ScreenManager.pushScreen(new RewardDialog(r, 0));
			} else if (info.failed) {
				view = null;
				ScreenManager.removeScreen(this);
			}
		}
	}

	// Data
	/** 查看邮件详情 */
	public class InfoLoader {
		public MailListing info;
		public boolean loaded;
		public volatile boolean failed;

		public InfoLoader(DataRecord x) {
			info = new MailListing();
			info.sender = x.key;
			info.page = (byte) (x.isValid() ? 3 : 0);
			try {
				// register the reply handler before sending the request
				NetReply reply = new ReplyHandler();
				// The handler is put in place before sendPacket so that a fast reply still finds
				// it. The map key is getKey(), "137".
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(buf);
				// The request body is subcommand byte 2 followed by the record key as modified
				// UTF. The opcode (byte) -119 is 137 read unsigned, the same value the handler key
				// uses.
				dos.writeByte(2);
				dos.writeUTF(x.key);
				byte[] d = buf.toByteArray();
				GameMain.engineBridge.sendPacket((byte) -119, d);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public class ReplyHandler implements NetReply {
			@Override
			public String getKey() {
				return String.valueOf(137);
			}

			@Override
			public void readData(ByteArrayInputStream ips) {
				try {
					DataInputStream dis = new PrefixedDataInput(ips);
					// Reads must follow the reply's field order exactly. Each skipped read still
					// moves the stream forward, so removing one would shift every later field.
					info.status = dis.readByte();
					info.priority = dis.readByte();
					info.total = dis.readInt();
					info.subject = dis.readUTF();
					info.body = dis.readUTF();
					info.title = dis.readUTF();
					info.note = dis.readUTF();
					// unused values are read and skipped
					dis.readByte();
					dis.readBoolean();
					dis.readBoolean();
					info.startIndex = dis.readInt();
					info.endIndex = dis.readInt();
					info.timestamp = dis.readInt();
					info.size = dis.readInt();
					dis.readUTF();

					// Each unit record is int level, byte mode, UTF name, int sprite offset and
					// byte rank, then two bytes masked with 0xff into 0..255. For example, byte -1
					// becomes 255.
					info.extras = new Unit[dis.readByte()];
					for (int i = 0; i < info.extras.length; ++i) {
						Unit u = new Unit();
						u.levelValue = dis.readInt();
						u.mode = dis.readByte();
						u.name = dis.readUTF();
						u.spriteOffset = dis.readInt();
						u.rank2 = dis.readByte();
						u.xpValue = dis.readByte() & 0xff;
						u.maxLevel = dis.readByte() & 0xff;
						u.updateImage();
						info.extras[i] = u;
					}
					info.items = new Unit[dis.readByte()];
					for (int i = 0; i < info.items.length; ++i) {
						Unit u = new Unit();
						u.levelValue = dis.readInt();
						u.mode = dis.readByte();
						u.name = dis.readUTF();
						u.spriteOffset = dis.readInt();
						u.rank2 = dis.readByte();
						u.xpValue = dis.readByte() & 0xff;
						u.maxLevel = dis.readByte() & 0xff;
						u.updateImage();
						info.items[i] = u;
					}
					// priority selects the layout of the trailing rows. Values outside 1 to 5 read
					// nothing more.
					switch (info.priority) {
						case 1: {
							MailTip mt = new MailTip();
							mt.text = dis.readUTF();
							mt.y = 1;
							// mt.x is only changed when the flag is true, so a false flag leaves
							// it at its default.
							if (dis.readBoolean()) {
								mt.x = mt.y;
							}
							info.rows.addElement(mt);
						}
							break;
						case 2: {
							MailTip mt = new MailTip();
							mt.text = dis.readUTF();
							mt.y = 1;
							mt.x = dis.readBoolean() ? mt.y : 0;
							info.rows.addElement(mt);
						}
							break;
						case 3:
							// The row count is read once as a signed byte. Each row joins two
							// strings, then reads y before x.
							for (int i = dis.readByte(); i > 0; --i) {
								MailTip mt = new MailTip();
								mt.text = dis.readUTF();
								mt.text += dis.readUTF();
								mt.y = dis.readByte() & 0xff;
								mt.x = dis.readByte() & 0xff;
								info.rows.addElement(mt);
							}
							break;
						case 4:
							for (int i = dis.readByte(); i > 0; --i) {
								MailTip mt = new MailTip();
								mt.text = dis.readUTF();
								// One int is read and dropped before y and x.
								dis.readInt();
								mt.y = dis.readInt();
								mt.x = dis.readInt();
								info.rows.addElement(mt);
							}
							break;
						case 5:
							MailTip mt = new MailTip();
							mt.text = dis.readUTF();
							// x is read before y, and a true flag overwrites x with y.
							mt.x = dis.readByte() & 0xff;
							mt.y = dis.readByte() & 0xff;
							if (dis.readBoolean()) {
								mt.x = mt.y;
							}
							info.rows.addElement(mt);
							break;
					}

					// Set only after the whole reply has parsed; if parsing throws, it stays false
					// and failed is set so onUpdate closes this screen.
					loaded = true;
					dis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					failed = true;
				}
				// This runs after both success and failure, so the "137" key is freed for the next
				// request.
				GameMain.engineBridge.handlers.remove(String.valueOf(137));
			}
		}
	}
}
