/*
 * Shows a guild invitation over the current screen: a centred panel with a coloured message naming
 * the inviter and the guild, plus detail, accept and decline buttons. onPaint places the buttons
 * first, because the title strip and the message are positioned from the first button's top.
 * Accepting closes the screen, shows a loading indicator, registers InviteResultReply and sends
 * the guild's code and name. The reply then reports the outcome as a tip and closes the loading
 * indicator.
 */
package app.guild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import netPack.NetReply;

import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.GuildInfo;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;

/**
 * 公会邀请。
 */
public class InviteScreen extends Screen2 {
	
	public Divider panel;
	
	public GuildInfo guildInfo;
	
	public ActionButton[] buttons;
	
	public ShapeWidget title;
	
	public RichText messageLabel;
	
	public InviteScreen(String inviteName, GuildInfo guildInfo) {
		this.guildInfo = guildInfo;
		this.panel = new Divider(168);
		// The array order sets the left-to-right order on screen: detail, confirm, cancel.
		this.buttons = new ActionButton[]{
				new DetailButton(),
				new ConfirmButton(),
				new CancelButton(),
		};
		
		// Each text segment is preceded by a ¤ marker with a hex colour, so the inviter's name,
		// the guild name and the surrounding text are tinted separately.
		StringBuffer buffer = new StringBuffer()
		.append("¤FFFF00").append(inviteName)
		.append("¤FFFFFF").append("邀请你加入『".toString())
		.append("¤33A1C9").append(guildInfo.name)
		.append("¤FFFFFF").append("』公会，是否接受请求？".toString())
		;
		
		// The text wraps at 14/16 of the panel width, and onPaint starts it width3 >> 4 (1/16)
		// from the panel's left, which leaves an equal 1/16 margin on the right.
		this.messageLabel = new RichText(
				UiHelper.font22Plain, buffer.toString(),
				this.panel.width3 * 14 / 16, 4);
		this.messageLabel.baseColor = 0xffffff;
		// The strip is the message height plus 12 pixels above and 12 below.
		this.title = new ShapeWidget(
				this.panel.width3,
				this.messageLabel.height3 + 12 + 12,
				0xe5000000
				);
	}
	
	@Override
	public void onPaint(BitmapGraphics g) {
		this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		this.panel.paint(g);
		for(int i = 0; i < this.buttons.length; i++) {
			// The buttons sit 96 pixels apart around the panel's middle: with three buttons, x =
			// middle - 144 + 48 + i * 96, which gives -96, 0 and +96.
			this.buttons[i].position(
					this.panel.getMiddleX() - (this.buttons.length * 96 >> 1) + 48 + i * 96,
					this.panel.getBottom() - 8,
					33
					);
			this.buttons[i].paint(g);
		}
		
		// This must come after the button loop, because getButtonTop reads the top of buttons[0]
		// as placed in this frame.
		this.title.position(this.panel.getMiddleX(), getButtonTop(), 3);
		this.title.paint(g);
		this.messageLabel.position(
				this.panel.getLeft() + (this.panel.width3 >> 4),
				getButtonTop() + 8,
				6
				);
		this.messageLabel.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		for(int i = 0; i < this.buttons.length; i++) {
			// Only the first button under the point is pressed.
			if(this.buttons[i].contains(x, y)) {
				this.buttons[i].push(true);
				return;
			}
		}
	}
	@Override
	public void onPointerReleased(int x, int y) {
		for(int i = 0; i < this.buttons.length; i++) {
			// A release fires any button under the point, whether or not it was pressed, and every
			// button is then released.
			if(this.buttons[i].contains(x, y)) {
				this.buttons[i].action();
			}
			this.buttons[i].push(false);
		}
	}
	
	public int getButtonTop() {
		// This is the midpoint between the panel top and the first button's top; the subtraction
		// binds before >> 1, so the gap is halved before it is added.
		return this.panel.getTop() + (this.buttons[0].getTop() - this.panel.getTop() >> 1);
	}
	
	public class CancelButton extends FrameButton {

			@Override
			public void action() {
				SoundEffects.play((byte) 3, 1);
				ScreenManager.removeScreen(InviteScreen.this);
			}

			@Override
			public GameImage createIcon() {
				return loadImage("word_cancel.png", 7);
			}
			
		}
		
		public class ConfirmButton extends FrameButton {

			/**
			 * 关闭对话框，发送同意加入。
			 */
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				ScreenManager.removeScreen(InviteScreen.this);
				
				UiHelper.showLoading();
				// The reply is registered before the packet goes out, so it is already in place
				// when the answer arrives.
				NetReply reply = new InviteResultReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				try {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					DataOutputStream output = new PrefixedDataOutput(buffer);
					// The payload is a leading byte 1, the guild code as an int and the guild name
					// as UTF; InviteResultReply handles only a response whose type byte is also 1.
					output.writeByte(1);
					output.writeInt(guildInfo.code);
					output.writeUTF(guildInfo.name);
					// The bytes are copied out before the streams are closed.
					final byte[] array = buffer.toByteArray();
					output.close();
					buffer.close();
					GameMain.engineBridge.sendPacket((byte) -77, array);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public GameImage createIcon() {
				return loadImage("word_confirm.png", 7);
			}
			
		}
		
		/**
		 * 打开公会详情界面。
		 */
		public class DetailButton extends FrameButton {

			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);
				// Opens the guild detail window on top without removing this screen.
				ScreenManager.pushScreen(new GuildWindow(guildInfo));
			}

			@Override
			public GameImage createIcon() {
				return loadImage("word_detailed.png", 7);
			}
			
		}
		
		public class InviteResultReply implements NetReply {

			@Override
			public String getKey() {
				return String.valueOf(179);
			}

			@Override
			public void readData(ByteArrayInputStream inputBuffer) {
				// The handler removes itself first, so later responses under the same key do not
				// reach it.
				GameMain.engineBridge.handlers.remove(this.getKey());
				try {
					DataInputStream input = new PrefixedDataInput(inputBuffer);
					final byte type = input.readByte();
					final byte status = input.readByte();
					switch(type) {
					case 1:{
						switch(status) {
						case 0:
						{
							SoundEffects.play((byte) 10, 1);
							TipManager.getInstance().showTip(null, "加入公会成功");
						}
						break;
						
						case 1:
						{
							TipManager.getInstance().showTip(null, "公会不存在");
						}
						break;
						
						case 2:
						{
							TipManager.getInstance().showTip(null, "公会信息错误");
						}
						break;
						
						case 3:
						{
							TipManager.getInstance().showTip(null, "公会人数已达上限");
						}
						break;
						
						case 4:
						{
							TipManager.getInstance().showTip(null, "对方已经有公会");
						}
						break;
						
					default:
						{
							TipManager.getInstance().showTip(null, "公会受邀请求发生未知错误");
						}
						}
					}
					break;
					}
					input.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
				// Outside the try, so the loading indicator closes even when reading the response
				// throws.
				UiHelper.closeLoading();
			}
			
		}
	
	@Override
	public void onRemoved() {
		// The null checks let this run even if the constructor stopped before setting these
		// fields.
		if (panel != null) {
			this.panel.onLoaded();
		}
		if (title != null) {
			this.title.onLoaded();
		}
		if (this.buttons != null) {
			for (int i = 0; i < this.buttons.length; i++) {
				this.buttons[i].onLoaded();
			}
		}
	}
	
}
