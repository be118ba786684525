/*
 * Gates the equipment tutorial screens. start pushes a screen only when it is the first one or
 * when the previous one has been marked done in block. finish pops the current screen and marks
 * its slot, and load restores block from settings under a key built from the save key.
 */
package d.r.newhand.equip;

import game.newhand.NewHandState;

import app.data.SettingStore;

import game.Screen2;
import game.ScreenManager;

public class EquipFlow {
    public static byte[] block = null;
    public static Screen2 current = null;
    public static byte step = 0;

    // Shows the screen only for the first step or once the previous step is marked done.
    public static void start(Screen2 screen2) {
        // Example: at step 0 the screen is pushed and step becomes 1. finish then sets block[0] to
        // 1, so the next start passes the block[0] check and step becomes 2.
        if (step == 0 || block[step - 1] == 1) {
            current = screen2;
            ScreenManager.pushScreen(current);
            step = (byte) (step + 1);
        }
    }

    public static void finish(Screen2 screen2) {
        if (current == screen2) {
            ScreenManager.pushScreen(null);
            current = null;
            // When no record was loaded, four slots are created on the first finish.
            if (block == null) {
                block = new byte[4];
            }
            block[step - 1] = 1;
        }
    }

    public static void load() {
        if (SettingStore.hasKey(NewHandState.getSaveKey() + "_EquipmentBlock")) {
            block = SettingStore.readRecord(NewHandState.getSaveKey() + "_EquipmentBlock", 1);
        }
    }
}
