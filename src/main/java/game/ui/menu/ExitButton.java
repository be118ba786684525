/*
 * Menu button with the exit icon. Its action plays sound 3, clears the chat handler's chat window
 * reference, resets InputScene.initialized and passes null to ScreenManager.pushScreen.
 */
package game.ui.menu;

import app.chat.ChatPanel;
import app.game.NetHandlerRegistry;
import app.graphics.GameImage;
import app.screen.InputScene;
import game.sound.SoundEffects;
import game.ScreenManager;

public class ExitButton extends AbstractMenuButton {
    public ExitButton(ChatPanel panel) {
        super(panel);
    }

    @Override
    public GameImage createOverlay() {
        return null;
    }

    @Override
    public GameImage createIcon() {
        return this.loadImage("button_tuichu.png", 30);
    }

    /**
     * Unlike the chat icon buttons, it leaves pressed3 unset, so paint keeps the plain button
     * look.
     */
    @Override
    public void action() {
        SoundEffects.play((byte) 3, 1);
        NetHandlerRegistry.chatHandler.chatWindow = null;
        InputScene.initialized = false;
        ScreenManager.pushScreen(null);
    }
}
