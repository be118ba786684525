/*
 * A screen showing one shop item: a panel holds a header with the item's icon and name, a price
 * row, and a detail area with type, level, description and two action buttons. Pointer presses
 * reach the panel only inside its bounds, while drags and releases always pass through, so a press
 * can end outside it. The extract button sends the dialog's item id and the item's levelValue to
 * the server and registers a one-shot reply handler; on success it calls closeListener if one is
 * set. The info button opens an item info screen laid out at the panel's middle.
 */
package app.prop.ui;

import HD.connect.EventConnect;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoRemove;
import app.loading.GameMain;
import app.net.SocketClient;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import netPack.NetReply;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.widget.PropIcon;

public class ShopDialog extends Screen2 {
    public int itemId;
    public EventConnect closeListener;
    public app.prop.ui.ItemPanel panel;
    public HeaderInfo headerInfo;
    public DetailPanel detailPanel;
    public PriceBar priceBar;

    /**
     * The panel must be built first: the detail area and its button row read panel.width3 in their
     * constructors.
     */
    public ShopDialog(int id, Unit itemInfo, int posX, int posY, int width) {
        this.itemId = id;
        this.panel = new app.prop.ui.ItemPanel(posX, posY, 368, width);
        this.headerInfo = new HeaderInfo(itemInfo);
        this.detailPanel = new DetailPanel(itemInfo);
        this.priceBar = new PriceBar(itemInfo);
        this.panel.sideButton = this.headerInfo;
        this.panel.footerWidget = this.detailPanel;
        this.panel.setInfoWidget(this.priceBar);
        this.panel.setEventConnect(new CloseButton());
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        this.panel.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Presses outside the panel are ignored; releases and drags are forwarded regardless so
        // pressed states always get cleared.
        if (this.panel.contains(x, y)) {
            this.panel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.panel.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.panel.pointerDragged(x, y);
    }

    @Override
    public void onRemoved() {
        if (this.panel != null) {
            this.panel.onLoaded();
        }
    }

    public class PriceBar extends Widget {
        public GameImage titleImage;
        public SymbolDisplay priceText;
        public GameImage moneyIcon;

        public PriceBar(Unit itemInfo) {
            // The price shown is the item's posY value as a decimal string; the row is 256 pixels
            // wide and as tall as the title image.
            this.titleImage = this.loadImage("word_shopprice.png", 7);
            this.moneyIcon = this.loadImage("icon_money.png", 6);
            this.priceText = new SymbolDisplay(String.valueOf(itemInfo.posY));
            this.setBounds(this.posX, this.posY, 256, this.titleImage.height, this.anchor);
        }

        @Override
        public void onLoaded() {
            if (this.priceText != null) {
                this.priceText.onLoaded();
            }

        }

        @Override
        public void paint(BitmapGraphics g) {
            // Title at the left edge, price against the right edge, and the money icon 2 pixels
            // left of the price, so the price must be positioned before the icon is drawn.
            g.drawImageAnchored(this.titleImage, this.getLeft(), this.getMiddleY(), 6);
            this.priceText.position(this.getRight(), this.getMiddleY(), 10);
            this.priceText.paint(g);
            g.drawImageAnchored(this.moneyIcon,
                    this.priceText.getLeft() - 2, this.priceText.getMiddleY(),
                    10);
        }
    }

    public class DetailPanel extends Widget {
        public TransformedImageItem nameStrip;
        public RichText nameLabel;
        public ItemButtons buttons;
        public GameImage separatorImage;
        public RichText descLabel;

        public DetailPanel(Unit itemInfo) {
            // Spans the panel's full width at 216 pixels tall; the label reads the type name for
            // itemInfo.mode plus " · Lv" and maxLevel, and the description text is itemInfo.name.
            this.setBounds(this.posX, this.posY, ShopDialog.this.panel.width3, 216, this.anchor);
            // 名字横条
            this.nameStrip = new TransformedImageItem(this.loadImage("name_strip.png", 5));
            // 类型和等级
            this.nameLabel = new RichText(Font.getFont(1, 24),
                    ResourceHelper.getItemTypeName(itemInfo.mode)
                            + " · Lv" + itemInfo.maxLevel);
            this.nameLabel.baseColor = 16777215;
            this.buttons = new ItemButtons(itemInfo);
            // 按钮分割线
            this.separatorImage = this.loadImage("line9.png", 5);
            // 物品描述
            this.descLabel = new RichText(UiHelper.font22Plain, TextUtil
                    .newBuilderFrom("")
                    .append(itemInfo.name).toString(), 448, 20);
            this.descLabel.baseColor = 16777215;
        }

        @Override
        public void paint(BitmapGraphics g) {
            // 名字横条
            this.nameStrip.position(this.getLeft(), this.getTop(), 20);
            this.nameStrip.paint(g);
            // 类型及等级
            this.nameLabel.position(this.nameStrip.getLeft() + 40, this.nameStrip.getMiddleY(), 6);
            this.nameLabel.paint(g);
            // 按钮
            this.buttons.position(this.getMiddleX(), this.getBottom(), 33);
            this.buttons.paint(g);
            // The buttons are placed first because the description sits in the middle of the gap
            // between the strip's bottom and the buttons' top; shift binds looser than minus, so
            // strip bottom 100 and buttons top 180 give 100 + (80 >> 1) = 140.
            this.descLabel.position(this.getMiddleX(), this.nameStrip.getBottom() + (this.buttons.getTop() - this.nameStrip.getBottom() >> 1), 3);
            this.descLabel.paint(g);

            // Two separator lines go at the description's middle x, 22 and 62 pixels below its
            // top.
            for (int i = 0; i < 2; ++i) {
                g.drawImageAnchored(this.separatorImage,
                        this.descLabel.getMiddleX(), this.descLabel.getTop() + 22 + i * 40,
                        3);
            }

        }

        @Override
        public void pointerPressed(int x, int y) {
            // Presses reach the buttons only inside the row; releases always pass through so a
            // pushed button is reset.
            if (this.buttons.contains(x, y)) {
                this.buttons.pointerPressed(x, y);
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            this.buttons.pointerReleased(x, y);
        }

        public class ItemButtons extends Widget {
            public Vector buttonList;
            public ActionButton pressedButton;
            public Unit itemData;

            public ItemButtons(Unit itemInfo) {
                // The row spans the panel width and is 64 pixels tall; info is added before
                // extract, which fixes their left-to-right order.
                this.setBounds(this.posX, this.posY, ShopDialog.this.panel.width3, 64, this.anchor);
                this.itemData = itemInfo;
                this.buttonList = new Vector();
                this.buttonList.addElement(new InfoButton());
                this.buttonList.addElement(new ExtractButton(itemInfo));
            }

            @Override
            public void paint(BitmapGraphics g) {
                int i = 0;
                for (int size = this.buttonList.size(); i < size; ++i) {
                    ActionButton button = (ActionButton) this.buttonList.elementAt(i);
                    // Button i is positioned at x = mid - size*120/2 + 60 + i*120, so two buttons
                    // land at mid - 60 and mid + 60.
                    button.position(this.getMiddleX() - (size * 120 >> 1) + 60 + i * 120,
                            this.getMiddleY(), 3);
                    button.paint(g);
                }

            }

            @Override
            public void pointerPressed(int x, int y) {
                // Only the first button under the point is pushed and remembered.
                for (int size = this.buttonList.size(), i = 0; i < size; ++i) {
                    ActionButton button = (ActionButton) this.buttonList.elementAt(i);
                    if (button.contains(x, y)) {
                        button.push(true);
                        this.pressedButton = button;
                        return;
                    }
                }

            }

            @Override
            public void pointerReleased(int x, int y) {
                // The action runs only if the remembered button is still pressed and the release
                // is inside it. The reference is kept afterwards, but push(false) clears its
                // pressed state, so a later release cannot fire it again.
                if (this.pressedButton != null) {
                    if (this.pressedButton.pressed && this.pressedButton.contains(x, y)) {
                        this.pressedButton.action();
                    }

                    this.pressedButton.push(false);
                }

            }

            public class ExtractButton extends IconButton {
                public Unit item;

                public ExtractButton(Unit itemInfo) {
                    this.item = itemInfo;
                }

                @Override
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    ScreenManager.pushScreen(null);

                    try {
                        UiHelper.showLoading();
                        SocketClient client = GameMain.engineBridge;
                        NetReply reply = new ExtractReply();
                        // The reply handler is registered under its key before the packet is sent,
                        // so a reply cannot arrive with no handler; the payload is two ints, the
                        // dialog's itemId and then the item's levelValue.
                        client.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream output = new PrefixedDataOutput(stream);
                        output.writeInt(ShopDialog.this.itemId);
                        output.writeInt(this.item.levelValue);
                        byte[] data = stream.toByteArray();
                        stream.close();
                        output.close();
                        // The opcode (byte) -86 has the same bits as unsigned 170, the key under
                        // which the reply handler is stored and removed.
                        GameMain.engineBridge.sendPacket((byte) -86, data);
                    } catch (Exception e) {
                        // If building or sending fails, the loading indicator is closed and the
                        // handler removed so it does not linger.
                        e.printStackTrace();
                        UiHelper.closeLoading();
                        GameMain.engineBridge.handlers.remove(String.valueOf(170));
                    }

                }

                @Override
                public GameImage createIcon() {
                    return this.loadImage("function_icon_extract.png", 5);
                }

                /**
                 * One-shot handler: it reads a status byte and is removed after every reply,
                 * whether reading succeeded or not.
                 */
                public class ExtractReply implements NetReply {

                    @Override
                    public String getKey() {
                        return String.valueOf(170);
                    }

                    @Override
                    public void readData(ByteArrayInputStream stream) {
                        UiHelper.closeLoading();

                        try {
                            DataInputStream input = new PrefixedDataInput(stream);
                            // A non-zero status shows a failure tip; zero calls closeListener only
                            // when one has been set.
                            if (input.readByte() != 0) {
                                TipManager.getInstance().showTip(null, "取出物品失败");
                            } else if (ShopDialog.this.closeListener != null) {
                                ShopDialog.this.closeListener.action();
                            }

                            input.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SocketClient client = GameMain.engineBridge;
                        String key = String.valueOf(170);
                        client.handlers.remove(key);
                    }
                }
            }

            public class InfoButton extends IconButton {

                @Override
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    // The info screen is built from the item's levelValue and laid out at the
                    // panel's middle before being pushed.
                    ItemInfoScreen infoScreen = new ItemInfoScreen(new ItemInfoRemove(ItemButtons.this.itemData.levelValue));
                    infoScreen.setLayout(ShopDialog.this.panel.getMiddleX(), ShopDialog.this.panel.getMiddleY(),
                            3);
                    ScreenManager.pushScreen(infoScreen);
                }

                @Override
                public GameImage createIcon() {
                    return this.loadImage("function_icon_info.png", 5);
                }
            }
        }
    }

    public class HeaderInfo extends Widget {
        public PropIcon portrait;
        public RichText nameText;

        public HeaderInfo(Unit info) {
            this.portrait = new PropIcon(info);
            String text = TextUtil.newStringBuilder('\u00a4')
                    .append(ResourceHelper.getColorHexByQuality(info.mode, info.rank2))
                    .append(info.name)
                    .append('\u00a4')
                    .append("ffffff")
                    .append(" x")
                    .append(info.xpValue)
                    .toString();
            this.nameText = new RichText(Font.getFont(3, 28), text);
            this.nameText.baseColor = 16777215;
            // Width is icon plus text plus 8; paint puts the icon on the left edge and the text on
            // the right edge, so those 8 pixels are the gap between them.
            this.setBounds(this.posX, this.posY, this.portrait.width3 + this.nameText.width3 + 8, this.nameText.height3, this.anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.portrait.position(this.getLeft(), this.getMiddleY(), 6);
            this.portrait.paint(g);
            this.nameText.position(this.getRight(), this.getMiddleY(), 10);
            this.nameText.paint(g);
        }
    }

    public class CloseButton extends FrameButton {
        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            ScreenManager.pushScreen(null);
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_close.png", 7);
        }
    }
}
