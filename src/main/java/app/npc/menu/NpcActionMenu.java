/*
 * Builds one selectable item of an NPC or player action menu and runs the action behind it. The
 * constructor maps a numeric function id to one inner NpcFunctionConnect implementation. That
 * object supplies the icon and caption images, performs the action and releases its images. paint
 * draws the item, which bobs vertically after a depth-based delay, and action() passes straight to
 * the chosen function. Some functions only open a screen. Others serialise the target's roleCode
 * into a packet for GameMain.engineBridge and register a NetReply under the packet's key string;
 * the reply removes itself from handlers once it has read a result.
 */
package app.npc.menu;

import app.avatar.edit.BlessingScreen;
import app.bank.storage.BankScreen;
import app.dailytask.DailyTaskView;
import app.exchange.ui.ExchangeController;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.minimap.TeamHud;
import app.reward.ReincarnationScreen;
import app.reward.ShopPanel;
import app.reward.SkillScreen;
import app.screen.InputScene;
import app.screen.PanelScreen;
import app.screen.StatusScreen;
import app.shop.bar.ShopScreen2;
import app.sprite2.GameReset;
import app.tower.reward.TowerPanel;
import app.ui.immolate.screen.ImmolateMainScreen;
import app.util.TextUtil;
import battle2.BattleScene;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.UiHelper;
import menu.list.function.NpcFunctionConnect;
import netPack.NetReply;
import game.GameCanvas;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NpcActionMenu extends NpcMenuBase{
	/**
	 * Chosen once in the constructor and never replaced. Every implementation is a non-static
	 * inner class, so it reads npc, talkable and mapView from this item when it acts.
	 */
	public NpcFunctionConnect function;
	/**
	 * Set to depth*3 in the constructor, so deeper items wait longer before they start bobbing.
	 */
	public int stepLimit;//动画时间控制
	/**
	 * Counts paint calls from 0 up to stepLimit; bobbing starts only once it reaches stepLimit.
	 */
	public byte stepCounter;//动画时间控制
	/**
	 * Pixel offsets added to posY in paint. They rise from 0 to 4 and fall back to 1, so wrapping
	 * to index 0 continues the loop without a jump.
	 */
	public byte[] bobOffsets = {0,1,2,3,4,4,3,2,1};//动画浮动
	/**
	 * Stays within 0..8, the valid indexes of bobOffsets, because paint wraps it to 0 after the
	 * last entry.
	 */
	public byte bobIndex;//动画索引
	/**
	 * Paced so that bobIndex advances only when this counter is a multiple of 3. Each offset
	 * therefore shows for three paints, and a full nine-step cycle takes 27 paints.
	 */
	public byte frameCounter;
	public int posZ;
	public int posY;
	/**
	 * Base coordinates set by setPosition. paint adds the current bob offset to the Y value only;
	 * X and Z are used unchanged.
	 */
	public int posX;
	
    /**
     * The target of every action. Its roleCode is the payload of most packets, and its name is
     * used by the friend and private-chat functions.
     */
    public RoleSprite npc;
    /**
     * Read only by NpcDialogueFunction. When it is true, the revive-point bind question is asked
     * before the dialogue request is sent.
     */
    public boolean talkable;
    /**
     * Passed on only by NpcRestoreFunction, to the StatusScreen it opens.
     */
    public SceneController mapView;

	public NpcActionMenu(SceneController view, RoleSprite sprite, int funId, int x, int y, int z, int depth,
			boolean canTalk) {
		super(x, y, z);
		// funId must match one of the listed cases. Values such as 4, 7 or 17 leave function null,
		// and the getIcon call below then throws a NullPointerException.
		switch (funId) {
		case 0:
			function=new NpcDialogueFunction();
			break;
			
		case 1:
			function=new NpcSkillFunction();
			break;
			
		case 2:
			function=new NpcFrontFunction();
			break;
			
		case 3:
			function=new NpcShopFunction();
			break;
			
		case 5:
			function=new NpcBlackMarketFunction();
			break;
			
		case 6:
			function=new NpcBankFunction();
			break;
			
		case 8:
			function=new NpcCureFunction();
			break;
			
		case 9:
			function=new NpcRestoreFunction();
			break;
			
		case 10:
			function=new NpcViewFunction();
			break;
			
		case 11:
			function=new NpcPrivateChatFunction();
			break;
			
		case 12:
			function=new NpcTradeFunction();
			break;
			
		case 13:
			function=new NpcTeamFunction();
			break;
			
		case 14:
			function=new NpcChallengeFunction();
			break;
			
		case 15:
			function=new NpcFriendFunction();
			break;
			
		case 16:
			function=new NpcBondFunction();
			break;
		
		case 21:
			function=new NpcQuestSubmitFunction();
			break;
			
		case 25:
			function=new NpcReturnFunction();
			break;
			
		case 26:
			function=new NpcResetFunction();
			break;
			
		case 27:
			function=new NpcQuestFunction();
			break;
			
		case 28:
			function=new NpcPromoteFunction();
			break;
			
		case 29:
			function=new NpcTaFunction();
			break;
			
		case 31:
			function=new NpcRobFunction();
			break;
			
		case 32:
			function=new NpcWatchFunction();
			break;
			
		}
		
		// Both images are acquired once, here. release() must run later so that function.clear()
		// hands back the same two names.
		this.icon=function.getIcon();
		this.word=function.getWord();
		
		// For example, a depth of 2 gives stepLimit 6, so the item stays still for its first six
		// paints.
		this.stepLimit=depth*3;
		this.npc=sprite;
		this.talkable=canTalk;
		this.mapView=view;
	}
	/**
	 * Sends the target's roleCode as packet 116. It then registers a QueueStreamReply created from
	 * BattleScene.statusHandler under whatever key that reply reports.
	 */
	public class NpcWatchFunction implements NpcFunctionConnect{

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			try {
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				PrefixedDataOutput os=new PrefixedDataOutput(bo);
				os.writeInt(npc.roleCode);
				byte[] data=bo.toByteArray();
				
				os.close();
				bo.close();
				GameMain.engineBridge.sendPacket((byte) 116, data);
				
				// In this function the packet is sent before the reply handler is put into
				// handlers. The Rob, Bond and Challenge functions register their handler first.
				NetReply reply=BattleScene.statusHandler.new QueueStreamReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		@Override
		public void clear() {
			// Releases exactly the two names acquired by getIcon and getWord. NpcChallengeFunction
			// also acquires d_icon_tiaozhan.png, so each instance must release only its own
			// acquisition.
			ImageCache.releaseImage("d_icon_tiaozhan.png", 35);
			ImageCache.releaseImage("d_guanzhan.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_tiaozhan.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_guanzhan.png", 35);
		}

	}
	/**
	 * Asks for confirmation before sending anything. The server's answer to packet 131 is read by
	 * RobberResultReply.
	 */
	public class NpcRobFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			// Local dialog class centred on the screen; it captures npc through the enclosing menu
			// item.
			class GuardAttackDialog extends PanelScreen{
				public GuardAttackDialog() {
					super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				}

				@Override
				public void cancel() {
					ScreenManager.removeScreen(this);
				}

				@Override
				public void confirm() {
					ScreenManager.removeScreen(this);
					try {
						// The reply is registered before packet 131 goes out, so a handler is
						// already in place when the answer arrives.
						NetReply reply=new RobberResultReply();
						GameMain.engineBridge.handlers.put(reply.getKey(), reply);
						
						ByteArrayOutputStream bo=new ByteArrayOutputStream();
						PrefixedDataOutput os=new PrefixedDataOutput(bo);
						os.writeInt(npc.roleCode);
						byte[] data=bo.toByteArray();
						
						os.close();
						bo.close();
						
						GameMain.engineBridge.sendPacket((byte) 131, data);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

				@Override
				public String getMessage() {
					return "攻击守卫会增加你的¤ff0000邪恶值¤ffffff，确定要攻击守卫吗？";
				}

				
			}
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			// pushScreen(null) is issued before the confirmation dialog is pushed, following the
			// same order the other functions use before opening their screens.
			ScreenManager.pushScreen(new GuardAttackDialog());
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_robber.png", 35);
			ImageCache.releaseImage("d_tiaozhan.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_robber.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_tiaozhan.png", 35);
		}
		/**
		 * Uses key "131", the same key as ChallengeResultReply. Whichever of the two was put into
		 * handlers last is the one that receives the answer.
		 */
		public class RobberResultReply implements NetReply{

			@Override
			public String getKey() {
				return String.valueOf(131);
			}

			@Override
			public void readData(ByteArrayInputStream bin) {
				try {
					PrefixedDataInput is=new PrefixedDataInput(bin);
					
					byte result=is.readByte();
					
					// Result codes 1 to 5 each show a tip. Any other value, including 0, shows
					// nothing and falls through to removal.
					switch (result) {
					case 1://对象不存在
						TipManager.getInstance().showTip(null, "对象不存在！");
						break;
						
					case 2://对象功能没开启
						TipManager.getInstance().showTip(null, "对象功能没开启！");
						break;
						
					case 3://对象不在身边
						TipManager.getInstance().showTip(null, "对象不在身边！");
						break;
						
					case 4://对象不在空闲状态
						TipManager.getInstance().showTip(null, "对象不在空闲状态！");
						break;
						
					case 5://当前不能挑战
						TipManager.getInstance().showTip(null, "当前不能挑战！");
						break;

					default:
						break;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// The handler is removed after the try/catch, so it is dropped even when the read
				// throws. Each registration handles exactly one answer.
				GameMain.engineBridge.handlers.remove(String.valueOf(131));
			}
		}
		
	}
	/**
	 * Opens TowerPanel for this NPC's roleCode with a second argument of 0; no packet is sent
	 * here.
	 */
	public class NpcTaFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			
			ScreenManager.pushScreen(new TowerPanel(npc.roleCode, 0));
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_ta.png", 35);
			ImageCache.releaseImage("d_ta.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_ta.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_ta.png", 35);
		}

	}
	/**
	 * Opens ReincarnationScreen without passing any NPC data.
	 */
	public class NpcPromoteFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			ScreenManager.pushScreen(new ReincarnationScreen());
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_zhuansheng.png", 35);
			ImageCache.releaseImage("d_zhuansheng.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_zhuansheng.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_zhuansheng.png", 35);
		}

	}
	/**
	 * Gated on the player's level before the daily task screen opens.
	 */
	public class NpcQuestFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			// A level of 14 shows the tip and returns without opening DailyTaskView; level 15 or
			// higher proceeds.
			if (BattleScene.gameData.level<15) {
				TipManager.getInstance().showTip(null, "接取每日任务人物等级需大于15级");
				return;
			}
			ScreenManager.pushScreen(new DailyTaskView());
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_renwu.png", 35);
			ImageCache.releaseImage("d_renwu.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_renwu.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_renwu.png", 35);
		}

	}
	/**
	 * Opens BlessingScreen; nothing about the target NPC is passed to it.
	 */
	public class NpcResetFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			
			ScreenManager.pushScreen(new BlessingScreen());
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_chongsu.png", 35);
			ImageCache.releaseImage("d_chongsu.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_chongsu.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_chongsu.png", 35);
		}

	}
	/**
	 * Opens ShopPanel with the argument 8; npc is not used.
	 */
	public class NpcReturnFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			ScreenManager.pushScreen(new ShopPanel(8));
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_huilu.png", 35);
			ImageCache.releaseImage("d_huilu.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_huilu.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_huilu.png", 35);
		}

	}
	/**
	 * Sends the target's roleCode as packet 212. PkResultReply reports refusals through TeamHud
	 * system text rather than through tips.
	 */
	public class NpcBondFunction implements NpcFunctionConnect {
		/**
		 * Maps reason codes 1 to 9 to system messages shown with an empty sender. Unknown codes
		 * show nothing.
		 */
		public class PkResultReply implements NetReply{

			@Override
			public String getKey() {
				return String.valueOf(212);
			}

			@Override
			public void readData(ByteArrayInputStream bin) {
				DataInputStream os=new PrefixedDataInput(bin);
				try {
					byte reason=os.readByte();
					
					switch (reason) {
					case 1://对方不存在
						TeamHud.sharedBadge.addSystemText("", "对方不存在。");
						break;
						
					case 2://对方PK功能未开启
						TeamHud.sharedBadge.addSystemText("", "对方PK功能未开启。");
						break;
						
					case 3://对象不在身边
						TeamHud.sharedBadge.addSystemText("", "对象不在身边。");
						break;
						
					case 4://对象不在空闲状态
						TeamHud.sharedBadge.addSystemText("", "对象不在空闲状态。");
						break;

					case 5://队员不能PK
						TeamHud.sharedBadge.addSystemText("", "队员不能PK！");
						break;
						
					case 6://对象在保护时间内
						TeamHud.sharedBadge.addSystemText("", "对象在保护时间内！");
						break;
						
					case 7://对象爵位等级不够
						TeamHud.sharedBadge.addSystemText("", "对象爵位等级不够！");
						break;
						
					case 8://附近有守卫
						TeamHud.sharedBadge.addSystemText("", "这附近守卫森严，还是出城再说吧！");
						break;
						
					case 9://骑士爵位开启PK
						TeamHud.sharedBadge.addSystemText("", "骑士爵位以上才能开启此功能！");
						break;

					default:
						break;
					}
					// Removal sits inside the try block, so it happens only after the reason byte
					// has been read.
					GameMain.engineBridge.handlers.remove(getKey());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			try {
				// The handler is put into handlers before the packet is sent, the same order
				// RobberResultReply uses.
				NetReply reply=new PkResultReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				DataOutputStream os=new PrefixedDataOutput(bo);
				try {
					os.writeInt(npc.roleCode);
				} catch (Exception e) {
				}
				byte[] data=bo.toByteArray();
				
				GameMain.engineBridge.sendPacket((byte) 212, data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_jielui.png", 35);
			ImageCache.releaseImage("d_jielui.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_jielui.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_jielui.png", 35);
		}

	}
	/**
	 * Sends packet 160 with a leading byte 1 followed by the target's name in writeUTF form. No
	 * reply handler is registered here.
	 */
	public class NpcFriendFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			
			try {
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				PrefixedDataOutput os=new PrefixedDataOutput(bo);
				os.writeByte(1);
				os.writeUTF(npc.name);
				
				try {
					byte[] data=bo.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 160, data);
					bo.close();
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_haoyou.png", 35);
			ImageCache.releaseImage("d_haoyou.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_haoyou.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_haoyou.png", 35);
		}

	}
	/**
	 * Has two request paths, chosen by the target's roleType.
	 */
	public class NpcChallengeFunction implements NpcFunctionConnect {
		/**
		 * Same key, codes and removal rule as RobberResultReply. Only code 4's tip wording
		 * differs.
		 */
		public class ChallengeResultReply implements NetReply{

			@Override
			public String getKey() {
				return String.valueOf(131);
			}

			@Override
			public void readData(ByteArrayInputStream bin) {
				try {
					PrefixedDataInput is=new PrefixedDataInput(bin);
					
					byte result=is.readByte();
					
					switch (result) {
					case 1://对象不存在
						TipManager.getInstance().showTip(null, "对象不存在！");
						break;
						
					case 2://对象功能没开启
						TipManager.getInstance().showTip(null, "对象功能没开启！");
						break;
						
					case 3://对象不在身边
						TipManager.getInstance().showTip(null, "对象不在身边！");
						break;
						
					case 4://对象不在空闲状态
						TipManager.getInstance().showTip(null, "对象不在空闲！");
						break;
						
					case 5://当前不能挑战
						TipManager.getInstance().showTip(null, "当前不能挑战！");
						break;

					default:
						break;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				GameMain.engineBridge.handlers.remove(String.valueOf(131));
			}
		}
		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			
			// A non-zero roleType sends packet 131 and registers ChallengeResultReply for the
			// answer.
			if (((short)npc.roleType)!=0) {
				try {
					NetReply reply=new ChallengeResultReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					
					ByteArrayOutputStream bo=new ByteArrayOutputStream();
					DataOutputStream os=new PrefixedDataOutput(bo);
					os.writeInt(npc.roleCode);
					byte[] data=bo.toByteArray();
					
					os.close();
					bo.close();
					
					GameMain.engineBridge.sendPacket((byte) 131, data);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				return;
			}
			
			// When roleType is 0, packet 66 is sent with a byte 1 before the roleCode, and no
			// handler is registered for the answer.
			try {
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				DataOutputStream os=new PrefixedDataOutput(bo);
				os.writeByte(1);
				os.writeInt(npc.roleCode);
				
				try {
					byte[] data=bo.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 66, data);
					bo.close();
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_tiaozhan.png", 35);
			ImageCache.releaseImage("d_tiaozhan.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_tiaozhan.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_tiaozhan.png", 35);
		}

	}
	/**
	 * Runs several checks in order: distance, then squads, then competition mode. Only when all of
	 * them pass is team request packet 80 sent.
	 */
	public class NpcTeamFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			// The row gap and both columns go to TextUtil.distanceOffset, and the returned value
			// is compared with 3.
			int dis=Math.abs(npc.row-BattleScene.gameData.row);
			int distance=TextUtil.distanceOffset(npc.col, BattleScene.gameData.col, dis);
			// A result of 3 still passes; a result of 4 shows the too-far dialog and stops.
			if (distance>3) {
				ScreenManager.pushScreen(null);
				GameReset.showDialog("距离太远", 0);
				return;
			}
			
			boolean conform=true;
			// A player already in a squad is always refused. A target without a squad passes
			// straight to the competition check.
			if (BattleScene.gameData.squad!=null) {
				ScreenManager.pushScreen(null);
				GameReset.showDialog("你已经组队", 0);
				return;
			}else if (npc.squad==null){
				// target is not in a squad: nothing to check
			}else if (npc.squad.size()<5) {
				// For a target squad under five members, any member whose dir is 4 or 6 blocks the
				// request. The loop stops at the first such member.
				for (byte i = 0; i < npc.squad.size(); i++) {
					if (npc.squad.getMember(i).dir==4
							||npc.squad.getMember(i).dir==6) {
						conform=false;
						GameReset.showDialog("当前不能组队！", 0);
						break;
					}
				}
			}else {
				// A target squad of five or more is refused without showing any dialog.
				conform=false;
			}
			if (!conform) {
				ScreenManager.pushScreen(null);
				return;
			}
			
			// While the side panel reports it is running, the player must first agree to leave
			// competition mode through CompetitionLeaveDialog.
			if (TeamHud.sidePanel.running) {
				ScreenManager.pushScreen(new CompetitionLeaveDialog());
				return;
			}
			
			// Only reached when every check has passed; pushScreen(null) follows the send.
			try {
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				DataOutputStream os=new PrefixedDataOutput(bo);
				try {
					os.writeInt(npc.roleCode);
				} catch (Exception e) {
				}
				byte[] data=bo.toByteArray();
				
				GameMain.engineBridge.sendPacket((byte) 80, data);
				ScreenManager.pushScreen(null);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_zudui.png", 35);
			ImageCache.releaseImage("d_zudui.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_zudui.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_zudui.png", 35);
		}
		/**
		 * Confirmation shown when a team request would end competition mode.
		 */
		public class CompetitionLeaveDialog extends PanelScreen{

			public CompetitionLeaveDialog() {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			public void cancel() {
				SoundEffects.play((byte) 3, 1);
				
				// Cancel sends nothing and calls pushScreen(null) twice.
				ScreenManager.pushScreen(null);
				ScreenManager.pushScreen(null);
			}

			@Override
			public void confirm() {
				// Confirm sends the same packet-80 team request, registers CompetitionLeaveReply
				// for key 240, and then sends command -16.
				SoundEffects.play((byte) 4, 1);
				
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				DataOutputStream ds=new PrefixedDataOutput(bo);
				try {
					ds.writeInt(npc.roleCode);
					
					byte[] data=bo.toByteArray();
					GameMain.engineBridge.sendPacket((byte) 80, data);
					
					NetReply reply=new CompetitionLeaveReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					
					GameMain.engineBridge.sendCommand((byte) -16);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ScreenManager.pushScreen(null);
				ScreenManager.pushScreen(null);
			}

			@Override
			public String getMessage() {
				return "您当前在竞技模式，组队将退出竞技模式,是否退出？";
			}
			/**
			 * One-shot handler for key 240. It removes itself after the try/catch, so it is
			 * dropped whether or not the read succeeds.
			 */
			public class CompetitionLeaveReply implements NetReply{

				@Override
				public String getKey() {
					return String.valueOf(240);
				}

				@Override
				public void readData(ByteArrayInputStream bin) {
					try {
						DataInputStream ds=new PrefixedDataInput(bin);
						
						byte result=ds.readByte();
						
						// A result of 0 means the player left the match, and the side panel is
						// reset. Any non-zero value only shows the not-in-queue tip.
						if (result!=0) {
							TipManager.getInstance().showTip(null, "您没有在竞技赛队列中");
						}else {
							TipManager.getInstance().showTip(null, "您已退出比赛，比赛奖励已结算，请注意查收！");
							TeamHud.sidePanel.reset();
						}
						ds.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					GameMain.engineBridge.handlers.remove(String.valueOf(240));
				}
			}
			
		}
	}
	/**
	 * Sends the target's roleCode as packet 101 and shows a loading indicator. No reply handler is
	 * registered here.
	 */
	public class NpcTradeFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			
			ByteArrayOutputStream bo=new ByteArrayOutputStream();
			DataOutputStream ds=new PrefixedDataOutput(bo);
			try {
				ds.writeInt(npc.roleCode);
				
				byte[] data=bo.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 101, data);
				UiHelper.showLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_jiaoyi.png", 35);
			ImageCache.releaseImage("d_jiaoyi.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_jiaoyi.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_jiaoyi.png", 35);
		}

	}
	/**
	 * The only function that plays no sound before acting. It opens InputScene addressed to the
	 * target's name.
	 */
	public class NpcPrivateChatFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			ScreenManager.pushScreen(null);
			ScreenManager.pushScreen(new InputScene(npc.name));
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_siliao.png", 35);
			ImageCache.releaseImage("d_siliao.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_siliao.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_siliao.png", 35);
		}

	}
	/**
	 * Plays the sound and calls pushScreen(null); it sends no packet and opens no screen.
	 */
	public class NpcViewFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_chakan.png", 35);
			ImageCache.releaseImage("d_chakan.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_chakan.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_chakan.png", 35);
		}

	}
	/**
	 * Opens StatusScreen with both the map view and the target sprite.
	 */
	public class NpcRestoreFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			
			ScreenManager.pushScreen(null);
			ScreenManager.pushScreen(new StatusScreen(mapView, npc));
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_huifu.png", 35);
			ImageCache.releaseImage("d_huifu.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_huifu.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_huifu.png", 35);
		}

	}
	/**
	 * Like NpcViewFunction, it only plays the sound and calls pushScreen(null).
	 */
	public class NpcCureFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_zhiliao.png", 35);
			ImageCache.releaseImage("d_zhiliao.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_zhiliao.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_zhiliao.png", 35);
		}

	}
	/**
	 * Opens BankScreen for this NPC's roleCode.
	 */
	public class NpcBankFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			
			ScreenManager.pushScreen(new BankScreen(npc.roleCode));
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_yinhang.png", 35);
			ImageCache.releaseImage("d_yinhang.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_yinhang.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_yinhang.png", 35);
		}

	}
	/**
	 * Opens ExchangeController; the target NPC is not passed to it.
	 */
	public class NpcBlackMarketFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			
			ScreenManager.pushScreen(new ExchangeController());
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_heishi.png", 35);
			ImageCache.releaseImage("d_heishi.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_heishi.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_heishi.png", 35);
		}

	}
	public class NpcShopFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			// The busy flag is set and the NPC's skills are refreshed before the shop screen
			// opens. NpcSkillFunction follows the same order.
			BattleScene.gameData.busy = true;
			if (null != npc) {
				npc.refreshSkill();
			}
			SoundEffects.play((byte) 4, 1);
			
			ScreenManager.pushScreen(null);
			
			ScreenManager.pushScreen(new ShopScreen2(npc.roleCode));
			
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_shangdian.png", 35);
			ImageCache.releaseImage("d_shangdian.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_shangdian.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_shangdian.png", 35);
		}

	}
	/**
	 * Sends packet 133 with the roleCode, the same payload as sendStatus(false). It skips the
	 * loading indicator and the bind packet. It shares the renwu images with NpcQuestFunction.
	 */
	public class NpcQuestSubmitFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			
			try {
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				DataOutputStream os=new PrefixedDataOutput(bo);
				os.writeInt(npc.roleCode);
				
				byte[] data=bo.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 133, data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_renwu.png", 35);
			ImageCache.releaseImage("d_renwu.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_renwu.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_renwu.png", 35);
		}

	}
	/**
	 * Opens ImmolateMainScreen for this NPC's roleCode.
	 */
	public class NpcFrontFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			SoundEffects.play((byte) 4, 1);
			ScreenManager.pushScreen(null);
			
			ScreenManager.pushScreen(new ImmolateMainScreen(npc.roleCode));
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_xianji.png", 35);
			ImageCache.releaseImage("d_xianji.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_xianji.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_xianji.png", 35);
		}

	}
	/**
	 * Marks the player busy, refreshes the NPC's skills and then opens SkillScreen for the
	 * roleCode.
	 */
	public class NpcSkillFunction implements NpcFunctionConnect {

		@Override
		public void action() {
			BattleScene.gameData.busy = true;
			if (null != npc) {
				npc.refreshSkill();
			}
			
			SoundEffects.play((byte) 4, 1);
			
			ScreenManager.pushScreen(null);
			
			ScreenManager.pushScreen(new SkillScreen(npc.roleCode));
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_jineng.png", 35);
			ImageCache.releaseImage("d_xuexi.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_jineng.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_xuexi.png", 35);
		}

	}
	public class NpcDialogueFunction implements NpcFunctionConnect {
		/**
		 * Sends packet 133 with the roleCode. The same byte array is sent again as packet -39 when
		 * bind is true.
		 */
		public final void sendStatus(boolean bind) {
			SoundEffects.play((byte) 4, 1);
			try {
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				DataOutputStream os=new PrefixedDataOutput(bo);
				os.writeInt(npc.roleCode);
				
				
				byte[] data=bo.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 133, data);
				
				// The loading indicator appears only when the NPC has an effectPlayer and the
				// player is squad-less or the leader. A null gameData also short-circuits to true.
				if ((null==BattleScene.gameData||null==BattleScene.gameData.squad)
						||BattleScene.gameData.isLeaderSquad()) {
					if (null!=npc.effectPlayer) {
						UiHelper.showLoading();
					}
				}
				// binding also reports the current point as the revive point
				if (bind) {
					GameMain.engineBridge.sendPacket((byte) -39, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void action() {
			// A talkable NPC first asks the bind question. Otherwise the request is sent at once
			// with bind set to false.
			if (talkable) {
				ScreenManager.pushScreen(new BindConfirmDialog());
			}else {
				ScreenManager.pushScreen(null);
				sendStatus(false);
			}
		}

		@Override
		public void clear() {
			ImageCache.releaseImage("d_icon_duihua.png", 35);
			ImageCache.releaseImage("d_duihua.png", 35);
		}

		@Override
		public GameImage getIcon() {
			return ImageCache.acquireImage("d_icon_duihua.png", 35);
		}

		@Override
		public GameImage getWord() {
			return ImageCache.acquireImage("d_duihua.png", 35);
		}
		/**
		 * Both buttons call pushScreen(null) twice and send the dialogue request. Only confirm
		 * also sends the revive-point packet.
		 */
		public class BindConfirmDialog extends PanelScreen{

			public BindConfirmDialog() {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			}

			@Override
			public void cancel() {
				ScreenManager.pushScreen(null);
				ScreenManager.pushScreen(null);
				sendStatus(false);
			}

			@Override
			public void confirm() {
				ScreenManager.pushScreen(null);
				ScreenManager.pushScreen(null);
				sendStatus(true);
			}

			@Override
			public String getMessage() {
				return "是否要绑定当前复活点？";
			}
			
		}
	}
	/**
	 * Sets the base position that paint uses; the bob offset is applied at draw time, not stored
	 * here.
	 */
	public void setPosition(int x, int y, int z) {
		posX=x;
		posY=y;
		posZ=z;
	}

	/**
	 * Delegates to the function chosen in the constructor, which must not be null.
	 */
	@Override
	public void action() {
		function.action();
	}

	@Override
	public void paint(BitmapGraphics g) {
		// Waits stepLimit paints first. After that, bobIndex advances once every three paints and
		// wraps from 8 back to 0.
		if (stepCounter<stepLimit) {
			stepCounter++;
		}else {
			if (frameCounter%3==0) {
				frameCounter=0;
				if (bobIndex<bobOffsets.length - 1) {
					bobIndex++;
				}else {
					bobIndex=0;
				}
			}
			frameCounter++;
		}
		
		// The frame and this item are moved to the same offset position, so the drawn frame and
		// the item's own position stay in step with the bob.
		frame.position(posX, posY+bobOffsets[bobIndex], posZ);
		position(posX, posY+bobOffsets[bobIndex], posZ);
		frame.paint(g);
		
		// The icon is drawn 46 pixels below the frame top and 2 pixels left of its middle. The
		// caption image is drawn 78 pixels below the top. Either image is skipped when it is null.
		GameImage item0 = icon;
		if (null != item0) {
			g.drawImageAnchored(item0, frame.getMiddleX() - 2,
					frame.getTop() + 46,
					3);
		}
		
		item0 = word;
		if (null != item0) {
			g.drawImageAnchored(item0, frame.getMiddleX(),
					frame.getTop() + 78,
					3);
		}
	}

	/**
	 * Returns the function's images through clear() when a function exists, then releases the
	 * frame.
	 */
	public void release() {
		if (null!=this.function) {
			this.function.clear();
		}
		frame.release();
	}

}
