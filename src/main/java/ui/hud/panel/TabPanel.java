/*
 * A tabbed container with four tab buttons along the top and one content widget below them.
 * Selecting a tab makes that tab's panel the content and runs its optional listener. selectTab
 * marks the given tab selected and every other tab not selected. paint draws the header, the tabs
 * and the content in that order, and pointer presses go to the content when it is hit and to the
 * tabs otherwise.
 */
package ui.hud.panel;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

// 标签页面板（状态、装备、时装、技能）
public class TabPanel extends Widget {
    public ShapeWidget header;   // 顶部标签背景
    public TabButton[] tabs;     // 标签按钮数组
    public Widget content;       // 当前选中的标签内容

    public TabPanel() {
        this.setBounds(this.posX, this.posY, 336, 336, this.anchor);
        this.header = new ShapeWidget(this.width3, this.height3, 1281509172);
        this.tabs = new TabButton[4]; // 4个标签
        this.tabs[0] = new TabButton(loadImage("ui_title_word_status_on.png", 5), loadImage("ui_title_word_status_off.png", 5));
        this.tabs[1] = new TabButton(loadImage("ui_title_word_equipment_on.png", 5), loadImage("ui_title_word_equipment_off.png", 5));
        this.tabs[2] = new TabButton(loadImage("ui_title_word_fashion_on.png", 5), loadImage("ui_title_word_fashion_off.png", 5));
        this.tabs[3] = new TabButton(loadImage("ui_title_word_skill_on.png", 5), loadImage("ui_title_word_skill_off.png", 5));
        // At construction every tab's panel is still null, so this leaves content null. Content
        // appears only once a tab's panel is set and selectTab runs for that tab again.
        this.selectTab(this.tabs[0]);
    }

    // 选中某个标签
    public final void selectTab(final TabButton tab) {
        for (int i = 0; i < this.tabs.length; ++i) {
            // Tabs are matched by reference; a tab not in the array leaves all four deselected and
            // runs no action.
            if (this.tabs[i] == tab) {
                tab.select(true);
                tab.action(); // 触发标签对应的内容
            } else {
                this.tabs[i].select(false);
            }
        }
    }

    public void paint(BitmapGraphics g) {
        this.header.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.header.paint(g);

        int x;
        // 绘制标签按钮（水平排列）
        for (x = 0; x < this.tabs.length; ++x) {
            // Tabs step 84 pixels from a point 42 past the left edge, so the four steps span the
            // full 336 width.
            this.tabs[x].position(this.getLeft() + 42 + x * 84, this.getTop(), 17);
            this.tabs[x].paint(g);
        }

        // 绘制当前选中的内容
        if (this.content != null) {
            this.content.position(this.header.getMiddleX(), this.header.getBottom() - 4, 33);
            this.content.paint(g);
        }
    }

    public void pointerDragged(int x, int y) {
        if (this.content != null) {
            this.content.pointerDragged(x, y);
        }
    }

    public void pointerPressed(int x, int y) {
        // A press inside the content goes only to the content. Otherwise, at most the first tab
        // under the point is marked.
        if (this.content != null && this.content.contains(x, y)) {
            this.content.pointerPressed(x, y);
        } else {
            for (int i = 0; i < this.tabs.length; ++i) {
                if (this.tabs[i].contains(x, y)) {
                    this.tabs[i].pressed = true;
                    break;
                }
            }
        }
    }

    public void pointerReleased(int x, int y) {
        // The content receives every release, even when the press began on a tab.
        if (this.content != null) {
            this.content.pointerReleased(x, y);
        }

        for (int i = 0; i < this.tabs.length; ++i) {
            // Tapping the already selected tab does nothing, so its action and listener do not run
            // again.
            if (this.tabs[i].pressed && this.tabs[i].contains(x, y) && !this.tabs[i].selected) {
                this.selectTab(this.tabs[i]);
            }
            this.tabs[i].pressed = false;
        }
    }

    // 标签按钮（内部类）
    public class TabButton extends ActionButton {
        public boolean selected;          // 是否被选中
        public EventConnect listener;     // 标签切换时的回调
        public Widget panel;              // 标签对应的内容面板
        public GameImage onImage;         // 选中图片
        public GameImage offImage;        // 未选中图片
        public GameImage currentImage;    // 当前显示的图片
        public TransformedImageItem onButton;   // 选中背景
        public TransformedImageItem offButton;  // 未选中背景
        public TransformedImageItem currentButton; // 当前显示的背景

        public TabButton(GameImage onImage, GameImage offImage) {
            this.onImage = onImage;
            this.offImage = offImage;
            this.currentImage = onImage;
            this.onButton = new TransformedImageItem(loadImage("ui_button_on.png", 5));
            this.offButton = new TransformedImageItem(loadImage("ui_button_off.png", 5));
            this.currentButton = this.onButton;
            // Bounds follow the on-state background. The button starts out showing its on images
            // while selected is false, until select runs.
            this.setBounds(this.posX, this.posY, this.currentButton.width3, this.currentButton.height3, this.anchor);
        }

        public void action() {
            // The content switch happens before the listener runs, so the listener sees the new
            // content.
            TabPanel.this.content = this.panel;
            if (this.listener != null) {
                this.listener.action();
            }
        }

        public void paint(BitmapGraphics g) {
            this.currentButton.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.currentButton.paint(g);
            g.drawImageAnchored(this.currentImage, this.currentButton.getMiddleX(), this.currentButton.getMiddleY(), 3);
        }

        // 设置选中状态（切换背景和图片）
        public void select(boolean select) {
            this.selected = select;
            // Background and label image are swapped together, so both always match selected.
            this.currentButton = select ? this.onButton : this.offButton;
            this.currentImage = this.selected ? this.onImage : this.offImage;
        }
    }
}
