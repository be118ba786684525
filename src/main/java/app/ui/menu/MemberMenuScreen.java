/*
 * Builds the member function menu: a list of BattleSkillView buttons chosen from the player's
 * data, laid out six per row inside an ItemPanel with a title and a close button. ItemListView
 * paints, hit-tests and fires the entries of the items Vector in the same index order. Choosing an
 * entry removes this menu before running the entry's action, so whatever that action pushes takes
 * the menu's place.
 */
package app.ui.menu;

import battle2.BattleScene;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataOutput;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.util.TextUtil;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.Widget;
import ui.widget.BattleSkillView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MemberMenuScreen extends Screen2 {

    /**
     * Insertion order is display order: check-in, shop, bank.
     */
    public Vector items = new Vector();
    public ItemPanelList itemPanel;

    public MemberMenuScreen() {
        byte level = BattleScene.gameData.reportBuffer.level;
        // Check-in is offered unless level is 1 or below or exactly 99: a level of 5 adds it,
        // while 1 or 99 does not.
        if (!(level <= 1 || level == 99)) {
            this.items.add(new CheckInButton());
        }
        if (BattleScene.gameData.reportBuffer.isActive()) {
            this.items.add(new ShopButton());
        }
        // The bank is always added, so the list is never empty.
        this.items.add(new BankButton());
        // Rows are the item count divided by 6, rounded up: 3 items give 1 row and 7 give 2.
        this.itemPanel = new ItemPanelList(this.items.size() % 6 == 0 ? this.items.size() / 6 : (this.items.size() / 6) + 1);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(bos);
            dos.writeByte(1);
            // The request is sent once, when the menu is built. Any exception while writing or
            // sending is only printed, and the menu still opens.
            dos.writeShort(22);
            try {
                GameMain.engineBridge.sendPacket((byte) -52, bos.toByteArray());
                bos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        this.itemPanel.paint(g);
    }

    public void onPointerPressed(int x, int y) {
        if (this.itemPanel.contains(x, y)) {
            this.itemPanel.pointerPressed(x, y);
        }
    }

    public void onPointerReleased(int x, int y) {
        this.itemPanel.pointerReleased(x, y);
    }

    public void onPointerDragged(int x, int y) {
        this.itemPanel.pointerDragged(x, y);
    }

    public class ItemPanelList extends ItemPanel {

        public ItemPanelList(int rows) {
            // Panel height grows by 144 per row, plus 80; the list area is 80 narrower and 104
            // shorter than the panel.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, (rows * 144) + 80, 3);
            setEventConnect(new CloseAction());
            this.sideButton = new TitleView();
            this.footerWidget = new ItemListView(this.width3 - 80, this.height3 - 104);
        }

        public class CloseAction extends FrameButton {

            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(MemberMenuScreen.this);
            }

            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }
        }

        public class TitleView extends Widget {
            public RichText titleLabel = new RichText(UiHelper.font28Style3, " ● 会员功能列表");

            public TitleView() {
                this.titleLabel.baseColor = 16777215;
                setBounds(this.posX, this.posY, this.titleLabel.width3, this.titleLabel.height3, this.anchor);
            }

            public void paint(BitmapGraphics g) {
                this.titleLabel.position(getLeft(), getMiddleY(), 6);
                this.titleLabel.paint(g);
            }
        }

        public class ItemListView extends Widget {
            public ItemListView(int w, int h) {
                setBounds(this.posX, this.posY, w, h, this.anchor);
            }

            public void paint(BitmapGraphics g) {
                for (int i = 0; i < MemberMenuScreen.this.items.size(); i++) {
                    BattleSkillView item = (BattleSkillView) MemberMenuScreen.this.items.elementAt(i);
                    // The row is i / 6 and each row sits 144 pixels below the previous one, so
                    // item 7 lands on the second row at top + 144; the x offset comes from
                    // TextUtil.cyclicOffset with 6 and 96.
                    item.position(TextUtil.cyclicOffset(i, 6, 96, getLeft()), (i / 6 * 144) + getTop(), 20);
                    item.paint(g);
                }
            }

            public void pointerPressed(int x, int y) {
                int l = MemberMenuScreen.this.items.size();
                for (int i = 0; i < l; i++) {
                    BattleSkillView item = (BattleSkillView) MemberMenuScreen.this.items.elementAt(i);
                    // Only the first item under the pointer is marked pressed.
                    if (item.contains(x, y)) {
                        item.pressed = true;
                        return;
                    }
                }
            }

            public void pointerReleased(int x, int y) {
                int l = MemberMenuScreen.this.items.size();
                for (int i = 0; i < l; i++) {
                    BattleSkillView item = (BattleSkillView) MemberMenuScreen.this.items.elementAt(i);
                    // Items that are not pressed or no longer under the pointer are cleared. The
                    // first pressed item under the pointer closes the menu and runs its action,
                    // and later items are not visited.
                    if (!item.pressed || !item.contains(x, y)) {
                        item.pressed = false;
                    } else {
                        ScreenManager.removeScreen(MemberMenuScreen.this);
                        item.action();
                        return;
                    }
                }
            }
        }
    }
}
