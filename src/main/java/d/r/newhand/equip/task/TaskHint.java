/*
 * Tutorial step over the rune menu that frames the second button of its rune bar with a hint
 * popup. Taps that land inside both the button and the popup are passed through to the menu, so
 * the real button still reacts. The release also ends the step, which completes the owning
 * TaskStep.
 */
package d.r.newhand.equip.task;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import ui.frame.Widget;

import game.newhand.NewHandPopup;
import game.newhand.NewHandState;

public class TaskHint implements NewHandConnect {
    public NewHandPopup hintBox;
    public Widget hintView;
    public boolean ready;
    public TaskStep view;

    @Override
    public void clear() {
        if (this.hintBox != null) {
            this.hintBox.onLoaded();
        }
    }

    @Override
    public void init() {
        // Index 1 of the rune bar's items is the framed button; its bounds are read once.
        this.hintView = this.view.view.runeBar.buttons.items[1];
        int left = this.hintView.getLeft();
        int top = this.hintView.getTop();
        int width = this.hintView.getWidth();
        int height = this.hintView.getHeight();
        this.hintBox = new NewHandPopup("点击\u201c装备\u201d按钮，进入人物装备界面。装备界面的功能是装备或卸载道具，装备了道具之后能够大幅提升玩家自身的属性，是游戏中非常重要的一环。", left, top, width, height, NewHandState.screenWidth, NewHandState.screenHeight);
        this.ready = true;
    }

    @Override
    public boolean initFinish() {
        return this.ready;
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        if (this.hintBox != null) {
            this.hintBox.paint(graphics);
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.hintView != null && this.hintView.contains(x, y) && this.hintBox != null && this.hintBox.contains(x, y)) {
            // The press goes to the menu's own handler, so the button sees a normal press before
            // its release.
            this.view.view.onPointerPressed(x, y);
        }
        if (this.hintBox != null) {
            this.hintBox.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (this.hintView != null && this.hintView.contains(x, y) && this.hintBox != null && this.hintBox.contains(x, y)) {
            // Removing the step first lets EquipFlow.finish run. The release is then given
            // straight to the overlay and the buttons, and only when the menu has no dialog open.
            this.view.removeStep(this);
            if (this.view.view.dialog == null) {
                this.view.view.overlay.pointerReleased(x, y);
                this.view.view.runeBar.buttons.pointerReleased(x, y);
            }
        }
        if (this.hintBox != null) {
            this.hintBox.pointerReleased(x, y);
        }
    }

    public TaskHint(TaskStep taskStep) {
        this.view = taskStep;
    }
}
