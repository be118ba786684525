/*
 * Removes the RunGamePanel given at construction from the screen manager whenever action is
 * called; the panel reference never changes afterward.
 */
package app.reward;

import HD.connect.EventConnect;
import game.ScreenManager;

/**
 * 关闭监听器类
 * <p>
 * 事件触发时将所持有的 RunGamePanel 从屏幕管理器中移除。
 */
public class CloseListener implements EventConnect {
    public final RunGamePanel panel;

    public CloseListener(RunGamePanel panel) {
        this.panel = panel;
    }

    @Override
    public void action() {
        ScreenManager.removeScreen(this.panel);
    }
}
