/*
 * Builds the battle result dialog: a framed panel holding reward counters above an item bar, with
 * a countdown beside it and a dragon image over the frame's top right. Callers set the experience
 * target with setProgress and add reward units with addItems. They may call syncCounts to skip the
 * count-up. isfinish reports when every counter has reached its target. Each paint centres the
 * frame on screen and steps the item list's row animation, swapping in the row a swipe queued once
 * the current row stops.
 */
package app.game.result;

import app.game.result.widget.ItemCell;
import app.game.result.widget.ItemIcon;
import app.game.result.widget.SwipeList;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.ItemPanel;
import battle.menu.ui.MenuEntry;
import battle.menu.ui.MenuRow;
import battle2.BattleScene;
import game.GameCanvas;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.util.Vector;

public class ResultScreen extends Widget {
    public ItemPanel frame;
    public TransformedImageItem winImage;
    public ResultContent content;

    public RewardPanel rewardPanel;
    public ItemBar itemBar;
    public CountdownView countdown;

    public GameImage dragonImage;

    public ResultScreen() {
        frame = new ItemPanel(ImageCache.acquireImage("rect13.png", 5), 500);
        winImage = new TransformedImageItem(loadImage("r_shengli.png", 12));
        // Building content also creates rewardPanel and itemBar. It must therefore run before
        // setProgress and the maxValue writes below, which use rewardPanel.
        content = new ResultContent();
        frame.sideButton = winImage;
        frame.footerWidget = content;
        countdown = new CountdownView();
        frame.setInfoWidget(countdown);
        //设置最大经验
        setProgress(0);
        rewardPanel.rows[2].maxValue = 0;
        rewardPanel.rows[1].maxValue = 0;

        dragonImage = loadImage("dragon.png", 18);
    }

    /**
     * Adds one cell per Unit, filling rows of track.perRow cells and starting a new row when the
     * last is full. Only the first row ever created becomes current. For example, 7 units with
     * perRow 5 give a row of 5, laid out by showLast as it fills, then a row of 2, laid out by the
     * final showLast. Null or empty input changes nothing.
     */
    public void addItems(Vector item) {
        if (item == null) {
            return;
        }
        if (item.isEmpty()) {
            return;
        }
        for (int i = 0; i < item.size(); i++) {
            Unit unit = (Unit) item.elementAt(i);
            unit.updateImage();
            MenuEntry cell = new ItemCell(itemBar.getRight(), itemBar.getMiddleY(), 6);
            ((ItemIcon) cell.sprite).icon.bindProp(unit);
            SwipeList track = itemBar.track;
            if (track.items.isEmpty()) {
                MenuRow menuRow = new MenuRow(track.itemWidth, track.getMiddleY());
                menuRow.entries.addElement(cell);
                track.items.addElement(menuRow);
                track.current = menuRow;
            } else if (((MenuRow) track.items.lastElement()).entryCount() < track.perRow) {
                ((MenuRow) track.items.lastElement()).entries.addElement(cell);
                if (((MenuRow) track.items.lastElement()).entryCount() == track.perRow) {
                    track.showLast();
                }
            } else {
                MenuRow menuRow = new MenuRow(track.itemWidth, track.getMiddleY());
                menuRow.entries.addElement(cell);
                track.items.addElement(menuRow);
            }
        }
        itemBar.track.showLast();
    }


    /**
     * Skips the count-up by setting every row to its target and updating its text to match.
     */
    public void syncCounts() {
        for (int i = 0; i < rewardPanel.rows.length; i++) {
            rewardPanel.rows[i].curValue = rewardPanel.rows[i].maxValue;
            rewardPanel.rows[i].countText.setText(String.valueOf(rewardPanel.rows[i].curValue));
        }
    }

    /**
     * Clamps a negative target to zero. When the report buffer is active, it adds a bonus tag
     * worth 5 percent of maxExp by integer division: 250 gives 12.
     */
    public void setProgress(int maxExp) {
        rewardPanel.rows[0].maxValue = maxExp;
        if (maxExp < 0) {
            rewardPanel.rows[0].maxValue = 0;
        }
        if (BattleScene.gameData.reportBuffer.isActive()) {
            rewardPanel.bonus = rewardPanel.new BonusRow(maxExp * 5 / 100);
        }
    }

    /**
     * Returns true only when every row's curValue equals its maxValue. ProgressRow.paint raises
     * curValue by one per paint, so without syncCounts this takes as many paints as the largest
     * target.
     */
    public boolean isfinish() {
        boolean finish = true;
        for (int i = 0; i < rewardPanel.rows.length; i++) {
            finish = finish && rewardPanel.rows[i].curValue == rewardPanel.rows[i].maxValue;
        }
        return finish;
    }

    public void paint(BitmapGraphics g) {
        g.drawImageAnchored(dragonImage, frame.getRight(), frame.getTop() - 20, 24);
        frame.position((GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), 3);
        frame.paint(g);

        SwipeList track = itemBar.track;
        if (track.current != null) {
            // Runs one animation step of the visible row. Phase -1 means the row has stopped; the
            // row queued in pending then replaces it, and the queue is cleared.
            track.current.run();
            if (track.current.phase == -1 && !track.pending.isEmpty()) {
                track.current = (MenuRow) track.pending.firstElement();
                track.pending.removeAllElements();
            }
        }
    }

    public void showBonusTime(long duration) {

        if (duration <= 0) {
            return;
        }
        // Converts milliseconds to whole minutes, rounding down: 150000 gives 2. A duration of
        // zero or less leaves the bottom text unchanged.
        int min = (int) ((duration / 1000) / 60);
        RichText timeText = new RichText(UiHelper.font18Plain, "额外经验剩余时间：" + min + "分钟");
        timeText.baseColor = 0xFFFFFF;
        frame.bottomLeftWidget = timeText;
    }

    public void onLoaded() {
        frame.onLoaded();
    }

    /**
     * This is an inner class so its constructor can assign the outer rewardPanel and itemBar. Its
     * height stacks both widgets, and paint leaves a 10-pixel gap before the item bar.
     */
    public class ResultContent extends Widget {
        public ResultContent() {
            rewardPanel = new RewardPanel(0, 0, 20);
            itemBar = new ItemBar(0, 0, 20);
            int w = 500;
            int h = rewardPanel.height3 + itemBar.height3;
            setBounds(posX, posY, w, h, 20);
        }

        public void onLoaded() {
            rewardPanel.onLoaded();
            itemBar.onLoaded();
        }

        public void paint(BitmapGraphics g) {
            rewardPanel.position(getLeft(), getTop(), 20);
            rewardPanel.paint(g);
            itemBar.position(getLeft(), getTop() + rewardPanel.height3 + 10, 20);
            itemBar.paint(g);
        }
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }
}
