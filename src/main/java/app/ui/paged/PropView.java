/*
 * Renders one prop as a 64 by 64 tile: its icon, a level or stack-count header, a star row or
 * crown chosen from ResourceHelper.clampToSix of rank2, an optional lock, and either a rank plate
 * for UnitData or a name line for other units. The constructor picks images and text from the prop
 * once. setLocked and setValue swap the lock and the name afterwards, and paint reads those fields
 * in a fixed back-to-front order. The selection hooks do nothing, so this view never reports
 * itself as selected.
 */
package app.ui.paged;

import HD.connect.PropShellConnect;
import app.digits.SymbolDisplay;
import app.digits.XDigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.GameCanvas;
import game.effect.ColorCycler;
import game.effect.ReincarnationLightEffect;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.Unit;
import game.unit.UnitData;
import ui.frame.TransformedImageItem;
import ui.pager.SelectableItem;
import ui.widget.PropIcon;

public class PropView extends SelectableItem implements PropShellConnect {
    public RichText levelText;
    public RichText valueText;
    public boolean showStars = true;
    public boolean showCount = true;
    public PropIcon iconView;
    public TransformedImageItem checker;
    public ColorCycler levelBar;
    public GameImage starImage;
    public GameImage titleShadow;
    public TransformedImageItem levelBackground;
    public Unit prop;
    public SymbolDisplay levelLabel;
    public XDigitDisplay label;
    public ReincarnationLightEffect badge;

    /**
     * Each call with true loads a new lock image; false removes it, so paint skips the lock.
     */
    public void setLocked(boolean lock) {
        if (lock) {
            this.checker = new TransformedImageItem(loadImage("lock.png",5));
        } else {
            this.checker = null;
        }
    }

    public void setValue(boolean value) {
        if (this.prop == null) {
            return;
        }
        // Names with a display width under 10 use font14Plain and longer ones font12Plain. The
        // colour comes from the prop's quality, though special items have it overwritten in paint.
        if (value) {
            if (UiTextUtil.countDisplayWidth(this.prop.name) < 10) {
                this.valueText = new RichText(UiHelper.font14Plain, this.prop.name);
            } else {
                this.valueText = new RichText(UiHelper.font12Plain, this.prop.name);
            }
            this.valueText.baseColor = ResourceHelper.getColorByQuality(this.prop.mode, this.prop.rank2);
        } else {
            this.valueText = null;
        }
    }

    @Override // HD.connect.PropShellConnect
    public Unit getProp() {
        return this.prop;
    }

    public PropView(Unit prop) {
        this.prop = prop;
        this.label = new XDigitDisplay("", 0, 0, 20);
        this.iconView = new PropIcon(prop);
        // Reading rank2 here means prop must not be null. The star image doubles as the crown:
        // when the clamped rank reaches 6, paint draws this single image instead of a row.
        if (ResourceHelper.clampToSix(this.prop.rank2) < 6) {
            this.starImage = loadImage("star.png", 5);
        } else {
            this.starImage = loadImage("icon_imperialcrown.png", 6);
        }
        this.titleShadow = loadImage("title_shadow.png", 5);
        if (this.prop.isActive()) {
            this.checker = new TransformedImageItem(loadImage("lock.png",5));
        }
        this.levelBar = new ColorCycler();
        if (this.prop instanceof UnitData) {
            UnitData unitData = (UnitData) this.prop;
            if (unitData.rank > 0) {
                this.levelBackground = new TransformedImageItem(loadImage("rect10.png", 5));
                this.levelLabel = new SymbolDisplay(String.valueOf(unitData.rank));
            }
            // Only UnitData props get the level text, so for them the top header is always drawn,
            // while a name set by setValue is never drawn.
            this.levelText = new RichText(UiHelper.font14Plain, TextUtil.newBuilderFrom("lv.").append(unitData.team).toString());
            this.levelText.baseColor = 16777215;
            if (ResourceHelper.isSpecialItem(unitData)) {
                this.badge = new ReincarnationLightEffect(4);
            }
        }
        setBounds(this.posX, this.posY, 64, 64, this.anchor);
    }

    @Override
    public void choiceClear() {
    }

    @Override
    public void choiceInit() {
    }

    @Override
    public boolean hasSelected() {
        return false;
    }

    @Override
    public void select(boolean value) {
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.iconView.position(getMiddleX(), getMiddleY(), 3);
        this.iconView.paint(g);
        if (this.prop instanceof UnitData) {
            if (this.levelText != null) {
                g.drawImageAnchored(this.titleShadow, getLeft() + 1, getTop() + 4, 20);
                this.levelText.position(getRight() - 4, getTop() + 6, 24);
                this.levelText.paint(g);
            }
        } else if (this.showCount && this.prop.xpValue > 1) {
            if (this.valueText != null) {
                GameCanvas.flipper.drawImage(g, this.titleShadow, getRight() - this.titleShadow.width, getTop() + 4, 1);
                this.label.setTextAt(TextUtil.newBuilderFrom("x").append(this.prop.xpValue).toString(), getRight() - 4, getTop() + 6, 24);
            } else {
                GameCanvas.flipper.drawImage(g, this.titleShadow, getRight() - this.titleShadow.width, (getBottom() - this.titleShadow.height) - 2, 1);
                this.label.setTextAt(TextUtil.newBuilderFrom("x").append(this.prop.xpValue).toString(), getRight() - 4, getBottom() - 6, 40);
            }
            this.label.paint(g);
        }
        int level = ResourceHelper.clampToSix(this.prop.rank2);
        if (this.showStars && level > 0) {
            if (level < 6) {
                // For clamped level 3 the stars sit at left + 3, left + 3 + w and left + 3 + 2w,
                // where w is the star width.
                for (int i = 0; i < level; i++) {
                    int left = getLeft() + 3;
                    g.drawImageAnchored(this.starImage, this.starImage.width * i + left, getTop() + 10, 6);
                }
            } else {
                g.drawImageAnchored(this.starImage, getLeft() + 3, getTop() + 10, 6);
            }
        }
        TransformedImageItem transformedImageItem3 = this.checker;
        if (transformedImageItem3 != null) {
            // When a star row exists, the lock drops 20 pixels lower, to top + 24 instead of top +
            // 4.
            if (level > 0) {
                transformedImageItem3.position(getLeft() + 4, getTop() + 24, 20);
            } else {
                transformedImageItem3.position(getLeft() + 4, getTop() + 4, 20);
            }
            this.checker.paint(g);
        }
        if (this.prop instanceof UnitData) {
            SymbolDisplay symbolDisplay = this.levelLabel;
            if (symbolDisplay != null) {
                TransformedImageItem transformedImageItem4 = this.levelBackground;
                // levelBackground and levelLabel are created together, only when rank is above 0.
                if (transformedImageItem4 != null) {
                    transformedImageItem4.position(getRight() - 2, getBottom() - 4, 40);
                    this.levelBackground.paint(g);
                    symbolDisplay.position(this.levelBackground.getMiddleX(), this.levelBackground.getMiddleY(), 3);
                    symbolDisplay.paint(g);
                }
            }
        } else if (this.valueText != null) {
            // Special items cycle the name colour through levelBar on every paint, replacing the
            // quality colour set by setValue.
            if (ResourceHelper.isSpecialItem(this.prop)) {
                this.valueText.baseColor = this.levelBar.nextColor();
            }
            this.valueText.position(getMiddleX(), getBottom(), 33);
            this.valueText.paint(g);
        }
        ReincarnationLightEffect effect = this.badge;
        // The badge, built only for special UnitData, is drawn last, 8 pixels above the centre.
        if (effect != null) {
            effect.position(getMiddleX(), getMiddleY() - 8, 3);
            this.badge.paint(g);
        }
    }
}
