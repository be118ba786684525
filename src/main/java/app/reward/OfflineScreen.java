/*
 * Runs a dim-backed panel where the player buys offline auto-battle time in one of two slots or
 * starts offline battle, all over service 205. The constructor registers a reply handler under key
 * "205", shows the loading indicator and sends a status request with opcode 0. The handler
 * dispatches each reply by its first byte: 0 fills both slots and the remaining time, 1 reports a
 * purchase, and 2 reports whether offline battle may start. PurchaseDialog sends opcode 1 with the
 * slot index, and the battle button's dialog sends opcode 2. onRemoved unregisters the handler
 * under the same key.
 */
package app.reward;

import HD.connect.EventConnect;
import netPack.NetReply;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoPlace;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.FrameButton2;
import app.prop.ui.ItemPanel;
import app.screen.PanelScreen;
import game.effect2.TipManager;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.prop.PropCell;
import ui.widget.GemLabel;

public class OfflineScreen extends Screen2
{
	public ItemPanel scene;
	public OfflinePanel offlinePanel;
	
	
	public OfflineScreen()
	{
		scene = new ItemPanel(320);
		
		offlinePanel = new OfflinePanel();
		scene.footerWidget = offlinePanel;
		
		scene.setEventConnect(new EventConnect()
		{
			@Override
			public void action()
			{
				ScreenManager.removeScreen(OfflineScreen.this);
			}
		});
		scene.addButton(new OfflineScreen.OfflineBattleButton());
		
		NetReply reply = new OfflineScreen.OfflineStatusReply();
		// The handler must be registered before the request goes out so that the status reply has
		// somewhere to land; the loading indicator is closed by that reply.
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
		UiHelper.showLoading();
		
		try
		{
			// (byte) -51 is service 205
			GameMain.engineBridge.sendByteValue((byte) -51, (byte) 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onPaint(BitmapGraphics g)
	{
		UiHelper.drawDimBackground(g);
		
		scene.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		scene.paint(g);
	}

	
	@Override
	public void onRemoved()
	{
		// The key must match OfflineStatusReply.getKey, or the handler would stay registered after
		// the screen is gone.
		GameMain.engineBridge.handlers.remove(String.valueOf(205));
	}

	
	@Override
	public void onPointerReleased(int x, int y)
	{
		scene.pointerReleased(x, y);
	}
	
	@Override
	public void onPointerPressed(int x, int y)
	{
		scene.pointerPressed(x, y);
	}
	
	@Override
	public void onPointerDragged(int x, int y)
	{
		scene.pointerDragged(x, y);
	}
	
	
	public class OfflineStatusReply implements NetReply
	{
		@Override
		public String getKey()
		{
			return String.valueOf(205);
		}

		
		@Override
		public void readData(ByteArrayInputStream data)
		{
			try
			{
				DataInputStream dataInput = new PrefixedDataInput(data);
				
				// An opcode other than 0, 1 or 2 reads nothing further and just closes the stream.
				byte opcode = dataInput.readByte();
				switch (opcode)
				{
				case 0:
					Unit prop;
					
					Unit[] props = new Unit[2];
					for (int i = 0; i < 2; i++)
					{
						props[i] = new Unit();
						props[i].name = dataInput.readUTF();
						props[i].mode = dataInput.readByte();
						// Masking with 0xFF reads the byte as unsigned, so a wire value of -1
						// becomes 255; maxLevel is read the same way.
						props[i].cost = (dataInput.readByte() & 0xFF);
						props[i].spriteOffset = dataInput.readInt();
						props[i].maxLevel = (dataInput.readByte() & 0xFF);
						// posX holds the price: it is shown in the slot's gem label and in the
						// PurchaseDialog message.
						props[i].posX = dataInput.readInt();
						props[i].updateImage();
					}
					// The remaining time follows both records. Index 0 goes to slotOne and index 1
					// to slotTwo, which matches the index that PurchaseDialog sends back.
					long timeLeft = dataInput.readLong();
					
					CharacterSlot slot = OfflineScreen.this.offlinePanel.slotOne;
					prop = props[0];
					slot.buyButton.bindProp(prop);
					slot.countLabel.setValue(prop.posX);
					
					slot = OfflineScreen.this.offlinePanel.slotTwo;
					prop = props[1];
					slot.buyButton.bindProp(prop);
					slot.countLabel.setValue(prop.posX);
					
					OfflineScreen.this.offlinePanel.offlineTimeLeft = timeLeft;
					break;
				case 1:
					// A non-zero status byte means the purchase failed; only on success does a
					// long with the new remaining time follow.
					if (dataInput.readByte() != 0)
					{
						ScreenManager.pushScreen(new InsufficientFundsScreen(1));
					}
					else
					{
						long newTimeLeft = dataInput.readLong();
						OfflineScreen.this.offlinePanel.offlineTimeLeft = newTimeLeft;
						
						TipManager.getInstance().showTip(null, "购买成功");
					}
					break;
				case 2:
					if (dataInput.readByte() != 0)
					{
						TipManager.getInstance().showTip(null, "您没有权限进行离线挂机");
					}
					break;
				}
				dataInput.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Placed after the catch, so the loading indicator closes even if parsing throws.
			UiHelper.closeLoading();
		}
	}
	
	
	public class OfflineBattleButton extends FrameButton2
	{
		@Override
		public void action()
		{
			ScreenManager.pushScreen(new OfflineScreen.OfflineConfirmDialog());
		}
		
		@Override
		public GameImage createIcon()
		{
			return loadImage("word_offline_battle.png", 7);
		}
	}
	
	public class OfflineConfirmDialog extends PanelScreen
	{
		public OfflineConfirmDialog()
		{
			super();
			// Centres the dialog on the screen with anchor 3, the same call PurchaseDialog makes.
			super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}
		
		@Override
		public void cancel()
		{
			ScreenManager.removeScreen(this);
		}
		
		@Override
		public void confirm()
		{
			try
			{
				// Opcode 2 asks to start offline battle; a refusal arrives as a reply with opcode
				// 2 and a non-zero status.
				GameMain.engineBridge.sendByteValue((byte) -51, (byte) 2);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public String getMessage()
		{
			//是否进行¤ffff00离线挂机¤ffffff，点击“¤ffff00确认¤ffffff”你将与¤ff0000服务器断开连接¤ffffff进入¤ffff00离线挂机战斗模式¤ffffff。$¤00ff00（请确认角色所在区域可遇敌，否则离线挂机将无收益）
			return "是否进行¤ffff00离线挂机¤ffffff，点击“¤ffff00确认¤ffffff”你将与¤ff0000服务器断开连接¤ffffff进入¤ffff00离线挂机战斗模式¤ffffff。$¤00ff00（请确认角色所在区域可遇敌，否则离线挂机将无收益）";
		}
	}
	
	public class OfflinePanel extends Widget
	{
		public CharacterSlot slotOne;
		public CharacterSlot slotTwo;
		/**
		 * Until the first status reply arrives, the panel counts down from this initial value.
		 */
		public long offlineTimeLeft = 100000L;
		
		public long startTime;
		public RichText timeTitle;
		public RichText timeValue;
		public RichText noPermissionLabel;
		public RichText descTitle;
		public RichText descText;
		
		
		public OfflinePanel()
		{
			super();
			
			setBounds(posX, posY, OfflineScreen.this.scene.width3 - 48, OfflineScreen.this.scene.height3 - 96, anchor);
			
			slotOne = new CharacterSlot();
			slotOne.onConfirm = new EventConnect()
			{
				@Override
				public void action()
				{
					// The dialog receives the slot's currently bound prop, so it shows whatever
					// the latest status reply placed in that slot.
					ScreenManager.pushScreen(new OfflineScreen.PurchaseDialog(0, slotOne.buyButton.prop));
				}
			};
			
			slotTwo = new CharacterSlot();
			slotTwo.onConfirm = new EventConnect()
			{
				@Override
				public void action()
				{
					ScreenManager.pushScreen(new OfflineScreen.PurchaseDialog(1, slotTwo.buyButton.prop));
				}
			};
			
			timeTitle = new RichText(UiHelper.font20Plain, "离线挂机权限剩余时间：");
			timeTitle.baseColor = 16776960;
			
			timeValue = new RichText(UiHelper.font20Plain, "");
			timeValue.baseColor = 16777215;
			
			noPermissionLabel = new RichText(UiHelper.font20Plain, "无权限");
			noPermissionLabel.baseColor = 16711680;
			
			descTitle = new RichText(UiHelper.font20Plain, "离线挂机说明：");
			descTitle.baseColor = 16777215;
			
			StringBuffer descStr = new StringBuffer()
			.append("　　使自身角色在退出游戏的情况下仍可进行¤ffff00自动战斗")
			.append("¤ffffff")
			.append("，获取相应的¤ffff00经验值¤ffffff。")
			.append('$')
			.append("¤c0c0c0（经验值相较于角色在线手动操作略低）");
			descText = new RichText(UiHelper.font18Plain, descStr.toString(), 344, 4);
			descText.baseColor = 16777215;
			
			// Elapsed time is measured from here, when the panel is built; replies overwrite
			// offlineTimeLeft without resetting this start point.
			startTime = System.currentTimeMillis();
		}
		
		@Override
		public void paint(BitmapGraphics g)
		{
			timeTitle.position(getLeft(), getTop() + 16, 20);
			timeTitle.paint(g);
			
			if (offlineTimeLeft > 0L)
			{
				// The elapsed time is subtracted and the result clamped at zero. For example,
				// 100000 ms left and 30000 ms since startTime gives 70000 ms, and anything past
				// 100000 ms gives 0.
				long timeLeft = Math.max(0L, offlineTimeLeft - (System.currentTimeMillis() - startTime));
				timeValue.setText(UiTextUtil.formatDurationCompact(timeLeft));
				timeValue.position(getLeft() + 344, timeTitle.getBottom() + 8, 24);
				timeValue.paint(g);
			}
			else
			{
				noPermissionLabel.position(getLeft() + 344, timeTitle.getBottom() + 8, 24);
				noPermissionLabel.paint(g);
			}
			
			descTitle.position(getLeft(), getTop() + 96, 20);
			descTitle.paint(g);
			
			descText.position(getLeft(), descTitle.getBottom() + 8, 20);
			descText.paint(g);
			
			// Both slots share the panel's vertical middle and sit 144 and 32 pixels left of the
			// panel's right edge.
			slotOne.position(getRight() - 144, getMiddleY(), 10);
			slotOne.paint(g);
			
			slotTwo.position(getRight() - 32, getMiddleY(), 10);
			slotTwo.paint(g);
		}
		
		@Override
		public void pointerPressed(int x, int y)
		{
			slotOne.pointerPressed(x, y);
			slotTwo.pointerPressed(x, y);
		}
		
		@Override
		public void pointerReleased(int x, int y)
		{
			slotOne.pointerReleased(x, y);
			slotTwo.pointerReleased(x, y);
		}
		
		@Override
		public void pointerDragged(int x, int y)
		{
			slotOne.pointerDragged(x, y);
			slotTwo.pointerDragged(x, y);
		}
	}
	
	public class CharacterSlot extends Widget
	{
		public EventConnect onConfirm;
		
		public PropCell buyButton = new PropCell();
		public GemLabel countLabel = new GemLabel(0);
		public ActionButton buyWordButton = new CharacterSlot.BuyWordButton();
		
		
		public CharacterSlot()
		{
			super();
			
			setBounds(posX, posY, buyButton.width3, buyButton.height3 + 96, anchor);
		}
		
		@Override
		public void paint(BitmapGraphics g)
		{
			buyButton.position(getMiddleX(), getTop(), 17);
			buyButton.paint(g);
			
			countLabel.position(buyButton.getMiddleX(), buyButton.getBottom() + 8, 17);
			countLabel.paint(g);
			
			buyWordButton.position(getMiddleX(), getBottom(), 33);
			buyWordButton.paint(g);
		}
		
		@Override
		public void pointerPressed(int x, int y)
		{
			// The buy word button is checked first, so it wins where its area overlaps the item
			// cell.
			if (buyWordButton.contains(x, y))
			{
				buyWordButton.push(true);
			}
			else if (buyButton.contains(x, y))
			{
				buyButton.push(true);
			}
		}
		
		@Override
		public void pointerReleased(int x, int y)
		{
			if ((buyWordButton.pressed) && (buyWordButton.contains(x, y)))
			{
				buyWordButton.action();
			}
			else if ((buyButton.pressed) && (buyButton.contains(x, y)))
			{
				// Tapping the item cell opens item info built from the bound prop's mode and cost
				// fields.
				ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoPlace(buyButton.prop.mode, buyButton.prop.cost)));
			}
			
			buyWordButton.push(false);
			buyButton.push(false);
		}
		
		public class BuyWordButton extends FrameButton
		{
			@Override
			public void action()
			{
				// onConfirm is null until the owning panel assigns it, and with no handler the
				// button does nothing.
				if (CharacterSlot.this.onConfirm != null)
					CharacterSlot.this.onConfirm.action();
			}
			
			@Override
			public GameImage createIcon()
			{
				return loadImage("word_buy.png", 7);
			}
		}
	}
	
	public class PurchaseDialog extends PanelScreen
	{
		public int index;
		public Unit item;
		
		public PurchaseDialog(int index, Unit item)
		{
			super();
			
			this.index = index;
			this.item = item;
			
			super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}
		
		@Override
		public void cancel()
		{
			ScreenManager.removeScreen(this);
		}
		
		@Override
		public void confirm()
		{
			// The dialog closes before the request is sent; the loading indicator it opens is
			// closed by the opcode 1 reply.
			ScreenManager.removeScreen(this);
			UiHelper.showLoading();
			try
			{
				ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				DataOutputStream dataOut = new PrefixedDataOutput(bytesOut);
				
				// 1: buy request, followed by the slot index
				dataOut.writeByte(1);
				dataOut.writeByte(index);
				try
				{
					byte[] array = bytesOut.toByteArray();
					GameMain.engineBridge.sendPacket((byte) -51, array);
					bytesOut.close();
					dataOut.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public String getMessage()
		{
			return new StringBuilder()
			.append("购买").append("¤ffff00").append(item.name).append("¤ffffff").append("需花费").append("¤6666cc").append(item.posX + "宝石")
			.append("¤ffffff").append("，是否继续进行此操作？")
			.toString();
		}
	}
}
