/*
 * A tappable one-character name tag in a chat line: it paints its symbol and, when activated,
 * opens a FriendMenu for its name 10 px below the item and then plays the open sound.
 */
package app.chat;

import HD.ui.chat.ChatConnect;

import app.friend.FriendMenu;
import battle2.BattleScene;
import app.graphics.BitmapGraphics;
import game.sound.SoundEffects;
import game.ScreenManager;

public class ChatTabItem extends ActionItem {
    public int color = 16777215;
    public ChatConnect chatConnect;
    public char symbol;
    public int key;
    public String name = "";

    public ChatTabItem(char symbol, int type, int key, int color, int width, int height, int anchor, ChatConnect chatConnect, String text) {
        this.setBounds(this.posX, this.posY, width, height, anchor);
        this.symbol = symbol;
        this.key = key;
        this.color = color;
        this.chatConnect = chatConnect;
        this.name = text;
    }

    @Override
    public void action() {
        // no menu for the player's own name
        if (this.chatConnect != null && this.name != null && !this.name.equals(BattleScene.gameData.name)) {
            ScreenManager.pushScreen(new FriendMenu(this.chatConnect, this.name, this.posX, this.posY + 10, 20, 1));
        }
        // The sound plays even when no menu opens, for example with a null handler or the player's
        // own name.
        SoundEffects.play(SoundEffects.SFX_OPEN, 1);
    }

    @Override
    public int getKey() {
        return this.key;
    }

    @Override
    public void paint(BitmapGraphics c) {
        c.setColor(this.color);
        c.drawChar(this.symbol, this.posX, this.posY, 20);
    }
}
