/*
 * Paints its own StatusBar, placed 68 pixels above the bottom of the screen, whether or not the
 * bar's visible flag is set. In low-resolution mode it repeats the bar's frame, row, name and
 * version drawing, but puts the name 80 pixels from the right edge. Otherwise it draws only the
 * version label with UiTextUtil.drawEdgedText in white. Afterwards the font is reset to
 * GameCanvas.font.
 */
package ui.status;

import app.graphics.BitmapGraphics;
import app.lobby.MainScene;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.GameCanvas;

public class StatusPanel {
    // 模式
    public byte mode;
    // 状态栏对象
    public StatusBar bar = new StatusBar(0, GameCanvas.screenHeight - 68);

    public void paint(BitmapGraphics graphics) {
        StatusBar widget = bar;
        if (widget == null) {
            throw null;
        } else if (MainScene.lowResolution) {
            // The frame is centred on the screen's bottom edge rather than on the bar's own
            // position.
            widget.frame.position(GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 33);
            widget.frame.paint(graphics);
            widget.panel.drawRow(graphics, widget.posX, widget.posY);
            graphics.setColor(0xffffff);
            graphics.setFont(UiHelper.font24Plain);
            graphics.drawString(StatusBar.playerName, GameCanvas.screenWidth - 80, widget.getTop() + 32, 24);
            graphics.drawString(widget.version, widget.getLeft() + 55, widget.getTop() + 32, 20);
        } else {
            // In high-resolution mode only the version string is drawn, as edged text using
            // colours 0xffffff and 0.
            UiTextUtil.drawEdgedText(graphics, UiHelper.font24Plain, widget.version, widget.getLeft() + 55, widget.getTop() + 32, 20, 0xffffff, 0);
        }
        graphics.setFont(GameCanvas.font);
    }
}
