/*
 * Shows one prop in a grid cell: a shell background with the prop's portrait, shadow, level
 * number, quality frame, and optional count, rank text, lock icon, effect badge and selection
 * checkbox. The constructor sizes the cell from its shell; bindProp then builds the parts that
 * depend on the prop, and each part stays null when its condition fails, which paint checks before
 * drawing it. The PropShellConnect methods add or remove the checkbox and report its state, while
 * push and select drive the pressed look and the checkbox mark.
 */
package ui.prop;

import HD.connect.PropShellConnect;

import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.loading.GameMain;
import app.resources.ResourceHelper;
import app.ui.widget.HitArea;
import app.ui.widget.PropBlock;
import app.util.TextUtil;
import game.effect.ReincarnationLightEffect;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.GameCanvas;
import ui.frame.TransformedImageItem;
import ui.level.Level5Item;
import ui.pager.SelectableItem;
import ui.widget.PortraitView;
import ui.widget.QualityFrame;

public class PropCell extends SelectableItem implements PropShellConnect {
    public QualityFrame stateIcon;
    public Level5Item numberLabel;
    public ReincarnationLightEffect badge;
    public PortraitView propIcon;
    public TransformedImageItem shadow;
    public TransformedImageItem frame;
    public SymbolDisplay countLabel;
    public RichText countText;
    public HitArea choice;
    public Unit prop;
    public TransformedImageItem lockIcon;
    public PropBlock shell = new PropBlock();
    
    public PropCell() {
        this.shadow = new TransformedImageItem(loadImage("prop_shadow.png", 5));
        // Cell size comes from the shell alone, so it is fixed before any prop is bound.
        setBounds(this.posX, this.posY, this.shell.width3, this.shell.height3, this.anchor);
    }

    public void bindProp(Unit prop) {
        this.prop = prop;
        this.frame = new TransformedImageItem(loadImage("rect10.png", 5));
        this.propIcon = new PortraitView(prop);
        // Mode 7 props never get a count badge; others get one only for xpValue above 1, so a
        // single item shows no count.
        if (prop.mode != 7) {
            int capacity = prop.xpValue;
            if (capacity > 1) {
                this.countLabel = new SymbolDisplay(String.valueOf(capacity));
            }
        }
        this.numberLabel = new Level5Item();
        // Only mode 7 UnitData with rank above 0 gets the bracketed rank text.
        if (prop.mode == 7 && (prop instanceof UnitData)) {
            UnitData data = (UnitData) prop;
            if (data.rank > 0) {
                this.countText = new RichText(UiHelper.font16Plain, TextUtil.appendIntString(TextUtil.newBuilderFrom("["), data.rank, "]"));
                this.countText.baseColor = 13421772;
            }
        }
        this.numberLabel.setValue(String.valueOf(prop.maxLevel));
        this.stateIcon = new QualityFrame(prop);
        if (prop.isActive()) {
            this.lockIcon = new TransformedImageItem(loadImage("lock.png", 5));
        }
        if (ResourceHelper.isSpecialItem(prop)) {
            this.badge = new ReincarnationLightEffect(4);
        }
    }

    @Override // HD.connect.PropShellConnect
    public void choiceInit() {
        this.choice = new HitArea();
    }

    @Override // HD.connect.PropShellConnect
    public void choiceClear() {
        this.choice = null;
    }

    @Override // HD.connect.PropShellConnect
    public Unit getProp() {
        return this.prop;
    }

    @Override // HD.connect.PropShellConnect
    public boolean hasSelected() {
        // Without a checkbox the cell counts as unselected.
        if (this.choice != null) {
            return this.choice.checked;
        }
        return false;
    }

    @Override // ui.pager.SelectableItem, ui.frame.Widget
    public void paint(BitmapGraphics g) {
        // A pressed cell draws one pixel right and down; the other parts follow because they are
        // placed from the shell.
        if (this.pressed) {
            this.shell.position(getMiddleX() + 1, getMiddleY() + 1, 3);
        } else {
            this.shell.position(getMiddleX(), getMiddleY(), 3);
        }
        this.shell.paint(g);
        // Portrait-related parts draw only after bindProp; an unbound cell shows just the shell
        // and any checkbox.
        if (this.propIcon != null) {
            this.shadow.position(this.shell.getMiddleX(), this.shell.getMiddleY() + 22, 3);
            this.shadow.paint(g);
            this.propIcon.position(this.shell.getMiddleX(), this.shell.getMiddleY() + 8, 3);
            this.propIcon.paint(g);
            if (this.badge != null) {
                this.badge.position(this.shell.getMiddleX(), this.shell.getBottom(), 33);
                this.badge.paint(g);
            }
            // The count badge sits at the portrait's bottom-right corner with the number centred
            // in it.
            if (this.countLabel != null && this.frame != null) {
                this.frame.position(this.propIcon.getRight(), this.propIcon.getBottom(), 40);
                this.frame.paint(g);
                this.countLabel.position(this.frame.getMiddleX(), this.frame.getMiddleY(), 3);
                this.countLabel.paint(g);
            }
            if (this.numberLabel != null) {
                this.numberLabel.position(this.shell.getLeft() + 8, this.shell.getTop() + 6, 20);
                this.numberLabel.paint(g);
            }
        }
        if (this.stateIcon != null) {
            this.stateIcon.position(this.shell.getMiddleX(), this.shell.getBottom() - 4, 33);
            this.stateIcon.paint(g);
        }
        // With a checkbox at the top-right the rank text moves below it; otherwise it takes that
        // corner itself.
        if (this.choice != null) {
            this.choice.position(this.shell.getRight() - 2, this.shell.getTop() + 2, 24);
            this.choice.paint(g);
            if (this.countText != null) {
                this.countText.position(this.choice.getRight(), this.choice.getBottom() + 2, 24);
                this.countText.paint(g);
            }
        } else if (this.countText != null) {
            this.countText.position(this.shell.getRight() - 8, this.shell.getTop() + 6, 24);
            this.countText.paint(g);
        }
        if (this.lockIcon != null) {
            this.lockIcon.position(this.shell.getLeft() + 8, this.shell.getTop() + 24, 20);
            this.lockIcon.paint(g);
        }
        // When GameMain flag 0 is set, mode, cost and unitId are printed over the cell's top-left
        // corner, and the canvas font is restored afterwards.
        if (this.prop != null && GameMain.isFlagSet(0)) {
            g.setColor(65280);
            g.setFont(UiHelper.font14Plain);
            g.drawString("T:" + (int) this.prop.mode, getLeft(), getTop(), 20);
            g.drawString("I:" + this.prop.cost, getLeft(), getTop() + 16, 20);
            g.drawString("V:" + this.prop.unitId, getLeft(), getTop() + 32, 20);
            g.setFont(GameCanvas.font);
        }
    }

    @Override // ui.pager.SelectableItem
    public void push(boolean value) {
        this.pressed = value;
        if (this.stateIcon != null) {
            // While pressed the rarity icon takes a fixed highlight colour; release restores the
            // colour held in rarity.
            this.stateIcon.rarityIcon.baseColor = value ? 16763955 : this.stateIcon.rarity;
        }
    }

    @Override // ui.pager.SelectableItem
    public void select(boolean value) {
        // Without a checkbox the selection is not recorded, and hasSelected stays false.
        if (this.choice != null) {
            this.choice.checked = value;
        }
    }
}
