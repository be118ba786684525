/*
 * Builds the mercenary recall screen from three side-by-side panels: a scrolling list of the
 * player's mercenaries whose refine level is above 3, a panel holding the chosen mercenary with
 * its gem cost and two buttons, and a scrolling explanation text. Creating a RecallSession
 * registers reply handlers and sends a command; the list reply fires one BattleSetupReply request
 * per mercenary, and RecallDataReceiver fills the list once every answer is in. Choosing a card,
 * pressing the skill list button or confirming a recall sends a packet whose first byte is 8, 7 or
 * 6, and RecallReplyHandler branches on the same leading byte. On a successful recall, reset
 * empties the panels and starts a fresh session, which loads the list again.
 */
package app.fusion.screen;

import HD.connect.EventConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import app.character.ui.ItemInfoPanel;
import app.character.ui.ItemPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.reward.CharacterInfoScreen;
import app.reward.InfoScreen;
import app.reward.InsufficientFundsScreen;
import app.reward.ProgressScreen;
import app.reward.RepairInfoPanel;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.prop.ui.Divider;
import app.util.TextUtil;
import game.effect.ScienceEffect;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.net.reply.BattleSetupReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.SkillInfo;
import game.ui.TextDocument;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;
import ui.widget.GemLabel;
import ui.widget.ItemCard;
import ui.widget.ItemIconView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import netPack.NetReply;

public class RecallScreen extends Widget implements Screen {
    /**
     * Holds the state of one mercenary-list load. pendingCount, evolutions and finished are
     * written by the two nested reply handlers, and RecallScreen.paint copies finished into the
     * screen's own flag.
     */
    public class RecallSession {
        public RecallSession() {
            Hashtable table = new Hashtable();
            try {
                DataInputStream reader = new PrefixedDataInput(GameMain.openInputFile("skill.dat"));
                reader.readInt();
                int count = reader.readShort();
                for (int i = 0; i < count; i++) {
                    ItemAttribute skill = new ItemAttribute();
                    skill.id = reader.readShort();
                    skill.rank = reader.readByte();
                    skill.tier = reader.readByte();
                    skill.group = reader.readByte();
                    skill.value = reader.readUTF();
                    skill.cost = reader.readShort();
                    skill.text = reader.readUTF();
                    skill.weight = 1;
                    skill.enabled = reader.readBoolean();
                    table.put(String.valueOf(skill.id), skill);
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both handlers go into the handler map before sendCommand, so the list reply and the
            // per-mercenary replies that follow it each find a handler to take them.
            NetReply receiver = new RecallDataReceiver();
            GameMain.engineBridge.handlers.put(receiver.getKey(), receiver);

            try {
                NetReply reply = new RecallDataReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendCommand((byte) -105);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses the mercenary list reply. The reply holds one skipped byte and a count, then for
         * each mercenary a lock flag, id, max HP, name, level, refine level, a profession name
         * mapped to an id, quality, a byte-counted int array and four shorts. It then asks for
         * battle setup once per parsed mercenary. It removes itself from the handler map after
         * parsing, even after an IOException, so it handles one reply per session.
         */
        public class RecallDataReply implements NetReply {
            public String getKey() {
                return String.valueOf(151);
            }

            public void readData(ByteArrayInputStream reader) {
                try {
                    DataInputStream input = new PrefixedDataInput(reader);
                    Vector infos = new Vector();
                    input.readByte();
                    // The count is stored before any request goes out, so RecallDataReceiver
                    // counts down from the full number. It only keeps mercenaries whose refine
                    // level is above 3.
                    RecallSession.this.pendingCount = input.readByte();
                    for (int i = 0; i < RecallSession.this.pendingCount; i++) {
                        PlayerStats stats = new PlayerStats();
                        stats.locked = input.readByte() == 1;
                        stats.id = input.readInt();
                        stats.maxHp = input.readInt();
                        stats.name = input.readUTF();
                        stats.level = input.readByte();
                        stats.refineLevel = input.readByte();
                        stats.type = ResourceHelper.professionNameToId(input.readUTF());
                        stats.quality = input.readByte();
                        byte attrCount = input.readByte();
                        int attrs[] = new int[attrCount];
                        for (int j = 0; j < attrs.length; j++) {
                            attrs[j] = input.readInt();
                        }
                        stats.values = attrs;
                        stats.baseSpeed = input.readShort();
                        stats.baseHit = input.readShort();
                        stats.baseArmor = input.readShort();
                        stats.baseDodge = input.readShort();
                        infos.addElement(stats);
                    }
                    input.close();
                    // With zero mercenaries no setup requests are sent, and no onBattleInfo call
                    // would ever count down to zero. Setting finished here is what lets the screen
                    // finish on an empty list.
                    if (RecallSession.this.pendingCount > 0) {
                        for (int i = 0; i < infos.size(); i++) {
                            PlayerStats stats = (PlayerStats) infos.elementAt(i);
                            // Each request's answer arrives through
                            // RecallDataReceiver.onBattleInfo, which decrements pendingCount once
                            // per call.
                            BattleSetupReply.sendRequest(stats.id);
                        }
                    } else {
                        RecallSession.this.finished = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GameMain.engineBridge.handlers.remove(this.getKey());
            }
        }

        /**
         * Collects the mercenaries from the battle setup answers and builds the list panel from
         * them once all have arrived. Only players with refineLevel above 3 are kept. For example,
         * with pendingCount 3 and answers with refine levels 2, 5 and 4, the counter goes 2, 1, 0,
         * and on the third call two ItemPanels are added in arrival order.
         */
        public class RecallDataReceiver extends BattleSetupReply {
            public void onBattleInfo(PlayerStats player) {
                if (player.refineLevel > 3) {
                    RecallSession.this.evolutions.addElement(player);
                }
                // The list is built only when the count reaches zero or below, so the panels
                // appear all at once. After that the receiver unregisters itself and marks the
                // session finished.
                if (--RecallSession.this.pendingCount <= 0) {
                    MercenaryListPanel listPanel = RecallScreen.this.mercenaryListPanel;
                    Vector infos = RecallSession.this.evolutions;
                    for (int i = 0; i < infos.size(); i++) {
                        PlayerStats evolution = (PlayerStats) infos.elementAt(i);
                        // Every panel shares the one background image that MercenaryListPanel
                        // tiled in its constructor.
                        ItemPanel panel = new ItemPanel(listPanel.rectImage);
                        panel.bindItem(evolution);
                        listPanel.list.addChild(panel);
                    }
                    RecallSession.this.finished = true;
                    GameMain.engineBridge.handlers.remove(this.getKey());
                }
            }
        }

        /**
         * Set from the list reply, then counted down by each onBattleInfo call.
         */
        public int pendingCount;
        /**
         * Mercenaries kept by RecallDataReceiver (refine level above 3), in arrival order.
         */
        public Vector evolutions = new Vector();
        /**
         * Set true when the list is fully loaded, or at once when the reply has no mercenaries.
         * RecallScreen.paint polls it.
         */
        public boolean finished;
    }

    /**
     * Scrolling list of recallable mercenaries with a progress bar beside it. A short tap on a
     * card selects that mercenary into the recall panel. A press held past 750 ms opens its
     * character info instead.
     */
    public class MercenaryListPanel extends Widget {
        public void paint(BitmapGraphics graphics) {
            // The list is placed and painted on every frame before the title and line images. The
            // line's position depends on the title image that has just been placed.
            this.list.position(this.getMiddleX(), this.getTop(), 0x11);
            this.list.paint(graphics);
            this.titleImage.position(this.getLeft() + 0x18, this.getBottom(), 0x24);
            this.titleImage.paint(graphics);
            TextUtil.placeAtTop(this.titleImage, -4, this.lineImage, this.getMiddleX(), 0x21);
            this.lineImage.paint(graphics);
            // The bar is laid out only when the list has children, because layout reads the top of
            // the list's first child.
            if (!this.list.isEmpty()) {
                this.progressBar.position(this.list.getRight() + 0x10, this.list.getMiddleY(), 3);
                this.progressBar.layout(this.list.getTop(), this.list.getFirstChild().getTop(), this.list.content.contentHeight, this.list.height3, this.list.getScrollOffset());
                this.progressBar.paint(graphics);
            }
            // a long press opens the mercenary's details
            if (System.currentTimeMillis() - this.lastPressTime > 750L && this.selectedCard != null && this.selectedCard.pressed) {
                ScreenManager.pushScreen(new CharacterInfoScreen(this.selectedCard.info.id));
                this.selectedCard.pressed = false;
                this.selectedCard = null;
            }
        }

        /**
         * Forwards the drag to the list and starts the progress bar while the content is dragging.
         */
        public void pointerDragged(int x, int y) {
            this.list.pointerDragged(x, y);
            if (this.list.content.dragging) {
                this.progressBar.start();
            }
            // Once a drag passes the list's threshold, the pressed card is released. A scroll
            // gesture then neither opens details by long press nor selects the card on release.
            if (this.list.content.isBeyondDragThreshold(y) && this.selectedCard != null) {
                this.selectedCard.pressed = false;
            }
        }

        /**
         * Only presses inside the list are forwarded. A press on a card records the time and marks
         * that card, which starts the long-press timer checked in paint.
         */
        public void pointerPressed(int x, int y) {
            if (this.list.contains(x, y)) {
                this.list.pointerPressed(x, y);
                ItemPanel panel = (ItemPanel) this.list.content.findChildAt(x, y);
                if (panel != null) {
                    this.lastPressTime = System.currentTimeMillis();
                    this.selectedCard = panel;
                    panel.pressed = true;
                }
            }
        }

        /**
         * Selection needs the release to land on the same card that was pressed, with its pressed
         * flag still set. Dragging, a long press and a release on another card all fail this test.
         */
        public void pointerReleased(int x, int y) {
            this.list.pointerReleased(x, y);
            ItemPanel panel = (ItemPanel) this.list.content.findChildAt(x, y);
            if (panel != null && panel == this.selectedCard && panel.pressed) {
                panel.pressed = false;
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                BaseStats info = panel.info;
                if (info != null) {
                    RecallPanel recallPanel = RecallScreen.this.recallPanel;
                    // The card is cleaned before the new mercenary is set, so no part of a
                    // previous selection stays on it.
                    recallPanel.mercenaryCard.clean();
                    recallPanel.mercenaryCard.setItem(info);
                    // The cast relies on the card's item being a PlayerStats. The list panels are
                    // bound to PlayerStats objects in RecallDataReceiver.
                    PlayerStats selected = (PlayerStats) RecallScreen.this.recallPanel.mercenaryCard.item;

                    try {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        DataOutputStream output = new PrefixedDataOutput(bytes);
                        // The leading 8 matches the case 8 branch of RecallReplyHandler. That
                        // branch reads the recall cost and stores it in the recall panel's title
                        // panel.
                        output.writeByte((byte) 8);
                        output.writeInt(selected.id);

                        try {
                            byte data[] = bytes.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) -31, data);
                            bytes.close();
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            this.lastPressTime = System.currentTimeMillis();
        }

        public TransformedImageItem titleImage;
        public TransformedImageItem lineImage;
        public VerticalList list;
        public ProgressBar progressBar;
        public GameImage rectImage;
        public ItemPanel selectedCard;
        public long lastPressTime;

        /**
         * Sizes the panel to the given width and height. The list is 28 px shorter than the panel
         * to leave room for the title and line drawn below it, and the progress bar is 24 px
         * shorter than the list. The tiled card background is 4 px narrower than the list and 72
         * px tall; its image is kept in rectImage for the list panels.
         */
        public MercenaryListPanel(int width, int height) {
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
            this.list = new VerticalList(this.width3, this.height3 - 28);
            this.lineImage = new TransformedImageItem(this.loadImage("line7.png", 5));
            this.titleImage = new TransformedImageItem(this.loadImage("word_mercenary_list.png", 7));
            this.progressBar = new ProgressBar(this.list.height3 - 24);
            GameImage image = this.loadImage("r.png", 5);
            TiledBox subPanel = new TiledBox(image, this.list.width3 - 4, 72);
            this.rectImage = subPanel.image;
        }
    }

    /**
     * Sends the recall itself, a packet starting with 6 followed by the mercenary id.
     * RecallConfirm.confirm installs it as the onFinish of the progress screen, and
     * RecallReplyHandler handles the answer in its case 6 branch.
     */
    public class SendRecallRequest implements EventConnect {
        public SendRecallRequest(PlayerStats evolution) {
            this.evolution = evolution;
        }

        public void action() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream output = new PrefixedDataOutput(bytes);
                output.writeByte(6);
                output.writeInt(this.evolution.id);

                try {
                    byte data[] = bytes.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) -31, data);
                    bytes.close();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PlayerStats evolution;
    }

    /**
     * Confirmation dialog for a recall. It shows the mercenary's name, a warning and the gem cost,
     * and on confirm it hands the request to a progress screen.
     */
    public class RecallConfirm extends PanelScreen {
        public RecallConfirm(PlayerStats evolution, int cost) {
            this.evolution = evolution;
            this.cost = cost;
            // Centred on the screen: half the screen width and half the screen height, computed
            // with >> 1.
            this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        public String getMessage() {
            StringBuilder msg = new StringBuilder("");
            msg.append("请确认是否回溯佣兵").append(new StringBuilder().append('\u00a4').append(ResourceHelper.getHexColorById(this.evolution.type)).toString()).append(this.evolution.name).append("\u00a4ffffff").append("的进化技能？").append('$').append("\u00a4ff0000").append("回溯前请先卸载佣兵的全部装备。").append("\u00a4ffffff").append('$').append("消耗：").append('\u00a4').append("6666CC").append(this.cost + " 宝石");
            return msg.toString();
        }

        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        /**
         * The dialog removes itself before pushing the progress screen, so it does not stay
         * underneath it. The recall packet is sent by SendRecallRequest only through the progress
         * screen's onFinish.
         */
        public void confirm() {
            ScreenManager.removeScreen(this);
            ProgressScreen screen = new ProgressScreen("正在回溯中...", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            screen.onFinish = new SendRecallRequest(this.evolution);
            ScreenManager.pushScreen(screen);
        }

        public PlayerStats evolution;
        public int cost;
    }

    /**
     * Popup that lists the skills a recall would give, as a grid of name labels on a dim
     * background. Tapping a name opens that skill's text. Pressing and releasing outside the grid
     * closes the popup.
     */
    public class SkillPreview extends Screen2 {
        public SkillPreview(Vector recallSkill) {
            this.titleLabel = new RichText(UiHelper.font22Style3, "进化技能一览");
            this.titleLabel.baseColor = 0xffffff;
            this.lineImage = new TransformedImageItem(RecallScreen.this.loadImage("line5.png", 5));
            this.iconGrid = new SkillIconGrid(recallSkill);
            // The frame is a fixed 680 px wide. Its height is the grid height plus 96, which
            // leaves room for the title and line above the grid and a 24 px margin below it.
            TiledBox subPanel = new TiledBox(RecallScreen.this.loadImage("rect5.png", 5), 680, this.iconGrid.height3 + 48 + 48);
            this.frameImage = new TransformedImageItem(subPanel.image);
        }

        public void onPaint(BitmapGraphics graphics) {
            if (this.frameImage != null) {
                UiHelper.drawDimBackground(graphics);
                this.frameImage.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                this.frameImage.paint(graphics);
                this.titleLabel.position(this.frameImage.getMiddleX(), this.frameImage.getTop() + 24, 0x11);
                this.titleLabel.paint(graphics);
                this.lineImage.position(this.titleLabel.getMiddleX(), this.titleLabel.getBottom() + 4, 0x11);
                this.lineImage.paint(graphics);
                this.iconGrid.position(this.frameImage.getMiddleX(), this.frameImage.getBottom() - 24, 0x21);
                this.iconGrid.paint(graphics);
            }
        }

        /**
         * A press outside the grid only sets touched, so onPointerReleased can tell that the whole
         * tap happened outside.
         */
        public void onPointerPressed(int x, int y) {
            if (this.iconGrid.contains(x, y)) {
                this.iconGrid.pointerPressed(x, y);
            } else {
                this.touched = true;
            }
        }

        /**
         * The popup closes only when the press was outside and the release is outside too. touched
         * is cleared on every release, so one outside press cannot close the popup on a later tap.
         */
        public void onPointerReleased(int x, int y) {
            this.iconGrid.pointerReleased(x, y);
            if (this.touched && !this.iconGrid.contains(x, y)) {
                ScreenManager.removeScreen(this);
            }
            this.touched = false;
        }

        public TransformedImageItem frameImage;
        public RichText titleLabel;
        public TransformedImageItem lineImage;
        public SkillIconGrid iconGrid;
        public boolean touched;

        // RecallScreen.SkillPreview.SkillIcon
        public class SkillIcon extends SelectableItem {
            /**
             * One selectable skill name in the preview grid. Its size comes from the fixed 104×24
             * background plus 16 and 8 px of padding, so every icon is 120×32. The grid relies on
             * that to read the size from the first icon alone. The second background is drawn on
             * top only while the icon is pressed.
             */
            public SkillIcon(ItemAttribute ski) {
                this.skill = ski;
                this.normalBackground = new ShapeWidget(104, 24, 0x4cc0c0c0);
                this.normalBackground.shape = 1;
                this.hoverBackground = new ShapeWidget(104, 24, 0x26ffffff);
                this.hoverBackground.shape = 1;
                this.nameText = new RichText(UiHelper.font18Plain, this.skill.value);
                this.nameText.baseColor = 0xa39480;
                this.setBounds(this.posX, this.posY, this.normalBackground.width3 + 16, this.normalBackground.height3 + 8, this.anchor);
            }

            public void paint(BitmapGraphics graphics) {
                this.normalBackground.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.normalBackground.paint(graphics);
                if (this.pressed) {
                    this.hoverBackground.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.hoverBackground.paint(graphics);
                }
                this.nameText.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.nameText.paint(graphics);
            }

            public ItemAttribute skill;
            public ShapeWidget normalBackground;
            public ShapeWidget hoverBackground;
            public RichText nameText;
        }

        // RecallScreen.SkillPreview.SkillIconGrid
        public class SkillIconGrid extends Widget {
            /**
             * Turns skill ids into icons, dropping ids for which SkillInfo.copySkill returns null,
             * and sizes itself as a grid of at most five icons per row.
             */
            public SkillIconGrid(Vector skillIDs) {
                this.icons = new Vector();
                for (int i = 0; i < skillIDs.size(); i++) {
                    Integer id = (Integer) skillIDs.elementAt(i);
                    ItemAttribute skill = SkillInfo.copySkill(id.intValue());
                    if (skill != null) {
                        this.icons.add(new SkillIcon(skill));
                    }
                }

                // Every icon has the same size, so the first one gives the cell width and height.
                // With no icons both stay 0.
                int iconW = 0;
                if (!this.icons.isEmpty()) {
                    iconW = ((SkillIcon) this.icons.firstElement()).width3;
                }
                int iconH = 0;
                if (!this.icons.isEmpty()) {
                    iconH = ((SkillIcon) this.icons.firstElement()).height3;
                }
                // at most five icons per row
                int gridW = this.icons.size() < 5 ? this.icons.size() * iconW : iconW * 5;
                // The row count is ceil(n / 5) and the height is that many icon heights. With
                // 120×32 icons, 7 icons give width 5×120 = 600 and height 32 + 1×32 = 64. 10 icons
                // give 32 + (2 − 1)×32 = 64. 0 icons give 0 + (0 − 1)×0 = 0.
                int gridH = iconH + (this.icons.size() % 5 == 0 ? this.icons.size() / 5 - 1 : this.icons.size() / 5) * iconH;
                this.setBounds(this.posX, this.posY, gridW, gridH, this.anchor);
            }

            public void paint(BitmapGraphics graphics) {
                if (!this.icons.isEmpty()) {
                    int iconW = ((SkillIcon) this.icons.firstElement()).width3;
                    int iconH = ((SkillIcon) this.icons.firstElement()).height3;
                    for (int i = 0; i < this.icons.size(); i++) {
                        SkillIcon icon = (SkillIcon) this.icons.elementAt(i);
                        // Icon i goes in row i / 5, which sets its top. TextUtil.cyclicOffset
                        // gives its x from the column, with a period of 5 and a step of the icon
                        // width, starting at the grid's left edge.
                        icon.position(TextUtil.cyclicOffset(i, 5, iconW, this.getLeft()), this.getTop() + i / 5 * iconH, 20);
                        icon.paint(graphics);
                    }
                }
            }

            /**
             * Only the first icon under the pointer is marked pressed, because the loop stops
             * there.
             */
            public void pointerPressed(int x, int y) {
                for (int i = 0; i < this.icons.size(); i++) {
                    SkillIcon icon = (SkillIcon) this.icons.elementAt(i);
                    if (icon.contains(x, y)) {
                        icon.pressed = true;
                        break;
                    }
                }
            }

            /**
             * The info panel opens only for an icon that was pressed and is still under the
             * pointer. Every icon's pressed flag is cleared, so nothing stays highlighted.
             */
            public void pointerReleased(int x, int y) {
                for (int i = 0; i < this.icons.size(); i++) {
                    SkillIcon icon = (SkillIcon) this.icons.elementAt(i);
                    if (icon.pressed && icon.contains(x, y)) {
                        ItemAttribute skill = icon.skill;
                        ScreenManager.pushScreen(new ItemInfoPanel(skill.value, skill.text));
                    }
                    icon.pressed = false;
                }
            }

            public Vector icons;
        }
    }

    /**
     * Button that asks for the skills the selected mercenary would get back. It needs a selected
     * card. It shows a loading indicator, which RecallReplyHandler closes when the case 7 reply
     * arrives.
     */
    public class SkillListButton extends ActionButton {
        public SkillListButton() {
            this.onImage = new TransformedImageItem(this.loadImage("black_button_on.png", 5));
            this.offImage = new TransformedImageItem(this.loadImage("black_button_off.png", 5));
            this.textImage = new TransformedImageItem(this.loadImage("word_skilllist.png", 7));
            this.setBounds(this.posX, this.posY, this.onImage.width3, this.onImage.height3, this.anchor);
        }

        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            BaseStats selected = RecallScreen.this.recallPanel.mercenaryCard.item;
            // With no card selected, it shows a tip asking the player to pick a mercenary to
            // recall first, and sends nothing.
            if (selected == null) {
                TipManager.getInstance().showTip(null, "请先选择需要回溯的佣兵");
                return;
            }
            try {
                UiHelper.showLoading();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream output = new PrefixedDataOutput(bytes);
                // The leading 7 matches the case 7 branch of RecallReplyHandler, which reads skill
                // ids and opens SkillPreview.
                output.writeByte((byte) 7);
                output.writeInt(selected.id);

                try {
                    byte data[] = bytes.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) -31, data);
                    bytes.close();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Hit testing uses the bounds of the unpressed image, not the widget's own bounds.
         */
        public boolean contains(int x, int y) {
            return this.onImage.contains(x, y);
        }

        /**
         * While pressed, the off image is drawn 1 px right and down, and the label is placed
         * against whichever image is drawn.
         */
        public void paint(BitmapGraphics graphics) {
            if (this.pressed) {
                this.offImage.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
                this.offImage.paint(graphics);
                TextUtil.placeAtMiddleY(this.offImage, 3, this.textImage, this.offImage.getMiddleX() + 8, 3);
            } else {
                this.onImage.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.onImage.paint(graphics);
                TextUtil.placeAtMiddleY(this.onImage, 3, this.textImage, this.onImage.getMiddleX() + 8, 3);
            }
            this.textImage.paint(graphics);
        }

        public TransformedImageItem onImage;
        public TransformedImageItem offImage;
        public TransformedImageItem textImage;
    }

    /**
     * Button that starts a recall for the selected mercenary by opening RecallConfirm, after the
     * same selection check as SkillListButton.
     */
    public class RecallButton extends ActionButton {
        public RecallButton() {
            this.onImage = new TransformedImageItem(this.loadImage("black_button_on.png", 5));
            this.offImage = new TransformedImageItem(this.loadImage("black_button_off.png", 5));
            this.textImage = new TransformedImageItem(this.loadImage("word_recall.png", 7));
            this.setBounds(this.posX, this.posY, this.onImage.width3, this.onImage.height3, this.anchor);
        }

        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            RecallPanel panel = RecallScreen.this.recallPanel;
            PlayerStats selected = (PlayerStats) panel.mercenaryCard.item;
            if (selected == null) {
                TipManager.getInstance().showTip(null, "请先选择需要回溯的佣兵");
                return;
            }
            // The dialog shows the cost now held in infoPanel, which only the case 8 reply sets to
            // a non-zero value.
            RecallConfirm tips = RecallScreen.this.new RecallConfirm(selected, panel.infoPanel.cost);
            ScreenManager.pushScreen(tips);
        }

        public boolean contains(int x, int y) {
            return this.onImage.contains(x, y);
        }

        public void paint(BitmapGraphics graphics) {
            if (this.pressed) {
                this.offImage.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
                this.offImage.paint(graphics);
                TextUtil.placeAtMiddleY(this.offImage, 3, this.textImage, this.offImage.getMiddleX() + 8, 3);
            } else {
                this.onImage.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.onImage.paint(graphics);
                TextUtil.placeAtMiddleY(this.onImage, 3, this.textImage, this.onImage.getMiddleX() + 8, 3);
            }
            this.textImage.paint(graphics);
        }

        public TransformedImageItem onImage;
        public TransformedImageItem offImage;
        public TransformedImageItem textImage;
    }

    /**
     * Fixed 296×328 panel holding the selected mercenary card, the cost label and the two buttons.
     * It also tracks which of them a press started on, so a release can act on it.
     */
    public class RecallPanel extends Widget {
        public RecallPanel() {
            this.setBounds(this.posX, this.posY, 296, 328, this.anchor);
            GameImage image = this.loadImage("r.png", 5);
            TiledBox subPanel = new TiledBox(image, 89, 112);
            this.portrait = new ScienceEffect();
            this.mercenaryCard = new ItemCard(subPanel.image);
            this.infoPanel = new RecallTitlePanel();
            this.recallButton = new RecallButton();
            this.skillListButton = new SkillListButton();
        }

        public void paint(BitmapGraphics graphics) {
            // The portrait effect is drawn first, 80 px below the top, so the card, cost panel and
            // buttons are painted over it. The skill list button sits 24 px above the recall
            // button.
            this.portrait.position(this.getMiddleX(), this.getTop() + 80, 3);
            this.portrait.paint(graphics);
            this.mercenaryCard.position(this.getMiddleX(), this.getTop(), 0x11);
            this.mercenaryCard.paint(graphics);
            this.infoPanel.position(this.getMiddleX(), this.mercenaryCard.getBottom() + 24, 0x11);
            this.infoPanel.paint(graphics);
            this.recallButton.position(this.getMiddleX(), this.getBottom() - 16, 0x21);
            this.recallButton.paint(graphics);
            this.skillListButton.position(this.getMiddleX(), this.recallButton.getTop() - 24, 0x21);
            this.skillListButton.paint(graphics);
        }

        public void pointerDragged(int x, int y) {
        }

        /**
         * The press goes to the first target hit, in this order: recall button, skill list button,
         * card. Only that target is marked pressed.
         */
        public void pointerPressed(int x, int y) {
            if (this.recallButton.onImage.contains(x, y)) {
                this.recallButton.pressed = true;
            } else if (this.skillListButton.onImage.contains(x, y)) {
                this.skillListButton.pressed = true;
            } else if (this.mercenaryCard.contains(x, y)) {
                this.mercenaryCard.pressed = true;
            }
        }

        /**
         * A button acts only when it was pressed and the release is still on its image. A press
         * slid off the button does nothing.
         */
        public void pointerReleased(int x, int y) {
            if (this.recallButton.pressed && this.recallButton.onImage.contains(x, y)) {
                this.recallButton.action();
            } else if (this.skillListButton.pressed && this.skillListButton.onImage.contains(x, y)) {
                this.skillListButton.action();
            } else {
                // tapping the selected card clears the selection
                if (this.mercenaryCard.pressed && this.mercenaryCard.contains(x, y) && this.mercenaryCard.item != null) {
                    this.mercenaryCard.clean();
                    RecallTitlePanel panel = RecallScreen.this.recallPanel.infoPanel;
                    panel.cost = 0;
                    panel.requirement.setValue(panel.cost);
                }
                this.mercenaryCard.pressed = false;
            }
            // Both button flags are cleared on every release, so a press that ended elsewhere
            // cannot trigger an action on a later release.
            this.recallButton.pressed = false;
            this.skillListButton.pressed = false;
        }

        // RecallScreen.RecallPanel.RecallTitlePanel
        public class RecallTitlePanel extends Widget {
            /**
             * Shows a title image above a GemLabel inside an item icon view. The cost field and
             * the label's value are always set together, by the case 8 reply and when the
             * selection is cleared.
             */
            public RecallTitlePanel() {
                this.titleBox = new ItemIconView(this.loadImage("line7.png", 5), 56);
                this.requirement = new GemLabel(0);
                this.titleBox.topBadge = new TransformedImageItem(this.loadImage("word_title_recall_need.png", 7));
                this.titleBox.bottomBadge = this.requirement;
                this.setBounds(this.posX, this.posY, this.titleBox.width3, this.titleBox.height3, this.anchor);
            }

            public void paint(BitmapGraphics graphics) {
                this.titleBox.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.titleBox.paint(graphics);
            }

            public ItemIconView titleBox;
            public GemLabel requirement;
            public int cost;
        }

        public ScienceEffect portrait;
        public ItemCard mercenaryCard;
        public RecallTitlePanel infoPanel;
        public RecallButton recallButton;
        public SkillListButton skillListButton;
    }

    /**
     * Scrolling help text, taken from the section named 佣兵回溯 ("mercenary recall") of explain.dat,
     * with a scroll bar beside it. Its size is the same fixed 296×328 as RecallPanel.
     */
    public class ExplainPanel extends Widget {
        public ExplainPanel() {
            this.setBounds(this.posX, this.posY, 296, 328, this.anchor);
            // The box is 28 px shorter than the panel, which leaves room for the title and line
            // below it. The position given here is replaced in paint, which places the box again
            // on every frame.
            this.explainBox = new VerticalScrollPanel(this.getMiddleX(), this.getTop(), this.width3, this.height3 - 28, 0x11);
            this.lineImage = new TransformedImageItem(this.loadImage("line7.png", 5));
            this.titleImage = new TransformedImageItem(this.loadImage("word_explain.png", 7));
            // The scroll bar is 5/7 of the box height. For a 300 px box that is 300 × 5 / 7 = 214
            // in integer arithmetic.
            this.scrollBar = new ProgressBar(this.explainBox.height3 * 5 / 7);

            try {
                String paragraph;
                TextDocument text = new TextDocument(GameMain.openInputFile("explain.dat"));
                paragraph = text.getBracketSection("佣兵回溯");
                // Real line breaks become '$', the marker RichText treats as a new line, and the
                // text is wrapped to the box width.
                paragraph = text.replaceLineBreaks(paragraph, String.valueOf('$'));
                RichText explainText = new RichText(UiHelper.font18Plain, paragraph, this.explainBox.width3, 4);
                explainText.baseColor = 0xffffff;
                this.explainBox.addChild(explainText);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void paint(BitmapGraphics graphics) {
            this.explainBox.position(this.getMiddleX(), this.getTop(), 0x11);
            this.explainBox.paint(graphics);
            this.titleImage.position(this.getRight() - 24, this.getBottom(), 0x28);
            this.titleImage.paint(graphics);
            TextUtil.placeAtTop(this.titleImage, -4, this.lineImage, this.getMiddleX(), 0x21);
            this.lineImage.paint(graphics);
            // As in MercenaryListPanel, the bar is laid out only when the box has a child, because
            // layout reads the first child's top.
            if (!this.explainBox.isEmpty()) {
                this.scrollBar.position(this.explainBox.getRight() + 8, this.explainBox.getMiddleY(), 3);
                this.scrollBar.layout(this.explainBox.getTop(), this.explainBox.getFirstChild().getTop(), this.explainBox.contentHeight, this.explainBox.height3, this.explainBox.getScrollOffset());
                this.scrollBar.paint(graphics);
            }
        }

        public void pointerDragged(int x, int y) {
            this.explainBox.pointerDragged(x, y);
            if (this.explainBox.dragging) {
                this.scrollBar.start();
            }
        }

        public void pointerPressed(int x, int y) {
            if (this.explainBox.contains(x, y)) {
                this.explainBox.pointerPressed(x, y);
            }
        }

        public void pointerReleased(int x, int y) {
            this.explainBox.pointerReleased(x, y);
        }

        public TransformedImageItem titleImage;
        public TransformedImageItem lineImage;
        public VerticalScrollPanel explainBox;
        public ProgressBar scrollBar;
    }

    /**
     * Popup shown after a successful recall. It holds a panel for the returned mercenary and, when
     * the reply listed any skills, a framed list of them. Tapping the mercenary's item list opens
     * its info. A press and release outside the panel close the popup.
     */
    public class EvolutionResult extends Screen2 {
        // RecallScreen.EvolutionResult.SkillList
        public class SkillList extends Widget {
            /**
             * Builds one entry per skill. totalHeight is the sum of the entry heights plus 4 px
             * between neighbours. For three 30 px entries that is 30 + 34 + 34 = 98. The divider
             * frame is 48 px taller, so 146 in that case.
             */
            public SkillList(Vector skills) {
                this.entries = new SkillEntry[skills.size()];
                for (int i = 0; i < this.entries.length; i++) {
                    this.entries[i] = new SkillEntry((ItemAttribute) skills.elementAt(i));
                }
                for (int i = 0; i < this.entries.length; i++) {
                    this.totalHeight += this.entries[i].height3;
                    if (i > 0) {
                        this.totalHeight += 4;
                    }
                }
                this.frame = new Divider(this.totalHeight + 24 + 24);
                this.setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);
            }

            public void paint(BitmapGraphics graphics) {
                this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.frame.paint(graphics);
                // The entries are centred in the frame as a block. The first entry's top is the
                // frame middle minus half of totalHeight, and each later entry starts 4 px below
                // the bottom of the one before it.
                int y = this.frame.getMiddleY() - (this.totalHeight >> 1);
                for (int i = 0; i < this.entries.length; i++) {
                    if (i == 0) {
                        this.entries[i].position(this.frame.getMiddleX(), y, 0x11);
                    } else {
                        this.entries[i].position(this.frame.getMiddleX(), this.entries[i - 1].getBottom() + 4, 0x11);
                    }
                    this.entries[i].paint(graphics);
                }
            }

            // RecallScreen.EvolutionResult.SkillList.SkillEntry
            public class SkillEntry extends SelectableItem {
                /**
                 * The skill name is wrapped in a yellow colour code. 唯一 ("unique") is appended
                 * when the skill's enabled flag is set. The height is the name label plus the
                 * description plus 4 px, and the width keeps the entry's existing value.
                 */
                public SkillEntry(ItemAttribute skill) {
                    StringBuilder msg = new StringBuilder("");
                    TextUtil.appendWithChar(msg, skill.value, '¤', "FFFF00");
                    String info = msg.append(skill.enabled ? "[唯一]" : "").toString();
                    this.nameLabel = new RichText(UiHelper.font16Style3, info);
                    this.nameLabel.baseColor = 0xa39480;
                    this.descLabel = new RichText(UiHelper.font14Plain, skill.text);
                    this.descLabel.baseColor = 0xffffff;
                    this.setBounds(this.posX, this.posY, this.width3, this.nameLabel.height3 + this.descLabel.height3 + 4, this.anchor);
                }

                public void paint(BitmapGraphics graphics) {
                    this.nameLabel.position(this.getMiddleX(), this.getTop(), 0x11);
                    this.nameLabel.paint(graphics);
                    this.descLabel.position(this.getMiddleX(), this.getBottom(), 0x21);
                    this.descLabel.paint(graphics);
                }

                public RichText nameLabel;
                public RichText descLabel;
            }

            public SkillEntry entries[];
            public Divider frame;
            public int totalHeight;
        }

        public EvolutionResult(PlayerStats evolution, Vector skills) {
            this.evolution = evolution;
            this.mercenaryView = new RepairInfoPanel(evolution);
            // The list is built only for a non-empty skill vector. onPaint reads a null skillList
            // as "centre the mercenary panel alone".
            if (!skills.isEmpty()) {
                this.skillList = new SkillList(skills);
            }
        }

        public void onPaint(BitmapGraphics graphics) {
            UiHelper.drawDimBackground(graphics);
            if (this.skillList == null) {
                this.mercenaryView.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                this.mercenaryView.paint(graphics);
            } else {
                // The panel and the list are centred together, with a 16 px gap between them. For
                // a 640 px screen, a 300 px panel and a 146 px list, the panel's top is 320 − (462
                // >> 1) = 89, and the list starts at 89 + 300 + 16 = 405.
                this.mercenaryView.position(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - ((this.mercenaryView.height3 + this.skillList.height3 + 16) >> 1), 0x11);
                this.mercenaryView.paint(graphics);
                this.skillList.position(this.mercenaryView.getMiddleX(), this.mercenaryView.getBottom() + 16, 0x11);
                this.skillList.paint(graphics);
            }
        }

        /**
         * A press on the item list marks it. A press outside the whole panel is only recorded, so
         * the release can decide whether to close the popup.
         */
        public void onPointerPressed(int x, int y) {
            if (this.mercenaryView.itemList.contains(x, y)) {
                this.mercenaryView.itemList.pressed = true;
            } else if (!this.mercenaryView.contains(x, y)) {
                this.outsideTouched = true;
            }
        }

        /**
         * Both flags are cleared after every release, so each tap is judged only by its own press
         * and release.
         */
        public void onPointerReleased(int x, int y) {
            if (this.mercenaryView.itemList.pressed && this.mercenaryView.itemList.contains(x, y)) {
                ScreenManager.pushScreen(new InfoScreen(this.evolution));
            } else if (this.outsideTouched && !this.mercenaryView.contains(x, y)) {
                ScreenManager.removeScreen(this);
            }
            this.mercenaryView.itemList.pressed = false;
            this.outsideTouched = false;
        }

        public RepairInfoPanel mercenaryView;
        public SkillList skillList;
        public PlayerStats evolution;
        public boolean outsideTouched;
    }

    // RecallScreen.RecallReplyHandler
    public class RecallReplyHandler implements NetReply {
        public String getKey() {
            return String.valueOf(225);
        }

        /**
         * Handles replies to the three packets sent by this screen. It reads an event byte, the
         * same leading byte the request carried, then a status byte, then data that depends on
         * both. The loading indicator is closed after every reply, even when parsing threw an
         * Exception.
         */
        public void readData(ByteArrayInputStream reader) {
            try {
                DataInputStream input = new PrefixedDataInput(reader);
                int event = input.readByte();
                // 6: recall result, 7: skill preview, 8: recall cost
                switch (event) {
                    // A successful recall, status 0, carries the full record of the mercenary. All
                    // fields are read in wire order, so none can be skipped or moved.
                    case 6: {
                        switch (input.readByte()) {
                            case 0: {
                                PlayerStats player = new PlayerStats();
                                player.id = input.readInt();
                                player.maxHp = input.readInt();
                                player.name = input.readUTF();
                                byte attrCount = input.readByte();
                                int attrs[] = new int[attrCount];
                                for (int i = 0; i < attrs.length; i++) {
                                    attrs[i] = input.readInt();
                                }
                                player.values = attrs;
                                player.attack = input.readInt();
                                player.defense = input.readInt();
                                player.power = input.readInt();
                                player.accuracy = input.readInt();
                                player.evasion = input.readInt();
                                player.wisdom = (short) input.readInt();
                                player.title = input.readUTF();
                                player.type = ResourceHelper.professionNameToId(input.readUTF());
                                player.quality = input.readByte();
                                player.grade = input.readByte();
                                player.weight = input.readInt();
                                player.volume = input.readInt();
                                player.maxCount = input.readInt();
                                player.count = input.readInt();
                                player.baseStrength = (short) input.readInt();
                                player.baseAgility = (short) input.readInt();
                                player.strength = input.readShort();
                                player.agility = input.readShort();
                                player.vitality = input.readShort();
                                player.intellect = input.readShort();
                                player.dexterity = input.readShort();
                                player.mpBonus = input.readShort();
                                player.dodgeBonus = input.readShort();
                                player.critBonus = (short) input.readInt();
                                player.fireRes = (short) input.readInt();
                                player.waterRes = (short) input.readInt();
                                player.windRes = (short) input.readInt();
                                player.earthRes = (short) input.readInt();
                                player.holyRes = (short) input.readInt();
                                player.darkRes = (short) input.readInt();
                                player.poisonRes = (short) input.readInt();
                                player.stunRes = (short) input.readInt();
                                byte learnedCount = input.readByte();
                                for (int i = 0; i < learnedCount; i++) {
                                    ItemAttribute skill = SkillInfo.copySkill(input.readShort());
                                    if (skill != null) {
                                        skill.visible = true;
                                    }
                                }
                                // Each listed skill carries a kind, a value range and a
                                // durability. Masking with 0xff reads the durability byte as 0 to
                                // 255, so a byte of −56 becomes 200.
                                byte skillCount = input.readByte();
                                for (int i = 0; i < skillCount; i++) {
                                    int id = input.readShort();
                                    ItemAttribute skill = SkillInfo.copySkill(id);
                                    skill.kind = input.readByte();
                                    skill.minValue = input.readInt();
                                    skill.maxValue = input.readInt();
                                    skill.durability = (short) (input.readByte() & 0xff);
                                    player.skills.addElement(skill);
                                }
                                // These skills are all given kind 1. Skills whose group is 7, 8 or
                                // 9 are read but not added to the player's skill list.
                                short innateCount = input.readShort();
                                for (int i = 0; i < innateCount; i++) {
                                    ItemAttribute skill = SkillInfo.copySkill(input.readShort());
                                    skill.kind = 1;
                                    if (skill.group != 7 && skill.group != 8 && skill.group != 9) {
                                        player.skills.addElement(skill);
                                    }
                                }
                                // Indexes the skills read so far by id as a string, so the bonus
                                // entries below can find a skill that is already in the list.
                                Hashtable table = new Hashtable();
                                for (int i = 0; i < player.skills.size(); i++) {
                                    ItemAttribute skill = (ItemAttribute) player.skills.elementAt(i);
                                    table.put(String.valueOf(skill.id), skill);
                                }
                                // A bonus entry adds its offset to the kind of the matching skill,
                                // or of a new copy when the id is not in the list yet, and sets
                                // its durability. A skill of kind 1 with offset 2 becomes kind 3.
                                // indexOf stops a skill that is already listed from being added
                                // twice.
                                byte bonusCount = input.readByte();
                                for (int i = 0; i < bonusCount; i++) {
                                    int id = input.readShort();
                                    int offset = input.readByte();
                                    int durability = input.readByte();
                                    ItemAttribute skill = (ItemAttribute) table.get(String.valueOf(id));
                                    if (skill == null) {
                                        skill = SkillInfo.copySkill(id);
                                        table.put(String.valueOf(id), skill);
                                    }
                                    skill.kind += offset;
                                    skill.durability = (short) (durability & 0xff);
                                    if (player.skills.indexOf(skill) == -1) {
                                        player.skills.addElement(skill);
                                    }
                                }
                                // Same group filter as the first innate block. Here every skill
                                // read also goes into the table, including the filtered ones.
                                short lateInnateCount = input.readShort();
                                for (int i = 0; i < lateInnateCount; i++) {
                                    int id = input.readShort();
                                    ItemAttribute skill = SkillInfo.copySkill(id);
                                    skill.kind = 1;
                                    if (skill.group != 7 && skill.group != 8 && skill.group != 9) {
                                        player.skills.addElement(skill);
                                    }
                                    table.put(String.valueOf(id), skill);
                                }
                                player.baseArmor = input.readShort();
                                player.baseResist = input.readShort();
                                player.baseCrit = input.readShort();
                                player.baseDodge = input.readShort();
                                player.baseSpeed = input.readShort();
                                player.baseHit = input.readShort();
                                player.level = input.readByte();
                                player.reqLevel = input.readInt();
                                player.reqStrength = input.readInt();
                                player.reqAgility = input.readInt();
                                player.reqIntellect = input.readInt();
                                player.refineLevel = input.readByte();
                                // Skill ids for the result popup, read as ints. Ids that
                                // SkillInfo.copySkill does not return a skill for are dropped. The
                                // vector may end up empty, and EvolutionResult then shows no skill
                                // list.
                                Vector skills = new Vector();
                                byte ownedCount = input.readByte();
                                for (int i = 0; i < ownedCount; i++) {
                                    int id = input.readInt();
                                    ItemAttribute skill = SkillInfo.copySkill(id);
                                    if (skill != null) {
                                        skills.add(skill);
                                    }
                                }
                                // reset runs before the result is pushed. It clears the card, the
                                // cost and the list, and starts a new RecallSession, so the list
                                // is reloaded for the mercenaries that now qualify.
                                RecallScreen.this.reset();
                                ResourceHelper.resetState();
                                ScreenManager.pushScreen(RecallScreen.this.new EvolutionResult(player, skills));
                                break;
                            }
                            // Statuses 1, 3, 4 and 6 end the reply without any message.
                            case 1:
                            case 3:
                            case 4:
                            case 6: {
                                break;
                            }
                            // The other failures show a tip or a screen: 2 is bad mercenary data,
                            // 5 opens the insufficient funds screen, 7 is recall failed, 8 means
                            // equipment is still worn, 9 means the mercenary must be above three
                            // stars, 10 means a costume is still worn, and any other value is an
                            // unknown error.
                            case 2: {
                                TipManager.getInstance().showTip(null, "佣兵数据异常");
                                break;
                            }
                            case 5: {
                                ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                                break;
                            }
                            case 7: {
                                TipManager.getInstance().showTip(null, "回溯失败");
                                break;
                            }
                            case 8: {
                                TipManager.getInstance().showTip(null, "佣兵身上还有未卸载的装备");
                                break;
                            }
                            case 9: {
                                TipManager.getInstance().showTip(null, "回溯佣兵必须大于三星");
                                break;
                            }
                            case 10: {
                                TipManager.getInstance().showTip(null, "佣兵身上还有未卸载的时装");
                                break;
                            }
                            default: {
                                TipManager.getInstance().showTip(null, "进化发生未知异常");
                                break;
                            }
                        }
                        break;
                    }
                    case 7: {
                        switch (input.readByte()) {
                            // Status 0 carries a byte count of int skill ids. They are boxed as
                            // Integer because SkillIconGrid casts each element back to Integer.
                            case 0: {
                                Vector skills = new Vector();
                                byte count = input.readByte();
                                for (int i = 0; i < count; i++) {
                                    int id = input.readInt();
                                    skills.add(new Integer(id));
                                }
                                ScreenManager.pushScreen(RecallScreen.this.new SkillPreview(skills));
                                break;
                            }
                            case 1: {
                                break;
                            }
                            case 2: {
                                TipManager.getInstance().showTip(null, "佣兵数据异常");
                                break;
                            }
                            default: {
                                TipManager.getInstance().showTip(null, "未知异常");
                                break;
                            }
                        }
                        break;
                    }
                    case 8: {
                        switch (input.readByte()) {
                            // Status 0 carries the gem cost for the mercenary just selected. Cost
                            // and label are updated together, and RecallButton later reads the
                            // cost from here.
                            case 0: {
                                int cost = input.readInt();
                                RecallPanel.RecallTitlePanel panel = RecallScreen.this.recallPanel.infoPanel;
                                panel.cost = cost;
                                panel.requirement.setValue(cost);
                                break;
                            }
                            case 1:
                                break;
                            case 2: {
                                TipManager.getInstance().showTip(null, "佣兵数据异常");
                                break;
                            }
                            default: {
                                TipManager.getInstance().showTip(null, "未知异常");
                                break;
                            }
                        }
                        break;
                    }
                }
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UiHelper.closeLoading();
        }
    }

    /**
     * Sets bounds from the arguments, then creates the panels before the session. The session's
     * handlers write to mercenaryListPanel, and RecallReplyHandler reads recallPanel, so both must
     * exist before any reply can arrive.
     */
    public RecallScreen(ScreenEventConnect callback, int x, int y, int w, int h, int a) {
        this.posX = x;
        this.posY = y;
        this.width3 = w;
        this.height3 = h;
        this.anchor = a;
        this.screenEvents = callback;
        this.title = this.loadImage("screen_title_recall_larger.png", 5);
        this.explainPanel = new ExplainPanel();
        this.mercenaryListPanel = new MercenaryListPanel(296, 328);
        this.recallPanel = new RecallPanel();
        this.session = new RecallSession();
        NetReply reply = new RecallReplyHandler();
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
    }

    /**
     * Brings the screen back to its loading state after a recall. It clears finished, reloads
     * through the callback, empties the list, clears the card and the cost, and replaces the
     * session. The new session registers its handlers and sends the list command again.
     */
    public void reset() {
        this.finished = false;
        this.screenEvents.reload();
        this.mercenaryListPanel.list.removeAll();
        this.recallPanel.mercenaryCard.clean();
        RecallPanel.RecallTitlePanel panel = this.recallPanel.infoPanel;
        panel.cost = 0;
        panel.requirement.setValue(panel.cost);
        this.session = new RecallSession();
    }

    /**
     * Returns true once the current session has finished loading, as copied in paint; false again
     * after reset.
     */
    public boolean finish() {
        return this.finished;
    }

    /**
     * Draws the title near the top left, then the three panels, whose tops are all 112 px below
     * the screen's top: the explanation panel 16 px from the right edge, the list 16 px from the
     * left and the recall panel centred.
     */
    public void paint(BitmapGraphics graphics) {
        graphics.drawImageAnchored(this.title, this.getLeft() + 128, this.getTop() + 54, 3);
        this.explainPanel.position(this.getRight() - 16, this.getTop() + 112, 24);
        this.explainPanel.paint(graphics);
        this.mercenaryListPanel.position(this.getLeft() + 16, this.getTop() + 112, 20);
        this.mercenaryListPanel.paint(graphics);
        this.recallPanel.position(this.getMiddleX(), this.getTop() + 112, 17);
        this.recallPanel.paint(graphics);
        // Latches the session's finished flag into the screen's flag on the first paint after
        // loading ends. Only reset clears it.
        if (!this.finished && this.session != null && this.session.finished) {
            this.finished = true;
        }
    }

    /**
     * Drags go to the explanation panel and the list panel whatever the position. Each one checks
     * its own dragging state.
     */
    public void pointerDragged(int x, int y) {
        this.explainPanel.pointerDragged(x, y);
        this.mercenaryListPanel.pointerDragged(x, y);
    }

    /**
     * A press is routed to the first panel that contains it. In the explanation panel it reaches
     * the scroll box only when the press is inside the box.
     */
    public void pointerPressed(int x, int y) {
        if (this.explainPanel.contains(x, y)) {
            ExplainPanel panel = this.explainPanel;
            if (panel.explainBox.contains(x, y)) {
                panel.explainBox.pointerPressed(x, y);
            }
        } else if (this.mercenaryListPanel.contains(x, y)) {
            this.mercenaryListPanel.pointerPressed(x, y);
        } else if (this.recallPanel.contains(x, y)) {
            this.recallPanel.pointerPressed(x, y);
        }
    }

    /**
     * Every release goes to all three panels, so each one clears its pressed state even when the
     * press began in a different panel.
     */
    public void pointerReleased(int x, int y) {
        this.explainPanel.explainBox.pointerReleased(x, y);
        this.mercenaryListPanel.pointerReleased(x, y);
        this.recallPanel.pointerReleased(x, y);
    }

    /**
     * The current list load, replaced by reset.
     */
    public RecallSession session;
    public ExplainPanel explainPanel;
    public MercenaryListPanel mercenaryListPanel;
    public RecallPanel recallPanel;
    public GameImage title;
    /**
     * Latched from session.finished in paint and returned by finish.
     */
    public boolean finished;
    /**
     * Callback passed to the constructor; reset calls its reload.
     */
    public ScreenEventConnect screenEvents;
}
