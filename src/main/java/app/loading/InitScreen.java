/*
 * Loading screen that does startup work off the UI thread. The constructor starts a thread that
 * loads images, creates empty chat histories, builds the base info table, loads sound effects and
 * applies the saved music and ConfigRocker settings, then sets ready. Meanwhile onPaint shows a
 * wait message, and onUpdate replaces the root with SplashScene once ready is seen.
 */
package app.loading;

import app.graphics.BitmapGraphics;

import app.resources.ResourceHelper;

import app.sound.MusicPlayer;
import app.sound.SoundManager;

import app.game2.SplashScene;

import app.data.SettingStore;

import game.data.BaseInfoTable;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.UiHelper;

import java.util.Vector;

public class InitScreen extends Screen2 {
    /**
     * Volatile so the loader thread's last write is seen by the thread that calls onUpdate.
     */
    public volatile boolean ready;

    public InitScreen() {
        new Thread() {
            public void run() {
                ImageCache.loadImageFiles();
                ResourceHelper.allChatHistory = new Vector();
                ResourceHelper.whisperHistory = new Vector();
                ResourceHelper.teamHistory = new Vector();
                ResourceHelper.guildHistory = new Vector();
                ResourceHelper.areaHistory = new Vector();
                ResourceHelper.worldHistory = new Vector();
                ResourceHelper.systemHistory = new Vector();
                ResourceHelper.mixedHistory = new Vector();
                new BaseInfoTable();
                byte i = 0;
                // Indexes 0 to 16 each load one effect under the same name as key and file; a
                // failure is logged and the loop continues.
                while (i < 17) {
                    try {
                        SoundManager.loadSound(SoundEffects.soundFileName(i),SoundEffects.soundFileName(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i = (byte) (i + 1);
                }
                // Only a stored value acts: 0 pauses music and effects, any other value resumes
                // them.
                if (SettingStore.hasKey("ConfigMusic")) {
                    if (SettingStore.getInt("ConfigMusic", 1) == 0) {
                        MusicPlayer.pause();
                        SoundManager.pause();
                    } else {
                        MusicPlayer.resume();
                        SoundManager.resume();
                    }
                }

                if (SettingStore.hasKey("ConfigRocker")) {
                    if (SettingStore.getInt("ConfigRocker", 1) == 1) {
                        UiHelper.initialized = true;
                    } else {
                        UiHelper.initialized = false;
                    }
                }

                ready = true;
            }
        }.start();
    }


    public void onPaint(BitmapGraphics canvas) {
        UiHelper.drawDimBackground(canvas);
        canvas.setColor(16777215);
        canvas.setFont(GameCanvas.font);
        canvas.drawString("初始化中，请稍后……", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 48, 33);
    }

    @Override
    public void onUpdate() {
        if (ready) {
            // Cleared first so setRoot runs only once.
            ready = false;
            ScreenManager.setRoot(new SplashScene());
        }
    }
}
