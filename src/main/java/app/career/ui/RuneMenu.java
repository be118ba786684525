/*
 * Hosts one of four tab screens (hero, career, spirit, rune detail) above a bottom function bar,
 * with a loading animation covering them until the current tab reports it has finished. Tab clicks
 * arrive at StateEventListener, which tears down the old overlay and builds the new one from the
 * backdrop's bounds. onUpdate polls overlay.finish() each frame and clears dialog once it is true;
 * while dialog is set, every pointer event is ignored. When the animation is gone and the tutorial
 * checks pass, painting starts the equip tutorial step.
 */
package app.career.ui;

import HD.screen.connect.Screen;
import HD.screen.figure.FigureFunctionBarEventConnect;

import app.graphics.BitmapGraphics;
import app.hud.FunctionBarPanel;
import game.effect2.LoadingAnimation;
import game.newhand.NewHandState;
import d.r.newhand.equip.EquipFlow;
import d.r.newhand.equip.task.TaskStep;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.Screen2;
import game.ScreenManager;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;

public class RuneMenu
extends Screen2 {
    public StateEventListener listener;
    public LabelPanel backdrop;
    public BottomPanel runeBar;
    /**
     * The current tab screen; every tab event replaces it, and painting and pointer handling use
     * it without a null check.
     */
    public Screen overlay;
    /**
     * Non-null while a tab is loading; its presence both blocks input and suppresses the tutorial
     * start in onPaint.
     */
    public LoadingAnimation dialog;

    /**
     * tab picks the opening tab: 0 hero, 1 career, 2 and 4 spirit, 3 rune detail. tab must be 0 to 4,
     * because painting and the pointer handlers use overlay without a null check.
     */
    public RuneMenu(int tab) {
        this.backdrop = new LabelPanel();
        this.listener = new StateEventListener();
        FunctionBarPanel functionBarPanel = new FunctionBarPanel();
        functionBarPanel.selectIndex(tab);
        functionBarPanel.functionBarEvents = this.listener;
        this.runeBar = new BottomPanel(functionBarPanel);
        // Runs the same handler a bar click would, so the first overlay is built the same way as
        // later ones; started makes this first call silent.
        switch (tab) {
            case 0: {
                this.listener.stateEvent();
                break;
            }
            case 1: {
                this.listener.jobEvent();
                break;
            }
            case 2: {
                this.listener.appendageEvent();
                break;
            }
            case 3: {
                this.listener.runeEvent();
                break;
            }
            // Tab 4 opens the same spirit screen as tab 2.
            case 4: {
                this.listener.appendageEvent();
            }
        }
        // Replaces any animation the tab handler already created, so the screen always opens with
        // one loading animation.
        this.dialog = new LoadingAnimation();
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        this.backdrop.paint(g);
        this.runeBar.position(this.backdrop.getMiddleX(), this.backdrop.getBottom() - 14, 33);
        this.runeBar.paint(g);
        // The overlay is drawn over the bar, and the loading animation over both.
        this.overlay.paint(g);
        if (this.dialog != null) {
            this.dialog.paint(g);
        } else if (NewHandState.isActive() && NewHandState.isBlocked((byte)2) && EquipFlow.step == 1) {
            EquipFlow.start(new TaskStep(this));
        }
    }

    @Override
    public void onRemoved() {
        // Each part is checked for null before onLoaded is called on it, and the overlay is
        // cleared.
        if (this.backdrop != null) {
            this.backdrop.onLoaded();
        }
        if (this.runeBar != null) {
            this.runeBar.onLoaded();
        }
        if (this.overlay != null) {
            this.overlay.clear();
        }
    }

    @Override
    public void onUpdate() {
        // The loading animation stays until the current tab reports it has finished
        if (this.dialog != null && this.overlay != null && this.overlay.finish()) {
            this.dialog = null;
        }
    }

    /**
     * Does nothing while an animation is already running, so switching tabs during a load keeps
     * one animation.
     */
    public void reload() {
        if (this.dialog == null) {
            this.dialog = new LoadingAnimation();
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        // Releases go to both the overlay and the bar buttons, wherever they land.
        if (this.dialog == null) {
            this.overlay.pointerReleased(x, y);
            this.runeBar.buttons.pointerReleased(x, y);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.dialog == null) {
            // Presses inside the bar never reach the overlay, even when they miss its buttons.
            if (this.runeBar.contains(x, y)) {
                if (this.runeBar.buttons.contains(x, y)) {
                    this.runeBar.buttons.pointerPressed(x, y);
                }
            } else {
                this.overlay.pointerPressed(x, y);
            }
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.dialog == null) {
            this.overlay.pointerDragged(x, y);
        }
    }

    public class StateEventListener
    implements FigureFunctionBarEventConnect {
        /**
         * False until the first tab event, which comes from the constructor; it keeps that call
         * from playing the click sound.
         */
        public boolean started;

        public StateEventListener() {
        }

        @Override
        public void stateEvent() {
            if (!this.started) {
                this.started = true;
            } else {
                SoundEffects.play((byte)4, 1);
            }
            // Selecting the tab already shown does nothing beyond the sound; otherwise the old
            // overlay is cleared before the new one is built.
            if (!(RuneMenu.this.overlay instanceof HeroScreen)) {
                RuneMenu.this.reload();
                if (RuneMenu.this.overlay != null) {
                    RuneMenu.this.overlay.clear();
                    RuneMenu.this.overlay = null;
                }
                // The new screen takes the backdrop's bounds, and the loading animation started by
                // reload() stays until the new screen's finish() returns true.
                RuneMenu.this.overlay = new HeroScreen(RuneMenu.this, RuneMenu.this.backdrop.getLeft(), RuneMenu.this.backdrop.getTop(), RuneMenu.this.backdrop.width3, RuneMenu.this.backdrop.height3, 20);
            }
        }

        @Override
        public void appendageEvent() {
            if (!this.started) {
                this.started = true;
            } else {
                SoundEffects.play((byte)4, 1);
            }
            if (!(RuneMenu.this.overlay instanceof SpiritScreen)) {
                RuneMenu.this.reload();
                if (RuneMenu.this.overlay != null) {
                    RuneMenu.this.overlay.clear();
                    RuneMenu.this.overlay = null;
                }
                RuneMenu.this.overlay = new SpiritScreen(RuneMenu.this, RuneMenu.this.backdrop.getLeft(), RuneMenu.this.backdrop.getTop(), RuneMenu.this.backdrop.width3, RuneMenu.this.backdrop.height3, 20);
            }
        }

        @Override
        public void jobEvent() {
            if (!this.started) {
                this.started = true;
            } else {
                SoundEffects.play((byte)4, 1);
            }
            if (!(RuneMenu.this.overlay instanceof CareerScreen)) {
                RuneMenu.this.reload();
                if (RuneMenu.this.overlay != null) {
                    RuneMenu.this.overlay.clear();
                    RuneMenu.this.overlay = null;
                }
                RuneMenu.this.overlay = new CareerScreen(RuneMenu.this, RuneMenu.this.backdrop.getLeft(), RuneMenu.this.backdrop.getTop(), RuneMenu.this.backdrop.width3, RuneMenu.this.backdrop.height3, 20);
            }
        }

        @Override
        public void exitEvent() {
            SoundEffects.play((byte)3, 1);
            // Closes the whole menu, and with it the current tab.
            ScreenManager.removeScreen(RuneMenu.this);
        }

        @Override
        public void runeEvent() {
            if (!this.started) {
                this.started = true;
            } else {
                SoundEffects.play((byte)4, 1);
            }
            if (!(RuneMenu.this.overlay instanceof RuneDetailScreen)) {
                RuneMenu.this.reload();
                if (RuneMenu.this.overlay != null) {
                    RuneMenu.this.overlay.clear();
                    RuneMenu.this.overlay = null;
                }
                RuneMenu.this.overlay = new RuneDetailScreen(RuneMenu.this, RuneMenu.this.backdrop.getLeft(), RuneMenu.this.backdrop.getTop(), RuneMenu.this.backdrop.width3, RuneMenu.this.backdrop.height3, 20);
            }
        }
    }
}
