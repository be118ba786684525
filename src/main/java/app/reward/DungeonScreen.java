/*
 * Shows a modal dungeon list that asks the server for dungeons and lays them out as cards in two
 * tabs, four cards per page. Each card lets the player preview one of three reward boxes, and the
 * selected card can be teleported to. DungeonScreen ignores input while its loading popup is up,
 * and DungeonPanel.ready ends that state: the list reply sets it, or the constructor sets it at
 * once when the feature is locked and only a notice is shown. Every server exchange registers a
 * NetReply under the packet number, as a string key, before sending, and each reply removes that
 * key when it runs. Teleporting takes two round trips on packet 65: a check that picks a free or a
 * costed confirmation dialog, then the move request itself.
 */
package app.reward;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;

import app.game.RoleNameplate;
import game.data.RankInfo;
import game.unit.Unit;
import game.unit.UnitData;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import app.feature.FeatureUnlock;
import app.feature.TitleBanner;
import ui.pager.SelectableItem;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoStackRequest;
import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.RectButton;
import app.prop.ui.SelectableItemPanel;
import ui.prop.PropCell;
import app.ui.paged.PagedView;
import ui.button.ActionButton;
import ui.panel.HeaderPanel;
import ui.tiles.TiledBar;
import battle2.StageNames;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import netPack.NetReply;
import game.sound.SoundEffects;
import app.sprite2.ProgressBar;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Screen that draws a dimmed backdrop, the DungeonPanel and, while the list is pending, a
 * LoadingAnimation on top. It forwards pointer events to the panel only once that popup is gone.
 */
@SuppressWarnings({"unused", "JavadocReference"})
public class DungeonScreen extends Screen2 {

    // Built together with the screen; when the feature is unlocked its constructor already sends
    // the dungeon list request.
    public DungeonPanel panel = new DungeonPanel();

    // Non-null means every pointer handler returns at once. onPaint sets it to null after
    // panel.ready becomes true.
    public LoadingAnimation popup = new LoadingAnimation();

    @Override
    public void onPaint(BitmapGraphics g) {
        // Drawn first so the panel and popup appear over it.
        UiHelper.drawDimBackground(g);

        panel.paint(g);

        // The popup is still painted on the frame where ready is first seen and dropped only
        // afterwards. Input therefore resumes from the next event after that repaint.
        LoadingAnimation p = popup;
        if (p != null) {
            p.paint(g);
        }

        if (popup != null && panel.ready) {
            popup = null;
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Input is ignored until the dungeon list reply has been handled or the locked notice is
        // set up. Those are the places that set panel.ready, which is what clears popup.
        if (popup != null) {
            return;
        }

        // Presses count only inside the panel. Releases at the next handler are forwarded wherever
        // they land, so buttons pressed inside can still clear their pressed state.
        if (panel.contains(x, y)) {
            panel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (popup != null) {
            return;
        }

        // The panel's own release logic checks each button's pressed flag and bounds, so a release
        // outside the panel fires nothing but still resets those flags.
        panel.pointerReleased(x, y);
    }

    @Override
    public void onRemoved() {
        panel.onLoaded();
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (popup != null) {
            return;
        }

        // notice is non-null only in the locked state, where grid was never built, so this test is
        // what keeps the drag from reaching a null grid.
        if (panel.notice == null) {
            panel.grid.pointerDragged(x, y);
        }
    }

    /** 秘境主界面面板 */
    @SuppressWarnings({"RedundantMethodOverride", "CanBeFinal"})
    public class DungeonPanel extends HeaderPanel {

        /**
         * 副本
         */
        public DungeonGrid grid;

        // moveButton, pager, fixedButton, randomButton and grid are built only in the unlocked
        // branch of the constructor. In the locked state they stay null and notice is set, so
        // every handler tests notice before using them.
        public MoveButton moveButton;
        public ExitButton exitButton;

        public PageNavigator pager;
        public ActionButton fixedButton;
        public ActionButton randomButton;

        // Set only when the feature is locked. paint then shows this banner in place of the grid
        // and its buttons.
        public TitleBanner notice;
        public TransformedImageItem titleImage = new TransformedImageItem(loadImage("screen_title_dungeon_larger.png", 5));
        public RichText hintLabel;

        // Becomes true when the list reply is handled or right away in the locked state.
        // DungeonScreen.onPaint reads it to drop the loading popup.
        public boolean ready;

        // Cards whose entry.kind is 0. hardDungeons takes every other kind. fillGrid fills both
        // once, and selectTab copies one of them into grid.items.
        public Vector normalDungeons = new Vector();
        public Vector hardDungeons = new Vector();
        // Starts at -1 so the first selectTab(0) from fillGrid is not skipped by the equal-tab
        // guard.
        public int selectedTab = -1;

        public DungeonPanel() {
            exitButton = new ExitButton();

            hintLabel = new RichText(UiHelper.font16Plain,
                    "小提示：竞速副本首领等级大于40级才有几率招募哦~");
            hintLabel.baseColor = 0x77ff00;

            // Chooses between the two panel states: the full list UI with a server request, or a
            // locked notice that carries the level requirement from FeatureUnlock.
            if (FeatureUnlock.isUnlocked(9)) {
                // The grid is centred on the panel, starts 98 pixels below its top, and is 840 by
                // 362 in size.
                grid = new DungeonGrid(getMiddleX(), getTop() + 98, 840, 362, 17);
                moveButton = new MoveButton();
                pager = new PageNavigator(grid);
                fixedButton = new FixedButton();
                randomButton = new RandomButton();
                // The request goes out from the query's constructor. The object is not kept here,
                // but its reply handler is an inner instance that refers to it, so the reply can
                // still fill entries and pass it to fillGrid.
                new DungeonListQuery();
            }
            else {
                notice = new TitleBanner("该功能尚未开启！", FeatureUnlock.levelRequirement(9));
                // There is nothing to wait for, so ready is set at once and the popup goes away on
                // the first paint.
                ready = true;
            }
        }

        // Turns every entry of the sorted list into a DungeonCard, builds all of the card's
        // labels, files the card under normalDungeons or hardDungeons by kind, and finally shows
        // tab 0. Only the list reply calls it, after sortEntries.
        public static void fillGrid(DungeonPanel pp, DungeonListQuery q) {

            GameImage bkg = pp.loadImage("rect7.png", 5);
            // One strip image is built at the grid's width and shared as the background of every
            // card.
            GameImage cellBg = new TiledBar(bkg, pp.grid.width3).image;

            DungeonCard card;
            DungeonEntry dung;

            // sortEntries leaves entries in ascending difficulty with ties in arrival order.
            // Walking from the end therefore puts each tab in descending difficulty, and entries
            // of equal difficulty come out in reverse arrival order.
            for (int i = q.entries.size() - 1; i >= 0; --i) {
                card = pp.new DungeonCard(cellBg);
                dung = (DungeonEntry) q.entries.elementAt(i);
                card.entry = dung;

                card.nameLabel = new RichText(UiHelper.font24Style3, dung.name);
                card.nameLabel.baseColor = 0xffffff;

                // Only kind 2 gets the countdown label. Card paint tests timeLabel for null to
                // choose between a one-line and a two-line name layout. For example,
                // cooldownMinutes 90 gives "(90分钟后坍塌)".
                if (dung.kind == 2) {
                    card.timeLabel = new RichText(UiHelper.font18Plain,
                            new StringBuilder().append("(").append(dung.cooldownMinutes).append("分钟后坍塌)").toString()
                    );
                    card.timeLabel.baseColor = 0xffffff;
                }

                StringBuffer sb = new StringBuffer();
                // Difficulties 0 to 3 map to four tier words. Any other value leaves the buffer
                // empty, so the guard text, if any, stands alone.
                switch (dung.difficulty) {
                    case 0:
                        sb.append("简单");
                        break;
                    case 1:
                        sb.append("普通");
                        break;
                    case 2:
                        sb.append("噩梦");
                        break;
                    case 3:
                        sb.append("地狱");
                        break;
                    default:
                        break;
                }
                // A guardId of 0 adds no guard text. Otherwise the id is looked up as a decimal
                // string key, so guardId 15 uses "15". An id missing from RankInfo.entries also
                // adds nothing.
                if (dung.guardId != 0) {
                    RankInfo.getInstance();
                    String guardName = null;
                    String guardKey = String.valueOf(dung.guardId);
                    if (RankInfo.entries.containsKey(guardKey)) {
                        guardName = (String) RankInfo.entries.get(guardKey);
                    }
                    if (guardName != null) {
                        // Colour changes in RichText are written as '¤' followed by a
                        // six-character colour code. The brackets and label are grey, and the
                        // guard name takes the colour that RankInfo gives for its id.
                        sb.append('¤');
                        sb.append("CCCCCC");
                        sb.append(" [守卫：");

                        sb.append('¤');
                        sb.append(RankInfo.getInstance().getHexColor(dung.guardId));
                        sb.append(guardName);

                        sb.append('¤');
                        sb.append("CCCCCC");
                        sb.append("]");
                    }
                }
                card.guardLabel = new RichText(UiHelper.font18Plain, sb.toString());
                card.guardLabel.baseColor = 0xffffff;

                String recommend;
                // The recommended range widens with difficulty. Level 20 gives LV.12 ~ LV.23 at
                // difficulty 0, LV.18 ~ LV.26 at 1, LV.20 ~ LV.30 at 2 and LV.20 ~ LV.32 at 3. The
                // lower bound never goes under 1, so level 5 at difficulty 0 gives LV.1 ~ LV.8.
                switch (dung.difficulty) {
                    case 3:
                        recommend = new StringBuilder().append("LV.").append(dung.level).append(" ~ LV.")
                                /* max recommend level*/ .append(dung.level + 12).toString();
                        break;
                    case 2:
                        recommend = new StringBuilder().append("LV.").append(dung.level).append(" ~ LV.")
                                /* max recommend level*/ .append(dung.level + 10).toString();
                        break;
                    case 1:
                        recommend = new StringBuilder().append("LV.").append(Math.max(1, dung.level - 2)).append(" ~ LV.")
                                /* max recommend level*/ .append(dung.level + 6).toString();
                        break;
                    case 0:
                        recommend = new StringBuilder().append("LV.").append(Math.max(1, dung.level - 8)).append(" ~ LV.")
                                /* max recommend level*/ .append(dung.level + 3).toString();
                        break;
                    default:
                        recommend = "LV." + dung.level;
                        break;
                }
                card.levelLabel = new RichText(Font.getFont(2, 18), recommend);
                card.levelLabel.baseColor = 0xffffff;

                card.areaLabel = new RichText(UiHelper.font18Plain, new StringBuilder().append("所在区域：").append(dung.area).toString());
                card.areaLabel.baseColor = 0xffffff;

                card.positionLabel = new RichText(UiHelper.font18Plain,
                        new StringBuilder().append("入口坐标：").append(dung.entranceX).append(",").append(dung.entranceY).toString());
                card.positionLabel.baseColor = 0xffffff;

                // This follows the kind field's own meaning: 0 goes to the first tab, and every
                // other value, including kind 2, goes to the second.
                if (card.entry.kind == 0) {
                    pp.normalDungeons.addElement(card);
                }
                else {
                    pp.hardDungeons.addElement(card);
                }
            }

            // This runs only after both vectors are complete, so the first tab is shown with all
            // of its cards.
            pp.selectTab(0);
        }

        @Override
        public void paint(BitmapGraphics g) {
            super.paint(g);

            // Positions are worked out each frame from widgets placed earlier in this method, so
            // the order matters. The hint hangs off the title, the move button off the exit
            // button, the random button and pager off the fixed button, and the fixed button off
            // the grid.
            titleImage.position(getLeft() + 128, getBarBottom() - 44, 3);
            titleImage.paint(g);

            exitButton.position(getBarRight() - 16, bar.getMiddleY(), 10);
            exitButton.paint(g);

            hintLabel.position(titleImage.getRight(), titleImage.getBottom() - 6, 36);
            hintLabel.paint(g);

            if (notice == null) {
                moveButton.position(exitButton.getLeft(), exitButton.getMiddleY(), 10);
                moveButton.paint(g);

                grid.paint(g);

                fixedButton.position(grid.getLeft(), getBottom() - 24, 36);
                fixedButton.paint(g);

                randomButton.position(fixedButton.getRight() + 24, fixedButton.getBottom(), 36);
                randomButton.paint(g);

                pager.position(grid.getRight(), fixedButton.getMiddleY(), 10);
                pager.paint(g);
            }
            else {
                notice.position(getMiddleX(), getMiddleY(), 3);
                notice.paint(g);
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            if (notice != null) {
                return;
            }
            grid.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y) {
            // The exit button is tested before the notice check, so the locked screen can still be
            // closed.
            if (exitButton.contains(x, y)) {
                exitButton.pressed = true;
            }

            if (notice != null) {
                return;
            }

            // The else-if chain sends a press to at most one target. The move button wins over the
            // grid, and the grid wins over the pager and the tab buttons.
            if (moveButton.contains(x, y)) {
                moveButton.pressed = true;
            }
            else if (grid.contains(x, y)) {
                grid.pointerPressed(x, y);
            }
            else if (pager.contains(x, y)) {
                pager.pointerPressed(x, y);
            }
            else if (fixedButton.contains(x, y)) {
                fixedButton.push(true);
            }
            else if (randomButton.contains(x, y)) {
                randomButton.push(true);
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            // The exit action fires only when the press started on the button and the release is
            // still inside it. The flag is cleared either way.
            if (exitButton.pressed && exitButton.contains(x, y)) {
                exitButton.action();
            }
            exitButton.pressed = false;

            if (notice != null) {
                return;
            }

            // At most one button action runs. The grid and pager receive the release only when no
            // button fired, which is how taps on cards and pager arrows are completed.
            if (moveButton.pressed && moveButton.contains(x, y)) {
                moveButton.action();
            }
            else if (fixedButton.pressed && fixedButton.contains(x, y)) {
                fixedButton.action();
            }
            else if (randomButton.pressed && randomButton.contains(x, y)) {
                randomButton.action();
            }
            else {
                grid.pointerReleased(x, y);
                pager.pointerReleased(x, y);
            }

            // Both tab buttons and the move button are reset after every release, whatever was
            // hit.
            fixedButton.push(false);
            randomButton.push(false);

            moveButton.pressed = false;
        }

        @Override
        public void onLoaded() {
            // In the locked state moveButton and grid are null, hence the null check in the loop
            // below.
            Widget[] imgs = new Widget[]{
                    titleImage,
                    moveButton,
                    exitButton,
                    grid
            };

            for (Widget o : imgs) {
                if (o != null) {
                    o.onLoaded();
                }
            }
        }

        // Replaces the grid's contents with one tab's cards. Tab 0 shows normalDungeons, and any
        // other value shows hardDungeons. Asking for the tab already shown does nothing.
        public final void selectTab(int tab) {
            if (this.selectedTab == tab) { return; }
            selectedTab = tab;

            // Resets pageIndex to 0 and empties both the visible content and items, so a new tab
            // always opens on its first page.
            grid.removeAll();

            Vector collect;
            if (this.selectedTab == 0) {
                collect = normalDungeons;
            }
            else {
                collect = hardDungeons;
            }

            for (int i = 0; i < collect.size(); i++) {
                // Only items is filled here. content stays empty until DungeonGrid.paint sees it
                // empty and adds the first page's slice.
                grid.items.addElement((DungeonCard) collect.elementAt(i));
            }
        }

        public class FixedButton extends IconButton {

            @Override
            public GameImage createIcon() {
                return loadImage("function_icon_fixed.png", 5);
            }

            @Override
            public void action() {
                // Switches to tab 0, which shows the kind 0 cards.
                SoundEffects.play((byte) 4, 1);

                selectTab(0);
            }
        }

        public class RandomButton extends IconButton {

            @Override
            public GameImage createIcon() {
                return loadImage("function_icon_random.png", 5);
            }

            @Override
            public void action() {
                // Switches to tab 1, which shows the cards of every non-zero kind.
                SoundEffects.play((byte) 4, 1);

                selectTab(1);
            }
        }

        // Paged list of dungeon cards. items holds every card of the current tab, while the
        // inherited content holds only page pageIndex, at most four cards. Cards reach the screen
        // only through super.addChild, because addChild is overridden to write into items.
        public class DungeonGrid extends VerticalList {

            public Vector items = new Vector();

            public RichText emptyLabel;

            /**
             * Drawn just to the right of the grid and fed its scroll geometry on every paint. A
             * drag starts it.
             */
            public ProgressBar tooltip = new ProgressBar(height3);

            /**
             * The last card tapped. Its name is drawn in gold, and MoveButton.action reads it as
             * the teleport target. Cards stay in items across page changes, so the selection
             * survives paging within a tab.
             */
            public DungeonCard selectedCard;

            /**
             * Zero-based page number. Page p shows items p*4 up to p*4+3.
             */
            public int pageIndex;

            public DungeonGrid(int x, int y, int w, int h, int anchor) {
                super(x, y, w, h, anchor);

                emptyLabel = new RichText(UiHelper.font20Plain, "该区域没有副本");
                emptyLabel.baseColor = 0xc0c0c0;
            }

            @Override
            public void addChild(Widget child) {
                // Cards added through the normal widget path are only collected here. The page
                // code decides which of them are shown.
                items.addElement(child);
            }

            @Override
            public void removeAll() {
                pageIndex = 0;
                content.removeAllChildren();
                items.removeAllElements();
            }

            /**
             * Moves forward and wraps to the first page. With 10 items, page 0 goes to 1 because 4
             * < 10, page 1 goes to 2 because 8 < 10, and page 2 goes back to 0 because 12 is not
             * below 10. Page 2 shows items 8 to 9, since its end is 8 + min(2, 4) = 10.
             */
            public void nextPage() {
                if ((pageIndex + 1) * 4 < items.size()) {
                    pageIndex++;
                }
                else {
                    pageIndex = 0;
                }
                content.removeAllChildren();
                int startIndex = pageIndex * 4;
                // a page holds at most 4 cards
                int endIndex = startIndex + Math.min(items.size() - pageIndex * 4, 4);
                for (int i = startIndex; i < endIndex; i++) {
                    super.addChild((SelectableItem) items.elementAt(i));
                }
            }

            /**
             * Moves back and wraps to the last page. With 10 items, page 0 goes to (10 - 1) / 4 =
             * 2. With no items, Java's division gives (0 - 1) / 4 = 0, so the page stays 0 and the
             * loop adds nothing.
             */
            public void prevPage() {
                if (pageIndex > 0) {
                    pageIndex--;
                }
                else {
                    pageIndex = (items.size() - 1) / 4;
                }
                content.removeAllChildren();
                int startIndex = pageIndex * 4;
                int endIndex = startIndex + Math.min(items.size() - pageIndex * 4, 4);
                for (int i = startIndex; i < endIndex; i++) {
                    super.addChild((SelectableItem) items.elementAt(i));
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                super.paint(g);

                // An empty grid shows the gray "no dungeons" text. Otherwise the scroll indicator
                // is laid out, which needs a first child to measure from.
                if (isEmpty()) {
                    emptyLabel.position(getMiddleX(), getMiddleY(), 3);
                    emptyLabel.paint(g);
                }
                else {
                    tooltip.position(getRight() + 4, getMiddleY(), 6);
                    tooltip.layout(getTop(), getFirstChild().getTop(), content.contentHeight, height3, getScrollOffset());
                    tooltip.paint(g);
                }

                // When contentHeight() is below 4 (nothing shown yet, as after a tab switch), the
                // current page's slice of up to 4 cards is re-added to content.
                if (contentHeight() < 4) {
                    content.removeAllChildren();
                    if (pageIndex * 4 < items.size()) {
                        int startIndex = pageIndex * 4;
                        int endIndex = startIndex + Math.min(items.size() - pageIndex * 4, 4);
                        for (int i = startIndex; i < endIndex; i++) {
                            super.addChild((SelectableItem) items.elementAt(i));
                        }
                    }
                }
            }

            @Override
            public void pointerDragged(int x, int y) {
                content.pointerDragged(x, y);

                // Once the pointer has moved past the drag threshold, the selected card's pressed
                // flag is dropped so the gesture reads as a scroll.
                if (content.isBeyondDragThreshold(y)) {
                    if (selectedCard != null) {
                        selectedCard.pressed = false;
                    }
                }

                if (content.dragging) {
                    tooltip.start();
                }
            }

            @Override
            public void pointerPressed(int x, int y) {
                content.pointerPressed(x, y);
                // A card is marked pressed only when content reports dragging after the press.
                // That flag is what the release test needs before a card can be selected.
                if (content.dragging) {
                    Widget child = content.findChildAt(x, y);

                    if (child != null) {
                        DungeonCard card = (DungeonCard) child;
                        card.pressed = true;
                    }

                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                content.pointerReleased(x, y);
                movementFlag = true;

                // Selection happens only for taps that stayed within the drag threshold, and only
                // on a card that was marked pressed.
                if (!content.isBeyondDragThreshold(y)) {
                    DungeonCard card = (DungeonCard) content.findChildAt(x, y);
                    if (card != null && card.pressed) {
                        SoundEffects.play((byte) 4, 1);

                        // The old selection's name goes back to white before the new card turns
                        // gold, so at most one card is highlighted.
                        if (this.selectedCard != null) {
                            this.selectedCard.pressed = false;
                            this.selectedCard.nameLabel.baseColor = 0xffffff;
                        }

                        card.nameLabel.baseColor = 0xffcc33;
                        this.selectedCard = card;
                    }
                }

                // Every visible card's pressed flag is cleared after each release, so no card
                // keeps its one-pixel pressed offset.
                Vector c = content.children3;
                for (int i = 0, k = c.size(); i < k; i++) {
                    ((DungeonCard) c.elementAt(i)).pressed = false;
                }
            }
        }

        // One dungeon row. It shows the labels built by fillGrid and a row of three reward boxes,
        // and its inner screens read entry from the card they belong to.
        public class DungeonCard extends SelectableItem {

            public DungeonEntry entry;

            public TransformedImageItem background;
            public TransformedImageItem divider;

            public RichText nameLabel;

            public RichText guardLabel;
            /** 坍塌倒计时 */
            public RichText timeLabel;
            public RichText levelLabel;
            public RichText areaLabel;
            public RichText positionLabel;

            public RewardSlotRow rewardButton;

            public DungeonCard(GameImage bgImage) {
                background = new TransformedImageItem(bgImage, 0, 0, 20);
                divider = new TransformedImageItem(loadImage("line6.png", 5));

                rewardButton = new RewardSlotRow();

                // The height is the background's plus 7 pixels, which leaves a gap between stacked
                // cards. The real position is set later by the list and by paint.
                setBounds(posX, posY, bgImage.width, bgImage.height + 7, anchor);
            }

            @Override
            public void onLoaded() {
                if (rewardButton != null) {
                    rewardButton.onLoaded();
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                // A pressed card draws its background one pixel right and down, and every label
                // follows because they are all placed from the background.
                if (pressed) {
                    background.position(getMiddleX() + 1, getMiddleY() + 1, 3);
                }
                else {
                    background.position(getMiddleX(), getMiddleY(), 3);
                }
                background.paint(g);

                if (nameLabel != null) {
                    // With a countdown, the name sits just above the centre line and the time just
                    // below it. Without one, the name is centred.
                    if (timeLabel != null) {
                        nameLabel.position(background.getLeft() + 112, background.getMiddleY() - 2, 33);
                        nameLabel.paint(g);

                        timeLabel.position(nameLabel.getMiddleX(), background.getMiddleY() + 2, 17);
                        timeLabel.paint(g);
                    }
                    else {
                        nameLabel.position(background.getLeft() + 112, background.getMiddleY(), 3);
                        nameLabel.paint(g);
                    }

                    // The card has fixed columns measured from its left edge: name at 112, the
                    // divider with guard and level at 308, area and entrance at 440. The reward
                    // row hangs from the top, 112 pixels in from the right edge.
                    areaLabel.position(background.getLeft() + 440, background.getMiddleY() - 6, 36);
                    areaLabel.paint(g);

                    positionLabel.position(background.getLeft() + 440, background.getMiddleY() + 6, 20);
                    positionLabel.paint(g);

                    divider.position(background.getLeft() + 308, background.getMiddleY(), 3);
                    divider.paint(g);

                    guardLabel.position(divider.getMiddleX(), divider.getMiddleY() - 6, 33);
                    guardLabel.paint(g);

                    levelLabel.position(divider.getMiddleX(), divider.getMiddleY() + 6, 17);
                    levelLabel.paint(g);

                    rewardButton.position(background.getRight() - 112, background.getTop(), 17);
                    rewardButton.paint(g);
                }
            }

            @Override
            public void pointerPressed(int x, int y) {
                // Only the reward row reacts to presses inside a card. Selecting the card itself
                // is done by DungeonGrid.
                if (rewardButton.contains(x, y)) {
                    rewardButton.pointerPressed(x, y);
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                rewardButton.pointerReleased(x, y);
            }

            /**
             * 战利品按钮
             **/
            public class RewardSlotRow extends Widget {
                public GameImage background = loadImage("word_reward.png", 7);
                public RewardSlot[] slots = new RewardSlot[3];

                public RewardSlot selectedSlot;

                public RewardSlotRow() {
                    for (int i = 0; i < slots.length; i++) {
                        slots[i] = new RewardSlot(i + 1);
                    }
                    // Each of the three slots gets 60 pixels, so the row is 180 wide and 74 high.
                    setBounds(posX, posY, slots.length * 60, 74, anchor);
                }

                @Override
                public void paint(BitmapGraphics g) {
                    g.drawImageAnchored(background, getMiddleX(), getTop() + 4, 3);
                    // Slot i is centred at middleX - 90 + 30 + (2 - i) * 60. Slot 0 (tier 1) lands
                    // at middleX + 60, slot 1 at middleX and slot 2 at middleX - 60, so the tiers
                    // run from right to left along the row's bottom.
                    for (int i = slots.length - 1; i >= 0; --i) {
                        slots[i].position(
                                getMiddleX() - (slots.length * 60) / 2 + 30 + (slots.length - 1 - i) * 60, getBottom(),
                                33);
                        slots[i].paint(g);
                    }
                }

                @Override
                public void pointerPressed(int x, int y) {
                    // Finds the first slot under the pointer. When none matches, i ends at
                    // slots.length and nothing is selected.
                    int i = 0;
                    for (; i < slots.length; ++i) {
                        if (slots[i].contains(x, y)) {
                            break;
                        }
                    }
                    if (i < slots.length) {
                        slots[i].pressed = true;
                        selectedSlot = slots[i];
                    }
                }

                @Override
                public void pointerReleased(int x, int y) {
                    // The action fires only if the release is on the same slot that was pressed.
                    // The slot is cleared in every case, so the next press starts fresh.
                    if (this.selectedSlot != null) {
                        if (selectedSlot.pressed && selectedSlot.contains(x, y)) {
                            selectedSlot.action();
                        }
                        selectedSlot.pressed = false;

                        this.selectedSlot = null;
                    }

                }

                public class RewardSlot extends ActionButton {
                    public int tier;
                    public TransformedImageItem icon;
                    public TransformedImageItem frame;

                    public RewardSlot(int tier) {
                        // Tiers 1, 2 and 3 get the gold, silver and copper box images. Any other
                        // tier gets an empty image item.
                        this.tier = tier;

                        frame = new TransformedImageItem(loadImage("rect6.png", 5));

                        switch (tier) {
                            case 1:
                                icon = new TransformedImageItem(loadImage("box_gold.png", 6));
                                break;
                            case 2:
                                icon = new TransformedImageItem(loadImage("box_silver.png", 6));
                                break;
                            case 3:
                                icon = new TransformedImageItem(loadImage("box_copper.png", 6));
                                break;
                            default:
                                icon = new TransformedImageItem(null);
                                break;
                        }

                        // The slot takes the size of its frame image, so pointer hits match the
                        // drawn frame.
                        setBounds(posX, posY, frame.width3, frame.height3, anchor);
                    }

                    @Override
                    public void action() {
                        SoundEffects.play((byte) 4, 1);

                        // Opens the reward preview for this card's entry and this slot's tier.
                        ScreenManager.pushScreen(new DungeonRewardView(tier));
                    }

                    @Override
                    public void paint(BitmapGraphics g) {
                        frame.position(getMiddleX(), getMiddleY(), 3);
                        frame.paint(g);

                        icon.position(frame.getMiddleX(), frame.getMiddleY(), 3);
                        icon.paint(g);
                    }
                }
            }

            /**
             * 战利品预览界面
             **/
            public class DungeonRewardView extends Screen2 {

                public RewardPreviewPanel preview = new RewardPreviewPanel();

                /**
                 * Registers the reply before sending so an early answer finds its handler. The
                 * payload is command byte 1, the enclosing card's entry.id as an int, then the
                 * tier byte. The reply key "49" is the same one the dungeon list reply uses.
                 */
                public DungeonRewardView(int tier) {
                    NetReply reply = new RewardPreviewReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);

                    try {
                        // 1表示发送奖励盒id至服务器
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos = new PrefixedDataOutput(bos);
                        dos.writeByte(1);
                        dos.writeInt(entry.id);
                        dos.writeByte(tier);
                        byte[] datas = bos.toByteArray();
                        // The bytes are already copied out by toByteArray, so closing the streams
                        // here does not affect the data that is sent.
                        bos.close();
                        dos.close();

                        GameMain.engineBridge.sendPacket((byte) 49, datas);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPaint(BitmapGraphics g) {
                    preview.paint(g);
                }

                @Override
                public void onPointerPressed(int x, int y) {
                    if (preview.contains(x, y)) {
                        preview.pointerPressed(x, y);
                    }
                }

                @Override
                public void onPointerReleased(int x, int y) {
                    preview.pointerReleased(x, y);
                }

                @Override
                public void onPointerDragged(int x, int y) {
                    preview.pointerDragged(x, y);
                }

                public class RewardPreviewReply implements NetReply {

                    @Override
                    public String getKey() {
                        return String.valueOf(49);
                    }

                    @Override
                    public void readData(ByteArrayInputStream bi) {
                        // The handler removes itself first, so it serves only one answer. Only
                        // command 1 is parsed; any other command is ignored.
                        GameMain.engineBridge.handlers.remove(String.valueOf(49));

                        DataInputStream is = new PrefixedDataInput(bi);
                        try {
                            byte commandId = is.readByte();
                            if (commandId == 1) {
                                byte state = is.readByte();
                                switch (state) {
                                    case 0:
                                        // State 0 is a count followed by that many records. The
                                        // fields must be read in exactly this order because they
                                        // are packed back to back. For mode 7, a UnitData block
                                        // follows the common fields.
                                        Vector vector = new Vector();
                                        for (int len = is.readInt(), i = 0; i < len; ++i) {
                                            int count = is.readInt();
                                            String label = is.readUTF();
                                            String name = is.readUTF();
                                            byte mode = is.readByte();
                                            // Masking with 0xff reads this byte, and the one for
                                            // maxLevel, as unsigned values from 0 to 255 rather
                                            // than from -128 to 127.
                                            int cost = is.readByte() & 0xff;
                                            int typeId = is.readInt();
                                            short capacity = is.readShort();
                                            int spriteId = is.readInt();
                                            byte bonus = is.readByte();
                                            byte penalty = is.readByte();
                                            short posY = is.readShort();
                                            int maxLevel = is.readByte() & 0xff;
                                            byte slot = is.readByte();
                                            String ownerName = is.readUTF();
                                            byte active = is.readByte();
                                            Unit unit = null;
                                            if (mode == 7) {
                                                unit = new UnitData();
                                                ((UnitData) unit).team = is.readByte();
                                                ((UnitData) unit).rank = is.readByte();
                                                ((UnitData) unit).hp = is.readShort();
                                                ((UnitData) unit).maxHp = is.readShort();
                                                ((UnitData) unit).attack = is.readShort();
                                                ((UnitData) unit).defense = is.readShort();
                                                ((UnitData) unit).speed = is.readShort();
                                                ((UnitData) unit).range = is.readShort();
                                                ((UnitData) unit).cost2 = is.readShort();
                                                ((UnitData) unit).cooldown = is.readShort();
                                                ((UnitData) unit).radius = is.readShort();
                                                ((UnitData) unit).width = is.readShort();
                                                ((UnitData) unit).height = is.readShort();
                                                ((UnitData) unit).offsetX = is.readShort();
                                                ((UnitData) unit).offsetY = is.readShort();
                                                ((UnitData) unit).spawnDelay = is.readShort();
                                                ((UnitData) unit).kind = is.readByte();
                                                ((UnitData) unit).damage = is.readShort();
                                                ((UnitData) unit).healing = is.readShort();
                                            }
                                            if (unit == null) {
                                                unit = new Unit();
                                            }
                                            // The values read above are stored under differently
                                            // named Unit fields. levelValue, taken from the first
                                            // int, is what PropItemButton later sends to
                                            // ItemInfoStackRequest.
                                            unit.levelValue = count;
                                            unit.name = label;
                                            unit.intro = name;
                                            unit.mode = mode;
                                            unit.cost = cost;
                                            unit.unitId = typeId;
                                            unit.xpValue = capacity;
                                            unit.spriteOffset = spriteId;
                                            unit.colorR = bonus;
                                            unit.rank2 = penalty;
                                            unit.posY = posY;
                                            unit.maxLevel = maxLevel;
                                            unit.slot = slot;
                                            unit.description = ownerName;
                                            unit.active = active;
                                            vector.addElement(unit);
                                        }
                                        // Cells are added only after the whole list has been
                                        // parsed, so a read failure partway through adds none.
                                        RewardPreviewPanel panel = preview;
                                        for (int i = 0; i < vector.size(); i++) {
                                            PropCell cell = new PropCell();
                                            cell.bindProp((Unit) vector.elementAt(i));
                                            panel.itemList2.addChild((Widget) cell);
                                        }
                                        break;
                                    case 1:
                                        // States 1 and 2 only show a tip, and the preview stays
                                        // open with an empty list.
                                        TipManager.getInstance().showTip(null, "副本不存在");
                                        break;
                                    case 2:
                                        TipManager.getInstance().showTip(null, "奖励宝箱不存在");
                                        break;
                                }
                            }
                            is.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                public class RewardPreviewPanel extends ItemPanel {

                    public PropItemButton itemList2;

                    public RewardPreviewPanel() {
                        // The panel is centred on the screen. It has a close button, a title in
                        // the side slot, and the item grid as its footer.
                        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 224, 3);

                        super.setMainBox(loadImage("rect12.png", 5));

                        super.addButton(new CloseButton());
                        RichText title;
                        (title = new RichText(UiHelper.font28Style3, " ● 战利品一览表")).baseColor = 0xffffff;
                        sideButton = title;
                        // The item grid is 48 pixels narrower and 96 shorter than the panel. It is
                        // kept both as the footer and as itemList2 so the reply can add cells to
                        // it.
                        footerWidget = this.itemList2 = new PropItemButton(width3 - 48, height3 - 96);
                    }

                    public class CloseButton extends FrameButton {
                        @Override
                        public GameImage createIcon() {
                            return loadImage("word_close.png", 7);
                        }

                        @Override
                        public void action() {
                            SoundEffects.play((byte) 3, 1);
                            // Removes only this preview screen, which leaves the dungeon list
                            // under it.
                            ScreenManager.removeScreen(DungeonRewardView.this);
                        }
                    }

                    public class PropItemButton extends SelectableItemPanel {

                        public PropItemButton(int w, int h) {
                            super(w, h);

                            super.columnGap = 10;
                            super.rowGap = 24;
                        }

                        @Override
                        public void onItemSelected(PropShellConnect v) {
                            SoundEffects.play((byte) 4, 1);

                            Unit prop = v.getProp();

                            ItemInfoScreen screen = new ItemInfoScreen(new ItemInfoStackRequest(entry.id, prop.levelValue));
                            screen.setLayout(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                            ScreenManager.pushScreen(screen);
                        }
                    }
                }
            }
        }

        // Starts the teleport flow for grid.selectedCard. Its action sends a check on packet 65,
        // and MoveCheckReply then shows a free or a costed dialog whose confirm calls sendMove.
        public class MoveButton extends RectButton implements EventConnect {
            public MoveButton() {
                super(null);

                this.icon = loadImage("function_icon_move.png", 5);

                listener = this;
            }

            /**
             * Second step of a teleport. It registers MoveReply under "65" before sending command
             * byte 1 with the target id on packet 65.
             */
            public static void sendMove(MoveButton that, int id) {
                try {
                    NetReply reply = that.new MoveReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new PrefixedDataOutput(bos);

                    dos.writeByte(1);// 1表示传送
                    dos.writeInt(id);

                    byte[] datas = bos.toByteArray();
                    bos.close();
                    dos.close();

                    GameMain.engineBridge.sendPacket((byte) 65, datas);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);

                // Nothing happens until a card has been tapped, because selectedCard is set only
                // by DungeonGrid.pointerReleased.
                DungeonCard card = grid.selectedCard;
                if (card != null) {
                    DungeonEntry entry = card.entry;
                    if (entry != null) {
                        try {
                            // The loading overlay stays up until MoveCheckReply calls
                            // closeLoading.
                            UiHelper.showLoading();
                            NetReply reply = new MoveCheckReply(entry);
                            GameMain.engineBridge.handlers.put(reply.getKey(), reply);

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            DataOutputStream dos = new PrefixedDataOutput(bos);

                            // The payload is command byte 0 and the dungeon id as an int. It
                            // shares packet 65 with sendMove and tells the two requests apart by
                            // that first byte.
                            dos.writeByte(0);// 0表示发送副本id
                            dos.writeInt(entry.id);

                            byte[] datas = bos.toByteArray();
                            bos.close();
                            dos.close();

                            GameMain.engineBridge.sendPacket((byte) 65, datas);

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            public class MoveReply implements NetReply {

                @Override
                public String getKey() {
                    return String.valueOf(65);
                }

                @Override
                public void readData(ByteArrayInputStream bi) {
                    // Loading is closed first, so it goes away even if the read fails.
                    UiHelper.closeLoading();

                    try {
                        DataInputStream is = new PrefixedDataInput(bi);
                        // The leading command byte is skipped; the next byte is the outcome. 1 and
                        // 2 show a tip, and unknown values do nothing.
                        is.readByte();
                        switch (is.readByte()) {
                            case 0:
                                ScreenManager.pushScreen(null);
                                break;
                            case 1:
                                TipManager.getInstance().showTip(null, "该副本已经崩塌");
                                break;
                            case 2:
                                TipManager.getInstance().showTip(null,
                                        "『¤ba55d8时空水晶¤ffffff』不足");
                                break;
                        }
                        is.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Removal comes after the try block, so the handler is dropped even when
                    // reading throws.
                    GameMain.engineBridge.handlers.remove(String.valueOf(65));
                }
            }

            /**
             * 确认是否传送（消耗时空水晶）
             **/
            public class MoveCostDialog extends Screen2 {

                public DungeonEntry entry;
                public RoleNameplate dialog;

                /**
                 * Confirmation used when the check reports a cost. It names the dungeon and the
                 * crystal it uses, and confirming shows loading before sending the move.
                 */
                public MoveCostDialog(DungeonEntry entry) {
                    this.entry = entry;

                    StringBuffer b = new StringBuffer().append("传送至副本『").append("¤ffcc33");
                    b.append(entry.name).append("¤ffffff』需消耗『").append("¤ba55d8").append("时空水晶");
                    b.append("¤ffffff』").append("（特权用户不消耗）").append('$').append("确定这样做吗？");
                    dialog = new RoleNameplate(
                            b.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
                        @Override
                        public void onCancel() {
                            ScreenManager.pushScreen(null);
                        }

                        @Override
                        public void onConfirm() {
                            ScreenManager.pushScreen(null);

                            UiHelper.showLoading();
                            // MoveButton.this is passed because sendMove is static and needs an
                            // instance to create the inner MoveReply.
                            sendMove(MoveButton.this, MoveCostDialog.this.entry.id);
                        }
                    };
                }

                @Override
                public void onPaint(BitmapGraphics g) {
                    dialog.paint(g);
                }

                @Override
                public void onPointerPressed(int x, int y) {
                    if (dialog.contains(x, y)) {
                        dialog.pointerPressed(x, y);
                    }
                }

                @Override
                public void onPointerReleased(int x, int y) {
                    dialog.pointerReleased(x, y);
                }
            }

            /**
             * 确认是否传送
             **/
            public class MoveFreeDialog extends Screen2 {

                public int targetId;
                public RoleNameplate dialog;

                /**
                 * Confirmation used when the check reports no cost. Both buttons remove only this
                 * dialog, and confirm then sends the move with the stored id.
                 */
                public MoveFreeDialog(String name, int id) {
                    this.targetId = id;

                    StringBuffer b = new StringBuffer().append("传送至『").append("¤00ffff" + name).append("¤ffffff』，确定这样做吗？");
                    dialog = new RoleNameplate(
                            b.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
                        @Override
                        public void onCancel() {
                            ScreenManager.removeScreen(MoveFreeDialog.this);
                        }

                        @Override
                        public void onConfirm() {
                            ScreenManager.removeScreen(MoveFreeDialog.this);

                            sendMove(MoveButton.this, targetId);
                        }
                    };
                }

                @Override
                public void onPaint(BitmapGraphics g) {
                    dialog.paint(g);
                }

                @Override
                public void onPointerPressed(int x, int y) {
                    if (dialog.contains(x, y)) {
                        dialog.pointerPressed(x, y);
                    }
                }

                @Override
                public void onPointerReleased(int x, int y) {
                    dialog.pointerReleased(x, y);
                }
            }

            /**
             * Handles the answer to the check request and carries the entry so that the chosen
             * dialog can show its name and id.
             */
            public class MoveCheckReply implements NetReply {
                public DungeonEntry entry;

                public MoveCheckReply(DungeonEntry entry) {
                    this.entry = entry;
                }

                @Override
                public String getKey() {
                    return String.valueOf(65);
                }

                @Override
                public void readData(ByteArrayInputStream bi) {
                    UiHelper.closeLoading();

                    try {
                        DataInputStream is = new PrefixedDataInput(bi);
                        is.readByte();
                        // After the skipped command byte, an int of 0 leads to the free dialog and
                        // any other value to the crystal-cost dialog.
                        if (is.readInt() == 0) {
                            // 免费穿越
                            ScreenManager.pushScreen(new MoveFreeDialog(entry.name, entry.id));
                        }
                        else {
                            // 消耗时空水晶
                            ScreenManager.pushScreen(new MoveCostDialog(entry));
                        }
                        is.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // As in MoveReply, the key is removed after the try block, so it is freed even
                    // if parsing fails.
                    GameMain.engineBridge.handlers.remove(String.valueOf(65));
                }
            }
        }

        public class ExitButton extends RectButton implements EventConnect {
            public ExitButton() {
                super(null);

                this.icon = loadImage("function_icon_exit.png", 5);

                listener = this;
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.pushScreen(null);
            }
        }

        // Requests the dungeon list in its constructor, by sending a single byte 0 on packet 49.
        // Its reply parses the list into entries and then hands this object to fillGrid.
        public class DungeonListQuery {

            public Vector entries;

            public DungeonListQuery() {
                try {
                    NetReply reply = new DungeonListReply();
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    GameMain.engineBridge.sendByteValue((byte) 49, (byte) 0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public class DungeonListReply implements NetReply {

                @Override
                public String getKey() {
                    return String.valueOf(49);
                }

                @Override
                public void readData(ByteArrayInputStream bi) {
                    // The handler removes itself first, so a later answer on key "49" is not
                    // handled here.
                    GameMain.engineBridge.handlers.remove(String.valueOf(49));

                    PrefixedDataInput is = new PrefixedDataInput(bi);
                    try {
                        switch (is.readByte()) {
                            // Status 0 carries the list. Any other status only sets ready, so the
                            // grid stays empty and shows its "no dungeons" text.
                            case 0:
                                entries = new Vector();

                                // Each DungeonEntry reads its own record from the shared stream,
                                // so the records must arrive back to back in the layout its
                                // constructor expects.
                                int dungeonCount = is.readShort(); // 副本总数

                                int count = 0;
                                for (; count < dungeonCount; ++count) {
                                    entries.addElement(new DungeonEntry(is));
                                }

                                count = is.readShort();  // 守卫总数

                                // 先读守卫，后排序，再填数据
                                for (int i = 0; i < count; ++i) {
                                    ((DungeonEntry) entries.elementAt(i)).guardId = is.readShort();
                                }

                                entries = sortEntries(entries);

                                // ready is set only after the grid is filled, so the popup never
                                // lifts over a half-built list.
                                fillGrid(DungeonPanel.this, DungeonListQuery.this);
                                ready = true;
                                break;
                            default:
                                ready = true;
                                break;
                        }
                        is.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * Insertion sort into a new vector, in ascending difficulty, using a binary search
                 * for each insert point. Ties go after the equal entries already placed, so
                 * entries of equal difficulty keep their arrival order. An empty input gives an
                 * empty result.
                 */
                public final Vector sortEntries(Vector entries) {
                    Vector result = new Vector();
                    if (!entries.isEmpty()) {
                        result.addElement(entries.firstElement());
                    }
                    for (int i = 1; i < entries.size(); ++i) {
                        DungeonEntry c = (DungeonEntry) entries.elementAt(i);

                        int idx = 0;
                        int low = 0;
                        int firstIdx = result.size() - 1;
                        boolean insertBefore = false;
                        // binary search for the insert position by difficulty
                        while (low <= firstIdx) {
                            // Because + binds tighter than >>, this is (low + firstIdx) / 2 for
                            // these non-negative indexes.
                            idx = low + firstIdx >> 1;
                            DungeonEntry middle = (DungeonEntry) result.elementAt(idx);
                            if (c.difficulty < middle.difficulty) {
                                firstIdx = idx - 1;
                                insertBefore = true;
                            }
                            else {
                                low = idx + 1;
                                insertBefore = false;
                            }
                        }
                        // When the loop ends, the insert point equals low: idx after a move left,
                        // or idx + 1 after a move right. For example, inserting difficulty 1 into
                        // [0,1,1,3] probes 1, 1, then 3 and lands at index 3, giving [0,1,1,1,3].
                        if (insertBefore) {
                            result.insertElementAt(entries.elementAt(i), idx);
                        }
                        else {
                            result.insertElementAt(entries.elementAt(i),
                                    idx + 1);
                        }
                    }
                    return result;
                }
            }
        }

        // One dungeon as read from the list reply. guardId is filled in afterwards by the reply,
        // and fillGrid builds a card's labels from these fields.
        public class DungeonEntry {

            public byte kind; // 0为固定副本，否则为随机副本
            public int id;                // 副本id
            public String name;

            public byte level;

            public String area;

            public short entranceX;
            public short entranceY;

            public byte difficulty;           // 难度 0 1 2 3

            public short guardId;

            public int cooldownMinutes;          // 距坍塌的分钟数

            /**
             * Reads one record in a fixed order: kind, a skipped byte, id, name, level, area id,
             * entrance x and y, a skipped short, difficulty, a counted list of entries and a long.
             * Every field of the list must be consumed so that the long and the next record start
             * at the right place.
             */
            public DungeonEntry(PrefixedDataInput is) {
                try {
                    this.kind = is.readByte();
                    is.readByte();

                    this.id = is.readInt();
                    this.name = is.readUTF();
                    this.level = is.readByte();
                    // The area byte is turned into a display name through StageNames when the
                    // record is read, so only the name is kept.
                    this.area = StageNames.getName(is.readByte());  // 区域id
                    this.entranceX = is.readShort();  // 入口x
                    this.entranceY = is.readShort();  // 入口y
                    is.readShort();

                    this.difficulty = is.readByte();

                    byte count = is.readByte();
                    for (int i = 0; i < count; ++i) {
                        byte mode = is.readByte();
                        String label = is.readUTF();
                        int spriteId = is.readInt();
                        byte team = is.readByte();

                        byte penalty = is.readByte();
                        int unitCount = is.readInt();

                        Unit unit = null;
                        if (mode == 7) {
                            unit = new UnitData();
                            ((UnitData) unit).team = team;
                        }
                        if (unit == null) {
                            unit = new Unit();
                        }
                        unit.levelValue = unitCount;
                        unit.name = label;
                        unit.spriteOffset = spriteId;
                        unit.rank2 = penalty;
                        unit.mode = mode;
                    }

                    // The long is treated as milliseconds and truncated. For example, 5,400,000
                    // gives 5400 seconds and then 90 minutes, while 119,999 gives 1.
                    cooldownMinutes = (int) (is.readLong() / 1000 / 60);    // 计算出分钟数
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Pager bound to a DungeonGrid. It reports the grid's page and page count and forwards
        // page turns to it, and it does nothing if no grid is set.
        public class PageNavigator extends PagedView {

            public DungeonGrid grid;

            public PageNavigator(DungeonGrid grid) {
                super(400);
                this.grid = grid;
            }

            @Override
            public int getCurrentPage() {
                if (grid == null) {
                    return 0;
                }
                return grid.pageIndex;
            }

            @Override
            public int onUpdate() {
                if (grid == null) {
                    return 1;
                }
                else {
                    // Rounds up: 10 items make 10/4 + 1 = 3 pages, 8 items make 2, and an empty
                    // tab makes 0.
                    return grid.items.size() / 4 + ((grid.items.size() % 4 == 0) ? 0 : 1);
                }
            }

            @Override
            public void onPrevious() {
                if (grid == null) {
                    return;
                }
                // Both page methods of the grid wrap around, so turning past either end cycles
                // through the tab.
                grid.nextPage();
            }

            @Override
            public void onNext() {
                if (grid == null) {
                    return;
                }
                grid.prevPage();
            }
        }
    }
}
