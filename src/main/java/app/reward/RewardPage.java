/*
 * Shows a list of reward items fetched from the server and lets the player read the claim
 * conditions or claim one item. Building the page creates a PropListLoader, which registers a
 * reply handler under key "74" on GameMain.engineBridge and sends list subcommand 2. The reply
 * parses each record into a Unit and sets loaded. onUpdate polls that flag while the overlay
 * exists, wraps each Unit in a PropItemEntry, fills the grid and drops the overlay, which also
 * unlocks touch input. Claiming goes through ClaimConfirmDialog, which registers its own handler
 * under the same key and sends subcommand 3 with the item's number.
 */
package app.reward;

import HD.connect.PropShellConnect;

import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.unit.Unit;
import game.unit.UnitData;
import game.ui.RichText;
import game.ui.UiHelper;
import app.screen.PanelScreen;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoEquipRequest;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SelectableItemPanel;
import ui.prop.PropCell;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import netPack.NetReply;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import app.util.TextUtil;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The overlay field doubles as the loading state: while it is non-null the list has not been
 * filled and the pointer handlers ignore input.
 */
public class RewardPage extends Screen2 {
    
    // 预览面板实例化
    public PreviewPanel propPanel;
    
    // 上一页的页面
    public Screen2 previousScreen;
    
    // 奖励网络加载实例化
    public PropListLoader loader;
    
    // 读取中的效果实例化
    public LoadingAnimation overlay;

    /**
     * The list request goes out here, because PropListLoader sends it from its constructor, so it
     * is sent when the page is built rather than when it is first shown.
     */
    public RewardPage(Screen2 previousScreen) {
        this.previousScreen = previousScreen;
        this.propPanel = new PreviewPanel();
        this.loader = new PropListLoader();
        this.overlay = new LoadingAnimation();
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        // The panel is painted first so the loading overlay draws on top of it.
        this.propPanel.paint(graphics);
        if (this.overlay != null) {
            this.overlay.paint(graphics);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Presses are dropped until onUpdate clears the overlay, so the grid cannot be touched
        // before it holds any entries; the drag and release handlers below follow the same rule.
        if (this.overlay != null) {
            return;
        }
        this.propPanel.pointerPressed(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.overlay != null) {
            return;
        }
        this.propPanel.pointerDragged(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.overlay != null) {
            return;
        }
        this.propPanel.pointerReleased(x, y);
    }

    @Override
    public void onUpdate() {
        // 数据加载完成后填充列表并关闭读取效果
        if (this.overlay != null && this.loader != null && this.loader.loaded) {
            Vector items = new Vector();
            // The cast relies on props holding only Unit objects, which PropListReply is the only
            // code shown to add.
            for (int i = 0; i < this.loader.props.size(); i++) {
                items.addElement(new PropItemEntry((Unit) this.loader.props.elementAt(i)));
            }
            this.propPanel.propGrid.addItems(items);
            // Clearing the overlay both stops it being painted and re-enables the pointer
            // handlers.
            this.overlay = null;
        }
    }

    // 预览面板
    public class PreviewPanel extends ItemPanel {
        
        // 神器一览表
        public PropGrid propGrid;
        
        public PreviewPanel() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 504, 3);
            super.addButton(new PreviewCloseAction());
            super.addButton(new DetailedAction());
            RichText titleArea = new RichText(UiHelper.font28Style3, " ● Net神器一览表");
            titleArea.baseColor = 16777215;
            // The grid fills the panel's inner area, less 48 pixels of width and 112 of height for
            // the title and buttons.
            this.propGrid = new PropGrid(super.width3 - 48, super.height3 - 112);
            super.sideButton = titleArea;
            super.footerWidget = this.propGrid;
        }

        /**
         * Swaps this page for a DetailPage that keeps this instance as its parent, so closing the
         * details brings back the same filled list without a new request.
         */
        public class DetailedAction extends FrameButton {
            public DetailedAction() { }

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(RewardPage.this);
                ScreenManager.pushScreen(new DetailPage(RewardPage.this));
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_detailed.png", 7);
            }
        }

        /**
         * Returns to whichever screen was passed to the RewardPage constructor.
         */
        public class PreviewCloseAction extends FrameButton {
            public PreviewCloseAction() { }

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(RewardPage.this);
                ScreenManager.pushScreen(RewardPage.this.previousScreen);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }
        }
    }

    public class PropGrid extends SelectableItemPanel {
        public PropGrid(int width, int height) {
            super(width, height);
            // Spacing between grid cells: 8 pixels between columns and 24 between rows.
            super.columnGap = 8;
            super.rowGap = 24;
        }

        @Override
        public void onItemSelected(PropShellConnect item) {
        }

        /**
         * Every element must be a PropItemEntry; any other type throws ClassCastException from the
         * cast.
         */
        public void addItems(Vector items) {
            for (int i = 0; i < items.size(); i++) {
                super.addChild((PropItemEntry) items.elementAt(i));
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            super.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // The superclass runs first so selectedItem reflects this press before the entry's
            // parts are checked.
            super.pointerPressed(x, y);
            if (super.selectedItem != null) {
                PropItemEntry entry = (PropItemEntry) super.selectedItem;
                // The info cell is tested before the claim button, so if both contain the point
                // only the cell is marked pressed.
                if (entry.infoPanel.contains(x, y)) {
                    entry.infoPanel.push(true);
                } else if (entry.claimButton.contains(x, y)) {
                    entry.claimButton.pressed = true;
                }
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            // Actions fire only as a press-and-release pair: the part must have been marked
            // pressed and the release must still be inside it.
            super.pointerReleased(x, y);
            
            // 点击道具弹出道具详情，点击领取按钮执行领取
            if (super.selectedItem != null) {
                PropItemEntry entry = (PropItemEntry) super.selectedItem;
                PropCell infoPanel = entry.infoPanel;
                if (infoPanel.pressed && infoPanel.contains(x, y)) {
                    // prop.levelValue holds the first int of each list record. This screen treats it as
                    // the item's number, and the claim request sends the same value.
                    ItemInfoScreen screen = new ItemInfoScreen(new ItemInfoEquipRequest(entry.infoPanel.prop.levelValue));
                    // The item detail screen is centred on the middle of the preview panel rather
                    // than on the screen.
                    screen.setLayout(RewardPage.this.propPanel.getMiddleX(), RewardPage.this.propPanel.getMiddleY(), 3);
                    ScreenManager.pushScreen(screen);
                } else {
                    // The claim button is checked only when the release did not open the info
                    // cell.
                    PropItemEntry.ClaimAction button = entry.claimButton;
                    if (button.pressed && button.contains(x, y)) {
                        entry.claimButton.action();
                    }
                }
            }
            // Pressed flags are reset on every entry, not just the selected one, so a press
            // released elsewhere cannot leave a part stuck pressed.
            for (int i = 0; i < super.children2.size(); i++) {
                PropItemEntry entry = (PropItemEntry) super.children2.elementAt(i);
                entry.infoPanel.push(false);
                entry.claimButton.pressed = false;
            }
        }
    }

    /**
     * One grid cell: the item's PropCell on top, with a claim button below it.
     */
    public class PropItemEntry extends Widget implements PropShellConnect {

        public PropCell infoPanel;
        public ClaimAction claimButton;
        
        public PropItemEntry(Unit prop) {
            this.infoPanel = new PropCell();
            this.infoPanel.bindProp(prop);
            this.claimButton = new ClaimAction();
            // Only the size is set here; position and anchor keep their current values. Height
            // stacks both parts with an 8 pixel gap, so a 90 pixel cell and a 40 pixel button give
            // 138.
            super.setBounds(super.posX, super.posY, this.infoPanel.width3, this.infoPanel.height3 + this.claimButton.height3 + 8, super.anchor);
        }

        public class ClaimAction extends FrameButton {
            public ClaimAction() { }

            /**
             * No request is sent here; the confirm dialog sends it only if the player accepts.
             */
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                ScreenManager.pushScreen(new ClaimConfirmDialog(PropItemEntry.this.infoPanel.prop));
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_getreward.png", 7);
            }
        }

        @Override
        public void choiceClear() {
            // Once choice is null, select below has nothing to update until choiceInit runs again.
            this.infoPanel.choice = null;
        }

        @Override
        public void choiceInit() {
            this.infoPanel.choiceInit();
        }

        @Override
        public Unit getProp() {
            return this.infoPanel.prop;
        }

        @Override
        public boolean hasSelected() {
            return this.infoPanel.hasSelected();
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            // The two parts are repositioned on every paint from the entry's current bounds, so
            // the contains checks in PropGrid use the positions from the last paint.
            this.infoPanel.position(super.getMiddleX(), super.getTop(), 17);
            this.infoPanel.paint(graphics);
            this.claimButton.position(super.getMiddleX(), super.getBottom(), 33);
            this.claimButton.drawFrame(graphics, this.claimButton.getMiddleX(), this.claimButton.getMiddleY(), 3);
        }

        @Override
        public void select(boolean selected) {
            // Selection is stored on the cell's choice object, so it is ignored when no choice
            // exists.
            if (this.infoPanel.choice != null) {
                this.infoPanel.choice.checked = selected;
            }
        }

        /**
         * The entry itself never reports or keeps a pressed state; press tracking lives in
         * infoPanel and claimButton.
         */
        @Override
        public boolean ispush() {
            return false;
        }

        @Override
        public void push(boolean pressed) {
        }
    }

    // 详情
    public class DetailPage extends Screen2 {
        
        // 上一页面
        public Screen2 parent;

        public DetailPanel panel;

        /**
         * The parent is stored only so the close button can push it back.
         */
        public DetailPage(Screen2 parent) {
            this.parent = parent;
            this.panel = new DetailPanel();
        }

        @Override
        public void onPaint(BitmapGraphics graphics) {
            this.panel.paint(graphics);
        }

        @Override
        public void onPointerPressed(int x, int y) {
            this.panel.pointerPressed(x, y);
        }

        @Override
        public void onPointerDragged(int x, int y) {
            this.panel.pointerDragged(x, y);
        }

        @Override
        public void onPointerReleased(int x, int y) {
            this.panel.pointerReleased(x, y);
        }

        public class DetailPanel extends ItemPanel {

            public VerticalScrollPanel textArea;

            // 详情描述
            public DetailPanel() {
                // Unlike the preview panel, this panel is created without any list data, so it
                // needs no loading state or input lock.
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 240, 3);
                RichText richAt = new RichText(UiHelper.font28Style3, " ● 神器获取条件");
                richAt.baseColor = 16777215;
                this.sideButton = richAt;
                // The scroll area takes the panel's inner size less 80 pixels of width and 104 of
                // height, and the rule text is wrapped to that width.
                this.textArea = new VerticalScrollPanel(width3 - 80, height3 - 104);
                richAt = new RichText(UiHelper.font20Plain,
                        "¤ffff001、人物转生次数达到5次$2、1级人物初始力量、体质、精神、睿智、敏捷、幸运总和不小于252点$¤ff00003、一个人物只可领取一件神器",
                        this.textArea.width3, 4);
                richAt.baseColor = 16777215;
                this.textArea.addChild(richAt);
                this.footerWidget = this.textArea;

                super.addButton(new DetailCloseAction());
            }

            /**
             * Removes the detail page and pushes the stored parent back, which is the RewardPage
             * that opened it.
             */
            public class DetailCloseAction extends FrameButton {
                public DetailCloseAction() { }

                @Override
                public void action() {
                    SoundEffects.play((byte) 3, 1);
                    ScreenManager.removeScreen(DetailPage.this);
                    ScreenManager.pushScreen(DetailPage.this.parent);
                }

                @Override
                public GameImage createIcon() {
                    return loadImage("word_close.png", 7);
                }
            }
        }
    }

    // 领取确认框
    public class ClaimConfirmDialog extends PanelScreen {
        /**
         * The item to claim; its levelValue is sent as the item number and its name appears in the
         * message.
         */
        public Unit prop;

        public ClaimConfirmDialog(Unit prop) {
            this.prop = prop;
            super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public String getMessage() {
            // Builds the prompt with the item's name between the two colour markers, so the name
            // is shown in a different colour from the text around it.
            return TextUtil.concatToBuffer("获取【", "¤FF9912").append(prop.name).append("¤FFFFFF").append("】，确定吗？").toString();
        }

        @Override
        public void cancel() {
            // Cancelling only closes the dialog; nothing is sent and the list stays open.
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            // The dialog is removed before sending, so the player sees the loading indicator and
            // not the dialog while waiting for the reply.
            ScreenManager.removeScreen(this);
            try {
                UiHelper.showLoading();

                SocketClient socket = GameMain.engineBridge;
                NetReply handler = new ClaimReplyHandler();
                // The handler is registered before the packet is sent so the reply has somewhere
                // to go when it arrives.
                socket.handlers.put(handler.getKey(), handler);

                // 领取请求：子命令 3 + 道具编号
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream output = new PrefixedDataOutput(out);
                // Claim body: subcommand byte 3, then the item number as an int, the same field
                // the list reply read first for each record.
                output.writeByte(3);
                output.writeInt(this.prop.levelValue);
                out.close();
                output.close();
                byte[] data = out.toByteArray();
                // Command 74 is shared with the list request, and both replies are told apart by
                // their first byte.
                GameMain.engineBridge.sendPacket((byte) 74, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Handles the claim reply: it unregisters itself first so a later reply with key "74" is
         * not routed to it again.
         */
        public class ClaimReplyHandler implements NetReply {
            public ClaimReplyHandler() { }

            @Override
            public String getKey() {
                return String.valueOf(74);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                GameMain.engineBridge.handlers.remove(String.valueOf(74));
                try {
                    DataInputStream input = new PrefixedDataInput(stream);
                    // Only a reply whose first byte is 3 is treated as a claim result; any other
                    // reply shows no tip but still closes the loading indicator.
                    if (input.readByte() == 3) {
                        switch (input.readByte()) {
                            case 0:
                                // On success the whole RewardPage is removed without pushing
                                // previousScreen back, unlike the close button.
                                ScreenManager.removeScreen(RewardPage.this);
                                TipManager.getInstance().showTip(null, "领取成功！！！");
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "条件不足，领取失败！");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "您已经领取过了");
                                break;
                            case 3:
                                TipManager.getInstance().showTip(null, "背包满了");
                                break;
                            default:
                                TipManager.getInstance().showTip(null, "领取失败！");
                        }
                    }

                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the loading indicator opened in confirm is closed
                // both after a normal parse and after an exception.
                UiHelper.closeLoading();
            }
        }
    }

    // 奖励数据获取
    public class PropListLoader {
        /**
         * Set by PropListReply on the reply path and polled by onUpdate; it becomes true only
         * after the whole reply has been read without an exception.
         */
        public boolean loaded;
        
        /**
         * Filled only by PropListReply and read by onUpdate once loaded is true.
         */
        public Vector props = new Vector();
        
        public PropListLoader() {
            try {
                SocketClient socket = GameMain.engineBridge;
                NetReply handler = new PropListReply();
                // The handler is registered before the request is sent so a fast reply is not
                // lost.
                socket.handlers.put(handler.getKey(), handler);

                // 列表请求：子命令 2
                GameMain.engineBridge.sendByteValue((byte) 74, (byte) 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class PropListReply implements NetReply {
            public PropListReply() { }

            @Override
            public String getKey() {
                return String.valueOf(74);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                // The handler unregisters itself on the first reply, so each loader handles
                // exactly one response.
                GameMain.engineBridge.handlers.remove(String.valueOf(74));
                try {
                    DataInputStream input = new PrefixedDataInput(stream);
                    // Reply layout: subcommand byte 2, an int count, then count records. The reads
                    // must match the server's order exactly, because any mismatch shifts every
                    // field after it.
                    if (input.readByte() == 2) {
                        int count = input.readInt();
                        for (int i = 0; i < count; i++) {
                            int c = input.readInt();
                            String l = input.readUTF();
                            String n = input.readUTF();
                            byte m = input.readByte();
                            // Masking with 0xFF reads the byte as unsigned, so a wire byte of 0xC8
                            // becomes 200 rather than -56; maxLevel below is read the same way.
                            int co = input.readByte() & 0xFF;
                            int t = input.readInt();
                            short ca = input.readShort();
                            int s = input.readInt();
                            byte b = input.readByte();
                            byte p = input.readByte();
                            short posY = input.readShort();
                            int maxLevel = input.readByte() & 0xFF;
                            byte sl = input.readByte();
                            String ow = input.readUTF();
                            byte ac = input.readByte();

                            // 类型 7 的道具附带额外属性数据
                            Unit entity = null;
                            // Records of mode 7 carry 20 extra fields and get a UnitData; every
                            // other mode gets a plain Unit. The shared fields below are then set
                            // on either type.
                            if (m == 7) {
                                UnitData unitEntity = new UnitData();
                                unitEntity.team = input.readByte();
                                unitEntity.rank = input.readByte();
                                unitEntity.hp = input.readShort();
                                unitEntity.maxHp = input.readShort();
                                unitEntity.attack = input.readShort();
                                unitEntity.defense = input.readShort();
                                unitEntity.speed = input.readShort();
                                unitEntity.range = input.readShort();
                                unitEntity.cost2 = input.readShort();
                                unitEntity.cooldown = input.readShort();
                                unitEntity.radius = input.readShort();
                                unitEntity.width = input.readShort();
                                unitEntity.height = input.readShort();
                                unitEntity.offsetX = input.readShort();
                                unitEntity.offsetY = input.readShort();
                                unitEntity.spawnDelay = input.readShort();
                                unitEntity.kind = input.readByte();
                                unitEntity.damage = input.readShort();
                                unitEntity.healing = input.readShort();
                                unitEntity.flag = input.readByte();
                                entity = unitEntity;
                            }

                            if (entity == null) {
                                entity = new Unit();
                            }
                            entity.levelValue = c;
                            entity.name = l;
                            entity.intro = n;
                            entity.mode = m;
                            entity.cost = co;
                            entity.unitId = t;
                            entity.xpValue = ca;
                            entity.spriteOffset = s;
                            entity.colorR = b;
                            entity.rank2 = p;
                            entity.posY = posY;
                            entity.maxLevel = maxLevel;
                            entity.slot = sl;
                            entity.description = ow;
                            entity.active = ac;

                            // Called only after all fields are assigned, so it works from the
                            // record's complete data.
                            entity.updateImage();
                            PropListLoader.this.props.addElement(entity);
                        }
                    }

                    input.close();
                    // A reply whose first byte is not 2 still sets loaded, with an empty list, so
                    // the overlay closes on an empty grid. If parsing throws, loaded stays false,
                    // and records already added remain in props.
                    PropListLoader.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
