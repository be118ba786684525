/*
 * Tile for one battle item that shows the item's sprite image and name and, when activated, hands
 * the item to a site selection screen. Before that screen is pushed, the owning panel's ready flag
 * is cleared and this tile is stored under "BattleItemList" in the battle's pointer state, as the
 * magic tiles do with "MagicList".
 */
package app.battle.menu.list;

import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import app.battle.itemmenu.BattleItemMenu;
import app.battle.itemmenu.BattleItemMenu.BattleItem;
import app.battle.itemmenu.SiteSelectScreen;
import app.graphics.BitmapGraphics;
import app.util.TextUtil;
import battle.menu.ui.ImageMenuItem;
import battle.menu.ui.MenuEntry;
import app.battle.BattleScene;
import game.battle.data.SelectCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.ScreenManager;

public class ItemMenuEntry
extends MenuEntry implements BattleSelectConnect {
    public BattleScene battle;
    public BattleItem item;
    public BattleItemMenu panel;

    @Override
    public int getSite() {
        return 0;
    }

    public ItemMenuEntry(BattleItem battleItem, BattleScene battleScene, BattleItemMenu battleItemMenu, int x, int y, int anchor) {
        super(x, y, anchor, "");
        // The icon file name is the item's spriteOffset followed by ".png"; for the caption, a
        // name whose display width is 9 gets font16Plain, and one of width 10 or more gets
        // font14Plain.
        this.topTag = new ImageMenuItem(TextUtil.appendIntString(new StringBuilder(), battleItem.data.spriteOffset, ".png"), this.getMiddleX(), this.getTop() + 55, 3);
        // long names get the smaller font
        if (UiTextUtil.countDisplayWidth(battleItem.data.name) < 10) {
            this.lowerTag = new RichText(UiHelper.font16Plain, battleItem.data.name);
        } else {
            this.lowerTag = new RichText(UiHelper.font14Plain, battleItem.data.name);
        }
        this.lowerTag.baseColor = 16777215;
        this.battle = battleScene;
        this.item = battleItem;
        this.panel = battleItemMenu;
    }

    @Override
    public void onLoaded() {
        this.topTag.onLoaded();
        this.sprite.onLoaded();
    }

    @Override
    public void action() {
        this.push(false);
        this.panel.ready = false;
        SelectCache selectCache = this.battle.pointerState;
        selectCache.tables[selectCache.tableIndex].put("BattleItemList", this);
        ScreenManager.pushScreen(new SiteSelectScreen(this.battle, this.item, this.panel));
    }

    @Override
    public int getId() {
        // Reports the item data's cost field as this tile's id to the selection interface.
        return this.item.data.cost;
    }

    @Override
    public int getX() {
        return this.getMiddleX();
    }

    @Override
    public int getY() {
        return this.getMiddleY();
    }

    /**
     * Item tiles draw nothing over the base tile.
     */
    @Override
    public void paintOverlay(BitmapGraphics g) {
    }
}
