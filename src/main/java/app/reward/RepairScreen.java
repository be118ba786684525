/*
 * Runs two equipment-repair screens driven by server replies. RepairScreen advances a numbered
 * state from onPaint. It requests one list, then an id list, then one packet per id or a merged
 * item list, and keeps entries whose damage is below healing in equipList. It then fills a
 * two-column picker where taps move items between the repairable list and selectedList. Confirming
 * sends one repair request per selected item, each reply setting state back to 4 until the
 * selection or the player's xpValue runs out. RepairDialog loads item bucket 5 once, lists
 * matching units and sends a single repair request from a confirmation screen.
 */
package app.reward;

import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;
import game.unit.UnitData;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.GridScrollPanel;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;
import app.prop.ui.SelectableItemPanel;
import app.screen.PanelScreen;
import app.ui.paged.PropSlot;
import effect.starfield.WaveText;
import app.ui.paged.PropView;
import game.ui.ImageCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import netPack.NetReply;

/**
 * Every inner class reaches the three vectors, state and the counters through RepairScreen.this. A
 * state of 0 to 4 selects a step in onPaint; -1, like any other value, does nothing, so a step
 * runs once and then waits until a reply handler writes the next value.
 */
public class RepairScreen extends Screen2 {
    /**
     * Background drawn behind busyLabel only while busy is true.
     */
    public ui.frame.TransformedImageItem frameImage;
    /**
     * Non-null from construction until state 3 clears it. While it is set, pointer input is
     * ignored and both list panels paint their grid instead of the empty-list placeholder.
     */
    public WaveText loadingLabel;
    /**
     * Optional callback run after the screen is removed, both from the close button and when the
     * repair loop ends; a null value is skipped.
     */
    public EventConnect onFinish;
    public RepairContentPanel body;
    /**
     * Its text is rebuilt after every repair reply with a done/total count.
     */
    public WaveText busyLabel;
    /**
     * Set by state 4 when a request is sent and cleared when the loop ends. While it is true,
     * onPaint shows only the busy frame and all pointer input is dropped.
     */
    public boolean busy;
    public int state;
    /**
     * Size of selectedList captured when a confirm dialog is accepted; the progress count is
     * measured against it.
     */
    public int totalCount;
    /**
     * Always derived as totalCount minus the current selectedList size.
     */
    public int doneCount;
    /**
     * Supplies the header icon image, the second int in each repair request, and xpValue, which
     * gates the repair loop.
     */
    public Unit player;
    /**
     * Every loaded entry with damage below healing, in arrival order; state 3 turns it into cells
     * of the repairable column.
     */
    public Vector equipList;
    /**
     * Ids from the id reply, consumed from the front by state 2, one request per id.
     */
    public Vector idList;
    /**
     * Items queued for repair in the order they were tapped; state 4 always repairs the first
     * element.
     */
    public Vector selectedList;

    /**
     * UnitData subclass used for every loaded entry; the selection callbacks cast props back to
     * this type, so only RepairItem objects should enter the list panels.
     */
    public class RepairItem extends UnitData {

        public RepairItem() {
        }

        /**
         * Builds an entry from an already-parsed UnitData, as used when merging item buckets.
         */
        public RepairItem(UnitData unit) {
            super(unit);
        }
    }

    /**
     * Parses the reply to the per-id request sent in state 2 and returns control to state 2, so
     * the screen walks through idList one id at a time.
     */
    public class EquipListReply implements NetReply {
        @Override
        public String getKey() {
            // The handler map is keyed by this string, and readData removes the same key when it
            // is done.
            return String.valueOf(36);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            try {
                DataInputStream input = new app.io.PrefixedDataInput(stream);
                // A leading 0 means a record body follows; any other status skips parsing but
                // still reaches the handler removal and the move to state 2.
                if (input.readByte() == 0) {
                    // Header fields that this screen does not use
                    input.readUTF();
                    input.readUTF();
                    input.readByte();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    // count is a signed byte, so a value above 127 reads as negative and the loop
                    // below then runs zero times.
                    byte count = input.readByte();

                    // Fields are read in wire order; adding, dropping or reordering any read
                    // shifts every later field and every following record.
                    for (int i = 0; i < count; ++i) {
                        RepairItem item = new RepairItem();
                        item.levelValue = input.readInt();
                        item.name = input.readUTF();
                        item.rank2 = input.readByte();
                        // Masked so the byte is read unsigned, giving 0 to 255; for example a byte
                        // of -56 becomes 200.
                        item.maxLevel = input.readByte() & 255;
                        item.unitId = input.readInt();
                        item.rank = input.readByte();
                        item.level2 = input.readByte();
                        item.spriteOffset = input.readShort();
                        item.colorR = input.readByte();
                        item.state = input.readByte();
                        item.hp = input.readShort();
                        item.maxHp = input.readShort();
                        item.attack = input.readShort();
                        item.defense = input.readShort();
                        item.speed = input.readShort();
                        item.range = input.readShort();
                        item.cost2 = input.readShort();
                        item.cooldown = input.readShort();
                        item.radius = input.readShort();
                        item.width = input.readShort();
                        item.height = input.readShort();
                        item.offsetX = input.readShort();
                        item.offsetY = input.readShort();
                        item.spawnDelay = input.readShort();
                        item.kind = input.readByte();
                        item.damage = input.readShort();
                        item.healing = input.readShort();
                        item.updateImage();
                        // Only entries with damage below healing are kept; damage 40 with healing
                        // 100 is added, while 100 with 100 is dropped.
                        if (item.damage < item.healing) {
                            RepairScreen.this.equipList.addElement(item);
                        }
                    }

                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even after an exception or a non-zero status, so a bad reply still unregisters
            // the handler and lets state 2 move on to the next id.
            GameMain.engineBridge.handlers.remove(String.valueOf(36));
            RepairScreen.this.state = 2;
        }
    }

    /**
     * Reads the id list requested in state 1 and hands over to state 2, which fetches each id in
     * turn.
     */
    public class RepairIdsReply implements NetReply {
        @Override
        public String getKey() {
            return String.valueOf(128);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            try {
                DataInputStream dataInputStream = new app.io.PrefixedDataInput(stream);
                // The leading byte is read and ignored here, unlike the other replies, which
                // branch on it.
                dataInputStream.readByte();
                // Signed like the other counts; ids are appended to idList in wire order.
                byte count = dataInputStream.readByte();

                for (int i = 0; i < count; ++i) {
                    int id = dataInputStream.readInt();
                    // Each id carries a variable-length block of ints that must be read to reach
                    // the next record, even though the array is not kept.
                    byte attrCount = dataInputStream.readByte();
                    int [] attrs = new int[attrCount];
                    for (int j = 0; j < attrCount; ++j) {
                        attrs[j] = dataInputStream.readInt();
                    }
                    // Two trailing bytes per record are skipped so the next read starts at the
                    // next id.
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    // Boxed because Vector holds objects; state 2 unboxes the first element.
                    RepairScreen.this.idList.addElement(new Integer(id));
                }

                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unregistered and advanced even after a parse error, so the loader does not sit
            // waiting on a reply that has already arrived.
            GameMain.engineBridge.handlers.remove(String.valueOf(128));
            RepairScreen.this.state = 2;
        }
    }

    /**
     * Used by state 2 once idList is empty; its reply arrives as item buckets, and the first two
     * are merged into equipList.
     */
    public class RepairItemMerger extends ItemListReply {
        @Override
        public void onLoaded() {
            // Only buckets 0 and 1 are merged, and bucket 0 entries come first in equipList.
            Vector items = this.buckets[0];
            Vector gems = this.buckets[1];

            for (int i = 0; i < items.size(); ++i) {
                // Wrapped as RepairItem so the casts in the list panels succeed.
                RepairItem item = new RepairItem((UnitData) items.elementAt(i));
                if (item.damage < item.healing) {
                    RepairScreen.this.equipList.addElement(item);
                }
            }

            for (int i = 0; i < gems.size(); ++i) {
                RepairItem item = new RepairItem((UnitData) gems.elementAt(i));
                if (item.damage < item.healing) {
                    RepairScreen.this.equipList.addElement(item);
                }
            }

            // Jumps straight to state 3, which builds the repairable column; no further request is
            // sent.
            RepairScreen.this.state = 3;
        }
    }

    /**
     * Handles the first request sent in state 0 and moves to state 1 whatever the outcome.
     */
    public class RepairListReply implements NetReply {
        @Override
        public String getKey() {
            return String.valueOf(43);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            DataInputStream input = new app.io.PrefixedDataInput(stream);

            try {
                // Same status convention as EquipListReply: only a 0 byte is followed by a body.
                if (input.readByte() == 0) {
                    // Header fields that this screen does not use
                    input.readUTF();
                    input.readByte();
                    input.readByte();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    input.readShort();
                    byte count = input.readByte();

                    for (int i = 0; i < count; ++i) {
                        // Each slot starts with a presence byte; a 0 slot carries no more bytes
                        // and is skipped, a non-zero one carries a full record.
                        if (input.readByte() != 0) {
                            RepairItem item = new RepairItem();
                            // A second leading byte per record is read and dropped.
                            input.readByte();
                            // This record layout differs from EquipListReply's: kind is read early
                            // and a flag byte follows levelValue, so an edit to one parser does
                            // not carry over to the other.
                            item.kind = input.readByte();
                            item.name = input.readUTF();
                            item.unitId = input.readInt();
                            item.level2 = input.readByte();
                            item.colorR = input.readByte();
                            item.state = input.readByte();
                            item.maxLevel = input.readByte() & 255;
                            item.rank = input.readByte();
                            item.rank2 = input.readByte();
                            item.levelValue = input.readInt();
                            item.flag = input.readByte();
                            item.hp = input.readShort();
                            item.maxHp = input.readShort();
                            item.attack = input.readShort();
                            item.defense = input.readShort();
                            item.speed = input.readShort();
                            item.range = input.readShort();
                            item.cost2 = input.readShort();
                            item.cooldown = input.readShort();
                            item.radius = input.readShort();
                            item.width = input.readShort();
                            item.height = input.readShort();
                            item.offsetX = input.readShort();
                            item.offsetY = input.readShort();
                            item.spawnDelay = input.readShort();
                            item.damage = input.readShort();
                            item.healing = input.readShort();
                            item.updateImage();
                            if (item.damage < item.healing) {
                                RepairScreen.this.equipList.addElement(item);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameMain.engineBridge.handlers.remove(String.valueOf(43));
            // State 1 then requests the id list on the next paint.
            RepairScreen.this.state = 1;
        }
    }

    /**
     * Created for each request in state 4 with the item being repaired; it updates the queues and
     * sets state 4 again, which sends the next request on the following paint.
     */
    public class RepairResultReply implements NetReply {
        /**
         * Used here only for the log line.
         */
        public RepairItem item;

        public RepairResultReply(RepairItem item) {
            this.item = item;
        }

        @Override
        public String getKey() {
            return String.valueOf(157);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            try {
                DataInputStream input = new app.io.PrefixedDataInput(stream);
                // A non-zero byte removes the head of both selectedList and equipList. A zero byte
                // leaves the queue as it is and lowers player.xpValue by one, so state 4 sends the
                // same head item again while xpValue stays above zero.
                if (input.readByte() != 0) {
                    RepairScreen.this.selectedList.remove(0);
                    RepairScreen.this.equipList.remove(0);
                    System.out.println("【" + this.item.name + "】完成");
                } else {
                    RepairScreen.this.player.xpValue = RepairScreen.this.player.xpValue - 1;
                    System.out.println("修理了【" + this.item.name + "】");
                }

                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameMain.engineBridge.handlers.remove(String.valueOf(157));
            RepairScreen.this.state = 4;
            // Example: with totalCount 3 and two items still queued, doneCount is 1 and the label
            // ends in (1/3).
            RepairScreen.this.doneCount = RepairScreen.this.totalCount - RepairScreen.this.selectedList.size();
            RepairScreen.this.busyLabel.setText(TextUtil.newBuilderFrom("修理中，请稍后...(").append(RepairScreen.this.doneCount).append("/").append(RepairScreen.this.totalCount).append(")").toString());
        }
    }

    /**
     * Prop slot with a damage/healing text drawn under it; both columns use it, and a fresh cell
     * is built whenever an item moves between them.
     */
    public class ItemInfoCell extends PropSlot {
        public RichText statLabel;

        public void setItem(RepairItem item) {
            // The label shows damage against healing through formatProgress; the prop view is then
            // built from the same item.
            this.statLabel.setText(UiTextUtil.formatProgress(item.damage, item.healing));
            PropView view = new PropView(item);
            view.setValue(true);
            this.propView = view;
        }

        public ItemInfoCell() {
            this.statLabel = new RichText(UiHelper.font16Plain, "-/-");
            this.statLabel.baseColor = 16777215;
            // Height grows by 20 to leave room for statLabel below the slot, where paint places it
            // at the bottom middle.
            this.setBounds(this.getLeft(), this.getTop(), this.width3, this.height3 + 20, 20);
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The slot is drawn first so the label sits on top of it.
            super.paint(g);
            this.statLabel.position(this.getMiddleX(), this.getBottom(), 33);
            this.statLabel.paint(g);
        }
    }

    /**
     * Leaves without repairing: the screen is removed before onFinish runs.
     */
    public class CloseButton extends FrameButton {
        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            ScreenManager.removeScreen(RepairScreen.this);
            if (RepairScreen.this.onFinish != null) {
                RepairScreen.this.onFinish.action();
            }
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_close.png", 7);
        }
    }

    /**
     * Starts repairing only what is already in selectedList, after a confirmation popup.
     */
    public class ConfirmRepairButton extends FrameButton {
        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // With nothing selected, the tip tells an empty repairable list apart from a selection
            // that has not been made yet.
            if (RepairScreen.this.selectedList.isEmpty()) {
                if (RepairScreen.this.equipList.isEmpty()) {
                    TipManager.getInstance().showTip((GameImage) null, "没有需要修理的装备");
                } else {
                    TipManager.getInstance().showTip((GameImage) null, "请选择需要修理的装备");
                }
            } else {
                ScreenManager.pushScreen(this.new ConfirmRepairDialog());
            }

        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_confirm.png", 7);
        }

        /**
         * Confirmation popup centred on the screen.
         */
        public class ConfirmRepairDialog extends PanelScreen {
            @Override
            public void cancel() {
                ScreenManager.removeScreen(this);
            }

            @Override
            public void confirm() {
                // The popup is removed first; setting state 4 makes the next RepairScreen paint
                // send the first repair request.
                ScreenManager.removeScreen(this);
                RepairScreen.this.state = 4;
                // Captured at confirm time so the progress label counts against the size of the
                // selection being processed.
                RepairScreen.this.totalCount = RepairScreen.this.selectedList.size();
            }

            public ConfirmRepairDialog() {
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,3);
            }

            @Override
            public String getMessage() {
                return "确定修理这些装备吗？";
            }
        }
    }

    /**
     * Repairs everything listed, queuing unselected items after confirmation.
     */
    public class OneKeyRepairButton extends FrameButton {
        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // Allowed when either list has entries; the tip appears only when both are empty.
            if (!RepairScreen.this.selectedList.isEmpty() || !RepairScreen.this.equipList.isEmpty()) {
                ScreenManager.pushScreen(this.new OneKeyRepairDialog());
            } else {
                TipManager.getInstance().showTip((GameImage) null, "没有需要修理的装备");
            }

        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_onekey.png", 7);
        }

        public class OneKeyRepairDialog extends PanelScreen {
            @Override
            public void cancel() {
                ScreenManager.removeScreen(this);
            }

            @Override
            public void confirm() {
                ScreenManager.removeScreen(this);

                // Items already selected keep their place at the front, and the rest are appended
                // in equipList order. The contains check keeps an item from being queued twice and
                // so sent twice.
                for (int i = 0; i < RepairScreen.this.equipList.size(); ++i) {
                    if (!RepairScreen.this.selectedList.contains(RepairScreen.this.equipList.elementAt(i))) {
                        RepairScreen.this.selectedList.addElement(RepairScreen.this.equipList.elementAt(i));
                    }
                }

                // Same hand-off to the repair loop as the single confirm popup.
                RepairScreen.this.state = 4;
                RepairScreen.this.totalCount = RepairScreen.this.selectedList.size();
            }

            public OneKeyRepairDialog() {
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,3);
            }

            @Override
            public String getMessage() {
                return "确定修理所有装备吗？";
            }
        }
    }

    /**
     * Main framed panel: BatchRepairBar as sideButton, the two-column picker as footerWidget, and
     * the close, confirm and one-key buttons.
     */
    public class RepairContentPanel extends ItemPanel {
        /**
         * Both columns' callbacks reach the opposite column through body.contentPanel to move
         * cells across.
         */
        public RepairSidePanels contentPanel;

        /**
         * Header row showing the player's image and a fixed caption.
         */
        public class BatchRepairBar extends ui.frame.Widget {
            public ui.frame.TransformedImageItem icon;
            public RichText batchLabel;

            public BatchRepairBar() {
                this.setBounds(this.posX, this.posY, 320, 40, this.anchor);
                // Reads player.image, so player must be set before this panel is built, as the
                // RepairScreen constructor does.
                this.icon = new ui.frame.TransformedImageItem(RepairScreen.this.player.image);
                this.batchLabel = new RichText(UiHelper.font28Plain, " ● 批量修理");
                this.batchLabel.baseColor = 16777215;
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.icon.position(this.getLeft(), this.getMiddleY(), 6);
                this.icon.paint(g);
                // The caption sits 8 pixels right of the icon, aligned to its vertical middle.
                this.batchLabel.position(this.icon.getRight() + 8, this.icon.getMiddleY(), 6);
                this.batchLabel.paint(g);
            }
        }

        /**
         * Holds the two columns side by side and routes pointer events to them.
         */
        public class RepairSidePanels extends ui.frame.Widget {
            public RepairableListPanel repairPanel;
            public AddToRepairPanel addPanel;

            public RepairSidePanels() {
                // Width is 48 less than the body and height is fixed at 360.
                this.setBounds(this.posX, this.posY, RepairContentPanel.this.width3 - 48, 360, this.anchor);
                // Each column is half the width minus 8, which leaves a 16-pixel gap; a 432-wide
                // area gives two 208-wide columns. width3 is read after setBounds, so that call
                // must stay first.
                this.repairPanel = new RepairableListPanel((this.width3 >> 1) - 8, this.height3);
                this.addPanel = new AddToRepairPanel((this.width3 >> 1) - 8, this.height3);
            }

            @Override
            public void paint(BitmapGraphics g) {
                // addPanel is positioned from the left edge and repairPanel from the right edge.
                this.addPanel.position(this.getLeft(), this.getTop(), 20);
                this.addPanel.paint(g);
                this.repairPanel.position(this.getRight(), this.getTop(), 24);
                this.repairPanel.paint(g);
            }

            @Override
            public void pointerDragged(int x, int y) {
                // Drag and release go to both lists regardless of position, so a list whose press
                // began inside still gets the drag and release after the pointer moves out.
                this.repairPanel.list.pointerDragged(x, y);
                this.addPanel.list.pointerDragged(x, y);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // A press goes only to the column under the pointer, and only when it lands on
                // that column's list rather than its title area.
                if (this.repairPanel.contains(x, y)) {
                    if (this.repairPanel.list.contains(x, y)) {
                        this.repairPanel.list.pointerPressed(x, y);
                    }
                } else if (this.addPanel.contains(x, y)) {
                    if (this.addPanel.list.contains(x, y)) {
                        this.addPanel.list.pointerPressed(x, y);
                    }
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                this.repairPanel.list.pointerReleased(x, y);
                this.addPanel.list.pointerReleased(x, y);
            }
        }

        /**
         * contentPanel is also installed as the footerWidget, and the buttons are added in close,
         * confirm, one-key order.
         */
        public RepairContentPanel() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 480, 3);
            this.contentPanel = new RepairSidePanels();
            this.sideButton = new BatchRepairBar();
            this.footerWidget = this.contentPanel;
            super.addButton(RepairScreen.this.new CloseButton());
            super.addButton(RepairScreen.this.new ConfirmRepairButton());
            super.addButton(RepairScreen.this.new OneKeyRepairButton());
        }
    }

    /**
     * Left column showing selectedList; tapping a cell sends its item back to the repairable
     * column.
     */
    public class AddToRepairPanel extends ui.frame.Widget {
        public ui.frame.TransformedImageItem lineImage;
        public AddToRepairEntry list;
        public ui.frame.TransformedImageItem titleImage;
        public ui.frame.ShapeWidget background;

        /**
         * Grid with an 8-pixel column gap and a 4-pixel row gap.
         */
        public class AddToRepairEntry extends SelectableItemPanel {
            public AddToRepairEntry(int x, int y, int width, int height, int anchor) {
                super(x, y, width, height, anchor);
                this.columnGap = 8;
                this.rowGap = 4;
            }

            @Override
            public void onItemSelected(PropShellConnect connect) {
                SoundEffects.play((byte) 4, 1);
                // Null props are ignored. Otherwise the item leaves selectedList, a new
                // ItemInfoCell for it is added to the repairable column, and the tapped entry is
                // dropped from this grid, so the item moves between columns.
                if (connect.getProp() != null) {
                    // remove returns false when the item was not in selectedList; the value is
                    // only logged.
                    boolean removed = RepairScreen.this.selectedList.remove(connect.getProp());
                    RepairableListPanel repairPanel = RepairScreen.this.body.contentPanel.repairPanel;
                    // The cast assumes every prop in this grid is a RepairItem.
                    RepairItem prop = (RepairItem) connect.getProp();
                    ItemInfoCell information = RepairScreen.this.new ItemInfoCell();
                    information.setItem(prop);
                    repairPanel.list.addChild(information);
                    ui.frame.Widget entry = (ui.frame.Widget) connect;
                    if (!this.children2.isEmpty()) {
                        this.children2.removeElement(entry);
                    }

                    System.out.println(connect.getProp().name + " " + removed);
                }

            }
        }

        public AddToRepairPanel(int width, int height) {
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
            // Background and list are sized from width3 and height3, so setBounds must run first;
            // the list is 28 shorter to leave room for the title image.
            this.background = new ui.frame.ShapeWidget(this.width3, this.height3, 637534208);
            this.list = new AddToRepairEntry(this.getMiddleX(), this.getTop(), this.width3, this.height3 - 28, 17);
            this.lineImage = new ui.frame.TransformedImageItem(this.loadImage("line7.png", 5));
            this.titleImage = new ui.frame.TransformedImageItem(this.loadImage("word_repairlist.png", 7));
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.background.paint(g);
            this.titleImage.position(this.getLeft() + 24, this.getBottom(), 36);
            TextUtil.placeAtTop(this.titleImage, -2, this.lineImage, this.getMiddleX(), 33);
            this.list.position(this.getMiddleX(), this.getTop(), 17);
            this.titleImage.paint(g);
            this.lineImage.paint(g);
            // The placeholder text replaces the grid only when the grid has no cells and loading
            // has finished; during loading the empty grid is painted instead.
            if (this.list.children2.isEmpty() && RepairScreen.this.loadingLabel == null) {
                g.setColor(10066329);
                g.setFont(UiHelper.font16Plain);
                g.drawString("添加需要修理的装备", this.list.getMiddleX(), this.list.getMiddleY() - (UiHelper.font16Plain.height >> 1), 17);
                // Restores the shared canvas font after drawing the placeholder.
                g.setFont(GameCanvas.font);
            } else {
                this.list.paint(g);
            }

        }

        @Override
        public void pointerDragged(int x, int y) {
            this.list.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (this.list.contains(x, y)) {
                this.list.pointerPressed(x, y);
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            this.list.pointerReleased(x, y);
        }
    }

    /**
     * Right column listing equipList; tapping a cell queues its item and moves it to the left
     * column.
     */
    public class RepairableListPanel extends ui.frame.Widget {
        public ui.frame.TransformedImageItem lineImage;
        public RepairableItemButton list;
        public ui.frame.TransformedImageItem titleImage;
        public ui.frame.ShapeWidget background;

        public class RepairableItemButton extends SelectableItemPanel {
            public RepairableItemButton(int x, int y, int width, int height, int anchor) {
                super(x, y, width, height, anchor);
                this.columnGap = 8;
                this.rowGap = 4;
            }

            @Override
            public void onItemSelected(PropShellConnect connect) {
                SoundEffects.play((byte) 4, 1);
                if (connect.getProp() != null) {
                    // Appended, so selectedList order is tap order and state 4 repairs in that
                    // order. Each tap also removes the entry from this grid.
                    RepairScreen.this.selectedList.addElement(connect.getProp());
                    AddToRepairPanel addPanel = RepairScreen.this.body.contentPanel.addPanel;
                    RepairItem prop = (RepairItem) connect.getProp();
                    ItemInfoCell information = RepairScreen.this.new ItemInfoCell();
                    information.setItem(prop);
                    addPanel.list.addChild(information);
                    ui.frame.Widget entry = (ui.frame.Widget) connect;
                    if (!this.children2.isEmpty()) {
                        this.children2.removeElement(entry);
                    }

                    System.out.println(connect.getProp().name);
                }

            }
        }

        public RepairableListPanel(int width, int height) {
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
            this.background = new ui.frame.ShapeWidget(this.width3, this.height3, 637534208);
            // Same layout rules as AddToRepairPanel, with the title placed from the right edge.
            this.list = new RepairableItemButton(this.getMiddleX(), this.getTop(), this.width3, this.height3 - 28, 17);
            this.lineImage = new ui.frame.TransformedImageItem(this.loadImage("line7.png", 5));
            this.titleImage = new ui.frame.TransformedImageItem(this.loadImage("word_equipment_list.png", 7));
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.background.paint(g);
            this.titleImage.position(this.getRight() - 24, this.getBottom(), 40);
            TextUtil.placeAtTop(this.titleImage, -2, this.lineImage, this.getMiddleX(), 33);
            this.list.position(this.getMiddleX(), this.getTop(), 17);
            this.titleImage.paint(g);
            this.lineImage.paint(g);
            // Shows the no-equipment placeholder when the grid is empty after loading.
            if (this.list.children2.isEmpty() && RepairScreen.this.loadingLabel == null) {
                g.setColor(10066329);
                g.setFont(UiHelper.font16Plain);
                g.drawString("没有需要修理的装备", this.list.getMiddleX(), this.list.getMiddleY() - (UiHelper.font16Plain.height >> 1), 17);
                g.setFont(GameCanvas.font);
            } else {
                this.list.paint(g);
            }

        }

        @Override
        public void pointerDragged(int x, int y) {
            this.list.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (this.list.contains(x, y)) {
                this.list.pointerPressed(x, y);
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            this.list.pointerReleased(x, y);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Input is accepted only once loading is done and no repair is running; a press reaches
        // the body only when it lands inside it.
        if (this.loadingLabel == null) {
            if (!this.busy) {
                if (this.body.contains(x, y)) {
                    this.body.pointerPressed(x, y);
                    return;
                }
            }

        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        // Drag and release skip the containment test, so a gesture that started on the body keeps
        // getting events.
        if (this.loadingLabel == null) {
            if (!this.busy) {
                this.body.pointerDragged(x, y);
            }

        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.loadingLabel == null) {
            if (!this.busy) {
                this.body.pointerReleased(x, y);
            }

        }
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        // While busy, the picker is hidden and only the centred frame with busyLabel is drawn.
        if (this.busy) {
            this.frameImage.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.frameImage.paint(graphics);
            this.busyLabel.position(this.frameImage.getMiddleX(), this.frameImage.getMiddleY(), 3);
            this.busyLabel.paint(graphics);
        } else {
            this.body.paint(graphics);
            // The loading label is centred over the body until state 3 clears it.
            if (this.loadingLabel != null) {
                this.loadingLabel.position(this.body.getMiddleX(), this.body.getMiddleY(), 3);
                this.loadingLabel.paint(graphics);
            }
        }

        // Loading and repair steps; each reply handler sets the next state
        switch (this.state) {
            // Sends the player's game name, then parks at -1 until RepairListReply sets state 1.
            // The handler is registered before sending so the reply has a receiver.
            case 0: {
                try {
                    NetReply reply = new RepairListReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new app.io.PrefixedDataOutput(stream);
                    out.writeUTF(battle2.BattleScene.gameData.name);
                    byte[] bytes = stream.toByteArray();
                    stream.close();
                    out.close();
                    GameMain.engineBridge.sendPacket((byte) 43, bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set after the send attempt even when it fails, so this step is not repeated on
                // every paint.
                this.state = -1;
                return;
            }
            // Requests the id list with no payload. The command byte -128 and the handler key
            // "128" share one bit pattern when the byte is read unsigned.
            case 1: {
                try {
                    NetReply reply = new RepairIdsReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    GameMain.engineBridge.sendCommand((byte) -128);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.state = -1;
                return;
            }
            case 2: {
                // Cleared first so this step runs only once per reply.
                this.state = -1;
                // An empty idList, including one that was empty from the start, switches to the
                // merged item-list request, whose handler ends at state 3.
                if (this.idList.isEmpty()) {
                    try {
                        NetReply reply = new RepairItemMerger();
                        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                        GameMain.engineBridge.sendCommand((byte) 41);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Takes the head id and removes it after the send, so each id is requested
                    // once, and EquipListReply's return to state 2 picks up the next. Example: ids
                    // [7, 9] give two per-id requests and then the item-list request.
                    int id = (Integer) this.idList.firstElement();
                    try {
                        NetReply reply = new EquipListReply();
                        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream out = new app.io.PrefixedDataOutput(stream);
                        out.writeInt(id);
                        byte[] bytes = stream.toByteArray();
                        stream.close();
                        out.close();
                        GameMain.engineBridge.sendPacket((byte) 36, bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.idList.remove(0);
                }
                return;
            }
            case 3: {
                // Clearing loadingLabel unblocks input and enables the empty placeholders.
                this.loadingLabel = null;
                RepairableListPanel panel = this.body.contentPanel.repairPanel;
                Vector items = this.equipList;

                // One new cell per equipList entry, in list order.
                for (int i = 0; i < items.size(); ++i) {
                    ItemInfoCell information = new ItemInfoCell();
                    information.setItem((RepairItem) items.elementAt(i));
                    panel.list.addChild(information);
                }

                for (int i = 0; i < this.equipList.size(); ++i) {
                    RepairItem item = (RepairItem) this.equipList.elementAt(i);
                }

                this.state = -1;
                return;
            }
            // Repair loop: each pass sends one request for the head of selectedList and waits at
            // -1 until RepairResultReply sets 4 again.
            case 4: {
                // Continues only while something is queued and player.xpValue is above zero;
                // otherwise the loop ends even if items remain.
                if (!this.selectedList.isEmpty() && this.player.xpValue > 0) {
                    this.busy = true;
                    this.busyLabel.animating = true;
                    RepairItem item = (RepairItem) this.selectedList.firstElement();
                    NetReply reply = new RepairResultReply(item);
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream out = new app.io.PrefixedDataOutput(stream);
                        // The payload is two ints: the item's levelValue followed by the player's
                        // levelValue.
                        out.writeInt(item.levelValue);
                        out.writeInt(RepairScreen.this.player.levelValue);
                        byte[] bytes = stream.toByteArray();
                        out.close();
                        stream.close();
                        GameMain.engineBridge.sendPacket((byte) -99, bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.state = -1;
                } else {
                    // Finishing clears busy, removes the screen, runs onFinish if set and shows a
                    // completion tip. A confirm with an already empty queue also takes this
                    // branch.
                    this.busy = false;
                    ScreenManager.removeScreen(this);
                    if (this.onFinish != null) {
                        this.onFinish.action();
                    }

                    TipManager.getInstance().showTip((GameImage) null, "修理完成");
                }

                return;
            }
            default:
                return;
        }

    }

    /**
     * player is stored first because building body reads player.image. loadingLabel starts
     * animating, which blocks input until state 3, and state starts at 0, so the first paint sends
     * the first request.
     */
    public RepairScreen(Unit player) {
        this.player = player;
        this.equipList = new Vector();
        this.idList = new Vector();
        this.selectedList = new Vector();
        this.frameImage = new ui.frame.TransformedImageItem(ImageCache.acquireImage("frame2.png", 36));
        this.busyLabel = new WaveText(UiHelper.font20Plain, "修理中，请稍后...", 16777215);
        this.loadingLabel = new WaveText(UiHelper.font20Plain, "加载中，请稍后...", 16777215);
        this.loadingLabel.animating = true;
        this.body = new RepairContentPanel();
    }

    @Override
    public void onRemoved() {
        // Passes removal on to the body through onLoaded, when a body exists.
        if (this.body != null) {
            this.body.onLoaded();
        }

    }

    // 装备修理/加固界面：列出可用的修理道具，选择后弹出确认框并向服务器发送修理请求
    public static class RepairDialog extends Screen2 {
        /**
         * The unit the dialog was opened with; its mode and cost decide isSpecial, and it becomes
         * the item of RepairConfirmPanel.
         */
        public Unit item;
        /**
         * True for mode 25 with cost 70 or 72; mode 25 with cost 72 is special, mode 25 with cost
         * 71 is not. It relaxes the list filter and switches the confirmation text.
         */
        public boolean isSpecial;
        public RepairLoader loader;
        public EventConnect onComplete;
        public RepairPanel panel;
        /**
         * Non-null while the list is loading; the input handlers return early, and panel is not
         * painted until it is cleared.
         */
        public LoadingAnimation overlay;
    
        public RepairDialog(final Unit item) {
            this.item = item;
            this.overlay = new LoadingAnimation();
            // Creating RepairLoader registers its handler and sends the list request immediately.
            this.loader = new RepairLoader();
            this.isSpecial = (item.mode == 25 && (item.cost == 70 || item.cost == 72));
        }
    
        @Override
        public void onPaint(final BitmapGraphics bitmapGraphics) {
            if (this.overlay == null) {
                this.panel.paint(bitmapGraphics);
            } else {
                this.overlay.paint(bitmapGraphics);
            }
            // Once the load task reports loaded, the overlay is dropped; an empty result also
            // closes the dialog with a tip.
            if (this.overlay != null && this.loader != null
                    && this.loader.loadTask.loaded) {
                if (this.loader.items.isEmpty()) {
                    ScreenManager.removeScreen(this);
                    TipManager.getInstance().showTip((GameImage) null, "没有符合需求的装备");
                }
                this.overlay = null;
            }
        }
    
        @Override
        public void onPointerPressed(final int x, final int y) {
            // Ignored while loading. Afterwards, a press reaches the panel only when it lands
            // inside it, while release and drag always go to the panel.
            if (this.overlay != null) {
                return;
            }
            if (this.panel.contains(x, y)) {
                this.panel.pointerPressed(x, y);
            }
        }
    
        @Override
        public void onPointerReleased(final int x, final int y) {
            if (this.overlay != null) {
                return;
            }
            this.panel.pointerReleased(x, y);
        }
    
        @Override
        public void onRemoved() {
            if (this.panel != null) {
                this.panel.onLoaded();
            }
        }
    
        @Override
        public void onPointerDragged(final int x, final int y) {
            if (this.overlay != null) {
                return;
            }
            this.panel.pointerDragged(x, y);
        }
    
        /**
         * Frame with a close button, the tool caption as sideButton, the unit's name as the info
         * widget and the tool grid as the footer.
         */
        public class RepairPanel extends ItemPanel {
        
            public RepairPanel(final Unit unit, final Vector tools) {
                super(368);
                super.addButton(new CloseButton());
                this.sideButton = new RepairToolInfo();
                super.setInfoWidget(new ItemInfoLabel(unit));
                // The grid area is 48 narrower than the panel and 240 high.
                this.footerWidget = new ItemListPanel(unit, tools, this.width3 - 48,
                        240);
            }
        
            /**
             * Closes the whole dialog, not only this panel.
             */
            public class CloseButton extends FrameButton {
            
                @Override
                public void action() {
                    SoundEffects.play((byte) 3, 1);
                    ScreenManager.removeScreen(RepairDialog.this);
                }
            
                @Override
                public GameImage createIcon() {
                    return super.loadImage("word_close.png", 7);
                }
            
            }
        
            /**
             * One-line name with quality colour and maxLevel; its bounds match the text size.
             */
            public class ItemInfoLabel extends Widget {
            
                public RichText nameLabel;
            
                public ItemInfoLabel(final Unit unit) {
                    // As everywhere in this dialog's rich text, the 164 character is followed by a
                    // colour string. For example, a unit named X at maxLevel 5 reads as a coloured
                    // "X Lv.5".
                    this.nameLabel = new RichText(
                            UiHelper.font22Plain,
                            TextUtil.newStringBuilder((char) 164)
                                    .append(
                                            ResourceHelper.getColorHexByQuality(
                                                    unit.mode, unit.rank2))
                                    .append(unit.name)
                                    .append(" Lv.")
                                    .append(unit.maxLevel).toString());
                    this.nameLabel.baseColor = 16777215;
                    super.setBounds(super.posX, super.posY, this.nameLabel.width3,
                            this.nameLabel.height3, super.anchor);
                }
            
                @Override
                public void paint(BitmapGraphics bitmapGraphics) {
                    this.nameLabel.position(super.getMiddleX(),
                            super.getMiddleY(), 3);
                    this.nameLabel.paint(bitmapGraphics);
                }
            
            }
        
            /**
             * Caption row: a pin icon, the title, then a smaller hint, each placed 16 pixels right
             * of the one before.
             */
            public class RepairToolInfo extends Widget {
            
                public TransformedImageItem pinIcon;
                public RichText hintLabel;
                public RichText titleLabel;
            
                public RepairToolInfo() {
                    this.pinIcon = new TransformedImageItem(super.loadImage(
                            "thumbtack.png", 6));
                    this.titleLabel = new RichText(UiHelper.font28Style3, "修理道具");
                    this.titleLabel.baseColor = 16777215;
                    this.hintLabel = new RichText(UiHelper.font14Plain,
                            "(修理可能会降低最大耐久值)");
                    this.hintLabel.baseColor = 13421772;
                    // Fixed width of 200, with the height taken from the title.
                    super.setBounds(super.posX, super.posY, 200,
                            this.titleLabel.height3, super.anchor);
                }
            
                @Override
                public void paint(BitmapGraphics bitmapGraphics) {
                    this.pinIcon.position(super.getLeft(),
                            super.getMiddleY() + 4, 36);
                    this.pinIcon.paint(bitmapGraphics);
                    this.titleLabel.position(this.pinIcon.getRight() + 16,
                            super.getMiddleY(), 6);
                    this.titleLabel.paint(bitmapGraphics);
                    this.hintLabel.position(this.titleLabel.getRight() + 16,
                            super.getBottom(), 36);
                    this.hintLabel.paint(bitmapGraphics);
                }
            
            }
        
            /**
             * Holds the scroll grid with one ItemSlot per tool and keeps owner for the
             * confirmation screen.
             */
            public class ItemListPanel extends Widget {
            
                public ItemScrollList scrollList;
            
                public Unit owner;
            
                public ItemListPanel(final Unit owner, final Vector tools,
                        final int width, final int height) {
                    super.setBounds(super.posX, super.posY, width, height, super.anchor);
                    this.owner = owner;
                    // The grid is 28 narrower than this panel and just as tall.
                    this.scrollList = new ItemScrollList(this.width3 - 28,
                            this.height3);
                    // Every tool given is added in Vector order; filtering has already happened in
                    // LoadTask.
                    for (int i = 0; i < tools.size(); ++i) {
                        this.scrollList.addChild(new ItemSlot(
                                (UnitData) tools.elementAt(i)));
                    }
                }
            
                /**
                 * Scrolling grid that turns a press and release on the same slot into opening the
                 * confirmation screen, and cancels the press if the pointer drags too far.
                 */
                public class ItemScrollList extends GridScrollPanel {
                
                    /**
                     * Positioned at the grid's right edge and given the scroll measurements in
                     * paint.
                     */
                    public ProgressBar tooltip;
                    public ItemSlot selectedButton;
                
                    public ItemScrollList(final int width, final int height) {
                        super(width, height);
                        super.columnGap = 8;
                        super.rowGap = 24;
                        // The bar is 24 shorter than the grid.
                        this.tooltip = new ProgressBar(this.height3 - 24);
                    }
                
                    @Override
                    public void paint(final BitmapGraphics bitmapGraphics) {
                        super.paint(bitmapGraphics);
                        // Skipped for an empty grid, which also keeps getFirstChild from being
                        // called when there are no children.
                        if (!this.isEmpty()) {
                            this.tooltip.position(super.getRight(),
                                    super.getMiddleY(), 3);
                            // Receives the grid top, the first child's top, the total content
                            // height, the visible height and the scroll offset.
                            this.tooltip.layout(
                                    super.getTop(),
                                    super.getFirstChild().getTop(),
                                    super.getContentHeight(),
                                    super.height3, super.getScrollOffset());
                            this.tooltip.paint(bitmapGraphics);
                        }
                    }
                
                    @Override
                    public void pointerDragged(final int x, final int y) {
                        super.pointerDragged(x, y);
                        // 拖动超过阈值时取消当前按下的道具
                        if (super.isBeyondDragThreshold(y)) {
                            if (this.selectedButton != null) {
                                this.selectedButton.pressed = false;
                                this.selectedButton = null;
                            }
                        }
                        if (super.dragging) {
                            // start() is called on each drag while the grid reports dragging.
                            this.tooltip.start();
                        }
                    }
                
                    @Override
                    public void pointerPressed(final int x, final int y) {
                        super.pointerPressed(x, y);
                        // After the base press, the slot under the pointer is marked pressed;
                        // findChildAt can return null for a gap between slots.
                        if (super.dragging) {
                            this.selectedButton = (ItemSlot) super.findChildAt(x, y);
                            if (this.selectedButton != null) {
                                this.selectedButton.pressed = true;
                            }
                        }
                    }
                
                    @Override
                    public void pointerReleased(final int x, final int y) {
                        super.pointerReleased(x, y);
                        // Opens only when the same slot is still pressed and the release is inside
                        // it; a drag past the threshold has already cleared the press.
                        if (this.selectedButton != null
                                && this.selectedButton.pressed
                                && this.selectedButton.contains(x, y)) {
                            SoundEffects.play((byte) 4, 1);
                            this.selectedButton.pressed = false;
                            // owner becomes RepairConfirmPanel.item and the slot's prop becomes
                            // its target.
                            final RepairConfirmPanel selectedButton = new RepairConfirmPanel(
                                    ItemListPanel.this.owner,
                                    this.selectedButton.icon.prop);
                            ScreenManager.pushScreen(selectedButton);
                            this.selectedButton = null;
                        }
                    }
                
                }
            
                @Override
                public void onLoaded() {
                    this.scrollList.onLoaded();
                }
            
                @Override
                public void paint(final BitmapGraphics bitmapGraphics) {
                    this.scrollList.position(super.getMiddleX(),
                            super.getMiddleY(), 3);
                    this.scrollList.paint(bitmapGraphics);
                }
            
                @Override
                public void pointerDragged(final int x, final int y) {
                    this.scrollList.pointerDragged(x, y);
                }
            
                @Override
                public void pointerPressed(final int x, final int y) {
                    if (this.scrollList.contains(x, y)) {
                        this.scrollList.pointerPressed(x, y);
                    }
                }
            
                @Override
                public void pointerReleased(final int x, final int y) {
                    this.scrollList.pointerReleased(x, y);
                }
            
            }
        }
    
        /**
         * Grid cell: the tool icon with a damage/healing label under it; its height is the icon
         * plus 24, and the label is drawn 8 below the icon.
         */
        public class ItemSlot extends SelectableItem {
        
            public RichText label;
            public PropCell icon;
        
            public ItemSlot(final UnitData unitData) {
                this.icon = new PropCell();
                this.icon.bindProp(unitData);
                this.label = new RichText(UiHelper.font16Plain,
                        UiTextUtil.formatProgress(unitData.damage,
                                unitData.healing));
                this.label.baseColor = 16777215;
                super.setBounds(super.posX, super.posY, this.icon.width3,
                        this.icon.height3 + 24, super.anchor);
            }
        
            @Override
            public void onLoaded() {
                this.icon.onLoaded();
            }
        
            @Override
            public void paint(final BitmapGraphics bitmapGraphics) {
                this.icon.position(super.getMiddleX(), super.getTop(), 17);
                this.icon.paint(bitmapGraphics);
                this.label.position(this.icon.getMiddleX(),
                        this.icon.getBottom() + 8, 17);
                this.label.paint(bitmapGraphics);
            }
        
        }
    
        /**
         * Confirmation screen: builds rich text asking whether to use item on target and offers
         * detail, confirm and cancel buttons.
         */
        public class RepairConfirmPanel extends Screen2 {
        
            /**
             * The unit picked in the grid; its levelValue is sent first and is used for the detail
             * view.
             */
            public Unit target;
            public ShapeWidget durabilityBar;
            public Divider background;
            public RichText infoLabel;
            public ActionButton[] buttons;
            /**
             * The dialog's own unit; its levelValue is the second int sent.
             */
            public Unit item;
        
            public RepairConfirmPanel(final Unit item, final Unit target) {
                this.item = item;
                this.target = target;
                this.background = new Divider(168);
                // Order matters: buttons are laid out left to right in this order, and
                // getButtonsTop measures from the first one.
                this.buttons = new ActionButton[] { new DetailButton(),
                        new ConfirmButton(), new CancelButton() };
                final StringBuffer sb = new StringBuffer();
                // The special text names both units and then appends an effect chosen by
                // item.cost.
                if (RepairDialog.this.isSpecial) {
                    sb.append("是否使用[");
                    sb.append((char) 164);
                    sb.append(ResourceHelper.getColorHexByQuality(item.mode,
                            item.rank2));
                    TextUtil.appendAll(sb, item.name, (char) 164, "ffffff",
                            "]加固装备[");
                    sb.append((char) 164);
                    sb.append(ResourceHelper.getColorHexByQuality(target.mode,
                            target.rank2));
                    TextUtil.appendAll(sb, target.name, (char) 164,
                            "ffffff", "]？$");
                    sb.append((char) 164);
                    sb.append(ResourceHelper.getColorHexByQuality(item.mode,
                            item.rank2));
                    sb.append(item.name);
                    // Reached only when isSpecial is true, so the cost here is always 70 or 72. The
                    // unit passed in is RepairDialog.item, through ItemListPanel.owner.
                    switch (item.cost) {
                    // Names the target again and adds highlighted text about a 50-point maximum
                    // durability.
                    case 70:
                        sb.append((char) 164);
                        sb.append(ResourceHelper.getColorHexByQuality(
                                target.mode, target.rank2));
                        TextUtil.appendAll(sb, target.name, (char) 164,
                                "ffffff", "]");
                        sb.append((char) 164);
                        sb.append("ffff00");
                        sb.append("50点耐久值上限");
                        sb.append((char) 164);
                        sb.append("ffffff");
                        break;
                
                    // Highlights the never-wearing property in its own colour.
                    case 72:
                        sb.append((char) 164);
                        sb.append("ffffff");
                        sb.append("：使装备变成“");
                        sb.append((char) 164);
                        sb.append("FFE384");
                        sb.append("永不磨损");
                        sb.append((char) 164);
                        sb.append("ffffff");
                        sb.append("”属性！");
                        break;
                    }
                } else {
                    // Ordinary repair text; when the chosen unit is not the golden wrench named
                    // here, a hint recommending that wrench is appended.
                    sb.append("是否使用[");
                    sb.append((char) 164);
                    sb.append(ResourceHelper.getColorHexByQuality(item.mode,
                            item.rank2));
                    TextUtil.appendAll(sb, item.name, (char) 164, "ffffff",
                            "]来修理[");
                    sb.append((char) 164);
                    sb.append(ResourceHelper.getColorHexByQuality(target.mode,
                            target.rank2));
                    TextUtil.appendAll(sb, target.name, (char) 164,
                            "ffffff", "]？");
                    // Compares the exact name string, so only a unit with exactly that name skips
                    // the hint.
                    if (!item.name.equals("黄金扳手")) {
                        sb.append("使用[");
                        sb.append((char) 164);
                        sb.append(ResourceHelper.getColorHexByQuality(0, 3));
                        sb.append("黄金扳手");
                        sb.append((char) 164);
                        sb.append("ffffff");
                        sb.append("]可以将耐久值立刻修复而且");
                        sb.append((char) 164);
                        sb.append("ffff00");
                        TextUtil.appendAll(sb, "不会损耗最大耐久值", (char) 164,
                                "ffffff", "！");
                    }
                }
                // The text wraps at 14/16 of the background width; a 320-wide background gives
                // 280.
                this.infoLabel = new RichText(UiHelper.font22Plain,
                        sb.toString(),
                        this.background.width3 * 14 / 16, 4);
                this.infoLabel.baseColor = 16777215;
                // Sized from the finished infoLabel, so the label must be built before it.
                this.durabilityBar = new ShapeWidget(this.background.width3,
                        this.infoLabel.height3 + 24, -452984832);
            }
        
            /**
             * Opens the item info screen for target, by its levelValue, on top of this screen.
             */
            public class DetailButton extends FrameButton {
            
                @Override
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    final ItemInfoInspectRequest itemInfoInspectRequest = new ItemInfoInspectRequest(
                            RepairConfirmPanel.this.target.levelValue);
                    final ItemInfoScreen game2UiScreen = new ItemInfoScreen(
                            itemInfoInspectRequest);
                    ScreenManager.pushScreen(game2UiScreen);
                }
            
                @Override
                public GameImage createIcon() {
                    return super.loadImage("word_detailed.png", 7);
                }
            
            }
        
            /**
             * Sends the repair request and shows a loading indicator that the listener later
             * closes.
             */
            public class ConfirmButton extends FrameButton {
            
                @Override
                public void action() {
                    ScreenManager.pushScreen(null);
                    SoundEffects.play((byte) 4, 1);
                    UiHelper.showLoading();
                    // Registered before sending so the key-157 reply has a receiver.
                    final NetReply reply = new RepairResultListener();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    try {
                        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        final PrefixedDataOutput bbyteOut = new PrefixedDataOutput(
                                byteArrayOutputStream);
                        // Two ints: target's levelValue first, then item's levelValue.
                        bbyteOut.writeInt(RepairConfirmPanel.this.target.levelValue);
                        bbyteOut.writeInt(RepairConfirmPanel.this.item.levelValue);
                        final byte[] buf = byteArrayOutputStream.toByteArray();
                        bbyteOut.close();
                        byteArrayOutputStream.close();
                        GameMain.engineBridge.sendPacket((byte) -99, buf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            
                @Override
                public GameImage createIcon() {
                    return super.loadImage("word_confirm.png", 7);
                }
            
            }
        
            public class CancelButton extends FrameButton {
            
                @Override
                public void action() {
                    SoundEffects.play((byte) 3, 1);
                    ScreenManager.pushScreen(null);
                }
            
                @Override
                public GameImage createIcon() {
                    return super.loadImage("word_cancel.png", 7);
                }
            
            }
        
            /**
             * Uses the same key, 157, as RepairScreen.RepairResultReply, but reads the status byte
             * as a result code.
             */
            public class RepairResultListener implements NetReply {
            
                @Override
                public String getKey() {
                    return String.valueOf(157);
                }
            
                @Override
                public void readData(final ByteArrayInputStream byteArrayInputStream) {
                    // Closed first so the indicator goes away for every code, even if parsing
                    // throws.
                    UiHelper.closeLoading();
                    try {
                        final PrefixedDataInput in = new PrefixedDataInput(
                                byteArrayInputStream);
                    
                        // 0 表示修理成功，其余为错误码
                        byte result = in.readByte();
                        // 0 closes the whole dialog and runs onComplete; codes 1 to 4 and any
                        // other value show a tip and leave the dialog open.
                        switch (result) {
                        case 0: {
                            SoundEffects.play((byte) 10, 1);
                            ScreenManager.removeScreen(RepairDialog.this);
                            if (RepairDialog.this.onComplete != null) {
                                RepairDialog.this.onComplete.action();
                            }
                            break;
                        }
                        case 1: {
                            TipManager.getInstance().showTip((GameImage) null, "物品键值错误");
                            break;
                        }
                        case 2: {
                            TipManager.getInstance().showTip((GameImage) null, "道具不存在");
                            break;
                        }
                        case 3: {
                            TipManager.getInstance().showTip((GameImage) null, "该物品不是装备");
                            break;
                        }
                        case 4: {
                            TipManager.getInstance().showTip((GameImage) null, "耐久已达上限");
                            break;
                        }
                        default: {
                            TipManager.getInstance().showTip((GameImage) null, "修理失败");
                            break;
                        }
                        }
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unregistered after every reply, whether or not it succeeded.
                    GameMain.engineBridge.handlers.remove(String.valueOf(157));
                }
            
            }
        
            @Override
            public void onPaint(final BitmapGraphics bitmapGraphics) {
                this.background.position(GameCanvas.screenWidth >> 1,
                        GameCanvas.screenHeight >> 1, 3);
                this.background.paint(bitmapGraphics);
                // Buttons are 96 apart and centred on the background: with three buttons and a
                // middle of 400, their x values are 304, 400 and 496.
                for (int i = 0; i < this.buttons.length; ++i) {
                    this.buttons[i].position(
                            i * 96
                                    + (this.background.getMiddleX()
                                            - (this.buttons.length * 96 >> 1) + 48),
                            this.background.getBottom() - 8,
                            33);
                    this.buttons[i].paint(bitmapGraphics);
                }
                // The strip and the label are placed from getButtonsTop, which reads the first
                // button's top, so the buttons must be positioned before them each frame.
                this.durabilityBar.position(this.background.getMiddleX(),
                        this.getButtonsTop(), 3);
                this.durabilityBar.paint(bitmapGraphics);
                // The left inset of one sixteenth of the width, together with the 14/16 wrap
                // width, leaves equal margins on both sides.
                this.infoLabel.position(this.background.getLeft()
                        + (this.background.width3 >> 4), this.getButtonsTop() + 8,
                        6);
                this.infoLabel.paint(bitmapGraphics);
            }
        
            @Override
            public void onPointerPressed(final int x, final int y) {
                // Only the first button under the pointer is pushed.
                for (int i = 0; i < this.buttons.length; ++i) {
                    if (this.buttons[i].contains(x, y)) {
                        this.buttons[i].push(true);
                        break;
                    }
                }
            }
        
            @Override
            public void onPointerReleased(final int x, final int y) {
                // Every button under the release point fires, whether or not it was pressed, and
                // all buttons are then released.
                for (int i = 0; i < this.buttons.length; ++i) {
                    if (this.buttons[i].contains(x, y)) {
                        this.buttons[i].action();
                    }
                    this.buttons[i].push(false);
                }
            }
        
            // 背景顶部与按钮顶部之间的中线
            public int getButtonsTop() {
                // Example: a background top of 100 and a first-button top of 260 give 180.
                return this.background.getTop()
                        + (this.buttons[0].getTop() - this.background.getTop() >> 1);
            }
        
            @Override
            public void onRemoved() {
                // Each part is null-checked before its onLoaded call.
                if (this.background != null) {
                    this.background.onLoaded();
                }
                if (this.durabilityBar != null) {
                    this.durabilityBar.onLoaded();
                }
                if (this.buttons != null) {
                    for (int i = 0; i < this.buttons.length; ++i) {
                        this.buttons[i].onLoaded();
                    }
                }
            }
        
        }
    
        /**
         * Sends the item-list request on construction and filters the answer into items.
         */
        public class RepairLoader {
        
        
            public Vector items;
            public LoadTask loadTask;
        
            public RepairLoader() {
                this.items = new Vector();
                this.loadTask = new LoadTask();
                // Registered before the command goes out.
                GameMain.engineBridge.registerReply(this.loadTask);
                try {
                    GameMain.engineBridge.sendCommand((byte) 41);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        
            public class LoadTask extends ItemListReply {
            
                @Override
                public void onLoaded() {
                    // Only bucket 5 is read, and an entry is cast to UnitData only after it passes
                    // the mode check.
                    final Vector<Unit> buckets = this.buckets[5];
                    // 筛选类型为 7 的道具：非加固模式下要求 damage < healing，并排除两者同为 10000 的道具
                    for (int i = 0; i < buckets.size(); ++i) {
                        final Unit item = buckets.elementAt(i);
                        if (item.mode == 7) {
                            final UnitData itemData = (UnitData) item;
                            // Examples: damage 300 with healing 500 passes in either mode; damage
                            // 500 with healing 500 passes only when special; damage and healing
                            // both 10000 never pass.
                            if (RepairDialog.this.isSpecial
                                    || itemData.damage < itemData.healing) {
                                if (itemData.healing == 10000) {
                                    if (itemData.damage == itemData.healing) {
                                        continue;
                                    }
                                }
                                RepairLoader.this.items.addElement(itemData);
                            }
                        }
                    }
                    // panel is built here, after filtering, from the filtered items, and centred
                    // on the screen.
                    RepairDialog.this.panel = RepairDialog.this.new RepairPanel(
                            RepairDialog.this.item,
                            RepairLoader.this.items);
                    RepairDialog.this.panel.position(GameCanvas.screenWidth
                            >> 1, GameCanvas.screenHeight >> 1,
                            3);
                }
            
            }
        
        }
    
    }
}
