/*
 * Shows the world-boss challenge screen. Static per-boss text is read from worldbossinfo.dat into
 * a six-entry BossInfo array, and a BossState object requests live boss and ranking data over the
 * socket client, filling those same objects. Once BossState reports loaded, paint builds the
 * content pane, the status line and the reset button, then marks the screen finished. The content
 * pane holds a detail or ranking page beside an info list. The arrow buttons move currentIndex,
 * snapshot the pane before and after reloading it, and play a FlipTransition, during which every
 * pointer method returns at once. A successful reset clears the rankings and starts a fresh
 * BossState, so paint rebuilds everything when the new data arrives.
 */
package app.evlavia;

import HD.screen.connect.Screen;

import android.graphics.Matrix;

import battle2.BattleScene;
import app.resources.ResourceHelper;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import game.effect2.TipManager;
import app.screen.PanelScreen;
import app.evlavia.reward.BossBattleScreen;
import app.prop.ui.ButtonTray;
import app.prop.ui.FrameButton;
import app.reward.InsufficientFundsScreen;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.TextDocument;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import ui.widget.GemLabel;
import ui.button.ActionButton;
import ui.button.state.SwitchButton;
import app.digits.DigitDisplay;
import app.digits.SymbolDisplay;
import app.digits.TildeNumber;
import ui.level.Level5Item;
import ui.tiles.TiledBox;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.net.SocketClient;
import netPack.NetReply;
import game.sound.SoundEffects;
import app.sprite2.ProgressBar;
import game.GameCanvas;
import game.ScreenManager;
import app.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class EvlaViaScreen
extends Widget
implements Screen {

    /**
     * Reports true once paint has built the pages from loaded server data. A successful reset sets
     * it back to false until the fresh data is in.
     */
    @Override
    public boolean finish() {
        return this.finished;
    }

    /**
     * width3 is assigned before ContentPane is built because ContentPane sizes itself from the
     * outer width, so with a width of 960 the pane is 848 wide. The six BossInfo objects are
     * created here once and later filled in place by the network replies, so they persist across
     * resets.
     */
    public EvlaViaScreen(EvlaViaPanel parent, int x, int y, int width, int height, int anchor) {
        super.posX = x;
        super.posY = y;
        super.width3 = width;
        super.height3 = height;
        super.anchor = anchor;
        this.parent = parent;
        this.titleImage = this.loadImage("screen_title_challenge_larger.png", 5);
        this.leftArrow = new PrevArrowButton();
        this.rightArrow = new NextArrowButton();
        this.bossPanel = new ButtonTray();
        this.contentPane = new ContentPane();
        BossInfo[] infos = new BossInfo[6];
        try {
            // Sections are named "1" to "6", one per boss. A value that is not an integer throws
            // NumberFormatException, which is not caught here and leaves the constructor. An
            // IOException only prints its trace, and any slots the loop had not reached stay null.
            TextDocument textDocument = new TextDocument(GameMain.openInputFile("worldbossinfo.dat"));
            for (int index = 0; index < 6; ++index) {
                String section = String.valueOf(index + 1);
                infos[index] = new BossInfo();
                int threat = Integer.parseInt(textDocument.getValue(section, "\u5a01\u80c1"));
                int minPlayers = Integer.parseInt(textDocument.getValue(section, "\u6700\u5c11\u4eba\u6570"));
                int maxPlayers = Integer.parseInt(textDocument.getValue(section, "\u6700\u5927\u4eba\u6570"));
                // The intro and the kill explanation go through the same two replaceAll
                // substitutions. The explanation is first passed through replaceLineBreaks with
                // "$" as its second argument.
                String intro = textDocument.getValue(section, "\u4ecb\u7ecd").replaceAll("\u9996\u6740", "\u9996\u6b21").replaceAll("\u51fb\u6740", "\u51fb\u8d25");
                String killExplain = textDocument.replaceLineBreaks(textDocument.getBracketSection(section + "\u51fb\u6740\u8bf4\u660e"), String.valueOf('$')).replaceAll("\u9996\u6740", "\u9996\u6b21").replaceAll("\u51fb\u6740", "\u51fb\u8d25");
                infos[index].threat = threat;
                infos[index].minPlayers = minPlayers;
                infos[index].maxPlayers = maxPlayers;
                infos[index].intro = intro;
                infos[index].killExplain = killExplain;
            }
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // The type-0 reply writes into this array by index and appends the same objects to
        // bossState.bosses, so index i in both refers to one object.
        this.bosses = infos;
        this.hintLabel = new RichText(UiHelper.font16Plain, "\u4f1a\u5458\u6bcf\u65e5\u6709\u4e24\u6b21\u514d\u8d39\u6311\u6218\u4e16\u754c\u9b54\u738b\u7684\u673a\u4f1a\u54e6~");
        this.hintLabel.baseColor = 16776960;
        // Constructing BossState sends the data requests at once, so loading starts as soon as the
        // screen exists.
        this.bossState = new BossState();
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Drawing order sets stacking: the title and the button tray first, then the transition or
        // the content pane, then the arrows and the hint on top.
        g.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
        this.bossPanel.position(this.getRight() - 16, this.getTop() + 96, 40);
        this.bossPanel.paint(g);
        // popupLabel stays null until the first loaded BossState has been turned into pages below.
        if (this.popupLabel != null) {
            this.popupLabel.position(this.bossPanel.getRight() - 240, this.bossPanel.getBottom() - 16, 10);
            this.popupLabel.paint(g);
        }
        // While a transition runs it replaces the content pane entirely. On the frame it reports
        // done it is still drawn, and the pane reappears from the next paint.
        if (this.transitionPanel != null) {
            this.transitionPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.transitionPanel.paint(g);
            if (this.transitionPanel.done) {
                this.transitionPanel = null;
            }
        } else {
            this.contentPane.position(this.getMiddleX(), this.getMiddleY() - 4, 3);
            this.contentPane.paint(g);
        }
        this.leftArrow.position(this.getLeft() + 40, this.getMiddleY(), 3);
        this.leftArrow.paint(g);
        this.rightArrow.position(this.getRight() - 40, this.getMiddleY(), 3);
        this.rightArrow.paint(g);
        this.hintLabel.position(this.getRight() - 32, this.getTop() + 44, 10);
        this.hintLabel.paint(g);
        // Build the pages once the server data has fully arrived
        if (!this.finished && this.bossState != null && this.bossState.loaded) {
            // finished guards this block so it runs once per BossState. loadBoss picks the page
            // for currentIndex, and the reset handler clears finished so this runs again on the
            // new data.
            this.contentPane.loadBoss(this.bossState);
            // The two status strings differ only in the six-hex-digit code that follows the U+00A4
            // marker and in the trailing text.
            if (this.bossState.canChallenge) {
                this.popupLabel = new RichText(UiHelper.font20Plain, new StringBuffer().append("\u4e16\u754c\u9b54\u738b\u6311\u6218\u72b6\u6001\uff1a").append('\u00a4').append("00FF00").append("\u53ef\u6311\u6218").toString());
            } else {
                this.popupLabel = new RichText(UiHelper.font20Plain, new StringBuffer().append("\u4e16\u754c\u9b54\u738b\u6311\u6218\u72b6\u6001\uff1a").append('\u00a4').append("FF0000").append("\u5df2\u6311\u6218").toString());
            }
            this.popupLabel.baseColor = 16777215;
            // The tray is emptied before adding, so a rebuild after a reset does not stack a
            // second button. The button receives playerCount from the reply. It shows that value
            // in its GemLabel and later passes it to the confirm dialog as the cost.
            this.bossPanel.removeAll();
            ResetButton resetButton = new ResetButton(this.bossState.playerCount);
            this.bossPanel.addButton(resetButton);
            this.finished = true;
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        // Input is dropped while a page flip plays, so no button or scroll acts on the pane while
        // its snapshots are animating.
        if (this.transitionPanel != null) {
            return;
        }
        ContentPane contentPane = this.contentPane;
        // The drag goes both to the left page and to the explanation box in the info list, which
        // scroll independently.
        contentPane.currentPage.pointerDragged(x, y);
        if (contentPane.infoList.detail != null) {
            contentPane.infoList.detail.pointerDragged(x, y);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.transitionPanel != null) {
            return;
        }
        // The checks run in a fixed order, and only the first widget containing the point receives
        // the press.
        if (this.leftArrow.contains(x, y)) {
            this.leftArrow.pressed = true;
        } else if (this.rightArrow.contains(x, y)) {
            this.rightArrow.pressed = true;
        } else if (this.contentPane.contains(x, y)) {
            this.contentPane.pointerPressed(x, y);
        } else if (this.bossPanel.contains(x, y)) {
            this.bossPanel.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (this.transitionPanel != null) {
            return;
        }
        // An arrow fires only when both the press and the release land on it. Otherwise the
        // release goes to both the tray and the pane, which decide for themselves whether to act.
        // Both arrow flags are cleared afterwards, so a press that slid off never fires later.
        if (this.leftArrow.pressed && this.leftArrow.contains(x, y)) {
            this.leftArrow.action();
        } else if (this.rightArrow.pressed && this.rightArrow.contains(x, y)) {
            this.rightArrow.action();
        } else {
            this.bossPanel.pointerReleased(x, y);
            this.contentPane.pointerReleased(x, y);
        }
        this.leftArrow.pressed = false;
        this.rightArrow.pressed = false;
    }

    public EvlaViaPanel parent;
    public GameImage titleImage;
    public PrevArrowButton leftArrow;
    public NextArrowButton rightArrow;
    public ContentPane contentPane;
    public ButtonTray bossPanel;
    public boolean finished;
    /**
     * Non-null only while a page flip is playing. paint drops it once it reports done.
     */
    public FlipTransition transitionPanel;
    /**
     * Replaced by a new instance after a successful reset and null just before that, which paint
     * checks for.
     */
    public BossState bossState;
    public RichText popupLabel;
    public RichText hintLabel;
    /**
     * Six entries filled from worldbossinfo.dat; the type-0 reply later overwrites their live
     * fields in place.
     */
    public BossInfo[] bosses;
    /**
     * Index of the shown boss, shared by the arrows, pages and buttons. It indexes both
     * bossState.bosses and bosses, and a reset leaves it unchanged.
     */
    public int currentIndex;

    /**
     * Steps back one boss with a flip transition; at index 0 it only plays the sound.
     */
    public class PrevArrowButton
    extends ActionButton {

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            if (currentIndex > 0) {
                --currentIndex;
                // The pane is captured before and after loadBoss so the transition can animate
                // from the old boss to the new one. Direction 1 tells FlipTransition to slide the
                // old page to the right.
                GameImage before = contentPane.snapshot();
                contentPane.loadBoss(bossState);
                GameImage after = contentPane.snapshot();
                transitionPanel = new FlipTransition(before, after, 1);
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // A pressed arrow is drawn 3 pixels further left as press feedback.
            if (this.pressed) {
                g.drawImageAnchored(this.arrowImage, this.getMiddleX() - 3, this.getMiddleY(), 3);
            } else {
                g.drawImageAnchored(this.arrowImage, this.getMiddleX(), this.getMiddleY(), 3);
            }
        }

        public GameImage arrowImage;

        public PrevArrowButton() {
            this.arrowImage = ImageCache.acquireImage("big_arrow_left.png", 47);
            // The bounds are 16 pixels wider than the arrow image, and the image is drawn centred
            // in them.
            this.setBounds(super.posX, super.posY, this.arrowImage.width + 16, this.arrowImage.height, super.anchor);
        }
    }

    /**
     * Draws a snapshot scaled about its centre, stepping one entry through scales per paint while
     * animate is set. Forward runs from 1.0 down to 0.91, and reverse runs from 0.91 up to 1.0.
     * finished is set on the paint that finds the index already at the end, so a full run takes
     * four paints.
     */
    public class FlipImage
    extends Widget {

        @Override
        public void paint(BitmapGraphics g) {
            Matrix matrix = new Matrix();
            matrix.postScale(this.scales[this.frameIndex], this.scales[this.frameIndex]);
            // Half the scaled size is taken off the middle so the image stays centred. For
            // example, an 800-wide image at 0.97 becomes 776 wide, and with the middle at 400 its
            // left edge is 12.
            int left = this.getMiddleX() - ((int)((float)this.image.width * this.scales[this.frameIndex]) >> 1);
            int top = this.getMiddleY() - ((int)((float)this.image.height * this.scales[this.frameIndex]) >> 1);
            matrix.postTranslate(left, top);
            g.drawImageWithMatrix(this.image, matrix);
            matrix.postTranslate(- left, - top);
            if (!this.finished && this.animate) {
                if (this.reverse) {
                    if (this.frameIndex > 0) {
                        --this.frameIndex;
                    } else {
                        this.finished = true;
                    }
                } else if (this.frameIndex < this.scales.length - 1) {
                    ++this.frameIndex;
                } else {
                    this.finished = true;
                }
            }
        }

        public boolean animate;
        public boolean reverse;
        public boolean finished;
        public GameImage image;
        public float[] scales = new float[]{1.0f, 0.97f, 0.94f, 0.91f};
        public int frameIndex;

        public FlipImage(GameImage gameImage, boolean reverse) {
            this.image = gameImage;
            this.reverse = reverse;
            // A reversed image starts at the last, smallest scale, so animating it grows the
            // snapshot back to full size.
            if (reverse) {
                this.frameIndex = this.scales.length - 1;
            }
            this.setBounds(super.posX, super.posY, gameImage.width, gameImage.height, super.anchor);
        }
    }

    /**
     * Page for one boss: a header with health and an optional revive countdown, the intro text,
     * and the challenge and rank buttons. Every part is null until showBoss runs, so the initial
     * page built by ContentPane draws nothing.
     */
    public class DetailPage
    extends Widget {

        @Override
        public void paint(BitmapGraphics g) {
            if (this.bossPanel != null) {
                this.bossPanel.position(this.getMiddleX(), this.getTop() + 40, 17);
                this.bossPanel.paint(g);
            }
            // reborn is placed from bossPanel, and rankButton is placed from challengeButton.
            // showBoss sets each pair in the same call, so the references exist whenever the
            // guarded part does.
            if (this.reborn != null) {
                this.reborn.position(this.bossPanel.getMiddleX(), this.bossPanel.getBottom() + 4, 17);
                this.reborn.paint(g);
            }
            if (this.descPanel != null) {
                this.descPanel.position(this.getMiddleX(), this.getBottom(), 33);
                this.descPanel.paint(g);
            }
            if (this.challengeButton != null) {
                this.challengeButton.position(this.bossPanel.getRight(), this.bossPanel.getBottom(), 40);
                this.challengeButton.drawFrame(g, this.challengeButton.getMiddleX(), this.challengeButton.getMiddleY(), 3);
            }
            if (this.rankButton != null) {
                this.rankButton.position(this.challengeButton.getRight(), this.challengeButton.getTop(), 40);
                this.rankButton.drawFrame(g, this.rankButton.getMiddleX(), this.rankButton.getMiddleY(), 3);
            }
        }

        /**
         * Rebuilds every part from scratch, so calling it for another boss replaces the previous
         * boss's widgets. This includes a fresh countdown started from the stored rebornTime.
         */
        public void showBoss(BossInfo bossInfo) {
            this.bossPanel = new BossHeaderPanel(bossInfo.bossId);
            // The header's chancesText shows the boss's health value on its leader line.
            this.bossPanel.chancesText = new SymbolDisplay(String.valueOf(bossInfo.health));
            // A defeated boss is shown in grey
            if (bossInfo.health <= 0) {
                this.bossPanel.bossIcon = new TransformedImageItem(GameImage.grayscale(this.bossPanel.bossIcon.image), 0, 0, 20);
                this.bossPanel.titleImage = new TransformedImageItem(GameImage.grayscale(this.bossPanel.titleImage.image), 0, 0, 20);
            }
            // Cleared first so that a boss without a revive time does not keep the previous boss's
            // countdown.
            this.reborn = null;
            if (bossInfo.rebornTime > 0L) {
                this.reborn = new RebornTimerPanel(bossInfo.rebornTime);
            }
            String intro = bossInfo.intro;
            GameImage gameImage = ImageCache.acquireImage("frame.png", 47);
            this.descPanel = new DescriptionPanel(gameImage, intro);
            this.rankButton = new RankButton();
            this.challengeButton = new ChallengeButton();
        }

        /**
         * The description text receives the press only when the point is inside both the panel and
         * its scroll list.
         */
        @Override
        public void pointerPressed(int x, int y) {
            if (this.challengeButton != null && this.challengeButton.contains(x, y)) {
                this.challengeButton.pressed = true;
            } else if (this.rankButton != null && this.rankButton.contains(x, y)) {
                this.rankButton.pressed = true;
            } else if (this.descPanel != null && this.descPanel.contains(x, y) && this.descPanel.textList.contains(x, y)) {
                this.descPanel.textList.pointerPressed(x, y);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            // Each button acts only if it was pressed and the release is still inside it, and its
            // flag is cleared either way. The text list receives every release, wherever it lands.
            if (this.challengeButton != null) {
                if (this.challengeButton.pressed && this.challengeButton.contains(x, y)) {
                    this.challengeButton.action();
                }
                this.challengeButton.pressed = false;
            }
            if (this.rankButton != null) {
                if (this.rankButton.pressed && this.rankButton.contains(x, y)) {
                    this.rankButton.action();
                }
                this.rankButton.pressed = false;
            }
            if (this.descPanel != null) {
                this.descPanel.textList.pointerReleased(x, y);
            }
        }

        public BossHeaderPanel bossPanel;
        public RebornTimerPanel reborn;
        public DescriptionPanel descPanel;
        public ChallengeButton challengeButton;
        public RankButton rankButton;

        public DetailPage() {
            // Fixed at 400 by 320, the same size as RankListPanel and InfoListPanel, so either
            // page kind fills the same slot in ContentPane.
            this.setBounds(super.posX, super.posY, 400, 320, super.anchor);
        }
    }

    /**
     * Shown on the ranking page to switch back to the detail page for the current boss.
     */
    public class DetailButton
    extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            // With no bosses loaded there is nothing to show, so it returns after the sound.
            if (bossState.bosses.isEmpty()) {
                return;
            }
            // A new DetailPage is made rather than reused, so its header and buttons are rebuilt
            // from the current BossInfo.
            contentPane.currentPage = new DetailPage();
            ((DetailPage)contentPane.currentPage).showBoss((BossInfo)bossState.bosses.elementAt(currentIndex));
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_return.png", 7);
        }
    }

    /**
     * Swaps the pane's page for a ranking list built from the current boss's ranks vector,
     * replacing the detail page.
     */
    public class RankButton
    extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            if (bossState.bosses.isEmpty()) {
                return;
            }
            contentPane.currentPage = new RankListPanel(((BossInfo)bossState.bosses.elementAt(currentIndex)).ranks);
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_btn_rank.png", 7);
        }
    }

    /**
     * fromFrame animates from the start, and toFrame only from phase 2. The new page therefore
     * waits at its smallest scale while it slides in.
     */
    public class FlipTransition
    extends Widget {

        // Phase 0 shrinks the old page, 1 slides both pages, 2 grows the new page
        @Override
        public void paint(BitmapGraphics g) {
            switch (this.phase) {
                case 0: {
                    this.fromFrame.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.fromFrame.paint(g);
                    if (this.fromFrame.finished) {
                        this.phase = (byte)1;
                        break;
                    }
                    break;
                }
                case 1: {
                    // Direction 0, used by the next arrow, slides the old snapshot left until its
                    // left edge sits one full width left of the transition, with the new snapshot
                    // attached to its right edge. Direction 1 slides it right until its left edge
                    // reaches the transition's right edge, with the new snapshot placed at its
                    // left edge. Phase 2 starts only when the left position equals that target
                    // exactly.
                    if (this.direction == 0) {
                        this.fromFrame.position(UiTextUtil.moveHalfway(this.getLeft() - this.fromFrame.width3, this.fromFrame.getLeft()), this.getMiddleY(), 6);
                        this.toFrame.position(this.fromFrame.getRight(), this.getMiddleY(), 6);
                        if (this.getLeft() - this.fromFrame.width3 == this.fromFrame.getLeft()) {
                            this.toFrame.animate = true;
                            this.phase = (byte)2;
                        }
                    } else {
                        this.fromFrame.position(UiTextUtil.moveHalfway(this.getRight(), this.fromFrame.getLeft()), this.getMiddleY(), 6);
                        this.toFrame.position(this.fromFrame.getLeft(), this.getMiddleY(), 10);
                        if (this.getRight() == this.fromFrame.getLeft()) {
                            this.toFrame.animate = true;
                            this.phase = (byte)2;
                        }
                    }
                    this.fromFrame.paint(g);
                    this.toFrame.paint(g);
                    break;
                }
                case 2: {
                    this.toFrame.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.toFrame.paint(g);
                    if (this.toFrame.finished) {
                        this.done = true;
                    }
                    break;
                }
            }
        }

        /**
         * Set once the new snapshot has finished growing; EvlaViaScreen.paint drops the transition
         * when it sees it.
         */
        public boolean done;
        /**
         * Holds 0, 1 or 2, and paint only ever moves it forward.
         */
        public byte phase;
        public FlipImage fromFrame;
        public FlipImage toFrame;
        public int direction;

        public FlipTransition(GameImage before, GameImage after, int direction) {
            // The transition takes the snapshot's size, which is the whole screen, and
            // EvlaViaScreen.paint centres it on the screen.
            this.setBounds(super.posX, super.posY, before.width, before.height, super.anchor);
            this.direction = direction;
            // The old page starts shrinking immediately. The new page is created reversed, at its
            // smallest scale, and waits for phase 2 to grow.
            this.fromFrame = new FlipImage(before, false);
            this.fromFrame.animate = true;
            this.toFrame = new FlipImage(after, true);
        }
    }

    /**
     * Draws a boss's icon over a shadow, its name image placed relative to the icon, and
     * optionally a value on a two-segment leader line.
     */
    public class BossHeaderPanel
    extends Widget {
        @Override
        public void paint(BitmapGraphics g) {
            this.bossIcon.position(this.getMiddleX(), this.getTop(), 17);
            this.bossIcon.paint(g);
            this.shadowIcon.position(this.getMiddleX(), this.getBottom(), 33);
            this.shadowIcon.paint(g);
            TextUtil.placeAtTop(this.bossIcon, -16, this.titleImage, this.bossIcon.getMiddleX(), 33);
            this.titleImage.paint(g);
            if (this.chancesText != null) {
                g.setColor(16777215);
                // The line starts 32 pixels left of the icon's right edge and 16 below its middle.
                // It rises 48 while moving 40 right, then runs 112 further right. The text is
                // placed at lineX + 96, the middle of that flat segment, 4 pixels above it.
                int lineX = this.bossIcon.getRight() - 32;
                int lineY = this.bossIcon.getMiddleY() + 16;
                g.drawLine(lineX, lineY, lineX + 40, lineY - 48);
                g.drawLine(lineX + 40, lineY - 48, lineX + 40 + 112, lineY - 48);
                this.chancesText.position(lineX + 40 + 56, lineY - 48 - 4, 33);
                this.chancesText.paint(g);
            }
        }

        public TransformedImageItem bossIcon;
        public TransformedImageItem shadowIcon;
        public TransformedImageItem titleImage;
        public SymbolDisplay chancesText;

        /**
         * Image names are built from bossId, so boss 3 loads word_boss_3.png and boss_icon_3.png.
         * The panel is 16 pixels taller than the icon, and the shadow is anchored to that bottom
         * edge.
         */
        public BossHeaderPanel(int bossId) {
            this.titleImage = new TransformedImageItem(this.loadImage(new StringBuffer().append("word_boss_").append(bossId).append(".png").toString(), 47));
            this.bossIcon = new TransformedImageItem(this.loadImage(new StringBuffer().append("boss_icon_").append(bossId).append(".png").toString(), 47));
            this.shadowIcon = new TransformedImageItem(this.loadImage("boss_shadow.png", 47));
            this.setBounds(super.posX, super.posY, 400, this.bossIcon.height3 + 16, super.anchor);
        }
    }

    /**
     * One boss's data. Threat, player limits and texts come from worldbossinfo.dat; id, health,
     * level, bonus and rebornTime come from the type-0 reply; ranks come from the type-3 reply.
     * ranks only grows, and the reset handler empties it before new data is requested.
     */
    public class BossInfo {
        public Vector ranks;
        public int bossId;
        public int health;
        public int level;
        public int minPlayers;
        public int maxPlayers;
        public int threat;
        public int bonus;
        public long rebornTime;
        public String intro;
        public String killExplain;

        public BossInfo() {
            this.ranks = new Vector();
        }
    }

    /**
     * One ranking row from the type-3 reply. rank is the 1-based position in the received list,
     * not a value read from the stream.
     */
    public class RankEntry {
        public int rank;
        public String name;
        public int level;
        public int job;
        public int damage;
        public int honor;

        public RankEntry() {
        }
    }

    /**
     * Loads live boss data through one handler that receives two replies. The constructor
     * registers a BossStateReply, then sends requests with sub-types 0 and 3. loaded turns true
     * only after a type-3 reply has been parsed without error, and only then is the handler
     * removed.
     */
    public class BossState {

        public BossState() {
            this.bosses = new Vector();
            try {
                SocketClient socketClient = GameMain.engineBridge;
                NetReply bossStateReply = new BossStateReply();
                // The handler is put into the handlers table before either request is sent.
                socketClient.handlers.put(bossStateReply.getKey(), bossStateReply);
                GameMain.engineBridge.sendByteValue((byte)-98, (byte)0);
                GameMain.engineBridge.sendByteValue((byte)-98, (byte)3);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        public class BossStateReply
        implements NetReply {
            @Override
            public String getKey() {
                // The key is the decimal string 158, the unsigned value of the (byte)-98 sent with
                // every request in this class. The reset handler uses the same key.
                return String.valueOf(158);
            }

            @Override
            public void readData(ByteArrayInputStream byteArrayInputStream) {
                try {
                    DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
                    byte type = dataInputStream.readByte();
                    // Type 0 carries the boss list, type 3 the damage rankings
                    if (type == 0) {
                        // The count is used directly as an index into the six-entry bosses array,
                        // so it must not exceed 6. Each entry overwrites the fields of the
                        // existing BossInfo and appends that same object to the vector.
                        int count = dataInputStream.readInt();
                        for (int i = 0; i < count; ++i) {
                            BossInfo bossInfo = EvlaViaScreen.this.bosses[i];
                            // Read as an unsigned byte plus one, so a wire value of 0 gives boss 1
                            // and 255 gives 256.
                            bossInfo.bossId = (dataInputStream.readByte() & 255) + 1;
                            bossInfo.health = dataInputStream.readInt();
                            bossInfo.level = dataInputStream.readByte() & 255;
                            bossInfo.bonus = dataInputStream.readInt();
                            // One int between bonus and rebornTime is read and discarded to keep
                            // the stream aligned with the fields that follow.
                            dataInputStream.readInt();
                            bossInfo.rebornTime = dataInputStream.readLong();
                            BossState.this.bosses.addElement(bossInfo);
                        }
                        BossState.this.playerCount = dataInputStream.readInt();
                        BossState.this.canChallenge = dataInputStream.readBoolean();
                    } else if (type == 3) {
                        // Ranking lists are attached by position to bosses from the list reply, so
                        // a type-3 reply must follow a type-0 one. If one comes first with a
                        // non-zero count, elementAt throws; the catch prints it, loaded stays
                        // false and the handler stays registered.
                        byte bossCount = dataInputStream.readByte();
                        for (int i = 0; i < bossCount; ++i) {
                            int entryIndex;
                            BossInfo bossInfo = (BossInfo)BossState.this.bosses.elementAt(i);
                            int entryCount = dataInputStream.readInt();
                            for (entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
                                RankEntry rankEntry = new RankEntry();
                                rankEntry.rank = entryIndex + 1;
                                rankEntry.name = dataInputStream.readUTF();
                                rankEntry.damage = dataInputStream.readInt();
                                // Unlike the boss level in type 0, this level and job are read as
                                // signed bytes, so values above 127 come out negative. The byte
                                // after them is skipped.
                                rankEntry.level = dataInputStream.readByte();
                                rankEntry.job = dataInputStream.readByte();
                                dataInputStream.readByte();
                                rankEntry.honor = dataInputStream.readInt();
                                bossInfo.ranks.addElement(rankEntry);
                            }
                        }
                        // Completion is tied to the ranking reply, which is the second of the two
                        // requests.
                        BossState.this.loaded = true;
                    }
                    dataInputStream.close();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Once loaded, the handler removes its own key from the handlers table.
                if (BossState.this.loaded) {
                    SocketClient socketClient = GameMain.engineBridge;
                    String key = String.valueOf(158);
                    socketClient.handlers.remove(key);
                }
            }
        }

        public boolean loaded;
        public boolean canChallenge;
        public int playerCount;
        public Vector bosses;
    }

    /**
     * Ranking page for one boss: a scrollable list of rows built once in the constructor, a scroll
     * bar, and a button back to the detail page.
     */
    public class RankListPanel
    extends Widget {

        /**
         * Empties the row list. Rows are only added in the constructor, so after this the panel
         * shows no rows.
         */
        @Override
        public void onLoaded() {
            this.rankList.removeAllChildren();
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Layout runs bottom-up: the line at the bottom, the list 4 pixels above it, the title
            // line above the list, then the rank title and boss title stacked above that.
            this.bottomLine.position(this.getMiddleX(), this.getBottom(), 33);
            this.bottomLine.paint(g);
            this.rankList.position(this.getLeft(), this.getBottom() - 4, 36);
            this.rankList.paint(g);
            this.titleLine.position(this.getLeft(), this.rankList.getTop() - 4, 36);
            this.titleLine.paint(g);
            TextUtil.placeAtTop(this.titleLine, -4, this.rankTitle, this.titleLine.getLeft() + 16, 36);
            this.rankTitle.paint(g);
            TextUtil.placeAtTop(this.rankTitle, -4, this.bossTitle, this.rankTitle.getLeft(), 36);
            this.bossTitle.paint(g);
            this.detailButton.position(this.getRight(), this.getTop(), 24);
            this.detailButton.drawFrame(g, this.detailButton.getMiddleX(), this.detailButton.getMiddleY(), 3);
            // The scroll bar is laid out from the first row's top, so it is skipped when the list
            // has no rows.
            if (!this.rankList.isEmpty()) {
                this.scrollBar.position(this.rankList.getRight(), this.rankList.getMiddleY(), 3);
                this.scrollBar.layout(this.rankList.getTop(), this.rankList.getFirstChild().getTop(), this.rankList.contentHeight, this.rankList.height3, this.rankList.getScrollOffset());
                this.scrollBar.paint(g);
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            this.rankList.pointerDragged(x, y);
            // scrollBar.start is called whenever the list reports that it is being dragged.
            if (this.rankList.dragging) {
                this.scrollBar.start();
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (this.rankList.contains(x, y)) {
                this.rankList.pointerPressed(x, y);
            } else if (this.detailButton.contains(x, y)) {
                this.detailButton.pressed = true;
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (this.detailButton.pressed && this.detailButton.contains(x, y)) {
                this.detailButton.action();
            }
            this.detailButton.pressed = false;
            this.rankList.pointerReleased(x, y);
        }

        public VerticalScrollPanel rankList;
        public ProgressBar scrollBar;
        public TransformedImageItem rankTitle;
        public TransformedImageItem bossTitle;
        public TransformedImageItem titleLine;
        public TransformedImageItem bottomLine;
        public DetailButton detailButton;

        public RankListPanel(Vector vector) {
            // The rows come from the vector, while the boss title is taken from bossState at
            // currentIndex. The list is 56 pixels shorter than the 320-pixel panel, giving 264,
            // and the scroll bar gets 6/7 of that, 226 after integer division.
            this.setBounds(super.posX, super.posY, 400, 320, super.anchor);
            this.bossTitle = new TransformedImageItem(this.loadImage(TextUtil.newBuilderFrom("word_boss_").append(((BossInfo)bossState.bosses.elementAt(currentIndex)).bossId).append(".png").toString(), 47));
            this.rankTitle = new TransformedImageItem(this.loadImage("word_title_totaldamagerank.png", 7));
            this.titleLine = new TransformedImageItem(this.loadImage("line7.png", 5));
            this.bottomLine = new TransformedImageItem(this.loadImage("line2.png", 5));
            this.rankList = new VerticalScrollPanel(this.width3, this.height3 - 56);
            this.scrollBar = new ProgressBar(this.rankList.height3 * 6 / 7);
            this.detailButton = new DetailButton();
            for (int i = 0; i < vector.size(); ++i) {
                RankEntry rankEntry = (RankEntry)vector.elementAt(i);
                // Each row is 8 pixels narrower than the list and 65 pixels tall.
                RankRowPanel rankRowPanel = new RankRowPanel(this.rankList.width3 - 8, 65);
                rankRowPanel.rowData = rankEntry;
                // The top three ranks get a medal icon, the rest a number
                if (rankEntry.rank < 4) {
                    // Ranks 1 to 3 load icon_rank_1.png to icon_rank_3.png and scale them to 60 by
                    // 60.
                    GameImage gameImage = GameImage.scaled(rankRowPanel.loadImage(TextUtil.newBuilderFrom("icon_rank_").append(rankEntry.rank).append(".png").toString(), 6), 60, 60);
                    rankRowPanel.rankIcon = new TransformedImageItem(gameImage, 0, 0, 20);
                } else {
                    rankRowPanel.rankIcon = new DigitDisplay(String.valueOf(rankEntry.rank));
                }
                rankRowPanel.nameText = new RichText(UiHelper.font18Style2, rankEntry.name);
                rankRowPanel.nameText.baseColor = 16777215;
                // damageValue holds the entry's level. The job value chooses both the profession
                // name and its baseColor.
                rankRowPanel.damageValue = new Level5Item();
                rankRowPanel.damageValue.setValue(String.valueOf(rankEntry.level));
                rankRowPanel.jobText = new RichText(UiHelper.font18Style2, ResourceHelper.getProfessionName(rankEntry.job));
                rankRowPanel.jobText.baseColor = ResourceHelper.getColorById(rankEntry.job);
                rankRowPanel.damageLabel = new TransformedImageItem(rankRowPanel.loadImage("word_title_totaldamage.png", 7));
                rankRowPanel.damageNumber = new SymbolDisplay(String.valueOf(rankEntry.damage));
                rankRowPanel.rewardLabel = new TransformedImageItem(rankRowPanel.loadImage("word_title_honorreward.png", 7));
                rankRowPanel.rewardNumber = new SymbolDisplay(String.valueOf(rankEntry.honor));
                // Ranks 2, 4, 6 and so on get a background stripe, so the rows alternate.
                if (rankEntry.rank % 2 == 0) {
                    rankRowPanel.stripe = new ShapeWidget(rankRowPanel.width3, rankRowPanel.height3, 650166464);
                }
                this.rankList.addChild(rankRowPanel);
            }
        }

        /**
         * Draws one ranking entry: the icon at the left, the name with the level beside it and the
         * job below, and the damage and honour pairs placed from the right edge with their labels
         * 144 pixels in. Nothing but the stripe is drawn while rowData is null.
         */
        public class RankRowPanel
        extends Widget {
            @Override
            public void paint(BitmapGraphics g) {
                if (this.stripe != null) {
                    this.stripe.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.stripe.paint(g);
                }
                if (this.rowData != null) {
                    this.rankIcon.position(this.getLeft() + 40, this.getMiddleY(), 3);
                    this.rankIcon.paint(g);
                    this.nameText.position(this.rankIcon.getMiddleX() + 32, this.getTop() + 4, 20);
                    this.nameText.paint(g);
                    this.damageValue.position(this.nameText.getRight() + 16, this.nameText.getMiddleY(), 6);
                    this.damageValue.paint(g);
                    this.jobText.position(this.nameText.getLeft(), this.getMiddleY(), 6);
                    this.jobText.paint(g);
                    this.damageNumber.position(this.getRight() - 4, this.getMiddleY(), 10);
                    this.damageNumber.paint(g);
                    this.damageLabel.position(this.getRight() - 144, this.damageNumber.getMiddleY(), 10);
                    this.damageLabel.paint(g);
                    this.rewardNumber.position(this.getRight() - 4, this.getBottom() - 4, 40);
                    this.rewardNumber.paint(g);
                    this.rewardLabel.position(this.getRight() - 144, this.rewardNumber.getBottom(), 40);
                    this.rewardLabel.paint(g);
                }
            }

            public RankEntry rowData;
            public Widget rankIcon;
            public ShapeWidget stripe;
            public RichText nameText;
            public Level5Item damageValue;
            public RichText jobText;
            public SymbolDisplay damageNumber;
            public SymbolDisplay rewardNumber;
            public TransformedImageItem damageLabel;
            public TransformedImageItem rewardLabel;

            public RankRowPanel(int width, int height) {
                this.setBounds(super.posX, super.posY, width, height, super.anchor);
            }
        }

    }

    /**
     * Tray button that offers a reset of the challenge status. When a challenge is already allowed
     * it only shows a tip; otherwise it opens a confirmation dialog.
     */
    public class ResetButton
    extends SwitchButton {

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            if (bossState.canChallenge) {
                TipManager.getInstance().showTip(null, "\u5df2\u662f\"\u53ef\u6311\u6218\"\u72b6\u6001");
            } else {
                ScreenManager.pushScreen(new ResetConfirmDialog(this.bossIndex));
            }
        }

        // The touch area reaches 8 pixels above and below the button
        @Override
        public boolean contains(int x, int y) {
            return x > this.getLeft() && x < this.getRight() && y > this.getTop() - 8 && y < this.getBottom() + 8;
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The pressed state swaps in the off image; the label and cost are drawn over either.
            if (this.pressed) {
                g.drawImageAnchored(this.offImage2, this.getMiddleX(), this.getMiddleY(), 3);
            } else {
                g.drawImageAnchored(this.onImage2, this.getMiddleX(), this.getMiddleY(), 3);
            }
            // The label sits 16 pixels left of centre, and the cost display follows 4 pixels to
            // its right.
            this.label2.position(this.getMiddleX() - 16, this.getMiddleY(), 3);
            this.label2.paint(g);
            this.costDisplay.position(this.label2.getRight() + 4, this.getMiddleY(), 6);
            this.costDisplay.paint(g);
        }

        /**
         * Holds the value passed to the constructor, the same number costDisplay shows and action
         * hands to ResetConfirmDialog as its cost.
         */
        public int bossIndex;
        public GameImage onImage2;
        public GameImage offImage2;
        public RichText label2;
        public GemLabel costDisplay;

        public ResetButton(int cost) {
            this.bossIndex = cost;
            this.onImage2 = this.loadImage("black_button_on.png", 5);
            this.offImage2 = this.loadImage("black_button_off.png", 5);
            this.label2 = new RichText(UiHelper.font20Plain, "\u91cd\u7f6e");
            this.label2.baseColor = 16777215;
            this.costDisplay = new GemLabel(cost);
            this.setBounds(super.posX, super.posY, this.onImage2.width, this.onImage2.height, super.anchor);
        }

        /**
         * Handles the reply to the reset request, which is sent with sub-type 2.
         */
        public class ResetReplyHandler
        implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(158);
            }

            @Override
            public void readData(ByteArrayInputStream byteArrayInputStream) {
                // Loading is closed and the key removed before parsing, so both happen even for a
                // malformed stream. The order matters because a success registers a new
                // BossStateReply under the same key, which a later removal would drop.
                UiHelper.closeLoading();
                SocketClient socketClient = GameMain.engineBridge;
                String key = String.valueOf(158);
                socketClient.handlers.remove(key);
                try {
                    DataInputStream dataInputStream = new PrefixedDataInput(byteArrayInputStream);
                    // Only a type-2 reply is acted on. Result 0 refreshes the data, result 1 opens
                    // InsufficientFundsScreen, and any other result does nothing.
                    if (dataInputStream.readByte() == 2) {
                        byte result = dataInputStream.readByte();
                        if (result == 0) {
                            SoundEffects.play((byte)6, 1);
                            TipManager.getInstance().showTip(null, "\u91cd\u7f6e\u6210\u529f");
                            // Rank vectors are emptied because the coming type-3 reply appends to
                            // them; without this every rank would appear twice. finished is
                            // cleared so paint rebuilds the pages once the new BossState reports
                            // loaded.
                            EvlaViaScreen.this.bossState = null;
                            EvlaViaScreen.this.finished = false;
                            for (int i = 0; i < EvlaViaScreen.this.bosses.length; ++i) {
                                EvlaViaScreen.this.bosses[i].ranks.removeAllElements();
                            }
                            EvlaViaScreen.this.bossState = new BossState();
                        } else if (result == 1) {
                            ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                        }
                    }
                    dataInputStream.close();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        /**
         * Confirm closes the dialog, shows the loading indicator, registers ResetReplyHandler and
         * sends the request. The indicator is closed when that handler reads the reply.
         */
        public class ResetConfirmDialog
        extends PanelScreen {

            @Override
            public void cancel() {
                ScreenManager.removeScreen(this);
            }

            @Override
            public void confirm() {
                ScreenManager.removeScreen(this);
                UiHelper.showLoading();
                try {
                    SocketClient socketClient = GameMain.engineBridge;
                    NetReply resetReplyHandler = new ResetReplyHandler();
                    socketClient.handlers.put(resetReplyHandler.getKey(), resetReplyHandler);
                    GameMain.engineBridge.sendByteValue((byte)-98, (byte)2);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public String getMessage() {
                // The cost is embedded between two U+00A4 markers, each followed by a
                // six-hex-digit code, the same marker pattern the status line uses.
                return new StringBuffer().append("\u5237\u65b0\u5217\u8868\uff0c\u9700\u300e").append('\u00a4').append("6666cc").append(this.cost + "\u5b9d\u77f3").append('\u00a4').append("ffffff").append("\u300f\uff0c\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f").toString();
            }

            public int cost;

            public ResetConfirmDialog(int cost) {
                this.cost = cost;
                // Lays the dialog out centred on the screen.
                this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }
        }

    }

    /**
     * Steps forward one boss with a flip in direction 0. With no bosses loaded, size() - 1 is -1,
     * so nothing moves and only the sound plays.
     */
    public class NextArrowButton
    extends ActionButton {

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            if (currentIndex < bossState.bosses.size() - 1) {
                ++currentIndex;
                GameImage before = contentPane.snapshot();
                contentPane.loadBoss(bossState);
                GameImage after = contentPane.snapshot();
                transitionPanel = new FlipTransition(before, after, 0);
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                // A pressed arrow is drawn 3 pixels further right, mirroring the left arrow.
                g.drawImageAnchored(this.arrowImage, this.getMiddleX() + 3, this.getMiddleY(), 3);
            } else {
                g.drawImageAnchored(this.arrowImage, this.getMiddleX(), this.getMiddleY(), 3);
            }
        }

        public GameImage arrowImage;

        public NextArrowButton() {
            this.arrowImage = this.loadImage("big_arrow_right.png", 47);
            this.setBounds(super.posX, super.posY, this.arrowImage.width + 16, this.arrowImage.height, super.anchor);
        }
    }

    /**
     * Right-hand column: rows of labels and values, 36 pixels apart from the top, plus the kill
     * explanation box anchored at the bottom. rows and detail stay null until loadBoss, and
     * pointer input only reaches the box.
     */
    public class InfoListPanel
    extends Widget {

        @Override
        public void paint(BitmapGraphics g) {
            if (this.rows != null) {
                for (int i = 0; i < this.rows.length; ++i) {
                    this.rows[i].position(this.getLeft(), this.getTop() + i * 36, 20);
                    this.rows[i].paint(g);
                }
            }
            if (this.detail != null) {
                this.detail.position(this.getMiddleX(), this.getBottom(), 33);
                this.detail.paint(g);
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            if (this.detail != null) {
                this.detail.pointerDragged(x, y);
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            // The press reaches the text only when the point is inside both the box and its scroll
            // list.
            if (this.detail != null && this.detail.contains(x, y) && this.detail.textList.contains(x, y)) {
                this.detail.textList.pointerPressed(x, y);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (this.detail != null) {
                this.detail.textList.pointerReleased(x, y);
            }
        }

        public InfoRow[] rows;
        public DescriptionPanel detail;

        public InfoListPanel() {
            this.setBounds(super.posX, super.posY, 400, 320, super.anchor);
        }

        public class NameLine
        extends Widget {
            @Override
            public void paint(BitmapGraphics g) {
                this.nameText.position(this.getLeft(), this.getBottom(), 36);
                this.nameText.paint(g);
                this.nameIcon.position(this.getRight(), this.getBottom(), 40);
                this.nameIcon.paint(g);
            }

            public TildeNumber nameText;
            public TransformedImageItem nameIcon;

            /**
             * Shows the minimum and maximum player counts joined by "~", followed by the word_ren
             * image. The width is the text plus the icon plus an 8-pixel gap.
             */
            public NameLine(int minPlayers, int maxPlayers) {
                this.nameText = new TildeNumber(TextUtil.concatWithInts(minPlayers, "~", maxPlayers));
                this.nameIcon = new TransformedImageItem(this.loadImage("word_ren.png", 47));
                this.setBounds(super.posX, super.posY, this.nameText.width3 + this.nameIcon.width3 + 8, this.nameText.height3, super.anchor);
            }
        }

        public class LevelLine
        extends Widget {
            @Override
            public void paint(BitmapGraphics g) {
                this.levelText.position(this.getLeft(), this.getMiddleY(), 6);
                this.levelText.paint(g);
                this.levelIcon.position(this.getRight(), this.getMiddleY(), 10);
                this.levelIcon.paint(g);
            }

            public TildeNumber levelText;
            public TransformedImageItem levelIcon;

            /**
             * Shows a single number followed by the word_xing image; loadBoss uses it for the
             * threat value.
             */
            public LevelLine(int value) {
                this.levelText = new TildeNumber(String.valueOf(value));
                this.levelIcon = new TransformedImageItem(this.loadImage("word_xing.png", 47));
                this.setBounds(super.posX, super.posY, this.levelText.width3 + this.levelIcon.width3 + 8, this.levelText.height3, super.anchor);
            }
        }

        /**
         * A label image 112 pixels in from the row's left, then a divider and a value to its right
         * when a value widget is given. A null widget, as for the kill explanation row, draws only
         * the label.
         */
        public class InfoRow
        extends Widget {
            @Override
            public void paint(BitmapGraphics g) {
                this.titleImage.position(this.getLeft() + 112, this.getBottom(), 40);
                this.titleImage.paint(g);
                if (this.valueWidget != null) {
                    this.valueIcon.position(this.titleImage.getRight() - 8, this.getBottom(), 36);
                    this.valueIcon.paint(g);
                    // The value is placed 24 pixels right of the divider's left edge, level with
                    // the label's middle.
                    this.valueWidget.position(this.valueIcon.getLeft() + 24, this.titleImage.getMiddleY(), 6);
                    this.valueWidget.paint(g);
                }
            }

            public TransformedImageItem titleImage;
            public Widget valueWidget;
            public TransformedImageItem valueIcon;

            public InfoRow(GameImage gameImage, Widget widget) {
                this.titleImage = new TransformedImageItem(gameImage, 0, 0, 20);
                this.valueWidget = widget;
                if (widget != null) {
                    this.valueIcon = new TransformedImageItem(this.loadImage("line5.png", 5));
                }
                this.setBounds(super.posX, super.posY, 320, 32, super.anchor);
            }
        }

    }

    public class ContentPane
    extends Widget {

        /**
         * Does nothing when the boss list is empty. Otherwise it keeps the kind of page already
         * shown: a DetailPage is refilled for currentIndex, and anything else becomes a new
         * RankListPanel, so flipping bosses on the rankings stays on the rankings. The five info
         * rows and the explanation box are rebuilt on every call.
         */
        public void loadBoss(BossState bossState) {
            if (!bossState.bosses.isEmpty()) {
                if (this.currentPage instanceof DetailPage) {
                    ((DetailPage)this.currentPage).showBoss((BossInfo)bossState.bosses.elementAt(currentIndex));
                } else {
                    this.currentPage = new RankListPanel(((BossInfo)bossState.bosses.elementAt(currentIndex)).ranks);
                }
                BossInfo bossInfo = (BossInfo)bossState.bosses.elementAt(currentIndex);
                this.infoList.rows = new InfoListPanel.InfoRow[5];
                this.infoList.rows[0] = this.infoList.new InfoRow(this.infoList.loadImage("word_boss_level.png", 47), new TildeNumber(String.valueOf(bossInfo.level)));
                this.infoList.rows[1] = this.infoList.new InfoRow(this.infoList.loadImage("word_threat.png", 47), this.infoList.new LevelLine(bossInfo.threat));
                this.infoList.rows[2] = this.infoList.new InfoRow(this.infoList.loadImage("word_players.png", 47), this.infoList.new NameLine(bossInfo.minPlayers, bossInfo.maxPlayers));
                this.infoList.rows[3] = this.infoList.new InfoRow(this.infoList.loadImage("word_world_boss_bouns.png", 47), new TildeNumber(String.valueOf(bossInfo.bonus)));
                this.infoList.rows[4] = this.infoList.new InfoRow(this.infoList.loadImage("word_world_boss_killexplain.png", 47), null);
                // The explanation box uses a frame tiled to 458 by 144. If the tiled image has
                // that size, the text list is 386 by 128 and its scroll bar 109 tall.
                GameImage gameImage = new TiledBox(this.infoList.loadImage("frame.png", 47), 458, 144).image;
                this.infoList.detail = new DescriptionPanel(gameImage, bossInfo.killExplain);
            }
        }

        // Renders this pane into an off-screen image for the page transition
        public GameImage snapshot() {
            // The bitmap is screen sized, and the pane paints at the position it held in the last
            // paint, so the image shows the pane where it sits on screen.
            GameImage gameImage = GameMain.createBitmapImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.paint(gameImage.onLoaded());
            return gameImage;
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The page is anchored to the pane's left edge and the info list to its right edge,
            // both vertically centred.
            this.currentPage.position(this.getLeft(), this.getMiddleY(), 6);
            this.currentPage.paint(g);
            this.infoList.position(this.getRight(), this.getMiddleY(), 10);
            this.infoList.paint(g);
        }

        @Override
        public void pointerDragged(int x, int y) {
            this.currentPage.pointerDragged(x, y);
            if (this.infoList.detail != null) {
                this.infoList.detail.pointerDragged(x, y);
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            // A press goes to the page first and to the info list only when the page does not
            // contain the point.
            if (this.currentPage.contains(x, y)) {
                this.currentPage.pointerPressed(x, y);
            } else if (this.infoList.contains(x, y)) {
                this.infoList.pointerPressed(x, y);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            // Releases go to both the page and the explanation text, wherever they land, so each
            // can clear its own pressed or drag state.
            this.currentPage.pointerReleased(x, y);
            if (this.infoList.detail != null) {
                this.infoList.detail.textList.pointerReleased(x, y);
            }
        }

        public Widget currentPage;
        public InfoListPanel infoList;

        /**
         * currentPage starts as an empty DetailPage because paint and the pointer methods use it
         * without a null check before any data arrives.
         */
        public ContentPane() {
            this.setBounds(super.posX, super.posY, EvlaViaScreen.this.width3 - 112, 320, super.anchor);
            this.currentPage = new DetailPage();
            this.infoList = new InfoListPanel();
        }
    }

    /**
     * Scrollable text in a frame. The text list is 72 pixels narrower and 16 shorter than the
     * frame image, the RichText is built with that width, and the panel takes the frame's size.
     */
    public class DescriptionPanel
    extends Widget {
        @Override
        public void paint(BitmapGraphics g) {
            this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.frame.paint(g);
            this.textList.position(this.frame.getMiddleX() - 4, this.frame.getTop() + 8, 17);
            this.textList.paint(g);
            if (!this.textList.isEmpty()) {
                this.scrollBar.position(this.textList.getRight() + 8, this.textList.getMiddleY(), 3);
                this.scrollBar.layout(this.textList.getTop(), this.textList.getFirstChild().getTop(), this.textList.contentHeight, this.textList.height3, this.textList.getScrollOffset());
                this.scrollBar.paint(g);
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            this.textList.pointerDragged(x, y);
            if (this.textList.dragging) {
                this.scrollBar.start();
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (this.textList.contains(x, y)) {
                this.textList.pointerPressed(x, y);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            this.textList.pointerReleased(x, y);
        }

        public TransformedImageItem frame;
        public VerticalScrollPanel textList;
        public ProgressBar scrollBar;

        public DescriptionPanel(GameImage gameImage, String text) {
            this.frame = new TransformedImageItem(gameImage, 0, 0, 20);
            this.textList = new VerticalScrollPanel(this.frame.width3 - 72, this.frame.height3 - 16);
            RichText richText = new RichText(UiHelper.font20Plain, text, this.textList.width3, 4);
            richText.baseColor = 16777215;
            this.textList.addChild(richText);
            // The list is laid out after its child is added, so the scroll bar has content
            // positions to read on the first paint.
            this.textList.layoutVertical();
            this.scrollBar = new ProgressBar(this.textList.height3 * 6 / 7);
            this.setBounds(super.posX, super.posY, this.frame.width3, this.frame.height3, super.anchor);
        }
    }

    /**
     * Confirmation for starting a boss fight. Confirm removes the dialog first, then either shows
     * a tip or pushes BossBattleScreen with the parent panel and currentIndex.
     */
    public class ChallengeConfirmDialog
    extends PanelScreen {

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            ScreenManager.removeScreen(this);
            // Only the squad leader may start the fight when in a squad
            if (BattleScene.gameData.squad != null && !BattleScene.gameData.isLeaderSquad()) {
                TipManager.getInstance().showTip(null, "\u60a8\u4e0d\u662f\u961f\u957f\uff0c\u4e0d\u80fd\u8fdb\u884c\u6b64\u64cd\u4f5c");
            } else {
                ScreenManager.pushScreen(new BossBattleScreen(EvlaViaScreen.this.parent, currentIndex));
            }
        }

        @Override
        public String getMessage() {
            return "\u786e\u5b9a\u6311\u6218\u5417\uff1f";
        }

        public ChallengeConfirmDialog() {
            super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }
    }

    public class ChallengeButton
    extends FrameButton {

        @Override
        public void action() {
            // Checks run in order: a used-up challenge status overrides everything, a boss with
            // health above 0 gets the confirmation, and a boss at 0 or below only gets a tip.
            // Health is read from bosses, which holds the same objects as bossState.bosses.
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            if (!bossState.canChallenge) {
                TipManager.getInstance().showTip(null, "\u60a8\u7684\u6311\u6218\u6b21\u6570\u5df2\u8017\u5c3d");
            } else if (bosses[currentIndex].health > 0) {
                ScreenManager.pushScreen(new ChallengeConfirmDialog());
            } else {
                TipManager.getInstance().showTip(null, "\u9b54\u7269\u6b63\u5904\u4e8e\u6c89\u7761\u72b6\u6001\u4e2d...");
            }
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_challenge.png", 7);
        }
    }

    /**
     * Counts down locally from the remaining time given at construction. Each paint subtracts the
     * wall-clock time since the previous paint, or since construction for the first one, so gaps
     * between paints are still counted. For example, 3,600,000 with 250 elapsed becomes 3,599,750.
     */
    public class RebornTimerPanel
    extends Widget {
        @Override
        public void paint(BitmapGraphics g) {
            this.timerText.setTextAt(UiTextUtil.formatHoursMinutesSeconds(this.remainMillis -= System.currentTimeMillis() - this.lastTick), this.getRight(), this.getMiddleY(), 10);
            this.lastTick = System.currentTimeMillis();
            this.timerText.paint(g);
            this.icon.position(this.getLeft(), this.getMiddleY(), 6);
            this.icon.paint(g);
        }

        public SymbolDisplay timerText;
        public TransformedImageItem icon;
        public long lastTick;
        public long remainMillis;

        public RebornTimerPanel(long remainMillis) {
            this.remainMillis = remainMillis;
            this.icon = new TransformedImageItem(this.loadImage("word_rebornlasttime.png", 7));
            this.timerText = new SymbolDisplay(UiTextUtil.formatHoursMinutesSeconds(remainMillis));
            this.lastTick = System.currentTimeMillis();
            // The width is the timer text, a 16-pixel gap and the icon, and the height is the
            // icon's height.
            this.setBounds(super.posX, super.posY, this.timerText.width3 + 16 + this.icon.width3, this.icon.height3, super.anchor);
        }
    }

}
