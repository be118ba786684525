/*
 * Registers a set of network reply handlers, each under the string key its getKey returns, in the
 * engine bridge's dispatch table, and also keeps them in a local vector. When a packet arrives for
 * a key, that handler's readData parses the payload with PrefixedDataInput in a fixed field order.
 * It turns the result into game state or UI: chat history and panels, notices and banners, task
 * records, item list and mail screens, challenge and friend prompts, and a player stats screen.
 * The delegating and chat handlers sit in static fields, so every registry shares them, and
 * BroadcastHandler reaches the chat window through chatHandler. Some prompts answer by sending
 * packets through GameMain.engineBridge.sendPacket, and the reads in each readData must match the
 * sender's field layout, since one missing or extra read shifts every later field.
 */
package app.game;

import HD.connect.InputStreamEventConnect;
import HD.connect.PropShellConnect;

import android.util.Log;

import app.chat.ChatMessage;
import app.chat.ChatPanel;
import ui.frame.GridScrollPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.labels.GameMenu;
import app.lobby.MainScene;
import app.loading.CountdownScreen;
import app.loading.GameMain;
import app.loading.NoticeLayer;
import app.loading.WordFilter;
import app.messaging.MessageQueue;
import app.minimap.TeamHud;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SelectableItemPanel;
import app.render.PlayerPainter;
import app.resources.ResourceHelper;
import app.reward.GuideScreen;
import app.reward.MailDialog;
import app.reward.SoulConvertView;
import app.role.net.DataRecord;
import app.role.net.LevelFlagRecord;
import app.role.net.NameFlagRecord;
import app.role.net.RequirementRecord;
import app.role.net.RoleCache;
import app.role.net.StatRequirementRecord;
import app.role.net.TitleFlagRecord;
import app.screen.FirstRechargeScene;
import app.screen.HolidayEventScreen;
import app.screen.PanelScreen;
import app.sprite2.GameReset;
import app.topmenu.TopMenuPanel;
import app.util.TextUtil;

import battle2.BattleScene;

import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.data.BaseInfoTable;
import game.effect2.TipManager;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.net.reply.BattleReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.dialog.MessageDialog;
import ui.iteminfo.ItemInfoScreen;
import ui.prop.PropCell;

import dialog.ui.DialogBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import menu.list.function.dialog.NpcDialogConnect;

import netPack.NetReply;

import ysj.main.CertificationActivity;
import ysj.main.GameActivity;

public class NetHandlerRegistry {

	/**
	 * Created by the first registry only, then reused by later ones; packets under key "1" go to
	 * whatever eventConnect is assigned to it at that moment.
	 */
	public static DelegatingReplyHandler inputHandler;
	/**
	 * Shared chat handler; BroadcastHandler also writes into its chatWindow, so broadcasts reach
	 * the same window as chat.
	 */
	public static ChatReplyHandler chatHandler;

	/**
	 * Holds every handler passed to register, in call order, including duplicates.
	 */
	public Vector handlers = new Vector();

	public NetHandlerRegistry() {
		// The static handlers are built only while null, so a second registry re-registers the
		// same instances and keeps any chatPanel, chatWindow or eventConnect already attached to
		// them.
		if (inputHandler == null) inputHandler = new DelegatingReplyHandler();
		if (chatHandler == null) chatHandler = new ChatReplyHandler();

		register(chatHandler);
		register(inputHandler);
		register(new ConnectionGuardHandler());
		register(new NoticeHandler());
		register(new BroadcastHandler());
		register(new StatusUpdateHandler());
		register(new HeartbeatHandler());
		register(new ServerConfigHandler());
		register(new BattleReply());
		register(new CertificationHandler());
		register(new ItemListHandler());
		register(new ChallengeHandler());
		register(new FriendRequestHandler());
		register(new PlayerInfoHandler());
		register(new ListReplyHandler());
	}

	/**
	 * Each call puts the handler into the engine table under its key, so a later handler with the
	 * same key replaces the earlier one there, while the local vector keeps both.
	 */
	public final void register(NetReply reply) {
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);
		handlers.addElement(reply);
	}

	/**
	 * Key 99: the first byte picks a screen or widget to open; any other value reads nothing more.
	 */
	public class ListReplyHandler implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(99);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			// Filled only by sub-command 1; the other cases ignore it.
			Vector vec = new Vector();
			try {
				DataInputStream in = new PrefixedDataInput(buffer);
				byte cmd = in.readByte();
				switch (cmd) {
				case 1:
					int length = in.readInt();
					for (int i = 0; i < length; i++) {
						// Entries are numbered from 1, so the third string "x" is listed as "3.
						// x".
						vec.add((i+1)+". "+in.readUTF());
					}
					ScreenManager.pushScreen(new HolidayEventScreen(vec));
					break;
				case 2:
					ScreenManager.pushScreen(new FirstRechargeScene());
					break;
				case 3:
					// Built only once: storing it in TeamHud.miniMap makes a repeated sub-command
					// 3 leave the existing panel and not add a second one to the UI layer; its
					// first argument is the hero's left edge minus 32.
					if (TeamHud.miniMap == null) {
						TopMenuPanel topMenu = TeamHud.miniMap = new TopMenuPanel(BattleScene.hero.getLeft() - 32, 16, 24);
						BattleScene.gameData.uiLayer.children.add(topMenu);
					}
					break;
				case 4:
					// The guide screen is pushed from a new thread after about one second, so
					// readData returns at once; if the sleep is interrupted, the trace is printed
					// and the screen is pushed straight away.
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ScreenManager.pushScreen(new GuideScreen());
						}
					}.start();
					break;
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block whether parsing succeeded or threw, because the catch only
			// prints the trace, so the loading indicator is closed for every packet under this
			// key.
			UiHelper.closeLoading();
		}

	}

	/**
	 * Key 1: hands the unread buffer to eventConnect as is; while no connection is assigned, such
	 * packets are dropped.
	 */
	public class DelegatingReplyHandler implements NetReply {

		public InputStreamEventConnect eventConnect;

		@Override
		public String getKey() {
			return String.valueOf(1);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			if(eventConnect != null){
				eventConnect.action(buffer);
			}
		}

	}

	/**
	 * Key 155: parses one chat message, stores it in per-channel history, and shows it in the chat
	 * panel, the chat window and, for some channels, a speech bubble over the sender.
	 */
	public class ChatReplyHandler implements NetReply{

		/**
		 * Receives every message, with the timestamp cut off.
		 */
		public ChatPanel chatPanel;
		/**
		 * Shows a message only when it is set to channel 1 or to the message's own channel, and it
		 * keeps the timestamp.
		 */
		public ChatPanel chatWindow;

		@Override
		public String getKey() {
			return String.valueOf(155);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				DataInputStream in = new PrefixedDataInput(buffer);
				byte channel = in.readByte();
				String source = in.readUTF();
				// A message whose source gameData.hasEntry reports is dropped before its id or
				// text is read, and both streams are closed.
				if(BattleScene.gameData.hasEntry(source))
				{
					in.close();
					buffer.close();
					return;
				}
				int id = in.readInt();
				String strMessage = in.readUTF() + "\u00a4A0A0A0  " + getLocalTime();
				String bubbleText="";
				// bubbleText collects the text plus every attachment name; it is used only for the
				// speech bubble.
				bubbleText+=strMessage;
				ChatMessage cm = new ChatMessage(channel, source, strMessage);
				cm.addValue(id);
				// Channels are the single values 1 to 64 matched below; each of 2 to 64 has its
				// own colour, and 1 or any other value gets white.
				int color;
				switch (channel) {
				case 2:
					color = 0xda70d6;
					break;
				case 4:
					color = 0x6a5acd;
					break;
				case 8:
					color = 0x00fa9a;
					break;
				case 16:
					color = 0xed9121;
					break;
				case 32:
					color = 0xff0000;
					break;
				case 64:
					color = 0xffcc33;
					break;
				default:
					color = 0xffffff;
					break;
				}
				cm.parsed.colors.addElement(String.valueOf(color));

				// Read as a signed byte, so a negative count skips both the loop and the num>0
				// block.
				byte num = in.readByte();
				for (int i = 0; i < num; i++) {
					String propName = in.readUTF();
					bubbleText+=propName;
					int count = in.readInt();
					byte quality = in.readByte();
					cm.getAttachments().texts.addElement(propName);
					cm.getAttachments().values.addElement(String.valueOf(count));
					// This reuses the color variable after the channel colour was already stored,
					// so it only affects the attachment's own colour entry.
					color = ResourceHelper.getColorByQuality(0, quality);
					cm.getAttachments().colors.addElement(String.valueOf(color));
				}
				if(num>0){
					// Replace each attachment name in the text with a marker, or drop attachments not found
					for (int i = cm.attach.count()-1; i >=0 ; i--) {

						// Going from the last index down means removing entry i leaves the indexes
						// of the entries still to visit unchanged.
						String substr = cm.attach.getText(i);
						int index = strMessage.indexOf(substr);
						if(index>=0)
						{
							strMessage = strMessage.substring(0, index)
									+ "\u03b6" + strMessage.substring(index + substr.length(), strMessage.length());
						}else
						{
							cm.attach.removeValue(i);
							// The colour list is shrunk only when it has an entry at i, and the
							// text is removed by value, which drops the first equal string.
							if (!cm.attach.colors.isEmpty() && i < cm.attach.colors.size())
							{
								cm.attach.colors.removeElementAt(i);
							}
							if (!cm.attach.texts.isEmpty())
							{
								cm.attach.texts.removeElement(substr);
							}
						}

					}
				}
				cm.tween = strMessage;


				// Speech bubbles appear only for channels 1, 16 and 32, and only when the sender's
				// id is in playersById and a battle is active.
				if((channel == 1 || channel == 16 || channel == 32)
						&& SceneController.playersById != null
						&& SceneController.playersById.containsKey(String.valueOf(id)))
				{
					RoleSprite roleSprite = (RoleSprite) SceneController.playersById.get(String.valueOf(id));
					if(roleSprite!=null)
					{
						if(BattleScene.gameData.battle != null)
						{
							bubbleText = stripTag(WordFilter.mask(bubbleText));
							Log.i("moveber", bubbleText);
							DialogBox dialogBox = new DialogBox(bubbleText, roleSprite);
							BattleScene.gameData.battle.addDialog(dialogBox);
							// The sprite's previous dialog gets willend before the new bubble
							// takes its place, so only the newest bubble stays attached to the
							// sender.
							NpcDialogConnect temDialogConnect = roleSprite.npcDialog;
							if(temDialogConnect!=null)
							{
								temDialogConnect.willend();
							}

							roleSprite.npcDialog = dialogBox;
						}

					}
				}


				// Channels 2 to 32 each keep their own history capped at 50, dropping the oldest
				// first, and also go to the shared chat history; channel 1 goes only to team
				// history and 64 only to the mixed one.
				switch (channel) {
				case 1:
					ResourceHelper.addToTeamHistory(cm);
					break;
				case 2:
					if(ResourceHelper.whisperHistory.size()>=50)
					{
						ResourceHelper.whisperHistory.removeElementAt(0);
					}
					ResourceHelper.whisperHistory.addElement(cm);
					ResourceHelper.addToChatHistory(cm);
					break;
				case 4:
					if(ResourceHelper.teamHistory.size()>=50)
					{
						ResourceHelper.teamHistory.removeElementAt(0);
					}
					ResourceHelper.teamHistory.addElement(cm);
					ResourceHelper.addToChatHistory(cm);
					break;
				case 8:
					if(ResourceHelper.guildHistory.size()>=50)
					{
						ResourceHelper.guildHistory.removeElementAt(0);
					}
					ResourceHelper.guildHistory.addElement(cm);
					ResourceHelper.addToChatHistory(cm);
					break;
				case 16:
					if(ResourceHelper.areaHistory.size()>=50)
					{
						ResourceHelper.areaHistory.removeElementAt(0);
					}
					ResourceHelper.areaHistory.addElement(cm);
					ResourceHelper.addToChatHistory(cm);
					break;
				case 32:
					if(ResourceHelper.worldHistory.size()>=50)
					{
						ResourceHelper.worldHistory.removeElementAt(0);
					}
					ResourceHelper.worldHistory.addElement(cm);
					ResourceHelper.addToChatHistory(cm);
					break;
				case 64:
					ResourceHelper.addToMixedHistory(cm);
					break;
				}

				if(chatPanel!=null)
				{
					// The panel receives the text with the timestamp cut off, and the window below
					// keeps it.
					chatPanel.insertMessage(cm.channel, "\u03b4", stripTag(cm.tween), cm.build(), cm.attach);
				}
				if(chatWindow!=null)
				{
					// A window set to channel 1 shows every channel; otherwise only messages from
					// its own channel are added.
					if(chatWindow.channel==1)
					{
						chatWindow.addMessage(cm.channel, "\u03b4", cm.tween, cm.build(), cm.attach);
					}else if(chatWindow.channel==channel)
					{
						chatWindow.addMessage(cm.channel, "\u03b4", cm.tween, cm.build(), cm.attach);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Cuts off the trailing timestamp tag
		public final String stripTag(String source){
			if(source.indexOf("**A0A0A0")!=-1)
			{
				return source.substring(0, source.lastIndexOf("**A0A0A0"));
			}else if(source.indexOf("\u00a4A0A0A0")!=-1)
			{
				return source.substring(0, source.lastIndexOf("\u00a4A0A0A0"));
			}
			return source;
		}

		/**
		 * Builds the device-local time of day, zero-padding each part, so 9:05:03 comes out as
		 * "09:05:03".
		 */
		public final String getLocalTime() {
			final Calendar bd = Calendar.getInstance();
			long time = System.currentTimeMillis();
			bd.setTime(new Date(time));

			int times[] = new int[3];
			String strTime[] = new String[3];
			times[0] = bd.get(Calendar.HOUR_OF_DAY);
			times[1] = bd.get(Calendar.MINUTE);
			times[2] = bd.get(Calendar.SECOND);

			for (int i = 0; i < strTime.length; i++) {
				strTime[i] = (times[i] < 10 ? "0" + times[i] : String.valueOf(times[i]));
			}
			return strTime[0] + ":" + strTime[1] + ":" + strTime[2];
		}
	}


	/**
	 * Key "3": type 1 sets PlayerPainter.useFixed and covers the game with GuardPanel; every type
	 * is logged, and other types do nothing else.
	 */
	public class ConnectionGuardHandler implements NetReply {

		@Override
		public String getKey() {
			return "3";
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				DataInputStream in = new PrefixedDataInput(buffer);
				byte type = in.readByte();
				GameActivity.log(">>>>>>type:"+type);
				if (type == 1) {
					PlayerPainter.useFixed = true;
					ScreenManager.pushScreen(new GuardPanel());
				}
				in.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		/**
		 * Modal screen with a single dialog; the dialog's action is its way out, resetting the
		 * game and replacing the top screen with a new MainScene.
		 */
		public class GuardPanel extends Screen2 {

			public MessageDialog guardDialog = new MessageDialog("非法操作或使用第三方软件$与服务器断开连接！",GameCanvas.screenWidth>>1,GameCanvas.screenHeight>>1,3) {
				@Override
				public void action() {
					SoundEffects.play((byte) 4,1);
					// The game is reset and introShown cleared before the new MainScene is created
					// and replaces the top screen.
					GameReset.resetGame();
					MainScene.introShown = false;
					ScreenManager.replaceTop(new MainScene());
				}

			};

			@Override
			public void onPaint(BitmapGraphics g) {
				GameActivity.gameView.graphics.refresh();
				UiHelper.drawDimBackground(g);
				guardDialog.paint(g);
			}

			@Override
			public void onPointerPressed(int x, int y) {
				// Presses outside the dialog are ignored, while releases are always forwarded, so
				// the dialog decides what a release without a matching press does.
				if(!guardDialog.contains(x,y))
					return;
				guardDialog.pointerPressed(x, y);
			}

			@Override
			public void onPointerReleased(int x, int y) {
				guardDialog.pointerReleased(x, y);
			}
		}

	}


	/**
	 * Key 229: reads a type, a discarded string and the notice text, then routes the text to
	 * announcement, countdown or rumour displays.
	 */
	public class NoticeHandler implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(229);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				DataInputStream in = new PrefixedDataInput(buffer);
				byte type = in.readByte();
				// This string is read only to move past it and reach the text.
				in.readUTF();
				String text = in.readUTF();
				switch (type) {
				case 1:
					GameMain.handler.showAnnouncement(text);
					TeamHud.sharedBadge.addNotice(text);
					break;
				case 2:
					// Only type 2 carries this extra byte, used as countdown seconds; values above
					// 90 still show the announcement but start no countdown, and a negative byte
					// passes this check.
					byte fightType = in.readByte();
					GameMain.handler.showAnnouncement(text);
					TeamHud.sharedBadge.addNotice(text);
					if( fightType > 90)
						break;
					// A running countdown is restarted in place, so 30 sets seconds 30,
					// remainingMillis 30000 and the tick base to now.
					if(GameMain.handler.popup == null){
						GameMain.handler.popup = new CountdownScreen(fightType);
					}else{
						GameMain.handler.popup.seconds = fightType;
						GameMain.handler.popup.remainingMillis = fightType * 1000;
						GameMain.handler.popup.lastTickMillis = System.currentTimeMillis();
					}
					break;
				case 3:
					NoticeLayer tipPanel = GameMain.handler;
					// The rumour panel is created on first use as an inner instance of the shared
					// notice layer.
					if(tipPanel.rumorPanel == null)
						tipPanel.rumorPanel = tipPanel.new RumorPanel();
					tipPanel.rumorPanel.addRumor(text );
					TeamHud.sharedBadge.addNotice(text);
					break;
				}
				in.close();
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Key 202: builds one rich-text line for the speaker banner and copies the same text into team
	 * history, the team HUD panel and the chat window.
	 */
	public class BroadcastHandler implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(202);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				DataInputStream in = new PrefixedDataInput(buffer);
				String neighbor = in.readUTF();
				byte color = in.readByte();
				String name = in.readUTF();
				String message = in.readUTF();
				int repeat = in.readInt();
				StringBuffer sb = new StringBuffer();
				sb.append("\u00a4"+ResourceHelper.getHexColorById(color));
				sb.append(neighbor);
				sb.append("\u00a4"+message);
				sb.append("："+name);
				sb.append("\u00a4E3170D");
				if(repeat>1){
					sb.append(" ["+repeat+"]");
				}

				NoticeLayer noticeLayer = GameMain.handler;
				String speakerText = sb.toString();
				// The banner is created on first use, and each broadcast adds one line to its
				// message list.
				if (noticeLayer.speaker == null) {
					noticeLayer.speaker = noticeLayer.new SpeakerBanner();
				}
				NoticeLayer.SpeakerBanner speakerPanel = noticeLayer.speaker;
				RichText line = new RichText(noticeLayer.font, speakerText);
				line.baseColor = 0xffffff;
				speakerPanel.messages.addElement(line);

				// Uses channel 256, outside the chat channel values handled above, and stores it
				// with addToTeamHistory, the same call chat channel 1 uses.
				ChatMessage notice = new ChatMessage(256, "", sb.toString());
				ResourceHelper.addToTeamHistory(notice);
				TeamHud.sharedBadge.panel.insertMessage(256, null, notice.tween, null, notice.attach);

				// Added to the chat window whatever channel the window is set to, unlike chat
				// messages.
				if (chatHandler.chatWindow != null) {
					chatHandler.chatWindow.addMessage(256, "", sb.toString(), null, null);
				}

				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Key 89: builds a task record whose subclass is chosen by the type byte and merges it into
	 * RoleCache.tasks by its key.
	 */
	public class StatusUpdateHandler implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(89);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				PrefixedDataInput in = new PrefixedDataInput(buffer);
				byte operate = in.readByte();
				byte type = in.readByte();
				String sn =  in.readUTF();
				String title = in.readUTF();
				DataRecord dr = null;
				// Types outside 1 to 5 leave dr null, so the rest of the payload is never read and
				// nothing is cached.
				switch (type) {
				case 1:
					dr = new NameFlagRecord();
					break;
				case 2:
					dr = new TitleFlagRecord();
					break;
				case 3:
					dr = new RequirementRecord();
					break;
				case 4:
					dr = new StatRequirementRecord();
					break;
				case 5:
					dr = new LevelFlagRecord();
					break;
				}
				if(dr!=null){
					// The header fields are set before dr.read reads the subclass-specific body
					// from the same stream.
					dr.kind = operate;
					dr.level = type;
					dr.label = sn;
					dr.key = title;
					dr.read(in);
					// A known key updates the cached record in place through copyFrom, keeping
					// that object; a new key is stored and saved only while fewer than 50 records
					// exist, and after that new records are dropped.
					if (RoleCache.tasks.containsKey(dr.key)) {
						DataRecord record = (DataRecord) RoleCache.tasks.get(dr.key);
						record.copyFrom(dr);
					} else {
						if (RoleCache.tasks.size() < 50) {
							RoleCache.tasks.put(dr.key, dr);
							RoleCache.saveTasks();
						}
					}
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Key 121: reads one byte and discards it; nothing changes in game state.
	 */
	public class HeartbeatHandler implements NetReply {

		@Override
		public String getKey() {
			return String.valueOf(121);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			DataInputStream in = new PrefixedDataInput(buffer);
			try {
				in.readByte();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Key 132: stores two ints in the static ResourceHelper.mode and count, overwriting earlier
	 * values.
	 */
	public class ServerConfigHandler implements NetReply{

		@Override
		public String getKey() {
			return String.valueOf(132);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				DataInputStream in = new PrefixedDataInput(buffer);
				int mode = in.readInt();
				int count = in.readInt();

				ResourceHelper.mode = mode;
				ResourceHelper.count = count;

				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Key 214: the first byte picks a sub-command; most post numbered messages to GameActivity,
	 * and 0x0B opens a mail dialog with a list of items.
	 */
	public class CertificationHandler implements NetReply{

		@Override
		public String getKey() {
			return String.valueOf(214);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				DataInputStream in = new PrefixedDataInput(buffer);
				byte cmd = in.readByte();
				switch (cmd) {
				case 0x08:
					String self = in.readUTF();
					GameActivity.postMessage(2, "message", self);
					break;
				// Like 0x08 but posts message 3 and also sets
				// CertificationActivity.certifyRequested.
				case 0x09:
					self = in.readUTF();
					GameActivity.postMessage(3, "message", self);
					CertificationActivity.certifyRequested = true;
					break;
				case 0x01:
					byte result = in.readByte();
					// Result 0 posts message 4, results 4 and 9 post message 5, and any other
					// result posts nothing.
					if (result == 0) {
						GameActivity.postMessage(4, "message", "");
					} else if (result == 4 || result == 9) {
						GameActivity.postMessage(5, "message", "");
					}
					break;
				case 0x02:
					byte byField = in.readByte();
					// Any non-zero byte allows certification and shows the completion tip; zero
					// turns it off quietly.
					CertificationActivity.allowCertify = (byField != 0);
					if (CertificationActivity.allowCertify) {
						TipManager.getInstance().showTip(null, "您已完成实名认证");
					}
					break;
				case 0x0A:
					// Creates the MessageQueue singleton only if none exists, so repeated packets
					// keep the first queue.
					if(MessageQueue.instance == null){
						MessageQueue.instance = new MessageQueue();
					}
					break;
				case 0x0B:
				{
					// Each record carries the fixed item fields and, when kind is 7, a further
					// UnitData block of 20 fields, so a wrong kind throws off every later record.
					Vector v = new Vector();
					byte num = in.readByte();
					for (int i = 0; i < num; i++) {
						int id = in.readInt();
						String name = in.readUTF();
						String description = in.readUTF();
						byte kind = in.readByte();
						// Grade and enhance are read unsigned, so the byte -56 becomes 200; stack
						// here is a short, while the item list in ItemListHandler reads it as one
						// byte.
						int grade = in.readByte() & 0xff;
						int price = in.readInt();
						short stack = in.readShort();
						int count = in.readInt();
						byte bind = in.readByte();
						byte quality = in.readByte();
						short durability = in.readShort();
						int enhance = in.readByte() & 0xff;
						byte star = in.readByte();
						String owner = in.readUTF();
						byte refine = in.readByte();

						Unit prop;
						if(kind != 7) {
							prop = new Unit();
						} else {
							UnitData feature = new UnitData();
							prop = feature;
							feature.team=in.readByte();
							feature.rank=in.readByte();
							feature.hp=in.readShort();
							feature.maxHp=in.readShort();
							feature.attack=in.readShort();
							feature.defense=in.readShort();
							feature.speed=in.readShort();
							feature.range=in.readShort();
							feature.cost2=in.readShort();
							feature.cooldown=in.readShort();
							feature.radius=in.readShort();
							feature.width=in.readShort();
							feature.height=in.readShort();
							feature.offsetX=in.readShort();
							feature.offsetY=in.readShort();
							feature.spawnDelay=in.readShort();
							feature.kind=in.readByte();
							feature.damage=in.readShort();
							feature.healing=in.readShort();
							feature.flag=in.readByte();
						}

						// Same Unit field mapping as ItemListHandler case 32, except that level is
						// not set and intro is filled in the steps below.
						prop.levelValue = id;
						prop.name = name;
						// type and the base-info lookup below use the item's kind.
						prop.mode = kind;
						prop.cost = grade;
						prop.unitId = price;
						prop.xpValue = stack;
						prop.spriteOffset = count;
						prop.colorR = bind;
						prop.rank2 = quality;
						prop.posY = durability;
						prop.maxLevel = enhance;
						prop.slot = star;
						prop.description = owner;
						prop.active = refine;

						// Called after all fields are set, since it may depend on them.
						prop.updateImage();
						// An empty or null description falls back to the base-info intro for this
						// kind and grade, with grade passed twice; if that lookup returns null,
						// intro stays unset.
						if(description!=null&&!description.equals(""))
						{
							prop.intro = description;
						}else
						{
							Unit temProp = BaseInfoTable.instance.getBaseInfo(kind, grade, grade);
							if(temProp!=null)
							{
								prop.intro = temProp.intro;
							}
						}
						v.add(prop);

					}
					ScreenManager.pushScreen(new MailDialog(v));
					break;
				}

				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Key 254: the first byte picks a result code, an item info screen, or another player's item
	 * list shown in ItemListPanel.
	 */
	public class ItemListHandler implements NetReply{

		@Override
		public String getKey() {
			return String.valueOf(254);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				PrefixedDataInput stream = new PrefixedDataInput(buffer);
				byte cmd = stream.readByte();
				switch (cmd) {
				case 30:
					boolean flags = stream.readByte() == 1;
					byte smallCode = stream.readByte();
					byte error = stream.readByte();
					// Fast battle is switched off only for the exact combination flag byte 1,
					// small code 3 and error 0; any other combination is ignored.
					if(flags && smallCode == 3 && error ==0){
						GameActivity.flag = false;
						TipManager.getInstance().showTip(null, "快速战斗功能关闭");
					}
					break;
				case 33:
					smallCode = stream.readByte();
					error = stream.readByte();
					// Only small code -2 is handled; on success ItemInfoScreen reads the rest of
					// the stream itself.
					if(smallCode == -2)
					{
						if(error==0)
						{
							ItemInfoScreen newInfoScreen = new ItemInfoScreen(stream);
							ScreenManager.pushScreen(newInfoScreen);
						}else
						{
							TipManager.getInstance().showTip(null, "查看信息失败");
						}
					}
					break;
				case 32:
					// This inner try means a parse failure skips the list screen, while the outer
					// code still closes the stream.
					try {
						Vector v = new Vector();
						String names = stream.readUTF();
						// An int and a byte sit between the owner name and the count and are
						// skipped.
						stream.readInt();
						stream.readByte();
						// The count is read unsigned, so up to 255 items per packet.
						int num = stream.readByte() & 0xff;
						for (int i = 0; i < num; i++) {
							int slot = stream.readByte() & 0xff;
							int id = stream.readInt();
							String name = stream.readUTF();
							String description = stream.readUTF();
							byte kind = stream.readByte();
							int grade = stream.readByte() & 0xff;
							int price = stream.readInt();
							int stack = stream.readByte() & 0xff;
							int count = stream.readInt();
							byte bind = stream.readByte();
							byte quality = stream.readByte();
							short durability = stream.readShort();
							int enhance = stream.readByte() & 0xff;
							byte star = stream.readByte();
							String owner = stream.readUTF();
							byte refine = stream.readByte();
							Unit prop = null;
							// Kind 7 items carry the extra UnitData block and become UnitData;
							// every other kind becomes a plain Unit.
							if(kind == 7) {
								UnitData feature = new UnitData();
								prop = feature;
								feature.team=stream.readByte();
								feature.rank=stream.readByte();
								feature.hp=stream.readShort();
								feature.maxHp=stream.readShort();
								feature.attack=stream.readShort();
								feature.defense=stream.readShort();
								feature.speed=stream.readShort();
								feature.range=stream.readShort();
								feature.cost2=stream.readShort();
								feature.cooldown=stream.readShort();
								feature.radius=stream.readShort();
								feature.width=stream.readShort();
								feature.height=stream.readShort();
								feature.offsetX=stream.readShort();
								feature.offsetY=stream.readShort();
								feature.spawnDelay=stream.readShort();
								feature.kind=stream.readByte();
								feature.damage=stream.readShort();
								feature.healing=stream.readShort();
								feature.flag=stream.readByte();
							}
							if(prop == null)
								prop = new Unit();
							prop.level = slot;
							prop.levelValue = id;
							prop.name = name;
							prop.intro = description;
							prop.mode = kind;
							prop.cost = grade;
							prop.unitId = price;
							prop.xpValue = stack;
							prop.spriteOffset = count;
							prop.colorR = bind;
							prop.rank2 = quality;
							prop.posY = durability;
							prop.maxLevel = enhance;
							prop.slot = star;
							prop.description = owner;
							prop.active = refine;
							prop.updateImage();

							v.addElement(prop);
						}
						stream.close();
						ScreenManager.pushScreen(new ItemListPanel(names, v));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Shows another player's items in a scrollable grid with close, detail and reset buttons;
		 * the picker sets selectedItem and the detail and reset buttons read it.
		 */
		public class ItemListPanel extends Screen2{

			public Unit selectedItem;
			/**
			 * Taken from the packet's leading string and put into the detail and reset commands.
			 */
			public String ownerName;
			public ItemPanel panel;

			public ItemListPanel(String names,Vector v) {
				this.ownerName = names;
				// Centred on screen, with 480 passed as its width.
				ItemPanel panel = this.panel = new ItemPanel(GameCanvas.screenWidth>>1,GameCanvas.screenHeight>>1,480,3);
				// The grid is 40 narrower and 104 shorter than the panel's inner size.
				GridScrollPanel pannel = new ItemPicker(panel.width3-40,panel.height3-104);
				panel.addButton(new FrameButton() {

					@Override
					public void action() {
						SoundEffects.play((byte) 3,1);
						ScreenManager.removeScreen(ItemListPanel.this);
					}

					@Override
					public GameImage createIcon() {
						return loadImage("word_close.png", 7);
					}
				});
				panel.addButton(new FrameButton() {

					@Override
					public void action() {
						SoundEffects.play((byte) 4,1);
						// Sends a text command with the owner name and the selected item's
						// levelValue, which holds the id read from the packet; with no selection
						// the button only plays its sound.
						if(ItemListPanel.this.selectedItem!=null)
						{
							new GameMenu().handleCommand("查看物品详细信息 "+ItemListPanel.this.ownerName+" "+ItemListPanel.this.selectedItem.levelValue);
						}
					}

					@Override
					public GameImage createIcon() {
						return loadImage("word_detailed.png", 7);
					}
				});


				// The reset button reads selectedItem and ownerName from this panel when its
				// dialog is confirmed.
				panel.addButton(new ResetItemAction(this,ItemListHandler.this));

				// Each item is wrapped in a PropCell and added in the packet's order.
				for (int i = 0; i < v.size(); i++) {
					Unit pr = (Unit) v.elementAt(i);
					PropCell cell = new PropCell();
					cell.bindProp(pr);
					pannel.addChild(cell);
				}
				panel.footerWidget = pannel;

			}

			@Override
			public void onPaint(BitmapGraphics g) {
				panel.paint(g);
			}

			@Override
			public void onPointerPressed(int x, int y) {
				panel.pointerPressed(x, y);
			}

			@Override
			public void onPointerReleased(int x, int y) {
				panel.pointerReleased(x, y);
			}

			@Override
			public void onPointerDragged(int x, int y) {
				panel.pointerDragged(x, y);
			}


			/**
			 * Grid with 8 between columns and 24 between rows.
			 */
			public class ItemPicker extends SelectableItemPanel {

				public ItemPicker(int width, int height) {
					super(width, height);
					this.columnGap = 8;
					this.rowGap = 24;
				}

				@Override
				public void onItemSelected(PropShellConnect cell) {
					// Selecting an empty cell leaves the previous selection in place.
					if(cell!=null&&cell.getProp()!=null)
					{
						ItemListPanel.this.selectedItem = cell.getProp();
					}
				}

			}

		}

	}



	/**
	 * 挑战邀请
	 */
	public class ChallengeHandler implements NetReply{

		/**
		 * Key 66: sub-command 1 shows the result of our request, 2 shows an incoming challenge,
		 * and 3 reports the other player's answer.
		 */
		@Override
		public String getKey() {
			return String.valueOf(66);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				PrefixedDataInput in = new PrefixedDataInput(buffer);
				byte cmd = in.readByte();
				switch (cmd) {
				case 0x01:
					byte type = in.readByte();
					switch (type) {
					case 0:
						TipManager.getInstance().showTip(null, "已向对方发起挑战申请");
						break;
					case 1:
						TipManager.getInstance().showTip(null, "对方不在线");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "对方不在身边");
						break;
					case 3:
						TipManager.getInstance().showTip(null, "对方不在空闲状态");
						break;
					case 4:
						TipManager.getInstance().showTip(null, "对方正在队伍中且不是队长");
						break;
					}
					break;
				case 0x02:
					int roleCode = in.readInt();
					// Only a challenger present in playersById gets the prompt; otherwise a tip is
					// shown.
					RoleSprite roleSprite = (RoleSprite) SceneController.playersById.get(String.valueOf(roleCode));
					if (roleSprite != null) {
						ScreenManager.pushScreen(new ChallengePanel(roleSprite));
					} else {
						TipManager.getInstance().showTip(null, "挑战对象不存在");
					}
					break;
				case 0x03:
					byte success = in.readByte();
					// On acceptance the role code is read and sent back alone in a packet of type
					// -125; any other value shows the refusal tip.
					if (success == 0) {
						roleCode = in.readInt();
						try {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							DataOutputStream dos = new PrefixedDataOutput(os);
							dos.writeInt(roleCode);
							byte[] data = os.toByteArray();
							GameMain.engineBridge.sendPacket((byte) -125, data);
							os.close();
							dos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						TipManager.getInstance().showTip(null, "对方拒绝了你的挑战");
					}
					break;
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Yes/no prompt for an incoming challenge; both buttons close the screen first and then
		 * send the answer.
		 */
		public class ChallengePanel extends PanelScreen{
			public RoleSprite target;
			public ChallengePanel(RoleSprite target) {
				this.target = target;
				layoutFirstAt(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
			}
			/**
			 * Sends sub-command 3, the answer (0 accept, 1 refuse) and the challenger's role code
			 * under type 66.
			 */
			public final void sendAnswer(int i)
			{
				try {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					DataOutputStream dos = new PrefixedDataOutput(os);
					dos.writeByte(0x03);
					dos.writeByte(i);
					dos.writeInt(target.roleCode);
					byte[] data = os.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 66, data);
					os.close();
					dos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void cancel() {
				ScreenManager.removeScreen(this);
				sendAnswer(1);
			}

			@Override
			public void confirm() {
				ScreenManager.removeScreen(this);
				sendAnswer(0);
			}

			@Override
			public String getMessage() {
				// The challenger's name is coloured by the hex colour for jobIcon, then the colour
				// is reset to white before the level.
				return TextUtil.newStringBuffer("玩家『")
						.append(TextUtil.newStringBuilder('\u00a4').append(ResourceHelper.getHexColorById(target.jobIcon)).toString())
						.append(target.name)
						.append("\u00a4ffffff")
						.append("[等级."+target.level+"]』")
						.append("向你发起挑战，是否接受？")
						.toString();

			}

		}

	}

	/**
	 * 好友邀请
	 */
	public class FriendRequestHandler implements NetReply{

		/**
		 * Key 160: sub-command 1 shows the result of our request, 2 shows an incoming friend
		 * request, and 3 reports the other player's answer.
		 */
		@Override
		public String getKey() {
			return String.valueOf(160);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				PrefixedDataInput in = new PrefixedDataInput(buffer);
				byte cmd = in.readByte();
				switch (cmd) {
				case 0x01:
					byte type = in.readByte();
					switch (type) {
					case 0:
						TipManager.getInstance().showTip(null, "发送请求成功，等待对方响应。");
						break;
					case 1:
						TipManager.getInstance().showTip(null, "对象不在线！");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "你的好友列表已达上限！");
						break;
					case 3:
						TipManager.getInstance().showTip(null, "对方好友列表已达上限！");
						break;
					case 4:
						TipManager.getInstance().showTip(null, "对方已经是好友了！");
						break;
					case 5:
						TipManager.getInstance().showTip(null, "对方不在空闲状态！");
						break;
					case 6:
						TipManager.getInstance().showTip(null, "对方好友功能尚未开启！");
						break;
					}
					break;
				case 0x02:
					// The first id is read but not used; the panel keeps targetId.
					int id = in.readInt();
					int targetId = in.readInt();
					String targetName = in.readUTF();
					byte level = in.readByte();
					ScreenManager.pushScreen(new FriendRequestPanel(id, targetId, targetName, level));
					break;
				case 0x03:
					byte success = in.readByte();
					// On acceptance the user name is read and sent alone in a packet of type -15
					// before the success tip; any other value shows the refusal tip.
					if (success == 0) {
						String userName = in.readUTF();
						try {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							DataOutputStream dos = new PrefixedDataOutput(os);
							dos.writeUTF(userName);
							byte[] data = os.toByteArray();
							GameMain.engineBridge.sendPacket((byte) -15, data);
							os.close();
							dos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						TipManager.getInstance().showTip(null, "添加好友成功");
					} else {
						TipManager.getInstance().showTip(null, "对方拒绝了你的好友申请");
					}
					break;
				}

				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Yes/no prompt for an incoming friend request; both buttons close the screen and then
		 * answer with the requester's name, not their id.
		 */
		public class FriendRequestPanel extends PanelScreen{

			public int playerId;
			public String playerName;
			public byte level;

			public FriendRequestPanel(int id, int targetId,String name,byte level) {
				this.playerId = targetId;
				this.playerName = name;
				this.level = level;
				layoutFirstAt(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
			}

			/**
			 * Sends sub-command 3, the answer (0 accept, 1 refuse) and the player name under type
			 * -96.
			 */
			public final void sendAnswer(int i)
			{
				try {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					DataOutputStream dos = new PrefixedDataOutput(os);
					dos.writeByte(0x03);
					dos.writeByte(i);
					dos.writeUTF(playerName);
					byte[] data = os.toByteArray();
					GameMain.engineBridge.sendPacket((byte) -96, data);
					os.close();
					dos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void cancel() {
				ScreenManager.removeScreen(this);
				sendAnswer(1);
			}

			@Override
			public void confirm() {
				ScreenManager.removeScreen(this);
				sendAnswer(0);
			}

			@Override
			public String getMessage() {
				// The name is coloured with getHexColorById applied to playerId, then the colour
				// is reset to white.
				return TextUtil.newStringBuffer("玩家『")
						.append(TextUtil.newStringBuilder('\u00a4').append(ResourceHelper.getHexColorById(playerId)).toString())
						.append(playerName)
						.append("\u00a4ffffff")
						.append("[等级."+level+"]』")
						.append("申请成为你的好友，是否接受？")
						.toString();

			}

		}

	}

	/**
	 * 玩家信息
	 */
	public class PlayerInfoHandler implements NetReply{

		/**
		 * Key 201: reads a long fixed-order stats record for a player and opens SoulConvertView
		 * with it and the header type, id and name.
		 */
		@Override
		public String getKey() {
			return String.valueOf(201);
		}

		@Override
		public void readData(ByteArrayInputStream buffer) {
			try {
				PrefixedDataInput in = new PrefixedDataInput(buffer);
				byte type = in.readByte();
				int id = in.readInt();
				String name = in.readUTF();
				PlayerStats playerStats = new PlayerStats();
				playerStats.id = in.readInt();
				playerStats.maxHp = in.readInt();
				playerStats.name = in.readUTF();
				byte equipNum = in.readByte();
				// The count is a signed byte, so a negative value throws when the array is made
				// and the catch skips the screen.
				int[] equipIds = new  int[equipNum];
				for (int i = 0; i < equipIds.length; i++) {
					equipIds[i] = in.readInt();
				}
				playerStats.values = equipIds;
				playerStats.strength = in.readShort();
				playerStats.agility = in.readShort();
				playerStats.vitality = in.readShort();
				playerStats.intellect = in.readShort();
				playerStats.dexterity = in.readShort();
				playerStats.wisdom = in.readShort();
				playerStats.label = in.readUTF();
				String profession = in.readUTF();
				playerStats.type = ResourceHelper.professionNameToId(profession);
				playerStats.quality = in.readByte();
				playerStats.grade = in.readByte();
				playerStats.weight = in.readInt();
				playerStats.volume = in.readInt();
				playerStats.attack = in.readShort();
				playerStats.defense = in.readShort();
				playerStats.baseStrength = in.readShort();
				playerStats.baseAgility = in.readShort();
				playerStats.baseIntellect = in.readShort();
				playerStats.baseVitality = in.readShort();
				playerStats.baseSpirit = in.readShort();
				playerStats.baseLuck = in.readShort();
				playerStats.hpBonus = in.readShort();
				playerStats.mpBonus = in.readShort();
				playerStats.dodgeBonus = in.readShort();
				// These values arrive as ints but are cut to short, so 70000 is stored as 4464.
				playerStats.critBonus = (short) in.readInt();
				playerStats.fireRes = (short) in.readInt();
				playerStats.waterRes = (short) in.readInt();
				playerStats.windRes = (short) in.readInt();
				playerStats.earthRes = (short) in.readInt();
				playerStats.holyRes = (short) in.readInt();
				playerStats.darkRes = (short) in.readInt();
				playerStats.poisonRes = (short) in.readInt();
				playerStats.stunRes = (short) in.readInt();
				byte skillNum = in.readByte();
				for (int i = 0; i < skillNum; i++) {
					ItemAttribute fp = new ItemAttribute();
					fp.id = in.readShort();
					fp.value = in.readUTF();
					fp.kind = in.readByte();
					fp.cost = in.readShort();
					fp.rank = in.readByte();
					// Each attribute's weight is set to 1 here; the packet does not carry it.
					fp.weight = 1;
					playerStats.skills.addElement(fp);
				}

				playerStats.baseArmor = in.readShort();
				playerStats.baseResist = in.readShort();
				playerStats.baseCrit = in.readShort();
				playerStats.baseDodge = in.readShort();
				playerStats.baseSpeed = in.readShort();
				playerStats.baseHit = in.readShort();
				playerStats.level = in.readByte();
				playerStats.reqLevel = in.readInt();
				playerStats.reqStrength = in.readInt();
				playerStats.reqAgility = in.readInt();
				playerStats.reqIntellect = in.readInt();

				in.close();

				// Pushed only after every field is read, so a short or broken packet opens
				// nothing.
				ScreenManager.pushScreen(new SoulConvertView(playerStats, type, id, name));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


}
