/*
 * Points the player at the use button in the item menu's action bar. init reads the button from
 * the info panel and anchors a popup to its position and its width3 and height3; if the button is
 * null it pushes a null screen and leaves finished false. Taps count only inside both the button
 * and the popup. A qualifying press goes to the menu's onPointerPressed, and a qualifying release
 * removes the step, then goes to the active dialog when one is open, else to the main panel.
 */
package newhand.usebutton;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import game.newhand.NewHandPopup;
import game.newhand.NewHandState;
import ui.button.ActionButton;

import game.ScreenManager;

public class UseButtonGuide implements NewHandConnect {

    // 目标按钮
    public ActionButton button;

    // 引导弹窗
    public NewHandPopup hint;

    // 标记初始化是否完成
    public boolean finished;

    public UseButtonGuideScene scene;

    public UseButtonGuide(UseButtonGuideScene ns) {
        this.scene = ns;
    }

    // 初始化方法
    @Override
    public void init() {
        // 查找使用按钮
        button = scene.game.infoPanel.actionBar.useButton;

        if (button != null) {
            // 按钮的位置和大小
            int tipX = button.getLeft();
            int tipY = button.getTop();
            // Popup size takes the button's width3 and height3 fields.
            int tipW = button.width3;
            int tipH = button.height3;

            // 创建弹窗 Widget
            hint = new NewHandPopup(
                    "点击“使用”按钮，使用物品物品。",
                    tipX, tipY, tipW, tipH,
                    NewHandState.screenWidth, NewHandState.screenHeight);

            // 标记初始化完成
            finished = true;
        } else {
            // 如果没有使用按钮，关闭引导场景
            ScreenManager.pushScreen(null);
        }
    }

    // 清除方法
    @Override
    public void clear() {
        // 销毁弹窗
        if (hint != null) {
            hint.onLoaded();
        }
    }

    // 指针按下事件处理方法
    @Override
    public void pointerPressed(int x, int y) {
        // 检查是否点击了目标按钮和弹窗
        if (button != null && button.contains(x, y)) {
            // A tap on the button but outside the popup area is not forwarded.
            if (hint != null && hint.contains(x, y)) {
                // 点击事件穿透到物品菜单界面
                scene.game.onPointerPressed(x, y);
            }
        }

        // 更新弹窗
        if (hint != null) {
            // The popup sees every press as well, after any forwarding.
            hint.pointerPressed(x, y);
        }
    }

    // 指针抬起事件处理方法
    @Override
    public void pointerReleased(int x, int y) {
        // 检查按钮释放
        if (button != null && button.contains(x, y)) {
            if (hint != null && hint.contains(x, y)) {
                // 完成本步引导
                scene.removeStep(this);
                // 有对话框时交给对话框，否则交给主面板
                if (scene.game.activeDialog != null) {
                    scene.game.activeDialog.pointerReleased(x, y);
                } else {
                    scene.game.mainPanel.pointerReleased(x, y);
                }
            }
        }

        // 更新弹窗
        if (hint != null) {
            // The popup receives every release, whether it matched or not.
            hint.pointerReleased(x, y);
        }
    }

    // 指针拖动事件处理方法
    @Override
    public void pointerDragged(int x, int y) {
        // 不需要处理
    }

    // 绘制方法
    @Override
    public void paint(BitmapGraphics g) {
        // 绘制弹窗
        if (hint != null) {

            hint.paint(g);
        }
    }

    @Override
    public boolean initFinish() {
        // 返回初始化是否完成
        return finished;
    }
}
