/*
 * Pick-one-item dialog that shows the given units as a grid of cells under a title, with Close and
 * Confirm buttons, drawn through ScaledCanvas at scale 1.0. A tap checks a cell, and a second tap
 * on the checked cell opens an ItemInfoScreen for it. Confirm hands the checked cell's prop to
 * listener.confirmEvent and then removes the dialog. Close removes the dialog and calls
 * listener.exitEvent. ItemList.checkedCell reads the single checked cell back, and every cell
 * shares one selection mark.
 */
package app.character.ui;

import HD.connect.PropShellConnect;
import HD.screen.connect.MiniPackEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.sprite2.ProgressBar;
import game.effect.RectFlashEffect;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.ScreenManager;
import ui.frame.GridScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.prop.PropCell;

import java.util.Enumeration;
import java.util.Vector;

public class MiniPackDialog extends ScaledCanvas {
    /**
     * Optional; while it is null, Close still removes the dialog but Confirm does nothing.
     */
    public MiniPackEventConnect listener;
    /**
     * Kept so ConfirmButton can reach the cell grid through emptyView.list.
     */
    public ItemGrid content2;

    public MiniPackDialog(String title, Vector<Unit> items) {
        // initScale must run before setContent, which reads scaleX and scaleY to center the
        // bitmap.
        this.initScale();
        new RectFlashEffect(88, 120);
        ItemGrid grid = new ItemGrid(title, items);
        this.setContent(this.content2 = grid);
    }

    @Override
    public float getScaleX() {
        return 1.0F;
    }

    @Override
    public float getScaleY() {
        return 1.0F;
    }

    // Height of the item grid panel: 240 plus 120 for each row of six beyond the first.
    private static int gridHeight(int count) {
        // Worked values: 5 items give 240, 6 give 240, 7 give 360, 12 give 360 and 13 give 480,
        // which ItemGrid caps at 360.
        return count % 6 == 0 ? (count / 6 > 1 ? (count / 6 - 1) * 120 : 0) + 240 : count > 6 ? count / 6 * 120 + 240 : 240;
    }

    public class ItemGrid extends ItemPanel {
        public EmptyListView emptyView;

        public ItemGrid(String title, Vector<Unit> items) {
            // Large item counts do not grow the panel past 360 px; the grid scrolls inside it
            // instead.
            super(Math.min(360, gridHeight(items.size())));
            this.sideButton = new HeaderBar(title);
            EmptyListView view = new EmptyListView();
            this.emptyView = view;
            Enumeration elements = items.elements();

            while (elements.hasMoreElements()) {
                Unit prop = (Unit) elements.nextElement();
                // Every cell gets the same slotFrame instance as its selection mark, which is only
                // painted by the one checked cell.
                ItemCell cell = new ItemCell(prop, view.slotFrame);
                view.list.addChild(cell);
            }

            this.footerWidget = this.emptyView;
            // Each button is inserted at the current end of the panel's button list, so Close
            // comes before Confirm.
            super.insertItem(new MiniPackDialog.CloseButton(), itemList.buttons.size());
            super.insertItem(new ConfirmButton(), itemList.buttons.size());
        }

        /**
         * Cell for one unit: a PropCell plus a checked flag. The pressed state lives in propView,
         * while checked is the dialog's own selection, read and written by isSelected and
         * setSelected.
         */
        public class ItemCell extends SelectableItem implements PropShellConnect {
            public PropCell propView;
            public boolean checked;
            public RectFlashEffect selectionMark;

            public ItemCell(Unit prop, RectFlashEffect selectionMark) {
                this.selectionMark = selectionMark;
                PropCell cell = new PropCell();
                this.propView = cell;
                cell.bindProp(prop);
                // 96 px wide and 8 px taller than the prop view, keeping the inherited posX, posY
                // and anchor.
                this.setBounds(posX, posY, 96, this.propView.height3 + 8, anchor);
            }

            @Override
            public void choiceClear() {
            }

            @Override
            public void choiceInit() {
            }

            @Override
            public Unit getProp() {
                return this.propView.prop;
            }

            @Override
            public boolean hasSelected() {
                return false;
            }

            @Override
            public boolean ispush() {
                return this.propView.pressed;
            }

            @Override
            public void paint(BitmapGraphics g) {
                int centerX = this.getMiddleX();
                int centerY = this.getMiddleY();
                this.propView.position(centerX, centerY, 3);
                this.propView.paint(g);
                // While the cell is pressed, the mark shifts one pixel right and down.
                if (this.checked) {
                    if (this.propView.pressed) {
                        this.selectionMark.position(centerX + 1, centerY + 1, 3);
                    } else {
                        this.selectionMark.position(centerX, centerY, 3);
                    }

                    this.selectionMark.paint(g);
                }

            }

            @Override
            public void push(boolean pushed) {
                this.propView.push(pushed);
            }

            @Override
            public void select(boolean selected) {
            }

            @Override
            public void setSelected(boolean selected) {
                this.checked = selected;
            }

            @Override
            public boolean isSelected() {
                return this.checked;
            }
        }

        /**
         * Scrolling grid of ItemCells. selectedCell is the cell under the current press, and a
         * release inside it while it is still pressed counts as a tap.
         */
        public class ItemList extends GridScrollPanel {
            public ProgressBar scrollBar;
            public ItemCell selectedCell;

            /**
             * Returns the first checked cell in child order, or null if none is checked;
             * ConfirmButton calls it.
             */
            private ItemCell checkedCell() {
                int count = this.childCount();
                for (int index = 0; index < count; ++index) {
                    ItemCell cell = (ItemCell) this.getChild(index);
                    if (cell.checked) {
                        return cell;
                    }
                }
                return null;
            }

            public ItemList(int width, int height) {
                super(width, height);
                this.columnGap = 2;
                this.scrollBar = new ProgressBar(this.height3 - 24);
            }

            @Override
            public void pointerDragged(int x, int y) {
                super.pointerDragged(x, y);
                // Once a drag passes the threshold the pressed cell is released, so the later
                // pointerReleased finds it unpressed and does not treat the drag as a tap.
                if (this.isBeyondDragThreshold(y) && this.selectedCell != null) {
                    this.selectedCell.propView.push(false);
                }

                if (this.dragging) {
                    this.scrollBar.start();
                }

            }

            @Override
            public void paint(BitmapGraphics g) {
                super.paint(g);
                if (!this.isEmpty()) {
                    this.scrollBar.position(this.getRight(), this.getMiddleY(), 3);
                    // Skipped when the grid is empty, since the layout reads the first child's
                    // top.
                    this.scrollBar.layout(this.getTop(), this.getFirstChild().getTop(), this.getContentHeight(), this.height3, this.getScrollOffset());
                    this.scrollBar.paint(g);
                }

            }

            @Override
            public void pointerPressed(int x, int y) {
                // super runs first so the scroll panel sees every press; the cell handling below
                // applies only inside the grid.
                super.pointerPressed(x, y);
                if (this.contains(x, y)) {
                    ItemCell cell = (ItemCell) this.findChildAt(x, y);
                    // The previous cell is unpressed even if the press hits no cell; selectedCell
                    // then still points at it, unpressed, so its release does nothing.
                    if (this.selectedCell != null) {
                        this.selectedCell.propView.push(false);
                    }

                    if (cell != null) {
                        this.selectedCell = cell;
                        cell.propView.push(true);
                    }
                }

            }

            @Override
            public void pointerReleased(int x, int y) {
                super.pointerReleased(x, y);
                if (this.selectedCell != null) {
                    if (this.selectedCell.propView.pressed && this.selectedCell.contains(x, y)) {
                        SoundEffects.play((byte) 4, 1);
                        // A second tap on the checked cell opens its details; otherwise it becomes the checked one.
                        if (this.selectedCell.checked) {
                            Unit prop = this.selectedCell.propView.prop;
                            // Details are requested by the unit's levelValue.
                            ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(prop.levelValue)));
                        } else {
                            // Only one cell is checked at a time: every child up to childCount() is
                            // cleared before the selected one is set.
                            int count = this.childCount();

                            for (int index = 0; index < count; ++index) {
                                ItemCell cell = (ItemCell) this.getChild(index);
                                cell.checked = false;
                            }

                            this.selectedCell.checked = true;
                        }
                    }

                    // Always unpressed on release, whether or not the tap counted.
                    this.selectedCell.propView.push(false);
                }

            }
        }

        /**
         * Holds the grid and the shared selection mark, and shows a label instead of the grid when
         * the grid has no cells. It is 120 px shorter than the ItemGrid and reads the
         * ItemGrid.this sizes after the ItemPanel constructor has run.
         */
        public class EmptyListView extends Widget {
            public RectFlashEffect slotFrame;
            public ItemList list;
            public RichText emptyLabel;

            public EmptyListView() {
                this.setBounds(posX, posY, ItemGrid.this.width3, ItemGrid.this.height3 - 120, anchor);
                this.slotFrame = new RectFlashEffect(88, 120);
                // Grid width is the view's width less 48, but at most 588, and its height is the
                // full view height, for example 240 for a 360 px panel.
                this.list = new ItemList(Math.min(588, this.width3 - 48), this.height3);
                RichText label = new RichText(UiHelper.font14Plain, "\u6682\u65e0\u7b26\u5408\u6761\u4ef6\u7684\u7269\u54c1");
                label.baseColor = 12632256;
                this.emptyLabel = label;
            }

            @Override
            public void paint(BitmapGraphics g) {
                // The label replaces the list whenever isEmpty() reports true.
                if (this.list.isEmpty()) {
                    this.emptyLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.emptyLabel.paint(g);
                } else {
                    this.list.position(this.getMiddleX(), this.getTop(), 17);
                    this.list.paint(g);
                }

            }

            @Override
            public void pointerDragged(int x, int y) {
                this.list.pointerDragged(x, y);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Presses count only inside the grid, while drags and releases are always
                // forwarded, so a gesture that leaves the grid still ends there.
                if (this.list.contains(x, y)) {
                    this.list.pointerPressed(x, y);
                }

            }

            @Override
            public void pointerReleased(int x, int y) {
                this.list.pointerReleased(x, y);
            }
        }

        /**
         * Title header with a thumbtack icon at the left and the title against the right edge; the
         * computed width leaves 16 px between them.
         */
        public class HeaderBar extends Widget {
            public TransformedImageItem thumbtackIcon = new TransformedImageItem(loadImage("thumbtack.png", 6));
            public RichText titleLabel;

            public HeaderBar(String title) {
                RichText label = new RichText(UiHelper.font28Style3, title);
                this.titleLabel = label;
                this.titleLabel.baseColor = 0xffffff;
                this.setBounds(posX, posY, this.thumbtackIcon.width3 + 16 + label.width3, label.height3, anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.thumbtackIcon.position(this.getLeft(), this.getMiddleY() + 4, 36);
                this.thumbtackIcon.paint(g);
                this.titleLabel.position(this.getRight(), this.getMiddleY(), 10);
                this.titleLabel.paint(g);
            }
        }
    }

    public class CloseButton extends FrameButton {
        @Override
        public void action() {
            // The dialog is removed before the optional listener is told.
            ScreenManager.removeScreen(MiniPackDialog.this);
            if (MiniPackDialog.this.listener != null) {
                MiniPackDialog.this.listener.exitEvent();
            }

        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_close.png", 7);
        }
    }

    public class ConfirmButton extends FrameButton {
        @Override
        public void action() {
            // With no listener, Confirm neither reports nor closes.
            if (MiniPackDialog.this.listener != null) {
                ItemGrid.ItemCell cell = MiniPackDialog.this.content2.emptyView.list.checkedCell();
                // Needs a checked cell that holds a prop; otherwise a tip is shown and the dialog
                // stays open.
                if (cell == null || cell.propView.prop == null) {
                    TipManager.getInstance().showTip((GameImage) null, "\u8bf7\u5148\u9009\u62e9\u4e00\u6837\u7269\u54c1");
                    return;
                }

                // The listener gets the prop before the dialog is removed.
                MiniPackDialog.this.listener.confirmEvent(cell.propView.prop);
                ScreenManager.removeScreen(MiniPackDialog.this);
            }

        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_confirm.png", 7);
        }
    }
}
