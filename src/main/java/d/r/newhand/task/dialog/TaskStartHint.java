/*
 * Second task tutorial step. It finds role 54 on the battle map and frames its sprite with a hint
 * popup. A tap inside the popup ends the step and is passed to the map, so the role's own touch
 * handling still runs.
 */
package d.r.newhand.task.dialog;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import game.newhand.NewHandPopup;
import game.newhand.NewHandState;

import game.battle2.RoleSprite;

import game.ScreenManager;

public class TaskStartHint implements NewHandConnect {
    public NewHandPopup hintBox;
    public boolean ready;
    public RoleSprite target;
    public TaskScreen view;

    @Override
    public void clear() {
        if (this.hintBox != null) {
            this.hintBox.onLoaded();
        }
    }

    @Override
    public void init() {
        this.target = this.view.view.mapLogic.getPlayerById(54);
        // If the role is not found, ready stays false. NewHandScreen then calls init again on
        // every paint, each time repeating pushScreen(null).
        if (this.target != null) {
            int x = this.target.pixelX;
            int y = this.target.pixelY;
            int width = this.target.avatar.getFrameHeight();
            int height = this.target.avatar.getFrameWidth();
            this.hintBox = new NewHandPopup("请点击屏幕中的“大祭司”，弹出“人物功能选项”后点击“对话”功能进入任务信息面板。", x, y, width, height, NewHandState.screenWidth, NewHandState.screenHeight);
            this.ready = true;
            return;
        }
        ScreenManager.pushScreen(null);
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
        if (this.hintBox != null && this.hintBox.contains(x, y)) {
            // As the last step of the screen, its removal triggers TaskFlow.finish before the tap
            // reaches the map logic.
            this.view.removeStep(this);
            this.view.view.mapLogic.onTouchPress(x, y);
        }
        // Forwarded on every press, whether inside or outside the popup.
        if (this.hintBox != null) {
            this.hintBox.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (this.hintBox != null) {
            this.hintBox.pointerReleased(x, y);
        }
    }

    public TaskStartHint(TaskScreen taskScreen) {
        this.view = taskScreen;
    }
}
