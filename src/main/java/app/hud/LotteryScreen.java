/*
 * Shows a lucky-draw board of 16 prize cells set as a ring around a 3 by 7 grid, and runs draws
 * against the server over command 84. The constructor and reload request the free-draw count and
 * the prize list, and ReplyReader, registered under key "84", decodes each reply by its first mode
 * byte into cells, buttons, the ticket counter or draw results. A one-ticket draw ends in a Roller
 * screen that walks the shared cursor around the ring to the server's stop index. A multi-ticket
 * draw goes through TicketChoiceDialog, DrawingDialog and ResultDialog. These screens share
 * cursor, spinner, pendingIndex, resultItems, itemsReady and the ticket count kept on this object.
 */
package app.hud;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;

import game.unit.Unit;
import app.reward.RunGamePanel;
import app.reward.ShopPanel;
import app.prop.ui.AmountSelector;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SelectableItemPanel;

import app.resources.ResourceHelper;

import app.game.RoleNameplate;
import game.effect.BlockFlashEffect;
import effect.starfield.WaveText;
import game.net.reply.ItemListReply;
import ui.pager.SelectableItem;
import game.effect2.TipManager;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import ui.button.ActionButton;
import ui.level.Level4Item;
import ui.dialog.MessageDialog;
import app.digits.HexDigitDisplay;
import app.digits.NarrowDigitDisplay;
import app.digits.NarrowXDigitDisplay;
import app.digits.SymbolDisplay;
import app.digits.XDigitDisplay;
import ui.widget.PropIcon;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.loading.GameMain;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import game.sound.SoundEffects;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import app.prop.ui.SelectableItemPanel;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import app.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

/**
 * 抽奖界面
 */
public class LotteryScreen extends Widget {
    //滚动弹层
    public Roller spinner;
    //奖品列表已加载
    public boolean loaded;
    //主游戏面板
    public RunGamePanel host;
    //额外数量和抽奖券数量
    public int extraCount, ticketCount;
    //是否已返回结果
    public boolean itemsReady;
    //结果
    public Vector resultItems;
    //宫格排列, 0xff为空位
    public final byte[][] layout = {{15, 0, 1, 2, 3, 4, 5},
                                    {14, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 6},
                                    {13, 12, 11, 10, 9, 8, 7}};
    //起始位置
    public int cursor = 14;
    //幸运草结束时的光标位置
    public int pendingIndex = -1;
    //窗口
    public ItemPanel window;
    //道具列表
    public Vector items;
    //格子
    public BlockCell[] cells;
    //按钮
    public DrawButton drawButton;
    //抽奖券数量标签
    public TicketCounter ticketCounter;
    //特效
    public BlockFlashEffect highlight;
    /**
     * Reply modes 2 and 3 swap these in the window: a free count of 0 or less removes freeButton
     * and adds buyButton, a higher count removes freeButton, adds it back and gives it a count
     * badge.
     */
    public FreeButton freeButton;
    public BuyButton buyButton;

    /**
     * Lays out the grid, builds the cells and widgets, then registers ReplyReader and sends two
     * requests; cell contents stay empty and loaded stays false until a mode 1 reply fills them.
     */
    public LotteryScreen(ItemPanel itemPanel) {
        window = itemPanel;

        items = new Vector();

        //border
        setBounds(itemPanel.getMiddleX(), itemPanel.getTop() + 96, layout[0].length * 70, layout.length * 70, 17);

        //cell
        int[][][] corners = new int[layout.length][layout[0].length][];
        // The board is 7 columns by 3 rows of 70-pixel squares (490 by 210), placed 96 pixels
        // below the window top; each corners entry holds a square's centre, so row 1 column 6
        // gives left + 455 and top + 105.
        for (int i = 0; i < layout.length; i++) {
            for (int j = 0; j < layout[i].length; j++) {
                corners[i][j] = new int[]{j * 70 + (getLeft() + 35), i * 70 + (getTop() + 35), 3};
            }
        }

        // Only the grid's border holds cells: 3 x 7 = 21 squares minus the (7 - 2) x (3 - 2) = 5
        // inner squares leaves 16, which matches the layout values 0 to 15.
        cells = new BlockCell[layout.length * layout[0].length - (layout[0].length - 2) * (layout.length - 2)];

        // Each layout value is the square's ring index, so cells[k] is the k-th square clockwise:
        // 0 to 5 along the top from column 1, 6 on the right, 7 to 13 along the bottom right to
        // left, 14 left-middle and 15 top-left. Adding one to the cursor therefore steps
        // clockwise.
        for (int i = 0; i < layout.length; i++) {
            for (int j = 0; j < layout[i].length; j++) {
                // Squares marked 0xff form the hollow centre and get no cell; the cast is needed
                // because the array holds signed bytes, so the entry reads as -1.
                if (layout[i][j] != (byte) 0xFF) {
                    cells[layout[i][j]] = new BlockCell(corners[i][j][0], corners[i][j][1], 3);
                }
            }
        }

        // The draw button sits 12 pixels below the board centre and the ticket counter 68 pixels
        // in from the board's right edge; the highlight starts on cells[14], the left-middle
        // square, which is the cursor's first value.
        drawButton = new DrawButton(getMiddleX(), getMiddleY() + 12, 3);
        ticketCounter = new TicketCounter(getRight() - 68, getTop() + 70, 24);
        highlight = new BlockFlashEffect();
        highlight.position(cells[cursor].getMiddleX(), cells[cursor].getMiddleY(), 3);

        //免费
        freeButton = new FreeButton();
        //buy
        buyButton = new BuyButton();
        //默认免费
        itemPanel.addButton(freeButton);

        // The reader goes into the handler map before the requests below are sent, under the key
        // its getKey returns.
        NetReply reply = new ReplyReader();
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        // readData closes this overlay at the end of each reply it reads.
        UiHelper.showLoading();
        try {
            // Sends byte 2 on command 84; reply mode 2 is the branch that reads a free-draw count.
            GameMain.engineBridge.sendByteValue((byte) 84, (byte) 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // reload sends byte 1; reply mode 1 is the branch that fills the prize list and ticket
        // count.
        reload();
    }

    /**
     * Returns the cursor value from before the step and moves it on by one. Roller calls it only
     * while cursor is below cells.length - 1 and sets 0 itself on the last cell, so the cursor
     * stays within 0 to 15.
     */
    public static int advanceCursor(LotteryScreen screen) {
        return screen.cursor++;
    }

    /**
     * Draws exactly one ticket: at a count of 1 it sends a one-draw request and lowers the counter
     * to 0 at once, before any answer; any other count, including 0 or a negative value, only
     * shows the not-enough-tickets tip. DrawButton calls it for counts of 1 or less, and reply
     * mode 1 calls it for the follow-up draw after a LuckCell stop.
     */
    public final void spendTicketAndDraw() {
        int amount = ticketCounter.count;
        if (amount == 1) {
            sendDraw(amount);//开始
            // The counter changes only locally here; the next mode 1 reply, requested by reload
            // when the Roller lands, sets it from the server again.
            ticketCounter.setCount(ticketCounter.count - 1);
        } else {
            TipManager.getInstance().showTip(null, "您的抽奖券不足哦！");
        }
    }

    /**
     * Empties the prize list and requests it again; cells keep their old widgets until the mode 1
     * reply reassigns them. It runs after purchases, after each Roller stop, on reply mode 6 and
     * when ResultDialog closes, so the board and ticket count follow the server.
     */
    public void reload() {
        items.removeAllElements();

        try {
            GameMain.engineBridge.sendByteValue((byte) 84, (byte) 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the draw packet: one byte 8, then the draw count as an int, sent as command 84. On a
     * send failure the loading overlay is closed right here; on success ReplyReader closes it.
     */
    public final void sendDraw(int count) {
        try {
            UiHelper.showLoading();

            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            PrefixedDataOutput dataOutput = new PrefixedDataOutput(byteOutputStream);

            //8: 抽奖
            dataOutput.writeByte(8);
            dataOutput.writeInt(count);//次数

            try {
                byte[] data = byteOutputStream.toByteArray();
                GameMain.engineBridge.sendPacket((byte) 84, data);

                byteOutputStream.close();
                dataOutput.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                UiHelper.closeLoading();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            UiHelper.closeLoading();
        }
    }

    /**
     * Cells and their contents are painted even before the list loads; the button, counter and
     * highlight wait for loaded. While a Roller exists it paints the highlight itself, so this one
     * is skipped and only one highlight shows.
     */
    @Override
    public void paint(BitmapGraphics g) {
        for (int i = 0; i < cells.length; i++) {
            cells[i].paint(g);
        }
        if (loaded) {
            drawButton.paint(g);
            ticketCounter.paint(g);
            if (spinner == null) {//没弹出界面
                highlight.paint(g);
            }
        }
    }

    //操作
    @Override
    public void pointerPressed(int dragX, int pointerY) {
        // A press only arms the button; the action runs on release.
        if (drawButton.contains(dragX, pointerY)) {
            drawButton.pressed = true;
        }
    }

    @Override
    public void pointerReleased(int dragX, int pointerY) {
        // Acts only when the press began on the button and the release is still inside it.
        if (drawButton.pressed && drawButton.contains(dragX, pointerY)) {
            drawButton.action();
        }
        // Cleared on every release, so dragging off the button before letting go cancels it.
        drawButton.pressed = false;
    }

    /**
     * Decodes the replies for command 84. The first byte picks the mode and each mode reads its
     * own field order, so sender and reader must keep the same sequence. Exceptions are printed,
     * and the loading overlay is closed after every reply whether or not parsing succeeded.
     */
    public class ReplyReader implements NetReply {
        @Override
        public String getKey() {
            // The command number as text; the constructor stores this reader in the handler map
            // under this value.
            return String.valueOf(84);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            try {
                PrefixedDataInput dis = new PrefixedDataInput(stream);
                byte mode = dis.readByte();
                switch (mode) {
                    case 1:
                        {//奖品列表
                            // The entry count is a signed byte, so 0 or a wire value above 127
                            // (200 reads as -56) adds no entries. Each entry starts with a type
                            // byte: types 1 to 5 and 7 carry one int, 6 carries nothing, 8 carries
                            // a full Unit record, and any other type reads nothing more.
                            byte count = dis.readByte();
                            for (int i = 0; i < count; i++) {
                                switch (dis.readByte()) {
                                    case 1:
                                        items.addElement(new BoxCell(dis.readInt()));
                                        break;
                                    case 2:
                                        items.addElement(new MoneyCell(dis.readInt()));
                                        break;
                                    case 3:
                                        items.addElement(new GemCell(dis.readInt()));
                                        break;
                                    case 4:
                                        items.addElement(new RedPotionCell(dis.readInt()));
                                        break;
                                    case 5:
                                        items.addElement(new BluePotionCell(dis.readInt()));
                                        break;
                                    case 6:
                                        items.addElement(new LuckCell());//四叶草
                                        break;
                                    case 7:
                                        items.addElement(new BagCell(dis.readInt()));//材料袋
                                        break;
                                    case 8:
                                        {
                                            // Unit record order, shared with reply mode 8: mode
                                            // byte, cost byte, unsigned xpValue byte, spriteOffset
                                            // int, name in UTF, unsigned maxLevel byte, rank2
                                            // byte; updateImage runs only after every field is
                                            // set.
                                            Unit unit = new Unit();
                                            unit.mode = dis.readByte();
                                            unit.cost = dis.readByte();
                                            // Masking with 0xff keeps byte values 128 to 255
                                            // positive, so a wire byte 200 gives 200 rather than
                                            // -56.
                                            unit.xpValue = dis.readByte() & 0xff;
                                            unit.spriteOffset = dis.readInt();
                                            unit.name = dis.readUTF();
                                            unit.maxLevel = dis.readByte() & 0xff;
                                            unit.rank2 = dis.readByte();
                                            unit.updateImage();

                                            items.addElement(new ItemCell(unit));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Two ints follow the entries; ticketCount is also pushed into the
                            // counter below.
                            extraCount = dis.readInt();
                            ticketCount = dis.readInt();//一般抽奖券
                            dis.close();

                            // Entries fill the ring in the order received, so entry k lands on
                            // cells[k] and the list must hold at most 16 entries; cells past the
                            // end of the list keep whatever they showed before.
                            int len = items.size();
                            for (int i = 0; i < len; i++) {
                                cells[i].content = (Widget) items.elementAt(i);
                            }
                            ticketCounter.setCount(ticketCount);
                            // pendingIndex is set only when a Roller finishes a LuckCell stop. If
                            // that Roller is still open, this fresh list starts the follow-up
                            // one-ticket draw, and the flag is cleared first so it runs once.
                            if (pendingIndex != -1 && spinner != null) {
                                pendingIndex = -1;
                                spendTicketAndDraw();//奖券减1
                            }
                            // Set last, so paint shows the button, counter and highlight only
                            // after cells and count are filled.
                            loaded = true;
                        }
                        break;
                    case 2:
                        {//免费
                            // A count of 0 or less moves the window to the buy button. Otherwise
                            // the free button is re-added with a white badge showing the count; a
                            // non-null countLabel is also what makes FreeButton.action send a
                            // claim instead of opening the shop.
                            byte count = dis.readByte();//免费次数
                            if (count <= 0) {
                                window.removeItem(freeButton);
                                window.addButton(buyButton);
                            } else {
                                window.removeItem(freeButton);
                                window.addButton(freeButton);
                                freeButton.countLabel = new RichText(UiHelper.font14Plain, String.valueOf(count));
                                freeButton.countLabel.baseColor = 0xffffff;
                            }
                        }
                        break;
                    case 3:
                        {
                            // Claim result: 0 means success and carries the new ticket count
                            // followed by the remaining free count, handled as in mode 2. Any
                            // other value reads nothing more and shows the already-claimed tip.
                            byte has = dis.readByte();
                            switch (has) {//领取免费
                                case 0:
                                    ticketCounter.setCount(dis.readInt());//抽奖券

                                    byte count = dis.readByte();//免费次数
                                    if (count <= 0) {
                                        window.removeItem(freeButton);
                                        window.addButton(buyButton);
                                    } else {
                                        window.removeItem(freeButton);
                                        window.addButton(freeButton);
                                        freeButton.countLabel = new RichText(UiHelper.font14Plain, String.valueOf(count));
                                        freeButton.countLabel.baseColor = 0xffffff;
                                    }
                                    break;
                                default:
                                    TipManager.getInstance().showTip(null, "您今天已经领过了哦！");
                                    break;
                            }
                        }
                        break;
                    case 5:
                        {
                            UiHelper.closeLoading();

                            // The overlay closes first so the confirm dialog can take input; only
                            // its confirm button sends the purchase.
                            int price = dis.readInt();//扣除费用: 宝石
                            ScreenManager.pushScreen(new BuyConfirmDialog(price));
                        }
                        break;
                    case 6:
                        {
                            // Mode 6 carries no fields: it reloads the prize list and resets
                            // ResourceHelper state.
                            UiHelper.closeLoading();
                            reload();
                            ResourceHelper.resetState();
                        }
                        break;
                    case 7:
                        {
                            UiHelper.closeLoading();
                            // 0 carries the new ticket count; any other code reads nothing more
                            // and shows the failure tip.
                            byte code = dis.readByte();
                            switch (code) {
                                case 0:
                                    //success
                                    TipManager.getInstance().showTip(null, "购买成功");
                                    ticketCounter.setCount(dis.readInt());
                                    ResourceHelper.resetState();
                                    break;
                                default:
                                    TipManager.getInstance().showTip(null, "购买失败");
                                    break;
                            }
                        }
                        break;
                    case 8:
                        {
                            // Draw result: 0 is followed by an int count. A count above 1 goes to
                            // the multi-draw list in resultItems, and 0 or 1 is read as a single
                            // result for the Roller. Any value other than 0 shows the error tip
                            // and sets itemsReady so a waiting DrawingDialog still moves on.
                            byte has = dis.readByte();
                            switch (has) {
                                case 0:
                                    {
                                        int count = dis.readInt();
                                        // This branch appends to resultItems, which must already
                                        // exist; DrawingDialog's constructor creates a fresh
                                        // Vector before it sends the draw.
                                        if (count > 1) {
                                            for (int i = 0; i < count; i++) {
                                                // Status 0 carries a result; 1 and 2 end the reply
                                                // with a tip and show the results read so far. Any
                                                // other value reads nothing more for that result.
                                                byte status = dis.readByte();
                                                if (status != 0) {
                                                    if (status == 1) {
                                                        TipManager.getInstance().showTip(null, "抽奖出现未知错误，请联系GM");
                                                        break;
                                                    }
                                                    if (status == 2) {
                                                        TipManager.getInstance().showTip(null, "您的抽奖券不足哦！");
                                                        break;
                                                    }
                                                } else {
                                                    // Read only to keep the stream aligned; the list
                                                    // view does not use it.
                                                    dis.readByte();//position
                                                    SelectableItem slot;
                                                    // Types 1 and 6 add nothing to the list; 2 to 5 show
                                                    // an icon with the amount; 7 and 8 carry a Unit
                                                    // record shown through a PropSlot; unknown types add
                                                    // an empty slot and read nothing more.
                                                    switch (dis.readByte()) {
                                                        case 1:
                                                        case 6:
                                                            slot = null;
                                                            break;
                                                        case 2:
                                                            {//money
                                                                int money = dis.readInt();
                                                                TransformedImageItem icon = new TransformedImageItem(loadImage("icon_money.png", 6));
                                                                NarrowDigitDisplay display = new NarrowDigitDisplay(String.valueOf(money));
                                                                slot = new RewardSlot(icon, display);
                                                            }
                                                            break;
                                                        case 3:
                                                            {//gem
                                                                int money = dis.readInt();
                                                                TransformedImageItem icon = new TransformedImageItem(loadImage("icon_gem.png", 6));
                                                                NarrowDigitDisplay display = new NarrowDigitDisplay(String.valueOf(money));
                                                                slot = new RewardSlot(icon, display);
                                                            }
                                                            break;
                                                        case 4:
                                                            {
                                                                int money = dis.readInt();
                                                                TransformedImageItem icon = new TransformedImageItem(loadImage("red_potion.png", 6));
                                                                NarrowDigitDisplay display = new NarrowDigitDisplay(String.valueOf(money));
                                                                slot = new RewardSlot(icon, display);
                                                            }
                                                            break;
                                                        case 5:
                                                            {
                                                                int money = dis.readInt();
                                                                TransformedImageItem icon = new TransformedImageItem(loadImage("blue_potion.png", 6));
                                                                NarrowDigitDisplay display = new NarrowDigitDisplay(String.valueOf(money));
                                                                slot = new RewardSlot(icon, display);
                                                            }
                                                            break;
                                                        case 7:
                                                            {//解析道具
                                                                Unit unit = new Unit();
                                                                unit.mode = dis.readByte();
                                                                unit.cost = dis.readByte();
                                                                unit.xpValue = dis.readByte() & 0xff;
                                                                unit.spriteOffset = dis.readInt();
                                                                unit.name = dis.readUTF();
                                                                unit.maxLevel = dis.readByte() & 0xff;
                                                                unit.rank2 = dis.readByte();
                                                                unit.updateImage();

                                                                PropSlot propSlot = new PropSlot();
                                                                slot = propSlot;
                                                                PropView view = new PropView(unit);
                                                                view.setValue(true);
                                                                propSlot.propView = view;
                                                            }
                                                            break;
                                                        case 8:
                                                            {
                                                                Unit unit = new Unit();
                                                                unit.mode = dis.readByte();
                                                                unit.cost = dis.readByte();
                                                                unit.xpValue = dis.readByte() & 0xff;
                                                                unit.spriteOffset = dis.readInt();
                                                                unit.name = dis.readUTF();
                                                                unit.maxLevel = dis.readByte() & 0xff;
                                                                unit.rank2 = dis.readByte();
                                                                unit.updateImage();

                                                                PropSlot propSlot = new PropSlot();
                                                                slot = propSlot;
                                                                PropView view = new PropView(unit);
                                                                view.setValue(true);
                                                                propSlot.propView = view;
                                                            }
                                                            break;
                                                        default:
                                                            slot = new RewardSlot(null, null);
                                                            break;
                                                    }
                                                    if (slot != null) {
                                                        resultItems.addElement(slot);
                                                    }
                                                }
                                            }
                                            // Set after the loop, also after a status 1 or 2 stops
                                            // it early, so DrawingDialog's next paint opens
                                            // ResultDialog with whatever was read.
                                            itemsReady = true;
                                        } else {
                                            // A single result. Status 1 or 2 shows a tip and
                                            // leaves the switch, so no Roller starts; any other
                                            // non-zero status does nothing at all.
                                            byte status = dis.readByte();
                                            if (status != 0) {
                                                if (status == 1) {
                                                    TipManager.getInstance().showTip(null, "抽奖出现未知错误，请联系GM");
                                                    break;
                                                }
                                                if (status == 2) {
                                                    TipManager.getInstance().showTip(null, "您的抽奖券不足哦！");
                                                    break;
                                                }
                                            } else {
                                                // The ring index where the Roller must stop; it
                                                // becomes stopAt unchanged.
                                                byte position = dis.readByte();
                                                RewardItem reward = null;
                                                // Payloads differ from the list reply: type 1 is
                                                // skipped up to its closing text, 7 is only a name, 8 is a
                                                // full Unit record.
                                                switch (dis.readByte()) {
                                                    case 1:
                                                        dis.readShort();
                                                        dis.readShort();
                                                        dis.readByte();
                                                        dis.readInt();
                                                        reward = new PlainRewardItem(dis.readUTF());
                                                        break;
                                                    case 2:
                                                        {//money
                                                            int money = dis.readInt();
                                                            // Money and gem results use RefreshRewardItem, so
                                                            // ResourceHelper state is reset when the Roller
                                                            // shows the result; the other types only carry text.
                                                            reward = new RefreshRewardItem("获得 ¤ffd700金币 x" + money);
                                                        }
                                                        break;
                                                    case 3:
                                                        {//gem
                                                            int money = dis.readInt();
                                                            reward = new RefreshRewardItem("获得 ¤6666cc宝石 x" + money);
                                                        }
                                                        break;
                                                    case 4:
                                                        {
                                                            int money = dis.readInt();
                                                            reward = new PlainRewardItem("获得 ¤ff4500生命精华 x" + money);
                                                        }
                                                        break;
                                                    case 5:
                                                        {
                                                            int money = dis.readInt();
                                                            reward = new PlainRewardItem("获得 ¤1e90ff魔力精华 x" + money);
                                                        }
                                                        break;
                                                    case 6:
                                                        reward = new PlainRewardItem("啥都没");
                                                        break;
                                                    case 7:
                                                        reward = new PlainRewardItem("获得 ¤ffffff" + dis.readUTF() + " x1");
                                                        break;
                                                    case 8:
                                                        {
                                                            // Same field order as the Unit record: the first
                                                            // byte (mode place) and the last byte (rank2 place)
                                                            // pick the name colour through ResourceHelper, as
                                                            // ItemCell does with unit.mode and unit.rank2, and
                                                            // the unsigned third byte (xpValue place) is the
                                                            // amount shown after x.
                                                            byte quality = dis.readByte();
                                                            dis.readByte();
                                                            int capacity = dis.readByte() & 0xff;
                                                            dis.readInt();
                                                            String name = dis.readUTF();
                                                            dis.readByte();

                                                            String content = "获得 ¤" + ResourceHelper.getColorHexByQuality(quality, dis.readByte()) + name + "¤ffffff x" + capacity;
                                                            reward = new PlainRewardItem(content);
                                                        }
                                                        break;
                                                    default:
                                                        reward = new PlainRewardItem("啥都没");
                                                        break;
                                                }
                                                // The first single draw pushes a new Roller; while
                                                // one is still open, as after a LuckCell stop, it is
                                                // restarted in place. Passing cursor starts the spin
                                                // from where the highlight sits now.
                                                if (spinner == null) {
                                                    ScreenManager.pushScreen(spinner = new Roller(reward, cursor, position));
                                                } else {
                                                    spinner.reset(reward, cursor, position);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    TipManager.getInstance().showTip(null, "抽奖出现未知错误，请联系GM");
                                    // Also set here, so a waiting DrawingDialog leaves after an
                                    // error reply.
                                    itemsReady = true;
                                    break;
                            }
                        }
                        dis.close();
                        break;
                    default:
                        break;
                }
                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached after every reply, parsed or not, because the catch above prints and does
            // not rethrow.
            UiHelper.closeLoading();
        }
    }

    /**
     * Confirm screen for buying one ticket at the price from reply mode 5. Both buttons remove
     * this screen first; confirm then shows the loading overlay and sends byte 4 on command 107.
     */
    private class BuyConfirmDialog extends Screen2 {
        RoleNameplate dialog;

        BuyConfirmDialog(int price) {
            StringBuffer buff = TextUtil.newStringBuffer("购买一张抽奖券需");
            buff.append("¤6666cc宝石 x" + price + "¤ffffff");
            buff.append("，确定这样做吗？");

            // Centred on the screen; the anonymous subclass supplies the cancel and confirm
            // callbacks.
            dialog = new RoleNameplate(buff.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {

                @Override
                public void onCancel() {
                    ScreenManager.removeScreen(BuyConfirmDialog.this);
                }

                @Override
                public void onConfirm() {
                    ScreenManager.removeScreen(BuyConfirmDialog.this);
                    try {
                        UiHelper.showLoading();
                        GameMain.engineBridge.sendByteValue((byte) 107, (byte) 4);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            };
        }

        @Override
        public void onPaint(BitmapGraphics g) {
            dialog.paint(g);
        }

        /**
         * Presses count only inside the dialog, but every release is forwarded so a press that
         * began inside can always finish.
         */
        @Override
        public void onPointerPressed(int dragX, int pointerY) {
            if (dialog.contains(dragX, pointerY)) {
                dialog.pointerPressed(dragX, pointerY);
            }
        }

        @Override
        public void onPointerReleased(int dragX, int pointerY) {
            dialog.pointerReleased(dragX, pointerY);
        }
    }

    //购买抽奖券
    public class BuyButton extends FrameButton {
        /**
         * Opens shop panel 1; once it reports a finished purchase, the listener reloads the prize
         * list and ticket count.
         */
        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            ShopPanel panel = new ShopPanel(1);
            panel.purchaseListener = new BuyListener();
            ScreenManager.pushScreen(panel);
        }

        //绘制文字
        @Override
        public GameImage createIcon() {
            return loadImage("word_buy.png", 7);
        }

        /**
         * ShopPanel calls this through purchaseListener; the reload's mode 1 reply then sets the
         * counter from the server.
         */
        public class BuyListener implements EventConnect {//购买完成
            @Override
            public void action() {
                reload();
            }
        }
    }

    //免费抽奖
    public class FreeButton extends FrameButton {
        /**
         * Non-null only after a reply with a free count above 0; it both draws the badge and
         * decides what action does.
         */
        public RichText countLabel;
        public TransformedImageItem tipImage = new TransformedImageItem(loadImage("roundtip.png", 5));

        //免费领取
        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);

            // With free draws left, sends byte 3 on command 84, whose result reply mode 3 handles;
            // otherwise it opens the shop as BuyButton does.
            if (countLabel != null) {
                try {
                    UiHelper.showLoading();
                    GameMain.engineBridge.sendByteValue((byte) 84, (byte) 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                ShopPanel panel = new ShopPanel(1);
                panel.purchaseListener = new FreeListener();
                ScreenManager.pushScreen(panel);
            }
        }

        //绘制文字
        @Override
        public GameImage createIcon() {
            return loadImage("word_free.png", 7);
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The badge image sits at the button's top-right, 8 pixels in from the right edge,
            // with the count one pixel below the badge centre.
            drawFrame(g, getMiddleX(), getMiddleY(), 3);
            //免费次数
            if (countLabel != null) {
                tipImage.position(getRight() - 8, getTop(), 10);
                tipImage.paint(g);
                countLabel.position(tipImage.getMiddleX(), tipImage.getMiddleY() + 1, 3);
                countLabel.paint(g);
            }
        }

        public class FreeListener implements EventConnect {//购买完成
            @Override
            public void action() {
                reload();
            }
        }
    }

    //领取后刷新状态的奖品
    public class RefreshRewardItem implements RewardItem {
        public String text;

        public RefreshRewardItem(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        /**
         * Runs once when the Roller shows the result popup; resets ResourceHelper state for money
         * and gem results.
         */
        @Override
        public void event() {
            ResourceHelper.resetState();
        }
    }

    public class PlainRewardItem implements RewardItem {
        public String text;

        public PlainRewardItem(String content) {
            text = content;
        }

        @Override
        public String getText() {
            return text;
        }

        /**
         * These results need nothing beyond the list reload the Roller already does.
         */
        @Override
        public void event() {}
    }

    //抽中的奖品
    public interface RewardItem {
        /**
         * Text shown in the Roller's result popup.
         */
        String getText();

        /**
         * Called once, right after the popup is created.
         */
        void event();
    }

    //道具
    public class ItemCell extends Widget {
        public PropIcon itemIcon;
        public RichText nameLabel;//道具名称
        public TransformedImageItem badge;//数量底图, 仅在数量大于1时显示
        public SymbolDisplay countText;//数量数字，绘制在badge上

        public ItemCell(Unit unit) {
            itemIcon = new PropIcon(unit);

            // Names narrower than 10 display units get font14Plain; wider ones get font12Plain so
            // they fit the 64-pixel cell.
            if (UiTextUtil.countDisplayWidth(unit.name) < 10) {
                nameLabel = new RichText(UiHelper.font14Plain, unit.name);
            } else {
                nameLabel = new RichText(UiHelper.font12Plain, unit.name);
            }
            // The colour comes from the same two fields reply mode 8 uses to colour a single
            // result's name.
            nameLabel.baseColor = ResourceHelper.getColorByQuality(unit.mode, unit.rank2);
            //显示道具数量
            if (unit.xpValue > 1) {
                // A count of 1 shows no badge; paint tests countText for null to skip it.
                badge = new TransformedImageItem(loadImage("rect10.png", 5));
                countText = new SymbolDisplay(String.valueOf(unit.xpValue));
            }
            // Uses the inherited position and anchor; BlockCell.paint recentres the content every
            // frame, so only the 64 by 64 size matters.
            setBounds(posX, posY, 64, 64, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            itemIcon.position(getMiddleX(), getMiddleY(), 3);
            itemIcon.paint(g);

            // Name 4 pixels above the bottom edge; the badge sits at the right edge, 20 pixels
            // above the bottom.
            nameLabel.position(getMiddleX(), getBottom() - 4, 33);
            nameLabel.paint(g);

            if (countText != null) {
                badge.position(getRight(), getBottom() - 20, 40);
                badge.paint(g);
                countText.position(badge.getMiddleX(), badge.getMiddleY(), 3);
                countText.paint(g);
            }
        }
    }

    //材料袋
    public class BagCell extends Widget {
        public GameImage image = loadImage("bag.png", 6);
        public Level4Item countDisplay;
        public RichText nameLabel;

        /**
         * Bounds are a fixed 64 by 64, like ItemCell; the label is always white.
         */
        public BagCell(int count) {
            countDisplay = new Level4Item();
            countDisplay.setValue(String.valueOf(count));
            nameLabel = new RichText(UiHelper.font14Plain, "材料袋");
            nameLabel.baseColor = 0xffffff;
            setBounds(posX, posY, 64, 64, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(image, getMiddleX(), getMiddleY(), 3);
            nameLabel.position(getMiddleX(), getBottom() - 4, 33);
            nameLabel.paint(g);
        }
    }

    //幸运草
    public class LuckCell extends Widget {
        public GameImage grassImage = loadImage("grass.png", 6);
        public GameImage luckImage;

        /**
         * Roller tests the landed cell for this type to start flashing and a follow-up draw.
         * Bounds take the grass image's width and the two images' heights stacked.
         */
        public LuckCell() {
            luckImage = loadImage("luck.png", 6);
            setBounds(posX, posY, grassImage.width, grassImage.height + luckImage.height, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(grassImage, getMiddleX(), getTop(), 17);
            // The second image is drawn 4 pixels right of centre and 4 pixels below the bottom
            // edge.
            g.drawImageAnchored(luckImage, getMiddleX() + 4, getBottom() + 4, 33);
        }
    }

    //药水
    public class BluePotionCell extends Widget {
        public GameImage image = loadImage("blue_potion.png", 6);
        public XDigitDisplay countLabel;

        /**
         * 8 pixels of padding each way leave room for the x-count drawn at the bottom-right
         * corner.
         */
        public BluePotionCell(int count) {
            countLabel = new XDigitDisplay(TextUtil.concatInt("x", count));
            setBounds(posX, posY, image.width + 8, image.height + 8, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(image, getMiddleX(), getMiddleY(), 3);
            countLabel.position(getRight(), getBottom(), 40);
            countLabel.paint(g);
        }
    }

    //药水
    public class RedPotionCell extends Widget {
        public GameImage image = loadImage("red_potion.png", 6);
        public XDigitDisplay countLabel;

        /**
         * Same layout as BluePotionCell, with the red image.
         */
        public RedPotionCell(int count) {
            countLabel = new XDigitDisplay(TextUtil.concatInt("x", count));
            setBounds(posX, posY, image.width + 8, image.height + 8, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(image, getMiddleX(), getMiddleY(), 3);
            countLabel.position(getRight(), getBottom(), 40);
            countLabel.paint(g);
        }
    }

    public class GemCell extends Widget {
        public GameImage image = loadImage("icon_gem.png", 6);
        public NarrowXDigitDisplay countLabel;

        /**
         * Height covers the image, the count line and a 4-pixel gap; the image hangs from the top
         * and the count sits at the bottom centre.
         */
        public GemCell(int count) {
            countLabel = new NarrowXDigitDisplay(TextUtil.concatInt("x", count));
            setBounds(posX, posY, image.width, image.height + countLabel.height3 + 4, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(image, getMiddleX(), getTop(), 17);
            countLabel.position(getMiddleX(), getBottom(), 33);
            countLabel.paint(g);
        }
    }

    public class MoneyCell extends Widget {
        public GameImage image = loadImage("icon_money.png", 6);
        public NarrowDigitDisplay countLabel;

        /**
         * Same layout as GemCell, but the number has no x prefix.
         */
        public MoneyCell(int count) {
            countLabel = new NarrowDigitDisplay(String.valueOf(count));
            setBounds(posX, posY, image.width, image.height + countLabel.height3 + 4, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(image, getMiddleX(), getTop(), 17);
            countLabel.position(getMiddleX(), getBottom(), 33);
            countLabel.paint(g);
        }
    }

    //宝箱
    public class BoxCell extends Widget {
        public GameImage image;

        /**
         * Levels 1 to 4 each pick one of four box images.
         */
        public BoxCell(int level) {
            switch (level) {
                case 1:
                    image = loadImage("box_wood.png", 6);
                    break;
                case 2:
                    image = loadImage("box_copper.png", 6);
                    break;
                case 3:
                    image = loadImage("box_silver.png", 6);
                    break;
                case 4:
                    image = loadImage("box_gold.png", 6);
                    break;
                default:
                    break;
            }
            setBounds(posX, posY, image.width, image.height, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(image, getMiddleX(), getMiddleY(), 3);
        }
    }

    //格子背景
    public class BlockCell extends Widget {
        public Widget content;
        public GameImage image;

        /**
         * Size comes from block.png; x and y are the square centre worked out in the screen
         * constructor, used with the given anchor.
         */
        public BlockCell(int x, int y, int anchor) {
            image = loadImage("block.png", 5);
            super.posX = x;
            super.posY = y;
            super.width3 = image.width;
            super.height3 = image.height;
            super.anchor = anchor;
        }

        /**
         * Passes the load notice on to the prize widget, if the cell has one.
         */
        @Override
        public void onLoaded() {
            if (content != null) {
                content.onLoaded();
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(image, getMiddleX(), getMiddleY(), 3);
            // The content is recentred every frame, so prize widgets need no position of their
            // own.
            if (content != null) {
                content.position(getMiddleX(), getMiddleY(), 3);
                content.paint(g);
            }
        }
    }

    //抽奖券数量
    public class TicketCounter extends Widget {
        /**
         * Read by DrawButton, spendTicketAndDraw and TicketChoiceDialog to decide how many draws
         * are allowed; it is written only through setCount, which keeps the label in step.
         */
        public int count;
        public GameImage stripImage = loadImage("strip6.png", 5);
        public GameImage chanceImage = loadImage("chance.png", 6);
        public RichText countLabel;

        public TicketCounter(int left, int top, int anchor) {
            // Shows x0 until the first setCount.
            countLabel = new RichText(UiHelper.font18Plain, "抽奖券  x0");
            countLabel.baseColor = 0xffffff;

            super.posX = left;
            super.posY = top;
            super.width3 = stripImage.width;
            super.height3 = stripImage.height;
            super.anchor = anchor;
        }

        public void setCount(int counter) {
            count = counter;
            countLabel.setText("抽奖券  x" + counter);
        }

        @Override
        public void paint(BitmapGraphics g) {
            g.drawImageAnchored(stripImage, getMiddleX(), getMiddleY(), 3);
            // The label is right-aligned 10 pixels inside the strip, and the ticket image goes 8
            // pixels left of the label, so it moves with the label's width.
            countLabel.position(getRight() - 10, getMiddleY(), 10);
            countLabel.paint(g);
            g.drawImageAnchored(chanceImage, countLabel.getLeft() - 8, countLabel.getMiddleY(), 10);//抽奖券
        }

        @Override
        public void onLoaded() {}
    }

    //滚动
    public class Roller extends Screen2 {
        /**
         * Frames to wait between steps in states 1 and 3, the steady-run frame budget in state 2,
         * and the flash frame count in state 4.
         */
        public int delay;
        /**
         * Frames since the last step, or since the last flip in state 4.
         */
        public int tick;
        /**
         * How many steps before stopAt state 2 hands over to slowing down.
         */
        public int step;
        /**
         * Ring index from the server where the spin must end.
         */
        public int stopAt;
        public boolean flip;
        public RewardItem reward;
        public ResultPopup popup;
        /**
         * -1 idle, 1 speeding up, 2 steady, 3 slowing down, 0 landed pause, 4 LuckCell flashing;
         * reset always starts at 1.
         */
        public byte state = -1;

        public Roller(RewardItem item, int loc, int target) {
            reset(item, loc, target);
        }

        /**
         * Restarts the spin for a new result; it writes the outer cursor, so the highlight jumps
         * to loc if that differs from where it was.
         */
        public final void reset(RewardItem item, int loc, int target) {
            reward = item;
            state = 1;
            delay = 8;
            tick = 0;
            // step comes from UiTextUtil.randomInRange with 5 and 3, so the slow-down length can
            // differ between draws.
            step = UiTextUtil.randomInRange(5, 3);
            stopAt = target;
            cursor = loc;
        }

        @Override
        public void onPointerPressed(int dragX, int pointerY) {
            // Only the popup takes input; before it exists, touches on the roller are ignored.
            if (popup != null && popup.contains(dragX, pointerY)) {
                popup.pointerPressed(dragX, pointerY);
            }
        }

        @Override
        public void onPointerReleased(int dragX, int pointerY) {
            if (popup != null) {
                popup.pointerReleased(dragX, pointerY);
            }
        }

        @Override
        public void onLoaded() {
            if (popup != null) {
                popup.onLoaded();
            }
        }

        /**
         * Paints and advances the animation together, one state-machine step per paint call, so
         * the spin speed follows the frame rate.
         */
        @Override
        public void onPaint(BitmapGraphics g) {
            //闪光
            if (state == 4) {//幸运草, 隔格交替闪烁
                if (flip) {
                    // As flip toggles, even-indexed and odd-indexed cells light in turn, so the
                    // ring alternates between two halves.
                    for (int i = 0; i < cells.length; i += 2) {
                        highlight.position(cells[i].getMiddleX(), cells[i].getMiddleY(), 3);
                        highlight.paint(g);
                    }
                } else {
                    for (int i = 1; i < cells.length; i += 2) {
                        highlight.position(cells[i].getMiddleX(), cells[i].getMiddleY(), 3);
                        highlight.paint(g);
                    }
                }
            } else {//滚动闪光
                highlight.position(cells[cursor].getMiddleX(), cells[cursor].getMiddleY(), 3);
                highlight.paint(g);
            }
            if (popup != null) {
                popup.paint(g);
            }
            //流程
            switch (state) {
                // Waits 4 frames on the landed cell. A LuckCell starts flashing; anything else
                // shows the popup with the reward text, reloads the list, runs the reward event
                // once and goes idle while the popup stays up.
                case 0:
                    if (tick < 4) {
                        tick++;
                    } else {
                        if (cells[cursor].content instanceof LuckCell) {//幸运草
                            delay = 0;
                            tick = 0;
                            state = 4;

                            SoundEffects.play((byte) 8, 1);
                        } else {//普通道具
                            popup = new ResultPopup(reward.getText(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                            reload();
                            reward.event();
                            state = -1;
                        }
                    }
                    break;
                // Speeds up by halving the wait after each step: starting from 8, steps come after
                // waits of 8, 4, 2, 1 and 0 frames, five in all, and the step taken at delay 0
                // picks a random steady-run length and moves to state 2.
                case 1:
                    //加速
                    if (tick >= delay) {
                        SoundEffects.play((byte) 11, 1);
                        tick = 0;

                        // Wraps from cell 15 back to 0, keeping the cursor on the ring.
                        if (cursor < cells.length - 1) {
                            advanceCursor(LotteryScreen.this);
                        } else {
                            cursor = 0;
                        }

                        if (delay == 0) {
                            tick = 0;
                            delay = UiTextUtil.randomInRange(32, 16);
                            state = 2;
                        } else {
                            delay >>= 1;
                        }
                    }
                    tick++;
                    break;
                // Steps one cell every frame; delay counts the steady frames down, and only once
                // it is 0 does the hand-over check run.
                case 2:
                    //匀速
                    SoundEffects.play((byte) 11, 1);
                    if (cursor < cells.length - 1) {
                        advanceCursor(LotteryScreen.this);
                    } else {
                        cursor = 0;
                    }

                    if (delay == 0) {
                        // Steps still needed to reach stopAt moving forward around the 16-cell
                        // ring. With cursor 12 and stopAt 3 that is 16 - 12 + 3 = 7; with cursor 2
                        // and stopAt 5 it is 3. When cursor equals stopAt the result is 0, not a
                        // full lap, so remaining runs 0 to 15 and state 3 only starts once it equals step.
                        int remaining = cursor > stopAt ? cells.length - cursor + stopAt : stopAt - cursor;//到停止位置还需滚动的步数
                        if (remaining == step) {
                            state = 3;
                        }
                    } else {
                        delay--;
                    }
                    break;
                // Slows down: delay enters this state as 0, so the first step is immediate, and
                // after each step it becomes max(2, delay * 3 / 2), giving later waits of 2, 3, 4,
                // 6, 9 and 13 frames. Because state 2 hands over with step cells left, this phase
                // takes step steps and lands on stopAt, then moves to state 0.
                case 3:
                    //减速
                    if (tick >= delay) {
                        SoundEffects.play((byte) 11, 1);
                        tick = 0;

                        if (cursor < cells.length - 1) {
                            advanceCursor(LotteryScreen.this);
                        } else {
                            cursor = 0;
                        }

                        if (cursor == stopAt) {
                            tick = 0;
                            state = 0;
                        }
                        delay = Math.max(2, delay * 3 / 2);
                    }
                    tick++;
                    break;
                // Flashes for 40 frames, flipping the lit half first after 4 frames and then every
                // 3. It then goes idle, reloads the list and stores the landed index in
                // pendingIndex, which makes reply mode 1 start a follow-up single draw while this
                // Roller stays open.
                case 4:
                    if (delay < 40) {
                        delay++;

                        if (tick > 2) {
                            tick = 0;
                            flip ^= true;
                        }
                        tick++;
                    } else {
                        state = -1;
                        int index = cursor;

                        reload();
                        pendingIndex = index;
                    }
                    break;
            }
        }

        public class ResultPopup extends MessageDialog {
            public ResultPopup(String content, int left, int top, int anchor) {
                super(content, left, top, anchor);
            }

            /**
             * Clearing spinner lets LotteryScreen.paint draw its highlight again and makes the
             * next single draw push a new Roller.
             */
            @Override
            public void action() {
                ScreenManager.pushScreen(null);
                spinner = null;
            }
        }
    }

    //结果格子
    public class RewardSlot extends SelectableItem implements PropShellConnect {
        public Widget icon;
        public TransformedImageItem frame;
        public Widget label;

        /**
         * Icon and label may be null, as for unknown result types; paint skips whatever is
         * missing. The size comes from the block.png frame.
         */
        public RewardSlot(Widget icon, Widget label) {
            this.icon = icon;
            frame = new TransformedImageItem(loadImage("block.png", 5));
            this.label = label;
            setBounds(posX, posY, frame.width3, frame.height3, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            // A press shifts the frame one pixel right and down; icon and label follow because
            // they are placed from the frame's centre.
            if (pressed) {
                frame.position(getMiddleX() + 1, getMiddleY() + 1, 3);
            } else {
                frame.position(getMiddleX(), getMiddleY(), 3);
            }
            frame.paint(g);
            if (icon != null) {
                icon.position(frame.getMiddleX(), frame.getMiddleY(), 3);
                icon.paint(g);
            }
            if (label != null) {
                label.position(frame.getMiddleX(), frame.getBottom() - 4, 33);
                label.paint(g);
            }
        }

        /**
         * These hooks do nothing: a result slot carries no Unit, reports no selection and ignores
         * select calls.
         */
        @Override
        public void choiceClear() {}

        @Override
        public void choiceInit() {}

        @Override
        public Unit getProp() {
            return null;
        }

        @Override
        public boolean hasSelected() {
            return false;
        }

        @Override
        public void select(boolean pressed) {}
    }

    //抽奖结果
    public class ResultDialog extends Screen2 {
        public ItemPanel resultsPanel;

        /**
         * Rows of 9: height = ceil(n / 9) * 80 + 96, capped at 560. For 10 results that is 2 * 80
         * + 96 = 256; 6 rows would give 576 and is cut to 560.
         */
        public ResultDialog(Vector results) {
            //每行9个
            int height = Math.min((results.size() % 9 == 0 ? results.size() / 9 : results.size() / 9 + 1) * 80 + 96, 560);
            resultsPanel = new ItemPanel(height);

            RichText sideButton = new RichText(UiHelper.font28Style3, " ● 抽奖结果");
            sideButton.baseColor = 0xffffff;
            resultsPanel.sideButton = sideButton;

            // The scroll area is 64 pixels narrower than the panel and 112 shorter, but at least
            // 80 tall, so 144 in the 256 example; picking an entry does nothing.
            SelectableItemPanel container = new SelectableItemPanel(resultsPanel.width3 - 64, Math.max(80, height - 112)) {
                @Override
                public void onItemSelected(PropShellConnect item) {
                }
            };
            for (int i = 0; i < results.size(); i++) {
                // Each entry is cast to SelectableItem; reply mode 8 only adds RewardSlot and
                // PropSlot objects through a SelectableItem variable.
                container.addChild((SelectableItem) results.elementAt(i));
            }
            resultsPanel.footerWidget = container;
            // Closing hands control back to the host panel that DrawButton disabled, then reloads
            // the list and resets resource state.
            resultsPanel.setEventConnect(new EventConnect() {
                @Override
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    if (host != null) {
                        host.enabled = true;
                    }
                    ScreenManager.removeScreen(ResultDialog.this);
                    reload();
                    ResourceHelper.resetState();
                }
            });
        }

        @Override
        public void onPaint(BitmapGraphics g) {
            resultsPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            resultsPanel.paint(g);
        }

        @Override
        public void onPointerPressed(int dragX, int pointerY) {
            if (resultsPanel.contains(dragX, pointerY)) {
                resultsPanel.pointerPressed(dragX, pointerY);
            }
        }

        @Override
        public void onPointerReleased(int dragX, int pointerY) {
            resultsPanel.pointerReleased(dragX, pointerY);
        }

        @Override
        public void onPointerDragged(int dragX, int pointerY) {
            resultsPanel.pointerDragged(dragX, pointerY);
        }
    }

    //等待界面
    public class DrawingDialog extends Screen2 {
        public Divider spinnerPanel = new Divider(120);
        public WaveText loadingLabel;

        /**
         * Starts a fresh result set before sending, so reply mode 8 appends to an empty Vector and
         * itemsReady only turns true for this draw.
         */
        public DrawingDialog(int count) {
            loadingLabel = new WaveText(UiHelper.font30Plain, "抽奖中...", 0xffffff);
            loadingLabel.animating = true;

            resultItems = new Vector();
            itemsReady = false;

            sendDraw(count);//开启抽奖
        }

        @Override
        public void onPaint(BitmapGraphics g) {
            spinnerPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            spinnerPanel.paint(g);
            //提示
            loadingLabel.position(spinnerPanel.getMiddleX(), spinnerPanel.getMiddleY(), 3);
            loadingLabel.paint(g);
            // Polled every frame: readData only sets the flag, and this paint swaps the waiting
            // screen for the results.
            if (itemsReady) {//服务器返回抽奖结果, 显示结果框
                ScreenManager.removeScreen(this);
                ScreenManager.pushScreen(new ResultDialog(resultItems));
            }
        }
    }

    //选择次数
    public class TicketChoiceDialog extends Screen2 {
        //次数调节
        public AmountSelector ticketPicker;
        //最多可抽奖次数
        public int chosenCount;
        //面板
        public Divider backdrop = new Divider(184);
        //标题
        public RichText title;
        //loading
        public WaveText loadingLabel;
        //次数文字
        public HexDigitDisplay countText;
        //按钮
        public ActionButton confirmButton;
        public ActionButton cancelButton;
        //背包空位查询
        public BlankButton emptyPanel;

        /**
         * Shows a loading label until the ItemListReply registered here is loaded, then builds the
         * amount picker inside onPaint.
         */
        public TicketChoiceDialog() {
            title = new RichText(UiHelper.font24Plain, "选择需要抽奖的次数");
            title.baseColor = 0xffffff;

            loadingLabel = new WaveText(UiHelper.font24Plain, "加载中，请稍后...", 0xffffff);

            countText = new HexDigitDisplay();
            confirmButton = new ConfirmButton();
            cancelButton = new CancelButton();

            emptyPanel = new BlankButton();
            try {
                // Registered before command 41 is sent; onPaint polls its loaded flag.
                GameMain.engineBridge.registerReply(emptyPanel);
                GameMain.engineBridge.sendCommand((byte) 41);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPaint(BitmapGraphics g) {
            backdrop.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            backdrop.paint(g);

            // loadingLabel is cleared once the reply is parsed, which switches this screen from
            // loading text to the picker.
            if (loadingLabel != null) {
                loadingLabel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                loadingLabel.paint(g);
            } else if (ticketPicker != null) {
                title.position(backdrop.getLeft() + 48, backdrop.getTop() + 24, 20);
                title.paint(g);
                ticketPicker.position(backdrop.getMiddleX(), backdrop.getMiddleY() + 8, 17);
                ticketPicker.paint(g);
                // Shows the picked amount over chosenCount, the most draws allowed.
                countText.setTextAt(ticketPicker.amount + "/" + chosenCount, ticketPicker.getMiddleX() + 96, ticketPicker.getTop() + 8, 40);
                countText.paint(g);
                cancelButton.position(backdrop.getRight() - 24, title.getMiddleY(), 10);
                cancelButton.paint(g);
                confirmButton.position(cancelButton.getLeft(), cancelButton.getMiddleY(), 10);
                confirmButton.paint(g);
            }
            // Runs once: emptyPanel is set to null at the end, so later paints skip this block.
            ItemListReply reply = emptyPanel;
            if (reply != null && reply.loaded) {//解析返回结果
                loadingLabel = null;

                // Draws are capped at the smaller of reply.mode minus reply.itemCount and the
                // ticket count; with 40, 35 and 8 tickets that is 5, and the picker is built with
                // 2 and 5. A result of 1 or less closes the dialog with the bag-full tip and
                // re-enables the host.
                int min = Math.min(reply.mode - reply.itemCount, ticketCounter.count);
                chosenCount = min;
                if (min > 1) {
                    ticketPicker = new AmountSelector(2, min);
                } else {
                    ScreenManager.removeScreen(this);
                    ScreenManager.pushScreen(null);
                    ScreenManager.pushScreen(null);
                    ScreenManager.pushScreen(null);
                    TipManager.getInstance().showTip(null, "您的背包满了，请先清理背包");
                    if (host != null) {
                        host.enabled = true;
                    }
                }
                emptyPanel = null;
            }
        }

        /**
         * The picker takes the press first; the buttons are tested only outside it.
         */
        @Override
        public void onPointerPressed(int dragX, int pointerY) {
            if (ticketPicker != null && ticketPicker.contains(dragX, pointerY)) {
                ticketPicker.pointerPressed(dragX, pointerY);
            //确定
            } else if (confirmButton.contains(dragX, pointerY)) {
                confirmButton.push(true);
            //取消
            } else if (cancelButton.contains(dragX, pointerY)) {
                cancelButton.push(true);
            }
        }

        @Override
        public void onPointerReleased(int dragX, int pointerY) {
            // The picker always gets the release; a button acts only if it was pressed and the
            // release is still inside it, and both are cleared afterwards.
            if (ticketPicker != null) {
                ticketPicker.pointerReleased(dragX, pointerY);
            }
            if (confirmButton.pressed && confirmButton.contains(dragX, pointerY)) {
                confirmButton.action();
            } else if (cancelButton.pressed && cancelButton.contains(dragX, pointerY)) {
                cancelButton.action();
            }
            confirmButton.push(false);
            cancelButton.push(false);
        }

        @Override
        public void onPointerDragged(int dragX, int pointerY) {
            if (ticketPicker != null) {
                ticketPicker.pointerDragged(dragX, pointerY);
            }
        }

        /**
         * Only its loaded flag and its mode and itemCount fields are read; the load hook does
         * nothing.
         */
        public class BlankButton extends ItemListReply {
            @Override
            public void onLoaded() {}
        }

        public class CancelButton extends FrameButton {//取消
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Undoes host.enabled = false from DrawButton.
                if (host != null) {
                    host.enabled = true;
                }
                ScreenManager.removeScreen(TicketChoiceDialog.this);
            }

            //绘制文字
            @Override
            public GameImage createIcon() {
                return ImageCache.acquireImage("word_cancel.png", 7);
            }
        }

        public class ConfirmButton extends FrameButton {//确定，抽奖
            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);

                // Passes the picked amount to DrawingDialog, whose constructor sends the draw
                // request itself.
                ScreenManager.removeScreen(TicketChoiceDialog.this);
                ScreenManager.pushScreen(new DrawingDialog(ticketPicker.amount));
            }

            //绘制文字
            @Override
            public GameImage createIcon() {
                return ImageCache.acquireImage("word_confirm.png", 7);
            }
        }
    }

    //抽奖按钮
    public class DrawButton extends ActionButton {
        public GameImage drawImage = loadImage("lucky_draw.png", 6);
        public GameImage onImage = loadImage("black_button_on.png", 5);
        public GameImage offImage = loadImage("black_button_off.png", 5);

        public DrawButton(int x, int y, int anchor) {
            super.posX = x;
            super.posY = y;
            super.width3 = onImage.width;
            super.height3 = onImage.height;
            super.anchor = anchor;
        }

        /**
         * More than one ticket opens the count picker and disables the host panel until a dialog
         * closes it; one ticket or fewer goes to spendTicketAndDraw, which draws only at exactly
         * one.
         */
        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);

            //多张抽奖券时选择次数
            if (ticketCounter.count > 1) {
                if (host != null) {
                    host.enabled = false;
                }
                ScreenManager.pushScreen(new TicketChoiceDialog());
            } else {
                spendTicketAndDraw();
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Pressed shows the off image; the icon sits 2 pixels above centre either way.
            if (pressed) {
                g.drawImageAnchored(offImage, getMiddleX(), getMiddleY(), 3);
            } else {
                g.drawImageAnchored(onImage, getMiddleX(), getMiddleY(), 3);
            }
            g.drawImageAnchored(drawImage, getMiddleX(), getMiddleY() - 2, 3);
        }
    }
}
