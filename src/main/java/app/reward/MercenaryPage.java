/*
 * Shows an offer to hire one mercenary and carries out the hire. Creating the page builds
 * MercenaryData, which registers a reply handler and sends a query packet of type 68. The page
 * paints a loading animation until that reply sets loaded. It then builds an EquipScene card with
 * cancel, confirm, recharge and expand buttons, and a price label when there is a cost. Confirming
 * goes through ConfirmDialog or straight to sendHireRequest, which registers HireReply under the
 * same handler key "68" and sends the hire packet. Both packets carry an action byte (0 to query,
 * 1 to hire) followed by the player's levelValue.
 */
package app.reward;

import HD.connect.EventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;
import app.chat.ChatMessage;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.minimap.TeamHud;
import app.prop.ui.FrameButton;
import app.recharge.PurchaseScreen;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import app.game.RoleNameplate;
import game.battle2.SceneController;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.scene.EquipScene;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.unit.Unit;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class MercenaryPage extends Screen2 {

    /**
     * The hero whose levelValue is written into both the query and the hire packet.
     */
    public Unit player;

    /**
     * Stays null until the query reply arrives with a mercenary; all pointer handling and the
     * confirm dialog's placement go through it.
     */
    public EquipScene card;

    /**
     * Non-null only while the query is pending; the pointer handlers use it as a flag and ignore
     * all input until it is cleared.
     */
    public LoadingAnimation loading;

    public MercenaryData data;

    /**
     * Optional callback, run only after a successful hire reply and only if non-null.
     */
    public EventConnect connectListener;

    /**
     * Player must be assigned before data is created, because the MercenaryData constructor
     * immediately reads player.levelValue to build the query packet.
     */
    public MercenaryPage(Unit hero) {
        this.player = hero;
        this.loading = new LoadingAnimation();
        this.data = new MercenaryData();
    }

    /**
     * Paints the current state and also moves the page from loading to showing the card, since
     * this is the only place that checks data.loaded.
     */
    @Override
    public void onPaint(BitmapGraphics g) {
        if (this.card != null) {
            this.card.paint(g);
        }

        if (this.loading != null) {
            this.loading.paint(g);
        }

        // Clearing loading makes this block run once; on the frame where the reply has arrived,
        // the animation is still painted one last time before the card replaces it.
        if (this.loading != null && this.data != null && this.data.loaded) {
            this.loading = null;
            // A null mercenary means the reply carried a non-zero status; its tip has already been
            // shown, so the page simply removes itself.
            if (this.data.mercenary != null) {
                this.card = new EquipScene(this.data.mercenary, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                this.card.sideButton = new TransformedImageItem(ImageCache.acquireImage("title_mercenary_enjoy.png", 5));
                this.card.addButton(new CancelButton());
                this.card.addButton(new ConfirmButton());
                this.card.addButton(new RechargeButton());
                this.card.addButton(new ExpandButton());
                // A cost of 0 adds no price label, and the confirm button then hires without a
                // dialog.
                if (this.data.cost > 0) {
                    this.card.bottomLeftWidget = new HirePriceLabel(this.data.cost);
                }
            } else {
                ScreenManager.removeScreen(this);
            }
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.loading != null) {
            return;
        }

        // Presses are forwarded only inside the card's bounds, while release and drag below are
        // forwarded anywhere, so a gesture that leaves the card still reaches it.
        if (this.card != null && this.card.contains(x, y)) {
            this.card.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.loading != null) {
            return;
        }

        if (this.card != null) {
            this.card.pointerReleased(x, y);
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.loading != null) {
            return;
        }

        if (this.card != null) {
            this.card.pointerDragged(x, y);
        }
    }

    @Override
    public void onRemoved() {
        if (this.card != null) {
            this.card.onLoaded();
        }
    }

    /**
     * Shared by the buttons and HireReply to take this page off the screen stack.
     */
    public static void closePage(MercenaryPage mercenaryPage) {
        ScreenManager.removeScreen(mercenaryPage);
    }

    public class CancelButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 3, 1);
            try {
                // If sendCommand throws, closePage is skipped and the page stays open.
                GameMain.engineBridge.sendCommand((byte) 48);
                MercenaryPage.closePage(MercenaryPage.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_cancel.png", 7);
        }
    }

    public class ConfirmButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // Hiring is allowed only while morale is below capacity; for example morale 5 and
            // capacity 5 shows the full-queue tip, but after ExpandAction raises capacity to 6 the
            // hire goes ahead.
            if (MercenaryPage.this.data.morale < MercenaryPage.this.data.capacity) {
                if (MercenaryPage.this.data.cost > 0) {
                    ScreenManager.pushScreen(new ConfirmDialog(MercenaryPage.this.data.mercenary));
                } else {
                    // The free path closes the page before sending; HireReply still holds the page
                    // as its outer instance, so its success branch calls closePage on a page that
                    // is already gone.
                    MercenaryPage.closePage(MercenaryPage.this);
                    UiHelper.showLoading();
                    MercenaryPage.sendHireRequest(MercenaryPage.this, MercenaryPage.this.data.mercenary);
                }
            } else {
                TipManager.getInstance().showTip(null, "您的佣兵已经满了，请扩充您的佣兵队列！");
            }
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_confirm.png", 7);
        }

        /**
         * Modal confirmation used only when the hire has a cost; it builds a marked-up sentence
         * naming the price, the currency and the mercenary.
         */
        public class ConfirmDialog extends Screen2 {

            public RoleNameplate dialog;

            public ConfirmDialog(PlayerStats mercenary) {
                StringBuffer buffer = TextUtil.concatToBuffer("¤ffffff", "花费『");

                // The selected flag picks gems rather than gold and adds the leader tag below;
                // readData sets selected to true on every mercenary it creates.
                if (mercenary.selected) {
                    buffer.append("¤6666cc");
                    buffer.append(MercenaryPage.this.data.cost);
                    buffer.append("宝石");
                } else {
                    buffer.append("¤ffd700");
                    buffer.append(MercenaryPage.this.data.cost);
                    buffer.append("金币");
                }
                buffer.append("¤ffffff");
                buffer.append("』雇佣『");
                if (mercenary.selected) {
                    buffer.append("¤A020F0");
                    buffer.append("(首领)");
                } else {
                    buffer.append("¤FAFFF0");
                }
                buffer.append(mercenary.name).append("¤ffffff").append("』，确定这样做吗？");

                // Centred on the card, which always exists here because this dialog can only be
                // opened from a button on that card.
                this.dialog = new RoleNameplate(buffer.toString(), MercenaryPage.this.card.getMiddleX(),
                        MercenaryPage.this.card.getMiddleY(), 3) {

                    @Override
                    public void onConfirm() {
                        // Only the dialog is removed; the mercenary page stays open until a
                        // success reply closes it.
                        ScreenManager.removeScreen(ConfirmDialog.this);
                        UiHelper.showLoading();
                        // The loading overlay shown just before this call is closed again by
                        // HireReply.readData.
                        MercenaryPage.sendHireRequest(MercenaryPage.this, MercenaryPage.this.data.mercenary);
                    }

                    @Override
                    public void onCancel() {
                        ScreenManager.removeScreen(ConfirmDialog.this);
                    }
                };
            }

            @Override
            public void onPaint(BitmapGraphics g) {
                this.dialog.paint(g);
            }

            @Override
            public void onPointerPressed(int x, int y) {
                if (this.dialog.contains(x, y)) {
                    this.dialog.pointerPressed(x, y);
                }
            }

            @Override
            public void onPointerDragged(int x, int y) {
                // Drag and release go to the dialog without a bounds check, like the page's own
                // handlers.
                this.dialog.pointerDragged(x, y);
            }

            @Override
            public void onPointerReleased(int x, int y) {
                this.dialog.pointerReleased(x, y);
            }

            @Override
            public void onRemoved() {
                if (this.dialog != null) {
                    this.dialog.onLoaded();
                }
            }

        }
    }

    public class ExpandButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);

            // ExpandAction is handed to the shop as its purchase listener, so when the shop calls
            // it the local capacity grows without sending a new query.
            ShopPanel shopPanel = new ShopPanel(3);
            shopPanel.purchaseListener = new ExpandAction();
            ScreenManager.pushScreen(shopPanel);
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_expand.png", 7);
        }

        public class ExpandAction implements EventConnect {

            @Override
            public void action() {
                // Capacity is a byte, so raising 127 wraps it to -128.
                MercenaryPage.this.data.capacity++;
            }

        }
    }

    public class RechargeButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // The purchase screen is pushed on top, so this page stays underneath and comes back
            // once that screen is removed.
            ScreenManager.pushScreen(new PurchaseScreen(0));
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_recharge.png", 7);
        }
    }

    /**
     * Label at the card's bottom left showing the hire price image, the currency icon and the cost
     * digits.
     */
    public class HirePriceLabel extends Widget {

        public GameImage priceIcon;

        public GameImage currencyIcon;

        public SymbolDisplay priceLabel;

        /**
         * The cost comes in as a parameter, but the currency icon follows data.mercenary.selected,
         * the same rule the confirm dialog uses for its wording.
         */
        public HirePriceLabel(int cost) {
            this.priceIcon = this.loadImage("word_hireprice.png", 7);
            if (MercenaryPage.this.data.mercenary.selected) {
                this.currencyIcon = this.loadImage("icon_gem.png", 6);
            } else {
                this.currencyIcon = this.loadImage("icon_money.png", 6);
            }
            this.priceLabel = new SymbolDisplay(String.valueOf(cost));
            // Width adds a 16 pixel and a 4 pixel gap to the three parts; with a 60 wide price
            // image, a 20 wide icon and 30 wide digits this gives 60+16+20+4+30 = 130, and the
            // height is 24.
            this.setBounds(super.posX, super.posY, this.priceIcon.width + 16 + this.currencyIcon.width + 4 + this.priceLabel.width3, 24, anchor);
        }

        @Override
        public void onLoaded() {
            if (this.priceLabel != null) {
                this.priceLabel.onLoaded();
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            // The price image sits at the left edge, the digits are placed against the right edge,
            // and the currency icon is drawn 4 pixels left of the digits. Any extra width
            // therefore falls between the price image and the icon.
            g.drawImageAnchored(this.priceIcon, this.getLeft(), this.getMiddleY(), 6);
            this.priceLabel.position(this.getRight(), this.getMiddleY(), 10);
            this.priceLabel.paint(g);
            g.drawImageAnchored(this.currencyIcon, this.priceLabel.getLeft() - 4, this.getMiddleY(), 10);
        }
    }

    /**
     * Holds the query result; the reply handler fills the fields and then sets loaded, which
     * onPaint polls.
     */
    public class MercenaryData {

        public PlayerStats mercenary;

        public int cost;

        public byte type;

        public byte level;

        public byte morale;

        public byte capacity;

        public boolean loaded;

        /**
         * The handler is registered before the packet is sent, so a fast reply cannot arrive with
         * no handler under key "68".
         */
        public MercenaryData() {
            try {
                NetReply reply = new MercenaryInfoReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);

                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                final DataOutputStream dos = new PrefixedDataOutput(bos);
                // 0: query the mercenary on offer
                dos.writeByte(0);
                // The second field is the stone's own id (levelValue), the same value the hire request sends.
                dos.writeInt(MercenaryPage.this.player.levelValue);
                // The bytes are taken from the buffer before either stream is closed.
                final byte[] data = bos.toByteArray();
                bos.close();
                dos.close();

                GameMain.engineBridge.sendPacket((byte) 68, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * One-shot handler for the query reply, keyed by the same packet number it answers.
         */
        public class MercenaryInfoReply implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(68);
            }

            @Override
            public void readData(final ByteArrayInputStream whatstream) {
                // Removes itself before reading, so a later hire request can register HireReply
                // under the same key without a clash.
                GameMain.engineBridge.handlers.remove(String.valueOf(68));

                try {
                    final DataInputStream dataIn = new PrefixedDataInput(whatstream);
                    // The leading byte is read and discarded; the status byte that decides the
                    // branch follows it.
                    dataIn.readByte();

                    switch (dataIn.readByte()) {
                        case 0: {
                            MercenaryData.this.mercenary = new PlayerStats();
                            MercenaryData.this.mercenary.selected = true;

                            // Fields must be read in exactly the order the reply writes them,
                            // because any change shifts every later field.
                            MercenaryData.this.cost = dataIn.readInt();
                            MercenaryData.this.mercenary.name = dataIn.readUTF();

                            // The count is a signed byte, so at most 127 entries can be sent; a
                            // negative value makes the array allocation throw, and the exception
                            // is caught below.
                            int itemCount = dataIn.readByte();
                            int[] itemIds = new int[itemCount];
                            for (int index = 0; index < itemCount; ++index) {
                                itemIds[index] = dataIn.readInt();
                            }

                            MercenaryData.this.mercenary.values = itemIds;
                            MercenaryData.this.mercenary.minAtk = dataIn.readShort();
                            MercenaryData.this.mercenary.maxAtk = dataIn.readShort();
                            MercenaryData.this.mercenary.minDef = dataIn.readShort();
                            MercenaryData.this.mercenary.maxDef = dataIn.readShort();
                            MercenaryData.this.mercenary.minMag = dataIn.readShort();
                            MercenaryData.this.mercenary.maxMag = dataIn.readShort();

                            MercenaryData.this.mercenary.title = dataIn.readUTF();
                            String professionName = dataIn.readUTF();
                            // The reply sends the profession as text, which is mapped to the
                            // numeric type here.
                            MercenaryData.this.mercenary.type = ResourceHelper.professionNameToId(professionName);

                            MercenaryData.this.mercenary.quality = dataIn.readByte();
                            MercenaryData.this.mercenary.maxCount = dataIn.readByte();
                            MercenaryData.this.mercenary.weight = dataIn.readInt();
                            MercenaryData.this.mercenary.volume = dataIn.readInt();
                            MercenaryData.this.mercenary.power = dataIn.readShort();
                            MercenaryData.this.mercenary.defense = dataIn.readShort();
                            MercenaryData.this.mercenary.speed = dataIn.readShort();
                            MercenaryData.this.mercenary.magic = dataIn.readShort();
                            MercenaryData.this.mercenary.fireRes = dataIn.readShort();
                            MercenaryData.this.mercenary.waterRes = dataIn.readShort();
                            MercenaryData.this.mercenary.windRes = dataIn.readShort();
                            MercenaryData.this.mercenary.earthRes = dataIn.readShort();
                            MercenaryData.this.mercenary.holyRes = dataIn.readShort();
                            MercenaryData.this.mercenary.darkRes = dataIn.readShort();
                            MercenaryData.this.mercenary.poisonRes = dataIn.readShort();
                            // These values arrive as ints and are cut to short, so 70000 becomes
                            // 70000 - 65536 = 4464.
                            MercenaryData.this.mercenary.mp = (short) dataIn.readInt();
                            MercenaryData.this.mercenary.atkBonus = (short) dataIn.readInt();
                            MercenaryData.this.mercenary.defBonus = (short) dataIn.readInt();
                            MercenaryData.this.mercenary.magBonus = (short) dataIn.readInt();
                            MercenaryData.this.mercenary.spdBonus = (short) dataIn.readInt();
                            MercenaryData.this.mercenary.hpBonus = (short) dataIn.readInt();
                            MercenaryData.this.mercenary.mpBonus = (short) dataIn.readInt();
                            MercenaryData.this.mercenary.critBonus = (short) dataIn.readInt();
                            MercenaryData.this.mercenary.dodgeBonus = (short) dataIn.readInt();

                            int sklnSize = dataIn.readByte();
                            for (int i = 0; i < sklnSize; ++i) {
                                ItemAttribute attr = new ItemAttribute();
                                attr.id = dataIn.readShort();
                                attr.value = dataIn.readUTF();
                                attr.kind = dataIn.readByte();
                                attr.cost = dataIn.readShort();
                                attr.rank = dataIn.readByte();
                                // Every skill read here is given weight 1.
                                attr.weight = 1;
                                MercenaryData.this.mercenary.skills.addElement(attr);
                            }

                            MercenaryData.this.mercenary.baseArmor = dataIn.readShort();
                            MercenaryData.this.mercenary.baseResist = dataIn.readShort();
                            MercenaryData.this.mercenary.baseCrit = dataIn.readShort();
                            MercenaryData.this.mercenary.baseDodge = dataIn.readShort();
                            MercenaryData.this.mercenary.baseSpeed = dataIn.readShort();
                            MercenaryData.this.mercenary.baseHit = dataIn.readShort();
                            MercenaryData.this.mercenary.level = dataIn.readByte();
                            MercenaryData.this.mercenary.hairStyle = dataIn.readByte();
                            MercenaryData.this.mercenary.faceStyle = dataIn.readByte();
                            MercenaryData.this.mercenary.clothStyle = dataIn.readByte();
                            MercenaryData.this.mercenary.tier = dataIn.readByte();
                            // The last four bytes belong to the page data rather than the
                            // mercenary; morale and capacity are the pair compared in
                            // ConfirmButton.
                            MercenaryData.this.type = dataIn.readByte();
                            MercenaryData.this.level = dataIn.readByte();
                            MercenaryData.this.morale = dataIn.readByte();
                            MercenaryData.this.capacity = dataIn.readByte();
                            break;
                        }

                        // Failure statuses show a tip and leave mercenary null, and loaded is
                        // still set below, so onPaint removes the page.
                        case 1:{
                            TipManager.getInstance().showTip(null, "魂石数量不足");
                            break;
                        }
                        case 2: {
                            TipManager.getInstance().showTip(null, "魂石合成失败");
                            break;
                        }

                        default: {
                            TipManager.getInstance().showTip(null, "操作失败");
                        }
                    }
                    dataIn.close();
                    // Set only after every read succeeds; if any read throws, loaded stays false
                    // and the page keeps its loading animation and ignores input.
                    MercenaryData.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Handles the answer to a hire request; it is registered under key "68" and replaces whatever
     * handler held that key.
     */
    public class HireReply implements NetReply {

        /**
         * Kept so the success messages can show the mercenary's name.
         */
        public PlayerStats mercenary;

        public HireReply(PlayerStats mercenary) {
            this.mercenary = mercenary;
        }

        @Override
        public String getKey() {
            return String.valueOf(68);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            // Closes the overlay opened before the request, whatever the status turns out to be.
            UiHelper.closeLoading();
            try {
                final DataInputStream dis = new PrefixedDataInput(stream);
                dis.readByte();
                switch (dis.readByte()) {
                    case 0: {
                        // Success closes the page, posts a chat line and an overlay event, runs
                        // the optional listener, and then calls ResourceHelper.resetState.
                        MercenaryPage.closePage(MercenaryPage.this);
                        ChatMessage message = new ChatMessage(64, "", "¤ffffff佣兵"
                                + "¤ffcc33" + this.mercenary.name + "¤ffffff受到你强大气场的影响，决定追随你。");

                        TeamHud.sharedBadge.addChatMessage(message);
                        SceneController.touchOverlay.showEvent("mer.png", this.mercenary.name, 6, 0, 0);
                        if (MercenaryPage.this.connectListener != null) {
                            MercenaryPage.this.connectListener.action();
                        }
                        ResourceHelper.resetState();
                        break;
                    }

                    // Failure statuses only show a tip; in the dialog path the page stays open so
                    // the player can retry or cancel. Status values outside 0 to 4 show nothing.
                    case 1:{
                        TipManager.getInstance().showTip(null, "魂石数量不足");
                        break;
                    }
                    case 2: {
                        TipManager.getInstance().showTip(null, "操作失败");
                        break;
                    }
                    case 3: {
                        TipManager.getInstance().showTip(null, "佣兵队列已满，不能再收编佣兵了！");
                        break;
                    }
                    case 4: {
                        TipManager.getInstance().showTip(null, "您的宝石不足，充值就能获得宝石哟！");
                        break;
                    }

                }
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Removed after handling rather than before, and also after an IOException, since this
            // line is outside the try block.
            GameMain.engineBridge.handlers.remove(String.valueOf(68));
        }
    }

    /**
     * Registers the hire handler before sending, then sends action 1 with the same levelValue the
     * query used. The packet's outcome is reported only through HireReply.
     */
    public static void sendHireRequest(MercenaryPage page, PlayerStats mercenary) {
        try {
            // Builds the handler from page.data.mercenary, so the message names the mercenary
            // shown on the card.
            NetReply reply = page.new HireReply(page.data.mercenary);
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream dos = new PrefixedDataOutput(bos);
            // 1: hire the mercenary on offer
            dos.writeByte(1);
            dos.writeInt(page.player.levelValue);
            final byte[] data = bos.toByteArray();
            bos.close();
            dos.close();
            GameMain.engineBridge.sendPacket((byte) 68, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
