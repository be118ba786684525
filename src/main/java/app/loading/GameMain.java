/*
 * Root screen manager for the app. Its static initializer sets shared GameCanvas state (font,
 * frame interval, image flipper, pointer scale) before any instance exists. The constructor starts
 * on InitScreen and installs the single shared NoticeLayer as the overlay. Static helpers open
 * files and assets and return null on IOException, and the notify hooks pause or resume music and
 * sound effects when the app is hidden or shown.
 */
package app.loading;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

import app2.QueueScene;
import app.game2.GameView;
import app.graphics.GameImage;
import app.net.SocketClient;
import app.sound.MusicPlayer;
import app.sound.SoundManager;

import game.GameCanvas;
import game.ScreenManager;

import text.mapping.table.CharMapper;

import ysj.main.GameActivity;

public class GameMain extends ScreenManager {
    public static final NoticeLayer handler;
    public static SocketClient engineBridge;
    public static QueueScene fontRef;
    public static boolean[] flags = {false};
    public static CharMapper soundBank;
    public static boolean soundOn;

    static {
        handler = new NoticeLayer();
        // The font is fetched once here; its style goes into actionMode and its height is narrowed
        // to a byte for fontHeight.
        GameCanvas.actionMode = (byte) (GameCanvas.font = Font.getFont(0, 20)).style;
        GameCanvas.fontHeight = (byte) GameCanvas.font.height;
        GameCanvas.frameInterval = 36;
        GameCanvas.flipper = new ImageFlipper();
        // Scale factors are stored in thousandths as shorts, so a GameView scale of 1.5 becomes
        // 1500.
        GameCanvas.pointerScaleX = (short) (int) (GameView.scaleX * 1000.0F);
        GameCanvas.pointerScaleY = (short) (int) (GameView.scaleY * 1000.0F);
    }

    public GameMain() {
        super(new InitScreen());
        GameCanvas.overlayScreen = handler;
    }

    /**
     * Indexes past the end read as false; a negative index is not checked and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isFlagSet(int index) {
        if (index > flags.length - 1) {
            return false;
        }
        return flags[index];
    }

    /**
     * Reads from the app's private file storage; callers get null on IOException and must check
     * for it.
     */
    public static InputStream openInputFile(String name) {
        try {
            return GameActivity.instance.openFileInput(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static InputStream openAssetStream(String path) {
        try {
            return GameActivity.openAsset(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static InputStream openResourceStream(String path) {
        try {
            return GameActivity.openAsset(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void hideNotify() {
        if (MusicPlayer.player != null) {
            MusicPlayer.player.pause();
        }
        SoundManager.pause();
    }

    public void showNotify() {
        if (MusicPlayer.player != null) {
            MusicPlayer.player.start();
        }
        // Sound effects resume only if a music player exists and reports that it is playing after
        // start().
        boolean playing = MusicPlayer.player != null && MusicPlayer.player.isPlaying();
        if (playing) {
            SoundManager.resume();
        }
    }

    public static void logMessage(String message) {
        System.out.println(message);
    }

    public static GameImage createBitmapImage(int width, int height) {
        return new GameImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }
}
