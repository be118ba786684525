/*
 * Shows a modal menu of four feature entries laid out as a grid, six to a row, inside a panel
 * centred on the screen. The outer screen routes pointer events to the pager, which holds a close
 * button, a header bar with two images, and the grid widget that paints the entries and handles
 * taps. A tap counts only when an entry is pressed and then released inside its bounds. The menu
 * then removes itself before running the entry's action, so any screen the entry pushes replaces
 * it.
 */
package app.ui.menu.panel;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.ui.menu2.EverydayActivityItem;
import app.ui.menu2.FusionTableItem;
import app.ui.menu2.MercenaryItem;
import app.ui.menu2.RewardItem;
import app.util.TextUtil;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.widget.BattleSkillView;

import java.util.Vector;

public class ItemMenuPanel extends Screen2 {
    public Vector items;
    public ItemPageView pager;

    public ItemMenuPanel() {
        this.items = new Vector();
        this.items.add(new EverydayActivityItem());
        this.items.add(new RewardItem());
        this.items.add(new MercenaryItem());
        this.items.add(new FusionTableItem());
        // six items per row, rounded up
        int rows = this.items.size() % 6 == 0 ? this.items.size() / 6 : this.items.size() / 6 + 1;
        // With four entries, 4 % 6 is 4, so rows is 4 / 6 + 1 = 1.
        this.pager = new ItemPageView(rows);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        this.pager.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Only presses inside the pager are passed on, while releases and drags are always
        // forwarded, so a release outside still resets the grid's pressed flags.
        if (!this.pager.contains(x, y)) {
            return;
        }
        this.pager.pointerPressed(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.pager.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.pager.pointerDragged(x, y);
    }

    public class ItemPageView extends ItemPanel {

        public ItemPageView(int rows) {
            // Centred at half the screen size; the third argument grows by 144 per row, so one row
            // gives 80 + 144 = 224.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, (80 + rows * 144), 3);
            this.addButton(new ItemMenuCloseButton());
            this.sideButton = new ItemMenuBar();
            // The grid takes the pager's inner size less 80 across and 104 down.
            this.footerWidget = new ItemGridPanel(this.width3 - 80, this.height3 - 104);
        }

        public class ItemMenuCloseButton extends FrameButton {

            public ItemMenuCloseButton() {
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(ItemMenuPanel.this);
            }
        }

        public class ItemMenuBar extends Widget {

            public TransformedImageItem actionButton;

            public TransformedImageItem mapButton;

            public ItemMenuBar() {
                // Fixed at 240 by 40; its own position and anchor are passed back unchanged.
                this.setBounds(this.posX, this.posY, 240, 40, this.anchor);
                this.actionButton = new TransformedImageItem(loadImage("menu_icon_action_big.png", 24));
                this.mapButton = new TransformedImageItem(loadImage("map_word_menubar_1.png", 24));
            }

            @Override
            public void paint(BitmapGraphics g) {
                this.actionButton.position(this.getLeft(), this.getMiddleY(), 6);
                this.actionButton.paint(g);
                // The map image starts 16 pixels right of the action image and shares its vertical
                // middle.
                this.mapButton.position(this.actionButton.getRight() + 16, this.actionButton.getMiddleY(), 6);
                this.mapButton.paint(g);
            }
        }

        public class ItemGridPanel extends Widget {

            public ItemGridPanel(int maxWidth, int maxHeight) {
                this.setBounds(this.posX, this.posY, maxWidth, maxHeight, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics g) {
                for (int index = 0; index < ItemMenuPanel.this.items.size(); ++index) {
                    BattleSkillView item = (BattleSkillView) ItemMenuPanel.this.items.elementAt(index);
                    int x = TextUtil.cyclicOffset(index, 6, 96, this.getLeft());
                    int y = this.getTop();
                    // The row is index / 6, each row 144 pixels tall: entry 7 would land in row 1,
                    // 144 pixels below the top.
                    item.position(x, index / 6 * 144 + y, 20);
                    item.paint(g);
                }
            }

            @Override
            public void pointerPressed(int x, int y) {
                int count = ItemMenuPanel.this.items.size();
                for (int index = 0; index < count; ++index) {
                    BattleSkillView item = (BattleSkillView) ItemMenuPanel.this.items.elementAt(index);
                    if (!item.contains(x, y)) {
                        continue;
                    }
                    // Only the first entry under the point is marked; overlapping entries after it
                    // stay unpressed.
                    item.pressed = true;
                    return;
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                int count = ItemMenuPanel.this.items.size();
                for (int index = 0; index < count; ++index) {
                    BattleSkillView item = (BattleSkillView) ItemMenuPanel.this.items.elementAt(index);
                    if (item.pressed && item.contains(x, y)) {
                        // The menu is removed before the action so that a screen pushed by the
                        // action takes its place. Entries checked before the match are cleared,
                        // and with no match every flag is cleared.
                        ScreenManager.removeScreen(ItemMenuPanel.this);
                        item.action();
                        return;
                    }
                    item.pressed = false;
                }
            }
        }

    }

}
