/*
 * Shows the versus screen before a battle: a tiled strip across the middle with a versus image,
 * and two team panels that slide in from the left and right edges. Each panel carries its side's
 * share of the summed level. onLoaded builds both teams and the ratio from the battle record and
 * must run before the VersusPanel, whose constructor reads them. isOver reports when both panels
 * have reached their stop points.
 */
package game.battle.view;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.battle.data.BattleRecord;
import game.battle.data.BattleUnit;
import app.battle.team.TrophyPanel;
import app.battle.team.TrophySlot;
import game.mail.BaseStats;
import app.digits.SymbolDigitDisplay;
import game.GameCanvas;
import game.Screen2;

public class BattleScene extends Screen2 {

	public VersusPanel battle;

	/**战斗数据 */
	public BattleRecord data;

	/**双方队伍 */
	public TrophyPanel[] teams;

	/**双方战力比值 */
	public int ratio;

	public BattleScene(BattleRecord aData) {
		data = aData;
	}

	public void onLoaded() {
		teams = new TrophyPanel[2];
		teams[0] = new TrophyPanel();
		teams[1] = new TrophyPanel();
		BattleUnit[] players = data.units;
		// Only camps 0 and 1 count; every unit in them adds its level to its side's sum, but only
		// job 0 units get a card.
		int count0 = 0, count1 = 0;
		for (byte idx = 0; idx < players.length; ++idx) {
			if (players[idx].camp == 0) {
				if (players[idx].job == 0) {
					BaseStats stats = new BaseStats();
					stats.attrs = players[idx].attrs;
					stats.level = players[idx].level;
					teams[0].slots.addElement(new TrophySlot(stats));
				}
				count0 += players[idx].level;
			} else if (players[idx].camp == 1) {
				if (players[idx].job == 0) {
					BaseStats stats = new BaseStats();
					stats.attrs = players[idx].attrs;
					stats.level = players[idx].level;
					teams[1].slots.addElement(new TrophySlot(stats));
				}
				count1 += players[idx].level;
			}
		}
		// Integer percent of the left side, e.g. sums 30 and 10 give 75, and the right bar shows
		// 25; if both sums are 0 the division throws ArithmeticException.
		ratio = count0 * 100 / (count0 + count1);

		byte type = data.type;
		battle = new VersusPanel(type);
	}

	public void onRemoved() {
		if (battle != null) battle.onLoaded();
	}

	public boolean isOver() {
		if (battle != null) return battle.panels[0].arrived && battle.panels[1].arrived;
		return false;
	}

	public void onPaint(BitmapGraphics g) {
		battle.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		battle.paint(g);
	}

	public void onPointerPressed(int x, int y) {
	}

	/**
	 * 贴在滚条左右的卡片
	 */
	public class TeamPanel extends Widget {
		public PercentBar percentBar;
		public TrophyPanel team;// 存储该滚条拥有的卡牌
		public byte offset = 80;
		/**左边运动的止点 */
		public int limit = 50;
		/** 右边运动的止点 */
		public int rightLimit = GameCanvas.screenWidth - 70;
		public byte side;// 标识所滑的边(左0,右1)
		public boolean arrived;// 标识动画效果是否完成
		public byte step;// 右边卡牌(滑动中)的运动步数

		/** 初始化滚条卡牌容器 */
		public TeamPanel(TrophyPanel aTeam, int aSide, int x, int y, int anchor1, int aValue) {
			team = aTeam;
			side = (byte) aSide;
			percentBar = new PercentBar(aValue);
			// Width is the card row plus the bar plus 30 px of spacing.
			int stripWidth = aTeam.width3 + percentBar.width3 + 20 + 10;
			int stripHeight = aTeam.height3;
			posX = x;
			posY = y;
			width3 = stripWidth;
			height3 = stripHeight;
			anchor = anchor1;
		}

		public void onLoaded() {
			team.onLoaded();
			percentBar.onLoaded();
		}

		/**
		 * Each frame moves the left panel 80 px right until its left edge reaches 50, e.g. -200,
		 * -120, -40, 40, then clamped to 50. The right panel waits two frames, then moves its
		 * right edge 80 px left per frame down to rightLimit. arrived turns true once the edge
		 * sits on its stop.
		 */
		public void paint(BitmapGraphics g) {
			if (side == 0) { //左边塞
				if (getLeft() + offset < limit) {
					position(getLeft() + offset, getTop(), 20);
				} else {
					position(limit, getTop(), 20);
				}
				team.position(getLeft(), getTop(), 20);
				percentBar.position(getRight(), team.getMiddleY(), 10);
				if (getLeft() == limit) arrived = true;
			} else if (side == 1) { //右边塞
				if (step < 2) { //移动步数小于2(停顿2帧之后开始移动)
					++step;
				} else {
					if (getRight() - offset > rightLimit) {
						position(getRight() - offset, getTop(), 24);
					} else {
						position(rightLimit, getTop(), 24);
					}
					team.position(getRight(), getTop(), 24);
					percentBar.position(getLeft(), team.getMiddleY(), 6);
				}
				if (rightLimit == getRight()) arrived = true;
			}
			team.paint(g);
			percentBar.paint(g);
		}
	}

	public class TiledStrip extends Widget {
		public GameImage tile;
		public byte count;

		public TiledStrip(int centerX, int centerY, int anchor) {
			tile = loadImage("slinear.png", 42);
			// Rounds up so the last tile covers any remainder, e.g. width 240 and tile 100 give 3
			// tiles; count is a byte, so it must stay below 128.
			count = (byte) (GameCanvas.screenWidth / tile.width);
			if (GameCanvas.screenWidth % tile.width != 0) {
				++count;
			}
			int stripWidth = GameCanvas.screenWidth;
			int stripHeight = tile.height;
			posX = centerX;
			posY = centerY;
			width3 = stripWidth;
			height3 = stripHeight;
			this.anchor = anchor;
		}

		public void paint(BitmapGraphics g) {
			for (int i = 0; i < count; ++i) {
				g.drawImageAnchored(tile, getLeft() + tile.width * i, getTop(), 20);
			}
		}
	}

	public class PercentBar extends Widget {
		public SymbolDigitDisplay label;
		public TransformedImageItem icon; // 战

		public PercentBar(int value) {
			label = new SymbolDigitDisplay(String.valueOf(value + "%"));
			icon = new TransformedImageItem(loadImage("zhan.png", 42));
			int w1 = label.width3;
			int w2 = icon.width3;
			int labelHeight = label.height3;
			int iconHeight = icon.height3;
			// The bar is as wide as label and icon plus 5 px, and as tall as the taller of the
			// two.
			int stripWidth = w1 + w2 + 5;
			int stripHeight = labelHeight > iconHeight ? labelHeight : iconHeight;
			setBounds(posX, posY, stripWidth, stripHeight, value);
		}

		public void onLoaded() {
			icon.onLoaded();
			label.onLoaded();
		}

		public void paint(BitmapGraphics g) {
			icon.position(getLeft(), getMiddleY() - 5, 6);
			// The label starts 3 px inside the icon's right edge, so the two overlap slightly.
			label.position(icon.getRight() - 3, getMiddleY(), 6);
			label.paint(g);
			icon.paint(g);
		}
	}

	public class VersusPanel extends Widget {
		public TiledStrip strip;
		public TransformedImageItem vs;
		public TeamPanel[] panels;
		public GameImage lineImage, titleImage;

		public VersusPanel(int type) {
			super();
			strip = new TiledStrip(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			System.out.println("typetypetypetypetypetypetypetypetype " + type);
			// Type 7 or 3 picks vs2, 13 or 4 picks vs3, any other the default image.
			if (type == 7 || type == 3) {
				vs = new TransformedImageItem(loadImage("vs2.png", 42));
			} else if (type == 13 || type == 4) {
				vs = new TransformedImageItem(loadImage("vs3.png", 42));
			} else {
				vs = new TransformedImageItem(loadImage("vs.png", 42));
			}
			panels = new TeamPanel[2];
			// Panels sit 62 px inside the strip's top and bottom; the left one starts at x 0 with
			// ratio, the right one at the screen width with the remainder.
			panels[0] = new TeamPanel(teams[0], 0, 0, strip.getTop() + 62, 10, ratio);
			panels[1] = new TeamPanel(teams[1], 1, GameCanvas.screenWidth, strip.getBottom() - 62, 6, 100 - ratio);

			lineImage = loadImage("line10.png", 5);
			titleImage = loadImage("jinshu.png", 42);
			setBounds(posX, posY, strip.width3, strip.height3, anchor);
		}

		public void onLoaded() {
			strip.onLoaded();
			panels[0].onLoaded();
			panels[1].onLoaded();
		}

		/**
		 * Strip, lines and titles are drawn first so the versus image and sliding panels stay on
		 * top.
		 */
		public void paint(BitmapGraphics g) {
			strip.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			vs.position(strip.getMiddleX(), strip.getMiddleY() + 1, 3);
			strip.paint(g);
			g.drawImageAnchored(lineImage, strip.getMiddleX(), strip.getTop(), 17);
			g.drawImageAnchored(lineImage, strip.getMiddleX(), strip.getBottom(), 33);
			g.drawImageAnchored(titleImage, 0, strip.getTop() + 125, 20);
			g.drawImageAnchored(titleImage, strip.getRight(), strip.getBottom() - 125, 24);
			vs.paint(g);
			panels[0].paint(g);
			panels[1].paint(g);
		}
	}
}
