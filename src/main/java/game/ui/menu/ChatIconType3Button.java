/*
 * Chat-menu button showing the type 3 icon. Its action plays sound 4 and reloads the panel with
 * channel 4.
 */
package game.ui.menu;

import app.chat.ChatPanel;
import app.graphics.GameImage;
import game.sound.SoundEffects;

public class ChatIconType3Button extends AbstractMenuButton {
    public ChatIconType3Button(ChatPanel panel) {
        super(panel);
    }

    @Override
    public GameImage createOverlay() {
        return null;
    }

    @Override
    public GameImage createIcon() {
        return this.loadImage("chat_icon_type_3.png", 30);
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        // Marks the button pressed so paint draws its back image. The panel is emptied before
        // channel 4 is loaded.
        this.pressed3 = true;
        this.panel.clean();
        this.panel.loadChannel(4);
    }
}
