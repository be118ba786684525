/*
 * Lists up to 12 hostile guild names taken from guild.applicants and lets the user add or remove
 * names, keeping the rows and that vector in step with server results. Rows are created up front,
 * and a row counts as free when it has no name label. Construction fills free rows from
 * guild.applicants in order. Adding and removing both show loading, register a GuildActionReply
 * that holds the target name under key "181", and send sub-command 11 with operation byte 2 (add)
 * or 0 (remove) plus the name. The reply's result byte then frees the matching row and removes the
 * name from the vector, or fills a free row and appends the name.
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
import app.net.SocketClient;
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

import netPack.NetReply;

/**
 * 行帮 敌对公会 panel
 *
 */
public class GuildScreen2 extends Screen2
{
	public GuildScreen2 (GuildInfo guild)
	{
		super();
		this.guild = guild;
		panel = new GuildPanel (GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		Vector names = guild.applicants;
		// With more than 12 applicants, addEnemy finds no free row for the extra names, so they
		// are not shown.
		for (int i = 0; i < names.size(); ++i)
		{
			String name = (String) names.elementAt(i);
			panel.enemyList.addEnemy(name);
		}
	}
	
	@Override
	public void onPaint(BitmapGraphics g)
	{
		panel.paint(g);
	}
	@Override
	public void onPointerPressed(int x, int y)
	{
		if (panel.contains(x, y))
		{
			panel.pointerPressed(x, y);
		}
	}
	@Override
	public void onPointerReleased(int x, int y)
	{
		panel.pointerReleased(x, y);
	}
	@Override
	public void onPointerDragged(int x, int y)
	{
		panel.pointerDragged(x, y);
	}
	
	@Override
	public void onRemoved()
	{
		if (panel != null)
			panel.onLoaded();
	}
	
	public GuildInfo guild;
	public GuildPanel panel;
	
	/**
	 * 公会 敌对 列表
	 *
	 */
	public class GuildPanel extends ItemPanel
	{
		public GuildPanel(int x, int y, int anchor)
		{
			super(x, y, 360, anchor);
			enemyList = new EnemyList();
			addButton(new ReturnButton());
			addButton(new AddEnemyButton());
			sideButton = new EnemyTitle();
			footerWidget = enemyList;
		}
		/**
		 * 敌对 列表
		 *
		 */
		public class EnemyList extends Widget
		{
			public EnemyList()
			{
				super();
				setBounds(posX, posY, 560, 280, anchor);
				rows = new Vector();
				// Capacity is fixed at exactly 12 rows; rows are never added or removed later,
				// only filled and freed.
				for (int i = 0; i < 12; ++i)
				{
					rows.addElement(new EnemyRow());
				}
			}
			@Override
			public void paint(BitmapGraphics g)
			{
				// Rows form two columns: even indices sit on the left edge and odd ones on the
				// right, at top + (i / 2) * 40, so i = 5 is in the right column at top + 80.
				for (int i = 0; i < rows.size(); ++i)
				{
					EnemyRow row = (EnemyRow) rows.elementAt(i);
					if (i % 2 == 0)
					{
						row.position(getLeft(), getTop() + ((i / 2) * 40), 20);
					}
					else
					{
						row.position(getRight(), getTop() + ((i / 2) * 40), 24);
					}
					row.paint(g);
				}
			}
			/**
			 * Fills the first free row in index order and does not check for duplicates; when all
			 * 12 rows are filled, the name is dropped without notice.
			 */
			public void addEnemy(String name)
			{
				for (int i = 0; i < rows.size(); ++i)
				{
					EnemyRow row = (EnemyRow) rows.elementAt(i);
					if (row.isFree())
					{
						row.nameLabel = new RichText(UiHelper.font22Plain, name);
						row.nameLabel.baseColor = 0xffffff;
						break;
					}
				}
			}
			/**
			 * Left empty on purpose, so the list does not scroll.
			 */
			@Override
			public void pointerDragged(int x, int y)
			{
			}
			@Override
			public void pointerPressed(int x, int y)
			{
				// A press reaches each row containing the point, while a release reaches every
				// row, so each row clears its delete button's pressed flag.
				for (int i = 0; i < rows.size(); ++i)
				{
					EnemyRow row = (EnemyRow) rows.elementAt(i);
					if (row.contains(x, y))
					{
						row.pointerPressed(x, y);
					}
				}
			}
			@Override
			public void pointerReleased(int x, int y)
			{
				for (int i = 0; i < rows.size(); ++i)
				{
					EnemyRow row = (EnemyRow) rows.elementAt(i);
					row.pointerReleased(x, y);
				}
			}
			public Vector rows;
		}
		/**
		 * 敌对 listItem
		 *
		 */
		public class EnemyRow extends Widget
		{
			public EnemyRow()
			{
				super();
				// Two rows of width 248 side by side (496 in total) fit inside the list's width of
				// 560.
				setBounds(posX, posY, 248, 40, anchor);
				deleteButton = new DeleteEnemyButton();
				icon = new TransformedImageItem(loadImage("line6.png", 5));
			}
			@Override
			public void paint(BitmapGraphics g)
			{
				icon.position(getLeft(), getBottom(), 36);
				icon.paint(g);
				// A free row draws only its icon; the name and the delete button appear once a
				// label is set.
				if (nameLabel != null)
				{
					nameLabel.position(icon.getMiddleX(), icon.getTop() - 4, 33);
					nameLabel.paint(g);
					deleteButton.position(getRight(), getMiddleY(), 10);
					deleteButton.paint(g);
				}
			}
			@Override
			public void pointerPressed(int x, int y)
			{
				// Pointer events on a free row are ignored.
				if (nameLabel == null)
					return;
				else
				{
					if (deleteButton.contains(x, y))
					{
						deleteButton.pressed = true;
					}
				}
			}
			@Override
			public void pointerReleased(int x, int y)
			{
				if (nameLabel == null)
					return;
				else
				{
					// Delete fires only when both the press and the release land on the button,
					// and the pressed flag is reset on every release of a filled row.
					if (deleteButton.pressed && deleteButton.contains(x, y))
					{
						deleteButton.action();
					}
					deleteButton.pressed = false;
				}
			}
			public boolean isFree()
			{
				return (nameLabel == null);
			}
			public RichText nameLabel;
			public TransformedImageItem icon;
			public DeleteEnemyButton deleteButton;
			public class DeleteEnemyButton extends FrameButton3
			{
				@Override
				public GameImage createIcon()
				{
					return loadImage("word_little_delete.png", 7);
				}
				@Override
				public void action()
				{
					SoundEffects.play((byte) 4, 1);
					// The dialog receives the row's current name text, and the row itself changes
					// only after the server replies.
					ScreenManager.pushScreen(new RemoveEnemyDialog(nameLabel.text));
				}
			}
			/**
			 * 确认框
			 *
			 */
			public class RemoveEnemyDialog extends PanelScreen
			{
				public RemoveEnemyDialog(String guildName)
				{
					super();
					this.guildName = guildName;
					layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				}
				@Override
				public void cancel()
				{
					ScreenManager.removeScreen(this);
				}
				@Override
				public void confirm()
				{
					// The dialog closes before the request is sent, and the loading indicator
					// stays up until GuildActionReply closes it.
					ScreenManager.removeScreen(this);
					UiHelper.showLoading();
					try
					{
						SocketClient engineBridge = GameMain.engineBridge; 
						// The reply carries the name so that, on success, the matching row and
						// vector entry can be found.
						NetReply reply = new GuildActionReply(guildName);
						engineBridge.handlers.put(reply.getKey(), reply);
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new PrefixedDataOutput(baos);
						// Operation byte 0 after sub-command 11 is the removal request.
						dos.writeByte(11);		//!!!!!!子命令：11
						dos.writeByte(0);		//!!!!!!子命令：0
						dos.writeUTF(guildName);
						byte[] dat = baos.toByteArray();
						baos.close();
						dos.close();
						
						GameMain.engineBridge.sendPacket((byte) -75, dat);			//!!!!!!命令码181
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				@Override
				public String getMessage()
				{
					return TextUtil.concatToBuffer("是否解除与", "\u00a4f2737f").append(TextUtil.newBuilderFrom("[").append(guildName).append("]").toString()).append("\u00a4ffffff").append("的敌对关系？").toString();
				}
				public String guildName;
			}
		}
		/**
		 * 定制标题 组件
		 *
		 */
		public class EnemyTitle extends Widget
		{
			public EnemyTitle()
			{
				super();
				titleLabel = new RichText(UiHelper.font28Plain, " ● 敌对公会列表");
				titleLabel.baseColor = 0xffffff;
				setBounds(posX, posY, 240, 32, anchor);
			}
			@Override
			public void paint(BitmapGraphics g)
			{
				titleLabel.position(getLeft(), getMiddleY(), 6);
				titleLabel.paint(g);
			}
			public RichText titleLabel;
		}
		/**
		 * 返回 按钮， 回到 工会 页 
		 *
		 */
		public class ReturnButton extends FrameButton
		{
			@Override
			public GameImage createIcon()
			{
				return loadImage("word_return.png", 7);
			}
			@Override
			public void action()
			{
				SoundEffects.play((byte) 3, 1);
				ScreenManager.removeScreen(GuildScreen2.this);
				// Unlike the introduction screen, this always returns to the no-argument
				// GuildWindow.
				ScreenManager.pushScreen(new GuildWindow());
			}
		}
		/**
		 * 新增 按钮 
		 *
		 */
		public class AddEnemyButton extends FrameButton
		{
			@Override
			public GameImage createIcon()
			{
				return loadImage("word_add.png", 7);
			}
			@Override
			public void action()
			{
				// Counts filled rows; for example, 11 filled rows open the input dialog and 12
				// show the limit tip.
				SoundEffects.play((byte) 4, 1);
				EnemyList list = panel.enemyList;
				int enemyAmount = 0;
				for (int i = 0; i < list.rows.size(); ++i)
				{
					EnemyRow row = (EnemyRow) list.rows.elementAt(i);
					if (!row.isFree())
					{
						++enemyAmount;
					}
				}
				if (enemyAmount < 12)			//!!!!!!最多12个
				{
					//输入对话框，输入行帮名
					new InputDialog("输入公会名称", 10, new InputAction()
					{
						@Override
						public void action(EditText edit)
						{
							String guildName = TextUtil.readText(edit);
							// Names containing blocked words are rejected before any lookup or
							// request.
							if (WordFilter.containsBlocked(guildName))
							{
								TipManager.getInstance().showTip(null, "输入内容不可包含非法词汇");
							}
							else
							{
								// Type 0 means the name is unknown, 1 means it is in applicants
								// and 2 means it is in members; applicants is checked first, so a
								// name in both gets type 1.
								int type = 0;
								if (guild.applicants.indexOf(guildName) != -1)
								{
									type = 1;
								}
								else if (guild.members.indexOf(guildName) != -1)
								{
									type = 2;
								}
								switch (type)
								{
									case 0:
										// Only type 0 sends a request; types 1 and 2 just show a
										// tip.
										UiHelper.showLoading();
										try
										{
											SocketClient engineBridge = GameMain.engineBridge; 
											NetReply reply = new GuildActionReply(guildName);
											engineBridge.handlers.put(reply.getKey(), reply);
											
											ByteArrayOutputStream baos = new ByteArrayOutputStream();
											DataOutputStream dos = new PrefixedDataOutput(baos);
											// Operation byte 2 after sub-command 11 is the add
											// request.
											dos.writeByte(11);		//!!!!!!子命令：11
											dos.writeByte(2);		//!!!!!!子命令：2
											dos.writeUTF(guildName);
											byte[] dat = baos.toByteArray();
											baos.close();
											dos.close();
											
											GameMain.engineBridge.sendPacket((byte) -75, dat);			//!!!!!!命令码181
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										break;
									case 1:
										TipManager.getInstance().showTip(null, "该公会已是你的敌对公会！");
										break;
									case 2:
										TipManager.getInstance().showTip(null, "不可与同盟公会宣战！");
										break;
								}
							}
						}
					});
				}
				else
				{
					TipManager.getInstance().showTip(null, "敌对公会已达上限");
				}
			}
		}
		public EnemyList enemyList;
	}
	
	/**
	 * 服务器交互用 net reply
	 *
	 */
	public class GuildActionReply implements NetReply    
	{
		public GuildActionReply(String enemyName)
		{
			this.enemyName = enemyName;
		}
		@Override
		public String getKey()
		{
			return String.valueOf(181);
		}

		@Override
		public void readData(ByteArrayInputStream in)
		{
			// Loading is closed and the handler removed before parsing, so both happen even if
			// reading throws.
			UiHelper.closeLoading();
			GameMain.engineBridge.handlers.remove(getKey());
			try
			{
				DataInputStream dis = new PrefixedDataInput(in);
				byte subCode = dis.readByte();
				// The layout is sub-command, tag and, only when the tag is 0, a third result byte.
				byte tag = dis.readByte();
				if (subCode == 0x0b)
				{
					switch (tag)
					{
						case 0:
							byte success = dis.readByte(); 
							switch (success)
							{
								// Result 0 is a removal; only the first row whose label matches
								// enemyName is freed, and Vector.remove removes only its first
								// equal entry.
								case 0:
									//从敌对公会列表中移除
									GuildPanel.EnemyList ll = panel.enemyList;
									String targetName = enemyName;
									
									// The row whose label equals enemyName is freed, and its name is
									// removed from guild.applicants.
									for (int i = 0; i < ll.rows.size(); ++i)
									{
										GuildPanel.EnemyRow row = (GuildPanel.EnemyRow) ll.rows.elementAt(i);
										if (!row.isFree())
										{
											if (row.nameLabel.text.equals(targetName))
											{
												row.nameLabel = null;
												break;
											}
										}
									}
									//从数据缓存中移除
									guild.applicants.remove(enemyName);
									TipManager.getInstance().showTip(null, "操作成功");
									break;
								// Result 1 only shows a tip, and neither the rows nor the vector
								// change.
								case 1:
									TipManager.getInstance().showTip(null, "添加同盟公会成功");
									break;
								// Result 2 appends the name to the vector even if addEnemy found
								// no free row to show it.
								case 2:
									//添加到列表和数据缓存中
									panel.enemyList.addEnemy(enemyName);
									guild.applicants.addElement(enemyName);
									TipManager.getInstance().showTip(null, "添加敌对公会成功");
									break;
							}
							break;
						case 1:
							TipManager.getInstance().showTip(null, "你还没有公会");
							break;
						case 2:
							TipManager.getInstance().showTip(null, "你的权限不足");
							break;
						// Tags 3 and 4 share one failure tip, and other tags show nothing.
						case 3:
						case 4:	
							TipManager.getInstance().showTip(null, "添加敌对公会失败");
							break;
					}
				}
				dis.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		public String enemyName;
	}
}
