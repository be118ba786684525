/*
 * Menu button that asks for confirmation before sending command -43, which has no payload. The
 * dialog's wording depends on the robbed flag: when it is set, the player is asked to close the
 * battle mode; otherwise the player is asked to open it and is shown an explanation.
 */
package ui.menu;

import app.graphics.GameImage;
import app.loading.GameMain;
import app.screen.PanelScreen;
import app.util.TextUtil;
import battle2.BattleScene;
import game.ui.ImageCache;
import game.GameCanvas;
import game.ScreenManager;

import java.io.IOException;

/**
 * 对战模式按钮
 */
public class PkButton extends MenuButton {
    @Override
    public void action() {
        ScreenManager.pushScreen(new PkConfirmDialog());
    }

    @Override
    public GameImage getIcon() {
        return ImageCache.acquireImage("menu_icon_pk.png", 49);
    }

    /**
     * 对战确认弹窗
     */
    public class PkConfirmDialog extends PanelScreen {
        public PkConfirmDialog() {
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            ScreenManager.removeScreen(this);
            try {
                // The same command is sent whichever question was shown; the flag only selects the
                // wording.
                GameMain.engineBridge.sendCommand((byte) -43);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getMessage() {
            StringBuffer buff = new StringBuffer();
            // When robbed is set, the message is just the close question. Otherwise it also
            // explains that player interaction in combat zones starts a battle.
            if (BattleScene.gameData.robbed) {
                TextUtil.appendFour(buff, "是否关闭", "¤e3170d", "对战模式", "¤ffffff");
                buff.append("？");
            } else {
                TextUtil.appendFour(buff, "是否开启", "¤e3170d", "对战模式", "¤ffffff");
                TextUtil.appendAll(buff, "？", '$', "对战模式：此模式下", "¤ffff00");
                TextUtil.appendFour(buff, "在交战区域", "¤ffffff", "与", "¤ffff00");
                buff.append("玩家间的交互会直接进入战斗");
                buff.append("¤ffffff");
                buff.append("！");
            }
            return buff.toString();
        }
    }
}
