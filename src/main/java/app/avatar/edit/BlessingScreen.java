/*
 * Hosts a tabbed editing screen: a page panel, a bottom function bar, and one child Screen in the
 * page area (avatar edit, mercenary or smelting). The bar's handler swaps the child. Each swap
 * calls reload() to put up a LoadingAnimation overlay, clears the old child, and builds the new
 * one at the page's left, top, width3 and height3. While the overlay exists, all pointer input is
 * ignored. onUpdate drops the overlay once the current child's finish() returns true. The
 * constructor calls reshapeEvent itself, so the avatar edit child is the first one shown.
 */
package app.avatar.edit;

import HD.screen.blessing.BlessingFunctionBarEventConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.blessing.BlessingFunctionBar;
import app.graphics.BitmapGraphics;
import game.Screen2;
import game.ScreenManager;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;

public class BlessingScreen extends Screen2 implements ScreenEventConnect {
    public LabelPanel page;
    public BottomPanel functionBarView;
    public Screen screen;
    public BlessingFunctionBarHandler functionBarHandler;
    public LoadingAnimation overlay;

    public BlessingScreen() {
        super();
        this.page = new LabelPanel();
        this.functionBarHandler = new BlessingFunctionBarHandler();

        BlessingFunctionBar functionBar = new BlessingFunctionBar();
        this.functionBarView = new BottomPanel(functionBar);
        functionBar.connect = this.functionBarHandler;

        // Index 0 carries the reshape listener, so the selected button agrees with the avatar edit
        // child that the direct reshapeEvent call creates.
        functionBar.selectIndex(0);
        functionBarHandler.reshapeEvent();

        overlay = new LoadingAnimation();
    }

    public class BlessingFunctionBarHandler implements BlessingFunctionBarEventConnect {

        /**
         * False until the first event. That first call comes from the constructor and skips the
         * open sound; every later tab switch plays it.
         */
        public boolean started;

        @Override
        public void reshapeEvent() {
            if (!started) {
                started = true;
            } else {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            }

            // Rebuilds only when a different tab is chosen. Pressing the current tab again just
            // plays the sound and keeps the existing child and its state.
            if (!(screen instanceof AvatarEditScreen)) {
                reload();

                // The outgoing child gets clear() before its reference is replaced. screen is null
                // on the first call, which comes from the constructor.
                if (screen != null) {
                    screen.clear();
                    screen = null;
                }
                screen = new AvatarEditScreen(BlessingScreen.this, page.getLeft(), page.getTop(), page.width3,
                        page.height3, 20);
            }
        }

        @Override
        public void playerImageEvent() {

            if (!started) {
                started = true;
            } else {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            }

            if (!(screen instanceof MercenaryScreen)) {
                reload();

                if (screen != null) {
                    screen.clear();
                    screen = null;
                }
                screen = new MercenaryScreen(BlessingScreen.this, page.getLeft(), page.getTop(), page.width3,
                        page.height3, 20);
            }
        }

        /**
         * Removes this screen from the manager, then tears down the page, the bar and the child
         * and nulls each one. Any exception is printed and swallowed rather than propagated.
         */
        @Override
        public void exitEvent() {
            try {
                SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
                ScreenManager.removeScreen(BlessingScreen.this);

                BlessingScreen self = BlessingScreen.this;

                if (self.page != null) {
                    self.page.onLoaded();
                    self.page = null;
                }

                if (self.functionBarView != null) {
                    self.functionBarView.onLoaded();
                    self.functionBarView = null;
                }

                if (self.screen != null) {
                    self.screen.clear();
                    self.screen = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void smeltingEvent() {
            if (!this.started) {
                this.started = true;
            } else {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            }

            if (!(BlessingScreen.this.screen instanceof SmeltingScreen)) {
                BlessingScreen.this.reload();

                if (BlessingScreen.this.screen != null) {
                    BlessingScreen.this.screen.clear();
                    BlessingScreen.this.screen = null;
                }
                BlessingScreen.this.screen = new SmeltingScreen(BlessingScreen.this, BlessingScreen.this.page.getLeft(),
                        BlessingScreen.this.page.getTop(), BlessingScreen.this.page.width3,
                        BlessingScreen.this.page.height3,
                        20);
            }
        }
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        UiHelper.drawDimBackground(graphics);
        this.page.paint(graphics);
        // The bar is repositioned every frame from the page's current geometry: middle-x, 14
        // pixels above the page bottom, anchor 33.
        this.functionBarView.position(this.page.getMiddleX(), this.page.getBottom() - 14, 33);
        this.functionBarView.paint(graphics);
        // The child draws over the page and bar. The overlay is drawn last so it covers everything
        // while loading.
        this.screen.paint(graphics);

        if (overlay != null) {
            overlay.paint(graphics);
        }
    }

    @Override
    public void onRemoved() {
        // Resets the static AvatarEditScreen.extraOptions flag when this screen is removed, so the
        // setting does not carry into the next visit.
        AvatarEditScreen.extraOptions = false;
    }

    @Override
    public void onUpdate() {
        // The overlay stays until the active child reports finish(). For SmeltingScreen, that
        // happens on the first paint after its item list reply has loaded.
        if (overlay != null) {
            if (screen.finish()) {
                overlay = null;
            }
        }
    }

    @Override
    public void reload() {
        // Keeps an existing overlay rather than creating a second one when tabs are switched while
        // still loading.
        if (overlay == null) {
            overlay = new LoadingAnimation();
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // A press inside the bar's area goes only to its buttons, and only when it hits them.
        // Every other press goes to the child screen.
        if (overlay == null) {
            if (this.functionBarView.contains(x, y)) {
                if (this.functionBarView.buttons.contains(x, y)) {
                    this.functionBarView.buttons.pointerPressed(x, y);
                }
            } else {
                screen.pointerPressed(x, y);
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (overlay == null) {
            // Releases go to both the child and the bar buttons regardless of position, unlike
            // presses.
            this.screen.pointerReleased(x, y);
            this.functionBarView.buttons.pointerReleased(x, y);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (overlay == null) {
            this.screen.pointerDragged(x, y);
        }
    }
}
