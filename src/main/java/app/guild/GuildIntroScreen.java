/*
 * Shows a guild's introduction in a scrollable text box and lets a member whose permission bit
 * 0x08 is set submit a new one. The screen passes painting and pointer events to IntroPanel, which
 * builds the text box, a return button and, for permitted members, an edit button. An edit masks
 * the entered text, keeps it in pendingIntro, registers an IntroUpdateReply under key "181" and
 * then sends the request. When the reply reports success (tag 0), pendingIntro is copied into the
 * text box and into guild.title.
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
import app.prop.ui.ItemPanel;
import app.sprite2.ProgressBar;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.GuildInfo;
import guild.depot.ui.MemberInfo;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.input.InputDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import netPack.NetReply;

/**
 * 公会 简介页，有权限的成员可修改公会简介
 *
 */

public class GuildIntroScreen extends Screen2
{
	public GuildIntroScreen(GuildInfo guild, boolean fromGuildMenu)
	{
		super();
		this.guild = guild;
		this.fromGuildMenu = fromGuildMenu;
		// The panel is anchored at the screen centre; for example, an 800x480 canvas gives the
		// point (400, 240).
		panel = new IntroPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
	}
	@Override
	public void onPaint(BitmapGraphics g)
	{
		panel.paint(g);
	}
	@Override
	public void onPointerPressed(int x, int y)
	{
		// Only presses are limited to the panel's bounds, while releases and drags are always
		// passed on, so the panel still sees a gesture that ends outside it.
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
	public IntroPanel panel;
	public boolean fromGuildMenu;
	/**
	 * Masked text from the latest submitted edit, kept until the server confirms it; it is null
	 * until the first submission.
	 */
	public String pendingIntro;
	/**
	 * 简介栏 
	 *
	 */
	public class IntroPanel extends ItemPanel
	{
		public IntroPanel(int x, int y, int anchor)
		{
			super(x, y, 280, anchor);
			introBox = new IntroTextBox();
			// guild.title is the introduction text and must be non-null here, because setIntro
			// calls toCharArray on it.
			introBox.setIntro(guild.title);
			
			addButton(new IntroReturnButton());
			
			// The current player is looked up by name among the members; if the player is not
			// found, no edit button is added.
			MemberInfo self = guild.getSlot(BattleScene.gameData.name);
			if (self != null)
			{
				// Only bit 0x08 of score is tested, so a score of 0x0C (12) shows the edit button
				// and 0x04 does not.
				if ((self.score & 0x08) != 0)		//!!!!!!公会内建权限
				{
					addButton(new EditIntroButton());
				}
			}
			
			sideButton = new IntroTitle();
			footerWidget = introBox;
		}
		/**
		 * 可滚动 文本框
		 *
		 */
		public class IntroTextBox extends Widget
		{
			public IntroTextBox()
			{
				super();
				setBounds(posX, posY, 560, 160, anchor);
				textArea = new VerticalScrollPanel(width3, height3);
				// The scroll bar is 6/7 of the scroll panel's height in integer maths; for
				// example, a height of 160 gives 960 / 7 = 137.
				scrollBar = new ProgressBar(textArea.height3 * 6 / 7);
			}
			/**
			 * Called at construction and again after a confirmed edit; each call runs onLoaded on
			 * the scroll panel and then adds one new label.
			 */
			public void setIntro(String intro)
			{
				char[] chars = intro.toCharArray();
				for (int i = 0; i < chars.length; ++i)
				{
					// Every '\n' is swapped for '$' in the text handed to RichText, and no other
					// character changes.
					if (chars[i] == '\n')
					{
						chars[i] = '$';
					}
				}
				RichText label = new RichText(UiHelper.font20Plain, new String(chars), width3, 4);
				label.baseColor = 0xffffff;
				
				textArea.onLoaded();
				textArea.addChild(label);
			}
			@Override
			public void paint(BitmapGraphics g)
			{
				// The layout is recomputed on every paint, and the scroll bar is drawn only when
				// the text is taller than the area.
				textArea.position(getMiddleX(), getTop(), 17);
				textArea.paint(g);
				if (textArea.isOverflowing())
				{
					scrollBar.position(textArea.getRight() + 8, textArea.getMiddleY(), 6);
					// getFirstChild relies on the label that setIntro added, and the bar is sized
					// from content height, visible height and scroll offset.
					scrollBar.layout(textArea.getTop(), textArea.getFirstChild().getTop(), textArea.contentHeight, textArea.height3, textArea.getScrollOffset());
					scrollBar.paint(g);
				}
			}
			@Override
			public void pointerDragged(int x, int y)
			{
				textArea.pointerDragged(x, y);
				if (textArea.isOverflowing())
				{
					// Dragging always scrolls the text, but the bar is only started when there is
					// overflow to show.
					scrollBar.start();
				}
			}
			@Override
			public void pointerPressed(int x, int y)
			{
				if (textArea.contains(x, y))
				{
					textArea.pointerPressed(x, y);
				}
			}
			@Override
			public void pointerReleased(int x, int y)
			{
				textArea.pointerReleased(x, y);
			}
			
			public VerticalScrollPanel textArea;
			public ProgressBar scrollBar;
		}
		/**
		 * 修改 按钮
		 *
		 */
		public class EditIntroButton extends FrameButton
		{
			@Override
			public GameImage createIcon()
			{
				return loadImage("word_editor.png", 7);
			}
			@Override
			public void action()
			{
				SoundEffects.play((byte) 4, 1);
				
				String prompt;
				// A null or empty title becomes "", so the dialog always receives a non-null
				// prefill.
				if (guild.title == null || guild.title.equals(""))
				{
					prompt = "";
				}
				else
				{
					prompt = guild.title;
				}
				InputDialog inputScreen = new InputDialog(prompt, "请输入公会简介，最多100个汉字", 100, new InputAction()
				{
					@Override
					public void action(EditText edit)
					{
						String intro = edit.getText().toString();
						if (intro != null)
						{
							intro = intro.trim();
							// Input that is blank after trimming is ignored, so no request is sent
							// and pendingIntro keeps its earlier value.
							if (!intro.equals(""))
							{
								// The masked text, not the raw input, is both stored and sent, so
								// what is shown after success matches what the server received.
								String maskedIntro = WordFilter.mask(intro);
								pendingIntro = maskedIntro;
								try
								{
									SocketClient engineBridge = GameMain.engineBridge; 
									NetReply reply = new IntroUpdateReply();
									// The handler is registered before the packet goes out.
									engineBridge.handlers.put(reply.getKey(), reply);
									
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									DataOutputStream dos = new PrefixedDataOutput(baos);
									dos.writeByte(4);		//!!!!!!子命令：4
				
									// The payload is the sub-command byte followed by the masked
									// text written with writeUTF.
									dos.writeUTF(maskedIntro);
									byte[] dat = baos.toByteArray();
									baos.close();
									dos.close();
									
									// (byte) -75 read as an unsigned byte is 181, the same value
									// the reply uses as its key.
									GameMain.engineBridge.sendPacket((byte) -75, dat);			//!!!!!!命令码181
								}
								catch (Exception e)
								{
									// A failure here is only printed, and pendingIntro stays set
									// to the new text.
									e.printStackTrace();
								}
							}
						}
					}
				});
				// Multi-line input is allowed, and its newlines become '$' later in setIntro.
				inputScreen.editText.setSingleLine(false);
			}
		}
		/**
		 * 返回 按钮
		 *
		 */
		public class IntroReturnButton extends FrameButton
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
				ScreenManager.removeScreen(GuildIntroScreen.this);
				// The guild menu path reopens GuildWindow with this guild; otherwise the
				// no-argument GuildWindow is used.
				if (fromGuildMenu)
				{
					ScreenManager.pushScreen(new GuildWindow(guild));
				}
				else
				{
					ScreenManager.pushScreen(new GuildWindow());
				}
			}
		}
		/**
		 * 定制标题 组件
		 *
		 */
		public class IntroTitle extends Widget
		{
			public IntroTitle()
			{
				super();
				titleLabel = new RichText(UiHelper.font28Plain, " ● 公会简介");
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
		public IntroTextBox introBox;
	}
	/**
	 * 修改简介 任务
	 *
	 */
	public class IntroUpdateReply implements NetReply
	{
		@Override
		public String getKey()
		{
			return String.valueOf(181);
		}
		@Override
		public void readData(ByteArrayInputStream in)
		{
			// The handler removes itself first, so it handles one response and is removed even
			// when parsing then fails.
			GameMain.engineBridge.handlers.remove(getKey());
			try
			{
				DataInputStream dis = new PrefixedDataInput(in);
				// The response is a sub-command byte and a tag byte, and only sub-command 4 is
				// acted on; any other tag shows nothing.
				byte subCode = dis.readByte();
				byte tag = dis.readByte();
				if (subCode == 0x04)		
				{
					switch (tag)
					{
						case 0:				//!!!!!!修改公会信息成功
							TipManager.getInstance().showTip(null, "修改简介成功");
							// Text box and guild.title are updated only when a submission actually
							// stored text.
							if (pendingIntro != null)
							{
								panel.introBox.setIntro(pendingIntro);
								guild.title = pendingIntro;
							}
							break;
						case 1:				//!!!!!!你还没有公会
							TipManager.getInstance().showTip(null, "你还没有公会");
							break;
						case 2:				//!!!!!!公会操作权限不足
							TipManager.getInstance().showTip(null, "你的权限不足");
							break;
					}
				}
				dis.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The loading indicator is closed after every response, including ones that fail to
			// parse.
			UiHelper.closeLoading();
		}
	}
}
