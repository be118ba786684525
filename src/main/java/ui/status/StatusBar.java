/*
 * A status strip 48 pixels high and screen-wide that always shows a "Ver " label when visible. In
 * low-resolution mode it also draws a dark backing frame, a tiled decoration row and the player
 * name. The constructor builds the frame and a TileRow from two dragonBar tiles around a line3
 * divider. paint does nothing unless visible is set. Afterwards it puts GameCanvas.font back on
 * the graphics.
 */
package ui.status;

import app.graphics.BitmapGraphics;
import app.lobby.MainScene;
import app.resources.TileImage;
import app.resources.TileRow;
import app.util.TextUtil;
import game.ui.UiHelper;
import game.GameCanvas;
import ui.frame.ShapeWidget;
import ui.frame.Widget;
import ysj.main.GameActivity;

// 状态栏类
public class StatusBar extends Widget {
    // 背景框和动态面板
    public ShapeWidget frame;
    public TileRow panel;

    public boolean visible;

    /**
     * Static, so one name is shared by every bar and is also read by StatusPanel.
     */
    public static String playerName = "";

    // 版本号
    public String version = TextUtil.newBuilderFrom("Ver ").append(GameActivity.versionName).toString();

    // 构造函数
    public StatusBar(int x, int y) {
        short screenWidth = GameCanvas.screenWidth;
        posX = x;
        posY = y;
        width3 = screenWidth;
        height3 = 48;
        anchor = 20;
        frame = new ShapeWidget(screenWidth, 48, 0xd8000000);
        TileImage dragonBar = new TileImage(loadImage("dragonBar.png", 36));
        dragonBar.spacing = 5;
        TileImage divider = new TileImage(loadImage("line3.png", 36));
        divider.spacing = 5;
        TileImage rightBar = new TileImage(loadImage("dragonBar.png", 36));
        rightBar.spacing = 4;
        // The row is laid out across the full screen width from the three tiles and their spacing.
        panel = new TileRow(dragonBar, divider, rightBar, GameCanvas.screenWidth);
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        if (visible) {
            if (MainScene.lowResolution) {
                // The backing frame is placed at the horizontal centre of the screen's bottom
                // edge, independent of the bar's own position.
                frame.position(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 33);
                frame.paint(graphics);
                panel.drawRow(graphics, posX, posY);
                graphics.setColor(0xffffff);
                graphics.setFont(UiHelper.font24Plain);
                // The name is drawn 48 pixels from the right edge and 32 below the bar's top.
                graphics.drawString(playerName, GameCanvas.screenWidth - 48, getTop() + 32, 24);
                graphics.drawString(version, getLeft() + 55, getTop() + 32, 20);
            }
            else {
                // In high-resolution mode only the version label is drawn, with no frame, row or
                // name.
                graphics.setColor(0xffffff);
                graphics.setFont(UiHelper.font24Plain);
                graphics.drawString(version, getLeft() + 55, getTop() + 32, 20);
            }
            // The default font is restored so later text does not inherit the 24-point one.
            graphics.setFont(GameCanvas.font);
        }
    }

}
