/*
 * Receives the socket client's error callbacks and turns an unexpected disconnect into a modal
 * dialog that leads back to the main scene. The constructor builds a SocketClient bound to this
 * listener and publishes it as GameMain.engineBridge, so callbacks from an older client can be
 * told apart by comparing its listener with this. PlayerPainter.useFixed marks one expected drop:
 * the next EOF or runtime error just clears it instead of showing anything. No dialog is shown
 * once MainScene.dataReady is set.
 */
package app.loading;

import netPack.InfoConnect;

import game.sound.SoundEffects;
import game.ui.UiHelper;

import app.game.NetHandlerRegistry;
import app.graphics.BitmapGraphics;
import app.lobby.MainScene;
import app.net.SocketClient;
import app.render.PlayerPainter;
import app.sprite2.GameReset;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;
import ui.dialog.MessageDialog;
import ysj.main.GameActivity;

public class NetworkListener implements InfoConnect {
    public Screen2 dialog;

    public NetworkListener() {
        GameMain.engineBridge = new SocketClient(this);
        new NetHandlerRegistry();
    }

    @Override
    public void connectFail(final Exception ex) {
        GameActivity.log("\u7f51\u7edc\u521b\u5efa\u5931\u8d25");
        // Only a failed connect attempt lands here, and it shows a dialog from GameReset rather
        // than the disconnect screen.
        GameReset.showDialog("\u521b\u5efa\u5931\u8d25!", 0);
    }

    @Override
    public void eofexception(final Exception ex) {
        GameActivity.log("eofexception");
        // A link already replaced by a newer one (its reader thread may report late, after the new
        // link's connect cleared useFixed) was closed on purpose.
        if (GameMain.engineBridge != null && GameMain.engineBridge.listener != this) {
            return;
        }
        if (!PlayerPainter.useFixed) {
            if (!MainScene.dataReady) {
                SoundEffects.play((byte)0, 1);
                // The dialog field stops repeated EOF reports from stacking disconnect screens;
                // the dialog's own action clears it again.
                if (this.dialog == null) {
                    ScreenManager.pushScreen(this.dialog = new DisconnectDialog());
                }
            }
        } else {
            PlayerPainter.useFixed = false;
        }
    }

    @Override
    public void replyException(final Exception ex, final String str) {
        GameActivity.log("\u54cd\u5e94\u6307\u4ee4\u5f02\u5e38:" + str);
        ex.printStackTrace();
    }

    @Override
    public void unbeknown(final Exception ex) {
        GameActivity.log("\u7f51\u7edc\u8fd0\u884c\u4e2d\u5f02\u5e38");
        // The same for a link already replaced by a newer one.
        if (GameMain.engineBridge != null && GameMain.engineBridge.listener != this) {
            return;
        }
        if (!PlayerPainter.useFixed) {
            if (!MainScene.dataReady) {
                SoundEffects.play((byte)0, 1);
                // Unlike eofexception, this path neither checks nor records the dialog field.
                ScreenManager.pushScreen(new DisconnectDialog());
            }
        } else {
            PlayerPainter.useFixed = false;
        }
    }

    public class DisconnectDialog extends Screen2 {
        public MessageDialog messageDialog = new MessageDialog("\u4e0e\u670d\u52a1\u5668\u65ad\u5f00\u8fde\u63a5\uff01", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
            @Override
            public void action() {
                SoundEffects.play((byte)4, 1);
                GameReset.resetGame();
                // Clearing the field lets a later disconnect open a new dialog.
                NetworkListener.this.dialog = null;
                MainScene.introShown = false;
                ScreenManager.replaceTop(new MainScene());
            }
        };

        @Override
        public void onPaint(BitmapGraphics g) {
            GameActivity.gameView.graphics.refresh();
            UiHelper.drawDimBackground(g);
            this.messageDialog.paint(g);
        }

        @Override
        public void onPointerPressed(final int x, final int y) {
            // Presses are forwarded only when inside the dialog, while releases below are passed
            // on wherever they land.
            if (this.messageDialog.contains(x, y)) {
                this.messageDialog.pointerPressed(x, y);
            }
        }

        @Override
        public void onPointerReleased(final int x, final int y) {
            this.messageDialog.pointerReleased(x, y);
        }
    }
}
