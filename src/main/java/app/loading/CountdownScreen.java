/*
 * Draws a server shutdown countdown: a panel at screen center with text giving the seconds left.
 * Time left is kept in milliseconds and reduced on each paint by the wall-clock time since the
 * previous paint, so the count only advances while the widget is painted.
 */
package app.loading;

import app.graphics.BitmapGraphics;

import game.GameCanvas;
import game.ui.RichText;
import game.ui.UiHelper;

import app.util.TextUtil;

import ui.frame.ShapeWidget;
import ui.frame.Widget;

public class CountdownScreen extends Widget {
    public long lastTickMillis;
    public RichText label;
    public ShapeWidget progress;
    public long remainingMillis;
    public int seconds;

    public CountdownScreen(int totalSeconds) {
        seconds = totalSeconds;
        progress = new ShapeWidget(400, 48, 2130706432);
        label = new RichText(UiHelper.font18Plain, "");
        label.baseColor = 16777215;
        remainingMillis = totalSeconds * 1000;
        lastTickMillis = System.currentTimeMillis();
    }


    public void paint(BitmapGraphics canvas) {
        remainingMillis = remainingMillis - (System.currentTimeMillis() - lastTickMillis);
        lastTickMillis = System.currentTimeMillis();
        seconds = (int) (remainingMillis / 1000);
        // Nothing is drawn while more than 90 seconds remain; for example, built with 120 it stays
        // blank for about the first 30 seconds.
        if (seconds > 90) {
            return;
        }
        progress.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        progress.paint(canvas);
        label.setText(TextUtil.newBuilderFrom("服务器将于").append(seconds).append("秒后关闭").toString());
        label.position(progress.getMiddleX(), progress.getMiddleY(), 3);
        label.paint(canvas);
    }
}
