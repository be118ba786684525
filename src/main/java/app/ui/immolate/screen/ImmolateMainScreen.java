/*
 * Hosts the sacrifice view: a dimmed background, a LabelPanel frame, a bottom function bar wired
 * through FunctionBarEvents, and a child Screen that fills the frame. The constructor opens the
 * SacrificeScreen at once by calling immolateEvent itself, then shows a LoadingAnimation. While
 * popup is non-null all pointer input is ignored, and onUpdate drops the popup once the child
 * screen's finish returns true. Exiting removes this screen and releases the frame, the bar and
 * the child screen.
 */
package app.ui.immolate.screen;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;
import HD.screen.priest.PriestFunctionBarEventConnect;

import app.graphics.BitmapGraphics;
import app.ui.immolate.ImmolateFunctionBar;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.Screen2;
import game.ScreenManager;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;

public class ImmolateMainScreen extends Screen2 implements ScreenEventConnect {

    public BottomPanel functionBarView;
    public LoadingAnimation popup;
    public LabelPanel bgPanel;
    public FunctionBarEvents functionBar;
    public int code;
    public Screen screen;

    public class FunctionBarEvents implements PriestFunctionBarEventConnect {
        /**
         * False only until the first immolateEvent, so the call made by the constructor is silent
         * and later button presses play the sound.
         */
        public boolean immolated;

        public void exitEvent() {
            try {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(ImmolateMainScreen.this);
                // Each field is nulled after release, so a second exitEvent finds it null and
                // skips the call.
                if (ImmolateMainScreen.this.bgPanel != null) {
                    ImmolateMainScreen.this.bgPanel.onLoaded();
                    ImmolateMainScreen.this.bgPanel = null;
                }
                if (ImmolateMainScreen.this.functionBarView != null) {
                    ImmolateMainScreen.this.functionBarView.onLoaded();
                    ImmolateMainScreen.this.functionBarView = null;
                }
                if (ImmolateMainScreen.this.screen != null) {
                    ImmolateMainScreen.this.screen.clear();
                    ImmolateMainScreen.this.screen = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void immolateEvent() {
            if (this.immolated) {
                SoundEffects.play((byte) 4, 1);
            } else {
                this.immolated = true;
            }
            // If the sacrifice view is already open, a press does nothing beyond the sound.
            // Otherwise the loading popup is raised and the old child screen is cleared before a
            // new one is built over the frame's bounds.
            if (!(ImmolateMainScreen.this.screen instanceof SacrificeScreen)) {
                ImmolateMainScreen.this.reload();
                if (ImmolateMainScreen.this.screen != null) {
                    ImmolateMainScreen.this.screen.clear();
                    ImmolateMainScreen.this.screen = null;
                }
                ImmolateMainScreen.this.screen = new SacrificeScreen(ImmolateMainScreen.this, ImmolateMainScreen.this.bgPanel.getLeft(), ImmolateMainScreen.this.bgPanel.getTop(), ImmolateMainScreen.this.bgPanel.width3, ImmolateMainScreen.this.bgPanel.height3, 20);
            }
        }
    }

    public ImmolateMainScreen(int code) {
        this.code = code;
        this.bgPanel = new LabelPanel();
        // immolateEvent below reads bgPanel's bounds, so bgPanel must already be built.
        this.functionBar = new FunctionBarEvents();
        ImmolateFunctionBar bar_function = new ImmolateFunctionBar();
        this.functionBarView = new BottomPanel(bar_function);
        bar_function.eventListener = this.functionBar;
        bar_function.selectIndex(0);
        this.functionBar.immolateEvent();
        // reload inside immolateEvent already set a popup; this replaces it with a fresh one,
        // which still blocks input until the child screen finishes.
        this.popup = new LoadingAnimation();
    }

    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        this.bgPanel.paint(g);
        this.functionBarView.position(this.bgPanel.getMiddleX(), this.bgPanel.getBottom() - 14, 33);
        this.functionBarView.paint(g);
        this.screen.paint(g);
        if (this.popup != null) {
            this.popup.paint(g);
        }
    }

    public void onPointerPressed(int x, int y) {
        if (this.popup == null) {
            // A press inside the bar reaches only its buttons, and only if it lands on them;
            // presses anywhere else go to the child screen.
            if (this.functionBarView.contains(x, y)) {
                BottomPanel bar = this.functionBarView;
                if (bar.buttons.contains(x, y)) {
                    bar.buttons.pointerPressed(x, y);
                }
            } else {
                this.screen.pointerPressed(x, y);
            }
        }
    }

    public void onPointerReleased(int x, int y) {
        if (this.popup == null) {
            this.screen.pointerReleased(x, y);
            // Every release reaches both the child screen and the bar buttons, wherever it lands.
            this.functionBarView.buttons.pointerReleased(x, y);
        }
    }

    public void onPointerDragged(int x, int y) {
        if (this.popup == null) {
            this.screen.pointerDragged(x, y);
        }
    }

    public void onUpdate() {
        if (this.popup != null && this.screen.finish()) {
            this.popup = null;
        }
    }

    public int getCode() {
        return this.code;
    }

    public void reload() {
        if (this.popup == null) {
            this.popup = new LoadingAnimation();
        }
    }
}
