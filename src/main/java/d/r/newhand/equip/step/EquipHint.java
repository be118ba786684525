/*
 * First step of the equipment tutorial over a battle scene. It frames the team panel's head frame
 * with a hint popup, and a tap inside both that frame and the popup ends the step and opens
 * RuneMenu(0).
 */
package d.r.newhand.equip.step;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import ui.frame.Widget;

import app.career.ui.RuneMenu;
import game.newhand.NewHandPopup;
import game.newhand.NewHandState;

import game.sound.SoundEffects;

import game.ScreenManager;

public class EquipHint implements NewHandConnect {
    public NewHandPopup hintBox;
    public Widget hintView;
    public boolean ready;
    public EquipStep view;

    @Override
    public void clear() {
        if (this.hintBox != null) {
            this.hintBox.onLoaded();
        }
    }

    @Override
    public void init() {
        // The highlighted rectangle is the head frame's bounds, read once here, so later layout
        // changes are not followed.
        this.hintView = this.view.view.cameraView.teamPanel.headFrame;
        int left = this.hintView.getLeft();
        int top = this.hintView.getTop();
        int width = this.hintView.getWidth();
        int height = this.hintView.getHeight();
        this.hintBox = new NewHandPopup("点击左上方人物头像，进入人物属性界面。", left, top, width, height, NewHandState.screenWidth, NewHandState.screenHeight);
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
            // removeStep runs first. As the only step, it triggers onComplete and EquipFlow.finish
            // before the rune menu is pushed.
            this.view.removeStep(this);
            SoundEffects.play((byte) 4, 1);
            ScreenManager.pushScreen(new RuneMenu(0));
        }
        // The popup receives every press, including the one that just ended the step.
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

    public EquipHint(EquipStep equipStep) {
        this.view = equipStep;
    }
}
