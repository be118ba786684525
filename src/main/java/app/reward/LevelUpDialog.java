/*
 * Shows attribute changes one record at a time. Each record read from the stream becomes an
 * AttributeData. The dialog holds one LevelUpView, while later records wait in pending in arrival
 * order. A view slides in from the right, counts its summed change up, and then gains a close
 * button and a talent button. The close button calls closeIcon, which shows the next queued
 * record, or with the queue empty removes the screen and clears PlayerStatusHandler.levelUpDialog.
 * enqueue and closeIcon are synchronized on the dialog, and the pointer and paint handlers read
 * panel once into a local.
 */
package app.reward;

import java.util.Vector;

import app.career.ui.RuneMenu;
import app.digits.SymbolDisplay;
import app.feature.FeatureUnlock;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.sprite2.PlayerStatusHandler;
import app.util.TextUtil;
import battle2.BattleScene;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import javax.microedition.lcdui.Font;
import lib.draw.filter.ColorFilter;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;

/**
 * 玩家属性提升面板
 */
public class LevelUpDialog extends Screen2 {

    /** 当前显示的面板对象 */
    public LevelUpView panel;

    /** 等待显示的属性数据队列 */
    public Vector pending = new Vector();

    /**
     * 无面板时直接显示新的属性提升数据，否则加入显示队列
     */
    public synchronized void enqueue(PrefixedDataInput in) {
        // Both branches read the record from the stream immediately. So the shared game data takes
        // each record's level and values when the record arrives, not when its view is shown.
        if (this.panel == null) {
            SoundEffects.play((byte) 12, 1);
            // The view is centred at half the screen size, e.g. 400,240 on an 800 by 480 screen.
            // Unlike records taken from pending in closeIcon, this first one triggers no feature
            // unlock when shown.
            this.panel = new LevelUpView(new AttributeData(in), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        } else {
            this.pending.addElement(new AttributeData(in));
        }
    }

    @Override
    public void onRemoved() {
        // Clearing the queue drops records that were never shown. Clearing the static reference
        // stops PlayerStatusHandler from pointing at this removed dialog.
        this.pending.removeAllElements();
        PlayerStatusHandler.levelUpDialog = null;
    }

    @Override
    public void onPointerReleased(int x, int y) {
        // panel can be replaced or set to null by the synchronized enqueue and closeIcon. Reading
        // it once means the null test and the call see the same view. Release reaches the frame
        // only after the view has slid into place.
        LevelUpView p = this.panel;
        if (p != null && p.entered) {
            p.frame.pointerReleased(x, y);
        }
    }

    /**
     * 关闭当前对话框并显示下一个在队列中的对话框
     */
    public final synchronized void closeIcon() {
        // The outgoing view's onLoaded runs before the reference is dropped; LevelUpView passes
        // the call on to its frame.
        if (this.panel != null) {
            this.panel.onLoaded();
        }

        this.panel = null;
        AttributeData attrData;
        // Records are taken first in, first out: the first element is read, shown, and then
        // removed by remove(Object), which drops that first match. Only records shown this way
        // call unlockFeatures, with their rank.
        if (!this.pending.isEmpty()) {
            SoundEffects.play((byte) 12, 1);
            attrData = (AttributeData) this.pending.firstElement();
            this.panel = new LevelUpView(attrData, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.pending.remove(attrData);
            FeatureUnlock.unlockFeatures(attrData.rank);
        } else {
            // With nothing queued, the dialog leaves the screen stack. unlockFeatures then runs
            // with the current shared level, but only when flagMask is 0.
            ScreenManager.removeScreen(this);
            PlayerStatusHandler.levelUpDialog = null;
            if (BattleScene.gameData.flagMask == 0) {
                FeatureUnlock.unlockFeatures(BattleScene.gameData.level);
            }
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // The press goes to the view, which ignores presses until it has entered and uses the
        // first press to finish the counter.
        LevelUpView p = this.panel;
        if (p != null) {
            p.pointerPressed(x, y);
        }
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        // Painting also drives the view's slide and its counter, so both advance one step per
        // paint call.
        LevelUpView p = this.panel;
        if (p != null) {
            p.paint(g);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        LevelUpView p = this.panel;
        if (p != null && p.entered) {
            p.frame.pointerDragged(x, y);
        }
    }

    /**
     * 存储属性提升的数据结构
     */
    public class AttributeData {

        /**
         * Read first from the stream; the badge draws it before the arrow, and the level after it.
         */
        public int rank;
        public int level;
        /**
         * Each attribute has an old value and a new value; the view adds a row only when the two
         * differ.
         */
        public int strengthOld;
        public int magicOld;
        public int powerOld;
        public int bodyOld;
        public int spiritOld;
        public int wisdomOld;
        public int agilityOld;
        public int luckOld;
        public int strengthNew;
        public int magicNew;
        public int powerNew;
        public int bodyNew;
        public int spiritNew;
        public int wisdomNew;
        public int agilityNew;
        public int luckNew;

        public AttributeData(PrefixedDataInput in) {
            try {
                // The stream order is rank, the eight old values, level, then the eight new values
                // in the same attribute order, which differs from the order the fields are
                // declared in.
                this.rank = in.readInt();
                this.strengthOld = in.readInt();
                this.magicOld = in.readInt();
                this.powerOld = in.readInt();
                this.bodyOld = in.readInt();
                this.spiritOld = in.readInt();
                this.wisdomOld = in.readInt();
                this.agilityOld = in.readInt();
                this.luckOld = in.readInt();
                this.level = in.readInt();
                this.strengthNew = in.readInt();
                this.magicNew = in.readInt();
                this.powerNew = in.readInt();
                this.bodyNew = in.readInt();
                this.spiritNew = in.readInt();
                this.wisdomNew = in.readInt();
                this.agilityNew = in.readInt();
                this.luckNew = in.readInt();
                // Current and maximum stamina both take strengthNew, and current and maximum mp
                // both take magicNew. The casts keep only the low bits: a level of 130 becomes
                // (byte) -126, and 40000 becomes (short) -25536.
                BattleScene.gameData.level = (byte) this.level;
                BattleScene.gameData.stamina = (short) this.strengthNew;
                BattleScene.gameData.mp = (short) this.magicNew;
                BattleScene.gameData.maxStamina = (short) this.strengthNew;
                BattleScene.gameData.mpMax = (short) this.magicNew;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 属性提升界面视图
     */
    public class LevelUpView extends Widget {

        /** 按钮是否已添加 */
        public boolean buttonsAdded;
        /** 面板是否已滑入到位 */
        public boolean entered;
        public LevelBadge badge;
        public CountUpLabel counter;
        public ItemPanel frame;
        /**
         * The centre the frame slides toward; the frame itself starts one screen width to the
         * right of it.
         */
        public int targetX;
        public int targetY;

        @Override
        public void onLoaded() {
            if (this.frame != null) {
                this.frame.onLoaded();
            }
        }

        public LevelUpView(AttributeData data, int posX, int posY, int anchor) {
            int dh;
            int dw;
            this.targetX = posX;
            this.targetY = posY;
            // The frame starts at targetX plus the screen width, off the right side, and paint
            // moves it left. For example, with an 800-wide screen and targetX 400, it starts at
            // 1200.
            this.frame = new ItemPanel(GameCanvas.screenWidth + posX, posY, 368, anchor);
            // The frame must exist before the badge is built, because the badge's constructor
            // reads the frame's width3.
            this.badge = new LevelBadge();
            this.counter = new CountUpLabel();
            this.frame.sideButton = new TransformedImageItem(loadImage("word_levelup_title.png", 7));
            this.frame.footerWidget = this.badge;
            this.frame.setInfoWidget(this.counter);
            this.counter.counting = true;
            dw = this.frame.width3;
            dh = this.frame.height3;
            // The view takes the frame's measured size but the resting position, so its bounds
            // describe where the frame ends up, not where it starts.
            this.posX = posX;
            this.posY = posY;
            this.width3 = dw;
            this.height3 = dh;
            this.anchor = anchor;
            this.badge.level = data.rank;
            this.badge.maxLevel = data.level;

            int i;
            // One row per changed attribute, in the fixed order below, so the list holds between
            // zero and eight rows. width3 is assigned above before any row is built, because each
            // row takes its width from it. dw serves only as a scratch variable after that.
            if (data.strengthOld != data.strengthNew) {
                i = data.strengthOld;
                dw = data.strengthNew;
                this.badge.layout.addChild(new AttributeRow("体力", i, dw));
            }
            if (data.magicOld != data.magicNew) {
                i = data.magicOld;
                dw = data.magicNew;
                this.badge.layout.addChild(new AttributeRow("魔力", i, dw));
            }
            if (data.powerOld != data.powerNew) {
                i = data.powerOld;
                dw = data.powerNew;
                this.badge.layout.addChild(new AttributeRow("力量", i, dw));
            }
            if (data.bodyOld != data.bodyNew) {
                i = data.bodyOld;
                dw = data.bodyNew;
                this.badge.layout.addChild(new AttributeRow("体质", i, dw));
            }
            if (data.spiritOld != data.spiritNew) {
                i = data.spiritOld;
                dw = data.spiritNew;
                this.badge.layout.addChild(new AttributeRow("精神", i, dw));
            }
            if (data.wisdomOld != data.wisdomNew) {
                i = data.wisdomOld;
                dw = data.wisdomNew;
                this.badge.layout.addChild(new AttributeRow("睿智", i, dw));
            }
            if (data.agilityOld != data.agilityNew) {
                i = data.agilityOld;
                dw = data.agilityNew;
                this.badge.layout.addChild(new AttributeRow("敏捷", i, dw));
            }
            if (data.luckOld != data.luckNew) {
                i = data.luckOld;
                dw = data.luckNew;
                this.badge.layout.addChild(new AttributeRow("幸运", i, dw));
            }

            // The counter target is the sum of all eight changes. For example, strength 100 to 110
            // and magic 50 to 55 give 15, whose digits "15" have length 2. dw is 0 here, so the
            // first term is just the strength change.
            dw = 0;
            dh = (dw + (data.strengthNew - data.strengthOld));
            dh += (data.magicNew - data.magicOld);
            dh += (data.powerNew - data.powerOld);
            dh += (data.bodyNew - data.bodyOld);
            dh += (data.spiritNew - data.spiritOld);
            dh += (data.wisdomNew - data.wisdomOld);
            dh += (data.agilityNew - data.agilityOld);
            dh += (data.luckNew - data.luckOld);

            this.counter.targetValue = dh;
            this.counter.digits = String.valueOf(dh).toCharArray();
        }

        public final void addButtons() {
            // buttonsAdded makes this run only once, whether it is reached from paint after
            // counting ends or from an early press. The close button is added before the talent
            // button.
            if (!this.buttonsAdded) {
                this.buttonsAdded = true;
                this.frame.addButton(new CloseButton());
                this.frame.addButton(new TalentButton());
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Until entered, each paint moves the frame's middle X toward targetX through
            // approachByShift with argument 1, keeping its middle Y. entered is set on the paint
            // where the two match exactly, and only from then on does input reach the frame.
            if (!this.entered) {
                this.frame.position(UiTextUtil.approachByShift(this.targetX, this.frame.getMiddleX(), 1), this.frame.getMiddleY(), 3);
                if (this.frame.getMiddleX() == this.targetX) {
                    this.entered = true;
                }
            }
            this.frame.paint(g);
            // The buttons appear on the first paint after the counter reports done.
            if (!(this.buttonsAdded || !this.counter.done)) {
                addButtons();
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            if (this.entered) {
                this.frame.pointerDragged(x, y);
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Presses before the slide ends are dropped. The first press after it, while the
            // buttons are missing, jumps the counter to its target, marks it done and adds the
            // buttons. That press is then consumed, so it cannot also hit a button that was just
            // added.
            if (!this.entered) {
                return;
            }
            if (!this.buttonsAdded) {
                this.counter.counting = true;
                this.counter.done = true;
                this.counter.currentValue = this.counter.targetValue;
                addButtons();
                return;
            }
            this.frame.pointerPressed(x, y);
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (this.entered) {
                this.frame.pointerReleased(x, y);
            }
        }

        /**
         * 等级标签组件
         */
        public class LevelBadge extends Widget {

            public GameImage arrowIcon;
            public Font font;
            public GameImage badgeIcon;
            public int level;
            public RichText levelLabel;
            public int maxLevel;
            public VerticalList layout;

            public LevelBadge() {
                // The width comes from the view's frame. The height is 240, of which the list
                // takes 200; the level line is drawn 8 above the list's top.
                int dh = LevelUpView.this.frame.width3;

                this.setBounds(this.posX, this.posY, dh, 240, this.anchor);
                this.layout = new VerticalList(this.width3, this.height3 - 40);
                this.font = UiHelper.font24Style3;
                this.arrowIcon = loadImage("arrow.png", 5);
                this.levelLabel = new RichText(this.font, "等级");
                this.levelLabel.baseColor = 16777215;
                // A blank image as wide as the badge and 32 tall is filled with colour 0 and
                // passed through ColorFilter.tint with 76, 0, 0, 0. paint draws the result as
                // background bands.
                GameImage img = GameImage.createBlank(dh, 32);
                BitmapGraphics g = img.onLoaded();
                g.setColor(0);
                g.fillRect(0, 0, img.width, img.height);
                this.badgeIcon = ColorFilter.tint(img, 76, 0, 0, 0);
            }

            @Override
            public void onLoaded() {
                if (this.layout != null) {
                    this.layout.onLoaded();
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.layout.position(this.getMiddleX(), this.getBottom(), 33);
                // Three bands are drawn at 0, 64 and 128 below the list top before the list
                // itself, so the rows paint over them.
                for (int i = 0; i < 3; i++) {
                    g.drawImageAnchored(this.badgeIcon, this.layout.getMiddleX(), (i * 64) + this.layout.getTop(), 17);
                }
                this.layout.paint(g);
                this.levelLabel.position(this.layout.getLeft() + 72, this.layout.getTop() - 8, 36);
                this.levelLabel.paint(g);
                g.setFont(this.font);
                // The level line reads "(" rank, then the arrow, then level ")", placed 24, 64 and
                // 104 past the label's right edge. Each string's y is the label's middle minus
                // half the font height.
                g.drawString(new StringBuilder().append("(").append(this.level).toString(), this.levelLabel.getRight() + 24, this.levelLabel.getMiddleY() - (this.font.height >> 1), 17);
                g.drawImageAnchored(this.arrowIcon, this.levelLabel.getRight() + 64, this.levelLabel.getMiddleY(), 3);
                g.drawString(TextUtil.appendIntString(new StringBuilder(), this.maxLevel, ")"), this.levelLabel.getRight() + 104, this.levelLabel.getMiddleY() - (this.font.height >> 1), 17);
                // Restoring GameCanvas.font keeps the badge's font from carrying over into
                // whatever paints next.
                g.setFont(GameCanvas.font);
            }

            @Override
            public void pointerDragged(int x, int y) {
                this.layout.pointerDragged(x, y);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Presses count only inside the list. Drag and release are passed on without a
                // test, so a gesture that leaves the list still finishes.
                if (this.layout.contains(x, y)) {
                    this.layout.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                this.layout.pointerReleased(x, y);
            }
        }

        /**
         * 属性显示行组件
         */
        public class AttributeRow extends Widget {

            public int newValue;
            public int oldValue;
            public GameImage icon;
            public RichText label;

            public AttributeRow(String labelText, int oldVal, int newVal) {
                // The width is the view's width3, which is already set when rows are built; the
                // height is 32.
                this.setBounds(this.posX, this.posY, LevelUpView.this.width3, 32, this.anchor);
                this.oldValue = oldVal;
                this.newValue = newVal;
                this.icon = loadImage("arrow.png", 5);
                this.label = new RichText(UiHelper.font20Style3, labelText);
                this.label.baseColor = 16777215;
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.label.position(this.getLeft() + 128, this.getMiddleY(), 6);
                this.label.paint(g);
                g.setFont(UiHelper.font20Style3);
                g.setColor(16777215);
                g.drawString(String.valueOf(this.oldValue), this.label.getMiddleX() + 56, this.getMiddleY() - (UiHelper.font20Style3.height >> 1), 20);
                g.drawImageAnchored(this.icon, this.label.getMiddleX() + 104, this.getMiddleY(), 6);
                g.drawString(String.valueOf(this.newValue), this.label.getMiddleX() + 136, this.getMiddleY() - (UiHelper.font20Style3.height >> 1), 20);
                g.setFont(UiHelper.font20Style2);
                // The change is drawn 256 left of the row's right edge. A rise shows "上升" with the
                // amount. A fall shows "下降" with the signed amount in the other colour, e.g. 20 to
                // 17 gives "下降  -3". Zero draws nothing, but the view adds rows only for changed
                // values.
                int v = this.newValue - this.oldValue;
                if (v > 0) {
                    g.setColor(16777215);
                    g.drawString(new StringBuilder().append("上升  ").append(String.valueOf(v)).toString(), this.getRight() - 256, this.getMiddleY() - (UiHelper.font20Style2.height >> 1), 20);
                } else if (v < 0) {
                    g.setColor(16711680);
                    g.drawString(new StringBuilder().append("下降  ").append(String.valueOf(v)).toString(), this.getRight() - 256, this.getMiddleY() - (UiHelper.font20Style2.height >> 1), 20);
                }
                g.setFont(GameCanvas.font);
            }
        }

        /**
         * 属性总和计数组件
         */
        public class CountUpLabel extends Widget {

            /**
             * Index of the decimal digit being counted, from 0 for the ones digit upward.
             */
            public byte digitPos;
            public GameImage icon;
            public boolean counting;
            /**
             * Only its length is used, as the number of digit positions to count through.
             */
            public char[] digits;
            public boolean done;
            public int currentValue;
            public int targetValue;
            public SymbolDisplay text;

            public CountUpLabel() {
                this.setBounds(this.posX, this.posY, 240, 28, this.anchor);
                this.icon = loadImage("word_combatup.png", 7);
                this.text = new SymbolDisplay("0", 0, 0, 20);
            }

            @Override
            public void paint(BitmapGraphics g) {
                g.drawImageAnchored(this.icon, this.getLeft(), this.getMiddleY(), 6);
                // Each paint takes one step. While currentValue is below targetValue mod
                // 10^(digitPos+1), it adds 10^digitPos; otherwise it moves to the next digit, or
                // sets done at the last digit. For 230, digit 0 needs no step since 230 mod 10 is
                // 0. Digit 1 then adds 10 three times to reach 30, and digit 2 adds 100 twice to
                // reach 230.
                if (this.counting) {
                    if (!this.done) {
                        if (((double) this.currentValue) < ((double) this.targetValue) % Math.pow(10.0d, (double) (this.digitPos + 1))) {
                            this.currentValue = (int) (((double) this.currentValue) + Math.pow(10.0d, (double) this.digitPos));
                        } else {
                            if (this.digitPos < this.digits.length - 1) {
                                this.digitPos = (byte) (this.digitPos + 1);
                            } else {
                                this.done = true;
                            }
                        }
                    }
                    // After done, the display keeps showing currentValue, including a target set
                    // directly by an early press.
                    this.text.setText(String.valueOf(this.currentValue));
                }
                this.text.position(this.getRight(), this.getMiddleY(), 10);
                this.text.paint(g);
            }
        }

        /**
         * 天赋按钮
         */
        public class TalentButton extends FrameButton {

            @Override
            public GameImage createIcon() {
                return loadImage("word_btn_talent.png", 7);
            }

            @Override
            public void action() {
                // This dialog is not closed here; the rune menu is simply pushed on top of it.
                SoundEffects.play((byte) 3, 1);
                ScreenManager.pushScreen(new RuneMenu(1));
            }
        }

        /**
         * 关闭按钮
         */
        public class CloseButton extends FrameButton {

            @Override
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }

            @Override
            public void action() {
                // Closing goes through closeIcon, which may replace this view with the next queued
                // one.
                SoundEffects.play((byte) 3, 1);
                LevelUpDialog.this.closeIcon();
            }
        }
    }
}
