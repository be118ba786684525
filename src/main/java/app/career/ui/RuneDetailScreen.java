/*
 * Shows the list of runes, a detail panel for the selected rune, and a button that unlocks it with
 * gems through a two-step server exchange. The constructor reads rune records from "rune.dat" into
 * a table that feeds the list panel; picking a list card makes RuneListListener fill
 * RuneInfoPanel. Pressing UnlockButton sends a price query on packet 108 and registers an
 * UnlockReply under the key "108". A successful query pushes UnlockConfirmPanel, whose confirm
 * sends the unlock request on the same packet. The field finished tells the owning RuneMenu when
 * the screen is ready so it can drop its loading animation.
 */
package app.career.ui;

import HD.connect.RuneListEventConnect;
import HD.screen.connect.Screen;

import app.feature.FeatureUnlock;
import app.feature.TitleBanner;
import app.game.RoleNameplate;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.hud.RuneListPanel;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.ButtonTray;
import app.resources.ResourceHelper;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import effect.starfield.EffectGroup;
import game.effect2.TipManager;
import game.mail.MailEntry;
import game.mail.MailSetting;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.TextDocument;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.state.SwitchButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.tiles.TiledBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import netPack.NetReply;

public class RuneDetailScreen
extends Widget
implements Screen {
    public ButtonTray unlockButtons;
    public RuneListPanel runeList;
    public RuneInfoPanel infoPanel;
    /**
     * Holds the records loaded from "rune.dat", keyed by the decimal string of each record's id;
     * it stays null when the feature is locked.
     */
    public Hashtable runeTable;
    public GameImage titleImage;
    /**
     * Read through finish(): true at once when the feature is locked, otherwise set after the
     * first paint that finds the list loaded.
     */
    public boolean finished;
    /**
     * Non-null only when the feature is locked; every paint and pointer method checks it first,
     * because runeList, infoPanel and unlockButtons are then never created.
     */
    public TitleBanner errorMessage;

    /**
     * Either builds the full rune UI from "rune.dat" or, when feature 2 is locked, only a banner.
     * The RuneMenu argument is not stored.
     */
    public RuneDetailScreen(RuneMenu list, int left, int top, int width, int height, int anchor) {
        this.posX = left;
        this.posY = top;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.titleImage = this.loadImage("screen_title_destiny_larger.png", 5);
        if (FeatureUnlock.isUnlocked(2)) {
            Hashtable<String, MailEntry> hashtable = new Hashtable<String, MailEntry>();
            try {
                InputStream inputFile = GameMain.openInputFile("rune.dat");
                PrefixedDataInput in = new PrefixedDataInput(inputFile);
                // The file starts with a short record count, then each record in sequence; a count
                // of 0 leaves the table empty.
                int runeCount = in.readShort();
                for (int i = 0; i < runeCount; ++i) {
                    MailEntry mailEntry = new MailEntry();
                    mailEntry.id = in.readShort();
                    mailEntry.kind = in.readShort();
                    mailEntry.name = in.readUTF();
                    // A byte count of extra UTF strings follows the name; they are read only to
                    // advance the stream.
                    int skipCount = in.readByte();
                    for (int j = 0; j < skipCount; ++j) {
                        in.readUTF();
                    }
                    mailEntry.title = in.readUTF();
                    int attachmentCount = in.readByte();
                    for (int k = 0; k < attachmentCount; ++k) {
                        MailSetting mailSetting = new MailSetting();
                        mailSetting.slot = in.readShort();
                        // Each attachment record also carries a byte, two UTF strings and two more
                        // bytes that are read and dropped, so the reads stay aligned with the next
                        // field.
                        in.readByte();
                        in.readUTF();
                        in.readUTF();
                        in.readByte();
                        in.readByte();
                        mailSetting.kind = in.readByte();
                        mailSetting.count = in.readShort();
                        mailEntry.attachments.addElement(mailSetting);
                    }
                    // A later record with the same id replaces the earlier one in the table.
                    hashtable.put(String.valueOf(mailEntry.id), mailEntry);
                }
                in.close();
                inputFile.close();
            }
            catch (Exception ex) {
                // If reading fails partway, the records read so far stay in the table and the
                // screen is built from them.
                ex.printStackTrace();
            }
            // The same table object is shared with the list panel built on the next line.
            this.runeTable = hashtable;
            this.runeList = new RuneListPanel(hashtable, this.getLeft() + 8, this.getTop() + 98, 20);
            this.runeList.listener = new RuneListListener();
            this.infoPanel = new RuneInfoPanel();
            this.unlockButtons = new ButtonTray();
            this.unlockButtons.addButton(new UnlockButton());
        } else {
            // Marking the screen finished right away lets RuneMenu remove its loading animation on
            // the next update.
            this.errorMessage = new TitleBanner("\u8be5\u529f\u80fd\u5c1a\u672a\u5f00\u542f\uff01", FeatureUnlock.levelRequirement(2));
            this.finished = true;
        }
    }

    @Override
    public void onLoaded() {
        // runeList is null when the feature is locked, so the check keeps a locked screen safe to
        // load.
        if (this.runeList != null) {
            this.runeList.onLoaded();
        }
    }

    @Override
    public boolean finish() {
        return this.finished;
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
        if (this.errorMessage == null) {
            RuneListPanel runeListPanel = this.runeList;
            // Painting is skipped while the card list is empty.
            if (!runeListPanel.list.isEmpty()) {
                runeListPanel.list.paint(g);
            }
            this.infoPanel.position(this.getRight() - 8, this.getTop() + 114, 24);
            this.infoPanel.paint(g);
            this.unlockButtons.position(this.getRight() - 16, this.getTop() + 96, 40);
            this.unlockButtons.paint(g);
            // Once the list has loaded, select its first rune by simulating a tap
            if (!this.finished && this.runeList != null && this.runeList.loaded) {
                Widget card = this.runeList.list.getFirstChild();
                if (card != null) {
                    this.runeList.list.pointerPressed(card.getMiddleX(), card.getMiddleY());
                    this.runeList.list.pointerReleased(card.getMiddleX(), card.getMiddleY());
                }
                // Set even when there is no first card, so the simulated tap runs at most once and
                // RuneMenu can drop its loading animation.
                this.finished = true;
            }
        } else {
            this.errorMessage.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.errorMessage.paint(g);
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        // A locked screen ignores input, since the widgets used below do not exist.
        if (this.errorMessage != null) {
            return;
        }
        this.runeList.list.pointerDragged(x, y);
        this.infoPanel.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (this.errorMessage != null) {
            return;
        }
        // A press goes to only one region, checked in order: the list, then the info panel's text
        // window, then the unlock buttons.
        if (this.runeList.contains(x, y)) {
            RuneListPanel runeListPanel = this.runeList;
            if (runeListPanel.list.contains(x, y)) {
                runeListPanel.list.pointerPressed(x, y);
            }
        } else if (this.infoPanel.contains(x, y)) {
            RuneInfoPanel runeInfoPanel = this.infoPanel;
            if (runeInfoPanel.runeWindow != null && runeInfoPanel.runeWindow.contains(x, y)) {
                runeInfoPanel.runeWindow.pointerPressed(x, y);
            }
        } else if (this.unlockButtons.contains(x, y)) {
            this.unlockButtons.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (this.errorMessage != null) {
            return;
        }
        // Releases go to every widget whatever the position, so a widget that took a press still
        // gets its release even if the pointer moved off it.
        this.runeList.list.pointerReleased(x, y);
        if (this.infoPanel.runeWindow != null) {
            this.infoPanel.runeWindow.pointerReleased(x, y);
        }
        this.unlockButtons.pointerReleased(x, y);
    }

    /**
     * Modal screen that asks the player to confirm an unlock at the price the server quoted, and
     * on confirm sends the unlock request.
     */
    public class UnlockConfirmPanel
    extends Screen2 {
        public MailEntry rune;
        public RoleNameplate confirmButton;

        /**
         * price is read from the reply to the query. It only appears in the confirmation
         * text.
         */
        public UnlockConfirmPanel(MailEntry rune, int price) {
            this.rune = rune;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("\u89e3\u9501\u7b26\u6587\u300e");
            stringBuffer.append('\u00a4');
            stringBuffer.append("7d5886");
            TextUtil.appendAll(stringBuffer, rune.name, '\u00a4', "ffffff", "\u300f\u9700\u300e");
            stringBuffer.append('\u00a4').append("6666cc").append(price + "\u5b9d\u77f3").append('\u00a4')
                    .append("ffffff").append("\u300f\uff0c\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f");
            // The prompt is centred on the screen; with an 800 by 480 canvas, the shifts give 400
            // and 240.
            this.confirmButton = new RoleNameplate(stringBuffer.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3){

                @Override
                public void onCancel() {
                    // Cancelling only closes this panel; nothing is sent.
                    ScreenManager.removeScreen(UnlockConfirmPanel.this);
                }

                @Override
                public void onConfirm() {
                    // The panel is removed before the request goes out, so the reply is handled
                    // with no confirmation screen left open.
                    ScreenManager.removeScreen(UnlockConfirmPanel.this);
                    try {
                        UiHelper.showLoading();
                        NetReply reply = new UnlockReply(UnlockConfirmPanel.this.rune);
                        // A fresh UnlockReply replaces the one the price query registered under
                        // the same key, so the unlock result is handled for this rune.
                        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        PrefixedDataOutput prefixedDataOutput = new PrefixedDataOutput(byteArrayOutputStream);
                        // Request type 2 asks for the actual unlock, followed by the rune's short
                        // id.
                        prefixedDataOutput.writeByte(2);
                        prefixedDataOutput.writeShort(UnlockConfirmPanel.this.rune.id);
                        byte[] byArray = byteArrayOutputStream.toByteArray();
                        byteArrayOutputStream.close();
                        prefixedDataOutput.close();
                        GameMain.engineBridge.sendPacket((byte)108, byArray);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
        }

        @Override
        public void onPaint(BitmapGraphics g) {
            this.confirmButton.paint(g);
        }

        @Override
        public void onPointerPressed(int x, int y) {
            if (this.confirmButton.contains(x, y)) {
                this.confirmButton.pointerPressed(x, y);
            }
        }

        @Override
        public void onPointerReleased(int x, int y) {
            this.confirmButton.pointerReleased(x, y);
        }
    }

    /**
     * Handles both replies to packet 108 for one rune: the price answer, which opens the
     * confirmation, and the unlock result, which refreshes the list.
     */
    public class UnlockReply
    implements NetReply {
        public MailEntry rune;

        public UnlockReply(MailEntry rune) {
            this.rune = rune;
        }

        @Override
        public String getKey() {
            // Must match the packet number used by sendPacket and the key removed at the end of
            // readData; the three places have to change together.
            return String.valueOf(108);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            // The loading indicator opened before each request is closed first, whatever the reply
            // holds.
            UiHelper.closeLoading();
            try {
                PrefixedDataInput in = new PrefixedDataInput(stream);
                // 1: answer to the price query, 2: result of the unlock
                int n = in.readByte();
                switch (n) {
                    case 1: {
                        int n2 = in.readByte();
                        switch (n2) {
                            case 0: {
                                // Status 0 carries an int price; it is read only in this branch,
                                // so other statuses have no price field.
                                ScreenManager.pushScreen(new UnlockConfirmPanel(this.rune, in.readInt()));
                                break;
                            }
                            case 1: {
                                TipManager.getInstance().showTip(null, "\u7b26\u6587\u4e0d\u5b58\u5728");
                                break;
                            }
                            default: {
                                TipManager.getInstance().showTip(null, "\u672a\u77e5\u9519\u8bef");
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Status 0 is success; 1 and 2 show separate tips, and any other value
                        // shows a generic tip.
                        n = in.readByte();
                        switch (n) {
                            case 0: {
                                SoundEffects.play((byte)10, 1);
                                // The list is rebuilt before the search below so that the cards
                                // reflect the new unlock state.
                                RuneDetailScreen.this.runeList.reload();
                                RuneListPanel.RuneCardList list = RuneDetailScreen.this.runeList.list;
                                // Find the card of the unlocked rune and start its effect
                                for (int i = 0; i < list.childCount(); ++i) {
                                    RuneListPanel.RuneCard card = (RuneListPanel.RuneCard)list.getChild(i);
                                    if (card.rune.id == this.rune.id) {
                                        list.card = card;
                                        break;
                                    }
                                }
                                // The effect starts only if a card with the unlocked id was found;
                                // if none matches, list.card keeps its earlier value.
                                if (list.card != null) {
                                    list.effectPanel = new EffectGroup();
                                }
                                ResourceHelper.resetState();
                                break;
                            }
                            case 1: {
                                TipManager.getInstance().showTip(null, "\u7b26\u6587\u4e0d\u5b58\u5728");
                                break;
                            }
                            case 2: {
                                TipManager.getInstance().showTip(null, "\u60a8\u7684\u5b9d\u77f3\u4e0d\u8db3\uff0c\u5145\u503c\u5c31\u80fd\u83b7\u5f97\u5b9d\u77f3\u54e6\uff01");
                                break;
                            }
                            default: {
                                TipManager.getInstance().showTip(null, "\u672a\u77e5\u9519\u8bef");
                            }
                        }
                    }
                }
                in.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The handler is removed after every reply, even after an exception, so each request
            // has to register a new one.
            GameMain.engineBridge.handlers.remove(String.valueOf(108));
        }
    }

    /**
     * Sends the price query for the selected rune after checking that there is a selection and
     * that the rune is not already opened.
     */
    public class UnlockButton
    extends SwitchButton {
        public UnlockButton() {
            this.label.setText("\u00a46666cc\u5b9d\u77f3\u89e3\u9501");
        }

        @Override
        public void action() {
            SoundEffects.play((byte)4, 1);
            // The rune comes from the list's selected card, which the simulated tap in paint sets
            // on first display.
            MailEntry mailEntry = RuneDetailScreen.this.runeList.list.selected.rune;
            // No selection and an already opened rune each show a tip and send nothing.
            if (mailEntry == null) {
                TipManager.getInstance().showTip(null, "\u8bf7\u5148\u9009\u62e9\u4e00\u4e2a\u7b26\u7eb9");
            } else if (mailEntry.opened) {
                TipManager.getInstance().showTip(null, "\u8be5\u5f3a\u9b42\u5df2\u7ecf\u88ab\u6fc0\u6d3b");
            } else {
                try {
                    UiHelper.showLoading();
                    NetReply reply = new UnlockReply(mailEntry);
                    // The handler is registered before the packet is sent, so a fast reply finds
                    // it in the map.
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    PrefixedDataOutput prefixedDataOutput = new PrefixedDataOutput(byteArrayOutputStream);
                    // Request type 1 is the price query; the matching reply arrives as type 1 in
                    // UnlockReply.readData.
                    prefixedDataOutput.writeByte(1);
                    prefixedDataOutput.writeShort(mailEntry.id);
                    byte[] byArray = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    prefixedDataOutput.close();
                    GameMain.engineBridge.sendPacket((byte)108, byArray);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The list reloads right after the query is sent, before any reply arrives.
                RuneDetailScreen.this.runeList.reload();
            }
        }
    }

    /**
     * Right-hand panel showing the selected rune's name, an image and a scrollable description on
     * a tiled background; its content fields are filled by RuneListListener.
     */
    public class RuneInfoPanel
    extends Widget {
        public RichText nameText;
        public VerticalScrollPanel runeWindow;
        public ProgressBar scrollBar;
        public TransformedImageItem runeIcon;
        public MailEntry rune;
        public TransformedImageItem background;

        public RuneInfoPanel() {
            // Fixed at 368 by 336; the real position is set by the owner's position() call each
            // paint, and the background is tiled to that size.
            this.setBounds(this.posX, this.posY, 368, 336, this.anchor);
            TiledBox tiledBox = new TiledBox(this.loadImage("rect13.png", 5), this.width3, this.height3);
            this.background = new TransformedImageItem(tiledBox.image);
        }

        @Override
        public void paint(BitmapGraphics g) {
            this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.background.paint(g);
            // Until a rune is selected only the background is drawn, because nameText, runeIcon,
            // runeWindow and scrollBar are still null.
            if (this.rune != null) {
                this.nameText.position(this.background.getLeft() + 24, this.background.getTop() + 16, 20);
                this.nameText.paint(g);
                this.runeIcon.position(this.background.getMiddleX(), this.nameText.getBottom() + 16, 3);
                this.runeIcon.paint(g);
                this.runeWindow.position(this.getMiddleX(), this.getBottom() - 16, 33);
                this.runeWindow.paint(g);
                // The scroll bar is drawn only when the window has a child, since its layout reads
                // the first child's top.
                if (!this.runeWindow.isEmpty()) {
                    this.scrollBar.position(this.runeIcon.getRight() + 3, this.getMiddleY(), 3);
                    // The bar gets the window top, the content top, the content height, the
                    // visible height and the scroll offset to work out its thumb.
                    this.scrollBar.layout(this.runeWindow.getTop(), this.runeWindow.getFirstChild().getTop(), this.runeWindow.contentHeight, this.runeWindow.height3, this.runeWindow.getScrollOffset());
                    this.scrollBar.paint(g);
                }
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            if (this.runeWindow == null) {
                return;
            }
            this.runeWindow.pointerDragged(x, y);
            // The scroll bar is started only while the window reports an active drag.
            if (this.runeWindow.dragging) {
                this.scrollBar.start();
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (this.runeWindow.contains(x, y)) {
                this.runeWindow.pointerPressed(x, y);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            this.runeWindow.pointerReleased(x, y);
        }
    }

    /**
     * Called by the list panel when a card is picked; it rebuilds the info panel's content for the
     * new rune.
     */
    public class RuneListListener
    implements RuneListEventConnect {
        public RuneListListener() {
        }

        @Override
        public void action(MailEntry mailEntry) {
            RuneInfoPanel runeInfoPanel = RuneDetailScreen.this.infoPanel;
            runeInfoPanel.rune = mailEntry;
            // A new window replaces the old one on each selection, 48 narrower and 96 shorter than
            // the background.
            runeInfoPanel.runeWindow = new VerticalScrollPanel(runeInfoPanel.background.width3 - 48, runeInfoPanel.background.height3 - 96);
            runeInfoPanel.runeWindow.gap = 8;
            try {
                TextDocument textDocument = new TextDocument(GameMain.openInputFile("runeinfo.dat"));
                // The description is the section of "runeinfo.dat" found by the rune's name,
                // passed through replaceLineBreaks with '$' before it is laid out.
                String text = textDocument.replaceLineBreaks(textDocument.getBracketSection(mailEntry.name), String.valueOf('$'));
                RichText richText = new RichText(UiHelper.font18Plain, text, runeInfoPanel.runeWindow.width3, 4);
                richText.baseColor = 0xFFFFFF;
                runeInfoPanel.runeWindow.addChild(richText);
            }
            catch (Exception ex) {
                // On failure the window stays empty, so paint skips the scroll bar but still draws
                // the name and image.
                ex.printStackTrace();
            }
            // The bar is 24 shorter than the window that was just sized.
            runeInfoPanel.scrollBar = new ProgressBar(runeInfoPanel.runeWindow.height3 - 24);
            runeInfoPanel.runeIcon = new TransformedImageItem(runeInfoPanel.loadImage("line13.png", 5));
            runeInfoPanel.nameText = new RichText(UiHelper.font28Style3, mailEntry.name);
            runeInfoPanel.nameText.baseColor = 0xFFFFFF;
        }
    }
}
