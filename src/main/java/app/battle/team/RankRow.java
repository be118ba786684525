/*
 * Builds one row of a ranking list from a RankData: a rank badge, the opponent's info panel, a
 * reward panel and a row of three hero slots, all painted over a background bar. Rank values are
 * zero-based, so the constructor adds one before showing them. Touches go only to the hero slots.
 * The row forwards presses that land inside them and every release, and the slot row fires a
 * hero's action only when the press and the release both hit the same slot. A fired action opens
 * an ItemInfoScreen for that rank and slot index.
 */
package app.battle.team;

import javax.microedition.lcdui.Graphics;

import app.game.RoleSprite;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.digits.SymbolDisplay;
import app.iteminfo.connect.ItemInfoCountRequest;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.mail.BaseStats;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.widget.PropIcon;

public class RankRow extends SelectableItem {
    public RankData data;
    public Widget rankIcon;
    public RewardPanel reward;

    /**
     * data is kept and read again later by StarButton.action. data.opponent must be non-null
     * because InfoPanel dereferences it.
     */
    public RankRow(GameImage bar, RankData data) {
        this.data = data;
        this.frame = new TransformedImageItem(bar, 0, 0, Graphics.TOP | Graphics.LEFT);
        RichText symbol;
        // Ranks 0 to 2 use an image badge, e.g. rank 0 loads icon_rank_1.png. Rank 3 and beyond
        // show text instead, e.g. rank 3 shows No.4.
        if (data.rank + 1 > 3){
            symbol = new RichText(UiHelper.font28Style3,TextUtil.newBuilderFrom("No.").append(data.rank + 1).toString());
            symbol.baseColor = 0xffffff;
            this.rankIcon = symbol;
        } else {
            this.rankIcon = new TransformedImageItem(this.loadImage(TextUtil.newBuilderFrom("icon_rank_").append(data.rank + 1).append(".png").toString(), 6));
        }




        this.info = new InfoPanel(data);
        this.reward = new RewardPanel(data);
        this.stars = new StarRow(data);
        // The row is 16 pixels wider and 5 pixels taller than the bar, and paint centres the bar
        // horizontally on the row's bottom edge.
        this.setBounds(this.posX, this.posY, bar.width + 16, bar.height + 5, this.anchor);
    }

    @Override
    public void pointerPressed(int x, int y) {

        // Presses outside the hero slots are ignored, so the slot row's selection stays unchanged.
        if (this.stars.contains(x, y)) {
            this.stars.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Releases are forwarded unconditionally, so a slot that was pressed earlier is always
        // cleared, even when the pointer is released outside the row.
        this.stars.pointerReleased(x, y);
    }

    public TransformedImageItem frame;

    public InfoPanel info;

    public StarRow stars;

    @Override
    public void paint(BitmapGraphics g) {


        this.frame.position(this.getMiddleX(), this.getBottom(), Graphics.HCENTER | Graphics.BOTTOM);
        this.frame.paint(g);
        this.rankIcon.position(this.getLeft() + 24, this.getMiddleY(), Graphics.LEFT | Graphics.VCENTER);
        this.rankIcon.paint(g);

        this.reward.position(this.stars.getLeft() - 72, this.frame.getMiddleY() + 8, Graphics.HCENTER | Graphics.VCENTER);
        this.reward.paint(g);
        this.info.position(this.rankIcon.getLeft() + 80, this.frame.getMiddleY() + 6, Graphics.LEFT | Graphics.VCENTER);
        this.info.paint(g);
        this.stars.position(this.frame.getRight() - 32, this.frame.getMiddleY(), Graphics.RIGHT | Graphics.VCENTER);
        this.stars.paint(g);

    }


    /**
     * 星级
     */
    public class StarRow extends Widget {
        /**
         * There are always three buttons, whether or not there are heroes to fill them.
         */
        public StarButton[] stars;
        /**
         * The button that received the last press inside the row. pointerPressed sets it and every
         * release clears it.
         */
        public StarButton selected;

        public StarRow(RankData data) {
            this.stars = new StarButton[3];

            for (int i = 0; i < this.stars.length; ++i) {
                this.stars[i] = new StarButton();
                // Heroes fill the slots in order. A null heroes array, or fewer than three heroes,
                // leaves the remaining buttons empty, with no hero or model, so they paint only
                // their background and ignore taps.
                if (data.heroes != null && i < data.heroes.length) {
                    Unit hero = data.heroes[i];
                    this.stars[i].hero = hero;
                    this.stars[i].model = new PropIcon(this.stars[i].hero);
                    // The same clampToSix value picks the image here and the drawing mode in
                    // StarButton.paint: below 6 the image is a star drawn once per point, and at 6
                    // it is a single crown.
                    if (ResourceHelper.clampToSix(this.stars[i].hero.rank2) < 6) {
                        this.stars[i].star = this.stars[i].loadImage("star.png", 5);
                    } else {
                        this.stars[i].star = this.stars[i].loadImage("icon_imperialcrown.png", 6);
                    }

                    this.stars[i].shadow = new TransformedImageItem(this.stars[i].loadImage("title_shadow.png", 5));
                    // Values of 1 or less leave level null, so neither paint nor onLoaded touches
                    // it.
                    if (hero.xpValue > 1) {
                        this.stars[i].level = new SymbolDisplay(String.valueOf(hero.xpValue));
                    }
                }
            }

            // Each slot gets a 60-pixel column, so the row is 180 pixels wide and 74 pixels tall.
            this.setBounds(this.posX, this.posY, this.stars.length * 60, 74, this.anchor);
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (this.selected != null) {
                // The action fires only if the released point is still inside the button that was
                // pressed. Either way, the selection is reset.
                if (this.selected.pressed && this.selected.contains(x, y)) {
                    this.selected.action();
                }

                this.selected.pressed = false;
                this.selected = null;
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Finds the first button under the point. If there is none, the previous selection is
            // left as it is.
            int index = 0;
            while (index < this.stars.length) {
                if (this.stars[index].contains(x, y)) {
                    break;
                }
                ++index;
            }
            if (index >= this.stars.length) {
                return;
            }

            this.stars[index].pressed = true;
            this.selected = this.stars[index];
        }

        @Override
        public void paint(BitmapGraphics gr) {

            int i = 0;

            for (; i < this.stars.length; ++i) {
                // Centres step by 60 pixels, starting from middleX - 90 + 30. For three slots they
                // land at middleX - 60, middleX and middleX + 60.
                this.stars[i].position(this.getMiddleX() - (this.stars.length * 60 >> 1) + 30 + 60 * i, this.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
                this.stars[i].paint(gr);
            }

        }


        @Override
        public void onLoaded() {
            for (int i = 0; i < this.stars.length; ++i) {
                if (this.stars[i] != null) {
                    this.stars[i].onLoaded();
                }
            }
        }

        public class StarButton extends ActionButton {


            public GameImage star;

            public SymbolDisplay level;
            public Unit hero;


            public PropIcon model;
            public TransformedImageItem shadow;
            public TransformedImageItem background;


            public StarButton() {
                this.background = new TransformedImageItem(this.loadImage("rect6.png", 5));
                this.setBounds(this.posX, this.posY, this.background.width3, this.background.height3, this.anchor);

            }

            @Override
            public void onLoaded() {
                if (this.background != null) {
                    this.background.onLoaded();
                }

                if (this.level != null) {
                    this.level.onLoaded();
                }
            }

            @Override
            public void action() {
                // Empty slots, where hero is null, do nothing, not even the click sound.
                if (StarRow.this.stars != null && this.hero != null) {

                    SoundEffects.play((byte) 4, 1);
                    int index = 0;

                    // The slot index is found by identity in the enclosing row, and it stays 0 if
                    // no match is found.
                    for (int i = 0; i < StarRow.this.stars.length; ++i) {
                        if (StarRow.this.stars[i] == this) {
                            index = i;
                            break;
                        }
                    }

                    // data here is the enclosing RankRow's field, so the request pairs the row's
                    // zero-based rank with this slot's index.
                    ItemInfoScreen infoScreen = new ItemInfoScreen(new ItemInfoCountRequest(data.rank, index));
                    // The info screen is anchored by its top-right corner, just left of and below
                    // the button's centre.
                    infoScreen.setLayout(this.getMiddleX() - 8, this.getMiddleY() + 8, Graphics.TOP | Graphics.RIGHT);
                    ScreenManager.pushScreen(infoScreen);
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.background.position(this.getMiddleX(), this.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
                this.background.paint(g);
                if (this.model != null) {
                    this.model.position(this.background.getMiddleX(), this.background.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
                    this.model.paint(g);
                    int starCount = ResourceHelper.clampToSix(this.hero.rank2);
                    // A starCount of 0 draws neither the shadow nor any star.
                    if (starCount > 0) {
                        this.shadow.position(this.background.getLeft() + 6, this.background.getTop() + 6, Graphics.TOP | Graphics.LEFT);
                        this.shadow.paint(g);
                        int i;
                        if (starCount < 6) {
                            // Stars step 10 pixels right from the shadow's left edge, e.g. 3 stars
                            // are drawn at offsets 0, 10 and 20.
                            for (i = 0; i < starCount; ++i) {
                                g.drawImageAnchored(this.star, this.shadow.getLeft() + i * 10, this.shadow.getMiddleY(), Graphics.LEFT | Graphics.VCENTER);
                            }
                        } else {
                            g.drawImageAnchored(this.star, this.shadow.getLeft(), this.shadow.getMiddleY(), Graphics.LEFT | Graphics.VCENTER);
                        }
                    }

                    if (this.level != null) {
                        // The level number is pinned to the background's bottom-right corner,
                        // inset 4 pixels.
                        this.level.position(this.background.getRight() - 4, this.background.getBottom() - 4, Graphics.RIGHT | Graphics.BOTTOM);
                        this.level.paint(g);
                    }
                }

            }
        }
    }


    public class InfoPanel extends Widget {


        public TransformedImageItem line;
        public TransformedImageItem characterIcon;
        public TransformedImageItem pointIcon;
        public RichText nameText;
        public String levelText;

        public SymbolDisplay valueText;

        public RoleSprite avatar;

        public InfoPanel(RankData data) {
            BaseStats fighter = data.opponent;
            // The avatar is built from the opponent's min, current and max values, the same three
            // values TrophySlot uses.
            this.avatar = new RoleSprite(fighter.getMinValue(), fighter.getCurrentValue(), fighter.getMaxValue());
            this.characterIcon = new TransformedImageItem(this.loadImage("eg_word_character.png", 7));
            this.pointIcon = new TransformedImageItem(this.loadImage("eg_word_point.png", 7));
            this.nameText = new RichText(UiHelper.font20Plain, fighter.name);
            this.nameText.baseColor = 0xffffff;
            // The level string is built once here, and paint draws it directly on the graphics
            // context rather than through a RichText.
            this.levelText = TextUtil.newBuilderFrom("Lv.").append(fighter.count).toString();

            this.valueText = new SymbolDisplay(String.valueOf(data.points));
            this.line = new TransformedImageItem(this.loadImage("line2.png", 5));
            this.setBounds(this.posX, this.posY, this.line.width3, 72, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {

            this.line.position(this.getMiddleX(), this.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
            this.line.paint(g);
            TextUtil.placeAtMiddleY(this.line, -6, this.characterIcon, this.line.getLeft() + 112, 40);
            this.characterIcon.paint(g);
            TextUtil.placeAtMiddleY(this.line, 6, this.pointIcon, this.line.getLeft() + 112, 24);
            this.pointIcon.paint(g);
            // The avatar is bottom-anchored on the divider's centre line, 160 pixels from its left
            // edge, so it stands above the line. The name and the points are then placed from the
            // avatar's edges.
            this.avatar.position(this.line.getLeft() + 160, this.line.getMiddleY(), Graphics.HCENTER | Graphics.BOTTOM);
            this.avatar.paint(g);

            this.nameText.position(this.avatar.getRight() + 24, this.characterIcon.getBottom(), Graphics.BOTTOM | Graphics.LEFT);
            this.nameText.paint(g);

            // valueText shows data.points, not a value taken from the opponent.
            this.valueText.position(this.avatar.getLeft() - 4, this.pointIcon.getBottom(), Graphics.BOTTOM | Graphics.LEFT);
            this.valueText.paint(g);
            g.setFont(UiHelper.font20Style2);
            g.setColor(0xffffff);
            g.drawString(this.levelText, this.line.getRight() - 72, this.nameText.getBottom(), Graphics.BOTTOM | Graphics.LEFT);
            // Restores the shared default font, so later drawing is not left in this panel's font.
            g.setFont(GameCanvas.font);
        }

        @Override
        public void onLoaded() {
            if (this.avatar != null) {
                this.avatar.onLoaded();
            }
        }
    }

    public class RewardPanel extends Widget {

        public TransformedImageItem background;
        public SymbolDisplay amountText;
        public GameImage rewardLabel;
        public GameImage currencyIcon;

        public RewardPanel(RankData data) {
            this.background = new TransformedImageItem(this.loadImage("strip11.png", 5));
            this.rewardLabel = this.loadImage("word_reward.png", 7);
            // Money takes precedence: if both money and gems are positive, only money is shown.
            // E.g. money 0 and gems 50 shows the gem icon and 50, and if neither is positive the
            // money icon is shown with 0.
            if (data.money > 0) {
                this.currencyIcon = this.loadImage("icon_money.png", 6);
                this.amountText = new SymbolDisplay(String.valueOf(data.money));
            } else if (data.gems > 0) {
                this.currencyIcon = this.loadImage("icon_gem.png", 6);
                this.amountText = new SymbolDisplay(String.valueOf(data.gems));
            } else {
                this.currencyIcon = this.loadImage("icon_money.png", 6);
                this.amountText = new SymbolDisplay("0", 0, 0, Graphics.LEFT | Graphics.TOP);
            }
            // The extra 26 pixels leave 13 above the centred background, where paint hangs the
            // reward label, and 13 below it.
            this.setBounds(this.posX, this.posY, this.background.width3
                    , this.background.height3 + 26, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.background.position(this.getMiddleX(), this.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
            this.background.paint(g);
            g.drawImageAnchored(this.rewardLabel, this.background.getLeft() + 72, this.background.getTop(), Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImageAnchored(this.currencyIcon, this.background.getLeft() + 80, this.background.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
            this.amountText.position(this.getRight() - 72, this.background.getMiddleY(), Graphics.RIGHT | Graphics.VCENTER);
            this.amountText.paint(g);
        }

        @Override
        public void onLoaded() {
            if (this.background != null) {
                this.background.onLoaded();
            }


            if (this.amountText != null) {
                this.amountText.onLoaded();
            }

        }
    }
}
