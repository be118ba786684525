/*
 * Menu-bar button that plays sound 4 and pushes an ItemMenuPanel screen when triggered, and
 * supplies the activity icon and word images that MenuButton scales and draws.
 */
package app.ui.map.menu;

import app.graphics.GameImage;
import app.ui.menu.panel.ItemMenuPanel;
import game.sound.SoundEffects;
import game.ScreenManager;

public class ActivityButton extends MenuButton {
    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new ItemMenuPanel());
    }

    //按钮的图标图片
    @Override
    public GameImage getIcon() {
        return loadImage("menu_icon_activity.png", 24);
    }
    //按钮的文字图片
    @Override
    public GameImage getWord() {
        return loadImage("map_word_menubar_1.png", 24);
    }
}
