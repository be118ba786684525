/*
 * A six-slot equipment panel: each item goes into the slot whose index is the item's category
 * level, empty slots show their title text, and tapping a filled slot opens an item detail screen
 * with an unload button. Items arrive through loadItem or loadItems. paint lays out the slots from
 * slotOffsets, then draws the optional pulse, title and confirm button. Input is two-phase:
 * pointerPressed marks at most one slot, and pointerReleased acts only on a slot that was marked
 * and is still under the pointer, then clears every mark.
 */
package ui.hud.panel;

import HD.screen.figure.area.comprehensive.component.ItemInfoEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.game.ScaledView;
import app.iteminfo.connect.ItemInfoQuantityRequest;
import app.iteminfo.connect.ItemInfoSelectRequest;
import app.resources.ResourceHelper;
import app.screen.RankUpgradeScreen;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import battle2.BattleScene;
import game.mail.BaseStats;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.UnitData;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.status.widget.ToggleButton;

public class EquipmentPanel extends Widget {
    public PropSlot[] slots;               // 装备槽位数组
    public RichText[] slotLabels;          // 槽位标题
    public ActionButton confirmButton;     // 确认按钮
    public RichText titleLabel;            // 标题文本
    public ScaledView pulse;               // 发光效果
    public ItemInfoEventConnect infoListener; // 装备信息监听

    /**
     * slotTitles also fixes the slot count; slots, slotLabels and slotOffsets are indexed in
     * parallel, so all must keep the same length.
     */
    public final String[] slotTitles = {"武器", "头盔", "盔甲", "副手", "靴子", "饰品"};
    // 槽位位置（左右排列）
    public final int[][] slotOffsets = {{16,0},{238,0},{238,96},{16,96},{238,192},{16,192}};
    public BaseStats owner;
    public EquipmentPanel() {
        this.setBounds(this.posX, this.posY, 320, 264, this.anchor);
        // 初始化槽位
        this.slots = new PropSlot[this.slotTitles.length];
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new PropSlot();
        }
        // 初始化槽位标题
        this.slotLabels = new RichText[this.slotTitles.length];
        for (int i = 0; i < this.slotLabels.length; ++i) {
            this.slotLabels[i] = new RichText(UiHelper.font16Plain, this.slotTitles[i]);
            this.slotLabels[i].baseColor = 9606291;
        }
        // 初始化发光效果
        this.pulse = new ScaledView();
        this.pulse.setScale(2.0F);
    }

    public class UnloadButton extends ToggleButton {
        public UnitData item;
        public UnloadButton(UnitData item) {
            UnloadButton.this.item = item;
        }

        /**
         * Hands the item to infoListener when one is set; with none set, pressing unload does
         * nothing.
         */
        public void action() {
            if(infoListener != null) {
                infoListener.action(item);
            }

        }

        public GameImage createLabel() {
            return this.loadImage("button_word_unload.png",
                    5);
        }
    }


    public class TitleButton extends ToggleButton {

        public TitleButton() {
        }

        /**
         * Opens the rank upgrade screen on top of the current one.
         */
        public void action() {
            ScreenManager.pushScreen(new RankUpgradeScreen());
        }

        public GameImage createLabel() {
            return ImageCache.acquireImage("ui_word_titileofnobility.png",
                    5);
        }
    }


    // 直接添加装备
    public void loadItem(UnitData item) {
        // Null items and category levels outside 0..5 are ignored. A second item with the same
        // category replaces the first one's view.
        if (item != null) {
            int slotLevel = ResourceHelper.getCategoryLevel(item.kind);
            if (slotLevel >= 0 && slotLevel < this.slots.length) {
                PropView propView = new PropView(item);
                this.slots[slotLevel].propView = propView;
            }
        }
    }

    // 直接清除装备
    public void clearItem(UnitData item) {
        if (item != null) {
            int slotLevel = ResourceHelper.getCategoryLevel(item.kind);
            if (slotLevel >= 0 && slotLevel < this.slots.length) {
                this.slots[slotLevel].propView = null;
            }
        }
    }

    // 加载所有装备
    public void loadItems (UnitData[] items) {
        int i;
        // 先清空所有槽位
        for (i = 0; i < this.slots.length; ++i) {
            this.slots[i].propView = null;
        }
        // 重新加载装备
        for (i = 0; i < items.length; ++i) {
            this.loadItem(items[i]);
        }
    }

    public void paint(BitmapGraphics g) {
        // 绘制槽位和装备
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i].position(this.getLeft() + this.slotOffsets[i][0],
                    this.getTop() + this.slotOffsets[i][1],
                    20);
            this.slots[i].paint(g);
            // 未装备时显示标题文本
            if (!this.slots[i].hasProp()) {
                // A pressed empty slot draws its title offset by (1,1) until the release clears
                // pressed.
                if (this.slots[i].pressed) {
                    this.slotLabels[i].position(this.slots[i].getMiddleX() + 1,
                            this.slots[i].getMiddleY() + 1,
                            3);
                } else {
                    this.slotLabels[i].position(this.slots[i].getMiddleX(),
                            this.slots[i].getMiddleY(),
                            3);
                }
                this.slotLabels[i].paint(g);
            }
        }

        // 绘制发光效果
        if (this.pulse != null) {
            this.pulse.position(this.getMiddleX(), this.getMiddleY() - 16,
                    3);
            this.pulse.paint(g);
        }

        // 绘制标题
        if (this.titleLabel != null) {
            this.titleLabel.position(this.getMiddleX(), this.getTop() + 32,
                    3);
            this.titleLabel.paint(g);
        }

        // 绘制确认按钮
        if (this.confirmButton != null) {
            this.confirmButton.position(this.getMiddleX(), this.getBottom() - 16,
                    33);
            this.confirmButton.paint(g);
        }
    }

    // 指针按下
    public void pointerPressed(int x, int y) {
        // 检测是否点击槽位
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i].contains(x, y)) {
                this.slots[i].pressed = true;
                // Only the first slot containing the point is marked, so overlapping bounds cannot
                // mark two slots.
                break;
            }
        }
        // 检测是否点击确认按钮
        if (this.confirmButton != null && this.confirmButton.contains(x, y)) {
            this.confirmButton.push(true);
        }
    }

    // 指针释放
    public void pointerReleased(int x, int y) {
        // 处理槽位点击（打开装备详情）
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i].pressed && this.slots[i].contains(x, y)) {
                UnitData item = (UnitData) this.slots[i].getProp();
                if (item != null) {
                    ActionButton[] actionButtons = new ActionButton[]{
                            new UnloadButton(item)
                    };
                    // Without an owner no screen opens, though the slot's pressed flag is still
                    // cleared below.
                    if (this.owner != null) {
                        int ownerId = this.owner.id;
                        // When the owner is the current role, the request is built from the slot
                        // level alone; for any other owner, its id is sent along with the level.
                        if (ownerId == BattleScene.gameData.roleCode) {
                            int level = ResourceHelper.getCategoryLevel(item.kind);
                            ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoSelectRequest(level), actionButtons));
                        } else {
                            ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoQuantityRequest(ownerId, ResourceHelper.getCategoryLevel(item.kind)), actionButtons));
                        }
                    }
                }
            }
            // Cleared for every slot, pressed or not, so a press that ends outside its slot is
            // cancelled.
            this.slots[i].pressed = false;
        }
        // 处理确认按钮点击
        if (this.confirmButton != null) {
            if (this.confirmButton.pressed && this.confirmButton.contains(x, y)) {
                this.confirmButton.action();
            }
            // push(false) runs on every release, so the button's pushed state is reset even when
            // the pointer moved off it.
            this.confirmButton.push(false);
        }
    }
}
