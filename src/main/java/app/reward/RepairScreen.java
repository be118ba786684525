package app.reward;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import netPack.NetReply;

/**
 * Screen that lists equipment whose durability is below its maximum, lets the player move pieces
 * into a repair list, and then repairs them one request at a time. Every network step is driven
 * from onPaint through state.
 */
public class RepairScreen extends Screen2 {
    public ui.frame.TransformedImageItem frameImage;
    public WaveText loadingLabel;
    public EventConnect onFinish;
    public RepairContentPanel body;
    public WaveText busyLabel;
    public boolean busy;
    /**
     * 0 sends the first request, and as the field's default it makes a new screen start loading on
     * its first paint. -1 waits for a reply, 1 to 3 are later loading steps, and 4 repairs the
     * next queued item.
     */
    public int state;
    public int totalCount;
    /**
     * doneCount and totalCount only feed the progress text. totalCount is fixed when a repair run
     * starts.
     */
    public int doneCount;
    public Unit player;
    public Vector equipList;
    public Vector idList;
    public Vector selectedList;

    public class RepairItem extends UnitData {

        public RepairItem() {
        }

        public RepairItem(UnitData unit) {
            super(unit);
        }
    }

    /**
     * Reply to packet 36, sent once per id from idList. Each reply sets state back to 2, so the
     * next id is requested until idList is empty.
     */
    public class EquipListReply implements NetReply {
        @Override
        public String getKey() {
            return String.valueOf(36);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            try {
                DataInputStream input = new app.io.PrefixedDataInput(stream);
                // A non-zero status skips the body, but the handler is still removed and loading
                // still moves on.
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
                    // count is a signed byte, so at most 127 entries come through. A byte above
                    // 127 gives a negative count, and then no entry is read.
                    byte count = input.readByte();

                    for (int i = 0; i < count; ++i) {
                        RepairItem item = new RepairItem();
                        // The field order must match this reply's wire layout exactly. It differs
                        // from the packet 43 layout read in RepairListReply.
                        item.id2 = input.readInt();
                        item.name2 = input.readUTF();
                        item.quality = input.readByte();
                        // The mask reads the level as 0 to 255 instead of a signed byte.
                        item.level3 = input.readByte() & 255;
                        item.price = input.readInt();
                        item.slotType = input.readByte();
                        item.subType = input.readByte();
                        item.icon = input.readShort();
                        item.bound = input.readByte();
                        item.grade = input.readByte();
                        item.attr1 = input.readShort();
                        item.attr2 = input.readShort();
                        item.attr3 = input.readShort();
                        item.attr4 = input.readShort();
                        item.attr5 = input.readShort();
                        item.attr6 = input.readShort();
                        item.attr7 = input.readShort();
                        item.attr8 = input.readShort();
                        item.attr9 = input.readShort();
                        item.attr10 = input.readShort();
                        item.attr11 = input.readShort();
                        item.attr12 = input.readShort();
                        item.attr13 = input.readShort();
                        item.attr14 = input.readShort();
                        item.count2 = input.readByte();
                        item.durability = input.readShort();
                        item.maxDurability = input.readShort();
                        item.init();
                        // Only damaged items are listed. A piece at full durability never reaches
                        // equipList.
                        if (item.durability < item.maxDurability) {
                            RepairScreen.this.equipList.addElement(item);
                        }
                    }

                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The handler is unregistered after one reply, whether or not the read succeeded.
            GameMain.engineBridge.handlers.remove(String.valueOf(36));
            RepairScreen.this.state = 2;
        }
    }

    /**
     * Reply to command 128 that fills idList. Only each entry's id is kept. The attribute ints and
     * the two trailing bytes are read only to keep the stream aligned for the next entry.
     */
    public class RepairIdsReply implements NetReply {
        @Override
        public String getKey() {
            // 128 is the unsigned value of the (byte) -128 command sent in state 1.
            return String.valueOf(128);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            try {
                DataInputStream dataInputStream = new app.io.PrefixedDataInput(stream);
                dataInputStream.readByte();
                byte count = dataInputStream.readByte();

                for (int i = 0; i < count; ++i) {
                    int id = dataInputStream.readInt();
                    byte attrCount = dataInputStream.readByte();
                    int [] attrs = new int[attrCount];
                    for (int j = 0; j < attrCount; ++j) {
                        attrs[j] = dataInputStream.readInt();
                    }
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    RepairScreen.this.idList.addElement(new Integer(id));
                }

                dataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameMain.engineBridge.handlers.remove(String.valueOf(128));
            // State goes to 2 even after a read failure, so any ids read before the failure are
            // still requested.
            RepairScreen.this.state = 2;
        }
    }

    /**
     * Final loading step. It copies both buckets of the inventory list into equipList, keeping
     * only pieces below maximum durability, then moves to state 3 to build the list cells.
     */
    public class RepairItemMerger extends ItemListReply {
        @Override
        public void onLoaded() {
            Vector items = this.buckets[0];
            Vector gems = this.buckets[1];

            for (int i = 0; i < items.size(); ++i) {
                RepairItem item = new RepairItem((UnitData) items.elementAt(i));
                if (item.durability < item.maxDurability) {
                    RepairScreen.this.equipList.addElement(item);
                }
            }

            for (int i = 0; i < gems.size(); ++i) {
                RepairItem item = new RepairItem((UnitData) gems.elementAt(i));
                if (item.durability < item.maxDurability) {
                    RepairScreen.this.equipList.addElement(item);
                }
            }

            RepairScreen.this.state = 3;
        }
    }

    /**
     * Reply to packet 43, the first loading request. It sets state 1 regardless of status or read
     * errors.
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
                        // A zero marker means an empty slot that carries no further fields.
                        if (input.readByte() != 0) {
                            RepairItem item = new RepairItem();
                            // This byte is unused and is read only to stay aligned.
                            input.readByte();
                            item.count2 = input.readByte();
                            item.name2 = input.readUTF();
                            item.price = input.readInt();
                            item.subType = input.readByte();
                            item.bound = input.readByte();
                            item.grade = input.readByte();
                            item.level3 = input.readByte() & 255;
                            item.slotType = input.readByte();
                            item.quality = input.readByte();
                            item.id2 = input.readInt();
                            item.extra = input.readByte();
                            item.attr1 = input.readShort();
                            item.attr2 = input.readShort();
                            item.attr3 = input.readShort();
                            item.attr4 = input.readShort();
                            item.attr5 = input.readShort();
                            item.attr6 = input.readShort();
                            item.attr7 = input.readShort();
                            item.attr8 = input.readShort();
                            item.attr9 = input.readShort();
                            item.attr10 = input.readShort();
                            item.attr11 = input.readShort();
                            item.attr12 = input.readShort();
                            item.attr13 = input.readShort();
                            item.attr14 = input.readShort();
                            item.durability = input.readShort();
                            item.maxDurability = input.readShort();
                            item.init();
                            if (item.durability < item.maxDurability) {
                                RepairScreen.this.equipList.addElement(item);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameMain.engineBridge.handlers.remove(String.valueOf(43));
            RepairScreen.this.state = 1;
        }
    }

    /**
     * Reply to one repair request. A non-zero status removes the finished item from the head of
     * selectedList. A zero status leaves the item queued and takes one from player.capacity, so
     * state 4 retries it until capacity reaches zero.
     */
    public class RepairResultReply implements NetReply {
        public RepairItem item;

        public RepairResultReply(RepairItem item) {
            this.item = item;
        }

        @Override
        public String getKey() {
            // 157 is the unsigned reading of the (byte) -99 packet id sent in state 4 (-99 + 256 =
            // 157).
            return String.valueOf(157);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            try {
                DataInputStream input = new app.io.PrefixedDataInput(stream);
                if (input.readByte() != 0) {
                    RepairScreen.this.selectedList.remove(0);
                    RepairScreen.this.equipList.remove(0);
                    System.out.println("【" + this.item.name2 + "】完成");
                } else {
                    RepairScreen.this.player.capacity = RepairScreen.this.player.capacity - 1;
                    System.out.println("修理了【" + this.item.name2 + "】");
                }

                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameMain.engineBridge.handlers.remove(String.valueOf(157));
            RepairScreen.this.state = 4;
            // Progress counts finished items, not requests. With totalCount 5 and 3 items still
            // queued, the label reads (2/5). A zero-status retry does not advance it.
            RepairScreen.this.doneCount = RepairScreen.this.totalCount - RepairScreen.this.selectedList.size();
            RepairScreen.this.busyLabel.setText(TextUtil.newBuilderFrom("修理中，请稍后...(").append(RepairScreen.this.doneCount).append("/").append(RepairScreen.this.totalCount).append(")").toString());
        }
    }

    /**
     * Item cell with a durability label drawn under it.
     */
    public class ItemInfoCell extends PropSlot {
        public RichText statLabel;

        public void setItem(RepairItem item) {
            // Shows durability against its maximum, for example 30 of 100.
            this.statLabel.setText(UiTextUtil.formatProgress(item.durability, item.maxDurability));
            PropView view = new PropView(item);
            view.setValue(true);
            this.propView = view;
        }

        public ItemInfoCell() {
            this.statLabel = new RichText(UiHelper.font16Plain, "-/-");
            this.statLabel.baseColor = 16777215;
            // The extra 20 pixels of height leave room for statLabel, which paint places at the
            // cell's bottom.
            this.setBounds(this.getLeft(), this.getTop(), this.width3, this.height3 + 20, 20);
        }

        @Override
        public void paint(BitmapGraphics g) {
            super.paint(g);
            this.statLabel.position(this.getMiddleX(), this.getBottom(), 33);
            this.statLabel.paint(g);
        }
    }

    public class CloseButton extends FrameButton {
        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            // The screen is removed before onFinish runs.
            ScreenManager.removeScreen(RepairScreen.this);
            if (RepairScreen.this.onFinish != null) {
                RepairScreen.this.onFinish.action();
            }
        }

        @Override
        public GameImage onUpdate() {
            return this.loadImage("word_close.png", 7);
        }
    }

    public class ConfirmRepairButton extends FrameButton {
        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // With nothing selected, the tip tells "nothing is damaged" apart from "nothing is
            // selected yet".
            if (RepairScreen.this.selectedList.isEmpty()) {
                if (RepairScreen.this.equipList.isEmpty()) {
                    TipManager.getInstance().showTip((Node) null, "没有需要修理的装备");
                } else {
                    TipManager.getInstance().showTip((Node) null, "请选择需要修理的装备");
                }
            } else {
                ScreenManager.pushScreen(this.new ConfirmRepairDialog());
            }

        }

        @Override
        public GameImage onUpdate() {
            return this.loadImage("word_confirm.png", 7);
        }

        public class ConfirmRepairDialog extends PanelScreen {
            @Override
            public void closeIcon() {
                ScreenManager.removeScreen(this);
            }

            @Override
            public void okIcon() {
                ScreenManager.removeScreen(this);
                RepairScreen.this.state = 4;
                // totalCount is taken once here, so the progress denominator stays fixed while
                // selectedList shrinks.
                RepairScreen.this.totalCount = RepairScreen.this.selectedList.size();
            }

            public ConfirmRepairDialog() {
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,3);
            }

            @Override
            public String getTitleY() {
                return "确定修理这些装备吗？";
            }
        }
    }

    public class OneKeyRepairButton extends FrameButton {
        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // This also opens when equipList is empty but selectedList is not, so a run can still
            // start after every piece has been queued by hand.
            if (!RepairScreen.this.selectedList.isEmpty() || !RepairScreen.this.equipList.isEmpty()) {
                ScreenManager.pushScreen(this.new OneKeyRepairDialog());
            } else {
                TipManager.getInstance().showTip((Node) null, "没有需要修理的装备");
            }

        }

        @Override
        public GameImage onUpdate() {
            return this.loadImage("word_onekey.png", 7);
        }

        public class OneKeyRepairDialog extends PanelScreen {
            @Override
            public void closeIcon() {
                ScreenManager.removeScreen(this);
            }

            @Override
            public void okIcon() {
                ScreenManager.removeScreen(this);

                // Appends every listed damaged item to the repair queue before starting state 4.
                for (int i = 0; i < RepairScreen.this.equipList.size(); ++i) {
                    RepairScreen.this.selectedList.addElement(RepairScreen.this.equipList.elementAt(i));
                }

                RepairScreen.this.state = 4;
                RepairScreen.this.totalCount = RepairScreen.this.selectedList.size();
            }

            public OneKeyRepairDialog() {
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,3);
            }

            @Override
            public String getTitleY() {
                return "确定修理所有装备吗？";
            }
        }
    }

    public class RepairContentPanel extends ItemPanel {
        public RepairSidePanels contentPanel;

        /**
         * Header bar showing the player's image next to the batch repair label.
         */
        public class BatchRepairBar extends ui.frame.Widget {
            public ui.frame.TransformedImageItem icon;
            public RichText batchLabel;

            public BatchRepairBar() {
                this.setBounds(this.posX, this.posY, 320, 40, this.anchor);
                this.icon = new ui.frame.TransformedImageItem(RepairScreen.this.player.image);
                this.batchLabel = new RichText(UiHelper.font28Plain, " ● 批量修理");
                this.batchLabel.baseColor = 16777215;
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.icon.position(this.getLeft(), this.getMiddleY(), 6);
                this.icon.paint(g);
                this.batchLabel.position(this.icon.getRight() + 8, this.icon.getMiddleY(), 6);
                this.batchLabel.paint(g);
            }
        }

        public class RepairSidePanels extends ui.frame.Widget {
            public RepairableListPanel repairPanel;
            public AddToRepairPanel addPanel;

            public RepairSidePanels() {
                // setBounds runs first because the panel sizes below are taken from width3 and
                // height3.
                this.setBounds(this.posX, this.posY, RepairContentPanel.this.width3 - 48, 360, this.anchor);
                // Each half is width3 / 2 - 8, which leaves 16 pixels between them. A width3 of
                // 432 gives two 208-pixel panels.
                this.repairPanel = new RepairableListPanel((this.width3 >> 1) - 8, this.height3);
                this.addPanel = new AddToRepairPanel((this.width3 >> 1) - 8, this.height3);
            }

            @Override
            public void paint(BitmapGraphics g) {
                // addPanel sits at the left edge and repairPanel at the right edge.
                this.addPanel.position(this.getLeft(), this.getTop(), 20);
                this.addPanel.paint(g);
                this.repairPanel.position(this.getRight(), this.getTop(), 24);
                this.repairPanel.paint(g);
            }

            @Override
            public void pointerDragged(int x, int y) {
                // Drags and releases go to both lists. Presses go only to the panel under the
                // pointer.
                this.repairPanel.list.pointerDragged(x, y);
                this.addPanel.list.pointerDragged(x, y);
            }

            @Override
            public void pointerPressed(int x, int y) {
                if (this.repairPanel.collideWish(x, y)) {
                    if (this.repairPanel.list.collideWish(x, y)) {
                        this.repairPanel.list.pointerPressed(x, y);
                    }
                } else if (this.addPanel.collideWish(x, y)) {
                    if (this.addPanel.list.collideWish(x, y)) {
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

        public RepairContentPanel() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 480, 3);
            this.contentPanel = new RepairSidePanels();
            this.sideButton = new BatchRepairBar();
            this.footerWidget = this.contentPanel;
            super.onBattleInfo(RepairScreen.this.new CloseButton());
            super.onBattleInfo(RepairScreen.this.new ConfirmRepairButton());
            super.onBattleInfo(RepairScreen.this.new OneKeyRepairButton());
        }
    }

    /**
     * Left panel holding the items queued for repair (selectedList). Tapping a cell moves its item
     * back to the right-hand list.
     */
    public class AddToRepairPanel extends ui.frame.Widget {
        public ui.frame.TransformedImageItem lineImage;
        public AddToRepairEntry list;
        public ui.frame.TransformedImageItem titleImage;
        public ui.frame.ShapeWidget background;

        public class AddToRepairEntry extends SelectableItemPanel {
            public AddToRepairEntry(int x, int y, int width, int height, int anchor) {
                super(x, y, width, height, anchor);
                this.columnGap = 8;
                this.rowGap = 4;
            }

            @Override
            public void onItemSelected(PropShellConnect connect) {
                SoundEffects.play((byte) 4, 1);
                if (connect.getProp() != null) {
                    // Vector.remove(Object) drops only the first equal element. The result is
                    // printed for tracing.
                    boolean removed = RepairScreen.this.selectedList.remove(connect.getProp());
                    RepairableListPanel repairPanel = RepairScreen.this.body.contentPanel.repairPanel;
                    RepairItem prop = (RepairItem) connect.getProp();
                    // A fresh cell is built for the other list, and then the tapped cell is
                    // removed from this one.
                    ItemInfoCell information = RepairScreen.this.new ItemInfoCell();
                    information.setItem(prop);
                    repairPanel.list.onBattleInfo(information);
                    ui.frame.Widget entry = (ui.frame.Widget) connect;
                    if (!this.children2.isEmpty()) {
                        this.children2.removeElement(entry);
                    }

                    System.out.println(connect.getProp().name2 + " " + removed);
                }

            }
        }

        public AddToRepairPanel(int width, int height) {
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
            this.background = new ui.frame.ShapeWidget(this.width3, this.height3, 637534208);
            // The list is 28 pixels shorter than the panel, leaving room for the title and line
            // image at the bottom.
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
            // The placeholder appears only after loading has finished. While loading, an empty
            // list stays blank under the loading label.
            if (this.list.isEmpty() && RepairScreen.this.loadingLabel == null) {
                g.setColor(10066329);
                g.setFont(UiHelper.font16Plain);
                g.drawString("添加需要修理的装备", this.list.getMiddleX(), this.list.getMiddleY() - (UiHelper.font16Plain.c >> 1), 17);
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
            if (this.list.collideWish(x, y)) {
                this.list.pointerPressed(x, y);
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            this.list.pointerReleased(x, y);
        }
    }

    /**
     * Right panel with the damaged items not yet queued. Tapping a cell adds its item to
     * selectedList and moves the cell to the left panel.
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
                    RepairScreen.this.selectedList.addElement(connect.getProp());
                    AddToRepairPanel addPanel = RepairScreen.this.body.contentPanel.addPanel;
                    RepairItem prop = (RepairItem) connect.getProp();
                    ItemInfoCell information = RepairScreen.this.new ItemInfoCell();
                    information.setItem(prop);
                    addPanel.list.onBattleInfo(information);
                    ui.frame.Widget entry = (ui.frame.Widget) connect;
                    if (!this.children2.isEmpty()) {
                        this.children2.removeElement(entry);
                    }

                    System.out.println(connect.getProp().name2);
                }

            }
        }

        public RepairableListPanel(int width, int height) {
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
            this.background = new ui.frame.ShapeWidget(this.width3, this.height3, 637534208);
            // Same layout as AddToRepairPanel. The list leaves 28 pixels at the bottom for the
            // title and line image.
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
            if (this.list.isEmpty() && RepairScreen.this.loadingLabel == null) {
                g.setColor(10066329);
                g.setFont(UiHelper.font16Plain);
                g.drawString("没有需要修理的装备", this.list.getMiddleX(), this.list.getMiddleY() - (UiHelper.font16Plain.c >> 1), 17);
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
            if (this.list.collideWish(x, y)) {
                this.list.pointerPressed(x, y);
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            this.list.pointerReleased(x, y);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Input is ignored while loading (loadingLabel set) and during a repair run (busy).
        if (this.loadingLabel == null) {
            if (!this.busy) {
                if (this.body.collideWish(x, y)) {
                    this.body.pointerPressed(x, y);
                    return;
                }
            }

        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        if (this.loadingLabel == null) {
            if (!this.busy) {
                this.body.pointerDragged(x, y);
            }

        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (this.loadingLabel == null) {
            if (!this.busy) {
                this.body.pointerReleased(x, y);
            }

        }
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        if (this.busy) {
            this.frameImage.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.frameImage.paint(graphics);
            this.busyLabel.position(this.frameImage.getMiddleX(), this.frameImage.getMiddleY(), 3);
            this.busyLabel.paint(graphics);
        } else {
            this.body.paint(graphics);
            if (this.loadingLabel != null) {
                this.loadingLabel.position(this.body.getMiddleX(), this.body.getMiddleY(), 3);
                this.loadingLabel.paint(graphics);
            }
        }

        // Loading and repair steps; each reply handler sets the next state
        switch (this.state) {
            case 0: {
                try {
                    // The handler is registered before the packet goes out, so the reply has a
                    // handler when it arrives.
                    NetReply reply = new RepairListReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new app.io.PrefixedDataOutput(stream);
                    out.writeUTF(BattleScene.gameData.playerName);
                    byte[] bytes = stream.toByteArray();
                    stream.close();
                    out.close();
                    GameMain.engineBridge.sendPacket((byte) 43, bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // -1 keeps the next frame from sending the request again. RepairListReply sets the
                // next state.
                this.state = -1;
                return;
            }
            case 1: {
                try {
                    NetReply reply = new RepairIdsReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    GameMain.engineBridge.sendCommand((byte) -128);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 2: {
                // State is cleared before sending, so the request goes out once. EquipListReply or
                // RepairItemMerger sets the next state.
                this.state = -1;
                if (this.idList.isEmpty()) {
                    try {
                        NetReply reply = new RepairItemMerger();
                        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                        GameMain.engineBridge.sendCommand((byte) 41);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Ids are taken from the front and removed after sending. Once idList is
                    // empty, the inventory request follows instead.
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
                // Clearing loadingLabel enables input and the empty-list placeholders.
                this.loadingLabel = null;
                RepairableListPanel panel = this.body.contentPanel.repairPanel;
                Vector items = this.equipList;

                for (int i = 0; i < items.size(); ++i) {
                    ItemInfoCell information = new ItemInfoCell();
                    information.setItem((RepairItem) items.elementAt(i));
                    panel.list.onBattleInfo(information);
                }

                for (int i = 0; i < this.equipList.size(); ++i) {
                    RepairItem item = (RepairItem) this.equipList.elementAt(i);
                }

                this.state = -1;
                return;
            }
            case 4: {
                // The run stops when the queue is empty or player.capacity reaches 0. Either way
                // the screen closes and onFinish runs.
                if (!this.selectedList.isEmpty() && this.player.capacity > 0) {
                    this.busy = true;
                    this.busyLabel.animating = true;
                    // Only the head of selectedList is sent. RepairResultReply decides whether it
                    // is removed.
                    RepairItem item = (RepairItem) this.selectedList.firstElement();
                    NetReply reply = new RepairResultReply(item);
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream out = new app.io.PrefixedDataOutput(stream);
                        out.writeInt(item.id2);
                        out.writeInt(RepairScreen.this.player.count);
                        byte[] bytes = stream.toByteArray();
                        out.close();
                        stream.close();
                        GameMain.engineBridge.sendPacket((byte) -99, bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Waits for RepairResultReply, which sets state 4 again for the next item.
                    this.state = -1;
                } else {
                    this.busy = false;
                    ScreenManager.removeScreen(this);
                    if (this.onFinish != null) {
                        this.onFinish.action();
                    }

                    TipManager.getInstance().showTip((Node) null, "修理完成");
                }

                return;
            }
            default:
                return;
        }

    }

    public RepairScreen(Unit player) {
        this.player = player;
        this.equipList = new Vector();
        this.idList = new Vector();
        this.selectedList = new Vector();
        this.frameImage = new ui.frame.TransformedImageItem(ImageCache.acquireImage("frame2.png", 36));
        this.busyLabel = new WaveText(UiHelper.font20Plain, "修理中，请稍后...", 16777215);
        // loadingLabel stays non-null from construction until state 3, which is what blocks input
        // during loading.
        this.loadingLabel = new WaveText(UiHelper.font20Plain, "加载中，请稍后...", 16777215);
        this.loadingLabel.animating = true;
        // body is built last, after the lists and player that its panels read.
        this.body = new RepairContentPanel();
    }

    @Override
    public void sortBuckets() {
        // body is null until the constructor's last step, so calls made before then are skipped.
        if (this.body != null) {
            this.body.onLoaded();
        }

    }
}
