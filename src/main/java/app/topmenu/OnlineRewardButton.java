/*
 * Top-menu button showing the time left until the online reward; a press opens a RewardDialog. The
 * constructor registers a RewardReply under key "156" on the shared SocketClient and sends command
 * -100. The reply fills remainingMillis and lastTickTime, or removes the button from the panel.
 * Each paint draws the off icon and an mm:ss countdown while time remains, then lowers
 * remainingMillis by the time elapsed; at zero the on icon is drawn instead.
 */
package app.topmenu;

import HD.ui.map.uiinterface.UIConnect;

import game.ui.ImageCache;
import app.reward.RewardDialog;
import ui.button.ActionButton;
import app.digits.ColonDigitDisplay;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import game.ScreenManager;
import app.loading.GameMain;
import app.net.SocketClient;
import app.io.PrefixedDataInput;
import app.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import netPack.NetReply;

public class OnlineRewardButton extends ActionButton implements UIConnect {

	public TopMenuPanel panel;
	
	public TransformedImageItem background;
	public TransformedImageItem onIcon;
	public TransformedImageItem offIcon;
	public TransformedImageItem label;
	
	public ColonDigitDisplay countdown;
	 
	public long remainingMillis;
	public long lastTickTime;
	
	public OnlineRewardButton(TopMenuPanel panel) {
		this.panel = panel;
		countdown = new ColonDigitDisplay();
		background =
			new TransformedImageItem(ImageCache.acquireImage("block.png", 53));
		onIcon =
			new TransformedImageItem(ImageCache.acquireImage(
						"topmenu_icon_onlinereward_on.png", 
						53));
		offIcon = 
			new TransformedImageItem(ImageCache.acquireImage(
						"topmenu_icon_onlinereward_off.png", 
						53));
		label =
			new TransformedImageItem(ImageCache.acquireImage(
					"topmenu_word_onlinereward.png",
					53));
		
		SocketClient client = GameMain.engineBridge;
		NetReply reply = new RewardReply();
		// The handler is in the map before the request is sent.
		client.handlers.put(reply.getKey(), reply);
		try {
			GameMain.engineBridge.sendCommand((byte) -100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Size comes from block.png; TopMenuPanel's paint supplies the actual position later.
		this.setBounds(this.posX,this.posY,
					   background.width3,background.height3, this.anchor);
	}
	

	@Override
	public void action() {
		// Unlike TopMenuButton subclasses, no sound plays; the dialog receives this button.
		ScreenManager.pushScreen(new RewardDialog(this));
	}

	@Override
	public void paint(BitmapGraphics bg) {
		if( this.pressed ) {
			background.position(this.getMiddleX()+1, this.getMiddleY()+1, 3);
		} else {
			background.position(this.getMiddleX(), this.getMiddleY(), 3);
		}
		background.paint(bg);
		if( remainingMillis > 0 ) {
			offIcon.position(background.getMiddleX(), background.getMiddleY(), 3);
			offIcon.paint(bg);
			// Example: 125400 ms gives 125 s, so 2 minutes and 5 seconds; both are under 10 and
			// take the TextUtil.concatInt("0", ...) branch. Minutes are never folded into hours,
			// so 3600 s shows 60 minutes.
			long seconds = remainingMillis/1000;
			String momSec;
			if( seconds > 0 ) {
				int moment = (int) (seconds / 60);
				int sec = (int) (seconds % 60);
				momSec =
					( moment < 10 ? (Object) TextUtil.concatInt("0", moment) : (Object) Integer.valueOf(moment) )
					+ ":" +
					( sec < 10 ? (Object) TextUtil.concatInt("0", sec) : (Object) Integer.valueOf(sec) ) ; 
			} else {
				// Reached when less than one second remains, because the integer division yields
				// 0.
				momSec = "00:00";
			}
			countdown.setText(momSec );
			countdown.position(background.getMiddleX(), background.getBottom()-12, 
						   		17);
			countdown.paint(bg);
			// count down by the time elapsed since the previous frame
			remainingMillis = 
				Math.max(0, 
						 remainingMillis - 
						 		(System.currentTimeMillis() - lastTickTime));
			// A fresh timestamp after each subtraction stops elapsed time from being counted
			// twice; a long gap between paints is still subtracted in full.
			lastTickTime = System.currentTimeMillis();
		} else {
			onIcon.position(background.getMiddleX(), background.getMiddleY(), 3);
			onIcon.paint(bg);
		}
		label.position(background.getMiddleX(), background.getBottom()-12, 33);
		label.paint(bg);
	}
	
	public class RewardReply implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(156);
		}

		// remaining time, then a flag whether a reward is still available
		@Override
		public void readData(ByteArrayInputStream bais) {
			try {
				DataInputStream dis = new PrefixedDataInput(bais);

				remainingMillis = dis.readLong();
				boolean hasReward = dis.readByte() == 1;
				// Stamping the arrival time makes the first paint subtract only what elapsed since
				// this reply.
				lastTickTime = System.currentTimeMillis();
				if( !hasReward ) {
					// Any flag byte other than 1 drops the button from the list that TopMenuPanel
					// paints and hit-tests.
					panel.buttons.remove(OnlineRewardButton.this);
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
