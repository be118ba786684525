/*
 * Builds a team-entry screen where the player drags member cards from a paged list into ten
 * numbered slots, names the team and submits it. The constructor registers a MemberListReply and
 * sends a request, and the reply fills members and adds one MemberCard per entry to the list
 * panel. Drag and drop runs through the shared selectedCard field: a press on a list card or a
 * filled slot sets it, TeamBoard moves it while dragging, resolves the drop on release and then
 * clears it. The confirm button sends the slot assignments, and a JoinResultReply decides whether
 * to switch to the battle screen.
 */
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

	/**
	 * A draggable card for one member. Its RoleConnect adapter reads the PlayerStats fields each
	 * time the sprite asks, so later changes to data show on the next paint.
	 */
	public class MemberCard extends SelectableItem {
		public PlayerStats data;
		public RoleHeadInfo sprite;

		public MemberCard(final PlayerStats stats) {
			this.data = stats;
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
			// The card's size is taken from the head sprite, so hit tests match what is drawn.
			setBounds(this.posX, this.posY, this.sprite.width3, this.sprite.height3, this.anchor);
		}

		@Override
		public void paint(BitmapGraphics g)
		{
			// Centres the sprite on the card's middle, so moving the card through position() or
			// posX/posY while dragging moves the head with it.
			this.sprite.position(getMiddleX(), getMiddleY(), 3);
			this.sprite.paint(g);
		}
	}

	/**
	 * A paged list of the cards not yet placed in a slot, five per page; pageIndex picks the page
	 * and the two arrows change it.
	 */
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
			int i = this.pageIndex * 5;
			int length = this.cards.size();

			// cursor serves as the exclusive end index of the cards drawn on the current page.
			int cursor = TextUtil.clampedOffset(this.pageIndex, 5, length, 5, i);
			// If cards were removed so the page now starts past the end, step back one page; with
			// 5 cards left on page 1, 5 >= 5 moves to page 0.
			if (this.pageIndex * 5 >= this.cards.size()) {

				if (this.pageIndex > 0) {
					this.pageIndex -= 1;
				}
			}

			int j = this.pageIndex * 5;

			while (j < cursor) {
				TeamScene.MemberCard card = (TeamScene.MemberCard)this.cards.elementAt(j);
				// The card being dragged is skipped here because TeamBoard paints it on top at the
				// pointer.
				if ((TeamScene.this.selectedCard == null) || (card != TeamScene.this.selectedCard)) {
					// Cards are spaced 100 pixels apart starting 242 left of the middle, so the
					// five places are middle -242, -142, -42, +58 and +158, all on the panel's
					// bottom edge.
					card.position(getMiddleX() - 242 + 100 * (j - this.pageIndex * 5), getBottom(), 36);
					card.paint(g);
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
			// Arrows take priority over cards; a press only marks the arrow, and the page changes
			// on a release inside the same arrow.
			if (this.prevArrow.contains(x, y)) {
				this.prevArrow.pressed = true;
			}
			else if (this.nextArrow.contains(x, y)) {
				this.nextArrow.pressed = true;
			}
			else {
				int i = this.pageIndex * 5;
				int j = this.cards.size();
				int k = TextUtil.clampedOffset(this.pageIndex, 5, j, 5, i);
				for (int m = this.pageIndex * 5; m < k; m++) {
					TeamScene.MemberCard card = (TeamScene.MemberCard)this.cards.elementAt(m);
					if (!card.contains(x, y))
						continue;
					// Selecting a card starts a drag, and TeamBoard stops forwarding presses until
					// the release clears the selection.
					TeamScene.this.selectedCard = card;
					break;
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y)
		{
			if ((this.prevArrow.pressed) && (this.prevArrow.contains(x, y))) {
				this.prevArrow.action();
			}
			else if ((this.nextArrow.pressed) && (this.nextArrow.contains(x, y))) {
				this.nextArrow.action();
			}
			// Both pressed flags are cleared on every release, so a press that slides off an arrow
			// does nothing.
			this.prevArrow.pressed = false;
			this.nextArrow.pressed = false;
		}

		public class NextArrow extends ActionButton
		{
			public GameImage image;

			public NextArrow() {
				GameImage arrow = ImageCache.acquireImage("big_arrow_right.png", 47);
				// The arrow image is scaled to 75 percent, and the extra 16 pixels of width widen
				// its touch area.
				arrow = GameImage.scaled(arrow, arrow.width * 75 / 100, arrow.height * 75 / 100);
				this.image = arrow;
				setBounds(this.posX, this.posY, arrow.width + 16, arrow.height, this.anchor);
			}

			@Override
			public void action()
			{
				TeamScene.MemberPanel panel = TeamScene.MemberPanel.this;
				// Advances while the next page would hold at least one card, otherwise wraps to
				// page 0; with 12 cards, page 2 wraps because 15 is not below 12.
				if ((1 + panel.pageIndex) * 5 < panel.cards.size())
					panel.pageIndex += 1;
				else
					panel.pageIndex = 0;
			}

			@Override
			public void paint(BitmapGraphics g)
			{
				// The image shifts 2 pixels toward its pointing direction while pressed, as press
				// feedback.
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
				GameImage arrow = ImageCache.acquireImage("big_arrow_left.png", 47);
				arrow = GameImage.scaled(arrow, arrow.width * 75 / 100, arrow.height * 75 / 100);
				this.image = arrow;
				setBounds(this.posX, this.posY, arrow.width + 16, arrow.height, this.anchor);
			}

			@Override
			public void action()
			{
				TeamScene.MemberPanel panel = TeamScene.MemberPanel.this;
				// Wraps from page 0 to the last page; with 12 cards (12-1)/5 = 2, and with no
				// cards (0-1)/5 truncates to 0.
				if (panel.pageIndex > 0)
					panel.pageIndex -= 1;
				else
					panel.pageIndex = ((panel.cards.size() - 1) / 5);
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

	/**
	 * Ten slots numbered 1 to 10 in two rows of five; pointer events go to every slot and each
	 * slot checks its own bounds.
	 */
	public class SlotGrid extends Widget {
		public TeamScene.TeamSlot[] slots;

		public SlotGrid() {
			setBounds(this.posX, this.posY, 511, 255, this.anchor);
			this.slots = new TeamScene.TeamSlot[10];
			for (int i = 0; i < this.slots.length; i++)
			{
				slots[i] = new TeamScene.TeamSlot(i+1);
			}
		}

		@Override
		public void paint(BitmapGraphics graphics)
		{
			for (int i = 0; i < this.slots.length; i++)
			{
				TeamScene.TeamSlot slot = this.slots[i];
				int x = TextUtil.cyclicOffset(i, 5, 104, getLeft());
				// The row is i/5, so slots 0 to 4 sit at the top and slots 5 to 9 sit 136 pixels
				// lower.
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

	/**
	 * Handles the server's answer to the confirm request; it removes its own handler on arrival,
	 * so it runs once per request.
	 */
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
			client.handlers.remove(String.valueOf(186));
			try {
				DataInputStream input = new PrefixedDataInput(stream);
				// Only a first byte of 2 is handled; the second byte is the result, where 0
				// replaces this screen with the battle screen and other values show a tip.
				if (input.readByte() == 2) {
					switch (input.readByte()) {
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
				input.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// The loading indicator closes after both success and a read failure, since the
			// exception is caught above.
			UiHelper.closeLoading();
		}
	}

	/**
	 * Parses the member list requested by the constructor and fills both members and the list
	 * panel.
	 */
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
				// The first byte is read and ignored; the next byte is the member count.
				data.readByte();
				int count = data.readByte();
				// Fields must be read in exactly this order: lock flag, id, an int, name, level,
				// refine level, profession name, quality, a length-prefixed int array, then four
				// shorts; any mismatch with the sender's order misreads every later field.
				for (int i = 0; i < count; i++) {
					PlayerStats stats = new PlayerStats();
					stats.locked = data.readByte() == 1;
					stats.id =data.readInt();
					stats.maxHp = data.readInt();
					stats.name = data.readUTF();
					stats.level = data.readByte();
					stats.refineLevel = data.readByte();
					stats.type = ResourceHelper.professionNameToId(data.readUTF());
					stats.quality = data.readByte();
					// The value array is prefixed by a one-byte length.
					int len = data.readByte();
					int[] attrs = new int[len];
					for (int j=0; j<len;j++)
						attrs[j]= data.readInt();
					stats.values = attrs;
					stats.attack = data.readShort();
					stats.defense = data.readShort();
					stats.evasion = data.readShort();
					stats.accuracy = data.readShort();

					TeamScene.this.members.add(stats);
				}
				data.close();
				TeamScene.MemberPanel memberPanel = teamPanel.board.memberPanel;
				// A read failure jumps past this loop, so no cards are added even for members
				// already parsed.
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

	/**
	 * One numbered slot, whose member is null when empty. The detail and remove buttons are
	 * created only when a card is placed, which is why both pointer handlers return early on an
	 * empty slot.
	 */
	public class TeamSlot extends SelectableItem
	{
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
			// The number shows when the slot is empty or when its own card is being dragged, so
			// that card appears only at the pointer.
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
			if (this.detailButton.contains(x, y)) {
				this.detailButton.push(true);
			}
			else if (this.removeButton.contains(x, y)) {
				this.removeButton.push(true);
			}
			else if (contains(x, y)) {
				// Pressing the slot outside its buttons selects its card for dragging.
				TeamScene.this.selectedCard = this.member;
			}
		}

		@Override
		public void pointerReleased(int x, int y)
		{
			if (this.member == null)
				return;
			if ((this.detailButton.pressed) && (this.detailButton.contains(x, y)))
				this.detailButton.action();
			else if ((this.removeButton.pressed) && (this.removeButton.contains(x, y)))
				this.removeButton.action();
			// Every release resets both buttons, whatever happened.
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
				// Opens the character screen for the placed member's id.
				if (TeamScene.TeamSlot.this.member != null)
					ScreenManager.pushScreen(new CharacterInfoScreen(TeamScene.TeamSlot.this.member.data.id));
			}

			@Override
			public GameImage createPrimaryFrame() {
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
				TeamScene.TeamSlot slot = TeamScene.TeamSlot.this;
				TeamScene.MemberCard memberCard = slot.member;
				if (memberCard != null) {
					// hand the card back to the member list
					slot.getScene().teamPanel.board.memberPanel.cards.add(memberCard);
					// A null member puts the slot back in the empty state, so its buttons are no
					// longer drawn or hit-tested.
					TeamScene.TeamSlot.this.member = null;
				}
			}

			@Override
			public GameImage createPrimaryFrame() {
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

	/**
	 * The outer panel holds the confirm and rename buttons, shows the team name as a white title,
	 * and uses a TeamBoard as its footer widget.
	 */
	public class TeamPanel extends ItemPanel {
		public TeamBoard board;

		public String teamName;

		public TeamPanel() {
			super(480);
			// When the panel's event connection fires, this screen is replaced by the battle
			// screen, the same switch a successful join makes.
			super.setEventConnect(new EventConnect() {
				@Override
				public void action()
				{
					ScreenManager.removeScreen(TeamScene.this);
					ScreenManager.pushScreen(new BattleScreen());
				}
			});
			addButton(new ConfirmButton());
			addButton(new RenameButton());
			this.footerWidget = (this.board = new TeamBoard());
			// The default name is the player's name plus a fixed suffix; renaming falls back to it
			// on empty input.
			setTeamName(BattleScene.gameData.name + "的队伍");
		}

		public void setTeamName(String teamName)
		{
			this.teamName = teamName;
			RichText title = new RichText(UiHelper.font28Style3, TextUtil.concat(" · ", teamName));
			// 16777215 is 0xFFFFFF, white.
			title.baseColor = 16777215;
			this.sideButton = title;
		}

		public class RenameButton extends FrameButton {
			public RenameButton() {
			}

			@Override
			public void action() {
				new InputDialog("请输入您的战队名称", 6, new InputAction() {
					@Override
					public void action(EditText editText) {
						// Empty text restores the default name; text of up to 10 characters is
						// checked against the word filter; longer text only shows a tip and keeps
						// the old name.
						String readText = TextUtil.readText(editText);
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
			public GameImage createIcon() {
				return loadImage("word_changename.png", 7);
			}
		}

		public class ConfirmButton extends FrameButton {
			public ConfirmButton() {
			}

			@Override
			public void action() {
				// Collects the filled slots as pairs of 1-based slot number and member id, in slot
				// order.
				SlotGrid grid = TeamScene.this.teamPanel.board.slotGrid;
				Vector entries =  new Vector();
				for (int i = 0; i < grid.slots.length; i++) {
					if (grid.slots[i].member != null)
					{
						entries.addElement(new int[] {i + 1, grid.slots[i].member.data.id});
					}
				}
				if (entries.isEmpty()) {
					TipManager.getInstance().showTip(null, "尚未配置参赛队员");
				} else {
					UiHelper.showLoading();

					SocketClient socketclient = GameMain.engineBridge;
					NetReply reply = TeamScene.this.new JoinResultReply();
					// The reply handler is registered before the packet is sent, so the answer
					// cannot arrive without a handler.
					socketclient.handlers.put(reply.getKey(), reply);
					try
					{
						ByteArrayOutputStream io = new ByteArrayOutputStream();
						DataOutputStream stream = new PrefixedDataOutput(io);
						// Payload layout: byte 2, the team name, the entry count, then for each
						// entry the member id as an int followed by the slot number as a byte.
						stream.writeByte(2);
						stream.writeUTF(TeamScene.TeamPanel.this.teamName);
						stream.writeByte(entries.size());
						for (int i = 0; i < entries.size(); i++)
						{
							int[] entry = (int[])entries.elementAt(i);
							stream.writeInt(entry[1]);
							stream.writeByte(entry[0]);
						}
						try
						{
							byte[] payload = io.toByteArray();
							GameMain.engineBridge.sendPacket((byte) -70, payload);
							io.close();
							stream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// On a send failure the handler and loading indicator are undone here;
							// otherwise JoinResultReply clears them.
							socketclient.handlers.remove(reply.getKey());
							UiHelper.closeLoading();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public GameImage createIcon() {
				return loadImage("word_confirm.png", 7);
			}
		}

		public class TeamBoard extends Widget
		{
			public TeamScene.SlotGrid slotGrid;
			public TeamScene.MemberPanel memberPanel;

			public TeamBoard() {
				// The board fills the panel minus 32 pixels of width and 88 of height.
				setBounds(this.posX, this.posY, TeamPanel.this.width3 - 32, TeamPanel.this.height3 - 88, this.anchor);
				this.slotGrid = new TeamScene.SlotGrid();
				this.memberPanel = new TeamScene.MemberPanel();
			}

			@Override
			public void paint(BitmapGraphics g)
			{
				this.slotGrid.position(getMiddleX(), getTop(), 17);
				this.slotGrid.paint(g);
				this.memberPanel.position(getMiddleX(), getBottom(), 33);
				this.memberPanel.paint(g);
				// The dragged card is painted last, so it sits above both the grid and the list.
				if (TeamScene.this.selectedCard != null)
					TeamScene.this.selectedCard.paint(g);
			}

			@Override
			public void pointerDragged(int x, int y)
			{
				// Dragging moves the selected card's centre to the pointer; anchor 3 is the same
				// anchor used elsewhere to centre a card on a point.
				TeamScene.MemberCard card = TeamScene.this.selectedCard;
				if (card != null)
				{
					card.posX = x;
					card.posY = y;
					card.anchor = 3;
				}
			}

			@Override
			public void pointerPressed(int x, int y)
			{
				// Presses are ignored while a card is selected.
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
					// With a selection, the drop is resolved from the card's centre, which
					// dragging left at the pointer.
					TeamScene.MemberCard card = TeamScene.this.selectedCard;
					SlotGrid grid = this.slotGrid;
					int i = 0;
					int j = 0;
					// First finds out whether the card came from a slot.
					while (i < grid.slots.length) {
						if (grid.slots[i].member == card) {
							j = 1;
							break;
						} else {
							i++;
						}
					}

					int m;
					TeamScene.MemberPanel panel;
					if (j != 0) {
						// card dragged out of a slot: move it to a free slot or swap with the occupant
						grid = this.slotGrid;
						TeamScene.MemberCard dragged = TeamScene.this.selectedCard;
						int k = 0;
						TeamScene.TeamSlot target = null;
						// Dropping on an empty slot moves the card there, clears its old slot and
						// gives the new slot fresh buttons; dropping on a slot filled by another
						// card swaps the two, and both slots keep their buttons. A drop outside
						// every slot changes nothing.
						for (m = 0; m < grid.slots.length; m++) {
							if (grid.slots[m].contains(dragged.getMiddleX()
									, dragged.getMiddleY())) {
								if (grid.slots[m].member == null) {
									k = 0;
									while (k < grid.slots.length) {
										if (grid.slots[k].member == dragged) {
											grid.slots[k].member = null;
											break;
										} else {
											k++;

										}
									}

									target = grid.slots[m];
									target.member = dragged;
									target.detailButton = target.new DetailButton();
									target.removeButton = (target.new RemoveButton());
								} else if (grid.slots[m].member != dragged) {
									TeamScene.MemberCard occupant = grid.slots[m].member;
									for (k = 0; k < grid.slots.length; k++) {
										if (grid.slots[k].member == dragged) {
											grid.slots[k].member = occupant;
											break;
										}
									}
									grid.slots[m].member = dragged;
								}
							}
						}

					} else {
						// card dragged from the member list: place it in a free slot, at most 5 members
						panel = this.memberPanel;
						card = TeamScene.this.selectedCard;
						j = 0;
						// Checks that the card is still in the list before placing it.
						for (m = 0; m < panel.cards.size(); m++) {
							if (panel.cards.elementAt(m) == card) {
								j = 1;
								break;

							}
						}
						if (j != 0) {
							grid = this.slotGrid;
							card = TeamScene.this.selectedCard;
							int filled = 0;
							for (j = 0; j < grid.slots.length; j++) {
								if (grid.slots[j].member != null) {
									filled++;
								}
							}

							boolean placed = false;
							// At most five slots may be filled; with five placed, a sixth card
							// stays in the list even when dropped over an empty slot.
							if (filled < 5) {
								for (j = 0; j < grid.slots.length; j++) {
									if (grid.slots[j].contains(card.getMiddleX()
											, card.getMiddleY())) {
										if (grid.slots[j].member == null) {
											TeamScene.TeamSlot slot = grid.slots[j];
											slot.member = card;
											slot.detailButton = slot.new DetailButton();
											slot.removeButton = slot.new RemoveButton();
											placed = true;
											break;
										}
									}
								}
							}
							// The card leaves the list only after a successful placement, so a
							// failed drop leaves it on its page.
							if (placed) {
								panel.cards.remove(TeamScene.this.selectedCard);
							}
						}

					}

					// The selection is cleared on every release, ending the drag.
					TeamScene.this.selectedCard = null;
				}
			}
		}

	}

	/**
	 * The card being dragged, shared by the list, the slots and the board; null when no drag is in
	 * progress.
	 */
	public MemberCard selectedCard;

	public TeamPanel teamPanel;

	/**
	 * The PlayerStats entries filled by MemberListReply.
	 */
	public Vector members;

	public TeamScene() {
		// teamPanel must exist before the request is sent, because the reply adds cards to
		// teamPanel.board.memberPanel.
		this.members = new Vector();
		this.teamPanel = new TeamPanel();
		try {
			UiHelper.showLoading();
			SocketClient client = GameMain.engineBridge;
			NetReply reply = new MemberListReply();
			client.handlers.put(reply.getKey(), reply);
			GameMain.engineBridge.sendCommand((byte) -105);

		}
		catch (IOException e) {
			e.printStackTrace();
			// Undoes the handler registration and the loading indicator when the request fails to
			// send.
			GameMain.engineBridge.handlers.remove(String.valueOf(151));
			UiHelper.closeLoading();
			TipManager.getInstance().showTip(null, "操作失败");
		}
	}

	@Override
	public void onPaint(BitmapGraphics g)
	{
		// Centres the panel on the screen; >>1 halves the width and height.
		this.teamPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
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
