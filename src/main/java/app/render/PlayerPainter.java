/*
 * Chooses one frame for a sprite and paints it at x = screen width, y = 0. When useFixed is set,
 * frames[4] is shown. Otherwise the average latency from the engine bridge is checked against
 * thresholds, and a lower latency picks a lower frame index. Both paths set sprite.img before
 * calling position and paint.
 */
package app.render;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import game.GameCanvas;
import ui.frame.RotatingImage;

public class PlayerPainter {
    /**
     * These are ascending upper bounds. Below 500 picks frames[0], 500 to 1999 picks frames[1],
     * 2000 to 4999 picks frames[2], and 5000 or more picks frames[3].
     */
    public static short[] thresholds = {500, 2000, 5000};
    public static GameImage[] frames;
    public static RotatingImage sprite;
    /**
     * While true, paintSprite returns before any latency is read, so frames needs at least five
     * entries.
     */
    public static boolean useFixed = true;

    public static void paintSprite(BitmapGraphics graphics) {
        if(useFixed){
            sprite.img = frames[4];
            sprite.position(GameCanvas.screenWidth, 0, 24);
            sprite.paint(graphics);
            return;
        }
        // Frame is picked by comparing the elapsed time with the thresholds
        int latency = GameMain.engineBridge.latency.averageLatency();
        if (latency < thresholds[0]) {
            sprite.img = frames[0];
        } else if (latency < thresholds[1]) {
            sprite.img = frames[1];
        } else if (latency < thresholds[2]) {
            sprite.img = frames[2];
        } else {
            sprite.img = frames[3];
        }
        sprite.position(GameCanvas.screenWidth, 0, 24);
        sprite.paint(graphics);
    }
}
