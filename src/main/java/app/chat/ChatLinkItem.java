/*
 * A tappable one-character link in a chat line: it paints its symbol in its colour, can underline
 * it, and when activated opens an item-info screen built from its text and key.
 */
package app.chat;

import HD.ui.chat.ChatConnect;

import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoTitleRequest;
import app.graphics.BitmapGraphics;
import game.ScreenManager;

public class ChatLinkItem extends ActionItem {
    public int color = 16777215;
    public char symbol;
    public boolean underlined;
    public int key;
    public String text = "";

    /**
     * Only the size and anchor are set here. The position keeps its current values until the owner
     * moves the item, and type and chatConnect are not stored.
     */
    public ChatLinkItem(char symbol, int type, int key, int color, boolean underlined, int width, int height, int anchor, ChatConnect chatConnect, String text) {
        this.setBounds(this.posX, this.posY, width, height, anchor);
        this.symbol = symbol;
        this.key = key;
        this.color = color;
        this.underlined = underlined;
        this.text = text;
    }

    @Override
    public void action() {
        ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoTitleRequest(this.text, this.key)));
    }

    @Override
    public int getKey() {
        return this.key;
    }

    @Override
    public void paint(BitmapGraphics c) {
        c.setColor(this.color);
        c.drawChar(this.symbol, this.posX, this.posY, 20);
        if (this.underlined) {
            // The underline runs the full item width, 3 px above the item's bottom edge.
            c.drawLine(this.posX, (this.posY + this.height3) - 3, this.posX + this.width3, (this.posY + this.height3) - 3);
        }
    }
}
