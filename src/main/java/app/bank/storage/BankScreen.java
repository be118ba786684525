/*
 * Runs a bank screen that draws a dimmed backdrop, a label panel, a bottom function bar and one
 * active sub-screen, and swaps that sub-screen through its inner event handler. The bar's buttons
 * call the handler, which calls clear() on the current sub-screen and builds a BankStorageScreen,
 * WarehouseScreen or TroopPanel sized to the panel. Each switch also starts a LoadingAnimation
 * through reload(). While that animation exists, pointer events are dropped, and onUpdate removes
 * it once the sub-screen's finish() returns true. Both constructors open the storage view at once,
 * so screen is set before the first paint.
 */
package app.bank.storage;

import HD.screen.bank.BankFunctionBarEventConnect;
import HD.screen.connect.Screen;
import app.graphics.BitmapGraphics;
import ui.bottombar.BottomPanel;
import app.ui.bank.BankFullFunctionBar;
import app.ui.bank.BankLimitedFunctionBar;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.Screen2;
import game.ScreenManager;
import ui.panel.LabelPanel;
import app.loading.GameMain;

import java.io.IOException;

public class BankScreen extends Screen2 {
    /**
     * Supplies the frame's bounds: each sub-screen is built at its left and top with its width3
     * and height3, and the bar is placed from its middle and bottom.
     */
    public LabelPanel panel;

    public Screen screen;

    public int index;

    public BankEventHandler eventHandler;

    public BottomPanel functionBar;

    /**
     * Non-null means a load is in progress: the pointer handlers return early and onPaint draws it
     * above everything else.
     */
    public LoadingAnimation popup;

    /**
     * Builds the full bar, which also has the warehouseEvent button; the no-argument constructor
     * below uses the limited bar and leaves index at zero.
     */
    public BankScreen(int index) {
        this.index = index;
        this.panel = new LabelPanel();
        this.eventHandler = new BankEventHandler();
        BankFullFunctionBar full = new BankFullFunctionBar();
        this.functionBar = new BottomPanel(full);
        full.handler = this.eventHandler;
        full.selectIndex(0);
        // Since screen is still null, this builds the storage sub-screen and sends the -84
        // command. Its reload() creates an animation, which the next statement replaces with a new
        // one, so loading is shown either way.
        this.eventHandler.storageEvent();
        this.popup = new LoadingAnimation();
    }

    public BankScreen() {
        this.panel = new LabelPanel();
        this.eventHandler = new BankEventHandler();
        BankLimitedFunctionBar limited = new BankLimitedFunctionBar();
        this.functionBar = new BottomPanel(limited);
        limited.handler = this.eventHandler;
        limited.selectIndex(0);
        this.eventHandler.storageEvent();
        this.popup = new LoadingAnimation();
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        this.panel.paint(g);
        // Repositioned every frame so the bar follows the panel: centred on its middle x, 14
        // pixels above its bottom, with anchor 33.
        this.functionBar.position(this.panel.getMiddleX(), this.panel.getBottom() - 14, 33);
        this.functionBar.paint(g);
        // The sub-screen paints after the bar and before the animation, so the animation overlays
        // both.
        this.screen.paint(g);
        if (this.popup != null) {
            this.popup.paint(g);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.popup != null) {
            return;
        }
        // Presses inside the bar's area but outside its buttons are swallowed; only presses
        // outside the bar reach the sub-screen.
        if (this.functionBar.contains(x, y)) {
            if (this.functionBar.buttons.contains(x, y)) {
                this.functionBar.buttons.pointerPressed(x, y);
            }
        } else {
            this.screen.pointerPressed(x, y);
        }
    }

    @Override
    public void onUpdate() {
        // Loading ends only when the current sub-screen reports finish(); until then popup stays
        // and keeps blocking input.
        if (this.popup != null && this.screen.finish()) {
            this.popup = null;
        }
    }

    /**
     * An existing animation is kept rather than restarted, and onUpdate always checks the newest
     * sub-screen, so two quick switches still wait on the last one.
     */
    public void reload() {
        if (this.popup == null) {
            this.popup = new LoadingAnimation();
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.popup != null) {
            return;
        }
        // Releases go to both the sub-screen and the bar buttons, with no hit test on either.
        this.screen.pointerReleased(x, y);
        this.functionBar.buttons.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.popup != null) {
            return;
        }
        this.screen.pointerDragged(x, y);
    }

    public class BankEventHandler implements BankFunctionBarEventConnect {
        // the first storage event comes from the constructor and plays no sound
        public boolean storageVisited;

        @Override
        public void storageEvent() {
            if (!this.storageVisited) {
                this.storageVisited = true;
            } else {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            }
            // Tapping storage while it is already shown only plays the sound; the command, reload
            // and rebuild happen only when another view, or none, is active.
            if (!(BankScreen.this.screen instanceof BankStorageScreen)) {
                try {
                    GameMain.engineBridge.sendCommand((byte) -84);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // reload runs before the old view is cleared, so input stays blocked until the new
                // view reports finish().
                BankScreen.this.reload();
                if (BankScreen.this.screen != null) {
                    BankScreen.this.screen.clear();
                    BankScreen.this.screen = null;
                }
                LabelPanel p = BankScreen.this.panel;
                BankScreen.this.screen = new BankStorageScreen(BankScreen.this, BankScreen.this.panel.getLeft(), BankScreen.this.panel.getTop(), p.width3, p.height3, 20);
            }
        }

        @Override
        public void extractEvent() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            // Same switch pattern as storageEvent, but with no command sent, and the sound plays
            // even when a WarehouseScreen is already shown.
            if (!(BankScreen.this.screen instanceof WarehouseScreen)) {
                BankScreen.this.reload();
                if (BankScreen.this.screen != null) {
                    BankScreen.this.screen.clear();
                    BankScreen.this.screen = null;
                }
                LabelPanel p = BankScreen.this.panel;
                BankScreen.this.screen = new WarehouseScreen(BankScreen.this, BankScreen.this.panel.getLeft(), BankScreen.this.panel.getTop(), p.width3, p.height3, 20);
            }
        }

        @Override
        public void warehouseEvent() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            if (!(BankScreen.this.screen instanceof TroopPanel)) {
                BankScreen.this.reload();
                if (BankScreen.this.screen != null) {
                    BankScreen.this.screen.clear();
                    BankScreen.this.screen = null;
                }
                LabelPanel p = BankScreen.this.panel;
                BankScreen.this.screen = new TroopPanel(BankScreen.this, BankScreen.this.panel.getLeft(), BankScreen.this.panel.getTop(), p.width3, p.height3, 20);
            }
        }

        @Override
        public void exitEvent() {
            // Removes this screen first, then releases the panel, bar and sub-screen, leaving
            // those fields null; the outer catch prints any failure in these steps instead of
            // throwing it.
            try {
                SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
                ScreenManager.removeScreen(BankScreen.this);
                // An IOException from the command is printed and the releases still go ahead.
                try {
                    GameMain.engineBridge.sendCommand((byte) -84);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (BankScreen.this.panel != null) {
                    BankScreen.this.panel.onLoaded();
                    BankScreen.this.panel = null;
                }
                if (BankScreen.this.functionBar != null) {
                    BankScreen.this.functionBar.onLoaded();
                    BankScreen.this.functionBar = null;
                }
                if (BankScreen.this.screen != null) {
                    BankScreen.this.screen.clear();
                    BankScreen.this.screen = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
