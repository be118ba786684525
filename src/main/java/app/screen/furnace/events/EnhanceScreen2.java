/*
 * Runs an equipment-enhancement screen. The player picks a piece of equipment and the server
 * returns its enhancement data; the player then fills a base stone slot and unlockable assist
 * slots, whose stones add quality points, and sends the enhancement request. Server traffic goes
 * through GameMain.engineBridge: a material list request (command 41) and four sub-commands of
 * command 124, each answered by a NetReply registered under the key "124" just before the send and
 * removed at the start of its readData. The outer instance holds the shared state: materialPool
 * keeps the selectable equipment and the stone counts, lockState reports when the assist-slot data
 * has arrived, and the nested panels read and write each other's fields directly. paint also acts
 * as the loader: it waits for both replies, then sends the info request once per load cycle, using
 * finished and reloadPending to choose between the starting equipment and reselecting it after a
 * successful enhancement.
 */
package app.screen.furnace.events;

import HD.connect.PropShellConnect;
import HD.screen.connect.MiniPackEventConnect;
import HD.screen.connect.Screen;

import app.character.ui.MiniPackDialog;
import app.digits.PlainNumber;
import app.digits.SymbolDisplay;
import app.digits.TextDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.prop.ui.IconButton;
import app.prop.ui.SelectableItemPanel;
import app.reward.InsufficientFundsScreen;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import app.util.TextUtil;
import game.effect.ScienceEffect;
import game.effect2.TipManager;
import game.newhand.ArrowAnimation;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;
import ui.widget.MoneyLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import netPack.NetReply;

/**
 * Top-level widget that owns the pool, the lock state and the single EnhancePanel, and forwards
 * every pointer event to that panel.
 */
public class EnhanceScreen2 extends Widget implements Screen {

    /**
     * Set by a successful enhancement reply; tells paint to reselect the enhanced equipment from
     * the rebuilt pool instead of using the starting equipment.
     */
    public boolean reloadPending;
    public UnitData equipment;
    /**
     * Becomes true at the end of the first paint pass after the pool and lock data have arrived,
     * so the info request in paint goes out only once per load cycle; a successful enhancement
     * resets it to false.
     */
    public boolean finished;
    public EnhancePanel equipPanel;
    /**
     * The furnace screen that opened this one; its furnaceData supplies the starting equipment and
     * is overwritten when the player picks different equipment.
     */
    public FurnaceScreen context;
    /**
     * Replaced with a new EnhanceLock after each successful enhancement, which re-requests the
     * assist-slot state; paint waits until its ready flag is set.
     */
    public EnhanceLock lockState;
    /**
     * Replaced after each successful enhancement, which reloads the item list; paint waits until
     * its loaded flag is set.
     */
    public MaterialPool materialPool;
    public GameImage titleImage;

    /**
     * Reports the finished flag, which is false until paint has completed its first pass with the
     * pool and lock data loaded.
     */
    @Override
    public boolean finish() {
        return finished;
    }

    /**
     * Records the geometry and the starting equipment, then builds the panels before the pool and
     * the lock. The pool and lock constructors send their requests at once, and the replies write
     * into equipPanel's stone and attribute panels.
     */
    public EnhanceScreen2(FurnaceScreen aawdaw, int x, int y, int widgetwidth, int height, int sdfsadf) {
        posX = x;
        posY = y;
        width3 = widgetwidth;
        height3 = height;
        anchor = sdfsadf;
        // May be null; paint then skips the initial info request and the slots stay empty until
        // the player picks equipment.
        equipment = aawdaw.furnaceData;
        context = aawdaw;
        titleImage = loadImage("screen_title_strengthen_larger.png", 5);
        equipPanel = new EnhancePanel();
        materialPool = new MaterialPool();
        lockState = new EnhanceLock();
    }

    /**
     * Holds the equipment list offered in the picker dialog and the pool of enhancement stones.
     * Each stone's levelValue is the key for matching and its xpValue is the count left. The
     * constructor sends command 41, and loaded stays false until MaterialLoader fills both
     * vectors.
     */
    public class MaterialPool {

        public Vector items;
        public Vector stones;
        public boolean loaded;

        public MaterialPool() {
            items = new Vector();
            stones = new Vector();
            try {
                // The reply is registered before the command is sent, so a response cannot arrive
                // with no handler in place; any failure is only printed and leaves loaded false.
                NetReply reply = new MaterialLoader();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendCommand((byte) 41);
            }
            catch (Exception aadfaf) {
                aadfaf.printStackTrace();
            }
        }

        /**
         * Takes one unit from the first pooled stone whose levelValue matches and drops that entry
         * once its count reaches zero; for example, a pooled stone with xpValue 1 is removed after
         * this call. A stone with no match changes nothing.
         */
        public void consumeStone(Unit stone) {
            for (int i = 0; i < stones.size(); i++) {
                Unit searchid = (Unit) stones.elementAt(i);
                if (searchid.levelValue != stone.levelValue) {
                    continue;
                }
                // The pre-decrement means an entry with count 3 becomes 2 and stays in the pool;
                // the removal goes through the outer materialPool field.
                if (--searchid.xpValue <= 0) {
                    materialPool.stones.remove(searchid);
                }
                break;
            }
        }

        /**
         * Adds the returned stone's count back to the matching pooled entry, or appends the stone
         * itself when no entry shares its levelValue, for instance after consumeStone removed the
         * last one.
         */
        private void returnStone(Unit returned) {
            for (int i = 0; i < stones.size(); i++) {
                Unit pooled = (Unit) stones.elementAt(i);
                if (pooled.levelValue == returned.levelValue) {
                    pooled.xpValue += returned.xpValue;
                    return;
                }
            }
            stones.addElement(returned);
        }

        /**
         * Sorts the item-list reply into the pool when it arrives: stones from bucket 4, and
         * candidate equipment from buckets 0 and 1.
         */
        public class MaterialLoader extends ItemListReply {

            @Override
            public void onLoaded() {
                // These are the same four cost values, 77 to 80, that QualityPanel.stoneIds and
                // the info reply use to identify stones.
                int[] stoneIds = {0x4d, 0x4e, 0x4f, 0x50};
                Vector boxItems = buckets[4];
                for (int i = 0; i < boxItems.size(); i++) {
                    Unit lootData = (Unit) boxItems.elementAt(i);
                    // Null entries and entries whose mode is not 0x19 (25) are skipped before the
                    // cost check.
                    if (lootData == null || lootData.mode != 0x19) {
                        continue;
                    }
                    boolean matched = false;
                    for (int j = 0; j < 4; j++) {
                        if (lootData.cost != stoneIds[j]) {
                            continue;
                        }
                        matched = true;
                        break;
                    }
                    if (matched) {
                        stones.addElement(lootData);
                    }
                }
                // Every entry of bucket 0 is offered for selection without filtering.
                boxItems = buckets[0];
                for (int i = 0; i < boxItems.size(); i++)
                {
                    items.addElement(boxItems.elementAt(i));
                }
                boxItems = buckets[1];
                for (int i = 0; i < boxItems.size(); i++) {
                    UnitData indexItem = (UnitData) boxItems.elementAt(i);
                    // Bucket 1 entries are kept only when kind lies outside 20 to 23; kind 22 is
                    // excluded, while kind 19 or 24 is offered.
                    if (indexItem.kind < 20 || indexItem.kind > 23) {
                        items.addElement(boxItems.elementAt(i));
                    }
                }
                // Set last, so paint only proceeds once both vectors are complete.
                MaterialPool.this.loaded = true;
            }
        }
    }

    /**
     * Per-attribute values from the info reply; refreshStats turns them into the after-enhancement
     * ranges, and a value of 0 or less hides that row's range.
     */
    public class AttrStats {

        public short attack;
        public short magic;
        public short defense;
        public short invincible;
        public short hit;
        public short avoid;
    }

    /**
     * The main layout of five sub-panels: attributes, quality points, stone slots, confirm button
     * and description. Its inner classes reach each other through the enclosing EnhancePanel and
     * EnhanceScreen2 fields.
     */
    public class EnhancePanel extends Widget {

        public AttributePanel attributePanel;
        public QualityPanel qualityPanel;
        public StonePanel stonePanel;
        public DescriptionPanel descPanel;
        public ConfirmPanel confirmPanel;

        public class AttributePanel extends Widget {

            public ItemSlot itemSlot;
            public LevelPanel levelPanel;
            public TransformedImageItem divider;
            public StatRow[] statRows;
            public VerticalScrollPanel statList;
            public ProgressBar progress;
            public TransformedImageItem background;
            public AttrStats stats;

            /**
             * Builds the equipment slot, the level header, six stat rows in a scrolling list and a
             * scroll indicator; the list and the background are sized from the divider image
             * width.
             */
            public AttributePanel() {
                itemSlot = new ItemSlot(loadImage("word_title_equipment.png", 7));
                RichText hintText = new RichText(UiHelper.font16Plain, "\u70b9\u51fb");
                hintText.baseColor = 0xc0c0c0;
                itemSlot.placeholder = hintText;
                levelPanel = new LevelPanel();
                divider = new TransformedImageItem(loadImage("line7.png", 5));
                statRows = new StatRow[6];
                statRows[0] = new StatRow(this.loadImage("icon_state_atk.png", 6), this.loadImage("word_state_atk.png", 7));
                statRows[1] = new StatRow(this.loadImage("icon_state_def.png", 6), this.loadImage("word_state_def.png", 7));
                statRows[2] = new StatRow(this.loadImage("icon_state_mag.png", 6), this.loadImage("word_state_mag.png", 7));
                statRows[3] = new StatRow(this.loadImage("icon_state_inv.png", 6), this.loadImage("word_state_inv.png", 7));
                statRows[4] = new StatRow(this.loadImage("icon_state_hit.png", 6), this.loadImage("word_state_hit.png", 7));
                statRows[5] = new StatRow(this.loadImage("icon_state_avo.png", 6), this.loadImage("word_state_avo.png", 7));
                // The list is 8 pixels narrower than the divider and 220 tall, and the indicator
                // is 24 pixels shorter than the list.
                statList = new VerticalScrollPanel(divider.width3 - 8, 220);
                statList.gap = 9;
                for (int i = 0; i < statRows.length; i++) {
                    statList.addChild(statRows[i]);
                }
                progress = new ProgressBar(statList.height3 - 24);
                TiledBox bgBox = new TiledBox(loadImage("strip3.png", 5), divider.width3, 344);
                background = new TransformedImageItem(bgBox.image);
                stats = new AttrStats();
                setBounds(posX, posY, background.width3, 320, anchor);
            }

            /**
             * Shows the chosen equipment: its name coloured by ResourceHelper from mode and rank2,
             * its level flag, and flag + 1 as the next level. It then writes the six base values
             * and recomputes the ranges at quality 0 from whatever stats currently holds.
             */
            public void setEquipment(UnitData equip) {
                itemSlot.setItem(equip);
                levelPanel.nameText = new RichText(UiHelper.font20Style2, equip.name);
                levelPanel.nameText.baseColor = ResourceHelper.getColorByQuality(equip.mode, equip.rank2);
                // SymbolDisplay is built with the level text and then set to the same text again.
                levelPanel.levelNumber = new SymbolDisplay(String.valueOf(equip.flag));
                levelPanel.levelNumber.setText(String.valueOf(equip.flag));
                levelPanel.arrow = null;
                levelPanel.nextLevel = null;
                levelPanel.nextLevel = new PlainNumber(String.valueOf(equip.flag + 1));
                levelPanel.arrow = new ArrowAnimation();
                // Rows 0 to 5 follow the icon order atk, def, mag, inv, hit and avo, and show hp,
                // attack, maxHp, defense, range and cost2. setValue clears each row's range, so
                // refreshStats must run afterwards to show ranges again.
                statRows[0].setValue(equip.hp);
                statRows[1].setValue(equip.attack);
                statRows[2].setValue(equip.maxHp);
                statRows[3].setValue(equip.defense);
                statRows[4].setValue(equip.range);
                statRows[5].setValue(equip.cost2);
                refreshStats(0);
            }

            public UnitData getEquipment() {
                return (UnitData) itemSlot.getProp();
            }

            // Shows each attribute's range after enhancing at the given quality percentage (max 6%)
            public void refreshStats(int newLevel) {
                // Each row pairs one AttrStats value s with one base value b and shows b + max(1,
                // s*q/100) to b + max(1, s*6/100), where q is the given quality. For example, s =
                // 120, q = 2 and b = 50 gives 52 ~ 57. When s = 10 and q = 3, both ends are 51, so
                // setRange shows one number. Assumes equipment is set, since b is read from the
                // slot's prop.
                UnitData equip = (UnitData) itemSlot.getProp();
                // stats.attack feeds row 0 and equip.hp, defense feeds row 1 and equip.attack,
                // magic row 2 and maxHp, invincible row 3 and defense, hit row 4 and range, avoid
                // row 5 and cost2.
                if (stats.attack > 0) {
                    int delta = Math.max(1, stats.attack * newLevel / 100);
                    statRows[0].setRange(equip.hp + delta, equip.hp + Math.max(1, stats.attack * 6 / 100));
                } else {
                    // A non-positive stat shows a single 0 in place of a range.
                    statRows[0].setRange(0, 0);
                }
                if (stats.defense > 0) {
                    int delta = Math.max(1, stats.defense * newLevel / 100);
                    statRows[1].setRange(equip.attack + delta, equip.attack + Math.max(1, stats.defense * 6 / 100));
                } else {
                    statRows[1].setRange(0, 0);
                }
                if (stats.magic > 0) {
                    int delta = Math.max(1, stats.magic * newLevel / 100);
                    statRows[2].setRange(equip.maxHp + delta, equip.maxHp + Math.max(1, stats.magic * 6 / 100));
                } else {
                    statRows[2].setRange(0, 0);
                }
                if (stats.invincible > 0) {
                    int delta = Math.max(1, stats.invincible * newLevel / 100);
                    statRows[3].setRange(equip.defense + delta, equip.defense + Math.max(1, stats.invincible * 6 / 100));
                } else {
                    statRows[3].setRange(0, 0);
                }
                if (stats.hit > 0) {
                    int delta = Math.max(1, stats.hit * newLevel / 100);
                    statRows[4].setRange(equip.range + delta, equip.range + Math.max(1, stats.hit * 6 / 100));
                } else {
                    statRows[4].setRange(0, 0);
                }
                if (stats.avoid > 0) {
                    int delta = Math.max(1, stats.avoid * newLevel / 100);
                    statRows[5].setRange(equip.cost2 + delta, equip.cost2 + Math.max(1, stats.avoid * 6 / 100));
                } else {
                    statRows[5].setRange(0, 0);
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                background.position(getMiddleX(), getMiddleY(), 3);
                background.paint(g);
                itemSlot.position(getLeft() + 16, getTop(), 20);
                itemSlot.paint(g);
                levelPanel.position(itemSlot.getRight() + 8, itemSlot.getMiddleY(), 6);
                levelPanel.paint(g);
                divider.position(getMiddleX(), itemSlot.getBottom() + 12, 17);
                divider.paint(g);
                statList.position(getMiddleX(), getBottom(), 33);
                statList.paint(g);
                // The indicator is drawn only when the list has rows, because layout reads the
                // first child's top.
                if (!statList.isEmpty()) {
                    progress.position(statList.getRight(), statList.getMiddleY(), 6);
                    progress.layout(statList.getTop(), statList.getFirstChild().getTop(), statList.contentHeight, statList.height3, statList.getScrollOffset());
                    progress.paint(g);
                }
            }

            @Override
            public void pointerDragged(int x, int y) {
                statList.pointerDragged(x, y);
                // The indicator starts only while the list reports a drag in progress.
                if (statList.dragging) {
                    progress.start();
                }
            }

            /**
             * A press marks the slot as the tap target; the dialog opens only if the release also
             * falls on it.
             */
            @Override
            public void pointerPressed(int x, int y) {
                if (itemSlot.contains(x, y)) {
                    itemSlot.selectable.pressed = true;
                } else if (statList.contains(x, y)) {
                    statList.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                // Opens the equipment picker over materialPool.items when a press and release both
                // land on the item slot.
                if (itemSlot.selectable.pressed && itemSlot.contains(x, y)) {
                    MiniPackEventConnect callbackCode = new MiniPackEventConnect() {
                        @Override
                        public void confirmEvent(Unit prop) {
                            // Anything other than UnitData is ignored, so the current selection
                            // and slots stay unchanged.
                            if (!(prop instanceof UnitData)) {
                                return;
                            }
                            UnitData equip = (UnitData) prop;
                            attributePanel.setEquipment(equip);
                            // Writes the choice back to the furnace screen through outer(),
                            // because this anonymous class cannot name the screen instance
                            // directly.
                            outer().context.furnaceData = equip;
                            StonePanel stone = stonePanel;
                            // Every stone in the base slot and in the assist slots goes back to
                            // the pool before the slots are emptied, so the pool counts stay whole
                            // when the equipment changes. Quality points are reset later, when the
                            // info reply arrives.
                            Unit held = stone.stoneSlot.getProp();
                            if (held != null) {
                                materialPool.returnStone(held);
                            }
                            stone.stoneSlot.clearItem();
                            for (int i = 0; i < stone.lockedSlots.length; i++) {
                                held = stone.lockedSlots[i].getProp();
                                if (held != null) {
                                    materialPool.returnStone(held);
                                }
                                stone.lockedSlots[i].clearItem();
                            }

                            try {
                                UiHelper.showLoading();
                                // Sub-command 1 requests the enhancement data for the chosen
                                // equipment; EnhanceResultReply fills the base stone slot, the
                                // quality rows and the stat ranges from the answer.
                                NetReply reply = outer().new EnhanceResultReply();
                                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                                ByteArrayOutputStream aoStream = new ByteArrayOutputStream();
                                DataOutputStream outStream = new PrefixedDataOutput(aoStream);
                                // The payload is the sub-command byte followed by the equipment's
                                // levelValue as an int.
                                outStream.writeByte(1);
                                outStream.writeInt(equip.levelValue);
                                try {
                                    byte[] msgBytes = aoStream.toByteArray();
                                    GameMain.engineBridge.sendPacket((byte) 124, msgBytes);
                                    aoStream.close();
                                    outStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void exitEvent() {
                        }
                    };
                    // The dialog lists the pool's equipment vector itself, so it reflects the last
                    // MaterialLoader result.
                    MiniPackDialog dialog = new MiniPackDialog("\u9009\u62e9\u8fdb\u884c\u5f3a\u5316\u7684\u88c5\u5907", materialPool.items);
                    dialog.listener = callbackCode;
                    ScreenManager.pushScreen(dialog);
                }
                // The list always gets the release, and the pressed flag is cleared, so a later
                // release elsewhere cannot open the dialog.
                statList.pointerReleased(x, y);
                itemSlot.selectable.pressed = false;
            }
        }

        /**
         * Lays out the base stone slot and the assist slots, three per row. It handles taps that
         * fill or empty assist slots and that unlock locked ones. currency and price come from the
         * assist-slot reply and are passed to the unlock popup.
         */
        public class StonePanel extends Widget {

            public int currency;
            public int price;
            /**
             * Ordered as the base slot followed by every assist slot; paint and the enhance
             * request both iterate this vector, so the base stone is always sent first.
             */
            public Vector slots = new Vector();
            public MaterialSlot stoneSlot = new MaterialSlot();
            public LockedSlot[] lockedSlots = new LockedSlot[5];

            /**
             * Starts with five locked assist slots until the assist-slot reply calls setup with
             * the server's counts.
             */
            public StonePanel() {
                for (int i = 0; i < lockedSlots.length; i++) {
                    lockedSlots[i] = new LockedSlot();
                }
                slots.addElement(stoneSlot);
                for (int i = 0; i < lockedSlots.length; i++) {
                    slots.addElement(lockedSlots[i]);
                }
                setBounds(posX, posY, 232, 152, anchor);
            }

            // Rebuilds the assist slots; the first unlockedCount of them are open
            public void setup(int unlockedCount, int totalSlots, int currency, int price) {
                // Expects unlockedCount to be no more than totalSlots, since the unlock loop
                // indexes the new array. For example, 2 of 5 gives two open slots and three locked
                // ones.
                this.currency = currency;
                this.price = price;
                slots.removeAllElements();
                // New LockedSlot objects start empty, locked and showing the lock placeholder.
                lockedSlots = new LockedSlot[totalSlots];
                for (int i = 0; i < lockedSlots.length; i++) {
                    lockedSlots[i] = new LockedSlot();
                }
                for (int i = 0; i < unlockedCount; i++) {
                    LockedSlot slot = lockedSlots[i];
                    slot.locked = false;
                    slot.placeholder = null;
                }
                slots.addElement(stoneSlot);
                for (int i = 0; i < lockedSlots.length; i++) {
                    slots.addElement(lockedSlots[i]);
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                for (int i = 0; i < slots.size(); i++) {
                    ItemSlot slot = (ItemSlot) slots.elementAt(i);
                    int slotX = TextUtil.cyclicOffset(i, 3, 84, getLeft());
                    int top = getTop();
                    // Integer division puts slots 0 to 2 on the first row and slots 3 to 5 at top
                    // + 78; the horizontal position comes from TextUtil.cyclicOffset.
                    slot.position(slotX, i / 3 * 78 + top, 20);
                    slot.paint(g);
                }
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Only one slot is marked as pressed, and the base slot takes precedence; pressing
                // it has no further action on release.
                if (stoneSlot.contains(x, y)) {
                    stoneSlot.selectable.pressed = true;
                    return;
                }
                for (int i = 0; i < lockedSlots.length; i++) {
                    if (lockedSlots[i].contains(x, y)) {
                        lockedSlots[i].selectable.pressed = true;
                        return;
                    }
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                // The assist-slot logic runs unless the base slot was both pressed and released
                // on, so tapping the base slot does nothing further.
                if (!stoneSlot.selectable.pressed || !stoneSlot.contains(x, y)) {
                    // Only the first locked slot can be unlocked
                    LockedSlot firstLocked = null;
                    // The first slot in order that is still locked is the only one the unlock
                    // popup may be opened for.
                    for (int i = 0; i < lockedSlots.length; i++) {
                        if (lockedSlots[i].locked) {
                            firstLocked = lockedSlots[i];
                            break;
                        }
                    }
                    for (int i = 0; i < lockedSlots.length; i++) {
                        if (lockedSlots[i].selectable.pressed && lockedSlots[i].contains(x, y)) {
                            // An open slot toggles: with a stone it returns that stone and its
                            // points, and when empty it opens the stone picker.
                            if (!lockedSlots[i].locked) {
                                LockedSlot slot = lockedSlots[i];
                                Unit stone = slot.getProp();
                                if (stone != null) {
                                    SoundEffects.play((byte) 3, 1);
                                    MaterialPool pool = materialPool;
                                    // Adds the slot's count, always 1, back to the pooled stone
                                    // with the same levelValue, or appends the stone when the pool
                                    // has none left.
                                    Unit returned = slot.getProp();
                                    boolean merged = false;
                                    for (int j = 0; j < pool.stones.size(); j++) {
                                        Unit pooled = (Unit) pool.stones.elementAt(j);
                                        if (pooled.levelValue == returned.levelValue) {
                                            pooled.xpValue += returned.xpValue;
                                            merged = true;
                                            break;
                                        }
                                    }
                                    if (!merged) {
                                        pool.stones.addElement(returned);
                                    }
                                    QualityPanel quality = equipPanel.qualityPanel;
                                    Unit removed = slot.getProp();
                                    // Subtracts the value of the stone's type; a stone cost of 79,
                                    // for example, removes 20 points.
                                    for (int j = 0; j < quality.stoneIds.length; j++) {
                                        if (removed.cost == quality.stoneIds[j]) {
                                            quality.points -= quality.stoneValues[j];
                                            break;
                                        }
                                    }
                                    // Each row's current becomes the point total clamped to
                                    // between 0 and that row's required value. With required 5, 15
                                    // and 30 and 12 points, the rows read 5, 12 and 12.
                                    for (int j = 0; j < quality.rows.length; j++) {
                                        QualityPanel.QualityRow row = quality.rows[j];
                                        if (quality.points > row.required) {
                                            row.current = row.required;
                                        } else if (quality.points <= 0) {
                                            row.current = 0;
                                        } else {
                                            row.current = quality.points;
                                        }
                                    }
                                    EnhancePanel panel = equipPanel;
                                    // Ranges are recomputed from the lowered quality before the
                                    // slot is emptied.
                                    panel.attributePanel.refreshStats(panel.qualityPanel.currentQuality());
                                    slot.clearItem();
                                } else {
                                    SoundEffects.play((byte) 4, 1);
                                    // Filling needs both selected equipment and at least one
                                    // pooled stone; otherwise a tip is shown.
                                    if (equipPanel.attributePanel.getEquipment() != null) {
                                        if (materialPool.stones.size() > 0) {
                                            ScreenManager.pushScreen(new StonePicker(slot));
                                        } else {
                                            TipManager.getInstance().showTip(null, "\u6ca1\u6709\u53ef\u4f9b\u5f3a\u5316\u88c5\u5907\u7684\u5f3a\u5316\u77f3");
                                        }
                                    } else {
                                        TipManager.getInstance().showTip(null, "\u8bf7\u5148\u9009\u62e9\u9700\u8981\u5f3a\u5316\u7684\u88c5\u5907");
                                    }
                                }
                            } else if (firstLocked != null) {
                                // Opens the popup only for the first locked slot; tapping a later
                                // locked slot shows a tip.
                                if (firstLocked == lockedSlots[i]) {
                                    ScreenManager.pushScreen(new UnlockPopup(firstLocked, price, currency));
                                } else {
                                    TipManager.getInstance().showTip(null, "\u8bf7\u5148\u89e3\u9501\u4e0a\u4e00\u7ea7");
                                }
                            }
                        }
                        // Cleared on every release, so a press that ends outside the slot leaves
                        // nothing pending.
                        lockedSlots[i].selectable.pressed = false;
                    }
                }
                // Cleared whether or not the base slot was the target.
                stoneSlot.selectable.pressed = false;
            }

            /**
             * Popup screen listing every pooled stone; choosing one fills the assist slot it was
             * opened for, then closes.
             */
            public class StonePicker extends Screen2 {

                public LockedSlot slot;
                public TransformedImageItem frame;
                public StoneGrid grid;

                public StonePicker(LockedSlot slot) {
                    this.slot = slot;
                    TiledBox frameBox = new TiledBox(StonePanel.this.loadImage("rect5.png", 5), StonePanel.this.posX, StonePanel.this.posY, 272, 251,
                            StonePanel.this.anchor);
                    frame = new TransformedImageItem(frameBox.image);
                    // The frame is placed from the target slot's middle, so the picker appears
                    // next to it.
                    frame.position(slot.getMiddleX(), slot.getMiddleY(), 20);
                    grid = new StoneGrid(frame.width3 - 32, frame.height3 - 32);
                    // Cells are built once from the pool as it stands when the picker opens.
                    for (int i = 0; i < materialPool.stones.size(); i++) {
                        PropSlot cell = new PropSlot();
                        cell.propView = new PropView((Unit) materialPool.stones.elementAt(i));
                        grid.addChild(cell);
                    }
                }

                @Override
                public void onPaint(BitmapGraphics g) {
                    frame.paint(g);
                    grid.position(frame.getMiddleX(), frame.getMiddleY(), 3);
                    grid.paint(g);
                }

                @Override
                public void onPointerPressed(int x, int y) {
                    // A press inside the grid selects; a press outside the frame closes the picker
                    // without filling the slot.
                    if (grid.contains(x, y)) {
                        grid.pointerPressed(x, y);
                    } else if (!frame.contains(x, y)) {
                        ScreenManager.removeScreen(this);
                    }
                }

                @Override
                public void onPointerReleased(int x, int y) {
                    grid.pointerReleased(x, y);
                }

                @Override
                public void onPointerDragged(int x, int y) {
                    grid.pointerDragged(x, y);
                }

                public class StoneGrid extends SelectableItemPanel {

                    public StoneGrid(int width, int height) {
                        super(width, height);
                        columnGap = 8;
                        rowGap = 12;
                    }

                    @Override
                    public void onItemSelected(PropShellConnect connect) {
                        // A null prop leaves the picker open and nothing changes.
                        Unit prop = connect.getProp();
                        if (prop != null) {
                            // setItem on the assist slot takes one unit out of the pool.
                            StonePicker.this.slot.setItem(prop);
                            QualityPanel quality = equipPanel.qualityPanel;
                            for (int i = 0; i < quality.stoneIds.length; i++) {
                                if (prop.cost == quality.stoneIds[i]) {
                                    // Adds the stone type's points: 5, 10, 20 or 50 for costs 77
                                    // to 80. Then each row is clamped as in the removal path.
                                    quality.points += quality.stoneValues[i];
                                    break;
                                }
                            }
                            for (int i = 0; i < quality.rows.length; i++) {
                                QualityPanel.QualityRow row = quality.rows[i];
                                if (quality.points > row.required) {
                                    row.current = row.required;
                                } else if (quality.points <= 0) {
                                    row.current = 0;
                                } else {
                                    row.current = quality.points;
                                }
                            }
                            EnhancePanel panel = equipPanel;
                            panel.attributePanel.refreshStats(panel.qualityPanel.currentQuality());
                            // Removed after the stats refresh, so the panel is up to date when the
                            // picker closes.
                            ScreenManager.removeScreen(StonePicker.this);
                        }
                    }
                }
            }
        }

        /**
         * Static help text in a scrolling list with its own scroll indicator, title and divider.
         */
        public class DescriptionPanel extends Widget {

            public TransformedImageItem background;
            public VerticalScrollPanel descList;
            public ProgressBar progress;
            public TransformedImageItem title;
            public TransformedImageItem divider;

            public DescriptionPanel() {
                setBounds(posX, posY, 288, 224, anchor);
                // The background is 8 pixels larger than the panel bounds in both directions, and
                // the list is 32 pixels shorter than the panel to leave room for the title.
                background = new TransformedImageItem(new TiledBox(loadImage("strip3.png", 5), width3 + 8, height3 + 8).image);
                VerticalScrollPanel list = descList = new VerticalScrollPanel(width3 - 8, height3 - 32);
                RichText descText = new RichText(UiHelper.font18Plain,
                        "\u3000\u3000\u5f3a\u5316\u88c5\u5907\u53ef\u4ee5\u63d0\u5347\u88c5\u5907\u7684\u57fa\u7840\u5c5e\u6027\uff0c\u4f7f\u7528\u5f3a\u5316\u540e\u7684\u88c5\u5907\u80fd\u5927\u5e45\u63d0\u5347\u4eba\u7269\u7684\u5b9e\u529b\u3002$\u3000\u30001~9\u7ea7\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+1$\u3000\u300010~19\u7ea7\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+2$\u3000\u300020~29\u7ea7\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+3$\u3000\u300030~39\u7ea7\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+4$\u3000\u300040~49\u7ea7\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+5$\u3000\u300050~59\u7ea7\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+6$\u3000\u300060~69\u7ea7\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+7$\u3000\u300070~79\u7ea7\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+8$\u3000\u300080~89\u7ea7\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+9$\u3000\u300090\u7ea7\u4ee5\u4e0a\u88c5\u5907\u6700\u9ad8\u5f3a\u5316+10$\u3000\u3000\u5f3a\u5316\u88c5\u5907\u9700\u8981\u7279\u5b9a\u7684\u00a4ffff00\u5f3a\u5316\u77f3\u00a4ffffff\uff0c\u5f3a\u5316\u77f3\u5206\u4e3a\u521d\u7ea7\u5f3a\u5316\u77f3\u3001\u4e2d\u7ea7\u5f3a\u5316\u77f3\u3001\u9ad8\u7ea7\u5f3a\u5316\u77f3\u548c\u7279\u7ea7\u5f3a\u5316\u77f3\u3002$\u3000\u3000\u5f3a\u5316\u88c5\u5907\u65f6\uff0c\u9700\u8981\u4e00\u4e2a\u6307\u5b9a\u7684\u5f3a\u5316\u77f3\u4f5c\u4e3a\u57fa\u7840\u6750\u6599\uff0c\u5176\u4ed6\u4f5c\u4e3a\u8f85\u52a9\u6750\u6599\uff0c\u8f85\u52a9\u6750\u6599\u53ef\u4ee5\u662f\u5404\u79cd\u7b49\u7ea7\u7684\u00a4ffff00\u5f3a\u5316\u77f3\u00a4ffffff\u3002\u8f85\u52a9\u6750\u6599\u53ef\u63d0\u5347\u5f3a\u5316\u88c5\u5907\u7684\u5f3a\u5316\u54c1\u8d28\uff0c\u5f3a\u5316\u54c1\u8d28\u5206\u4e3a\u00a4FAFFF0\u666e\u901a\u00a4ffffff\u3001\u00a466FF66\u4f18\u79c0\u00a4ffffff\u3001\u00a41E90FF\u7cbe\u826f\u00a4ffffff\u3001\u00a4A020F0\u53f2\u8bd7\u00a4ffffff\u548c\u00a4FF6103\u4f20\u8bf4\u00a4ffffff\u3002$ $\u3000\u3000\u5f3a\u5316\u54c1\u8d28\u5f71\u54cd\u5f3a\u5316\u540e\u7684\u88c5\u5907\u5c5e\u6027\uff0c\u63d0\u5347\u7684\u5c5e\u6027\u70b9\u81f3\u5c11\u4e3a1\u3002$\u00a4C0C0C0\u65e0\u54c1\u8d28\u00a4ffffff\uff1a\u5c5e\u6027\u63d0\u5347\u4e3a\u88c5\u5907\u00a4ff9912\u57fa\u7840\u5c5e\u6027\u00a4ffffff\u7684\u00a400ff000%~6%\u00a4ffffff$\u00a4FAFFF0\u666e\u901a\u54c1\u8d28\u00a4ffffff\uff1a\u5c5e\u6027\u63d0\u5347\u4e3a\u88c5\u5907\u00a4ff9912\u57fa\u7840\u5c5e\u6027\u00a4ffffff\u7684\u00a400ff001%~6%\u00a4ffffff$\u00a466FF66\u4f18\u79c0\u54c1\u8d28\u00a4ffffff\uff1a\u5c5e\u6027\u63d0\u5347\u4e3a\u88c5\u5907\u00a4ff9912\u57fa\u7840\u5c5e\u6027\u00a4ffffff\u7684\u00a400ff002%~6%\u00a4ffffff$\u00a41E90FF\u7cbe\u826f\u54c1\u8d28\u00a4ffffff\uff1a\u5c5e\u6027\u63d0\u5347\u4e3a\u88c5\u5907\u00a4ff9912\u57fa\u7840\u5c5e\u6027\u00a4ffffff\u7684\u00a400ff003%~6%\u00a4ffffff$\u00a4A020F0\u53f2\u8bd7\u54c1\u8d28\u00a4ffffff\uff1a\u5c5e\u6027\u63d0\u5347\u4e3a\u88c5\u5907\u00a4ff9912\u57fa\u7840\u5c5e\u6027\u00a4ffffff\u7684\u00a400ff004%~6%\u00a4ffffff$\u00a4FF6103\u4f20\u8bf4\u54c1\u8d28\u00a4ffffff\uff1a\u5c5e\u6027\u63d0\u5347\u4e3a\u88c5\u5907\u00a4ff9912\u57fa\u7840\u5c5e\u6027\u00a4ffffff\u7684\u00a400ff005%~6%\u00a4ffffff$ $\u3000\u3000\u63d0\u5347\u5f3a\u5316\u54c1\u8d28\u9700\u8981\u8fbe\u5230\u6bcf\u79cd\u5f3a\u5316\u54c1\u8d28\u7684\u70b9\u6570\u4e0a\u9650\uff0c\u6bcf\u79cd\u00a4ffff00\u5f3a\u5316\u77f3\u00a4ffffff\u6240\u63d0\u4f9b\u7684\u54c1\u8d28\u63d0\u5347\u70b9\u6570\u90fd\u4e0d\u540c\u3002$\u521d\u9636\u5f3a\u5316\u77f3\uff1a\u63d0\u5347\u5f3a\u5316\u54c1\u8d28\u00a4ffff005\u00a4ffffff\u70b9$\u4e2d\u9636\u5f3a\u5316\u77f3\uff1a\u63d0\u5347\u5f3a\u5316\u54c1\u8d28\u00a4ffff0010\u00a4ffffff\u70b9$\u9ad8\u9636\u5f3a\u5316\u77f3\uff1a\u63d0\u5347\u5f3a\u5316\u54c1\u8d28\u00a4ffff0020\u00a4ffffff\u70b9$\u7279\u7ea7\u5f3a\u5316\u77f3\uff1a\u63d0\u5347\u5f3a\u5316\u54c1\u8d28\u00a4ffff0050\u00a4ffffff\u70b9",
                        list.width3, 4);
                descText.baseColor = 0xffffff;
                descList.addChild(descText);
                // The indicator spans six sevenths of the list height.
                progress = new ProgressBar(descList.height3 * 6 / 7);
                title = new TransformedImageItem(loadImage("word_title_stoneglance.png", 7));
                divider = new TransformedImageItem(loadImage("line13.png", 5));
            }

            @Override
            public void paint(BitmapGraphics g) {
                background.position(getMiddleX(), getMiddleY(), 3);
                background.paint(g);
                title.position(getLeft(), getTop(), 20);
                title.paint(g);
                divider.position(getMiddleX(), title.getBottom() + 2, 17);
                divider.paint(g);
                descList.position(getLeft(), getBottom() - 4, 36);
                descList.paint(g);
                // Drawn only when the list has content, since layout reads the first child.
                if (!descList.isEmpty()) {
                    progress.position(descList.getRight() + 6, descList.getMiddleY(), 6);
                    progress.layout(descList.getTop(), descList.getFirstChild().getTop(), descList.contentHeight, descList.height3, descList.getScrollOffset());
                    progress.paint(g);
                }
            }

            @Override
            public void pointerDragged(int x, int y) {
                descList.pointerDragged(x, y);
                if (descList.dragging) {
                    progress.start();
                }
            }

            @Override
            public void pointerPressed(int x, int y) {
                if (descList.contains(x, y)) {
                    descList.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                descList.pointerReleased(x, y);
            }
        }

        /**
         * Tracks the quality points added by assist stones and shows, for each of the five quality
         * tiers, how many of its required points are reached.
         */
        public class QualityPanel extends Widget {

            /**
             * Sum of the stone values currently in the assist slots; reset to 0 by each info
             * reply, and only changed by the fill and empty paths in StonePanel.
             */
            public int points;
            /**
             * Parallel arrays: the stone with cost stoneIds[i] adds stoneValues[i] points. A cost
             * not listed adds nothing.
             */
            public final int[] stoneIds = {77, 78, 79, 80};
            public final int[] stoneValues = {5, 10, 20, 50};
            public final int[] qualityColors = {0xfafff0, 0x66ff66, 0x1e90ff, 0xa020f0, 0xff6103};
            public final String[] qualityNames = {"\u666e\u901a", "\u4f18\u79c0", "\u7cbe\u826f", "\u53f2\u8bd7", "\u4f20\u8bf4"};
            public TransformedImageItem title = new TransformedImageItem(loadImage("word_title_qualityglance.png", 7));
            public TransformedImageItem divider = new TransformedImageItem(loadImage("line7.png", 5));
            /**
             * One row per quality name, five in all; the info reply fills their required values.
             */
            public QualityRow[] rows = new QualityRow[qualityNames.length];
            public RichText pointsText;

            public QualityPanel() {
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = new QualityRow(TextUtil.appendStrings(TextUtil.newBuilderFrom("\u3010"), qualityNames[i], "\u3011\u54c1\u8d28"), qualityColors[i]);
                }
                pointsText = new RichText(UiHelper.font20Plain, "0");
                pointsText.baseColor = 0xffffff;
                setBounds(posX, posY, divider.width3, 168, anchor);
            }

            // Highest quality (1-based) whose required points are fully reached, 0 if none
            public int currentQuality() {
                // Scans from the highest tier down and returns its 1-based index. With required 5,
                // 15 and 30 and 20 points, the rows hold 5, 15 and 20, so the result is 2.
                for (int i = rows.length - 1; i >= 0; i--) {
                    QualityRow row = rows[i];
                    // Rows with required 0 are unused, so they never count as reached even though
                    // current equals required.
                    if (row.required != 0 && row.current == row.required) {
                        return i + 1;
                    }
                }
                return 0;
            }

            @Override
            public void paint(BitmapGraphics g) {
                title.position(getLeft() + 32, getBottom(), 36);
                title.paint(g);
                int middleX = getMiddleX();
                TextUtil.placeAtTop(title, -4, divider, middleX, 33);
                divider.paint(g);
                for (int i = 0; i < rows.length; i++) {
                    // Row 0 sits just above the divider, and each later row is 28 pixels higher.
                    rows[i].position(getMiddleX(), divider.getTop() - 4 - i * 28, 33);
                    rows[i].paint(g);
                }
                // The text is updated on every paint, so any change to points shows on the next
                // frame.
                pointsText.setText(String.valueOf(points));
                pointsText.position(rows[0].getRight(), title.getMiddleY(), 10);
                pointsText.paint(g);
            }

            /**
             * One quality tier's progress line; name colour and value text are derived from
             * current and required at paint time.
             */
            public class QualityRow extends Widget {

                public int current;
                public int required;
                public int color;
                public RichText nameText;
                public RichText valueText;

                public QualityRow(String name, int color) {
                    this.color = color;
                    nameText = new RichText(UiHelper.font20Plain, name);
                    // Built before required is assigned, so the initial text is always 0/0 until
                    // the first paint replaces it.
                    valueText = new RichText(UiHelper.font20Plain, TextUtil.newBuilderFrom("0/").append(required).toString());
                    valueText.baseColor = 0xffffff;
                    setBounds(posX, posY, 224, 24, anchor);
                }

                @Override
                public void paint(BitmapGraphics g) {
                    // The tier colour appears only once required points are fully reached;
                    // otherwise the name is grey.
                    if (required > 0 && current >= required) {
                        nameText.baseColor = color;
                    } else {
                        nameText.baseColor = 0xc0c0c0;
                    }
                    // Unused tiers, with required 0, show -/- in place of a count.
                    if (required <= 0) {
                        valueText.setText("-/-");
                    } else {
                        valueText.setText(current + "/" + required);
                    }
                    valueText.position(getRight(), getMiddleY(), 10);
                    valueText.paint(g);
                    nameText.position(getLeft(), getMiddleY(), 6);
                    nameText.paint(g);
                }
            }
        }

        /**
         * One attribute line: icon, label, current value, then an arrow and after-enhancement
         * range when a range is set.
         */
        public class StatRow extends SelectableItem {

            public ArrowAnimation arrow;
            public SymbolDisplay rangeText;
            public TransformedImageItem icon;
            public TransformedImageItem label;
            public SymbolDisplay valueText;

            public StatRow(GameImage iconImage, GameImage labelImage) {
                setBounds(posX, posY, 280, 24, anchor);
                icon = new TransformedImageItem(iconImage, 0, 0, 20);
                label = new TransformedImageItem(labelImage, 0, 0, 20);
                valueText = new SymbolDisplay("0", 0, 0, 20);
            }

            /**
             * Equal ends show one number; otherwise the range reads min ~ max. A new arrow is
             * created on each call.
             */
            public void setRange(int min, int max) {
                if (min == max) {
                    rangeText = new SymbolDisplay(String.valueOf(min));
                } else {
                    rangeText = new SymbolDisplay(TextUtil.concatWithInts(min, " ~ ", max));
                }
                arrow = new ArrowAnimation();
            }

            /**
             * Shows the base value and hides the arrow and range until setRange is called again.
             */
            public void setValue(int value) {
                valueText.setText(String.valueOf(value));
                arrow = null;
                rangeText = null;
            }

            @Override
            public void paint(BitmapGraphics g) {
                icon.position(getLeft(), getMiddleY(), 6);
                icon.paint(g);
                label.position(icon.getLeft() + 32, icon.getMiddleY(), 6);
                label.paint(g);
                valueText.position(icon.getLeft() + 128, icon.getMiddleY(), 10);
                valueText.paint(g);
                // Arrow and range are positioned after the value, at 32 and 64 pixels past its
                // right edge.
                if (arrow != null) {
                    arrow.position(valueText.getRight() + 32, valueText.getMiddleY(), 3);
                    arrow.paint(g);
                }
                if (rangeText != null) {
                    rangeText.position(valueText.getRight() + 64, valueText.getMiddleY(), 6);
                    rangeText.paint(g);
                }
            }
        }

        /**
         * Header beside the item slot showing the equipment name and its current and next level.
         */
        public class LevelPanel extends Widget {

            public RichText nameText;
            public TextDisplay levelNumber;
            public TextDisplay nextLevel;
            public TransformedImageItem nameTitle;
            public TransformedImageItem levelTitle;
            public ArrowAnimation arrow;

            public LevelPanel() {
                setBounds(posX, posY, width3, 64, anchor);
                nameTitle = new TransformedImageItem(loadImage("word_title_appellation.png", 7));
                levelTitle = new TransformedImageItem(loadImage("word_title_enhancedlevel.png", 7));
                arrow = new ArrowAnimation();
            }

            @Override
            public void paint(BitmapGraphics g) {
                levelTitle.position(getLeft(), getBottom() - 4, 36);
                levelTitle.paint(g);
                // Level number, arrow and next level appear only after setEquipment has set
                // levelNumber.
                if (levelNumber != null) {
                    levelNumber.position(levelTitle.getRight() + 8, levelTitle.getMiddleY(), 6);
                    levelNumber.paint(g);
                    if (arrow != null) {
                        arrow.position(levelNumber.getRight() + 34, levelNumber.getMiddleY(), 3);
                        arrow.paint(g);
                    }
                    if (nextLevel != null) {
                        nextLevel.position(levelNumber.getRight() + 88, levelNumber.getMiddleY(), 10);
                        nextLevel.paint(g);
                    }
                }
                int left = getLeft();
                TextUtil.placeAtTop(levelTitle, -12, nameTitle, left, 36);
                nameTitle.paint(g);
                if (nameText != null) {
                    nameText.position(nameTitle.getRight() + 8, nameTitle.getMiddleY(), 6);
                    nameText.paint(g);
                }
            }
        }

        /**
         * The enhance button plus a label and a status hint that updateHint sets from each info
         * reply.
         */
        public class ConfirmPanel extends Widget {

            public RichText hintText;
            public EnhanceButton enhanceButton;
            public MoneyLabel levelSpinner;

            public ConfirmPanel() {
                setBounds(posX, posY, 288, 72, anchor);
                enhanceButton = new EnhanceButton();
                levelSpinner = new MoneyLabel(0);
                hintText = new RichText(UiHelper.font20Plain, "");
                hintText.baseColor = 0x00ff00;
            }

            /**
             * The label shows the value passed in, which from the info reply is its first int. The
             * hint is green when the base stone is available and the equipment flag is below 10,
             * orange when the stone is available but the flag is 10 or more or no equipment is
             * set, and red when the stone is missing.
             */
            public void updateHint(int targetLevel, boolean stoneMet) {
                levelSpinner.setValue(targetLevel);
                if (stoneMet) {
                    UnitData equip = equipPanel.attributePanel.getEquipment();
                    if (equip != null && equip.flag < 10) {
                        hintText.setText("\u53ef\u4ee5\u5f3a\u5316\uff01\uff01");
                        hintText.baseColor = 0x00ff00;
                    } else {
                        hintText.setText("\u5df2\u8fbe\u4e0a\u9650\uff01\uff01");
                        hintText.baseColor = 0xff6100;
                    }
                } else {
                    hintText.setText("\u6750\u6599\u4e0d\u8db3\uff01\uff01");
                    hintText.baseColor = 0xff0000;
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                enhanceButton.position(getMiddleX() - 16, getBottom(), 40);
                enhanceButton.paint(g);
                levelSpinner.position(getMiddleX() + 16, enhanceButton.getMiddleY() - 4, 36);
                levelSpinner.paint(g);
                hintText.position(levelSpinner.getLeft(), enhanceButton.getMiddleY() + 4, 20);
                hintText.paint(g);
            }

            @Override
            public void pointerPressed(int x, int y) {
                if (enhanceButton.contains(x, y)) {
                    enhanceButton.pressed = true;
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                // The button acts only when both press and release fall on it.
                if (enhanceButton.pressed && enhanceButton.contains(x, y)) {
                    enhanceButton.action();
                }
                enhanceButton.pressed = false;
            }

            // Reply to sub-command 3: result of an enhancement
            public class EnhanceReply implements NetReply {

                @Override
                public void readData(ByteArrayInputStream inStream) {
                    // The handler is removed first, so any handler registered while this reply
                    // runs is not removed by it.
                    GameMain.engineBridge.handlers.remove("124");

                    try {
                        PrefixedDataInput buffer = new PrefixedDataInput(inStream);
                        // Only sub-command 3 answers are handled; any other leading byte is
                        // ignored apart from closing the stream and the loading indicator.
                        if (buffer.readByte() == 3) {
                            int opid = buffer.readByte();
                            switch (opid) {
                                case 0:
                                    SoundEffects.play((byte) 6, 1);
                                    // Success starts a new load cycle: with finished false and
                                    // reloadPending true, paint waits for the rebuilt pool and
                                    // lock and then reselects the enhanced equipment.
                                    finished = false;
                                    reloadPending = true;
                                    materialPool = new MaterialPool();
                                    lockState = new EnhanceLock();
                                    TipManager.getInstance().showTip(null, "\u5f3a\u5316\u6210\u529f\uff01\uff01");
                                    break;
                                case 1:
                                    TipManager.getInstance().showTip(null, "\u88c5\u5907\u4e0d\u5b58\u5728");
                                    break;
                                case 2:
                                    TipManager.getInstance().showTip(null, "\u8be5\u88c5\u5907\u5df2\u8fbe\u5f3a\u5316\u4e0a\u9650");
                                    break;
                                case 3:
                                    TipManager.getInstance().showTip(null, "\u7269\u54c1\u4e0d\u5b58\u5728");
                                    break;
                                case 4:
                                    TipManager.getInstance().showTip(null, "\u5f3a\u5316\u6750\u6599\u6570\u91cf\u9519\u8bef");
                                    break;
                                case 5:
                                    TipManager.getInstance().showTip(null, "\u5f3a\u5316\u6750\u6599\u4e0d\u8db3");
                                    break;
                                case 6:
                                    // Result 6 opens the insufficient-funds screen instead of a
                                    // tip.
                                    ScreenManager.pushScreen(new InsufficientFundsScreen(-1));
                                    break;
                                default:
                                    TipManager.getInstance().showTip(null, "\u5f3a\u5316\u53d1\u751f\u672a\u77e5\u9519\u8bef");
                                    break;
                            }
                        }
                        buffer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every outcome, including exceptions, so the loading indicator
                    // opened by the request is always closed.
                    UiHelper.closeLoading();
                }

                @Override
                public String getKey() {
                    return String.valueOf(124);
                }
            }

            /**
             * The enhance button, drawn with an extra animated effect; a tap sends the enhancement
             * request with the stones currently placed.
             */
            public class EnhanceButton extends IconButton {

                public ScienceEffect icon;

                public EnhanceButton() {
                    icon = new ScienceEffect();
                }

                @Override
                public void paint(BitmapGraphics g) {
                    icon.position(getMiddleX() - 32, getMiddleY(), 3);
                    icon.paint(g);
                    super.paint(g);
                }

                @Override
                public void action() {
                    // The click sound plays before the checks, so it is heard even when no
                    // equipment is selected.
                    SoundEffects.play((byte) 4, 1);
                    Vector assists = new Vector();
                    // Collects the props of the base slot and every assist slot in slots order,
                    // skipping empty ones.
                    for (int i = 0; i < equipPanel.stonePanel.slots.size(); i++) {
                        Unit stone = ((ItemSlot) equipPanel.stonePanel.slots.elementAt(i)).getProp();
                        if (stone == null) {
                            continue;
                        }
                        assists.addElement(stone);
                    }
                    Unit prop = equipPanel.attributePanel.getEquipment();
                    // Without equipment no loading indicator is opened and no request is sent.
                    if (prop == null) {
                        TipManager.getInstance().showTip(null, "\u8bf7\u5148\u786e\u5b9a\u9700\u5f3a\u5316\u7684\u88c5\u5907\uff01");
                        return;
                    }
                    UiHelper.showLoading();
                    try {
                        NetReply reply = new EnhanceReply();
                        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream aoStream = new ByteArrayOutputStream();
                        DataOutputStream outStream = new PrefixedDataOutput(aoStream);
                        // Payload: sub-command 3, the equipment levelValue, the stone count as a
                        // byte, then each stone's levelValue and its count, which is 1 for stones
                        // placed through the slots.
                        outStream.writeByte(3);
                        outStream.writeInt(prop.levelValue);
                        outStream.writeByte(assists.size());
                        for (int i = 0; i < assists.size(); i++) {
                            Unit stone = (Unit) assists.elementAt(i);
                            outStream.writeInt(stone.levelValue);
                            outStream.writeByte(stone.xpValue);
                        }
                        byte[] msgBytes = aoStream.toByteArray();
                        aoStream.close();
                        outStream.close();
                        GameMain.engineBridge.sendPacket((byte) 124, msgBytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public GameImage createIcon() {
                    return loadImage("function_icon_strengthen.png", 5);
                }
            }
        }

        /**
         * Child panels are built in a fixed order, and each sizes itself from images and constants
         * rather than from the others.
         */
        public EnhancePanel() {
            setBounds(posX, posY, 904, 320, anchor);
            attributePanel = new AttributePanel();
            qualityPanel = new QualityPanel();
            stonePanel = new StonePanel();
            descPanel = new DescriptionPanel();
            confirmPanel = new ConfirmPanel();
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Attributes sit at the left, quality and stones in the middle column, and confirm and
            // description stacked at the right edge.
            attributePanel.position(getLeft(), getMiddleY(), 6);
            attributePanel.paint(g);
            qualityPanel.position(attributePanel.getRight() + 16, getBottom(), 36);
            qualityPanel.paint(g);
            stonePanel.position(qualityPanel.getMiddleX(), getTop(), 17);
            stonePanel.paint(g);
            confirmPanel.position(getRight(), getTop(), 24);
            confirmPanel.paint(g);
            descPanel.position(getRight(), getBottom(), 40);
            descPanel.paint(g);
        }

        @Override
        public void pointerDragged(int x, int y) {
            // Drag and release go to every child, so a child whose press started elsewhere still
            // clears its state.
            attributePanel.pointerDragged(x, y);
            qualityPanel.pointerDragged(x, y);
            stonePanel.pointerDragged(x, y);
            confirmPanel.pointerDragged(x, y);
            descPanel.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Only the first child containing the point gets the press; the description panel's
            // press goes straight to its list.
            if (attributePanel.contains(x, y)) {
                attributePanel.pointerPressed(x, y);
            } else if (qualityPanel.contains(x, y)) {
                qualityPanel.pointerPressed(x, y);
            } else if (stonePanel.contains(x, y)) {
                stonePanel.pointerPressed(x, y);
            } else if (confirmPanel.contains(x, y)) {
                confirmPanel.pointerPressed(x, y);
            } else if (descPanel.contains(x, y)) {
                if (descPanel.descList.contains(x, y)) {
                    descPanel.descList.pointerPressed(x, y);
                }
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            attributePanel.pointerReleased(x, y);
            qualityPanel.pointerReleased(x, y);
            stonePanel.pointerReleased(x, y);
            confirmPanel.pointerReleased(x, y);
            descPanel.descList.pointerReleased(x, y);
        }

        /**
         * Gives inner and anonymous classes the screen instance, which is needed to create
         * EnhanceResultReply, an inner class of the screen.
         */
        final EnhanceScreen2 outer() {
            return EnhanceScreen2.this;
        }
    }

    /**
     * Draws the title and panels, then acts as the loading step. Until the pool and lock replies
     * have both arrived it returns early. The first pass after that sends the info request for the
     * starting equipment; after a successful enhancement it instead finds the refreshed copy in
     * the rebuilt pool and requests its data.
     */
    @Override
    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);
        equipPanel.position(getMiddleX(), getTop() + 116, 17);
        equipPanel.paint(g);
        // Once finished is set, later frames only draw.
        if (finished) {
            return;
        }
        if (materialPool == null || !materialPool.loaded) {
            return;
        }
        if (lockState == null || !lockState.ready) {
            return;
        }
        // Skipped after a successful enhancement, because the equipment to show comes from the
        // rebuilt pool below.
        if (equipment != null && !reloadPending) {
            equipPanel.attributePanel.setEquipment(equipment);
            try {
                UiHelper.showLoading();
                NetReply reply = new EnhanceResultReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                ByteArrayOutputStream aoStream = new ByteArrayOutputStream();
                DataOutputStream outStream = new PrefixedDataOutput(aoStream);
                outStream.writeByte(1);
                outStream.writeInt(equipment.levelValue);
                try {
                    byte[] msgBytes = aoStream.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) 124, msgBytes);
                    aoStream.close();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set before the reload branch, so this block runs once per load cycle even if no matching
        // equipment is found.
        finished = true;
        if (!reloadPending) {
            return;
        }
        reloadPending = false;

        // After a successful enhancement, reselect the refreshed copy of the equipment
        UnitData selectedEquip = null;
        // The pool was rebuilt, so equipment is matched by levelValue against the currently shown
        // item rather than by object identity.
        for (int i = 0; i < equipPanel.outer().materialPool.items.size(); i++) {
            UnitData equip = (UnitData) equipPanel.outer().materialPool.items.elementAt(i);
            if (equip.levelValue != equipPanel.attributePanel.getEquipment().levelValue) {
                continue;
            }
            selectedEquip = equip;
            break;
        }
        if (selectedEquip == null) {
            return;
        }
        // Shows the refreshed values, then sends the same sub-command 1 request as a fresh
        // selection.
        equipPanel.attributePanel.setEquipment(selectedEquip);
        try {
            UiHelper.showLoading();
            NetReply reply = equipPanel.outer().new EnhanceResultReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);
            ByteArrayOutputStream aoStream = new ByteArrayOutputStream();
            DataOutputStream outStream = new PrefixedDataOutput(aoStream);
            outStream.writeByte(1);
            outStream.writeInt(selectedEquip.levelValue);
            byte[] msgBytes = aoStream.toByteArray();
            aoStream.close();
            outStream.close();
            GameMain.engineBridge.sendPacket((byte) 124, msgBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        equipPanel.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Presses outside the panel are ignored, while drags and releases are always forwarded.
        if (equipPanel.contains(x, y)) {
            equipPanel.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        equipPanel.pointerReleased(x, y);
    }

    /**
     * An assist slot that starts locked with a lock image; unlocking clears locked and the
     * placeholder.
     */
    public class LockedSlot extends ItemSlot {

        public boolean locked = true;

        public LockedSlot() {
            super(ImageCache.acquireImage("word_title_aid.png", 7));
            placeholder = new TransformedImageItem(loadImage("lock.png", 5));
        }

        @Override
        public void setItem(Unit prop) {
            // Filling takes one unit from the pool and holds a new Unit built from prop with a
            // count of 1, so each slot represents one stone.
            materialPool.consumeStone(prop);
            Unit stone = new Unit(prop);
            stone.xpValue = 1;
            PropView holder = new PropView(stone);
            this.holder = holder;
            this.selectable.propView = holder;
        }
    }

    /**
     * The base stone slot, filled by the info reply when the pool holds the required stone type;
     * it shows a grey placeholder image while empty.
     */
    public class MaterialSlot extends ItemSlot {

        public MaterialSlot() {
            super(ImageCache.acquireImage("make_word_material.png", 7));
            setupIcon();
        }

        @Override
        public void setItem(Unit prop) {
            materialPool.consumeStone(prop);
            Unit stone = new Unit(prop);
            stone.xpValue = 1;
            PropView holder = new PropView(stone);
            this.holder = holder;
            this.selectable.propView = holder;
        }

        /**
         * Resets the grey placeholder, which is drawn only while the slot holds no item.
         */
        public void setupIcon() {
            this.placeholder = new TransformedImageItem(GameImage.grayscale(loadImage("429.png", 2)), 0, 0, 20);
        }
    }

    /**
     * Base slot: a PropSlot that holds the item and pressed state, a title image above it, and an
     * optional placeholder shown while empty.
     */
    public class ItemSlot extends SelectableItem {

        public PropView holder;
        public Widget placeholder;
        public PropSlot selectable = new PropSlot();
        public TransformedImageItem titleIcon;

        public ItemSlot(GameImage title) {
            titleIcon = new TransformedImageItem(title, 0, 0, 20);
            Widget slot = selectable;
            setBounds(posX, posY, slot.width3, slot.height3, anchor);
        }

        /**
         * Shows prop without touching the pool; the stone slot subclasses override this to take a
         * unit from the pool.
         */
        public void setItem(Unit prop) {
            PropView view = holder = new PropView(prop);
            selectable.propView = view;
        }

        /**
         * Clears the view only; callers return any stone to the pool first.
         */
        public void clearItem() {
            holder = null;
            selectable.propView = null;
        }

        public Unit getProp() {
            return selectable.getProp();
        }

        @Override
        public boolean ispush() {
            return selectable.pressed;
        }

        @Override
        public void paint(BitmapGraphics g) {
            selectable.position(getMiddleX(), getMiddleY(), 3);
            selectable.paint(g);
            if (titleIcon != null) {
                // A pressed slot draws its title and placeholder one pixel down and right.
                if (selectable.pressed) {
                    titleIcon.position(selectable.getMiddleX() + 1, selectable.getTop() + 1, 3);
                } else {
                    titleIcon.position(selectable.getMiddleX(), selectable.getTop(), 3);
                }
                titleIcon.paint(g);
            }
            if (holder == null && placeholder != null) {
                if (selectable.pressed) {
                    placeholder.position(selectable.getMiddleX() + 1, selectable.getMiddleY() + 1, 3);
                } else {
                    placeholder.position(selectable.getMiddleX(), selectable.getMiddleY(), 3);
                }
                placeholder.paint(g);
            }
        }

        @Override
        public void push(boolean pressed) {
            selectable.pressed = pressed;
        }
    }

    /**
     * Requests the assist-slot state in its constructor; ready turns true once the reply has been
     * processed, whatever it contained.
     */
    public class EnhanceLock {

        public boolean ready;
        public boolean unlocked;

        /**
         * The handler is registered before sub-command 0 is sent; the byte 0 is the whole payload.
         */
        public EnhanceLock() {
            try {
                NetReply reply = new LockReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendByteValue((byte) 124, (byte) 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reply to sub-command 0: state of the assist slots
        public class LockReply implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(124);
            }

            @Override
            public void readData(ByteArrayInputStream inStream) {
                // Removed on arrival, so the handler answers one response only.
                GameMain.engineBridge.handlers.remove("" + 124);

                try {
                    PrefixedDataInput buffer = new PrefixedDataInput(inStream);
                    if (buffer.readByte() == 0) {
                        // Reply layout: unlocked count, total slots and currency as bytes, then
                        // the unlock price as an int.
                        byte unlockedCount = buffer.readByte();
                        byte totalSlots = buffer.readByte();
                        byte currency = buffer.readByte();
                        int unlockPrice = buffer.readInt();
                        // After an unlock only currency and price are refreshed, so the existing
                        // slots and any stones in them survive; otherwise setup rebuilds the
                        // slots.
                        if (unlocked) {
                            EnhancePanel.StonePanel stonePanel = equipPanel.stonePanel;
                            stonePanel.currency = currency;
                            stonePanel.price = unlockPrice;
                        } else {
                            equipPanel.stonePanel.setup(unlockedCount, totalSlots, currency, unlockPrice);
                        }
                    }
                    buffer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even when the sub-command differs or reading fails, so paint does not wait
                // forever.
                ready = true;
            }
        }
    }

    /**
     * Confirmation popup for unlocking the next assist slot, centred on the screen; confirming
     * sends sub-command 2.
     */
    public class UnlockPopup extends PanelScreen {

        public int currency;
        public int price;
        public LockedSlot slot;

        public UnlockPopup(LockedSlot aShowBtnTInfo, int price, int currency) {
            slot = aShowBtnTInfo;
            this.price = price;
            this.currency = currency;
            // The popup is laid out at the centre of the canvas using halved width and height.
            super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            // The popup closes before the request goes out, so a failure leaves only a tip and no
            // open popup.
            ScreenManager.removeScreen(this);
            try {
                UiHelper.showLoading();
                NetReply reply = new UnlockReply();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendByteValue((byte) 124, (byte) 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getMessage() {
            StringBuffer contentString = new StringBuffer();
            contentString.append("\u8bf4\u660e\uff1a\u89e3\u9501\u5f3a\u5316\u8f85\u52a9\u69fd");
            contentString.append('$');
            contentString.append("\u4ef7\u683c\uff1a");
            // Currency 0 and 1 each add a prefix and a unit after the price; any other value
            // leaves the price line empty.
            switch (currency) {
                case 0:
                    contentString.append("\u00a4FFD700");
                    TextUtil.appendToBuffer(new StringBuilder(), price, "\u91d1\u5e01", contentString);
                    break;
                case 1:
                    contentString.append("\u00a46666cc");
                    TextUtil.appendToBuffer(new StringBuilder(), price, "\u5b9d\u77f3", contentString);
                    break;
            }
            return contentString.toString();
        }

        // Reply to sub-command 2: result of unlocking an assist slot
        public class UnlockReply implements NetReply {

            @Override
            public void readData(ByteArrayInputStream inStream) {
                // Removing first lets the LockReply registered below stay in place under the same
                // key.
                GameMain.engineBridge.handlers.remove("" + 124);

                try {
                    PrefixedDataInput buffer = new PrefixedDataInput(inStream);
                    if (buffer.readByte() == 2) {
                        int opid = buffer.readByte();
                        switch (opid) {
                            case 0:
                                // Marks the lock as unlocked so the follow-up assist-slot reply
                                // only updates currency and price instead of rebuilding the slots.
                                EnhanceLock lock = lockState;
                                lock.unlocked = true;
                                try {
                                    NetReply reply = lock.new LockReply();
                                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                                    GameMain.engineBridge.sendByteValue((byte) 124, (byte) 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The slot is opened locally at once, without waiting for the
                                // follow-up reply.
                                slot.locked = false;
                                slot.placeholder = null;
                                ResourceHelper.resetState();
                                TipManager.getInstance().showTip(null, "\u89e3\u9501\u6210\u529f\uff01");
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "\u5df2\u8fbe\u4e0a\u9650");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null, "\u60a8\u7684\u94b1\u4e0d\u591f\u54e6");
                                break;
                            default:
                                TipManager.getInstance().showTip(null, "\u89e3\u9501\u5931\u8d25\uff01");
                        }
                    }
                    buffer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UiHelper.closeLoading();
            }

            @Override
            public String getKey() {
                return String.valueOf(124);
            }
        }
    }

    // Reply to sub-command 1: enhancement info of the selected equipment
    public class EnhanceResultReply implements NetReply {

        @Override
        public String getKey() {
            return String.valueOf(124);
        }

        @Override
        public void readData(ByteArrayInputStream inStream) {
            // Removed before reading, so handlers registered afterwards under the same key are
            // kept.
            GameMain.engineBridge.handlers.remove(String.valueOf(124));
            try {
                PrefixedDataInput buffer = new PrefixedDataInput(inStream);
                byte type = buffer.readByte();
                if (type == 1) {
                    byte result = buffer.readByte();
                    Unit stone = null;
                    if (result == 0) {
                        // On success the reply holds an int, the base stone level byte, a count of
                        // tier requirements as shorts, then six attribute shorts.
                        int cost = buffer.readInt();
                        byte stoneLevel = buffer.readByte();
                        byte qualityCount = buffer.readByte();
                        int[] required = new int[qualityCount];
                        for (int i = 0; i < qualityCount; i++) {
                            required[i] = buffer.readShort();
                        }
                        AttrStats stats = equipPanel.attributePanel.stats;
                        // The order read is attack, defense, magic, invincible, avoid, then hit.
                        stats.attack = buffer.readShort();
                        stats.defense = buffer.readShort();
                        stats.magic = buffer.readShort();
                        stats.invincible = buffer.readShort();
                        stats.avoid = buffer.readShort();
                        stats.hit = buffer.readShort();
                        System.out.println((int) stats.attack + "," + (int) stats.defense + "," + (int) stats.magic + ","
                                + (int) stats.invincible + "," + (int) stats.hit + "," + (int) stats.avoid);
                        // Stone level 1 maps to cost 77 and level 4 to cost 80. A level outside 1
                        // to 4 throws; the exception is printed, the rest of the update is skipped
                        // and the loading indicator still closes.
                        int stoneId = (new int[]{77, 78, 79, 80})[stoneLevel - 1];
                        for (int i = 0; i < materialPool.stones.size(); i++) {
                            Unit candidate = (Unit) materialPool.stones.elementAt(i);
                            if (candidate != null && candidate.cost == stoneId) {
                                stone = candidate;
                                break;
                            }
                        }
                        // Puts the first pooled stone of that cost in the base slot, taking one
                        // unit from the pool; when none is pooled, only the grey placeholder is
                        // reset.
                        if (stone != null) {
                            equipPanel.stonePanel.stoneSlot.setItem(stone);
                        } else {
                            equipPanel.stonePanel.stoneSlot.setupIcon();
                        }
                        equipPanel.confirmPanel.updateHint(cost, stone != null);
                        EnhancePanel.QualityPanel quality = equipPanel.qualityPanel;
                        // Points restart at 0; qualityCount must not exceed the five rows, or the
                        // row loop throws before the ranges refresh.
                        quality.points = 0;
                        // The first qualityCount rows get the new requirements. Rows past it are
                        // cleared to 0 so they show as unused.
                        for (int i = 0; i < qualityCount; i++) {
                            EnhancePanel.QualityPanel.QualityRow row = quality.rows[i];
                            row.current = 0;
                            row.required = required[i];
                        }
                        for (int i = qualityCount; i < quality.rows.length; i++) {
                            quality.rows[i].current = 0;
                            quality.rows[i].required = 0;
                        }
                        // With all current values at 0, the quality is always 0 here, so each
                        // range starts at the minimum raise.
                        equipPanel.attributePanel.refreshStats(equipPanel.qualityPanel.currentQuality());
                    } else if (result == 1) {
                        TipManager.getInstance().showTip(null, "\u7269\u54c1\u4e0d\u5b58\u5728");
                    } else if (result == 2) {
                        TipManager.getInstance().showTip(null, "\u53ea\u6709\u88c5\u5907\u53ef\u4ee5\u5f3a\u5316");
                    } else if (result == 3) {
                        TipManager.getInstance().showTip(null, "\u9970\u54c1\u4e0d\u53ef\u5f3a\u5316");
                    } else {
                        TipManager.getInstance().showTip(null, "\u672a\u77e5\u9519\u8bef");
                    }
                }
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UiHelper.closeLoading();
        }
    }
}
