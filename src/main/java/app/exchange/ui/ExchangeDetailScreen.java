/*
 * Shows one exchange listing as a modal panel over a dimmed background and lets the player pick a
 * quantity and buy it. The constructor builds every widget once from the listing's Unit, and
 * onPaint lays them out each frame relative to the centred backdrop, recomputing the total price
 * from the chosen amount. Pointer events go only to the amount keypad while one is open; otherwise
 * a press marks a target and the matching release acts on it. Buying sends one packet and closes
 * the screen; ExchangeScreen's list reply handler takes the reply under sub-command 5.
 */
package app.exchange.ui;

import HD.connect.EventConnect;
import HD.screen.exchange.inferface.AmountControlEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoPlace;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import app.util.TextUtil;
import app.digits.SymbolDisplay;
import exchange.data.ExchangeItemInfo;
import exchange.ui.AmountControl;
import exchange.ui.AmountKeypad;
import exchange.ui.LinePanel;
import exchange.ui.TypedBanner;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.tiles.TiledBox;
import ui.widget.GemLabel;
import ui.widget.MoneyLabel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ExchangeDetailScreen
  extends Screen2
{
  /**
   * The listing being shown; its image Unit must be non-null, because the constructor reads it
   * without a check.
   */
  public ExchangeItemInfo cargo;
  public TransformedImageItem backdrop;

  public ShapeWidget priceBar;
  public Widget icon;
  public TypedBanner totalPriceLabel;

  public LinePanel totalRow;
  public LinePanel taxRow;
  public LinePanel sellingRow;
  public BuyButton buyButton;
  public PropSlot header;
  public AmountControl quantitySelector;
  public RichText nameLabel;
  public AmountKeypad keypad;
  /**
   * Set by a press that lands outside the backdrop and on no control; the next release consumes it
   * and closes the screen only if that release is also outside.
   */
  public boolean pendingClose;

  /**
   * From the listing's Unit, posX is the price shown beside the currency icon, and xpValue goes
   * both to the AmountControl and to the selling row; rate fills the total row and currencyType
   * the tax row.
   */
  public ExchangeDetailScreen(ExchangeItemInfo info) {
    this.cargo = info;
    this.backdrop = new TransformedImageItem((new TiledBox(ImageCache.acquireImage("rect14.png", 5), 320, 384)).image);
    this.header = new PropSlot();
    final PropView pv = new PropView(info.image);

    pv.setValue(false);
    pv.setLocked(false);
    pv.showCount = false;
    pv.showStars = false;
    this.header.propView = pv;
    this.nameLabel = new RichText(UiHelper.font18Style1, info.image.name);
    this.nameLabel.baseColor = 16777215;

    this.priceBar = new ShapeWidget(144, 24, 1287700672);
    this.priceBar.shape = 1;
    this.priceBar.cornerX = 20;
    this.priceBar.cornerY = 20;
    // The price icon depends on the currency kind of the item.
    switch (info.image.colorG) {
      // Any colorG other than 0 or 1 leaves icon null, and onPaint checks for that before drawing
      // it.
      case 0:
        this.icon = new MoneyLabel(info.image.posX);
        break;
      case 1: this.icon = new GemLabel(info.image.posX); break;
    }
    this.quantitySelector = new AmountControl(info.image.xpValue);
    // The selector's listener is OpenAmountAction, which opens the keypad that then takes over all
    // input.
    this.quantitySelector.listener = new OpenAmountAction();

    this.totalPriceLabel = new TypedBanner(ImageCache.acquireImage("word_exchange_totalprice.png", 7), info.image.colorG);

    this.sellingRow = new LinePanel(ImageCache.acquireImage("word_exchange_selling.png", 7), 272);
    SymbolDisplay sellingValue = new SymbolDisplay(String.valueOf(info.image.xpValue));
    this.sellingRow.extraIcon = sellingValue;
    this.totalRow = new LinePanel(ImageCache.acquireImage("word_exchange_total.png", 7), 272);
    SymbolDisplay totalValue = new SymbolDisplay(String.valueOf(info.rate));
    this.totalRow.extraIcon = totalValue;
    this.taxRow = new LinePanel(ImageCache.acquireImage("word_exchange_tax.png", 7), 272);
    SymbolDisplay taxValue = new SymbolDisplay(TextUtil.appendIntString(new StringBuilder(), info.currencyType, "%"));
    this.taxRow.extraIcon = taxValue;
    this.buyButton = new BuyButton();
  }

  @Override
  public void onPaint(BitmapGraphics g) {
    UiHelper.drawDimBackground(g);
    // Every other part is placed from the backdrop, which is re-centred on the screen each frame,
    // so the layout follows the current screen size.
    this.backdrop.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    this.backdrop.paint(g);
    this.header.position(this.backdrop.getLeft() + 48, this.backdrop.getTop() + 48, 3);
    this.header.paint(g);
    this.nameLabel.position(this.backdrop.getLeft() + 188, this.header.getMiddleY() - 4, 33);
    this.nameLabel.paint(g);
    this.priceBar.position(this.nameLabel.getMiddleX(), this.header.getMiddleY() + 4, 17);
    this.priceBar.paint(g);

    if (this.icon != null) {
      this.icon.position(this.priceBar.getMiddleX(), this.priceBar.getMiddleY(), 3);
      this.icon.paint(g);
    }

    this.sellingRow.position(this.backdrop.getMiddleX(), this.header.getBottom() + 24, 17);
    this.sellingRow.paint(g);
    this.totalRow.position(this.backdrop.getMiddleX(), this.sellingRow.getBottom() + 12, 17);
    this.totalRow.paint(g);
    this.taxRow.position(this.backdrop.getMiddleX(), this.totalRow.getBottom() + 12, 17);
    this.taxRow.paint(g);

    this.quantitySelector.position(this.backdrop.getMiddleX(), this.backdrop.getBottom() - 160, 17);
    this.quantitySelector.paint(g);
    // The total is recomputed every frame from the chosen amount and the price in posX; for
    // example, amount 3 at posX 50 gives 150.
    this.totalPriceLabel.setMode(this.quantitySelector.amount * this.cargo.image.posX);
    this.totalPriceLabel.position(this.backdrop.getMiddleX(), this.quantitySelector.getBottom() + 12, 17);
    this.totalPriceLabel.paint(g);

    this.buyButton.position(this.backdrop.getMiddleX(), this.backdrop.getBottom() - 16, 33);
    this.buyButton.drawFrame(g, this.buyButton.getMiddleX(), this.buyButton.getMiddleY(), 3);

    // The keypad is drawn last, to the right of the panel, so nothing is painted over it.
    if (this.keypad != null) {
      this.keypad.position(this.backdrop.getRight() + 16, this.backdrop.getTop(), 20);
      this.keypad.paint(g);
    }
  }

  @Override
  public void onPointerPressed(int x, int y) {
    // While the keypad exists it gets every press, so the panel below ignores taps until
    // AmountListener.confirm clears it.
    if (this.keypad != null) {
      this.keypad.pointerPressed(x, y);

    }
    else if (this.header.contains(x, y)) {
      this.header.pressed = true;
    } else if (this.quantitySelector.contains(x, y)) {
      this.quantitySelector.pointerPressed(x, y);
    } else if (this.buyButton.contains(x, y)) {
      this.buyButton.pressed = true;
    } else if (!this.backdrop.contains(x, y)) {
      this.pendingClose = true;
    }
  }

  @Override
  public void onPointerReleased(int x, int y) {
    if (this.keypad != null) {
      this.keypad.pointerReleased(x, y);

    }
    else {

      // The selector's stepper gets every release, whatever the press landed on.
      this.quantitySelector.stepper.pointerReleased(x, y);

      // A tap counts only when press and release land on the same control; the header opens the
      // item info screen from the Unit's mode, cost and unitId.
      if (this.header.pressed && this.header.contains(x, y)) {
        Unit b = this.cargo.image;
        ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoPlace(b.mode, b.cost, b.unitId)));
      } else if (this.buyButton.pressed && this.buyButton.contains(x, y)) {
        this.buyButton.action();
      }
      // Press flags are cleared on every release, so a later release cannot complete an earlier
      // press.
      this.header.pressed = false;
      this.buyButton.pressed = false;
      // Close when both press and release happen outside the panel.
      if (this.pendingClose) {
        this.pendingClose = false;
        if (!this.backdrop.contains(x, y)) {
          ScreenManager.removeScreen(this);
        }
      }
    }
  }

  /**
   * Builds and sends the purchase request, then closes the screen without waiting for the reply.
   */
  public class BuyButton extends FrameButton {
    public BuyButton() {}

    @Override
    public void action() {
      ExchangeDetailScreen sp = ExchangeDetailScreen.this;
      Unit b = sp.cargo.image;
      try {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new PrefixedDataOutput(bo);
        // Payload: sub-command 5, the Unit's mode and cost as bytes, unitId as a short, then the
        // price posX and the chosen amount as ints, sent as packet type 46, the same type the list
        // request uses.
        o.writeByte(5);
        o.writeByte(b.mode);
        o.writeByte(b.cost);
        o.writeShort(b.unitId);
        o.writeInt(b.posX);
        o.writeInt(sp.quantitySelector.amount);
        try {
          byte[] data = bo.toByteArray();
          GameMain.engineBridge.sendPacket((byte)46, data);
          bo.close();
          o.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
      // This runs even when building or sending failed, because both exception handlers only print
      // the trace.
      ScreenManager.removeScreen(ExchangeDetailScreen.this);
    }

    @Override
    public GameImage createIcon() {
      return loadImage("word_buy.png", 7);
    }
  }

  /**
   * Takes keypad results: setNumber writes straight into the selector's amount, and confirm drops
   * the keypad, which hands input back to the panel.
   */
  public class AmountListener
    implements AmountControlEventConnect {
    @Override
    public void confirm() {
      ExchangeDetailScreen.this.keypad = null;
    }

    @Override
    public void setNumber(int number) {
      ExchangeDetailScreen.this.quantitySelector.amount = number;
    }
  }

  public class OpenAmountAction
    implements EventConnect {
    @Override
    public void action() {
      // A new keypad is made on each call, capped at xpValue, the same value shown in the selling
      // row.
      ExchangeDetailScreen.this.keypad = new AmountKeypad();
      ExchangeDetailScreen.this.keypad.maxAmount = ExchangeDetailScreen.this.cargo.image.xpValue;
      ExchangeDetailScreen.this.keypad.listener = ExchangeDetailScreen.this.new AmountListener();
    }
  }
}
