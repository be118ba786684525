/*
 * Splash scene that fades a centered word.png in over white and, three seconds after construction,
 * makes SplashScreen the root screen.
 */
package app.game2;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.ui.ImageCache;
import ui.frame.TransformedImageItem;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import splash.SplashScreen;

public class SplashScene extends Screen2 {
    public TransformedImageItem animation;
    public GameImage image;
    public int alpha = 50;
    public long startTime;

    public SplashScene() {
        this.image = ImageCache.acquireImage("word.png", 21);
        this.animation = new TransformedImageItem(this.image);
        this.startTime = System.currentTimeMillis();
    }

    @Override // game.Screen2
    public void onPaint(BitmapGraphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.paint.setAlpha(this.alpha);
        if (this.animation != null) {
            this.animation.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.animation.paint(g);
        }
        g.paint.setAlpha(255);
        // Alpha starts at 50 and rises by 5 on each paint, reaching the 255 cap after 41 paints,
        // so the fade speed depends on the frame rate.
        this.alpha = Math.min(255, this.alpha + 5);
        // Time is checked on each paint, not by a separate timer, so the switch happens on the
        // first paint after 3000 ms.
        if (System.currentTimeMillis() - this.startTime > 3000) {
            this.startTime = System.currentTimeMillis();
            ScreenManager.setRoot(new SplashScreen());
        }
    }

    @Override // game.Screen2
    public void onRemoved() {
        // Recycles the bitmap when the scene leaves the screen; the image cannot be painted after
        // this.
        this.image.pixels.recycle();
        this.image = null;
    }
}
