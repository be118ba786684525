/*
 * Runs the lobby's role list screen. On entry it slides in from the right while pushing the
 * previous module left, and asks the server for the role list once. It then shows the roles two at
 * a time in a carousel with arrow buttons. The state byte drives run(): 1 slides in and then
 * unlocks input, 2 waits on the carousel, and 3 hands movement to the ModuleMover on exit. Replies
 * arrive through handlers registered by string key in GameMain.engineBridge.handlers, and each
 * handler removes itself once its reply is read. Role cards also start a name check and rename
 * exchange whose replies may open an input dialog or enter a fresh RoleCreateModule.
 */
package app.ui.role;

import A.begin.module.BeginModule;

import AndroidInput.InputAction;

import HD.connect.EventConnect;

import app.lobby.MainScene;
import app.lobby.RoleCreateScreen;
import model.character.CharacterInfo;
import app.menu.AccountButton;
import app.menu.BackButton;
import app.menu.HelpButton;
import app.menu.MergeButton;
import game.role.create.RoleCard;
import app.resources.BaseButton;
import app.resources.ItemInfo;
import app.resources.ModuleMover;
import ui.input.InputDialog;
import ui.button.ActionButton;
import game.effect2.TipManager;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import ui.frame.Widget;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.loading.WordFilter;
import game.battle2.BattleScene;
import game.sound.SoundEffects;
import ysj.main.GameActivity;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

/**
 * 显示所有角色的界面
 */
public class RoleCreateModule implements BeginModule {

	/**
	 * The module this one replaced; run() shifts it left during the slide-in and removes it from
	 * the context once the slide ends.
	 */
	public BeginModule prevModule;// 上一个模块

	/**
	 * 主控制器
	 */
	public MainScene context;

	/** 模块转移踪迹 */
	public ModuleMover pageBar;

	/** 模块转移当前坐标 */
	public int scrollX;

	/**
	 * Sets up the top bar buttons and the carousel only; enter() must still be called to start the
	 * slide-in and register the module with the context.
	 */
	public RoleCreateModule(MainScene context) {
		this.context = context;
		// 获取按钮拉开的距离
		int extendSize = MainScene.lowResolution ? 45 : 0;
		// Space left after the 88-pixel bar, the optional 45-pixel low-resolution gap and the
		// 449-pixel carousel area, split between top and bottom. For a 720-pixel screen at normal
		// resolution, (720 - 88 - 0 - 449) / 2 = 91, so cardWidth is 179. In low resolution it is
		// (720 - 88 - 45 - 449) / 2 = 69, giving 157. With no space left the width falls back to
		// 88.
		int pageBarH = (GameCanvas.screenHeight - 88 - extendSize - 449) / 2;
		if (pageBarH > 0) {
			cardWidth = pageBarH + 88;
		} else {
			cardWidth = 88;
		}
		// The item list belongs to the shared context, so buttons added by earlier modules are
		// cleared before this screen's four are added.
		context.itemList.items.removeAllElements();
		EnterBeginEvent clickAction = new EnterBeginEvent(this, context);
		BaseButton backButton = new BackButton();
		backButton.clickListener = clickAction;
		BaseButton accountButton = new AccountButton();
		accountButton.clickListener = new OpenWindowEvent(context);
		BaseButton mergerButton = new MergeButton();
		mergerButton.clickListener = new ShowPanelEvent(context);
		// The four buttons sit 133 pixels apart, measured back from the right screen edge, all at
		// y 3.
		context.itemList.addItem(backButton, GameCanvas.screenWidth - 588, 3);
		context.itemList.addItem(accountButton, GameCanvas.screenWidth - 455, 3);
		context.itemList.addItem(mergerButton, GameCanvas.screenWidth - 322, 3);
		context.itemList.addItem(new HelpButton(), GameCanvas.screenWidth - 189, 3);
		context.itemList.update();
		pageBar = new ModuleMover(context, this);
		carousel = new RoleCarousel();
		// Removes the screen held in GameMain.fontRef from the ScreenManager and clears the
		// reference, so a later module finds it null and skips this step.
		if (GameMain.fontRef != null) {
			ScreenManager.removeScreen(GameMain.fontRef);// 从屏幕管理中删除引用
			GameMain.fontRef = null;// 置空引用
		}
	}

	/** 动画状态：0 空闲，1 移入，2 翻页，3 移出 */
	public byte state;

	/** 是否锁定消息响应 */
	public boolean locked;

	/**
	 * Clears pending lobby messages, pauses the game and locks input until run() finishes the
	 * slide-in. The module becomes the context's beginModule at once, while it is still
	 * off-screen.
	 */
	@Override
	public void enter(BeginModule prevModule) {
		// 消息队列清空
		MainScene.messages.removeAllElements();
		this.prevModule = prevModule;
		// 只查询上一模块的位置，不改变当前坐标
		if (prevModule != null) {
			prevModule.getX();
			prevModule.getWidth();
			prevModule.getX();
			prevModule.getWidth();
		}
		// State 1 makes run() move scrollX toward the screen width; a new module starts at 0, so
		// the carousel begins one full screen width to the right.
		state = 1;
		locked = true;
		// 游戏暂停
		MainScene.paused = true;
		this.context.modules.addElement(this);
		this.context.beginModule = this;
	}

	/**
	 * Input stays locked from here on; while state is 3 run() only steps pageBar, which starts
	 * from lastX set to the screen width.
	 */
	@Override
	public void exit() {
		locked = true;
		pageBar.lastX = GameCanvas.screenWidth;
		state = 3;
	}

	@Override
	public int getWidth() {
		return GameCanvas.screenWidth;
	}

	@Override
	public int getX() {
		return scrollX;
	}

	@Override
	public void moveX(int distance) {
		scrollX += distance;
	}

	/**
	 * The carousel's x is screenWidth - scrollX: 0 once scrollX reaches the screen width after
	 * entry, and the full width while scrollX is still 0.
	 */
	@Override
	public void paint(BitmapGraphics g) {
		// 定位
		carousel.position(GameCanvas.screenWidth - scrollX, (GameCanvas.screenHeight >> 1) + 40, 6);
		// 绘制
		carousel.paint(g);
	}

	@Override
	public void pointerDragged(int x, int y) {
		// Every pointer handler is ignored while locked is set, which covers the slide-in, the
		// exit and the wait in state 2.
		if (locked)
			return;
		carousel.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(int x, int y) {
		if (locked)
			return;
		// Only presses inside the carousel reach it, while drags and releases are forwarded
		// wherever they happen.
		if (carousel.contains(x, y))
			carousel.pointerPressed(x, y);
	}

	@Override
	public void pointerReleased(int x, int y) {
		if (locked)
			return;
		carousel.pointerReleased(x, y);
	}

	@Override
	public void setSite(int x, int y) {
	}

	/** 是否已请求角色数据 */
	public boolean requested;

	/**
	 * Called each tick: does one-time setup, sends the role list request once, then advances the
	 * current state.
	 */
	@Override
	public void run() {
		if (!initialized) {
			initialized = true;
			// initialized guards this, so the popup is closed only on the first tick.
			UiHelper.closePopup();
		}
		// 请求角色数据
		if (!requested) {
			requested = true;
			NetReply loader = new RoleListReply();
			try {
				// 显示转圈
				UiHelper.showLoadingWith("加载人物数据");
				// The handler is registered under key 13 before the command goes out; on
				// IOException it is removed and requested is cleared, so the next tick sends the
				// command again.
				GameMain.engineBridge.handlers.put(loader.getKey(), loader);
				GameMain.engineBridge.sendCommand((byte) 13);
			} catch (IOException e) {
				e.printStackTrace();
				GameMain.engineBridge.handlers.remove(loader.getKey());
				UiHelper.closeLoading();
				requested = false;
			}
		}
		// 状态处理
		if (state == 1) {
			// Moves scrollX toward the screen width each tick, and the previous module is moved by
			// the negated running value, so it is pushed left as this one comes in.
			scrollX = UiTextUtil.approachByShift(GameCanvas.screenWidth, scrollX, 2);
			if (prevModule != null)
				prevModule.moveX(-scrollX);
			// Entry ends only when scrollX exactly equals the width; then the previous module is
			// removed, input unlocks and the game resumes.
			if (scrollX == GameCanvas.screenWidth) {
				// 移除上一模块
				context.removeModule(prevModule);
				state = 0;
				locked = false;
				MainScene.paused = false;
			}
		} else if (state == 3) {
			if (pageBar != null)
				pageBar.moveStep();
		} else if (state == 2) {
			if (scrollX > carousel.getLeft()) {
				if (scrollX <= carousel.getLeft() + 80) {
					carousel.getLeft();
				}
			} else if (scrollX < carousel.getLeft() && scrollX >= carousel.getLeft() - 80) {
				carousel.getLeft();
			}
			// State 2 ends only when scrollX equals the carousel's left edge exactly, which then
			// unlocks input.
			if (scrollX == carousel.getLeft()) {
				state = 0;
				locked = false;
			}
		}
	}

	// -------------------------------- 角色滚动信息 --------------------------------

	/** 卡片宽度 */
	public int cardWidth;

	/** 角色 */
	public RoleCarousel carousel;

	/** true：初始化完成 */
	public boolean initialized;

	/**
	 * Shows two role cards side by side, with arrows that page through the roles array one card at
	 * a time. Paging adds a third card, slides, then drops the card that left, so the list returns
	 * to two.
	 */
	public class RoleCarousel extends Widget {

		/** 左右箭头 */
		public PrevArrowButton prevButton;

		public NextArrowButton nextButton;

		/** 最左侧显示的角色索引 */
		public int roleIndex;

		/** 动画期间加锁 */
		public boolean busy;

		/** 记录活动状态 */
		public int animState;

		/** 角色信息 */
		public CharacterInfo[] roles;

		public RoleCarousel() {
			setBounds(posX, posY, GameCanvas.screenWidth, 440, anchor);
			// 建立左右箭头按钮
			prevButton = new PrevArrowButton();
			nextButton = new NextArrowButton();
			// 初始化角色卡
			cards = new Vector();
			// Two empty cards are made at once so something is drawn before the role list arrives;
			// setRoles later fills them in place.
			for (int i = 0; i < 2; i++) {
				cards.addElement(createCard(null));
			}
		}

		/**
		 * 生成一个角色
		 * @param roleInfo
		 *            角色信息
		 */
		public final RoleCard createCard(CharacterInfo roleInfo) {
			// Every card gets the click listener; delete and unlock listeners are set only when
			// role data is given, and unlock only for roles whose online flag is set.
			RoleCard instance = new RoleCard(GameCanvas.screenWidth >> 1, height3);
			instance.createListener = new CardClickEvent();
			if (roleInfo != null) {
				instance.setRoleData(roleInfo);
				// 事件处理
				instance.deleteListener = new RoleEnterEvent(instance.roleData.name);
				if (roleInfo.online)
					instance.unlockListener = new RoleNameRequest(instance.roleData.name);
			}
			return instance;
		}

		/**角色卡列表*/
		public Vector cards;

		/**
		 * Paint also drives the slide animations. Each call moves the first card one step, and
		 * busy and animState are reset here when the card lands, so paging completes only while
		 * the carousel is being painted.
		 */
		@Override
		public void paint(BitmapGraphics g) {
			// 列表是空的
			if (cards.isEmpty())
				return;
			// 处理第一个动画
			RoleCard firstCard = (RoleCard) cards.firstElement();
			// 左右移动动画
			if (animState == 0) {
				firstCard.position(getLeft() + width3 / 4, getMiddleY(), 3);
			} else if (animState == 2) {// 向左滑出
				// On a next page the first card moves toward one card width left of the carousel.
				// When it arrives exactly it is removed, and the new first card snaps to the left
				// quarter position.
				firstCard.setLeft(UiTextUtil.approachByShift(getLeft() - firstCard.width3, firstCard
						.getLeft(), 2));
				// 动画结束
				if (getLeft() - firstCard.width3 == firstCard.getLeft()) {
					cards.remove(firstCard);
					firstCard = (RoleCard) cards.firstElement();
					firstCard.position(getLeft() + width3 / 4, getMiddleY(), 3);
					busy = false;
					animState = 0;
				}
			} else if (animState == 1) {// 从左侧滑入
				// On a previous page the inserted first card moves toward the carousel's left
				// edge; on arrival the last card, pushed out past the right side, is removed.
				firstCard.setLeft(UiTextUtil
						.approachByShift(getLeft(), firstCard.getLeft(), 2));
				// 动画结束
				if (firstCard.getLeft() == getLeft()) {
					cards.remove(cards.size() - 1);
					busy = false;
					animState = 0;
				}
			}
			// 渲染第一张
			firstCard.paint(g);
			// 自动排布后面的角色卡
			for (int i = 1; i < cards.size(); i++) {
				RoleCard card = (RoleCard) cards.elementAt(i);
				// Each following card is laid out from the right edge of the one before, so moving
				// the first card moves the whole row.
				card.position(((RoleCard) cards.elementAt(i - 1)).getRight(),
						getMiddleY(), 6);
				card.paint(g);
			}
			// 绘制箭头
			if (roles != null) {
				// Arrows appear only once roles are known: the left one when roleIndex is above 0,
				// the right one when a role exists beyond the two shown. With five roles the right
				// arrow shows for roleIndex 0 to 2 and hides at 3.
				if (roleIndex > 0) {
					prevButton.position(getLeft() + 4, getMiddleY(), 6);
					prevButton.paint(g);
				}
				if (roleIndex + 2 < roles.length) {
					nextButton.position(getRight() - 4, getMiddleY(), 10);
					nextButton.paint(g);
				}
			}
		}

		/**
		 * Arrow presses are only recorded here and acted on at release, and only the first card
		 * found under the pointer gets the press.
		 */
		@Override
		public void pointerPressed(int x, int y) {
			if (busy)
				return;
			// 左箭头按钮
			if (prevButton.contains(x, y)) {
				prevButton.pressed = true;
				return;
			}
			// 右箭头按钮
			if (nextButton.contains(x, y)) {
				nextButton.pressed = true;
				return;
			}
			// 卡片
			for (int i = 0; i < cards.size(); i++) {
				RoleCard card = (RoleCard) cards.elementAt(i);
				if (card.contains(x, y)) {
					card.pointerPressed(x, y);
					return;
				}
			}
		}

		/**
		 * An arrow acts only if it was pressed and the release is still inside it; otherwise every
		 * card gets the release. Both pressed flags are cleared after any release not blocked by
		 * busy.
		 */
		@Override
		public void pointerReleased(int x, int y) {
			// 动画中不响应
			if (busy)
				return;
			// 前移动作
			if (prevButton.pressed && prevButton.contains(x, y)) {
				prevButton.action();
			} else if (nextButton.pressed && nextButton.contains(x, y)) {
				nextButton.action();
			} else {
				for (int i = 0; i < cards.size(); i++) {
					((RoleCard) cards.elementAt(i)).pointerReleased(x, y);
				}
			}
			// 复位每个按钮的按压状态
			prevButton.pressed = false;
			nextButton.pressed = false;
		}

		/**
		 * Keeps the full array for paging but refreshes only as many existing cards as both lists
		 * have. With one role the second card keeps its empty data; with more than two, the rest
		 * appear only through the arrows.
		 */
		public void setRoles(CharacterInfo[] roles) {
			this.roles = roles;
			// 刷新现有的卡片
			for (int i = 0; i < Math.min(cards.size(), roles.length); i++) {
				RoleCard card = (RoleCard) cards.elementAt(i);
				card.setRoleData(roles[i]);
				card.createListener = new CardClickEvent();
				// 事件处理
				card.deleteListener = new RoleEnterEvent(card.roleData.name);
				if (roles[i].online)
					card.unlockListener = new RoleNameRequest(card.roleData.name);
			}
		}

		// ---------------------------------------------- 事件 ----------------------------------------------

		/** 角色卡点击事件 */
		public class CardClickEvent implements EventConnect {
			/**
			 * Built once per card listener, so repeated clicks on a card reuse the same panel
			 * event bound to the context.
			 */
			public ShowSecondPanelEvent clickHandler;

			public CardClickEvent() {
				clickHandler = new ShowSecondPanelEvent(context);
			}

			@Override
			public void action() {
				clickHandler.event();
			}
		}

		/**
		 * 角色卡按钮事件
		 */
		public class RoleEnterEvent implements EventConnect {

			public DeleteCharacterEvent request;

			/**
			 * Forwards to a DeleteCharacterEvent for the given role name; it is installed as each
			 * filled card's deleteListener.
			 */
			public RoleEnterEvent(String roleName) {
				// 事件处理
				request = new DeleteCharacterEvent(roleName, context);
			}

			@Override
			public void action() {
				request.event();
			}
		}

		/** 角色名字请求事件 */
		public class RoleNameRequest implements EventConnect {
			/** 角色名字 */
			public String roleName;

			/**
			 * The name is sent in the check request, twice in the keep-name request, and as the
			 * old name in a rename.
			 */
			public RoleNameRequest(String roleName) {
				this.roleName = roleName;
			}

			/**
			 * type == 1，新名字与原名相同
			 */
			public static void sendCreate(RoleNameRequest request) {
				// 请求名字网络回报
				try {
					// Second step after a passed name check: sends request type 1 with the current
					// name as both old and new name.
					UiHelper.showLoading();
					// A fresh reply handler bound to the same request is registered under key 166
					// before sending.
					NetReply reply = request.new RoleNameReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					ByteArrayOutputStream i = new ByteArrayOutputStream();
					DataOutputStream dataOutputStream = new PrefixedDataOutput(i);
					dataOutputStream.writeByte(1);
					dataOutputStream.writeUTF(request.roleName);
					dataOutputStream.writeUTF(request.roleName);
					byte[] buffer = i.toByteArray();
					i.close();
					dataOutputStream.close();
					// The packet id is the byte -90, which read as unsigned is 166, the same
					// number as the reply key.
					GameMain.engineBridge.sendPacket((byte) -90, buffer);
				} catch (Exception eb) {
					eb.printStackTrace();
					// On failure the registered handler is removed by its literal key and the
					// loading spinner is closed.
					GameMain.engineBridge.handlers.remove(String.valueOf(166));
					UiHelper.closeLoading();
				}
			}

			/*
			 * 请求名字事件
			 */
			@Override
			public void action() {
				// 请求名字网络回报
				try {
					// First step: request type 0 carries only the role name; the answer comes back
					// in RoleNameReply.
					UiHelper.showLoading();
					NetReply reply = new RoleNameReply();
					GameMain.engineBridge.handlers.put(reply.getKey(), reply);
					ByteArrayOutputStream i = new ByteArrayOutputStream();
					DataOutputStream dataOutputStream = new PrefixedDataOutput(i);
					dataOutputStream.writeByte(0);
					dataOutputStream.writeUTF(roleName);
					byte[] buffer = i.toByteArray();
					i.close();
					dataOutputStream.close();
					GameMain.engineBridge.sendPacket((byte) -90, buffer);
				} catch (Exception eb) {
					eb.printStackTrace();
					GameMain.engineBridge.handlers.remove(String.valueOf(166));
					UiHelper.closeLoading();
				}
			}

			/**
			 * 名字对话框
			 */
			public class NameInputDialog extends Screen2 {

				public NameInputDialog() {
				}

				public boolean opened;

				/**
				 * The dialog is created on the first paint only; opened keeps later frames from
				 * opening more dialogs while this screen stays pushed.
				 */
				@Override
				public void onPaint(BitmapGraphics g) {
					if (!opened) {
						opened = true;
						new InputDialog("请输入新的名称", 100, new InputAction() {

							@Override
							public void action(EditText textField) {
								// 关闭输入框
								ScreenManager.removeScreen(NameInputDialog.this);
								// 查询内容
								String nickname = textField.getText().toString().trim();
								// The holding screen was already removed above, so a blocked word
								// or an empty entry ends the dialog without sending anything.
								if (WordFilter.containsBlocked(nickname)) {// 含有非法内容
									TipManager.getInstance().showTip(null, "内容非法，请重新输入");
									return;
								}
								if (!nickname.equals("")) {
									try {
										UiHelper.showLoading();
										NetReply reply = new RoleNameReply();
										GameMain.engineBridge.handlers.put(reply.getKey(), reply);
										ByteArrayOutputStream i = new ByteArrayOutputStream();
										DataOutputStream dataOutputStream = new PrefixedDataOutput(i);
										// Rename request: type 1 followed by the old role name and
										// the trimmed new name.
										dataOutputStream.writeByte(1);
										dataOutputStream.writeUTF(roleName);
										dataOutputStream.writeUTF(nickname);
										byte[] buffer = i.toByteArray();
										i.close();
										dataOutputStream.close();
										GameMain.engineBridge.sendPacket((byte) -90, buffer);
									} catch (Exception eb) {
										eb.printStackTrace();
									}
								}
							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancel and the button click both just pop the holding screen;
								// nothing is sent.
								GameActivity.log("onCancel");
								// 关闭输入框
								ScreenManager.removeScreen(NameInputDialog.this);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								GameActivity.log("onCancelonClick");
								// 关闭输入框
								ScreenManager.removeScreen(NameInputDialog.this);
							}
						});
					}
				}
			}

			/**
			 * 收到名字内容
			 */
			public class RoleNameReply implements NetReply {

				/**
				 * Every RoleNameReply uses key 166, whichever role it was created for.
				 */
				@Override
				public String getKey() {
					return String
							.valueOf(166);
				}

				@Override
				public void readData(ByteArrayInputStream buffer) {
					// The handler is removed and the spinner closed before parsing, so a malformed
					// reply still leaves neither behind.
					GameMain.engineBridge.handlers.remove(String.valueOf(166));
					UiHelper.closeLoading();
					// 名字请求
					try {
						DataInputStream data = new PrefixedDataInput(buffer);
						byte type = data.readByte();
						// The first byte picks the reply kind: 0 answers the name check and 1 the
						// unlock; other values do nothing.
						switch (type) {
						case 0:// 名字检查返回
							byte logicType = data.readByte();
							switch (logicType) {
							// A passed check immediately sends the keep-name request, while a
							// duplicate name pushes the input dialog so the user can enter
							// another.
							case 0:// 请求成功
								sendCreate(RoleNameRequest.this);
								break;
							case 1:// 名字重复
								// 显示输入框
								ScreenManager.pushScreen(new NameInputDialog());
								break;
							default:
								// 未知的错误，请重新登陆或联系客服
								TipManager.getInstance().showTip(null, "未知异常，请重新登陆或联系客服");
							}

							break;
						case 1:// 解锁返回
							byte result = data.readByte();
							switch (result) {
							// On success a new module is built and entered with the current
							// beginModule as its predecessor, so the list slides in again and asks
							// the server for the roles afresh.
							case 0:// 成功
								// 重新进入角色列表
								new RoleCreateModule(context).enter(context.beginModule);
								TipManager.getInstance().showTip(null, "解锁成功");
								break;
							case 1:// 名字已存在
								TipManager.getInstance().showTip(null, "角色名称已存在");
								break;
							default:
								// 未知的错误，请重新登陆或联系客服
								TipManager.getInstance().showTip(null, "未知异常，请重新登陆或联系客服");
							}

							break;
						}
						data.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} // end class RoleNameRequest

		/**
		 * 下一页角色按钮
		 */
		public class NextArrowButton extends ActionButton {
			
			@Override
			public void action() {
				SoundEffects.play((byte) 4, 1);// 播放通用按钮音效
				// roleIndex + 2 is the first role right of the two shown. With five roles and
				// roleIndex 2 it is 4, so roles[4] gets a card after the last one and roleIndex
				// becomes 3. The sound plays even when nothing moves.
				int actualIndex = roleIndex + 2;
				if (actualIndex < roles.length) {
					busy = true;
					// 生成即将出场的卡片
					RoleCard card = createCard(roles[actualIndex]);
					RoleCard lastCard = (RoleCard) cards.lastElement();
					// 将新的角色信息放到最后
					card.position(lastCard.getRight(), lastCard.getMiddleY(), 6);
					cards.addElement(card);
					// 指向新的第1个
					roleIndex += 1;
					animState = 2;
				}
			}

			/*右箭头图片*/
			public GameImage arrowImage;

			/**
			 * The bounds are 16 pixels wider than the arrow image and as tall as it.
			 */
			public NextArrowButton() {
				arrowImage = loadImage("big_arrow_right.png", 47);
				setBounds(posX, posY, arrowImage.width + 16, arrowImage.height, anchor);
			}

			/**
			 * 绘制
			 */
			@Override
			public void paint(BitmapGraphics g) {
				// While pressed the arrow is drawn 3 pixels toward its direction, right here and
				// left for the previous button.
				if (pressed) {
					g.drawImageAnchored(arrowImage,getMiddleX() + 3, getMiddleY(), 3);
				} else {
					g.drawImageAnchored(arrowImage,	getMiddleX(), getMiddleY(), 3);
				}
			}
		}

		/**
		 * 前一页角色按钮
		 */
		public class PrevArrowButton extends ActionButton {
			
			@Override
			public void action() {
				// The role just before roleIndex becomes a new first card at the carousel's left
				// edge, and the index drops by one; paint then slides it in and removes the last
				// card.
				SoundEffects.play((byte) 4, 1);// 播放通用按钮音效
				if (roleIndex > 0) {
					busy = true;
					// 生成即将出场的卡片
					RoleCard card = createCard(roles[roleIndex - 1]);
					card.position(RoleCarousel.this.getLeft(), RoleCarousel.this.getMiddleY(), 10);
					// 将新的角色信息放到最前面
					cards.insertElementAt(card, 0);
					roleIndex -= 1;
					animState = 1;
				}
			}

			/*左箭头图片*/
			public GameImage arrowImage;

			public PrevArrowButton() {
				arrowImage = ImageCache.acquireImage("big_arrow_left.png", 47);
				setBounds(posX, posY, arrowImage.width + 16, arrowImage.height, anchor);
			}

			/**
			 * 绘制
			 */
			@Override
			public void paint(BitmapGraphics g) {
				if (pressed) {
					g.drawImageAnchored(arrowImage, getMiddleX() - 3, getMiddleY(), 3);
				} else {
					g.drawImageAnchored(arrowImage,	getMiddleX(), getMiddleY(), 3);
				}
			}
		}
		// ---------------------------------------------- 事件 ----------------------------------------------
	} // end of RoleCarousel

	// ---------------------------------------------- 请求角色列表事件 ----------------------------------------------

	/**
	 * 收到角色列表事件
	 */
	public class RoleListReply implements NetReply {

		/**
		 * Matches the command byte 13 sent from run().
		 */
		@Override
		public String getKey() {
			return String.valueOf(13);
		}

		/**
		 * Closes the spinner and parses every role. It then fills the two profile panels and the
		 * carousel; a parse error is printed and leaves the carousel with its old data.
		 */
		@Override
		public void readData(ByteArrayInputStream buffer) {
			GameActivity.log("Module");
			UiHelper.closeLoading();
			PrefixedDataInput dataInputStream = new PrefixedDataInput(buffer);
			//处理解析过程中出现的错误
			try {
			//获取个数
			int arrayLength=dataInputStream.readInt();
			// Layout: an int role count, then for each role a block read by readBytes16 and parsed
			// on its own stream.
			BattleScene[] loadInfoList=new BattleScene[arrayLength];
			ItemInfo[] itemInfoList=new ItemInfo[arrayLength];
			//临时存放每个角色的附加数据
			Object[][] tmpTitleManageData=new Object[arrayLength][2];
			GameActivity.log("长度："+arrayLength);
			//解析
			for(int i=0;i<arrayLength;i++){
				BattleScene loadInfo;
				ItemInfo info;
				//每个角色的数据
				byte[] bb = dataInputStream.readBytes16();
				// Outer block order: name, reincarnation, class, level and VIP bytes, then
				// experience, next-level experience, prestige and PK value as ints, a title name,
				// activity and login count.
				ByteArrayInputStream ba=new ByteArrayInputStream(bb);
				PrefixedDataInput d=new PrefixedDataInput(ba);
				//名字
				String name = d.readUTF();
				GameActivity.log("名字："+name);
				//转生等级
				byte reincarnaLevel = d.readByte();
				GameActivity.log("转生等级："+reincarnaLevel);
				//职业
				byte classInRogue = d.readByte();
				GameActivity.log("职业："+classInRogue);
				//等级
				byte level = d.readByte();
				GameActivity.log("等级："+level);
				//vip权限
				byte isVip =d.readByte();
				GameActivity.log("vip权限："+isVip);
				//经验
				int experience=d.readInt();
				GameActivity.log("经验："+experience);
				//下级经验
				int expUp=d.readInt();
				GameActivity.log("下级经验："+expUp);
				//声望
				int loyalty=d.readInt();
				GameActivity.log("声望："+loyalty);
				//pk值
				int pkNum=d.readInt();
				GameActivity.log("pk值："+pkNum);
				//爵位名字
				String gangName=d.readUTF();
				GameActivity.log("爵位名字："+gangName);
				//活跃度
				int activity=d.readInt();
				GameActivity.log("活跃度："+activity);
				//登录累计
				int loginnum=d.readInt();
				GameActivity.log("登录次数："+loginnum);
				//内字节数组
				byte[] innerBytes = d.readBytes16();
				// The nested block holds camp, a counted list of title bytes that are only logged,
				// class, race and a counted list of int appearance parts.
				ByteArrayInputStream innerStream=new ByteArrayInputStream(innerBytes);
				DataInputStream inner=new PrefixedDataInput(innerStream);
				//星座
				byte camp = inner.readByte();
				GameActivity.log("星座："+camp);
				//称号数量
				int titleCount=inner.readByte();
				GameActivity.log("称号数量："+titleCount);
				//称号
				for(int p=0;p<titleCount;p++){
					byte tileNum=inner.readByte();
					GameActivity.log("称号："+tileNum);
				}
				//职业
				byte inClass = inner.readByte();
				GameActivity.log("职业："+inClass);
				// 种族
				byte inRace = inner.readByte();
				GameActivity.log("种族："+inRace);
				//人物形象组件
				int count=inner.readByte();
				int[] appearance=new int[count];
				GameActivity.log("人物形象组件数量："+count);
				for (int j = 0; j < count; j++) {
					appearance[j] = inner.readInt();
					GameActivity.log("组件"+j+"："+appearance[j]);
				}
				// Two trailing fields of the outer block, a boolean and a string, later become the
				// role's online flag and title.
				boolean getaward=d.readBoolean();
				String dayaward=d.readUTF();
				// The BattleScene built from the appearance ids carries the name, levels, camp,
				// class icon, login count and PK value.
				loadInfo=new BattleScene(appearance,((byte) 5));
				loadInfo.name=name;
				//转生等级
				loadInfo.reincarnation=reincarnaLevel;
				//等级
				loadInfo.level=level;
				//星座
				loadInfo.camp=camp;
				//职业
				loadInfo.jobIcon=classInRogue;
				//登录累计
				loadInfo.countQ=loginnum;
				//pk值
				loadInfo.rank=pkNum;
				//保存
				loadInfoList[i]=loadInfo;
				// ItemInfo fields hold other numbers here: x is prestige, y the PK value, name the
				// title name, width activity, height experience and id next-level experience.
				info=new ItemInfo();
				info.x=loyalty;
				info.y=pkNum;
				info.name=gangName;
				info.width=activity;
				info.height=experience;
				info.id=expUp;
				//保存
				itemInfoList[i]=info;
				tmpTitleManageData[i][0]=new Boolean(getaward);
				tmpTitleManageData[i][1]=dayaward;
				ba.close();
				d.close();
			}
			//更新到包装类
			int roles=loadInfoList.length;
			CharacterInfo[] tmpRoles = new CharacterInfo[roles];
			for (int index = 0; index < roles; index++) {
				tmpRoles[index] = new CharacterInfo();
			}
			for (int t = 0; t < roles; t++) {
				tmpRoles[t].appearance = loadInfoList[t].stats;
				tmpRoles[t].name = loadInfoList[t].name;
				tmpRoles[t].rank = loadInfoList[t].reincarnation;
				tmpRoles[t].level = loadInfoList[t].level;
				// Stored experience is next-level experience minus current, so with 500 and 120
				// the card gets 380.
				tmpRoles[t].experience = itemInfoList[t].id-itemInfoList[t].height;
				tmpRoles[t].profession = loadInfoList[t].jobIcon;
				tmpRoles[t].camp = loadInfoList[t].camp;
				tmpRoles[t].guildName = itemInfoList[t].name;
				// gold takes prestige, money the PK value and coupon the activity, through the
				// ItemInfo fields above.
				tmpRoles[t].gold = itemInfoList[t].x;
				tmpRoles[t].money = itemInfoList[t].y;
				tmpRoles[t].coupon = itemInfoList[t].width;
				tmpRoles[t].online = ((Boolean) tmpTitleManageData[t][0]) .booleanValue();
				tmpRoles[t].title = (String) tmpTitleManageData[t][1];
				tmpRoles[t].equipment=loadInfoList[t];
			}
			RoleCreateScreen tmp=context.inputState;
			//将角色信息加入到真实界面当中
			for (int t = 0; t < roles; t++) {
				// Role 0 fills the left profile and every later role loads into the right one, so
				// with three roles the right profile ends on the third.
				if(t==0){
					tmp.leftProfile.loadProfile(loadInfoList[t],itemInfoList[t]);
				}else{
					tmp.rightProfile.loadProfile(loadInfoList[t],itemInfoList[t]);
				}
			}
			// The carousel receives the roles only after all of them parsed without an exception.
			carousel.setRoles(tmpRoles);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try, so the key 13 handler is dropped whether parsing succeeded or an
			// Exception was caught.
			GameMain.engineBridge.handlers.remove(String.valueOf(13));
		}
	}

}
