/*
 * A menu button that switches server-side auto-walk on and off. The constructor registers an
 * AutoWalkReply for key 146 and sends one opening request. action() and paint() send mode 0 while
 * auto-walk is off and mode 1 while it is on, and sendAutoWalk throttles all of these sends
 * through sendCooldown. Server replies update the shared AutoBattleController flags, the icon and
 * GameReset.timeoutSeconds. Each paint advances the cooldown and counts that timeout down, and it
 * sends mode 1 when the timeout reaches zero.
 */
package app.ui.autowalk;

import HD.connect.EventConnect;

import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.effect2.TipManager;
import app.minimap.TeamHud;
import ui.menu.MenuButton;
import ui.button.ActionButton;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.reward.ShopPanel;

import app.loading.GameMain;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.frame.ShapeWidget;

import netPack.NetReply;

import game.battle2.BattleScene;
import battle.automove.AutoBattleController;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import game.sound.SoundEffects;


import app.io.PrefixedDataInput;

import app.sprite2.GameReset;

import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AutoWalkPanel extends MenuButton {
    // Frames left before another auto-walk request may be sent; 0 means ready
    public byte sendCooldown;

    /**
     * Wall-clock milliseconds of the last countdown tick; 0 means the countdown has not started,
     * so the first paint only records the time.
     */
    public long lastTickTime;

    /**
     * Icon shown while auto-walk is off; resetAutoWalk switches back to it.
     */
    public GameImage iconOn;

    /**
     * Icon shown while auto-walk is on; a mode-0 reply switches to it.
     */
    public GameImage iconOff;

    /**
     * Percent opacities cycled by paint: 85*255/100 gives 216, and 40 gives 102.
     */
    public byte[] alphaSteps = {85, 70, 55, 40, 55, 70};

    /**
     * Index into alphaSteps; it wraps to 0 after the last entry.
     */
    public int alphaIndex;

    /**
     * Counts paints from 0 to 5, so alphaIndex advances once every sixth paint.
     */
    public int frameCounter = 0;

    /**
     * Only the first sendAutoWalk can go through, because each path sends once and the cooldown
     * starts at 0. If the map allows it and auto-walk is already on, the panel shows iconOff and
     * sends 0. If the map allows it and auto-walk is off, it sends 1. If the map does not allow
     * it, the flags are cleared and it sends 1.
     */
    public AutoWalkPanel() {
        NetReply reply = new AutoWalkReply();
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        this.iconOn = ImageCache.acquireImage("autowalk_on.png", 50);
        this.iconOff = ImageCache.acquireImage("autowalk_off.png", 50);
        if (canAutoWalk()) {
            if (AutoBattleController.enabled) {
                this.icon = this.iconOff;
                sendAutoWalk(0);
                return;
            }
            this.icon = this.iconOn;
            sendAutoWalk(1);
            return;
        }
        resetAutoWalk();
        sendAutoWalk(1);
    }

    @Override
    public void action() {
        // Checks are done in order: the player must be outside battle (dirty2 set), then on an
        // allowed map or state, then leading any squad. Each failure shows its own tip and plays
        // sound 0.
        BattleScene player = battle2.BattleScene.gameData;
        boolean blocked;
        if (!player.dirty2) {
            TipManager.getInstance().showTip(null, "战斗中不可使用该功能");
            blocked = true;
        } else if ((player.stateA == 0 && (player.originX == 2 || player.originX == 9 || player.originX == 10 || player.originX == 11 || player.originX == 12 || player.originX == 13)) || player.stateA == 3 || player.stateA == 4) {
            if (player.squad != null && player.squad.firstId() != player.roleCode) {
                TipManager.getInstance().showTip(null, "当前状态不可挂机");
                blocked = true;
            } else {
                blocked = false;
            }
        } else {
            TipManager.getInstance().showTip(null, "当前地图不可挂机");
            blocked = true;
        }
        if (blocked) {
            SoundEffects.play((byte) 0, 1);
            return;
        }
        SoundEffects.play((byte) 4, 1);
        // The click sound still plays during the cooldown, but no request is sent.
        if (this.sendCooldown != 0) {
            return;
        }
        if (!AutoBattleController.enabled) {
            // Mode 0 is sent only when evoLevel is 1 or less; at higher values a click while
            // auto-walk is off does nothing.
            if (battle2.BattleScene.gameData != null && battle2.BattleScene.gameData.evoLevel <= 1) {
                sendAutoWalk(0);
            }
        } else {
            sendAutoWalk(1);
        }
    }

    /**
     * True when stateA is 3 or 4, or when stateA is 0 and originX is 2 or 9 through 13. The player
     * must also have no squad, or be the squad's firstId. Example: stateA 0, originX 11, no squad
     * gives true; originX 5 gives false.
     */
    public boolean canAutoWalk() {
        boolean result = false;
        BattleScene player = battle2.BattleScene.gameData;
        if ((player.stateA == 0 && (player.originX == 2 || player.originX == 9 || player.originX == 10 || player.originX == 11 || player.originX == 12 || player.originX == 13)) || player.stateA == 3 || player.stateA == 4) {
            if (player.squad == null || (player.squad != null && player.squad.firstId() == player.roleCode)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Clears both controller flags locally; it sends nothing, so callers send mode 1 themselves
     * when the server must be told.
     */
    public final void resetAutoWalk() {
        AutoBattleController.paused = false;
        AutoBattleController.enabled = false;
        this.icon = this.iconOn;
    }

    @Override
    public GameImage getIcon() {
        return null;
    }

    @Override
    public void paint(BitmapGraphics bitmapGraphics) {
        super.paint(bitmapGraphics);
        // Leaving an allowed map while auto-walk is on resets it once and sends mode 1; enabled is
        // then false, so this does not repeat. The early return also freezes the alpha cycle, the
        // cooldown and the countdown.
        if (!canAutoWalk()) {
            if (AutoBattleController.enabled) {
                resetAutoWalk();
                sendAutoWalk(1);
            }
            return;
        }
        if (this.frameCounter < 5) {
            this.frameCounter++;
        } else {
            this.frameCounter = 0;
            int alpha = (this.alphaSteps[this.alphaIndex] * 255) / 100;
            if (this.alphaIndex < this.alphaSteps.length - 1) {
                this.alphaIndex++;
            } else {
                this.alphaIndex = 0;
            }
        }
        // The cooldown counts up, not down. A send sets it to 1, each paint adds 1, and at 15 it
        // returns to 0, so further sends are blocked for 14 paints.
        if (this.sendCooldown > 0) {
            this.sendCooldown = (byte) (this.sendCooldown + 1);
            if (this.sendCooldown >= 15) {
                this.sendCooldown = 0;
            }
        }
        // Count down the remaining auto-walk time once per second
        if (AutoBattleController.paused && GameReset.timeoutSeconds > 0) {
            if (this.lastTickTime == 0) {
                this.lastTickTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - this.lastTickTime >= 1000) {
                GameReset.timeoutSeconds--;
                this.lastTickTime = System.currentTimeMillis();
                // Clamping to 0 keeps this branch from running again. If the cooldown is still
                // active here, sendAutoWalk drops the request.
                if (GameReset.timeoutSeconds <= 0) {
                    GameReset.timeoutSeconds = 0;
                    sendAutoWalk(1);
                }
            }
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (contains(x, y)) {
            this.pressed = true;
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Fires only when the press and the release both land inside the button.
        if (this.pressed && contains(x, y)) {
            action();
        }
        this.pressed = false;
    }

    /**
     * A call made while the cooldown is nonzero is silently dropped. The command byte -110 is 146
     * when read unsigned, which matches the key AutoWalkReply registers. If the write throws, the
     * cooldown stays set.
     */
    public final void sendAutoWalk(int mode) {
        if (this.sendCooldown == 0) {
            this.sendCooldown = 1;
            try {
                GameMain.engineBridge.sendByteValue((byte) -110, (byte) mode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushed when a reply reports index 1. It says the player is not a member and asks whether to
     * buy membership, with day, month and cancel buttons.
     */
    public class AutoWalkConfirmDialog extends Screen2 {
        public ShapeWidget labelBackdrop;
        public ActionButton[] buttons = new ActionButton[3];
        public Divider screenSprite = new Divider(168);
        public RichText label;

        /**
         * Used as the shop's purchaseListener; it asks the server for auto-walk again with mode 0.
         */
        public class ResumeWalkEvent implements EventConnect {
            @Override
            public void action() {
                AutoWalkPanel.this.sendAutoWalk(0);
            }
        }

        public class CancelWalkButton extends FrameButton {
            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                // Closing only removes this screen; auto-walk stays off.
                AutoWalkConfirmDialog.this.closeDialog(AutoWalkConfirmDialog.this);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_cancel.png", 7);
            }
        }

        public class VipMonthButton extends FrameButton {
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // The dialog is removed before the shop is pushed, so the shop takes its place on
                // the screen stack.
                AutoWalkConfirmDialog.this.closeDialog(AutoWalkConfirmDialog.this);
                ShopPanel shopPanel = new ShopPanel(7);
                shopPanel.purchaseListener = new ResumeWalkEvent();
                ScreenManager.pushScreen(shopPanel);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_vipmonth.png", 7);
            }
        }

        public class VipDayButton extends FrameButton {
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                AutoWalkConfirmDialog.this.closeDialog(AutoWalkConfirmDialog.this);
                ShopPanel shopPanel = new ShopPanel(6);
                shopPanel.purchaseListener = new ResumeWalkEvent();
                ScreenManager.pushScreen(shopPanel);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_vipday.png", 7);
            }
        }

        public AutoWalkConfirmDialog() {
            // Array order sets the left-to-right button order in onPaint.
            this.buttons[0] = new VipDayButton();
            this.buttons[1] = new VipMonthButton();
            this.buttons[2] = new CancelWalkButton();
            // Text wraps at 14/16 of the dialog width; for example, a width of 320 gives 280.
            RichText richText = new RichText(UiHelper.font22Plain, "您不是会员，无法开启此功能。$是否购买会员？", (this.screenSprite.width3 * 14) / 16, 4);
            this.label = richText;
            this.label.baseColor = 16777215;
            // The backdrop is as wide as the dialog and 24 px taller than the wrapped label.
            this.labelBackdrop = new ShapeWidget(this.screenSprite.width3, this.label.height3 + 24, -452984832);
        }

        void closeDialog(AutoWalkConfirmDialog dialog) {
            ScreenManager.removeScreen(dialog);
        }

        // Vertical middle between the dialog top and the button row
        public int contentMiddleY() {
            return ((this.buttons[0].getTop() - this.screenSprite.getTop()) >> 1) + this.screenSprite.getTop();
        }

        @Override
        public void onPaint(BitmapGraphics bitmapGraphics) {
            this.screenSprite.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.screenSprite.paint(bitmapGraphics);
            for (int i = 0; i < this.buttons.length; i++) {
                // Buttons sit 96 px apart and centred on the dialog. With 3 buttons, the first is
                // at middleX - 144 + 48 = middleX - 96, then middleX, then middleX + 96, each
                // bottom-anchored 8 px above the dialog bottom.
                this.buttons[i].position(((this.screenSprite.getMiddleX() - ((this.buttons.length * 96) >> 1)) + 48) + (i * 96), this.screenSprite.getBottom() - 8, 33);
                this.buttons[i].paint(bitmapGraphics);
            }
            this.labelBackdrop.position(this.screenSprite.getMiddleX(), contentMiddleY(), 3);
            this.labelBackdrop.paint(bitmapGraphics);
            // A left inset of width/16 matches the margin that the 14/16 wrap width leaves on each
            // side.
            this.label.position(this.screenSprite.getLeft() + (this.screenSprite.width3 >> 4), contentMiddleY() + 8, 6);
            this.label.paint(bitmapGraphics);
        }

        @Override
        public void onPointerPressed(int x, int y) {
            // Only the first button under the pointer is pushed.
            int i = 0;
            while (i < this.buttons.length) {
                if (!this.buttons[i].contains(x, y)) {
                    i++;
                } else {
                    this.buttons[i].push(true);
                    return;
                }
            }
        }

        @Override
        public void onPointerReleased(int x, int y) {
            // Any button under the release point fires, even if it was not the one pressed; every
            // button's push state is then cleared.
            for (int i = 0; i < this.buttons.length; i++) {
                if (this.buttons[i].contains(x, y)) {
                    this.buttons[i].action();
                }
                this.buttons[i].push(false);
            }
        }

        @Override
        public void onRemoved() {
            if (this.screenSprite != null) {
                this.screenSprite.onLoaded();
            }
            if (this.labelBackdrop != null) {
                this.labelBackdrop.onLoaded();
            }
            if (this.buttons != null) {
                for (int i = 0; i < this.buttons.length; i++) {
                    // Assumes every buttons slot is filled, as the constructor does.
                    this.buttons[i].onLoaded();
                }
            }
        }
    }

    /**
     * Handles replies under key 146. The first byte picks the type, and type 0 carries an index
     * byte that picks the outcome. If a read throws, the exception is printed and any state
     * already set is kept.
     */
    public class AutoWalkReply implements NetReply {
        @Override
        public String getKey() {
            return String.valueOf(146);
        }

        @Override
        public void readData(ByteArrayInputStream byteArrayInputStream) {
            DataInputStream prefixedDataInput = new PrefixedDataInput(byteArrayInputStream);
            try {
                byte readByte = prefixedDataInput.readByte();
                GameActivity.log("type" + readByte);
                switch (readByte) {
                    case 0:
                        byte readByte2 = prefixedDataInput.readByte();
                        GameActivity.log("index" + readByte2);
                        switch (readByte2) {
                            case 0:
                                // The server sends milliseconds; for example, 3600000 becomes 3600
                                // seconds for paint's countdown.
                                GameReset.timeoutSeconds = (int) (prefixedDataInput.readLong() / 1000);
                                AutoWalkPanel.this.icon = AutoWalkPanel.this.iconOff;
                                // Setting paused starts the once-per-second countdown in paint.
                                AutoBattleController.paused = true;
                                AutoBattleController.enabled = true;
                                return;
                            case 1:
                                AutoWalkPanel.this.resetAutoWalk();
                                // The local reset comes before the dialog so the icon already
                                // shows off; the chat line reports that auto-walk has ended.
                                ScreenManager.pushScreen(new AutoWalkConfirmDialog());
                                TeamHud.sharedBadge.addSystemText("", "自动挂机结束！");
                                return;
                            case 2:
                                AutoWalkPanel.this.resetAutoWalk();
                                return;
                            case 3:
                                AutoWalkPanel.this.resetAutoWalk();
                                // Resets and reports that the player is not currently idle.
                                TeamHud.sharedBadge.addSystemText("", "当前非空闲状态！");
                                return;
                            default:
                                return;
                        }
                    case 1:
                        AutoWalkPanel.this.resetAutoWalk();
                        return;
                    default:
                        return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
