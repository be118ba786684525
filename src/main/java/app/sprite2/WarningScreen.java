/*
 * Modal notice that leads into the login dialog. If the "warning" setting key exists, it removes
 * itself and starts login on its first paint. Otherwise it draws an icon, an exit button, a text
 * confirm button, and a checkbox with a label over a dimmed background. Input follows a
 * press-then-release pattern: a press marks the widget under the pointer, a release fires it only
 * if the pointer is still over it, and all press states are then cleared. Confirm stores or clears
 * the key according to the checkbox and opens login, while exit clears the key and pushes null
 * screens.
 */
package app.sprite2;

import app.account.LoginDialog;
import app.lobby.MainScene;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.RichText;
import game.ui.UiHelper;
import app.ui.widget.HitArea;
import ui.button.ActionButton;
import app.data.SettingStore;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ysj.main.GameActivity;

import java.io.InputStream;

public class WarningScreen extends Screen2 {

    public MainScene parent;
    public TransformedImageItem warningIcon;
    public ActionButton exitButton;
    public ActionButton confirmButton;
    public HitArea checkBox;
    public RichText label;

    /**
     * Each image is read whole using available(). A failure is only printed, leaving warningIcon
     * or exitButton null, and both are used unchecked by onPaint and onPointerPressed, so both
     * asset files must load.
     */
    public WarningScreen(MainScene parent) {
        this.parent = parent;
        try {
            InputStream is = GameMain.openInputFile("warning.png");
            int size = is.available();
            byte[] data = new byte[size];
            is.read(data);
            GameImage img = GameImage.fromBytes(data, 0, size);
            warningIcon = new TransformedImageItem(img, 0, 0, 20);
            is.close();
            is = GameMain.openInputFile("warning_exit_btn.png");
            size = is.available();
            data = new byte[size];
            is.read(data);
            img = GameImage.fromBytes(data, 0, size);
            exitButton = new ExitButton(img);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        confirmButton = new ConfirmButton();
        checkBox = new HitArea(32, 32);
        label = new RichText(UiHelper.font20Style3, "\u4e0d\u518d\u63d0\u793a");
        label.baseColor = 0x000000;
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        // The key is checked at paint time, so when it exists the screen closes on its first frame
        // without drawing any widget.
        if (SettingStore.hasKey("warning")) {
            ScreenManager.removeScreen(this);
            LoginDialog dialog = new LoginDialog(GameActivity.instance, parent);
            dialog.lockAndLogin();
        } else {
            UiHelper.drawDimBackground(g);
            // Layout chains from the centred icon. The exit button sits 40 pixels above the icon's
            // bottom at its centre, and confirm sits 32 pixels right of exit. The checkbox sits 24
            // pixels in from the icon's left on the same row, with its label 12 pixels to its
            // right.
            warningIcon.position(
                    GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            warningIcon.paint(g);
            exitButton.position(warningIcon.getMiddleX(),
                    warningIcon.getBottom() - 40, 33);
            exitButton.paint(g);
            confirmButton.position(
                    exitButton.getRight() + 32, exitButton.getMiddleY(), 6);
            confirmButton.paint(g);
            checkBox.position(warningIcon.getLeft() + 24,
                    exitButton.getMiddleY(), 6);
            checkBox.paint(g);
            label.position(checkBox.getRight() + 12,
                    checkBox.getMiddleY(), 6);
            label.paint(g);
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Only the first widget hit in this order gets pressed.
        if (exitButton.contains(x, y)) {
            exitButton.push(true);
        } else if (confirmButton.contains(x, y)) {
            confirmButton.push(true);
        } else if (checkBox.contains(x, y)) {
            checkBox.pressed = true;
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        // A widget fires only if it was pressed and the pointer is still inside it, so dragging
        // off before release cancels.
        if (exitButton.pressed && exitButton.contains(x, y)) {
            exitButton.action();
        } else if (confirmButton.pressed && confirmButton.contains(x, y)) {
            confirmButton.action();
        } else if (checkBox.pressed && checkBox.contains(x, y)) {
            checkBox.checked ^= true;
        }
        // Press states are cleared after every release, whether or not anything fired.
        checkBox.pressed = false;
        confirmButton.push(false);
        exitButton.push(false);
    }

    /**
     * Text button sized from its label; while pressed, the label shifts one pixel down and right.
     */
    public class ConfirmButton extends ActionButton {

        public RichText label;

        public ConfirmButton() {
            label = new RichText(UiHelper.font20Style3, "\u786c\u521a");
            label.effectMode = 3;
            label.baseColor = 0xc0c0c0;
            label.textColor = 0x000000;
            // setBounds uses whatever posX, posY and anchor hold at construction; onPaint
            // repositions the button every frame.
            setBounds(posX, posY, label.width3,
                    label.height3, anchor);
        }

        @Override
        public void action() {
            // A checked box writes the "warning" key and an unchecked one removes any existing
            // key, after the screen is removed and before login starts.
            ScreenManager.removeScreen(WarningScreen.this);
            if (checkBox.checked) {
                SettingStore.putInt("warning", 1, 1);
            } else {
                if (SettingStore.hasKey("warning")) {
                    SettingStore.remove("warning");
                }
            }
            LoginDialog dialog = new LoginDialog(GameActivity.instance, parent);
            dialog.lockAndLogin();
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (pressed) {
                label.position(getMiddleX() + 1, getMiddleY() + 1, 3);
            } else {
                label.position(getMiddleX(), getMiddleY(), 3);
            }
            label.paint(g);
        }
    }

    /**
     * Image button sized from its icon, which shifts one pixel down and right while pressed.
     */
    public class ExitButton extends ActionButton {

        public TransformedImageItem icon;

        public ExitButton(GameImage img) {
            icon = new TransformedImageItem(img, 0, 0, 20);
            setBounds(posX, posY, icon.width3, icon.height3, anchor);
        }

        @Override
        public void action() {
            // Removes this screen, calls pushScreen(null) four times, then clears any saved
            // "warning" key.
            ScreenManager.removeScreen(WarningScreen.this);
            ScreenManager.pushScreen(null);
            ScreenManager.pushScreen(null);
            ScreenManager.pushScreen(null);
            ScreenManager.pushScreen(null);
            if (SettingStore.hasKey("warning")) {
                SettingStore.remove("warning");
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (pressed) {
                icon.position(getMiddleX() + 1, getMiddleY() + 1, 3);
            } else {
                icon.position(getMiddleX(), getMiddleY(), 3);
            }
            icon.paint(g);
        }
    }
}
