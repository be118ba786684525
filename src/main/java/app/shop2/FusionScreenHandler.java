/*
 * Shows the fusion window as a modal screen over a dimmed background, re-centred on every paint.
 * Presses inside the window are forwarded to it, and a press and a release that are both outside
 * it remove the screen.
 */
package app.shop2;

import app.graphics.BitmapGraphics;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.ui.UiHelper;

public class FusionScreenHandler extends Screen2 {
    public FusionWindow fusionWindow;

    public boolean pressedOutside;

    public FusionScreenHandler(PropData data) {
        fusionWindow = new FusionWindow(data);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);

        fusionWindow.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        fusionWindow.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Cleared on every press, so an earlier outside press cannot combine with a later release.
        pressedOutside = false;
        if (fusionWindow.contains(x, y))
            fusionWindow.pointerPressed(x, y);
        else
            pressedOutside = true;
    }

    @Override
    public void onPointerReleased(int x, int y) {
        // A press and release both outside the window closes the screen
        if (pressedOutside && !fusionWindow.contains(x, y)) {
            ScreenManager.removeScreen(this);
            return;
        }

        // Drags and releases reach the window even outside its bounds, so a gesture begun inside
        // still finishes there.
        fusionWindow.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        fusionWindow.pointerDragged(x, y);
    }
}
