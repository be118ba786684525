package game.team;

import AndroidInput.InputAction;

import HD.battle.connect.RoleConnect;
import HD.connect.EventConnect;

import android.widget.EditText;

import app.loading.GameMain;
import app.loading.WordFilter;
import app.digits.SignedNumber;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.map.rolecard.RoleHeadInfo;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.reward.CharacterInfoScreen;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.mail.PlayerStats;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.input.InputDialog;
import ui.pager.SelectableItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

import ysj.main.GameActivity;

public class TeamScene
extends Screen2 {

	public class MemberCard extends SelectableItem {
		public PlayerStats data;
		public RoleHeadInfo sprite;

		public MemberCard(final PlayerStats param1TeamScene) {
			this.data = param1TeamScene;
			this.sprite = new RoleHeadInfo(new RoleConnect()
			{

				@Override
				public int getCode()
				{
					return TeamScene.MemberCard.this.data.id;
				}

				@Override
				public byte getEvolutionLevel()
				{
					return TeamScene.MemberCard.this.data.refineLevel;
				}

				@Override
				public int getHair()
				{
					return TeamScene.MemberCard.this.data.values[2];
				}

				@Override
				public int getHp()
				{
					return TeamScene.MemberCard.this.data.attack;
				}

				@Override
				public int getHpMax()
				{
					return TeamScene.MemberCard.this.data.defense;
				}

				@Override
				public byte getLevel()
				{
					// Levels above 127 wrap when narrowed to a byte.
					return (byte)TeamScene.MemberCard.this.data.level;
				}

				@Override
				public int getMp()
				{
					return TeamScene.MemberCard.this.data.evasion;
				}

				@Override
				public int getMpMax()
				{
					return TeamScene.MemberCard.this.data.accuracy;
				}

				@Override
				public String getName()
				{
					return TeamScene.MemberCard.this.data.name;
				}

				@Override
				public int getReincarnationLevel()
				{
					return UiHelper.levelOf(TeamScene.MemberCard.this.data.maxHp);
				}

				// The card adapter reports no buffs, isMer as false and job icon 0. Only the stats
				// read from PlayerStats vary.
				@Override
				public Vector getBuffVec()
				{
					return null;
				}

				@Override
				public boolean isMer()
				{
					return false;
				}

				@Override
				public int jobicon()
				{
					return 0;
				}
			});
			// The card takes its size from the head sprite, so the hit area matches the drawn
			// image.
			setBounds(this.posX, this.posY, this.sprite.width3, this.sprite.height3, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g)
		{
			this.sprite.position(getMiddleX(), getMiddleY(), 3);
			this.sprite.paint(g);
		}
	}

	public class MemberPanel extends Widget {
		public Vector cards;
		public int pageIndex;
		public TransformedImageItem titleImage;
		public TransformedImageItem dividerImage;
		public PrevArrow prevArrow;
		public NextArrow nextArrow;

		public MemberPanel() {
			this.cards = new Vector();
			this.titleImage = new TransformedImageItem(loadImage("word_title_enhancedlevel.png", 7));
			this.dividerImage = new TransformedImageItem(loadImage("line9.png", 5));
			this.prevArrow = new PrevArrow();
			this.nextArrow = new NextArrow();
			setBounds(this.posX, this.posY, 640, 120, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g)
		{
			this.titleImage.position(getLeft() + 24, getTop(), 20);
			this.titleImage.paint(g);
			this.dividerImage.position(getLeft(), this.titleImage.getBottom() + 4, 20);
			this.dividerImage.paint(g);
			// The list shows five cards per page, and page p starts at card p * 5.
			int i = this.pageIndex * 5;
			int length = this.cards.size();

			int cursor = TextUtil.clampedOffset(this.pageIndex, 5, length, 5, i);
			// If removed cards leave the current page empty, the page steps back by one. For
			// example, with 5 cards on page 1, start 5 >= size 5, so the page becomes 0.
			if (this.pageIndex * 5 >= this.cards.size()) {

				if (this.pageIndex > 0) {
					this.pageIndex -= 1;
				}
			}

			int j = this.pageIndex * 5;

			while (j < cursor) {
				TeamScene.MemberCard localMemberCard = (TeamScene.MemberCard)this.cards.elementAt(j);
				// The card being dragged is skipped here, because TeamBoard paints it at the
				// pointer.
				if ((TeamScene.this.selectedCard == null) || (localMemberCard != TeamScene.this.selectedCard)) {
					// Columns are 100 pixels apart, so the five columns sit at -242, -142, -42, 58
					// and 158 from the middle.
					localMemberCard.position(getMiddleX() - 242 + 100 * (j - this.pageIndex * 5), getBottom(), 36);
					localMemberCard.paint(g);
				}
				j++;
			}
			this.prevArrow.position(getLeft() + 16, getMiddleY() + 12, 6);
			this.prevArrow.paint(g);
			this.nextArrow.position(getRight() - 16, getMiddleY() + 12, 10);
			this.nextArrow.paint(g);
		}

		@Override
		public void pointerPressed(int x, int y)
		{
			if (this.prevArrow.collideWish(x, y)) {
				this.prevArrow.pressed = true;
			}
			else if (this.nextArrow.collideWish(x, y)) {
				this.nextArrow.pressed = true;
			}
			else {
				int i = this.pageIndex * 5;
				int j = this.cards.size();
				int k = TextUtil.clampedOffset(this.pageIndex, 5, j, 5, i);
				for (int m = this.pageIndex * 5; m < k; m++) {
					TeamScene.MemberCard localMemberCard = (TeamScene.MemberCard)this.cards.elementAt(m);
					if (!localMemberCard.collideWish(x, y))
						continue;
					TeamScene.this.selectedCard = localMemberCard;
					break;
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y)
		{
			if ((this.prevArrow.pressed) && (this.prevArrow.collideWish(x, y))) {
				this.prevArrow.action();
			}
			else if ((this.nextArrow.pressed) && (this.nextArrow.collideWish(x, y))) {
				this.nextArrow.action();
			}
			this.prevArrow.pressed = false;
			this.nextArrow.pressed = false;
		}

		public class NextArrow extends ActionButton
		{
			public GameImage image;

			public NextArrow() {
				GameImage localGameImage = ImageCache.acquireImage("big_arrow_right.png", 47);
				// The arrow is scaled to 75 percent. The 16 extra pixels of width widen the touch
				// area only.
				localGameImage = GameImage.scaled(localGameImage, localGameImage.width * 75 / 100, localGameImage.height * 75 / 100);
				this.image = localGameImage;
				setBounds(this.posX, this.posY, localGameImage.width + 16, localGameImage.height, this.anchor);
			}

			@Override
			public void action()
			{
				TeamScene.MemberPanel localMemberPanel = TeamScene.MemberPanel.this;
				// The page wraps to 0 after the last one. With 12 cards, page 2 has (2 + 1) * 5 =
				// 15 >= 12, so the next page is 0.
				if ((1 + localMemberPanel.pageIndex) * 5 < localMemberPanel.cards.size())
					localMemberPanel.pageIndex += 1;
				else
					localMemberPanel.pageIndex = 0;
			}

			@Override
			public void paint(BitmapGraphics g)
			{
				if (this.pressed)
					g.drawImageAnchored(this.image, getMiddleX() + 2, getMiddleY(), 3);
				else
					g.drawImageAnchored(this.image, getMiddleX(), getMiddleY(), 3);
			}
		}

		public class PrevArrow extends ActionButton
		{
			public GameImage image;

			public PrevArrow() {
				GameImage localGameImage = ImageCache.acquireImage("big_arrow_left.png", 47);
				localGameImage = GameImage.scaled(localGameImage, localGameImage.width * 75 / 100, localGameImage.height * 75 / 100);
				this.image = localGameImage;
				setBounds(this.posX, this.posY, localGameImage.width + 16, localGameImage.height, this.anchor);
			}

			@Override
			public void action()
			{
				TeamScene.MemberPanel localMemberPanel = TeamScene.MemberPanel.this;
				if (localMemberPanel.pageIndex > 0)
					localMemberPanel.pageIndex -= 1;
				else
					localMemberPanel.pageIndex = ((localMemberPanel.cards.size() - 1) / 5);
			}

			@Override
			public void paint(BitmapGraphics g)
			{
				if (this.pressed)
					g.drawImageAnchored(this.image, getMiddleX() - 2, getMiddleY(), 3);
				else
					g.drawImageAnchored(this.image, getMiddleX(), getMiddleY(), 3);
			}
		}
	}

	public class SlotGrid extends Widget {
		public TeamScene.TeamSlot[] slots;

		public SlotGrid() {
			setBounds(this.posX, this.posY, 511, 255, this.anchor);
			this.slots = new TeamScene.TeamSlot[10];
			for (int i = 0; i < this.slots.length; i++)
			{
				TeamScene.TeamSlot[] slots = this.slots;
				// Slot labels are 1-based, and the same 1-based number is sent as the slot in the
				// join request.
				slots[i] = new TeamScene.TeamSlot(i+1);
			}
		}

		@Override
		public void paint(BitmapGraphics graphics)
		{
			for (int i = 0; i < this.slots.length; i++)
			{
				TeamScene.TeamSlot slot = this.slots[i];
				// Slots 0 to 4 form the first row and slots 5 to 9 the second, 136 pixels lower.
				int x = TextUtil.cyclicOffset(i, 5, 104, getLeft());
				slot.position(x
						, getTop() + i / 5 * 136, 20);
				this.slots[i].paint(graphics);
			}
		}

		@Override
		public void pointerPressed(int x, int y)
		{
			for (int i = 0; i < this.slots.length; i++) {
				this.slots[i].pointerPressed(x, y);
			}
		}

		@Override
		public void pointerReleased(int x, int y)
		{
			for (int i = 0; i < this.slots.length; i++)
				this.slots[i].pointerReleased(x, y);
		}
	}

	public class JoinResultReply implements NetReply
	{
		@Override
		public String getKey()
		{
			return String.valueOf(186);
		}

		@Override
		public void readData(ByteArrayInputStream stream)
		{
			SocketClient client = GameMain.engineBridge;
			// The handler removes itself first, so each request is answered only once.
			client.handlers.remove(String.valueOf(186));
			try {
				DataInputStream localDataInputStream = new PrefixedDataInput(stream);
				// Only a reply whose first byte is 2 is acted on, the same leading byte the
				// request writes. Result 0 leaves this scene for the battle screen, and every
				// other value only shows a tip.
				if ((int)localDataInputStream.readByte() == 2) {
					switch (localDataInputStream.readByte()) {
					case 0:
						ScreenManager.removeScreen(TeamScene.this);
						ScreenManager.pushScreen(new BattleScreen());
						break;
					case 1:
						TipManager.getInstance().showTip(null, "参赛失败");
						break;
					case 2:
						TipManager.getInstance().showTip(null, "您已经有队伍参赛了");
						break;
					default:
						TipManager.getInstance().showTip(null, "操作失败");
					}
				}
				localDataInputStream.close();
			}
			catch (Exception localException) {
				localException.printStackTrace();
			}
			// The loading indicator is closed even when reading the reply throws.
			UiHelper.closeLoading();
		}
	}

	public class MemberListReply implements NetReply {


		public MemberListReply()
		{
		}

		@Override
		public String getKey() {
			return String.valueOf(151);
		}

		@Override
		public void readData(ByteArrayInputStream stream) {
			SocketClient client = GameMain.engineBridge;
			client.handlers.remove(String.valueOf(151));
			try
			{
				DataInputStream data = new PrefixedDataInput(stream);
				data.readByte();
				// The count is read as a signed byte, so the loop runs only for counts from 0 to
				// 127.
				int pn = data.readByte();
				// The fields are read in a fixed order that must match the server's packet. One
				// read in the wrong place shifts every field after it.
				for (int i = 0; i < pn; i++) {
					PlayerStats pd = new PlayerStats();
					pd.locked = data.readByte() == 1;
					pd.id =data.readInt();
					pd.maxHp = data.readInt();
					pd.name = data.readUTF();
					pd.level = data.readByte();
					pd.refineLevel = data.readByte();
					pd.type = ResourceHelper.professionNameToId(data.readUTF());
					pd.quality = data.readByte();
					int len = data.readByte();
					int[] attrs = new int[len];
					for (int j=0; j<len;j++)
						attrs[j]= data.readInt();
					pd.values = attrs;
					pd.attack = data.readShort();
					pd.defense = data.readShort();
					pd.evasion = data.readShort();
					pd.accuracy = data.readShort();

					TeamScene.this.members.add(pd);
				}
				data.close();
				TeamScene.MemberPanel memberPanel = teamPanel.board.memberPanel;
				// Cards are built from the whole members vector after parsing, one card per
				// member.
				for (int i=0; i<members.size();i++) {

					memberPanel.cards.add(TeamScene.this.new MemberCard((PlayerStats) members.elementAt(i)));
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			UiHelper.closeLoading();
		}
	}

	public class TeamSlot extends SelectableItem
	{
		/**
		 * detailButton and removeButton stay null until a member is first placed. Every method
		 * here checks member before touching them.
		 */
		public ActionButton detailButton;
		public TeamScene.MemberCard member;
		public SignedNumber numberLabel;
		public ActionButton removeButton;
		public TransformedImageItem slotImage;

		public TeamSlot(int number) {
			this.slotImage = new TransformedImageItem(loadImage("prop_block.png", 5));
			this.numberLabel = new SignedNumber(String.valueOf(number));
			setBounds(this.posX, this.posY, this.slotImage.width3, this.slotImage.height3, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g)
		{
			this.slotImage.position(getMiddleX()
					, getMiddleY(), 3);
			this.slotImage.paint(g);
			// An empty slot, or one whose member is being dragged, shows its number instead of the
			// card.
			if ((this.member == null) || (TeamScene.this.selectedCard != null) && (this.member == TeamScene.this.selectedCard)) {
				this.numberLabel.position(this.slotImage.getMiddleX()
						, this.slotImage.getMiddleY(), 3);
				this.numberLabel.paint(g);
			}
			else {
				this.member.position(this.slotImage.getMiddleX()
						, this.slotImage.getMiddleY(), 3);
				this.member.paint(g);
				this.detailButton.position(getMiddleX(), getBottom() - 8, 40);
				this.detailButton.paint(g);
				this.removeButton.position(getMiddleX(), getBottom() - 8, 36);
				this.removeButton.paint(g);
			}
		}

		@Override
		public void pointerPressed(int x, int y)
		{
			if (this.member == null)
				return;
			if (this.detailButton.collideWish(x, y)) {
				this.detailButton.push(true);
			}
			else if (this.removeButton.collideWish(x, y)) {
				this.removeButton.push(true);
			}
			else if (collideWish(x, y)) {
				// Pressing the slot away from its buttons starts dragging its member.
				TeamScene.this.selectedCard = this.member;
			}
		}

		@Override
		public void pointerReleased(int x, int y)
		{
			if (this.member == null)
				return;
			if ((this.detailButton.pressed) && (this.detailButton.collideWish(x, y)))
				this.detailButton.action();
			else if ((this.removeButton.pressed) && (this.removeButton.collideWish(x, y)))
				this.removeButton.action();
			this.detailButton.push(false);
			this.removeButton.push(false);
		}

		final TeamScene getScene()
		{
			return TeamScene.this;
		}

		public class DetailButton extends ScaledSprite {
			public DetailButton() {
				super(46, 24, 0.5F);
			}

			@Override
			public void action() {
				if (TeamScene.TeamSlot.this.member != null)
					ScreenManager.pushScreen(new CharacterInfoScreen(TeamScene.TeamSlot.this.member.data.id));
			}

			@Override
			public GameImage onUpdate() {
				return loadImage("frame_button1.png", 5);
			}

			@Override
			public GameImage createOverlayFrame() {
				return loadImage("frame_button1_light.png", 5);
			}

			@Override
			public GameImage createSecondaryFrame() {
				return loadImage("word_detailed.png", 7);
			}
		}

		public class RemoveButton extends ScaledSprite
		{
			public RemoveButton() {
				super(46, 24, 0.5F);
			}

			@Override
			public void action()
			{
				TeamScene.TeamSlot temp = TeamScene.TeamSlot.this;
				TeamScene.MemberCard memberCard = temp.member;
				if (memberCard != null) {
					// hand the card back to the member list
					temp.getScene().teamPanel.board.memberPanel.cards.add(memberCard);
					TeamScene.TeamSlot.this.member = null;
				}
			}

			@Override
			public GameImage onUpdate() {
				return loadImage("frame_button1.png", 5);
			}

			@Override
			public GameImage createOverlayFrame() {
				return loadImage("frame_button1_light.png", 5);
			}

			@Override
			public GameImage createSecondaryFrame() {
				return loadImage("word_cancel.png", 7);
			}
		}
	}

	public class TeamPanel extends ItemPanel {
		public TeamBoard board;

		public String teamName;

		public TeamPanel() {
			super(480);
			super.setEventConnect(new EventConnect() {
				@Override
				public void action()
				{
					ScreenManager.removeScreen(TeamScene.this);
					ScreenManager.pushScreen(new BattleScreen());
				}
			});
			parseBattleInfo(new ConfirmButton());
			parseBattleInfo(new RenameButton());
			this.footerWidget = (this.board = new TeamBoard());
			setTeamName(BattleScene.gameData.name + "的队伍");
		}

		public void setTeamName(String teamName)
		{
			this.teamName = teamName;
			RichText localRichText = new RichText(UiHelper.font28Style3, TextUtil.concat(" · ", teamName));
			// 16777215 is 0xFFFFFF, which is white.
			localRichText.baseColor = 16777215;
			this.sideButton = localRichText;
		}

		public class RenameButton extends FrameButton {
			public RenameButton() {
			}

			@Override
			public void action() {
				new InputDialog("请输入您的战队名称", 6, new InputAction() {
					@Override
					public void action(EditText editText) {
						String readText = TextUtil.readText(editText);
						// Empty input restores the default name, and names longer than 10
						// characters are refused.
						if (readText.equals("")) {
							TeamScene.this.teamPanel.setTeamName(BattleScene.gameData.name + "的队伍");
						} else if (readText.length() <= 10) {
							if (WordFilter.containsBlocked(readText)) {
								GameActivity.postMessage(0, "message", "内容非法，请重新输入");
							} else {
								TeamScene.this.teamPanel.setTeamName(readText);
							}
						} else {
							TipManager.getInstance().showTip(null, "队伍名称过长");
						}
					}
				});
			}

			@Override
			public GameImage onUpdate() {
				return loadImage("word_changename.png", 7);
			}
		}

		public class ConfirmButton extends FrameButton {
			public ConfirmButton() {
			}

			@Override
			public void action() {
				SlotGrid grid = TeamScene.this.teamPanel.board.slotGrid;
				Vector game =  new Vector();
				for (int i = 0; i < grid.slots.length; i++) {
					if (grid.slots[i].member != null)
					{
						game.addElement(new int[] {i + 1, grid.slots[i].member.data.id});
					}
				}
				// An empty team sends nothing and shows a tip instead.
				if (game.isEmpty()) {
					TipManager.getInstance().showTip(null, "尚未配置参赛队员");
				} else {
					UiHelper.showLoading();

					SocketClient socketclient = GameMain.engineBridge;
					NetReply reply = TeamScene.this.new JoinResultReply();
					// The reply handler is registered before the packet is sent, so a fast answer
					// still finds it.
					socketclient.handlers.put(reply.getKey(), reply);
					try
					{
						ByteArrayOutputStream io = new ByteArrayOutputStream();
						DataOutputStream stream = new PrefixedDataOutput(io);
						// The layout must match what the server reads: the byte 2, the team name,
						// the member count as a byte, and then for each member its id as an int
						// followed by its 1-based slot number as a byte. The slot and id are
						// stored in the opposite order in each array.
						stream.writeByte(2);
						stream.writeUTF(TeamScene.TeamPanel.this.teamName);
						stream.writeByte(game.size());
						for (int i = 0; i < game.size(); i++)
						{
							int[] temp = (int[])game.elementAt(i);
							stream.writeInt(temp[1]);
							stream.writeByte(temp[0]);
						}
						try
						{
							byte[] arrByte = io.toByteArray();
							// Sent as a byte, -70 is 186 unsigned, the same key that
							// JoinResultReply is registered under.
							GameMain.engineBridge.sendPacket((byte) -70, arrByte);
							io.close();
							stream.close();
						}
						catch (IOException localIOException)
						{
							localIOException.printStackTrace();
							socketclient.handlers.remove(reply.getKey());
							UiHelper.closeLoading();
						}
					}
					catch (Exception localException)
					{
						localException.printStackTrace();
					}
				}
			}

			@Override
			public GameImage onUpdate() {
				return loadImage("word_confirm.png", 7);
			}
		}

		public class TeamBoard extends Widget
		{
			public TeamScene.SlotGrid slotGrid;
			public TeamScene.MemberPanel memberPanel;

			public TeamBoard() {
				setBounds(this.posX, this.posY, TeamPanel.this.width3 - 32, TeamPanel.this.height3 - 88, this.anchor);
				this.slotGrid = new TeamScene.SlotGrid();
				this.memberPanel = new TeamScene.MemberPanel();
			}

			@Override
			public void paint(BitmapGraphics g)
			{
				SlotGrid temp1 = this.slotGrid;
				temp1.position(getMiddleX(), getTop(), 17);
				this.slotGrid.paint(g);
				TeamScene.MemberPanel temp2 = this.memberPanel;
				temp2.position(getMiddleX(), getBottom(), 33);
				this.memberPanel.paint(g);
				// The dragged card is painted last so it stays on top of the grid and the list.
				if (TeamScene.this.selectedCard != null)
					TeamScene.this.selectedCard.paint(g);
			}

			@Override
			public void pointerDragged(int x, int y)
			{
				TeamScene.MemberCard localMemberCard = TeamScene.this.selectedCard;
				if (localMemberCard != null)
				{
					localMemberCard.posX = x;
					localMemberCard.posY = y;
					localMemberCard.anchor = 3;
				}
			}

			@Override
			public void pointerPressed(int x, int y)
			{
				// While a card is being dragged, presses are not passed on. This means the grid
				// and the list cannot pick a second card. Either one may set selectedCard here.
				if (TeamScene.this.selectedCard == null) {
					this.slotGrid.pointerPressed(x, y);
					this.memberPanel.pointerPressed(x, y);
				}
			}

			@Override
			public void pointerReleased(int x, int y)
			{
				if (TeamScene.this.selectedCard == null) {
					this.slotGrid.pointerReleased(x, y);
					this.memberPanel.pointerReleased(x, y);
				} else {
					TeamScene.MemberCard localMemberCard1 = TeamScene.this.selectedCard;
					SlotGrid localSlotGrid = this.slotGrid;
					int i = 0;
					int j = 0;
					while (i < localSlotGrid.slots.length) {
						if (localSlotGrid.slots[i].member == localMemberCard1) {
							j = 1;
							break;
						} else {
							i++;
						}
					}

					int m;
					TeamScene.MemberPanel localMemberPanel;
					// When the card being dropped already sits in a slot, dropping it on an empty
					// slot moves it there. Dropping it on another member's slot swaps the two
					// cards. Dropping it anywhere else leaves the grid unchanged.
					if (j != 0) {
						// card dragged out of a slot: move it to a free slot or swap with the occupant
						localSlotGrid = this.slotGrid;
						TeamScene.MemberCard localMemberCard3 = TeamScene.this.selectedCard;
						int k = 0;
						TeamScene.TeamSlot localTeamSlot = null;
						for (m = 0; m < localSlotGrid.slots.length; m++) {
							if (localSlotGrid.slots[m].collideWish(localMemberCard3.getMiddleX()
									, localMemberCard3.getMiddleY())) {
								// The old slot is cleared before the new one is filled, so the
								// card never sits in two slots at once. The new slot gets fresh
								// detail and remove buttons bound to it.
								if (localSlotGrid.slots[m].member == null) {
									k = 0;
									while (k < localSlotGrid.slots.length) {
										if (localSlotGrid.slots[k].member == localMemberCard3) {
											localSlotGrid.slots[k].member = null;
											break;
										} else {
											k++;

										}
									}

									localTeamSlot = localSlotGrid.slots[m];
									localTeamSlot.member = localMemberCard3;
									localTeamSlot.detailButton = localTeamSlot.new DetailButton();
									localTeamSlot.removeButton = (localTeamSlot.new RemoveButton());
								} else if (localSlotGrid.slots[m].member != localMemberCard3) {
									TeamScene.MemberCard occupant = localSlotGrid.slots[m].member;
									for (k = 0; k < localSlotGrid.slots.length; k++) {
										if (localSlotGrid.slots[k].member == localMemberCard3) {
											localSlotGrid.slots[k].member = occupant;
											break;
										}
									}
									localSlotGrid.slots[m].member = localMemberCard3;
								}
							}
						}

					} else {
						// card dragged from the member list: place it in a free slot, at most 5 members
						localMemberPanel = this.memberPanel;
						localMemberCard1 = TeamScene.this.selectedCard;
						j = 0;
						for (m = 0; m < localMemberPanel.cards.size(); m++) {
							if ((TeamScene.MemberCard)localMemberPanel.cards.elementAt(m) == localMemberCard1) {
								j = 1;
								break;

							}
						}
						if (j != 0) {
							localSlotGrid = this.slotGrid;
							localMemberCard1 = TeamScene.this.selectedCard;
							int n = 0;
							// Count the filled slots first. A card from the list is only placed
							// while fewer than 5 of the 10 slots are filled, so a team has at most
							// 5 members.
							for (j = 0; j < localSlotGrid.slots.length; j++) {
								if (localSlotGrid.slots[j].member != null) {
									n++;
								}
							}

							boolean placed = false;
							if (n < 5) {
								for (j = 0; j < localSlotGrid.slots.length; j++) {
									if (localSlotGrid.slots[j].collideWish(localMemberCard1.getMiddleX()
											, localMemberCard1.getMiddleY())) {
										if (localSlotGrid.slots[j].member == null) {
											TeamScene.TeamSlot temp = localSlotGrid.slots[j];
											temp.member = localMemberCard1;
											temp.detailButton = temp.new DetailButton();
											temp.removeButton = temp.new RemoveButton();
											placed = true;
											break;
										}
									}
								}
							}
							// The card leaves the list only once it has really been placed.
							// Otherwise it stays in the list, and the panel's paint snaps it back
							// to its column because positions are reset every frame.
							if (placed) {
								localMemberPanel.cards.remove(TeamScene.this.selectedCard);
							}
						}

					}

					// Ending the drag here gives pointer presses and releases back to the grid and
					// the list.
					TeamScene.this.selectedCard = null;
				}
			}
		}

	}

	public MemberCard selectedCard;

	public TeamPanel teamPanel;

	public Vector members;

	public TeamScene() {
		this.members = new Vector();
		this.teamPanel = new TeamPanel();
		try {
			UiHelper.showLoading();
			SocketClient client = GameMain.engineBridge;
			NetReply reply = new MemberListReply();
			client.handlers.put(reply.getKey(), reply);
			// Sent as a byte, -105 is 151 unsigned, matching the key of MemberListReply. The
			// handler is registered just above so that it is already in place when the answer
			// arrives.
			GameMain.engineBridge.sendCommand((byte) -105);

		}
		catch (IOException localIOException) {
			localIOException.printStackTrace();
			GameMain.engineBridge.handlers.remove(String.valueOf(151));
			UiHelper.closeLoading();
			TipManager.getInstance().showTip(null, "操作失败");
		}
	}

	@Override
	public void onPaint(BitmapGraphics g)
	{
		TeamScene.TeamPanel ttemp = this.teamPanel;
		// Shifting the screen size right by one halves it, which centres the panel.
		ttemp.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		this.teamPanel.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y)
	{
		this.teamPanel.pointerPressed(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y)
	{
		this.teamPanel.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y)
	{
		this.teamPanel.pointerDragged(x, y);
	}
}
