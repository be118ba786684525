/*
 * A settings tile for the on-screen joystick. It stores its state under "ConfigRocker" and mirrors
 * it in the static UiHelper.initialized flag. action() posts a chat notice, flips the toggle,
 * writes 0 or 1 to slot 1 and updates that flag.
 */
package app.ui.mainmenu.item;

import app.chat.ChatMessage;
import app.minimap.TeamHud;
import app.ui.mainmenu.MenuIcon;
import game.ui.UiHelper;
import app.data.SettingStore;

public class RockerSwitch extends SettingItem {
    @Override
    public void action() {
        if (toggle.on) {
            ChatMessage message = new ChatMessage(64, "", "摇杆关闭");
            TeamHud.sharedBadge.addMessageIfText(message);
            game.sound.SoundEffects.play((byte) 4, 1);
            toggle.on = false;
            SettingStore.putInt("ConfigRocker", (byte) 0, 1);
            UiHelper.initialized = false;
        } else {
            ChatMessage message = new ChatMessage(64, "", "摇杆开启");
            TeamHud.sharedBadge.addMessageIfText(message);
            game.sound.SoundEffects.play((byte) 4, 1);
            toggle.on = true;
            SettingStore.putInt("ConfigRocker", (byte) 1, 1);
            // Other code that reads UiHelper.initialized sees the change at once, without going
            // back to SettingStore.
            UiHelper.initialized = true;
        }
    }

    public RockerSwitch(int x, int y, int anchor) {
        super(x, y, anchor);
        titleImage = loadImage("word_rocker.png", 20);
        topTag = new MenuIcon("icon_rocker.png", getMiddleX(), getTop() + 55, 3);
        toggle = new ToggleImage(
                loadImage("word_kaiqi.png", 20),
                loadImage("word_guanbi.png", 20)
        );
        // The stored key is not read here, so the tile shows whatever UiHelper.initialized holds
        // when the tile is built.
        toggle.on = UiHelper.initialized;
    }
}
