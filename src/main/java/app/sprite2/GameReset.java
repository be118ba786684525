/*
 * Holds static settings and three utilities. resetGame tears down static state across many
 * subsystems: cached maps, flags, chat histories, battle and scene singletons, the engine bridge
 * and cached images. It then requests a garbage collection. closeScreen pushes a null screen.
 * reportError turns an exception and its full stack trace into a full-screen text panel that
 * closes on any tap.
 */
package app.sprite2;

import effect.anim.EffectAnimation;
import app.resources.ResourceHelper;
import app.loading.GameMain;
import game.data2.AssetRef;
import app.graphics.BitmapGraphics;
import app.battle.BattleScene;
import battle3.GameSpeed;
import app.screen.InputScene;
import app.messaging.MessageQueue;
import game.net.reply.BattleReply;
import app.data.StatusHandler;
import ui.tasks.TaskPanel;
import game.effect2.TipManager;
import game.ui.RichText;
import game.ui.UiHelper;
import app.minimap.MapWindow;
import app.minimap.TeamHud;
import game.ui.map.ButtonPanel;
import app.role.net.RoleCache;
import game.battle4.SceneLayer;
import app.data.SettingStore;
import game.sprite.ResourceLoader;
import app.render.PlayerPainter;
import game.battle2.SceneController;
import battle.automove.AutoBattleController;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ysj.main.GameActivity;

public class GameReset {

    public static byte borderWidth;
    public static boolean enabled;
    public static final AssetRef[] servers = {new AssetRef("game-server.example", 14999)};
    /**
     * resetGame restores this to 3600.
     */
    public static int timeoutSeconds = 3600;
    // Longest press (ms) that still counts as a tap: game/touch/ClickWalkTask walks on it, a longer hold acts on the cell.
    public static int elapsedSeconds = 500;

    /**
     * Only action 0 shows anything, as a tip with a null first argument; every other value is
     * ignored.
     */
    public static void showDialog(String message, int action) {
        if (action == 0) {
            TipManager.getInstance().showTip(null, message);
        }
    }

    /**
     * A few steps depend on order. The engine bridge is closed before its handler list is cleared
     * and the field is nulled. The effect animation cache is disposed only when battle gameData
     * was set. Each field that is released is set to null afterwards.
     */
    public static void resetGame() {
        SettingStore.remove("RadMap");
        SettingStore.remove("TowerMap");
        TaskPanel.firstTime = true;
        PlayerStatusHandler.memberNotified = false;
        PlayerPainter.useFixed = true;
        AutoBattleController.paused = false;
        AutoBattleController.enabled = false;
        InputScene.initialized = false;
        InputScene.pendingName = null;
        UiHelper.savedData = null;
        GameActivity.flag = false;
        if (ResourceHelper.friendsPingTable != null) {
            ResourceHelper.friendsPingTable.clear();
            ResourceHelper.friendsPingTable = null;
        }
        BattleReply.startTime = 0L;
        BattleReply.waitStart = 0L;
        BattleReply.matching = false;
        ResourceHelper.abilityTable = null;
        TeamHud.miniMap = null;
        // statusBar is dereferenced without a null check, so TeamHud.statusBar must be set before
        // this runs.
        ButtonPanel btn = TeamHud.statusBar;
        if (btn.battleButton != null) {
            btn.buttons.remove(btn.battleButton);
            btn.battleButton = null;
        }
        // Resets the shared speed to index 1 of speeds, so that array needs at least two entries.
        GameSpeed gs = BattleScene.sharedConfig;
        if (gs != null) {
            gs.index = 1;
            gs.speed = gs.speeds[1];
        }
        if (GameMain.engineBridge != null) {
            GameMain.engineBridge.close();
            GameMain.engineBridge.handlers.clear();
            GameMain.engineBridge = null;
        }
        if (TeamHud.sharedBadge != null) {
            TeamHud.sharedBadge = null;
        }
        if (TeamHud.sidePanel != null) {
            TeamHud.sidePanel = null;
        }
        if (battle2.BattleScene.gameData != null) {
            EffectAnimation.cache.dispose();
            battle2.BattleScene.gameData = null;
        }
        if (battle2.BattleScene.hero != null) {
            MapWindow hero = battle2.BattleScene.hero;
            if (hero.frame != null) {
                hero.frame = null;
            }
            hero.titleBar = null;
            hero.label = null;
            // Recycles the tile bitmap before the map layer reference is dropped.
            if (hero.mapLayer.tileBitmap != null) {
                hero.mapLayer.tileBitmap.recycle();
            }
            hero.mapLayer = null;
            battle2.BattleScene.hero = null;
        }
        if (SceneController.touchOverlay != null) {
            SceneController.touchOverlay.onLoaded();
            SceneController.touchOverlay = null;
        }
        if (SceneController.effectLayer != null) {
            SceneLayer el = SceneController.effectLayer;
            if (el.items != null) {
                el.items.removeAllElements();
            }
            SceneController.effectLayer = null;
        }
        if (ResourceHelper.listener != null) {
            ResourceLoader loader = ResourceHelper.listener;
            loader.clearCache();
            ResourceHelper.listener = null;
        }
        if (SceneController.playersById != null) {
            SceneController.playersById.clear();
            SceneController.playersById = null;
        }
        if (battle2.BattleScene.statusHandler != null) {
            battle2.BattleScene.statusHandler = null;
        }
        if (battle2.BattleScene.effectPanel != null) {
            battle2.BattleScene.effectPanel.onLoaded();
            battle2.BattleScene.effectPanel = null;
        }
        StatusHandler.level = 0;
        // These collections are cleared in place rather than replaced, so other holders of the
        // same vectors see them empty.
        RoleCache.tasks.clear();
        ResourceHelper.allChatHistory.removeAllElements();
        ResourceHelper.whisperHistory.removeAllElements();
        ResourceHelper.teamHistory.removeAllElements();
        ResourceHelper.guildHistory.removeAllElements();
        ResourceHelper.areaHistory.removeAllElements();
        ResourceHelper.worldHistory.removeAllElements();
        ResourceHelper.systemHistory.removeAllElements();
        ResourceHelper.mixedHistory.removeAllElements();
        game.ui.ImageCache.releaseAll();
        // Leaves MessageQueue marked running but with no instance.
        MessageQueue.running = true;
        MessageQueue.instance = null;
        timeoutSeconds = 3600;
        System.gc();
    }

    public static void closeScreen() {
        ScreenManager.pushScreen(null);
    }

    /**
     * Builds one string from the exception's text, its message and each stack frame, each followed
     * by '$', and pushes it as an ErrorScreen.
     */
    public static void reportError(Exception ex) {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] trace = ex.getStackTrace();
        sb.append(ex.toString());
        sb.append('$');
        sb.append(ex.getMessage());
        sb.append('$');
        for (int i = 0; i < trace.length; i++) {
            sb.append(trace[i].toString());
            sb.append('$');
        }
        ScreenManager.pushScreen(new ErrorScreen(sb.toString()));
    }

    /**
     * Full-screen black panel showing the error text in white, positioned at the origin; any tap
     * removes it from the screen manager.
     */
    public static class ErrorScreen extends Screen2 {

        public RichText panel;

        public ErrorScreen(String text) {
            panel = new RichText(UiHelper.font18Plain, text);
            panel.baseColor = 0xffffff;
        }

        @Override
        public void onPaint(BitmapGraphics g) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            panel.position(0, 0, 20);
            panel.paint(g);
        }

        @Override
        public void onPointerPressed(int x, int y) {
            ScreenManager.removeScreen(this);
        }
    }
}
