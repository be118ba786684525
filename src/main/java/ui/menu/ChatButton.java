/*
 * Bottom-menu entry that, when pressed, pushes an InputScene built with argument 0, without
 * playing a sound, and supplies the chat icon.
 */
package ui.menu;

import app.graphics.GameImage;
import app.screen.InputScene;
import game.ui.ImageCache;
import game.ScreenManager;

/**
 * 聊天按钮
 */
public class ChatButton extends MenuButton {
    @Override
    public void action() {
        ScreenManager.pushScreen(new InputScene(0));
    }

    @Override
    public GameImage getIcon() {
        return ImageCache.acquireImage("menu_icon_chat.png", 49);
    }
}
