/*
 * Standalone button that asks the player to confirm leaving the team and, on confirm, sends a
 * leave request for the current role. Unlike MenuButton subclasses, it draws itself from three
 * images: a background plus an on or off word image, chosen by the pressed state. The button only
 * opens the inner dialog. The dialog owns the network send and removes itself from ScreenManager
 * on either choice.
 */
package ui.menu;

import HD.ui.map.uiinterface.UIConnect;

import app.graphics.BitmapGraphics;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.screen.PanelScreen;
import app.util.TextUtil;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 离开队伍按钮
 */
public class LeaveTeamButton extends ActionButton implements UIConnect {
    /**
     * Background image whose width3 and height3 become the button's bounds in the constructor.
     */
    public TransformedImageItem backgroundImage;
    public TransformedImageItem onImage, offImage;

    public LeaveTeamButton() {
        backgroundImage = new TransformedImageItem(loadImage("small_ui_menu_bg.png", 5));
        onImage = new TransformedImageItem(loadImage("ui_menu_word_leaveteam_on.png", 5));
        offImage = new TransformedImageItem(loadImage("ui_menu_word_leaveteam_off.png", 5));
        setBounds(posX, posY, backgroundImage.width3, backgroundImage.height3, anchor);
    }

    @Override
    public void action() {
        SoundEffects.play((byte) 4, 1);
        // When the flag is true, the confirm dialog is pushed; otherwise only a tip that the team
        // cannot be left during battle is shown.
        if (BattleScene.gameData.enabled) {
            ScreenManager.pushScreen(new LeaveTeamDialog());
        } else {
            TipManager.getInstance().showTip(null, "战斗中无法退出队伍");
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        // The pressed state shifts the background one pixel right and down and swaps in the off
        // word image. The word image is re-centred on the background each frame, so it follows
        // that shift.
        if (pressed) {
            backgroundImage.position(getLeft() + 1, getTop() + 1, 20);
            backgroundImage.paint(g);
            TextUtil.placeAtMiddleY(backgroundImage, 1, offImage,
                    backgroundImage.getMiddleX(), 3);
            offImage.paint(g);
        } else {
            backgroundImage.position(getLeft(), getTop(), 20);
            backgroundImage.paint(g);
            TextUtil.placeAtMiddleY(backgroundImage, 1, onImage,
                    backgroundImage.getMiddleX(), 3);
            onImage.paint(g);
        }
    }

    /**
     * 退出队伍确认弹窗
     */
    public class LeaveTeamDialog extends PanelScreen {
        public LeaveTeamDialog() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            // The dialog is removed before sending, so it closes even if building or sending the
            // packet throws; failures are only printed.
            ScreenManager.removeScreen(this);
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream outputStream = new PrefixedDataOutput(byteArrayOutputStream);
                // Payload: one byte 0 followed by the role code as an int, sent as packet 81.
                outputStream.writeByte(0);
                outputStream.writeInt(BattleScene.gameData.roleCode);  //我的ID

                try {
                    GameMain.engineBridge.sendPacket((byte) 81, byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getMessage() {
            return "是否退出队伍？";
        }
    }
}
