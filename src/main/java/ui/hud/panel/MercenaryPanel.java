/*
 * Controls for one selected mercenary: a deploy button that toggles whether the unit is deployed,
 * and a dismiss button behind a confirmation dialog; both send packets through the engine bridge.
 * Every request first registers a reply handler under a string key, and each handler removes
 * itself. Deploy and dismiss each show a loading overlay that their reply handler closes. unit
 * must be set before a DeployButton is built or a deploy or dismiss runs, since these read its
 * figure and statusSource; roster is used when a dismiss succeeds.
 */
package ui.hud.panel;

import app.loading.GameMain;
import app.digits.SymbolDigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.hud.BustPanel;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.util.TextUtil;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import netPack.NetReply;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MercenaryPanel extends Widget {
    public DeployButton deployButton;   // 出战按钮
    public ActionButton dismissButton;  // 解雇按钮
    public PortraitPanel roster;
    public BustPanel unit;

    public MercenaryPanel() {
        // Fixed 224 by 56 bounds; paint places the two buttons relative to the left edge and the
        // bottom-right corner.
        this.setBounds(this.posX, this.posY, 224, 56, this.anchor);
    }

    // 请求状态（出战数/总数）
    public void requestStatus() {
        // The handler is registered before the command goes out so it is in place when the reply
        // arrives. Its key 129 equals the unsigned value of the byte -127.
        try {
            StatusReply reply = new StatusReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            GameMain.engineBridge.sendCommand((byte)-127);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paint(BitmapGraphics g) {
        // Either button may be null, and is then skipped both in painting and in input handling.
        if (this.dismissButton != null) {
            this.dismissButton.position(this.getRight(), this.getBottom(), 40);
            this.dismissButton.paint(g);
        }

        if (this.deployButton != null) {
            this.deployButton.position(this.getLeft(), this.getMiddleY(), 6);
            this.deployButton.paint(g);
        }
    }

    public void pointerPressed(int x, int y) {
        // The else-if lets one press mark at most one button, with dismiss checked first where
        // they overlap.
        if (this.dismissButton != null && this.dismissButton.contains(x, y)) {
            this.dismissButton.push(true);
        } else if (this.deployButton != null && this.deployButton.contains(x, y)) {
            this.deployButton.pressed = true;
        }
    }

    public void pointerReleased(int x, int y) {
        if (this.dismissButton != null) {
            // An action fires only when the press began on the button and ends inside it;
            // push(false) then resets the button either way.
            if (this.dismissButton.pressed && this.dismissButton.contains(x, y)) {
                this.dismissButton.action();
            }

            this.dismissButton.push(false);
        }

        if (this.deployButton != null) {
            if (this.deployButton.pressed && this.deployButton.contains(x, y)) {
                this.deployButton.action();
            }

            this.deployButton.pressed = false;
        }
    }

    // 解雇按钮
    public class DismissButton extends ActionButton {
        public RichText label = new RichText(UiHelper.font16Style3, "解雇");

        public DismissButton() {
            label.baseColor = 14882573;
            this.setBounds(this.posX, this.posY, 40, 32, this.anchor);
        }

        public void action() {
            // Plays the click sound, then opens the confirmation; no packet goes out until
            // confirm.
            SoundEffects.play((byte) 4, 1);
            ScreenManager.pushScreen(new DismissConfirm()); // 弹出解雇确认框
        }

        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                this.label.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
            } else {
                this.label.position(this.getMiddleX(), this.getMiddleY(), 3);
            }

            this.label.paint(g);
        }

        // 解雇确认框（内部类）
        public class DismissConfirm extends PanelScreen {
            public DismissConfirm() {
                this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            public void cancel() {
                // Cancel only closes the dialog; nothing is sent.
                ScreenManager.removeScreen(this);
            }

            public void confirm() {
                // The dialog is removed before the request goes out, so the loading overlay
                // replaces it; DismissReply closes that overlay.
                ScreenManager.removeScreen(this); // 关闭确认框
                UiHelper.showLoading(); // 显示加载动画
                try {
                    DismissReply reply = new DismissReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new PrefixedDataOutput(bos);
                    // The payload is the current unit's figure.baseValue as 4 bytes, so unit must be
                    // set.
                    dos.writeInt(MercenaryPanel.this.unit.figure.baseValue); // 发送佣兵唯一ID
                    byte[] bytes = bos.toByteArray();
                    bos.close();
                    dos.close();
                    // Closing the streams after toByteArray leaves the 4 copied bytes intact. The
                    // reply is expected under key 154, the unsigned value of the byte -102.
                    GameMain.engineBridge.sendPacket((byte)-102, bytes); // 发送解雇包
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Builds the prompt: the dismiss word, then the unit's name placed between a '¤'
             * marker carrying the color from getHexColorById for its type and a '¤ffffff' marker,
             * then the question. unit.statusSource must be non-null.
             */
            public String getMessage() {
                // 显示按类型着色的佣兵名字
                return TextUtil.newStringBuffer("解雇")
                        .append(TextUtil.newStringBuilder('¤')
                                .append(ResourceHelper.getHexColorById(MercenaryPanel.this.unit.statusSource.type))
                                .toString())
                        .append(MercenaryPanel.this.unit.statusSource.name)
                        .append("¤ffffff，确定这样做吗？")
                        .toString();
            }
        }
    }

    // 出战按钮
    public class DeployButton extends ActionButton {
        public TransformedImageItem icon;        // 按钮图标
        public GameImage lightImage;             // 按下时的高亮图片
        public StatusLabel statusLabel;          // 状态标签（出战数/总数）

        public DeployButton() {
            this.icon = new TransformedImageItem(loadImage("frame_button2.png", 5));
            this.lightImage = loadImage("frame_button2_light.png", 5);

            // 根据佣兵出战状态显示不同文字
            this.statusLabel = new StatusLabel();
            // The label image follows the unit's current kind, so unit must already be set: kind 1
            // shows word_mer_stay.png and any other value shows word_mer_battle.png.
            boolean isDeployed = MercenaryPanel.this.unit.figure.kind == 1;
            this.statusLabel.image = this.statusLabel.loadImage(isDeployed ? "word_mer_stay.png" : "word_mer_battle.png",
                    7);

            // Bounds come from the frame image, narrowed by 8 pixels in width.
            this.setBounds(this.posX, this.posY, this.icon.width3 - 8, this.icon.height3, this.anchor);
        }

        public void action() {
            SoundEffects.play((byte) 4, 1);
            BaseStats stats = MercenaryPanel.this.unit.statusSource;
            // 特殊限制：新手教官之魂必须出战
            if (stats != null && stats instanceof PlayerStats && ((PlayerStats)stats).maxHp == 16600) {
                TipManager.getInstance().showTip(null, "新手教官之魂必须出战");
            } else {
                try {
                    // The overlay opens before the handler is registered and the packet is sent;
                    // DeployReply closes it. Key 153 is the unsigned value of the byte -103 sent
                    // below.
                    UiHelper.showLoading();
                    DeployReply reply = new DeployReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new PrefixedDataOutput(bos);
                    // A 4-byte mercenary id, in the same form as the dismiss packet.
                    dos.writeInt(MercenaryPanel.this.unit.figure.baseValue); // 发送佣兵ID

                    try {
                        byte[] bytes = bos.toByteArray();
                        GameMain.engineBridge.sendPacket((byte)-103, bytes); // 发送出战包
                        bos.close();
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                // The highlight is drawn first so the frame and the label paint over it.
                g.drawImageAnchored(this.lightImage, this.getMiddleX(), this.getMiddleY(), 3);
            }

            this.icon.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.icon.paint(g);
            this.statusLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.statusLabel.paint(g);
        }

        // 出战状态标签（内部类）
        public class StatusLabel extends Widget {
            public GameImage image; // 状态图片（出战/驻留）
            public SymbolDigitDisplay countText; // 计数显示

            public StatusLabel() {
                this.setBounds(this.posX, this.posY, 112, 36, this.anchor);
                // Starts as "0/0" until a StatusReply replaces it.
                this.countText = new SymbolDigitDisplay("0/0"); // 默认显示
            }

            public void paint(BitmapGraphics g) {
                // Nothing, not even the count, is drawn until an image is loaded; DeployButton
                // sets one in its constructor.
                if (this.image != null) {
                    g.drawImageAnchored(this.image, this.getLeft(), this.getMiddleY(), 6);
                    this.countText.position(this.getRight(), this.getMiddleY(), 10);
                    this.countText.paint(g);
                }
            }
        }

        // 出战回复处理（内部类）
        public class DeployReply implements NetReply {
            public DeployReply() {
            }

            public String getKey() {
                return String.valueOf(153);
            }

            public void readData(ByteArrayInputStream bais) {
                // Removed first so the handler answers only one reply; a later deploy registers a
                // fresh one.
                GameMain.engineBridge.handlers.remove(this.getKey());

                try {
                    DataInputStream dis = new PrefixedDataInput(bais);
                    byte result = dis.readByte(); // 读取结果码

                    switch (result) {
                        case 0: // 成功
                            // Success toggles the state. Kind 0 becomes 1 and the unit is added to
                            // battle data; any other kind becomes 0 and the unit is removed by its
                            // id.
                            if (MercenaryPanel.this.unit.figure.kind == 0) {
                                MercenaryPanel.this.unit.figure.kind = 1;
                                this.applyStats(); // 应用佣兵属性到战斗场景
                            } else {
                                MercenaryPanel.this.unit.figure.kind = 0;
                                BattleScene.gameData.removeUnit(MercenaryPanel.this.unit.figure.baseValue); // 从战斗取消出战
                            }

                            // 更新状态标签图片
                            DeployButton.this.statusLabel.image = DeployButton.this.statusLabel.loadImage(
                                    MercenaryPanel.this.unit.figure.kind == 1 ? "word_mer_stay.png" : "word_mer_battle.png",
                                    7);
                            // After the label swap, icons are refreshed and a status request is
                            // sent so the deployed/total count matches the new state.
                            MercenaryPanel.this.unit.refreshIcons();
                            MercenaryPanel.this.requestStatus(); // 刷新出战状态
                            break;
                        // Codes 1 and 2 only show a tip, and any other code changes nothing. The
                        // loading overlay closes below in every case, even after an exception.
                        case 1: // 出战人数已达上限
                            TipManager.getInstance().showTip(null, "佣兵出战人数已达上限");
                            break;
                        case 2: // 同种佣兵只可出战一位
                            TipManager.getInstance().showTip(null, "该同种佣兵只可出战一位");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UiHelper.closeLoading();
            }

            // 应用佣兵属性到战斗场景
            public final void applyStats() {
                // Registration comes first. Each setter after it addresses the unit by the same
                // figure.baseValue id.
                BattleScene.gameData.addAndRegisterUnit(
                        MercenaryPanel.this.unit.figure.baseValue,
                        MercenaryPanel.this.unit.statusSource.name,
                        MercenaryPanel.this.unit.statusSource.values);
                BattleScene.gameData.setUnitAttackBonus(
                        MercenaryPanel.this.unit.figure.baseValue,
                        MercenaryPanel.this.unit.statusSource.getAttack());
                BattleScene.gameData.setUnitDefense(
                        MercenaryPanel.this.unit.figure.baseValue,
                        MercenaryPanel.this.unit.statusSource.getDefense());
                BattleScene.gameData.setUnitRange(
                        MercenaryPanel.this.unit.figure.baseValue,
                        MercenaryPanel.this.unit.statusSource.getEvasion());
                BattleScene.gameData.setUnitMpMax(
                        MercenaryPanel.this.unit.figure.baseValue,
                        MercenaryPanel.this.unit.statusSource.getAccuracy());
                BattleScene.gameData.setUnitLevel(
                        MercenaryPanel.this.unit.figure.baseValue,
                        MercenaryPanel.this.unit.statusSource.count);
            }
        }
    }

    // 出战状态回复处理（内部类）
    public class StatusReply implements NetReply {
        public StatusReply() {
        }

        public String getKey() {
            return String.valueOf(129);
        }

        public void readData(ByteArrayInputStream bais) {
            // Like the other handlers it removes itself first. It does not touch the loading
            // overlay, because requestStatus never opens one.
            GameMain.engineBridge.handlers.remove(this.getKey());

            try {
                DataInputStream dis = new PrefixedDataInput(bais);
                byte deployed = dis.readByte();  // 已出战数
                byte total = dis.readByte();     // 总佣兵数
                // 更新按钮上的状态标签（如"2/3"）
                MercenaryPanel.this.deployButton.statusLabel.countText = new SymbolDigitDisplay(deployed + "/" + total);
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 解雇回复处理（内部类）
    public class DismissReply implements NetReply {
        public DismissReply() {
        }

        public String getKey() {
            return String.valueOf(154);
        }

        public void readData(ByteArrayInputStream bais) {
            try {
                DataInputStream dis = new PrefixedDataInput(bais);
                byte result = dis.readByte(); // 读取结果码

                // Only result 0 carries a second field, the dismissed unit's 4-byte id. Other
                // results are read and ignored without a tip.
                if (result == 0) { // 解雇成功
                    int dismissedId = dis.readInt(); // 被解雇的佣兵ID
                    BattleScene.gameData.removeUnit(dismissedId); // 从战斗场景移除

                    // 从头像面板移除该佣兵
                    PortraitPanel list = MercenaryPanel.this.roster;
                    BustPanel currentUnit = MercenaryPanel.this.unit;
                    // The index is taken before the roster call so the same position can be
                    // selected again after it.
                    int currentIndex = list.list.container.children5.indexOf(currentUnit);
                    MercenaryPanel.this.roster.addItem(MercenaryPanel.this.unit);
                    MercenaryPanel.this.roster.select(currentIndex); // 重新选中同位置的佣兵

                    TipManager.getInstance().showTip(null, "解雇成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unlike the deploy handler, this one deregisters and closes the overlay after
            // reading, so both steps still happen when parsing throws.
            GameMain.engineBridge.handlers.remove(this.getKey());
            UiHelper.closeLoading();
        }
    }
}
