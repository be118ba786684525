/*
 * Runs a screen that shows a loading animation until its MainMenu reports ready, then draws and
 * feeds input to the menu scene. onLoaded builds the menu centred horizontally and 30 pixels below
 * the vertical centre, wrapped in a MainScene; onUpdate polls ready and drops the animation once
 * it is set. While the animation exists all pointer input is ignored.
 */
package ui.exchange;

import app.graphics.BitmapGraphics;
import app.screen.MainScene;
import app.ui.mainmenu.MainMenu;
import game.effect2.LoadingAnimation;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;

public class ExchangeScreen extends Screen2 {
    public MainMenu actionButton;
    public MainScene panelSet;
    public LoadingAnimation dialog;

    @Override // game.Screen2
    public void onLoaded() {
        this.dialog = new LoadingAnimation();
        this.actionButton = new MainMenu(88, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + 30, 3);
        this.panelSet = new MainScene(this.actionButton);
    }

    @Override // game.Screen2
    public void onPointerPressed(int pointerX, int pointerY) {
        if (this.dialog == null) {
            // Presses go to both side panels of the scene's battleState menu and to the scene's
            // panel; drags below only update hover on the two side panels.
            MainMenu menu = this.panelSet.battleState;
            menu.leftPanel.pointerPressed(pointerX, pointerY);
            menu.rightPanel.pointerPressed(pointerX, pointerY);
            this.panelSet.panel.pointerPressed(pointerX, pointerY);
        }
    }

    @Override // game.Screen2
    public void onUpdate() {
        if (this.dialog != null) {
            if (this.actionButton.ready) {
                // The animation gets its onLoaded call before being dropped, and the null field is
                // what unlocks input and scene drawing.
                this.dialog.onLoaded();
                this.dialog = null;
            }
        }
    }

    @Override // game.Screen2
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        if (this.dialog != null) {
            this.dialog.paint(g);
        } else {
            this.panelSet.menu.paint(g);
        }
    }

    @Override // game.Screen2
    public void onPointerDragged(int pointerX, int pointerY) {
        if (this.dialog == null) {
            MainMenu menu = this.panelSet.battleState;
            menu.leftPanel.updateHover(pointerX, pointerY);
            menu.rightPanel.updateHover(pointerX, pointerY);
        }
    }

    @Override // game.Screen2
    public void onRemoved() {
        // Needs onLoaded to have run, since panelSet is created there.
        this.panelSet.menu.onLoaded();
    }

    @Override // game.Screen2
    public void onPointerReleased(int pointerX, int pointerY) {
        if (this.dialog == null) {
            MainMenu menu = this.panelSet.battleState;
            menu.leftPanel.pointerReleased(pointerX, pointerY);
            menu.rightPanel.pointerReleased(pointerX, pointerY);
            this.panelSet.panel.pointerReleased(pointerX, pointerY);
        }
    }
}
