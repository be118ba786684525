/*
 * Shows a ranking list fetched from the server. The constructor builds the RankList, then a
 * RankLoader that registers a key-141 handler and sends command -115. The reply is parsed into
 * teams and their hero blocks, one RankRow per team is added to the list, and loaded is set. paint
 * then sets finished, which finish() reports to the hosting menu. Pointer events go to the list,
 * which tracks a pressed row and cancels it once a drag passes its threshold.
 */
package app.arena;

import HD.screen.connect.Screen;
import app.battle.team.RankData;
import app.battle.team.RankRow;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.sprite2.ProgressBar;
import game.mail.BaseStats;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import netPack.NetReply;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.tiles.TiledBar;

public class RankScreen extends Widget implements Screen {

	public RankLoader loader;

	public boolean finished;

	public GameImage background;

	public RankList rankList;

	public class RankLoader {

		public RankData[] teams;

		public boolean loaded;

		/**
		 * The handler is registered before sending, so the reply has a receiver. Failures are only
		 * printed, leaving loaded false.
		 */
		public RankLoader() {
			try {
				NetReply reply = new RankDataReply();
				GameMain.engineBridge.handlers.put(reply.getKey(), reply); 
				GameMain.engineBridge.sendCommand((byte) -115);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class RankDataReply implements NetReply {
			
			public String getKey() {
				return String.valueOf(141);
			}

			/**
			 * The team section is read first, then the hero blocks. Blocks are matched to teams by
			 * index, so block i fills teams[i].
			 */
			public void readData(ByteArrayInputStream stream) {
				try {
					DataInputStream is = new PrefixedDataInput(stream);
					// Each team carries a name, a short count, its points and a byte-counted list
					// of ints. rank is set to the team's position in the reply.
					teams = new RankData[is.readInt()];
					for (int i = 0; i < teams.length; i++) {
						RankData team = new RankData();
						BaseStats opponent = new BaseStats();
						opponent.name = is.readUTF();
						opponent.count = is.readShort();
						team.points = is.readInt();
						byte addCount = is.readByte();
						// A negative count byte makes this array allocation throw, and the catch
						// then ends parsing.
						int values[] = new int[addCount];
						for (int j = 0; j < addCount; j++) {
							values[j] = is.readInt();
						}
						opponent.values = values;
						team.rank = i;
						team.opponent = opponent;
						teams[i] = team;
					}
					int blockCount = is.readInt();
					for (int i = 0; i < blockCount; i++) {
						int gems = is.readInt();
						int money = is.readInt();
						byte len = is.readByte();
						Unit[] heroes = new Unit[len];
						for (int j = 0; j < len; j++) {
							int count = is.readInt();
							String label = is.readUTF();
							String soundId = is.readUTF();
							byte mode = is.readByte();
							// The mask reads the byte as unsigned, so a byte of -1 becomes 255.
							// maxLevel below is read the same way.
							int cost = is.readByte() & 0x000000ff;
							short capacity = is.readShort();
							int spriteId = is.readInt();
							byte punish = is.readByte();
							byte bonus = is.readByte();
							short posy = is.readShort();
							int maxLevel = is.readByte() & 0x000000ff;
							byte slot = is.readByte();
							String owner = is.readUTF();
							Unit hero = null;
							// Only mode 7 carries the extra UnitData fields, which must be read in
							// this order. Other modes get a plain Unit with just the common
							// fields.
							if (mode == 7) {
								UnitData unit = new UnitData();
								unit.team = is.readByte();
								unit.rank = is.readByte();
								unit.hp = is.readShort();
								unit.maxHp = is.readShort();
								unit.attack = is.readShort();
								unit.defense = is.readShort();
								unit.speed = is.readShort();
								unit.range = is.readShort();
								unit.cost2 = is.readShort();
								unit.cooldown = is.readShort();
								unit.radius = is.readShort();
								unit.width = is.readShort();
								unit.height = is.readShort();
								unit.offsetX = is.readShort();
								unit.offsetY = is.readShort();
								unit.spawnDelay = is.readShort();
								unit.kind = is.readByte();
								hero = unit;
							}
							if (hero == null) {
								hero = new Unit();
							}
							hero.levelValue = count;
							hero.name = label;
							hero.intro = soundId;
							hero.mode = mode;
							hero.cost = cost;
							hero.xpValue = capacity;
							hero.spriteOffset = spriteId;
							hero.colorR = punish;
							hero.rank2 = bonus;
							hero.posY = posy;
							hero.maxLevel = maxLevel;
							hero.slot = slot;
							hero.description = owner;
							hero.updateImage();
							heroes[j] = hero;
						}
						// Blocks beyond the team count are still read in full, which keeps the
						// stream aligned, but they are then discarded.
						if (i < teams.length) {
							RankData team = teams[i];
							team.gems = gems;
							team.money = money;
							team.heroes = heroes;
						}
					}
					is.close();
					// Rows are added only after the whole reply has parsed, so a failure partway
					// adds none.
					for (int i = 0; i < teams.length; i++) {
						rankList.addTeam(teams[i]);
					}
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs whether or not parsing succeeded, so the handler is removed after one
				// reply either way.
				GameMain.engineBridge.handlers.remove(String.valueOf(141));
			}

		}		

	}

	public class RankList extends VerticalList {

		public ProgressBar scrollBar;

		public GameImage frame;

		public RankRow owner;

		public RankList(int posX, int posY, int width, int height, int anchor) {
			super(posX, posY, width, height, anchor);
			// The scroll bar's length is the list height minus 24 pixels.
			scrollBar = new ProgressBar(height3 - 24);
			frame = new TiledBar(loadImage("rect7.png", 5), 860).image;
		}

		public void addTeam(RankData team) {
			super.addChild(new RankRow(frame, team));
		}

		public void paint(BitmapGraphics g) {
			super.paint(g);
			// This is skipped when the list is empty, because the layout call needs the first
			// child's top.
			if (!isEmpty()) {
				scrollBar.position(getRight(), getMiddleY(), 3);
				scrollBar.layout(getTop(), getFirstChild().getTop(), 
						content.contentHeight, height3, getScrollOffset());
				scrollBar.paint(g);
			}
		}

		/**
		 * A row is marked pressed only if the content reports dragging after the press.
		 */
		public void pointerPressed(int x, int y) {
			content.pointerPressed(x, y);
			if (content.dragging) {
				owner = (RankRow) content.findChildAt(x, y);
				if (owner != null) {
					owner.pressed = true;
				}
			}
		}

		public void pointerReleased(int x, int y) {
			content.pointerReleased(x, y);
			movementFlag = true;
			if (owner != null && owner.pressed && 
					owner.contains(x, y)) {
				owner.pressed = false;
				owner = null;
			}
		}

		public void pointerDragged(int x, int y) {
			content.pointerDragged(x, y);
			// Moving past the drag threshold cancels the press, so scrolling does not leave a row
			// highlighted.
			if (content.isBeyondDragThreshold(y) && owner != null) {
				owner.pressed = false;
				owner = null;
			}
			if (content.dragging) {
				scrollBar.start();
			}
		}

	}

	public RankScreen(EventMenu owner, int posX, int posY, int width, int height, int anchor) {
		this.posX = posX;
		this.posY = posY;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchor;
		background = loadImage("screen_title_rank_larger.png", 5);
		// rankList must exist before the loader starts, because the reply handler adds rows to it.
		rankList = new RankList(getMiddleX(), getTop() + 98, 876, 356, 17);
		loader = new RankLoader();
	}
	
	public boolean finish() {
		return finished;
	}

	public void paint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		g.drawImageAnchored(background, getLeft() + 128, getTop() + 54, 3);
		rankList.paint(g);
		// finished is set on the first paint after loading, not by the reply handler itself.
		if (!finished && loader != null && loader.loaded) {
			finished = true;
		}
	}

	public void pointerPressed(int x, int y) {
		if (rankList.contains(x, y)) {
			rankList.pointerPressed(x, y);
		}
	}

	public void pointerReleased(int x, int y) {
		rankList.pointerReleased(x, y);
	}

	public void pointerDragged(int x, int y) {
		rankList.pointerDragged(x, y);
	}

}
