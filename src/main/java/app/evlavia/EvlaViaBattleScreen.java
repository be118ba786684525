/*
 * Shows a paged list of boss levels, four per page, and lets the player start a challenge on a
 * level or claim or inspect stage rewards. The constructor builds the child widgets and registers
 * a reply handler through BossDataHolder. It then sends sub-command 0 of message 46 to ask for the
 * list. The reply handler fills levelList.levels and the first page of rows and sets loaded, which
 * paint turns into finish() returning true. Clicks on ChallengeButton and BossStageItem send
 * sub-commands 1 and 2 of the same message, and their replies come back through that same handler.
 */
package app.evlavia;

import HD.screen.connect.Screen;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.ShapeWidget;
import ui.frame.TiledImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.button.ActionButton;
import app.digits.SpacedNumber;
import game.data.PropTable;
import game.unit.Unit;
import game.effect2.TipManager;
import ui.pager.SelectableItem;
import app.screen.ItemListScreen;
import app.prop.ui.ButtonTray;
import app.prop.ui.FrameButton;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import netPack.NetReply;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Pointer events arrive here and are routed to at most one child on press, but to the list and
 * scroll bar on every release.
 */
public class EvlaViaBattleScreen extends Widget implements Screen {

    /**
     * Set by paint once the level-list reply has been read, and returned by finish().
     */
    public boolean finished;
    public GameImage titleImage;
    public PrevPageButton prevButton;
    public NextPageButton nextButton;
    public ButtonTray scrollBar;
    /**
     * Owns the loaded levels, the current page and the rows shown for it; the reply handler writes
     * into it directly.
     */
    public BossLevelList levelList;
    /**
     * Holds the reply handler for message 46, which onLoaded later removes from the bridge's
     * handlers.
     */
    public BossDataHolder dataHolder;

    public EvlaViaBattleScreen(EvlaViaPanel panel, int posX, int posY, int width, int height, int anchor) {
        this.posX = posX;
        this.posY = posY;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;

        this.titleImage = this.loadImage("screen_title_divine_larger.png", 5);
        this.prevButton = new PrevPageButton();
        this.nextButton = new NextPageButton();
        this.scrollBar = new ButtonTray();
        this.levelList = new BossLevelList();
        // Creating the holder registers its reply before the request below goes out, so the answer
        // has a handler to reach.
        this.dataHolder = new BossDataHolder();
        // A failed send is only printed; loaded then never becomes true, so finish() keeps
        // returning false.
        try {
            // sub-command 0: request the level list
            GameMain.engineBridge.sendByteValue((byte) 0x2E, (byte) 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onLoaded() {
        // The grayscale box image is shared by all stage items through frameCache; removing and
        // recycling it here frees it, and the next BossStageItem rebuilds it.
        GameImage grayBox = (GameImage) ImageCache.frameCache.get("gray_box");
        ImageCache.frameCache.remove("gray_box");
        if (grayBox != null) {
            grayBox.recycle();
        }
        GameMain.engineBridge.handlers.remove(this.dataHolder.reply);
    }

    @Override
    public boolean finish() {
        return this.finished;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Every child is positioned again on each frame, so layout follows any change to this
        // widget's bounds.
        g.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
        this.scrollBar.position(this.getRight() - 16, this.getTop() + 96, 40);
        this.scrollBar.paint(g);
        this.levelList.position(this.getMiddleX(), this.getMiddleY() - 4, 3);
        this.levelList.paint(g);
        this.prevButton.position(this.getLeft() + 40, this.getMiddleY(), 3);
        this.prevButton.paint(g);
        this.nextButton.position(this.getRight() - 40, this.getMiddleY(), 3);
        this.nextButton.paint(g);
        // Latches once: loaded is set for any result of the level-list reply, so finish() turns
        // true even after a failed load.
        if (!this.finished && this.dataHolder != null && this.dataHolder.loaded) {
            this.finished = true;
        }

    }

    @Override
    public void pointerDragged(int x, int y) {
        this.levelList.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Only the first hit target takes the press, checked in this order: previous arrow, next
        // arrow, list, scroll bar.
        if (this.prevButton.contains(x, y)) {
            this.prevButton.pressed = true;
        } else if (this.nextButton.contains(x, y)) {
            this.nextButton.pressed = true;
        } else if (this.levelList.contains(x, y)) {
            this.levelList.pointerPressed(x, y);
        } else if (this.scrollBar.contains(x, y)) {
            this.scrollBar.pointerPressed(x, y);
        }

    }

    @Override
    public void pointerReleased(int x, int y) {
        // An arrow fires only if it was pressed and the release lands inside it, so sliding off a
        // button cancels it.
        if (this.prevButton.pressed && this.prevButton.contains(x, y)) {
            this.prevButton.action();
        } else if (this.nextButton.pressed && this.nextButton.contains(x, y)) {
            this.nextButton.action();
        }

        // The list and scroll bar always get the release so they can clear their own pressed
        // state, whichever child was hit.
        this.scrollBar.pointerReleased(x, y);
        this.levelList.pointerReleased(x, y);
        this.prevButton.pressed = false;
        this.nextButton.pressed = false;
    }

    /**
     * Steps back one page and rebuilds the rows from levels for that page.
     */
    public class PrevPageButton extends ActionButton {

        public GameImage arrowIcon;

        public PrevPageButton() {
            this.arrowIcon = ImageCache.acquireImage("big_arrow_left.png", 47);
            // Bounds are the arrow image plus 16 pixels of width, placed with the outer screen's
            // position and anchor.
            this.setBounds(posX, posY, this.arrowIcon.width + 16, this.arrowIcon.height, anchor);
        }

        @Override
        public void action() {
            BossLevelList list = EvlaViaBattleScreen.this.levelList;
            // Example: with 10 levels on page 2, page becomes 1, end = 4 + min(4, 6) = 8, and rows
            // for levels 4 to 7 are built.
            if (list.page > 0) {
                --list.page;
                list.items.removeAllElements();
                int end = list.page * 4;
                end += Math.min(4, list.levels.length - end);

                for (int i = list.page * 4; i < end; ++i) {
                    list.items.addElement(new BossLevelItem(list.levels[i]));
                }
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                // While pressed the arrow is drawn 3 pixels further left, in the direction it
                // points.
                g.drawImageAnchored(this.arrowIcon, this.getMiddleX() - 3, this.getMiddleY(), 3);
            } else {
                g.drawImageAnchored(this.arrowIcon, this.getMiddleX(), this.getMiddleY(), 3);
            }
        }
    }

    /**
     * Steps forward one page and rebuilds the rows from levels for that page.
     */
    public class NextPageButton extends ActionButton {

        public GameImage arrowIcon;

        public NextPageButton() {
            this.arrowIcon = loadImage("big_arrow_right.png", 47);
            this.setBounds(posX, posY, this.arrowIcon.width + 16, this.arrowIcon.height, anchor);
        }

        @Override
        public void action() {
            BossLevelList list = EvlaViaBattleScreen.this.levelList;
            // The next page must start before the end of levels; example: 10 levels on page 1
            // gives 8 < 10, so page becomes 2, end = 8 + min(4, 2) = 10, rows 8 and 9 are built;
            // on page 2, 12 < 10 fails and nothing changes.
            if ((list.page + 1) * 4 < list.levels.length) {
                list.items.removeAllElements();
                ++list.page;
                int end = list.page * 4;
                end += Math.min(4, list.levels.length - end);

                for (int i = list.page * 4; i < end; ++i) {
                    list.items.addElement(new BossLevelItem(list.levels[i]));
                }
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                // While pressed the arrow is drawn 3 pixels to the right, matching its direction.
                g.drawImageAnchored(this.arrowIcon, this.getMiddleX() + 3, this.getMiddleY(), 3);
            } else {
                g.drawImageAnchored(this.arrowIcon, this.getMiddleX(), this.getMiddleY(), 3);
            }
        }
    }

    /**
     * levels holds every level from the reply and stays null until the list arrives; items holds
     * only the rows of the zero-based page.
     */
    public class BossLevelList extends Widget {

        public Vector<BossLevelItem> items = new Vector<>();
        public BossLevel[] levels;
        public int page;

        public BossLevelList() {
            // A height of 332 fits exactly four rows at the 83-pixel spacing used by paint.
            this.setBounds(posX, posY, EvlaViaBattleScreen.this.width3 - 112, 332, anchor);
        }

        @Override
        public void pointerDragged(int x, int y) {
        }

        @Override
        public void paint(BitmapGraphics g) {
            for (int i = 0; i < this.items.size(); ++i) {
                BossLevelItem item = this.items.elementAt(i);
                // Row i starts i * 83 pixels below the top, so rows 0 to 3 span the 332-pixel
                // height.
                item.position(this.getMiddleX(), this.getTop() + i * 83, 17);
                item.paint(g);
            }

        }

        @Override
        public void pointerPressed(int x, int y) {
            // Every row containing the point gets the press, not only the first.
            for (int i = 0; i < this.items.size(); ++i) {
                BossLevelItem item = this.items.elementAt(i);
                if (item.contains(x, y)) {
                    item.pointerPressed(x, y);
                }
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            // All rows get the release, whether or not the point is inside them, so each can clear
            // its pressed state.
            for (int i = 0; i < this.items.size(); ++i) {
                BossLevelItem item = this.items.elementAt(i);
                item.pointerReleased(x, y);
            }

        }
    }

    /**
     * One level row: frame, icon, name, attempts, challenge button, and a reward block per stage;
     * fully dimmed and inert when overlay is set.
     */
    public class BossLevelItem extends SelectableItem {

        public BossLevel level;
        public TiledImage frame;
        public TransformedImageItem levelIcon;
        public RichText nameLabel;
        public RichText attemptLabel;
        public PageNumberLabel numberLabel;
        public ActionButton fightButton;
        public BossStageItem[] stageItems;
        public ShapeWidget overlay;

        public BossLevelItem(BossLevel level) {
            this.level = level;
            this.frame = new TiledImage(loadImage("rect7.png", 5), 816);
            // The icon file name comes from the level id; for id 3 it is "mk_icon_3.png".
            this.levelIcon = new TransformedImageItem(loadImage("mk_icon_".concat(String.valueOf(level.id)).concat(".png"), 6));
            this.nameLabel = new RichText(UiHelper.font22Style3, level.name);
            this.nameLabel.effectMode = 1;
            this.nameLabel.baseColor = 16777215;
            this.nameLabel.textColor = 12632256;
            this.attemptLabel = new RichText(UiHelper.font16Plain, "攻略次数：\u00a400FF00".concat(String.valueOf(String.valueOf(level.attempts))).concat("\u00A4").concat("A6A6A6").concat("/").concat(String.valueOf(String.valueOf(level.maxAttempts))));
            this.attemptLabel.baseColor = 10921638;
            // Shows the attempts count beside a star icon.
            this.numberLabel = new PageNumberLabel(level.attempts);
            this.fightButton = EvlaViaBattleScreen.this.new ChallengeButton(level.id);
            this.stageItems = new BossStageItem[level.stages.length];

            for (int i = 0; i < this.stageItems.length; ++i) {
                // One stage item per stage, in the order the reply listed them; that order is the
                // index sent back in a claim request.
                this.stageItems[i] = EvlaViaBattleScreen.this.new BossStageItem(level.stages[i]);
            }

            // Only a level whose locked byte is 0 gets the dark overlay, and its presence makes
            // both pointer handlers return at once.
            if (level.locked == 0) {
                this.overlay = new ShapeWidget(this.frame.width3, this.frame.height3, 0x7F000000);
            }

            this.setBounds(posX, posY, this.frame.width3, this.frame.height3, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.frame.paint(g);
            this.levelIcon.position(this.frame.getLeft() + 56, this.frame.getMiddleY(), 3);
            this.levelIcon.paint(g);
            this.nameLabel.position(this.frame.getLeft() + 128, this.frame.getMiddleY() - 4, 36);
            this.nameLabel.paint(g);
            this.attemptLabel.position(this.frame.getLeft() + 384, this.frame.getBottom() - 14, 40);
            this.attemptLabel.paint(g);
            this.numberLabel.position(this.frame.getLeft() + 152, this.attemptLabel.getMiddleY(), 6);
            this.numberLabel.paint(g);
            this.fightButton.position(this.frame.getRight() - 24, this.getMiddleY() - 4, 10);
            this.fightButton.paint(g);

            for (int i = 0; i < this.stageItems.length; ++i) {
                // Stage blocks sit 66 pixels apart, starting 424 pixels from the frame's left
                // edge.
                this.stageItems[i].position(this.frame.getLeft() + 424 + i * 66, this.frame.getBottom() - 16, 36);
                this.stageItems[i].paint(g);
            }

            // The overlay is painted last so it covers every other part of the row.
            if (this.overlay != null) {
                this.overlay.position(this.getLeft(), this.getTop(), 0x14);
                this.overlay.paint(g);
            }

        }

        @Override
        public void pointerPressed(int x, int y) {
            // A row with an overlay ignores presses.
            if (this.overlay != null) {
                return;
            }

            // The challenge button takes the press first; otherwise only the first stage block
            // containing the point is marked pressed.
            if (this.fightButton.contains(x, y)) {
                this.fightButton.push(true);
            } else {
                for (int i = 0; i < this.stageItems.length; ++i) {
                    if (this.stageItems[i].contains(x, y)) {
                        this.stageItems[i].pressed = true;
                        return;
                    }
                }

            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (this.overlay != null) {
                return;
            }

            // The button fires only if it was pressed and the release is inside it; otherwise
            // stage blocks are checked.
            if (this.fightButton.pressed && this.fightButton.contains(x, y)) {
                this.fightButton.action();
            } else {
                for (int i = 0; i < this.stageItems.length; ++i) {
                    if (this.stageItems[i].pressed && this.stageItems[i].contains(x, y)) {
                        // State 1 sends a claim request; any other state opens a screen listing
                        // the stage's reward items.
                        if (this.stageItems[i].state == 1) {
                            // sub-command 2: claim the reward of this stage
                            UiHelper.showLoading();

                            try {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                DataOutputStream dos = new PrefixedDataOutput(stream);
                                // Payload: byte 2, level id, stage index; sent as message 46, the
                                // same key the reply handler listens on.
                                dos.writeByte(2);
                                dos.writeByte(this.level.id);
                                dos.writeByte(i);

                                try {
                                    byte[] payload = stream.toByteArray();
                                    GameMain.engineBridge.sendPacket((byte) 46, payload);
                                    stream.close();
                                    dos.close();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            ScreenManager.pushScreen(new ItemListScreen("· 奖励一览表", this.stageItems[i].stage.items));
                        }
                    }

                    // Every stage block's pressed flag is cleared, whether or not it matched the
                    // release point.
                    this.stageItems[i].pressed = false;
                }

            }
            // The challenge button is released in every case, so a press that slides off it is
            // dropped.
            this.fightButton.push(false);
        }
    }

    /**
     * Star icon on the left and number on the right; width is their sum and height the taller of
     * the two.
     */
    public class PageNumberLabel extends Widget {

        public TransformedImageItem starIcon = new TransformedImageItem(loadImage("star.png", 5));
        public SpacedNumber numberText;

        public PageNumberLabel(int number) {
            this.numberText = new SpacedNumber(String.valueOf(number));
            this.setBounds(posX, posY, this.numberText.width3 + ((Widget) this.starIcon).width3, Math.max(((Widget) this.starIcon).height3, this.numberText.height3), anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.starIcon.position(this.getLeft(), this.getMiddleY(), 6);
            this.starIcon.paint(g);
            this.numberText.position(this.getRight(), this.getMiddleY(), 10);
            this.numberText.paint(g);
        }
    }

    /**
     * Reward block whose look follows state: state 0 or below shows a gray box, a positive state
     * shows the gold box, and state 2 adds a dark overlay and a claimed label.
     */
    public class BossStageItem extends SelectableItem {

        public BossStage stage;
        public TransformedImageItem blockIcon;
        public TransformedImageItem boxIcon;
        public TransformedImageItem grayBoxIcon;
        public ShapeWidget overlay;
        public RichText claimedLabel;
        public PageNumberLabel levelNumber;
        /**
         * Copied from the stage when built; the reward reply updates both this copy and the stage
         * model.
         */
        public byte state;

        public BossStageItem(BossStage stage) {
            this.stage = stage;
            this.state = stage.stageState;
            this.blockIcon = new TransformedImageItem(loadImage("block.png", 5));
            this.boxIcon = new TransformedImageItem(loadImage("box_gold.png", 6));
            // The grayscale box is made only once and cached as "gray_box", so all stage items
            // share one image until onLoaded recycles it.
            GameImage grayBox = (GameImage) ImageCache.frameCache.get("gray_box");
            if (grayBox == null) {
                grayBox = GameImage.grayscale(this.boxIcon.image);
                ImageCache.frameCache.put("gray_box", grayBox);
            }

            this.grayBoxIcon = new TransformedImageItem(grayBox, 0, 0, 20);
            this.overlay = new ShapeWidget(64, 64, 0x66000000);
            this.claimedLabel = new RichText(UiHelper.font14Style3, "已领取");
            this.claimedLabel.effectMode = 1;
            this.claimedLabel.baseColor = 2416751;
            this.claimedLabel.textColor = 16777215;
            // The number under each block is the stage's stageType.
            this.levelNumber = new PageNumberLabel(stage.stageType);
            this.setBounds(posX, posY, this.blockIcon.width3, this.blockIcon.height3, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                // A pressed block is shifted one pixel right and down.
                this.blockIcon.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
            } else {
                this.blockIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
            }

            this.blockIcon.paint(g);
            if (this.state > 0) {
                this.boxIcon.position(this.blockIcon.getMiddleX(), this.blockIcon.getMiddleY(), 3);
                this.boxIcon.paint(g);
                if (this.state == 2) {
                    this.overlay.position(this.blockIcon.getMiddleX(), this.blockIcon.getMiddleY(), 3);
                    this.overlay.paint(g);
                    this.claimedLabel.position(this.blockIcon.getMiddleX(), this.blockIcon.getMiddleY() + 4, 3);
                    this.claimedLabel.paint(g);
                }
            } else {
                this.grayBoxIcon.position(this.blockIcon.getMiddleX(), this.blockIcon.getMiddleY(), 3);
                this.grayBoxIcon.paint(g);
            }

            this.levelNumber.position(this.getMiddleX(), this.getBottom() + 6, 33);
            this.levelNumber.paint(g);
        }
    }

    /**
     * Sends a challenge request for the level id it was given.
     */
    public class ChallengeButton extends FrameButton {

        public int level;

        public ChallengeButton(int level) {
            this.level = level;
        }

        @Override
        public void action() {
            // sub-command 1: challenge the level
            UiHelper.showLoading();

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dos = new PrefixedDataOutput(stream);
                // Payload: byte 1, then the level id; writeByte keeps only the low 8 bits of the
                // int.
                dos.writeByte(1);
                dos.writeByte(this.level);

                try {
                    byte[] payload = stream.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) 46, payload);
                    stream.close();
                    dos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_challenge.png", 7);
        }
    }

    /**
     * Carries the message-46 reply handler and the parsed levels; loaded becomes true after a
     * level-list reply has been handled.
     */
    public class BossDataHolder {

        public NetReply reply;
        public BossLevel[] levels;
        public boolean loaded;

        public BossDataHolder() {
            this.reply = this.new BossDataReply();
            GameMain.engineBridge.registerReply(this.reply);
        }

        public class BossDataReply implements NetReply {

            @Override
            public String getKey() {
                // The key "46" matches the message byte 46 (0x2E) used by every request in this
                // screen.
                return String.valueOf(46);
            }

            /**
             * The first byte selects the sub-command (0 list, 1 challenge, 2 reward), and the
             * second is its result code.
             */
            @Override
            public void readData(ByteArrayInputStream stream) {
                try {
                    DataInputStream dis = new PrefixedDataInput(stream);
                    byte type = dis.readByte();
                    switch (type) {
                        case 0: {
                            // level list
                            byte result = dis.readByte();
                            switch (result) {
                                case 0:
                                    // Layout per level: id, locked, UTF name, maxAttempts short,
                                    // attempts short, stage count; per stage: state, type, item
                                    // count; per item: type, id, count short, level.
                                    BossDataHolder.this.levels = new BossLevel[dis.readByte()];

                                    for (int i = 0; i < BossDataHolder.this.levels.length; ++i) {
                                        BossDataHolder.this.levels[i] = EvlaViaBattleScreen.this.new BossLevel();
                                        BossDataHolder.this.levels[i].id = dis.readByte();
                                        BossDataHolder.this.levels[i].locked = dis.readByte();
                                        BossDataHolder.this.levels[i].name = dis.readUTF();
                                        BossDataHolder.this.levels[i].maxAttempts = dis.readShort();
                                        BossDataHolder.this.levels[i].attempts = dis.readShort();
                                        BossDataHolder.this.levels[i].stages = new BossStage[dis.readByte()];

                                        for (int j = 0; j < BossDataHolder.this.levels[i].stages.length; ++j) {
                                            BossDataHolder.this.levels[i].stages[j] = EvlaViaBattleScreen.this.new BossStage();
                                            BossDataHolder.this.levels[i].stages[j].stageState = dis.readByte();
                                            BossDataHolder.this.levels[i].stages[j].stageType = dis.readByte();
                                            BossDataHolder.this.levels[i].stages[j].items = new Unit[dis.readByte()];

                                            for (int k = 0; k < BossDataHolder.this.levels[i].stages[j].items.length; ++k) {
                                                byte propType = dis.readByte();
                                                // Masking gives an id from 0 to 255; a read byte of
                                                // -56 becomes 200.
                                                int propId = dis.readByte() & 255;
                                                short propCount = dis.readShort();
                                                byte propLevel = dis.readByte();
                                                Unit prop = PropTable.getInstance().getPropInfo(propType, propId);
                                                // The prop entry's xpValue and maxLevel fields are
                                                // overwritten with the count and level read from the
                                                // reply.
                                                prop.xpValue = propCount;
                                                prop.maxLevel = propLevel;
                                                BossDataHolder.this.levels[i].stages[j].items[k] = prop;
                                            }
                                        }
                                    }

                                    BossLevelList list = EvlaViaBattleScreen.this.levelList;
                                    // The list shares the same array as the holder, so both see
                                    // the same level objects.
                                    BossLevel[] loadedLevels = list.levels = BossDataHolder.this.levels;

                                    // first page holds up to four levels
                                    for (int i = 0; i < 4 && i < loadedLevels.length; ++i) {
                                        list.items.add(new BossLevelItem(loadedLevels[i]));
                                    }
                                    break;
                                case 1:
                                    TipManager.getInstance().showTip(null, "加载数据失败");
                                    break;
                            }

                            // Set for any result code, including failure, but skipped if parsing
                            // throws.
                            BossDataHolder.this.loaded = true;
                            break;
                        }
                        case 1: {
                            // challenge result
                            byte result = dis.readByte();
                            // Only codes 1, 2, 3, 4 and 6 show a tip; any other code shows nothing
                            // here.
                            switch (result) {
                                case 1:
                                    TipManager.getInstance().showTip(null, "操作失败");
                                    break;
                                case 2:
                                    TipManager.getInstance().showTip(null, "攻略次数已耗尽");
                                    break;
                                case 3:
                                    TipManager.getInstance().showTip(null, "该层副本尚未激活");
                                    break;
                                case 4:
                                    TipManager.getInstance().showTip(null, "组队不可进入");
                                    break;
                                case 6:
                                    TipManager.getInstance().showTip(null, "该地图不可战斗");
                                    break;
                            }
                            break;
                        }
                        case 2: {
                            // stage reward result
                            byte result = dis.readByte();
                            switch (result) {
                                case 0:
                                    // On success the reply carries level id, stage index, prop
                                    // type, prop id and an int count.
                                    byte levelId = dis.readByte();
                                    byte stageIndex = dis.readByte();
                                    byte propType = dis.readByte();
                                    int propId = dis.readByte() & 255;
                                    int propCount = dis.readInt();
                                    Unit prop = PropTable.getInstance().getPropInfo(propType, propId);
                                    if (prop != null) {
                                        prop.xpValue = propCount;
                                    }

                                    TipManager.getInstance().showReward(prop);
                                    BossLevelList list = EvlaViaBattleScreen.this.levelList;
                                    BossLevelItem target = null;

                                    // Only rows of the current page are searched for the level id.
                                    for (int i = 0; i < list.items.size(); ++i) {
                                        BossLevelItem item = list.items.elementAt(i);
                                        if (item.level.id == levelId) {
                                            target = item;
                                            break;
                                        }
                                    }

                                    target.stageItems[stageIndex].state = 2;
                                    // The stage model is updated as well as the block, so a row
                                    // rebuilt after paging also shows the reward as claimed.
                                    target.stageItems[stageIndex].stage.stageState = 2;
                                    break;
                                case 1:
                                    TipManager.getInstance().showTip(null, "操作失败");
                                    break;
                                case 2:
                                    TipManager.getInstance().showTip(null, "攻略次数已耗尽");
                                    break;
                                case 3:
                                    TipManager.getInstance().showTip(null, "该层副本尚未激活");
                                    break;
                                case 4:
                                    TipManager.getInstance().showTip(null, "组队不可进入");
                                    break;
                            }
                            break;
                        }
                    }

                    dis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs after every reply, including one whose parsing threw, closing the indicator
                // opened by the challenge and claim requests.
                UiHelper.closeLoading();
            }
        }
    }

    /**
     * Per-stage data from the reply: reward state, the type shown under the block, and the reward
     * items.
     */
    public class BossStage {

        public byte stageState;
        public byte stageType;
        public Unit[] items;
    }

    /**
     * Per-level data from the reply, read in field order from the level-list payload.
     */
    public class BossLevel {

        public byte id;
        public byte locked;
        public String name;
        public short maxAttempts;
        public short attempts;
        public BossStage[] stages;
    }
}
