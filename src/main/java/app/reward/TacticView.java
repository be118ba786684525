/*
 * Shows a modal screen where a player places tactical skills into numbered slots, picks a
 * targeting rule for each one, buys more slots with gems and saves the layout to the server.
 * Construction builds the page and a skill table, then sends two requests: one for the skills the
 * player owns, which fills the right-hand known-skill list, and one for the slot layout, which
 * fills the left-hand slot list through buildWordTree. Both replies change the shared SkillTable
 * entries in place and set loaded flags that onPaint polls to remove the loading animation.
 * Touches flow from the screen to the page, then to the layout, which routes them to the slot
 * panel and to whichever right-hand panel is active. Loading, unlocking and saving all go out as
 * packet type -5 with a leading operation byte, and their replies are all registered under key
 * 251.
 */
package app.reward;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import netPack.NetReply;

import ysj.main.GameActivity;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;
import app.screen.PanelScreen;
import app.prop.ui.ItemPanel;
import app.prop.ui.FrameButton;
import app.view.skill.SkillIcon;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import app.data.SkillTable;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import ui.pager.SelectableItem;
import game.net.reply.BattleSetupReply;
import game.ui.UiHelper;
import game.ui.RichText;
import game.ui.UiTextUtil;
import ui.widget.GemLabel;
import app.ui.widget.HitArea;
import ui.level.Level2Item;
import ui.tiles.TiledBox;
import ui.frame.Widget;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.ShapeWidget;
import app.sprite2.ProgressBar;
import app.graphics.GameImage;
import app.graphics.BitmapGraphics;
import game.sound.SoundEffects;
import app.loading.GameMain;
import battle2.BattleScene;
import app.net.SocketClient;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.util.TextUtil;
import app.resources.ResourceHelper;

/**
 * Holds the player id and the skill table that every reply handler reads and writes. The inner
 * classes reach both through TacticView.this, so the whole widget tree is tied to one screen
 * instance.
 */
public class TacticView extends Screen2 {

    /**
     * Frame around the layout. TitlePanel fills the side slot, the TacticLayout is the footer
     * widget, and buttons along the frame switch between the known-skill list and the target
     * picker. Only one of applyButton and backButton is attached at a time, because each one
     * removes itself and adds the other when pressed.
     */
    public class TacticPage extends ItemPanel {
        /**
         * Takes its size from the title image, so the frame reserves exactly the picture's width
         * and height.
         */
        public class TitlePanel extends Widget {

            public TransformedImageItem titleIcon;

            public TitlePanel() {
                TransformedImageItem _icon = new TransformedImageItem(loadImage("title_tacticalword.png", 5));
                this.titleIcon = _icon;
                // Keeps the current position and anchor and changes only the size, which comes
                // from the loaded image.
                setBounds(this.posX, this.posY, _icon.width3, _icon.height3, this.anchor);
            }

            @Override // Widget
            public void paint(BitmapGraphics g) {
                this.titleIcon.position(getLeft(), getTop(), 20);
                this.titleIcon.paint(g);
            }
        }

        /**
         * Fixed 608 by 376 area that draws the slot panel on the left and the active right-hand
         * panel on the right. activePanel starts as knownPanel, becomes a new SkillPicker on each
         * showSkillPicker call and returns to knownPanel through BackButton. Slot actions check
         * its type to decide what a tap means.
         */
        public class TacticLayout extends Widget {
            /**
             * Left-hand list of numbered slots. selected holds the last pressed item, and it is
             * also the slot whose target mode the picker edits, so showSkillPicker, the picker's
             * release handler and BackButton all read it.
             */
            public class TacticalSkillPanel extends Widget {
                public TacticItem selected;
                public TransformedImageItem background;
                public TransformedImageItem divider;
                public TransformedImageItem label;
                public VerticalList list;
                public ProgressBar scrollBar;

                public TacticalSkillPanel() {
                    // Its width of 272 plus the right panels' 328 gives 600, so panels placed from
                    // the layout's left and right edges leave 8 of the layout's 608 pixels between
                    // them.
                    setBounds(this.posX, this.posY, 272, TacticLayout.this.height3, this.anchor);
                    // The tiled background is 12 pixels taller than the panel, so it reaches below
                    // the panel's bottom edge.
                    this.background = new TransformedImageItem(new TiledBox(loadImage("rect14.png", 5), this.width3, this.height3 + 12).image);
                    this.divider = new TransformedImageItem(loadImage("line5.png", 5));
                    this.label = new TransformedImageItem(loadImage("word_tactical_skill.png", 7));
                    // The list leaves 32 pixels at the bottom for the divider and label, which are
                    // painted at getBottom() - 28 and getBottom() - 4. With the layout height of
                    // 376, the list is 344 tall and the scroll bar is 296.
                    VerticalList _list = new VerticalList(this.width3, this.height3 - 32);
                    this.list = _list;
                    this.scrollBar = new ProgressBar(_list.height3 - 48);
                }

                // Turns the first word slot into a skill slot and opens the locked slot after it.
                public void unlockNextSlot() {
                    // Example: slots [skill 1, skill 2, word 3, locked 4] become [skill 1, skill
                    // 2, skill 3, word 4], and the new word slot keeps the locked slot's cost. The
                    // method returns after the first word slot it converts, so one call opens one
                    // slot. If no word slot exists, nothing changes. The loop bound is
                    // contentHeight(), compared against child indexes.
                    for (int i = 0; i < this.list.contentHeight(); i++) {
                        if (!(this.list.getChild(i) instanceof WordSlot)) {
                            continue;
                        }
                        this.list.removeChildAt(i);
                        // Slot numbers are 1-based, so the child at index i becomes slot i + 1 and
                        // shows the same number picture it showed before.
                        this.list.insertChild(new SkillSlot(i + 1), i);
                        if (i + 1 < this.list.contentHeight()) {
                            // The cast holds because buildWordTree and this method are the only
                            // places that add children to this list, and both add slot items.
                            TacticItem _unlock = (TacticItem) this.list.getChild(i + 1);
                            if (_unlock instanceof LockedWordSlot) {
                                this.list.removeChildAt(i + 1);
                                // The new word slot takes the locked slot's level as its cost, so
                                // GemUnlockDialog can show the right gem count for it.
                                this.list.insertChild(new WordSlot(i + 1 + 1, ((LockedWordSlot) _unlock).level), i + 1);
                            }
                        }
                        return;
                    }
                }

                @Override // Widget
                public void paint(BitmapGraphics g) {
                    this.background.position(getLeft(), getTop(), 20);
                    this.background.paint(g);
                    this.divider.position(getMiddleX(), getBottom() - 28, 33);
                    this.divider.paint(g);
                    this.label.position(getLeft() + 24, getBottom() - 4, 36);
                    this.label.paint(g);
                    this.list.position(getMiddleX(), getTop(), 17);
                    // An empty list has no first child to measure the scroll offset from, so
                    // painting stops after the frame, divider and label.
                    if (this.list.isEmpty()) {
                        return;
                    }
                    this.list.paint(g);
                    this.scrollBar.position(this.list.getRight() - 16, this.list.getMiddleY(), 10);
                    ProgressBar _scroll = this.scrollBar;
                    int top = this.list.getTop();
                    int bottom = this.list.getFirstChild().getTop();
                    VerticalList _list = this.list;
                    // The scroll bar receives the list top, the top of the first child, the total
                    // content height, the visible height and the scroll offset. It is laid out
                    // again every frame, after the list has been positioned.
                    _scroll.layout(top, bottom, _list.content.contentHeight, _list.height3, _list.getScrollOffset());
                    this.scrollBar.paint(g);
                }

                /**
                 * Sends the drag to the list first so its dragging flag and offset are current.
                 * Scrolling starts the scroll bar. Once the drag passes 8 pixels, the last pressed
                 * slot loses its pressed highlight, but selected itself keeps pointing at it.
                 */
                @Override // Widget
                public void pointerDragged(int stx, int sty) {
                    this.list.pointerDragged(stx, sty);
                    if (this.list.content.dragging) {
                        this.scrollBar.start();
                    }
                    if (this.list.exceedsDragThreshold(8) && this.selected != null) {
                        this.selected.pressed = false;
                    }
                }

                @Override // Widget
                public void pointerPressed(int stx, int sty) {
                    // Presses outside the list are ignored, so selected changes only when a slot
                    // is hit.
                    if (!this.list.contains(stx, sty)) {
                        return;
                    }
                    this.list.pointerPressed(stx, sty);
                    // findChildAt can return null for a press on empty list space. In that case
                    // the previous selection stays.
                    TacticItem _cell = (TacticItem) this.list.content.findChildAt(stx, sty);
                    if (_cell != null) {
                        _cell.pressed = true;
                        this.selected = _cell;
                    }
                }

                /**
                 * Runs the slot's action only when the release lands on the item that was last
                 * pressed. A release over a different slot, or over nothing, only ends the list
                 * gesture.
                 */
                @Override // Widget
                public void pointerReleased(int stx, int sty) {
                    this.list.pointerReleased(stx, sty);
                    TacticItem _cell = (TacticItem) this.list.content.findChildAt(stx, sty);
                    if (_cell != null && _cell == this.selected) {
                        _cell.pressed = false;
                        _cell.action();
                    }
                }
            }

            /**
             * Right-hand list of the skills the player owns, filled by addItemCells when a skill
             * reply arrives. Tapping a cell copies that skill into the first empty skill slot on
             * the left.
             */
            public class KnownSkillPanel extends Widget {
                public SelectableItem selected;
                public TransformedImageItem background;
                public TransformedImageItem divider;
                public TransformedImageItem label;
                public VerticalList list;
                public ProgressBar scrollBar;

                public KnownSkillPanel() {
                    // Same height as the slot panel but 328 wide. Its label is placed from the
                    // right edge instead of the left.
                    setBounds(this.posX, this.posY, 328, TacticLayout.this.height3, this.anchor);
                    this.background = new TransformedImageItem(new TiledBox(loadImage("rect14.png", 5), this.width3, this.height3 + 12).image);
                    this.divider = new TransformedImageItem(loadImage("line5.png", 5));
                    this.label = new TransformedImageItem(loadImage("word_have_skill.png", 7));
                    VerticalList _list = new VerticalList(this.width3, this.height3 - 32);
                    this.list = _list;
                    this.scrollBar = new ProgressBar(_list.height3 - 48);
                }

                @Override // Widget
                public void paint(BitmapGraphics g) {
                    this.background.position(getLeft(), getTop(), 20);
                    this.background.paint(g);
                    this.divider.position(getMiddleX(), getBottom() - 28, 33);
                    this.divider.paint(g);
                    this.label.position(getRight() - 24, getBottom() - 4, 40);
                    this.label.paint(g);
                    this.list.position(getMiddleX(), getTop(), 17);
                    if (this.list.isEmpty()) {
                        return;
                    }
                    this.list.paint(g);
                    this.scrollBar.position(this.list.getRight() - 16, this.list.getMiddleY(), 10);
                    ProgressBar _scroll = this.scrollBar;
                    int top = this.list.getTop();
                    int bottom = this.list.getFirstChild().getTop();
                    VerticalList _list = this.list;
                    _scroll.layout(top, bottom, _list.content.contentHeight, _list.height3, _list.getScrollOffset());
                    this.scrollBar.paint(g);
                }

                @Override // Widget
                public void pointerDragged(int stx, int sty) {
                    this.list.pointerDragged(stx, sty);
                    if (this.list.content.dragging) {
                        this.scrollBar.start();
                    }
                    // Unlike the slot panel, the threshold test here takes the current y
                    // coordinate. Past the threshold, the pressed cell's highlight is cleared
                    // through push(false).
                    if (this.list.content.isBeyondDragThreshold(sty) && this.selected != null) {
                        this.selected.push(false);
                    }
                }

                @Override // Widget
                public void pointerPressed(int stx, int sty) {
                    if (!this.list.contains(stx, sty)) {
                        return;
                    }
                    this.list.pointerPressed(stx, sty);
                    SelectableItem _cell = (SelectableItem) this.list.content.findChildAt(stx, sty);
                    if (_cell != null) {
                        _cell.push(true);
                        this.selected = _cell;
                    }
                }

                @Override // Widget
                public void pointerReleased(int stx, int sty) {
                    this.list.pointerReleased(stx, sty);
                    final SelectableItem selected = (SelectableItem) this.list.content.findChildAt(stx, sty);
                    if (selected != null && selected == this.selected) {
                        SoundEffects.play((byte) 4, 1);
                        selected.push(false);
                        // Every child of this list is an ItemCell added by addItemCells, so the
                        // cast holds.
                        ItemAttribute item = ((ItemCell) selected).item;
                        TacticalSkillPanel tactical = TacticLayout.this.tacticalPanel;
                        // A new entry starts with target mode 6, which describeTarget shows as the
                        // random-target rule.
                        SkillEntry entry = new SkillEntry(item, 6);
                        // put the skill into the first empty skill slot
                        Vector children = tactical.list.content.children3;
                        // Slots are scanned in list order, and word and locked slots are skipped.
                        // If every skill slot already holds an entry, the tap has no effect.
                        // Nothing stops the same skill from being placed in two slots; each
                        // placement gets its own SkillEntry.
                        for (int i = 0; i < children.size(); i++) {
                            TacticItem child = (TacticItem) children.elementAt(i);
                            if (child instanceof SkillSlot) {
                                SkillSlot slot = (SkillSlot) child;
                                if (slot.entry == null) {
                                    slot.setEntry(entry);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Slot that can be bought. It shows its number and a row reading need, gem count,
             * open, and it opens GemUnlockDialog with its level as the cost. buildWordTree creates
             * at most one of these, for the first slot with a positive cost.
             */
            public class WordSlot extends TacticItem {

                /**
                 * Gem cost taken from the server's level list and passed on to GemUnlockDialog.
                 */
                public int level;
                public TransformedImageItem icon4;
                public ShapeWidget frame;
                public SkillToggleRow toggleRow;

                /**
                 * One-line row of text, gem count and text. Its width is the three widths plus two
                 * 2-pixel gaps, and its height is fixed at 24.
                 */
                public class SkillToggleRow extends Widget {
                    public RichText needLabel;
                    public RichText enableLabel;
                    public GemLabel toggle;

                    public SkillToggleRow(int level) {
                        RichText _need = new RichText(UiHelper.font20Plain, "需要");
                        this.needLabel = _need;
                        _need.baseColor = 16777215;
                        RichText _enable = new RichText(UiHelper.font20Plain, "开启");
                        this.enableLabel = _enable;
                        _enable.baseColor = 16777215;
                        GemLabel label_gem = new GemLabel(level);
                        this.toggle = label_gem;
                        // The gem label's mirrored flag is inverted from whatever value GemLabel
                        // starts with.
                        label_gem.mirrored = !label_gem.mirrored;
                        setBounds(this.posX, this.posY, this.needLabel.width3 + 2 + this.toggle.width3 + 2 + this.enableLabel.width3, 24, this.anchor);
                    }

                    @Override // Widget
                    public void paint(BitmapGraphics g) {
                        this.needLabel.position(getLeft(), getMiddleY(), 6);
                        this.needLabel.paint(g);
                        this.enableLabel.position(getRight(), getMiddleY(), 10);
                        this.enableLabel.paint(g);
                        // The gem label is placed 2 pixels right of the first text, which matches
                        // the gap counted in the constructor's width.
                        this.toggle.position(this.needLabel.getRight() + 2, getMiddleY(), 6);
                        this.toggle.paint(g);
                    }
                }


                public WordSlot(int index, int _level) {
                    super();
                    setBounds(this.posX, this.posY, 240, 56, this.anchor);
                    this.level = _level;
                    // The picture name is built from the 1-based slot number, so slot 3 loads
                    // "make_word_3..png".
                    this.icon4 = new TransformedImageItem(loadImage("make_word_" + index + "..png", 7));
                    // The highlight frame is 40 pixels narrower than the slot and is drawn against
                    // the slot's right edge.
                    this.frame = new ShapeWidget(this.width3 - 40, this.height3, 1929379839);
                    this.toggleRow = new SkillToggleRow(_level);
                }

                /**
                 * Opens the purchase dialog only while the known-skill list is shown. While the
                 * target picker is open, a tap only plays a different sound.
                 */
                @Override
                public void action() {
                    if (TacticLayout.this.activePanel instanceof KnownSkillPanel) {
                        SoundEffects.play((byte) 4, 1);
                        ScreenManager.pushScreen(new GemUnlockDialog(this.level));
                        return;
                    }
                    SoundEffects.play((byte) 0, 1);
                }

                @Override
                public void paint(BitmapGraphics g) {
                    this.frame.position(getRight(), getMiddleY(), 10);
                    // The frame is drawn only while pressed, so it serves as the touch highlight.
                    if (this.pressed) {
                        this.frame.paint(g);
                    }
                    TransformedImageItem _icon = this.icon4;
                    if (_icon != null) {
                        _icon.position(getLeft() + 32, getTop() + 22, 10);
                        this.icon4.paint(g);
                        this.toggleRow.position(getMiddleX() + this.icon4.width3, this.icon4.getMiddleY(), 3);
                        this.toggleRow.paint(g);
                    }
                }
            }

            /**
             * Slot after the first purchasable one. It shows its number with a lock picture and
             * answers taps only with a sound. unlockNextSlot replaces it with a WordSlot that has
             * the same level.
             */
            public class LockedWordSlot extends TacticItem {
                public int level;
                public TransformedImageItem icon3;
                public ShapeWidget frame;
                public TransformedImageItem lockIcon;

                public LockedWordSlot(int index, int _level) {
                    super();
                    this.level = _level;
                    setBounds(this.posX, this.posY, 240, 56, this.anchor);
                    this.icon3 = new TransformedImageItem(loadImage("make_word_" + index + "..png", 7));
                    this.frame = new ShapeWidget(this.width3 - 40, this.height3, 1929379839);
                    this.lockIcon = new TransformedImageItem(loadImage("j_word_lock.png", 7));
                }

                @Override
                public void action() {
                    SoundEffects.play((byte) 0, 1);
                }

                @Override
                public void paint(BitmapGraphics g) {
                    this.frame.position(getRight(), getMiddleY(), 10);
                    if (this.pressed) {
                        this.frame.paint(g);
                    }
                    TransformedImageItem _icon = this.icon3;
                    if (_icon != null) {
                        _icon.position(getLeft() + 32, getTop() + 22, 10);
                        this.icon3.paint(g);
                        this.lockIcon.position(getMiddleX() + this.icon3.width3, this.icon3.getMiddleY(), 3);
                        this.lockIcon.paint(g);
                    }
                }
            }

            /**
             * Slot that can hold one SkillEntry. entry is null while the slot is empty, and paint
             * draws the skill picture, name, level bar and target label only while entry is set.
             */
            public class SkillSlot extends TacticItem {
                public TransformedImageItem skillIcon;
                public RichText nameLabel;
                public Level2Item levelBar;
                public RichText targetLabel;
                public SkillEntry entry;
                public int slotIndex;
                public TransformedImageItem icon;
                public ShapeWidget frame;

                public SkillSlot(int slotIndex) {
                    super();
                    setBounds(this.posX, this.posY, 240, 56, this.anchor);
                    this.slotIndex = slotIndex;
                    this.icon = new TransformedImageItem(loadImage("make_word_" + slotIndex + "..png", 7));
                    this.frame = new ShapeWidget(this.width3 - 40, this.height3, 1929379839);
                }

                /**
                 * Links the entry back to this slot through slotIndex, which SkillPickerRow later
                 * reads to show the slot number.
                 */
                public void setEntry(SkillEntry entry) {
                    this.entry = entry;
                    entry.slotIndex = this.slotIndex;
                    // The skill picture is named after the numeric id, so id 18 loads "18.png".
                    this.skillIcon = new TransformedImageItem(loadImage((int) entry.skill.id + ".png", 3));
                    ItemAttribute skill = entry.skill;
                    // variant 1 and 2 show the name of the upgraded skill
                    String name;
                    // For ids that have upgrades, the names match the ones findSkillVariant gives
                    // the upgrade ids. For example, id 18 with variant 2 shows the same name as
                    // upgrade id 101. Any other variant, and every id not listed, falls back to
                    // the skill's own value.
                    switch (skill.id) {
                        case 18:
                            name = skill.variant == 1 ? "烈焰术" : skill.variant == 2 ? "地狱火" : skill.value;
                            break;
                        case 19:
                            name = skill.variant == 1 ? "狂风术" : skill.variant == 2 ? "复仇风暴" : skill.value;
                            break;
                        case 20:
                            name = skill.variant == 1 ? "冰冻术" : skill.variant == 2 ? "冰麟" : skill.value;
                            break;
                        case 21:
                            name = skill.variant == 1 ? "流星雨" : skill.variant == 2 ? "虚空流星" : skill.value;
                            break;
                        case 22:
                            name = skill.variant == 1 ? "猛毒" : skill.variant == 2 ? "毒云术" : skill.value;
                            break;
                        case 23:
                            name = skill.variant == 1 ? "睡眠术" : skill.variant == 2 ? "沉睡之云" : skill.value;
                            break;
                        case 24:
                            name = skill.variant == 1 ? "石之诅咒" : skill.variant == 2 ? "凝视之眼" : skill.value;
                            break;
                        case 25:
                            name = skill.variant == 1 ? "狂躁术" : skill.variant == 2 ? "神经控制" : skill.value;
                            break;
                        case 26:
                            name = skill.variant == 1 ? "恢复之泉" : skill.variant == 2 ? "大地复苏" : skill.value;
                            break;
                        case 27:
                            name = skill.variant == 1 ? "圣水术" : skill.variant == 2 ? "洁净仪式" : skill.value;
                            break;
                        case 28:
                            name = skill.variant == 1 ? "大吸收" : skill.variant == 2 ? "超吸收" : skill.value;
                            break;
                        case 29:
                            name = skill.variant == 1 ? "大结界" : skill.variant == 2 ? "超结界" : skill.value;
                            break;
                        case 36:
                            name = skill.variant == 1 ? "大魔吸" : skill.variant == 2 ? "超魔吸" : skill.value;
                            break;
                        case 37:
                            name = skill.variant == 1 ? "大镜反" : skill.variant == 2 ? "超镜反" : skill.value;
                            break;
                        case 44:
                            name = skill.variant == 1 ? "大复活术" : skill.variant == 2 ? "超复活术" : skill.value;
                            break;
                        default:
                            name = skill.value;
                            break;
                    }
                    // Names narrower than 9 display-width units use font24Plain. Longer names use
                    // the smaller font18Plain, so they end before the level bar placed 112 pixels
                    // to the right.
                    if (UiTextUtil.countDisplayWidth(name) < 9) {
                        this.nameLabel = new RichText(UiHelper.font24Plain, name);
                    } else {
                        this.nameLabel = new RichText(UiHelper.font18Plain, name);
                    }
                    this.nameLabel.baseColor = 16777215;
                    this.levelBar = new Level2Item();
                    // The level bar shows the skill's kind as text. The loaders raise kind by the
                    // learned level.
                    this.levelBar.setValue(String.valueOf(entry.skill.kind));
                    // The label is the describeTarget sentence between "< " and " >". onUpdate
                    // rebuilds the same text when the mode changes.
                    this.targetLabel = new RichText(UiHelper.font16Plain, TextUtil.newBuilderFrom("< ").append(TacticView.describeTarget(TacticView.this, entry.targetMode)).append(" >").toString());
                    this.targetLabel.baseColor = 16777215;
                }

                /**
                 * While the known-skill list is shown, tapping a filled slot empties it by
                 * dropping the entry and its pictures. targetLabel is kept but is no longer
                 * painted. While the picker is open, the tap makes this slot the selected one and
                 * rebuilds the picker, so the target rows now belong to this slot's entry.
                 */
                @Override
                public void action() {
                    if (TacticLayout.this.activePanel instanceof KnownSkillPanel) {
                        SoundEffects.play((byte) 3, 1);
                        this.entry = null;
                        this.skillIcon = null;
                        this.nameLabel = null;
                        this.levelBar = null;
                    } else {
                        SoundEffects.play((byte) 4, 1);
                        TacticView.this.page.layout.tacticalPanel.selected = this;
                        TacticPage.this.layout.showSkillPicker();
                    }
                }

                /**
                 * Refreshes the target label after the picker or BackButton has changed
                 * entry.targetMode. An empty slot is left alone. The label is created if it is
                 * missing and otherwise updated in place.
                 */
                public void onUpdate() {
                    if (this.entry == null) {
                        return;
                    }
                    RichText label = this.targetLabel;
                    if (label == null) {
                        this.targetLabel = new RichText(UiHelper.font16Plain,
                                TextUtil.newBuilderFrom("< ").append(TacticView.describeTarget(TacticView.this, this.entry.targetMode)).append(" >").toString());
                        this.targetLabel.baseColor = 16777215;
                    } else {
                        label.setText(TextUtil.newBuilderFrom("< ").append(TacticView.describeTarget(TacticView.this, this.entry.targetMode)).append(" >").toString());
                    }
                }

                @Override
                public void paint(BitmapGraphics g) {
                    this.frame.position(getRight(), getMiddleY(), 10);
                    if (this.pressed) {
                        this.frame.paint(g);
                    }
                    TransformedImageItem _icon = this.icon;
                    if (_icon != null) {
                        _icon.position(getLeft() + 32, getTop() + 22, 10);
                        this.icon.paint(g);
                        // Skill details are drawn only for a filled slot, left to right from the
                        // number picture: the skill picture 20 pixels after it, the name 20 pixels
                        // past the picture's centre, the level bar 112 pixels after the name's
                        // left edge, and the target label at the bottom right.
                        if (this.entry != null) {
                            this.skillIcon.position(this.icon.getRight() + 20, this.icon.getMiddleY(), 3);
                            this.skillIcon.paint(g);
                            this.nameLabel.position(this.skillIcon.getMiddleX() + 20, this.skillIcon.getMiddleY(), 6);
                            this.nameLabel.paint(g);
                            this.levelBar.position(this.nameLabel.getLeft() + 112, this.skillIcon.getMiddleY(), 6);
                            this.levelBar.paint(g);
                            this.targetLabel.position(getRight(), getBottom() - 2, 40);
                            this.targetLabel.paint(g);
                        }
                    }
                }
            }

            /**
             * Cell in the known-skill list wrapping one ItemAttribute. Its size comes from the
             * highlight frame, which is 16 pixels narrower than the width passed in.
             */
            public class ItemCell extends SelectableItem {
                public ItemAttribute item;
                public ShapeWidget frame;
                public SkillIcon icon;

                /**
                 * addItemCells passes the list width minus 16 and a height of 47. In the 328-wide
                 * panel this gives a frame, and so a cell, 296 pixels wide.
                 */
                public ItemCell(ItemAttribute item, int width, int height) {
                    this.item = item;
                    this.frame = new ShapeWidget(width - 16, height, 1929379839);
                    this.icon = new SkillIcon(item);
                    ShapeWidget _frame = this.frame;
                    setBounds(this.posX, this.posY, _frame.width3, _frame.height3, this.anchor);
                }

                @Override
                public void paint(BitmapGraphics g) {
                    this.frame.position(getRight(), getMiddleY(), 10);
                    if (this.pressed) {
                        this.frame.paint(g);
                    }
                    this.icon.position(getMiddleX() + 12, getMiddleY(), 3);
                    this.icon.paint(g);
                }
            }

            public TacticalSkillPanel tacticalPanel;
            public KnownSkillPanel knownPanel;
            /**
             * The right-hand panel that is currently painted and receives input. Its type decides
             * what taps on slots mean.
             */
            public Widget activePanel;

            public TacticLayout() {
                setBounds(this.posX, this.posY, 608, 376, this.anchor);
                this.tacticalPanel = new TacticalSkillPanel();
                KnownSkillPanel _itemPanel = new KnownSkillPanel();
                this.knownPanel = _itemPanel;
                this.activePanel = _itemPanel;
            }

            /**
             * Builds a new picker on every call, so the checked row always matches the selected
             * slot's current mode. Only a selected skill slot that holds an entry gets the preview
             * row and fourteen target rows for modes 1 to 14; otherwise an empty picker is shown.
             * For an entry with mode 6, the sixth row is checked and becomes the picker's
             * selection.
             */
            public void showSkillPicker() {
                SkillPicker panel = new SkillPicker();
                TacticItem _select = this.tacticalPanel.selected;
                if (_select instanceof SkillSlot) {
                    SkillEntry entry = ((SkillSlot) _select).entry;
                    if (entry != null) {
                        panel.preview = panel.new SkillPickerRow(entry);
                        for (int i = 1; i < 15; i++) {
                            // Rows are 16 pixels narrower than the picker and 42 high, and each
                            // one stores its mode number as level.
                            LevelCell cell = new LevelCell(TacticView.describeTarget(TacticView.this, i), i, panel.width3 - 16, 42);
                            if (i == entry.targetMode) {
                                cell.valueView.checked = true;
                                panel.selected = cell;
                            }
                            panel.list.addChild(cell);
                        }
                    }
                }
                this.activePanel = panel;
            }

            @Override // Widget
            public void paint(BitmapGraphics g) {
                // The slot panel is positioned from the layout's left and bottom edges, and the
                // active panel from its right and bottom edges. Both panels take the layout's full
                // height.
                this.tacticalPanel.position(getLeft(), getBottom(), 36);
                this.tacticalPanel.paint(g);
                this.activePanel.position(getRight(), getBottom(), 40);
                this.activePanel.paint(g);
            }

            @Override // Widget
            public void pointerDragged(int stx, int sty) {
                // Drags go to both panels, and each panel sends them to its own list.
                this.tacticalPanel.pointerDragged(stx, sty);
                this.activePanel.pointerDragged(stx, sty);
            }

            @Override // Widget
            public void pointerPressed(int x, int y) {
                // A press is handled by at most one panel. The slot panel takes it first when both
                // panels contain the point.
                if (this.tacticalPanel.contains(x, y)) {
                    this.tacticalPanel.pointerPressed(x, y);
                } else if (this.activePanel.contains(x, y)) {
                    this.activePanel.pointerPressed(x, y);
                }
            }

            @Override // Widget
            public void pointerReleased(int x, int y) {
                // Releases go to both panels, and each one compares the hit cell with its own last
                // pressed cell.
                this.tacticalPanel.pointerReleased(x, y);
                this.activePanel.pointerReleased(x, y);
            }

            /**
             * Right-hand panel that lists the target rules for the selected slot's entry. Tapping
             * a row clears every check, writes the row's mode into the entry and refreshes the
             * slot's label.
             */
            public class SkillPicker extends Widget {
                /**
                 * Header showing the slot number picture, the skill picture and the skill name.
                 * Its width is the three widths plus 16 pixels, and its height follows the name.
                 */
                public class SkillPickerRow extends Widget {
                    public TransformedImageItem slotIcon;
                    public TransformedImageItem skillIcon;
                    public RichText skillName;

                    public SkillPickerRow(SkillEntry entry) {
                        this.slotIcon = new TransformedImageItem(loadImage(TextUtil.newBuilderFrom("make_word_").append(entry.slotIndex).append("..png").toString(), 7));
                        this.skillIcon = new TransformedImageItem(loadImage((int) entry.skill.id + ".png", 3));
                        RichText _name = new RichText(UiHelper.font18Plain, entry.skill.value);
                        this.skillName = _name;
                        _name.baseColor = 16777215;
                        setBounds(this.posX, this.posY, this.slotIcon.width3 + this.skillIcon.width3 + _name.width3 + 16, _name.height3, this.anchor);
                    }

                    @Override // Widget
                    public void paint(BitmapGraphics g) {
                        this.slotIcon.position(getLeft(), getMiddleY(), 6);
                        this.slotIcon.paint(g);
                        this.skillIcon.position(this.slotIcon.getRight() + 8, getMiddleY(), 6);
                        this.skillIcon.paint(g);
                        this.skillName.position(getRight(), getMiddleY(), 10);
                        this.skillName.paint(g);
                    }
                }

                /**
                 * Stays null when the picker was opened without a filled slot, and paint then
                 * skips it.
                 */
                public SkillPickerRow preview;
                public LevelCell selected;
                public TransformedImageItem background;
                public TransformedImageItem divider;
                public VerticalList list;
                public ProgressBar scrollBar;

                public SkillPicker() {
                    setBounds(this.posX, this.posY, 328, TacticLayout.this.height3, this.anchor);
                    this.background = new TransformedImageItem(new TiledBox(loadImage("rect14.png", 5), this.width3, this.height3 + 12).image);
                    this.divider = new TransformedImageItem(loadImage("line5.png", 5));
                    VerticalList _list = new VerticalList(this.width3, this.height3 - 32);
                    this.list = _list;
                    this.scrollBar = new ProgressBar(_list.height3 - 48);
                }

                @Override // Widget
                public void paint(BitmapGraphics g) {
                    this.background.position(getLeft(), getTop(), 20);
                    this.background.paint(g);
                    this.divider.position(getMiddleX(), getBottom() - 28, 33);
                    this.divider.paint(g);
                    SkillPickerRow _preview = this.preview;
                    if (_preview != null) {
                        _preview.position(getRight() - 24, getBottom() - 4, 40);
                        this.preview.paint(g);
                    }
                    this.list.position(getMiddleX(), getTop(), 17);
                    if (this.list.isEmpty()) {
                        return;
                    }
                    this.list.paint(g);
                    this.scrollBar.position(this.list.getRight() - 16, this.list.getMiddleY(), 10);
                    ProgressBar _scroll = this.scrollBar;
                    int top = this.list.getTop();
                    int bottom = this.list.getFirstChild().getTop();
                    VerticalList _list = this.list;
                    _scroll.layout(top, bottom, _list.content.contentHeight, _list.height3, _list.getScrollOffset());
                    this.scrollBar.paint(g);
                }

                @Override // Widget
                public void pointerDragged(int stx, int sty) {
                    this.list.pointerDragged(stx, sty);
                    if (this.list.content.dragging) {
                        this.scrollBar.start();
                    }
                    // The same drag handling as the known-skill list: past the threshold, the
                    // pressed row loses its highlight.
                    if (this.list.content.isBeyondDragThreshold(sty) && this.selected != null) {
                        this.selected.pressed = false;
                    }
                }

                @Override // Widget
                public void pointerPressed(int stx, int sty) {
                    if (!this.list.contains(stx, sty)) {
                        return;
                    }
                    this.list.pointerPressed(stx, sty);
                    LevelCell _cell = (LevelCell) this.list.content.findChildAt(stx, sty);
                    if (_cell != null) {
                        _cell.pressed = true;
                        this.selected = _cell;
                    }
                }

                @Override // Widget
                public void pointerReleased(int stx, int sty) {
                    this.list.pointerReleased(stx, sty);
                    LevelCell _cell = (LevelCell) this.list.content.findChildAt(stx, sty);
                    if (_cell != null && _cell == this.selected) {
                        SoundEffects.play((byte) 4, 1);
                        // Each pass clears one row's check and writes the tapped mode into the
                        // selected slot's entry. When the loop ends, every row is unchecked.
                        // Example: tapping the row for mode 3 sets entry.targetMode to 3 and
                        // changes the slot label to the mode 3 sentence.
                        for (int i = 0; i < this.list.contentHeight(); i++) {
                            ((LevelCell) this.list.getChild(i)).valueView.checked = false;
                            TacticItem _slot = TacticLayout.this.tacticalPanel.selected;
                            if (_slot instanceof SkillSlot && ((SkillSlot) _slot).entry != null) {
                                SkillSlot slot = (SkillSlot) _slot;
                                slot.entry.targetMode = (byte) _cell.level;
                                slot.onUpdate();
                            }
                        }
                        _cell.pressed = false;
                        // Because the loop has just cleared every check, this toggle leaves only
                        // the tapped row checked.
                        _cell.valueView.checked ^= true;
                    }
                }
            }

            /**
             * One target rule row: the mode text on the left and a HitArea check on the right, 276
             * pixels apart around the row's centre.
             */
            public class LevelCell extends SelectableItem {

                /**
                 * Half of this, 138, is subtracted from and added to the centre x to place the
                 * text and the check.
                 */
                public int valueWidth = 276;
                /**
                 * Target mode number from 1 to 14. It is written into the entry when the row is
                 * tapped.
                 */
                public int level;
                public RichText nameLabel;
                public HitArea valueView;


                @Override // SelectableItem, Widget
                public void paint(BitmapGraphics g) {
                    this.nameLabel.position(getMiddleX() - (this.valueWidth >> 1), getMiddleY(), 6);
                    this.nameLabel.paint(g);
                    this.valueView.position(getMiddleX() + (this.valueWidth >> 1), getMiddleY(), 10);
                    this.valueView.paint(g);
                }

                public LevelCell(String type, int levelId, int width, int height) {
                    this.level = levelId;
                    RichText _name = new RichText(UiHelper.font28Style3, type);
                    this.nameLabel = _name;
                    _name.baseColor = 16777215;
                    this.valueView = new HitArea();
                    setBounds(this.posX, this.posY, width, height, this.anchor);
                }
            }

        }

        /**
         * Button that closes the screen and sends the current slot layout. Its reply only plays a
         * sound and shows a success tip.
         */
        public class SaveButton extends FrameButton {
            public SaveButton() {
            }

            public class SaveReply implements NetReply {
                public SaveReply() {
                }

                /**
                 * Uses the same key, 251, as the unlock and slot-loading replies.
                 */
                @Override
                public String getKey() {
                    return String.valueOf(251);
                }

                @Override
                public void readData(ByteArrayInputStream b) {
                    SoundEffects.play((byte) 6, 1);
                    TipManager.getInstance().showTip(null, "战术设置成功");
                    // Removing the handler after one reply stops later 251 replies from showing
                    // this tip again.
                    GameMain.engineBridge.handlers.remove(String.valueOf(251));
                }
            }

            @Override // FrameButton
            public void action() {
                SoundEffects.play((byte) 3, 1);
                // The screen is removed before the request is built, so the tip from the reply
                // appears after the screen has gone.
                ScreenManager.removeScreen(TacticView.this);
                try {
                    SocketClient client = GameMain.engineBridge;
                    NetReply saveReply = new SaveReply();
                    client.handlers.put(saveReply.getKey(), saveReply);
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(b);
                    // Operation byte 1 marks a save. The other senders in this class use 0 to load
                    // the slots and 2 to unlock one.
                    out.writeByte(1);
                    out.writeInt(TacticView.this.playerId);
                    TacticPage.TacticLayout.TacticalSkillPanel _tactical = TacticPage.this.layout.tacticalPanel;
                    // Only filled skill slots are collected, in list order, so empty slots and
                    // word slots leave no gaps in the stream.
                    Vector _entries = new Vector();
                    for (int i = 0; i < _tactical.list.contentHeight(); i++) {
                        TacticItem _item = (TacticItem) _tactical.list.getChild(i);
                        if (_item instanceof TacticPage.TacticLayout.SkillSlot) {
                            SkillEntry entry = ((TacticPage.TacticLayout.SkillSlot) _item).entry;
                            if (entry != null) {
                                _entries.addElement(entry);
                            }
                        }
                    }
                    // The count is one byte, followed by three bytes per entry: variant, id and
                    // target mode, in the same order WordLoadReply reads them back. Example: one
                    // entry with id 18, variant 2 and mode 6 is sent as 1, then 2, 18, 6.
                    out.writeByte(_entries.size());
                    for (int i = 0; i < _entries.size(); i++) {
                        SkillEntry entry = (SkillEntry) _entries.elementAt(i);
                        out.writeByte(entry.skill.variant);
                        out.writeByte(entry.skill.id);
                        out.writeByte(entry.targetMode);
                    }
                    byte[] data = b.toByteArray();
                    b.close();
                    out.close();
                    GameMain.engineBridge.sendPacket((byte) -5, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override // FrameButton
            public GameImage createIcon() {
                return loadImage("word_close.png", 7);
            }
        }

        /**
         * Switches the right panel to the target picker, but only when at least one skill slot
         * holds an entry; otherwise a tip says no tactical skill has been set. The picker is built
         * for tacticalPanel.selected, which can be a different slot from the filled one found by
         * the scan.
         */
        public class ApplyButton extends FrameButton {
            public ApplyButton() {
            }

            @Override // FrameButton
            public void action() {
                SoundEffects.play((byte) 4, 1);
                boolean _hasSkill = false;
                TacticPage.TacticLayout.TacticalSkillPanel _tactical = TacticPage.this.layout.tacticalPanel;
                int i = 0;
                // Scans the slots in order and stops at the first skill slot that holds an entry.
                while (true) {
                    if (i >= _tactical.list.contentHeight()) {
                        break;
                    } else if (_tactical.list.getChild(i) instanceof TacticPage.TacticLayout.SkillSlot && ((TacticPage.TacticLayout.SkillSlot) _tactical.list.getChild(i)).entry != null) {
                        _hasSkill = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (!_hasSkill) {
                    TipManager.getInstance().showTip(null, "尚未设置战术技能");
                    return;
                }
                TacticPage.this.layout.showSkillPicker();
                // Swaps itself for backButton on the page.
                TacticPage.this.removeItem(this);
                TacticPage.this.addButton(TacticPage.this.backButton);
            }

            @Override // FrameButton
            public GameImage createIcon() {
                return loadImage("word_set.png", 7);
            }
        }

        /**
         * Returns the right side to the known-skill list, refreshes the selected slot's target
         * label and swaps itself back for applyButton.
         */
        public class BackButton extends FrameButton {
            public BackButton() {
            }

            @Override // FrameButton
            public void action() {
                SoundEffects.play((byte) 4, 1);
                TacticPage.TacticLayout _layout = TacticPage.this.layout;
                _layout.activePanel = _layout.knownPanel;
                TacticItem _slot = _layout.tacticalPanel.selected;
                if (_slot instanceof TacticPage.TacticLayout.SkillSlot) {
                    ((TacticPage.TacticLayout.SkillSlot) _slot).onUpdate();
                }
                TacticPage.this.removeItem(this);
                TacticPage.this.addButton(TacticPage.this.applyButton);
            }

            @Override // FrameButton
            public GameImage createIcon() {
                return loadImage("word_confirm.png", 7);
            }
        }

        /**
         * Created in the field initializer, so it already exists when the constructor sets it as
         * the footer widget.
         */
        public TacticLayout layout = new TacticLayout();
        public ApplyButton applyButton;
        public BackButton backButton;

        /**
         * The save button is added first and stays on the page. applyButton is added after it and
         * is later swapped with backButton.
         */
        public TacticPage() {
            super(480);
            this.sideButton = new TitlePanel();
            this.footerWidget = this.layout;
            this.applyButton = new ApplyButton();
            this.backButton = new BackButton();
            addButton(new SaveButton());
            addButton(this.applyButton);
        }
    }

    /**
     * Base of every slot item. The slot panel calls action() when a press and its release land on
     * the same item.
     */
    public abstract class TacticItem extends SelectableItem {
        public TacticItem() {
        }

        public abstract void action();
    }

    // Asks whether gems should be spent to open the next word slot.
    public class GemUnlockDialog extends PanelScreen {
        /**
         * Gem count shown in the question. The request sent on confirm carries only the operation
         * byte and the player id.
         */
        public int gemCost;

        public GemUnlockDialog(int gemCost) {
            this.gemCost = gemCost;
            // Places the dialog at the centre of the screen.
            layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm() {
            // The loading indicator stays up until UnlockReply closes it.
            UiHelper.showLoading();
            try {
                SocketClient client = GameMain.engineBridge;
                NetReply unlockReply = new UnlockReply();
                client.handlers.put(unlockReply.getKey(), unlockReply);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream out = new PrefixedDataOutput(b);
                // Operation byte 2 asks the server to open a slot for the player. The slot list
                // changes only when the reply reports success.
                out.writeByte(2);
                out.writeInt(TacticView.this.playerId);
                byte[] data = b.toByteArray();
                GameMain.engineBridge.sendPacket((byte) -5, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog closes right after the send attempt, whether or not the send succeeded.
            ScreenManager.removeScreen(this);
        }

        @Override
        public String getMessage() {
            // The cost followed by the gem word is placed between the two marker strings appended
            // before and after it.
            return TextUtil.newBuilderFrom("是否消耗").append("\u00a46666cc").append(this.gemCost + "宝石")
                    .append("\u00a4FFFFFF").append("开启？").toString();
        }

        /**
         * Skips one leading byte, then reads a status byte. A non-zero status shows the
         * not-enough-gems tip. Zero shows success, opens the next word slot and resets
         * ResourceHelper state.
         */
        public class UnlockReply implements NetReply {
            public UnlockReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(251);
            }

            @Override
            public void readData(ByteArrayInputStream b) {
                // Loading is closed and the handler removed before parsing, so both happen even if
                // parsing throws.
                UiHelper.closeLoading();
                GameMain.engineBridge.handlers.remove(String.valueOf(251));
                try {
                    DataInputStream in = new PrefixedDataInput(b);
                    in.readByte();
                    if (in.readByte() != 0) {
                        TipManager.getInstance().showTip(null, "您的宝石不足，充值就能获得宝石哦！");
                    } else {
                        TipManager.getInstance().showTip(null, "开启成功");
                        TacticView.this.page.layout.tacticalPanel.unlockNextSlot();
                        ResourceHelper.resetState();
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One skill placed in a slot, together with its targeting rule.
     */
    public class SkillEntry {
        /**
         * Set by SkillSlot.setEntry. SkillPickerRow reads it to show the slot number.
         */
        public int slotIndex;
        /**
         * The default of 6 is always replaced by the constructor argument, which is narrowed to a
         * byte; the save packet writes it as one byte.
         */
        public byte targetMode = 6;
        public ItemAttribute skill;

        public SkillEntry(ItemAttribute entry, int targetMode) {
            this.skill = entry;
            this.targetMode = (byte) targetMode;
        }
    }

    /**
     * Collects the skills shown in the known-skill list. The constructor adds two fixed skills,
     * then asks the server for the rest: with command 73 for the current player, or with a
     * battle-setup request for another player. Whichever reply arrives appends to items, fills the
     * list through addItemCells and sets loaded.
     */
    public class DataLoader {
        public boolean loaded;
        /**
         * Ordered ItemAttribute objects, either taken straight from the shared SkillTable or
         * copied for tier variants. Cells are created in this order.
         */
        public Vector items = new Vector();

        /**
         * Parses another player's battle-setup reply and uses only its skill sections. All other
         * fields are read and discarded.
         */
        public class InfoReply extends BattleSetupReply {

            public InfoReply() {
            }


            /**
             * Left empty; this handler does its work in readData.
             */
            @Override // BattleSetupReply
            public void onBattleInfo(PlayerStats p) {
            }


            @Override // BattleSetupReply
            public void readData(ByteArrayInputStream b) {
                try {
                    PrefixedDataInput prefixedDataInput = new PrefixedDataInput(b);
                    // Every read, even of a field that is thrown away, moves the stream forward.
                    // Removing one would shift every later field and break the skill sections.
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readUTF();
                    byte groupSize = prefixedDataInput.readByte();
                    // The group entries are read into this array so that the stream reaches the
                    // fields after them.
                    int[] path = new int[groupSize];
                    for (int i = 0; i < groupSize; i++) {
                        path[i] = prefixedDataInput.readInt();
                    }
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readUTF();
                    ResourceHelper.professionNameToId(prefixedDataInput.readUTF());
                    prefixedDataInput.readByte();
                    prefixedDataInput.readByte();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();

                    // Skills in this section are only marked visible; they are not added to the
                    // list.
                    byte noskillSize = prefixedDataInput.readByte();
                    for (int i = 0; i < noskillSize; i++) {
                        short _skillid = prefixedDataInput.readShort();
                        TacticView.this.itemStore.getSkill(_skillid).visible = true;
                    }

                    // Learned skills take kind, value range and cost from the reply and are
                    // appended in order. The cost is read as an unsigned byte, so a byte value of
                    // 200 stays 200 instead of becoming negative.
                    byte learnedSize = prefixedDataInput.readByte();
                    for (int i = 0; i < learnedSize; i++) {
                        short _skillid = prefixedDataInput.readShort();
                        ItemAttribute skill = TacticView.this.itemStore.skills.get(String.valueOf(_skillid));
                        skill.kind = prefixedDataInput.readByte();
                        skill.minValue = prefixedDataInput.readInt();
                        skill.maxValue = prefixedDataInput.readInt();
                        skill.cost = (short) (prefixedDataInput.readByte() & 255);
                        DataLoader.this.items.addElement(skill);
                    }

                    // For each locked id, the store entry gets kind 1. Id 1049 appends tier-1
                    // copies of any skills 18 to 21 already in items. Upgrade ids 100 to 119 and
                    // 189 to 198 append a renamed copy of their base skill when the base is
                    // already in items; for example, id 101 appends a copy of skill 18 with
                    // variant 2.
                    short lockSize = prefixedDataInput.readShort();
                    for (int i = 0; i < lockSize; i++) {
                        short _skillid = prefixedDataInput.readShort();
                        TacticView.this.itemStore.getSkill((int) _skillid).kind = (byte) 1;
                        // filterBasicSkills fills a separate Vector before anything is appended,
                        // so items does not grow while it is being scanned.
                        Vector _item_base_list = TacticView.filterBasicSkills(TacticView.this, DataLoader.this.items, (int) _skillid);
                        if (!_item_base_list.isEmpty()) {
                            for (int j = 0; j < _item_base_list.size(); j++) {
                                DataLoader.this.items.addElement(_item_base_list.elementAt(j));
                            }
                        }
                        ItemAttribute _item_variant = TacticView.findSkillVariant(TacticView.this, DataLoader.this.items, (int) _skillid);
                        if (_item_variant != null) {
                            DataLoader.this.items.addElement(_item_variant);
                        }
                    }

                    // Mapped skills add the level byte to kind, so a skill with kind 1 and level 3
                    // ends at 4, and take an unsigned cost. A skill is added to the list only if
                    // it is not already there and its rank is 1.
                    byte mappedSize = prefixedDataInput.readByte();
                    for (int i = 0; i < mappedSize; i++) {
                        short _skillid = prefixedDataInput.readShort();
                        byte _lv = prefixedDataInput.readByte();
                        byte mp = prefixedDataInput.readByte();
                        ItemAttribute _item = TacticView.this.itemStore.getSkill(_skillid);
                        _item.kind = (byte) (_item.kind + _lv);
                        _item.cost = (short) (mp & 255);
                        if (DataLoader.this.items.indexOf(_item) == -1 && _item.rank == 1) {
                            DataLoader.this.items.addElement(_item);
                        }
                    }

                    // Handled the same way as the first lock section.
                    short extraLockSize = prefixedDataInput.readShort();
                    for (int i = 0; i < extraLockSize; i++) {
                        short _skillid = prefixedDataInput.readShort();
                        TacticView.this.itemStore.getSkill((int) _skillid).kind = (byte) 1;
                        Vector _item_base_list = TacticView.filterBasicSkills(TacticView.this, DataLoader.this.items, (int) _skillid);
                        if (!_item_base_list.isEmpty()) {
                            for (int j = 0; j < _item_base_list.size(); j++) {
                                DataLoader.this.items.addElement(_item_base_list.elementAt(j));
                            }
                        }
                        ItemAttribute _item_variant = TacticView.findSkillVariant(TacticView.this, DataLoader.this.items, (int) _skillid);
                        if (_item_variant != null) {
                            DataLoader.this.items.addElement(_item_variant);
                        }
                    }

                    // The remaining fields are read and discarded before the stream is closed.
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readShort();
                    prefixedDataInput.readByte();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readInt();
                    prefixedDataInput.readByte();

                    prefixedDataInput.close();

                    // Cells are added only after parsing succeeds. If parsing throws, both the
                    // cells and the loaded flag are skipped, so the loading animation stays on
                    // screen.
                    TacticView.addItemCells(TacticView.this, DataLoader.this);

                    DataLoader.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The handler is removed whether or not parsing succeeded.
                GameMain.engineBridge.handlers.remove(getKey());
            }
        }

        /**
         * Parses the reply to command 73 for the player's own skills. Its layout differs from
         * InfoReply: costs are shorts, current-level entries carry an extra short that is skipped,
         * and both trailing sections are lock sections with short counts.
         */
        public class DataReply implements NetReply {
            public DataReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(73);
            }

            @Override
            public void readData(ByteArrayInputStream b) {
                try {
                    PrefixedDataInput prefixedDataInput = new PrefixedDataInput(b);
                    byte resourceSize = prefixedDataInput.readByte();
                    for (int i = 0; i < resourceSize; i++) {
                        int _resid = prefixedDataInput.readShort();
                        TacticView.this.itemStore.getSkill(_resid).visible = true;
                    }

                    byte maxLvSize = prefixedDataInput.readByte();
                    for (int i = 0; i < maxLvSize; i++) {
                        short _skillid = prefixedDataInput.readShort();
                        ItemAttribute _skill = TacticView.this.itemStore.getSkill((int) _skillid);
                        _skill.kind = prefixedDataInput.readByte();
                        _skill.minValue = prefixedDataInput.readInt();
                        _skill.maxValue = prefixedDataInput.readInt();
                        // The cost is read as a signed short here, unlike the unsigned byte
                        // InfoReply reads.
                        _skill.cost = prefixedDataInput.readShort();
                        DataLoader.this.items.addElement(_skill);
                    }

                    // Current-level entries add the level byte to the stored kind and replace the
                    // cost with the second short. The short between the level and the cost is read
                    // and discarded.
                    byte currentSize = prefixedDataInput.readByte();
                    for (int i = 0; i < currentSize; i++) {
                        short _skillid = prefixedDataInput.readShort();
                        byte _lv = prefixedDataInput.readByte();
                        prefixedDataInput.readShort();
                        short mp = prefixedDataInput.readShort();
                        ItemAttribute _skill = TacticView.this.itemStore.getSkill((int) _skillid);
                        _skill.kind = (byte) (_skill.kind + _lv);
                        _skill.cost = mp;
                        // Unlike InfoReply there is no rank check, so any skill not yet in the
                        // list is appended.
                        if (DataLoader.this.items.indexOf(_skill) == -1) {
                            DataLoader.this.items.addElement(_skill);
                        }
                    }

                    short lockSize = prefixedDataInput.readShort();
                    for (int i = 0; i < lockSize; i++) {
                        short _skillid = prefixedDataInput.readShort();
                        TacticView.this.itemStore.getSkill((int) _skillid).kind = (byte) 1;

                        Vector _item_base_list = TacticView.filterBasicSkills(TacticView.this, DataLoader.this.items, (int) _skillid);
                        if (!_item_base_list.isEmpty()) {
                            for (int j = 0; j < _item_base_list.size(); j++) {
                                DataLoader.this.items.addElement(_item_base_list.elementAt(j));
                            }
                        }
                        ItemAttribute _item_variant = TacticView.findSkillVariant(TacticView.this, DataLoader.this.items, (int) _skillid);
                        if (_item_variant != null) {
                            DataLoader.this.items.addElement(_item_variant);
                        }
                    }

                    // Second lock-style section, handled exactly like the first.
                    short mappedSize = prefixedDataInput.readShort();
                    for (int i = 0; i < mappedSize; i++) {
                        short _skillid = prefixedDataInput.readShort();
                        TacticView.this.itemStore.getSkill((int) _skillid).kind = (byte) 1;

                        Vector _item_base_list = TacticView.filterBasicSkills(TacticView.this, DataLoader.this.items, (int) _skillid);
                        if (!_item_base_list.isEmpty()) {
                            for (int j = 0; j < _item_base_list.size(); j++) {
                                DataLoader.this.items.addElement(_item_base_list.elementAt(j));
                            }
                        }
                        ItemAttribute _item_variant = TacticView.findSkillVariant(TacticView.this, DataLoader.this.items, (int) _skillid);
                        if (_item_variant != null) {
                            DataLoader.this.items.addElement(_item_variant);
                        }
                    }

                    prefixedDataInput.close();

                    TacticView.addItemCells(TacticView.this, DataLoader.this);

                    DataLoader.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always removes key 73 at the end, even after a parse failure.
                GameMain.engineBridge.handlers.remove(String.valueOf(73));
            }
        }

        /**
         * Adds skills 31 and 15 with kind 1 and a value range of 100 to 100, so they head the
         * known-skill list before any reply adds to it. These are the store's own objects, so a
         * reply that lists the same ids changes these entries as well.
         */
        public DataLoader(int playerId) {
            ItemAttribute equitment = TacticView.this.itemStore.getSkill(31);
            equitment.kind = 1;
            equitment.minValue = 100;
            equitment.maxValue = 100;
            ItemAttribute horseman = TacticView.this.itemStore.getSkill(15);
            horseman.kind = 1;
            horseman.minValue = 100;
            horseman.maxValue = 100;
            this.items.addElement(equitment);
            this.items.addElement(horseman);
            // own skills come from command 73, another player's from the battle setup request
            if (playerId == BattleScene.gameData.roleCode) {
                // The handler is put into the map before the command is sent, so it is already in
                // place when the reply is dispatched.
                try {
                    SocketClient client = GameMain.engineBridge;
                    NetReply dReply = new DataReply();
                    client.handlers.put(dReply.getKey(), dReply);
                    // The return skips the other-player request below. The exception path also
                    // returns, leaving loaded false.
                    GameMain.engineBridge.sendCommand((byte) 73);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            SocketClient client = GameMain.engineBridge;
            NetReply infoReply = new InfoReply();
            client.handlers.put(infoReply.getKey(), infoReply);
            // Another player's skills come through the battle-setup request, and InfoReply parses
            // its reply.
            BattleSetupReply.sendRequest(playerId);
        }

    }

    /**
     * Loads the slot layout. The reply lists the stored entries and one cost per slot, and
     * buildWordTree turns them into slot items before loaded is set.
     */
    public class WordLoader {
        public boolean loaded = false;
        /**
         * SkillEntry objects in reply order. The i-th one is placed into the i-th slot when that
         * slot is a skill slot.
         */
        public Vector entries = new Vector();
        /**
         * One Integer per slot, in slot order. Zero marks an open skill slot; a positive value
         * marks a slot that costs that many gems to open.
         */
        public Vector levels = new Vector();

        public class WordLoadReply implements NetReply {
            public WordLoadReply() {
            }

            @Override
            public String getKey() {
                return String.valueOf(251);
            }

            @Override
            public void readData(ByteArrayInputStream b) {
                try {
                    PrefixedDataInput prefixedDataInput = new PrefixedDataInput(b);
                    // The leading byte is skipped.
                    prefixedDataInput.readByte();
                    byte size0 = prefixedDataInput.readByte();
                    for (int i = 0; i < size0; i++) {
                        // The first byte of each entry goes into the copied skill's variant,
                        // matching the variant byte SaveButton writes first. The third byte
                        // becomes the entry's target mode.
                        byte slotId = prefixedDataInput.readByte();
                        // The id is read unsigned, so byte values above 127 still give ids up to
                        // 255.
                        int id = prefixedDataInput.readByte() & 255;
                        byte level = prefixedDataInput.readByte();
                        ItemAttribute attri = TacticView.this.itemStore.getSkill(id);
                        GameActivity.log(attri.value + "  " + (int) attri.variant);
                        // A new ItemAttribute is made so that setting variant leaves the shared
                        // SkillTable entry unchanged.
                        ItemAttribute _attri = new ItemAttribute(attri);
                        _attri.variant = slotId;
                        WordLoader.this.entries.addElement(new SkillEntry(_attri, level));
                    }
                    byte size1 = prefixedDataInput.readByte();
                    for (int i = 0; i < size1; i++) {
                        WordLoader.this.levels.addElement(new Integer(prefixedDataInput.readInt()));
                    }
                    prefixedDataInput.close();

                    // The slot items are built before loaded is set, so onPaint cannot remove the
                    // loading animation while the list is still empty.
                    TacticView.buildWordTree(TacticView.this, WordLoader.this);

                    WordLoader.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GameMain.engineBridge.handlers.remove(String.valueOf(251));
            }
        }

        /**
         * Operation byte 0 asks for the slot layout of playerId. The reply handler is registered
         * before the packet is sent.
         */
        public WordLoader(int playerId) {
            try {
                SocketClient client = GameMain.engineBridge;
                NetReply wReply = new WordLoadReply();
                client.handlers.put(wReply.getKey(), wReply);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream out = new PrefixedDataOutput(b);
                out.writeByte(0);
                out.writeInt(playerId);
                byte[] data = b.toByteArray();
                GameMain.engineBridge.sendPacket((byte) -5, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set in the constructor. onPaint checks it, together with dataLoader, before removing the
     * loading animation.
     */
    public WordLoader wordLoader;

    public DataLoader dataLoader;

    public int playerId;
    /**
     * Skill table shared by both loaders, which change its entries in place. Each TacticView
     * creates its own table.
     */
    public SkillTable itemStore;
    public TacticPage page;
    /**
     * Loading animation painted over the page until both loaders report loaded. After that it is
     * set to null and never painted again.
     */
    public LoadingAnimation messageBox;

    /**
     * itemStore must exist before the loaders are created, because DataLoader's constructor reads
     * it and the replies write to it. page must exist before any reply calls addItemCells or
     * buildWordTree.
     */
    public TacticView(int playerId) {
        this.playerId = playerId;
        this.page = new TacticPage();
        this.messageBox = new LoadingAnimation();
        itemStore = new SkillTable();
        dataLoader = new DataLoader(playerId);
        wordLoader = new WordLoader(playerId);
    }


    /**
     * Maps a target mode to its sentence: 1 is the player's own pick, 2 to 5 the highest or lowest
     * health or mana, 6 random, 7 to 13 a profession, and 14 the player itself. Any other value
     * gives an empty string.
     */
    public static String describeTarget(TacticView tacticView, int mode) {
        String text = "";
        switch (mode) {
            case 1:
                text = "选择玩家选取的目标";
                break;
            case 2:
                text = "选择生命值最高的目标";
                break;
            case 3:
                text = "选择生命值最低的目标";
                break;
            case 4:
                text = "选择法力值最高的目标";
                break;
            case 5:
                text = "选择法力值最低的目标";
                break;
            case 6:
                text = "随机选择目标";
                break;
            case 7:
                text = "选择法师职业的目标";
                break;
            case 8:
                text = "选择牧师职业的目标";
                break;
            case 9:
                text = "选择战士职业的目标";
                break;
            case 10:
                text = "选择术士职业的目标";
                break;
            case 11:
                text = "选择圣骑士职业的目标";
                break;
            case 12:
                text = "选择游侠职业的目标";
                break;
            case 13:
                text = "选择游荡者职业的目标";
                break;
            case 14:
                text = "选择玩家本身为目标";
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Presses outside the page are dropped. Releases and drags are always forwarded, so a
        // gesture that leaves the page still ends.
        if (page.contains(x, y))
            page.pointerPressed(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y) {
        page.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        page.pointerDragged(x, y);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        // The page is positioned at the screen centre on every frame before it is painted.
        this.page.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.page.paint(g);
        // The loading animation is painted over the page until it is cleared below.
        if (this.messageBox != null) {
            this.messageBox.paint(g);
        }
        // hide the loading animation once both requests have been answered
        if (this.messageBox != null && this.dataLoader != null && this.dataLoader.loaded && this.wordLoader != null && this.wordLoader.loaded) {
            this.messageBox = null;
        }
    }

    // Copies the base skill of an upgrade id with the upgraded name; variant 1 or 2 marks the upgrade tier.
    public static ItemAttribute findSkillVariant(TacticView tacticView, Vector _list, int skill_val) {
        // Example: id 101 gives base 18, variant 2 and its tier name. The first skill 18 in the
        // list is copied, renamed and given variant 2. The result is null when the id is not an
        // upgrade id or when its base skill is not in the list.
        ItemAttribute _skill = null;
        String name;
        // baseId starts at 37. Cases 197 and 198 keep that value because they never set it. The
        // default case sets 0, which makes the method return null.
        int baseId = 37;
        int variant;
        switch (skill_val) {
            case 100:
                name = "烈焰术";
                baseId = 18;
                variant = 1;
                break;
            case 101:
                name = "地狱火";
                baseId = 18;
                variant = 2;
                break;
            case 102:
                name = "狂风术";
                baseId = 19;
                variant = 1;
                break;
            case 103:
                name = "复仇风暴";
                baseId = 19;
                variant = 2;
                break;
            case 104:
                name = "流星雨";
                baseId = 21;
                variant = 1;
                break;
            case 105:
                name = "虚空流星";
                baseId = 21;
                variant = 2;
                break;
            case 106:
                name = "冰冻术";
                baseId = 20;
                variant = 1;
                break;
            case 107:
                name = "冰麟";
                baseId = 20;
                variant = 2;
                break;
            case 108:
                name = "猛毒";
                baseId = 22;
                variant = 1;
                break;
            case 109:
                name = "毒云术";
                baseId = 22;
                variant = 2;
                break;
            case 110:
                name = "石之诅咒";
                baseId = 24;
                variant = 1;
                break;
            case 111:
                name = "凝视之眼";
                baseId = 24;
                variant = 2;
                break;
            case 112:
                name = "睡眠术";
                baseId = 23;
                variant = 1;
                break;
            case 113:
                name = "沉睡之云";
                baseId = 23;
                variant = 2;
                break;
            case 114:
                name = "狂躁术";
                baseId = 25;
                variant = 1;
                break;
            case 115:
                name = "神经控制";
                baseId = 25;
                variant = 2;
                break;
            case 116:
                name = "恢复之泉";
                baseId = 26;
                variant = 1;
                break;
            case 117:
                name = "大地复苏";
                baseId = 26;
                variant = 2;
                break;
            case 118:
                name = "圣水术";
                baseId = 27;
                variant = 1;
                break;
            case 119:
                name = "洁净仪式";
                baseId = 27;
                variant = 2;
                break;
            case 189:
                name = "大复活术";
                baseId = 44;
                variant = 1;
                break;
            case 190:
                name = "超复活术";
                baseId = 44;
                variant = 2;
                break;
            case 191:
                name = "大吸收";
                baseId = 28;
                variant = 1;
                break;
            case 192:
                name = "超吸收";
                baseId = 28;
                variant = 2;
                break;
            case 193:
                name = "大结界";
                baseId = 29;
                variant = 1;
                break;
            case 194:
                name = "超结界";
                baseId = 29;
                variant = 2;
                break;
            case 195:
                name = "大魔吸";
                baseId = 36;
                variant = 1;
                break;
            case 196:
                name = "超魔吸";
                baseId = 36;
                variant = 2;
                break;
            case 197:
                name = "大镜反";
                variant = 1;
                break;
            case 198:
                name = "超镜反";
                variant = 2;
                break;
            default:
                name = "";
                baseId = 0;
                variant = 0;
                break;
        }
        // Only the first item with the base id is copied. For example, id 191 with skill 28 in the
        // list returns a copy of skill 28 with variant 1 and the tier name.
        if (baseId != 0) {
            GameActivity.log(">>>>>   " + baseId);
            for (int i = 0; i < _list.size(); i++) {
                ItemAttribute _item = (ItemAttribute) _list.elementAt(i);
                GameActivity.log(TextUtil.newBuilderFrom(">>>>>>>>>>>>>>>>>>>    ").append(_item.value).append("  ").append(_item.id).toString());
                if (_item.id == baseId) {
                    _skill = new ItemAttribute(_item);
                    _skill.value = name;
                    _skill.variant = (byte) variant;
                    break;
                }
            }
        }
        return _skill;
    }

    /**
     * Only div 1049 produces results: each item in the list with id 18 to 21 yields a copy with
     * the tier-1 name and variant 1. Example: a list holding skills 18 and 20 returns two copies.
     * Any other div returns an empty Vector.
     */
    public static Vector filterBasicSkills(TacticView tacticView, Vector _list, int div) {
        Vector basicSkills = new Vector();
        if (div == 1049) {
            for (int j = 0; j < _list.size(); j++) {
                ItemAttribute item = (ItemAttribute) _list.elementAt(j);
                String name = "";
                boolean basicItem = false;
                switch (item.id) {
                    case 18:
                        name = "烈焰术";
                        basicItem = true;
                        break;
                    case 19:
                        name = "狂风术";
                        basicItem = true;
                        break;
                    case 20:
                        name = "冰冻术";
                        basicItem = true;
                        break;
                    case 21:
                        name = "流星雨";
                        basicItem = true;
                        break;
                }
                if (basicItem) {
                    ItemAttribute basicSkill = new ItemAttribute(item);
                    basicSkill.value = name;
                    basicSkill.variant = 1;
                    basicSkills.addElement(basicSkill);
                }
            }
        }
        return basicSkills;
    }

    /**
     * Appends one cell per cached item, in order, without clearing the list first, so each call
     * adds a full set of cells.
     */
    public static void addItemCells(TacticView tacticView, DataLoader cacher) {
        TacticPage.TacticLayout layout = tacticView.page.layout;
        TacticPage.TacticLayout.KnownSkillPanel known = layout.knownPanel;
        Vector cachedItems = cacher.items;
        for (int i = 0; i < cachedItems.size(); i++) {
            TacticPage.TacticLayout.ItemCell cell = layout.new ItemCell((ItemAttribute) cachedItems.elementAt(i), known.width3 - 16, 47);
            known.list.addChild(cell);
        }
    }

    // Fills the slot list: the first opened word slot is buyable, later ones stay locked, a cost of 0 means a skill slot.
    public static void buildWordTree(TacticView tacticView, WordLoader loader) {
        // Example: levels [0, 0, 50, 100] build skill slot 1, skill slot 2, word slot 3 with cost
        // 50, and locked slot 4 with cost 100. Only the first positive cost becomes a word slot;
        // every later positive cost becomes a locked slot, even one that follows a skill slot.
        TacticPage.TacticLayout layout = tacticView.page.layout;
        TacticPage.TacticLayout.TacticalSkillPanel tactical = layout.tacticalPanel;
        Vector entries = loader.entries;
        Vector levels = loader.levels;
        boolean first = true;
        for (int i = 0; i < levels.size(); i++) {
            int cost = (Integer) levels.elementAt(i);
            if (cost > 0) {
                if (first) {
                    tactical.list.addChild(layout.new WordSlot(i + 1, cost));
                    first = false;
                } else {
                    tactical.list.addChild(layout.new LockedWordSlot(i + 1, cost));
                }
            } else {
                tactical.list.addChild(layout.new SkillSlot(i + 1));
            }
        }
        // Entries are matched to slots by position, not by a stored slot number. An entry whose
        // position falls on a word or locked slot is dropped. getChild(i) needs at least as many
        // slots as there are entries.
        for (int i = 0; i < entries.size(); i++) {
            TacticItem item = (TacticItem) tactical.list.getChild(i);
            if (item instanceof TacticPage.TacticLayout.SkillSlot) {
                ((TacticPage.TacticLayout.SkillSlot) item).setEntry((SkillEntry) entries.elementAt(i));
            }
        }
        // Preselects the first slot so that showSkillPicker and the apply flow have a slot to work
        // on.
        if (!tactical.list.isEmpty()) {
            tactical.selected = (TacticItem) tactical.list.getFirstChild();
        }
    }

}
