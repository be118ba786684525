/*
 * Bottom menu bar that lays out its buttons in a row and can show one popup button. It routes
 * pointer events so that a button acts only when it is both pressed and released inside its area.
 * The popup is held in a static field, so it is shared by all panels, and it takes priority for
 * both hit testing and presses.
 */
package ui.menu;

import HD.ui.map.uiinterface.UIConnect;

import app.graphics.BitmapGraphics;
import app.ui.autowalk.AutoWalkPanel;
import ui.button.ActionButton;
import ui.frame.Widget;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 主界面的菜单栏面板
 * 功能菜单
 */
public class MenuPanel extends Widget implements UIConnect {
    public MailButton mailButton;    //信息按钮
    public static ActionButton currentPopup;

    public Vector buttons;  //菜单列表
    public TeleportButton teleportButton;  //传送按钮
    public AutoWalkPanel subPanel; //自动寻路面板
    //构造函数
    public MenuPanel(int x, int y, int anchor) {
        posX = x;
        posY = y;
        width3 = 378;
        height3 = 36;
        this.anchor = anchor;
        mailButton = new MailButton();
        teleportButton = new TeleportButton();
        buttons = new Vector();  //按钮列表
        buttons.addElement(new ChatButton());   //聊天按钮
        buttons.addElement(teleportButton);     //传送按钮
        buttons.addElement(subPanel = new AutoWalkPanel());     //自动寻路按钮
        buttons.addElement(new PkButton());  //对战模式按钮
        buttons.addElement(mailButton);//邮件按钮
        buttons.addElement(new BackToTownButton());  //返回小镇按钮
    }

    @Override
    public boolean contains(int x, int y) {
        // Touches on the popup count as inside the panel even when they fall outside the bar's own
        // rectangle.
        return currentPopup != null && currentPopup.contains(x, y)
                || super.contains(x, y);
    }

    @Override
    public void paint(BitmapGraphics g) {
        int i = 0;
        //遍历绘制所有按钮
        for (Enumeration buttonsEnumeration = buttons.elements(); buttonsEnumeration.hasMoreElements(); ) {
            ActionButton button = (ActionButton) buttonsEnumeration.nextElement();
            // Buttons sit 63 px apart from the left edge on the bottom line: six entries give
            // offsets 0, 63, and so on up to 315, which fills the 378 px width.
            button.position(getLeft() + 63 * i, getBottom(), 36);
            button.paint(g);
            ++i;
        }
        //绘制弹出菜单
        if (currentPopup != null) {
            currentPopup.position(196, 88, 20);
            currentPopup.paint(g);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        //选中弹出菜单
        if (currentPopup != null && currentPopup.contains(x, y)) {
            currentPopup.push(true);
            return;
        }

        ActionButton button;
        for (int i = 0, size = buttons.size(); i < size; ++i) {
            button = (ActionButton) buttons.elementAt(i);
            //选中底部按钮
            if (button.contains(x, y)) {
                button.push(true);
                break;
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        //点击弹出菜单
        if (currentPopup != null) {
            if (currentPopup.pressed && currentPopup.contains(x, y)) {
                currentPopup.action();
            }
            currentPopup.push(false);
        }

        ActionButton button;
        for (int i = 0, size = buttons.size(); i < size; ++i) {
            button = (ActionButton) buttons.elementAt(i);
            // An action fires only if the button was pressed and the release is still inside it.
            // Every button is reset afterwards, so dragging off a button cancels the click.
            if (button.pressed && button.contains(x, y)) {
                button.action();
            }
            button.push(false);
        }
    }
}
