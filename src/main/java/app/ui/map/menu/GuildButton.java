/*
 * Menu-bar button that plays sound 4 and pushes a GuildWindow when triggered, and supplies the
 * guild icon and word images that MenuButton scales and draws.
 */
package app.ui.map.menu;

import app.graphics.GameImage;
import app.guild.GuildWindow;
import game.sound.SoundEffects;
import game.ScreenManager;

public class GuildButton extends MenuButton {
    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        ScreenManager.pushScreen(new GuildWindow());
    }
    //按钮的图标图片
    @Override
    public GameImage getIcon() {
        return loadImage("menu_icon_guild_big.png", 24);
    }
    //按钮的文字图片
    @Override
    public GameImage getWord() {
        return loadImage("map_word_menubar_8.png", 24);
    }

}
