/*
 * Shows a teleport list screen for one area and sends the player's choice to the server. Building
 * the window registers a reply handler under key "244" and sends a list request (byte 0 plus
 * areaId) as packet -12. A loading overlay blocks pointer input until that reply sets the loader's
 * loaded flag. A status-0 reply decodes the entries, marks the ones whose ids are in the unlocked
 * list and adds one row per entry to the scroll list; any other status shows a tip and closes the
 * window. Tapping an unlocked row closes the window and sends a teleport request (byte 1, areaId,
 * entry id), whose reply shows a tip for error statuses.
 */
package app.reward;

import HD.connect.EventConnect;

import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.ItemPanel;
import app.sprite2.ProgressBar;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class TeleportWindow extends Screen2 {
    /**
     * Area id written into both the list request and the teleport request.
     */
    public int areaId;
    // 标题内容区域
    public TeleportContent content;
    // 载入动作
    public LoadingAnimation overlay;
    // 显示内容加载器
    public TeleportListLoader routeList;

    /**
     * Order matters: areaId and content must be set before the loader, because the loader's
     * constructor writes areaId into its request and its reply adds rows to content.entryListView.
     */
    public TeleportWindow(int areaId) {
        this.areaId = areaId;
        content = new TeleportContent();
        overlay = new LoadingAnimation();
        routeList = new TeleportListLoader();
    }

    /**
     * One teleport destination decoded from the list reply; unlocked stays false unless its id
     * appears in the reply's unlocked-id list.
     */
    public static class TeleportEntry {
        public String name;
        public byte id;
        public int minLevel, maxLevel;
        public int cost;
        public boolean unlocked;
    }

    /**
     * 显示内容的提取器
     */
    public class TeleportListLoader {
        /**
         * Null until a status-0 reply arrives; buildEntryItems reads it right after it is filled.
         */
        public TeleportEntry[] entries;
        /**
         * Read by onPaint to drop the overlay; set only after every entry is decoded.
         */
        public boolean loaded;

        /**
         * 网络通讯回复器
         */
        public class TeleportListReply implements NetReply {

            @Override
            public String getKey() {
                // The teleport result reply uses the same key, so registering it replaces this
                // handler in the map.
                return String.valueOf(244);
            }

            @Override
            public void readData(ByteArrayInputStream io) {

                try {

                    DataInputStream ib = new PrefixedDataInput(io);
                    // The leading byte is read and ignored; the status byte follows it.
                    ib.readByte();
                    byte status = ib.readByte();
                    switch (status) {
                        case 0:
                            // Read as a signed byte, so a count above 127 comes out negative and
                            // the loop adds no ids.
                            byte unlockedCount = ib.readByte();
                            Vector unlockedIds = new Vector();
                            for (int i = 0; i < unlockedCount; i++) {
                                byte id = ib.readByte();
                                unlockedIds.addElement(new Integer(id));
                            }
                            // The array length is a signed byte; a negative value throws
                            // NegativeArraySizeException, which the catch below handles by closing
                            // the window.
                            entries = new TeleportEntry[ib.readByte()];
                            for (int i = 0; i < entries.length; i++) {
                                TeleportEntry entry = new TeleportEntry();
                                entry.name = ib.readUTF();
                                entry.id = ib.readByte();
                                ib.readInt();// not used
                                ib.readInt();// not used
                                // Levels and the id are signed single bytes, so only values up to
                                // 127 read as positive.
                                entry.minLevel = ib.readByte();
                                entry.maxLevel = ib.readByte();
                                entry.cost = ib.readInt();
                                // Linear search of the unlocked ids. A matched id is removed, so
                                // each listed id unlocks at most one entry: with unlocked ids [3]
                                // and entries with ids 3 and 3, only the first entry is unlocked.
                                for (int j = 0; j < unlockedIds.size(); j++) {
                                    Integer unlockedId = (Integer) unlockedIds.elementAt(j);
                                    if (entry.id == unlockedId.intValue()) {
                                        entry.unlocked = true;
                                        // remove(Object) matches by Integer.equals, so it drops
                                        // the first element with this value.
                                        unlockedIds.remove(unlockedId);
                                        break;
                                    }
                                }
                                entries[i] = entry;
                            }
                            // Only status 0 sets loaded. On any other status the window is closed
                            // after the tip is shown.
                            loaded = true;
                            
                            // Rows are built from entries here, inside the reply, after loaded is
                            // set; the overlay disappears on the next paint.
                            buildEntryItems(TeleportWindow.this, TeleportListLoader.this);
                            break;
                        case 1:
                            TipManager.getInstance().showTip(null, "传送阵不存在");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "这个好像不是传送阵吧 >_<");
                            break;
                        case 3:
                            TipManager.getInstance().showTip(null, "你离的太远了");
                            break;
                        case 4:
                            TipManager.getInstance().showTip(null, "获取传送阵列表信息错误");
                            break;
                    }
                    // Covers statuses 1 to 4 and any unlisted status, which shows no tip but still
                    // closes the window.
                    if (status != 0) {
                        closeWindow(TeleportWindow.this);
                    }
                    ib.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    SoundEffects.play((byte)0, 1);
                    closeWindow(TeleportWindow.this);
                }

                // 运行结束，清除侦听器
                GameMain.engineBridge.handlers.remove(this.getKey());
            }

        }

        /**
         * Sends the list request as soon as the window is constructed. The handler is put into the
         * map before the packet is sent, so the reply has a receiver when it arrives.
         */
        public TeleportListLoader() {

            /*
             *  发送通讯
             */
            try {
                // 设置侦听器
                NetReply reply = new TeleportListReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                // 创建输出流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new PrefixedDataOutput(baos);
                // 写入数据
                dos.writeByte(0);
                // areaId belongs to the enclosing window, which assigns it before this constructor
                // runs.
                dos.writeInt(areaId);
                // 发送输出流数据
                byte[] data = baos.toByteArray();
                baos.close();
                dos.close();

                // Packet -12 carries both the list request (first byte 0) and the teleport request
                // (first byte 1).
                GameMain.engineBridge.sendPacket((byte) -12, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * 用以生成地域传送窗口选区
     */
    public static void buildEntryItems(TeleportWindow ui, TeleportListLoader loader) {
        // Finds the largest cost and measures its rendered width, then passes that width to every
        // row so all cost labels reserve the same space. For example, costs 50 and 1200 give
        // maxCost 1200, and each row is offset by the width of "1200". Empty data gives maxCost 0
        // and adds no rows.
        TeleportContent.TeleportListView panel = ui.content.entryListView;
        TeleportEntry[] data = loader.entries;

        int maxCost = 0;
        for (int i = 0; i < data.length; i++) {
            TeleportEntry entry = data[i];
            if (entry.cost > maxCost) {
                maxCost = entry.cost;
            }
        }

        // 按最大金额的显示宽度对齐所有价格
        SymbolDisplay maxCostSymbolDisplay = new SymbolDisplay(String.valueOf(maxCost));

        for (int i = 0; i < data.length; i++) {
            panel.scrollPane.addChild(ui.new TeleportEntryItem(panel.background, data[i], maxCostSymbolDisplay.width3));
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // A non-null overlay means the list has not loaded yet, so all pointer input is ignored.
        if (overlay != null) {
            return;
        }
        // Presses are forwarded only inside the content bounds; releases and drags below are
        // forwarded regardless of position.
        if (content.contains(x, y)) {
            content.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (overlay != null) {

            return;
        }
        content.pointerReleased(x, y);

    }

    @Override
    public void onRemoved() {
        // On removal from the screen manager, calls onLoaded on the content panel.
        if (content != null)
            content.onLoaded();
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        content.paint(g);
        // The overlay is cleared on the first paint after loading finishes. Nothing sets it again,
        // so input stays enabled from then on.
        if (overlay != null && routeList != null && routeList.loaded) {
            overlay = null;
        }
        if (overlay != null) {
            overlay.paint(g);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (overlay != null) {

            return;
        }
        content.pointerDragged(x, y);

    }

    /**
     * Removes the window from the screen manager. Used by the close button, error replies and a
     * successful tap.
     */
    public static void closeWindow(TeleportWindow window) {
        ScreenManager.removeScreen(window);
    }

    public class TeleportEntryItem extends SelectableItem {

        public int offset;
        public TeleportEntry entry;

        public RichText nameLabel;
        public RichText levelLabel;
        public Widget statusWidget;

        public TransformedImageItem frame;

        /**
         * Unlocked entries get white text, a level range coloured by the midpoint level and a cost
         * label. Locked entries get grey text and a red "未激活" label. The midpoint uses integer
         * division: levels 11 and 20 give (11 + 20) / 2 = 15.
         */
        public TeleportEntryItem(GameImage roadTexture, TeleportEntry entry, int offset) {
            this.entry = entry;
            this.offset = offset;

            frame = new TransformedImageItem(roadTexture, 0, 0, 20);

            if (entry.unlocked) {
                nameLabel = new RichText(UiHelper.font24Plain, entry.name);
                nameLabel.baseColor = 0xffffff;
                levelLabel = new RichText(
                        UiHelper.font16Plain,
                        new StringBuilder().append('\u00A4').append(UiHelper.levelColor((entry.maxLevel + entry.minLevel) / 2))// 等级颜色
                                .append("等级").append(entry.minLevel).append(" - 等级").append(entry.maxLevel).append('\u00A4').append("FFFFFF") // 将颜色清除
                                .toString());
                levelLabel.baseColor = 0xffffff;
                statusWidget = new EntryCostLabel(entry.cost, offset);
            } else {
                nameLabel = new RichText(UiHelper.font24Plain, entry.name);
                nameLabel.baseColor = 0xcccccc;
                levelLabel = new RichText(
                        UiHelper.font16Plain,
                        new StringBuilder().append("等级").append(entry.minLevel).append(" - 等级").append(entry.maxLevel).toString());
                levelLabel.baseColor = 0xcccccc;
                statusWidget = new RichText(UiHelper.font18Plain, "未激活");
                ((RichText) statusWidget).baseColor = 0xe3170d;
            }

            // 总落位位置
            setBounds(posX, posY, roadTexture.width + 8, roadTexture.height + 3, anchor);
        }

        public class EntryCostLabel extends Widget {
            /**
             * Money icon drawn left of the cost digits.
             */
            public TransformedImageItem moneyIcon = new TransformedImageItem(loadImage("icon_money.png", 6));
            public SymbolDisplay costText;

            public EntryCostLabel(int cost, int offset) {
                costText = new SymbolDisplay(String.valueOf(cost));
                // Width is icon width plus an 8-pixel gap plus offset (the widest cost's width),
                // so every cost label in the list has the same width.
                setBounds(posX, posY, moneyIcon.width3 + 8 + offset, moneyIcon.height3, anchor);
            }

            @Override
            public void onLoaded() {
                if (costText != null)
                    costText.onLoaded();
            }

            @Override
            public void paint(BitmapGraphics g) {
                // The icon is anchored at the label's left edge and vertical middle, and the
                // digits start 8 pixels to the right of the icon.
                moneyIcon.position(getLeft(), getMiddleY(), 6);
                moneyIcon.paint(g);
                costText.position(moneyIcon.getRight() + 8, moneyIcon.getMiddleY(), 6);
                costText.paint(g);
            }

        }

        @Override
        public void onLoaded() {
            if (statusWidget != null)
                statusWidget.onLoaded();
        }

        @Override
        public void paint(BitmapGraphics g) {
            // While pressed, the frame is drawn 1 pixel right and 1 pixel down as press feedback;
            // the labels follow because they are placed relative to the frame.
            if (pressed) {
                frame.position(getMiddleX() + 1, getMiddleY() + 1, 3);
            } else {
                frame.position(getMiddleX(), getMiddleY(), 3);
            }
            frame.paint(g);

            nameLabel.position(frame.getLeft() + 16, frame.getMiddleY() - 2, 6);
            nameLabel.paint(g);

            // The level text is placed 8 pixels after the name and aligned to the name's bottom.
            levelLabel.position(nameLabel.getRight() + 8, nameLabel.getBottom(), 36);
            levelLabel.paint(g);

            // The status is placed from the frame's right edge, 40 pixels in plus half the cost
            // width. For example, offset 40 puts it 40 + 20 = 60 pixels left of the right edge.
            statusWidget.position(frame.getRight() - 40 - (offset >> 1), frame.getMiddleY() - 2, 3);
            statusWidget.paint(g);
        }

    }

    /**
     * 传送窗口的内容面板
     */
    public class TeleportContent extends ItemPanel {

        public TeleportListView entryListView;

        public TeleportContent() {
            // The panel is 480 wide and 72 shorter than the screen, centred vertically through the
            // y argument of half the screen height.
            super(8, GameCanvas.screenHeight >> 1, 480, GameCanvas.screenHeight - 72, 6);

            // The list view is both the panel's footer widget and the field that buildEntryItems
            // reads to reach the scroll pane.
            footerWidget = entryListView = new TeleportListView(width3 - 64, height3 - 92);

            sideButton = new TransformedImageItem(loadImage("title_area_transfer.png", 5));
            // The panel's button action closes the window.
            super.setEventConnect(new EventConnect() {
                @Override
                public void action() {
                    closeWindow(TeleportWindow.this);
                }
            });
        }

        public class TeleportListView extends Widget {

            public GameImage background;
            public TeleportListPanel scrollPane;

            public TeleportListView(int width, int height) {
                setBounds(posX, posY, width, height, anchor);

                GameImage backgroundSource = loadImage("rect3.png", 5);
                // The tiled bar stretches the source image to the view width; the result is used
                // as the frame texture of every row.
                background = new TiledBar(backgroundSource, width3).image;

                scrollPane = new TeleportListPanel(width, height);
            }

            @Override
            public void onLoaded() {
                if (scrollPane != null)
                    scrollPane.onLoaded();
            }

            @Override
            public void paint(BitmapGraphics g) {
                scrollPane.position(getMiddleX(), getMiddleY(), 3);
                scrollPane.paint(g);

            }

            @Override
            public void pointerDragged(int x, int y) {
                scrollPane.pointerDragged(x, y);
            }

            @Override
            public void pointerPressed(int x, int y) {
                if (scrollPane.contains(x, y)) {
                    scrollPane.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                scrollPane.pointerReleased(x, y);
            }

            public class TeleportListPanel extends VerticalList {
                public TeleportListPanel(int width, int height) {
                    super(width, height);
                }

                /**
                 * Field initializers run after super(width, height), so height3 is already set
                 * when the bar length is computed.
                 */
                public ProgressBar scrollBar = new ProgressBar(height3 - 24);

                @Override
                public void paint(BitmapGraphics g) {
                    super.paint(g);
                    /*
                       滚动条
                     */
                    if (!isEmpty()) {
                        // The scroll bar is drawn only when isEmpty() is false.
                        scrollBar.position(getRight() + 8, getMiddleY(), 6);
                        // The scroll bar is sized from the list top, the first row's top, the
                        // total content height, the visible height and the current scroll offset;
                        // getFirstChild is called only when the list is not empty.
                        scrollBar.layout(getTop(), getFirstChild().getTop(), content.contentHeight, height3, getScrollOffset());
                        scrollBar.paint(g);
                    }
                }

                /**
                 * 点中的物品
                 */
                public TeleportEntryItem selectedEntry;

                @Override
                public void pointerPressed(int x, int y) {
                    content.pointerPressed(x, y);

                    // The row under the pointer is marked pressed only if content reports dragging
                    // after the press. The cast assumes every child is a TeleportEntryItem, which
                    // holds because buildEntryItems adds only those.
                    if (content.dragging) {
                        TeleportEntryItem selectable = (TeleportEntryItem) content.findChildAt(x, y);
                        if (selectable != null) {
                            selectable.pressed = true;
                            selectedEntry = selectable;
                        }
                    }

                }

                @Override
                public void pointerDragged(int x, int y) {
                    content.pointerDragged(x, y);

                    // Moving past the drag threshold cancels the press, so a scroll does not count
                    // as a tap.
                    if (content.isBeyondDragThreshold(y)) {
                        if (selectedEntry != null) {
                            selectedEntry.pressed = false;
                        }
                    }

                    // Starts the scroll bar on every drag event while content is dragging.
                    if (content.dragging) {
                        scrollBar.start();
                    }

                }

                @Override
                public void pointerReleased(int x, int y) {
                    content.pointerReleased(x, y);

                    movementFlag = true;

                    // A tap requires three things: the release is within the drag threshold, the
                    // remembered row is still pressed, and the pointer is still inside that row.
                    if (!content.isBeyondDragThreshold(y)) {
                        if (selectedEntry != null) {
                            if (selectedEntry.pressed) {
                                if (selectedEntry.contains(x, y)) {
                                    SoundEffects.play((byte) 4, 1);
                                    TeleportEntry entry = selectedEntry.entry;
                                    if (entry != null) {
                                            if (entry.unlocked) {
                                                // The window is closed before the request is sent;
                                                // the result reply reports back only through tips
                                                // and the loading indicator.
                                                closeWindow(TeleportWindow.this);
                                                try {
                                                    UiHelper.showLoading();
                                                    // Registered under key 244, so it replaces any
                                                    // handler already stored under that key.
                                                    NetReply reply = new TeleportResultReply(entry);
                                                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                    DataOutputStream dos = new PrefixedDataOutput(baos);
                                                    // The teleport request carries opcode byte 1, the
                                                    // area id and the chosen entry id.
                                                    dos.writeByte(1);
                                                    dos.writeInt(areaId);
                                                    dos.writeByte(entry.id);
                                                    byte[] data = baos.toByteArray();
                                                    baos.close();
                                                    dos.close();
                                                    GameMain.engineBridge.sendPacket((byte) (-12), data);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                TipManager.getInstance().showTip(null, "该区域尚未开启！");
                                            }

                                    }
                                }
                            }
                            // The pressed state is cleared on every release within the threshold,
                            // whether or not the tap succeeded.
                            selectedEntry.pressed = false;
                        }
                    }

                }
            }
        }
    }

    /**
     * Handles the server's answer to a teleport request. The entry passed to the constructor is
     * not stored.
     */
    public class TeleportResultReply implements NetReply {

        public TeleportResultReply(TeleportEntry entry) {
        }

        @Override
        public String getKey() {
            return String.valueOf(244);
        }

        @Override
        public void readData(ByteArrayInputStream io) {
            // The loading indicator is closed before parsing, so it goes away even if the data
            // fails to read.
            UiHelper.closeLoading();

            try {
                DataInputStream ib = new PrefixedDataInput(io);
                ib.readByte();
                byte status = ib.readByte();
                // Status 0 and any unlisted status show no tip; statuses 1 to 4 reuse the list
                // reply's messages, and 5 and 6 are specific to teleporting.
                switch (status) {
                    case 1:
                        TipManager.getInstance().showTip(null, "传送阵不存在");
                        break;
                    case 2:
                        TipManager.getInstance().showTip(null, "这个好像不是传送阵吧 >_<");
                        break;
                    case 3:
                        TipManager.getInstance().showTip(null, "你离的太远了");
                        break;
                    case 4:
                        TipManager.getInstance().showTip(null, "获取传送阵列表信息错误");
                        break;
                    case 5:
                        TipManager.getInstance().showTip(null, "您的金钱不足！");
                        break;
                    case 6:
                        TipManager.getInstance().showTip(null, "区域编号错误");
                        break;
                }
                ib.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 运行结束，清除侦听器
            GameMain.engineBridge.handlers.remove(this.getKey());
        }

    }

}
