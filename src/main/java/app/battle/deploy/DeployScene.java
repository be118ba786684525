/*
 * Lets the player pick mercenaries, special skills and a battle map for one expedition team, then
 * sends that lineup to the server. The constructor copies the team's current hero and skill slots
 * and sends a roster request; its reply, DeployDataReply, collects heroes, skills and maps, and
 * onPaint moves them into the DeployPanel lists once, then drops the loading overlay that blocks
 * pointer input until then. Tapping a roster card or skill binds it to the first free unlocked
 * slot, tapping a filled slot empties it, and holding an entry past 700 ms opens a detail screen
 * through HoldTracker. DeployConfirmListener checks the lineup and sends it, and DeployResultReply
 * acts on the server's status code.
 */
package app.battle.deploy;

import HD.connect.EventConnect;

import app.character.ui.ScaledCanvas;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.reward.InfoScreen;
import app.reward.InsufficientFundsScreen;
import app.resources.ResourceHelper;
import app.ui.paged.PagedView;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.UnitData;
import guild.depot.ui.GuildDepotPanel;
import game.GameCanvas;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.image.ImageSprite;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;
import ui.widget.MoneyLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import netPack.NetReply;

/**
 * Returns zoomScale from both getScaleX and getScaleY, so the 920x600 content shrinks by one
 * factor on both axes and never grows past 1.
 */
public class DeployScene extends ScaledCanvas {
    /**
     * Team whose lineup is edited here; it goes into the submit packet through writeByte, so only
     * its low 8 bits are sent.
     */
    public int teamId;
    /**
     * Fresh ItemTile objects built from the caller's array, so binding or emptying a slot here
     * changes only these tiles. A slot counts as free when item is null and locked is false.
     */
    public ItemTile[] heroSlots;
    /**
     * Fresh SkillSlot copies of the caller's skill slots; a slot is free when skill is null and
     * locked is false.
     */
    public SkillSlot[] skillSlots;
    public DeployScene.DeployPanel panel;
    public ItemPanel view;
    public RichText tipLabel;
    /**
     * Uniform scale for the scene, at most 1.0, derived from the screen size and the view size in
     * the constructor.
     */
    public float zoomScale;
    /**
     * Created in the constructor, which also registers it for the roster reply and sends the
     * request; its loaded flag is what onPaint waits for.
     */
    public DeployScene.DeployDataReply deployData;
    /**
     * Non-null while the roster is loading. While it is set, onPaint paints it over the scene and
     * the three pointer handlers return early; onPaint sets it to null after filling the lists,
     * and that is the only place it is cleared.
     */
    public LoadingAnimation overlay;
    /**
     * One tiled 124x104 background image shared by every roster card that onPaint creates.
     */
    public GameImage slotImage;

    /**
     * Both slot arrays take their lengths from the source arrays, and each source element must be
     * non-null because its locked flag is read. The DeployPanel handlers read deployData.maps,
     * which is assigned near the end of this constructor.
     */
    public DeployScene(int teamId, ItemTile[] sourceHeroSlots, SkillSlot[] sourceSkillSlots) {
        this.teamId = teamId;
        this.heroSlots = new ItemTile[sourceHeroSlots.length];

        // Copies each slot's locked flag and binds the same hero record when the source slot holds
        // one; empty source slots stay empty here.
        for(int i = 0; i < this.heroSlots.length; ++i) {
            this.heroSlots[i] = new ItemTile();
            this.heroSlots[i].locked = sourceHeroSlots[i].locked;
            if (sourceHeroSlots[i].item != null) {
                this.heroSlots[i].bind(sourceHeroSlots[i].item);
            }
        }

        this.skillSlots = new SkillSlot[sourceSkillSlots.length];

        for(int i = 0; i < this.skillSlots.length; ++i) {
            this.skillSlots[i] = new SkillSlot();
            this.skillSlots[i].locked = sourceSkillSlots[i].locked;
            if (sourceSkillSlots[i].skill != null) {
                this.skillSlots[i].bind(sourceSkillSlots[i].skill);
            }
        }

        // Builds the shared card background once from rect5.png at 124x104 instead of once per
        // roster card.
        this.slotImage = (new TiledBox(ImageCache.acquireImage("rect5.png", 5), 124, 104)).image;
        this.panel = new DeployScene.DeployPanel();
        this.view = new ItemPanel(920, 600);
        this.view.footerWidget = this.panel;
        // Handler given to the view: it closes this scene and opens a new ExpeditionScene, the
        // same screen change that a successful submit (result 0) makes.
        this.view.setEventConnect(new EventConnect() {
            @Override
            public void action() {
                ScreenManager.removeScreen(DeployScene.this);
                ScreenManager.pushScreen(new ExpeditionScene());
            }
        });
        // Adds the confirm button whose action validates and submits the lineup.
        this.view.addButton(new DeployScene.DeployConfirmListener());
        this.tipLabel = new RichText(UiHelper.font14Plain, "小贴士：长按人物可查看详细信息");
        this.tipLabel.baseColor = 16776960;
        // Example: a 800x480 screen against a 920x600 view gives min(800/920 ≈ 0.87, 480/600 =
        // 0.8) = 0.8; a screen larger than the view in both directions gives 1.0.
        this.zoomScale = Math.min(Math.min(1.0F, (float)GameCanvas.screenWidth / this.view.width3), Math.min(1.0F, (float)GameCanvas.screenHeight / this.view.height3));
        super.initScale();
        super.setContent(this.view);
        // Constructing the reply registers it under key "219" and sends the roster request at
        // once, so the load starts as soon as the scene exists.
        this.deployData = new DeployScene.DeployDataReply();
        this.overlay = new LoadingAnimation();
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        super.onPaint(graphics);
        int i;
        // Once the roster has arrived, fill the lists a single time and drop the loading overlay
        if (this.overlay != null && this.deployData.loaded) {
            // One GuildDepotPanel card per roster hero; heroes the server flagged as preselected
            // start selected, so the hero select listener will not place them a second time.
            for(i = 0; i < this.deployData.heroes.size(); ++i) {
                DeployScene.RosterHero hero = (DeployScene.RosterHero)this.deployData.heroes.elementAt(i);
                GuildDepotPanel card = new GuildDepotPanel(this.slotImage);
                card.bind(hero);
                card.selected = hero.preselected;
                this.panel.heroList.items.add(card);
            }

            // One SkillSlot per received skill, in the order readData built, with kind 0 skills
            // after all others; the locked flag is copied from the server's available flag.
            for(i = 0; i < this.deployData.skills.size(); ++i) {
                SkillData skill = (SkillData)this.deployData.skills.elementAt(i);
                SkillSlot slot = new SkillSlot();
                slot.bind(skill);
                slot.locked = skill.available;
                this.panel.skillList.items.add(slot);
            }

            // mapList and deployData.maps refer to the same array. mapIndex starts at 0, so the
            // label shows the first map, e.g. name "A" with level 5 gives "A[Lv.5]".
            this.panel.mapList = this.deployData.maps;
            if (this.panel.mapList != null && this.panel.mapList.length > 0) {
                DeployScene.MapInfo firstMap = this.panel.mapList[0];
                if (firstMap != null) {
                    this.panel.mapLabel.setText(firstMap.mapName + "[Lv." + firstMap.mapLevel + "]");
                }
            }

            // Clearing the overlay ends loading: later frames skip this block and the pointer
            // handlers start forwarding events.
            this.overlay = null;
        }

        if (this.overlay != null) {
            this.overlay.paint(graphics);
        }

    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.overlay != null) {
            return;
        }
        super.onPointerPressed(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.overlay != null) {
            return;
        }
        super.onPointerReleased(x, y);
    }

    @Override
    public float getScaleY() {
        return this.zoomScale;
    }

    @Override
    public float getScaleX() {
        return this.zoomScale;
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.overlay != null) {
            return;
        }
        super.onPointerDragged(x, y);
    }

    /**
     * Tracks one press on a hero card, a filled hero slot or a filled skill slot. checkHold is
     * called every frame from DeployPanel.paint or CellListPanel.paint, and once the press has
     * lasted more than 700 ms it opens a detail view a single time.
     */
    public class HoldTracker {
        public SelectableItem target;
        /**
         * Id sent with the detail request: the hero's timestamp for heroes, the skill's skillId
         * for skills.
         */
        public long heroId;
        /**
         * Set when the tracker is created, which happens in the pointer-press handlers, so elapsed
         * time is measured from the press.
         */
        public long startTime = System.currentTimeMillis();
        /**
         * Set when the detail view fires, so later frames of the same hold do nothing.
         */
        public boolean done;

        public HoldTracker(SelectableItem target, long heroId) {
            this.target = target;
            this.heroId = heroId;
        }

        /**
         * Hero entries (roster cards and hero slots) go to the server for full stats; skill slots
         * are shown locally from the data already held. Any other target type is ignored.
         */
        public void checkHold() {
            if (!(this.target instanceof GuildDepotPanel) && !(this.target instanceof ItemTile)) {
                // Example: pressed at t = 1000 ms, the first frame after t = 1700 ms pushes the
                // skill detail panel with the skill's icon, name and description, then releases
                // the pressed look of the slot.
                if (this.target instanceof SkillSlot && !this.done && System.currentTimeMillis() - this.startTime > 700L) {
                    this.done = true;
                    SkillData skill = ((SkillSlot)this.target).skill;
                    GameImage icon = skill.iconImage;
                    String name = skill.name;
                    String description = skill.description;
                    ScreenManager.pushScreen(new SkillDetailPanel(icon, name, description));
                    this.target.push(false);
                }
            } else if (!this.done && System.currentTimeMillis() - this.startTime > 700L) {
                this.done = true;
                UiHelper.showLoading();
                SocketClient client = GameMain.engineBridge;
                NetReply reply = new NetReply() {
                    @Override
                    public String getKey() {
                        // The key matches the request opcode 67, so the socket client hands this
                        // object the answer to the request sent below.
                        return String.valueOf(67);
                    }

                    @Override
                    public void readData(ByteArrayInputStream stream) {
                        // Unregisters itself first, so each registration handles a single reply.
                        GameMain.engineBridge.handlers.remove(String.valueOf(67));

                        try {
                            PrefixedDataInput in = new PrefixedDataInput(stream);
                            // The first byte is read and ignored; the second is a status, and only
                            // 0 leads to parsing and showing the details. Any other status only
                            // closes the loading indicator.
                            in.readByte();
                            if (in.readByte() == 0) {
                                PlayerStats stats = new PlayerStats();
                                stats.maxHp = in.readInt();
                                stats.name = in.readUTF();
                                // Count byte followed by that many 4-byte ints; the array is sized
                                // from it.
                                int valueCount = in.readByte();
                                stats.values = new int[valueCount];

                                for(int i = 0; i < valueCount; ++i) {
                                    stats.values[i] = in.readInt();
                                }

                                stats.minAtk = in.readInt();
                                stats.maxAtk = in.readInt();
                                stats.minDef = in.readInt();
                                stats.maxDef = in.readInt();
                                stats.minMag = in.readInt();
                                stats.maxMag = in.readInt();
                                stats.label = in.readUTF();
                                String professionName = in.readUTF();
                                // The profession arrives as text and is turned into the numeric
                                // type through ResourceHelper.
                                stats.type = ResourceHelper.professionNameToId(professionName);
                                stats.quality = in.readByte();
                                stats.count = in.readByte();
                                stats.weight = in.readInt();
                                stats.volume = in.readInt();
                                stats.attack = in.readInt();
                                stats.defense = in.readInt();
                                stats.evasion = in.readInt();
                                stats.accuracy = in.readInt();
                                stats.strength = in.readShort();
                                stats.vitality = in.readShort();
                                stats.agility = in.readShort();
                                stats.intellect = in.readShort();
                                stats.hpBonus = in.readShort();
                                stats.mpBonus = in.readShort();
                                stats.dodgeBonus = in.readShort();
                                // These values arrive as 4-byte ints but are stored as shorts, so
                                // only their low 16 bits are kept.
                                stats.critBonus = (short)in.readInt();
                                stats.fireRes = (short)in.readInt();
                                stats.waterRes = (short)in.readInt();
                                stats.windRes = (short)in.readInt();
                                stats.earthRes = (short)in.readInt();
                                stats.holyRes = (short)in.readInt();
                                stats.darkRes = (short)in.readInt();
                                stats.poisonRes = (short)in.readInt();
                                stats.stunRes = (short)in.readInt();

                                // The following entries are not shown here and are only read to advance the stream
                                int count = in.readByte();

                                for(int i = 0; i < count; ++i) {
                                    in.readShort();
                                }

                                // Each entry of this block takes 12 bytes: short, byte, int, int,
                                // byte.
                                count = in.readByte();

                                for(int i = 0; i < count; ++i) {
                                    in.readShort();
                                    in.readByte();
                                    in.readInt();
                                    in.readInt();
                                    in.readByte();
                                }

                                // This count is a short rather than a byte, followed by 2 bytes
                                // per entry.
                                count = in.readShort();

                                for(int i = 0; i < count; ++i) {
                                    in.readShort();
                                }

                                count = in.readByte();

                                // Each entry here takes 4 bytes: a short and two bytes.
                                for(int i = 0; i < count; ++i) {
                                    in.readShort();
                                    in.readByte();
                                    in.readByte();
                                }

                                stats.baseArmor = in.readShort();
                                stats.baseResist = in.readShort();
                                stats.baseCrit = in.readShort();
                                stats.baseDodge = in.readShort();
                                stats.baseSpeed = in.readShort();
                                stats.baseHit = in.readShort();
                                stats.level = in.readByte();
                                stats.reqStrength = in.readInt();
                                stats.reqAgility = in.readInt();
                                stats.reqIntellect = in.readInt();
                                stats.reqLevel = in.readInt();
                                // Fixed table of 6 units handed to InfoScreen; entries the reply
                                // does not fill stay null.
                                UnitData[] units = new UnitData[6];
                                count = in.readByte();

                                for(int i = 0; i < count; ++i) {
                                    UnitData unit = new UnitData();
                                    unit.databaseId = in.readInt();
                                    unit.name = in.readUTF();
                                    unit.mode = in.readByte();
                                    // The byte is masked with 255 so it reads as 0..255, e.g. a
                                    // raw byte of -56 becomes level 200 instead of a negative
                                    // value.
                                    unit.level = in.readByte() & 255;
                                    unit.unitId = in.readInt();
                                    unit.colorR = in.readByte();
                                    unit.colorG = in.readByte();
                                    unit.cost = in.readShort();
                                    unit.team = in.readByte();
                                    unit.rank = in.readByte();
                                    unit.hp = in.readShort();
                                    unit.maxHp = in.readShort();
                                    unit.attack = in.readShort();
                                    unit.defense = in.readShort();
                                    unit.speed = in.readShort();
                                    unit.range = in.readShort();
                                    unit.cost2 = in.readShort();
                                    unit.cooldown = in.readShort();
                                    unit.radius = in.readShort();
                                    unit.width = in.readShort();
                                    unit.height = in.readShort();
                                    unit.offsetX = in.readShort();
                                    unit.offsetY = in.readShort();
                                    unit.spawnDelay = in.readShort();
                                    unit.kind = in.readByte();
                                    unit.damage = in.readShort();
                                    unit.healing = in.readShort();
                                    unit.updateImage();
                                    // Each unit goes to the index computed from its kind, so two
                                    // units whose kinds map to the same index leave only the later
                                    // one.
                                    units[ResourceHelper.getCategoryLevel(unit.kind)] = unit;
                                }

                                // The stream is closed before the screen is shown; the info screen
                                // gets the stats and the unit table, then the held entry's pressed
                                // look is released.
                                in.close();
                                InfoScreen infoScreen = new InfoScreen(stats);
                                infoScreen.setItems(units);
                                ScreenManager.pushScreen(infoScreen);
                                HoldTracker.this.target.push(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reached on success, on a non-zero status and after an exception, so the
                        // loading indicator opened by the hold is closed in each case.
                        UiHelper.closeLoading();
                    }
                };
                // The handler is registered before the request is sent, so the reply cannot come
                // back with no handler waiting for it.
                client.handlers.put(reply.getKey(), reply);

                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(buffer);
                    // Request body: a leading byte 1 followed by the 8-byte hero id.
                    out.writeByte(1);
                    out.writeLong(this.heroId);

                    try {
                        byte[] data = buffer.toByteArray();
                        // The buffer is turned into bytes after both values are written; an
                        // IOException while sending is printed and nothing else happens, leaving
                        // the loading indicator open.
                        GameMain.engineBridge.sendPacket((byte)67, data);
                        buffer.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Callback that CellListPanel calls when a visible entry is pressed and released inside
     * itself.
     */
    public interface SelectListener {
        void action(Widget item);
    }

    /**
     * Footer widget of the view that draws the whole deploy layout and routes pointer events.
     * Everything is gated on the received map list: with no maps it only shows emptyLabel and
     * ignores input.
     */
    public class DeployPanel extends Widget {
        public TransformedImageItem dividerTop;
        public TransformedImageItem fightPointTitle;
        public SymbolDisplay powerText;
        public TransformedImageItem areaTitle;
        public RichText mapLabel;
        public ArrowButton prevArrow;
        public ArrowButton nextArrow;
        public CellListPanel heroList;
        public ListPager heroPager;
        public TransformedImageItem dividerBottom;
        public CellListPanel skillList;
        public ListPager skillPager;
        public TransformedImageItem rotatedDivider;
        public TransformedImageItem dividerSide;
        public TransformedImageItem dividerMiddle;
        public RichText emptyLabel;
        public TransformedImageItem priceTitle;
        public MoneyLabel costText;
        /**
         * Same array as deployData.maps once onPaint has run; null before that and when the roster
         * reply failed.
         */
        public DeployScene.MapInfo[] mapList;
        /**
         * Index into mapList of the chosen map; shiftMap keeps it in 0..length-1 by wrapping.
         */
        public int mapIndex;
        public TransformedImageItem skillTitle;
        /**
         * Tracker for a press on a hero slot or skill slot; list entries use
         * CellListPanel.pressedTracker instead.
         */
        public DeployScene.HoldTracker holdTracker;

        public DeployPanel() {
            // Fixes the panel at 896x496; the list heights below are derived from height3.
            this.setBounds(this.posX, this.posY, 896, 496, this.anchor);
            this.dividerTop = new TransformedImageItem(this.loadImage("line8.png", 5));
            this.fightPointTitle = new TransformedImageItem(this.loadImage("word_title_totalfightpoint.png", 7));
            this.areaTitle = new TransformedImageItem(this.loadImage("word_title_battlearea.png", 7));
            this.priceTitle = new TransformedImageItem(this.loadImage("word_title_price.png", 7));
            this.skillTitle = new TransformedImageItem(this.loadImage("word_title_specialskill.png", 7));
            this.dividerMiddle = new TransformedImageItem(this.loadImage("line4.png", 5));
            this.powerText = new SymbolDisplay("0", 0, 0, 20);
            this.mapLabel = new RichText(UiHelper.font20Plain, "");
            this.mapLabel.baseColor = 16777215;
            this.costText = new MoneyLabel(0);
            this.costText.mirrored ^= true;
            this.prevArrow = new ArrowButton(1);
            this.nextArrow = new ArrowButton(0);
            // Hero roster: 512 wide, 8 cards per page in 4 columns of 128x112 cells, so one page
            // holds 2 rows.
            this.heroList = new CellListPanel("没有可派遣的佣兵", 512, this.height3 - 128 * 2, 8, 4, 128, 112);
            // A tap on an unselected card that carries a hero record binds that hero to the first
            // free unlocked hero slot, scanning from index 0.
            this.heroList.selectListener = new DeployScene.SelectListener() {
                @Override
                public void action(Widget item) {
                    if (item instanceof GuildDepotPanel) {
                        GuildDepotPanel card = (GuildDepotPanel)item;
                        if (card.info != null && !card.selected) {
                            boolean placed = false;

                            for(int i = 0; i < DeployPanel.this.getScene().heroSlots.length; ++i) {
                                if (DeployPanel.this.getScene().heroSlots[i].item == null && !DeployPanel.this.getScene().heroSlots[i].locked) {
                                    DeployPanel.this.getScene().heroSlots[i].bind(card.info);
                                    placed = true;
                                    break;
                                }
                            }

                            // The card is marked selected only when a slot was found; with every
                            // slot full or locked the tap changes nothing.
                            if (placed) {
                                card.selected = true;
                            }
                        }
                    }

                }
            };
            this.heroPager = new ListPager(this.heroList);
            this.dividerBottom = new TransformedImageItem(this.loadImage("line11.png", 5));
            // Skill list: 271 wide, 12 entries per page in 4 columns of 72x74 cells, so one page
            // holds 3 rows.
            this.skillList = new CellListPanel("无可用配置的技能", 271, this.height3 - 144 * 2, 12, 4, 72, 74);
            this.skillList.selectListener = new DeployScene.SelectListener() {
                @Override
                public void action(Widget item) {
                    if (item instanceof SkillSlot) {
                        SkillSlot slot = (SkillSlot)item;
                        // Only skills of kind 0 whose list entry is not locked can be placed, and
                        // they go to the first free unlocked skill slot.
                        if (slot.skill != null && slot.skill.kind == 0 && !slot.locked) {
                            boolean placed = false;

                            for(int i = 0; i < DeployPanel.this.getScene().skillSlots.length; ++i) {
                                if (DeployPanel.this.getScene().skillSlots[i].skill == null && !DeployPanel.this.getScene().skillSlots[i].locked) {
                                    DeployPanel.this.getScene().skillSlots[i].bind(slot.skill);
                                    placed = true;
                                    break;
                                }
                            }

                            if (placed) {
                                // Locking the list entry marks the skill as already placed;
                                // emptying its slot in pointerReleased unlocks it again.
                                slot.locked = true;
                            }
                        }
                    }

                }
            };
            this.skillPager = new ListPager(this.skillList);
            this.dividerSide = new TransformedImageItem(this.loadImage("line5.png", 5));
            // A vertical divider made by rotating line4.png by 90 degrees, separating the hero
            // list from the skill list.
            this.rotatedDivider = new TransformedImageItem(new GameImage(GameImage.rotateBitmap(this.loadImage("line4.png", 5).pixels, 90.0F)), 0, 0, 20);
            // Shown in place of the whole layout when the roster reply carried no maps.
            this.emptyLabel = new RichText(UiHelper.font22Plain, "还未开启任何可远征区域$请至“区域”界面解锁远征区域", 296, 6);
            this.emptyLabel.baseColor = 12632256;
        }

        /**
         * Steps through the maps with wrap-around: with 3 maps, forward from index 2 goes to 0 and
         * backward from 0 goes to 2. The label is refreshed for the new index.
         */
        public final void shiftMap(boolean forward) {
            if (forward) {
                if (this.mapIndex < this.mapList.length - 1) {
                    ++this.mapIndex;
                } else {
                    this.mapIndex = 0;
                }
            } else if (this.mapIndex > 0) {
                --this.mapIndex;
            } else {
                this.mapIndex = this.mapList.length - 1;
            }

            if (this.mapList != null) {
                DeployScene.MapInfo map = this.mapList[this.mapIndex];
                if (map != null) {
                    this.mapLabel.setText(map.mapName + "[Lv." + map.mapLevel + "]");
                }
            }

        }

        /**
         * Null before the map list is assigned, otherwise the entry at mapIndex.
         */
        public DeployScene.MapInfo getCurrentMap() {
            return this.mapList != null ? this.mapList[this.mapIndex] : null;
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            MapInfo[] maps = DeployScene.this.deployData.maps;
            if (maps != null && maps.length > 0) {
                for(int i = 0; i < DeployScene.this.heroSlots.length; ++i) {
                    // Hero slots sit along the top, 92 px apart: slot 2 starts at left + 32 + 184
                    // = left + 216.
                    DeployScene.this.heroSlots[i].position(this.getLeft() + 32 + i * 92, this.getTop(), 20);
                    DeployScene.this.heroSlots[i].paint(graphics);
                }

                this.dividerTop.position(this.getMiddleX(), this.getTop() + 96 + 80, 3);
                this.dividerTop.paint(graphics);
                this.fightPointTitle.position(this.getLeft() + 32, this.dividerTop.getBottom() - 24, 36);
                this.fightPointTitle.paint(graphics);
                // Total fight power is recomputed every frame from the slots, so binding or
                // emptying a slot shows at once.
                int totalPower = 0;

                for(int i = 0; i < DeployScene.this.heroSlots.length; ++i) {
                    if (DeployScene.this.heroSlots[i].item != null) {
                        totalPower += DeployScene.this.heroSlots[i].item.power;
                    }
                }

                this.powerText.setText(String.valueOf(totalPower));
                this.powerText.position(this.fightPointTitle.getRight() + 16, this.fightPointTitle.getMiddleY(), 6);
                this.powerText.paint(graphics);
                this.priceTitle.position(this.getLeft() + 264, this.dividerTop.getBottom() - 24, 36);
                this.priceTitle.paint(graphics);
                // The number of filled hero slots drives the price shown next to the price title.
                int deployedCount = 0;

                for(int i = 0; i < DeployScene.this.heroSlots.length; ++i) {
                    if (DeployScene.this.heroSlots[i].item != null) {
                        ++deployedCount;
                    }
                }

                MapInfo currentMap;
                int cost;
                // Price is costPerHero times the filled slots, e.g. 100 per hero with 3 heroes
                // shows 300; with no current map it shows 0.
                if (this.mapList != null && (currentMap = this.mapList[this.mapIndex]) != null) {
                    cost = currentMap.costPerHero * deployedCount;
                } else {
                    cost = 0;
                }

                this.costText.setValue(cost);
                this.costText.position(this.priceTitle.getRight() + 16, this.priceTitle.getMiddleY(), 6);
                this.costText.paint(graphics);
                this.areaTitle.position(this.getLeft() + 544, this.dividerTop.getBottom() - 24, 36);
                this.areaTitle.paint(graphics);
                this.mapLabel.position(this.areaTitle.getRight() + 120, this.areaTitle.getMiddleY(), 3);
                this.mapLabel.paint(graphics);
                this.prevArrow.position(this.mapLabel.getMiddleX() - 88, this.mapLabel.getMiddleY(), 10);
                this.prevArrow.paint(graphics);
                this.nextArrow.position(this.mapLabel.getMiddleX() + 88, this.mapLabel.getMiddleY(), 6);
                this.nextArrow.paint(graphics);
                this.skillTitle.position(this.getRight() - 384, this.getTop() + 12, 20);
                this.skillTitle.paint(graphics);
                this.dividerMiddle.position(this.skillTitle.getLeft(), this.skillTitle.getBottom() + 4, 20);
                this.dividerMiddle.paint(graphics);

                // Skill slots are laid out right to left
                for(int i = 0; i < DeployScene.this.skillSlots.length; ++i) {
                    // With 3 skill slots, slot 2 is placed at right - 32, slot 1 at right - 104
                    // and slot 0 at right - 176, all aligned to the bottom of the first hero slot.
                    DeployScene.this.skillSlots[DeployScene.this.skillSlots.length - 1 - i].position(this.getRight() - 32 - i * 72, DeployScene.this.heroSlots[0].getBottom() - 2, 40);
                    DeployScene.this.skillSlots[DeployScene.this.skillSlots.length - 1 - i].paint(graphics);
                }

                this.heroList.position(this.getLeft() + 32, this.dividerTop.getBottom() + 16, 20);
                this.heroList.paint(graphics);
                this.dividerBottom.position(this.heroList.getLeft(), this.heroList.getBottom() + 2, 20);
                this.dividerBottom.paint(graphics);
                this.heroPager.position(this.heroList.getMiddleX(), this.dividerBottom.getBottom() + 8, 17);
                this.heroPager.paint(graphics);
                this.rotatedDivider.position(this.getLeft() + 568, this.heroList.getMiddleY(), 3);
                this.rotatedDivider.paint(graphics);
                this.skillList.position(this.getRight() - 32, this.dividerTop.getBottom() + 24, 24);
                this.skillList.paint(graphics);
                this.dividerSide.position(this.skillList.getRight(), this.dividerBottom.getMiddleY(), 10);
                this.dividerSide.paint(graphics);
                this.skillPager.position(this.skillList.getMiddleX(), this.heroPager.getMiddleY(), 3);
                this.skillPager.paint(graphics);
                // Polled every frame so a hold on a hero or skill slot fires without a separate
                // timer.
                if (this.holdTracker != null) {
                    this.holdTracker.checkHold();
                }
            } else {
                this.emptyLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
                this.emptyLabel.paint(graphics);
            }

        }

        @Override
        public void pointerDragged(int x, int y) {
            MapInfo[] maps = DeployScene.this.deployData.maps;
            if (maps != null && maps.length > 0) {
                this.heroList.pointerDragged(x, y);
            }

        }

        @Override
        public void pointerPressed(int x, int y) {
            MapInfo[] maps = DeployScene.this.deployData.maps;
            if (maps != null && maps.length > 0) {
                this.heroList.pointerPressed(x, y);
                this.heroPager.pointerPressed(x, y);
                this.skillList.pointerPressed(x, y);
                this.skillPager.pointerPressed(x, y);
                if (this.prevArrow.contains(x, y)) {
                    this.prevArrow.pressed = true;
                } else if (this.nextArrow.contains(x, y)) {
                    this.nextArrow.pressed = true;
                }

                int i;
                // The first hero slot under the point is marked pressed; a hold tracker is created
                // only when the slot holds a hero, using the hero's timestamp as its id.
                for(i = 0; i < DeployScene.this.heroSlots.length; ++i) {
                    if (DeployScene.this.heroSlots[i].contains(x, y)) {
                        DeployScene.this.heroSlots[i].pressed = true;
                        if (DeployScene.this.heroSlots[i].item != null) {
                            this.holdTracker = DeployScene.this.new HoldTracker(DeployScene.this.heroSlots[i], DeployScene.this.heroSlots[i].item.timestamp);
                        }
                        break;
                    }
                }

                // Skill slots get the same treatment, keyed by skillId; a hit here replaces any
                // tracker set by the hero loop.
                for(i = 0; i < DeployScene.this.skillSlots.length; ++i) {
                    if (DeployScene.this.skillSlots[i].contains(x, y)) {
                        DeployScene.this.skillSlots[i].pressed = true;
                        if (DeployScene.this.skillSlots[i].skill != null) {
                            this.holdTracker = DeployScene.this.new HoldTracker(DeployScene.this.skillSlots[i], DeployScene.this.skillSlots[i].skill.skillId);
                        }
                        break;
                    }
                }

                return;
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            MapInfo[] maps = DeployScene.this.deployData.maps;
            if (maps != null && maps.length > 0) {
                this.heroList.pointerReleased(x, y);
                this.heroPager.pointerReleased(x, y);
                this.skillList.pointerReleased(x, y);
                this.skillPager.pointerReleased(x, y);
                // Example: pressing the left arrow and releasing over it moves to the previous
                // map; pressing one arrow and releasing on the other changes nothing.
                if (this.prevArrow.pressed && this.prevArrow.contains(x, y)) {
                    this.shiftMap(false);
                } else if (this.nextArrow.pressed && this.nextArrow.contains(x, y)) {
                    this.shiftMap(true);
                }

                // Both arrows are reset after every release so a stale press cannot trigger a
                // later tap.
                this.prevArrow.pressed = false;
                this.nextArrow.pressed = false;

                int i;
                for(i = 0; i < DeployScene.this.heroSlots.length; ++i) {
                    // Tapping a filled hero slot returns the hero to the roster; tapping an empty
                    // locked slot shows a tip saying it must be unlocked from the team list
                    // screen.
                    if (DeployScene.this.heroSlots[i].pressed && DeployScene.this.heroSlots[i].contains(x, y)) {
                        if (DeployScene.this.heroSlots[i].item != null) {
                            // Release the matching card in the roster, then clear the slot
                            CellListPanel list = this.heroList;
                            long heroId = DeployScene.this.heroSlots[i].item.timestamp;

                            for(int j = 0; j < list.items.size(); ++j) {
                                GuildDepotPanel card = (GuildDepotPanel)list.items.elementAt(j);
                                PlayerStats info = card.info;
                                // Heroes are matched by timestamp, which serves as the hero id
                                // throughout this scene; only the first matching card is
                                // deselected.
                                if (info != null && info.timestamp == heroId) {
                                    card.selected = false;
                                    break;
                                }
                            }

                            // Emptying clears the record and every display field of the tile,
                            // leaving it free for the select listener.
                            ItemTile tile = DeployScene.this.heroSlots[i];
                            tile.item = null;
                            tile.iconA = null;
                            tile.iconB = null;
                            tile.setCoordinates(0, 0, 0);
                            tile.badge = null;
                            tile.title = null;
                        } else if (DeployScene.this.heroSlots[i].locked) {
                            TipManager.getInstance().showTip(null, "请至队伍列表界面解锁");
                        }
                    }

                    // Every hero slot loses its pressed state on release, whether or not it was
                    // hit.
                    DeployScene.this.heroSlots[i].pressed = false;
                }

                for(i = 0; i < DeployScene.this.skillSlots.length; ++i) {
                    if (DeployScene.this.skillSlots[i].pressed && DeployScene.this.skillSlots[i].contains(x, y)) {
                        if (DeployScene.this.skillSlots[i].skill != null) {
                            // Release the matching entry in the skill list, then clear the slot
                            CellListPanel list = this.skillList;
                            long skillId = DeployScene.this.skillSlots[i].skill.skillId;

                            for(int j = 0; j < list.items.size(); ++j) {
                                SkillSlot entry = (SkillSlot)list.items.elementAt(j);
                                SkillData skill = entry.skill;
                                if (skill != null && skill.skillId == skillId) {
                                    entry.locked = false;
                                    break;
                                }
                            }

                            // Emptying a skill slot clears the skill and its images and also
                            // unlocks the slot itself, so it counts as free again.
                            SkillSlot slot = DeployScene.this.skillSlots[i];
                            slot.skill = null;
                            slot.icon = null;
                            slot.wordImage = null;
                            slot.nameBar = null;
                            slot.iconBadge = null;
                            slot.locked = false;
                        } else if (DeployScene.this.skillSlots[i].locked) {
                            TipManager.getInstance().showTip(null, "请至队伍列表界面解锁");
                        }
                    }

                    DeployScene.this.skillSlots[i].pressed = false;
                }

                // Clearing the tracker on release means a detail view opens only while the press
                // is still held.
                this.holdTracker = null;
                return;
            }
        }

        /**
         * Page indicator bound to one CellListPanel; it reads and changes that list's page and
         * refills its visibleItems directly.
         */
        public class ListPager extends PagedView {
            public CellListPanel owner;

            public ListPager(CellListPanel owner) {
                super(240);
                this.owner = owner;
            }

            @Override
            public int getCurrentPage() {
                // With no owner it reports page 0.
                return this.owner == null ? 0 : this.owner.page;
            }

            @Override
            public int onUpdate() {
                // Page count is items divided by perPage, rounded up: 9 items at 8 per page gives
                // 1 + 1 = 2 pages, 16 gives 2, 0 gives 0.
                return this.owner == null ? 1 : this.owner.items.size() / this.owner.perPage + (this.owner.items.size() % this.owner.perPage == 0 ? 0 : 1);
            }

            @Override
            public void onNext() {
                if (this.owner != null) {
                    // Advances while the next page would start inside the list, else wraps: 9
                    // items at 8 per page go from page 0 to 1, and from page 1 back to 0 because
                    // 16 is not below 9.
                    if ((this.owner.page + 1) * this.owner.perPage < this.owner.items.size()) {
                        ++this.owner.page;
                    } else {
                        this.owner.page = 0;
                    }

                    this.owner.visibleItems.removeAllElements();
                    // Rebuilds the visible page from index page * perPage up to the end computed
                    // by TextUtil.clampedOffset.
                    int end = TextUtil.clampedOffset(this.owner.page, this.owner.perPage, this.owner.items.size(), this.owner.perPage, this.owner.page * this.owner.perPage);

                    for(int i = this.owner.page * this.owner.perPage; i < end; ++i) {
                        Widget item = (Widget)this.owner.items.elementAt(i);
                        this.owner.visibleItems.addElement(item);
                    }

                }
            }

            @Override
            public void onPrevious() {
                if (this.owner != null) {
                    if (this.owner.page > 0) {
                        --this.owner.page;
                    } else {
                        // Wraps from the first page to the last one, (size - 1) / perPage; with 9
                        // items at 8 per page that is page 1, and with no items the division gives
                        // page 0.
                        this.owner.page = (this.owner.items.size() - 1) / this.owner.perPage;
                    }

                    this.owner.visibleItems.removeAllElements();
                    int end = TextUtil.clampedOffset(this.owner.page, this.owner.perPage, this.owner.items.size(), this.owner.perPage, this.owner.page * this.owner.perPage);

                    for(int i = this.owner.page * this.owner.perPage; i < end; ++i) {
                        Widget item = (Widget)this.owner.items.elementAt(i);
                        this.owner.visibleItems.addElement(item);
                    }

                }
            }
        }

        /**
         * Grid of selectable entries shown one page at a time. items holds every entry,
         * visibleItems the current page, and taps and holds are handled only on visibleItems.
         */
        public class CellListPanel extends Widget {
            public int page;
            public SelectListener selectListener;
            /**
             * Hold tracker for the entry pressed in this list, polled from paint and cleared on
             * release.
             */
            public DeployScene.HoldTracker pressedTracker;
            public int perPage;
            public int columns;
            public int cellWidth;
            public int cellHeight;
            public Vector items;
            public Vector visibleItems;
            public RichText emptyHint;

            public CellListPanel(String emptyText, int width, int height, int perPage, int columns, int cellWidth, int cellHeight) {
                this.setBounds(this.posX, this.posY, width, height, this.anchor);
                this.perPage = perPage;
                this.columns = columns;
                this.cellWidth = cellWidth;
                this.cellHeight = cellHeight;
                this.items = new Vector();
                this.visibleItems = new Vector();
                this.emptyHint = new RichText(UiHelper.font20Plain, emptyText);
                this.emptyHint.baseColor = 12632256;
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                // Refill the visible page while it is not yet complete
                if (this.page * this.perPage < this.items.size() && this.visibleItems.size() < this.perPage) {
                    this.visibleItems.removeAllElements();
                    if (this.page * this.perPage < this.items.size()) {
                        int end = TextUtil.clampedOffset(this.page, this.perPage, this.items.size(), this.perPage, this.page * this.perPage);

                        for(int i = this.page * this.perPage; i < end; ++i) {
                            Widget item = (Widget)this.items.elementAt(i);
                            this.visibleItems.addElement(item);
                        }
                    }
                }

                // The hint text is drawn only when the list has no entries at all.
                if (this.items.isEmpty()) {
                    this.emptyHint.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.emptyHint.paint(graphics);
                }

                for(int i = 0; i < this.visibleItems.size(); ++i) {
                    Widget item = (Widget)this.visibleItems.elementAt(i);
                    // Cells fill rows left to right: with 4 columns of 128x112, visible entry 5
                    // lands at column 1, row 1, i.e. left + 128, top + 112.
                    item.position(this.getLeft() + i % this.columns * this.cellWidth, this.getTop() + i / this.columns * this.cellHeight, 20);
                    item.paint(graphics);
                }

                // Polled every frame like the panel's tracker, so a held card or skill entry opens
                // its detail view after 700 ms.
                if (this.pressedTracker != null) {
                    this.pressedTracker.checkHold();
                }

            }

            @Override
            public void pointerPressed(int x, int y) {
                Enumeration elements = this.visibleItems.elements();

                while(elements.hasMoreElements()) {
                    SelectableItem entry = (SelectableItem)elements.nextElement();
                    if (entry instanceof GuildDepotPanel) {
                        GuildDepotPanel card = (GuildDepotPanel)entry;
                        if (card.contains(x, y)) {
                            card.pressed = true;
                            if (card.info != null) {
                                this.pressedTracker = DeployScene.this.new HoldTracker(card, card.info.timestamp);
                            }
                            break;
                        }
                    } else if (entry instanceof SkillSlot) {
                        SkillSlot slot = (SkillSlot)entry;
                        if (slot.contains(x, y)) {
                            slot.pressed = true;
                            if (slot.skill != null) {
                                this.pressedTracker = DeployScene.this.new HoldTracker(slot, slot.skill.skillId);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                Enumeration elements = this.visibleItems.elements();

                while(elements.hasMoreElements()) {
                    SelectableItem entry = (SelectableItem)elements.nextElement();
                    if (entry instanceof GuildDepotPanel) {
                        GuildDepotPanel card = (GuildDepotPanel)entry;
                        if (card.pressed && card.contains(x, y) && this.selectListener != null) {
                            this.selectListener.action(card);
                        }
                    } else if (entry instanceof SkillSlot) {
                        SkillSlot slot = (SkillSlot)entry;
                        if (slot.pressed && slot.contains(x, y) && this.selectListener != null) {
                            this.selectListener.action(slot);
                        }
                    }

                    entry.push(false);
                }

                // Dropping the tracker ends any hold in progress, so a later paint cannot open a
                // detail view for this press.
                this.pressedTracker = null;
            }
        }

        /**
         * 32x32 map arrow that draws arrow4.png while pressed and arrow3.png otherwise; the
         * direction argument is passed straight to both sprites.
         */
        public class ArrowButton extends SelectableItem {
            public ImageSprite normalArrow;
            public ImageSprite pressedArrow;

            public ArrowButton(int direction) {
                this.normalArrow = new ImageSprite(this.loadImage("arrow3.png", 5), direction);
                this.pressedArrow = new ImageSprite(this.loadImage("arrow4.png", 5), direction);
                this.setBounds(this.posX, this.posY, 32, 32, this.anchor);
            }

            @Override
            public void paint(BitmapGraphics graphics) {
                if (this.pressed) {
                    this.pressedArrow.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.pressedArrow.paint(graphics);
                } else {
                    this.normalArrow.position(this.getMiddleX(), this.getMiddleY(), 3);
                    this.normalArrow.paint(graphics);
                }

            }
        }

        /**
         * Lets the anonymous select listeners reach the enclosing scene's slot arrays.
         */
        final DeployScene getScene() {
            return DeployScene.this;
        }
    }

    /**
     * Confirm button: checks that at least one hero is placed and that none is below the map's
     * level, then sends the lineup and waits for DeployResultReply.
     */
    public class DeployConfirmListener extends FrameButton {
        public DeployConfirmListener() {
        }

        @Override
        public void action() {
            // The click sound plays even when the map list is empty and nothing else happens.
            SoundEffects.play((byte)4, 1);
            MapInfo[] maps = DeployScene.this.deployData.maps;
            if (maps != null && maps.length > 0) {
                int deployedCount = 0;

                for(int i = 0; i < DeployScene.this.heroSlots.length; ++i) {
                    if (DeployScene.this.heroSlots[i].item != null) {
                        ++deployedCount;
                    }
                }

                // With every hero slot empty only a tip is shown that one mercenary is required,
                // and no packet is sent.
                if (deployedCount <= 0) {
                    TipManager.getInstance().showTip(null, "必须有一位佣兵才可远征");
                } else {
                    // Example: with a map of level 10, a hero of level 9 shows the level tip and
                    // returns before the loading indicator or any packet.
                    for(int i = 0; i < DeployScene.this.heroSlots.length; ++i) {
                        if (DeployScene.this.heroSlots[i].item != null) {
                            PlayerStats hero = DeployScene.this.heroSlots[i].item;
                            MapInfo currentMap = DeployScene.this.panel.getCurrentMap();
                            // Every deployed hero's level must be at least the current map's
                            // level; one hero below it stops the whole submission.
                            if (currentMap != null && hero.level < currentMap.mapLevel) {
                                TipManager.getInstance().showTip(null, "出战佣兵等级不可不小于战斗地图的等级");
                                return;
                            }
                        }
                    }

                    try {
                        // The loading indicator opened here is closed by
                        // DeployResultReply.readData once the server answers.
                        UiHelper.showLoading();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        DataOutputStream out = new PrefixedDataOutput(buffer);
                        // Submit packet: byte 2, team id byte, hero count byte and one 8-byte id
                        // per hero, skill count byte and one 8-byte skill id per skill, then the
                        // map type byte.
                        out.writeByte(2);
                        Vector heroIds = new Vector();

                        // Hero ids are collected in slot order, skipping empty slots, so the count
                        // written below matches the ids that follow.
                        for(int i = 0; i < DeployScene.this.heroSlots.length; ++i) {
                            if (DeployScene.this.heroSlots[i].item != null) {
                                heroIds.addElement(Long.valueOf(DeployScene.this.heroSlots[i].item.timestamp));
                            }
                        }

                        out.writeByte(DeployScene.this.teamId);
                        out.writeByte(heroIds.size());

                        for(int i = 0; i < heroIds.size(); ++i) {
                            out.writeLong((Long)heroIds.elementAt(i));
                        }

                        Vector skillIds = new Vector();

                        for(int i = 0; i < DeployScene.this.skillSlots.length; ++i) {
                            if (DeployScene.this.skillSlots[i].skill != null) {
                                skillIds.addElement(Long.valueOf(DeployScene.this.skillSlots[i].skill.skillId));
                            }
                        }

                        out.writeByte(skillIds.size());

                        for(int i = 0; i < skillIds.size(); ++i) {
                            out.writeLong((Long)skillIds.elementAt(i));
                        }

                        // The map type of the currently shown map tells the server which area the
                        // team goes to.
                        out.writeByte(DeployScene.this.panel.getCurrentMap().mapType);
                        SocketClient client = GameMain.engineBridge;
                        // The result handler is registered under key "219" before the packet is
                        // sent, the same key the roster reply used and removed on arrival.
                        NetReply reply = DeployScene.this.new DeployResultReply(DeployScene.this.panel.getCurrentMap().mapType, heroIds, skillIds);
                        client.handlers.put(reply.getKey(), reply);

                        try {
                            byte[] data = buffer.toByteArray();
                            // Opcode -37 as an unsigned byte is 219, which is why both replies for
                            // this opcode are registered under "219".
                            GameMain.engineBridge.sendPacket((byte)-37, data);
                            buffer.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public GameImage createIcon() {
            return this.loadImage("word_confirm.png", 7);
        }
    }

    /**
     * Handles the server's answer to a submitted lineup; its constructor arguments are not stored.
     */
    public class DeployResultReply implements NetReply {
        public DeployResultReply(byte mapType, Vector heroIds, Vector skillIds) {
        }

        @Override
        public String getKey() {
            return String.valueOf(219);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            // Unregisters itself first so a single answer is handled.
            GameMain.engineBridge.handlers.remove(String.valueOf(219));

            try {
                PrefixedDataInput in = new PrefixedDataInput(stream);
                in.readByte();
                // Status after one ignored byte: 0 closes this scene and opens ExpeditionScene, 3
                // opens the insufficient-funds screen, and the other listed codes show a tip
                // naming the rejected part (team, mercenary, map, skill or mercenary count).
                switch(in.readByte()) {
                case 0:
                    ScreenManager.removeScreen(DeployScene.this);
                    ScreenManager.pushScreen(new ExpeditionScene());
                    break;
                case 1:
                    TipManager.getInstance().showTip(null, "编辑队伍失败");
                    break;
                case 3:
                    ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                    break;
                case 5:
                    TipManager.getInstance().showTip(null, "佣兵信息错误");
                    break;
                case 6:
                    TipManager.getInstance().showTip(null, "地图信息错误");
                    break;
                case 7:
                    TipManager.getInstance().showTip(null, "队伍信息错误");
                    break;
                case 9:
                    TipManager.getInstance().showTip(null, "出战佣兵数量异常");
                    break;
                case 10:
                    TipManager.getInstance().showTip(null, "该队伍正在远征中");
                    break;
                case 14:
                    TipManager.getInstance().showTip(null, "特技信息错误");
                    break;
                case 15:
                    TipManager.getInstance().showTip(null, "特技不存在");
                    break;
                // Codes not listed produce no message; the loading indicator is still closed
                // below.
                default:
                    break;
                }

                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after both success and exceptions, closing the indicator opened by the confirm
            // action.
            UiHelper.closeLoading();
        }
    }

    /**
     * Loads the deploy data: heroes, skills and maps. onPaint polls loaded and copies the result
     * into the panel.
     */
    public class DeployDataReply implements NetReply {
        /**
         * Set at the end of readData whether parsing succeeded or not.
         */
        public boolean loaded;
        public DeployScene.MapInfo[] maps;
        /**
         * RosterHero entries in the order received.
         */
        public Vector heroes = new Vector();
        public Vector skills = new Vector();

        public DeployDataReply() {
            try {
                // Registration comes before the send so the reply finds its handler; a failure is
                // printed and leaves loaded false, keeping the loading overlay up.
                GameMain.engineBridge.handlers.put(this.getKey(), this);
                // The roster request is opcode -37 with the single value 1, where the submit
                // packet starts with 2.
                GameMain.engineBridge.sendByteValue((byte)-37, (byte)1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public String getKey() {
            return String.valueOf(219);
        }

        @Override
        public void readData(ByteArrayInputStream stream) {
            // Unregisters itself first, which frees key "219" for a later DeployResultReply.
            GameMain.engineBridge.handlers.remove(String.valueOf(219));

            try {
                PrefixedDataInput in = new PrefixedDataInput(stream);
                in.readByte();
                // Only status 0 fills the lists; any other status leaves heroes and skills empty
                // and maps null, which makes the panel show emptyLabel.
                if (in.readByte() == 0) {
                    // Hero block: int count, then per hero an 8-byte id, int max HP, type byte,
                    // name, byte-counted ints, level byte, int power and a preselected flag.
                    int heroCount = in.readInt();

                    for(int i = 0; i < heroCount; ++i) {
                        DeployScene.RosterHero hero = DeployScene.this.new RosterHero();
                        // Stored in timestamp, the field used as the hero id in hold requests,
                        // slot matching and the submit packet.
                        hero.timestamp = in.readLong();
                        hero.maxHp = in.readInt();
                        hero.type = in.readByte();
                        hero.name = in.readUTF();
                        int valueCount = in.readByte();
                        hero.values = new int[valueCount];

                        for(int j = 0; j < valueCount; ++j) {
                            hero.values[j] = in.readInt();
                        }

                        hero.level = in.readByte();
                        hero.power = in.readInt();
                        hero.preselected = in.readBoolean();
                        this.heroes.addElement(hero);
                    }

                    // Skill block: short count, then per skill an 8-byte id, name, an 8-byte value
                    // read and dropped, icon code, kind byte and availability flag.
                    int skillCount = in.readShort();

                    for(int i = 0; i < skillCount; ++i) {
                        SkillData skill = new SkillData();
                        skill.skillId = in.readLong();
                        skill.name = in.readUTF();
                        in.readLong();
                        skill.iconCode = in.readShort();
                        skill.kind = in.readByte();
                        skill.available = in.readBoolean();
                        // Loads the skill's images before it is stored, so the lists can draw it
                        // at once.
                        skill.loadAssets();
                        // Skills of kind 0 go to the end, all others to the front
                        if (skill.kind == 0) {
                            this.skills.addElement(skill);
                        } else {
                            this.skills.insertElementAt(skill, 0);
                        }
                    }

                    // Map block: byte count, then per map its name, type byte, level int and
                    // per-hero cost int.
                    this.maps = new MapInfo[in.readByte()];

                    for(int i = 0; i < this.maps.length; ++i) {
                        DeployScene.MapInfo map = DeployScene.this.new MapInfo();
                        map.mapName = in.readUTF();
                        map.mapType = in.readByte();
                        map.mapLevel = in.readInt();
                        map.costPerHero = in.readInt();
                        this.maps[i] = map;
                    }
                }

                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set even after a parse error or non-zero status, so the overlay is removed in every
            // case and the scene falls back to whatever was read.
            this.loaded = true;
        }
    }

    /**
     * Roster hero with the server's preselected flag, which onPaint copies into the card's
     * selected state.
     */
    public class RosterHero extends PlayerStats {
        public boolean preselected;

        public RosterHero() {
        }
    }

    /**
     * One selectable map: display name and level, type byte sent on submit, and per-hero cost used
     * for the shown price.
     */
    public class MapInfo {
        public String mapName;
        public byte mapType;
        public int mapLevel;
        public int costPerHero;

        public MapInfo() {
        }
    }
}
