/*
 * Shows a reward-choice dialog before a boss fight and exchanges its steps with the network
 * through engineBridge. The (parent, bossId) constructor sends a request and shows a loading
 * overlay until a reply fills the rewards. The other constructor receives the rewards and the
 * damage and builds the layout at once. Each BattleState registers a ResultReply under key "158",
 * and onRemoved removes that key. Replies are split by their first byte: 4 fills the rewards and
 * the damage, 5 answers a confirmed choice, and 1 shows a tip or leaves. Confirming a selected
 * reward sends its type. Confirming with nothing selected leaves, and a leader then also sends the
 * bossId.
 */
package app.evlavia.reward;

import app.evlavia.EvlaViaPanel;

import app.reward.InsufficientFundsScreen;

import app.prop.ui.Divider;
import app.prop.ui.FrameButton;

import app.ui.widget.HitArea;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.util.TextUtil;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import ui.frame.Widget;
import ui.frame.ShapeWidget;
import ui.button.ActionButton;
import game.ScreenManager;
import game.Screen2;
import game.GameCanvas;
import ui.pager.SelectableItem;
import ui.widget.GemLabel;
import ui.widget.MoneyLabel;

import game.ui.RichText;
import game.ui.UiHelper;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;

import netPack.NetReply;

import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BossBattleScreen extends Screen2 {
    public BattleState state;
    /**
     * While non-null, all pointer input is ignored and onPaint draws only this overlay. Only the
     * leader constructor sets it.
     */
    public LoadingAnimation resultOverlay;
    public EvlaViaPanel parent;
    /**
     * True only for the (parent, bossId) constructor. It decides whether leaving also sends the
     * type-1 packet carrying bossId.
     */
    public boolean isLeader;
    public int bossId;
    public Divider background;
    public ShapeWidget container;
    public RewardEntry[] rewardEntries;
    public RichText tipLabel;
    public ActionButton confirmButton;
    public RichText hintLabel;
    public RichText damageLabel;
    /**
     * Holds at most one entry, whose icon is the only checked one. When it is null, confirm leaves
     * instead of sending a choice.
     */
    public RewardEntry selectedEntry;

    /**
     * The layout is built later, in onPaint, once state.ready is set and the rewards are in.
     */
    public BossBattleScreen(EvlaViaPanel parent, int bossId) {
        this.parent = parent;
        this.bossId = bossId;
        this.resultOverlay = new LoadingAnimation();
        // Registers the reply handler before sending the request, so the reply has somewhere to
        // go.
        this.state = this.new BattleState();
        this.isLeader = true;
    }

    public BossBattleScreen(RewardConfig[] rewardConfigs, int damage) {
        this.state = this.new BattleState(rewardConfigs);
        // Must be set before buildLayout, which formats damage into damageLabel. This path sends
        // no request and leaves resultOverlay null, so input works at once.
        this.state.damage = damage;
        this.buildLayout(this.state);
        this.isLeader = false;
    }

    @Override
    public void onRemoved() {
        // The key must match ResultReply.getKey, or the handler stays registered after this screen
        // is gone.
        GameMain.engineBridge.handlers.remove(String.valueOf(158));
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        if (this.resultOverlay == null) {
            this.background.paint(g);
            this.confirmButton.paint(g);
            // Centres the container vertically between the background's top and the confirm
            // button's top. For example, top 100 and button top 400 give 100 + (300 >> 1) = 250.
            this.container.position(this.background.getMiddleX(), this.background.getTop() + (this.confirmButton.getTop() - this.background.getTop() >> 1), 3);
            this.container.paint(g);
            int i = 0;
            while (i < this.rewardEntries.length) {
                // Rows are 44 px apart, starting 48 px below the container top: row 0 sits at
                // top+48 and row 2 at top+136.
                this.rewardEntries[i].position(this.container.getMiddleX(), this.container.getTop() + 48 + i * 44, 17);
                this.rewardEntries[i].paint(g);
                ++i;
            }
            this.tipLabel.position(this.container.getLeft() + 48, this.container.getTop() + 20, 6);
            this.tipLabel.paint(g);
            this.hintLabel.position(this.confirmButton.getRight() + 24, this.confirmButton.getMiddleY(), 6);
            this.hintLabel.paint(g);
            this.damageLabel.position(this.confirmButton.getLeft() - 24, this.confirmButton.getMiddleY(), 10);
            this.damageLabel.paint(g);
        } else {
            this.resultOverlay.paint(g);
        }
        // build the layout once the server reply has arrived
        if (this.resultOverlay != null && this.state != null && this.state.ready && this.state.rewards != null) {
            this.buildLayout(this.state);
            // The layout is built after the overlay has been painted, so the dialog first appears
            // on the next paint. Clearing the overlay also enables input.
            this.resultOverlay = null;
        }
    }

    public final void buildLayout(BattleState battleState) {
        // The height grows by 44 for each reward. With 3 rewards it is 3*44 + 40 + 132 = 304.
        this.background = new Divider(battleState.rewards.length * 44 + 40 + 132);
        this.background.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.confirmButton = new ReturnButton(this.background.getMiddleX(), this.background.getBottom() - 8, 33);
        // The container is as wide as the background and 96 px shorter, which is 208 px for 3
        // rewards.
        this.container = new ShapeWidget(this.background.width3, this.background.height3 - 96, -452984832);
        this.tipLabel = new RichText(UiHelper.font20Plain, "\u6e29\u99a8\u63d0\u793a\uff1a\u5373\u5c06\u8fdb\u5165BOSS\u6218\uff0c\u8d76\u5feb\u5f3a\u5316\u81ea\u8eab\uff0c\u8ba9\u6311\u6218\u66f4\u52a0\u8f7b\u677e\uff01");
        this.tipLabel.baseColor = 16776960;
        // Entries follow the order of the rewards array. onPaint calls this only after checking
        // that rewards is non-null.
        this.rewardEntries = new RewardEntry[battleState.rewards.length];
        int i = 0;
        while (i < this.rewardEntries.length) {
            this.rewardEntries[i] = new RewardEntry(battleState.rewards[i]);
            ++i;
        }
        this.hintLabel = new RichText(UiHelper.font14Plain, "\u5c0f\u63d0\u793a\uff1a\u5982\u679c\u60a8\u662f\u5c0f\u961f\u961f\u957f\uff0c\u60a8\u53ef\u4ee5\u7a0d\u540e\u518d\u70b9\u51fb\u786e\u5b9a\uff0c\u8ba9\u60a8\u7684\u961f\u53cb\u62e5\u6709\u8db3\u591f\u7684\u65f6\u95f4\u5f3a\u5316\u81ea\u8eab\u3002", 224);
        this.hintLabel.baseColor = 12632256;
        // Damage is kept in hundredths and divided only for display: 150 is shown as 1.5.
        this.damageLabel = new RichText(UiHelper.font20Plain, TextUtil.newBuilderFrom("\u5f53\u524d\u4f24\u5bb3\u500d\u7387\uff1a\u00a400ff00").append(battleState.damage / 100.0f).toString());
        this.damageLabel.baseColor = 2003199;
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.resultOverlay != null) {
            return;
        }
        // Confirm fires only when the press started on it (pressed) and the release lands inside
        // it.
        if (this.confirmButton.pressed && this.confirmButton.contains(x, y)) {
            this.confirmButton.action();
        } else {
            int i = 0;
            while (i < this.rewardEntries.length) {
                // An entry toggles only when both the press and the release hit its icon.
                if (this.rewardEntries[i].rewardIcon.pressed && this.rewardEntries[i].rewardIcon.contains(x, y)) {
                    if (this.selectedEntry != null) {
                        this.selectedEntry.rewardIcon.checked = false;
                    }
                    // Tapping a different icon moves the check to it. Tapping the selected icon
                    // again unchecks it and clears the selection.
                    if (this.selectedEntry != this.rewardEntries[i]) {
                        this.selectedEntry = this.rewardEntries[i];
                        this.selectedEntry.rewardIcon.checked = true;
                    } else {
                        this.selectedEntry = null;
                    }
                }
                // Every entry's pressed flag is reset on each release, so a press never carries
                // over to a later release.
                this.rewardEntries[i].rewardIcon.pressed = false;
                ++i;
            }
        }
        // The button's push state is cleared after every release, whether or not it fired.
        this.confirmButton.push(false);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.resultOverlay != null) {
            return;
        }
        // A press on confirm takes priority. Otherwise only the first entry whose icon contains
        // the point is marked pressed.
        if (this.confirmButton.contains(x, y)) {
            this.confirmButton.push(true);
        } else {
            int i = 0;
            while (i < this.rewardEntries.length) {
                if (this.rewardEntries[i].rewardIcon.contains(x, y)) {
                    this.rewardEntries[i].rewardIcon.pressed = true;
                    return;
                }
                ++i;
            }
        }
    }

    /**
     * The parent panel is removed first, but only when one is set, which only the leader
     * constructor does.
     */
    public static void leaveBattle(BossBattleScreen bossBattleScreen) {
        if (bossBattleScreen.parent != null) {
            ScreenManager.removeScreen(bossBattleScreen.parent);
        }
        ScreenManager.removeScreen(bossBattleScreen);
    }

    /**
     * Shared by the screen and its ResultReply, which fills rewards, damage and ready from network
     * data.
     */
    public class BattleState {
        public RewardConfig[] rewards;
        public int damage;
        public boolean ready;

        public BattleState(RewardConfig[] rewardConfigs) {
            this.rewards = rewardConfigs;
            NetReply reply = this.new ResultReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        }

        public BattleState() {
            NetReply reply = this.new ResultReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            try {
                // An IOException is only logged. ready then stays false, so the overlay stays
                // until some reply arrives.
                GameMain.engineBridge.sendByteValue((byte) -98, (byte) 4);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        public class ResultReply implements NetReply {
            public ResultReply() {
            }

            @Override
            public String getKey() {
                // onRemoved uses the same key to unregister this handler.
                return String.valueOf(158);
            }

            /**
             * ready is set even if parsing throws; the overlay goes away once ready is set and
             * the rewards have arrived.
             */
            @Override
            public void readData(ByteArrayInputStream data) {
                try {
                    DataInputStream in = new PrefixedDataInput(data);
                    // The first byte selects the message kind. Any other value reads nothing more,
                    // but ready is still set.
                    byte type = in.readByte();
                    if (type == 4) {
                        // The count byte is signed: a value above 127 reads as negative, the array
                        // creation throws, the catch below handles it, and rewards is left
                        // unchanged.
                        BattleState.this.rewards = new RewardConfig[in.readByte()];
                        for (int i = 0; i < BattleState.this.rewards.length; ++i) {
                            BattleState.this.rewards[i] = new RewardConfig();
                            BattleState.this.rewards[i].type = in.readByte();
                            BattleState.this.rewards[i].mode = in.readByte();
                            // Sent as an int in hundredths: 250 becomes 2.5.
                            BattleState.this.rewards[i].multiplier = in.readInt() / 100.0f;
                            // Later passed to MoneyLabel or GemLabel, depending on mode.
                            BattleState.this.rewards[i].id = in.readInt();
                        }
                        // Kept in hundredths; buildLayout divides it by 100 for display.
                        BattleState.this.damage = in.readInt();
                    } else if (type == 5) {
                        // Answers a confirmed choice. On 0 a non-leader leaves, while a leader
                        // sends byte 1 plus bossId and stays until a type-1 reply with code 0
                        // closes the screen.
                        switch (in.readByte()) {
                            case 0: {
                                if (!BossBattleScreen.this.isLeader) {
                                    BossBattleScreen.leaveBattle(BossBattleScreen.this);
                                    break;
                                }
                                try {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    DataOutputStream out = new PrefixedDataOutput(baos);
                                    out.writeByte(1);
                                    // writeByte keeps only the low 8 bits of bossId.
                                    out.writeByte(BossBattleScreen.this.bossId);
                                    byte[] b = baos.toByteArray();
                                    out.close();
                                    baos.close();
                                    GameMain.engineBridge.sendPacket((byte) -98, b);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            case 1: {
                                // Pushes InsufficientFundsScreen(-1) on top of this screen, which
                                // stays open with its selection intact.
                                ScreenManager.pushScreen(new InsufficientFundsScreen(-1));
                            }
                        }
                    } else if (type == 1) {
                        byte code = in.readByte();
                        // Code 0 leaves. The listed nonzero codes show a tip and keep the screen
                        // open. Unlisted codes do nothing.
                        switch (code) {
                            case 1: {
                                TipManager.getInstance().showTip(null, "\u4f60\u4e0d\u662f\u961f\u957f");
                                break;
                            }
                            case 3: {
                                TipManager.getInstance().showTip(null, "\u60a8\u6216\u8005\u961f\u4f0d\u961f\u5458\u6311\u6218\u6b21\u6570\u5df2\u8017\u5c3d");
                                break;
                            }
                            case 2: {
                                TipManager.getInstance().showTip(null, "\u60a8\u6b63\u5904\u4e8e\u7e41\u5fd9\u72b6\u6001");
                                break;
                            }
                            case 5: {
                                TipManager.getInstance().showTip(null, "\u672a\u77e5\u7684\u4fe1\u606f");
                                break;
                            }
                            case 0: {
                                BossBattleScreen.leaveBattle(BossBattleScreen.this);
                                break;
                            }
                            case 4: {
                                TipManager.getInstance().showTip(null, "\u8be5BOSS\u6682\u65f6\u65e0\u6cd5\u6311\u6218");
                            }
                        }
                    }
                    in.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                BattleState.this.ready = true;
            }
        }
    }

    /**
     * One row, 480 by 44, with a text label at the left edge, a 40 by 40 tappable icon at the
     * right edge and a money or gem widget in the middle.
     */
    public class RewardEntry extends SelectableItem {
        /**
         * Copied from the config and sent back as the second byte of the confirm packet.
         */
        public int rewardType;
        public RichText rewardLabel;
        public HitArea rewardIcon;
        public Widget rewardItem;

        public RewardEntry(RewardConfig rewardConfig) {
            this.rewardType = rewardConfig.type;
            this.rewardLabel = new RichText(UiHelper.font24Plain, TextUtil.newBuilderFrom("\u4f24\u5bb3\u63d0\u5347\u00a400ff00").append(rewardConfig.multiplier).append('\u00a4').append("ffffff").append("\u500d").toString());
            this.rewardLabel.baseColor = 16777215;
            this.rewardIcon = new HitArea(40, 40);
            // Mode 0 gives a MoneyLabel and any other mode gives a GemLabel, both built from the
            // config id.
            if (rewardConfig.mode == 0) {
                this.rewardItem = new MoneyLabel(rewardConfig.id);
            } else {
                this.rewardItem = new GemLabel(rewardConfig.id);
            }
            // Sets only the size. Position and anchor keep their current values until onPaint
            // positions the row each frame.
            this.setBounds(this.posX, this.posY, 480, 44, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.rewardLabel.position(this.getLeft(), this.getMiddleY(), 6);
            this.rewardLabel.paint(g);
            this.rewardIcon.position(this.getRight(), this.getMiddleY(), 10);
            this.rewardIcon.paint(g);
            if (this.rewardItem != null) {
                this.rewardItem.position(this.getMiddleX(), this.getMiddleY(), 6);
                this.rewardItem.paint(g);
            }
        }
    }

    /**
     * The dialog's confirm button, placed at the background's bottom middle by buildLayout.
     */
    public class ReturnButton extends FrameButton {
        public ReturnButton(int x, int y, int anchor) {
            this.posX = x;
            this.posY = y;
            this.anchor = anchor;
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_confirm.png", 7);
        }

        @Override
        public void action() {
            GameActivity.flag = false;
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            // With a selection, sends byte 5 and the reward type and keeps the screen open; the
            // type-5 reply decides what happens next.
            if (BossBattleScreen.this.selectedEntry != null) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(baos);
                    out.writeByte(5);
                    out.writeByte(BossBattleScreen.this.selectedEntry.rewardType);
                    byte[] b = baos.toByteArray();
                    out.close();
                    baos.close();
                    GameMain.engineBridge.sendPacket((byte) -98, b);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no selection, the screen leaves first. Only a leader then sends byte 1 plus
                // bossId, the same packet the type-5 reply's case 0 sends.
                BossBattleScreen.leaveBattle(BossBattleScreen.this);
                if (!BossBattleScreen.this.isLeader) {
                    return;
                }
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(baos);
                    out.writeByte(1);
                    out.writeByte(BossBattleScreen.this.bossId);
                    byte[] b = baos.toByteArray();
                    out.close();
                    baos.close();
                    GameMain.engineBridge.sendPacket((byte) -98, b);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
