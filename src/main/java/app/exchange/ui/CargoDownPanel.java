/*
 * Shows a modal panel for one listed exchange item and sends the request to take it down. The
 * constructor builds every widget once from the cargo's Unit. onPaint lays the widgets out
 * relative to a centred background, placing each one from the bounds of a widget painted before
 * it, so the paint order is also the layout order. A press marks what was hit and the matching
 * release acts on it; the inner DownButton sends a packet of type 46 and removes the panel.
 */
package app.exchange.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.digits.SymbolDisplay;
import app.iteminfo.connect.ItemInfoPlace;
import app.prop.ui.FrameButton;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import ui.button.ActionButton;
import exchange.data.ExchangeItemInfo;
import exchange.ui.ItemBanner;
import exchange.ui.LinePanel;
import exchange.ui.TypedBanner;
import game.unit.Unit;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.iteminfo.ItemInfoScreen;
import ui.tiles.TiledBox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CargoDownPanel extends Screen2
{

    public CargoDownPanel(ExchangeItemInfo cargo) {

        this.cargo=cargo;
        // Every name, quantity and price shown below is read from this Unit once in the
        // constructor, so later changes to it are not reflected in the banners.
        this.product=cargo.image;

        actionButton=new DownButton();

        // The 320×384 tiled box is rendered once and wrapped so it can be positioned; onPaint
        // places every other widget from its bounds.
        background=new TransformedImageItem(
          new TiledBox(

            ImageCache.acquireImage("rect14.png",5)

            ,320,384).image);

        frame=new PropSlot();

        PropView v=new PropView(product);
        v.setValue(false);
        v.setLocked(false);
        v.showCount=true;
        v.showStars=false;
        frame.propView=v;


        icon=new RichText(UiHelper.font18Style1,product.name);
        icon.baseColor=0xffffff;

        {
            // A 144×24 strip drawn behind the item name, kept level with the item slot in onPaint.
            ShapeWidget w=new ShapeWidget(144,24,0x4cC0C0C0);
            w.shape=1;
            w.cornerX=w.cornerY=20;
            titleBar=w;
        }

        {
            ItemBanner w=new ItemBanner(
              ImageCache.acquireImage("word_exchange_amount.png",7)

            );
            w.counter.setText(String.valueOf(product.xpValue));


            amountField=w;
        }

        {
            TypedBanner w=new TypedBanner(
              ImageCache.acquireImage("word_exchange_singleprice.png",7)

               ,product.colorG);

            w.setMode(product.posX);
            singlePrice=w;
        }

        {
            TypedBanner w=new TypedBanner(
              ImageCache.acquireImage("word_exchange_totalprice.png",7)

               ,product.colorG);

            // The total is computed once as xpValue times posX: for example, 5 units at 20 each
            // shows 100.
            w.setMode(product.xpValue*product.posX);
            totalPrice=w;
        }


        {
            LinePanel w=new LinePanel(
              ImageCache.acquireImage("word_exchange_tax.png",7)
               ,272
            );
            // The tax label is currencyType followed by a percent sign, so a value of 5 shows as
            // "5%".
            SymbolDisplay b=new SymbolDisplay(
              new StringBuilder().append(
                cargo.currencyType
              ).append("%").toString()
            );
            w.extraIcon=b;
            taxField=w;
        }
        System.currentTimeMillis();
    }


    //商品(道具)栏
    public PropSlot frame;
    //背景装饰
    public TransformedImageItem background;

    public RichText icon;

    public boolean pendingClose;

    public ShapeWidget titleBar;
    public ItemBanner amountField;
    public TypedBanner singlePrice;
    public TypedBanner totalPrice;
    public LinePanel taxField;

    public ActionButton actionButton;


    public Unit product;
    public ExchangeItemInfo cargo;

    @Override
    public void onPaint(BitmapGraphics g)
    {

        UiHelper.drawDimBackground(g);
        // The background is centred at half the screen width and height. It must be positioned
        // first because the other widgets read its left, top, middle and bottom.
        background.position(
          GameCanvas.screenWidth>>1,
          GameCanvas.screenHeight>>1,
          3);
        background.paint(g);
        frame.position(
          background.getLeft()+48,
          background.getTop()+48,
          3
        );
        frame.paint(g);
        titleBar.position(
          background.getLeft()+188,
          frame.getMiddleY(),
          3
        );
        titleBar.paint(g);
        icon.position(
          titleBar.getMiddleX(),
          titleBar.getMiddleY(),
          3
        );
        icon.paint(g);

        taxField.position(
          background.getMiddleX(),
          frame.getBottom()+24,
          17);
        taxField.paint(g);

        // The lower block is anchored 232 px above the background's bottom edge, and the single
        // and total price banners then each follow 12 px below the widget painted before them.
        amountField.position(
          background.getMiddleX(),
          background.getBottom()-232,
          17
        );
        amountField.paint(g);

        singlePrice.position(
          background.getMiddleX(),
          amountField.getBottom()+12,
          17
        );
        singlePrice.paint(g);


        totalPrice.position(
          background.getMiddleX(),
          singlePrice.getBottom()+12,
          17
        );
        totalPrice.paint(g);

        if(actionButton!=null)
        {
            actionButton.position(
              background.getMiddleX(),
              background.getBottom()-16,
              33);
            actionButton.paint(g);
        }

    }

    @Override
    public void onPointerPressed(int x, int y)
    {
        // Only the first widget hit handles a press. A press inside the single price or amount
        // banner is absorbed here, so it neither pushes the button nor arms closing. A press
        // outside the background only arms pendingClose, which is acted on at release.
        if (frame.contains(x, y))
            frame.pressed = true;
        else if (singlePrice.contains(x, y));
        else if (amountField.contains(x, y));
        else if (actionButton.contains(x, y))
            actionButton.push(true);
        else if (!background.contains(x, y))
            pendingClose = true;
    }


    @Override
    public void onPointerReleased(int x, int y)
    {

        // The banners receive every release, even when the press began elsewhere.
        singlePrice.pointerReleased(x, y);
        amountField.pointerReleased(x, y);

        // Releasing over the item slot opens its info screen, whether or not the press began
        // there. Otherwise the button acts only if it was pushed and the release is still over it.
        if (frame.contains(x, y))
        {
            ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoPlace(product.mode, product.cost)));
        }
        else if(actionButton.pressed&&actionButton.contains(x,y)) actionButton.action();
        // Both pressed states are cleared on every release, so a later release cannot act on a
        // stale press.
        frame.pressed=false;
        actionButton.push(false);



        // Closing needs both the press and the release outside the background. Pressing outside
        // and releasing inside only cancels the pending close.
        if(pendingClose){
            pendingClose=false;
            if(!background.contains(x,y))
                ScreenManager.removeScreen(this);
        }


    }

    public class DownButton extends FrameButton{
        @Override
        public GameImage createIcon() {
            return
            loadImage("word_exchange_cargo_down.png",7);
        }

        @Override
        public void action() {
            // The loading indicator opened here is closed by ExchangeScreen2's ReplyHandler, which
            // is registered under key 46 and calls closeLoading after each reply it reads.
            UiHelper.showLoading();
            DataOutputStream dos = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                dos = new PrefixedDataOutput(bos);
                // The body is a single byte 4 followed by cargo.amount as an int, in that order;
                // if building or sending it fails, only a stack trace is printed.
                dos.writeByte(4);
                dos.writeInt(cargo.amount);
                try {
                    byte[] body = bos.toByteArray();
                    GameMain.engineBridge.sendPacket((byte)46, body);

                    bos.close();
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            // The panel is removed right after the send, whether or not the send succeeded.
            ScreenManager.removeScreen(CargoDownPanel.this);
        }
    }


}
