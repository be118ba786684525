/*
 * Menu-bar button that plays sound 4 and pushes a FunctionBarPanel screen when triggered, and
 * supplies the bag icon and word images that MenuButton scales and draws.
 */
package app.ui.map.menu;

import app.craft.FunctionBarPanel;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import game.ScreenManager;

public class BagButton extends MenuButton {
    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new FunctionBarPanel());
    }
    //按钮的图标图片
    @Override
    public GameImage getIcon() {
        return loadImage("menu_icon_bag_big.png", 24);
    }
    //按钮的文字图片
    @Override
    public GameImage getWord() {
        return loadImage("map_word_menubar_3.png", 24);

    }
}
