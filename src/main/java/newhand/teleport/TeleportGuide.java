/*
 * Highlights a map connection of type 14 in the battle scene with a popup. init takes the first
 * such connection and converts its tile column and row into screen pixels. If one was found, it
 * clears dialog and touch state and resets the fight panel before building the popup; otherwise it
 * pushes a null screen and stays unfinished. A press inside the popup plays a sound, removes the
 * step and saves the tutorial block plus screen 3 with the transfer count; the press is not
 * forwarded to the battle scene.
 */
package newhand.teleport;

import HD.newhand.connect.NewHandConnect;

import Object.ShowConnect;

import app.graphics.BitmapGraphics;

import game.newhand.NewHandPopup;
import game.newhand.NewHandState;
import app.transfer.TransferState;

import java.util.Enumeration;

import game.sound.SoundEffects;

import game.ScreenManager;

/**
 * 新手引导中 在传送点显示引导
 */

public class TeleportGuide implements NewHandConnect {

    // 引导弹窗
    public NewHandPopup widget;

    // 标记初始化是否完成
    public boolean finished;

    public TeleportGuideScene scene;

    public TeleportGuide(TeleportGuideScene ns) {
        this.scene = ns;
    }

    // 初始化方法
    @Override
    public void init() {
        // 查找传送点的位置
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;

        // 遍历地图中的精灵，查找传送点
        Enumeration en = scene.game.map.connects.elements();
        // Only the first connection of type 14 is used. Its position is the tile offset from the
        // view start minus 3 tiles, times 48 pixels: column 10 with viewStartCol 4 gives x = (10 -
        // 4 - 3) * 48 = 144.
        while (en.hasMoreElements()) {
            ShowConnect sprite = (ShowConnect) en.nextElement();
            // 检查精灵的类型是否为传送点
            if (sprite.getType() == 14) {
                // 计算传送点的位置
                x = (sprite.getObjCol() - scene.game.map.viewStartCol - 3) * 48;
                y = (sprite.getObjRow() - scene.game.map.viewStartRow - 3) * 48;
                w = 48;
                h = 48;
                break;
            }
        }

        // 如果找到了传送点
        if (w != 0 && h != 0) {
            // w and h stay 0 unless a match was found, so they serve as the found flag.
            scene.game.mapLogic.clearDialogState();
            scene.game.mapLogic.stopTouch();

            // 重置摇杆
            if (scene.game.mapLogic.fightPanel != null) {
                scene.game.mapLogic.fightPanel.reset();
            }

            // 创建弹窗 Widget
            widget = new NewHandPopup(
                    "点击“传送点”离开神殿吧。",
                    x, y, w, h,
                    NewHandState.screenWidth, NewHandState.screenHeight);

            // 标记初始化完成
            finished = true;
        } else {
            // 关闭引导场景
            ScreenManager.pushScreen(null);
        }
    }

    // 清除方法
    @Override
    public void clear() {
        // 销毁弹窗
        if (widget != null) {
            widget.onLoaded();
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // 检查是否点击了弹窗
        if (widget != null && widget.contains(x, y)) {
            // 播放音效
            SoundEffects.play((byte) 4, 1);

            // 完成本步引导
            scene.removeStep(this);

            // 保存新手引导块
            NewHandState.saveBlock();

            // 保存新手引导屏幕
            NewHandState.saveScreen((byte) 3, TransferState.count);
        }

        // 更新弹窗
        if (widget != null) {
            widget.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // 更新弹窗
        if (widget != null) {
            widget.pointerReleased(x, y);
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        // 不需要处理
    }

    @Override
    public void paint(BitmapGraphics g) {
        // 绘制弹窗
        if (widget != null) {
            widget.paint(g);
        }
    }

    @Override
    public boolean initFinish() {
        // 返回初始化是否完成
        return finished;
    }
}
