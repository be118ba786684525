/*
 * Base class for the menu-bar buttons: it draws a shared background scaled by 0.55, an icon at the
 * button's centre and a word image 8 pixels above its bottom. The whole button is shifted one
 * pixel down and right while pressed. Subclasses supply only the two images and the action.
 */
package app.ui.map.menu;

import android.graphics.Matrix;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;

public abstract class MenuButton extends ActionButton {  //抽象类，带背景、图标和文字图片的菜单按钮

    public float scaleX = 0.55f,scaleY = 0.55f;

    public TransformedImageItem iconImage,  wordImage;   //按钮的图标图片和文字图片
    public GameImage background = loadImage("menu_button_back.png", 5);  //按钮的背景图片
    public Matrix matrix = new Matrix(); //用于缩小按钮图片

    /**
     * getIcon and getWord are called from this constructor before any subclass fields are
     * initialized, so overrides must not depend on subclass state. Bounds are the background size
     * times 0.55, truncated; a 100 by 80 background gives 55 by 44.
     */
    public MenuButton() {
        matrix.setScale(scaleX, scaleY);    //图片长*0.55,宽*0.55

        GameImage icon = getIcon();
        if (icon != null)
            this.iconImage = new TransformedImageItem(icon, 0, 0, 20);  //按钮的图标图片

        GameImage word = getWord();
        if (word == getWord())
            this.wordImage = new TransformedImageItem(word);    //按钮的文字图片

        setBounds(this.posX, this.posY, (int) (this.background.width * scaleX), (int) (this.background.height * scaleY), this.anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // The translate is undone at the end with the same offset; the two branches must stay
        // matched, or widgets painted later are drawn shifted.
        if (this.pressed)
            g.translate(this.getLeft() + 1, this.getTop() + 1);
        else
            g.translate(this.getLeft(), this.getTop());

        g.drawImageWithMatrix(this.background,matrix);  //按钮的背景图片

        if (this.iconImage != null) {   //按钮的图标图片
            this.iconImage.position(this.width3 >> 1, this.height3 >> 1, 3);
            this.iconImage.paint(g);
        }

        if (this.wordImage != null) {   //按钮的文字图片
            this.wordImage.position(this.width3 >> 1, this.height3 - 8, 33);
            this.wordImage.paint(g);
        }

        if (this.pressed)
            g.translate(-this.getLeft() - 1, -this.getTop() - 1);
        else
            g.translate(-this.getLeft(), -this.getTop());
    }

    public abstract GameImage getIcon();

    public abstract GameImage getWord();
}
