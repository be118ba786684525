/*
 * Same gating as the equipment flow, but for the task tutorial. A screen advances only after the
 * previous slot in block is set, finish removes the given screen from ScreenManager instead of
 * pushing null, and progress loads under the save key plus a task suffix.
 */
package d.r.newhand.task;

import game.newhand.NewHandState;

import app.data.SettingStore;

import game.Screen2;
import game.ScreenManager;

public class TaskFlow {
    public static byte[] block = null;
    public static Screen2 current = null;
    public static byte step = 0;

    // Shows the screen only for the first step or once the previous step is marked done.
    public static void start(Screen2 screen2) {
        if (step == 0 || block[step - 1] == 1) {
            current = screen2;
            ScreenManager.pushScreen(current);
            step = (byte) (step + 1);
        }
    }

    public static void finish(Screen2 screen2) {
        if (current == screen2) {
            ScreenManager.removeScreen(screen2);
            current = null;
            if (block == null) {
                // Without a loaded record, ten slots are created on the first finish.
                block = new byte[10];
            }
            block[step - 1] = 1;
        }
    }

    public static void load() {
        if (SettingStore.hasKey(NewHandState.getSaveKey() + "_TaskBlock")) {
            block = SettingStore.readRecord(NewHandState.getSaveKey() + "_TaskBlock", 1);
        }
    }
}
