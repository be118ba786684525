/*
 * Builds a fixed 300x288 stats panel from one `BaseStats` snapshot, filling twenty labelled items
 * once in the constructor. The items are paired into ten `StatPair` rows inside a `VerticalList`,
 * which is drawn over a tiled frame. Pointer events go only to the list. Nothing shown updates the
 * values after construction, so new stats need a new panel.
 */
package app.character.ui;

import app.graphics.BitmapGraphics;
import app.hud.RuneStateItem;
import ui.tiles.TiledBox;
import game.mail.BaseStats;
import ui.frame.VerticalList;
import ui.frame.Widget;

/**
 * A framed, scrollable grid with the same twenty items as `CharacterPanel`'s attribute grid.
 */
public class StatsPanel extends Widget {

    public TiledBox frame;
    public VerticalList list;

    public StatsPanel(BaseStats stats) {
        setBounds(posX, posY, 300, 288, anchor);
        frame = new TiledBox(loadImage("rect4.png", 5), width3, height3);
        // The list is 32 pixels narrower than the frame and 16 pixels shorter than the panel,
        // which leaves margins inside the frame.
        list = new VerticalList(frame.width3 - 32, height3 - 16);

        RuneStateItem maxHp = new RuneStateItem(null, loadImage("word_state_maxhp.png", 7));
        // Each field goes to the same image pair as in `CharacterPanel.onBattleInfo` (for example
        // `getDefense` to the maxhp row, and `reqLevel` to soil). The two mappings need to be
        // changed together.
        maxHp.setValue(String.valueOf(stats.getDefense()));
        // As in `AttributeList`, the two icon-less items get an offset of -12.
        maxHp.offset = -12;

        RuneStateItem maxMp = new RuneStateItem(null, loadImage("word_state_maxmp.png", 7));
        maxMp.setValue(String.valueOf(stats.getAccuracy()));
        maxMp.offset = -12;

        RuneStateItem str = new RuneStateItem(loadImage("icon_state_str.png", 6), loadImage("word_state_str.png", 7));
        str.setValue(String.valueOf(stats.minAtk));

        RuneStateItem con = new RuneStateItem(loadImage("icon_state_con.png", 6), loadImage("word_state_con.png", 7));
        con.setValue(String.valueOf(stats.maxAtk));

        RuneStateItem spi = new RuneStateItem(loadImage("icon_state_spi.png", 6), loadImage("word_state_spi.png", 7));
        spi.setValue(String.valueOf(stats.minDef));

        RuneStateItem wis = new RuneStateItem(loadImage("icon_state_wis.png", 6), loadImage("word_state_wis.png", 7));
        wis.setValue(String.valueOf(stats.maxDef));

        RuneStateItem agi = new RuneStateItem(loadImage("icon_state_agi.png", 6), loadImage("word_state_agi.png", 7));
        agi.setValue(String.valueOf(stats.minMag));

        RuneStateItem luk = new RuneStateItem(loadImage("icon_state_luk.png", 6), loadImage("word_state_luk.png", 7));
        luk.setValue(String.valueOf(stats.maxMag));

        RuneStateItem atk = new RuneStateItem(loadImage("icon_state_atk.png", 6), loadImage("word_state_atk.png", 7));
        atk.setValue(String.valueOf(stats.strength));

        RuneStateItem mag = new RuneStateItem(loadImage("icon_state_mag.png", 6), loadImage("word_state_mag.png", 7));
        mag.setValue(String.valueOf(stats.agility));

        RuneStateItem def = new RuneStateItem(loadImage("icon_state_def.png", 6), loadImage("word_state_def.png", 7));
        def.setValue(String.valueOf(stats.vitality));

        RuneStateItem inv = new RuneStateItem(loadImage("icon_state_inv.png", 6), loadImage("word_state_inv.png", 7));
        inv.setValue(String.valueOf(stats.intellect));

        RuneStateItem hit = new RuneStateItem(loadImage("icon_state_hit.png", 6), loadImage("word_state_hit.png", 7));
        hit.setValue(String.valueOf(stats.hpBonus));

        RuneStateItem avo = new RuneStateItem(loadImage("icon_state_avo.png", 6), loadImage("word_state_avo.png", 7));
        avo.setValue(String.valueOf(stats.mpBonus));

        RuneStateItem loadItem = new RuneStateItem(loadImage("icon_state_load.png", 6), loadImage("word_state_load.png", 7));
        loadItem.setValue(String.valueOf(stats.critBonus));

        RuneStateItem rat = new RuneStateItem(loadImage("icon_state_rat.png", 6), loadImage("word_state_rat.png", 7));
        rat.setValue(String.valueOf(stats.dodgeBonus));

        RuneStateItem wind = new RuneStateItem(loadImage("icon_state_wind.png", 6), loadImage("word_state_wind.png", 7));
        wind.setValue(String.valueOf(stats.reqAgility));

        RuneStateItem fire = new RuneStateItem(loadImage("icon_state_fire.png", 6), loadImage("word_state_fire.png", 7));
        fire.setValue(String.valueOf(stats.reqIntellect));

        RuneStateItem water = new RuneStateItem(loadImage("icon_state_water.png", 6), loadImage("word_state_water.png", 7));
        water.setValue(String.valueOf(stats.reqStrength));

        RuneStateItem soil = new RuneStateItem(loadImage("icon_state_soil.png", 6), loadImage("word_state_soil.png", 7));
        soil.setValue(String.valueOf(stats.reqLevel));

        // Populate the list with grid rows
        list.addChild(new StatPair(maxHp, atk));
        list.addChild(new StatPair(maxMp, mag));
        list.addChild(new StatPair(str, def));
        list.addChild(new StatPair(con, inv));
        list.addChild(new StatPair(spi, hit));
        list.addChild(new StatPair(wis, avo));
        list.addChild(new StatPair(agi, loadItem));
        list.addChild(new StatPair(luk, rat));
        list.addChild(new StatPair(wind, fire));
        list.addChild(new StatPair(water, soil));
    }

    @Override
    public void onLoaded() {
        if (frame != null) {
            frame.onLoaded();
        }
        if (list != null) {
            list.onLoaded();
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        frame.position(getLeft(), getTop(), 20);
        frame.paint(g);
        // The list is centred on the frame and raised 4 pixels.
        list.position(frame.getMiddleX(), frame.getMiddleY() - 4, 3);
        list.paint(g);
    }

    @Override
    public void pointerDragged(int x, int y) {
        list.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // A press starts list handling only inside the list's bounds, while drags and releases are
        // always forwarded.
        if (list.contains(x, y)) {
            list.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        list.pointerReleased(x, y);
    }
}
