/*
 * Builds a mercenary reshape screen: a scrollable list of the player's mercenaries, a card and six
 * stat rows for the chosen one, and a button that asks the server to roll new stat values.
 * MercenaryLoader fills the list in two steps. It first sends a roster request (command -105,
 * reply key "151"), then sends one detail request per returned id, and the screen reports finished
 * once every detail has arrived. Picking a list entry sets the rows' base values and asks for the
 * value shown beside the reshape button; pressing the button sends sub-command 2 on packet 68, and
 * its reply shows the rolled values as a preview and pushes an overlay. The overlay's buttons send
 * sub-command 4 to keep (mode 1) or drop (mode 0) the roll, and keeping copies the preview into
 * the rows, the card and the cached list entry. All three reply types share the key "68", so each
 * request registers its handler just before sending and each reply removes that key when it runs.
 */
package app.avatar.edit;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.loading.GameMain;
import app.character.ui.ItemPanel;
import app.digits.PercentTimeNumber;
import app.digits.PlainNumber;
import app.digits.SymbolDisplay;
import app.digits.TextDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.hud.NumberBadge;
import app.hud.ProgressGauge;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.net.SocketClient;
import app.prop.ui.ButtonTray;
import app.reward.InsufficientFundsScreen;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.ui.widget.HitArea;
import app.util.TextUtil;
import game.effect.ScienceEffect;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.net.reply.BattleSetupReply;
import game.newhand.ArrowAnimation;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.button.state.SwitchButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;
import ui.widget.GemLabel;
import ui.widget.ItemCard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import netPack.NetReply;

/**
 * Holds the four panels and the loader that the inner classes reach through MercenaryScreen.this.
 * Replies and list callbacks write straight into statsPanel, cardPanel and listPanel, so these
 * fields must be set before any server reply is handled.
 */
public class MercenaryScreen extends Widget implements Screen {
    public StatsPanel statsPanel;
    public ButtonTray actionButton;
    public MercenaryListPanel listPanel;
    public MercenaryCard cardPanel;
    public GameImage titleImage;
    /**
     * Set to true by paint once the loader reports loaded and returned by finish(); the shown code
     * never sets it back to false.
     */
    public boolean finished;
    /**
     * Created last in the constructor; it owns the cached mercenary records that
     * ReshapeResultReply updates in place after a kept roll.
     */
    public MercenaryLoader loader;

    public MercenaryScreen(ScreenEventConnect connect, int posX, int posY, int width, int height, int anchor) {
        this.posX = posX;
        this.posY = posY;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.titleImage = loadImage("screen_title_reshape_larger.png", 5);
        // The list panel is 296 by 328; its constructor gives the inner scrolling list the full
        // width and 28 pixels less height, 300 here, leaving room for the title and divider below
        // it.
        this.listPanel = new MercenaryListPanel(296, 328);
        this.cardPanel = new MercenaryCard();
        this.statsPanel = new StatsPanel();
        this.actionButton = new ButtonTray();
        // Must stay after the panels, because the MercenaryLoader constructor already registers
        // callbacks and sends the roster request, and its callback adds rows to listPanel.
        this.loader = new MercenaryLoader();
    }

    /** Sends the reshape request (sub-command 2) for the given mercenary. */
    public static void sendReshape(MercenaryScreen screen, int mercenaryId) {
        try {
            SocketClient engineBridge = GameMain.engineBridge;
            // The reply keeps the id because the server's reply payload carries an id int that
            // ReshapeReply reads and discards; the record built there takes its id from this
            // object instead.
            NetReply reply = screen.new ReshapeReply(mercenaryId);
            engineBridge.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new PrefixedDataOutput(stream);
            // The payload is one sub-command byte followed by the mercenary id as a four-byte int,
            // sent as packet type 68.
            dataStream.writeByte(2);
            dataStream.writeInt(mercenaryId);
            // The bytes are copied out before the streams are closed, so the send uses the
            // complete buffer.
            byte[] bytes = stream.toByteArray();
            stream.close();
            dataStream.close();
            GameMain.engineBridge.sendPacket((byte) 68, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Requests the value shown on the reshape button's label (sub-command 3) for the given mercenary. */
    public static void sendUnlock(MercenaryScreen screen, int mercenaryId) {
        try {
            SocketClient engineBridge = GameMain.engineBridge;
            // Storing under the same key "68" as the other replies means this handler takes that
            // slot. ReshapeReply removes its own entry before calling here so that this one is not
            // dropped.
            NetReply reply = screen.new ValueReply();
            engineBridge.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new PrefixedDataOutput(stream);
            dataStream.writeByte(3);
            dataStream.writeInt(mercenaryId);
            // Sending and closing have their own IOException catch; any other failure while
            // building the payload reaches the outer catch, and in both cases the error is only
            // printed.
            try {
                byte[] bytes = stream.toByteArray();
                GameMain.engineBridge.sendPacket((byte) 68, bytes);
                stream.close();
                dataStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean finish() {
        return finished;
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        graphics.drawImageAnchored(this.titleImage, getLeft() + 128, getTop() + 54, 3);
        this.listPanel.position(getLeft() + 16, getTop() + 112, 20);
        this.listPanel.paint(graphics);
        this.cardPanel.position(getRight() - 16, getTop() + 112, 24);
        this.cardPanel.paint(graphics);
        this.statsPanel.position(this.cardPanel.getLeft(), this.cardPanel.getBottom(), 20);
        this.statsPanel.paint(graphics);
        this.actionButton.position(getRight() - 16, getTop() + 96, 40);
        this.actionButton.paint(graphics);
        // Checking the loaded flag here ties finish() to the paint cycle; the flag has no effect
        // until the next frame is drawn.
        if (loader != null && loader.loaded) {
            finished = true;
        }
    }

    @Override
    public void onLoaded() {}

    @Override
    public void pointerDragged(int x, int y) {
        this.listPanel.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.actionButton.contains(x, y)) {
            this.actionButton.pointerPressed(x, y);
        } else if (this.listPanel.contains(x, y)) {
            this.listPanel.pointerPressed(x, y);
        } else if (this.cardPanel.contains(x, y)) {
            this.cardPanel.pointerPressed(x, y);
        } else if (this.statsPanel.contains(x, y)) {
            this.statsPanel.pointerPressed(x, y);
        }

    }

    @Override
    public void pointerReleased(int x, int y) {
        this.actionButton.pointerReleased(x, y);
        this.listPanel.pointerReleased(x, y);
        this.cardPanel.pointerReleased(x, y);
        this.statsPanel.pointerReleased(x, y);
    }

    /**
     * Handles the answer to sub-command 2. On success it builds the rolled mercenary from the
     * payload, shows it as a preview in the stat rows and opens the keep-or-drop overlay; on each
     * failure status it shows a message.
     */
    public class ReshapeReply implements NetReply {
        public int mercenaryId;

        public ReshapeReply(int mercenaryId) {
            this.mercenaryId = mercenaryId;
        }

        @Override
        public String getKey() {
            return String.valueOf(68);
        }

        @Override
        public void readData(ByteArrayInputStream in) {
            UiHelper.closeLoading();
            GameMain.engineBridge.handlers.remove(String.valueOf(68));

            try {
                DataInputStream inputStream = new PrefixedDataInput(in);
                // The first byte of the reply is skipped; the second byte is the status that picks
                // the branch.
                inputStream.readByte();
                byte statusByte = inputStream.readByte();
                PlayerStats mercenary;
                // Status 0 carries the full record. Statuses 1, 2 and 4 each show a fixed tip, 3
                // pushes InsufficientFundsScreen(1), and any other value shows a generic failure
                // tip. Only status 0 reads past the status byte.
                switch (statusByte) {
                    case 0:
                        mercenary = new PlayerStats();
                        mercenary.id = this.mercenaryId;
                        // The payload's id int is discarded; the id comes from the request that
                        // this reply object was built for.
                        inputStream.readInt();
                        mercenary.name = inputStream.readUTF();
                        // The count is a signed byte, so at most 127 values are read. For example,
                        // a count of 3 reads three ints into a three-element array.
                        byte valueCount = inputStream.readByte();
                        int[] values = new int[valueCount];

                        for (int j = 0; j < valueCount; ++j) {
                            int value = inputStream.readInt();
                            values[j] = value;
                        }

                        mercenary.values = values;
                        mercenary.minAtk = inputStream.readShort();
                        mercenary.maxAtk = inputStream.readShort();
                        mercenary.minDef = inputStream.readShort();
                        mercenary.maxDef = inputStream.readShort();
                        mercenary.minMag = inputStream.readShort();
                        mercenary.maxMag = inputStream.readShort();
                        mercenary.label = inputStream.readUTF();
                        // The profession arrives as a name string and is turned into the numeric
                        // type that ConfirmDialog also uses to look up a name color.
                        mercenary.type = ResourceHelper.professionNameToId(inputStream.readUTF());
                        mercenary.quality = inputStream.readByte();
                        mercenary.count = inputStream.readByte();
                        mercenary.weight = inputStream.readInt();
                        mercenary.volume = inputStream.readInt();
                        mercenary.attack = inputStream.readShort();
                        mercenary.defense = inputStream.readShort();
                        mercenary.evasion = inputStream.readShort();
                        mercenary.accuracy = inputStream.readShort();
                        mercenary.strength = inputStream.readShort();
                        mercenary.vitality = inputStream.readShort();
                        mercenary.agility = inputStream.readShort();
                        mercenary.intellect = inputStream.readShort();
                        mercenary.hpBonus = inputStream.readShort();
                        mercenary.mpBonus = inputStream.readShort();
                        mercenary.dodgeBonus = inputStream.readShort();
                        // These eight fields are sent as ints but kept as shorts, so only the low
                        // 16 bits survive; for example, 70000 becomes 4464.
                        mercenary.critBonus = (short) inputStream.readInt();
                        mercenary.fireRes = (short) inputStream.readInt();
                        mercenary.waterRes = (short) inputStream.readInt();
                        mercenary.windRes = (short) inputStream.readInt();
                        mercenary.earthRes = (short) inputStream.readInt();
                        mercenary.holyRes = (short) inputStream.readInt();
                        mercenary.darkRes = (short) inputStream.readInt();
                        mercenary.poisonRes = (short) inputStream.readInt();
                        mercenary.stunRes = (short) inputStream.readInt();
                        // Each skill record is appended to mercenary.skills with its weight fixed
                        // at 1, the same weight MercenaryLoader gives the records it reads from
                        // skill.dat.
                        byte attrCount = inputStream.readByte();

                        for (int i = 0; i < attrCount; ++i) {
                            ItemAttribute attr = new ItemAttribute();
                            attr.id = inputStream.readShort();
                            attr.value = inputStream.readUTF();
                            attr.kind = inputStream.readByte();
                            attr.cost = inputStream.readShort();
                            attr.rank = inputStream.readByte();
                            attr.weight = 1;
                            mercenary.skills.addElement(attr);
                        }

                        // These six base values are the ones shown in the stat rows, in row order
                        // 0 to 5 (baseArmor first, baseHit last), and their sum becomes the
                        // preview total.
                        mercenary.baseArmor = inputStream.readShort();
                        mercenary.baseResist = inputStream.readShort();
                        mercenary.baseCrit = inputStream.readShort();
                        mercenary.baseDodge = inputStream.readShort();
                        mercenary.baseSpeed = inputStream.readShort();
                        mercenary.baseHit = inputStream.readShort();
                        mercenary.level = inputStream.readByte();
                        mercenary.reqStrength = inputStream.readInt();
                        mercenary.reqAgility = inputStream.readInt();
                        mercenary.reqIntellect = inputStream.readInt();
                        mercenary.reqLevel = inputStream.readInt();

                        // Four trailing bytes are read and discarded. A reply that ends early
                        // throws EOFException here, so the catch is reached before the stats panel
                        // or the overlay changes.
                        inputStream.readByte();
                        inputStream.readByte();
                        inputStream.readByte();
                        inputStream.readByte();

                        // The steps run in a fixed order: preview the new values, request the
                        // button value for this id, reset ResourceHelper's state, then record the
                        // target and push the overlay. Once target is non-null, DetailPanel stops
                        // drawing its button and check box.
                        MercenaryScreen.this.statsPanel.setMercenary(mercenary);
                        MercenaryScreen.sendUnlock(MercenaryScreen.this, mercenary.id);
                        ResourceHelper.resetState();
                        DetailPanel panel = MercenaryScreen.this.statsPanel.reshapeButton;
                        panel.target = mercenary;
                        // The overlay is built with panel.new because ReshapeOverlay is an inner
                        // class of DetailPanel. It is stored on the panel so ReshapeResultReply
                        // can find it and remove it.
                        panel.overlay = panel.new ReshapeOverlay(mercenary);
                        ScreenManager.pushScreen(panel.overlay);
                        break;
                    case 1:
                        TipManager.getInstance().showTip(null, "佣兵键值错误");
                        break;
                    case 2:
                        TipManager.getInstance().showTip(null, "重塑失败");
                        break;
                    case 3:
                        ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                        break;
                    case 4:
                        TipManager.getInstance().showTip(null, "星阶佣兵不可重塑");
                        break;
                    default:
                        TipManager.getInstance().showTip(null, "操作失败");
                }

                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles the answer to sub-command 3. It does not close the loading indicator, because
     * neither place that calls sendUnlock shows it for this request.
     */
    public class ValueReply implements NetReply {
        @Override
        public String getKey() {
            return String.valueOf(68);
        }

        @Override
        public void readData(ByteArrayInputStream in) {
            GameMain.engineBridge.handlers.remove(String.valueOf(68));

            try {
                DataInputStream inputStream = new PrefixedDataInput(in);
                inputStream.readByte();
                byte statusByte = inputStream.readByte();
                // Status 0 carries one int that is written into the GemLabel beside the reshape
                // button's label; status 1 shows a tip; any other status changes nothing.
                switch (statusByte) {
                    case 0:
                        int value = inputStream.readInt();
                        MercenaryScreen.this.statsPanel.reshapeButton.reshapeButton.arrow.setValue(value);
                        break;
                    case 1:
                        TipManager.getInstance().showTip(null, "佣兵数据错误");
                }

                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks before the preview request. confirm removes the dialog, shows the loading indicator,
     * then sends.
     */
    public class ConfirmDialog extends PanelScreen {
        /**
         * The mercenary that the question is about; confirm() sends its id.
         */
        public BaseStats mercenary;

        public ConfirmDialog(BaseStats mercenary) {
            this.mercenary = mercenary;
            // Centered on the screen, since >> 1 halves each dimension; for example, an 800 by 480
            // canvas gives 400, 240.
            layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            ScreenManager.removeScreen(this);
            UiHelper.showLoading();
            MercenaryScreen.sendReshape(MercenaryScreen.this, this.mercenary.id);
        }

        @Override
        public String getMessage() {
            return TextUtil.newBuilderFrom("是否重塑")
                    .append(TextUtil.newStringBuilder('\u00a4').append(ResourceHelper.getHexColorById(this.mercenary.type)).toString())
                    .append(this.mercenary.name)
                    .append("\u00a4ffffff").append("的成长值？").toString();
        }
    }

    /**
     * A check box with a label. ReshapeButton.action reads its checked flag to decide whether to
     * skip ConfirmDialog; nothing in the shown code clears the flag once it is set.
     */
    public class DontAskButton extends Widget {
        public HitArea checkBox = new HitArea(32, 32);
        public RichText label;

        public DontAskButton() {
            this.label = new RichText(UiHelper.font20Plain, "不再询问");
            this.label.baseColor = 16777215;
            // The width covers the check box, the label and a 4-pixel gap; for example, a 32-pixel
            // box and a 64-pixel label give 100.
            setBounds(posX, posY, this.checkBox.width3 + this.label.width3 + 4, this.checkBox.height3, anchor);
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            this.checkBox.position(getLeft(), getMiddleY(), 6);
            this.checkBox.paint(graphics);
            this.label.position(getRight(), getMiddleY(), 10);
            this.label.paint(graphics);
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (this.checkBox.contains(x, y)) {
                this.checkBox.pressed = true;
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (this.checkBox.pressed) {
                if (this.checkBox.contains(x, y)) {
                    this.checkBox.checked ^= true;
                }

                this.checkBox.pressed = false;
            }
        }
    }

    /**
     * Shows the reshape button and the check box, and tracks the pending roll. target holds the
     * rolled mercenary from ReshapeReply until ReshapeResultReply clears it, and overlay is the
     * screen pushed for that roll.
     */
    public class DetailPanel extends Widget {
        public ReshapeOverlay overlay;
        public PlayerStats target;
        public ReshapeButton reshapeButton;
        public DontAskButton dontAskButton;

        public DetailPanel() {
            // A fixed 240 by 160 area; ReshapeConfirmPanel derives its own width from this width.
            setBounds(posX, posY, 240, 160, anchor);
            this.reshapeButton = new ReshapeButton();
            this.dontAskButton = new DontAskButton();
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            if (target == null) {
                this.reshapeButton.position(getMiddleX(), getMiddleY(), 3);
                this.reshapeButton.paint(graphics);
                // The check box sits 24 pixels below the button's bottom, centered under it.
                this.dontAskButton.position(this.reshapeButton.getMiddleX(), this.reshapeButton.getBottom() + 24, 17);
                this.dontAskButton.paint(graphics);
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (this.reshapeButton.onImage.contains(x, y)) {
                this.reshapeButton.pressed = true;
            } else if (this.dontAskButton.contains(x, y)) {
                this.dontAskButton.pointerPressed(x, y);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            if (this.reshapeButton.pressed && this.reshapeButton.onImage.contains(x, y)) {
                this.reshapeButton.action();
            }

            this.dontAskButton.pointerReleased(x, y);
            this.reshapeButton.pressed = false;
        }

        /**
         * The reshape trigger. It sends the request directly when "don't ask" is checked and
         * otherwise opens ConfirmDialog, and it draws a pressed or released image with the reshape
         * label, a badge and a value label.
         */
        public class ReshapeButton extends ActionButton {
            public TransformedImageItem onImage = new TransformedImageItem(MercenaryScreen.this.loadImage("black_button_on.png", 5));
            public TransformedImageItem offImage = new TransformedImageItem(MercenaryScreen.this.loadImage("black_button_off.png", 5));
            public TransformedImageItem labelImage = new TransformedImageItem(MercenaryScreen.this.loadImage("word_reshape.png", 7));
            public ScienceEffect badge = new ScienceEffect();
            /**
             * Starts at 0; ValueReply writes the server's value into it whenever a mercenary is
             * selected or rolled.
             */
            public GemLabel arrow = new GemLabel(0);

            public ReshapeButton() {
                // The widget is sized to the released-state image.
                setBounds(posX, posY, this.onImage.width3, this.onImage.height3, anchor);
            }

            @Override
            public void onLoaded() {
                this.onImage.onLoaded();
                this.offImage.onLoaded();
                this.labelImage.onLoaded();
            }

            @Override
            public void action() {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                BaseStats mercenary = MercenaryScreen.this.cardPanel.nameCard.item;
                if (mercenary == null) {
                    TipManager.getInstance().showTip(null, "请先选择需要重塑的佣兵");
                    return;
                }

                // Since StatsPanel creates a single DetailPanel, this is the same check box as
                // DetailPanel.this.dontAskButton, reached through the screen.
                DontAskButton dontAsk = MercenaryScreen.this.statsPanel.reshapeButton.dontAskButton;
                if (dontAsk != null && dontAsk.checkBox.checked) {
                    // With the check box ticked the confirmation is skipped, so the loading
                    // indicator is shown here, as ConfirmDialog.confirm would do.
                    UiHelper.showLoading();
                    MercenaryScreen.sendReshape(MercenaryScreen.this, mercenary.id);
                } else {
                    ScreenManager.pushScreen(new ConfirmDialog(mercenary));
                }

            }

            @Override
            public boolean contains(int mx, int my) {
                return this.onImage.contains(mx, my);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                if (pressed) {
                    this.offImage.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
                    this.offImage.paint(graphics);
                    TextUtil.placeAtMiddleY(this.offImage, 3, this.labelImage, this.offImage.getMiddleX() + 8, 3);
                } else {
                    this.onImage.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.onImage.paint(graphics);
                    TextUtil.placeAtMiddleY(this.onImage, 3, this.labelImage, this.onImage.getMiddleX() + 8, 3);
                }

                // The badge sits 24 pixels left of the label and the value label sits at its right
                // edge, 4 pixels higher, so both follow the label when the pressed offset moves
                // it.
                this.badge.position(this.labelImage.getLeft() - 24, this.labelImage.getMiddleY(), 3);
                this.badge.paint(graphics);
                this.labelImage.paint(graphics);
                this.arrow.position(this.labelImage.getRight(), this.labelImage.getMiddleY() - 4, 6);
                this.arrow.paint(graphics);
            }
        }

        /**
         * The panel inside the overlay. It asks whether to keep the rolled values and offers Ok,
         * which opens a second confirmation and then keeps them, and Cancel, which drops them at
         * once.
         */
        public class ReshapeConfirmPanel extends Widget {
            public OkButton okButton;
            public CancelButton cancelButton;
            /**
             * The rolled record from ReshapeReply; a kept roll copies it into the card, the loader
             * cache and the list.
             */
            public PlayerStats mercenary;
            public RichText messageLabel;

            public ReshapeConfirmPanel(PlayerStats mercenary) {
                this.mercenary = mercenary;
                this.okButton = new OkButton();
                this.cancelButton = new CancelButton();
                // The message wraps at 64 pixels less than DetailPanel's width (176 for the
                // 240-wide panel), and the panel itself is 32 pixels narrower than DetailPanel
                // (208).
                this.messageLabel = new RichText(UiHelper.font20Plain, "是否将佣兵重塑为本次的成长属性？", DetailPanel.this.width3 - 64, 4);
                this.messageLabel.baseColor = 16777215;
                // The height stacks the message, a 24-pixel gap, the Ok button, an 8-pixel gap and
                // the Cancel button, which is the layout that paint draws.
                setBounds(posX, posY, DetailPanel.this.width3 - 32, this.messageLabel.height3 + 24 + this.okButton.height3 + 8 + this.cancelButton.height3, anchor);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                this.messageLabel.position(getMiddleX(), getTop(), 17);
                this.messageLabel.paint(graphics);
                this.cancelButton.position(getMiddleX(), getBottom(), 33);
                this.cancelButton.paint(graphics);
                this.okButton.position(this.cancelButton.getMiddleX(), this.cancelButton.getTop() - 8, 33);
                this.okButton.paint(graphics);
            }

            @Override
            public void pointerPressed(int x, int y) {
                if (this.okButton.contains(x, y)) {
                    this.okButton.pressed = true;
                } else if (this.cancelButton.contains(x, y)) {
                    this.cancelButton.pressed = true;
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                if (this.okButton.pressed && this.okButton.contains(x, y)) {
                    this.okButton.action();
                } else if (this.cancelButton.pressed && this.cancelButton.contains(x, y)) {
                    this.cancelButton.action();
                }

                this.okButton.pressed = false;
                this.cancelButton.pressed = false;
            }

            /**
             * Handles the answer to sub-command 4. mode records what was sent: 0 for dropping the
             * roll (Cancel) and 1 for keeping it (the final confirmation).
             */
            public class ReshapeResultReply implements NetReply {
                public int mode;

                public ReshapeResultReply(int mode) {
                    this.mode = mode;
                }

                @Override
                public String getKey() {
                    return String.valueOf(68);
                }

                @Override
                public void readData(ByteArrayInputStream in) {
                    // The handler removes the "68" entry as soon as it runs, so a second reply
                    // under that key is not delivered to it.
                    UiHelper.closeLoading();
                    GameMain.engineBridge.handlers.remove(String.valueOf(68));

                    try {
                        DataInputStream reader = new PrefixedDataInput(in);
                        reader.readByte();
                        byte status = reader.readByte();
                        switch (status) {
                            case 0:
                                // Only a kept roll changes stored data. A dropped roll goes
                                // straight to clearing the pending state below.
                                if (this.mode == 1) {
                                    if (ReshapeConfirmPanel.this.mercenary != null) {
                                        MercenaryScreen.this.cardPanel.setMercenary(ReshapeConfirmPanel.this.mercenary);
                                        MercenaryLoader loader = MercenaryScreen.this.loader;
                                        BaseStats reshaped = ReshapeConfirmPanel.this.mercenary;

                                        int idx;
                                        BaseStats entry;
                                        // Finds the cached record with the same id and puts the
                                        // rolled record at that index. The new record is inserted
                                        // before the old one, which shifts the old one up by one,
                                        // and the old one is then removed by reference, so the
                                        // list order does not change.
                                        for (idx = 0; idx < loader.mercenaries.size(); ++idx) {
                                            entry = (PlayerStats) loader.mercenaries.elementAt(idx);
                                            if (entry.id == reshaped.id) {
                                                loader.mercenaries.insertElementAt(reshaped, idx);
                                                loader.mercenaries.remove(entry);
                                                break;
                                            }
                                        }

                                        MercenaryListPanel listPanel = MercenaryScreen.this.listPanel;

                                        // Updates the list row that shows this id, so that picking
                                        // the row again loads the new base values instead of the
                                        // old ones.
                                        for (idx = 0; idx < listPanel.list.contentHeight(); ++idx) {
                                            ItemPanel panel = (ItemPanel) listPanel.list.getChild(idx);
                                            if (panel.info != null && panel.info.id == reshaped.id) {
                                                panel.info = reshaped;
                                                break;
                                            }
                                        }
                                    }

                                    // Copies the previewed values into the rows' base values and
                                    // clears the arrows and the summary, so the committed numbers
                                    // now appear as the current ones.
                                    MercenaryScreen.this.statsPanel.applyPreview();
                                    TipManager.getInstance().showTip(null, "重塑成功！");
                                }

                                // Runs for both modes on success. Clearing target brings back the
                                // reshape button in DetailPanel.paint, and the overlay is removed
                                // and forgotten so the next roll creates a new one.
                                DetailPanel detailPanel = MercenaryScreen.this.statsPanel.reshapeButton;

                                detailPanel.target = null;
                                if (detailPanel.overlay != null) {
                                    ScreenManager.removeScreen(detailPanel.overlay);
                                    detailPanel.overlay = null;
                                }
                                break;
                            // Failure statuses leave target and the overlay in place, so the
                            // player can press Ok or Cancel again.
                            case 1:
                                TipManager.getInstance().showTip(null, "佣兵键值错误");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "重塑失败！");
                                break;
                            default:
                                TipManager.getInstance().showTip(null, "发生未知错误");
                        }

                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Drops the roll right away, with no extra dialog, by sending sub-command 4 with mode
             * byte 0.
             */
            public class CancelButton extends SwitchButton {
                public CancelButton() {
                    this.label.setText("放弃");
                }

                @Override
                public void action() {
                    SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
                    // A null target means no roll is pending, so a tip is shown and nothing is
                    // sent.
                    if (DetailPanel.this.target == null) {
                        TipManager.getInstance().showTip(null, "发生位置错误，请重新开启界面");
                    } else {
                        try {
                            UiHelper.showLoading();
                            SocketClient engineBridge = GameMain.engineBridge;
                            NetReply reply = new ReshapeResultReply(0);
                            engineBridge.handlers.put(reply.getKey(), reply);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            DataOutputStream dataStream = new PrefixedDataOutput(stream);
                            // The payload is sub-command 4, the mode byte (0 to drop), then the id
                            // of the pending target.
                            dataStream.writeByte(4);
                            dataStream.writeByte(0);
                            dataStream.writeInt(DetailPanel.this.target.id);
                            byte[] bytes = stream.toByteArray();
                            stream.close();
                            dataStream.close();
                            GameMain.engineBridge.sendPacket((byte) 68, bytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            /**
             * Keeping a roll needs a second confirmation: this button only pushes
             * FinalConfirmDialog, and that dialog sends the request.
             */
            public class OkButton extends SwitchButton {
                public OkButton() {
                    this.label.setText("确认");
                }

                @Override
                public void action() {
                    SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                    if (DetailPanel.this.target == null) {
                        TipManager.getInstance().showTip(null, "发生位置错误，请重新开启界面");
                    } else {
                        ScreenManager.pushScreen(new FinalConfirmDialog());
                    }
                }

                /**
                 * The second confirmation, centered on the screen. Its confirm sends sub-command 4
                 * with mode 1 and waits for a ReshapeResultReply(1).
                 */
                public class FinalConfirmDialog extends PanelScreen {
                    public FinalConfirmDialog() {
                        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                    }

                    @Override
                    public void cancel() {
                        ScreenManager.removeScreen(this);
                    }

                    @Override
                    public void confirm() {
                        // The dialog is removed before the request, so the loading indicator is
                        // not drawn under it.
                        ScreenManager.removeScreen(this);

                        try {
                            UiHelper.showLoading();
                            SocketClient engineBridge = GameMain.engineBridge;
                            NetReply reply = new ReshapeResultReply(1);
                            engineBridge.handlers.put(reply.getKey(), reply);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            DataOutputStream dataStream = new PrefixedDataOutput(stream);
                            // The payload is the same as Cancel's except for the mode byte, which
                            // is 1 to keep the roll.
                            dataStream.writeByte(4);
                            dataStream.writeByte(1);
                            dataStream.writeInt(DetailPanel.this.target.id);
                            byte[] bytes = stream.toByteArray();
                            stream.close();
                            dataStream.close();
                            GameMain.engineBridge.sendPacket((byte) 68, bytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public String getMessage() {
                        return "您确定将佣兵重塑为本次的成长属性？";
                    }
                }
            }
        }

        /**
         * The screen pushed by ReshapeReply while a roll is pending. Each frame it centers the
         * confirm panel on DetailPanel's middle, so the panel follows wherever DetailPanel was
         * last drawn.
         */
        public class ReshapeOverlay extends Screen2 {
            public ReshapeConfirmPanel panel;

            public ReshapeOverlay(PlayerStats mercenary) {
                this.panel = new ReshapeConfirmPanel(mercenary);
            }

            @Override
            public void onPaint(BitmapGraphics graphics) {
                this.panel.position(DetailPanel.this.getMiddleX(), DetailPanel.this.getMiddleY(), 3);
                this.panel.paint(graphics);
            }

            @Override
            public void onPointerPressed(int x, int y) {
                if (this.panel.contains(x, y)) {
                    this.panel.pointerPressed(x, y);
                }

            }

            @Override
            public void onPointerReleased(int x, int y) {
                this.panel.pointerReleased(x, y);
            }
        }
    }

    /**
     * Six stat rows with a total, a summary and an arrow comparing the previewed total with the
     * base total, plus the DetailPanel holding the reshape controls (stored in the field named
     * reshapeButton).
     */
    public class StatsPanel extends Widget {
        public TransformedImageItem titleImage;
        public TransformedImageItem divider;
        public StatRow[] statRows;
        public DetailPanel reshapeButton;
        public SymbolDisplay totalLabel;
        public TextDisplay summary;
        public ArrowAnimation comparison;
        /**
         * The total of the committed values; it starts at 0, so the total label reads "0" until a
         * mercenary is picked.
         */
        public int baseTotal;
        /**
         * The total of the previewed values, kept so that applyPreview can make it the base total.
         */
        public int newTotal;

        public StatsPanel() {
            setBounds(posX, posY, 600, 224, anchor);
            this.titleImage = new TransformedImageItem(MercenaryScreen.this.loadImage("word_title_reshape.png", 7));
            this.divider = new TransformedImageItem(MercenaryScreen.this.loadImage("line7.png", 5));
            // Rows 0 to 5 take, in order, baseArmor, baseResist, baseCrit, baseDodge, baseSpeed
            // and baseHit, both here and in the list panel's selection code.
            this.statRows = new StatRow[6];
            this.statRows[0] = new StatRow(MercenaryScreen.this.loadImage("icon_state_str.png", 6), MercenaryScreen.this.loadImage("word_state_str.png", 7));
            this.statRows[1] = new StatRow(MercenaryScreen.this.loadImage("icon_state_con.png", 6), MercenaryScreen.this.loadImage("word_state_con.png", 7));
            this.statRows[2] = new StatRow(MercenaryScreen.this.loadImage("icon_state_spi.png", 6), MercenaryScreen.this.loadImage("word_state_spi.png", 7));
            this.statRows[3] = new StatRow(MercenaryScreen.this.loadImage("icon_state_wis.png", 6), MercenaryScreen.this.loadImage("word_state_wis.png", 7));
            this.statRows[4] = new StatRow(MercenaryScreen.this.loadImage("icon_state_agi.png", 6), MercenaryScreen.this.loadImage("word_state_agi.png", 7));
            this.statRows[5] = new StatRow(MercenaryScreen.this.loadImage("icon_state_luk.png", 6), MercenaryScreen.this.loadImage("word_state_luk.png", 7));
            this.reshapeButton = new DetailPanel();
            this.totalLabel = new SymbolDisplay(String.valueOf(this.baseTotal));
        }

        /**
         * Shows the rolled values as a preview only; base values stay as they were until
         * applyPreview runs.
         */
        public void setMercenary(BaseStats stats) {
            PlayerStats mercenary = (PlayerStats) stats;
            this.statRows[0].setNewValue(mercenary.baseArmor);
            this.statRows[1].setNewValue(mercenary.baseResist);
            this.statRows[2].setNewValue(mercenary.baseCrit);
            this.statRows[3].setNewValue(mercenary.baseDodge);
            this.statRows[4].setNewValue(mercenary.baseSpeed);
            this.statRows[5].setNewValue(mercenary.baseHit);
            // For example, rolled values 10, 12, 8, 9, 11 and 15 give a new total of 65.
            int newTotal = mercenary.baseArmor + mercenary.baseResist + mercenary.baseCrit + mercenary.baseDodge
                    + mercenary.baseSpeed + mercenary.baseHit;
            // The summary's display type depends on how the new total compares with the base
            // total: PlainNumber when higher, PercentTimeNumber when lower, SymbolDisplay when
            // equal. With a base of 60, a new total of 65 shows as a PlainNumber reading "65".
            if (newTotal > this.baseTotal) {
                this.summary = new PlainNumber(String.valueOf(newTotal));
            } else if (newTotal < this.baseTotal) {
                this.summary = new PercentTimeNumber(String.valueOf(newTotal));
            } else {
                this.summary = new SymbolDisplay(String.valueOf(newTotal));
            }

            this.newTotal = newTotal;
            this.comparison = new ArrowAnimation();
        }

        /**
         * Makes each row's previewed value its base value, clears its arrow and delta, then moves
         * newTotal into baseTotal and drops the summary and comparison. Only a successful kept
         * roll calls this.
         */
        public void applyPreview() {
            for (int i = 0; i < this.statRows.length; i++) {
                StatRow row = this.statRows[i];
                int baseValue;
                row.arrow = null;
                row.delta = null;
                row.baseValue = baseValue = row.newValue;
                row.baseDisplay.setText(String.valueOf(baseValue));
            }

            this.baseTotal = this.newTotal;
            this.totalLabel.setText(String.valueOf(this.baseTotal));
            this.summary = null;
            this.comparison = null;
        }

        /**
         * The rows start 8 pixels below the divider and are 30 pixels apart, so the six rows take
         * up 180 pixels. The total label is drawn 168 pixels in, the same offset each row uses for
         * its base value.
         */
        @Override
        public void paint(BitmapGraphics graphics) {
            this.divider.position(getLeft(), getTop() + 28, 20);
            this.divider.paint(graphics);
            TextUtil.placeAtTop(this.divider, -4, this.titleImage, this.divider.getLeft() + 40, 33);
            this.titleImage.paint(graphics);
            for (int idx = 0; idx < this.statRows.length; idx++) {
                this.statRows[idx].position(this.divider.getLeft(), this.divider.getBottom() + 8 + idx * 30, 20);
                this.statRows[idx].paint(graphics);
            }

            if (this.totalLabel != null) {
                this.totalLabel.position(this.divider.getLeft() + 168, this.divider.getTop() - 4, 40);
                this.totalLabel.paint(graphics);
            }

            // The summary and the arrow exist only between setMercenary and the next selection or
            // applyPreview; the null checks skip them at other times.
            if (this.summary != null) {
                this.summary.position(this.totalLabel.getRight() + 96, this.totalLabel.getBottom(), 40);
                this.summary.paint(graphics);
            }

            if (this.comparison != null) {
                this.comparison.position(this.totalLabel.getRight() + 32, this.totalLabel.getMiddleY(), 3);
                this.comparison.paint(graphics);
            }

            // The reshape controls sit 24 pixels in from the bottom-right corner.
            this.reshapeButton.position(getRight() - 24, getBottom() - 24, 40);
            this.reshapeButton.paint(graphics);
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (this.reshapeButton.contains(x, y)) {
                this.reshapeButton.pointerPressed(x, y);
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            this.reshapeButton.pointerReleased(x, y);
        }

        /**
         * One stat: an icon, a word image, the base value, and, while a preview is shown, an arrow
         * and the previewed value.
         */
        public class StatRow extends SelectableItem {
            public TransformedImageItem icon;
            public TransformedImageItem word;
            public int baseValue;
            public int newValue;
            public SymbolDisplay baseDisplay;
            public ArrowAnimation arrow;
            public TextDisplay delta;

            public StatRow(GameImage iconImage, GameImage wordImage) {
                // Every row is 224 by 24; StatsPanel spaces them 30 pixels apart.
                setBounds(posX, posY, 224, 24, anchor);
                this.icon = new TransformedImageItem(iconImage, 0, 0, 20);
                this.word = new TransformedImageItem(wordImage, 0, 0, 20);
                this.baseDisplay = new SymbolDisplay("0", 0, 0, 20);
            }

            /**
             * Sets the base value and the new value to the same number and clears the preview, so
             * picking another mercenary never carries an older roll over.
             */
            public void setBaseValue(int value) {
                this.baseValue = value;
                this.newValue = value;
                this.baseDisplay.setText(String.valueOf(value));
                this.arrow = null;
                this.delta = null;
            }

            /**
             * delta shows the new value itself, not the difference; its display type depends on
             * the comparison with baseValue. For example, a base of 12 and a new value of 15 give
             * a PlainNumber reading "15", and a new value of 9 gives a PercentTimeNumber reading
             * "9".
             */
            public void setNewValue(int strength) {
                if (strength > this.baseValue) {
                    this.delta = new PlainNumber(String.valueOf(strength));
                } else if (strength < this.baseValue) {
                    this.delta = new PercentTimeNumber(String.valueOf(strength));
                } else {
                    this.delta = new SymbolDisplay(String.valueOf(strength));
                }

                this.newValue = strength;
                this.arrow = new ArrowAnimation();
            }

            /**
             * The base value is drawn 168 pixels right of the icon, with the arrow 32 pixels and
             * the new value 96 pixels past the base value's right edge, so longer numbers push
             * both to the right.
             */
            @Override
            public void paint(BitmapGraphics graphics) {
                this.icon.position(getLeft(), getMiddleY(), 6);
                this.icon.paint(graphics);
                this.word.position(this.icon.getLeft() + 40, this.icon.getMiddleY(), 6);
                this.word.paint(graphics);
                this.baseDisplay.position(this.icon.getLeft() + 168, this.icon.getMiddleY(), 10);
                this.baseDisplay.paint(graphics);
                if (this.arrow != null) {
                    this.arrow.position(this.baseDisplay.getRight() + 32, this.baseDisplay.getMiddleY(), 3);
                    this.arrow.paint(graphics);
                }

                if (this.delta != null) {
                    this.delta.position(this.baseDisplay.getRight() + 96, this.baseDisplay.getMiddleY(), 10);
                    this.delta.paint(graphics);
                }

            }
        }
    }

    /**
     * The selected mercenary's card with three gauges and two counters, filled by setMercenary
     * from a list selection or from a kept roll.
     */
    public class MercenaryCard extends Widget {
        public ItemCard nameCard;
        public ProgressGauge[] statBars;
        public NumberBadge[] expBars;

        public MercenaryCard() {
            setBounds(posX, posY, 600, 120, anchor);
            // The card background is a tiled box of r.png sized 89 by 112.
            GameImage background = new TiledBox(MercenaryScreen.this.loadImage("r.png", 5), 89, 112).image;
            this.nameCard = new ItemCard(background);
            this.statBars = new ProgressGauge[3];
            this.statBars[0] = new ProgressGauge(MercenaryScreen.this.loadImage("status_lv.png", 5), MercenaryScreen.this.loadImage("status_level_strip.png", 5));
            this.statBars[1] = new ProgressGauge(MercenaryScreen.this.loadImage("status_hp.png", 5), MercenaryScreen.this.loadImage("status_hp_strip.png", 5));
            this.statBars[2] = new ProgressGauge(MercenaryScreen.this.loadImage("status_mp.png", 5), MercenaryScreen.this.loadImage("status_mp_strip.png", 5));
            this.expBars = new NumberBadge[2];
            this.expBars[0] = new NumberBadge(MercenaryScreen.this.loadImage("status_exp.png", 5));
            this.expBars[1] = new NumberBadge(MercenaryScreen.this.loadImage("status_next.png", 5));
        }

        /**
         * Gauge 0 gets the count value, gauge 1 gets attack and defense, gauge 2 gets evasion and
         * accuracy, and the two counters get weight and volume.
         */
        public void setMercenary(BaseStats stats) {
            this.nameCard.setItem(stats);
            this.statBars[0].setValue(stats.count);
            this.statBars[1].setProgress(stats.getAttack(), stats.getDefense());
            this.statBars[2].setProgress(stats.getEvasion(), stats.getAccuracy());
            this.expBars[0].setCount(stats.weight);
            this.expBars[1].setCount(stats.volume);
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            this.nameCard.position(getLeft(), getTop(), 20);
            this.nameCard.paint(graphics);

            int idx;
            // The gauges stack 32 pixels apart, starting 16 pixels below the card's top, to the
            // right of the name card.
            for (idx = 0; idx < this.statBars.length; ++idx) {
                this.statBars[idx].position(this.nameCard.getRight() + 16, getTop() + 16 + idx * 32, 20);
                this.statBars[idx].paint(graphics);
            }

            for (idx = 0; idx < this.expBars.length; ++idx) {
                // Counter 0 sits at the bottom of the last gauge and counter 1 sits 40 pixels
                // higher, both 24 pixels right of the first gauge.
                this.expBars[idx].position(this.statBars[0].getRight() + 24, this.statBars[this.statBars.length - 1].getBottom() - idx * 40, 36);
                this.expBars[idx].paint(graphics);
            }
        }
    }

    /**
     * The scrolling list of mercenaries. A tap that starts and ends on the same row, without
     * dragging past the threshold, selects that mercenary and fills the card and the stat rows.
     */
    public class MercenaryListPanel extends Widget {
        public VerticalList list;
        public TransformedImageItem divider;
        public TransformedImageItem titleImage;
        public ProgressBar hintBar;
        /**
         * The row that received the last press; a release selects only when it lands on this same
         * row.
         */
        public ItemPanel selected;
        public GameImage countLabel;

        public MercenaryListPanel(int width, int height) {
            setBounds(posX, posY, width, height, anchor);
            // With the 296 by 328 size used by the screen, the list is 296 by 300.
            this.list = new VerticalList(width3, this.height3 - 28);
            this.divider = new TransformedImageItem(loadImage("line7.png", 5));
            this.titleImage = new TransformedImageItem(loadImage("word_mercenary_list.png", 7));
            // The scroll indicator is 24 pixels shorter than the list, 276 here.
            this.hintBar = new ProgressBar(this.list.height3 - 24);
            // The background image, 4 pixels narrower than the list and 72 pixels high, is passed
            // to every ItemPanel created when the detail replies finish.
            this.countLabel = new TiledBox(loadImage("r.png", 5), this.list.width3 - 4, 72).image;
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            this.list.position(getMiddleX(), getTop(), 17);
            this.list.paint(graphics);
            this.titleImage.position(getLeft() + 24, getBottom(), 36);
            this.titleImage.paint(graphics);
            TextUtil.placeAtTop(this.titleImage, -4, this.divider, getMiddleX(), 33);
            this.divider.paint(graphics);
            // The indicator is laid out from the first child's position, so it is drawn only when
            // the list has at least one row.
            if (!this.list.isEmpty()) {
                this.hintBar.position(this.list.getRight() + 16, this.list.getMiddleY(), 3);
                this.hintBar.layout(this.list.getTop(), this.list.getFirstChild().getTop(), this.list.content.contentHeight, this.list.height3, this.list.getScrollOffset());
                this.hintBar.paint(graphics);
            }

        }

        @Override
        public void pointerDragged(int x, int y) {
            this.list.pointerDragged(x, y);
            // The indicator starts only once the list reports that it is dragging, not on every
            // move.
            if (this.list.content.dragging) {
                this.hintBar.start();
            }

            // Once a drag passes the threshold the pressed row is disarmed, so lifting the finger
            // after scrolling does not select it.
            if (this.list.content.isBeyondDragThreshold(y) && this.selected != null) {
                this.selected.pressed = false;
            }

        }

        @Override
        public void pointerPressed(int x, int y) {
            if (this.list.contains(x, y)) {
                this.list.pointerPressed(x, y);
                // The press is passed to the list first so that it can track a possible drag; the
                // row under the pointer, if there is one, becomes the selection candidate.
                ItemPanel panel = (ItemPanel) this.list.content.findChildAt(x, y);
                if (panel != null) {
                    this.selected = panel;
                    panel.pressed = true;
                }
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            // The release also goes to the list first so that it ends any drag; the selection
            // checks below then use the row under the release point.
            this.list.pointerReleased(x, y);
            ItemPanel panel = (ItemPanel) this.list.content.findChildAt(x, y);
            if (panel != null && panel.pressed && panel == this.selected) {
                panel.pressed = false;
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                if (panel.info != null) {
                    BaseStats selectedTag = panel.info;
                    StatsPanel stats = MercenaryScreen.this.statsPanel;
                    StatsPanel.StatRow[] statRows = stats.statRows;
                    PlayerStats playerStats = (PlayerStats) selectedTag;
                    // The rows take the chosen mercenary's values as base values, which also
                    // clears any preview left from a roll on a different mercenary.
                    statRows[0].setBaseValue(playerStats.baseArmor);
                    statRows[1].setBaseValue(playerStats.baseResist);
                    statRows[2].setBaseValue(playerStats.baseCrit);
                    statRows[3].setBaseValue(playerStats.baseDodge);
                    statRows[4].setBaseValue(playerStats.baseSpeed);
                    statRows[5].setBaseValue(playerStats.baseHit);
                    // For example, base values 10, 12, 8, 9, 11 and 10 give 60, which becomes both
                    // the base total and the new total, so no difference is shown.
                    int total = playerStats.baseArmor + playerStats.baseResist + playerStats.baseCrit + playerStats.baseDodge
                            + playerStats.baseSpeed + playerStats.baseHit;
                    stats.baseTotal = total;
                    stats.newTotal = total;
                    stats.totalLabel.setText(String.valueOf(total));
                    stats.summary = null;
                    stats.comparison = null;
                    MercenaryScreen.this.cardPanel.setMercenary(panel.info);
                    // Asks for the reshape button's value for this mercenary; ValueReply writes
                    // the answer into the button's value label.
                    MercenaryScreen.sendUnlock(MercenaryScreen.this, panel.info.id);
                }
            }

        }
    }

    /**
     * Loads the skill table from skill.dat and then the player's mercenaries from the server, and
     * sets loaded once every requested detail reply has arrived or the roster turns out to be
     * empty.
     */
    public class MercenaryLoader {
        public boolean loaded;
        /**
         * The number of detail replies still expected. It is set from the roster reply and
         * decremented by each detail reply.
         */
        public int pendingCount;
        /**
         * Holds the full detail records in the order their replies arrive; it is the cache that a
         * kept roll updates.
         */
        public Vector mercenaries = new Vector();

        public MercenaryLoader() {
            Hashtable hashtable = new Hashtable();

            SocketClient engineBridge;
            NetReply reply;
            DataInputStream dataStream = null;
            try {
                ItemAttribute attribute;
                // The file starts with an int that is skipped and a short record count, followed
                // by that many fixed-layout records, each stored in the table under its id as a
                // string.
                dataStream = new PrefixedDataInput(GameMain.openInputFile("skill.dat"));
                dataStream.readInt();
                short itemCount = dataStream.readShort();

                for (int i = 0; i < itemCount; ++i) {
                    attribute = new ItemAttribute();
                    attribute.id = dataStream.readShort();
                    attribute.rank = dataStream.readByte();
                    attribute.tier = dataStream.readByte();
                    attribute.group = dataStream.readByte();
                    attribute.value = dataStream.readUTF();
                    attribute.cost = dataStream.readShort();
                    attribute.text = dataStream.readUTF();
                    attribute.weight = 1;
                    attribute.enabled = dataStream.readBoolean();
                    hashtable.put(String.valueOf(attribute.id), attribute);
                }

                dataStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // On a read error the stream is closed if it was opened, and the constructor goes
                // on to the network requests in any case.
                if (dataStream != null) {
                    try {
                        dataStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // The detail callback is stored before the roster request is sent, so it is already in
            // place when the per-id detail requests go out.
            engineBridge = GameMain.engineBridge;
            reply = MercenaryLoader.this.new MercenaryListCallback();
            engineBridge.handlers.put(reply.getKey(), reply);
            try {
                engineBridge = GameMain.engineBridge;
                reply = MercenaryLoader.this.new MercenaryListReply();
                engineBridge.handlers.put(reply.getKey(), reply);
                // The roster request; its answer is handled by MercenaryListReply under key "151".
                GameMain.engineBridge.sendCommand((byte) -105);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Receives one detail record per id requested by MercenaryListReply. When the last
         * expected record arrives, it builds the list rows from the cache and marks loading done.
         */
        public class MercenaryListCallback extends BattleSetupReply {
            @Override
            public void onBattleInfo(PlayerStats mercenary) {
                MercenaryLoader.this.mercenaries.addElement(mercenary);
                MercenaryLoader loader = MercenaryLoader.this;
                // pendingCount reaches zero only after every requested detail has arrived; for
                // example, a roster of 3 builds the list on the third callback.
                --loader.pendingCount;
                if (loader.pendingCount <= 0) {
                    MercenaryListPanel listPanel = MercenaryScreen.this.listPanel;
                    Vector source = loader.mercenaries;
                    int i = 0;

                    // Rows are added in cache order, which is the order the detail replies arrived
                    // rather than roster order.
                    for (int count = source.size(); i < count; ++i) {
                        PlayerStats item = (PlayerStats) source.elementAt(i);
                        ItemPanel panel = new ItemPanel(listPanel.countLabel);
                        panel.bindItem(item);
                        listPanel.list.addChild(panel);
                    }

                    MercenaryLoader.this.loaded = true;
                    // The callback removes its own key once the list is built, so later replies
                    // under that key do not reach it.
                    GameMain.engineBridge.handlers.remove(this.getKey());
                }

            }
        }

        /**
         * Reads the roster and starts one detail request per entry. It removes its own key "151"
         * after processing, even when reading fails.
         */
        public class MercenaryListReply implements NetReply {
            @Override
            public String getKey() {
                return String.valueOf(151);
            }

            @Override
            public void readData(ByteArrayInputStream in) {
                try {
                    DataInputStream inputStream = new PrefixedDataInput(in);
                    Vector mercenaryList = new Vector();
                    inputStream.readByte();
                    // The count is a signed byte, so it is at most 127; a zero or negative value
                    // reads no records and goes straight to the loaded branch below.
                    MercenaryLoader.this.pendingCount = inputStream.readByte();

                    for (int i = 0; i < MercenaryLoader.this.pendingCount; ++i) {
                        PlayerStats mercenary = new PlayerStats();
                        // locked is true only when the byte equals 1; any other value means
                        // unlocked.
                        boolean locked = inputStream.readByte() == 1;
                        mercenary.locked = locked;
                        mercenary.id = inputStream.readInt();
                        mercenary.maxHp = inputStream.readInt();
                        mercenary.name = inputStream.readUTF();
                        mercenary.count = inputStream.readByte();
                        mercenary.refineLevel = inputStream.readByte();
                        mercenary.type = ResourceHelper.professionNameToId(inputStream.readUTF());
                        mercenary.quality = inputStream.readByte();
                        int valueCount = inputStream.readByte();
                        int[] values = new int[valueCount];

                        for (int j = 0; j < valueCount; ++j) {
                            int value = inputStream.readInt();
                            values[j] = value;
                        }

                        mercenary.values = values;
                        mercenary.attack = inputStream.readShort();
                        mercenary.defense = inputStream.readShort();
                        mercenary.evasion = inputStream.readShort();
                        mercenary.accuracy = inputStream.readShort();
                        // These summary records stay local to this method; only their ids go on to
                        // the detail requests, and the list is built from the detail replies.
                        mercenaryList.addElement(mercenary);
                    }

                    inputStream.close();
                    int j;
                    BaseStats mercenary;
                    // With entries, one detail request is sent per id; MercenaryListCallback
                    // counts them down and finishes loading. With none, loading finishes here, and
                    // a new callback instance is created only to get the key to remove.
                    if (MercenaryLoader.this.pendingCount > 0) {
                        for (j = 0; j < mercenaryList.size(); ++j) {
                            mercenary = (PlayerStats) mercenaryList.elementAt(j);
                            BattleSetupReply.sendRequest(mercenary.id);
                        }
                    } else {
                        MercenaryLoader.this.loaded = true;
                        GameMain.engineBridge.handlers.remove(MercenaryLoader.this.new MercenaryListCallback().getKey());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The roster reply is handled once: its key is removed after the read, whether or
                // not an IOException occurred.
                GameMain.engineBridge.handlers.remove(this.getKey());
            }
        }
    }
}
