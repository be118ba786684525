/*
 * Drives the spirit-attachment screen, where the player can attach a mercenary as a spirit,
 * enhance its attributes, equip traits in slots and unlock or level up the feature. Each user
 * action sends a one-byte sub-command, or a packet that starts with one, on byte channel -113.
 * ReplyHandler reads the answer and either rebuilds all panels or opens the next confirmation
 * dialog. Most successful actions end by calling ReplyHandler.onLoaded, which asks for the full
 * state again (sub-command 0), so every panel is refilled from that one reply. The shared flags
 * dimmed (attribute-enhance mode) and unlockPanel (a modal locked-feature overlay) decide which
 * widgets get pointer input.
 */
package app.career.ui;

import HD.connect.EventConnect;
import HD.connect.JObjectEventConnect;
import HD.connect.MercenaryRuleConnect;
import HD.screen.connect.Screen;

import app.loading.GameMain;
import app.character.ui.ItemDetailPanel;
import app.character.ui.ItemInfoPanel;
import app.game.DelayedCallback;
import app.game.ScaledView;
import app.game.ThreadGuard;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.prop.ui.ButtonTray;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.reward.InsufficientFundsScreen;
import app.resources.ResourceHelper;
import app.screen.MercenaryScreen;
import app.screen.PanelScreen;
import app.ui.widget.PlayerCard;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.net.reply.BattleSetupReply;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.SkillInfo;
import game.ui.TextDocument;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.GridScrollPanel;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.status.widget.ToggleButton;
import ui.button.state.SwitchButton;
import ui.widget.MoneyLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

/**
 * Top-level screen widget that owns the spirit panel on the left, the attribute panel on the
 * right, a menu tray and an optional unlock overlay, and routes paint and pointer events to them
 * according to the dimmed and unlockPanel state.
 */
public class SpiritScreen extends Widget implements Screen {

    /**
     * The ReplyHandler is built before the first request is sent, because its constructor puts it
     * into the engine handler map. A reply that came back first would find no handler. The first
     * request is sub-command 99, and case 99 in readData decides between loading data and showing
     * the unlock overlay.
     */
    public SpiritScreen(RuneMenu menu, int x, int y, int width, int height, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.background = this.loadImage("screen_title_appendage_larger.png", 5);
        this.spiritPanel = new SpiritPanel();
        this.attributePanel = new AttributePanel();
        this.menuBar = new ButtonTray();
        this.menuBar.addButton(new ExplainButton());
        this.replyHandler = new ReplyHandler();
        UiHelper.showLoading();

        try {
            GameMain.engineBridge.sendByteValue((byte) -113, (byte) 99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 伙伴详细信息填充
     *
     * @param screen 附灵信息窗口
     * @param stats 附灵信息
     */
    public static void fillSpiritInfo(SpiritScreen screen, PlayerStats stats) {
        // Called from reply sub-command 0 when a spirit is attached. resetRows runs first, so the
        // rows and the gauge are fresh objects before the stats are written into them. That call
        // also clears spirit, which is then set again here so the detail panel draws both the
        // attach and detach buttons.
        SpiritPanel.SpiritDetailPanel detail = screen.spiritPanel.detail;
        // 重置列表
        detail.resetRows();
        // 设置附灵数据
        detail.spirit = stats;
        // The gauge is the ScaledView that resetRows just recreated, so the new stats go into the
        // new view and not into a discarded one.
        detail.gauge.content.setData(stats);
        // 基础信息
        detail.attrRows[0].setLabel(TextUtil.newBuilderFrom("名称：").append(stats.name).toString(), 16777215);
        detail.attrRows[1].setLabel(TextUtil.newBuilderFrom("等级：").append(stats.count).toString(), 16777215);
        // 属性信息
        AttributePanel.AttributeListPanel attrList = screen.attributePanel.attrList;
        // Each attribute row's total comes from PlayerStats in a fixed index order, 0 through 17,
        // and the row's visible name comes from attrNames at the same index. Reordering either
        // list moves values under different names.
        attrList.rows[0].total = stats.getDefense();
        attrList.rows[1].total = stats.getAccuracy();
        AttributePanel.AttributeListPanel.AttributeRow[] rows = attrList.rows;
        rows[2].total = stats.strength;
        rows[3].total = stats.vitality;
        rows[4].total = stats.agility;
        rows[5].total = stats.intellect;
        rows[6].total = stats.hpBonus;
        rows[7].total = stats.mpBonus;
        rows[8].total = stats.fireRes;
        rows[9].total = stats.waterRes;
        rows[10].total = stats.windRes;
        rows[11].total = stats.earthRes;
        rows[12].total = stats.holyRes;
        rows[13].total = stats.darkRes;
        rows[14].total = stats.poisonRes;
        rows[15].total = stats.stunRes;
        rows[16].total = stats.dexterity;
        rows[17].total = stats.wisdom;
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        // Paint order is also stacking order: background, spirit panel, attribute panel, menu
        // tray, then the unlock overlay on top and the enhance-mode shading last.
        graphics.drawImageAnchored(this.background, this.getLeft() + 128, this.getTop() + 54, 3);
        this.spiritPanel.position(this.getLeft() + 8, this.getTop() + 112, 20);
        this.spiritPanel.paint(graphics);
        this.attributePanel.position(this.getRight() - 8, this.getTop() + 112, 24);
        this.attributePanel.paint(graphics);
        this.menuBar.position(this.getRight() - 16, this.getTop() + 96, 40);
        this.menuBar.paint(graphics);
        // A non-null unlockPanel means the feature is still locked. It is drawn over the panels
        // and, in the pointer handlers, takes all input.
        Widget panel = this.unlockPanel;
        if(panel != null) {
            panel.position(this.getMiddleX(), this.getTop() + 96, 17);
            this.unlockPanel.paint(graphics);
        }

        // In enhance mode, four rectangles cover the screen area outside the attribute panel, so
        // only the attribute rows and their plus buttons stay clear.
        if(this.dimmed) {
            graphics.paint.setColor(-1090519040);
            graphics.fillRect(0, 0, this.attributePanel.getRight(), this.attributePanel.getTop());
            graphics.fillRect(this.attributePanel.getLeft(), this.attributePanel.getBottom(), GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.fillRect(0, this.attributePanel.getTop(), this.attributePanel.getLeft(), GameCanvas.screenHeight);
            graphics.fillRect(this.attributePanel.getRight(), 0, GameCanvas.screenWidth, this.attributePanel.getBottom());
            graphics.paint.setColor(-1);
        }

    }

    @Override
    public void pointerPressed(int x, int y) {
        // The unlock overlay is modal: while it exists, no other widget on this screen receives
        // presses.
        SpiritSlotPanel panel = this.unlockPanel;
        if(panel != null) {
            panel.pointerPressed(x, y);
        } else {
            // Outside enhance mode, the detail buttons, the trait slots and the menu tray get the
            // press. In enhance mode they are skipped, and a press outside the attribute panel is
            // only remembered so the release can end the mode.
            if(!this.dimmed) {
                // 非编辑状态
                SpiritPanel spirit = this.spiritPanel;
                spirit.detail.pointerPressed(x, y);
                spirit.traitList.pointerPressed(x, y);
                this.menuBar.pointerPressed(x, y);
            } else if(!this.attributePanel.contains(x, y)) {
                // pressStarted makes leaving enhance mode need both a press and a release outside
                // the attribute panel. A press inside that is dragged out does not exit.
                this.pressStarted = true;
            }

            // The attribute list gets every press outside the overlay in both modes, because its
            // enhance button is what enters and confirms enhance mode.
            this.attributePanel.attrList.pointerPressed(x, y);
        }

    }

    @Override
    public void pointerReleased(int x, int y) {
        SpiritSlotPanel panel = this.unlockPanel;
        if(panel != null) {
            panel.pointerReleased(x, y);
        } else {
            if(!this.dimmed) {
                SpiritPanel spirit = this.spiritPanel;
                spirit.detail.pointerReleased(x, y);
                spirit.traitList.pointerReleased(x, y);
                this.menuBar.pointerReleased(x, y);
            } else if(this.pressStarted && !this.attributePanel.contains(x, y)) {
                this.dimmed = false;
                this.attributePanel.attrList.resetValues();
            }

            this.attributePanel.attrList.pointerReleased(x, y);
            // Cleared on every release, so a later tap needs a fresh press outside the panel.
            this.pressStarted = false;
        }

    }

    /**
     * 重置面板
     *
     * @param screen 附灵信息面板
     */
    public static void resetPanels(SpiritScreen screen) {
        // Called from reply sub-command 0 when no spirit is attached. It rebuilds the detail rows
        // and trait slots from the ids stored by that same reply, and zeroes the attribute totals.
        SpiritPanel panel = screen.spiritPanel;
        // 重置详情列表
        panel.detail.resetRows();
        // 重置特性栏
        SpiritPanel.TraitListPanel traitList = panel.traitList;
        SpiritPanel.TraitListPanel.TraitSlot[] slots = new SpiritPanel.TraitListPanel.TraitSlot[traitList.traitIds.length];
        traitList.slots = slots;

        for(int i = 0; i < traitList.slots.length; ++i) {
            traitList.slots[i] = traitList.new TraitSlot();
            // Positive ids (slots holding a trait) are bound as 0 and show the unlocked text,
            // while -1 and 0 keep their own meaning. For example, ids {15, 0, -1} bind as 0, 0,
            // -1.
            traitList.slots[i].bindTrait(traitList.traitIds[i] > 0 ? 0 : traitList.traitIds[i]);
        }

        AttributePanel.AttributeListPanel attrList = screen.attributePanel.attrList;

        // With total at 0, each row's limit label paints as "-/-".
        for(int i = 0; i < attrList.rows.length; ++i) {
            attrList.rows[i].total = 0;
        }

    }

    @Override
    public void onLoaded() {
        // Removes the handler entry that ReplyHandler's constructor added under key 143. Replies
        // under that key no longer reach this screen after this call.
        GameMain.engineBridge.handlers.remove(String.valueOf(143));
    }

    @Override
    public boolean finish() {
        // Always returns true. The shown code adds no extra check before the screen can close.
        return true;
    }

    /**
     * Right-hand container that only positions its attribute list at its own corner and forwards
     * paint and pointer calls to it.
     */
    public class AttributePanel extends Widget {
        public AttributeListPanel attrList;

        @Override
        public void paint(BitmapGraphics graphics) {
            this.attrList.position(this.getLeft(), this.getTop(), 20);
            this.attrList.paint(graphics);
        }

        @Override
        public void pointerPressed(int x, int y) {
            this.attrList.pointerPressed(x, y);
        }

        @Override
        public void pointerReleased(int x, int y) {
            this.attrList.pointerReleased(x, y);
        }

        public AttributePanel() {
            // Runs during construction, so posX, posY and anchor are still the Widget defaults
            // here. The real place is set by the outer paint through position().
            this.setBounds(this.posX, this.posY, 560, 340, this.anchor);
            this.attrList = new AttributeListPanel();
        }

        /**
         * Grid of 18 attribute rows with a header, plus the enhance button that switches the
         * screen into and out of enhance mode and sends the points added in that mode.
         */
        public class AttributeListPanel extends SelectableItem {
            public final String[] attrNames = new String[]{"生命", "魔力", "攻击", "防御", "魔攻", "魔防", "命中", "回避", "格挡", "反击", "迅捷", "专注", "冥想", "强运", "统率", "连携", "暴击", "绝闪"};
            public TransformedImageItem divider;
            public EnhanceButton enhanceButton;
            public ShapeWidget frame;
            public MoneyLabel effect;
            /**
             * Cost of one added point, set by reply sub-command 0. totalCost multiplies it by the
             * points added across all rows.
             */
            public int costPerPoint;
            public AttributeRow[] rows;
            public RichText title;

            @Override
            public void paint(BitmapGraphics graphics) {
                this.frame.position(this.getLeft(), this.getTop(), 20);
                this.frame.paint(graphics);
                // While points are pending, the cost label replaces the header title.
                int cost = this.totalCost();
                if(cost > 0) {
                    this.effect.setValue(cost);
                    this.effect.position(this.frame.getLeft() + 16, this.frame.getTop() + 24, 6);
                    this.effect.paint(graphics);
                } else {
                    this.title.position(this.frame.getLeft() + 16, this.frame.getTop() + 16, 20);
                    this.title.paint(graphics);
                }

                this.divider.position(this.frame.getLeft() + 8, this.title.getBottom() + 4, 20);
                this.divider.paint(graphics);

                for(int i = 0; i < this.rows.length; ++i) {
                    // Integer division puts rows 0–8 in the left column and rows 9–17 in a column
                    // 280 pixels to the right. The vertical place comes from TextUtil.cyclicOffset
                    // with a period of 9 and a step of 32 from 40 pixels below the top.
                    int rowX = this.getLeft() + i / 9 * 280;
                    int rowY = TextUtil.cyclicOffset(i, 9, 32, this.getTop() + 40);
                    this.rows[i].position(rowX, rowY, 20);
                    this.rows[i].paint(graphics);
                }

                this.enhanceButton.position(this.frame.getRight() - 16, this.frame.getTop() + 4, 24);
                this.enhanceButton.paint(graphics);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Rows react to the pointer only in enhance mode, so plus buttons cannot be hit
                // otherwise.
                if(SpiritScreen.this.dimmed) {
                    for(int i = 0; i < this.rows.length; ++i) {
                        this.rows[i].pointerPressed(x, y);
                    }
                }

                if(this.enhanceButton.contains(x, y)) {
                    this.enhanceButton.pressed = true;
                }

            }

            @Override
            public void pointerReleased(int x, int y) {
                if(SpiritScreen.this.dimmed) {
                    for(int i = 0; i < this.rows.length; ++i) {
                        this.rows[i].pointerReleased(x, y);
                    }
                }

                EnhanceButton button = this.enhanceButton;
                // A click counts only when the same button was pressed and the release stays
                // inside it. pressed is cleared afterward in every case.
                if(button.pressed && button.contains(x, y)) {
                    this.enhanceButton.action();
                }

                this.enhanceButton.pressed = false;
            }

            /**
             * Sums added × costPerPoint over all rows. For example, added values 2 and 3 at
             * costPerPoint 50 give 250. Rows with nothing added add 0.
             */
            public final int totalCost() {
                int total = 0;

                for(int i = 0; i < this.rows.length; ++i) {
                    total += this.rows[i].added * this.costPerPoint;
                }

                return total;
            }

            public void resetValues() {
                // The label is refreshed from the current dimmed flag before the pending points
                // are cleared. Callers toggle or clear dimmed first if the label should read "强化".
                this.enhanceButton.refreshLabel();

                for(int i = 0; i < this.rows.length; ++i) {
                    this.rows[i].added = 0;
                }
            }

            public AttributeListPanel() {
                // The frame is built from this list's own width and height just set by setBounds,
                // so the two stay the same size.
                this.setBounds(this.posX, this.posY, AttributePanel.this.width3, 328, this.anchor);
                this.frame = new ShapeWidget(this.width3, this.height3, -1090519040);
                this.title = new RichText(UiHelper.font16Style3, "● 附灵属性");
                this.title.baseColor = 16777215;
                this.divider = new TransformedImageItem(this.loadImage("line7.png", 5));
                this.rows = new AttributeRow[18];

                for(int i = 0; i < this.rows.length; ++i) {
                    this.rows[i] = new AttributeRow(this.attrNames[i]);
                    // Odd-indexed rows get a background strip, which gives the grid alternating
                    // row shading.
                    if(i % 2 != 0) {
                        AttributeRow row = this.rows[i];
                        row.highlight = new ShapeWidget(row.width3, row.height3, 1275604564);
                    }
                }

                this.enhanceButton = new EnhanceButton();
                this.effect = new MoneyLabel(0);
            }

            /**
             * One attribute line: its name, current value as a percentage with any pending points,
             * a current/total label, and a plus button that adds pending points in enhance mode.
             */
            public class AttributeRow extends SelectableItem {
                /**
                 * Total value for this attribute from the attached spirit's stats. 0 when no
                 * spirit is attached.
                 */
                public int total;
                public ShapeWidget highlight;
                public TransformedImageItem plusButton;
                /**
                 * Points added in this enhance session and not yet sent. They are bounded so
                 * current + added never passes limit.
                 */
                public short added;
                /**
                 * Cap shared by all rows, from reply sub-command 0.
                 */
                public int limit;
                public RichText valueLabel;
                public RichText nameLabel;
                public RichText limitLabel;
                /**
                 * Current value, painted with a percent sign and used as a percentage of total in
                 * the limit label.
                 */
                public int current;

                /**
                 * 判断是否可增加属性值
                 *
                 * @return 可增加为true，否则为false
                 */
                public final boolean canAddPoint() {
                    // A row whose current value has reached the limit can take no more points and
                    // shows no plus button.
                    return this.current < this.limit;
                }

                @Override
                public void paint(BitmapGraphics graphics) {
                    ShapeWidget frame = this.highlight;
                    if(frame != null) {
                        frame.position(this.getMiddleX(), this.getMiddleY(), 3);
                        this.highlight.paint(graphics);
                    }

                    // 属性名称
                    this.nameLabel.position(this.getLeft() + 8, this.getMiddleY(), 6);
                    this.nameLabel.paint(graphics);
                    // 属性值
                    StringBuffer valueText;
                    // A row with zero current, zero total and no positive limit paints only its
                    // name and whatever its labels last held.
                    if(this.current != 0 || this.total != 0 || this.limit > 0) {
                        valueText = TextUtil.newStringBuffer("¤FFFFFF");
                        // With current 8 and added 2, the value text reads "[8+2%]" with color
                        // markers between the parts. When added is 0, the "+" part is left out.
                        TextUtil.appendIntToBuffer(TextUtil.newBuilderFrom("[¤FFFF00"), this.current, valueText);
                        if(this.added > 0) {
                            TextUtil.appendIntToBuffer(TextUtil.newBuilderFrom("¤00FF00+"), this.added, valueText);
                        }

                        valueText = valueText.append("¤FFFF00%").append("¤FFFFFF]");
                        this.valueLabel.setText(valueText.toString());
                        StringBuffer limitText;
                        // "-/-" is shown when no spirit is attached. Otherwise the left number
                        // changes color depending on whether the row is at its limit.
                        if(this.total == 0) {
                            this.limitLabel.setText("-/-");
                        } else {
                            limitText = new StringBuffer();
                            limitText.append('¤');
                            if(this.canAddPoint()) {
                                limitText.append("C0C0C0");
                            } else {
                                limitText.append("FFD700");
                            }

                            // The left number is current percent of total, truncated. For example,
                            // current 25 and total 400 give (int)(0.25 × 400) = 100, shown as
                            // "100/400".
                            limitText = limitText.append((int) (this.current / 100.0F * (float) this.total)).append('¤').append("FFFFFF").append("/").append(this.total);
                            this.limitLabel.setText(limitText.toString());
                        }

                        // The plus button is drawn only in enhance mode and while the row is below
                        // its limit.
                        if(this.canAddPoint() && SpiritScreen.this.dimmed) {
                            TransformedImageItem button = this.plusButton;
                            if(button.pressed) {
                                // While held, the button is drawn one pixel right and one down,
                                // which gives press feedback without a second image.
                                button.position(this.nameLabel.getRight() + 9, this.nameLabel.getMiddleY() + 1, 6);
                            } else {
                                button.position(this.nameLabel.getRight() + 8, this.nameLabel.getMiddleY(), 6);
                            }

                            this.plusButton.paint(graphics);
                        }
                    }

                    this.limitLabel.position(this.getRight() - 80, this.getMiddleY(), 10);
                    this.limitLabel.paint(graphics);
                    this.valueLabel.position(this.getRight() - 8, this.getMiddleY(), 10);
                    this.valueLabel.paint(graphics);
                }

                @Override
                public void pointerPressed(int x, int y) {
                    // A press counts only when the plus button would be drawn, so invisible
                    // buttons cannot be pressed.
                    if(this.canAddPoint() && SpiritScreen.this.dimmed && this.plusButton.contains(x, y)) {
                        this.plusButton.pressed = true;
                    }

                }

                @Override
                public void pointerReleased(int x, int y) {
                    if(this.canAddPoint() && SpiritScreen.this.dimmed) {
                        TransformedImageItem button = this.plusButton;
                        // Each tap adds one point until current + added reaches limit. With
                        // current 8 and limit 10, added stops at 2.
                        if(button.pressed && button.contains(x, y) && this.current + this.added < this.limit) {
                            ++this.added;
                        }

                        this.plusButton.pressed = false;
                    }

                }

                /**
                 * Rows share one fixed size, 280 × 32, which the column offset in the list's paint
                 * depends on.
                 */
                public AttributeRow(String name) {
                    this.setBounds(this.posX, this.posY, 280, 32, this.anchor);
                    this.nameLabel = new RichText(UiHelper.font16Style3, name);
                    this.nameLabel.baseColor = 8826542;
                    this.valueLabel = new RichText(UiHelper.font16Plain, "");
                    this.valueLabel.baseColor = 16776960;
                    this.limitLabel = new RichText(UiHelper.font16Plain, "");
                    this.limitLabel.baseColor = 16777215;
                    this.plusButton = new TransformedImageItem(ImageCache.acquireImage("amount_plus_small.png", 5));
                }
            }

            /**
             * 属性提升确认对话框
             */
            public class EnhanceConfirmDialog extends PanelScreen {
                /**
                 * Snapshot of each row's added points taken when the dialog opened, in row order,
                 * so the packet matches the 18 row indices.
                 */
                public short[] values;

                @Override
                public void cancel() {
                    // Cancelling drops all pending points. By the time this dialog exists, the
                    // enhance button has already turned dimmed off.
                    SpiritScreen.this.attributePanel.attrList.resetValues();
                    ScreenManager.removeScreen(this);
                }

                @Override
                public String getMessage() {
                    // The cost is read live from totalCost. It matches the snapshot because added
                    // values are not cleared until this dialog closes.
                    return TextUtil.concatToBuffer("本次强化属性需要", "¤FFFF00").append(TextUtil.newBuilderFrom("[").append(SpiritScreen.this.attributePanel.attrList.totalCost()).append("金币]").toString()).append('$').append("¤FFFFFF").append("是否进行强化？").toString();
                }

                @Override
                public void confirm() {
                    // The packet is sub-command 4 followed by one short per row (18 values), sent
                    // on channel -113. Reply sub-command 4 then refreshes all state.
                    short[] added = this.values;
                    UiHelper.showLoading();
                    try {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        DataOutputStream out = new PrefixedDataOutput(bytes);
                        out.writeByte(4);

                        for(int i = 0; i < added.length; ++i) {
                            out.writeShort(added[i]);
                        }

                        try {
                            byte[] data = bytes.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) -113, data);
                            bytes.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Pending points are cleared whether or not the send failed, so the grid shows
                    // no stale additions.
                    SpiritScreen.this.attributePanel.attrList.resetValues();
                    ScreenManager.removeScreen(this);
                }

                public EnhanceConfirmDialog(short[] values) {
                    super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                    this.values = values;
                }
            }

            /**
             * Toggle button for enhance mode. Entering only flips the flag. Leaving with pending
             * points first opens the confirmation dialog with a copy of those points.
             */
            public class EnhanceButton extends SwitchButton {
                @Override
                public void action() {
                    SpiritScreen screen = SpiritScreen.this;
                    if(screen.dimmed) {
                        AttributeListPanel list = screen.attributePanel.attrList;
                        // Copied into a new array so the dialog keeps its own values after rows
                        // are reset.
                        short[] values = new short[list.rows.length];

                        for(int i = 0; i < values.length; ++i) {
                            values[i] = list.rows[i].added;
                        }

                        boolean hasAdded = false;
                        short index = 0;

                        // Scans every entry to see whether any is above zero. The dialog opens
                        // only then, so leaving enhance mode with nothing added sends nothing.
                        while(true) {
                            if(index >= values.length) {
                                if(hasAdded) {
                                    ScreenManager.pushScreen(new EnhanceConfirmDialog(values));
                                }
                                break;
                            }

                            if(values[index] > 0) {
                                hasAdded = true;
                            }
                            ++index;
                        }
                    }
                    // 点击切换属性强化状态
                    SpiritScreen.this.dimmed = !SpiritScreen.this.dimmed;
                    // The flag was just flipped, so the label now reads "确定" in enhance mode and
                    // "强化" outside it.
                    this.refreshLabel();
                }

                public void refreshLabel() {
                    // The single place that maps the dimmed flag to the button text. resetValues
                    // also calls it.
                    String text = SpiritScreen.this.dimmed ? "确定" : "强化";
                    this.label.setText(text);
                }

                public EnhanceButton() {
                    this.label.setText("强化");
                }
            }
        }
    }

    /**
     * Menu tray button that shows the help text for this feature.
     */
    public class ExplainButton extends SwitchButton {
        @Override
        public void action() {
            try {
                TextDocument document = new TextDocument(GameMain.openInputFile("explain.dat"));
                // The text is the section named "附灵" of explain.dat, with its line breaks replaced
                // by '$', the same line separator the dialog messages in this screen use. A read
                // failure only prints a stack trace.
                String text = document.replaceLineBreaks(document.getBracketSection("附灵"), String.valueOf('$'));
                ScreenManager.pushScreen(new ItemDetailPanel(text, 480, 320));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        public ExplainButton() {
            this.label.setText("说明");
        }
    }

    /**
     * Left-hand container that stacks the spirit detail at the top and the trait slot list at the
     * bottom, and forwards paint and pointer calls to both.
     */
    public class SpiritPanel extends Widget {
        public SpiritDetailPanel detail;
        public TraitListPanel traitList;

        @Override
        public void paint(BitmapGraphics graphics) {
            this.detail.position(this.getLeft(), this.getTop(), 20);
            this.detail.paint(graphics);
            // The trait list is placed from the container's bottom edge, 12 pixels up, so its
            // position depends on this panel's 340-pixel height and not on the detail panel.
            this.traitList.position(this.getLeft(), this.getBottom() - 12, 36);
            this.traitList.paint(graphics);
        }

        @Override
        public void pointerPressed(int x, int y) {
            this.detail.pointerPressed(x, y);
            this.traitList.pointerPressed(x, y);
        }

        @Override
        public void pointerReleased(int x, int y) {
            this.detail.pointerReleased(x, y);
            this.traitList.pointerReleased(x, y);
        }

        public SpiritPanel() {
            this.setBounds(this.posX, this.posY, 376, 340, this.anchor);
            this.detail = new SpiritDetailPanel();
            this.traitList = new TraitListPanel();
        }

        /**
         * Top-left block with the feature level, an optional level-up button, the gauge view of
         * the attached mercenary, two text rows, and the attach and detach buttons.
         */
        public class SpiritDetailPanel extends SelectableItem {
            public ToggleButton levelUpButton;
            public int level;
            public ShapeWidget gaugeFrame;
            public ScaledView gauge;
            public LabelButton[] attrRows;
            public ShapeWidget levelFrame;
            public ToggleButton attachButton;
            public ShapeWidget topFrame;
            public PlayerStats spirit;
            public RichText levelLabel;
            public ToggleButton detachButton;

            /**
             * Clears the attached spirit and replaces the gauge and both text rows with fresh
             * empty ones. The gauge is sized from gaugeFrame, so that frame must already exist
             * when this runs.
             */
            public void resetRows() {
                this.spirit = null;
                this.gauge = new ScaledView(this.gaugeFrame.width3, this.gaugeFrame.height3);
                this.gauge.setScale(2.0F);
                this.attrRows = new LabelButton[2];

                for(int i = 0; i < this.attrRows.length; ++i) {
                    this.attrRows[i] = new LabelButton(200, 31);
                    LabelButton row = this.attrRows[i];
                    row.align = 1;
                    row.alignOffset = 24;
                }

            }

            @Override
            public void paint(BitmapGraphics graphics) {
                this.topFrame.position(this.getLeft(), this.getTop(), 20);
                this.topFrame.paint(graphics);
                this.levelFrame.position(this.topFrame.getLeft() + 16, this.topFrame.getTop() + 8, 20);
                this.levelFrame.paint(graphics);
                // Level and the level-up button are drawn only after a reply has set a positive
                // level. The button disappears once reply 0 finds level at or above its maximum.
                if(this.level > 0) {
                    this.levelLabel.position(this.levelFrame.getMiddleX(), this.levelFrame.getMiddleY(), 3);
                    this.levelLabel.setText(TextUtil.newBuilderFrom("附灵等级：").append(this.level).toString());
                    this.levelLabel.paint(graphics);
                    Widget levelUp = this.levelUpButton;
                    if(levelUp != null) {
                        levelUp.position(this.topFrame.getRight() - 16, this.levelFrame.getMiddleY(), 10);
                        this.levelUpButton.paint(graphics);
                    }
                }

                this.gaugeFrame.position(this.levelFrame.getLeft(), this.levelFrame.getBottom() + 8, 20);
                this.gaugeFrame.paint(graphics);
                this.gauge.position(this.gaugeFrame.getMiddleX(), this.gaugeFrame.getMiddleY(), 3);
                this.gauge.paint(graphics);

                for(int i = 0; i < this.attrRows.length; ++i) {
                    // Rows are placed from the gauge's top, 37 pixels apart, with their right edge
                    // 16 pixels inside the top frame.
                    this.attrRows[i].position(this.topFrame.getRight() - 16, this.gauge.getTop() + i * 37, 24);
                    this.attrRows[i].paint(graphics);
                }

                // With a spirit attached, the attach and detach buttons sit side by side, 8 pixels
                // each side of the last row's center. Without one, only the attach button is
                // drawn, centered there.
                int middleX = this.attrRows[this.attrRows.length - 1].getMiddleX();
                int bottom = this.gaugeFrame.getBottom();
                if(this.spirit != null) {
                    this.attachButton.position(middleX - 8, bottom, 40);
                    this.attachButton.paint(graphics);
                    Widget detach = this.detachButton;
                    middleX += 8;
                    detach.position(middleX, bottom, 36);
                    this.detachButton.paint(graphics);
                } else {
                    this.attachButton.position(middleX, bottom, 33);
                    this.attachButton.paint(graphics);
                }

            }

            @Override
            public void pointerPressed(int x, int y) {
                // Only one button is pushed per press, checked in the order attach, detach,
                // level-up.
                if(this.attachButton.contains(x, y)) {
                    this.attachButton.push(true);
                } else if(this.detachButton.contains(x, y)) {
                    this.detachButton.push(true);
                } else {
                    Widget levelUp = this.levelUpButton;
                    if(levelUp != null && levelUp.contains(x, y)) {
                        this.levelUpButton.push(true);
                    }
                }

            }

            @Override
            public void pointerReleased(int x, int y) {
                // Each button fires only if it was pushed and the release is still inside it. All
                // are un-pushed at the end whatever happened.
                ToggleButton button = this.attachButton;
                if(button.pressed && button.contains(x, y)) {
                    this.attachButton.action();
                } else {
                    ToggleButton detach = this.detachButton;
                    if(detach.pressed && detach.contains(x, y)) {
                        this.detachButton.action();
                    }
                }

                button = this.levelUpButton;
                if(button != null) {
                    if(button.pressed && button.contains(x, y)) {
                        this.levelUpButton.action();
                    }

                    this.levelUpButton.push(false);
                }

                this.attachButton.push(false);
                this.detachButton.push(false);
            }

            /**
             * Detach button that asks for confirmation before sending the detach request.
             */
            public class DetachButton extends ToggleButton {
                @Override
                public GameImage createLabel() {
                    return this.loadImage("ui_word_deappendage.png", 5);
                }

                public DetachButton() {
                }

                /**
                 * 取消附灵按钮
                 */
                @Override
                public void action() {
                    ScreenManager.pushScreen(new DetachConfirmDialog());
                }

                public class DetachConfirmDialog extends PanelScreen {
                    @Override
                    public void cancel() {
                        ScreenManager.removeScreen(this);
                    }

                    /**
                     * 发送除灵请求
                     */
                    @Override
                    public void confirm() {
                        // Sends sub-command 2. Reply 2 refreshes the state and shows a success
                        // tip.
                        UiHelper.showLoading();

                        try {
                            GameMain.engineBridge.sendByteValue((byte) -113, (byte) 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ScreenManager.removeScreen(this);
                    }

                    @Override
                    public String getMessage() {
                        return "是否将附灵的佣兵除灵？$¤C0C0C0（除灵是将附灵的佣兵加入回佣兵列表，佣兵不会消失）";
                    }

                    public DetachConfirmDialog() {
                        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                    }
                }
            }

            /**
             * Attach button that opens the mercenary picker, filtered by rules, and sends the
             * chosen mercenary's id.
             */
            public class AttachButton extends ToggleButton {
                @Override
                public GameImage createLabel() {
                    return this.loadImage("ui_word_appendage.png", 5);
                }

                /**
                 * 附灵按钮核心
                 */
                @Override
                public void action() {
                    MercenaryScreen screen = new MercenaryScreen();
                    // Only mercenaries that are not locked and whose quality field equals 3 are
                    // offered in the picker.
                    screen.addRule(new MercenaryRuleConnect() {
                        @Override
                        public boolean rule(PlayerStats stats) {
                            return !stats.locked;
                        }
                    });
                    screen.addRule(new MercenaryRuleConnect() {
                        @Override
                        public boolean rule(PlayerStats stats) {
                            return stats.quality == 3;
                        }
                    });
                    // Called with the chosen card. The request is sub-command 1 followed by the
                    // mercenary id as an int. Reply 1 clears pending attribute points and reloads.
                    screen.onCardChosen = new JObjectEventConnect() {
                        // 选择佣兵的内容
                        @Override
                        public void action(Widget widget) {
                            PlayerCard sprite = (PlayerCard) widget;
                            int mercenaryId = sprite.player.id;
                            UiHelper.showLoading();

                            try {
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                DataOutputStream out = new PrefixedDataOutput(bytes);
                                out.writeByte(1);
                                out.writeInt(mercenaryId);

                                try {
                                    byte[] data = bytes.toByteArray();
                                    GameMain.engineBridge.sendPacket((byte) -113, data);
                                    bytes.close();
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    ScreenManager.pushScreen(screen);
                }
            }

            /**
             * Level-up button. It first asks the server for the cost with sub-command 97, and
             * reply 97 opens LevelUpDialog with that cost.
             */
            public class LevelUpButton extends ToggleButton {
                @Override
                public GameImage createLabel() {
                    return this.loadImage("ui_word_levelup.png", 5);
                }

                @Override
                public void action() {
                    UiHelper.showLoading();

                    try {
                        GameMain.engineBridge.sendByteValue((byte) -113, (byte) 97);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public LevelUpButton() {
                }
            }

            /**
             * The level frame is 128 pixels narrower than the panel and the gauge frame is 128
             * wide, so the gauge and the level frame start at the same left edge. Construction
             * order matters because the gauge reads gaugeFrame's size.
             */
            public SpiritDetailPanel() {
                this.setBounds(this.posX, this.posY, SpiritPanel.this.width3, 200, this.anchor);
                this.topFrame = new ShapeWidget(this.width3, this.height3, -1090519040);
                this.levelFrame = new ShapeWidget(this.width3 - 128, 32, 1275604564);
                this.gaugeFrame = new ShapeWidget(128, 142, 637773982);
                this.gauge = new ScaledView(this.gaugeFrame.width3, this.gaugeFrame.height3);
                this.gauge.setScale(2.0F);
                this.attrRows = new LabelButton[2];

                for(int i = 0; i < this.attrRows.length; ++i) {
                    this.attrRows[i] = new LabelButton(200, 31);
                    LabelButton row = this.attrRows[i];
                    row.align = 1;
                    row.alignOffset = 24;
                }

                this.levelLabel = new RichText(UiHelper.font18Style1, "");
                this.levelLabel.baseColor = 16777215;
                this.levelUpButton = new LevelUpButton();
                this.attachButton = new AttachButton();
                this.detachButton = new DetachButton();
            }
        }

        /**
         * Bottom-left block listing the trait slots. A long press shows a trait's details, and a
         * tap either opens the trait picker for an unlocked slot or asks to unlock the next locked
         * slot.
         */
        public class TraitListPanel extends SelectableItem {
            public ShapeWidget frame;
            public RichText title;
            public TraitSlot[] slots;
            /**
             * Raw slot ids from the last reply 0. -1 means locked, 0 means unlocked and empty, and
             * any other value is a trait id.
             */
            public int[] traitIds;

            public TraitListPanel() {
                this.setBounds(this.posX, this.posY, SpiritPanel.this.width3, 120, this.anchor);
                this.frame = new ShapeWidget(this.width3, this.height3, -1090519040);
                this.title = new RichText(UiHelper.font16Style3, "● 附灵特性");
                this.title.baseColor = 16777215;
                this.divider = new TransformedImageItem(this.loadImage("line7.png", 5));
            }

            public TransformedImageItem divider;

            @Override
            public void paint(BitmapGraphics graphics) {
                this.frame.position(this.getLeft(), this.getTop(), 20);
                this.frame.paint(graphics);
                this.title.position(this.frame.getLeft() + 16, this.frame.getTop() + 16, 20);
                this.title.paint(graphics);
                this.divider.position(this.frame.getLeft() + 8, this.title.getBottom() + 4, 20);
                this.divider.paint(graphics);
                // Slots stay null until the first reply 0 arrives, so painting before that draws
                // only the header.
                if(this.slots != null) {
                    for(int i = 0; i < this.slots.length; ++i) {
                        Widget slot = this.slots[i];
                        // Slots fill two columns 180 pixels apart, with a new line every two
                        // slots, each 36 pixels below the last, starting 48 pixels under the frame
                        // top.
                        int slotX = TextUtil.cyclicOffset(i, 2, 180, this.frame.getLeft() + 16);
                        int slotTop = this.frame.getTop() + 48;
                        slot.position(slotX, slotTop + i / 2 * 36, 20);
                        this.slots[i].paint(graphics);
                    }
                }

            }

            @Override
            public void pointerPressed(int x, int y) {
                // Finds the first slot under the pointer. If none matches, the method returns
                // without touching the ThreadGuard.
                int index = 0;

                boolean found;
                while(true) {
                    if(index < this.slots.length) {
                        if(!this.slots[index].contains(x, y)) {
                            ++index;
                            continue;
                        }

                        found = true;
                    } else {
                        found = false;
                    }

                    if(!found) {
                        return;
                    }

                    // The slot is pushed right away. The info callback un-pushes all slots after
                    // it shows a trait.
                    this.slots[index].push(true);
                    final int traitId = this.slots[index].traitId;
                    if(ThreadGuard.instance == null) {
                        ThreadGuard.instance = new ThreadGuard();
                    }

                    // 显示特性面板
                    ThreadGuard guard = ThreadGuard.instance;
                    // The callback copies the trait for the captured id and opens an info panel
                    // for it. For ids -1 and 0, or an unknown id, copySkill's null result means
                    // nothing is shown and the slots stay pushed until release.
                    EventConnect callback = new EventConnect() {
                        @Override
                        public void action() {
                            ItemAttribute trait = SkillInfo.copySkill(traitId);
                            if(trait != null) {
                                ScreenManager.pushScreen(new ItemInfoPanel(trait.value, trait.text));

                                for(int i = 0; i < TraitListPanel.this.slots.length; ++i) {
                                    TraitListPanel.this.slots[i].push(false);
                                }
                            }

                        }
                    };
                    // The shared ThreadGuard singleton is marked running and given a new worker
                    // thread that runs DelayedCallback with this guard and callback.
                    // pointerReleased later sets running to false and drops the worker.
                    guard.running = true;

                    // 开启延迟回调线程
                    guard.worker = new Thread(new DelayedCallback(guard, callback));
                    guard.worker.start();
                    return;
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                for(int i = 0; i < this.slots.length; ++i) {
                    if(this.slots[i].view.pressed && this.slots[i].contains(x, y)) {
                        // A tap on a slot that is not locked (empty or holding a trait) stores a
                        // new AttachDialog for that slot index and asks for the trait list with
                        // sub-command 7. Reply 7 fills and shows the dialog.
                        if(this.slots[i].traitId != -1) {
                            SpiritScreen.this.attachDialog = SpiritScreen.this.new AttachDialog(i);
                            UiHelper.showLoading();

                            try {
                                GameMain.engineBridge.sendByteValue((byte) -113, (byte) 7);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if(i == 0 || i > 0 && this.slots[i - 1].traitId != -1) {
                            UiHelper.showLoading();

                            try {
                                GameMain.engineBridge.sendByteValue((byte) -113, (byte) 5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    this.slots[i].push(false);
                }

                // On every release the shared guard is stopped and its worker dropped, whether or
                // not a press started one.
                if(ThreadGuard.instance == null) {
                    ThreadGuard.instance = new ThreadGuard();
                }

                ThreadGuard guard = ThreadGuard.instance;
                guard.running = false;
                guard.worker = null;
            }

            /**
             * One trait slot cell: a LabelButton whose text and color come from the bound id.
             */
            public class TraitSlot extends SelectableItem {
                public LabelButton view;
                public int traitId;
                public ItemAttribute trait;

                /**
                 * -1 shows the locked text, 0 shows the unlocked text, and any other id shows that
                 * trait's name. If copySkill returns null, the label keeps its previous text.
                 */
                public void bindTrait(int id) {
                    this.traitId = id;
                    if(id == -1) {
                        this.view.label.setText("未解锁");
                        this.view.label.baseColor = 12632256;
                    } else if(id == 0) {
                        this.view.label.setText("已解锁");
                        this.view.label.baseColor = 65280;
                    } else {
                        this.trait = SkillInfo.copySkill(id);
                        if(this.trait != null) {
                            this.view.setLabel(this.trait.value, 16766720);
                        }
                    }

                }

                @Override
                public boolean ispush() {
                    return this.view.pressed;
                }

                public TraitSlot() {
                    this.setBounds(this.posX, this.posY, 168, 28, this.anchor);
                    this.view = new LabelButton(this.width3, this.height3);
                }

                @Override
                public void paint(BitmapGraphics graphics) {
                    this.view.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.view.paint(graphics);
                }

                /**
                 * Switches the inner button's frame together with its pressed flag, so the pointer
                 * logic reading view.pressed and the drawing stay in step.
                 */
                @Override
                public void push(boolean pressed) {
                    this.view.pressed = pressed;
                    this.view.currentFrame = pressed ? this.view.pressedFrame : this.view.normalFrame;
                }
            }
        }
    }

    /**
     * Modal trait picker for one slot. It is created by a slot tap, filled and pushed by reply 7,
     * and removed by reply 8 or by the panel's close action.
     */
    public class AttachDialog extends Screen2 {
        public AttachSlotPanel slotPanel;
        public ItemPanel menu;
        /**
         * Slot index sent as a byte with sub-command 8 when an option is chosen.
         */
        public int slotIndex;

        @Override
        public void onPaint(BitmapGraphics graphics) {
            UiHelper.drawDimBackground(graphics);
            this.menu.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.menu.paint(graphics);
        }

        @Override
        public void onPointerPressed(int x, int y) {
            this.menu.pointerPressed(x, y);
        }

        @Override
        public void onPointerReleased(int x, int y) {
            this.menu.pointerReleased(x, y);
        }

        @Override
        public void onPointerDragged(int x, int y) {
            this.menu.pointerDragged(x, y);
        }

        @Override
        public void onRemoved() {
            // Clears the screen's reference so a later reply 7 or 8 does not reuse a dialog that
            // is already closed.
            SpiritScreen.this.attachDialog = null;
        }

        /**
         * Scrollable grid of trait options with a scroll indicator. Pressing and releasing on the
         * same option sends the equip request.
         */
        public class AttachSlotPanel extends Widget {
            public AttachOptionButton selectedOption;
            public GridScrollPanel attachButton;
            /**
             * Scroll indicator for the grid, laid out from the grid's scroll metrics.
             */
            public ProgressBar unlockButton;

            @Override
            public void paint(BitmapGraphics graphics) {
                this.attachButton.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.attachButton.paint(graphics);
                // The indicator is drawn only when the grid has children, because its layout reads
                // the grid's first child.
                if(!this.attachButton.isEmpty()) {
                    this.unlockButton.position(this.attachButton.getRight() + 8, this.attachButton.getMiddleY(), 6);
                    this.unlockButton.layout(this.attachButton.getTop(), this.attachButton.getFirstChild().getTop(), this.attachButton.getContentHeight(), this.attachButton.height3, this.attachButton.getScrollOffset());
                    this.unlockButton.paint(graphics);
                }

            }

            @Override
            public void pointerDragged(int x, int y) {
                this.attachButton.pointerDragged(x, y);
                // The indicator is started only while the grid reports a drag in progress.
                if(this.attachButton.dragging) {
                    this.unlockButton.start();
                }

            }

            @Override
            public void pointerReleased(int x, int y) {
                this.attachButton.pointerReleased(x, y);
                // selectedOption is whatever option was under the last press inside the grid. It
                // fires only if still pushed and the release is inside it, and it is un-pushed
                // either way.
                AttachOptionButton option = this.selectedOption;
                if(option != null) {
                    if(option.button.pressed && option.contains(x, y)) {
                        AttachDialog dialog = AttachDialog.this;
                        int slot = dialog.slotIndex;
                        short traitId = this.selectedOption.item.spirit.id;
                        UiHelper.showLoading();

                        try {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            DataOutputStream out = new PrefixedDataOutput(bytes);
                            // Packet layout: sub-command 8, slot index as a byte, then the trait
                            // id as a short. Reply 8 removes the dialog and reloads.
                            out.writeByte(8);
                            out.writeByte(slot);
                            out.writeShort(traitId);

                            try {
                                byte[] data = bytes.toByteArray();
                                GameMain.engineBridge.sendPacket((byte) -113, data);
                                bytes.close();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    this.selectedOption.push(false);
                }

            }

            @Override
            public void pointerPressed(int x, int y) {
                // Presses outside the grid leave selectedOption unchanged. Inside, it becomes the
                // child under the pointer, or null.
                if(this.attachButton.contains(x, y)) {
                    this.attachButton.pointerPressed(x, y);
                    this.selectedOption = (AttachOptionButton) this.attachButton.findChildAt(x, y);
                    AttachOptionButton option = this.selectedOption;
                    if(option != null) {
                        option.push(true);
                    }
                }

            }

            public AttachSlotPanel() {
                // Reads the dialog's menu height, so the menu must be created before this panel.
                // The grid is 96 pixels shorter than the menu.
                this.attachButton = new GridScrollPanel(624, AttachDialog.this.menu.height3 - 96);
                this.attachButton.rowGap = 8;
                this.attachButton.columnGap = 8;
                // The indicator is six sevenths of the grid height, truncated. A 384-pixel grid
                // gives 384 × 6 / 7 = 329.
                this.unlockButton = new ProgressBar(this.attachButton.height3 * 6 / 7);
                this.setBounds(this.posX, this.posY, this.attachButton.width3, this.attachButton.height3, this.anchor);
            }

            /**
             * One option in the trait picker: a button with the trait name, a lock icon when the
             * entry is locked, and a "唯一" tag when the trait's enabled flag is set.
             */
            public class AttachOptionButton extends SelectableItem {
                public ItemEntry item;
                public RichText nameLabel;
                public RichText uniqueLabel;
                public TransformedImageItem lockIcon;
                public LabelButton button;

                @Override
                public void paint(BitmapGraphics graphics) {
                    this.button.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.button.paint(graphics);
                    this.nameLabel.position(this.button.getMiddleX(), this.button.getMiddleY(), 3);
                    this.nameLabel.paint(graphics);
                    // Both extras are optional. They exist only if the entry's flags were set when
                    // the option was built.
                    if(this.lockIcon != null) {
                        this.lockIcon.position(this.button.getLeft() + 8, this.button.getMiddleY(), 6);
                        this.lockIcon.paint(graphics);
                    }

                    if(this.uniqueLabel != null) {
                        this.uniqueLabel.position(this.button.getRight() - 8, this.button.getMiddleY() + 2, 10);
                        this.uniqueLabel.paint(graphics);
                    }

                }

                @Override
                public boolean ispush() {
                    return this.button.pressed;
                }

                /**
                 * Keeps this option's own pressed flag, the inner button's flag and its frame in
                 * step, so both ispush and drawing agree.
                 */
                @Override
                public void push(boolean pressed) {
                    this.pressed = pressed;
                    this.button.pressed = pressed;
                    this.button.currentFrame = pressed ? this.button.pressedFrame : this.button.normalFrame;
                }

                public AttachOptionButton(ItemEntry entry) {
                    this.item = entry;
                    this.button = new LabelButton(192, 40);
                    this.nameLabel = new RichText(UiHelper.font16Style3, entry.spirit.value);
                    this.nameLabel.baseColor = 16766720;
                    if(entry.locked) {
                        this.lockIcon = new TransformedImageItem(this.loadImage("lock.png", 5));
                    }

                    if(entry.spirit.enabled) {
                        this.uniqueLabel = new RichText(UiHelper.font14Plain, "唯一");
                        this.uniqueLabel.baseColor = 13408767;
                    }

                    this.setBounds(this.posX, this.posY, this.button.width3, this.button.height3, this.anchor);
                }
            }
        }

        public AttachDialog(int slotIndex) {
            this.slotIndex = slotIndex;
            // The menu is built first because AttachSlotPanel's constructor reads its height. Its
            // close action removes this dialog, which runs onRemoved and clears the screen's
            // reference.
            this.menu = new ItemPanel(480);
            this.menu.setEventConnect(new EventConnect() {
                @Override
                public void action() {
                    ScreenManager.removeScreen(AttachDialog.this);
                }
            });
            // 选择需要装配的特性
            this.slotPanel = new AttachSlotPanel();
            this.menu.footerWidget = this.slotPanel;
            RichText title = new RichText(UiHelper.font24Style3, "● 选择需要装配的特性");
            title.baseColor = 16777215;
            this.menu.sideButton = title;
        }
    }

    /**
     * Rectangular button with a label, switching between a normal and a pressed frame. The label
     * is placed by align and alignOffset.
     */
    public class LabelButton extends SelectableItem {
        public ShapeWidget normalFrame;
        public Widget currentFrame;
        public RichText label;
        public int align;
        public ShapeWidget pressedFrame;
        public int alignOffset;

        public void setLabel(String text, int color) {
            this.label.setText(text);
            this.label.baseColor = color;
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            this.currentFrame.position(this.getLeft(), this.getTop(), 20);
            this.currentFrame.paint(graphics);
            // align 1 pins the label alignOffset pixels from the left edge, align 2 pins it
            // alignOffset pixels from the right edge, and any other value centers it. Every case
            // puts the label one pixel below the vertical middle.
            switch(this.align) {
                case 1:
                    this.label.position(this.currentFrame.getLeft() + this.alignOffset, this.currentFrame.getMiddleY() + 1, 6);
                    break;
                case 2:
                    this.label.position(this.currentFrame.getRight() - this.alignOffset, this.currentFrame.getMiddleY() + 1, 10);
                    break;
                default:
                    this.label.position(this.currentFrame.getMiddleX(), this.currentFrame.getMiddleY() + 1, 3);
            }

            this.label.paint(graphics);
        }

        /**
         * Only swaps the frame. Code that needs an outer widget's state to follow it sets that
         * separately.
         */
        @Override
        public void push(boolean pressed) {
            this.pressed = pressed;
            this.currentFrame = pressed ? this.pressedFrame : this.normalFrame;
        }

        public LabelButton(int width, int height) {
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
            this.normalFrame = new ShapeWidget(this.width3, this.height3, 1275604564);
            this.pressedFrame = new ShapeWidget(this.width3, this.height3, 1275604724);
            this.label = new RichText(UiHelper.font16Plain, "");
            this.currentFrame = this.normalFrame;
        }
    }

    /**
     * Confirmation for unlocking the next trait slot, opened by reply 5 with its gem cost.
     * Confirming sends sub-command 6, and reply 6 reloads.
     */
    public class UnlockSkillBarDialog extends PanelScreen {
        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            UiHelper.showLoading();

            try {
                GameMain.engineBridge.sendByteValue((byte) -113, (byte) 6);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ScreenManager.removeScreen(this);
        }

        @Override
        public String getMessage() {
            return TextUtil.concatToBuffer("解锁当前技能栏需", "¤6666CC").append(TextUtil.newBuilderFrom("[").append(this.gemCost).append("宝石]").toString()).append("¤FFFFFF").append('$').append("是否解锁？").toString();
        }

        public int gemCost;

        public UnlockSkillBarDialog(int gemCost) {
            this.gemCost = gemCost;
            this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }
    }

    /**
     * Confirmation for raising the feature level, opened by reply 97 with the reputation cost.
     * Confirming sends sub-command 3, and reply 3 reloads.
     */
    public class LevelUpDialog extends PanelScreen {
        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            UiHelper.showLoading();

            try {
                GameMain.engineBridge.sendByteValue((byte) -113, (byte) 3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ScreenManager.removeScreen(this);
        }

        @Override
        public String getMessage() {
            return TextUtil.concatToBuffer("本次等级提升需消耗[", "¤FFFF00").append(this.reputationCost + "声望").append("¤FFFFFF").append("]，是否升级？").toString();
        }

        public int reputationCost;

        public LevelUpDialog(int reputationCost) {
            this.reputationCost = reputationCost;
            this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }
    }

    /**
     * Overlay shown while the feature is locked. It shows the requirement text and, only when
     * reputation is the requirement, an unlock button.
     */
    public class SpiritSlotPanel extends Widget {
        public UnlockSpiritButton unlockButton;
        public RichText tipLabel;

        @Override
        public void paint(BitmapGraphics graphics) {
            graphics.paint.setColor(-452984832);
            graphics.fillRect(this.getLeft(), this.getTop(), this.width3, this.height3);
            graphics.paint.setColor(-1);
            this.tipLabel.position(this.getMiddleX(), this.getMiddleY(), 33);
            this.tipLabel.paint(graphics);
            Widget button = this.unlockButton;
            // The button exists only after showReputationRequirement. With the level requirement
            // there is nothing to press.
            if(button != null) {
                button.position(this.getMiddleX(), this.getMiddleY() + 24, 17);
                this.unlockButton.paint(graphics);
            }

        }

        /**
         * Only sets the text. No unlock button is created, because the player cannot unlock at
         * this level.
         */
        public void showLevelRequirement(int level) {
            StringBuffer text = TextUtil.concatToBuffer("您的等级未达", "¤FFFF00").append(level + "级").append("¤FFFFFF").append("该功能尚未可解锁");
            this.tipLabel.setText(text.toString());
        }

        /**
         * Also creates the unlock button, so this overlay accepts the press that leads to
         * sub-command 98.
         */
        public void showReputationRequirement(int reputation) {
            StringBuffer text = TextUtil.concatToBuffer("解锁该功能需要[", "¤FFFF00").append(reputation + "声望").append("¤FFFFFF").append("]，点击下方按钮即可解锁");
            this.tipLabel.setText(text.toString());
            this.unlockButton = new UnlockSpiritButton();
        }

        @Override
        public void pointerPressed(int x, int y) {
            Widget button = this.unlockButton;
            if(button != null && button.contains(x, y)) {
                this.unlockButton.pressed = true;
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            UnlockSpiritButton button = this.unlockButton;
            if(button != null) {
                if(button.pressed && button.contains(x, y)) {
                    this.unlockButton.action();
                }

                this.unlockButton.pressed = false;
            }

        }

        public SpiritSlotPanel() {
            this.setBounds(this.posX, this.posY, SpiritScreen.this.width3, 360, this.anchor);
            this.tipLabel = new RichText(UiHelper.font18Plain, "");
            this.tipLabel.baseColor = 16777215;
        }

        /**
         * Unlock button on the overlay. It opens a confirmation, and confirming sends sub-command
         * 98. Reply 98 removes the overlay and reloads.
         */
        public class UnlockSpiritButton extends IconButton {
            @Override
            public GameImage createIcon() {
                return this.loadImage("function_icon_deblocking.png", 5);
            }

            @Override
            public void action() {
                ScreenManager.pushScreen(new UnlockSpiritConfirmDialog());
            }

            public class UnlockSpiritConfirmDialog extends PanelScreen {
                @Override
                public String getMessage() {
                    return "是否确认解锁该功能？";
                }

                @Override
                public void cancel() {
                    ScreenManager.removeScreen(this);
                }

                @Override
                public void confirm() {
                    UiHelper.showLoading();

                    try {
                        GameMain.engineBridge.sendByteValue((byte) -113, (byte) 98);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ScreenManager.removeScreen(this);
                }

                public UnlockSpiritConfirmDialog() {
                    super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                }
            }

            public UnlockSpiritButton() {
            }
        }
    }

    /**
     * One trait offered by reply 7: the copied trait, whose enabled flag holds the reply's unique
     * flag, and whether it is locked.
     */
    public class ItemEntry {
        public ItemAttribute spirit;
        public boolean locked;
    }

    /**
     * 回包处理监听
     */
    public class ReplyHandler implements NetReply {

        /**
         * Not an override. It is the reload request, sub-command 0, and every success branch below
         * calls it so all panels are rebuilt from one reply 0.
         */
        public void onLoaded() {
            UiHelper.showLoading();

            try {
                GameMain.engineBridge.sendByteValue((byte) -113, (byte) 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public String getKey() {
            // 143 is the unsigned value of the byte -113 used as the channel for every request
            // this screen sends.
            return String.valueOf(143);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            // The loading indicator is closed as soon as any reply arrives, before parsing, so a
            // parse failure does not leave it shown.
            UiHelper.closeLoading();

            try {
                PrefixedDataInput input = new PrefixedDataInput(stream);
                byte result = input.readByte();
                // A first byte of 0 means success, and the second byte then names the sub-command
                // being answered. Any other first byte is an error code, and no second byte is
                // read.
                if(result == 0) {
                    switch(input.readByte()) {
                        case 0: {
                            // Reply 0 layout: level, max level, 18 attribute shorts, shared limit
                            // short, cost per point int, slot count byte, that many slot id
                            // shorts, a has-spirit boolean, then battle info only when that
                            // boolean is true.
                            short level = input.readShort();
                            short maxLevel = input.readShort();
                            SpiritPanel.SpiritDetailPanel detail = SpiritScreen.this.spiritPanel.detail;
                            detail.level = level;
                            // At or above the maximum, the level-up button is dropped for good on
                            // this screen, since nothing here creates it again.
                            if(level >= maxLevel) {
                                detail.levelUpButton = null;
                            }

                            // The array initializer evaluates left to right, so values[i] is the
                            // i-th short in the stream and matches row i.
                            short[] values = new short[]{input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort()};
                            short limit = input.readShort();
                            int costPerPoint = input.readInt();
                            AttributePanel.AttributeListPanel attrList = SpiritScreen.this.attributePanel.attrList;

                            // The same limit is written into every row. Pending added values are
                            // left alone here.
                            for(int i = 0; i < 18; ++i) {
                                attrList.rows[i].current = values[i];
                                attrList.rows[i].limit = limit;
                            }

                            SpiritScreen.this.attributePanel.attrList.costPerPoint = costPerPoint;
                            // The slot count is a signed byte, and it sets both the stored id
                            // array and the number of rebuilt slots.
                            byte slotCount = input.readByte();
                            int[] traitIds = new int[slotCount];

                            for(int i = 0; i < slotCount; ++i) {
                                traitIds[i] = input.readShort();
                            }

                            SpiritPanel.TraitListPanel traitList = SpiritScreen.this.spiritPanel.traitList;
                            traitList.traitIds = traitIds;
                            SpiritPanel.TraitListPanel.TraitSlot[] slots = new SpiritPanel.TraitListPanel.TraitSlot[slotCount];
                            traitList.slots = slots;

                            // Slots are recreated and bound with their raw ids. resetPanels may
                            // rebind them right after, when no spirit is attached.
                            for(int i = 0; i < traitList.slots.length; ++i) {
                                traitList.slots[i] = traitList.new TraitSlot();
                                traitList.slots[i].bindTrait(traitIds[i]);
                            }

                            if(input.readBoolean()) {
                                PlayerStats stats = BattleSetupReply.parseBattleInfo(input);
                                SpiritScreen.fillSpiritInfo(SpiritScreen.this, stats);
                            } else {
                                SpiritScreen.resetPanels(SpiritScreen.this);
                            }
                            break;
                        }
                        case 1:
                            // The attach reply also clears pending attribute points before
                            // reloading.
                            SpiritScreen.this.attributePanel.attrList.resetValues();
                            this.onLoaded();
                            TipManager.getInstance().showTip(null, "附灵成功");
                            break;
                        case 2:
                            this.onLoaded();
                            TipManager.getInstance().showTip(null, "除灵成功");
                            break;
                        case 3:
                            this.onLoaded();
                            TipManager.getInstance().showTip(null, "附灵等级提升");
                            break;
                        case 4:
                            // Enhance and unlock replies call ResourceHelper.resetState before
                            // reloading, unlike the attach, detach and level replies.
                            ResourceHelper.resetState();
                            this.onLoaded();
                            TipManager.getInstance().showTip(null, "强化成功");
                            break;
                        // Only shows the unlock confirmation. The unlock itself happens when that
                        // dialog sends sub-command 6.
                        case 5: {
                            int gemCost = input.readInt();
                            ScreenManager.pushScreen(SpiritScreen.this.new UnlockSkillBarDialog(gemCost));
                            break;
                        }
                        case 6:
                            ResourceHelper.resetState();
                            this.onLoaded();
                            TipManager.getInstance().showTip(null, "解锁成功");
                            break;
                        case 7: {
                            // Reply 7 layout: an int count, then per entry an int trait id, a
                            // unique boolean and a locked boolean.
                            Vector entries = new Vector();
                            int count = input.readInt();

                            for(int i = 0; i < count; ++i) {
                                int traitId = input.readInt();
                                boolean unique = input.readBoolean();
                                boolean locked = input.readBoolean();
                                ItemAttribute trait = SkillInfo.copySkill(traitId);
                                // The trait's enabled flag is reused to carry the unique flag,
                                // which AttachOptionButton turns into the "唯一" tag.
                                trait.enabled = unique;
                                ItemEntry entry = SpiritScreen.this.new ItemEntry();
                                entry.spirit = trait;
                                entry.locked = locked;
                                entries.add(entry);
                            }

                            // Options are added and the dialog pushed only if a slot tap stored a
                            // dialog that has not been removed. Otherwise the parsed list is
                            // dropped.
                            if(SpiritScreen.this.attachDialog != null) {
                                AttachDialog dialog = SpiritScreen.this.attachDialog;

                                for(int i = 0; i < entries.size(); ++i) {
                                    ItemEntry entry = (ItemEntry) entries.elementAt(i);
                                    AttachDialog.AttachSlotPanel.AttachOptionButton option = dialog.slotPanel.new AttachOptionButton(entry);
                                    dialog.slotPanel.attachButton.addChild(option);
                                }

                                ScreenManager.pushScreen(SpiritScreen.this.attachDialog);
                            }
                            break;
                        }
                        case 8:
                            // Closing the picker triggers its onRemoved, which clears attachDialog
                            // before the reload is sent.
                            if(SpiritScreen.this.attachDialog != null) {
                                ScreenManager.removeScreen(SpiritScreen.this.attachDialog);
                            }

                            this.onLoaded();
                            break;
                        // Only opens the cost dialog. The level rises when that dialog sends
                        // sub-command 3.
                        case 97: {
                            int reputationCost = input.readInt();
                            ScreenManager.pushScreen(SpiritScreen.this.new LevelUpDialog(reputationCost));
                            break;
                        }
                        case 98:
                            // Dropping the overlay gives the panels back their pointer input and
                            // hides the locked-feature text.
                            SpiritScreen.this.unlockPanel = null;
                            this.onLoaded();
                            TipManager.getInstance().showTip(null, "解锁成功，附灵功能已开启！");
                            break;
                        case 99: {
                            // All three fields are read whatever the state. State 0 loads the
                            // data, state 1 shows the reputation requirement with an unlock
                            // button, and state 2 shows the level requirement without one.
                            byte state = input.readByte();
                            byte requiredLevel = input.readByte();
                            int requiredReputation = input.readInt();
                            switch(state) {
                                case 0:
                                    this.onLoaded();
                                    break;
                                case 1:
                                    SpiritScreen.this.unlockPanel = SpiritScreen.this.new SpiritSlotPanel();
                                    SpiritScreen.this.unlockPanel.showReputationRequirement(requiredReputation);
                                    break;
                                case 2:
                                    SpiritScreen.this.unlockPanel = SpiritScreen.this.new SpiritSlotPanel();
                                    SpiritScreen.this.unlockPanel.showLevelRequirement(requiredLevel);
                                    break;
                            }
                            break;
                        }
                    }
                } else {
                    // Each error code shows a fixed tip. Codes 8 and 12 open
                    // InsufficientFundsScreen with argument 0 or 1 instead, and codes without a
                    // case are ignored.
                    switch(result) {
                        case 1:
                            TipManager.getInstance().showTip(null, "数据异常");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "附灵失败，角色数据异常");
                            break;
                        case 3:
                            TipManager.getInstance().showTip(null, "");
                            break;
                        case 4:
                            TipManager.getInstance().showTip(null, "附灵失败，佣兵不是魂体");
                            break;
                        case 5:
                            TipManager.getInstance().showTip(null, "该角色未附灵佣兵");
                            break;
                        case 6:
                            TipManager.getInstance().showTip(null, "声望不足");
                            break;
                        case 7:
                            TipManager.getInstance().showTip(null, "已经是最大等级了");
                            break;
                        case 8:
                            ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                            break;
                        case 9:
                            TipManager.getInstance().showTip(null, "请卸下所有装备再进行该操作");
                            break;
                        case 10:
                            TipManager.getInstance().showTip(null, "请卸下所有时装再进行该操作");
                            break;
                        case 11:
                            TipManager.getInstance().showTip(null, "已解锁全部技能栏");
                            break;
                        case 12:
                            ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                            break;
                        case 13:
                            TipManager.getInstance().showTip(null, "该特性不存在");
                            break;
                        case 14:
                            TipManager.getInstance().showTip(null, "该特性栏尚未解锁");
                            break;
                        case 15:
                            TipManager.getInstance().showTip(null, "不可装配同种特性");
                            break;
                        case 16:
                            TipManager.getInstance().showTip(null, "主角已拥有该特性，该特性只可装配一个");
                            break;
                        case 17:
                            TipManager.getInstance().showTip(null, "附灵等级不足，无法解锁该项功能");
                    }
                }

                // 关闭输入流
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Registers under key 143 in the engine's handler map. The outer onLoaded removes that
         * entry again.
         */
        public ReplyHandler() {
            // 按报文key注册该回应
            GameMain.engineBridge.handlers.put(this.getKey(), this);
        }
    }

    /**
     * Set by a trait slot release before sub-command 7 and cleared by the dialog's onRemoved.
     */
    public AttachDialog attachDialog;
    /**
     * Backdrop drawn 128 pixels right of and 54 pixels below the screen's top-left.
     */
    public GameImage background;
    public SpiritPanel spiritPanel;
    public AttributePanel attributePanel;
    /**
     * Non-null while the feature is locked. It is created by reply 99 and cleared by reply 98.
     */
    public SpiritSlotPanel unlockPanel;
    public ButtonTray menuBar;
    /**
     * True while the screen is in attribute-enhance mode, which shades everything outside the
     * attribute panel and enables the plus buttons.
     */
    public boolean dimmed;
    /**
     * Set by a press outside the attribute panel in enhance mode. A release outside then ends the
     * mode.
     */
    public boolean pressStarted;
    /**
     * Kept so the handler registered in the constructor stays reachable from this screen.
     */
    public ReplyHandler replyHandler;
}
