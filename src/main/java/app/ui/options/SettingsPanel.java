/*
 * An options screen that builds a banner dialog holding the music switch, its on/off indicator and
 * a cancel button, and restores the switch from the ConfigMusic setting. Pointer presses and
 * releases are routed to those widgets, and paint draws them in order. A release outside the
 * dialog pushes a null screen, the same call the cancel button makes. onLoaded must run before any
 * pointer or paint callback, because those callbacks use the fields it creates.
 */
package app.ui.options;

import app.graphics.BitmapGraphics;
import app.prop.ui.Banner;
import app.prop.ui.FrameButton;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import app.data.SettingStore;

import java.util.Vector;

public class SettingsPanel extends Screen2 {
    public Banner dialog;
    public MusicButton musicButton;
    public boolean touched;
    public Vector buttons;
    public VolumeBar volumeBar;

    @Override
    public void onLoaded() {
        this.dialog = new Banner();
        this.dialog.anchor = 17;
        // The y value centres the dialog's height on the screen; for example, a screen 720 high
        // and a dialog 400 high give a y of 160.
        this.dialog.position(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight - this.dialog.height3) >> 1, 17);
        this.musicButton = new MusicButton(0, 100);
        this.musicButton.anchor = 20;
        this.musicButton.setLeft(((GameCanvas.screenWidth >> 1) - 290));
        // This puts the switch's bottom edge 38 pixels above the dialog's bottom edge.
        this.musicButton.setTop(((this.dialog.getTop() + this.dialog.height3) - this.musicButton.height3) - 38);
        // The indicator sits 38 pixels below the dialog's top. It reads the switch's amount each
        // time it paints, so it needs no update when the switch changes.
        this.volumeBar = new VolumeBar(this.musicButton, this.dialog.getTop() + 38);
        this.buttons = new Vector();
        CancelButton cancelButton = new CancelButton();
        this.buttons.addElement(cancelButton);
        // With no stored value the switch starts on; a stored 1 means on and anything else means
        // off.
        if (SettingStore.hasKey("ConfigMusic")) {
            if (SettingStore.getInt("ConfigMusic", 1) == 1) {
                this.musicButton.setAmount(100);
            } else {
                this.musicButton.setAmount(1);
            }
        } else {
            this.musicButton.setAmount(100);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // This flag gates onPointerReleased, so a release that comes without a press on this
        // screen does nothing.
        this.touched = true;
        if (this.musicButton.contains(x, y)) {
            this.musicButton.pointerPressed(x, y);
        }
        for (int i = 0; i < this.buttons.size(); i++) {
            ((FrameButton) this.buttons.elementAt(i)).pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.touched) {
            this.touched = true;
            if (this.dialog.contains(x, y)) {
                // The music switch gets the release only when the point is inside both the dialog
                // and the switch.
                if (this.musicButton.contains(x, y)) {
                    this.musicButton.pointerReleased(x, y);
                }
            } else {
                ScreenManager.pushScreen(null);
            }
            // Buttons are hit-tested on release using the positions from the last paint, because
            // onPaint is where they get placed.
            for (int i = 0; i < this.buttons.size(); i++) {
                FrameButton frameButton = (FrameButton) this.buttons.elementAt(i);
                if (frameButton.contains(x, y)) {
                    frameButton.action();
                }
            }
        }
    }

    @Override
    public void onPaint(BitmapGraphics bitmapGraphics) {
        this.dialog.paint(bitmapGraphics);
        this.musicButton.paint(bitmapGraphics);
        this.volumeBar.paint(bitmapGraphics);
        for (int i = 0; i < this.buttons.size(); i++) {
            FrameButton frameButton = (FrameButton) this.buttons.elementAt(i);
            // Button i is placed 200 pixels right of centre plus 150 per index and centred
            // vertically; for example, on a 1280-wide screen the cancel button's left edge is at
            // 840.
            frameButton.position(((GameCanvas.screenWidth >> 1) + 200) + (i * 150), (GameCanvas.screenHeight - frameButton.height3) >> 1, 20);
            frameButton.paint(bitmapGraphics);
        }
    }
}
