/*
 * Holds and saves the tutorial's global state: the progress value state and four per-section block
 * flags. Through load and saveScreen it also handles the step and block data of the task,
 * equipment, item-use and transfer flows. Every stored key starts with getSaveKey, so each server
 * host and role code keeps its own records. load reads MainScene.serverHost and
 * BattleScene.gameData for the key and the fresh-role check, so those must be set first.
 */
package game.newhand;

import app.lobby.MainScene;
import battle2.BattleScene;
import d.r.newhand.equip.EquipFlow;
import newhand.state.NewHandProgress;
import d.r.newhand.task.TaskFlow;
import app.transfer.TransferState;
import app.data.SettingStore;
import game.GameCanvas;

public class NewHandState {
    /**
     * load sets 1 for a fresh role, the tutorial's open button sets 2, and skip or exit sets 3;
     * only 2 makes isActive true.
     */
    public static byte state;
    public static boolean loaded = false;
    public static final int screenWidth;
    public static final int screenHeight;
    static {
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
    }

    public static boolean isActive() {
        return state == 2;
    }

    /**
     * Indexes 0 to 3 map to the task, item-use, equipment and transfer blocks in NewHandTutorial's
     * open button. A value of 1 means blocked, so the defaults block only task and transfer.
     */
    public static byte[] blockFlags = new byte[]{(byte) 1, (byte) 0, (byte) 0, (byte) 1};

    public static int[] createMaskPixels() {
        int count = screenWidth * screenHeight;
        int[] pixels = new int[count];

        // Every pixel gets the same value; NewHandPopup then zeroes the highlight area.
        for(int index = 0; index < count; ++index) {
            pixels[index] = -2046820352;
        }

        return pixels;
    }

    public static String getSaveKey() {
        StringBuilder key = new StringBuilder();
        key = key.append(MainScene.serverHost).append(BattleScene.gameData.roleCode);
        return key.toString();
    }

    public static void load() {
        boolean restored = false;

        try {
            // Steps are restored key by key in the order screen 0, 2, 1, 3, and steps read before
            // a missing key stay assigned. The four flow loads run, and restored becomes true,
            // only when every key is present.
            if(SettingStore.hasKey(getSaveKey() + "_newhand_block") && SettingStore.hasKey(getSaveKey() + "_newhand_screen_0")) {
                TaskFlow.step = SettingStore.readByte(getSaveKey() + "_newhand_screen_0", 1);
                if(SettingStore.hasKey(getSaveKey() + "_newhand_screen_2")) {
                    EquipFlow.step = SettingStore.readByte(getSaveKey() + "_newhand_screen_2", 1);
                    if(SettingStore.hasKey(getSaveKey() + "_newhand_screen_1")) {
                        NewHandProgress.step = SettingStore.readByte(getSaveKey() + "_newhand_screen_1", 1);
                        if(SettingStore.hasKey(getSaveKey() + "_newhand_screen_3")) {
                            TransferState.count = SettingStore.readByte(getSaveKey() + "_newhand_screen_3", 1);
                            TaskFlow.load();
                            EquipFlow.load();
                            NewHandProgress.loadProgress();
                            TransferState.load();
                            restored = true;
                        }
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        // With no saved state, a role with countQ of 0 and nothing restored starts at state 1,
        // which is saved at once; otherwise state is left unchanged. A saved state value is always
        // read back.
        if(!SettingStore.hasKey(getSaveKey() + "_newhandstate")) {
            if(!restored && BattleScene.gameData.countQ == 0) {
                state = 1;
                saveState();
            }
        } else {
            state = SettingStore.readByte(getSaveKey() + "_newhandstate", 1);
        }

    }

    public static void saveBlock() {
        SettingStore.saveRecord(getSaveKey() + "_newhand_block", blockFlags, 1);
    }

    public static void saveState() {
        SettingStore.saveByte(getSaveKey() + "_newhandstate", state, 1);
    }

    public static boolean isBlocked(byte index) {
        return blockFlags[index] == 1;
    }

    /**
     * Flags are saved first, then this screen's step, then each flow's block array that is not
     * null; arrays the open button left null are not written.
     */
    public static void saveScreen(byte screen, byte step) {
        saveBlock();
        SettingStore.saveByte(getSaveKey() + "_newhand_screen_" + screen, step, 1);
        if(TaskFlow.block != null) {
            SettingStore.saveRecord(getSaveKey() + "_TaskBlock", TaskFlow.block, 1);
        }

        if(EquipFlow.block != null) {
            SettingStore.saveRecord(getSaveKey() + "_EquipmentBlock", EquipFlow.block, 1);
        }

        if(NewHandProgress.flags != null) {
            SettingStore.saveRecord(getSaveKey() + "_UseItemBlock", NewHandProgress.flags, 1);
        }

        if(TransferState.blockData != null) {
            SettingStore.saveRecord(getSaveKey() + "_TranferBlock", TransferState.blockData, 1);
        }

    }
}
