package app.reward;

import HD.connect.EventConnect;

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
import netPack.NetReply;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

// 装备修理/加固界面：列出可用的修理道具，选择后弹出确认框并向服务器发送修理请求
public class RepairScreen extends Screen2 {
    public Unit item;
    public boolean isSpecial;
    public RepairLoader loader;
    public EventConnect onComplete;
    public RepairPanel panel;
    public LoadingAnimation overlay;
    
    public RepairScreen(final Unit item) {
        this.item = item;
        this.overlay = new LoadingAnimation();
        this.loader = new RepairLoader();
        // LoadTask filtering reads isSpecial, so it has to be set before the list reply is
        // handled.
        this.isSpecial = (item.mode == 25 && (item.cost == 70 || item.cost == 72));
    }
    
    @Override
    public void onPaint(final BitmapGraphics bitmapGraphics) {
        // The panel is assigned only by LoadTask.onLoaded. Until the load task reports loaded, the
        // overlay is drawn instead of the panel.
        if (this.overlay == null) {
            this.panel.paint(bitmapGraphics);
        } else {
            this.overlay.paint(bitmapGraphics);
        }
        // The overlay is cleared on the first frame after loading, so the panel first paints on
        // the next frame. An empty list closes this screen with a tip instead of showing an empty
        // grid.
        if (this.overlay != null && this.loader != null
                && this.loader.loadTask.loaded) {
            if (this.loader.items.isEmpty()) {
                ScreenManager.removeScreen(this);
                TipManager.getInstance().showTip((Object) null, "没有符合需求的装备");
            }
            this.overlay = null;
        }
    }
    
    @Override
    public void onPointerPressed(final int n, final int n2) {
        // While the overlay is up, the panel may still be null, so every pointer handler returns
        // early.
        if (this.overlay != null) {
            return;
        }
        if (this.panel.collideWish(n, n2)) {
            this.panel.pointerPressed(n, n2);
        }
    }
    
    @Override
    public void onPointerReleased(final int n, final int n2) {
        if (this.overlay != null) {
            return;
        }
        this.panel.pointerReleased(n, n2);
    }
    
    @Override
    public void sortBuckets() {
        // Null check because this can run before the item list reply has built the panel.
        if (this.panel != null) {
            this.panel.onLoaded();
        }
    }
    
    @Override
    public void onPointerDragged(final int n, final int n2) {
        if (this.overlay != null) {
            return;
        }
        this.panel.pointerDragged(n, n2);
    }
    
    /**
     * Popup body: close button, section title, item name label and the tool grid.
     */
    public class RepairPanel extends ItemPanel {
        
        public RepairPanel(final Unit unit, final Vector v) {
            super(368);
            super.setMainBox(new CloseButton());
            this.sideButton = new RepairToolInfo();
            super.onBattleInfo(new ItemInfoLabel(unit));
            this.footerWidget = new ItemListPanel(unit, v, this.width3 - 48,
                    240);
        }
        
        public class CloseButton extends FrameButton {
            
            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(RepairScreen.this);
            }
            
            @Override
            public GameImage getImage() {
                return super.loadImage("word_close.png", 7);
            }
            
        }
        
        /**
         * Shows the item name in its quality colour plus its max level. It is sized to the text.
         */
        public class ItemInfoLabel extends Widget {
            
            public RichText nameLabel;
            
            public ItemInfoLabel(final Unit unit) {
                this.nameLabel = new RichText(
                        UiHelper.font22Plain,
                        TextUtil.newBuilder((char) 164)
                                .append(
                                        ResourceHelper.getColorHexByQuality(
                                                unit.mode, unit.penalty))
                                .append(unit.label)
                                .append(" Lv.")
                                .append(unit.maxLevel).toString());
                this.nameLabel.baseColor = 16777215;
                super.setBounds(super.posX, super.posY, this.nameLabel.width,
                        this.nameLabel.height, super.anchor);
            }
            
            @Override
            public void paint(BitmapGraphics bitmapGraphics) {
                this.nameLabel.position(super.getMiddleX(),
                        super.getMiddleY(), 3);
                this.nameLabel.paint(bitmapGraphics);
            }
            
        }
        
        /**
         * Section header: pin icon, title, and a grey hint after the title.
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
                super.setBounds(super.posX, super.posY, 200,
                        this.titleLabel.height, super.anchor);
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
         * Holds the scrolling grid of tools. The owner is kept to hand to the confirm panel.
         */
        public class ItemListPanel extends Widget {
            
            public ItemScrollList scrollList;
            
            public Unit owner;
            
            public ItemListPanel(final Unit owner, final Vector vector,
                    final int n, final int n2) {
                super.setBounds(super.posX, super.posY, n, n2, super.anchor);
                this.owner = owner;
                this.scrollList = new ItemScrollList(this.width3 - 28,
                        this.height3);
                // Every element must be a UnitData, because the cast is unchecked.
                for (int i = 0; i < vector.size(); ++i) {
                    this.scrollList.onBattleInfo(new ItemSlot(
                            (UnitData) vector.elementAt(i)));
                }
            }
            
            /**
             * Grid of tool slots. It tracks the pressed slot and turns a clean tap into a confirm
             * panel.
             */
            public class ItemScrollList extends GridScrollPanel {
                
                public ProgressBar tooltip;
                public ItemSlot selectedButton;
                
                public ItemScrollList(final int n, final int n2) {
                    super(n, n2);
                    super.columnGap = 8;
                    super.rowGap = 24;
                    this.tooltip = new ProgressBar(this.height3 - 24);
                }
                
                @Override
                public void paint(final BitmapGraphics bitmapGraphics) {
                    super.paint(bitmapGraphics);
                    if (!this.okIcon()) {
                        this.tooltip.position(super.getRight(),
                                super.getMiddleY(), 3);
                        this.tooltip.layout(
                                super.getTop(),
                                super.sortBuckets().getTop(),
                                super.closeIcon(),
                                super.height3, super.onUpdate());
                        this.tooltip.paint(bitmapGraphics);
                    }
                }
                
                @Override
                public void pointerDragged(final int n, final int n2) {
                    super.pointerDragged(n, n2);
                    // 拖动超过阈值时取消当前按下的道具
                    if (super.isBeyondDragThreshold(n2)) {
                        if (this.selectedButton != null) {
                            this.selectedButton.pressed = false;
                            this.selectedButton = null;
                        }
                    }
                    if (super.dragging) {
                        this.tooltip.start();
                    }
                }
                
                @Override
                public void pointerPressed(final int n, final int n2) {
                    super.pointerPressed(n, n2);
                    if (super.dragging) {
                        // A slot is selected only when the base class reports dragging after the
                        // press. The selection is dropped once a drag passes the threshold.
                        this.selectedButton = (ItemSlot) super.getItemAt(n, n2);
                        if (this.selectedButton != null) {
                            this.selectedButton.pressed = true;
                        }
                    }
                }
                
                @Override
                public void pointerReleased(final int n, final int n2) {
                    super.pointerReleased(n, n2);
                    // Opens the confirm panel only if the same slot is still pressed and the
                    // release lands inside it. Owner goes in as item, and the slot's prop as
                    // target.
                    if (this.selectedButton != null
                            && this.selectedButton.pressed
                            && this.selectedButton.collideWish(n, n2)) {
                        SoundEffects.play((byte) 4, 1);
                        this.selectedButton.pressed = false;
                        final RepairConfirmPanel selectedButton = new RepairConfirmPanel(
                                ItemListPanel.this.owner,
                                this.selectedButton.icon2.prop);
                        ScreenManager.pushScreen(selectedButton);
                        // Cleared so a later release without a new press does nothing.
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
            public void pointerDragged(final int n, final int n2) {
                this.scrollList.pointerDragged(n, n2);
            }
            
            @Override
            public void pointerPressed(final int n, final int n2) {
                if (this.scrollList.collideWish(n, n2)) {
                    this.scrollList.pointerPressed(n, n2);
                }
            }
            
            @Override
            public void pointerReleased(final int n, final int n2) {
                this.scrollList.pointerReleased(n, n2);
            }
            
        }
    }
    
    public class ItemSlot extends SelectableItem {
        
        public RichText label;
        public PropCell icon2;
        
        /**
         * One grid cell: the tool's icon with its damage/healing figure underneath.
         */
        public ItemSlot(final UnitData unitData) {
            this.icon2 = new PropCell();
            this.icon2.bindProp(unitData);
            // The text is built once from damage and healing, so it does not follow later changes
            // to that data.
            this.label = new RichText(UiHelper.font16Plain,
                    UiTextUtil.formatProgress(unitData.damage,
                            unitData.healing));
            this.label.baseColor = 16777215;
            // The extra 24 pixels of height hold the text drawn 8 pixels below the icon.
            super.setBounds2(super.posX, super.posY, this.icon2.width3,
                    this.icon2.height3 + 24, super.anchor);
        }
        
        @Override
        public void onLoaded() {
            this.icon2.onLoaded();
        }
        
        @Override
        public void paint(final BitmapGraphics bitmapGraphics) {
            this.icon2.position(super.getMiddleX(), super.getTop(), 17);
            this.icon2.paint(bitmapGraphics);
            this.label.position(this.icon2.getMiddleX(),
                    this.icon2.getBottom() + 8, 17);
            this.label.paint(bitmapGraphics);
        }
        
    }
    
    /**
     * Confirmation popup pushed on top of the repair screen, with detail, confirm and cancel
     * buttons.
     */
    public class RepairConfirmPanel extends Screen2 {
        
        public Unit target;
        public ShapeWidget durabilityBar;
        public Divider background;
        public RichText infoLabel;
        public ActionButton[] buttons;
        public Unit item;
        
        public RepairConfirmPanel(final Unit item, final Unit target) {
            this.item = item;
            this.target = target;
            this.background = new Divider(168);
            this.buttons = new ActionButton[] { new DetailButton(),
                    new ConfirmButton(), new CancelButton() };
            final StringBuffer sb = new StringBuffer();
            // Special mode uses reinforcement wording with a cost-specific line. Otherwise it asks
            // about repair and may add a hint about the other tool.
            if (RepairScreen.this.isSpecial) {
                sb.append("是否使用[");
                // Each (char) 164 is followed by a six-digit colour, and the text after it uses
                // that colour until the next marker.
                sb.append((char) 164);
                sb.append(ResourceHelper.getColorHexByQuality(item.mode,
                        item.penalty));
                TextUtil.appendAll(sb, item.label, (char) 164, "ffffff",
                        "]加固装备[");
                sb.append((char) 164);
                sb.append(ResourceHelper.getColorHexByQuality(target.mode,
                        target.penalty));
                TextUtil.appendAll(sb, target.label, (char) 164,
                        "ffffff", "]？$");
                sb.append((char) 164);
                sb.append(ResourceHelper.getColorHexByQuality(item.mode,
                        item.penalty));
                sb.append(item.label);
                // Reached only when isSpecial is true, so the cost here is always 70 or 72. The
                // unit passed in is RepairScreen.item, through ItemListPanel.owner.
                switch (item.cost) {
                case 70:
                    sb.append((char) 164);
                    sb.append(ResourceHelper.getColorHexByQuality(
                            target.mode, target.penalty));
                    TextUtil.appendAll(sb, target.label, (char) 164,
                            "ffffff", "]");
                    sb.append((char) 164);
                    sb.append("ffff00");
                    sb.append("50点耐久值上限");
                    sb.append((char) 164);
                    sb.append("ffffff");
                    break;
                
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
                sb.append("是否使用[");
                sb.append((char) 164);
                sb.append(ResourceHelper.getColorHexByQuality(item.mode,
                        item.penalty));
                TextUtil.appendAll(sb, item.label, (char) 164, "ffffff",
                        "]来修理[");
                sb.append((char) 164);
                sb.append(ResourceHelper.getColorHexByQuality(target.mode,
                        target.penalty));
                TextUtil.appendAll(sb, target.label, (char) 164,
                        "ffffff", "]？");
                // The hint is skipped when the chosen tool's label already equals the name it
                // advertises. The match is on the exact label string.
                if (!item.label.equals("黄金扳手")) {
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
            // Wraps at 14/16 of the background width. The backdrop behind it is the text height
            // plus 24.
            this.infoLabel = new RichText(UiHelper.font22Plain,
                    sb.toString(),
                    this.background.width * 14 / 16, 4);
            this.infoLabel.baseColor = 16777215;
            this.durabilityBar = new ShapeWidget(this.background.width,
                    this.infoLabel.height + 24, -452984832);
        }
        
        public class DetailButton extends FrameButton {
            
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Inspects the target by its count field, the same value sent first in the repair
                // packet.
                final ItemInfoInspectRequest itemInfoInspectRequest = new ItemInfoInspectRequest(
                        RepairConfirmPanel.this.target.count);
                final ItemInfoScreen game2UiScreen = new ItemInfoScreen(
                        itemInfoInspectRequest);
                ScreenManager.pushScreen(game2UiScreen);
            }
            
            @Override
            public GameImage getImage() {
                return super.loadImage("word_detailed.png", 7);
            }
            
        }
        
        public class ConfirmButton extends FrameButton {
            
            @Override
            public void action() {
                ScreenManager.pushScreen(null);
                SoundEffects.play((byte) 4, 1);
                UiHelper.showLoading();
                final NetReply reply = new RepairResultListener();
                // The reply handler is registered before the packet is sent, so a fast reply finds
                // it. It is removed again at the end of readData.
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                try {
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    final PrefixedDataOutput bbyteOut = new PrefixedDataOutput(
                            byteArrayOutputStream);
                    // Two ints go out in this order: target.count, then item.count. The receiving
                    // side must read them the same way.
                    bbyteOut.writeInt(RepairConfirmPanel.this.target.count);
                    bbyteOut.writeInt(RepairConfirmPanel.this.item.count);
                    final byte[] buf = byteArrayOutputStream.toByteArray();
                    bbyteOut.close();
                    byteArrayOutputStream.close();
                    GameMain.engineBridge.sendPacket((byte) -99, buf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public GameImage getImage() {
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
            public GameImage getImage() {
                return super.loadImage("word_cancel.png", 7);
            }
            
        }
        
        /**
         * One-shot reply handler keyed "157", matching the key used for removal below.
         */
        public class RepairResultListener implements NetReply {
            
            @Override
            public String getKey() {
                return String.valueOf(157);
            }
            
            @Override
            public void readData(final ByteArrayInputStream byteArrayInputStream) {
                // Loading is closed before parsing, so it goes away on every result, including a
                // read failure.
                UiHelper.closeLoading();
                try {
                    final PrefixedDataInput bbyteIn = new PrefixedDataInput(
                            byteArrayInputStream);
                    
                    // 0 表示修理成功，其余为错误码
                    byte b = bbyteIn.readByte();
                    switch (b) {
                    case 0: {
                        SoundEffects.play((byte) 10, 1);
                        // On success, the whole repair screen is removed first, then onComplete
                        // runs if it is set.
                        ScreenManager.removeScreen(RepairScreen.this);
                        if (RepairScreen.this.onComplete != null) {
                            RepairScreen.this.onComplete.action();
                        }
                        break;
                    }
                    // Error codes only show a tip. The repair screen stays open so another tool
                    // can be chosen.
                    case 1: {
                        TipManager.getInstance().showTip((Object) null, "物品键值错误");
                        break;
                    }
                    case 2: {
                        TipManager.getInstance().showTip((Object) null, "道具不存在");
                        break;
                    }
                    case 3: {
                        TipManager.getInstance().showTip((Object) null, "该物品不是装备");
                        break;
                    }
                    case 4: {
                        TipManager.getInstance().showTip((Object) null, "耐久已达上限");
                        break;
                    }
                    // Any nonzero code other than 1 to 4 falls back to a generic failure tip.
                    default: {
                        TipManager.getInstance().showTip((Object) null, "修理失败");
                        break;
                    }
                    }
                    bbyteIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the handler is dropped even when reading throws.
                // The next confirm registers a fresh one.
                GameMain.engineBridge.handlers.remove(String.valueOf(157));
            }
            
        }
        
        @Override
        public void onPaint(final BitmapGraphics bitmapGraphics) {
            this.background.position(GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight >> 1, 3);
            this.background.paint(bitmapGraphics);
            for (int i = 0; i < this.buttons.length; ++i) {
                // Each button is centred in a 96-pixel slot, and the row is centred on the
                // background. With 3 buttons and middleX 400, the start is 400 - 144 + 48 = 304,
                // giving centres 304, 400 and 496.
                this.buttons[i].position(
                        i * 96
                                + (this.background.getMiddleX()
                                        - (this.buttons.length * 96 >> 1) + 48),
                        this.background.getBottom() - 8,
                        33);
                this.buttons[i].paint(bitmapGraphics);
            }
            // The buttons are positioned above in this same method, so getButtonsTop sees this
            // frame's button positions. Keep that order.
            this.durabilityBar.position(this.background.getMiddleX(),
                    this.getButtonsTop(), 3);
            this.durabilityBar.paint(bitmapGraphics);
            // The left margin is 1/16 of the width, and the text wraps at 14/16. With a width of
            // 560 that is 35 + 490, leaving 35 pixels on the right.
            this.infoLabel.position(this.background.getLeft()
                    + (this.background.width >> 4), this.getButtonsTop() + 8,
                    6);
            this.infoLabel.paint(bitmapGraphics);
        }
        
        @Override
        public void onPointerPressed(final int n, final int n2) {
            for (int i = 0; i < this.buttons.length; ++i) {
                // Only the first button under the pointer is pushed.
                if (this.buttons[i].collideWish(n, n2)) {
                    this.buttons[i].push(true);
                    break;
                }
            }
        }
        
        @Override
        public void onPointerReleased(final int n, final int n2) {
            for (int i = 0; i < this.buttons.length; ++i) {
                if (this.buttons[i].collideWish(n, n2)) {
                    this.buttons[i].action();
                }
                // Every button is released, hit or not, so none stays drawn as pushed.
                this.buttons[i].push(false);
            }
        }
        
        // 背景顶部与按钮顶部之间的中线
        public int getButtonsTop() {
            // Midpoint between the background top and the button tops. With a top of 100 and
            // buttons at 260, this gives 100 + (160 >> 1) = 180. Subtraction binds tighter than
            // >>, so the difference is what gets halved.
            return this.background.getTop()
                    + (this.buttons[0].getTop() - this.background.getTop() >> 1);
        }
        
        @Override
        public void sortBuckets() {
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
     * Requests the item list on construction. Results are filtered into items once the reply
     * arrives.
     */
    public class RepairLoader {
        
        
        public Vector items;
        public LoadTask loadTask;
        
        public RepairLoader() {
            this.items = new Vector();
            this.loadTask = new LoadTask();
            // The reply is registered before the command is sent. If sending throws, the error is
            // only printed; nothing here retries.
            GameMain.engineBridge.registerReply(this.loadTask);
            try {
                GameMain.engineBridge.sendCommand((byte) 41);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Builds the tool list from bucket 5 of the item list reply, then creates and centres the
         * panel.
         */
        public class LoadTask extends ItemListReply {
            
            @Override
            public void onLoaded() {
                final Vector<Unit> buckets = this.buckets[5];
                // 筛选类型为 7 的道具：非加固模式下要求 damage < healing，并排除两者同为 10000 的道具
                for (int i = 0; i < buckets.size(); ++i) {
                    final Unit item = buckets.elementAt(i);
                    if (item.mode == 7) {
                        final UnitData itemData = (UnitData) item;
                        if (RepairScreen.this.isSpecial
                                || itemData.damage < itemData.healing) {
                            // The equality check only matters in special mode; otherwise damage <
                            // healing already rules out equal values. So even in special mode, an
                            // entry whose damage and healing are both 10000 never reaches the
                            // list.
                            if (itemData.healing == 10000) {
                                if (itemData.damage == itemData.healing) {
                                    continue;
                                }
                            }
                            RepairLoader.this.items.addElement(itemData);
                        }
                    }
                }
                RepairScreen.this.panel = RepairScreen.this.new RepairPanel(
                        RepairScreen.this.item,
                        RepairLoader.this.items);
                RepairScreen.this.panel.position(GameCanvas.screenWidth
                        >> 1, GameCanvas.screenHeight >> 1,
                        3);
            }
            
        }
        
    }
    
}
