/*
 * Handles one family of arena replies: readData reads a leading sub-type byte and then shows a
 * tip, stores match details in static fields, or opens and closes the screens declared as inner
 * classes. The static fields are shared by every instance. The screen field tracks the one dialog
 * this instance has pushed, and the replies and the inner screens' buttons coordinate through it.
 * A type 2 reply pushes a CountdownDialog: confirming swaps it for an OpponentWaitScreen and sends
 * a reply, and cancelling removes it and sends a different one. A type 3 reply removes whichever
 * screen is current and may show a timeout or cancel notice.
 */
package game.net.reply;

import HD.connect.EventConnect;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.prop.ui.Divider;
import app.reward.InsufficientFundsScreen;
import app.screen.PanelScreen;
import battle2.BattleScene;
import effect.starfield.WaveText;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import app.io.PrefixedDataInput;
import game.Screen2;
import game.ScreenManager;
import ui.dialog.MessageDialog;
import ui.frame.ShapeWidget;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import netPack.NetReply;

public class BattleReply implements NetReply {
    /**
     * Written only by type 6 replies from a signed byte, so it ranges from -128 to 127; gridY
     * follows the same rule.
     */
    public static int gridX;
    public static int gridY;
    /**
     * The fields from myId through score are filled together by a type 1 reply with status 0.
     * readData never resets them, so they otherwise keep their last values.
     */
    public static int myId;
    public static int roomId;
    public static int seatCount;
    public static int maxSeats;
    public static int mode;
    public static int level;
    public static byte group;
    public static int score;
    /**
     * waitStart records the local clock when a join succeeds (type 0, code 0), and startTime comes
     * from the server; a type 3 reply sets both to zero.
     */
    public static long waitStart;
    public static long startTime;
    /**
     * Set by type 4 replies only when the byte equals 1, and cleared by type 3 replies.
     */
    public static boolean matching;
    /**
     * Instance state, unlike the statics; the inner screens reach it through BattleReply.this to
     * replace or clear it.
     */
    public Screen2 screen;
    /**
     * Run after a type 6 reply with status 0 has stored gridX and gridY, so it can read them
     * directly; a null listener is skipped.
     */
    public static EventConnect listener;

    @Override
    public String getKey() {
        // Returns the decimal text of 222. The command byte -34 sent by CountdownDialog is also
        // 222 when read as an unsigned byte (256 - 34).
        return String.valueOf(222);
    }

    @Override
    public void readData(ByteArrayInputStream stream) {
        try {
            DataInputStream input = new PrefixedDataInput(stream);
            // Sub-type values outside 0 to 6 read nothing more and only close the stream.
            switch (input.readByte()) {
                case 0:
                    // Join result: code 0 starts the wait clock, codes 1 to 6 each show a fixed
                    // tip, and any other code does nothing.
                    switch (input.readByte()) {
                        case 0:
                            waitStart = System.currentTimeMillis();
                            break;
                        case 1:
                            TipManager.getInstance().showTip(null, "参加失败");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "您已经在角斗场队列之中");
                            break;
                        case 3:
                            TipManager.getInstance().showTip(null, "参加角斗场次数耗尽");
                            break;
                        case 4:
                            TipManager.getInstance().showTip(null, "您的等级不足，无法参加角斗场比赛");
                            break;
                        case 5:
                            TipManager.getInstance().showTip(null, "不可组队参加角斗场比赛");
                            break;
                        case 6:
                            TipManager.getInstance().showTip(null, "角斗场暂未开启，开启时间请查阅活动说明");
                    }
                    break;
                case 1:
                    byte status = input.readByte();
                    // Fields are read only on status 0 and in this exact order; on any other
                    // status the rest of the payload is left unread.
                    if (status == 0) {
                        myId = input.readInt();
                        roomId = input.readInt();
                        seatCount = input.readInt();
                        maxSeats = input.readInt();
                        startTime = input.readLong();
                        mode = input.readInt();
                        level = input.readInt();
                        group = input.readByte();
                        score = input.readInt();
                    }
                    break;
                case 2:
                    long prepareTime = input.readLong();
                    // The dialog is built only when none exists. A repeated type 2 reply reuses
                    // the current screen, which keeps its original prepare time.
                    if (this.screen == null) {
                        this.screen = this.new CountdownDialog(prepareTime);
                    }

                    ScreenManager.pushScreen(this.screen);
                    break;
                case 3:
                    byte result = input.readByte();
                    String key = input.readUTF();
                    // The current screen is removed first. The timing and matching state is reset
                    // whatever the result byte is.
                    ScreenManager.removeScreen(this.screen);
                    this.screen = null;
                    startTime = 0L;
                    waitStart = 0L;
                    matching = false;
                    switch (result) {
                        case 0:
                            ScreenManager.pushScreen(this.new WaitScreen());
                            break;
                        case 1:
                            // Result 1 shows the cancel notice only when the key differs from the
                            // one BattleScene.gameData reports; other results show nothing
                            // further.
                            if (!key.equals(BattleScene.gameData.getKey())) {
                                ScreenManager.pushScreen(this.new CancelScreen());
                            }
                    }
                    break;
                case 4:
                    // Any byte other than 1 clears the flag.
                    matching = input.readByte() == 1;
                    break;
                case 5:
                    byte buyResult = input.readByte();
                    // Code 1 opens InsufficientFundsScreen with argument 1, codes 0 and 2 show
                    // tips, and other codes are ignored.
                    switch (buyResult) {
                        case 0:
                            TipManager.getInstance().showTip(null, "购买成功");
                            break;
                        case 1:
                            ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "购买数量错误");
                    }
                    break;
                case 6:
                    byte gridStatus = input.readByte();
                    if (gridStatus == 0) {
                        // The amount one may buy and its unit price, each a signed byte.
                        gridX = input.readByte();
                        gridY = input.readByte();
                        if (listener != null) {
                            listener.action();
                        }
                    }
            }

            // The close runs only on the success path. An exception skips it and is printed, and
            // any fields already assigned keep their new values.
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A confirm-or-cancel prompt with a live countdown of the preparation time the server sent.
     */
    public class CountdownDialog extends PanelScreen {
        /**
         * mainMills is the prepare time from the reply and menuMills is the local clock when the
         * dialog was built; onPaint derives the remaining time from both.
         */
        public long mainMills;
        public long menuMills;

        public CountdownDialog(long mainMills) {
            super(game.GameCanvas.screenWidth >> 1, game.GameCanvas.screenHeight >> 1, 3);
            this.mainMills = mainMills;
            this.menuMills = System.currentTimeMillis();
        }

        @Override
        public String getMessage() {
            return "是否进入比赛？";
        }

        @Override
        public void onPaint(BitmapGraphics graphics) {
            super.onPaint(graphics);
            graphics.setFont(UiHelper.font18Plain);
            graphics.setColor(16777215);
            // Example: with mainMills 10000 and 3500 ms elapsed, remaining is 6500 and the label
            // shows 6. Integer division truncates, and once time has run out the Math.max clamp
            // keeps the label at 0.
            long remaining = this.mainMills - (System.currentTimeMillis() - this.menuMills);
            int seconds = Math.max(0, (int) (remaining / 1000L));
            graphics.drawString("(剩余准备时间：" + seconds + "秒)", this.panel.getRight() - 16, this.panel.getSeparatorY() - (UiHelper.font18Plain.height >> 1) + 4, 24);
            // Restores the default font so the next painter does not inherit font18Plain.
            graphics.setFont(game.GameCanvas.font);
        }

        @Override
        public void confirm() {
            // The dialog is removed and replaced by the wait screen before the reply is sent, so
            // the screen changes even if sending throws.
            ScreenManager.removeScreen(this);
            BattleReply.this.screen = null;
            BattleReply.this.screen = BattleReply.this.new OpponentWaitScreen();
            ScreenManager.pushScreen(BattleReply.this.screen);

            try {
                // Sends value 2 under the same command byte that cancel uses with value 3; an
                // IOException is only printed.
                GameMain.engineBridge.sendByteValue((byte) -34, (byte) 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
            // Clearing screen lets the next type 2 reply build a fresh dialog.
            BattleReply.this.screen = null;

            try {
                GameMain.engineBridge.sendByteValue((byte) -34, (byte) 3);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A full-screen wrapper that paints one message dialog and passes pointer events to it.
     */
    public class CancelScreen extends Screen2 {
        public CancelScreen.CancelDialog dialog;

        public CancelScreen() {
            this.dialog = this.new CancelDialog(game.GameCanvas.screenWidth >> 1, game.GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void onPaint(BitmapGraphics graphics) {
            this.dialog.paint(graphics);
        }

        @Override
        public void onPointerPressed(int x, int y) {
            // Presses reach the dialog only when inside its bounds, while onPointerReleased
            // forwards every release.
            if (this.dialog.contains(x, y)) {
                this.dialog.pointerPressed(x, y);
            }

        }

        @Override
        public void onPointerReleased(int x, int y) {
            this.dialog.pointerReleased(x, y);
        }

        public class CancelDialog extends MessageDialog {
            public CancelDialog(int anchorX, int anchorY, int anchor) {
                super("对方取消了本次比赛，请重新参赛", anchorX, anchorY, anchor);
            }

            @Override
            public void action() {
                // The dialog's action removes the whole CancelScreen, not just the dialog.
                ScreenManager.removeScreen(CancelScreen.this);
            }
        }
    }

    /**
     * The panel, progress shape and animated text are stacked, and each is placed at the middle of
     * the one before it.
     */
    public class OpponentWaitScreen extends Screen2 {
        public Divider panel;
        public ShapeWidget progress;
        public WaveText tips;

        public OpponentWaitScreen() {
            this.panel = new Divider(128);
            // The shape is as wide as the panel's width3 and half as tall as its height3.
            this.progress = new ShapeWidget(this.panel.width3, this.panel.height3 >> 1, -452984832);
            this.tips = new WaveText(UiHelper.font22Plain, "等待其他玩家，请稍后...", 16777215);
            this.tips.animating = true;
        }

        @Override
        public void onPaint(BitmapGraphics graphics) {
            // Positions are recomputed on every paint from the current screenWidth and
            // screenHeight. The order matters because each widget reads the previous one's middle.
            this.panel.position(game.GameCanvas.screenWidth >> 1, game.GameCanvas.screenHeight >> 1, 3);
            this.panel.paint(graphics);
            this.progress.position(this.panel.getMiddleX(), this.panel.getMiddleY(), 3);
            this.progress.paint(graphics);
            this.tips.position(this.progress.getMiddleX(), this.progress.getMiddleY(), 3);
            this.tips.paint(graphics);
        }
    }

    public class WaitScreen extends Screen2 {
        /**
         * Shown after a type 3 reply with result 0; its action plays sound 4 and removes the
         * WaitScreen.
         */
        public MessageDialog dialog = new MessageDialog("等待超时，请重新参赛", game.GameCanvas.screenWidth >> 1, game.GameCanvas.screenHeight >> 1, 3) {
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                ScreenManager.removeScreen(WaitScreen.this);
            }
        };

        public WaitScreen() {
        }

        @Override
        public void onPaint(BitmapGraphics graphics) {
            this.dialog.paint(graphics);
        }

        @Override
        public void onPointerPressed(int x, int y) {
            // Uses the same press and release routing as CancelScreen.
            if (this.dialog.contains(x, y)) {
                this.dialog.pointerPressed(x, y);
            }

        }

        @Override
        public void onPointerReleased(int x, int y) {
            this.dialog.pointerReleased(x, y);
        }
    }
}
