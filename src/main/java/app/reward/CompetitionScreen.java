/*
 * Shows the outcome of a competition read from a PrefixedDataInput. The constructor parses the
 * stream into CompetitionData and builds a MainPanel with a banner, a CountdownView and a
 * ScorePanel. ScorePanel stacks a RewardPanel of three counting reward rows above a scrolling list
 * of item cards, and the rival's cards carry an extra badge image. On each paint the panel is
 * re-centred, the countdown advances at most once per second, and every row's count steps forward.
 * Presses go through MainPanel, which first completes the counts, then finishes the countdown,
 * then calls ScreenManager.pushScreen(null); tapping a card opens an ItemInfoScreen.
 */
package app.reward;

import app.digits.SignedNumber;
import app.digits.SymbolDigitDisplay;
import lib.draw.filter.ColorFilter;
import app.game.result.CountdownView;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.prop.ui.ItemPanel;
import app.util.TextUtil;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.unit.Unit;
import game.unit.UnitData;
import java.io.IOException;
import java.util.Vector;
import ui.frame.HorizontalList;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.prop.PropCell;

public class CompetitionScreen extends Screen2 {

    /**
     * Created once in the constructor and never replaced, so every paint and pointer event goes
     * through this one panel.
     */
    public MainPanel panel;

    public CompetitionScreen(PrefixedDataInput data) {
        this.panel = new MainPanel(new CompetitionData(data));
    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.panel.pointerReleased(x, y);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Only presses inside the panel are forwarded, but drags and releases always are, so a
        // gesture begun inside still ends after the pointer leaves.
        if (this.panel.contains(x, y)) {
            this.panel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.panel.pointerDragged(x, y);
    }

    /**
     * Holds the parsed result. The constructor's read order fixes the stream layout, so reordering
     * any read breaks the parsing of every later field.
     */
    public class CompetitionData {
        public boolean playerFirst;
        public Vector myItems = new Vector();
        public Vector rivalItems = new Vector();
        public int prestigeReward;
        public int coinReward;
        public int vpPoints;

        // Only mode 7 entries carry the extra unit block; anything else yields null.
        public final Unit readItem(PrefixedDataInput in) throws IOException {
            UnitData prop;
            // All 13 common fields are read for every mode, so the stream stays aligned for the
            // next record even when this method returns null.
            int count = in.readInt();
            String label = in.readUTF();
            String name = in.readUTF();
            byte mode = in.readByte();
            // Masking with 255 reads the byte as unsigned, 0 to 255, so a stored byte of -56
            // becomes 200. maxLevel below is read the same way, and the other bytes stay signed.
            int cost1 = in.readByte() & 255;
            short capacity = in.readShort();
            int image = in.readInt();
            byte bonus = in.readByte();
            byte penalty = in.readByte();
            short posY = in.readShort();
            int maxLevel = in.readByte() & 255;
            byte slot = in.readByte();
            String ownerName = in.readUTF();
            if (mode == 7) {
                prop = new UnitData();
                prop.team = in.readByte();
                prop.rank = in.readByte();
                prop.hp = in.readShort();
                prop.maxHp = in.readShort();
                prop.attack = in.readShort();
                prop.defense = in.readShort();
                prop.speed = in.readShort();
                prop.range = in.readShort();
                prop.cost2 = in.readShort();
                prop.cooldown = in.readShort();
                prop.radius = in.readShort();
                prop.width = in.readShort();
                prop.height = in.readShort();
                prop.offsetX = in.readShort();
                prop.offsetY = in.readShort();
                prop.spawnDelay = in.readShort();
                prop.kind = in.readByte();
            } else {
                prop = null;
            }
            // The common values are copied only after the unit block has been read, and
            // updateImage runs last, after every field has been set.
            if (prop != null) {
                // levelValue takes the record's leading int. ItemListPanel later passes it to
                // ItemInfoInspectRequest when a card is opened.
                prop.levelValue = count;
                prop.name = label;
                prop.intro = name;
                prop.mode = mode;
                prop.cost = cost1;
                prop.xpValue = capacity;
                prop.spriteOffset = image;
                prop.colorR = bonus;
                prop.rank2 = penalty;
                prop.posY = posY;
                prop.maxLevel = maxLevel;
                prop.slot = slot;
                prop.description = ownerName;
                prop.updateImage();
            }
            return prop;
        }

        public CompetitionData(PrefixedDataInput data) {
            try {
                // A stored 0 makes playerFirst true, and any other byte makes it false. RewardRow
                // uses this flag to choose between the plus and the minus label.
                this.playerFirst = data.readByte() == 0;
                // The stream order is vp, prestige, coin, which differs from the row order in
                // RewardPanel (vp, coin, prestige).
                this.vpPoints = data.readInt();
                this.prestigeReward = data.readInt();
                this.coinReward = data.readInt();
                // Each count is a signed byte, so at most 127 entries per list can be read. Null
                // results from readItem are stored in the vector as they are.
                byte rivalCount = data.readByte();
                for (int i = 0; i < rivalCount; i++) {
                    this.rivalItems.addElement(readItem(data));
                }
                byte myCount = data.readByte();
                for (int i = 0; i < myCount; i++) {
                    this.myItems.addElement(readItem(data));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        // The panel is re-centred on every paint, so it follows a change of screen size. Shifting
        // right by one halves the size, so a width of 800 gives x = 400.
        this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.panel.paint(graphics);
    }

    @Override
    public void onRemoved() {
        if (this.panel != null) {
            this.panel.onLoaded();
        }
    }

    public class MainPanel extends ItemPanel {
        /**
         * The tinted image is made once per panel and drawn at its right edge, 20 px above its
         * top, on each paint.
         */
        public GameImage dragonImage = ColorFilter.tint(loadImage("dragon.png", 18), 153, 0, 0, 0);
        public CountdownView game;
        /**
         * Starts at 0, so the first paint already counts as more than a second later and ticks the
         * countdown at once.
         */
        public long lastTime;
        public ScorePanel scorePanel;

        public class SportsOverBanner extends Widget {
            public GameImage competitionOverImage = loadImage("word_competitionisover.png", 7);
            public GameImage sportsOverImage = loadImage("word_sportsover.png", 7);

            public SportsOverBanner() {
                // The width fits both word images plus an 8 px gap, e.g. 120 + 8 + 150 = 278.
                // Position, height and anchor keep their current values.
                setBounds(this.posX, this.posY, this.sportsOverImage.width + 8 + this.competitionOverImage.width, this.height3, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                graphics.drawImageAnchored(this.sportsOverImage, getLeft(), getMiddleY(), 6);
                // The first image sits at the left edge and the second at the right edge, 8 px
                // lower, so together they fill the width set in the constructor.
                graphics.drawImageAnchored(this.competitionOverImage, getRight(), getMiddleY() + 8, 10);
            }
        }

        public MainPanel(CompetitionData data) {
            super(500);
            // The banner, the countdown and the score panel fill the slots ItemPanel provides.
            // scorePanel is also kept in its own field so that presses can reach its reward rows.
            this.sideButton = new SportsOverBanner();
            this.game = new CountdownView();
            setInfoWidget(this.game);
            this.scorePanel = new ScorePanel(data);
            this.footerWidget = this.scorePanel;
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            super.paint(graphics);
            graphics.drawImageAnchored(this.dragonImage, getRight(), getTop() - 20, 24);
            // The countdown depends on painting. It ticks only when a paint comes more than 1000
            // ms after the last tick, so slow or paused painting slows it too.
            if (System.currentTimeMillis() - this.lastTime > 1000) {
                this.lastTime = System.currentTimeMillis();
                this.game.tick();
                // At zero, the first pass only sets finished and returns. A later tick, once ended
                // reads true, calls ScreenManager.pushScreen(null).
                if (this.game.seconds <= 0) {
                    if (!this.game.ended) {
                        this.game.finished = true;
                        return;
                    }
                    ScreenManager.pushScreen(null);
                }
            }
        }

        // A tap while the rewards are still counting up shows the final values at once.
        @Override
        public void pointerPressed(int x, int y) {
            super.pointerPressed(x, y);
            // Scans the rows and stops at the first one whose count is still running.
            boolean allDone = true;
            int i = 0;
            while (true) {
                ScorePanel.RewardPanel.RewardRow[] rows = this.scorePanel.rewardPanel.rows;
                if (i >= rows.length) {
                    break;
                } else if (!rows[i].done) {
                    allDone = false;
                    break;
                } else {
                    i++;
                }
            }
            // Taps act in stages. While any row is still counting, a tap completes all rows. Once
            // all rows are done, a tap sets finished on an unended countdown, and a tap after it
            // has ended calls ScreenManager.pushScreen(null).
            if (!allDone) {
                int j = 0;
                while (true) {
                    ScorePanel.RewardPanel.RewardRow[] rows = this.scorePanel.rewardPanel.rows;
                    if (j >= rows.length) {
                        return;
                    }
                    ScorePanel.RewardPanel.RewardRow rewardRow = rows[j];
                    // Jumping value straight to target leaves digitIndex where it was, but the
                    // done flag set below stops RewardRow.paint from stepping further.
                    rewardRow.value = rewardRow.target;
                    ScorePanel.RewardPanel.RewardRow row2 = rows[j];
                    if (row2.positive) {
                        // The text is built as in RewardRow.paint, with the sign directly before
                        // the digits, e.g. "+305".
                        row2.plusLabel.setText(TextUtil.newBuilderFrom("+").append(String.valueOf(row2.value)).toString());
                    } else {
                        row2.minusLabel.setText(TextUtil.newBuilderFrom("-").append(String.valueOf(row2.value)).toString());
                    }
                    rows[j].done = true;
                    j++;
                }
            } else if (!this.game.ended) {
                this.game.finished = true;
            } else {
                ScreenManager.pushScreen(null);
            }
        }

        public class ScorePanel extends Widget {
            public ItemListPanel itemPanel;
            public RewardPanel rewardPanel;

            public ScorePanel(CompetitionData data) {
                // Fixed size of 560 by 336. The reward and item panels are placed inside it on
                // each paint.
                setBounds(this.posX, this.posY, 560, 336, this.anchor);
                this.rewardPanel = new RewardPanel(data);
                this.itemPanel = new ItemListPanel(data);
            }

            @Override
            public void onLoaded() {
                if (this.rewardPanel != null) {
                    this.rewardPanel.onLoaded();
                }
                if (this.itemPanel != null) {
                    this.itemPanel.onLoaded();
                }
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                // The reward panel must be positioned first, because the item panel is placed 16
                // px below the reward panel's bottom edge.
                this.rewardPanel.position(getMiddleX(), getTop(), 17);
                this.rewardPanel.paint(graphics);
                this.itemPanel.position(getMiddleX(), this.rewardPanel.getBottom() + 16, 17);
                this.itemPanel.paint(graphics);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Only the item list takes presses here; the reward rows are moved on by MainPanel
                // instead.
                if (this.itemPanel.contains(x, y)) {
                    this.itemPanel.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerDragged(int x, int y) {
                // Drags and releases are forwarded without a bounds check, so a scroll that leaves
                // the list still reaches its end.
                this.itemPanel.pointerDragged(x, y);
            }

            @Override
            public void pointerReleased(int x, int y) {
                this.itemPanel.pointerReleased(x, y);
            }

            public class ItemListPanel extends Widget {
                public HorizontalList itemList;
                public TransformedImageItem background;
                /**
                 * The card under the last accepted press, kept until release so that the release
                 * can check it is still pressed.
                 */
                public PropCell selected;

                public class ItemCell extends Widget {
                    public GameImage badge;
                    public PropCell card;

                    public ItemCell(Unit unit) {
                        this.card = new PropCell();
                        this.card.bindProp(unit);
                        // Each cell is 16 px wider than its card, which leaves space between cards
                        // in the list.
                        setBounds(this.posX, this.posY, this.card.width3 + 16, this.card.height3, this.anchor);
                    }

                    @Override
                    public void onLoaded() {
                        this.card.onLoaded();
                    }

                    @Override
                    public void paint(BitmapGraphics graphics) {
                        this.card.position(getMiddleX(), getMiddleY(), 3);
                        this.card.paint(graphics);
                        // Only rival cells get a badge, drawn at the card's middle point over the
                        // card.
                        if (this.badge != null) {
                            graphics.drawImageAnchored(this.badge, this.card.getMiddleX(), this.card.getMiddleY(), 3);
                        }
                    }
                }

                public ItemListPanel(CompetitionData data) {
                    setBounds(this.posX, this.posY, 546, 144, this.anchor);
                    this.background = new TransformedImageItem(loadImage("word_items.png", 7));
                    // The list takes 110 px per item, capped at width3 - 32. For example, 3 items
                    // give 330, while 6 items would need 660 and get the cap instead.
                    this.itemList = new HorizontalList(Math.min(this.width3 - 32, 110 * (data.myItems.size() + data.rivalItems.size())), 120);
                    // The player's items come first, then the rival's, and only the rival cells
                    // get the word_lost.png badge.
                    for (int i = 0; i < data.myItems.size(); i++) {
                        this.itemList.addChild(new ItemCell((Unit) data.myItems.elementAt(i)));
                    }
                    for (int i = 0; i < data.rivalItems.size(); i++) {
                        ItemCell c = new ItemCell((Unit) data.rivalItems.elementAt(i));
                        c.badge = c.loadImage("word_lost.png", 7);
                        this.itemList.addChild(c);
                    }
                }

                @Override
                public void onLoaded() {
                    this.itemList.onLoaded();
                }

                @Override
                public void paint(BitmapGraphics graphics) {
                    this.background.position(getLeft(), getTop(), 20);
                    this.background.paint(graphics);
                    this.itemList.position(getLeft() + 16, getBottom(), 36);
                    this.itemList.paint(graphics);
                }

                @Override
                public void pointerPressed(int x, int y) {
                    if (this.itemList.contains(x, y)) {
                        this.itemList.container.pointerPressed(x, y);
                        // The cell is looked up after the container has seen the press. A card
                        // without a prop is never selected, so it cannot open a detail screen.
                        ItemCell cell = (ItemCell) this.itemList.findChildAt(x, y);
                        if (cell != null && cell.card != null && cell.card.prop != null) {
                            this.selected = cell.card;
                            this.selected.push(true);
                        }
                    }
                }

                @Override
                public void pointerDragged(int x, int y) {
                    this.itemList.container.pointerDragged(x, y);
                    // Once exceedsDragThreshold(8) reports a drag, the press is cancelled, so
                    // scrolling the list does not open the detail screen.
                    if (this.selected != null && this.selected.pressed && this.itemList.exceedsDragThreshold(8)) {
                        this.selected.push(false);
                    }
                }

                @Override
                public void pointerReleased(int x, int y) {
                    this.itemList.container.pointerReleased(x, y);
                    this.itemList.movementFlag = true;
                    if (this.selected != null) {
                        // A detail screen opens only if the card is still pressed and the release
                        // falls inside it. The press is cleared either way.
                        if (this.selected.pressed && this.selected.contains(x, y)) {
                            ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(this.selected.prop.levelValue)));
                        }
                        this.selected.push(false);
                    }
                }
            }

            public class RewardPanel extends Widget {
                public TransformedImageItem background;
                /**
                 * Always exactly three rows, in the order vp points, coins, prestige, and all of
                 * them share one sign taken from playerFirst.
                 */
                public RewardRow[] rows = new RewardRow[3];

                public RewardPanel(CompetitionData data) {
                    setBounds(this.posX, this.posY, 546, 150, this.anchor);
                    this.background = new TransformedImageItem(loadImage("r_jiesuan.png", 12));
                    this.rows[0] = new RewardRow(loadImage("word_cpvpoint.png", 7), data.vpPoints, data.playerFirst);
                    this.rows[1] = new RewardRow(loadImage("r_jinbi.png", 12), data.coinReward, data.playerFirst);
                    this.rows[2] = new RewardRow(loadImage("r_shengwang.png", 12), data.prestigeReward, data.playerFirst);
                }

                @Override
                public void onLoaded() {
                    int i = 0;
                    while (true) {
                        RewardRow[] allRows = this.rows;
                        if (i < allRows.length) {
                            allRows[i].onLoaded();
                            i++;
                        } else {
                            return;
                        }
                    }
                }

                @Override
                public void paint(BitmapGraphics graphics) {
                    this.background.position(getLeft(), getTop(), 20);
                    this.background.paint(graphics);
                    int i = 0;
                    while (true) {
                        RewardRow[] allRows = this.rows;
                        if (i < allRows.length) {
                            // Row i sits (i + 1) * 40 px below the background's bottom, so the
                            // three rows land 40, 80 and 120 px down.
                            allRows[i].position(this.background.getLeft(), this.background.getBottom() + ((i + 1) * 40), 36);
                            this.rows[i].paint(graphics);
                            i++;
                        } else {
                            return;
                        }
                    }
                }

                public class RewardRow extends Widget {
                    public TransformedImageItem amountImage;
                    public TransformedImageItem rowBackground;
                    /**
                     * Decimal characters of target. Only their count is used, as the number of
                     * digit places to count through.
                     */
                    public char[] digits;
                    public boolean done;
                    /**
                     * The place currently counting: 0 for ones, 1 for tens, and so on.
                     */
                    public int digitIndex;
                    public SymbolDigitDisplay plusLabel;
                    /**
                     * Chooses which label exists: plusLabel when true, minusLabel when false, and
                     * the other stays null.
                     */
                    public boolean positive;
                    public SignedNumber minusLabel;
                    public int target;
                    /**
                     * The value shown. It starts at 0 and rises to target in paint, or jumps there
                     * on a tap.
                     */
                    public int value;

                    public RewardRow(GameImage img, int target, boolean playerFirst) {
                        this.positive = playerFirst;
                        this.target = target;
                        // For example, a target of 305 gives three digits and so three places to
                        // count through.
                        this.digits = String.valueOf(target).toCharArray();
                        this.amountImage = new TransformedImageItem(img, 0, 0, 20);
                        if (playerFirst) {
                            // value has not been assigned yet, so it is 0 here and the label
                            // starts as "0".
                            if (this.value == 0) {
                                this.plusLabel = new SymbolDigitDisplay(String.valueOf(this.value));
                            } else {
                                this.plusLabel = new SymbolDigitDisplay(TextUtil.newBuilderFrom("+ ").append(this.value).toString());
                            }
                        } else if (this.value == 0) {
                            this.minusLabel = new SignedNumber(String.valueOf(this.value));
                        } else {
                            this.minusLabel = new SignedNumber(TextUtil.newBuilderFrom("- ").append(this.value).toString());
                        }
                        this.rowBackground = new TransformedImageItem(loadImage("line9.png", 5));
                        // The row takes the size of its background line image.
                        setBounds(this.posX, this.posY, this.rowBackground.width3, this.rowBackground.height3, this.anchor);
                    }

                    @Override
                    public void onLoaded() {
                        if (this.plusLabel != null) {
                            this.plusLabel.onLoaded();
                        }
                        if (this.minusLabel != null) {
                            this.minusLabel.onLoaded();
                        }
                    }

                    // Counts the shown value up one decimal digit at a time until it reaches the target.
                    @Override
                    public void paint(BitmapGraphics graphics) {
                        // Layout follows the background: the amount image sits 50 px in from its
                        // left and the label 255 px in, both 7 px above its bottom.
                        this.rowBackground.position(getMiddleX(), getBottom(), 33);
                        this.rowBackground.paint(graphics);
                        this.amountImage.position(this.rowBackground.getLeft() + 50, this.rowBackground.getBottom() - 7, 36);
                        this.amountImage.paint(graphics);
                        if (this.positive) {
                            this.plusLabel.position(this.rowBackground.getLeft() + 255, this.rowBackground.getBottom() - 7, 40);
                            this.plusLabel.paint(graphics);
                        } else {
                            this.minusLabel.position(this.rowBackground.getLeft() + 255, this.rowBackground.getBottom() - 7, 40);
                            this.minusLabel.paint(graphics);
                        }
                        if (!this.done) {
                            // Each paint adds 10^digitIndex while value is below target mod
                            // 10^(digitIndex + 1). For target 305: on the ones place, 305 % 10 =
                            // 5, so value goes from 0 to 5 over five paints. On the tens place,
                            // 305 % 100 = 5, so nothing is added. On the hundreds place, 305 %
                            // 1000 = 305, so value goes 105, 205, 305. Since this is the last
                            // place, done is then set.
                            if (((double) this.value) < ((double) this.target) % Math.pow(10.0d, (double) (this.digitIndex + 1))) {
                                this.value = (int) (((double) this.value) + Math.pow(10.0d, (double) this.digitIndex));
                                if (this.positive) {
                                    this.plusLabel.setText(TextUtil.newBuilderFrom("+").append(String.valueOf(this.value)).toString());
                                } else {
                                    this.minusLabel.setText(TextUtil.newBuilderFrom("-").append(String.valueOf(this.value)).toString());
                                }
                            } else if (this.digitIndex < this.digits.length - 1) {
                                this.digitIndex++;
                            } else {
                                // Reached only on the highest place, once its counting has
                                // stopped.
                                this.done = true;
                            }
                        }
                    }
                }
            }
        }
    }
}
