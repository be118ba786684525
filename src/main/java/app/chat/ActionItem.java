/*
 * Abstract widget for chat text elements; each subclass supplies action() and an integer key.
 */
package app.chat;

import ui.frame.Widget;

/**
 * Description : 聊天文本中可点击的元素
 */

public abstract class ActionItem extends Widget
{
    public abstract void action();

    public abstract int getKey();
}
