/*
 * Shows a guild's alliance list as a panel with a title bar, a grid of twelve row slots, and two
 * buttons that either go back or add an alliance. The screen fills the rows from data.members and
 * passes pointer events to the board, which hands them on to the rows and their delete buttons.
 * Adding and removing both register an AllianceReply under key "181" and send a command-11 packet
 * of type -75. The reply then updates both the rows and data.members. Row slots are created once
 * and reused: removing an alliance clears that row's label and leaves the row in place.
 */
package app.guild;

import AndroidInput.InputAction;

import android.widget.EditText;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.loading.WordFilter;
import app.prop.ui.FrameButton;
import app.prop.ui.FrameButton3;
import app.prop.ui.ItemPanel;
import app.screen.PanelScreen;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.GuildInfo;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.input.InputDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class GuildScreen extends Screen2 {
	public GuildBoard board;
	public GuildInfo data;

	public GuildScreen(GuildInfo data) {
		this.data = data;
		this.board = new GuildBoard(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		Vector members = data.members;

		// Names fill the empty slots in order. With more than 12 names, addGuild finds no free
		// slot and the extra names are not shown.
		for (int i = 0; i < members.size(); ++i) {
			String name = (String) members.elementAt(i);
			this.board.rowList.addGuild(name);
		}

	}

	public void onPaint(BitmapGraphics g) {
		this.board.paint(g);
	}

	public void onPointerPressed(int x, int y) {
		// Presses reach the board only inside its bounds. Releases and drags are passed on without
		// that check.
		if (this.board.contains(x, y)) {
			this.board.pointerPressed(x, y);
		}

	}

	public void onPointerReleased(int x, int y) {
		this.board.pointerReleased(x, y);
	}

	public void onPointerDragged(int x, int y) {
		this.board.pointerDragged(x, y);
	}

	public void onRemoved() {
		if (this.board != null) {
			this.board.onLoaded();
		}

	}

	public class GuildBoard extends ItemPanel {
		public RowList rowList = new RowList();

		public GuildBoard(int x, int y, int anchor) {
			super(x, y, 360, anchor);
			this.addButton(new GuildBoard.ReturnButton());
			this.addButton(new GuildBoard.AddAllianceButton());
			this.sideButton = new GuildScreen.GuildBoard.TitleBar();
			this.footerWidget = this.rowList;
		}

		/**
		 * Handles the answer to both add and remove requests. The answer itself carries only
		 * codes, so guildName keeps the name that was sent.
		 */
		public class AllianceReply implements NetReply {
			public String guildName;

			public AllianceReply(String guildName) {
				this.guildName = guildName;
			}

			public String getKey() {
				return String.valueOf(181);
			}

			public void readData(ByteArrayInputStream stream) {
				// Loading is closed and the handler removed before parsing, so both happen even if
				// the body cannot be read.
				UiHelper.closeLoading();
				GameMain.engineBridge.handlers.remove(String.valueOf(181));

				try {
					DataInputStream input = new PrefixedDataInput(stream);
					int command = input.readByte();
					byte result = input.readByte();
					// For command 11 with result 0, a third byte gives the outcome. 0 clears the
					// matching row and drops the name from data.members. 1 fills the first free
					// row and appends the name. 2 only shows a tip. Results 1 to 4 show tips, and
					// other results do nothing.
					if (command == 11) {
						switch (result) {
						case 0:
							switch (input.readByte()) {
							case 0:
								RowList rows = GuildBoard.this.rowList;
								String name = this.guildName;

								// Rows are matched by their label text, and only the first match
								// is cleared.
								for (int i = 0; i < rows.rows.size(); ++i) {
									GuildRow row = (GuildRow) rows.rows.elementAt(i);
									if (!row.isEmpty() && row.label.text.equals(name)) {
										// The matching row is cleared, not taken out of the
										// vector, so the list keeps its 12 slots and addGuild
										// can fill this one again.
										row.label = null;
										break;
									}
								}

								GuildScreen.this.data.members.remove(this.guildName);
								TipManager.getInstance().showTip(null, "操作成功");
								break;
							case 1:
								GuildBoard.this.rowList.addGuild(this.guildName);
								GuildScreen.this.data.members.addElement(this.guildName);
								TipManager.getInstance().showTip(null, "添加同盟公会成功");
								break;
							case 2:
								TipManager.getInstance().showTip(null, "添加敌对公会成功");
							}
							break;
						case 1:
							TipManager.getInstance().showTip(null, "你还没有公会");
							break;
						case 2:
							TipManager.getInstance().showTip(null, "你的权限不足");
							break;
						case 3:
						case 4:
							TipManager.getInstance().showTip(null, "添加同盟公会失败");
						}
					}

					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * One slot of 248 by 40 px. An empty slot, one with a null label, draws only its divider
		 * and ignores the pointer.
		 */
		public class GuildRow extends Widget {
			public RichText label;
			public DeleteButton deleteButton;
			public TransformedImageItem divider;

			public GuildRow() {
				this.setBounds(this.posX, this.posY, 248, 40, this.anchor);
				this.deleteButton = new DeleteButton();
				this.divider = new TransformedImageItem(this.loadImage("line6.png", 5));
			}

			public boolean isEmpty() {
				return this.label == null;
			}

			public void paint(BitmapGraphics g) {
				this.divider.position(this.getLeft(), this.getBottom(), 36);
				this.divider.paint(g);
				if (this.label != null) {
					this.label.position(this.divider.getMiddleX(), this.divider.getTop() - 4, 33);
					this.label.paint(g);
					this.deleteButton.position(this.getRight(), this.getMiddleY(), 10);
					this.deleteButton.paint(g);
				}

			}

			public void pointerPressed(int x, int y) {
				// Presses are ignored while the slot is empty, so DeleteButton.action never runs
				// without a label to read.
				if (this.label != null) {
					if (this.deleteButton.contains(x, y)) {
						this.deleteButton.pressed = true;
					}
				}
			}

			public void pointerReleased(int x, int y) {
				if (this.label != null) {
					if (this.deleteButton.pressed && this.deleteButton.contains(x, y)) {
						this.deleteButton.action();
					}

					// On every release over a filled row, pressed is cleared whether or not the
					// button fired.
					this.deleteButton.pressed = false;
				}
			}

			/**
			 * Asks for confirmation before ending the alliance with guildName. cancel only closes
			 * the dialog.
			 */
			public class RemoveAllianceDialog extends PanelScreen {
				public String guildName;

				public RemoveAllianceDialog(String guildName) {
					this.guildName = guildName;
					this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				}

				public void cancel() {
					ScreenManager.removeScreen(this);
				}

				public void confirm() {
					// The dialog closes before the loading indicator appears.
					ScreenManager.removeScreen(this);
					UiHelper.showLoading();

					try {
						GuildScreen.GuildBoard.AllianceReply reply = GuildBoard.this.new AllianceReply(this.guildName);
						GameMain.engineBridge.handlers.put(reply.getKey(), reply);
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						DataOutputStream output = new PrefixedDataOutput(buffer);
						output.writeByte(11);
						// Sub-command 0 asks for removal. sendAllianceAdd writes 1 in this
						// position for an add.
						output.writeByte(0);
						output.writeUTF(this.guildName);
						byte[] packet = buffer.toByteArray();
						buffer.close();
						output.close();
						GameMain.engineBridge.sendPacket((byte) -75, packet);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				public String getMessage() {
					// Builds the prompt with the guild name in square brackets, placed between the
					// two ¤ tokens.
					return TextUtil.concatToBuffer("是否解除与", "¤f2737f")
							.append(TextUtil.newBuilderFrom("[").append(this.guildName).append("]").toString())
							.append("¤ffffff").append("的同盟关系？").toString();
				}
			}

			public class DeleteButton extends FrameButton3 {
				public GameImage createIcon() {
					return this.loadImage("word_little_delete.png", 7);
				}

				public void action() {
					SoundEffects.play((byte) 4, 1);
					// Passes the row's current label text, which the dialog keeps as the name to
					// send.
					ScreenManager.pushScreen(GuildRow.this.new RemoveAllianceDialog(GuildRow.this.label.text));
				}
			}
		}

		public class AddAllianceButton extends FrameButton {
			public GameImage createIcon() {
				return this.loadImage("word_add.png", 7);
			}

			public void action() {
				SoundEffects.play((byte) 4, 1);
				GuildBoard.RowList rows = GuildBoard.this.rowList;
				// Counts filled rows. Once all 12 are filled, a tip is shown instead of the input
				// dialog.
				int count = 0;

				for (int i = 0; i < rows.rows.size(); ++i) {
					GuildBoard.GuildRow row = (GuildBoard.GuildRow) rows.rows.elementAt(i);
					if (!row.isEmpty()) {
						++count;
					}
				}

				if (count < 12) {
					// The name input is capped at 10 characters.
					new InputDialog("输入公会名称", 10, new InputAction() {
						public void action(EditText text) {
							String name = TextUtil.readText(text);
							// A name with blocked words is refused. Any other name is checked
							// against data.members and then data.applicants, and a request goes
							// out only if it is in neither list. For example, a name already in
							// members gets a tip and no packet is sent.
							if (WordFilter.containsBlocked(name)) {
								TipManager.getInstance().showTip(null, "输入内容不可包含非法词汇");
							} else {
								short relation = 0;
								if (GuildScreen.this.data.members.indexOf(name) != -1) {
									relation = 1;
								} else if (GuildScreen.this.data.applicants.indexOf(name) != -1) {
									relation = 2;
								}

								if (relation == 0) {
									AddAllianceButton.this.sendAllianceAdd(name);
								} else if (relation == 1) {
									TipManager.getInstance().showTip(null, "该公会已是你的同盟公会！");
								} else if (relation == 2) {
									TipManager.getInstance().showTip(null, "不可与敌对公会同盟！");
								}
							}

						}
					});
				} else {
					TipManager.getInstance().showTip(null, "同盟公会已达上限");
				}

			}

			/**
			 * Uses the same request layout as removal but with sub-command 1. The reply handler is
			 * registered before sending.
			 */
			void sendAllianceAdd(String name) {
				UiHelper.showLoading();

				try {
					GuildScreen.GuildBoard.AllianceReply reply = GuildBoard.this.new AllianceReply(name);
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					DataOutputStream output = new PrefixedDataOutput(buffer);
					output.writeByte(11);
					output.writeByte(1);
					output.writeUTF(name);
					byte[] packet = buffer.toByteArray();
					buffer.close();
					output.close();
					GameMain.engineBridge.sendPacket((byte) -75, packet);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		public class ReturnButton extends FrameButton {
			public GameImage createIcon() {
				return this.loadImage("word_return.png", 7);
			}

			public void action() {
				SoundEffects.play((byte) 3, 1);
				// This screen is replaced by a new GuildWindow rather than simply removed.
				ScreenManager.removeScreen(GuildScreen.this);
				ScreenManager.pushScreen(new GuildWindow());
			}
		}

		public class TitleBar extends Widget {
			public RichText titleLabel = new RichText(UiHelper.font28Plain, " ● 同盟公会列表");

			public TitleBar() {
				this.titleLabel.baseColor = 16777215;
				this.setBounds(this.posX, this.posY, 240, 32, this.anchor);
			}

			public void paint(BitmapGraphics g) {
				this.titleLabel.position(this.getLeft(), this.getMiddleY(), 6);
				this.titleLabel.paint(g);
			}
		}

		public class RowList extends Widget {
			public Vector rows;

			public RowList() {
				this.setBounds(this.posX, this.posY, 560, 280, this.anchor);
				this.rows = new Vector();

				// All 12 slots are built here and none are added or removed later. A free slot is
				// any row with a null label.
				for (int i = 0; i < 12; ++i) {
					GuildBoard.GuildRow row = GuildBoard.this.new GuildRow();
					this.rows.addElement(row);
				}

			}

			public void pointerPressed(int x, int y) {
				for (int i = 0; i < this.rows.size(); ++i) {
					GuildBoard.GuildRow row = (GuildBoard.GuildRow) this.rows.elementAt(i);
					// Every row that contains the point receives the press.
					if (row.contains(x, y)) {
						row.pointerPressed(x, y);
					}
				}

			}

			public void pointerReleased(int x, int y) {
				// Releases go to every row, so a row whose delete button was pressed is reset even
				// if the pointer ends outside it.
				for (int i = 0; i < this.rows.size(); ++i) {
					GuildBoard.GuildRow row = (GuildBoard.GuildRow) this.rows.elementAt(i);
					row.pointerReleased(x, y);
				}

			}

			public void addGuild(String name) {
				// Fills only the first empty slot. If no slot is free, the name is dropped.
				for (int i = 0; i < this.rows.size(); ++i) {
					GuildBoard.GuildRow row = (GuildBoard.GuildRow) this.rows.elementAt(i);
					if (row.isEmpty()) {
						row.label = new RichText(UiHelper.font22Plain, name);
						row.label.baseColor = 16777215;
						break;
					}
				}

			}

			public void pointerDragged(int x, int y) {
			}

			public void paint(BitmapGraphics g) {
				for (int i = 0; i < this.rows.size(); ++i) {
					GuildBoard.GuildRow row = (GuildBoard.GuildRow) this.rows.elementAt(i);
					// Even indices go at the list's left edge and odd indices at its right edge,
					// two rows per 40 px line. For example, index 5 goes on the right at top +
					// 40*(5/2) = top + 80. The 12 rows take six lines, or 240 of the list's 280
					// px.
					if (i % 2 == 0) {
						row.position(this.getLeft(), this.getTop() + 40 * (i / 2), 20);
					} else {
						row.position(this.getRight(), this.getTop() + 40 * (i / 2), 24);
					}

					row.paint(g);
				}

			}
		}
	}
}
