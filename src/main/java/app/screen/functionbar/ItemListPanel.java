/*
 * Shows a titled grid of item slots, six per row, for a list of units, with a divider image below,
 * and opens an item-info screen when a slot is tapped. The constructor builds one PropSlot per
 * unit and sizes the panel from the row count, and paint recomputes every position from the
 * current bounds on each call. Taps take two steps: pointerPressed marks the first slot hit, and
 * pointerReleased opens info only if the release lands on a marked slot, then clears every flag.
 */
package app.screen.functionbar;

import game.unit.Unit;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoPlace;
import game.ui.RichText;
import game.ui.UiHelper;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import common.util.layout.grid.GridMath;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.ScreenManager;

import java.util.Vector;

public class ItemListPanel extends Widget {

    public ItemListPanel(String name, Vector<Unit> items, int width) {
        this.title = new RichText(UiHelper.font20Plain, " · " + name + "：");
        this.title.effectMode = 3;
        this.title.baseColor = 0x6666CC;
        this.title.textColor = 0xFFFFFF;

        this.items = new PropSlot[items.size()];
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = new PropSlot();
            PropView view = new PropView(items.elementAt(i));
            view.setValue(false);
            this.items[i].propView = view;
        }
        this.footer = new TransformedImageItem(loadImage("line2.png", 5));

        // six props per row, 80px per row
        int height = this.title.height3 + 8;
        // Example: 13 items gives 13 / 6 = 2 rows with a remainder, so 3 * 80 = 240 is added,
        // while 6 or fewer items (including none) get a flat 72.
        if (this.items.length > 6) {
            height += this.items.length % 6 == 0 ? this.items.length / 6 * 80 : (this.items.length / 6 + 1) * 80;
        } else {
            height += 72;
        }
        // Keeps the inherited position and anchor; only the size is set here.
        setBounds(posX, posY, width, height, anchor);
    }

    public RichText title;
    public PropSlot[] items;
    public TransformedImageItem footer;

    @Override
    public void paint(BitmapGraphics g) {
        this.title.position(getLeft(), getTop(), 20);
        this.title.paint(g);

        for (int i = 0; i < this.items.length; ++i) {
            // The 80px step between rows matches the row height used in the constructor, so the
            // last row fits inside the bounds.
            this.items[i].position(GridMath.cellX(i, 6, 70, getLeft() + 8), this.title.getBottom() + 8 + i / 6 * 80, 20);
            this.items[i].paint(g);
        }
        this.footer.position(getMiddleX(), getBottom(), 3);
        this.footer.paint(g);
    }

    @Override
    public void pointerPressed(int x, int y) {
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].contains(x, y)) {
                this.items[i].pressed = true;
                // Stopping at the first hit means overlapping slots only ever mark the earliest
                // one.
                break;
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        for (int i = 0; i < this.items.length; ++i) {
            // A press that slides off its slot before release opens nothing.
            if (this.items[i].pressed && this.items[i].contains(x, y)) {
                Unit prop = this.items[i].getProp();
                ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoPlace(prop.mode, prop.cost)));
            }
            // Cleared on every slot, hit or not, so a stale press cannot fire on a later release.
            this.items[i].pressed = false;
        }
    }
}
