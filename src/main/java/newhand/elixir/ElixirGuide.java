/*
 * Points the player at the first "1级生命精华" cell in the bag screen's right-hand list. init scans the
 * list and anchors a popup to that cell's bounds; with no such cell it pushes a null screen and
 * leaves finished false. Presses and releases are forwarded to the bag screen only when they land
 * inside both the cell and the popup, so the bag screen gets no other taps while the step runs. A
 * release that meets both tests also removes this step from the scene.
 */
package newhand.elixir;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import ui.frame.Widget;

import game.newhand.NewHandPopup;
import game.newhand.NewHandState;
import ui.prop.PropCell;

import java.util.Vector;

import game.ScreenManager;

/**
 * 为了引导具体的物品，需要遍历BagScreen的右侧列表，找到1级生命精华
 */
public class ElixirGuide implements NewHandConnect {

    // 目标物品
    public Widget target;

    // 引导弹窗
    public NewHandPopup hint;

    // 标记初始化是否完成
    public boolean finished;

    public ElixirGuideScene scene;

    public ElixirGuide(ElixirGuideScene ns) {
        this.scene = ns;
    }

    // 初始化方法
    @Override
    public void init() {
        // 查找1级生命精华道具
        Vector gridCells = scene.game.rightList.items;
        // Linear scan in list order; the break keeps the first match, so later duplicates are
        // ignored, and cells with a null prop are skipped before the name is read.
        for (int i = 0; i < gridCells.size(); i++) {
            PropCell cell = (PropCell) gridCells.elementAt(i);
            if (cell.prop != null && cell.prop.name.equals("1级生命精华")) {
                target = cell;
                break;
            }
        }

        // 找到了1级生命精华
        if (target != null) {
            // 目标物品的位置和大小
            int tipX = target.getLeft();
            int tipY = target.getTop();
            int tipW = target.getWidth();
            int tipH = target.getHeight();

            // 创建弹窗 Widget
            hint = new NewHandPopup(
                    "点击“1级生命精华”物品，进行操作。",
                    tipX, tipY, tipW, tipH,
                    NewHandState.screenWidth, NewHandState.screenHeight);

            // 标记初始化完成
            finished = true;
        } else {
            // 如果没有1级生命精华，关闭引导场景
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
        // 检查是否点击了目标物品和弹窗
        if (target != null && target.contains(x, y)) {
            // Both hit tests must pass; a tap on the cell but outside the popup's area is not
            // forwarded.
            if (hint != null && hint.contains(x, y)) {
                // 点击事件穿透到BagScreen
                scene.game.pointerPressed(x, y);
            }
        }

        // 更新弹窗
        if (hint != null) {
            hint.pointerPressed(x, y);
        }
    }

    // 指针抬起事件处理方法
    @Override
    public void pointerReleased(int x, int y) {
        // 检查是否点击了目标物品和弹窗
        if (target != null && target.contains(x, y)) {
            // A release that meets both tests first removes this step, then the same release goes
            // to the bag screen.
            if (hint != null && hint.contains(x, y)) {
                // 完成本步引导
                scene.removeStep(this);

                // 点击事件穿透到BagScreen
                scene.game.pointerReleased(x, y);
            }
        }

        // 更新弹窗
        if (hint != null) {
            // The popup receives every release, whether or not it hit the target.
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
