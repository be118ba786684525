/*
 * Shows a one-line summary of the player's rank in a panel, with a help button that opens a fixed
 * table of ranks. The constructor sends packet 77 containing the player's name. The reply handler
 * parses the rank record into TitleInfo, then showInfo builds the RichText that paint draws. Until
 * that reply arrives, info stays null and paint draws nothing. The help button opens
 * TitleListScreen only when both the press and the release fall on it.
 */
package ui.hud.panel;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.ItemPanel;
import app.util.TextUtil;

import battle2.BattleScene;

import game.effect2.TipManager;
import game.ui.RichText;
import game.ui.UiHelper;

import netPack.NetReply;

import game.ScreenManager;
import game.Screen2;
import game.GameCanvas;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TitlePanel extends Widget
{
	public RichText info;
	public TransformedImageItem helpButton;
	
	public TitlePanel(int w, int h)
	{
		setBounds(posX, posY, w, h, anchor);
		
		helpButton = new TransformedImageItem(loadImage("wen.png", 2), 24, 24);
		
		new TitleInfo();
	}
	
	/**
	 * Each number is wrapped between '¤ffff99' and '¤ffffff' markers so it stands out from the
	 * white base text; the text wraps at the panel width minus 16.
	 */
	public static void showInfo(final TitlePanel sp, final TitleInfo ti)
	{
		StringBuffer sb = TextUtil.newStringBuffer("　　允许同时兼职")
				.append(TextUtil.newBuilderFrom("¤ffff99").append(ti.maxUnits)
				.append('¤').append("ffffff").toString())
				.append("个职业，最大可携带")
				.append("¤ffff99" + ti.maxRecruit + "¤ffffff")
				.append("个佣兵角色出战。");
		
		sp.info = new RichText(UiHelper.font14Plain, sb.toString(), sp.width3 - 16, 2);
		sp.info.baseColor = 0xffffff;
	}
	
	public class TitleInfo
	{
		public int maxUnits;
		public int maxRecruit;
		/**
		 * The next record's gold minus the current gold; it stays 0 when no second record is sent.
		 */
		public int upkeep;
		
		public String description;
		public String name;
		
		/**
		 * Set after any parsed reply, including the error status.
		 */
		public boolean ready;
		
		public TitleInfo()
		{
			try
			{				
				NetReply reply = new TitleInfoReply();
				// Registered under key "77" before sending so the reply is routed here.
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new PrefixedDataOutput(bos);
				
				dos.writeUTF(BattleScene.gameData.name);
				
				try
				{
					byte[] bytes = bos.toByteArray();
					
					GameMain.engineBridge.sendPacket((byte) 77, bytes);

					bos.close();
					dos.close();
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
		
		public class TitleInfoReply implements NetReply
		{
			@Override
			public String getKey() { return String.valueOf(77); }
			
			@Override
			public void readData(ByteArrayInputStream bais)
			{
				GameMain.engineBridge.handlers.remove(getKey());
				
				try
				{
					DataInputStream dis = new PrefixedDataInput(bais);
					
					// Status 0 carries the record and status 1 shows an error tip; for any status,
					// showInfo still runs, so a failed reply shows the default zero values.
					switch (dis.readByte())
					{
					case 0:
					{
						int gold = dis.readInt();
						// The byte and int read but not stored keep the stream aligned with the
						// fields that follow.
						dis.readByte();
						String name = dis.readUTF();
						byte maxRecruit = dis.readByte();
						byte maxUnit = dis.readByte();
						dis.readInt();
						
						TitleInfo.this.name = name;
						TitleInfo.this.maxRecruit = maxRecruit;
						TitleInfo.this.maxUnits = maxUnit;
						
						// an optional second record replaces the description and gives the difference
						if (dis.readByte() == 1)
						{
							dis.readByte();
							name = dis.readUTF();
							dis.readByte();
							dis.readByte();
							int nextGold = dis.readInt();
							
							// For example, gold 10000 and nextGold 20000 give an upkeep of 10000.
							TitleInfo.this.upkeep = nextGold - gold;
						}
						
						// Becomes the second record's name when one was sent, otherwise the first
						// record's name.
						TitleInfo.this.description = name;
						
						break;
					}
					case 1:
						TipManager.getInstance().showTip(null, "爵位信息异常");
						break;
					}
					
					dis.close();
					showInfo(TitlePanel.this, TitleInfo.this);
					
					TitleInfo.this.ready = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void paint(BitmapGraphics g)
	{
		if (info != null)
		{
			info.position(getLeft(), getMiddleY(), 6);
			info.paint(g);
			
			// The circle is drawn with 0x40 alpha; setAlpha(0xff) then restores full opacity for
			// the drawing that follows.
			g.paint.setColor(0x40cccccc);
			g.fillRoundRect(getRight() - 16, getMiddleY() - 8, 16, 16, 16, 16);
			g.paint.setAlpha(0xff);
			
			helpButton.position(getRight() - 8, getMiddleY(), 3);
			helpButton.paint(g);
		}
	}
	
	@Override
	public void pointerPressed(int x, int y)
	{
		if (helpButton.contains(x, y))
		{
			helpButton.pressed = true;
		}
	}
	
	@Override
	public void pointerReleased(int x, int y)
	{
		if (helpButton.pressed && helpButton.contains(x, y))
		{
			ScreenManager.pushScreen(new TitleListScreen());
		}

		// Always cleared, so a release off the button also cancels the press.
		helpButton.pressed = false;
	}
	
	public class TitleListScreen extends Screen2
	{
		public ItemPanel panel;
		
		public TitleListScreen()
		{
			panel = new ItemPanel(392);
			
			RichText info = new RichText(UiHelper.font28Style3, " ● 爵位一览表");
			info.baseColor = 0xffffff;
			panel.sideButton = info;
			
			// The panel's close event removes this screen from ScreenManager.
			panel.setEventConnect(new EventConnect()
			{
				
				@Override
				public void action()
				{
					ScreenManager.removeScreen(TitleListScreen.this);
				}
			});
			
			panel.footerWidget = new TitleListView();
		}
		
		@Override
		public void onPaint(BitmapGraphics g)
		{
			// Centres the panel on the screen by halving the screen width and height.
			panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			panel.paint(g);
		}	
		
		@Override
		public void onPointerPressed(int x, int y)
		{
			panel.pointerPressed(x, y);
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
		
		public class TitleListView extends Widget
		{
			public final String[] PRE_TEXT =
				{
					"爵位", "所需声望", "兼职数量", "可出战佣兵数"
				};
			
			/**
			 * Each row has four cells in the same column order as PRE_TEXT.
			 */
			public String[][] TITLE_LIST = 
				{ 
					{"平民", "0", "2", "2"}, {"骑士", "10000", "2", "2"}, {"勋爵", "20000", "3", "2"},
					{"男爵", "50000", "3", "2"}, {"子爵", "80000", "4", "2"}, {"伯爵", "100000", "5", "2"},
					{"侯爵", "450000", "5", "3"}, {"公爵", "800000", "6", "4"}, {"亲王", "10000000", "6", "5"},
				};
			
			public ShapeWidget bar;
			public RichText[] rText;
			
			public TitleListView()
			{
				// The view's size is derived from the enclosing panel, so it must be created after
				// panel is assigned.
				setBounds(posX, posY, panel.width3 - 16, panel.height3 - 104, anchor);
				bar = new ShapeWidget(144, 32, 0xbf000000);
				rText = new RichText[PRE_TEXT.length];
				
				for (int i = 0; i < rText.length; i++)
				{
					rText[i] = new RichText(UiHelper.font18Style1, PRE_TEXT[i]);
					rText[i].baseColor = 0xffffff;
				}
			}

			@Override
			public void paint(final BitmapGraphics g)
			{
				UiHelper.drawDimBackground(g);
				
				final int paddingRight = bar.width3 + 4;
				// Each column is the bar width plus 4, i.e. 148 px; the four columns are centred,
				// so a 600 px view starts them at (600-592)/2 = 4.
				final int newLeft = (width3 - (rText.length * paddingRight)) >> 1;
				
				int gap = 12;
				for (int i = 0; i < rText.length; i++)
				{
					bar.position(newLeft + getLeft() + i * paddingRight, getTop(), 20);
					bar.paint(g);
					
					rText[i].position(bar.getMiddleX(), bar.getMiddleY(), 3);
					rText[i].paint(g);
				}
				
				g.setColor(0xf0f0f0);
				g.setFont(UiHelper.font16Plain);
				
				for (int i = 0; i < TITLE_LIST.length; i++)
				{
					for (int j = 0; j < TITLE_LIST[i].length; j++)
					{
						// Each cell is centred in its column, 12 px below the header bar, with
						// rows spaced 28 px apart.
						g.drawString(TITLE_LIST[i][j], newLeft + getLeft() + j * paddingRight + (paddingRight >> 1), gap + bar.getBottom() + i * 28, 3);
					}
				}
			}
		}
	}
}
