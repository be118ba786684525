/*
 * A settings tile for music that keeps its state in SettingStore under "ConfigMusic". action()
 * announces the change in chat, plays sound 3 or 4 and flips the toggle. It then stores 0 or 1 and
 * pauses or resumes both MusicPlayer and SoundManager. The constructor reads the key back, so the
 * tile shows the last stored choice.
 */
package app.ui.mainmenu.item;

import app.chat.ChatMessage;
import app.graphics.BitmapGraphics;
import app.minimap.TeamHud;
import app.sound.MusicPlayer;
import app.sound.SoundManager;
import app.ui.mainmenu.MenuIcon;
import app.data.SettingStore;

public class MusicSwitch extends SettingItem {

    @Override
    public void onLoaded() {
        // Passes the load callback on to the icon that the constructor creates.
        topTag.onLoaded();
    }

    @Override
    public void action() {
        if (toggle.on) {
            ChatMessage message = new ChatMessage(64, "", "音乐关闭");
            TeamHud.sharedBadge.addMessageIfText(message);
            game.sound.SoundEffects.play((byte) 3, 1);
            toggle.on = false;
            // The value goes into slot 1 of the key, which is the slot the constructor reads back.
            SettingStore.putInt("ConfigMusic", (byte)0, 1);
            MusicPlayer.pause();
            SoundManager.pause();
        }
        else {
            ChatMessage message = new ChatMessage(64, "", "音乐开启");
            TeamHud.sharedBadge.addMessageIfText(message);
            game.sound.SoundEffects.play((byte) 4, 1);
            toggle.on = true;
            SettingStore.putInt("ConfigMusic", (byte)1, 1);
            MusicPlayer.resume();
            // After resuming, playMusic is called with -1, and SoundManager is resumed last.
            MusicPlayer.playMusic(-1);
            SoundManager.resume();
        }
    }

    @Override
    public void paintOverlay(BitmapGraphics graphics) {

    }

    public MusicSwitch(int x, int y, int anchor) {
        super(x, y, anchor);
        titleImage = loadImage("word_shengyin.png", 20);
        topTag = new MenuIcon("icon_shengyin.png", getMiddleX(), getTop() + 55, 3);
        toggle = new ToggleImage(
                loadImage("word_kaiqi.png", 20),
                loadImage("word_guanbi.png", 20)
        );
        // Music is on unless it was switched off before
        if (SettingStore.hasKey("ConfigMusic")) {
            // A stored value other than 1, including 0, leaves music off. A missing key counts as
            // on.
            if (SettingStore.getInt("ConfigMusic", 1) == 1) {
                toggle.on = true;
            } else {
                toggle.on = false;
            }
        } else {
            toggle.on = true;
        }
    }
}
