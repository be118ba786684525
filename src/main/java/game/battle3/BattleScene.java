/*
 * A modal screen that asks the engine for the player's items and shows one BattleCardButton in a
 * GroupList for each unit whose mode is 38. onLoaded shows a loading animation and starts
 * SceneLoader, which registers a reply handler and sends command 41. The handler builds the cards,
 * counts them in battleStarted and clears popup. While popup is set, input is ignored and only the
 * animation paints; once loading ends, having no cards or releasing outside the banner closes the
 * screen.
 */
package game.battle3;

import app.loading.GameMain;
import game.effect2.LoadingAnimation;
import game.unit.Unit;
import game.net.reply.ItemListReply;
import app.prop.ui.Banner;
import game.battle2.SceneController;
import app.group.GroupList;
import app.graphics.BitmapGraphics;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.util.Enumeration;
import java.util.Vector;

public class BattleScene extends Screen2 {

    public LoadingAnimation popup;

    public Banner startButton;

    public GroupList touchPad;

    /**
     * plateNum becomes mapId, which every card later sends as its room id; cache is not kept.
     */
    public BattleScene(int plateNum, SceneController cache) {
        this.mapId = plateNum;
        startButton = new Banner();
        touchPad = new GroupList(120, GameCanvas.screenWidth, GameCanvas.screenHeight >> 1);

    }

    @Override
    public void onLoaded() {
        popup = new LoadingAnimation();
        new SceneLoader();
    }

    /**
     * Number of cards added by the reply handler; zero means there are no cards, so press and drag
     * are ignored and a release closes the screen.
     */
    public int battleStarted;

    public int mapId;

    @Override
    public void onPointerPressed(int x, int y) {

        if (popup != null) return;

        if (battleStarted == 0) return;

        touchPad.pointerPressed(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {

        if (popup != null) return;

        if (battleStarted == 0) return;

        // Drags are forwarded to the card list only while inside the banner, so a drag that leaves
        // it stops reaching the list.
        if (startButton.contains(x, y)) {
            touchPad.pointerDragged(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {

        if (popup != null) return;

        if (battleStarted == 0) {
            ScreenManager.removeScreen(this);
            return;
        }

        if (startButton.contains(x, y)) {
            touchPad.pointerReleased(x, y);
        } else {
            ScreenManager.removeScreen(this);
        }
    }

    @Override
    public void onUpdate() {
        touchPad.run();
    }

    @Override
    public void onPaint(BitmapGraphics g) {

        if (popup != null) {
            popup.paint(g);
            return;
        }

        startButton.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        startButton.paint(g);

        if (battleStarted != 0) {
            // The card list is centred on the banner, which is itself centred on the screen, so
            // both share one midpoint.
            touchPad.position(startButton.getMiddleX(), startButton.getMiddleY(), 0x3);
            touchPad.paint(g);
        }
    }

    public class SceneLoader {
        public LoadTask loader;

        public SceneLoader() {
            loader = new SceneLoader.LoadTask();
            GameMain.engineBridge.registerReply(loader);
            try {
                GameMain.engineBridge.sendCommand((byte) 41);
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing popup on a send failure unblocks input and painting; with no cards, the
                // next release closes the screen.
                BattleScene.this.popup = null;
            }
        }

        public class LoadTask extends ItemListReply {
            @Override
            public void onLoaded() {
                if (itemCount != 0) {
                    // Bucket 4 of the reply is scanned; each unit with mode 38 adds one card, e.g.
                    // three such units give battleStarted 3 and three cards.
                    Vector bucket1 = buckets[4];

                    Unit unit;
                    Enumeration elements = bucket1.elements();
                    while (elements.hasMoreElements()) {
                        unit = (Unit) elements.nextElement();
                        if (unit.mode == 38) {
                            ++battleStarted;
                            BattleCardButton cell = new BattleCardButton(GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6, mapId, BattleScene.this);
                            cell.model.bindProp(unit);
                            touchPad.addConnect(cell);
                        }
                    }

                    if (battleStarted > 0) {
                        touchPad.layoutLastRow();
                    }
                } else {
                    battleStarted = 0;
                }

                // Closes the screen when no unit matched, whether the reply held no items or none
                // had mode 38.
                if (battleStarted == 0) {
                    ScreenManager.removeScreen(BattleScene.this);
                }

                // Cleared last, so input and painting resume only after the cards are in place.
                BattleScene.this.popup = null;
            }
        }
    }

    @Override
    public void onRemoved() {
        startButton.onLoaded();
        touchPad.onLoaded();
    }

}
