/*
 * Shows a modal panel for putting an item up on the exchange. The player picks a price from the
 * cargo's price table and an amount capped at the item's xpValue, and UpButton sends both in a
 * packet of type 46. Layout follows a centred background as in CargoDownPanel, and the commission
 * is recomputed on every paint from the current amount. While the numeric keypad is open it takes
 * all pointer input, and its listener closes it on confirm.
 */
package app.exchange.ui;

import HD.connect.EventConnect;
import HD.screen.exchange.inferface.AmountControlEventConnect;

import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataOutput;
import app.iteminfo.connect.ItemInfoPlace;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import ui.button.ActionButton;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import exchange.data.ExchangeItemInfo;
import exchange.ui.AmountControl;
import exchange.ui.AmountKeypad;
import exchange.ui.LinePanel;
import exchange.ui.PriceSelectPanel;
import exchange.ui.TypedBanner;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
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

public class CargoUpPanel extends Screen2
{

    public CargoUpPanel(ExchangeItemInfo cargo) {

        this.cargo=cargo;
        this.product=cargo.image;

        actionButton=new UpButton();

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
            ShapeWidget w=new ShapeWidget(144,24,0x4cC0C0C0);
            w.shape=1;
            w.cornerX=w.cornerY=20;
            titleBar=w;
        }



        {

            PriceSelectPanel w=new PriceSelectPanel();
            // The price icon is chosen by colorG: 0 gives the money icon and 1 the gem icon. Any
            // other value leaves middleLabel as the panel set it.
            switch(cargo.image.colorG){
                case 0:
                    w.middleLabel=new TransformedImageItem(w.loadImage("icon_money.png",6));
                    break;
                case 1:
                    w.middleLabel=new TransformedImageItem(w.loadImage("icon_gem.png",6));
                    break;
            }

            w.priceTable= cargo.values;
            // The slider starts at the middle of the table: 5 prices select index 2, and 4 prices
            // also select index 2.
            w.selectedIndex=w.priceTable.length>>1;
            cargoPanel=w;
        }

        {
            AmountControl w=
              new AmountControl(product.xpValue);
            // Tapping the amount control opens the keypad through this listener.
            w.listener=new OpenAmountListener();

            amountSelector=w;
        }

        {
            TypedBanner w=new TypedBanner(
              ImageCache.acquireImage("word_exchange_commission.png",7)

               ,0);

            commissionPrice =w;
        }





        {
            LinePanel w=new LinePanel(
              ImageCache.acquireImage("word_exchange_tax.png",7)
               ,272
            );
            SymbolDisplay b=new SymbolDisplay(
              new StringBuilder().append(
                cargo.currencyType
              ).append("%").toString()
            );
            w.extraIcon=b;
            taxField=w;
        }
    }
    public class OpenAmountListener implements EventConnect
    {
        @Override
        public void action()
        {
            amountDialog=new AmountKeypad();
            // Each call builds a new keypad capped at xpValue, replacing any keypad already open.
            amountDialog.maxAmount=cargo.image.xpValue;
            amountDialog.listener=new AmountListener();
        }
    }

    public class AmountListener
      implements AmountControlEventConnect
    {

        @Override
        public void confirm()
        {
            // Clearing amountDialog ends keypad mode: onPaint stops drawing it and pointer events
            // go back to the panel.
            amountDialog=null;
        }

        @Override
        public void setNumber(int value)
        {
            // Typed values are clamped to xpValue: entering 12 with 8 available sets 8, while
            // smaller values pass through unchanged.
            amountSelector.amount=Math.min(value, product.xpValue);
        }
    }


    //商品(道具)栏
    public PropSlot frame;
    //背景装饰
    public TransformedImageItem background;

    public RichText icon;

    public boolean pendingClose;

    public ShapeWidget titleBar;


    public PriceSelectPanel cargoPanel;

    public AmountControl amountSelector;

    public AmountKeypad amountDialog;


    public TypedBanner commissionPrice;
    public LinePanel taxField;//所得税

    public ActionButton actionButton;


    public Unit product;
    public ExchangeItemInfo cargo;

    @Override
    public void onPaint(BitmapGraphics g)
    {

        UiHelper.drawDimBackground(g);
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

        cargoPanel.position(
          background.getMiddleX(),
          background.getBottom()-232,
          17
        );
        cargoPanel.paint(g);

        amountSelector.position(
          background.getMiddleX(),
          cargoPanel.getBottom()+12,
          17
        );
        amountSelector.paint(g);


        // The commission is amount times cargo.quantity and is recomputed every frame, so it
        // follows both the stepper and the keypad; for example, 3 × 10 shows 30.
        commissionPrice.setMode(amountSelector.amount * cargo.quantity);
        commissionPrice.position(
          background.getMiddleX(),
          amountSelector.getBottom()+12,
          17
        );
        commissionPrice.paint(g);

        if(actionButton!=null)
        {
            actionButton.position(
              background.getMiddleX(),
              background.getBottom()-16,
              33);
            actionButton.paint(g);
        }


        // The keypad is painted last so it is drawn over everything else, level with the
        // background's top and 16 px to its right.
        if(amountDialog!=null)
        {
            amountDialog.position(
              background.getRight()+16,
              background.getTop(),
              20
            );
            amountDialog.paint(g);
        }
    }



    @Override
    public void onPointerPressed(int x, int y)
    {
        // While the keypad is open it receives every press and release, and no other widget in the
        // panel does.
        if(amountDialog!=null){
            amountDialog.pointerPressed(x,y);
            return;
        }

        if (frame.contains(x, y))
            frame.pressed = true;
        else if (cargoPanel.contains(x, y))
        {
            // Inside the price panel, only the slider reacts to a press.
            if(cargoPanel.slider.contains(x,y))
                cargoPanel.slider.pointerPressed(x,y);
        }
        else if (amountSelector.contains(x, y))
            amountSelector.pointerPressed(x,y);
        else if (actionButton.contains(x, y))
            actionButton.push(true);
        else if (!background.contains(x, y))
            pendingClose = true;
    }


    @Override
    public void onPointerReleased(int x, int y)
    {
        if(amountDialog!=null){
            amountDialog.pointerReleased(x,y);
            return;
        }
        // The slider and stepper always receive the release, so a drag that started on them ends
        // even if the pointer has moved off.
        cargoPanel.slider.pointerReleased(x,y);

        amountSelector.stepper.pointerReleased(x,y);


        // Releasing over the item slot opens its info screen; otherwise the button acts only if it
        // was pushed and the release is still over it.
        if (frame.contains(x, y))
        {
            ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoPlace(product.mode, product.cost)));
        }
        else if(actionButton.pressed&&actionButton.contains(x,y)) actionButton.action();
        frame.pressed=false;
        actionButton.push(false);



        // The panel closes only when both the press and the release fall outside the background.
        if(pendingClose){
            pendingClose=false;
            if(!background.contains(x,y))
                ScreenManager.removeScreen(this);
        }


    }

    public class UpButton extends  FrameButton{
        @Override
        public GameImage createIcon() {
            return
            loadImage("word_exchange_cargo_up.png",7);
        }

        @Override
        public void action() {
            Unit item=product;

            UiHelper.showLoading();

            DataOutputStream dos = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                dos = new PrefixedDataOutput(bos);
                // After the opcode come the item's levelValue, the chosen amount, and the price at
                // the slider's selected index, each written as an int.
                dos.writeByte(1);//上架
                dos.writeInt(item.levelValue);
                dos.writeInt(amountSelector.amount);
                dos.writeInt( cargoPanel.priceTable[cargoPanel.selectedIndex]);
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
            ScreenManager.removeScreen(CargoUpPanel.this);

        }
    }
}
