/*
 * Menu-bar button that plays sound 4 and pushes a RuneMenu opened with 0 when triggered, and
 * supplies the figure icon and word images for MenuButton.
 */
package app.ui.map.menu;

import app.career.ui.RuneMenu;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import game.ScreenManager;

public class FigureButton extends MenuButton {
    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new RuneMenu(0));
    }
    //按钮的图标图片
    @Override
    public GameImage getIcon() {
        return loadImage("menu_icon_figure_big.png", 24);
    }

    //按钮的文字图片
    @Override
    public GameImage getWord() {
        return loadImage("map_word_menubar_4.png", 24);
    }

}
