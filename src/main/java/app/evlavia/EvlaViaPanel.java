/*
 * Hosts a panel whose content area switches between two screens chosen from a function bar, and
 * ignores input while a loading animation shows. Function-bar events go to the inner
 * BossEventHandler, which clears the current `screen` and builds an EvlaViaScreen or
 * EvlaViaBattleScreen sized to the frame, creating the overlay if none is showing. onUpdate drops
 * the overlay once the current screen's finish() returns true. Painting layers the dim background,
 * the frame, the action bar, the screen and the overlay, in that order. Pointer events reach the
 * bar's buttons or the screen only while the overlay is null.
 */
package app.evlavia;

import HD.screen.connect.Screen;
import HD.screen.evlavia.EvlaViaFunctionBarEventConnect;

import ui.panel.LabelPanel;

import game.ScreenManager;
import game.Screen2;

import ui.bottombar.BottomPanel;
import d.v.evlavia.EvlaViaFunctionBar;

import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.ui.UiHelper;

import app.graphics.BitmapGraphics;

public class EvlaViaPanel extends Screen2 {
    public LabelPanel frame = new LabelPanel();
    public BottomPanel actionBar;
    /**
     * Created in the field initializer so it already exists when the constructor gives it to the
     * function bar and calls challengeEvent on it.
     */
    public BossEventHandler eventHandler = new BossEventHandler();
    /**
     * Set by the constructor's challengeEvent call; after that only BossEventHandler replaces it,
     * always clearing the old one first.
     */
    public Screen screen;
    /**
     * While non-null, every pointer handler returns without acting, and it is painted last over
     * everything else.
     */
    public LoadingAnimation overlay;

    /**
     * After construction a EvlaViaScreen is shown and the overlay is non-null, so input is
     * ignored until onUpdate sees the screen finish.
     */
    public EvlaViaPanel() {
        EvlaViaFunctionBar panel = new EvlaViaFunctionBar();
        panel.functionBar = this.eventHandler;
        panel.selectIndex(0);
        this.actionBar = new BottomPanel(panel);
        // Builds the first EvlaViaScreen. This must run before any update or paint, because both
        // use screen without a null check.
        this.eventHandler.challengeEvent();
        this.overlay = new LoadingAnimation();
    }

    @Override
    public void onRemoved() {
        if (this.frame != null) {
            this.frame.onLoaded();
        }
        if (this.actionBar != null) {
            this.actionBar.onLoaded();
        }
        if (this.screen != null) {
            this.screen.clear();
        }
    }

    @Override
    public void onUpdate() {
        // Checked only while the overlay is set, so finish() is no longer polled once the overlay
        // has been dropped.
        if (this.overlay != null && this.screen.finish()) {
            this.overlay = null;
        }
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        this.frame.paint(g);
        // Re-anchored every frame to the frame's horizontal middle, 14 px above its bottom, so the
        // bar follows the frame.
        this.actionBar.position(this.frame.getMiddleX(), this.frame.getBottom() - 14, 33);
        this.actionBar.paint(g);
        this.screen.paint(g);
        if (this.overlay != null) {
            this.overlay.paint(g);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.overlay == null) {
            // A press inside the bar's bounds never reaches the screen, even when it misses every
            // button.
            if (this.actionBar.contains(x, y)) {
                BottomPanel bar = this.actionBar;
                if (bar.buttons.contains(x, y)) {
                    bar.buttons.pointerPressed(x, y);
                }
            } else {
                this.screen.pointerPressed(x, y);
            }
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.overlay == null) {
            this.screen.pointerDragged(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.overlay == null) {
            // Both the screen and the bar's buttons get every release, so whichever one took the
            // press can end it.
            this.screen.pointerReleased(x, y);
            this.actionBar.buttons.pointerReleased(x, y);
        }
    }

    /**
     * Both switch events share the `challenged` flag, so only the first switch during the panel's
     * lifetime plays no sound.
     */
    public class BossEventHandler implements EvlaViaFunctionBarEventConnect {
        public boolean challenged;

        @Override
        public void challengeEvent() {
            // the first call comes from the constructor and plays no sound
            if (!this.challenged) {
                this.challenged = true;
            } else {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            }
            // If the requested screen type is already showing, nothing is rebuilt, though a later
            // call still plays the sound.
            if (!(EvlaViaPanel.this.screen instanceof EvlaViaScreen)) {
                if (EvlaViaPanel.this.overlay == null) {
                    EvlaViaPanel.this.overlay = new LoadingAnimation();
                }
                if (EvlaViaPanel.this.screen != null) {
                    EvlaViaPanel.this.screen.clear();
                    EvlaViaPanel.this.screen = null;
                }
                EvlaViaPanel.this.screen = new EvlaViaScreen(EvlaViaPanel.this, EvlaViaPanel.this.frame.getLeft(), EvlaViaPanel.this.frame.getTop(), EvlaViaPanel.this.frame.width3, EvlaViaPanel.this.frame.height3, 20);
            }
        }

        @Override
        public void exitEvent() {
            SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
            // Removes the whole panel, not just the current content screen.
            ScreenManager.removeScreen(EvlaViaPanel.this);
        }

        @Override
        public void monsterKingEvent() {
            if (!this.challenged) {
                this.challenged = true;
            } else {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            }
            // Same steps as challengeEvent, but it targets EvlaViaBattleScreen, so the two events
            // replace each other's screens.
            if (!(EvlaViaPanel.this.screen instanceof EvlaViaBattleScreen)) {
                if (EvlaViaPanel.this.overlay == null) {
                    EvlaViaPanel.this.overlay = new LoadingAnimation();
                }
                if (EvlaViaPanel.this.screen != null) {
                    EvlaViaPanel.this.screen.clear();
                    EvlaViaPanel.this.screen = null;
                }
                EvlaViaPanel.this.screen = new EvlaViaBattleScreen(EvlaViaPanel.this, EvlaViaPanel.this.frame.getLeft(), EvlaViaPanel.this.frame.getTop(), EvlaViaPanel.this.frame.width3, EvlaViaPanel.this.frame.height3, 20);
            }
        }
    }

}
