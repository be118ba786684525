/*
 * A settings tile that switches flag 1 on the shared MainMenu profile. action() inverts the toggle
 * and sets or clears the flag to match. It then posts a type-64 chat message about the new state
 * through TeamHud.sharedBadge, and plays sound 3 when switching off or sound 4 when switching on.
 */
package app.ui.mainmenu.item;

import app.chat.ChatMessage;
import app.graphics.BitmapGraphics;
import app.minimap.TeamHud;
import app.ui.mainmenu.MainMenu;
import app.ui.mainmenu.MenuIcon;

public class FriendSwitch extends SettingItem {

    public MainMenu profile;

    @Override
    public void action() {
        // closed records which branch ran, so the message and sound below follow the new state.
        boolean closed;
        if (toggle.on) {
            toggle.on = false;
            profile.clearFlag(1);
            closed = true;
        }
        else {
            toggle.on = true;
            profile.setFlag(1);
            closed = false;
        }
        ChatMessage message;
        if (closed) {
            message = new ChatMessage(64, "", "好友关闭");
        } else {
            message = new ChatMessage(64, "", "好友开启");
        }
        TeamHud.sharedBadge.addMessageIfText(message);
        if (closed) {
            game.sound.SoundEffects.play((byte) 3, 1);
        } else {
            game.sound.SoundEffects.play((byte) 4, 1);
        }
    }

    @Override
    public void paintOverlay(BitmapGraphics graphics) {

    }

    public FriendSwitch(MainMenu menuProfile, int x, int y, int anchor) {
        super(x, y, anchor);
        profile = menuProfile;
        titleImage = loadImage("word_haoyou.png", 20);
        topTag = new MenuIcon("icon_haoyou.png", getMiddleX(), getTop() + 55, 3);
        toggle = new ToggleImage(
                loadImage("word_yunxu.png", 20),
                loadImage("word_jinzhi.png", 20)
        );
        // Any positive flag value starts the tile on; otherwise the toggle keeps its boolean
        // default of false.
        if (profile.hasFlag(1) > 0) {
            toggle.on = true;
        }
    }
}
