/*
 * Confirmation panel: confirm closes it and sends command -50 to the engine bridge, while cancel
 * only closes it.
 */
package app.ui.mainmenu.button;

import app.screen.PanelScreen;

import app.loading.GameMain;

import game.GameCanvas;
import game.ScreenManager;

import java.io.IOException;

public class LogoutDialog extends PanelScreen {

    public LogoutDialog() {
        // Centered on the screen: each shift by one halves the width or height.
        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    @Override
    public String getMessage() {
        return "¤ffffff是否要登出回城？";
    }

    @Override
    public void cancel() {
        ScreenManager.removeScreen(this);
    }

    @Override
    public void confirm() {
        // The dialog is removed before sending, so a send failure leaves no dialog open; the
        // IOException is only printed.
        ScreenManager.removeScreen(this);
        try {
            GameMain.engineBridge.sendCommand((byte) -50);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

}
