/*
 * Builds a character panel that shows one set of player stats in two switchable views: a
 * two-column grid of twenty attribute rows, and a detail view with a job portrait, a level
 * caption, an experience gauge and a list of growth entries. `onBattleInfo` is the only entry
 * point for data; it fills the header, the grid and the detail view, and replaces the caption
 * strip above the content. `ContentPanel` owns both views and keeps one as `current`. It draws
 * only that one and sends pointer events to it, and its `SwitchButton` swaps which view is
 * current.
 */
package app.character.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.game.RoleSprite;
import app.hud.RuneStateItem;
import app.loading.GameMain;
import app.prop.ui.ItemPanel;
import app.sprite2.ProgressBar;
import app.ui.hero.EntryList;
import app.ui.hero.ExpPanel;
import app.ui.hero.JobPanel;
import game.mail.PlayerStats;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.level.Level6Item;

/**
 * An `ItemPanel` whose footer widget is the `ContentPanel` and whose info widget is replaced on
 * every stats update, always drawn over the same `background` strip.
 */
public class CharacterPanel extends ItemPanel {

    /**
     * Holds the header, both views and the switch button; `onBattleInfo` reaches every part of the
     * display through this field.
     */
    public ContentPanel content;
    /**
     * A 232x30 bitmap that has a strip image drawn into it once, then is passed as the backdrop to
     * each `setInfoWidgetAt` call.
     */
    public GameImage background;

    public CharacterPanel() {
        super(348, 480);
        GameImage border = loadImage("line13.png", 5);
        mainBox.lineImage = border;
        sideButton = new TransformedImageItem(loadImage("word_role_state.png", 7));
        // Content is 112 pixels shorter than the panel's inner height, leaving room for the parts
        // `ItemPanel` draws around the footer.
        content = new ContentPanel(width3, height3 - 112);
        background = GameMain.createBitmapImage(232, 30);
        background.onLoaded().drawImageAnchored(loadImage("strip7.png", 5), 0, 0, 20);
        // Starts with an empty caption so the info slot is filled before any stats arrive.
        super.setInfoWidgetAt(new RichText(GameCanvas.font, ""), background);
        footerWidget = content;
    }

    /**
     * With `null` stats it resets the display to zeros and an empty caption; otherwise it copies
     * the stats into the grid, rebuilds the detail view and sets a caption from `stats.title`.
     */
    public void onBattleInfo(PlayerStats stats) {
        // One counter is shared by whichever branch runs, so both row loops start at 0.
        int i = 0;
        if (stats == null) {
            ContentPanel p = content;
            NameStripPanel header = p.header;
            if (header == null) {
                throw null;
            }
            // Clears the header to a zero-sized sprite and no title, in place of `setInfo`.
            header.bounds = new RoleSprite(0, 0, 0);
            header.titleText = null;

            AttributeList attrs = content.attributes;
            // Every grid row shows "0" while there are no stats.
            while (i < attrs.rows.length) {
                attrs.rows[i].setValue("0");
                i++;
            }
            p.detail.reset();
            super.setInfoWidgetAt(new RichText(GameCanvas.font, ""), background);
            return;
        }
        ContentPanel pl = content;
        pl.header.setInfo(stats);

        // Entry i of this array feeds `rows[i]` of the grid, so its order must follow the image
        // order in `AttributeList`: for example index 10 (`strength`) lands in the row built with
        // the atk images. The array and `rows` both have 20 entries; a longer `rows` would index
        // past this array.
        String[] values = new String[20];
        values[0] = String.valueOf(stats.getDefense());
        values[1] = String.valueOf(stats.getAccuracy());
        values[2] = String.valueOf(stats.minAtk);
        values[3] = String.valueOf(stats.maxAtk);
        values[4] = String.valueOf(stats.minDef);
        values[5] = String.valueOf(stats.maxDef);
        values[6] = String.valueOf(stats.minMag);
        values[7] = String.valueOf(stats.maxMag);
        values[8] = String.valueOf(stats.reqAgility);
        values[9] = String.valueOf(stats.reqStrength);
        values[10] = String.valueOf(stats.strength);
        values[11] = String.valueOf(stats.agility);
        values[12] = String.valueOf(stats.vitality);
        values[13] = String.valueOf(stats.intellect);
        values[14] = String.valueOf(stats.hpBonus);
        values[15] = String.valueOf(stats.mpBonus);
        values[16] = String.valueOf(stats.critBonus);
        values[17] = String.valueOf(stats.dodgeBonus);
        values[18] = String.valueOf(stats.reqIntellect);
        values[19] = String.valueOf(stats.reqLevel);
        AttributeList attrs = pl.attributes;
        while (i < attrs.rows.length) {
            attrs.rows[i].setValue(values[i]);
            i++;
        }

        // `reset` rewinds the entry list's `nextSlot` to 0 before the six `addEntry` calls, so
        // they are inserted from slot 0 upward.
        pl.detail.reset();
        DetailPanel detail = pl.detail;
        byte job = stats.type;
        int level = stats.count;
        int exp = stats.weight;
        int maxExp = stats.volume;
        // A new gauge is built on each update from `weight` as current and `volume` as maximum, 48
        // pixels narrower than the detail view and 24 high. `reset` does not clear it, so the null
        // branch keeps the last one.
        detail.gauge = new ExpPanel(detail.width3 - 48, 24, exp, maxExp);
        detail.caption = new Level6Item();
        detail.caption.setValue(String.valueOf(level));
        detail.portrait.showJob(job);
        // Entries appear in call order, because each `addEntry` inserts at `nextSlot` and then
        // advances it.
        pl.detail.addEntry("力量", stats.baseArmor);
        pl.detail.addEntry("体质", stats.baseResist);
        pl.detail.addEntry("精神", stats.baseCrit);
        pl.detail.addEntry("睿智", stats.baseDodge);
        pl.detail.addEntry("敏捷", stats.baseSpeed);
        pl.detail.addEntry("幸运", stats.baseHit);
        // The caption is `stats.title` followed by a fixed suffix, drawn in white with the
        // 20-pixel plain font.
        StringBuilder title = new StringBuilder();
        title.append(stats.title);
        title.append("的随从");
        RichText label = new RichText(UiHelper.font20Plain, title.toString());
        label.baseColor = 0xFFFFFF;
        super.setInfoWidgetAt(label, background);
    }



    /**
     * Stacks the header above whichever view is current and places the switch button to the right
     * of the header. Both views get the same size, so switching does not move the layout.
     */
    public class ContentPanel extends Widget {

        public Widget current;
        public NameStripPanel header;
        public AttributeList attributes;
        public SwitchButton switchButton;
        public DetailPanel detail;

        public ContentPanel(int width, int height) {
            setBounds(posX, posY, width, height, anchor);
            header = new NameStripPanel();
            // Runs after `setBounds`, so `width3` and `height3` give this panel's own size; each
            // view gets the height left under the header plus 8 pixels.
            attributes = new AttributeList(width3, height3 - header.height3 + 8);
            switchButton = new SwitchButton();
            detail = new DetailPanel(width3, height3 - header.height3 + 8);
            // The grid is the view shown first.
            current = attributes;
        }

        @Override
        public void paint(BitmapGraphics g) {

            // Positions are recomputed on every paint, so the children follow wherever the panel
            // is placed.
            header.position(getLeft(), getTop() + 8, 20);
            header.paint(g);

            current.position(getMiddleX(), header.getBottom(), 17);
            current.paint(g);

            switchButton.position(getRight() - 24, header.getMiddleY(), 10);
            switchButton.paint(g);
        }

        @Override
        public void pointerDragged(int x, int y) {
            current.pointerDragged(x, y);
        }

        /**
         * The current view takes the press first; the button is only marked pressed when the point
         * misses the view.
         */
        @Override
        public void pointerPressed(int x, int y) {
            if (current.contains(x, y)) {
                current.pointerPressed(x, y);
            } else if (switchButton.contains(x, y)) {
                switchButton.pressed = true;
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            // The view always gets the release, so a drag that ends outside it still finishes.
            current.pointerReleased(x, y);
            // The action fires only when the press began on the button and the release also lands
            // on it.
            if (switchButton.pressed && switchButton.contains(x, y)) {
                switchButton.action();
            }
            // Cleared after every release, so the pressed offset in `SwitchButton.paint` never
            // sticks.
            switchButton.pressed = false;
        }

        /**
         * A 40x40 icon button that toggles `current` between the two views of the enclosing
         * `ContentPanel`.
         */
        public class SwitchButton extends ActionButton {

            public TransformedImageItem icon;

            public SwitchButton() {
                icon = new TransformedImageItem(loadImage("icon_refresh.png", 6), 40, 40);
                setBounds(posX, posY, icon.width3, icon.height3, anchor);
            }

            @Override
            public void action() {
                // Plays a sound before toggling, on every activation.
                SoundEffects.play((byte) 4, 1);
                // toggle between the attribute list and the detail panel
                Widget attributesPanel;
                ContentPanel contentPanel = ContentPanel.this;
                Widget shown = contentPanel.current;
                attributesPanel = contentPanel.attributes;
                contentPanel.current = (shown == attributesPanel) ? contentPanel.detail : attributesPanel;
            }

            @Override
            public void paint(BitmapGraphics g) {
                // While pressed, the icon is drawn one pixel right and one down.
                if (pressed) {
                    icon.position(getLeft() + 1, getTop() + 1, 20);
                } else {
                    icon.position(getLeft(), getTop(), 20);
                }
                icon.paint(g);
            }
        }
    }

    /**
     * Twenty icon/label rows in a fixed order that `onBattleInfo`'s values array and the pairs in
     * `StatsPanel` both follow.
     */
    public class AttributeList extends Widget {

        public RuneStateItem[] rows;

        public AttributeList(int width, int height) {
            setBounds(posX, posY, width, height, anchor);
            rows = new RuneStateItem[20];
            // The first two rows have no icon and are given an offset of -12; every other row has
            // both an icon and a word image.
            rows[0] = new RuneStateItem(null, loadImage("word_state_maxhp.png", 7));
            rows[0].offset = -12;
            rows[1] = new RuneStateItem(null, loadImage("word_state_maxmp.png", 7));
            rows[1].offset = -12;
            rows[2] = new RuneStateItem(loadImage("icon_state_str.png", 6), loadImage("word_state_str.png", 7));
            rows[3] = new RuneStateItem(loadImage("icon_state_con.png", 6), loadImage("word_state_con.png", 7));
            rows[4] = new RuneStateItem(loadImage("icon_state_spi.png", 6), loadImage("word_state_spi.png", 7));
            rows[5] = new RuneStateItem(loadImage("icon_state_wis.png", 6), loadImage("word_state_wis.png", 7));
            rows[6] = new RuneStateItem(loadImage("icon_state_agi.png", 6), loadImage("word_state_agi.png", 7));
            rows[7] = new RuneStateItem(loadImage("icon_state_luk.png", 6), loadImage("word_state_luk.png", 7));
            rows[8] = new RuneStateItem(loadImage("icon_state_wind.png", 6), loadImage("word_state_wind.png", 7));
            rows[9] = new RuneStateItem(loadImage("icon_state_water.png", 6), loadImage("word_state_water.png", 7));
            rows[10] = new RuneStateItem(loadImage("icon_state_atk.png", 6), loadImage("word_state_atk.png", 7));
            rows[11] = new RuneStateItem(loadImage("icon_state_mag.png", 6), loadImage("word_state_mag.png", 7));
            rows[12] = new RuneStateItem(loadImage("icon_state_def.png", 6), loadImage("word_state_def.png", 7));
            rows[13] = new RuneStateItem(loadImage("icon_state_inv.png", 6), loadImage("word_state_inv.png", 7));
            rows[14] = new RuneStateItem(loadImage("icon_state_hit.png", 6), loadImage("word_state_hit.png", 7));
            rows[15] = new RuneStateItem(loadImage("icon_state_avo.png", 6), loadImage("word_state_avo.png", 7));
            rows[16] = new RuneStateItem(loadImage("icon_state_load.png", 6), loadImage("word_state_load.png", 7));
            rows[17] = new RuneStateItem(loadImage("icon_state_rat.png", 6), loadImage("word_state_rat.png", 7));
            rows[18] = new RuneStateItem(loadImage("icon_state_fire.png", 6), loadImage("word_state_fire.png", 7));
            rows[19] = new RuneStateItem(loadImage("icon_state_soil.png", 6), loadImage("word_state_soil.png", 7));
        }

        @Override
        public void onLoaded() {
            if (rows != null) {
                for (int i = 0; i < rows.length; ++i) {
                    if (rows[i] != null) {
                        rows[i].onLoaded();
                    }
                }
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            int i = 0;
            while (i < rows.length) {
                // Rows 0 to 9 form a left column at middle minus 24, and rows 10 to 19 a right
                // column at middle plus 24, each 30 pixels apart. For example, row 13 has `i % 10`
                // = 3, so it sits at top + 98, level with row 3.
                if (i < 10) {
                    rows[i].position(getMiddleX() - 24, getTop() + 8 + i % 10 * 30, 24);
                } else {
                    rows[i].position(getMiddleX() + 24, getTop() + 8 + i % 10 * 30, 20);
                }
                rows[i].paint(g);
                ++i;
            }
        }
    }

    /**
     * Shows a job portrait, a level caption, an experience gauge with a divider, and a growth
     * list. The gauge and caption exist only after `onBattleInfo` has received non-null stats.
     */
    public class DetailPanel extends Widget {

        public JobPanel portrait;
        public Level6Item caption;
        public ExpPanel gauge;
        public EntryList list;
        public GameImage divider;

        public DetailPanel(int width, int height) {
            setBounds(posX, posY, width, height, anchor);
            portrait = new JobPanel();
            list = new EntryList(width3 - 16, 252);
            divider = loadImage("line7.png", 5);
        }

        @Override
        public void onLoaded() {
            if (this.portrait != null) {
                this.portrait.onLoaded();
            }
            if (this.gauge != null) {
                this.gauge.onLoaded();
            }
            if (this.list != null) {
                this.list.onLoaded();
            }
        }

        /**
         * Inserts a growth entry at the list's `nextSlot` and advances it, so calls made after
         * `reset` fill slots 0, 1, 2 and so on.
         */
        public void addEntry(String label, int value) {
            EntryList entryList = this.list;
            EntryList.GrowthEntry newEntry = entryList.new GrowthEntry(label, value);
            entryList.scrollList.insertChild(newEntry, entryList.nextSlot);
            entryList.nextSlot++;
        }

        @Override
        public void paint(BitmapGraphics g) {

            portrait.position(getLeft() + 8, getTop() + 8, 20);
            portrait.paint(g);

            // The caption is drawn just right of the portrait, near its bottom edge, and is
            // skipped until one has been set.
            if (caption != null) {
                caption.position(portrait.getRight() + 24, portrait.getBottom() - 2, 36);
                caption.paint(g);
            }

            // The list is drawn only together with the gauge, so before the first stats arrive the
            // view shows only the portrait.
            if (gauge != null) {
                gauge.position(getMiddleX(), portrait.getBottom() + 8, 17);
                gauge.paint(g);
                g.drawImageAnchored(divider, gauge.getMiddleX(), gauge.getBottom(), 33);

                list.position(getLeft() + 8, gauge.getBottom() + 4, 20);
                list.paint(g);
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            list.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Presses go to the scroll list only when they land inside it, while drags and
            // releases are always forwarded.
            EntryList entryList = this.list;
            if (entryList.scrollList.contains(x, y)) {
                entryList.scrollList.pointerPressed(x, y);
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            list.scrollList.pointerReleased(x, y);
        }

        /**
         * Refreshes the portrait's job title and the scroll list, zeroes the scroll bar's fill
         * width and offset, and rewinds `nextSlot`. Gauge and caption are left as they are.
         */
        public void reset() {
            if (portrait.jobTitle != null) {
                portrait.jobTitle.onLoaded();
            }
            EntryList entryList = this.list;
            entryList.scrollList.onLoaded();
            ProgressBar bar = entryList.scrollBar;
            bar.fillWidth = 0;
            bar.offset = 0;
            entryList.nextSlot = 0;
        }
    }
}
