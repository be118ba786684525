/*
 * Runs a two-party trade screen: one panel per side, an item picker, a money keypad and a two-step
 * confirm-then-complete button. Player actions only send numbered requests through
 * GameMain.engineBridge, and the panels change only when the matching NetReply handlers (keys 100
 * and 102 to 106) read the server's answer. A reply's side is chosen by comparing its owner id
 * with BattleScene.gameData.roleCode. The constructor registers the handlers, onRemoved
 * unregisters them and sends command 103, and closeScreen is the shared exit path for buttons and
 * replies.
 */
package app.reward;

import HD.connect.EventConnect;
import HD.connect.PropEventConnect;
import HD.screen.connect.MiniPackEventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;
import game.unit.Unit;
import game.unit.UnitData;
import app.prop.ui.ButtonTray;
import app.prop.ui.NumberPad;
import app.prop.ui.ItemScreen;
import ui.bottombar.BottomPanel;
import ui.bottombar.ButtonGroup;
import ui.prop.PropCell;
import app.trade.confirm.TradeConfirmPanel;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoCode5;
import game.effect2.TipManager;
import ui.button.ActionButton;
import ui.button.state.SwitchButton;
import ui.panel.LabelPanel;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.Screen2;
import game.ScreenManager;
import app.loading.GameMain;
import game.battle2.RoleSprite;
import battle2.BattleScene;
import game.sound.SoundEffects;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

public class TradeScreen extends Screen2 {

    // 头部面板
    public LabelPanel titleBar = new LabelPanel();

    // 底部面板
    public BottomPanel menu = new BottomPanel(new TradeMenu());

    // 交换面板
    public TradeConfirmPanel myPanel;

    // 输入金额
    public ConfirmButton moneyInput;

    // 选择面板
    public ItemScreen selectPanel;

    // 我方交易面板
    public TradeConfirmPanel partnerPanel;

    // 功能区(删除，添加)
    public ButtonTray toolbar;

    // 添加
    public AddAction addAction;

    // 确定/交换
    public ActionButton confirmSwitch;

    // 交易物资
    public Vector items;

    /**
     * Sets up both offer panels and registers the six reply handlers, so the screen must be
     * constructed before any trade packet arrives or those replies have no receiver.
     */
    public TradeScreen(RoleSprite partner) {

        // myPanel is labelled with the other role's name and, per the reply handlers, lists items
        // whose owner id differs from BattleScene.gameData.roleCode.
        myPanel = new TradeConfirmPanel(true);
        myPanel.confirmBody.hintText.setText(partner.name);
        myPanel.listener = new ItemDetailConnect();
        // partnerPanel is labelled with BattleScene.gameData.name and receives items, amounts and
        // confirm state whose owner id equals BattleScene.gameData.roleCode.
        partnerPanel = new TradeConfirmPanel(false);
        partnerPanel.confirmBody.hintText.setText(BattleScene.gameData.name);
        partnerPanel.listener = new ItemDetailConnect();

        // 删除/添加
        toolbar = new ButtonTray();
        // Tray order sets the on-screen order: the withdraw-all button first, then the add button,
        // which is also kept in addAction so the bottom menu's item icon can trigger it.
        toolbar.addButton(new RestoreAction());
        addAction = new AddAction();
        toolbar.addButton(addAction);

        // 交换
        confirmSwitch = new ConfirmAction();

        // Collects units the player has asked to add; it is handed to every new ItemScreen and
        // emptied by RestoreAction.
        items = new Vector();

        // 监听
        NetReply addReply = new AddItemReply();
        // Each handler is stored under its own getKey(), so these keys must match the literal keys
        // removed in onRemoved.
        GameMain.engineBridge.handlers.put(addReply.getKey(), addReply);
        NetReply removeReply = new RemoveItemReply();
        GameMain.engineBridge.handlers.put(removeReply.getKey(), removeReply);
        NetReply amountReply = new AmountReply();
        GameMain.engineBridge.handlers.put(amountReply.getKey(), amountReply);
        NetReply confirmReply = new ConfirmReply();
        GameMain.engineBridge.handlers.put(confirmReply.getKey(), confirmReply);
        NetReply resultReply = new TradeResultReply();
        GameMain.engineBridge.handlers.put(resultReply.getKey(), resultReply);
        NetReply exitReply = new ExitReply();
        GameMain.engineBridge.handlers.put(exitReply.getKey(), exitReply);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        // Paint order is stacking order: later calls draw on top, so the confirm button ends up
        // above the menu and panels.
        UiHelper.drawDimBackground(g);

        // 头部
        titleBar.paint(g);

        // 对方交换面板
        myPanel.position(titleBar.getLeft() + 24, titleBar.getLabelBottom() + 8, 20);
        myPanel.paint(g);

        // 我方交换面板或者输入金额
        partnerPanel.position(titleBar.getRight() - 24, titleBar.getLabelBottom() + 8, 24);

        // While the money keypad is open it is drawn in place of partnerPanel, at that panel's
        // middle and bottom, and partnerPanel is not painted.
        if (moneyInput != null) {

            moneyInput.position(partnerPanel.getMiddleX(), partnerPanel.getBottom(), 33);
            moneyInput.paint(g);
        }

        else {
            partnerPanel.paint(g);
        }

        // 底部按钮
        menu.position(titleBar.getMiddleX(), titleBar.getBottom() - 14, 33);
        menu.paint(g);

        // 功能区(删除，添加)
        toolbar.position(titleBar.getRight() - 16, titleBar.getLabelBottom() - 2, 40);
        toolbar.paint(g);

        // 交换
        confirmSwitch.position(titleBar.getMiddleX(), titleBar.getMiddleY(), 3);
        confirmSwitch.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y) {

        // 底部按钮
        if (menu.contains(x, y)) {

            // Within each if/else-if branch a press is forwarded only when it also falls inside
            // the inner list or buttons, so touches on panel borders are swallowed.
            if (menu.buttons.contains(x, y)) {
                menu.buttons.pointerPressed(x, y);
            }
        }

        // 交换面板
        else if (myPanel.contains(x, y)) {

            if (myPanel.itemList.contains(x, y)) {
                myPanel.itemList.pointerPressed(x, y);
            }
        }

        // 功能区(删除，添加)和确认/交换
        else if (toolbar.contains(x, y)) {
            toolbar.pointerPressed(x, y);
        }

        else if (confirmSwitch.contains(x, y)) {
            // Only marks the button as pressed; the action fires on release, in onPointerReleased.
            confirmSwitch.push(true);
        }

        // 输入金额
        if (moneyInput != null && moneyInput.contains(x, y)) {
            // This chain is separate from the one above, so one press can reach both a first-chain
            // target and the keypad or partnerPanel.
            moneyInput.pointerPressed(x, y);
        }

        // 我方交换面板
        else if (partnerPanel.contains(x, y)) {

            if (partnerPanel.itemList.contains(x, y)) {
                partnerPanel.itemList.pointerPressed(x, y);
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {

        // 底部按钮
        menu.buttons.pointerReleased(x, y);

        // 交换面板
        myPanel.itemList.pointerReleased(x, y);

        // 我方交换面板
        partnerPanel.itemList.pointerReleased(x, y);

        // 功能区(删除，添加)和确认/交换
        toolbar.pointerReleased(x, y);

        // Completes a click only when the press started on this button and the release is still
        // inside it; dragging off cancels.
        if (confirmSwitch.pressed && confirmSwitch.contains(x, y)) {
            confirmSwitch.action();
        }

        // Cleared on every release, hit or not, so a stale press state cannot trigger a later
        // action.
        confirmSwitch.push(false);

        // 输入金额
        if (moneyInput != null) {
            moneyInput.pointerReleased(x, y);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {

        // 交换面板
        myPanel.itemList.pointerDragged(x, y);

        // 我方交换面板
        partnerPanel.itemList.pointerDragged(x, y);
    }

    @Override
    public void onRemoved() {

        // Each child is null-checked and has onLoaded called on it before the handlers are
        // unregistered.
        if (titleBar != null) {
            titleBar.onLoaded();
        }

        if (menu != null) {
            menu.onLoaded();
        }

        if (myPanel != null) {
            myPanel.onLoaded();
        }

        if (partnerPanel != null) {
            partnerPanel.onLoaded();
        }

        if (moneyInput != null) {
            moneyInput.onLoaded();
        }

        // Same keys as the reply classes' getKey(): 100 add, 105 remove, 106 amount, 104 confirm,
        // 102 result, 103 exit; removing them here stops replies from reaching a screen that is
        // gone.
        GameMain.engineBridge.handlers.remove(String.valueOf(100));
        GameMain.engineBridge.handlers.remove(String.valueOf(105));
        GameMain.engineBridge.handlers.remove(String.valueOf(106));
        GameMain.engineBridge.handlers.remove(String.valueOf(104));
        GameMain.engineBridge.handlers.remove(String.valueOf(102));
        GameMain.engineBridge.handlers.remove(String.valueOf(103));

        try {
            // Command 103 is sent after ExitReply's key is removed, so any 103 handled after this
            // point no longer reaches ExitReply.
            GameMain.engineBridge.sendCommand((byte) 103);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single exit path used by the exit button, the result reply and the exit reply; it removes
     * the item picker first, when one has been created, so it does not outlive the trade.
     */
    public static void closeScreen(TradeScreen screen) {

        // 尝试移除选择面板
        if (screen.selectPanel != null) {
            ScreenManager.removeScreen(screen.selectPanel);
        }

        ScreenManager.removeScreen(screen);
    }

    public class TradeMenu extends ButtonGroup {

        public TradeMenu() {

            // Listeners are set only for the slots that createItems gives images: 0 item, 1 money,
            // 4 exit.
            items[0].listener = new PropConnect();
            items[1].listener = new MoneyConnect();
            items[4].listener = new ExitConnect();
        }

        @Override
        public GameImage[] createItems() {

            // Five slots with slots 2 and 3 left null; these indices must stay in step with the
            // listener indices in the constructor.
            return new GameImage[] { loadImage("function_icon_prop.png", 5), loadImage("function_icon_gold.png", 5), null, null, loadImage("function_icon_exit.png", 5) };
        }
    }

    public class PropConnect implements EventConnect {
        @Override
        public void action() {
            // 音效
            SoundEffects.play((byte) 4, 1);

            // Closes the money keypad before opening the picker, so partnerPanel is painted again.
            if (moneyInput != null) {
                moneyInput.onLoaded();
                moneyInput = null;
            }

            // Reuses the add button's action, so the menu and the tray open the picker the same
            // way.
            addAction.action();
        }
    }

    public class MoneyConnect implements EventConnect {
        @Override
        public void action() {
            // 音效
            SoundEffects.play((byte) 4, 1);

            // Creating the keypad is what hides partnerPanel in onPaint; ConfirmButton.onConfirm
            // sets it back to null.
            moneyInput = new ConfirmButton();
        }
    }

    public class ExitConnect implements EventConnect {
        @Override
        public void action() {
            // 音效
            SoundEffects.play((byte) 3, 1);

            closeScreen(TradeScreen.this);
        }
    }

    public class ItemDetailConnect implements PropEventConnect {
        @Override
        public void action(Unit unit) {
            // levelValue is used as the item's id throughout this class; it is the value sent in
            // add and remove packets and set from the id in readItem.
            ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoCode5(unit.levelValue)));
        }
    }

    public class RestoreAction extends SwitchButton {

        public RestoreAction() {
            label.setText("还原");
        }

        @Override
        public void action() {

            // 音效
            SoundEffects.play((byte) 4, 1);

            // Withdraws only the items shown in partnerPanel, the side filled by replies for
            // BattleScene.gameData.roleCode.
            Vector panels = partnerPanel.itemList.children2;

            if (panels.isEmpty()) {
                return;
            }

            // Sends one remove request (packet 105 with the item id) per cell; cells stay until
            // RemoveItemReply removes them by id. A failed send is caught per item, so the loop
            // continues with the rest.
            for (int i = 0; i < panels.size(); i++) {

                Unit unit = ((PropCell) panels.elementAt(i)).prop;
                int id = unit.levelValue;

                try {
                    ByteArrayOutputStream buff = new ByteArrayOutputStream();
                    DataOutputStream data = new PrefixedDataOutput(buff);
                    data.writeInt(id);

                    byte[] temp = buff.toByteArray();
                    buff.close();
                    data.close();

                    GameMain.engineBridge.sendPacket((byte) 105, temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Empties the add list right away, without waiting for the remove replies.
            items.removeAllElements();
        }
    }

    public class AddAction extends SwitchButton {

        public AddAction() {
            label.setText("添加");
        }

        @Override
        public void action() {
            // 音效
            SoundEffects.play((byte) 4, 1);

            // items is set in the constructor, so the first branch is the one taken unless items
            // has been set to null.
            if (items != null) {
                selectPanel = new ItemScreen(items);
            }

            else {
                selectPanel = new ItemScreen();
            }

            // The picker reports the chosen unit back through AddItemConfirm, which sends the
            // request.
            selectPanel.eventConnect = new AddItemConfirm();
            ScreenManager.pushScreen(selectPanel);
        }

        public class AddItemConfirm implements MiniPackEventConnect {

            @Override
            public void exitEvent() {}

            @Override
            public void confirmEvent(Unit unit) {

                // Units for which isActive() is true are refused locally with a tip, and no packet
                // is sent.
                if (unit.isActive()) {
                    TipManager.getInstance().showTip(null, "不能交易绑定的物品");
                    return;
                }

                try {

                    ByteArrayOutputStream buff = new ByteArrayOutputStream();
                    DataOutputStream data = new PrefixedDataOutput(buff);
                    data.writeInt(unit.levelValue);

                    byte[] temp = buff.toByteArray();
                    buff.close();
                    data.close();

                    // Packet 100 carries only the item id; the item appears in a panel only once
                    // AddItemReply reads it back with reason 0.
                    GameMain.engineBridge.sendPacket((byte) 100, temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Recorded as soon as the request is sent, regardless of whether the send throws
                // or what AddItemReply later reports.
                items.addElement(unit);
            }
        }
    }

    public class ConfirmAction extends SwitchButton {

        public GameImage confirmIcon;

        public ConfirmAction() {
            confirmIcon = loadImage("word_title_confirm.png", 7);
        }

        @Override
        public void action() {

            // 音效
            SoundEffects.play((byte) 4, 1);

            try {
                // Packet 104 with value 1 asks to confirm this side; ConfirmReply then replaces
                // this button according to the confirmed state it reads.
                GameMain.engineBridge.sendByteValue((byte) 104, (byte) 1);} catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            super.paint(g);

            g.drawImageAnchored(confirmIcon, getMiddleX(), getMiddleY() + 2, 3);
        }
    }

    public class SwitchCompleteAction extends SwitchButton {

        public GameImage switchIcon;
        public boolean started;

        public SwitchCompleteAction() {
            switchIcon = loadImage("word_switch_complete.png", 7);
        }

        @Override
        public void action() {

            // Completion is allowed only after myPanel's confirm body shows confirmed, which
            // ConfirmReply sets for the side that is not roleCode.
            if (!myPanel.confirmBody.confirmed) {
                return;
            }

            // started makes completion send at most once per button instance; ConfirmReply creates
            // a fresh instance, so the flag resets on each local confirm change.
            if (started) {
                return;
            }

            started = true;

            // 音效
            SoundEffects.play((byte) 4, 1);

            try {
                // Command 102 requests completion; the outcome comes back in TradeResultReply
                // under the same key.
                GameMain.engineBridge.sendCommand((byte) 102);} catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void paint(BitmapGraphics g) {
            super.paint(g);

            g.drawImageAnchored(switchIcon, getMiddleX(), getMiddleY() + 2, 3);
        }
    }

    public class ConfirmButton extends NumberPad {

        public ConfirmButton() {}

        @Override
        public void onConfirm() {

            // Empty or non-numeric text, or a number beyond int range, counts as zero.
            int amount;
            try {
                amount = Integer.parseInt(input.toString());
            } catch (NumberFormatException e) {
                amount = 0;
            }

            // Only positive amounts are sent: "250" sends 250, while "0", "-5" or "abc" send
            // nothing but still close the keypad.
            if (amount > 0) {

                try {

                    ByteArrayOutputStream buff = new ByteArrayOutputStream();
                    DataOutputStream data = new PrefixedDataOutput(buff);

                    data.writeInt(amount);

                    byte[] Temp = buff.toByteArray();
                    buff.close();
                    data.close();

                    GameMain.engineBridge.sendPacket((byte) 106, Temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clears the keypad reference so onPaint shows partnerPanel again, and selects menu
            // slot 0, the item button.
            moneyInput.onLoaded();
            moneyInput = null;
            menu.buttons.selectIndex(0);
        }

        @Override
        public GameImage createTitle() {
            return loadImage("icon_money.png", 6);
        }
    }

    public class AddItemReply implements NetReply {

        public AddItemReply() {}

        /**
         * Reads the item record in a fixed wire order; every read must stay in sequence, since one
         * wrong size shifts all later fields.
         */
        public final Unit readItem(PrefixedDataInput data) throws IOException {

            // 读取
            int id = data.readInt();
            String name = data.readUTF();

            byte mode = data.readByte();
            short capacity = data.readShort();
            int sprite_id = data.readInt();
            byte bonus = data.readByte();
            byte penalty = data.readByte();
            short posY = data.readShort();
            // Read as unsigned: a byte of -1 becomes 255, so maxLevel ranges from 0 to 255.
            int maxLevel = data.readByte() & 0xFF;
            byte equipped = data.readByte();
            String creator = data.readUTF();

            Unit prop;

            // Only mode 7 carries the extra UnitData block; for any other mode those bytes are not
            // read, and a plain Unit is built.
            if (mode == 7) {
                UnitData info = new UnitData();

                info.kind = data.readByte();
                info.team = data.readByte();
                info.hp = data.readShort();
                info.maxHp = data.readShort();
                info.attack = data.readShort();
                info.defense = data.readShort();
                info.speed = data.readShort();
                info.range = data.readShort();
                info.cost2 = data.readShort();
                info.cooldown = data.readShort();
                info.radius = data.readShort();
                info.width = data.readShort();
                info.height = data.readShort();
                info.offsetX = data.readShort();
                info.offsetY = data.readShort();
                info.spawnDelay = data.readShort();
                info.rank = data.readByte();

                prop = info;
            }

            else {
                prop = null;
            }

            if (prop == null) {
                prop = new Unit();
            }

            // The common fields are copied onto whichever object was built, so UnitData items also
            // carry id, name and the rest.
            prop.levelValue = id;
            prop.name = name;
            prop.mode = mode;
            prop.xpValue = capacity;
            prop.spriteOffset = sprite_id;
            prop.colorR = bonus;
            prop.rank2 = penalty;
            prop.posY = posY;
            prop.maxLevel = maxLevel;
            prop.slot = equipped;
            prop.description = creator;

            // Called after every field is set, so the item's image is refreshed from the final
            // values.
            prop.updateImage();

            return prop;
        }

        @Override
        public String getKey() {
            return String.valueOf(100);
        }

        @Override
        public void readData(ByteArrayInputStream input) {

            try {

                // 读取
                PrefixedDataInput data = new PrefixedDataInput(input);

                // Leading status byte: 0 means added and is followed by owner id and item record;
                // 1 to 4 mean the item cannot be traded; any other value is ignored silently.
                byte reason = data.readByte();

                switch (reason) {

                    case 0:
                        // 加入成功

                        int id = data.readInt();
                        Unit prop = readItem(data);

                        // Owner equal to roleCode puts the cell in partnerPanel; any other owner
                        // goes to myPanel.
                        if (id == BattleScene.gameData.roleCode) {
                            PropCell cell = new PropCell();
                            cell.bindProp(prop);
                            partnerPanel.itemList.addChild(cell);
                        }

                        else {
                            PropCell cell = new PropCell();
                            cell.bindProp(prop);
                            myPanel.itemList.addChild(cell);
                        }

                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:

                        TipManager.getInstance().showTip(null, "该物品不能交易");

                        break;
                }

                // Closed only on success; an exception skips this and is just printed.
                data.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class RemoveItemReply implements NetReply {

        public RemoveItemReply() {}

        @Override
        public String getKey() {
            return String.valueOf(105);
        }

        @Override
        public void readData(ByteArrayInputStream input) {

            try {

                // 读取
                PrefixedDataInput data = new PrefixedDataInput(input);

                byte reason = data.readByte();

                switch (reason) {

                    case 0:

                        // Reply layout for status 0: owner id, then item id; the cell is removed
                        // from that owner's panel by item id.
                        int userId = data.readInt();
                        int id = data.readInt();

                        if (userId == BattleScene.gameData.roleCode) {
                            partnerPanel.removeItemById(id);
                        }

                        else {
                            myPanel.removeItemById(id);
                        }

                        break;

                    // Any nonzero status shows a generic error tip and removes nothing.
                    default:

                        TipManager.getInstance().showTip(null, "出错啦！ >_<");

                        break;
                }

                data.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class AmountReply implements NetReply {

        public AmountReply() {}

        @Override
        public String getKey() {
            return String.valueOf(106);
        }

        @Override
        public void readData(ByteArrayInputStream input) {

            try {

                // 读取
                PrefixedDataInput data = new PrefixedDataInput(input);

                byte reason = data.readByte();

                switch (reason) {

                    case 0:

                        int userId = data.readInt();
                        int amount = data.readInt();

                        if (userId == BattleScene.gameData.roleCode) {
                            // Overwrites the shown amount with the server's value; for example a
                            // reply of 300 for roleCode sets partnerPanel's count to 300, whatever
                            // was typed.
                            partnerPanel.confirmBody.count = amount;
                        }

                        else {
                            myPanel.confirmBody.count = amount;
                        }

                        break;

                    // Any nonzero status shows the invalid-amount tip and leaves both counts
                    // unchanged.
                    default:

                        TipManager.getInstance().showTip(null, "输入金额有误");

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ConfirmReply implements NetReply {

        public ConfirmReply() {}

        @Override
        public String getKey() {
            return String.valueOf(104);
        }

        @Override
        public void readData(ByteArrayInputStream input) {

            try {

                // 读取
                PrefixedDataInput data = new PrefixedDataInput(input);

                byte reason = data.readByte();

                switch (reason) {

                    case 0:

                        int userId = data.readInt();
                        byte confirmed = data.readByte();

                        // For roleCode the whole button is replaced rather than updated, so its
                        // type tracks the confirm state.
                        if (userId == BattleScene.gameData.roleCode) {

                            if (confirmSwitch != null) {
                                confirmSwitch.onLoaded();
                                confirmSwitch = null;
                            }

                            // 变为确认
                            if (confirmed == 0) {
                                // Value 0 means unconfirmed: the confirm button comes back and
                                // partnerPanel shows unconfirmed.
                                confirmSwitch = new ConfirmAction();
                                partnerPanel.setConfirmed(false);
                            }

                            // 变成交换
                            else {
                                // Any nonzero value counts as confirmed here, and the button turns
                                // into the completion button.
                                confirmSwitch = new SwitchCompleteAction();
                                partnerPanel.setConfirmed(true);
                            }
                        }

                        else {
                            // For the other side only a value of 1 counts as confirmed;
                            // SwitchCompleteAction checks this state before sending 102.
                            myPanel.setConfirmed(confirmed == 1);
                        }

                        break;

                    default:

                        // A nonzero status shows the bag-full tip and leaves the button and panels
                        // as they were.
                        TipManager.getInstance().showTip(null, "背包满了");

                        break;
                }

                data.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class TradeResultReply implements NetReply {

        public TradeResultReply() {}

        @Override
        public String getKey() {
            return String.valueOf(102);
        }

        @Override
        public void readData(ByteArrayInputStream input) {

            // The screen is closed before the result is read, so every outcome, failure included,
            // ends the trade screen.
            closeScreen(TradeScreen.this);

            try {

                // 读取
                DataInputStream data = new PrefixedDataInput(input);

                byte result = data.readByte();

                switch (result) {

                    // Result byte: 0 success with sound, 1 own bag full, 2 other bag full, and any
                    // other value an error tip.
                    case 0:

                        // 交易成功
                        SoundEffects.play((byte) 6, 1);
                        TipManager.getInstance().showTip(null, "交易成功");
                        break;

                    case 1:
                        TipManager.getInstance().showTip(null, "你的背包满了");
                        break;

                    case 2:
                        TipManager.getInstance().showTip(null, "对方背包满了");
                        break;

                    default:
                        // 交易失败
                        TipManager.getInstance().showTip(null, "交易信息错误");
                        break;
                }

                data.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ExitReply implements NetReply {

        public ExitReply() {}

        @Override
        public String getKey() {
            return String.valueOf(103);
        }

        @Override
        public void readData(ByteArrayInputStream input) {
            // Exit from the server: plays a sound and closes through the same path as the exit
            // button; no payload is read.
            SoundEffects.play((byte) 0, 1);
            closeScreen(TradeScreen.this);
        }
    }
}
