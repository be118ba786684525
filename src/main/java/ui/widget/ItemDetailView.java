/*
 * Builds a detail screen for one BaseStats entry out of a name strip, a stats panel and a
 * HeroPanel. The HeroPanel lists profession rows, progress rows and, for PlayerStats, six
 * base-attribute rows. All content is built in the constructor, and paint only places the three
 * panels against the view's edges. Pointer input is routed by hand: drags and releases go to both
 * scrolling lists every time, while a press goes only to the first panel that contains the point.
 */
package ui.widget;

import app.character.ui.NameStripPanel;
import app.character.ui.StatsPanel;
import app.data.ProfessionLoader;
import app.hud.EquipmentPanel;
import app.ui.hero.EntryList;
import app.ui.hero.HeroPanel;
import game.mail.AttachRecord;
import game.mail.BaseStats;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import app.graphics.BitmapGraphics;
import java.util.Vector;
import ui.frame.Widget;

/**
 * Detail view combining a header panel (name strip), a stats panel (info list)
 * and an attribute table
 */
public class ItemDetailView extends Widget {
    public NameStripPanel header;
    public StatsPanel infoPanel;
    public HeroPanel attributeTable;
    public Widget attributesView;
    public EquipmentPanel skillGrid;

    /**
     * item.type serves as the profession slot and item.maxCount as the progress amount. Both
     * travel in an AttachRecord that feeds the job panel, the skill panel and the loader.
     */
    public ItemDetailView(BaseStats item, int width, int height) {
        this.setBounds(this.posX, this.posY, width, height, this.anchor);
        this.header = new NameStripPanel();
        this.header.setInfo(item);
        this.infoPanel = new StatsPanel(item);
        this.attributeTable = new HeroPanel();
        AttachRecord attachRecord = new AttachRecord();
        attachRecord.slot = item.type;
        attachRecord.amount = item.maxCount;
        // The slot is narrowed to byte here, so a value outside -128..127 wraps around.
        this.attributeTable.jobPanel.showJob((byte) attachRecord.slot);
        this.attributeTable.skillPanel.initSkills(attachRecord);
        EntryList entryList = this.attributeTable.entryList;
        ProfessionLoader loader = new ProfessionLoader();
        // load must run before professions and professionSkills are read. The professions become
        // plain talent rows in the loader's order.
        loader.load(attachRecord.slot);
        Vector<ItemAttribute> plainEntries = loader.professions;
        for (int index = 0; index < plainEntries.size(); index++) {
            EntryList.TalentEntry entry = entryList.new TalentEntry(plainEntries.elementAt(index));
            entryList.scrollList.addChild(entry);
        }
        // The first progress entry spans up to its own threshold,
        // each later one the gap to the previous threshold
        Vector<ItemAttribute> progressEntries = loader.professionSkills;
        if (!progressEntries.isEmpty()) {
            ItemAttribute previous = null;
            for (int index = 0; index < progressEntries.size(); index++) {
                ItemAttribute current = progressEntries.elementAt(index);
                int span;
                int filled;
                // On the first pass current is the first element, so previous becomes current. For
                // example, with thresholds 10, 25, 40 and an amount of 18, the rows get span 10
                // filled 10, span 15 filled 8, and span 15 filled 0, because 18-25 is clamped to
                // 0. A negative amount fills nothing.
                if (previous == null) {
                    previous = progressEntries.firstElement();
                    span = previous.weight;
                    filled = Math.min(span, Math.max(0, attachRecord.amount));
                } else {
                    span = current.weight - previous.weight;
                    filled = Math.min(span, Math.max(0, attachRecord.amount - previous.weight));
                    previous = current;
                }
                entryList.scrollList.addChild(entryList.new ProgressEntry(current, filled, span));
            }
        }
        // Only PlayerStats add the attribute rows, and each row pairs a fixed label with one base
        // stat field.
        if (item instanceof PlayerStats) {
            PlayerStats playerStats = (PlayerStats)item;
            this.attributeTable.addEntry("\u529b\u91cf", playerStats.baseArmor);
            this.attributeTable.addEntry("\u4f53\u8d28", playerStats.baseResist);
            this.attributeTable.addEntry("\u7cbe\u795e", playerStats.baseCrit);
            this.attributeTable.addEntry("\u777f\u667a", playerStats.baseDodge);
            this.attributeTable.addEntry("\u654f\u6377", playerStats.baseSpeed);
            this.attributeTable.addEntry("\u5e78\u8fd0", playerStats.baseHit);
        }

        // attributesView is the same object as attributeTable; paint positions it through the
        // Widget reference.
        this.attributesView = this.attributeTable;
    }

    @Override
    public void onLoaded() {
        // Each panel is null-checked, although the constructor always creates all three.
        if (this.header != null) {
            this.header.onLoaded();
        }

        if (this.infoPanel != null) {
            this.infoPanel.onLoaded();
        }

        if (this.attributeTable != null) {
            this.attributeTable.onLoaded();
        }

    }

    @Override
    public void paint(BitmapGraphics g) {
        // The header hangs 16px below the top, the stats panel rises from 24px in at the bottom,
        // and the attribute table rises from 170px left of the right edge.
        this.header.position(this.getLeft(), this.getTop() + 16, 20);
        this.header.paint(g);
        this.infoPanel.position(this.getLeft() + 24, this.getBottom(), 36);
        this.infoPanel.paint(g);
        this.attributesView.position(this.getRight() - 170, this.getBottom(), 33);
        this.attributesView.paint(g);
    }

    @Override
    public void pointerDragged(int x, int y) {
        // Drags reach both lists wherever the pointer is, so a list keeps scrolling even after the
        // pointer leaves it.
        this.attributeTable.entryList.pointerDragged(x, y);
        this.infoPanel.list.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y) {
        // attributeTable is tested first and wins wherever it overlaps infoPanel. A press inside
        // infoPanel but outside its list is ignored.
        if (this.attributeTable.contains(x, y)) {
            this.attributeTable.pointerPressed(x, y);
        } else if (this.infoPanel.contains(x, y)) {
            StatsPanel panel = this.infoPanel;
            if (panel.list.contains(x, y)) {
                panel.list.pointerPressed(x, y);
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Releases go to both lists unconditionally, so each can finish a drag that began in it.
        this.attributeTable.entryList.scrollList.pointerReleased(x, y);
        this.infoPanel.list.pointerReleased(x, y);
    }
}
