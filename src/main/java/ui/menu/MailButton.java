/*
 * Menu button that opens the mail screen and, while StatusHandler.level is above zero, overlays a
 * notice icon scaled to 0.75 near its top-right corner.
 */
package ui.menu;

import android.graphics.Matrix;

import app.data.StatusHandler;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.mail.MailManageScreen;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ScreenManager;

public class MailButton extends MenuButton {
    public GameImage tipsIcon;  //提示图标
    public Matrix iconMatrix;

    public MailButton() {
        //加载邮件提示图标
        tipsIcon = loadImage("roundtips.png", 5);
        //图标缩放矩阵
        iconMatrix = new Matrix();
        iconMatrix.setScale(0.75f, 0.75f);
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        //弹出邮箱窗口
        ScreenManager.pushScreen(new MailManageScreen());
    }

    @Override
    public GameImage getIcon() {
        return ImageCache.acquireImage("menu_icon_mail.png", 49);
    }

    @Override
    public void paint(BitmapGraphics g) {
        super.paint(g);
        //绘制提示图标
        if (StatusHandler.level > 0) {
            // The icon origin sits 16 px left of the right edge and 2 px above the top; for
            // example, a right edge of 163 places it at x 147.
            int currX = getRight() - 16;
            int currY = getTop() - 2;
            // The matrix only scales, so the translation sets where the image lands; the reverse
            // translate restores the origin for later painting.
            g.translate(currX, currY);
            g.drawImageWithMatrix(tipsIcon, iconMatrix);
            g.translate(-currX, -currY);
        }
    }
}
