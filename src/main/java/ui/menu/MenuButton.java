/*
 * Base for bottom-menu buttons: each subclass provides only an icon and an action, while this
 * class draws a shared frame image with the icon centred on it. The button bounds come from the
 * frame's size.
 */
package ui.menu;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.ImageCache;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;

/**
 * 菜单按钮
 */
public abstract class MenuButton extends ActionButton {
    public TransformedImageItem pressedImage;
    public TransformedImageItem normalImage;
    public GameImage icon;
    //构造函数
    public MenuButton() {
        //创建图片
        normalImage = new TransformedImageItem(ImageCache.acquireImage(
                "bottom_function_rect_on.png", 49
        ));
        pressedImage = new TransformedImageItem(ImageCache.acquireImage(
                "bottom_function_rect_off.png", 49
        ));
        // getIcon is called from this constructor, so overrides run before the subclass's own
        // fields are initialised and must not rely on them.
        icon = getIcon();
        setBounds(
                posX,
                posY,
                normalImage.width3, normalImage.height3,
                anchor
        );
    }
    //绘制
    @Override
    public void paint(BitmapGraphics g) {
        if (pressed) {  //点击偏移
            // When pressed, the frame and icon both move one pixel right and down; for example,
            // centre (50,18) becomes (51,19).
            pressedImage.position(getMiddleX() + 1, getMiddleY() + 1, 3);
            pressedImage.paint(g);
            if (icon != null) {
                g.drawImageAnchored(icon, getMiddleX() + 1, getMiddleY() + 1, 3);
            }
        } else {    //常规绘制
            normalImage.position(getMiddleX(), getMiddleY(), 3);
            normalImage.paint(g);
            if (icon != null) {
                g.drawImageAnchored(icon, getMiddleX(), getMiddleY(), 3);
            }
        }
    }

    public abstract GameImage getIcon();
}
