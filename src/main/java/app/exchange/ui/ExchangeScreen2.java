/*
 * Shows the exchange record list and keeps it in step with the server. Building the screen creates
 * a CargoLoader, which registers a reply handler under key "46" and then requests the list. Reply
 * 6 rebuilds the scroll panel with one CargoRecordItem per record, each wired to a
 * CargoRecordListener. Reply 7 reports a claim result and, on success, requests the list again.
 * Pointer input goes to the button tray or the scroll panel, and finish reports the closing flag
 * that paint sets.
 */
package app.exchange.ui;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.ButtonTray;
import app.resources.ResourceHelper;
import exchange.data.ExchangeItemInfo;
import exchange.data.ExchangeRecord;
import exchange.ui.CargoRecordItem;
import game.data.PropTable;
import game.effect2.TipManager;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.unit.Unit;
import netPack.NetReply;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.tiles.TiledBox;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class ExchangeScreen2 extends Widget implements Screen
{
    public boolean closing;
    public GameImage titleImage;
    public ScreenEventConnect listener;
    public ButtonTray list;
    public VerticalScrollPanel itemList;
    public GameImage listBackground;
    public CargoLoader loader;
    public ExchangeScreen2(ScreenEventConnect pListener, int x, int y, int width, int height, int anchor)
    {
        this.posX = x;
        this.posY =y;
        this.width3 = width;
        this.height3 =height;
        this.anchor = anchor;
        listener = pListener;



        this.titleImage = loadImage("screen_title_record_larger.png",5);
        list = new ButtonTray();

        // The scroll area is 64 px narrower and 216 px shorter than the screen. The row background
        // is a tiled box of that width and 80 px high, built once and shared by every row.
        itemList = new VerticalScrollPanel(width- 64, height-216);
        listBackground = new TiledBox(
          ImageCache.acquireImage("rect14.png",5),
          itemList.width3, 80 ).image;
        loader = new CargoLoader();

    }


    @Override
    public boolean finish()
    {
        return closing;
    }

    @Override
    public void paint(BitmapGraphics g)
    {
        g.drawImageAnchored(titleImage,
          getLeft() + 128,
          getTop() + 54,
          3);

        list.position(getRight() - 16, getTop() + 96,
          40
        );
        list.paint(g);

        itemList.position(getMiddleX(),
          getTop()+104,
          17);
        itemList.paint(g);

        // Once closing is set, this check is skipped. It is set on the first paint after the
        // loader has marked a list as loaded.
        if (closing) return;

        if ((loader != null) && (loader.loaded)) {
            closing = true;
        }
    }

    @Override
    public void pointerDragged(int x, int y)
    {
        itemList.pointerDragged(x, y);
    }


    @Override
    public void pointerPressed(int x, int y)
    {
        // A press goes to the tray if the point is inside it, otherwise to the scroll panel.
        // Releases go to both, so either one can end its own press.
        if (list.contains(x, y))
            list.pointerPressed(x, y);
        else if (itemList.contains(x, y))
            itemList.pointerPressed(x, y);
    }


    @Override
    public void pointerReleased(int x, int y)
    {
        list.pointerReleased(x, y);
        itemList.pointerReleased(x, y);
    }


    public class CargoLoader
    {
        public Vector records;
        public boolean loaded;

        public CargoLoader()
        {

            SocketClient sender = GameMain.engineBridge;

            NetReply handler = new ReplyHandler();


            // The handler is registered before the request is sent, so it is in place when the
            // reply arrives.
            sender.handlers.put(handler.getKey(), handler);

            requestList();

        }

        public void requestList()
        {
            // records is replaced rather than cleared, so each reply 6 fills a fresh vector.
            records = new Vector();
            try {
                GameMain.engineBridge.sendByteValue((byte) 46, (byte) 6);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Reply 6 carries the record list, reply 7 the result of claiming a record.
        public class ReplyHandler
          implements NetReply
        {

            @Override
            public String getKey()
            {
                return String.valueOf(46);
            }

            @Override
            public void readData(ByteArrayInputStream bis)
            {
                try
                {
                    DataInputStream dis = new PrefixedDataInput(bis);


                    Unit product = null;

                    byte itemType = -1;
                    int price = 0;

                    byte type = dis.readByte();
                    switch (type)
                    {
                        case 6:
                        {

                            int count = dis.readInt();
                            ExchangeRecord record;
                            ExchangeItemInfo info;
                            int amount;
                            byte mode;
                            long time;
                            byte priceType;

                            int capacity;
                            int rarity;
                            // Each record is read in a fixed order: count int, mode byte, item
                            // type byte, a skipped short, capacity int, rarity byte, price int,
                            // time long, price type byte. Moving any read misaligns every later
                            // field.
                            for (int i = 0; i < count; i++) {
                                amount = dis.readInt();

                                mode = dis.readByte();
                                itemType = dis.readByte();

                                dis.readShort() ;//等级

                                capacity = dis.readInt();
                                rarity = dis.readByte();
                                price = dis.readInt();
                                time = dis.readLong();

                                priceType = dis.readByte();

                                // The record's capacity goes into xpValue and its rarity into
                                // colorG. The price is stored in posY when the price type is 0 and
                                // in posX otherwise.
                                product = PropTable.getInstance().getPropInfo(mode, itemType);
                                product.xpValue = capacity;
                                product.colorG = (byte) rarity;
                                if (priceType == 0) product.posY = price;
                                else product.posX = price;

                                info = new ExchangeItemInfo();
                                info.image = product;

                                record = new ExchangeRecord();
                                record.info = info;
                                record.count = amount;
                                record.time = time;
                                record.type = priceType;

                                records.add(record);
                            }
                            Vector exchange=records;

                            // Old rows are removed before the new ones are added, so the panel
                            // shows only the records from the latest reply.
                            itemList.removeAllChildren();
                            for(int i=0;i<exchange.size();i++)
                            {
                                CargoRecordItem p=new CargoRecordItem(listBackground,(ExchangeRecord)exchange.elementAt(i));
                                p.listener=new CargoRecordListener(ExchangeScreen2.this);
                                itemList.addChild(p);

                            }
                            loaded=true;
                            break;
                        }
                        case 7:
                        {
                            byte rs=dis.readByte();
                            switch(rs){
                                case 0: {
                                    // On success, the resource state is reset, the owning screen
                                    // is told to reload, and the list is requested again, so the
                                    // next reply 6 rebuilds the rows.
                                    ResourceHelper.resetState();
                                    listener.reload();
                                    requestList();
                                    TipManager.getInstance().showTip(null, "领取成功");



                                    break;}
                                // Result codes 6 and 7 show their own messages; any other non-zero
                                // result shows a generic failure tip.
                                case 6:
                                    TipManager.getInstance().showTip(null, "商品信息错误");
                                    break;
                                case 7:TipManager.getInstance().showTip(null, "领取失败！背包已满！");break;
                                default: {
                                    TipManager.getInstance().showTip(null, "操作失败");
                                }
                            }

                            break;}
                    }

                    dis.close();
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // closeLoading runs after every reply, including one whose parsing threw, and
                // closes the indicator that the send paths opened.
                UiHelper.closeLoading();
            }
        }
    }

}
