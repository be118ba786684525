/*
 * Menu-bar button that plays sound 4 and pushes an ExchangeScreen when triggered, and supplies the
 * config icon and word images that MenuButton scales and draws.
 */
package app.ui.map.menu;

import app.graphics.GameImage;
import game.sound.SoundEffects;
import game.ScreenManager;
import ui.exchange.ExchangeScreen;

public class ConfigButton extends MenuButton {
    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new ExchangeScreen());
    }
    //按钮的图标图片
    @Override
    public GameImage getIcon() {
        return loadImage("menu_icon_config.png", 24);
    }

    //按钮的文字图片
    @Override
    public GameImage getWord() {
        return loadImage("map_word_menubar_7.png", 24);
    }
}
