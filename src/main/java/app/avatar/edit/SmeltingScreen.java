/*
 * Shows the player's items in a paged grid beside a detail area, and fetches details for a tapped
 * item. The constructor lays out the panel from the given bounds. An ItemLoader then registers an
 * ItemMerger reply and sends command 41. When that reply's onLoaded runs, buckets 0 and 1 are
 * concatenated and dealt into ItemGrid pages. finished turns true on the first paint after the
 * reply reports loaded, and the host polls it through finish() to remove its loading overlay.
 * Tapping a slot whose unit has mode 7 sends packet 75, and an ItemInfoReply fills the detail
 * area.
 */
package app.avatar.edit;

import HD.layout.LayoutEventConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.character.ui.DescribePanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.ui.paged.PropSlot;
import app.ui.widget.FaceListItem;
import game.effect2.TipManager;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import netPack.NetReply;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.ItemGrid;
import ui.pager.PagerView;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SmeltingScreen extends Widget implements Screen {
    public GameImage title;
    public ItemPanel itemPanel;
    public ItemLoader itemLoader;
    /**
     * Set true in paint once the item reply is loaded; nothing here resets it.
     */
    public boolean finished;

    @Override
    public boolean finish() {
        return finished;
    }

    public class ItemLoader {
        public Vector items;
        public ItemMerger merger;

        public ItemLoader() {
            super();
            this.merger = new ItemMerger();

            // The reply is registered before command 41 is sent, so a handler is already waiting
            // when the answer comes. If sending throws, the exception is only printed and nothing
            // retries.
            GameMain.engineBridge.registerReply(this.merger);
            try {
                GameMain.engineBridge.sendCommand((byte) 41);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }

        public class ItemMerger extends ItemListReply {
            @Override
            public void onLoaded() {
                // Each delivery rebuilds items from scratch: every entry of bucket 0 first, then
                // bucket 1, which fixes their order in the grid.
                ItemLoader.this.items = new Vector();
                int i;

                final Vector[] itemBuckets = buckets;
                final Vector equipView = itemBuckets[0];
                for (i = 0; i < equipView.size(); ++i) {
                    ItemLoader.this.items.addElement(equipView.elementAt(i));
                }
                final Vector propView = itemBuckets[1];
                for (i = 0; i < propView.size(); ++i) {
                    ItemLoader.this.items.addElement(propView.elementAt(i));
                }
                final SmeltingScreen smPanel = SmeltingScreen.this;
                final ItemLoader smLoader = smPanel.itemLoader;
                // itemLoader is assigned only after the ItemLoader constructor returns. A reply
                // handled before that still stores items but leaves the grid untouched.
                if (smLoader != null) {
                    // The pager is reset and refilled in order. k is the index of the page
                    // currently being filled.
                    smPanel.itemPanel.itemGrid.reset();
                    final Vector grids = smPanel.itemPanel.itemGrid.pages;
                    int k = 0;
                    for (i = 0; i < smLoader.items.size(); ++i) {
                        final UnitData e = (UnitData) smLoader.items.elementAt(i);
                        ItemGrid grid = (ItemGrid) grids.elementAt(k);
                        // Items go to page k until it reports full. The item that finds it full
                        // moves to page k+1, which reuses an existing page or appends a new
                        // ItemGrid sized like the pager. Example: with only the initial page, the
                        // first item that finds page 0 full creates page 1 and becomes its first
                        // entry.
                        if (!grid.full) {
                            grid.addItem(e);
                        }
                        else {
                            ++k;
                            if (k < grids.size()) {
                                grid = (ItemGrid) grids.elementAt(k);
                                grid.addItem(e);
                            }
                            else {
                                grid = new ItemGrid(smPanel.itemPanel.itemGrid.width3, smPanel.itemPanel.itemGrid.height3, 4, 4);
                                grid.addItem(e);
                                smPanel.itemPanel.itemGrid.addPage(grid);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        // The title sits at fixed offsets (128, 54) from the top-left with anchor 3. The item
        // panel is centred 4 pixels above the middle.
        graphics.drawImageAnchored(this.title, this.getLeft() + 128, this.getTop() + 54, 3);
        this.itemPanel.position(getMiddleX(), this.getMiddleY() - 4, 3);
        this.itemPanel.paint(graphics);

        // finished is flipped here rather than in the reply, so finish() becomes true only on a
        // frame painted after merger.loaded is set.
        if (!finished) {
            if (itemLoader != null) {
                if (itemLoader.merger.loaded) {
                    finished = true;
                }
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        this.itemPanel.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        this.itemPanel.pointerPressed(x, y);
    }

    @Override
    public void pointerReleased(int x, int y) {
        this.itemPanel.pointerReleased(x, y);
    }

    /**
     * Geometry fields are assigned before ItemPanel is built because its constructor reads posX,
     * posY and anchor from this object. The ItemLoader comes last, once itemPanel exists for the
     * reply to fill.
     */
    public SmeltingScreen(ScreenEventConnect connect, int posX, int posY, int width3, int height3, int byAnchor) {
        super();
        this.posX = posX;
        this.posY = posY;
        this.width3 = width3;
        this.height3 = height3;
        this.anchor = byAnchor;
        this.title = super.loadImage("screen_title_smelting_larger.png", 5);
        this.itemPanel = new ItemPanel();
        this.itemLoader = new ItemLoader();
    }

    /**
     * The left side shows either a placeholder title or a DescribePanel for the last fetched item.
     * The right side holds the paged grid, and a confirm button sits at the bottom.
     */
    public class ItemPanel extends Widget {

        public DescribePanel detailView;
        public TransformedImageItem detailLayout;
        public RichText detailTitle;
        public PagerView itemGrid;
        public FaceListItem confirmButton;

        public ItemPanel() {
            super();
            // Fixed size of 960 by 340, placed with the outer screen's posX, posY and anchor.
            this.setBounds(posX, posY, 960, 340, anchor);
            // The detail background is a tiled box 296 wide and as tall as this panel. Its height3
            // later sizes the DescribePanel.
            this.detailLayout = new TransformedImageItem(new TiledBox(ImageCache.acquireImage("r.png", 5), 296, this.height3).image);
            this.detailTitle = new RichText(UiHelper.font18Plain, "物品信息");
            this.detailTitle.baseColor = 13421772;
            this.itemGrid = new PagerView(344, 328);
            // The pager starts with one empty page, so the reply's fill loop always finds page 0
            // at index k = 0.
            this.itemGrid.addPage(new ItemGrid(this.itemGrid.width3, this.itemGrid.height3, 4, 4));
            this.itemGrid.listener = new ConfirmTouchHandler();
            this.confirmButton = new FaceListItem(320, 64, "", new ConfirmButton());
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            this.detailLayout.position(this.getLeft() + 16, this.getMiddleY(), 6);
            this.detailLayout.paint(graphics);
            // A DescribePanel replaces the placeholder title once a detail reply with subtype 0
            // has arrived.
            if (this.detailView != null) {
                this.detailView.position(this.detailLayout.getMiddleX(), this.detailLayout.getMiddleY(), 3);
                this.detailView.paint(graphics);
            }
            else {
                this.detailTitle.position(this.detailLayout.getMiddleX(), this.detailLayout.getMiddleY(), 3);
                this.detailTitle.paint(graphics);
            }

            this.itemGrid.position(this.getRight() - 16, this.getMiddleY() - 16, 10);
            this.itemGrid.paint(graphics);
            this.confirmButton.position(this.getMiddleX() - 8, this.getBottom(), 33);
            this.confirmButton.paint(graphics);
            this.confirmButton.paintBorder(graphics, 0xFF0000);
        }

        @Override
        public void pointerDragged(int x, int y) {

            if (this.detailView != null)
                this.detailView.pointerDragged(x, y);

            this.itemGrid.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // A press reaches the detail list whenever one exists and the grid only when the press
            // is inside it. The confirm button receives every press.
            if (this.detailView != null)
                this.detailView.list.pointerPressed(x, y);

            if (this.itemGrid.contains(x, y))
                this.itemGrid.pointerPressed(x, y);

            this.confirmButton.pointerPressed(x, y);
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (this.detailView != null)
                this.detailView.list.pointerReleased(x, y);

            // Unlike presses, releases reach the grid without a bounds check.
            this.itemGrid.pointerReleased(x, y);
            this.confirmButton.pointerReleased(x, y);
        }

        public class ConfirmTouchHandler implements LayoutEventConnect {
            @Override
            public void onceTouch(SelectableItem selectedItem) {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                PropSlot selection = (PropSlot) selectedItem;
                if (selection.hasProp()) {
                    final Unit unit = selection.propView.prop;
                    if (unit.mode == 7) {
                        UiHelper.showLoading();
                        NetReply reply = new ItemInfoReply();
                        try {
                            // The reply is registered under key "75", matching the packet code 75
                            // sent below. The payload is byte 1, then the unit's levelValue as an
                            // int, written through PrefixedDataOutput.
                            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            final DataOutputStream dos = new PrefixedDataOutput(bos);
                            dos.writeByte(1);
                            dos.writeInt(unit.levelValue);
                            try {
                                byte[] buf = bos.toByteArray();
                                GameMain.engineBridge.sendPacket((byte) 75, buf);
                                bos.close();
                                dos.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                GameMain.engineBridge.handlers.remove(reply.getKey());
                                UiHelper.closeLoading();
                            }
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                            GameMain.engineBridge.handlers.remove(reply.getKey());
                            UiHelper.closeLoading();
                        }
                    }
                }
            }

            @Override
            public void twiceTouch(SelectableItem selectedItem) {
            }
        }

        public class ConfirmButton extends FrameButton {
            @Override
            public GameImage createIcon() {
                return super.loadImage("word_confirm.png", 7);
            }

            @Override
            public void action() {
                // Only plays the open sound; the button sends no request.
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);

            }
        }

        /**
         * One-shot handler for packet 75. It removes itself from the handlers map as its first
         * step, so each registration answers one reply.
         */
        public class ItemInfoReply implements NetReply {
            @Override
            public String getKey() {
                return String.valueOf(75);
            }

            @Override
            public void readData(ByteArrayInputStream bits) {
                GameMain.engineBridge.handlers.remove(this.getKey());
                try {
                    final PrefixedDataInput dis = new PrefixedDataInput(bits);
                    final byte flag = dis.readByte();
                    // Flag 1 with subtype 0 builds a DescribePanel from the rest of the stream,
                    // sized to the detail background's height and marked hidden. Subtype 1 shows
                    // an error tip. Any other flag or subtype leaves the detail area unchanged.
                    if (flag == 1) {
                        switch (dis.readByte()) {
                            case 0: {
                                ItemPanel.this.detailView = new DescribePanel(dis, ItemPanel.this.detailLayout.height3);
                                ItemPanel.this.detailView.hidden = true;
                                break;
                            }
                            case 1: {
                                TipManager.getInstance().showTip(null, "物品信息错误");
                                break;
                            }

                        }
                    }
                    dis.close();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                // Runs after the try/catch, so the loading indicator opened in onceTouch is closed
                // even when parsing throws.
                UiHelper.closeLoading();
            }
        }
    }
}
