/*
 * Builds the guild screen with two side-by-side panels: mercenary entries on the right and guarder
 * lists on the left, each opening a dialog or an info screen when tapped. The constructor creates
 * both panels and then two loaders. BuildingData reads skill.dat, asks for the building list and
 * then one detail request per building, and fills the mercenary grid once every detail has
 * arrived. GuildMembers requests the member list and fills both guarder lists. A loading overlay
 * blocks all pointer input until both loaders set their loaded flag, and reset repeats the whole
 * load after a dialog finishes.
 */
package app.guild;

import HD.connect.EventConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.reward.InfoScreen;
import app.resources.ResourceHelper;
import app.sprite2.ProgressBar;
import battle2.BattleScene;
import game.battle2.ItemList;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.net.reply.BattleSetupReply;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import guild.depot.ui.GuildDepotPanel;
import guild.depot.ui.TimedWidget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.GridScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.tiles.TiledBox;
import ui.widget.ItemIconView;

public class GuildPanel2 extends Screen2 {

    /**
     * Guild identifier written into every outgoing request and passed to each GuardDialog; it is
     * set once in the constructor.
     */
    public int guildId;
    public GuarderPanel guarderPanel;
    public MercenaryPanel mercenaryPanel;
    public GuildMembers guildMembers;
    public BuildingData buildingData;
    /**
     * While non-null, every pointer handler returns at once. onPaint sets it to null after both
     * loaders report loaded, and reset assigns a new one.
     */
    public LoadingAnimation overlay;

    /**
     * The two panels are built before the loaders because the loaders' reply handlers write into
     * mercenaryPanel.layout and guarderPanel.layout.
     */
    public GuildPanel2(int para) {
        this.guildId = para;
        this.mercenaryPanel = new MercenaryPanel();
        this.guarderPanel = new GuarderPanel();
        this.buildingData = new BuildingData();
        this.guildMembers = new GuildMembers();
        this.overlay = new LoadingAnimation();
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        this.mercenaryPanel.paint(graphics);
        this.guarderPanel.paint(graphics);
        // Drawn after both panels so the loading animation sits on top of them.
        if (this.overlay != null) {
            this.overlay.paint(graphics);
        }

        // Clears the overlay only when both the building details and the member list are loaded. A
        // failed send in either loader also sets its flag, so the overlay still goes away in that
        // case.
        if (this.overlay != null && this.buildingData != null && this.buildingData.loaded && this.guildMembers != null && this.guildMembers.loaded) {
            this.overlay = null;
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Presses are dropped while loading, so no half-filled grid can be tapped.
        if (this.overlay != null) {
            return;
        }

        // A press goes to at most one panel, and the mercenary panel is checked first where the
        // two overlap.
        if (this.mercenaryPanel.contains(x, y)) {
            this.mercenaryPanel.pointerPressed(x, y);
        } else {
            if (this.guarderPanel.contains(x, y)) {
                this.guarderPanel.pointerPressed(x, y);
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.overlay != null) {
            return;
        }

        // Release is sent to both panels without a hit test. Each grid acts only on an item it
        // marked as pressed that still contains the release point.
        this.mercenaryPanel.pointerReleased(x, y);
        this.guarderPanel.pointerReleased(x, y);
    }

    @Override
    public void onRemoved() {
        if (this.mercenaryPanel != null) {
            // Both panels get onLoaded when the screen is removed; the mercenary layout passes it
            // on to its grid.
            this.mercenaryPanel.onLoaded();
        }

        if (this.guarderPanel != null) {
            this.guarderPanel.onLoaded();
        }
    }

    // Shows the loading overlay again, clears all lists and requests them anew.
    public static void reset(GuildPanel2 guildPanel2) {
        // The overlay is set first, so input stays blocked while the lists below are emptied and
        // requested again.
        guildPanel2.overlay = new LoadingAnimation();
        // The mercenary grid is emptied through removeAll, while both guarder lists drop their
        // children through children2.removeAllElements.
        guildPanel2.mercenaryPanel.layout.grid.removeAll();
        guildPanel2.guarderPanel.layout.guarderGrid.children2.removeAllElements();
        guildPanel2.guarderPanel.layout.hireList.children2.removeAllElements();
        // The new BuildingData and GuildMembers send fresh requests from their constructors. The
        // grids must be empty by then because setItems and BuildingReply only append children.
        guildPanel2.buildingData = guildPanel2.new BuildingData();
        guildPanel2.guildMembers = guildPanel2.new GuildMembers();
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.overlay != null) {
            return;
        }

        // Drags go to both panels unconditionally, like releases.
        mercenaryPanel.pointerDragged(x, y);
        guarderPanel.pointerDragged(x, y);
    }

    /**
     * Right-hand panel listing one row per guild building. Its rows are added by BuildingReply
     * once all building details have arrived.
     */
    public class MercenaryPanel extends ItemPanel {
        public MercenaryLayout layout;
        public final GuildPanel2 guildPanel = GuildPanel2.this;

        public MercenaryPanel() {
            // Passes x, y, width, height and an anchor to ItemPanel. Width is fixed at 411 and the
            // height leaves 72 pixels of the screen free.
            super(GameCanvas.screenWidth - 8, GameCanvas.screenHeight >> 1, 411, GameCanvas.screenHeight - 72, 10);
            // The layout is 64 narrower and 92 shorter than the panel and becomes its
            // footerWidget, so the panel's own input and paint reach it.
            this.layout = new MercenaryLayout(this.width3 - 64, this.height3 - 92);
            GameImage line2 = loadImage("line2.png", 5);
            mainBox.lineImage = line2;
            footerWidget = layout;
            sideButton = new TransformedImageItem(loadImage("word_title_mercenay_list.png", 7));
            // Attaches the close button through the panel's event connection.
            super.setEventConnect(new CloseButton());
        }

        public class CloseButton extends FrameButton {
            @Override
            public void action() {
                // Plays sound 3 and then removes the whole guild screen, not just this panel.
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(GuildPanel2.this);
            }

            @Override
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }
        }

        /**
         * Holds the scrolling grid of building rows and the tiled frame image that every row uses
         * as its background.
         */
        public class MercenaryLayout extends Widget {

            public MercenaryGrid grid;
            public GameImage frame;
            public final MercenaryPanel panel = MercenaryPanel.this;

            public MercenaryLayout(int width, int height) {
                this.setBounds(this.posX, this.posY, width, height, this.anchor);
                this.grid = new MercenaryGrid(width, height);
                // The frame is tiled once here, 4 pixels narrower than the grid and 72 high. It is
                // then handed to every row built in BuildingReply.
                this.frame = (new TiledBox(loadImage("r.png", 5), this.grid.width3 - 4, 72)).image;
            }

            @Override
            public void onLoaded() {
                if (this.grid != null) {
                    this.grid.onLoaded();
                }
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                // The grid is repositioned on every paint to the layout's centre, so it follows
                // the panel if the panel moves.
                this.grid.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.grid.paint(graphics);
            }

            @Override
            public void pointerDragged(int x, int y) {
                this.grid.pointerDragged(x, y);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Presses outside the grid are ignored; drags and releases are forwarded without a
                // hit test.
                if (this.grid.contains(x, y)) {
                    this.grid.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                this.grid.pointerReleased(x, y);
            }

            /**
             * Vertical list of building rows. Tapping a row opens a GuardDialog in mode 0; a drag
             * past the threshold cancels the pending tap.
             */
            public class MercenaryGrid extends VerticalList {
                public app.character.ui.ItemPanel selected;
                public ProgressBar scroll;
                public final MercenaryLayout layout = MercenaryLayout.this;

                public MercenaryGrid(int width, int height) {
                    super(width, height);
                    this.scroll = new ProgressBar(this.height3 - 24);
                }

                @Override
                public void paint(BitmapGraphics g) {
                    super.paint(g);
                    // The scroll bar is laid out from getFirstChild, so it is drawn only when at
                    // least one row exists.
                    if (!isEmpty()) {
                        this.scroll.position(getRight() + 8, getMiddleY(), 6);
                        this.scroll.layout(getTop(), getFirstChild().getTop(), this.content.contentHeight, this.height3, getScrollOffset());
                        this.scroll.paint(g);
                    }

                }

                @Override
                public void pointerDragged(int x, int y) {
                    this.content.pointerDragged(x, y);
                    // Once the drag passes the content's threshold, the pressed row loses its
                    // highlight, so the later release will not count as a tap. selected itself is
                    // kept and is cleared of pressed again on release.
                    if (this.content.isBeyondDragThreshold(y) && this.selected != null) {
                        this.selected.pressed = false;
                    }

                    // Starts the scroll bar whenever the content reports dragging.
                    if (this.content.dragging) {
                        this.scroll.start();
                    }

                }

                @Override
                public void pointerPressed(int x, int y) {
                    this.content.pointerPressed(x, y);
                    // A row is marked only when the content reports dragging after the press;
                    // otherwise selected keeps whatever it held before.
                    if (this.content.dragging) {
                        app.character.ui.ItemPanel item = (app.character.ui.ItemPanel) this.content.findChildAt(x, y);
                        if (item != null) {
                            item.pressed = true;
                            this.selected = item;
                        }
                    }

                }

                @Override
                public void pointerReleased(int x, int y) {
                    this.content.pointerReleased(x, y);
                    // movementFlag is set on every release, whether or not a row was tapped.
                    this.movementFlag = true;
                    // A release counts as a tap only when the pointer stayed within the drag
                    // threshold, the row is still marked pressed, and the release point lies
                    // inside that row.
                    if (!this.content.isBeyondDragThreshold(y) && this.selected != null) {
                        if (this.selected.pressed && this.selected.contains(x, y)) {
                            SoundEffects.play((byte) 4, 1);
                            if (this.selected.info != null) {
                                // The row's bound info is cast to TimedWidget and opened in mode
                                // 0. Unlike the guarder dialogs, this one gets an ActionBridge on
                                // this grid as its onDone instead of a reset.
                                GuardDialog dialog = new GuardDialog(guildId, (TimedWidget) this.selected.info, 0);
                                dialog.onDone = new ActionBridge(this);
                                ScreenManager.pushScreen(dialog);
                            }
                        }

                        // The pressed flag is cleared after any release within the threshold,
                        // whether or not it became a tap.
                        this.selected.pressed = false;
                    }

                }
            }
        }
    }

    /**
     * Left-hand panel showing two stacked lists built from the member reply: the player's own
     * entries above and all entries below.
     */
    public class GuarderPanel extends ItemPanel {
        public GuarderLayout layout;

        public GuarderPanel() {
            // Anchored at x = 8 with a fixed width of 548 and the same height rule as the
            // mercenary panel.
            super(8, GameCanvas.screenHeight >> 1, 548, GameCanvas.screenHeight - 72, 6);
            GameImage line9 = loadImage("line9.png", 5);
            mainBox.lineImage = line9;
            sideButton = new TransformedImageItem(loadImage("word_title_guarder_list.png", 7));
            // The layout is 32 narrower and 96 shorter than the panel and is installed as its
            // footerWidget.
            layout = new GuarderLayout(width3 - 32, height3 - 96);
            footerWidget = layout;
        }

        /**
         * Stacks header, own-entry grid, header and full list vertically. Each piece is positioned
         * from the previous one on every paint.
         */
        public class GuarderLayout extends Widget {
            public ItemIconView headerOne;
            public GuarderGrid guarderGrid;
            public ItemIconView headerTwo;
            public GuarderHireList hireList;

            public GuarderLayout(int width, int height) {
                this.setBounds(this.posX, this.posY, width, height, this.anchor);
                this.headerOne = new ItemIconView(loadImage("line9.png", 5), 18);
                this.headerOne.topBadge = new TransformedImageItem(loadImage("word_mer_list.png", 7));
                // The upper grid is fixed at 104 high and the lower list at 192, both 8 narrower
                // than the layout.
                this.guarderGrid = new GuarderGrid(this.width3 - 8, 104);
                this.headerTwo = new ItemIconView(loadImage("line9.png", 5), 18);
                this.headerTwo.topBadge = new TransformedImageItem(loadImage("word_guarder_list.png", 7));
                this.hireList = new GuarderHireList(this.width3 - 8, 192);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                // Each widget is anchored at the bottom of the one above. The only extra gaps are
                // 8 at the top and 20 above the second header.
                this.headerOne.position(this.getMiddleX(), this.getTop() + 8, 17);
                this.headerOne.paint(graphics);
                this.guarderGrid.position(this.headerOne.getMiddleX(), this.headerOne.getBottom(), 17);
                this.guarderGrid.paint(graphics);
                this.headerTwo.position(this.guarderGrid.getMiddleX(), this.guarderGrid.getBottom() + 20, 17);
                this.headerTwo.paint(graphics);
                this.hireList.position(this.headerTwo.getMiddleX(), this.headerTwo.getBottom(), 17);
                this.hireList.paint(graphics);
            }

            @Override
            public void pointerDragged(int x, int y) {
                this.guarderGrid.pointerDragged(x, y);
                this.hireList.pointerDragged(x, y);
            }

            @Override
            public void pointerPressed(int x, int y) {
                // A press goes to the upper grid if it contains the point, otherwise to the lower
                // list. Drag and release go to both.
                if (this.guarderGrid.contains(x, y)) {
                    this.guarderGrid.pointerPressed(x, y);
                } else if (this.hireList.contains(x, y)) {
                    this.hireList.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                this.guarderGrid.pointerReleased(x, y);
                this.hireList.pointerReleased(x, y);
            }

            /**
             * Same grid behaviour as GuarderGrid, but a tap either opens a mode-2 dialog or
             * requests detailed info, depending on a flag in the guild info.
             */
            public class GuarderHireList extends GuarderGrid {
                public GuarderHireList(int width, int height) {
                    super(width, height);
                }

                @Override
                public void onItemSelected(BuildingItem item) {
                    ItemList gameEquipment = BattleScene.gameData.guildInfo;
                    // Tests bit value 64 of guildInfo.index. When guildInfo is null or the bit is
                    // clear, the info request branch below runs instead.
                    if (gameEquipment != null && (gameEquipment.index & 64) > 0) {
                        GuardDialog dialog = new GuardDialog(guildId, (TimedWidget) item.info, 2);
                        dialog.onDone = new EventConnect() {
                            @Override
                            public void action() {
                                // After the dialog finishes, the whole screen reloads through
                                // reset.
                                GuildPanel2.reset(GuildPanel2.this);
                            }
                        };
                        ScreenManager.pushScreen(dialog);
                    } else {
                        // A loading indicator stays up until GuildInfoReply.readData closes it, or
                        // until the catch below does.
                        UiHelper.showLoading();
                        NetReply reply = new GuildPanel2.GuildInfoReply();

                        try {
                            // The handler is registered before the packet is sent so the reply
                            // cannot arrive without a receiver.
                            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            DataOutputStream outputStream = new PrefixedDataOutput(bytes);
                            // Payload is command byte 4, then guildId and the tapped entry's id as
                            // ints, sent on channel -24 like the member-list request.
                            outputStream.writeByte(4);
                            outputStream.writeInt(guildId);
                            outputStream.writeInt(item.info.id);
                            byte[] data = bytes.toByteArray();
                            bytes.close();
                            outputStream.close();
                            GameMain.engineBridge.sendPacket((byte) -24, data);
                        } catch (Exception e) {
                            // On any failure, the registration and the loading indicator are
                            // undone so the screen does not wait for a reply that was never
                            // requested.
                            e.printStackTrace();
                            GameMain.engineBridge.handlers.remove(reply.getKey());
                            UiHelper.closeLoading();
                        }
                    }

                }
            }

            /**
             * Scrollable grid of BuildingItem tiles. It tracks one pressed tile and calls
             * onItemSelected when a press and release land on the same tile.
             */
            public class GuarderGrid extends GridScrollPanel {
                public BuildingItem selected;
                public ProgressBar scroll;

                public GuarderGrid(int width, int height) {
                    super(width, height);
                    // The scroll bar spans six sevenths of height3 using integer division; a
                    // height3 of 104 gives 624 / 7 = 89.
                    this.scroll = new ProgressBar(height3 * 6 / 7);
                }

                public void setItems(Vector items) {
                    // Both tile backgrounds are built once per call and shared by every tile added
                    // in that call.
                    GameImage normalImage = (new TiledBox(loadImage("rect15.png", 5), 124, 104)).image;
                    GameImage pressedImage = (new TiledBox(loadImage("rect13.png", 5), 124, 104)).image;

                    // Appends one tile per entry without clearing existing children, which is why
                    // reset empties the lists before reloading.
                    for (int i = 0; i < items.size(); i++) {
                        TimedWidget info = (TimedWidget) items.elementAt(i);
                        GuildDepotPanel depotPanel = new BuildingItem(normalImage, pressedImage);
                        depotPanel.bind(info);
                        this.addChild(depotPanel);
                    }

                }

                @Override
                public void paint(BitmapGraphics g) {
                    super.paint(g);
                    if (!isEmpty()) {
                        this.scroll.position(getRight() + 4, getMiddleY(), 3);
                        this.scroll.layout(getTop(), getFirstChild().getTop(), getContentHeight(), height3, getScrollOffset());
                        this.scroll.paint(g);
                    }

                }

                @Override
                public void pointerDragged(int x, int y) {
                    // The superclass updates dragging first, so the scroll check below sees the
                    // current drag state.
                    super.pointerDragged(x, y);
                    if (this.dragging) {
                        this.scroll.start();
                    }

                    // Unlike the mercenary grid, a drag past the threshold also forgets the
                    // selection, so the following release does nothing.
                    if (this.isBeyondDragThreshold(y) && this.selected != null) {
                        this.selected.pressed = false;
                        this.selected = null;
                    }

                }

                @Override
                public void pointerPressed(int x, int y) {
                    // The superclass handles the press first, then the scan below marks a tile
                    // regardless of drag state.
                    super.pointerPressed(x, y);
                    // Scans the first childCount() children and marks only the first one hit. Every
                    // child is a BuildingItem added by setItems.
                    int len = this.childCount();
                    for (int i = 0; i < len; ++i) {
                        BuildingItem item = (BuildingItem) this.getChild(i);
                        if (item.contains(x, y)) {
                            item.pressed = true;
                            this.selected = item;
                            break;
                        }
                    }

                }

                @Override
                public void pointerReleased(int x, int y) {
                    super.pointerReleased(x, y);
                    if (this.selected != null) {
                        // The same tap rule as the mercenary grid applies: the tile must still be
                        // pressed and must contain the release point.
                        if (this.selected.pressed && this.selected.contains(x, y)) {
                            this.onItemSelected(this.selected);
                        }

                        this.selected.pressed = false;
                    }

                }

                /**
                 * Default tap action for the upper grid: opens a GuardDialog in mode 1 and reloads
                 * the whole screen through reset when it finishes.
                 */
                public void onItemSelected(BuildingItem item) {
                    GuardDialog dialog = new GuardDialog(guildId, (TimedWidget) item.info, 1);
                    dialog.onDone = new EventConnect() {
                        @Override
                        public void action() {
                            GuildPanel2.reset(GuildPanel2.this);
                        }
                    };
                    ScreenManager.pushScreen(dialog);
                }
            }
        }
    }

    /**
     * Handles the reply to the hire list's info request and shows either an InfoScreen or a tip
     * for an error code.
     */
    public class GuildInfoReply implements NetReply {

        public GuildInfoReply() {
        }

        @Override
        public String getKey() {
            // Returns the same key as MemberListReply, so the two share one slot in the handler
            // table. Each distinguishes its reply by the leading command byte.
            return String.valueOf(232);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            // Unregisters and closes the loading indicator before parsing, so a parse failure
            // still leaves the screen usable.
            GameMain.engineBridge.handlers.remove(this.getKey());
            UiHelper.closeLoading();

            try {
                DataInputStream infoData = new PrefixedDataInput(stream);
                byte command = infoData.readByte();
                byte result = infoData.readByte();
                // Only command 4 is parsed; any other command is closed and ignored without a tip.
                if (command == 4) {
                    switch (result) {
                        case 0:
                            TimedWidget info = new TimedWidget();
                            info.id = infoData.readInt();
                            info.ownerName = infoData.readUTF();
                            // A string follows the owner name and is read only to keep the stream
                            // aligned.
                            infoData.readUTF();
                            info.time = infoData.readLong();
                            info.maxHp = infoData.readInt();
                            // Marks entries whose maxHp lies in the half-open range 10000 to
                            // 15000. For example, 12000 is marked, while 15000 and 9999 are not.
                            info.selected = info.maxHp >= 10000 && info.maxHp < 15000;
                            info.name = infoData.readUTF();
                            byte valueCount = infoData.readByte();
                            // The count is a signed byte, so values above 127 arrive as negative
                            // numbers. Allocating an array with a negative size throws, and the
                            // catch below handles it.
                            int[] values = new int[valueCount];
                            for (int i = 0; i < valueCount; ++i) {
                                values[i] = infoData.readInt();
                            }

                            info.values = values;
                            // The reads below must stay in exactly this order and width. Any
                            // change shifts every later field.
                            info.strength = infoData.readShort();
                            info.agility = infoData.readShort();
                            info.vitality = infoData.readShort();
                            info.intellect = infoData.readShort();
                            info.dexterity = infoData.readShort();
                            info.wisdom = infoData.readShort();
                            info.title = infoData.readUTF();
                            // The profession arrives as a name and is stored as the id that
                            // ResourceHelper maps it to.
                            info.type = ResourceHelper.professionNameToId(infoData.readUTF());
                            info.quality = infoData.readByte();
                            info.rank = infoData.readByte();
                            info.weight = infoData.readInt();
                            info.volume = infoData.readInt();
                            info.attack = infoData.readShort();
                            info.defense = infoData.readShort();
                            info.baseStrength = infoData.readShort();
                            info.baseAgility = infoData.readShort();
                            info.baseIntellect = infoData.readShort();
                            info.baseVitality = infoData.readShort();
                            info.baseSpirit = infoData.readShort();
                            info.baseLuck = infoData.readShort();
                            info.hpBonus = infoData.readShort();
                            info.mpBonus = infoData.readShort();
                            info.dodgeBonus = infoData.readShort();
                            // These values are sent as ints but stored as shorts, keeping only the
                            // low 16 bits. For example, 70000 becomes 4464.
                            info.critBonus = (short) infoData.readInt();
                            info.fireRes = (short) infoData.readInt();
                            info.waterRes = (short) infoData.readInt();
                            info.windRes = (short) infoData.readInt();
                            info.earthRes = (short) infoData.readInt();
                            info.holyRes = (short) infoData.readInt();
                            info.darkRes = (short) infoData.readInt();
                            info.poisonRes = (short) infoData.readInt();
                            info.stunRes = (short) infoData.readInt();
                            byte attributeCount = infoData.readByte();

                            // Each skill record is id, text value, kind, cost and rank. Every
                            // record gets weight 1 and is appended to info.skills.
                            for (int i = 0; i < attributeCount; ++i) {
                                ItemAttribute attribute = new ItemAttribute();
                                attribute.id = infoData.readShort();
                                attribute.value = infoData.readUTF();
                                attribute.kind = infoData.readByte();
                                attribute.cost = infoData.readShort();
                                attribute.rank = infoData.readByte();
                                attribute.weight = (byte) 1;
                                info.skills.addElement(attribute);
                            }

                            info.baseArmor = infoData.readShort();
                            info.baseResist = infoData.readShort();
                            info.baseCrit = infoData.readShort();
                            info.baseDodge = infoData.readShort();
                            info.baseSpeed = infoData.readShort();
                            info.baseHit = infoData.readShort();
                            info.level = infoData.readByte();
                            info.reqLevel = infoData.readInt();
                            info.reqStrength = infoData.readInt();
                            info.reqAgility = infoData.readInt();
                            info.reqIntellect = infoData.readInt();
                            // The fully parsed entry is shown on its own screen on top of the
                            // guild screen.
                            InfoScreen infoScreen = new InfoScreen(info);
                            ScreenManager.pushScreen(infoScreen);
                            break;
                        case 1:
                            // Result codes 1 to 5 each show a fixed tip; any other code shows a
                            // general error tip.
                            TipManager.getInstance().showTip(null, "没有公会建筑");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "建筑物没有该功能");
                            break;
                        case 3:
                            TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                            break;
                        case 4:
                            TipManager.getInstance().showTip(null, "您还没有公会");
                            break;
                        case 5:
                            TipManager.getInstance().showTip(null, "佣兵对象不存在");
                            break;
                        default:
                            TipManager.getInstance().showTip(null, "查看守卫信息发生未知错误");
                    }
                }

                // Reached only when parsing succeeded or the command was not 4; exceptions skip
                // the close and are only printed.
                infoData.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Requests the guild's member list on construction and splits it into all entries and the
     * entries owned by the current player.
     */
    public class GuildMembers {
        public Vector members = new Vector();
        public Vector ownMembers = new Vector();
        public boolean loaded;

        public GuildMembers() {
            try {
                NetReply reply = new MemberListReply();
                // The handler is registered before the request is sent.
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                DataOutputStream stream2 = new PrefixedDataOutput(stream1);
                // Payload is command byte 3 followed by guildId, sent on channel -24.
                stream2.writeByte(3);
                stream2.writeInt(GuildPanel2.this.guildId);
                byte[] data = stream1.toByteArray();
                stream1.close();
                stream2.close();
                GameMain.engineBridge.sendPacket((byte) -24, data);
            } catch (Exception e) {
                e.printStackTrace();
                // Marks loading as finished on failure so the overlay can still clear.
                GuildMembers.this.loaded = true;
            }

        }

        /**
         * Parses the member-list reply and hands both vectors to the guarder lists.
         */
        public class MemberListReply implements NetReply {
            public MemberListReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(232);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                // Unregisters first, which also frees the shared key for a later GuildInfoReply.
                GameMain.engineBridge.handlers.remove(this.getKey());

                try {
                    DataInputStream data = new PrefixedDataInput(stream);
                    byte dataType = data.readByte();
                    byte index = data.readByte();
                    // Only command 3 with result 0 adds entries. Results 1 to 4 show a tip, and
                    // any other result is ignored silently.
                    if (dataType == 3) {
                        switch (index) {
                            case 0:
                                int count = data.readInt();

                                for (int i = 0; i < count; ++i) {
                                    TimedWidget member = new TimedWidget();
                                    member.id = data.readInt();
                                    member.name = data.readUTF();
                                    member.type = data.readByte();
                                    member.ownerName = data.readUTF();
                                    byte valuesLen = data.readByte();
                                    int[] values = new int[valuesLen];

                                    for (int j = 0; j < valuesLen; ++j) {
                                        values[j] = data.readInt();
                                    }

                                    member.values = values;
                                    // Masking the signed byte gives 0 to 255; a raw byte of -56
                                    // becomes 200.
                                    member.rank = data.readByte() & 255;
                                    member.time = data.readLong();
                                    GuildMembers.this.members.addElement(member);
                                    // An entry whose owner name equals the player's name goes into
                                    // both vectors, so it appears in both lists.
                                    if (member.ownerName.equals(BattleScene.gameData.name)) {
                                        GuildMembers.this.ownMembers.addElement(member);
                                    }
                                }

                                // The player's own entries fill the upper grid and every entry
                                // fills the lower hire list.
                                GuildPanel2.this.guarderPanel.layout.guarderGrid.setItems(GuildMembers.this.ownMembers);
                                GuildPanel2.this.guarderPanel.layout.hireList.setItems(GuildMembers.this.members);
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "没有公会建筑");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "建筑物没有该功能");
                                break;
                            case 3:
                                TipManager.getInstance().showTip(null, "不是自己公会的建筑");
                                break;
                            case 4:
                                TipManager.getInstance().showTip(null, "没有公会");
                        }
                    }

                    data.close();
                    // loaded is set only after the stream has been read without an exception. A
                    // parse failure leaves it false, so the overlay stays up.
                    GuildMembers.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Loads skill definitions from a local file, then fetches the building list and one detail
     * record per building. It fills the mercenary grid once every detail is in.
     */
    public class BuildingData {

        public Vector buildings = new Vector();
        /**
         * Number of detail replies still expected. It is set from the list reply and decremented
         * by each BuildingReply.
         */
        public int pendingCount;
        public boolean loaded;

        public BuildingData() {
            // Local table from skill id string to its parsed attribute. It lives only for the
            // duration of this constructor.
            Hashtable itemCache = new Hashtable();

            try {
                InputStream inputStream = GameMain.openInputFile("skill.dat");
                DataInputStream dataInput = new PrefixedDataInput(inputStream);
                // The leading int of skill.dat is read and discarded.
                dataInput.readInt();
                short count = dataInput.readShort();

                for (int i = 0; i < count; ++i) {
                    ItemAttribute attr = new ItemAttribute();
                    attr.id = dataInput.readShort();
                    attr.rank = dataInput.readByte();
                    attr.tier = dataInput.readByte();
                    attr.group = dataInput.readByte();
                    attr.value = dataInput.readUTF();
                    attr.cost = dataInput.readShort();
                    attr.text = dataInput.readUTF();
                    attr.weight = (byte) 1;
                    attr.enabled = dataInput.readBoolean();
                    // A later record with the same id replaces the earlier one in the table.
                    itemCache.put(String.valueOf(attr.id), attr);
                }

                dataInput.close();
            } catch (Exception e) {
                // A file error is only printed; the network requests below are still sent.
                e.printStackTrace();
            }

            // The detail handler is registered before the list is requested, so details requested
            // from the list reply always find a receiver.
            NetReply buildingReply = new BuildingReply();
            GameMain.engineBridge.handlers.put(buildingReply.getKey(), buildingReply);

            try {
                NetReply listReply = new BuildingListReply();
                GameMain.engineBridge.handlers.put(listReply.getKey(), listReply);
                // Asks for the building list with command -105; its reply goes to
                // BuildingListReply.
                GameMain.engineBridge.sendCommand((byte) -105);
            } catch (IOException e) {
                e.printStackTrace();
                // If sending fails, loading is marked finished so the overlay can clear with an
                // empty mercenary grid.
                BuildingData.this.loaded = true;
            }

        }

        /**
         * Parses the building list and then requests the detail record of each building through
         * BattleSetupReply.
         */
        public class BuildingListReply implements NetReply {
            public BuildingListReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(151);
            }

            @Override
            public void readData(ByteArrayInputStream bytes) {
                try {
                    DataInputStream dataIn = new PrefixedDataInput(bytes);
                    Vector battleInfos = new Vector();
                    // A leading byte is skipped. The next byte gives the number of buildings and
                    // doubles as the pending counter.
                    dataIn.readByte();
                    BuildingData.this.pendingCount = dataIn.readByte();

                    for (int i = 0; i < BuildingData.this.pendingCount; ++i) {
                        TimedWidget info = new TimedWidget();
                        info.enabled = dataIn.readByte() == 1;
                        info.id = dataIn.readInt();
                        info.code = dataIn.readInt();
                        info.name = dataIn.readUTF();
                        info.level = dataIn.readByte();
                        info.tier = dataIn.readByte();
                        info.type = ResourceHelper.professionNameToId(dataIn.readUTF());
                        info.grade = dataIn.readByte();
                        byte valCount = dataIn.readByte();
                        // The values array is sized by a signed byte, the same as in the other
                        // replies.
                        int[] values = new int[valCount];

                        for (int j = 0; j < valCount; ++j) {
                            values[j] = dataIn.readInt();
                        }

                        info.values = values;
                        info.valueA = dataIn.readShort();
                        info.valueB = dataIn.readShort();
                        info.valueC = dataIn.readShort();
                        info.valueD = dataIn.readShort();
                        battleInfos.addElement(info);
                    }

                    dataIn.close();
                    // One detail request is sent per building id. An empty list marks loading as
                    // finished at once, because no BuildingReply will ever arrive.
                    if (BuildingData.this.pendingCount > 0) {
                        for (int idx = 0; idx < battleInfos.size(); ++idx) {
                            TimedWidget info = (TimedWidget) battleInfos.elementAt(idx);
                            BattleSetupReply.sendRequest(info.id);
                        }
                    } else {
                        BuildingData.this.loaded = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Unregisters after parsing, outside the try, so the handler is removed even when
                // the stream fails.
                GameMain.engineBridge.handlers.remove(this.getKey());
            }
        }

        /**
         * Receives each building's detail record and rebuilds the mercenary rows after the last
         * one arrives.
         */
        public class BuildingReply extends BattleSetupReply {
            public BuildingReply() {
            }

            @Override
            public void onBattleInfo(PlayerStats con) {
                // Each detail is wrapped in a TimedWidget in the order the replies arrive, which
                // is the order the rows will appear in.
                BuildingData.this.buildings.addElement(new TimedWidget(con));
                BuildingData owner = BuildingData.this;
                // With 3 buildings, pendingCount goes 3, 2, 1, 0, and only the third reply passes
                // the check below.
                --owner.pendingCount;
                if (BuildingData.this.pendingCount <= 0) {
                    // All details have arrived: fill the mercenary list.
                    MercenaryPanel.MercenaryLayout layout = GuildPanel2.this.mercenaryPanel.layout;
                    Vector loadedBuildings = BuildingData.this.buildings;
                    for (int i = 0; i < loadedBuildings.size(); i++) {
                        TimedWidget info = (TimedWidget) loadedBuildings.elementAt(i);
                        // Every row shares the layout's single frame image as its background.
                        app.character.ui.ItemPanel item = new app.character.ui.ItemPanel(layout.frame);
                        item.bindItem(info);
                        layout.grid.addChild(item);
                    }
                    BuildingData.this.loaded = true;
                    // The handler is removed only after the last expected detail, so every earlier
                    // reply is still delivered here.
                    GameMain.engineBridge.handlers.remove(this.getKey());
                }

            }
        }
    }

    /**
     * Depot tile used in both guarder lists. It adds a pressed flag handled by GuarderGrid; its
     * paint simply delegates to GuildDepotPanel.
     */
    public class BuildingItem extends GuildDepotPanel {
        public BuildingItem(GameImage normalImage, GameImage pressedImage) {
            super(normalImage, pressedImage);
        }

        @Override
        public void paint(BitmapGraphics g) {
            super.paint(g);
        }
    }
}
