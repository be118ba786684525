/*
 * Lets the player choose how many of one item to use, then asks the server to apply it once per
 * chosen unit, with an optional target step first. UseItemScreen draws a frame holding an
 * ItemPanel, whose selector, info row and two buttons take pointer input forwarded from the
 * screen. Confirm either starts a use request at once, or registers an ItemListReply under key
 * "57", sends command 57 and, on reply, pushes a TargetPanel whose pick starts the request with
 * the chosen id. Each UseItemReply registers under key "56", shows a WaitDialog and sends one
 * request per successful reply until its count runs out. The screen's waitDialog field is shared
 * with sendUse so either side can close the dialog.
 */
package app.reward;

import HD.screen.connect.PropFunctionConnect;
import game.mail.BaseStats;
import game.unit.Unit;
import effect.starfield.WaveText;
import app.prop.ui.AmountSelector;
import app.prop.ui.FrameButton;
import app.prop.ui.PartyScreen;
import game.effect2.TipManager;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.button.ActionButton;
import app.digits.HexDigitDisplay;
import app.resources.ResourceHelper;
import battle2.BattleScene;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TiledFrame;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import netPack.NetReply;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class UseItemScreen extends Screen2 {

    public ItemPanel itemPanel;
    public TiledFrame background;

    /**
     * Holds the selected item and lays out the amount selector, its amount label, the info row and
     * the confirm and cancel buttons inside a 480 by 160 box.
     */
    public class ItemPanel extends Widget {

        public class ItemBox extends AmountSelector {

            public Unit item;

            /**
             * The selector is built with 1 and item.xpValue, and item.xpValue is also the
             * right-hand side of the amount label.
             */
            public ItemBox(Unit item) {
                super(1, item.xpValue);
                this.item = item;
            }

            /**
             * All four selector callbacks do the same update so the label matches the selector
             * after a press, step or drag; amount 3 with xpValue 10 shows "3/10".
             */
            @Override
            public void onWheelPressed() {
                iconLabel.setText(this.amount
                        + "/" + this.item.xpValue);
            }

            @Override
            public void onIncrement() {
                iconLabel.setText(this.amount
                        + "/" + this.item.xpValue);
            }

            @Override
            public void onWheelDragged() {
                iconLabel.setText(this.amount
                        + "/" + this.item.xpValue);
            }

            @Override
            public void onDecrement() {
                iconLabel.setText(this.amount
                        + "/" + this.item.xpValue);
            }
        }

        public class ConfirmButton extends FrameButton {

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                // Only mode 25 with one of the four listed costs takes the target route; every
                // other item goes straight to a use request.
                Unit unit = ItemPanel.this.item;
                switch (unit.mode) {
                    case 25:
                        // these items first need a target picked from a list the server sends
                        if (unit.cost == 3 || unit.cost == 57 || unit.cost == 58 || unit.cost == 59) {
                            // itemBox.amount travels through ItemListReply.slot, the TargetPanel
                            // and TargetList.useCount before it becomes the request's remaining
                            // count.
                            ItemListReply reply = ItemPanel.this.new ItemListReply(
                                    ItemPanel.this.item, ItemPanel.this.itemBox.amount);
                            // The reply is registered before the command goes out, so the answer
                            // to command 57 finds a handler.
                            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                            try {
                                GameMain.engineBridge.sendCommand((byte) 57);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The constructor puts itself in the handlers map, pushes the wait
                            // dialog and sends the first request, so the object needs no variable
                            // here; this screen is removed only after the wait dialog has been
                            // pushed.
                            UseItemScreen.this.new UseItemReply(
                                    ItemPanel.this.item, ItemPanel.this.itemBox.amount);
                            ScreenManager.removeScreen(UseItemScreen.this);
                        }
                        break;
                    default:
                        UseItemScreen.this.new UseItemReply(
                                ItemPanel.this.item, ItemPanel.this.itemBox.amount);
                        ScreenManager.removeScreen(UseItemScreen.this);
                        break;
                }
            }


            public ConfirmButton() {
            }

            @Override
            public GameImage createIcon() {
                return this.loadImage("word_confirm.png", 7);
            }
        }

        public class CancelButton extends FrameButton {

            @Override
            public void action() {
                // Closes the screen without sending anything.
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(UseItemScreen.this);
            }

            @Override
            public GameImage createIcon() {
                return this.loadImage("word_cancel.png", 7);
            }

            public CancelButton() {
            }
        }

        public class ItemInfo extends Widget {

            public TransformedImageItem icon;
            public RichText label;

            /**
             * Scales the item image to 32 by 32 and colours the name from the item's mode and
             * rank2. The bounds keep the current position and anchor, take icon width plus label
             * width plus a 4 pixel gap, and take the icon's height only.
             */
            public ItemInfo(Unit item) {
                GameImage image = GameImage.scaled
                        (item.image, 32, 32);
                icon = new TransformedImageItem(image, 0, 0, 20);
                label = new RichText(UiHelper.font22Style3, item.name);
                label.baseColor = ResourceHelper.getColorByQuality
                        (item.mode, item.rank2);
                setBounds(posX, posY, icon.width3 +
                        label.width3 + 4, icon.height3, anchor);
            }

            @Override
            public void paint(BitmapGraphics bitmapg) {
                // The icon is placed from the left edge and the label from the right edge, both at
                // the row's middle height, so the label fills the space the bounds reserved after
                // the icon.
                icon.position(getLeft(), getMiddleY(), 6);
                icon.paint(bitmapg);
                label.position(getRight(), getMiddleY(), 10);
                label.paint(bitmapg);
            }
        }

        /**
         * Handles the answer to command 57 and turns it into a TargetPanel for the chosen item and
         * amount.
         */
        public class ItemListReply implements NetReply {
            public Unit item;
            public int slot;

            @Override
            public String getKey() {
                return String.valueOf(57);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                Vector vector;
                try {
                    vector = new Vector();
                    DataInputStream in =
                            new PrefixedDataInput(stream);
                    // two lists follow; both end up in the same vector
                    for (int i = 0, count = in.readByte(); i < count; ++i) {
                        // Each entry is an int id, a UTF name, a byte count followed by that many
                        // ints, four shorts for strength, defense, evasion and accuracy, and a
                        // final byte; the reads must stay in this order to stay aligned with the
                        // stream.
                        BaseStats stats;
                        stats = new BaseStats();
                        stats.id = in.readInt();
                        stats.name = in.readUTF();
                        int valueCount = in.readByte();
                        stats.values = new int[valueCount];
                        for (int k = 0; k < valueCount; k++) {
                            stats.values[k] = in.readInt();
                        }
                        stats.strength = in.readShort();
                        stats.defense = in.readShort();
                        stats.evasion = in.readShort();
                        stats.accuracy = in.readShort();
                        stats.count = in.readByte();
                        vector.addElement(stats);
                    }

                    // Same entry layout as the first list; entries are appended in stream order,
                    // first list first.
                    for (int i = 0, count = in.readByte(); i < count; i++) {
                        BaseStats stats = new BaseStats();
                        stats.id = in.readInt();
                        stats.name = in.readUTF();
                        int valueCount = in.readByte();
                        stats.values = new int[valueCount];
                        for (int k = 0; k < valueCount; k++) {
                            stats.values[k] = in.readInt();
                        }

                        stats.strength = in.readShort();
                        stats.defense = in.readShort();
                        stats.evasion = in.readShort();
                        stats.accuracy = in.readShort();
                        stats.count = in.readByte();
                        vector.addElement(stats);
                    }

                    in.close();
                    int size = vector.size();
                    // Copies in vector order, so targets appear in the order they arrived.
                    BaseStats[] partners = new BaseStats[size];
                    for (int i = 0; i < size; i++) {
                        partners[i] = (BaseStats) vector.elementAt(i);
                    }

                    vector.removeAllElements();
                    // The panel is pushed only when the whole payload parsed; any read error jumps
                    // to the catch and no target list appears.
                    ScreenManager.pushScreen(new TargetPanel(slot, item, partners));
                } catch (java.lang.Exception exception) {
                    exception.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the key "57" handler is dropped and
                // the loading indicator closed in both cases.
                GameMain.engineBridge.handlers.remove
                        (String.valueOf(57));
                UiHelper.closeLoading();
            }

            public ItemListReply(Unit item, int slot) {
                this.item = item;
                this.slot = slot;
            }
        }

        public ItemBox itemBox;
        public Unit item;
        public HexDigitDisplay iconLabel;
        public ActionButton confirmButton;
        public ActionButton cancelButton;
        public ItemInfo infoRow;


        /**
         * The label is built after itemBox from its current amount, so it matches the selector
         * before any callback fires.
         */
        public ItemPanel(Unit unit) {
            setBounds(posX, posY, 480, 160, anchor);
            item = unit;
            itemBox = new ItemBox(unit);
            iconLabel = new HexDigitDisplay(
                    (new StringBuilder()).append(itemBox.amount)
                            .append("/").append(unit.xpValue).toString());
            confirmButton = new ConfirmButton();
            cancelButton = new CancelButton();
            infoRow = new ItemInfo(unit);
        }

        @Override
        public void paint(BitmapGraphics bitmapg) {
            // itemBox anchors the layout: the label is placed 88 left of its right edge and 8
            // above its top, and the info row 17 above its top.
            itemBox.position(getMiddleX(), getTop() + 40, 17);
            itemBox.paint(bitmapg);
            iconLabel.position(itemBox.getRight() - 88, itemBox.getTop() - 8, 40);
            iconLabel.paint(bitmapg);
            // The info row starts 72 right of the selector's left edge unless it would end past 16
            // pixels short of the label; then it is pinned at that limit with a different anchor.
            // With left 100, i is 172; width 200 gives 372, and with label left 350 the limit is
            // 334, so the row goes to 334.
            int i = itemBox.getLeft() + 72;
            if (infoRow.width3 + i > iconLabel.getLeft() - 16) {
                i = iconLabel.getLeft() - 16;
                infoRow.position(i, itemBox.getTop() - 17, 10);
            } else {
                infoRow.position(i, itemBox.getTop() - 17, 6);
            }
            infoRow.paint(bitmapg);
            // The buttons sit 16 pixels either side of the centre line on the bottom edge.
            confirmButton.position(getMiddleX() - 16, getBottom(), 40);
            confirmButton.paint(bitmapg);
            cancelButton.position(getMiddleX() + 16, getBottom(), 36);
            cancelButton.paint(bitmapg);
        }

        @Override
        public void pointerDragged(int x, int y) {
            itemBox.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Only the first hit is handled, in the order selector, cancel, confirm, so an overlap
            // goes to the selector.
            if (itemBox.contains(x, y)) {
                itemBox.pointerPressed(x, y);
            } else if (cancelButton.contains(x, y)) {
                cancelButton.push(true);
            } else if (confirmButton.contains(x, y)) {
                confirmButton.push(true);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            // The selector always gets the release; a button acts only if it was pressed and the
            // release is still inside it, and both buttons are reset whatever happened.
            itemBox.pointerReleased(x, y);
            if (cancelButton.pressed && cancelButton.contains(x, y)) {
                cancelButton.action();
            } else if (confirmButton.pressed && confirmButton.contains(x, y)) {
                confirmButton.action();
            }
            confirmButton.push(false);
            cancelButton.push(false);
        }

        /**
         * Shows the server's target list for the chosen item until a target is picked or the list
         * closes itself.
         */
        public class TargetPanel extends Screen2 {

            public class TargetList extends PartyScreen {

                public int useCount;

                @Override
                public void addUnit(BaseStats stats) {
                    reply = UseItemScreen.this.new UseItemReply(
                            ItemPanel.this.item, useCount, stats.id);
                    ScreenManager.removeScreen(TargetPanel.this);
                    ScreenManager.removeScreen(UseItemScreen.this);
                }

                @Override
                public void onUpdate() {
                    // Removes only the target panel, leaving the item screen open.
                    ScreenManager.removeScreen(TargetPanel.this);
                }

                public TargetList(int count, Unit item, BaseStats[] stats) {
                    super(item, stats);
                    useCount = count;
                }
            }

            public TargetList targetList;

            public TargetPanel(int amount, Unit unit, BaseStats partners[]) {
                targetList = new TargetList(amount, unit, partners);
            }

            @Override
            public void onPaint(BitmapGraphics g) {
                targetList.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                targetList.paint(g);
            }

            @Override
            public void onPointerPressed(int x, int y) {
                targetList.pointerPressed(x, y);
            }

            @Override
            public void onPointerReleased(int x, int y) {
                targetList.pointerReleased(x, y);
            }

            @Override
            public void onPointerDragged(int x, int y) {
                targetList.pointerDragged(x, y);
            }
        }
    }

    /**
     * Shown while use requests run; drawn at the screen centre with the wave text over the frame's
     * middle, its animation on from the start.
     */
    public class WaitDialog extends Screen2 {
        public TransformedImageItem frame;
        public WaveText text;

        @Override
        public void onPaint(BitmapGraphics g) {
            frame.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            frame.paint(g);
            text.position(frame.getMiddleX(), frame.getMiddleY(), 3);
            text.paint(g);
        }

        public WaitDialog() {
            frame = new TransformedImageItem
                    (ImageCache.acquireImage("frame2.png", 36));
            text = new WaveText(UiHelper.font18Plain,
                    "正在玩命使用物品，请稍后...", 0xffffff);
            text.animating = true;
        }
    }

    /**
     * Drives one run of use requests for an item, answered under key "56".
     */
    public class UseItemReply implements NetReply {

        @Override
        public String getKey() {
            return String.valueOf(56);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            try {
                DataInputStream in =
                        new PrefixedDataInput(stream);
                // The first byte is a status: 0 is success, 1, 3 and 5 show their own tips, and 2
                // or any other value shows the generic tip; every non-zero status closes the wait
                // dialog and ends the run.
                switch (in.readByte()) {

                    case 0: // '\0'
                        // Each success uses up one count and, while some remain, sends the next
                        // request with the same item and index. With remaining 3, the first two
                        // successes leave 2 and 1 and send again; the third reaches 0, refreshes
                        // connectScreen if set and closes the dialog, so three requests go out.
                        if (--remaining <= 0) {
                            if (connectScreen != null) {
                                connectScreen.refresh();
                            }
                            ScreenManager.removeScreen(waitDialog);
                        } else {
                            sendUse(UseItemScreen.this, item, itemIndex);
                        }
                        break;

                    case 1: // '\001'
                        ScreenManager.removeScreen(waitDialog);
                        TipManager.getInstance().
                                showTip(null, "您正忙哦，不能执行此项操作！");
                        break;

                    case 3: // '\003'
                        ScreenManager.removeScreen(waitDialog);
                        TipManager.getInstance().
                                showTip(null, "无此道具");
                        break;

                    case 5: // '\005'
                        ScreenManager.removeScreen(waitDialog);
                        TipManager.getInstance().
                                showTip(null, "背包空间不足哦，");
                        break;

                    case 2: // '\002'
                    default:
                        ScreenManager.removeScreen(waitDialog);
                        TipManager.getInstance().
                                showTip(null, "不能使用");
                        break;
                }
                in.close();
            } catch (java.lang.Exception exception) {
                exception.printStackTrace();
            }
        }

        public Unit item;
        /**
         * Requests still to be confirmed, counting the one in flight.
         */
        public int remaining;
        public int itemIndex;

        /**
         * The handler is registered before the dialog and the send so the first reply has
         * somewhere to go, and waitDialog is assigned before sendUse so a send failure can remove
         * it.
         */
        public UseItemReply(Unit unit, int i) {
            item = unit;
            remaining = i;
            // Without a picked target, the index sent is taken from BattleScene.gameData.roleCode
            // when the dialog opens.
            itemIndex = BattleScene.gameData.roleCode;
            GameMain.engineBridge.handlers.put
                    (getKey(), this);
            ScreenManager.pushScreen(waitDialog = new WaitDialog());
            try {
                sendUse(UseItemScreen.this, unit, itemIndex);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }

        /**
         * The targeted form, used from the target list, sends j as the index and otherwise keeps
         * the same order as the constructor above.
         */
        public UseItemReply(Unit unit, int i, int j) {
            item = unit;
            remaining = i;
            itemIndex = j;
            GameMain.engineBridge.handlers.put
                    (getKey(), this);
            ScreenManager.pushScreen(waitDialog = new WaitDialog());
            try {
                sendUse(UseItemScreen.this, unit, j);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
    }

    /**
     * The payload is the item's count and then the index, both written as ints, sent as packet 56.
     * Write errors reach the caller; errors while sending are printed and close the wait dialog.
     */
    public static void sendUse(UseItemScreen _this, Unit item, int index) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new PrefixedDataOutput(buffer);
        out.writeInt(item.levelValue);
        out.writeInt(index);
        try {
            // Besides closing the dialog, a failed send drops the key "56" handler, so nothing
            // stays registered for this run.
            byte data[] = buffer.toByteArray();
            GameMain.engineBridge.sendPacket(
                    (byte) 56, data);
            buffer.close();
            out.close();
        } catch (java.io.IOException ioexception) {
            ioexception.printStackTrace();
            GameMain.engineBridge.handlers.remove(String.valueOf(56));
            ScreenManager.removeScreen(_this.waitDialog);
        }
    }

    /**
     * Set by the latest UseItemReply and read by its readData and by sendUse, so only one wait
     * dialog is tracked at a time.
     */
    public WaitDialog waitDialog;
    /**
     * Refreshed after the last successful use; when null, the refresh is skipped.
     */
    public PropFunctionConnect connectScreen;
    public UseItemReply reply;

    /**
     * The background is a 560 by 240 tiled frame, larger than the 480 by 160 panel centred on it.
     */
    public UseItemScreen(Unit item) {
        background = new TiledFrame(
                ImageCache.acquireImage("rect12.png", 5), 560, 240);
        itemPanel = new ItemPanel(item);
    }


    @Override
    public void onPaint(BitmapGraphics g) {
        background.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        background.paint(g);
        itemPanel.position(background.getMiddleX(),
                background.getMiddleY(), 3);
        itemPanel.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        itemPanel.pointerPressed(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        itemPanel.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        // Drags go to the selector directly rather than through ItemPanel.pointerDragged, which
        // does the same thing.
        itemPanel.itemBox.pointerDragged(x, y);
    }
}
