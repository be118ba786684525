/*
 * Static tracker of tutorial order shared by the guide scenes. begin pushes a screen only when
 * step is 0 or flags[step - 1] is 1, then increments step; end accepts only the screen stored in
 * current, pops it and marks flags[step - 1]. loadProgress replaces flags from a settings record
 * when one exists.
 */
package newhand.state;

import game.newhand.NewHandState;

import app.data.SettingStore;

import game.Screen2;
import game.ScreenManager;

/**
 * Example: from step 0, begin pushes A and makes step 1; end(A) sets flags[0] to 1, so the next
 * begin is allowed and makes step 2.
 */
public class NewHandProgress {
    // 当前步骤索引
    public static byte step;

    // 各步骤的完成状态
    public static byte[] flags;

    // 当前引导场景
    public static Screen2 current;

    /**
     * 开始一个新手引导场景
     */
    public static void begin(Screen2 screen) {
        // 如果是第一次引导，或者前一步已完成
        if (step == 0 || flags[step - 1] == 1) {
            // 设置当前场景
            current = screen;

            // 显示场景
            ScreenManager.pushScreen(screen);

            // 递增步骤索引
            step++;
        }
    }

    /**
     * 结束一个新手引导场景
     */
    public static void end(Screen2 screen) {
        // 如果当前场景匹配
        if (current == screen) {
            // 关闭当前场景
            ScreenManager.pushScreen(null);

            // 清除当前场景引用
            current = null;

            // 标记当前步骤完成
            flags[step - 1] = 1;
        }
    }

    /**
     * 读取引导进度
     */
    public static void loadProgress() {
        // 从存储中读取进度
        String recordName = NewHandState.getSaveKey() + "_UseItemBlock";

        // 检查记录是否存在
        if (SettingStore.hasKey(recordName)) {
            // 记录存在，读取各步骤的完成状态
            flags = SettingStore.readRecord(recordName, 1);
        }
    }
}
