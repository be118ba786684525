/*
 * Hosts the exchange: a top bar that sets the content area, a bottom function bar, and one content
 * screen at a time, chosen through the bar. BarEventHandler swaps the content screen, and the
 * constructor opens the auction screen directly. While tipDialog is non-null, pointer input is
 * blocked. onUpdate clears it once the content screen's finish() returns true, and reload(), which
 * content screens call back, raises it again. Painting removes this controller from ScreenManager
 * and shows a tip.
 */
package app.exchange.ui;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;
import HD.screen.exchange.inferface.ExchangeFunctionBarEventConnect;

import app.graphics.BitmapGraphics;
import exchange.ui.ExchangeFunctionBar;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ScreenManager;
import game.Screen2;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;

public class ExchangeController extends Screen2 implements ScreenEventConnect
{
    public LabelPanel topBar;
    public BottomPanel sideMenu;
    public BarEventHandler barEvents;
    public Screen screen;
    public LoadingAnimation tipDialog;
    
    /**
     * topBar must exist before auctionEvent runs, since that event sizes the content screen from
     * the top bar's bounds. auctionEvent's reload() already creates a gate, which the last line
     * replaces.
     */
    public ExchangeController() {
        topBar = new LabelPanel();
        barEvents = new BarEventHandler();
        final ExchangeFunctionBar exchangeFunctionBar = new ExchangeFunctionBar();
        sideMenu = new BottomPanel(exchangeFunctionBar);
        exchangeFunctionBar.eventConnect = barEvents;
        exchangeFunctionBar.selectIndex(0);
        barEvents.auctionEvent();
        tipDialog = new LoadingAnimation();
    }
    
    @Override
    public int getCode() {
        return 0;
    }
    
    @Override
    public void onPaint(final BitmapGraphics g) {
        // Every paint removes this controller and shows a tip; nothing is drawn.
        ScreenManager.removeScreen(this);
        TipManager.getInstance().showTip(null, "\u4ea4\u6613\u6240\u6682\u65f6\u5173\u95ed");
    }
    
    @Override
    public void onPointerPressed(final int x, final int y) {
        // Input is dropped while the loading gate is up.
        if (tipDialog == null) {
            if (sideMenu.contains(x, y)) {
                // Presses on the side menu outside its buttons are ignored.
                if (sideMenu.buttons.contains(x, y)) {
                    sideMenu.buttons.pointerPressed(x, y);
                }
            }
            else {
                screen.pointerPressed(x, y);
            }
        }
    }
    
    @Override
    public void onUpdate() {
        // For ConsignScreen, finish() turns true after both lists load, or at once when the
        // feature is locked.
        if (tipDialog != null && screen.finish()) {
            tipDialog = null;
        }
    }
    
    /**
     * Each part is released once and nulled, so a second call (exitEvent followed by onRemoved)
     * does nothing.
     */
    public final void dispose() {
        if (topBar != null) {
            topBar.onLoaded();
            topBar = null;
        }
        if (sideMenu != null) {
            sideMenu.onLoaded();
            sideMenu = null;
        }
        if (screen != null) {
            screen.clear();
            screen = null;
        }
    }
    
    @Override
    public void reload() {
        // Content screens call this through ScreenEventConnect to block input again while they
        // reload.
        if (tipDialog == null) {
            tipDialog = new LoadingAnimation();
        }
    }
    
    @Override
    public void onPointerDragged(final int x, final int y) {
        if (tipDialog == null) {
            screen.pointerDragged(x, y);
        }
    }
    
    @Override
    public void onPointerReleased(final int x, final int y) {
        if (tipDialog == null) {
            screen.pointerReleased(x, y);
            // Releases go to both the content screen and the menu buttons, unlike presses, which
            // go to only one.
            sideMenu.buttons.pointerReleased(x, y);
        }
    }
    
    @Override
    public void onRemoved() {
        dispose();
    }
    
    // Maps the server's category codes 1, 2 and 4 to indices 0, 1 and 2
    public static byte toCategoryIndex(final int code) {
        // Other codes pass through, cut to a byte: 3 stays 3, 0 stays 0 and so shares code 1's
        // index, and 300 becomes 44.
        switch (code) {
            case 4: {
                return 2;
            }
            case 2: {
                return 1;
            }
            case 1: {
                return 0;
            }
            default: {
                return (byte)code;
            }
        }
    }
    
    public class BarEventHandler implements ExchangeFunctionBarEventConnect
    {
        /**
         * Shared by all three events, so only the very first event of any kind plays no sound.
         */
        public boolean started;
        
        @Override
        public void exitEvent() {
            try {
                SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
                ScreenManager.removeScreen(ExchangeController.this);
                dispose();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        @Override
        public void auctionEvent() {
            // No click sound for the initial selection
            if (!started) {
                started = true;
            }
            else {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            }
            // Reselecting the screen already shown does nothing. Otherwise the gate is raised, the
            // old screen is cleared, and a new one is built over the top bar's bounds.
            if (screen instanceof ExchangeScreen) {
                return;
            }
            reload();
            if (ExchangeController.this.screen != null) {
                ExchangeController.this.screen.clear();
                ExchangeController.this.screen = null;
            }
            ExchangeController.this.screen = new ExchangeScreen(ExchangeController.this, topBar.getLeft(), topBar.getTop(), topBar.width3, topBar.height3, 20);
        }
        
        @Override
        public void recordEvent() {
            if (!started) {
                started = true;
            }
            else {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            }
            // Same sequence as auctionEvent, for the record screen.
            if (screen instanceof ExchangeScreen2) {
                return;
            }
            reload();
            if (ExchangeController.this.screen != null) {
                ExchangeController.this.screen.clear();
                ExchangeController.this.screen = null;
            }
            ExchangeController.this.screen = new ExchangeScreen2(ExchangeController.this, topBar.getLeft(), topBar.getTop(), topBar.width3, topBar.height3, 20);
        }
        
        @Override
        public void consignEvent() {
            if (!started) {
                started = true;
            }
            else {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            }
            // Same sequence, for the consignment screen; its constructor sends the list requests
            // at once.
            if (screen instanceof ConsignScreen) {
                return;
            }
            reload();
            if (ExchangeController.this.screen != null) {
                ExchangeController.this.screen.clear();
                ExchangeController.this.screen = null;
            }
            ExchangeController.this.screen = new ConsignScreen(ExchangeController.this, topBar.getLeft(), topBar.getTop(), topBar.width3, topBar.height3, 20);
        }
    }
}
