/*
 * Builds the full-screen title backdrop: a background scaled to the screen width, a black overlay
 * and a sparkle field. paint centres the background and overlay on the scene's middle each frame
 * and draws them in that order. The sparkles are drawn last, so they sit on top.
 */
package ui.scene;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

// 开始场景
public class SplashScene extends Widget {
    // 背景
    public TransformedImageItem background;
    // 精灵闪光特效
    public SparkleEffect sparkles;
    // 黑色遮罩
    public ShapeWidget overlay;

    // 构造函数
    public SplashScene() {
        setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 20);
        GameImage image = loadImage("background.png", 36);
        int imageWidth = image.width;
        short screenWidth = GameCanvas.screenWidth;
        if (imageWidth != screenWidth) {
            // Width and height are scaled by the same factor to keep the aspect ratio. For
            // example, an 800x480 image on a 1280-wide screen gets scale 1.6 and becomes about
            // 1280x768.
            float scale = (float) screenWidth / (float) imageWidth;
            image = GameImage.scaled(image, (int) (imageWidth * scale), (int) (image.height * scale));
        }
        background = new TransformedImageItem(image, 0, 0, 20);
        // The sparkle area starts at (50,16), is screenWidth minus 100 wide and 200 tall.
        sparkles = new SparkleEffect(50, 16, GameCanvas.screenWidth - 100, 200, 20);
        overlay = new ShapeWidget(GameCanvas.screenWidth, GameCanvas.screenHeight, 0x32000000);
    }

    @Override
    public void paint(BitmapGraphics canvas) {
        background.position(getMiddleX(), getMiddleY(), 3);
        background.paint(canvas);
        overlay.position(getMiddleX(), getMiddleY(), 3);
        overlay.paint(canvas);
        sparkles.paint(canvas);
    }
}
