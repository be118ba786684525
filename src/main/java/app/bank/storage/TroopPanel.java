/*
 * Builds a storage screen with two views: a paged grid of storage slots on the left and a
 * scrolling list of queued units on the right, both filled from asynchronous socket replies. The
 * constructor and reset each create a RecruitQueue and a StockState. Each registers reply handlers
 * on GameMain.engineBridge and sends a request, and its handlers fill shared fields and set the
 * loaded and ready flags. paint polls those flags and, once all data has arrived, builds the list
 * cards and the grid slots a single time, guarded by finished. Taps open TroopOptionsDialog or
 * send further command-67 requests whose replies show tips, info screens or cost prompts, and the
 * success paths call reset to fetch everything again.
 */
package app.bank.storage;

import HD.screen.connect.Screen;

import android.graphics.Bitmap;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.Divider;
import app.prop.ui.IconButton;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.reward.InfoScreen;
import app.reward.InsufficientFundsScreen;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.ui.paged.PagedView;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.mail.PlayerStats;
import game.net.reply.BattleSetupReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.UnitData;
import guild.depot.ui.GuildDepotPanel;
import netPack.NetReply;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.GridScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Acts both as a widget and as a Screen, and draws and hit-tests its children each frame at
 * positions taken from its own edges.
 */
public class TroopPanel extends Widget implements Screen {

    /**
     * Paged grid of storage slots; its slots are created by TroopGrid.buildSlots from stock once
     * the stock reply is in.
     */
    public TroopGrid grid;
    /**
     * Scroll list of GuildDepotPanel cards, one for each PlayerStats collected by queue; every
     * pointer handler casts its children to GuildDepotPanel, so only such panels may be added to
     * it.
     */
    public VerticalList cards;

    public GameImage titleImage;
    /**
     * Background image from the 124 by 104 TiledBox built in the constructor, shared by every card
     * and by LockedSlot, which also takes its bounds from this image's size.
     */
    public GameImage cardImage;

    public TransformedImageItem capacityIcon;

    public RichText titleLabel;
    public RichText countLabel;

    /**
     * Page arrows for grid; they read and change grid.page directly.
     */
    public TroopPager pageButtons;
    /**
     * Scroll indicator for cards, laid out from the list's scroll metrics in paint.
     */
    public ProgressBar tipPanel;

    /**
     * Set by paint after the cards and slots have been built, and cleared only by reset, so the
     * build step never adds the same widgets twice.
     */
    public boolean finished;

    public BankScreen host;

    /**
     * Both data holders are replaced on every reset, and their constructors send the requests.
     */
    public RecruitQueue queue;
    public StockState stock;

    /**
     * Stores geometry and host, loads images and creates the child widgets, then sends the two
     * data requests at the end; nothing appears in the list or grid until paint sees that both
     * replies have arrived.
     */
    public TroopPanel(BankScreen parent, int x, int y, int w, int h, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = w;
        this.height3 = h;
        this.anchor = anchor;
        this.host = parent;
        titleImage = loadImage("screen_title_military_larger.png", 5);
        grid = new TroopGrid();
        cards = new VerticalList(144, 344);
        // Indicator length is 5/7 of the list height with integer division, e.g. 344 * 5 / 7 = 245
        // when cards.height3 is 344.
        tipPanel = new ProgressBar(cards.height3 * 5 / 7);
        pageButtons = new TroopPager(grid);
        // The line image is rotated by 90 degrees before it is wrapped as the capacity icon.
        Bitmap itemAnchor = GameImage.rotateBitmap(loadImage("line13.png", 5).pixels, 90.0F);
        capacityIcon = new TransformedImageItem(new GameImage(itemAnchor), 0, 0, 20);
        GameImage itemBar = loadImage("rect5.png", 5);
        TiledBox backdrop = new TiledBox(itemBar, 124, 104);
        // Only the tiled image is kept; the TiledBox itself is not stored.
        cardImage = backdrop.image;
        titleLabel = new RichText(UiHelper.font20Style1, "佣兵列表");
        titleLabel.baseColor = 0xFFFFFF;
        countLabel = new RichText(UiHelper.font28Style3, "");
        countLabel.baseColor = 0xFFFFFF;
        //load data and create game object
        queue = new RecruitQueue();
        stock = new StockState();
    }

    /**
     * Returns the panel to its freshly built state and fetches again. It clears finished so paint
     * builds anew, asks the host to reload, and empties the grid's slot store, its visible
     * children and the card list. It then replaces queue and stock, whose constructors send fresh
     * requests. grid.page is kept, and showCurrentPage adds nothing if that page lies past the new
     * slot count. Called from the code-0 branches of ExtractReply, StorageReply and
     * TroopActionReply.
     */
    public void reset() {
        finished = false;
        host.reload();
        grid.troops.removeAllElements();
        grid.children2.removeAllElements();
        cards.removeAll();
        //load data and create game object
        queue = new RecruitQueue();
        stock = new StockState();
    }

    /**
     * Reports true only after paint has run the build step; reset makes it false again.
     */
    @Override
    public boolean finish() {
        return finished;
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);
        grid.position(getLeft() + 24, getMiddleY() - 32, 6);
        grid.paint(g);
        cards.position(getRight() - 24, getMiddleY() - 4, 10);
        cards.paint(g);
        // The indicator needs the first card's top edge, so it is laid out and drawn only when the
        // list has at least one child.
        if (!cards.isEmpty()) {
            tipPanel.position(cards.getRight() + 8, cards.getMiddleY(), 6);
            tipPanel.layout(cards.getTop(),
                    cards.getFirstChild().getTop(), cards.content.contentHeight, cards.height3, cards.getScrollOffset());
            tipPanel.paint(g);
        }
        titleLabel.position(cards.getMiddleX() - 14, cards.getTop() - 12, 33);
        titleLabel.paint(g);
        pageButtons.position(grid.getRight() - 32, grid.getBottom() + 8, 24);
        pageButtons.paint(g);
        // The capacity text is rebuilt every frame from stock.entries.size() over stock.capacity;
        // before the stock reply arrives both are zero, which gives 0/0.
        countLabel.setText(TextUtil.newBuilderFrom("仓库容量：").append(this.stock.entries.size()).append("/").append(this.stock.capacity).toString());
        countLabel.position(grid.getLeft(), pageButtons.getMiddleY(), 6);
        countLabel.paint(g);
        capacityIcon.position(getRight() - 216, getMiddleY(), 3);
        capacityIcon.paint(g);
        // The build step runs only when the status reply has set loaded and limit, received has
        // reached limit, and the stock reply has set ready. With a limit of 0 the count test
        // passes as soon as loaded is true. finished stops later frames from repeating it.
        if (!finished && this.queue.loaded && this.queue.received >= this.queue.limit && this.stock.ready) {
            for (int i = 0; i < this.queue.entries.size(); ++i) {
                final PlayerStats stats = (PlayerStats) this.queue.entries.elementAt(i);
                GuildDepotPanel panel = new GuildDepotPanel(cardImage);
                panel.bind(stats);
                cards.addChild(panel);
            }
            // Grid slots are built in the same frame as the cards, from the stock data.
            grid.buildSlots(this.stock);
            finished = true;
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        pageButtons.pointerDragged(x, y);
        grid.pointerDragged(x, y);
        cards.pointerDragged(x, y);
        if (cards.content.dragging) {
            tipPanel.start();
        }
        // 藏鼠标滑动误判
        if (cards.content.isBeyondDragThreshold(y)) {
            // Once the vertical movement passes the list's drag threshold, the pressed flags on
            // the cards are cleared, so the release at the end of a scroll is not taken as a tap
            // on the card under the finger.
            for (int i = 0; i < cards.contentHeight(); ++i) {
                ((GuildDepotPanel) cards.getChild(i)).pressed = false;
            }
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // A press goes to one child only, tested in the order pager, grid, list, so the pager wins
        // where bounds overlap; in the list only the first card that contains the point is marked
        // pressed.
        if (pageButtons.contains(x, y)) {
            pageButtons.pointerPressed(x, y);
        } else if (grid.contains(x, y)) {
            grid.pointerPressed(x, y);
        } else if (cards.contains(x, y)) {
            cards.pointerPressed(x, y);
            for (int i = 0; i < cards.contentHeight(); ++i) {
                GuildDepotPanel panel = (GuildDepotPanel) cards.getChild(i);
                if (panel.contains(x, y)) {
                    panel.pressed = true;
                    break;
                }
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Releases go to every child so each can clear its own press state. A card acts only if it
        // was pressed and the release is still inside it, and every card's flag is reset
        // afterwards whether or not it was tapped.
        pageButtons.pointerReleased(x, y);
        grid.pointerReleased(x, y);
        cards.pointerReleased(x, y);
        for (int i = 0; i < cards.contentHeight(); ++i) {
            GuildDepotPanel panel = (GuildDepotPanel) cards.getChild(i);
            if (panel.pressed && panel.contains(x, y)) {
                // Cards hold PlayerStats, so this opens the dialog variant that offers the store
                // action.
                ScreenManager.pushScreen(new TroopOptionsDialog(panel.info));
            }
            panel.pressed = false;
        }
    }

    /**
     * Fetches the queued units in two stages. A status reply lists item ids and sets limit, then
     * one BattleSetupReply.sendRequest is sent for each id, and every onBattleInfo call on
     * QueueEntryReply adds a PlayerStats to entries. paint waits until loaded is true and received
     * has reached limit.
     */
    public class RecruitQueue {
        /**
         * Number of entries delivered so far; compared with limit both here and in paint.
         */
        public int received;
        public boolean loaded;

        /**
         * Number of ids announced by the status reply; stays 0 until that reply is parsed.
         */
        public int limit;
        public Vector entries;

        public RecruitQueue() {
            received = 0;
            loaded = false;
            entries = new Vector();
            try {
                // Both handlers are registered before the command is sent, so a reply that comes
                // back at once already has a handler.
                SocketClient session = GameMain.engineBridge;
                NetReply entryReply = new QueueEntryReply();
                session.handlers.put(entryReply.getKey(), entryReply);
                SocketClient session1 = GameMain.engineBridge;
                NetReply statusReply = new QueueStatusReply();
                session1.handlers.put(statusReply.getKey(), statusReply);
                // The byte -128 has the bit pattern 0x80, which is 128 when read unsigned, the
                // same number as the key string of QueueStatusReply.
                GameMain.engineBridge.sendCommand((byte) -128);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Handles the status reply. It unregisters itself first, so it acts once per request. It
         * then reads a return code that is never checked and the id count into limit. For each id
         * it reads an int id, a byte-counted list of ints and two bytes; only the id is used, and
         * the rest is read to keep the stream aligned.
         */
        public class QueueStatusReply implements NetReply {
            public QueueStatusReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(128);
            }

            @Override
            public void readData(ByteArrayInputStream s) {
                SocketClient session = GameMain.engineBridge;
                String key = String.valueOf(128);
                session.handlers.remove(key);
                try {
                    int itemId;
                    DataInputStream ds = new PrefixedDataInput(s);
                    int rc = ds.readByte();
                    // limit is read as a signed byte, so a count byte above 127 gives a negative
                    // limit (0xC8 reads as -56) and the loop then runs zero times.
                    limit = ds.readByte();
                    for (int i = 0; i < limit; ++i) {
                        itemId = ds.readInt();
                        int[] requirements = new int[ds.readByte()];
                        for (int j = 0; j < requirements.length; ++j) {
                            requirements[j] = ds.readInt();
                        }
                        int category = ds.readByte();
                        int prof = ds.readByte();
                        // Each id sends its own request; the resulting entries are counted by
                        // QueueEntryReply.
                        BattleSetupReply.sendRequest(itemId);
                    }
                    ds.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // loaded is set after the try block, so it becomes true even when parsing threw,
                // and limit keeps whatever was read before the failure.
                loaded = true;
            }
        }

        /**
         * Receives one queued unit per requested id through the BattleSetupReply callback.
         */
        public class QueueEntryReply extends BattleSetupReply {
            public QueueEntryReply() {
            }

            @Override
            public void onBattleInfo(PlayerStats def) {
                // received goes up on every call, but the handler removes itself only once the
                // count reaches limit and the status reply has already set loaded; with limit 3,
                // the third call removes it.
                RecruitQueue.this.entries.addElement(def);
                boolean complete = (++RecruitQueue.this.received >= RecruitQueue.this.limit && RecruitQueue.this.loaded);
                if (complete) {
                    SocketClient session = GameMain.engineBridge;
                    String key = getKey();
                    session.handlers.remove(key);
                }
            }
        }
    }

    /**
     * Plain record for one stored unit as parsed by StockReply. buildSlots copies it into a
     * PlayerStats: id goes to timestamp, level to maxHp, kind to type, rank to grade and
     * requirements to values, while locked sets the card's selected flag.
     */
    public class QueueEntry {
        public long id;
        public String name;
        public byte kind;

        public byte rank;
        public boolean locked;
        public int level;
        public int[] requirements;

        public QueueEntry() {
        }
    }

    /**
     * Requests the stored units with command 67 and byte 0, and holds the reply. used is the
     * number of slots buildSlots creates, capacity is how many of those are open, and entries
     * lists the stored units in slot order.
     */
    public class StockState {
        public boolean ready;
        public int used;
        public int capacity;
        public Vector entries;

        public StockState() {
            entries = new Vector();
            try {
                SocketClient session = GameMain.engineBridge;
                NetReply p = new StockReply();
                session.handlers.put(p.getKey(), p);
                GameMain.engineBridge.sendByteValue((byte) 67, (byte) 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unregisters itself before parsing, so it handles a single reply for each registration.
         */
        public class StockReply implements NetReply {
            public StockReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf((int) 67);
            }

            @Override
            public void readData(ByteArrayInputStream s) {
                SocketClient session = GameMain.engineBridge;
                String key = String.valueOf((int) 67);
                session.handlers.remove(key);
                try {
                    DataInputStream ds = new PrefixedDataInput(s);
                    byte version = ds.readByte();
                    byte errcode = ds.readByte();
                    // Only error code 0 carries data; any other code leaves used, capacity and
                    // entries at 0, 0 and empty, and the version byte is read but not checked.
                    if (errcode == 0) {
                        used = ds.readInt();
                        capacity = ds.readInt();
                        int count = ds.readInt();
                        for (int i = 0; i < count; ++i) {
                            QueueEntry entry = new QueueEntry();
                            entry.id = ds.readLong();
                            entry.level = ds.readInt();
                            entry.kind = ds.readByte();
                            entry.name = ds.readUTF();
                            // Lists in these replies are a signed byte count followed by that many
                            // ints.
                            int[] requirements = new int[ds.readByte()];
                            for (int j = 0; j < requirements.length; ++j) {
                                requirements[j] = ds.readInt();
                            }
                            entry.requirements = requirements;
                            entry.rank = ds.readByte();
                            entry.locked = ds.readBoolean();
                            entries.addElement(entry);
                        }
                    }
                    ds.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // ready is set after the try block, so a failed or rejected reply still lets paint
                // build from whatever was parsed.
                ready = true;
            }
        }
    }

    /**
     * Modal action strip for one unit. The PlayerStats constructor serves list cards and offers
     * info, store and exit; the long-id constructor serves grid slots and offers info, extract and
     * exit. The field the chosen constructor leaves unset stays null or 0, and InfoAction and
     * ExtractAction test that value.
     */
    public class TroopOptionsDialog extends Screen2 {
        public PlayerStats troop;
        public long itemId;

        public Divider panel;
        public ActionBar actions;

        public TroopOptionsDialog(PlayerStats troop) {
            this.troop = troop;
            // panel has to exist before ActionBar is built, because ActionBar's constructor takes
            // its size from panel.width3 and panel.height3.
            panel = new Divider(120);
            actions = new ActionBar();
            actions.items.addElement(new InfoAction());
            actions.items.addElement(new StorageAction());
            actions.items.addElement(new ExitAction());
        }

        public TroopOptionsDialog(long id) {
            this.itemId = id;
            // Same order rule as the other constructor: panel before actions.
            panel = new Divider(120);
            actions = new ActionBar();
            actions.items.addElement(new InfoAction());
            actions.items.addElement(new ExtractAction());
            actions.items.addElement(new ExitAction());
        }

        @Override
        public void onPaint(BitmapGraphics g) {
            // Shifting right by one halves the screen size, so the divider is placed at the centre
            // of the screen and the button bar at the centre of the divider.
            panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            panel.paint(g);
            actions.position(panel.getMiddleX(), panel.getMiddleY(), 3);
            actions.paint(g);
        }

        @Override
        public void onPointerPressed(int x, int y) {
            actions.pointerPressed(x, y);
        }

        @Override
        public void onPointerReleased(int x, int y) {
            actions.pointerReleased(x, y);
        }

        public class InfoAction extends IconButton {
            public InfoAction() {
            }

            @Override
            public void action() {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                ScreenManager.removeScreen(TroopOptionsDialog.this);
                // troop is null only for the id constructor. Stored units are looked up with
                // command 67, leading byte 1 and the long id through TroopDetailReply. Queued
                // units use command 36 with the int id through TroopInfoReply.
                if (troop == null) {
                    UiHelper.showLoading();
                    try {
                        SocketClient session = GameMain.engineBridge;
                        NetReply p = new TroopDetailReply();
                        session.handlers.put(p.getKey(), p);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos = new PrefixedDataOutput(bos);
                        // Request body is written through PrefixedDataOutput into a byte array,
                        // then sent in one packet.
                        dos.writeByte(1);
                        dos.writeLong(itemId);
                        try {
                            byte[] req = bos.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) 67, req);
                            bos.close();
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    UiHelper.showLoading();
                    try {
                        SocketClient session = GameMain.engineBridge;
                        NetReply p = new TroopInfoReply(troop);
                        session.handlers.put(p.getKey(), p);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos = new PrefixedDataOutput(bos);
                        dos.writeInt(troop.id);
                        try {
                            byte[] req = bos.toByteArray();
                            // The reply to command 36 reuses the PlayerStats already held here, so
                            // only the unit list is taken from it.
                            GameMain.engineBridge.sendPacket((byte) 36, req);
                            bos.close();
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public GameImage createIcon() {
                return loadImage("function_icon_info.png",
                        5);
            }
        }

        public class ExitAction extends IconButton {
            public ExitAction() {
            }

            @Override
            public void action() {
                SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
                ScreenManager.removeScreen(TroopOptionsDialog.this);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("function_icon_exit.png",
                        5);
            }
        }

        public class ExtractAction extends IconButton {
            public ExtractAction() {
            }

            @Override
            public void action() {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                ScreenManager.removeScreen(TroopOptionsDialog.this);
                if (itemId != 0) {
                    UiHelper.showLoading();
                    try {
                        SocketClient session = GameMain.engineBridge;
                        NetReply p = new ExtractReply();
                        session.handlers.put(p.getKey(), p);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos = new PrefixedDataOutput(bos);
                        dos.writeByte(3);
                        dos.writeLong(itemId);
                        try {
                            byte[] req = bos.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) 67, req);
                            bos.close();
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public GameImage createIcon() {
                return loadImage("function_icon_extract.png",
                        5);
            }

            /**
             * Skips a leading byte, then switches on the result code. Code 0 resets the panel, so
             * both views are fetched again, and shows a success tip; codes 1 and 2 show failure
             * tips, and any other code shows nothing. closeLoading runs in every case, including
             * after an exception.
             */
            public class ExtractReply implements NetReply {
                public ExtractReply() {
                }

                @Override
                public String getKey() {
                    return String.valueOf((int) 67);
                }

                @Override
                public void readData(ByteArrayInputStream s) {
                    SocketClient session = GameMain.engineBridge;
                    String key = String.valueOf((int) 67);
                    session.handlers.remove(key);
                    try {
                        DataInputStream ds = new PrefixedDataInput(s);
                        ds.readByte();
                        switch (ds.readByte()) {
                            case 0:
                                TroopPanel.this.reset();
                                TipManager.getInstance().showTip(null, "操做成功");
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "操做失败");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "佣兵队列已满");
                                break;
                        }
                        ds.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UiHelper.closeLoading();
                }
            }
        }

        public class StorageAction extends IconButton {
            public StorageAction() {
            }

            @Override
            public void action() {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                ScreenManager.removeScreen(TroopOptionsDialog.this);
                if (troop != null) {
                    UiHelper.showLoading();
                    try {
                        SocketClient session = GameMain.engineBridge;
                        NetReply p = new StorageReply();
                        session.handlers.put(p.getKey(), p);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos = new PrefixedDataOutput(bos);
                        dos.writeByte(2);
                        dos.writeInt(troop.id);
                        try {
                            byte[] req = bos.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) 67, req);
                            bos.close();
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public GameImage createIcon() {
                return loadImage("function_icon_storage.png",
                        5);
            }

            public class StorageReply implements NetReply {
                public StorageReply() {
                }

                @Override
                public String getKey() {
                    return String.valueOf((int) 67);
                }

                /**
                 * Same flow as ExtractReply with one more code: 0 resets and confirms, and 1, 2
                 * and 3 each show their own failure tip.
                 */
                @Override
                public void readData(ByteArrayInputStream s) {
                    SocketClient session = GameMain.engineBridge;
                    String key = String.valueOf((int) 67);
                    session.handlers.remove(key);
                    try {
                        DataInputStream ds = new PrefixedDataInput(s);
                        ds.readByte();
                        switch (ds.readByte()) {
                            case 0:
                                TroopPanel.this.reset();
                                TipManager.getInstance().showTip(null, "操作成功");
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "操作失败");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "仓库已经满了");
                                break;
                            case 3:
                                TipManager.getInstance().showTip(null, "该佣兵无法寄存");
                                break;
                        }
                        ds.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UiHelper.closeLoading();
                }
            }
        }

        /**
         * Row of IconButtons centred inside the dialog; items are added by the dialog's
         * constructors in display order.
         */
        public class ActionBar extends Widget {
            public Vector items;

            public ActionBar() {
                // posX, posY and anchor here are ActionBar's own fields inherited from Widget, not
                // the dialog's; the size is the divider's minus 64 in width and 96 in height.
                this.setBounds(posX, posY, panel.width3 - 64, panel.height3 - 96, anchor);
                items = new Vector();
            }

            @Override
            public void paint(BitmapGraphics g) {
                for (int i = 0; i < items.size(); ++i) {
                    ActionButton it = (ActionButton) items.elementAt(i);
                    // Buttons are spaced 136 apart and centred on the bar. With 3 items the offset
                    // is 3 * 136 / 2 - 68 = 136, so they sit at the middle minus 136, the middle
                    // and the middle plus 136; with 2 items they sit at the middle minus and plus
                    // 68.
                    it.position(getMiddleX()
                            - (items.size() * 136 / 2 - 68) + (i * 136), getMiddleY(), 3);
                    it.paint(g);
                }
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Only the first button containing the point is pushed.
                for (int i = 0; i < items.size(); ++i) {
                    ActionButton it = (ActionButton) items.elementAt(i);
                    if (it.contains(x, y)) {
                        it.push(true);
                        break;
                    }
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                // A button acts only if it was pushed and the release is still inside it; every
                // button is released afterwards, so a press dragged off a button is cancelled.
                for (int i = 0; i < items.size(); ++i) {
                    ActionButton it = (ActionButton) items.elementAt(i);
                    if (it.pressed && it.contains(x, y)) {
                        it.action();
                    }
                    it.push(false);
                }
            }
        }
    }

    /**
     * Parses the full description of a stored unit and opens an InfoScreen with it. The fields
     * must be read in the same order and widths the server writes them, since one wrong width
     * shifts every later read. Result codes other than 0 open nothing, and the loading indicator
     * is closed in every case.
     */
    public class TroopDetailReply implements NetReply {
        public TroopDetailReply() {
        }

        @Override
        public String getKey() {
            return String.valueOf((int) 67);
        }

        @Override
        public void readData(ByteArrayInputStream s) {
            SocketClient session = GameMain.engineBridge;
            String key = String.valueOf((int) 67);
            session.handlers.remove(key);
            try {
                DataInputStream ds = new PrefixedDataInput(s);
                ds.readByte();
                switch (ds.readByte()) {
                    case 0:
                        final PlayerStats info = new PlayerStats();
                        info.maxHp = ds.readInt();
                        info.name = ds.readUTF();
                        int[] requirements = new int[ds.readByte()];
                        for (int j = 0; j < requirements.length; ++j) {
                            requirements[j] = ds.readInt();
                        }
                        info.values = requirements;
                        // Several stats come as 4-byte ints but are narrowed to short, which keeps
                        // the low 16 bits: 70000 becomes 4464.
                        info.strength = (short) ds.readInt();
                        info.agility = (short) ds.readInt();
                        info.vitality = (short) ds.readInt();
                        info.intellect = (short) ds.readInt();
                        info.dexterity = (short) ds.readInt();
                        info.wisdom = (short) ds.readInt();
                        info.title = ds.readUTF();
                        info.type = ResourceHelper
                                .professionNameToId(ds.readUTF());
                        info.quality = ds.readByte();
                        info.grade = ds.readByte();
                        info.weight = ds.readInt();
                        info.volume = ds.readInt();
                        info.attack = ds.readInt();
                        info.defense = ds.readInt();
                        info.baseStrength = (short) ds.readInt();
                        info.baseAgility = (short) ds.readInt();
                        info.baseIntellect = ds.readShort();
                        info.baseVitality = ds.readShort();
                        info.baseSpirit = ds.readShort();
                        info.baseLuck = ds.readShort();
                        info.hpBonus = ds.readShort();
                        info.mpBonus = ds.readShort();
                        info.dodgeBonus = ds.readShort();
                        info.critBonus = (short) ds.readInt();
                        info.fireRes = (short) ds.readInt();
                        info.waterRes = (short) ds.readInt();
                        info.windRes = (short) ds.readInt();
                        info.earthRes = (short) ds.readInt();
                        info.holyRes = (short) ds.readInt();
                        info.darkRes = (short) ds.readInt();
                        info.poisonRes = (short) ds.readInt();
                        info.stunRes = (short) ds.readInt();
                        // the following sections are read and skipped
                        int skipCount = ds.readByte();
                        for (int j = 0; j < skipCount; ++j) {
                            ds.readShort();
                        }
                        skipCount = ds.readByte();
                        for (int j = 0; j < skipCount; ++j) {
                            ds.readShort();
                            ds.readByte();
                            ds.readInt();
                            ds.readInt();
                            ds.readByte();
                        }
                        // This count is a short, unlike the byte counts of the other skipped
                        // sections.
                        skipCount = ds.readShort();
                        for (int j = 0; j < skipCount; ++j) {
                            ds.readShort();
                        }
                        skipCount = ds.readByte();
                        for (int j = 0; j < skipCount; ++j) {
                            ds.readShort();
                            ds.readByte();
                            ds.readByte();
                        }
                        info.baseArmor = ds.readShort();
                        info.baseResist = ds.readShort();
                        info.baseCrit = ds.readShort();
                        info.baseDodge = ds.readShort();
                        info.baseSpeed = ds.readShort();
                        info.baseHit = ds.readShort();
                        info.level = ds.readByte();
                        info.reqLevel = ds.readInt();
                        info.reqStrength = ds.readInt();
                        info.reqAgility = ds.readInt();
                        info.reqIntellect = ds.readInt();
                        // Units are stored by ResourceHelper.getCategoryLevel(kind), not by
                        // arrival order, so unfilled categories stay null and a later unit of the
                        // same category replaces an earlier one; an index outside 0 to 5 throws,
                        // and the catch then skips the screen.
                        UnitData[] units = new UnitData[6];
                        int count = ds.readByte();
                        for (int i = 0; i < count; i++) {
                            UnitData item = new UnitData();
                            item.databaseId = ds.readInt();
                            item.name = ds.readUTF();
                            item.unitId = ds.readByte();
                            // Masking with 255 reads the level byte as unsigned, so a byte of -1
                            // becomes 255.
                            item.levelValue = ds.readByte() & 255;
                            item.spriteOffset = ds.readInt();
                            item.colorR = ds.readByte();
                            item.rank2 = ds.readByte();
                            item.posY = ds.readShort();
                            item.team = ds.readByte();
                            item.rank = ds.readByte();
                            item.hp = ds.readShort();
                            item.maxHp = ds.readShort();
                            item.attack = ds.readShort();
                            item.defense = ds.readShort();
                            item.speed = ds.readShort();
                            item.range = ds.readShort();
                            item.cost2 = ds.readShort();
                            item.cooldown = ds.readShort();
                            item.radius = ds.readShort();
                            item.width = ds.readShort();
                            item.height = ds.readShort();
                            item.offsetX = ds.readShort();
                            item.offsetY = ds.readShort();
                            item.spawnDelay = ds.readShort();
                            item.kind = ds.readByte();
                            item.damage = ds.readShort();
                            item.healing = ds.readShort();
                            item.updateImage();
                            int index = ResourceHelper.getCategoryLevel(item.kind);
                            units[index] = item;
                        }
                        ds.close();
                        // The screen is pushed only after the whole reply has been parsed, so a
                        // read failure part way through shows nothing.
                        InfoScreen infoScreen = new InfoScreen(info);
                        infoScreen.setItems(units);
                        ScreenManager.pushScreen(infoScreen);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            UiHelper.closeLoading();
        }
    }

    /**
     * Handles the command-36 reply for a queued unit. The unit's own stats are already in troop,
     * so the two strings, the byte and the fourteen shorts before the unit list are read only to
     * reach that list.
     */
    public class TroopInfoReply implements NetReply {
        public PlayerStats troop;

        public TroopInfoReply(PlayerStats info) {
            this.troop = info;
        }

        @Override
        public String getKey() {
            return String.valueOf((int) 36);
        }

        @Override
        public void readData(ByteArrayInputStream s) {
            SocketClient session = GameMain.engineBridge;
            String key = String.valueOf((int) 36);
            session.handlers.remove(key);
            UnitData[] units = new UnitData[6];
            try {
                DataInputStream ds = new PrefixedDataInput(s);
                byte rc = ds.readByte();
                // A nonzero return code skips the parse and opens nothing, and the loading
                // indicator is still closed below.
                if (rc == 0) {
                    ds.readUTF();
                    ds.readUTF();
                    ds.readByte();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    ds.readShort();
                    int count = ds.readByte();
                    for (int i = 0; i < count; i++) {
                        UnitData item = new UnitData();
                        item.databaseId = ds.readInt();
                        item.name = ds.readUTF();
                        item.unitId = ds.readByte();
                        item.levelValue = ds.readByte() & 255;
                        item.spriteOffset = ds.readInt();
                        item.colorR = ds.readByte();
                        item.rank2 = ds.readByte();
                        item.posY = ds.readShort();
                        item.team = ds.readByte();
                        item.rank = ds.readByte();
                        item.hp = ds.readShort();
                        item.maxHp = ds.readShort();
                        item.attack = ds.readShort();
                        item.defense = ds.readShort();
                        item.speed = ds.readShort();
                        item.range = ds.readShort();
                        item.cost2 = ds.readShort();
                        item.cooldown = ds.readShort();
                        item.radius = ds.readShort();
                        item.width = ds.readShort();
                        item.height = ds.readShort();
                        item.offsetX = ds.readShort();
                        item.offsetY = ds.readShort();
                        item.spawnDelay = ds.readShort();
                        item.kind = ds.readByte();
                        item.damage = ds.readShort();
                        item.healing = ds.readShort();
                        item.updateImage();
                        int index = ResourceHelper.getCategoryLevel(item.kind);
                        units[index] = item;
                    }
                    ds.close();
                    InfoScreen infoScreen = new InfoScreen(this.troop);
                    infoScreen.setItems(units);
                    ScreenManager.pushScreen(infoScreen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            UiHelper.closeLoading();
        }
    }

    /**
     * Handles the reply to the locked-slot request (leading byte 5). On code 0 it reads three
     * ints, a count and the coin and gem amounts, and opens RecruitCostTip with them for
     * confirmation.
     */
    public class RecruitResultReply implements NetReply {
        public RecruitResultReply() {
        }

        @Override
        public String getKey() {
            return String.valueOf((int) 67);
        }

        @Override
        public void readData(ByteArrayInputStream s) {
            SocketClient session = GameMain.engineBridge;
            String key = String.valueOf((int) 67);
            session.handlers.remove(key);
            try {
                DataInputStream ds = new PrefixedDataInput(s);
                ds.readByte();
                switch (ds.readByte()) {
                    case 0:
                        int recruitCount = ds.readInt();
                        int coins = ds.readInt();
                        int gems = ds.readInt();
                        ScreenManager.pushScreen(new RecruitCostTip(recruitCount, coins, gems));
                        break;
                    default:
                        break;
                }
                ds.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UiHelper.closeLoading();
        }
    }

    /**
     * Handles the reply to RecruitCostTip.confirm. Code 0 discards an int, reloads the panel,
     * calls ResourceHelper.resetState and plays sound 6. Code 1 shows a tip. Codes 2 and 3 open
     * InsufficientFundsScreen with 0 and 1 respectively.
     */
    public class TroopActionReply implements NetReply {
        public TroopActionReply() {
        }

        @Override
        public String getKey() {
            return String.valueOf((int) 67);
        }

        @Override
        public void readData(ByteArrayInputStream s) {
            SocketClient session = GameMain.engineBridge;
            String key = String.valueOf((int) 67);
            session.handlers.remove(key);
            try {
                DataInputStream ds = new PrefixedDataInput(s);
                ds.readByte();
                byte errcode = ds.readByte();
                switch (errcode) {
                    case 0:
                        ds.readInt();
                        reset();
                        ResourceHelper.resetState();
                        SoundEffects.play((byte) 6, 1);
                        break;
                    case 1:
                        TipManager.getInstance().showTip(null, "开启失败");
                        break;
                    case 2:
                        ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                        break;
                    case 3:
                        ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                        break;
                }
                ds.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UiHelper.closeLoading();
        }
    }

    /**
     * Confirmation prompt for the cost returned by RecruitResultReply; cancel just closes it, and
     * confirm sends the request.
     */
    public class RecruitCostTip extends PanelScreen {
        public int troopCount, coins, gems;

        public RecruitCostTip(int troopCount, int coins, int gems) {
            this.troopCount = troopCount;
            this.coins = coins;
            this.gems = gems;
            // Placed at the centre of the screen, using half the screen width and height.
            layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            ScreenManager.removeScreen(this);
            UiHelper.showLoading();
            try {
                SocketClient session = GameMain.engineBridge;
                NetReply p = new TroopActionReply();
                session.handlers.put(p.getKey(), p);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new PrefixedDataOutput(bos);
                dos.writeByte(4);
                // troopCount is the first value of RecruitResultReply, sent back unchanged after
                // leading byte 4.
                dos.writeInt(troopCount);
                try {
                    byte[] req = bos.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) 67, req);
                    bos.close();
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getMessage() {
            // Builds the prompt from a fixed prefix plus one part for each non-zero amount, each
            // part started by a '¤' marker and six hex digits. With coins 500 and gems 0, only the
            // coin part and its trailing spaces are added.
            StringBuffer buf = TextUtil.newStringBuffer("本次操作所需：");
            if (coins > 0) {
                buf.append('\u00a4');
                buf.append("FFD700");
                buf.append("金币：" + coins);
                buf.append("        ");
            }
            if (gems > 0) {
                buf.append('\u00a4');
                buf.append("6666cc");
                TextUtil.appendIntToBuffer(new StringBuilder().append("宝石："), gems, buf);
            }
            return buf.toString();
        }
    }

    /**
     * Keeps every slot in troops and shows ten at a time as children2, chosen by page; open slots
     * are GuildDepotPanel and the rest are LockedSlot.
     */
    public class TroopGrid extends GridScrollPanel {
        public Vector troops;
        public int page;

        {
            columnGap = 16;
            rowGap = 24;
            troops = new Vector();
        }

        public TroopGrid() {
            super(700 + 4, 264);
        }

        /**
         * Creates used slots, of which the first capacity are GuildDepotPanel and the rest
         * LockedSlot; with used 12 and capacity 10, slots 0 to 9 are cards and 10 and 11 are
         * locked.
         */
        void buildSlots(StockState state) {
            // slots past the capacity are shown locked
            for (int i = 0; i < state.used; ++i) {
                if (i < state.capacity) {
                    troops.addElement(new GuildDepotPanel(cardImage));
                } else {
                    troops.addElement(new LockedSlot());
                }
            }
            // Entries are matched to slots by index, so entry i fills slot i; a locked slot at
            // that index skips its entry.
            for (int i = 0; i < state.entries.size(); ++i) {
                SelectableItem sub = (SelectableItem) troops.elementAt(i);
                if (!(sub instanceof GuildDepotPanel))
                    continue;
                QueueEntry troop = (QueueEntry) state.entries.elementAt(i);
                PlayerStats info = new PlayerStats();
                info.name = troop.name;
                info.type = troop.kind;
                info.timestamp = troop.id;
                info.maxHp = troop.level;
                info.grade = troop.rank;
                info.values = troop.requirements;
                GuildDepotPanel panel = (GuildDepotPanel) sub;
                panel.bind(info);
                // selected carries the entry's locked flag, which pointerReleased uses to choose
                // between opening the options dialog and requesting details directly.
                panel.selected = troop.locked;
            }
            showCurrentPage();
        }

        /**
         * Replaces the visible children with the current page's slots, from index page * 10 up to
         * an end from TextUtil.clampedOffset; if page * 10 is not below the slot count, as on page
         * 2 with 15 slots, the grid is left empty.
         */
        public final void showCurrentPage() {
            children2.removeAllElements();
            if (page * 10 < troops.size()) {
                int end = TextUtil.clampedOffset(page, 10, troops.size(), 10, (page * 10));
                for (int i = page * 10; i < end; ++i) {
                    addChild((SelectableItem) troops.elementAt(i));
                }
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            super.paint(g);
            // Refills the page when more slots lie beyond it but fewer than ten are shown, e.g.
            // page 0 with 15 slots and no children gives 10 < 15 and 0 < 10; the last page never
            // meets the first test.
            if ((page + 1) * 10 < troops.size() && children2.size() < 10) {
                showCurrentPage();
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Only the first visible slot containing the point is pushed.
            super.pointerPressed(x, y);
            for (int i = 0; i < children2.size(); ++i) {
                SelectableItem it = (SelectableItem) children2.elementAt(i);
                if (it.contains(x, y)) {
                    it.push(true);
                    break;
                }
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            super.pointerReleased(x, y);
            for (int i = 0; i < children2.size(); ++i) {
                SelectableItem it = (SelectableItem) children2.elementAt(i);
                if (it.ispush() && it.contains(x, y)) {
                    // Locked slots send command 67 with byte 5 and the slot's index in troops,
                    // which counts across pages, so the fourth slot on page 1 sends 13.
                    if (it instanceof LockedSlot) {
                        UiHelper.showLoading();
                        try {
                            SocketClient session = GameMain.engineBridge;
                            NetReply p = new RecruitResultReply();
                            session.handlers.put(p.getKey(), p);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            DataOutputStream dos = new PrefixedDataOutput(bos);
                            dos.writeByte(5);
                            dos.writeInt(troops.indexOf(it));
                            try {
                                byte[] req = bos.toByteArray();
                                GameMain.engineBridge.sendPacket((byte) 67, req);
                                bos.close();
                                dos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        final GuildDepotPanel p = (GuildDepotPanel) it;
                        PlayerStats info = p.info;
                        if (info != null) {
                            // Unlocked stored units open the options dialog keyed by the id kept
                            // in timestamp; locked ones go straight to the detail request, with no
                            // extract option.
                            if (!p.selected) {
                                ScreenManager.pushScreen(new TroopOptionsDialog(info.timestamp));
                            } else {
                                UiHelper.showLoading();
                                try {
                                    SocketClient session = GameMain.engineBridge;
                                    NetReply detailReply = new TroopDetailReply();
                                    session.handlers.put(detailReply.getKey(), detailReply);
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    DataOutputStream dos = new PrefixedDataOutput(bos);
                                    dos.writeByte(1);
                                    dos.writeLong(p.info.timestamp);
                                    try {
                                        byte[] req = bos.toByteArray();
                                        GameMain.engineBridge.sendPacket((byte) 67, req);
                                        bos.close();
                                        dos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Every visible slot is released, whether or not it acted.
                it.push(false);
            }
        }
    }

    /**
     * Pages through TroopGrid ten slots at a time by changing grid.page and rebuilding grid's
     * visible children with the same range computation as showCurrentPage.
     */
    public class TroopPager extends PagedView {
        public TroopGrid grid;

        public TroopPager(TroopGrid grid) {
            super(320);
            this.grid = grid;
        }

        @Override
        public int getCurrentPage() {
            return grid != null ? grid.page : 0;
        }

        /**
         * Page count rounded up: 23 slots give 2 + 1 = 3 pages, 20 give 2, 0 give 0, and a missing
         * grid counts as one page.
         */
        @Override
        public int onUpdate() {
            return (grid != null ? grid.troops.size()
                    / 10 + (grid.troops.size() % 10 == 0 ? 0 : 1) : 1);
        }

        @Override
        public void onNext() {
            if (grid == null) {
                return;
            }
            if ((grid.page + 1) * 10 < grid.troops.size()) {
                ++grid.page;
            } else {
                grid.page = 0;
            }
            grid.children2.removeAllElements();
            int end = TextUtil.clampedOffset(grid.page, 10, grid.troops.size(), 10, (grid.page * 10));
            for (int i = grid.page * 10; i < end; ++i) {
                grid.addChild((SelectableItem) grid.troops.elementAt(i));
            }
        }

        @Override
        public void onPrevious() {
            if (grid == null) {
                return;
            }
            if (grid.page > 0) {
                --grid.page;
            } else {
                grid.page = (grid.troops.size() - 1) / 10;
            }
            grid.children2.removeAllElements();
            int end = TextUtil.clampedOffset(grid.page, 10, grid.troops.size(), 10, (grid.page * 10));
            for (int i = grid.page * 10; i < end; ++i) {
                grid.addChild((SelectableItem) grid.troops.elementAt(i));
            }
        }
    }

    /**
     * Slot beyond capacity, drawn as the shared card image with a lock on top; TroopGrid turns a
     * tap on it into the cost request.
     */
    public class LockedSlot extends SelectableItem {
        public TransformedImageItem card;
        public TransformedImageItem lockIcon;

        public LockedSlot() {
            // Bounds match the shared card image, so locked and open slots occupy the same grid
            // cells.
            this.setBounds(posX, posY, cardImage.width,
                    cardImage.height, anchor);
            card = new TransformedImageItem(cardImage);
            lockIcon = new TransformedImageItem(loadImage(
                    "lock.png", 5));
        }

        @Override
        public void paint(BitmapGraphics g) {
            // While pressed, the card is drawn 1 pixel right and down as press feedback.
            if (pressed) {
                card.position(getRight() + 1, getBottom() + 1, 40);
            } else {
                card.position(getRight(), getBottom(), 40);
            }
            card.paint(g);
            // The lock is placed at the card's middle less 2 pixels on each axis, so it follows
            // the pressed offset.
            lockIcon.position(card.getMiddleX() - 2, card
                    .getMiddleY() - 2, 3);
            lockIcon.paint(g);
        }
    }
}
