/*
 * Shows a set of mine panels that a server reply fills in, with one button per panel whose kind
 * depends on that mine's state. The constructor registers MineDataReply and sends the request.
 * When the reply arrives it parses rows of surface and deep items plus per-row state and reward,
 * builds one MinePanel per row and publishes them through cells. Until then paint and input skip
 * the panels entirely. Each panel's button sends its own request with a one-shot reply handler,
 * and any reply that changes the screen does so through panel fields that the next paint reads.
 */
package app.reward;

import android.util.Log;

import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoPlace;
import app.digits.CounterNumber;
import app.lobby.MainScene;
import app.network.ServerEntry;
import app.prop.ui.FrameButton;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import battle2.BattleScene;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import netPack.NetReply;
import session.RoomInfo;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import ysj.main.GameActivity;

public class MiningScreen extends Screen2 {
    /**
     * Stays null until MineDataReply assigns the fully built array in one step; paint and pointer
     * handlers treat null as "still loading".
     */
    public MinePanel[] cells;
    public CloseButton closeButton;

    /**
     * Shows the loading overlay before sending, and MineDataReply.readData closes it. If the send
     * throws, the exception is only logged and the overlay stays up.
     */
    public MiningScreen() {
        this.closeButton = new CloseButton();
        UiHelper.showLoading();
        try {
            NetReply reply = new MineDataReply();
            // The handler is registered before the request goes out, so a fast reply already finds
            // it under its key.
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            GameMain.engineBridge.sendByteValue((byte) -53, (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        // Until cells arrives, nothing is drawn here, including the dim background and the close
        // button.
        if (this.cells != null) {
            UiHelper.drawDimBackground(g);
            // Panels are spaced by their width plus 24, minus 32 overall, then centered. With
            // width 300, three panels and a 1280-wide screen: 324*3-32 = 940, and the left edge is
            // (1280-940)/2 = 170. Every panel is assumed to be as wide as cells[0], and an empty
            // cells array draws no panels.
            int totalWidth = this.cells.length == 0 ? 0 : ((this.cells[0].width3 + 24) * this.cells.length) - 32;
            totalWidth = (GameCanvas.screenWidth - totalWidth) >> 1;
            for (int i = 0; i < this.cells.length; i++) {
                this.cells[i].position(((this.cells[0].width3 + 24) * i) + totalWidth, GameCanvas.screenHeight >> 1, 6);
                this.cells[i].paint(g);
            }
            // The close button is re-anchored on every paint, so its hit area follows screen size
            // changes but only exists once a frame has been drawn.
            this.closeButton.position(GameCanvas.screenWidth - 24, 24, 24);
            this.closeButton.drawFrame(g, this.closeButton.getMiddleX(), this.closeButton.getMiddleY(), 3);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Pointer handling uses press-then-release: pressing only marks the button, and the action
        // runs on release.
        if (this.closeButton.contains(x, y)) {
            this.closeButton.pressed = true;
        }
        if (this.cells != null) {
            for (int i = 0; i < this.cells.length; i++) {
                this.cells[i].pointerPressed(x, y);
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        // The action fires only if the press started on the button and the release is still inside
        // it. Dragging off cancels, and pressed is always cleared afterwards.
        if (this.closeButton.pressed && this.closeButton.contains(x, y)) {
            this.closeButton.action();
        }
        this.closeButton.pressed = false;
        if (this.cells != null) {
            for (int i = 0; i < this.cells.length; i++) {
                this.cells[i].pointerReleased(x, y);
            }
        }
    }

    /**
     * Closing plays a sound and removes this screen from ScreenManager. Its icon is loaded through
     * FrameButton's loadImage.
     */
    public class CloseButton extends FrameButton {
        public CloseButton() {
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_close.png", 7);
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            ScreenManager.removeScreen(MiningScreen.this);
        }
    }

    /**
     * One-shot handler for the initial mine data. It removes itself on arrival and, if the status
     * byte is 0, replaces cells with freshly built panels.
     */
    public class MineDataReply implements NetReply {
        public MineDataReply() {
        }

        @Override
        public String getKey() {
            return String.valueOf(203);
        }

        @Override
        public void readData(ByteArrayInputStream in) {
            Vector<MineRow> mineRows = new Vector();
            // Removing the handler first makes this reply run once. A later message with the same
            // key is not routed here.
            GameMain.engineBridge.handlers.remove(String.valueOf(203));
            DataInputStream dis = null;
            try {
                dis = new PrefixedDataInput(in);
                // Any non-zero status skips parsing, so cells stays null and the screen keeps
                // drawing nothing but still reacts to the close button.
                if (dis.readByte() == (byte) 0) {
                    // The row count is a signed byte and drives both the parse loop and the size
                    // of the panel array built below.
                    byte rows = dis.readByte();
                    for (int i = 0; i < rows; i++) {
                        MineRow row = new MineRow();
                        // Rows get 1-based indices in the order received. The info section later
                        // matches on this index, and SurveyButton sends it back.
                        row.index = (byte) (i + 1);
                        row.mineId = dis.readInt();
                        // This int is read only to keep the stream aligned; its value is
                        // discarded.
                        dis.readInt();
                        byte topCount = dis.readByte();
                        for (int j = 0; j < topCount; j++) {
                            int count = dis.readInt();
                            String label = dis.readUTF();
                            String name = dis.readUTF();
                            byte mode = dis.readByte();
                            // Read as an unsigned byte, so a wire value of 0xC8 gives 200 rather
                            // than -56. maxLevel below uses the same masking.
                            int cost = dis.readByte() & 255;
                            int type = dis.readInt();
                            short capacity = dis.readShort();
                            int spriteId = dis.readInt();
                            byte bonus = dis.readByte();
                            byte penalty = dis.readByte();
                            short posY = dis.readShort();
                            int maxLevel = dis.readByte() & 255;
                            byte slot = dis.readByte();
                            String ownerName = dis.readUTF();
                            byte active = dis.readByte();
                            Unit unitData = null;
                            // Only mode 7 carries an extra stat block, which is read into a
                            // UnitData. The reads must stay in exactly this order, or every later
                            // field in the stream shifts.
                            if (mode == (byte) 7) {
                                UnitData extended = new UnitData();
                                unitData = extended;
                                extended.team = dis.readByte();
                                extended.rank = dis.readByte();
                                extended.hp = dis.readShort();
                                extended.maxHp = dis.readShort();
                                extended.attack = dis.readShort();
                                extended.defense = dis.readShort();
                                extended.speed = dis.readShort();
                                extended.range = dis.readShort();
                                extended.cost2 = dis.readShort();
                                extended.cooldown = dis.readShort();
                                extended.radius = dis.readShort();
                                extended.width = dis.readShort();
                                extended.height = dis.readShort();
                                extended.offsetX = dis.readShort();
                                extended.offsetY = dis.readShort();
                                extended.spawnDelay = dis.readShort();
                                extended.kind = dis.readByte();
                                extended.damage = dis.readShort();
                                extended.healing = dis.readShort();
                            }
                            // For any other mode a plain Unit is used, and the shared fields below
                            // are set on either kind.
                            if (unitData == null) {
                                unitData = new Unit();
                            }
                            unitData.levelValue = count;
                            unitData.name = label;
                            unitData.intro = name;
                            unitData.mode = mode;
                            unitData.cost = cost;
                            unitData.unitId = type;
                            unitData.xpValue = capacity;
                            unitData.spriteOffset = spriteId;
                            unitData.colorR = bonus;
                            unitData.rank2 = penalty;
                            unitData.posY = posY;
                            unitData.maxLevel = maxLevel;
                            unitData.slot = slot;
                            unitData.description = ownerName;
                            unitData.active = active;
                            // updateImage runs after every field is assigned, because it may
                            // depend on any of them.
                            unitData.updateImage();
                            row.surfaceItems.add(unitData);
                        }
                        // The deep list uses the same per-item layout as the surface list, read
                        // again field for field, and fills row.deepItems instead.
                        byte deepCount = dis.readByte();
                        for (int j = 0; j < deepCount; j++) {
                            int count = dis.readInt();
                            String label = dis.readUTF();
                            String name = dis.readUTF();
                            byte mode = dis.readByte();
                            int cost = dis.readByte() & 255;
                            int type = dis.readInt();
                            short capacity = dis.readShort();
                            int spriteId = dis.readInt();
                            byte bonus = dis.readByte();
                            byte penalty = dis.readByte();
                            short posY = dis.readShort();
                            int maxLevel = dis.readByte() & 255;
                            byte slot = dis.readByte();
                            String ownerName = dis.readUTF();
                            byte active = dis.readByte();
                            Unit unit = null;
                            if (mode == (byte) 7) {
                                UnitData extended = new UnitData();
                                unit = extended;
                                extended.team = dis.readByte();
                                extended.rank = dis.readByte();
                                extended.hp = dis.readShort();
                                extended.maxHp = dis.readShort();
                                extended.attack = dis.readShort();
                                extended.defense = dis.readShort();
                                extended.speed = dis.readShort();
                                extended.range = dis.readShort();
                                extended.cost2 = dis.readShort();
                                extended.cooldown = dis.readShort();
                                extended.radius = dis.readShort();
                                extended.width = dis.readShort();
                                extended.height = dis.readShort();
                                extended.offsetX = dis.readShort();
                                extended.offsetY = dis.readShort();
                                extended.spawnDelay = dis.readShort();
                                extended.kind = dis.readByte();
                                extended.damage = dis.readShort();
                                extended.healing = dis.readShort();
                            }
                            if (unit == null) {
                                unit = new Unit();
                            }
                            unit.levelValue = count;
                            unit.name = label;
                            unit.intro = name;
                            unit.mode = mode;
                            unit.cost = cost;
                            unit.unitId = type;
                            unit.xpValue = capacity;
                            unit.spriteOffset = spriteId;
                            unit.colorR = bonus;
                            unit.rank2 = penalty;
                            unit.posY = posY;
                            unit.maxLevel = maxLevel;
                            unit.slot = slot;
                            unit.description = ownerName;
                            unit.active = active;
                            unit.updateImage();
                            row.deepItems.add(unit);
                        }
                        mineRows.addElement(row);
                    }
                    // A trailing section assigns state and reward to rows by index. Rows that get
                    // no entry keep 0 for both, which makes setup give them a DigButton.
                    byte infoLen = dis.readByte();
                    for (int i = 0; i < infoLen; i++) {
                        byte index = dis.readByte();
                        byte state = dis.readByte();
                        int reward = dis.readInt();
                        for (int j = 0; j < mineRows.size(); j++) {
                            MineRow row = (MineRow) mineRows.elementAt(j);
                            // Only the first row with a matching index is updated. An index that
                            // matches no row is read and ignored.
                            if (row.index == index) {
                                row.state = state;
                                row.reward = reward;
                                break;
                            }
                        }
                    }
                    // panels are built from the last received row to the first, and shown once
                    // all are built (paint runs on another thread)
                    MinePanel[] built = new MinePanel[rows];
                    // Panels take rows in reverse and receive their reversed position as the type.
                    // With three rows, built[0] gets the row with index 3 and type 2, and built[2]
                    // gets index 1 and type 0.
                    for (int j = 0; j < built.length; j++) {
                        MineRow row = (MineRow) mineRows.elementAt((mineRows.size() - 1) - j);
                        built[j] = new MinePanel();
                        built[j].setup(row, (mineRows.size() - 1) - j);
                    }
                    MiningScreen.this.cells = built;
                }
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The overlay is closed outside the try, so it is dismissed even when parsing throws
            // part way through.
            UiHelper.closeLoading();
        }
    }

    /**
     * One mine as received. surfaceItems and deepItems feed the panel's top and bottom item rows,
     * and state and reward pick the panel's button.
     */
    public class MineRow {
        public byte index;
        public int mineId;
        public byte state;
        public int reward;
        public Vector<Unit> surfaceItems = new Vector();
        public Vector<Unit> deepItems = new Vector();

        public MineRow() {
        }
    }

    /**
     * One mine's panel, sized to its background image. Items, button, badge and tile are laid out
     * relative to that background on every paint.
     */
    public class MinePanel extends Widget {
        public ActionButton mainButton;
        public DateBadge dateBadge;
        public TransformedImageItem background;
        public TransformedImageItem tileImage;
        /**
         * Set by ShopReply on success and consumed by the next paint. It is the hand-off from the
         * reply to the screen switch.
         */
        public ServerEntry pendingReward;
        public Vector<ItemSlot> topItems;
        public Vector<ItemSlot> bottomItems;
        /**
         * Paint draws nothing until setup finishes, because the panel may be painted while setup
         * is still filling it.
         */
        public boolean ready;

        /**
         * Bounds come from the background image, so a panel's width is the background width.
         * MiningScreen.onPaint spaces the panels using that width.
         */
        public MinePanel() {
            this.background = new TransformedImageItem(ImageCache.acquireImage("mine_background.png", 21));
            this.topItems = new Vector();
            this.bottomItems = new Vector();
            Log.i("moveber", this.background.width3 + "," + this.background.height3);
            setBounds(this.posX, this.posY, this.background.width3, this.background.height3, this.anchor);
        }

        /**
         * type is the panel's position from MiningScreen (0, 1 or 2 for three rows). It selects
         * the DigButton artwork and the corner tile.
         */
        public void setup(MineRow row, int type) {
            // A positive reward adds a badge showing it. state > 0 then gives a MiningButton,
            // which only shows a tip, and otherwise a SurveyButton. A reward of 0 or less gives a
            // DigButton.
            if (row.reward > 0) {
                this.dateBadge = new DateBadge(row.reward);
                if (row.state > (byte) 0) {
                    this.mainButton = new MiningButton();
                } else {
                    this.mainButton = new SurveyButton(row);
                }
            } else {
                this.mainButton = new DigButton(row, type);
            }
            for (int i = 0; i < row.surfaceItems.size(); i++) {
                Unit item = (Unit) row.surfaceItems.elementAt(i);
                PropView ip = new PropView(item);
                PropSlot ips = new PropSlot();
                ips.propView = ip;
                this.topItems.add(new ItemSlot(ips));
            }
            for (int i = 0; i < row.deepItems.size(); i++) {
                Unit item = (Unit) row.deepItems.elementAt(i);
                PropView ip = new PropView(item);
                PropSlot ips = new PropSlot();
                ips.propView = ip;
                this.bottomItems.add(new ItemSlot(ips));
            }
            // Types 1 and 2 get a corner tile and type 0 gets none, so tileImage stays null and
            // paint skips it.
            switch (type) {
                case 1:
                    this.tileImage = new TransformedImageItem(loadImage("tile0.png", 21));
                    break;
                case 2:
                    this.tileImage = new TransformedImageItem(loadImage("tile1.png", 21));
                    break;
            }
            // Set last so paint never sees a half-built panel.
            this.ready = true;
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (this.ready) {
                int i;
                this.background.position(getMiddleX(), getMiddleY(), 3);
                this.background.paint(g);
                // Items sit in two rows 237 and 313 pixels below the background top, starting 56
                // pixels in and 53 apart. The third item's left edge is therefore left+56+106 =
                // left+162.
                for (i = 0; i < this.topItems.size(); i++) {
                    ItemSlot item = (ItemSlot) this.topItems.elementAt(i);
                    item.position((this.background.getLeft() + 56) + (i * 53), this.background.getTop() + 237, 20);
                    item.paint(g);
                }
                for (i = 0; i < this.bottomItems.size(); i++) {
                    ItemSlot item = (ItemSlot) this.bottomItems.elementAt(i);
                    item.position((this.background.getLeft() + 56) + (i * 53), this.background.getTop() + 313, 20);
                    item.paint(g);
                }
                if (this.mainButton != null) {
                    // The badge is drawn after the button and 8 pixels higher, so it lies over the
                    // button area when both exist.
                    this.mainButton.position(this.background.getMiddleX(), this.background.getBottom() - 32, 33);
                    this.mainButton.paint(g);
                }
                if (this.dateBadge != null) {
                    this.dateBadge.position(this.background.getMiddleX(), this.background.getBottom() - 40, 17);
                    this.dateBadge.paint(g);
                }
                if (this.tileImage != null) {
                    this.tileImage.position(this.background.getRight() - 88, this.background.getTop() + 24, 3);
                    this.tileImage.paint(g);
                }
                // The entry is passed on once and then cleared, so a repaint cannot deliver it
                // twice. The whole mining screen is then removed.
                if (this.pendingReward != null) {
                    GameActivity.game.onConnect(this.pendingReward, GameActivity.instance);
                    this.pendingReward = null;
                    ScreenManager.removeScreen(MiningScreen.this);
                }
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            int i;
            // Within each item row only the first slot under the pointer is marked, because of the
            // break.
            if (this.mainButton != null && this.mainButton.contains(x, y)) {
                this.mainButton.push(true);
            }
            for (i = 0; i < this.topItems.size(); i++) {
                ItemSlot item = (ItemSlot) this.topItems.elementAt(i);
                if (item.contains(x, y)) {
                    item.pressed = true;
                    break;
                }
            }
            for (i = 0; i < this.bottomItems.size(); i++) {
                ItemSlot item = (ItemSlot) this.bottomItems.elementAt(i);
                if (item.contains(x, y)) {
                    item.pressed = true;
                    break;
                }
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            int i;
            if (this.mainButton != null) {
                // Same press-then-release rule as the close button. Every button and slot has
                // pressed reset on release, whether or not its action ran.
                if (this.mainButton.pressed && this.mainButton.contains(x, y)) {
                    this.mainButton.action();
                }
                this.mainButton.push(false);
            }
            for (i = 0; i < this.topItems.size(); i++) {
                ItemSlot item = (ItemSlot) this.topItems.elementAt(i);
                if (item.pressed && item.contains(x, y)) {
                    item.action();
                }
                item.pressed = false;
            }
            for (i = 0; i < this.bottomItems.size(); i++) {
                ItemSlot item = (ItemSlot) this.bottomItems.elementAt(i);
                if (item.pressed && item.contains(x, y)) {
                    item.action();
                }
                item.pressed = false;
            }
        }

        /**
         * One-shot handler for the DigButton request. On status 0 it reads a list of strings into
         * a ServerEntry for the next paint; any other status shows a tip.
         */
        public class ShopReply implements NetReply {
            public ShopReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(248);
            }

            @Override
            public void readData(ByteArrayInputStream d) {
                // The handler removes itself first, so each DigButton press registers a fresh one.
                GameMain.engineBridge.handlers.remove(String.valueOf(248));
                try {
                    DataInputStream dis = new PrefixedDataInput(d);
                    try {
                        byte status = dis.readByte();
                        if (status == (byte) 0) {
                            ServerEntry entry = new ServerEntry();
                            // sex and roomInfo are fetched here, but nothing in this method reads
                            // them.
                            byte sex = BattleScene.gameData.sex;
                            RoomInfo roomInfo = (RoomInfo) UiHelper.cache.get(MainScene.serverHost);
                            // These eight fields are read only to reach the string list that
                            // follows; their values are dropped.
                            dis.readUTF();
                            dis.readUTF();
                            dis.readInt();
                            dis.readByte();
                            dis.readUTF();
                            dis.readByte();
                            dis.readByte();
                            dis.readInt();
                            // An int count followed by that many UTF strings. A count of 0 gives
                            // an empty parts array that is still handed on.
                            entry.parts = new String[dis.readInt()];
                            for (int i = 0; i < entry.parts.length; i++) {
                                entry.parts[i] = dis.readUTF();
                            }
                            // Only the field is set here. The screen change happens in paint, not
                            // in this reply.
                            MinePanel.this.pendingReward = entry;
                        } else if (status == (byte) 1) {
                            TipManager.getInstance().showTip(null, "操作失败");
                        } else if (status == (byte) 2) {
                            TipManager.getInstance().showTip(null, "商品编号错误");
                        } else if (status == (byte) 3) {
                            TipManager.getInstance().showTip(null, "充值功能暂未开放");
                        } else {
                            TipManager.getInstance().showTip(null, "未知错误");
                        }
                        dis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The overlay shown by DigButton.action is closed here, including after read
                // errors.
                UiHelper.closeLoading();
            }
        }

        /**
         * Button for a mine whose state is positive. Pressing it only shows a tip and sends
         * nothing.
         */
        public class MiningButton extends ActionButton {
            public TransformedImageItem idleImage = new TransformedImageItem(loadImage("button2_on.png", 21));
            public TransformedImageItem pressedImage = new TransformedImageItem(loadImage("button2_off.png", 21));

            public MiningButton() {
                setBounds(this.posX, this.posY, this.idleImage.width3, this.idleImage.height3, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                // The pressed and idle images are both anchored at the button's bottom-right
                // corner, so swapping them does not move the button.
                if (this.pressed) {
                    this.pressedImage.position(getRight(), getBottom(), 40);
                    this.pressedImage.paint(g);
                    return;
                }
                this.idleImage.position(getRight(), getBottom(), 40);
                this.idleImage.paint(g);
            }

            @Override
            public void action() {
                TipManager.getInstance().showTip(null, "矿山开采中");
            }
        }

        /**
         * Button for a mine with no positive reward. It sends the mine id in a request handled by
         * ShopReply, and its artwork depends on the panel type.
         */
        public class DigButton extends ActionButton {
            public TransformedImageItem idleImage;
            public TransformedImageItem pressedImage;
            public MineRow row;

            public DigButton(MineRow row, int type) {
                this.row = row;
                // Only types 0 to 2 load images. The button's bounds are then taken from the idle
                // image below.
                switch (type) {
                    case 0:
                        this.idleImage = new TransformedImageItem(loadImage("button0_on.png", 21));
                        this.pressedImage = new TransformedImageItem(loadImage("button0_off.png", 21));
                        break;
                    case 1:
                        this.idleImage = new TransformedImageItem(loadImage("button_b_on.png", 21));
                        this.pressedImage = new TransformedImageItem(loadImage("button_b_off.png", 21));
                        break;
                    case 2:
                        this.idleImage = new TransformedImageItem(loadImage("button_c_on.png", 21));
                        this.pressedImage = new TransformedImageItem(loadImage("button_c_off.png", 21));
                        break;
                }
                setBounds(this.posX, this.posY, this.idleImage.width3, this.idleImage.height3, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                // The null check lets paint skip drawing when either image is missing.
                if (this.idleImage != null && this.pressedImage != null) {
                    if (this.pressed) {
                        this.pressedImage.position(getRight(), getBottom(), 40);
                        this.pressedImage.paint(g);
                        return;
                    }
                    this.idleImage.position(getRight(), getBottom(), 40);
                    this.idleImage.paint(g);
                }
            }

            @Override
            public void action() {
                // The row is read when the button is pressed, so the id is whatever the row holds
                // at that moment.
                int mineId = this.row.mineId;
                try {
                    UiHelper.showLoading();
                    NetReply reply = new ShopReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    // The payload is a one-character UTF string, the mine id, a byte and a short,
                    // in this order. The receiver reads fields by position.
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    DataOutputStream dos = new PrefixedDataOutput(bo);
                    dos.writeUTF(String.valueOf((char) 98));
                    dos.writeInt(mineId);
                    dos.writeByte(1);
                    dos.writeShort(0);
                    try {
                        // Streams are closed only after a successful send. The loading overlay
                        // stays up until ShopReply's readData runs.
                        GameMain.engineBridge.sendPacket((byte) -8, bo.toByteArray());
                        bo.close();
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Button for a mine with a positive reward and state 0. It sends the row index in a
         * request handled by SurveyReply.
         */
        public class SurveyButton extends ActionButton {
            public TransformedImageItem idleImage;
            public TransformedImageItem pressedImage;
            public MineRow row;

            /**
             * One-shot handler for the survey request. It registers under the same key as
             * MineDataReply and removes itself on arrival.
             */
            public class SurveyReply implements NetReply {
                public SurveyReply() {
                }

                @Override
                public String getKey() {
                    return String.valueOf(203);
                }

                @Override
                public void readData(ByteArrayInputStream d) {
                    GameMain.engineBridge.handlers.remove(String.valueOf(203));
                    try {
                        DataInputStream in = new PrefixedDataInput(d);
                        byte type = in.readByte();
                        // Only a reply whose first byte is 1 is read further. Any other value just
                        // closes the stream and the overlay.
                        if (type == (byte) 1) {
                            try {
                                byte status = in.readByte();
                                if (status == (byte) 0) {
                                    TipManager.getInstance().showTip(null, "开采成功，请注意查收邮件！");
                                    // After a success tip, a positive extra byte swaps this
                                    // panel's button to a MiningButton. The badge stays, and the
                                    // next paint shows the new button.
                                    if (in.readByte() > (byte) 0) {
                                        MinePanel.this.mainButton = new MiningButton();
                                    }
                                } else if (status == (byte) 1) {
                                    TipManager.getInstance().showTip(null, "今日开采次数已达上限！");
                                } else if (status == (byte) 2) {
                                    TipManager.getInstance().showTip(null, "矿山尚未授权");
                                } else {
                                    TipManager.getInstance().showTip(null, "未知错误");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UiHelper.closeLoading();
                }
            }

            /**
             * The images are loaded before setBounds, because the bounds are taken from the idle
             * image's size.
             */
            public SurveyButton(MineRow row) {
                this.row = row;
                this.idleImage = new TransformedImageItem(loadImage("button1_on.png", 21));
                this.pressedImage = new TransformedImageItem(loadImage("button1_off.png", 21));
                setBounds(this.posX, this.posY, this.idleImage.width3, this.idleImage.height3, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                if (this.pressed) {
                    this.pressedImage.position(getRight(), getBottom(), 40);
                    this.pressedImage.paint(g);
                    return;
                }
                this.idleImage.position(getRight(), getBottom(), 40);
                this.idleImage.paint(g);
            }

            /**
             * The handler is registered before the packet is built and sent, matching the order
             * used in MiningScreen's constructor.
             */
            @Override
            public void action() {
                UiHelper.showLoading();
                NetReply reply = new SurveyReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                try {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    DataOutputStream dos = new PrefixedDataOutput(bo);
                    // Payload: the byte 1 and then the row's 1-based index widened to an int.
                    dos.writeByte(1);
                    dos.writeInt(this.row.index);
                    try {
                        GameMain.engineBridge.sendPacket((byte) -53, bo.toByteArray());
                        bo.close();
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Shows the row's reward number between a word image on the left and a unit image on the
         * right. The badge width is the sum of the three parts plus 16, and its height is fixed at
         * 32.
         */
        public class DateBadge extends Widget {
            public TransformedImageItem dateWordImage;
            public TransformedImageItem dayWordImage;
            public CounterNumber dateText = new CounterNumber();

            public DateBadge(int day) {
                this.dateWordImage = new TransformedImageItem(loadImage("date_word.png", 21));
                this.dayWordImage = new TransformedImageItem(loadImage("tian.png", 21));
                this.dateText.setText(String.valueOf(day));
                // dateText must already hold its text here, because its width3 is part of the
                // badge width.
                setBounds(this.posX, this.posY, (this.dateWordImage.width3 + this.dayWordImage.width3) + this.dateText.width3 + 16, 32, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                // The number is placed relative to the right-hand image's left edge, 4 pixels
                // away, so it follows that image's position.
                this.dateWordImage.position(getLeft(), getMiddleY(), 6);
                this.dateWordImage.paint(g);
                this.dayWordImage.position(getRight(), getMiddleY(), 10);
                this.dayWordImage.paint(g);
                this.dateText.position(this.dayWordImage.getLeft() - 4, getMiddleY(), 10);
                this.dateText.paint(g);
            }
        }

        /**
         * Clickable thumbnail of an item. The PropSlot is drawn once into an offscreen bitmap, and
         * that scaled copy is drawn from then on.
         */
        public class ItemSlot extends ActionButton {
            public PropSlot itemView;
            public TransformedImageItem itemImage;

            public ItemSlot(PropSlot itemView) {
                this.itemView = itemView;
                // The slot is drawn at the origin of a bitmap of its own size, so the whole slot
                // is captured, and it is not redrawn later.
                GameImage image = GameMain.createBitmapImage(itemView.width3, itemView.height3);
                BitmapGraphics g = image.onLoaded();
                itemView.position(0, 0, 20);
                itemView.paint(g);
                // Scales to 70% with truncation: an 80x80 slot becomes 56x56, and a 75-pixel side
                // becomes 52. The button bounds use the scaled size.
                this.itemImage = new TransformedImageItem(GameImage.scaled(image, (int) (((float) image.width) * 0.7f), (int) (((float) image.height) * 0.7f)), 0, 0, 20);
                setBounds(this.posX, this.posY, this.itemImage.width3, this.itemImage.height3, this.anchor);
            }

            @Override
            public void action() {
                // Slots without a prop do nothing. Otherwise an info screen for the item's mode
                // and cost is pushed, centered on the screen.
                if (this.itemView != null && this.itemView.getProp() != null) {
                    Unit item = this.itemView.getProp();
                    ItemInfoScreen screen = new ItemInfoScreen(new ItemInfoPlace(item.mode, item.cost));
                    screen.setLayout(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                    ScreenManager.pushScreen(screen);
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                // Pressing shifts the thumbnail by one pixel right and down as press feedback,
                // without changing the hit area.
                if (this.pressed) {
                    this.itemImage.position(getMiddleX() + 1, getMiddleY() + 1, 3);
                } else {
                    this.itemImage.position(getMiddleX(), getMiddleY(), 3);
                }
                this.itemImage.paint(g);
            }
        }
    }
}
