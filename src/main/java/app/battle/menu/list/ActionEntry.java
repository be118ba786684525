/*
 * Builds one selectable magic tile for the battle magic menu. The constructor picks an icon, a
 * caption and a kind number, and it pre-renders a tinted image when the entry is disabled. Whether
 * that image exists is the only switch used later: paint draws either the normal tile or the
 * image, and action either opens skill selection for the item or refuses it with a sound and a
 * chat message. The battle scene is reached through the owning menu's player or enemy owner, and
 * the chosen tile is recorded in the scene's pointer state before the next screen is pushed.
 */
package app.battle.menu.list;

import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;

import app.loading.GameMain;
import app.battle.itemmenu.MagicSelectMenu;
import app.battle.itemmenu.SkillSelectPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import lib.draw.filter.ColorFilter;
import app.util.TextUtil;
import app.chat.ChatMessage;
import app.minimap.TeamHud;
import battle.menu.ui.IconMenuItem;
import battle.menu.ui.MenuEntry;
import battle.ui.menu.MagicMenuItem;
import battle.ui.menu.SkillMenuItem;
import app.battle.BattleScene;
import game.battle.data.SelectCache;
import game.mail.ItemAttribute;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import javax.microedition.lcdui.Font;
import game.ScreenManager;
import ui.level.Level6Item;

/**
 * Menu tile for one magic entry. When it is built with disabled set, it is drawn from a greyed overlay,
 * and choosing it only plays a sound and posts a chat message.
 */
public class ActionEntry
extends MenuEntry implements BattleSelectConnect {
    /**
     * Shows the item's kind as a small number near the tile's upper left corner; it is placed and
     * drawn only in paintOverlay.
     */
    public Level6Item countLabel;
    public ItemAttribute item;
    /**
     * Non-null exactly when the entry was built disabled; paint and action both test it rather
     * than a separate flag.
     */
    public GameImage overlay;
    /**
     * The menu that owns this tile; action clears its active flag, and getBattle reads its owners
     * to find the scene.
     */
    public MagicSelectMenu owner;

    public ActionEntry(ItemAttribute itemAttribute, MagicSelectMenu magicSelectMenu, int x, int y, int anchor, boolean disabled) {
        super(x, y, anchor, "");
        this.item = itemAttribute;
        this.owner = magicSelectMenu;
        // The icon file name is the cost field followed colorIndex ".png".
        this.topTag = new IconMenuItem(TextUtil.appendIntString(new StringBuilder(), itemAttribute.cost, ".png"), this.getMiddleX(), this.getTop() + 55, 3);
        Font font = UiHelper.font16Plain;
        byte colorIndex = itemAttribute.colorIndex;
        String label;
        // Ids 18 to 27 get fixed captions: a colorIndex of 0 picks the first string of the pair
        // and any other value picks the second, so id 20 with colorIndex 2 shows the second string
        // of case 20; every other id falls back to the attribute's own value text.
        switch (itemAttribute.id) {
            case 18: {
                label = colorIndex == 0 ? "\u7206\u708e" : "\u706b\u7cfb\u9b54\u6cd5";
                break;
            }
            case 19: {
                label = colorIndex == 0 ? "\u98ce\u5203" : "\u98ce\u7cfb\u9b54\u6cd5";
                break;
            }
            case 20: {
                label = colorIndex == 0 ? "\u51b0\u6676" : "\u6c34\u7cfb\u9b54\u6cd5";
                break;
            }
            case 21: {
                label = colorIndex == 0 ? "\u9668\u77f3" : "\u571f\u7cfb\u9b54\u6cd5";
                break;
            }
            case 22: {
                label = colorIndex == 0 ? "\u6bd2\u9b54\u6cd5" : "\u6bd2\u7cfb\u9b54\u6cd5";
                break;
            }
            case 23: {
                label = colorIndex == 0 ? "\u660f\u7761" : "\u7720\u7cfb\u9b54\u6cd5";
                break;
            }
            case 24: {
                label = colorIndex == 0 ? "\u77f3\u5316" : "\u77f3\u7cfb\u9b54\u6cd5";
                break;
            }
            case 25: {
                label = colorIndex == 0 ? "\u6df7\u4e71" : "\u6df7\u6c8c\u9b54\u6cd5";
                break;
            }
            case 26: {
                label = colorIndex == 0 ? "\u6062\u590d" : "\u6cbb\u7597\u9b54\u6cd5";
                break;
            }
            case 27: {
                label = colorIndex == 0 ? "\u7948\u7977" : "\u795e\u5723\u9b54\u6cd5";
                break;
            }
            default: {
                label = itemAttribute.value;
            }
        }
        this.lowerTag = new RichText(font, label);
        this.lowerTag.baseColor = 16777215;
        this.countLabel = new Level6Item();
        // The small number painted colorIndex paintOverlay is the attribute's kind.
        this.countLabel.setValue(String.valueOf(itemAttribute.kind));
        // disabled entries are drawn as a greyed-out overlay image
        if (disabled) {
            // A disabled tile has keepsFocus cleared, then the normal tile is painted once into a
            // bitmap of the entry's own size and tinted, so later frames only draw that image.
            this.keepsFocus = false;
            this.overlay = GameMain.createBitmapImage(this.width3, this.height3);
            super.paintAt(this.overlay.onLoaded(), 0, 0, 20, 13421772);
            this.overlay = ColorFilter.tint(this.overlay, 255);
        }
    }

    @Override
    public void onLoaded() {
        this.topTag.onLoaded();
        this.sprite.onLoaded();
    }

    @Override
    public void action() {
        // With no overlay, the menu is deactivated, this entry is stored under "MagicList" in the
        // pointer state's current table, and a SkillSelectPanel for the item is pushed; with an
        // overlay only sound 3 plays and one of two chat messages is posted, chosen by whether the
        // item id is 14.
        this.push(false);
        if (this.overlay == null) {
            SoundEffects.play((byte)4, 1);
            this.owner.active = false;
            // getBattle must find an owner here, because its result is dereferenced directly.
            SelectCache selectCache = this.getBattle().pointerState;
            selectCache.tables[selectCache.tableIndex].put("MagicList", this);
            ScreenManager.pushScreen(new SkillSelectPanel(this.getBattle(), this.owner, this.item));
        } else {
            SoundEffects.play((byte)3, 1);
            if (this.item.id == 14) {
                ChatMessage chatMessage = new ChatMessage(64, "", "\u5f53\u524d\u4e0d\u80fd\u62a4\u536b\uff01");
                TeamHud.sharedBadge.addChatMessage(chatMessage);
            } else {
                ChatMessage chatMessage = new ChatMessage(64, "", "\u9b54\u529b\u4e0d\u8db3\uff01");
                TeamHud.sharedBadge.addChatMessage(chatMessage);
            }
        }
    }

    /**
     * The player-side owner wins when both are set; null is returned only when the menu has
     * neither.
     */
    public BattleScene getBattle() {
        MagicSelectMenu magicSelectMenu = this.owner;
        MagicMenuItem magicMenuItem = magicSelectMenu.playerOwner;
        if (magicMenuItem != null) {
            return magicMenuItem.battle;
        }
        SkillMenuItem skillMenuItem = magicSelectMenu.enemyOwner;
        if (skillMenuItem != null) {
            return skillMenuItem.battle;
        }
        return null;
    }

    @Override
    public int getId() {
        return this.item.id;
    }

    @Override
    public int getX() {
        return this.getMiddleX();
    }

    @Override
    public int getY() {
        return this.getMiddleY();
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.overlay == null) {
            super.paint(g);
        } else if (this.overlay != null) {
            // On this path the sprite is positioned but never drawn; its selected flag still
            // shifts the greyed image 2 pixels right and down, as on a pressed tile.
            this.sprite.position(this.getMiddleX(), this.getMiddleY(), 3);
            if (this.sprite.selected) {
                g.drawImageAnchored(this.overlay, this.getMiddleX() + 2, this.getMiddleY() + 2, 3);
            } else {
                g.drawImageAnchored(this.overlay, this.getMiddleX(), this.getMiddleY(), 3);
            }
        }
    }

    @Override
    public void paintOverlay(BitmapGraphics g) {
        // Uses the same 2-pixel press offset as paint: with left 100 and top 50 the label's corner
        // lands at 121,71, or at 123,73 while selected.
        if (this.sprite.selected) {
            this.countLabel.position(this.getLeft() + 23, this.getTop() + 23, 20);
        } else {
            this.countLabel.position(this.getLeft() + 21, this.getTop() + 21, 20);
        }
        this.countLabel.paint(g);
    }

    @Override
    public int getSite() {
        return 0;
    }
}
