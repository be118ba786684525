/*
 * Shows a status bar with the animated green icon, a level row, money and prestige rows and, in
 * layout 1, a score row, all over a FrameBar; it can flip to a smaller PrizePanel. RewardWidget
 * owns it and pushes values in through setScore, setMoney, setPrestige, the ensureEffect methods
 * and resize. paint places every row from the frame on each call and draws short-lived Popup
 * effects beside changed numbers, which are dropped while the prize panel is shown. A tap left of
 * levelIcon opens an EventMenu; a tap right of it, or on the prize panel, toggles showMain.
 */
package app.ui;

import app.arena.EventMenu;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import game.sound.SoundEffects;
import game.ScreenManager;
import ui.frame.TiledImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.level.Level3Item;
import ui.pager.SelectableItem;

/**
 * MainPanel
 * - 사건/상금 메인 패널 + 프레임 바 + 팝업 이펙트 + PrizePanel 토글.
 */
public class MainPanel extends SelectableItem {
    public GreenIconAnimator greenIcon;
    public LevelRow levelRow; // 레벨 표시 + 아이콘
    public ScoreRow scoreRow; // 점수 표시
    public MoneyRow moneyRow; // 금전 표시
    public PrestigeRow prestigeRow; // 명성 표시
    public FrameBar frameBar;
    public boolean leftTapped;
    public boolean rightTapped;
    public PrizePanel prizePanel;
    public boolean showMain; // true: MainPanel, false: PrizePanel
    /**
     * Set by RewardWidget from its mode. computeWidth treats every non-zero value like 1, which
     * adds the score row.
     */
    public byte layout; // 0/1
    public TransformedImageItem levelIcon; // wordlei.png
    public Popup effectA; // 점수 증가 이펙트
    public Popup effectB; // 금전 증가 이펙트
    public Popup effectC; // 명성 증가 이펙트
    /**
     * step is added to each popup's frameCount on every paint. Together with threshold it sets how
     * long a popup runs before fadeOut is set.
     */
    public byte step;
    public byte threshold;
    public RewardWidget owner;

    /**
     * The width depends on the rows' starting widths and on layout 0, so it has to be rebuilt
     * through resize once values or layout change. The prize panel is created last and kept for
     * the toggle.
     */
    public MainPanel(RewardWidget owner){
        this.showMain = true;
        this.threshold = 10;
        this.step = 1;
        this.owner = owner;
        this.greenIcon = new GreenIconAnimator();
        this.levelRow = new LevelRow();
        this.levelIcon = new TransformedImageItem(loadImage("wordlei.png", 9));
        this.scoreRow = new ScoreRow();
        this.moneyRow = new MoneyRow();
        this.prestigeRow = new PrestigeRow();
        int totalWidth = computeWidth();
        this.frameBar = new FrameBar(totalWidth - 5);
        this.setBounds(this.posX, this.posY, totalWidth, this.frameBar.height3, this.anchor);
        this.prizePanel = new PrizePanel();
    }

    /**
     * 표시되는 메인 패널 영역을 계산한다.
     */
    public final int computeWidth(){
        // Example: in layout 0, an icon of 30, a level row of 60, money of 70 and prestige of 50
        // give 30+60+70+50+15 = 225. Only layout 0 leaves scoreRow out.
        int total = this.greenIcon.width3 + this.levelRow.width3;
        if(this.layout == 0){
            total += this.moneyRow.width3 + this.prestigeRow.width3 + 15;
        } else {
            total += this.scoreRow.width3 + this.moneyRow.width3 + this.prestigeRow.width3 + 15;
        }
        return total;
    }

    @Override
    public boolean contains(int x, int y){
        // The hit area follows whichever panel is visible, because the two panels have different
        // widths.
        if(this.showMain){
            return super.contains(x, y);
        }
        return this.prizePanel.contains(x, y);
    }

    /**
     * Nothing changes unless the needed width differs from the current one. The FrameBar object is
     * kept: its old middle tile gets onLoaded(), and a new tile is built for the new span minus
     * both caps. The span > 0 check skips a non-positive width. The panel's own bounds are reset
     * afterwards.
     */
    public void resize(){
        if(this.computeWidth() != this.getWidth()){
            int newWidth = this.computeWidth();
            FrameBar fb = this.frameBar;
            int span = newWidth - 5;
            if(span > 0 && span != fb.width3){
                fb.midSpan.onLoaded();
                fb.midSpan = new TiledImage(fb.midFrame, span - fb.leftFrame.width - fb.rightFrame.width);
                fb.setBounds(fb.posX, fb.posY, span, fb.leftFrame.height, fb.anchor);
            }
            this.setBounds(this.posX, this.posY, newWidth, this.frameBar.height3, this.anchor);
        }
    }

    /**
     * The score row's width is icon plus text plus 10. Bounds are reset only when the new text
     * actually changes that width.
     */
    public void setScore(int value){
        ScoreRow row = this.scoreRow;
        row.scoreText.setText(String.valueOf(value));
        int width = row.icon.width3 + row.scoreText.width3 + 10;
        if(width != row.width3){
            row.setBounds(row.posX, row.posY, width, row.icon.height3, 6);
        }
    }

    @Override
    public int getWidth(){
        if(this.showMain){
            return this.width3;
        }
        return this.prizePanel.width3;
    }

    /**
     * The money row gets 30 rather than 10 pixels of padding because MoneyRow always draws a
     * divider in the gap after the number.
     */
    public void setMoney(int value){
        MoneyRow row = this.moneyRow;
        row.moneyText.setText(String.valueOf(value));
        int width = row.icon.width3 + row.moneyText.width3 + 30;
        if(width != row.width3){
            row.setBounds(row.posX, row.posY, width, row.icon.height3, 6);
        }
    }

    /**
     * A popup is created only while the main panel shows and none is running, so repeated calls
     * during one popup don't restart it. While the prize panel shows, the call is ignored.
     */
    public void ensureEffectB(int value){
        if(!this.showMain){
            return;
        }
        if(this.effectB == null){
            this.effectB = new Popup(value);
        }
    }

    /**
     * This follows the same rule as ensureEffectB, applied to the prestige popup.
     */
    public void ensureEffectC(int value){
        if(!this.showMain){
            return;
        }
        if(this.effectC == null){
            this.effectC = new Popup(value);
        }
    }

    /**
     * Padding is 10 in layout 0, where prestige is the last row and draws no divider. It is 30 in
     * layout 1, where PrestigeRow draws a divider before the score row. Any other layout leaves
     * the bounds unchanged.
     */
    public void setPrestige(int value){
        this.prestigeRow.prestigeText.setText(String.valueOf(value));
        if(this.layout == 0){
            int width = this.prestigeRow.icon.width3 + this.prestigeRow.prestigeText.width3 + 10;
            if(width != this.prestigeRow.width3){
                this.prestigeRow.setBounds(this.prestigeRow.posX, this.prestigeRow.posY, width, this.prestigeRow.icon.height3, 6);
            }
        } else if(this.layout == 1){
            int width = this.prestigeRow.icon.width3 + this.prestigeRow.prestigeText.width3 + 30;
            if(width != this.prestigeRow.width3){
                this.prestigeRow.setBounds(this.prestigeRow.posX, this.prestigeRow.posY, width, this.prestigeRow.icon.height3, 6);
            }
        }
    }

    @Override
    public void paint(BitmapGraphics g){
        if(this.showMain){
            // While pressed, the frame shifts one pixel right and down. Every row is then placed
            // from the frame's middle, so the rows shift down with it.
            if(this.pressed){
                this.frameBar.position(this.getLeft() + 24, this.getMiddleY() + 1, 6);
            } else {
                this.frameBar.position(this.getLeft() + 23, this.getMiddleY(), 6);
            }
            this.greenIcon.position(this.getLeft(), this.frameBar.getMiddleY() - 8, 6);
            this.levelRow.position(this.getLeft() + this.greenIcon.width3 + 13, this.frameBar.getMiddleY(), 6);
            // Rows chain left to right, each starting at the previous row's right edge; layout 1
            // appends score after prestige.
            byte layoutMode = this.layout;
            if(layoutMode == 0){
                this.moneyRow.position(this.levelRow.getRight(), this.frameBar.getMiddleY() + 2, 6);
                this.prestigeRow.position(this.moneyRow.getRight(), this.frameBar.getMiddleY() + 2, 6);
            } else if(layoutMode == 1){
                this.moneyRow.position(this.levelRow.getRight(), this.frameBar.getMiddleY() + 2, 6);
                this.prestigeRow.position(this.moneyRow.getRight(), this.frameBar.getMiddleY() + 2, 6);
                this.scoreRow.position(this.prestigeRow.getRight(), this.frameBar.getMiddleY() + 2, 6);
            }
            // levelIcon sits 13 pixels into the money row, near the frame top. Its left edge also
            // splits left taps from right taps in pointerPressed.
            this.levelIcon.position(this.moneyRow.getLeft() + 13, this.frameBar.getTop() + 2, 3);
            // The frame is drawn first so that every row and icon appear over it.
            this.frameBar.paint(g);
            this.greenIcon.paint(g);
            this.levelRow.paint(g);
            if(this.layout == 0){
                this.moneyRow.paint(g);
                this.prestigeRow.paint(g);
            } else {
                this.scoreRow.paint(g);
                this.moneyRow.paint(g);
                this.prestigeRow.paint(g);
            }
            this.levelIcon.paint(g);
            // The score popup runs only in layout 1, the only layout where the score row is
            // positioned.
            if(this.layout == 1 && this.effectA != null){
                this.effectA.position(this.scoreRow.scoreText.getRight() - 5, this.scoreRow.getTop(), 6);
                this.effectA.paint(g);
                // Each paint steps a popup through its life. It is drawn beside its number, and
                // fadeOut is set once frameCount is above threshold (11 or more with the default
                // 10). frameCount then advances by step, and the field is cleared once the popup
                // reports finished, so an ensureEffect call can create a new one.
                if(this.effectA.frameCount > this.threshold){
                    this.effectA.fadeOut = true;
                }
                this.effectA.frameCount += this.step;
                if(this.effectA.finished){
                    this.effectA = null;
                }
            }
            if(this.effectB != null){
                this.effectB.position(this.moneyRow.moneyText.getRight() - 5, this.moneyRow.getTop(), 6);
                this.effectB.paint(g);
                if(this.effectB.frameCount > this.threshold){
                    this.effectB.fadeOut = true;
                }
                this.effectB.frameCount += this.step;
                if(this.effectB.finished){
                    this.effectB = null;
                }
            }
            if(this.effectC != null){
                this.effectC.position(this.prestigeRow.prestigeText.getRight() - 5, this.prestigeRow.getTop(), 6);
                this.effectC.paint(g);
                if(this.effectC.frameCount > this.threshold){
                    this.effectC.fadeOut = true;
                }
                this.effectC.frameCount += this.step;
                if(this.effectC.finished){
                    this.effectC = null;
                }
            }
        } else {
            // While the prize panel shows, any running popups are released with onLoaded() and
            // dropped, so none remains when the main panel returns.
            this.prizePanel.position(this.getLeft(), this.getTop(), 20);
            this.prizePanel.paint(g);
            if(this.effectA != null){
                this.effectA.onLoaded();
                this.effectA = null;
            }
            if(this.effectB != null){
                this.effectB.onLoaded();
                this.effectB = null;
            }
            if(this.effectC != null){
                this.effectC.onLoaded();
                this.effectC = null;
            }
        }
    }

    @Override
    public void pointerPressed(int x, int y){
        // A press only records which half was hit; the action waits for the release.
        if(this.showMain){
            if(this.contains(x, y)){
                if(x < this.levelIcon.getLeft()){
                    this.leftTapped = true;
                } else {
                    this.rightTapped = true;
                }
                this.pressed = true;
            }
        } else if(this.prizePanel.contains(x, y)){
            this.prizePanel.pressed = true;
        }
    }

    @Override
    public void pointerReleased(int x, int y){
        if(this.showMain){
            // An action fires only if the release is still inside the panel and the press started
            // on the same half. Mode 1 opens EventMenu(3); any other mode opens EventMenu(2).
            if(this.leftTapped && this.contains(x, y)){
                if(this.owner.mode == 1){
                    EventMenu menu = new EventMenu(3);
                    ScreenManager.pushScreen(menu);
                } else {
                    EventMenu menu = new EventMenu(2);
                    ScreenManager.pushScreen(menu);
                }
            } else if(this.rightTapped && this.contains(x, y)){
                // The right half switches to the prize panel and plays a sound effect; a tap on
                // the prize panel switches back the same way.
                this.showMain ^= true;
                SoundEffects.play((byte) 4, 1);
            }
        } else if(this.prizePanel.pressed && this.prizePanel.contains(x, y)){
            this.showMain ^= true;
            SoundEffects.play((byte) 4, 1);
        }
        // All press flags are cleared on every release, including releases outside the panel, so
        // dragging off the panel cancels the tap.
        this.pressed = false;
        this.prizePanel.pressed = false;
        this.leftTapped = false;
        this.rightTapped = false;
    }

    /**
     * Shows the level value followed by an image label. The width is both parts plus 30, and
     * RewardWidget recomputes it the same way when the value changes.
     */
    public class LevelRow extends Widget {
        public Level3Item levelText;
        public TransformedImageItem wordIcon;

        public LevelRow(){
            this.levelText = new Level3Item();
            // The level shows 1 until RewardWidget writes a value.
            this.levelText.setValue(String.valueOf(1));
            this.wordIcon = new TransformedImageItem(loadImage("wordchang.png", 9));
            this.setBounds(this.posX, this.posY, this.levelText.width3 + this.wordIcon.width3 + 30, this.wordIcon.height3, 6);
        }

        @Override
        public void paint(BitmapGraphics g){
            this.levelText.position(this.getLeft(), this.getMiddleY(), 6);
            this.wordIcon.position(this.levelText.getRight() + 2, this.levelText.getMiddleY(), 6);
            this.levelText.paint(g);
            this.wordIcon.paint(g);
        }
    }

    /**
     * Shows the score icon followed by its number; setScore keeps the width at icon plus text plus
     * 10.
     */
    public class ScoreRow extends Widget {
        public TransformedImageItem icon; // icon_point.png
        public SymbolDisplay scoreText;

        public ScoreRow(){
            this.icon = new TransformedImageItem(loadImage("icon_point.png", 6));
            this.scoreText = new SymbolDisplay("0", 0, 0, 20);
            this.setBounds(this.posX, this.posY, this.icon.width3 + this.scoreText.width3 + 10, this.icon.height3, 6);
        }

        @Override
        public void paint(BitmapGraphics g){
            this.icon.position(this.getLeft(), this.getMiddleY(), 6);
            this.scoreText.position(this.icon.getRight() + 6, this.icon.getMiddleY(), 6);
            this.icon.paint(g);
            this.scoreText.paint(g);
        }
    }

    /**
     * Shows the money icon, its number and a divider; the extra 30 pixels leave the gap that the
     * divider fills.
     */
    public class MoneyRow extends Widget {
        public TransformedImageItem icon; // icon_money.png
        public SymbolDisplay moneyText;
        public TransformedImageItem divider; // fenline.png

        public MoneyRow(){
            this.icon = new TransformedImageItem(loadImage("icon_money.png", 6));
            this.moneyText = new SymbolDisplay("0", 0, 0, 20);
            this.divider = new TransformedImageItem(loadImage("fenline.png", 9));
            this.setBounds(this.posX, this.posY, this.icon.width3 + this.moneyText.width3 + 30, this.icon.height3, 20);
        }

        @Override
        public void paint(BitmapGraphics g){
            this.icon.position(this.getLeft(), this.getMiddleY(), 6);
            this.moneyText.position(this.icon.getRight() + 6, this.icon.getMiddleY(), 6);
            this.icon.paint(g);
            this.moneyText.paint(g);
            // The divider sits halfway through the gap between the text and the row end. With the
            // text's right edge at 50 and the row's at 80, it lands at 50 + (30 >> 1) = 65.
            this.divider.position(this.moneyText.getRight() + (this.getRight() - this.moneyText.getRight() >> 1), this.getMiddleY() - 2, 6);
            this.divider.paint(g);
        }
    }

    /**
     * Shows the prestige icon and its number. The divider appears only in layout 1, matching the
     * wider padding setPrestige uses there.
     */
    public class PrestigeRow extends Widget {
        public TransformedImageItem icon; // prestige.png
        public SymbolDisplay prestigeText;
        public TransformedImageItem divider; // fenline.png

        public PrestigeRow(){
            this.icon = new TransformedImageItem(loadImage("prestige.png", 9));
            this.prestigeText = new SymbolDisplay("0", 0, 0, 20);
            this.divider = new TransformedImageItem(loadImage("fenline.png", 9));
            this.setBounds(this.posX, this.posY, this.icon.width3 + this.prestigeText.width3 + 30, this.icon.height3, 6);
        }

        @Override
        public void paint(BitmapGraphics g){
            this.icon.position(this.getLeft(), this.getMiddleY(), 6);
            this.prestigeText.position(this.icon.getRight() + 6, this.icon.getMiddleY(), 6);
            this.icon.paint(g);
            this.prestigeText.paint(g);
            if(MainPanel.this.layout == 1){
                this.divider.position(this.prestigeText.getRight() + (this.getRight() - this.prestigeText.getRight() >> 1), this.getMiddleY() - 2, 6);
                this.divider.paint(g);
            }
        }
    }
}
