/*
 * Draws one exchange cargo entry as a framed row: the item icon in a slot, its name, and below it
 * a price label or a fixed text, all built once in the constructor from the ExchangeItemInfo. When
 * the cargo has no image only the frame is built and drawn. Touching the slot asks the listener to
 * check the item through checkProp, while touching elsewhere on the row passes the whole cargo to
 * the listener's action; a release counts only where the press started.
 */
package exchange.ui;

import HD.screen.exchange.inferface.ExchangeCargoEventConnect;

import app.graphics.BitmapGraphics;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import exchange.data.ExchangeItemInfo;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;
import ui.widget.GemLabel;
import ui.widget.MoneyLabel;

public class CargoItem extends SelectableItem {
    public ExchangeItemInfo cargo;
    public ExchangeCargoEventConnect listener;
    public TransformedImageItem frame;
    public PropSlot propView;
    public Widget detail;
    public RichText priceText;
    public ShapeWidget selectFrame;

    public CargoItem(ExchangeItemInfo cargo, int width) {
        this.cargo = cargo;
        this.frame = new TransformedImageItem(new TiledBox(ImageCache.acquireImage("rect3.png", 5), width, 88).image);
        // All child widgets exist only when cargo.image is set; paint and the pointer methods test
        // the same condition or propView for null.
        if (cargo.image != null) {
            this.propView = new PropSlot();
            PropView view = new PropView(cargo.image);
            view.setValue(false);
            view.setLocked(false);
            view.showCount = false;
            this.propView.propView = view;
            this.priceText = new RichText(UiHelper.font18Style1, cargo.image.name);
            this.priceText.baseColor = 16777215;
            this.selectFrame = new ShapeWidget(144, 24, 1287700672);
            this.selectFrame.shape = 1;
            this.selectFrame.cornerX = 20;
            this.selectFrame.cornerY = 20;
            Unit prop = cargo.image;
            // A positive xpValue selects a price label whose kind comes from colorG (0 money, 1
            // gem) and whose amount is posX; other colorG values leave detail null, which paint
            // skips. Otherwise a fixed text stands in for the price.
            if (prop.xpValue > 0) {
                switch (prop.colorG) {
                    case 0:
                        this.detail = new MoneyLabel(prop.posX);
                        break;
                    case 1:
                        this.detail = new GemLabel(prop.posX);
                        break;
                }
            } else {
                RichText text = new RichText(UiHelper.font18Style3, "暂无出售");
                text.baseColor = 16777165;
                this.detail = text;
            }
        }
        setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);
    }

    @Override // ui.pager.SelectableItem, ui.frame.Widget
    public void paint(BitmapGraphics g) {
        if (this.pressed) {
            this.frame.position(getLeft() + 1, getTop() + 1, 20);
        } else {
            this.frame.position(getLeft(), getTop(), 20);
        }
        this.frame.paint(g);
        if (this.cargo.image != null) {
            this.propView.position(this.frame.getLeft() + 44, this.frame.getMiddleY() - 3, 3);
            this.propView.paint(g);
            // The name is centred in the frame space right of the slot; e.g. slot right 100 and
            // frame right 300 put it at x 200.
            this.priceText.position(this.propView.getRight() + ((this.frame.getRight() - this.propView.getRight()) / 2), this.frame.getMiddleY() - 7, 33);
            this.priceText.paint(g);
            this.selectFrame.position(this.priceText.getMiddleX(), this.frame.getMiddleY() + 1, 17);
            this.selectFrame.paint(g);
            if (this.detail != null) {
                this.detail.position(this.selectFrame.getMiddleX(), this.selectFrame.getMiddleY(), 3);
                this.detail.paint(g);
            }
        }
    }

    @Override // ui.frame.Widget
    public void pointerPressed(int pointerX, int pointerY) {
        // The slot takes priority over the row, so a press on the icon never marks the row itself.
        if (this.propView != null && this.propView.contains(pointerX, pointerY)) {
            this.propView.pressed = true;
        } else if (contains(pointerX, pointerY)) {
            this.pressed = true;
        }
    }

    @Override // ui.frame.Widget
    public void pointerReleased(int pointerX, int pointerY) {
        // A press on the slot released elsewhere does nothing, since the row's own flag was never
        // set.
        if (this.propView != null && this.propView.pressed && this.propView.contains(pointerX, pointerY)) {
            if (this.listener != null && this.cargo.image != null) {
                this.listener.checkProp(this.cargo.image);
            }
        } else if (this.pressed && contains(pointerX, pointerY) && this.listener != null) {
            this.listener.action(this.cargo);
        }
        // Both flags are cleared after every release.
        if (this.propView != null) {
            this.propView.pressed = false;
        }
        this.pressed = false;
    }
}
