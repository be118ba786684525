/*
 * Shows forty character stats as icon, title and value rows split across two scrollable pages, and
 * opens a description screen when a row is tapped. The constructor loads a description text and
 * builds the rows. It hands the first twenty rows to one Grid page and the rest to a second, and
 * adds both pages to a VerticalList carousel. Painting places the carousel at the panel's top
 * centre and draws an arrow under it. A press marks a row, and a release on the same row pushes an
 * ItemInfoPanel built from the section of the description text found by that row's title.
 */
package app.ui.fashion;

import app.character.ui.ItemInfoPanel;
import app.graphics.BitmapGraphics;
import app.loading.GameMain;
import game.ui.TextDocument;
import java.io.IOException;
import java.util.Vector;
import game.ScreenManager;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.image.ImageSprite;
import ui.status.widget.StatRow;

public class StatusPanel extends Widget{
    public VerticalList carousel;
    public StatRow[] statRows;
    public TextDocument infoReader;
    public ImageSprite arrowIdle, arrowActive;
    public StatusPanel(){
        setBounds(posX, posY, 320, 290, anchor);
        try {
            // The description text is read once here; on IOException the stack trace is printed
            // and infoReader stays null.
            infoReader = new TextDocument(GameMain.openInputFile("statusinfo.dat"));
            infoReader.content = infoReader.replaceLineBreaks(infoReader.content, "$");
        } catch (IOException e) {
            e.printStackTrace();
        }
        carousel = new VerticalList(width3, height3);
        // Both arrow sprites come from the same image and differ only in the second argument;
        // paint picks one of them each frame.
        arrowIdle = new ImageSprite(loadImage("arrow3.png", 5), 8);
        arrowActive = new ImageSprite(loadImage("arrow3.png", 5), 2);
        // Order matters: rows 0 to 19 go to the first page and rows 20 onward to the second, so
        // inserting a row shifts which page later rows land on. Each title also serves as the
        // lookup key for its description.
        statRows = new StatRow[]{
                new StatRow(loadImage("icon_state_str.png", 6), "力量"),
                new StatRow(loadImage("icon_state_con.png", 6), "体质"),
                new StatRow(loadImage("icon_state_spi.png", 6), "精神"),
                new StatRow(loadImage("icon_state_wis.png", 6), "睿智"),
                new StatRow(loadImage("icon_state_agi.png", 6), "敏捷"),
                new StatRow(loadImage("icon_state_luk.png", 6), "幸运"),
                new StatRow(loadImage("icon_state_wind.png", 6), "风"),
                new StatRow(loadImage("icon_state_fire.png", 6), "火"),
                new StatRow(loadImage("icon_state_water.png", 6), "水"),
                new StatRow(loadImage("icon_state_soil.png", 6), "土"),
                new StatRow(loadImage("icon_state_str.png", 6), "力量▲"),
                new StatRow(loadImage("icon_state_con.png", 6), "体质▲"),
                new StatRow(loadImage("icon_state_spi.png", 6), "精神▲"),
                new StatRow(loadImage("icon_state_wis.png", 6), "睿智▲"),
                new StatRow(loadImage("icon_state_agi.png", 6), "敏捷▲"),
                new StatRow(loadImage("icon_state_luk.png", 6), "幸运▲"),
                new StatRow(loadImage("icon_state_cts.png", 6), "星座"),
                new StatRow(loadImage("icon_state_pluralism.png", 6), "职业"),
                new StatRow(loadImage("icon_honor.png", 6), "爵位"),
                new StatRow(loadImage("rune_7.png", 6), "忠诚"),
                new StatRow(loadImage("icon_state_atk.png", 6), "攻击"),
                new StatRow(loadImage("icon_state_def.png", 6), "防御"),
                new StatRow(loadImage("icon_state_mag.png", 6), "魔攻"),
                new StatRow(loadImage("icon_state_inv.png", 6), "魔防"),
                new StatRow(loadImage("icon_state_hit.png", 6), "命中"),
                new StatRow(loadImage("icon_state_avo.png", 6), "回避"),
                new StatRow(loadImage("icon_state_load.png", 6), "负重"),
                new StatRow(loadImage("icon_state_rat.png", 6), "行动"),
                new StatRow(loadImage("icon_star.png", 6), "暴击"),
                new StatRow(loadImage("rune_5.png", 6), "绝闪"),
                new StatRow(loadImage("icon_state_par.png", 6), "格挡"),
                new StatRow(loadImage("icon_state_ctk.png", 6), "反击"),
                new StatRow(loadImage("icon_state_swi.png", 6), "迅捷"),
                new StatRow(loadImage("icon_state_foc.png", 6), "专注"),
                new StatRow(loadImage("icon_state_med.png", 6), "冥想"),
                new StatRow(loadImage("icon_state_sna.png", 6), "强运"),
                new StatRow(loadImage("icon_state_com.png", 6), "统率"),
                new StatRow(loadImage("icon_state_eve.png", 6), "连携"),
                new StatRow(loadImage("rune_2.png", 6), "物伤减免"),
                new StatRow(loadImage("rune_gray_2.png", 6), "法伤减免")
        };
        Grid firstPage = new Grid(10);
        for (int x = 0; x < 20; x++) {
            StatRow statRow = statRows[x];
            // Each row is made one grid column wide and 28 pixels tall, one pixel less than the
            // 29-pixel vertical step used by Grid, which leaves a gap between rows.
            statRow.setBounds(statRow.posX, statRow.posY, firstPage.spacing, 28, statRow.anchor);
            firstPage.items.add(statRow);
        }
        carousel.addChild(firstPage);
        Grid secondPage = new Grid(10);
        for (int i= 20; i < statRows.length; ++i){
            StatRow statRow = statRows[i];
            statRow.setBounds(statRow.posX, statRow.posY, secondPage.spacing, 28, statRow.anchor);
            secondPage.items.add(statRow);
        }
        carousel.addChild(secondPage);
    }
    @Override
    public void paint(BitmapGraphics g) {
        carousel.position(getMiddleX(), getTop(), 17);
        carousel.paint(g);
        // The arrow is drawn only when the carousel has children and content taller than one
        // pixel. It uses the active sprite while the centre of the first page lies inside this
        // panel, and the idle sprite otherwise.
        if(!carousel.isEmpty() && carousel.contentHeight() > 1) {
            final Widget firstChild = carousel.getFirstChild();
            carousel.lastChild();
            if (this.contains(firstChild.getMiddleX(), firstChild.getMiddleY())){
                arrowActive.position(getMiddleX(), carousel.getBottom(), 17);
                arrowActive.paint(g);
            }else {
                arrowIdle.position(getMiddleX(), carousel.getBottom(), 17);
                arrowIdle.paint(g);
            }
        }
    }
    @Override
    public void pointerDragged(int x, int y) {
        carousel.pointerDragged(x, y);
    }
    @Override
    public void pointerPressed(int x, int y){
        // Presses outside the carousel are ignored, so neither scrolling nor row selection starts.
        if(carousel.contains(x, y)) {
            carousel.pointerPressed(x, y);
            // Only the first row containing the point is marked pressed; the loop scans the rows
            // of both pages by their last painted positions.
            for (int i = 0; i < statRows.length; ++i){
                StatRow statRow = statRows[i];
                if (statRow == null)
                    continue;
                if (statRow.contains(x, y)){
                    statRow.pressed = true;
                    break;
                }else continue;
            }
        }
    }
    @Override
    public void pointerReleased(int x, int y) {
        carousel.pointerReleased(x, y);
        for (int i = 0; i < statRows.length; ++i){
            StatRow statRow = statRows[i];
            if (statRow == null)
                continue;
            // A row opens its description only if it was pressed and the release also lands inside
            // it, so dragging off a row cancels the tap.
            if (statRow.pressed && statRow.contains(x, y)){
                String title = statRow.title;
                if(title != null){
                    ScreenManager.pushScreen(new ItemInfoPanel(title, infoReader.getBlueSection(title)));
                }
            }
            // The pressed flag of every row is cleared on each release, so no selection carries
            // over to the next press.
            statRow.pressed = false;
        }
    }
    /**
     * Maps a number to a display colour: positive gives 0xff00, negative 0xff0000 and zero
     * 0xffffff; for example -3 returns 0xff0000.
     */
    public final int signColor(int value) {
        return value > 0 ? 0xff00 : (value < 0 ? 0xff0000 : 0xffffff);
    }
    /**
     * Lays out rows column by column: the columns value is how many rows stack vertically before
     * the next column starts.
     */
    public class Grid extends Widget{
        public int columns;
        public int spacing;
        public Vector<StatRow> items;
        public Grid(int columns){
            setBounds(posX, posY, StatusPanel.this.width3, StatusPanel.this.height3, anchor);
            this.columns = columns;
            // each column takes half of the panel width
            spacing = width3>>1;
            items = new Vector<>();
        }

        @Override
        public void paint(BitmapGraphics g) {
            int size = items.size();
            for (int i = 0; i < size; ++i){
                StatRow statRow = items.elementAt(i);
                // Item i goes to column i / columns and row i % columns; with columns 10, item 13
                // sits one spacing to the right and 3 * 29 = 87 pixels below the top.
                statRow.position(getLeft() + i / columns * spacing, getTop() + i % columns * 29, 20);
                statRow.paint(g);
            }
        }
    }
}
