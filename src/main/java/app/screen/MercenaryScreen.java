/*
 * Shows a dialog that lists mercenaries fetched from the server and lets the user pick one. The
 * constructor builds an ItemPanel that holds a scrolling card grid, registers a MercenaryListReply
 * and sends the request while a loading indicator is up. The reply parses each record into
 * PlayerStats and keeps only those that pass every rule given to addRule. It then adds a
 * PlayerCard for each one kept. Filtering happens only when the reply is read, so rules added
 * after that have no effect. A press and release on the same card passes that card to onCardChosen
 * and closes the screen.
 */
package app.screen;

import HD.connect.EventConnect;
import HD.connect.JObjectEventConnect;
import HD.connect.MercenaryRuleConnect;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

import game.mail.PlayerStats;
import app.prop.ui.ItemPanel;
import game.ui.RichText;
import game.ui.UiHelper;
import app.ui.widget.PlayerCard;
import app.graphics.BitmapGraphics;
import app.loading.GameMain;
import ui.frame.GridScrollPanel;
import app.io.PrefixedDataInput;
import app.net.SocketClient;
import app.resources.ResourceHelper;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;

//佣兵一览表，按规则筛选后供选择
public class MercenaryScreen extends Screen2 {

	/**
	 * Receives the chosen PlayerCard on a completed tap. It may stay null, in which case a tap
	 * only closes the screen.
	 */
	public JObjectEventConnect onCardChosen;

	/**
	 * Holds the card under the pointer at the last press, or null. A release acts only on this
	 * card.
	 */
	public PlayerCard selectedCard;

	public ItemPanel view;

	public GridScrollPanel cardList;

	public MercenaryScreen() {
		view = new ItemPanel(360);
		// The grid is 32 pixels narrower and 104 pixels shorter than the panel's width3 and
		// height3.
		cardList = new GridScrollPanel(//
				view.width3 - 32, view.height3 - 104);

		view.footerWidget = cardList;
		// The panel's close action removes this screen without firing onCardChosen.
		view.setEventConnect(new EventConnect() {
			@Override
			public void action() {
				ScreenManager.removeScreen(MercenaryScreen.this);
			}
		});

		RichText label = new RichText(UiHelper.font24Style3, "● 佣兵一览表");
		label.baseColor = 0xffffff;
		view.sideButton = label;

		// Stays up until readData closes it, or is closed at once if sending fails.
		UiHelper.showLoading();

		try {
			SocketClient client = GameMain.engineBridge;
			NetReply netReply = new MercenaryListReply();
			// Registered before the command goes out so the reply finds a handler. The handler
			// removes itself when the reply arrives.
			client.handlers.put(netReply.getKey(), netReply);
			client.sendCommand((byte) -105);
		} catch (IOException e) {
			e.printStackTrace();
			UiHelper.closeLoading();
		}

	}

	/**
	 * Stays null until the first addRule. While it is null, every record passes the filter.
	 */
	public Vector<MercenaryRuleConnect> rules;

	public void addRule(MercenaryRuleConnect rule) {
		if (rules == null) {
			rules = new Vector<MercenaryRuleConnect>();
		}
		rules.add(rule);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		view.pointerPressed(x, y);

		// The cast holds because readData adds only PlayerCard children to the grid. A press off
		// any card sets the selection to null.
		selectedCard = (PlayerCard) cardList.findChildAt(x, y);
		if (selectedCard != null) {
			selectedCard.pressed = true;
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		view.pointerReleased(x, y);

		if (selectedCard != null) {
			// A card is chosen only when the release lands inside the card that was pressed. Any
			// other release just clears the pressed look.
			if (selectedCard.pressed && selectedCard.contains(x, y)) {
				if (onCardChosen != null) {
					onCardChosen.action(selectedCard);
				}
				ScreenManager.removeScreen(this);
			}
			selectedCard.pressed = false;
		}
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		// Recentred at mid-screen on every paint, so a change in screen size is picked up.
		view.position(GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 3);
		view.paint(g);
	}

	public class MercenaryListReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(151);
		}

		@Override
		public void readData(ByteArrayInputStream is) {
			// Removed first, so this handler serves one reply only.
			GameMain.engineBridge.handlers.remove(getKey());
			try {
				DataInputStream in = new PrefixedDataInput(is);

				// A leading byte is read and ignored.
				in.readByte();

				Vector heroList = new Vector();

				// The count is a signed byte, so a value read as negative makes the loop read no
				// records.
				int count = in.readByte();
				for (int i = 0; i < count; i++) {
					PlayerStats stats = new PlayerStats();
					// Each record is read field by field in this exact order. Any change to the
					// layout on the server must be mirrored here.
					stats.locked = in.readByte() == 1;
					stats.id = in.readInt();
					stats.maxHp = in.readInt();
					stats.name = in.readUTF();
					stats.level = in.readByte();
					stats.refineLevel = in.readByte();
					stats.type = ResourceHelper
							.professionNameToId(in.readUTF());
					stats.quality = in.readByte();

					// The values array is prefixed by a one-byte length.
					int[] values = new int[in.readByte()];
					for (int j = 0; j < values.length; j++) {
						values[j] = in.readInt();
					}
					stats.values = values;

					stats.baseSpeed = in.readShort();
					stats.baseHit = in.readShort();
					stats.baseArmor = in.readShort();
					stats.baseDodge = in.readShort();

					heroList.addElement(stats);
				}

				in.close();

				if (count > 0) {
					for (int i = 0; i < heroList.size(); i++) {
						PlayerStats stats = (PlayerStats) heroList
								.elementAt(i);

						boolean matched = true;
						// Rules are ANDed: a record is kept only if every rule returns true. The
						// loop stops at the first false, so later rules are not called.
						for (int j = 0; rules != null && j < rules.size(); j++) {
							MercenaryRuleConnect connect = (MercenaryRuleConnect) rules
									.elementAt(j);
							if (!connect.rule(stats)) {
								matched = false;
								break;
							}
						}

						if (matched) {
							// Cards are added only after the whole stream has been parsed. An
							// IOException partway through therefore adds no cards.
							cardList.addChild(new PlayerCard(stats));
						}

					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Runs after both success and IOException, so the loading indicator is never left open
			// by this reply.
			UiHelper.closeLoading();
		}
	}
}
