/*
 * Shows one role, either the player or a mercenary, picked from a portrait list, with its status,
 * worn equipment and four tabs, and turns taps into server requests. Selecting a portrait clears
 * ready, creates a RoleDetail and starts a BagLoader, then sends the worn equipment and fashion
 * requests. paint lays the widgets out every frame. Once both the detail and the newest bag reply
 * have loaded, paint fills the widgets and sets ready. Equip, unequip, fashion and reset actions
 * register a NetReply under their command number before sending, and successful replies call
 * reload so the screen fills itself again. Throughout, the player is told apart from mercenaries
 * by comparing a role id with the battle scene's roleCode.
 */
package app.career.ui;

import HD.connect.EventConnect;
import HD.screen.connect.Screen;
import HD.screen.figure.PortraitAreaConnect;
import HD.screen.figure.area.comprehensive.component.FashionPanelEventConnect;
import HD.screen.figure.area.comprehensive.component.ItemInfoEventConnect;

import app.screen.PanelScreen;
import app.hud.NamePanel;
import app.hud.BustPanel;
import app.hud.StatusPanel;
import ui.hud.panel.EquipmentPanel;
import ui.hud.panel.MercenaryPanel;
import app.career.widget.PlayerPanel;
import ui.hud.panel.PortraitPanel;
import ui.hud.panel.TabPanel;
import app.ui.fashion.ItemGridPanel;
import app.ui.fashion.ItemInfoPanel;
import app.ui.fashion.FashionPanel;
import ui.status.widget.StatRow;
import ui.status.widget.ItemSlot;
import ui.status.widget.PlayerInfoBar;
import app.shop2.PropData;
import app.prop.ui.ButtonTray;
import app.reward.CharacterInfoScreen;
import app.reward.TacticView;

import game.sound.SoundEffects;

import common.util.GameUtil;
import app.resources.ResourceHelper;

import app.loading.GameMain;

import app.game.RoleDetail;
import game.net.reply.ItemListReply;
import game.data.RankInfo;
import game.data.item.Equipment;
import game.unit.Unit;
import game.unit.UnitData;
import game.data.role.Mercenary;
import game.data.role.Role;
import game.mail.ItemAttribute;
import ui.pager.ItemGrid;
import game.effect2.TipManager;
import game.effect.WordEffect;
import game.ui.RichText;
import game.ui.UiHelper;
import game.text.ValuePair;
import app.ui.widget.HitArea;
import ui.button.state.SwitchButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import app.net.SocketClient;

import netPack.NetReply;


import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;

import game.GameCanvas;
import game.ScreenManager;

import ui.frame.Widget;

/**
 * Screen showing a role's portrait, status, equipment and the attribute, bag, fashion and skill tabs.
 */
public class HeroScreen extends Widget implements Screen {
    /**
     * Read only in the constructor, so changing it affects screens built afterwards; a screen that
     * already exists keeps the button bar it was built with.
     */
    public static boolean showReset;
    /**
     * Holds a PlayerPanel or a MercenaryPanel, built in paint once the data is ready. It stays
     * null until then, which is why paint and every pointer handler check it before use.
     */
    public Widget detailPanel;
    /**
     * False while a role's data is pending. paint sets it after filling every widget, and reload
     * and PortraitSelect clear it again. finish reports it.
     */
    public boolean ready;
    /**
     * Index of the last tab whose event ran: 0 attribute, 1 bag, 2 fashion, 3 skill. paint
     * reselects this tab whenever new data arrives, so a reload keeps the tab the user was on. The
     * field starts at 0.
     */
    public byte tabIndex;
    /**
     * Details of the selected role, replaced on every reload and selection; paint waits for its
     * loaded flag before reading it.
     */
    public RoleDetail detail;
    /**
     * Created by PortraitSelect, so it is null before the first selection; paint checks for null
     * before reading its listener.
     */
    public BagLoader bagLoader;
    /**
     * The owning menu, reloaded on every selection and removed from the screen stack by
     * InfoButton.
     */
    public RuneMenu careerScreen;
    public GameImage titleImage;
    public PortraitPanel portraitArea;
    public EquipmentPanel equipmentArea;
    public NamePanel nameBar;
    public StatusPanel statusPanel;
    public TabPanel tabBar;
    public app.ui.fashion.StatusPanel attributeTab;
    public ItemInfoPanel bagTab;
    public FashionPanel fashionTab;
    public ItemGridPanel skillTab;
    /**
     * Holds the equipments array that the equipment replies fill, and the reply classes for
     * commands 30, 31, 36, 37, 38 and 43.
     */
    public EquipmentNet equipmentNet;
    /**
     * Its constructor registers the single command 64 reply handler that every fashion answer goes
     * through.
     */
    public FashionNet fashionNet;
    public ButtonTray buttonBar;

    public HeroScreen(RuneMenu careerScreen, int x, int y, int width, int height, int anchor) {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        // Apart from careerScreen.reload, the constructor only builds widgets and wires listeners;
        // the role's data is requested through PortraitSelect.
        careerScreen.reload();
        this.careerScreen = careerScreen;
        titleImage = loadImage("screen_title_state_larger.png", 5);
        (portraitArea = new PortraitPanel(0)).listener = new PortraitSelect();
        (equipmentArea = new EquipmentPanel()).infoListener = new EquippedItemEvents();
        nameBar = new NamePanel();
        statusPanel = new StatusPanel();
        tabBar = new TabPanel();
        attributeTab = new app.ui.fashion.StatusPanel();
        (bagTab = new ItemInfoPanel()).itemInfoListener = new BagItemEvents();
        (fashionTab = new FashionPanel()).listener = new FashionEvents();
        skillTab = new ItemGridPanel();
        AttributeTabEvent attributeEvent = new AttributeTabEvent();
        // Tab slots 0 to 3 take the attribute, bag, fashion and skill panels. Each tab event
        // writes its own slot number into tabIndex, so this order and those numbers must stay in
        // step, or paint would reselect the wrong tab after a reload.
        tabBar.tabs[0].panel = attributeTab;
        tabBar.tabs[0].listener = attributeEvent;
        BagTabEvent bagEvent = new BagTabEvent();
        tabBar.tabs[1].panel = bagTab;
        tabBar.tabs[1].listener = bagEvent;
        FashionTabEvent fashionEvent = new FashionTabEvent();
        tabBar.tabs[2].panel = fashionTab;
        tabBar.tabs[2].listener = fashionEvent;
        SkillTabEvent skillEvent = new SkillTabEvent();
        tabBar.tabs[3].panel = skillTab;
        tabBar.tabs[3].listener = skillEvent;
        // Both network helpers exist before any portrait selection can use them, because
        // PortraitSelect and the item events read these fields without a null check.
        equipmentNet = new EquipmentNet();
        fashionNet = new FashionNet();
        (buttonBar = new ButtonTray()).addButton(new TacticsButton());
        buttonBar.addButton(new InfoButton());
        if (showReset) {
            buttonBar.addButton(new ResetButton());
        }
    }

    /** Reloads the career list and requests the selected role's details again. */
    public static void reload(HeroScreen screen) {
        // Called after each successful equip, unequip, fashion or reset reply. It clears ready and
        // replaces detail for the portrait that is currently selected, so paint waits and then
        // refills every widget. It starts no new bag request: the equip and unequip replies call
        // bagLoader.load themselves before calling this.
        screen.careerScreen.reload();
        screen.ready = false;
        screen.detail = new RoleDetail(screen.portraitArea.selected.figure.baseValue);
    }

    @Override
    public boolean finish() {
        // True only after paint has filled the widgets for the current role, and false again as
        // soon as a reload or selection starts.
        return ready;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Layout is recomputed every frame from the screen's edges and from panels already placed,
        // so the order of these calls matters. The status panel sits below the name bar's bottom.
        // The detail panel hangs from the status panel's middle and bottom, and the equipment area
        // starts right of the status panel, level with the name bar's top.
        g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);
        portraitArea.position(getLeft() + 24, getTop() + 80, 20);
        portraitArea.paint(g);
        nameBar.position(getLeft(), getTop() + 184, 20);
        nameBar.paint(g);
        statusPanel.position(getLeft() + 24, nameBar.getBottom() + 8, 20);
        statusPanel.paint(g);
        if (detailPanel != null) {
            detailPanel.position(statusPanel.getMiddleX(), statusPanel.getBottom(), 17);
            detailPanel.paint(g);
        }
        equipmentArea.position(statusPanel.getRight() + 16, nameBar.getTop(), 20);
        equipmentArea.paint(g);
        tabBar.position(getRight() - 16, getTop() + 104, 24);
        tabBar.paint(g);
        buttonBar.position(getRight() - 16, getTop() + 96, 40);
        buttonBar.paint(g);
        // Fill the screen once both the role details and the bag have arrived.
        if (!ready) {
            // Both checks are needed. detail.loaded covers the role detail request, and
            // bagLoader.listener.loaded covers the newest bag request, because every
            // bagLoader.load call replaces listener with a fresh one.
            if (detail != null && detail.loaded) {
                if (bagLoader != null && bagLoader.listener.loaded) {
                    // Reselects the last tab used. The range check keeps a tabIndex outside 0 to
                    // tabs.length - 1 from indexing past the tab array.
                    if (tabIndex >= 0 && tabIndex < tabBar.tabs.length) {
                        tabBar.selectTab(tabBar.tabs[tabIndex]);
                    }
                    RoleDetail current = detail;
                    Role role = current.role;
                    portraitArea.selected.statusSource = role;
                    // The title button is cleared first and added back only for a role that is not
                    // a Mercenary and whose title differs from the fixed string below, so a button
                    // from an earlier role is never kept.
                    equipmentArea.confirmButton = null;
                    equipmentArea.owner = role;
                    equipmentArea.pulse.content.setData(role);
                    RichText titleText = new RichText(UiHelper.font22Plain, current.title);
                    equipmentArea.titleLabel = titleText;
                    titleText.effectMode = 3;
                    titleText.baseColor = 16436224;
                    // A mercenary shows its rank title and rank colour from RankInfo, overwriting
                    // the detail title text set just above.
                    if (equipmentArea.owner instanceof Mercenary) {
                        int rank = ((Mercenary) equipmentArea.owner).rank;
                        titleText.setText(RankInfo.getInstance().getTitle(rank));
                        equipmentArea.titleLabel.baseColor = RankInfo.getInstance().getRgb(rank);
                        equipmentArea.titleLabel.textColor = 13421772;
                    } else if (!current.title.equals("\u4eb2\u738b")) {
                        equipmentArea.confirmButton = equipmentArea.new TitleButton();
                    }
                    Role named = detail.role;
                    String name = named.name;
                    byte star = named.star;
                    // The name colour comes from the role's quality and is reused as the name
                    // text's base colour.
                    nameBar.textColor = ResourceHelper.getColorByQuality(0, named.quality);
                    (nameBar.nameText = new RichText(Font.getFont(1, 22), name)).baseColor = nameBar.textColor;
                    // A star count of zero or less removes the badge; otherwise the badge index is
                    // star minus one, so three stars give WordEffect(2).
                    if (star <= 0) {
                        if (nameBar.badge != null) {
                            nameBar.badge = null;
                        }
                    } else {
                        nameBar.badge = new WordEffect(star - 1);
                    }
                    Role status = detail.role;
                    // statBars 0, 1 and 2 show the level, hp against max hp, and mp against max
                    // mp; the two expBars show renown and merit.
                    statusPanel.statBars[0].setValue(status.level);
                    int hp = status.getHp();
                    int maxHp = status.getMaxHp();
                    statusPanel.statBars[1].setProgress(hp, maxHp);
                    int mp = status.getMp();
                    int maxMp = status.getMaxMp();
                    statusPanel.statBars[2].setProgress(mp, maxMp);
                    statusPanel.expBars[0].setCount(status.renown);
                    statusPanel.expBars[1].setCount(status.merit);
                    // The player gets a PlayerPanel and the portrait count label. Any other role
                    // gets a MercenaryPanel bound to the selected portrait.
                    if (detail.role.id == battle2.BattleScene.gameData.roleCode) {
                        // The label shows list children minus one against capacity. With 4
                        // children and capacity 10 it reads 3/10, and an empty list reads 0/10
                        // through Math.max. Capacity passes through a byte cast, so the label
                        // holds only values from -128 to 127.
                        byte capacity = (byte) (portraitArea.total = detail.capacity);
                        portraitArea.label.setText(
                                Math.max(0, portraitArea.list.childCount() - 1) + "/" + (int) capacity);
                        detailPanel = new PlayerPanel(216, 56);
                    } else {
                        // The panel shares portraitArea as its roster, gets deploy and dismiss
                        // buttons, and requests its own status right away.
                        MercenaryPanel panel = new MercenaryPanel();
                        panel.unit = (panel.roster = portraitArea).selected;
                        panel.deployButton = panel.new DeployButton();
                        panel.dismissButton = panel.new DismissButton();
                        panel.requestStatus();
                        detailPanel = panel;
                    }
                    // Set only after every widget is filled; until then each frame checks the
                    // conditions again.
                    ready = true;
                }
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        // Drags go to the portrait list, the current tab content and the detail panel without a
        // hit test, so each of them sees every drag wherever the pointer is.
        portraitArea.pointerDragged(x, y);
        Widget current = tabBar.content;
        if (current != null) {
            current.pointerDragged(x, y);
        }
        if (detailPanel != null) {
            detailPanel.pointerDragged(x, y);
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // A press goes only to the first widget that contains it, in this order, so where areas
        // overlap the earlier widget takes the press.
        if (portraitArea.contains(x, y)) {
            portraitArea.pointerPressed(x, y);
        } else if (equipmentArea.contains(x, y)) {
            equipmentArea.pointerPressed(x, y);
        } else if (tabBar.contains(x, y)) {
            tabBar.pointerPressed(x, y);
        } else if (detailPanel != null && detailPanel.contains(x, y)) {
            detailPanel.pointerPressed(x, y);
        } else if (buttonBar.contains(x, y)) {
            buttonBar.pointerPressed(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // Releases go to every widget without a hit test, so a widget that took the press also
        // gets the release after the pointer has moved off it.
        portraitArea.pointerReleased(x, y);
        equipmentArea.pointerReleased(x, y);
        tabBar.pointerReleased(x, y);
        buttonBar.pointerReleased(x, y);
        if (detailPanel != null) {
            detailPanel.pointerReleased(x, y);
        }
    }

    /** Sends the fashion panel's actions to the server (command 64). */
    public class FashionEvents implements FashionPanelEventConnect {

        @Override
        public void delete(int id) {
            // Sends sub-operation 6 followed by the fashion id. Unlike equip, getHide and unload,
            // it shows no loading indicator.
            if (fashionNet != null) {
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(stream);
                    out.writeByte(6);
                    out.writeInt(id);
                    try {
                        byte[] bs = stream.toByteArray();
                        // All fashion sub-operations share command 64; FashionReply tells the
                        // answers apart by their first byte.
                        GameMain.engineBridge.sendPacket((byte) 64, bs);
                        stream.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void equipEvent(int id) {
            // Nothing is sent while fashionNet is null; the same guard opens every method here.
            if (fashionNet != null) {
                // The loading indicator is closed by FashionReply.readData after whatever reply
                // arrives.
                UiHelper.showLoading();
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(stream);
                    // Layout: sub-operation 2, the fashion id, then the role id.
                    out.writeByte(2);
                    out.writeInt(id);
                    // The player is sent as role id 0 and a mercenary by its own id. For example,
                    // with roleCode 1001, selecting the player sends 0 and selecting mercenary
                    // 2005 sends 2005.
                    int roleId = HeroScreen.this.portraitArea.selected.figure.baseValue;
                    if (roleId == battle2.BattleScene.gameData.roleCode) {
                        out.writeInt(0);
                    } else {
                        out.writeInt(roleId);
                    }
                    try {
                        byte[] bs = stream.toByteArray();
                        GameMain.engineBridge.sendPacket((byte) 64, bs);
                        stream.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getHide() {
            if (fashionNet != null) {
                UiHelper.showLoading();
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(stream);
                    // Sub-operation 4 asks for the hidden flags, and the answer comes back as a
                    // type 4 reply.
                    out.writeByte(4);
                    int roleId = HeroScreen.this.portraitArea.selected.figure.baseValue;
                    if (roleId == battle2.BattleScene.gameData.roleCode) {
                        out.writeInt(0);
                    } else {
                        out.writeInt(roleId);
                    }
                    try {
                        byte[] bs = stream.toByteArray();
                        GameMain.engineBridge.sendPacket((byte) 64, bs);
                        stream.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void hide(HitArea[] toggles) {
            if (fashionNet != null) {
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(stream);
                    // Sub-operation 5 sends the role id, the flag count, then one boolean per
                    // toggle holding the inverse of checked. Toggles [checked, unchecked] send 2,
                    // false, true.
                    out.writeByte(5);
                    int roleId = HeroScreen.this.portraitArea.selected.figure.baseValue;
                    if (roleId == battle2.BattleScene.gameData.roleCode) {
                        out.writeInt(0);
                    } else {
                        out.writeInt(roleId);
                    }
                    out.writeInt(toggles.length);
                    for (int i = 0; i < toggles.length; i++) {
                        out.writeBoolean(!toggles[i].checked);
                    }
                    try {
                        byte[] bs = stream.toByteArray();
                        GameMain.engineBridge.sendPacket((byte) 64, bs);
                        stream.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void unloadEvent(int slot) {
            if (fashionNet != null) {
                UiHelper.showLoading();
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(stream);
                    // Sub-operation 3 carries the worn slot as a single byte ahead of the role id,
                    // so slot values are cut to 8 bits.
                    out.writeByte(3);
                    out.writeByte(slot);
                    int roleId = HeroScreen.this.portraitArea.selected.figure.baseValue;
                    if (roleId == battle2.BattleScene.gameData.roleCode) {
                        out.writeInt(0);
                    } else {
                        out.writeInt(roleId);
                    }
                    try {
                        byte[] bs = stream.toByteArray();
                        GameMain.engineBridge.sendPacket((byte) 64, bs);
                        stream.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Unequips an item clicked in the equipment area. */
    public class EquippedItemEvents implements ItemInfoEventConnect {

        @Override
        public void action(Unit item) {
            // Anything that is not a UnitData is ignored.
            if (item instanceof UnitData) {
                EquipmentNet net = HeroScreen.this.equipmentNet;
                // Reads detail.role, so detail must be set when the equipment area is tapped.
                int roleId = HeroScreen.this.detail.role.id;
                UnitData equipment = (UnitData) item;
                // Only equipment is acted on. The player unequips with command 31 and the slot
                // index alone. A mercenary uses command 38 with the slot index followed by its
                // role id.
                if (roleId == battle2.BattleScene.gameData.roleCode) {
                    try {
                        SocketClient connection = GameMain.engineBridge;
                        // The reply is registered under its command number before the request goes
                        // out, so a handler is in place when the answer arrives.
                        NetReply reply = net.new PlayerUnequipReply(equipment);
                        connection.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream out = new PrefixedDataOutput(stream);
                        // The slot byte is ResourceHelper.getCategoryLevel of the item's kind, the
                        // same index the mercenary equipment reply uses for the equipments array.
                        out.writeByte(ResourceHelper.getCategoryLevel(equipment.kind));
                        try {
                            byte[] bs = stream.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) 31, bs);
                            stream.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SocketClient connection = GameMain.engineBridge;
                        NetReply reply = net.new UnequipReply(equipment);
                        connection.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream out = new PrefixedDataOutput(stream);
                        out.writeByte(ResourceHelper.getCategoryLevel(equipment.kind));
                        out.writeInt(roleId);
                        try {
                            byte[] bs = stream.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) 38, bs);
                            stream.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** Equips an item clicked in the bag tab. */
    public class BagItemEvents implements ItemInfoEventConnect {

        @Override
        public void action(Unit item) {
            if (item instanceof UnitData) {
                EquipmentNet net = HeroScreen.this.equipmentNet;
                int roleId = HeroScreen.this.detail.role.id;
                UnitData equipment = (UnitData) item;
                // The player equips with command 30 and the item's levelValue alone. A mercenary
                // uses command 37 with levelValue followed by its role id.
                if (roleId == battle2.BattleScene.gameData.roleCode) {
                    try {
                        SocketClient connection = GameMain.engineBridge;
                        // The reply keeps the item, so a successful answer can put it into the
                        // equipment area without another request.
                        NetReply reply = net.new PlayerEquipReply(equipment);
                        connection.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream out = new PrefixedDataOutput(stream);
                        out.writeInt(equipment.levelValue);
                        try {
                            byte[] bs = stream.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) 30, bs);
                            stream.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SocketClient connection = GameMain.engineBridge;
                        NetReply reply = net.new EquipReply(equipment);
                        connection.handlers.put(reply.getKey(), reply);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream out = new PrefixedDataOutput(stream);
                        out.writeInt(equipment.levelValue);
                        out.writeInt(roleId);
                        try {
                            byte[] bs = stream.toByteArray();
                            GameMain.engineBridge.sendPacket((byte) 37, bs);
                            stream.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the skill grid from the current detail each time the tab is chosen, then records
     * tab 3; detail must already be set.
     */
    public class SkillTabEvent implements EventConnect {

        @Override
        public void action() {
            ItemGridPanel tab = HeroScreen.this.skillTab;
            RoleDetail current = HeroScreen.this.detail;
            // The grid is cleared first, so choosing the tab again does not duplicate entries.
            tab.grid.removeAllChildren();
            int size = current.skills.size();
            int index = 0;
            // Every skill is listed without filtering.
            for (int i = 0; i < size; i++) {
                ItemAttribute skill = current.skills.elementAt(i);
                PlayerInfoBar item = new PlayerInfoBar();
                item.bindInfo(skill);
                tab.grid.addChild(item);
            }
            int talentCount = current.talents.size();
            for (; index < talentCount; index++) {
                ItemAttribute skill = current.talents.elementAt(index);
                short id = skill.id;
                // A talent is listed only when its id is below 700, from 1000 to 1499, or 3500 and
                // above. So 650, 1200 and 3600 are shown, while 800 and 2000 are not.
                if (id < 700 || id >= 1000 && id < 1500 || skill.id >= 3500) {
                    PlayerInfoBar item = new PlayerInfoBar();
                    item.bindInfo(skill);
                    tab.grid.addChild(item);
                }
            }
            HeroScreen.this.tabIndex = 3;
        }
    }

    public class FashionTabEvent implements EventConnect {

        @Override
        public void action() {
            // Only records tab 2. The fashion data comes from FashionNet.refresh, which runs on
            // each portrait selection.
            HeroScreen.this.tabIndex = 2;
        }
    }

    public class BagTabEvent implements EventConnect {

        @Override
        public void action() {
            // Only records tab 1. BagReady fills the bag tab when the bag reply arrives.
            HeroScreen.this.tabIndex = 1;
        }
    }

    public class AttributeTabEvent implements EventConnect {

        @Override
        public void action() {
            // Copies the current role's stats into the rows each time the tab is chosen, then
            // records tab 0.
            app.ui.fashion.StatusPanel tab = HeroScreen.this.attributeTab;
            RoleDetail current = HeroScreen.this.detail;
            // Rows 0 to 9 hold the ten base and combat stats as plain numbers.
            tab.statRows[0].setValue(String.valueOf(current.role.strength));
            tab.statRows[1].setValue(String.valueOf(current.role.agility));
            tab.statRows[2].setValue(String.valueOf(current.role.intellect));
            tab.statRows[3].setValue(String.valueOf(current.role.stamina));
            tab.statRows[4].setValue(String.valueOf(current.role.spirit));
            tab.statRows[5].setValue(String.valueOf(current.role.luck));
            tab.statRows[6].setValue(String.valueOf(current.role.attack));
            tab.statRows[7].setValue(String.valueOf(current.role.magicAttack));
            tab.statRows[8].setValue(String.valueOf(current.role.defense));
            tab.statRows[9].setValue(String.valueOf(current.role.magicDefense));
            Role role = current.role;
            // For mercenaries, rows 10 to 15 show each aptitude against baseAptitude of stat index
            // 0 to 5, in the order strength, agility, intellect, stamina, spirit, luck. For any
            // other role those rows are reset.
            if (role instanceof Mercenary) {
                Mercenary mercenary = (Mercenary) role;
                int diff = mercenary.strengthAptitude - mercenary.baseAptitude((byte) 0);
                tab.statRows[10].valueLabel = aptitudeValue(tab, mercenary.strengthAptitude, diff);
                diff = mercenary.agilityAptitude - mercenary.baseAptitude((byte) 1);
                tab.statRows[11].valueLabel = aptitudeValue(tab, mercenary.agilityAptitude, diff);
                diff = mercenary.intellectAptitude - mercenary.baseAptitude((byte) 2);
                tab.statRows[12].valueLabel = aptitudeValue(tab, mercenary.intellectAptitude, diff);
                diff = mercenary.staminaAptitude - mercenary.baseAptitude((byte) 3);
                tab.statRows[13].valueLabel = aptitudeValue(tab, mercenary.staminaAptitude, diff);
                diff = mercenary.spiritAptitude - mercenary.baseAptitude((byte) 4);
                tab.statRows[14].valueLabel = aptitudeValue(tab, mercenary.spiritAptitude, diff);
                diff = mercenary.luckAptitude - mercenary.baseAptitude((byte) 5);
                ValuePair luck = aptitudeValue(tab, mercenary.luckAptitude, diff);
                StatRow[] rows = tab.statRows;
                rows[15].valueLabel = luck;
                // Row 18 is blank for a mercenary and row 19 holds its growth; the else branch
                // does the reverse, putting the title in row 18 and blanking row 19.
                rows[18].setValue("");
                tab.statRows[19].setValue(String.valueOf(mercenary.growth));
            } else {
                tab.statRows[18].setValue(current.title);
                tab.statRows[19].setValue("");
                tab.statRows[10].resetValue();
                tab.statRows[11].resetValue();
                tab.statRows[12].resetValue();
                tab.statRows[13].resetValue();
                tab.statRows[14].resetValue();
                tab.statRows[15].resetValue();
            }
            // Rows 16 and 17 are set for every role: profession, then the quality name.
            tab.statRows[16].setValue(current.role.profession);
            // The quality name is preceded by the sign character and the colour hex from
            // getColorHexByQuality, the same inline colour form the reset confirmation message
            // uses.
            tab.statRows[17].setValue("\u00a4" + ResourceHelper.getColorHexByQuality(0, current.role.quality)
                    + GameUtil.qualityName(current.role.quality));
            tab.statRows[20].setValue(String.valueOf(current.role.accuracy));
            tab.statRows[21].setValue(String.valueOf(current.role.evasion));
            tab.statRows[22].setValue(String.valueOf(current.role.critical));
            tab.statRows[23].setValue(String.valueOf(current.role.resilience));
            tab.statRows[24].setValue(String.valueOf(current.role.block));
            tab.statRows[25].setValue(String.valueOf(current.role.pierce));
            tab.statRows[26].setValue(String.valueOf(current.role.counter));
            tab.statRows[27].setValue(String.valueOf(current.role.combo));
            // Crit rate and crit damage are cast to int before the percent sign is appended; rows
            // 38 and 39 append the sign to the value as it is.
            tab.statRows[28].setValue((int) current.role.critRate + "%");
            tab.statRows[29].setValue((int) current.role.critDamage + "%");
            tab.statRows[30].setValue(String.valueOf(current.role.fireResist));
            tab.statRows[31].setValue(String.valueOf(current.role.iceResist));
            tab.statRows[32].setValue(String.valueOf(current.role.thunderResist));
            tab.statRows[33].setValue(String.valueOf(current.role.poisonResist));
            tab.statRows[34].setValue(String.valueOf(current.role.fireDamage));
            tab.statRows[35].setValue(String.valueOf(current.role.iceDamage));
            tab.statRows[36].setValue(String.valueOf(current.role.thunderDamage));
            tab.statRows[37].setValue(String.valueOf(current.role.poisonDamage));
            tab.statRows[38].setValue(current.role.damageBonus + "%");
            tab.statRows[39].setValue(current.role.damageReduction + "%");
            // Recorded last, after every row has been set.
            HeroScreen.this.tabIndex = 0;
        }

        /** Builds the value with its difference to the base aptitude ("+n", "-" or "-n"). */
        private ValuePair aptitudeValue(app.ui.fashion.StatusPanel tab, int value, int diff) {
            RichText valueText = new RichText(UiHelper.font20Plain, String.valueOf(value));
            valueText.baseColor = 16777215;
            String change;
            if (diff > 0) {
                change = "+" + diff;
            } else if (diff == 0) {
                change = "-";
            } else {
                change = String.valueOf(diff);
            }
            RichText changeText = new RichText(UiHelper.font18Plain, change);
            changeText.baseColor = tab.signColor(diff);
            ValuePair pair = new ValuePair(64, 29);
            pair.value = valueText;
            pair.change = changeText;
            return pair;
        }
    }

    /** Fashion requests and replies (command 64). */
    public class FashionNet {
        /**
         * Registers FashionReply once. That handler never removes itself, so this one registration
         * serves every command 64 answer for the screen.
         */
        public FashionNet() {
            SocketClient connection = GameMain.engineBridge;
            NetReply reply = new FashionReply();
            connection.handlers.put(reply.getKey(), reply);
        }

        /**
         * Sends two requests. Sub-operation 0 goes as a single byte and is answered by the owned
         * list; sub-operation 1 follows with the role id and is answered by the worn list. The
         * first sits in its own try, so a failure there still lets the second go out.
         */
        public void refresh() {
            try {
                GameMain.engineBridge.sendByteValue((byte) 64, (byte) 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream out = new PrefixedDataOutput(stream);
                out.writeByte(1);
                // Uses the same rule as FashionEvents: 0 for the player, the role id for a
                // mercenary.
                int roleId = HeroScreen.this.portraitArea.selected.figure.baseValue;
                if (roleId == battle2.BattleScene.gameData.roleCode) {
                    out.writeInt(0);
                } else {
                    out.writeInt(roleId);
                }
                try {
                    byte[] bs = stream.toByteArray();
                    GameMain.engineBridge.sendPacket((byte) 64, bs);
                    stream.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public class FashionReply implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(64);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                try {
                    PrefixedDataInput in = new PrefixedDataInput(stream);
                    // The first byte selects the reply type, and each branch must read exactly the
                    // fields the server wrote for that type.
                    byte type = in.readByte();
                    int index = 0;
                    if (type == 0) {
                        // owned fashions
                        Vector<PropData> vector = new Vector<>();
                        // The owned-list grid is reset before setItems receives the new list; each
                        // entry is parsed by PropData in mode 1.
                        HeroScreen.this.fashionTab.header.equipList.grid.reset();
                        int count = in.readInt();
                        for (; index < count; index++) {
                            vector.add(new PropData(in, (byte) 1));
                        }
                        HeroScreen.this.fashionTab.setItems(vector);
                    } else if (type == 1) {
                        // worn fashions
                        FashionPanel tab = HeroScreen.this.fashionTab;
                        // All slots and hide marks are cleared before the worn list is applied, so
                        // a slot with no matching entry ends up empty. The marks become new
                        // HitArea objects, which drops any checked state an earlier type 4 reply
                        // set, so the flags only show when their reply comes after this one.
                        for (int i = 0; i < tab.slots.length; i++) {
                            ItemSlot slot = tab.slots[i];
                            slot.data = null;
                            slot.icon = null;
                            slot.label = null;
                        }
                        for (int i = 0; i < tab.slotMarks.length; i++) {
                            tab.slotMarks[i] = new HitArea();
                        }
                        // Every entry is parsed, even the ignored ones, to keep the stream
                        // aligned. Only positions 1, 4, 5 and 6 map to slots: 1 to slot 1, 4 to
                        // slot 2, and 5 or 6 to slot 0 when its propType is 5 or 6 respectively.
                        // If both 5 and 6 qualify, entry 6 is bound last and wins.
                        int count = in.readInt();
                        for (int i = 0; i < count; i++) {
                            PropData fashion = new PropData(in, (byte) 1);
                            ItemSlot slot;
                            if (i == 1) {
                                slot = HeroScreen.this.fashionTab.getSlot(1);
                            } else if (i == 4) {
                                slot = HeroScreen.this.fashionTab.getSlot(2);
                            } else if (i == 5) {
                                if (fashion.propType == 5) {
                                    slot = HeroScreen.this.fashionTab.getSlot(0);
                                } else {
                                    slot = null;
                                }
                            } else if (i == 6 && fashion.propType == 6) {
                                slot = HeroScreen.this.fashionTab.getSlot(0);
                            } else {
                                slot = null;
                            }
                            if (slot != null) {
                                // A propCode of 0 marks an empty entry and clears the slot instead
                                // of binding it.
                                if (fashion.propCode != 0) {
                                    slot.bindData(fashion);
                                } else {
                                    slot.data = null;
                                    slot.icon = null;
                                    slot.label = null;
                                }
                            }
                        }
                    } else if (type == 2) {
                        // Types 2 and 3 answer equip and unload. A nonzero status shows a tip;
                        // zero asks for both fashion lists again and reloads the role.
                        if (in.readByte() != 0) {
                            TipManager.getInstance().showTip(null, "\u88c5\u5907\u5931\u8d25");
                        } else {
                            FashionNet.this.refresh();
                            HeroScreen.reload(HeroScreen.this);
                        }
                    } else if (type == 3) {
                        if (in.readByte() != 0) {
                            TipManager.getInstance().showTip(null, "\u5378\u4e0b\u5931\u8d25");
                        } else {
                            FashionNet.this.refresh();
                            HeroScreen.reload(HeroScreen.this);
                        }
                    } else if (type == 4) {
                        // hidden flags
                        int count = in.readInt();
                        for (int i = 0; i < count; i++) {
                            FashionPanel tab = HeroScreen.this.fashionTab;
                            HitArea toggle;
                            // The wire flag is the inverse of checked, the same inversion hide()
                            // uses when sending. Flags past the end of tab.slotMarks are not read,
                            // and nothing else is read after them.
                            if (i >= 0 && i < tab.slotMarks.length) {
                                toggle = tab.slotMarks[i];
                            } else {
                                toggle = null;
                            }
                            if (toggle != null) {
                                toggle.checked = !in.readBoolean();
                            }
                        }
                    } else if (type == 5) {
                        // Type 5 answers a hide change; on success it only reloads the role,
                        // without asking for the fashion lists again.
                        if (in.readByte() != 0) {
                            TipManager.getInstance().showTip(null, "\u64cd\u4f5c\u5931\u8d25");
                        } else {
                            HeroScreen.reload(HeroScreen.this);
                        }
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after any reply type, even when parsing threw, so the indicator shown by
                // equip, getHide and unload is closed after each answer.
                UiHelper.closeLoading();
            }
        }
    }

    /** Equipment requests and their replies. */
    public class EquipmentNet {
        /**
         * Six worn slots. PortraitSelect creates the array anew before each equipment request, and
         * the equipment replies fill it.
         */
        public Equipment[] equipments;
        /**
         * Set by the equipment replies once their answer has been parsed.
         */
        public boolean loaded;

        /** Reply to equipping a mercenary (command 37). */
        public class EquipReply implements NetReply {
            public UnitData equipment;

            public EquipReply(UnitData equipment) {
                this.equipment = equipment;
            }

            @Override
            public String getKey() {
                return String.valueOf(37);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                try {
                    DataInputStream in = new PrefixedDataInput(stream);
                    // Result 0 means success and is followed by a state byte; codes 1 to 7 and any
                    // other value show a tip.
                    switch (in.readByte()) {
                        case 0:
                            {
                                // On success the item goes into the equipment area and the bag is
                                // requested again. The role is reloaded only when state is 0.
                                byte state = in.readByte();
                                HeroScreen.this.equipmentArea.loadItem(equipment);
                                HeroScreen.this.bagLoader.load();
                                if (state == 0) {
                                    HeroScreen.reload(HeroScreen.this);
                                }
                                break;
                            }
                        case 1:
                            TipManager.getInstance().showTip(null, "\u88c5\u5907\u5931\u8d25");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "\u9053\u5177\u9519\u8bef");
                            break;
                        case 3:
                            TipManager.getInstance().showTip(null, "\u4e0d\u662f\u88c5\u5907\u7c7b\u578b");
                            break;
                        case 4:
                            TipManager.getInstance().showTip(null, "\u4f63\u5175\u4fe1\u606f\u9519\u8bef");
                            break;
                        case 5:
                            TipManager.getInstance().showTip(null, "\u80cc\u5305\u5df2\u6ee1");
                            break;
                        case 6:
                            TipManager.getInstance()
                                    .showTip(null,
                                    "\u60a8\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907\u8be5\u7269\u54c1");
                            break;
                        case 7:
                            TipManager.getInstance().showTip(null, "\u8d1f\u91cd\u8d85\u8fc7\u4e0a\u9650");
                            break;
                        default:
                            TipManager.getInstance().showTip(null, "\u65e0\u6cd5\u88c5\u5907");
                            break;
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removed after the reply is read, whatever the result, so each equip request
                // registers its own handler.
                GameMain.engineBridge.handlers.remove(String.valueOf(37));
            }
        }

        /** Reply to equipping the player (command 30). */
        public class PlayerEquipReply implements NetReply {
            public UnitData equipment;

            public PlayerEquipReply(UnitData equipment) {
                this.equipment = equipment;
            }

            @Override
            public String getKey() {
                return String.valueOf(30);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                try {
                    DataInputStream in = new PrefixedDataInput(stream);
                    // Handles success the same way as EquipReply. Its failure codes carry
                    // different tips, and an unknown code shows nothing.
                    switch (in.readByte()) {
                        case 0:
                            {
                                byte state = in.readByte();
                                HeroScreen.this.equipmentArea.loadItem(equipment);
                                HeroScreen.this.bagLoader.load();
                                if (state == 0) {
                                    HeroScreen.reload(HeroScreen.this);
                                }
                                break;
                            }
                        case 1:
                            TipManager.getInstance().showTip(null, "\u88c5\u5907\u7269\u54c1\u4e0d\u5b58\u5728");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "\u8be5\u7269\u54c1\u4e0d\u662f\u88c5\u5907");
                            break;
                        case 3:
                            TipManager.getInstance()
                                    .showTip(null,
                                    "\u60a8\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907\u8be5\u7269\u54c1");
                            break;
                        case 4:
                            TipManager.getInstance().showTip(null, "\u88c5\u5907\u5378\u8f7d\u5931\u8d25");
                            break;
                        case 5:
                            TipManager.getInstance().showTip(null, "\u80cc\u5305\u5df2\u6ee1");
                            break;
                        case 6:
                            TipManager.getInstance().showTip(null, "\u80cc\u5305\u9053\u5177\u5220\u9664\u5931\u8d25");
                            break;
                        case 7:
                            TipManager.getInstance().showTip(null, "\u8d1f\u91cd\u8d85\u8fc7\u4e0a\u9650");
                            break;
                        default:
                            break;
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removed after reading, whatever the result, just like the mercenary equip
                // handler.
                GameMain.engineBridge.handlers.remove(String.valueOf(30));
            }
        }

        /** Reply to unequipping a mercenary (command 38). */
        public class UnequipReply implements NetReply {
            public UnitData equipment;

            public UnequipReply(UnitData equipment) {
                this.equipment = equipment;
            }

            @Override
            public String getKey() {
                return String.valueOf(38);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                // The handler is dropped before parsing, so even a failed parse leaves no handler
                // behind.
                GameMain.engineBridge.handlers.remove(getKey());
                try {
                    byte result = new PrefixedDataInput(stream).readByte();
                    // Success clears the item from the equipment area, requests the bag again and
                    // reloads the role. Codes 1 to 4 show tips, and other codes are ignored.
                    if (result == 0) {
                        HeroScreen.this.equipmentArea.clearItem(equipment);
                        HeroScreen.this.bagLoader.load();
                        HeroScreen.reload(HeroScreen.this);
                    } else if (result == 1) {
                        TipManager.getInstance().showTip(null, "\u5378\u8f7d\u5931\u8d25");
                    } else if (result == 2) {
                        TipManager.getInstance().showTip(null, "\u5378\u8f7d\u88c5\u5907\u4f4d\u7f6e\u9519\u8bef");
                    } else if (result == 3) {
                        TipManager.getInstance().showTip(null, "\u4f63\u5175\u4fe1\u606f\u9519\u8bef");
                    } else if (result == 4) {
                        TipManager.getInstance().showTip(null, "\u80cc\u5305\u5df2\u6ee1");
                    }
                    GameMain.engineBridge.handlers.remove(getKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /** Reply to unequipping the player (command 31). */
        public class PlayerUnequipReply implements NetReply {
            public UnitData equipment;

            public PlayerUnequipReply(UnitData equipment) {
                this.equipment = equipment;
            }

            @Override
            public String getKey() {
                return String.valueOf(31);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                // Dropped before parsing, like the mercenary unequip handler.
                GameMain.engineBridge.handlers.remove(String.valueOf(31));
                try {
                    byte result = new PrefixedDataInput(stream).readByte();
                    // Success is handled as in UnequipReply; codes 1 to 3 show tips.
                    if (result == 0) {
                        HeroScreen.this.equipmentArea.clearItem(equipment);
                        HeroScreen.this.bagLoader.load();
                        HeroScreen.reload(HeroScreen.this);
                    } else if (result == 1) {
                        TipManager.getInstance().showTip(null, "\u89e3\u9664\u88c5\u5907\u5931\u8d25");
                    } else if (result == 2) {
                        TipManager.getInstance().showTip(null, "\u8be5\u90e8\u4f4d\u6ca1\u6709\u88c5\u5907");
                    } else if (result == 3) {
                        TipManager.getInstance()
                                .showTip(null,
                                "\u80cc\u5305\u5df2\u6ee1\uff0c\u65e0\u6cd5\u5378\u8f7d\u88c5\u5907");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /** A mercenary's worn equipment (command 36). */
        public class MercenaryEquipmentReply implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(36);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                // Drops its handler first; each time a mercenary is selected, a new one is
                // registered.
                GameMain.engineBridge.handlers.remove(String.valueOf(36));
                try {
                    DataInputStream in = new PrefixedDataInput(stream);
                    // A nonzero first byte leaves equipments empty and loaded unchanged.
                    if (in.readByte() == 0) {
                        // role data not used here
                        in.readUTF();
                        in.readUTF();
                        in.readByte();
                        // The skipped header is two strings, a byte and fourteen shorts. It must
                        // be read in full so that the equipment count is read from the right
                        // position.
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        // Each record has a fixed field order that differs from the player
                        // reply's: it carries durability, has no enhance byte and no presence
                        // flag, and its slot comes from kind.
                        byte count = in.readByte();
                        for (int i = 0; i < count; i++) {
                            Equipment equipment = new Equipment();
                            equipment.levelValue = in.readInt();
                            equipment.name = in.readUTF();
                            equipment.rank2 = in.readByte();
                            // Masked with 0xff, so the byte reads as 0 to 255; a wire byte of -56
                            // gives 200.
                            equipment.maxLevel = in.readByte() & 0xff;
                            equipment.unitId = in.readInt();
                            equipment.strengthen = in.readByte();
                            equipment.refine = in.readByte();
                            equipment.durability = in.readShort();
                            equipment.colorR = in.readByte();
                            equipment.holes = in.readByte();
                            equipment.bonusStrength = in.readShort();
                            equipment.bonusAgility = in.readShort();
                            equipment.bonusIntellect = in.readShort();
                            equipment.bonusStamina = in.readShort();
                            equipment.bonusSpirit = in.readShort();
                            equipment.bonusLuck = in.readShort();
                            equipment.bonusAttack = in.readShort();
                            equipment.bonusMagicAttack = in.readShort();
                            equipment.bonusDefense = in.readShort();
                            equipment.bonusMagicDefense = in.readShort();
                            equipment.bonusAccuracy = in.readShort();
                            equipment.bonusEvasion = in.readShort();
                            equipment.bonusCritical = in.readShort();
                            equipment.bonusResilience = in.readShort();
                            equipment.kind = in.readByte();
                            equipment.weight = in.readShort();
                            equipment.maxDurability = in.readShort();
                            // refresh runs only after every field of the record is set.
                            equipment.refresh();
                            // The index is the category level of kind, so it must fall within the
                            // six slots PortraitSelect created. An index out of range throws, is
                            // caught below, and leaves loaded false.
                            EquipmentNet.this.equipments[ResourceHelper.getCategoryLevel(equipment.kind)] = equipment;
                        }
                        in.close();
                        // The whole array, empty slots included, is handed to the equipment area
                        // before loaded is set.
                        HeroScreen.this.equipmentArea.loadItems(EquipmentNet.this.equipments);
                        EquipmentNet.this.loaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /** The player's worn equipment (command 43). */
        public class PlayerEquipmentReply implements NetReply {

            @Override
            public String getKey() {
                return String.valueOf(43);
            }

            @Override
            public void readData(ByteArrayInputStream stream) {
                // Dropped before parsing; each time the player is selected, a new one is
                // registered.
                GameMain.engineBridge.handlers.remove(String.valueOf(43));
                DataInputStream in = new PrefixedDataInput(stream);
                try {
                    byte result = in.readByte();
                    if (result == 0) {
                        // role data not used here
                        in.readUTF();
                        in.readByte();
                        in.readByte();
                        // This header is one string, two bytes and fourteen shorts, read only to
                        // reach the equipment count.
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        in.readShort();
                        byte count = in.readByte();
                        for (int i = 0; i < count; i++) {
                            // Each entry starts with a presence byte. An entry whose first byte is
                            // zero is only that byte and leaves its slot null.
                            if (in.readByte() != 0) {
                                Equipment equipment = new Equipment();
                                // Here the slot index comes from the wire, not from kind, and it
                                // must lie within the six slots PortraitSelect created.
                                byte slot = in.readByte();
                                equipment.kind = in.readByte();
                                equipment.name = in.readUTF();
                                equipment.unitId = in.readInt();
                                equipment.refine = in.readByte();
                                equipment.colorR = in.readByte();
                                equipment.holes = in.readByte();
                                equipment.maxLevel = in.readByte() & 0xff;
                                equipment.strengthen = in.readByte();
                                equipment.rank2 = in.readByte();
                                equipment.levelValue = in.readInt();
                                equipment.enhance = in.readByte();
                                equipment.bonusStrength = in.readShort();
                                equipment.bonusAgility = in.readShort();
                                equipment.bonusIntellect = in.readShort();
                                equipment.bonusStamina = in.readShort();
                                equipment.bonusSpirit = in.readShort();
                                equipment.bonusLuck = in.readShort();
                                equipment.bonusAttack = in.readShort();
                                equipment.bonusMagicAttack = in.readShort();
                                equipment.bonusDefense = in.readShort();
                                equipment.bonusMagicDefense = in.readShort();
                                equipment.bonusAccuracy = in.readShort();
                                equipment.bonusEvasion = in.readShort();
                                equipment.bonusCritical = in.readShort();
                                equipment.bonusResilience = in.readShort();
                                equipment.weight = in.readShort();
                                equipment.maxDurability = in.readShort();
                                equipment.refresh();
                                EquipmentNet.this.equipments[slot] = equipment;
                            }
                        }
                        HeroScreen.this.equipmentArea.loadItems(EquipmentNet.this.equipments);
                    } else if (result == 1) {
                        TipManager.getInstance().showTip(null, "\u76ee\u6807\u5bf9\u8c61\u4e0d\u5728\u7ebf");
                    } else if (result == 2) {
                        TipManager.getInstance()
                                .showTip(null, "\u76ee\u6807\u5bf9\u8c61\u67e5\u770b\u529f\u80fd\u672a\u5f00\u542f");
                    }
                    // loaded is set for every result that parses, including the two failures.
                    EquipmentNet.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Requests the bag (command 41) and fills the bag tab with its equipment. */
    public class BagLoader {
        /**
         * Replaced by each load call, so paint's loaded check follows the newest request only.
         */
        public BagReady listener;

        public BagLoader() {
            // Construction starts the request at once, which is why PortraitSelect only has to
            // create a BagLoader.
            load();
        }

        public void load() {
            try {
                // A new BagReady is registered for every request before command 41 is sent.
                BagReady created = listener = new BagReady();
                GameMain.engineBridge.registerReply(created);
                GameMain.engineBridge.sendCommand((byte) 41);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * paint reads this reply's loaded flag, inherited from ItemListReply, and onLoaded fills
         * the bag tab.
         */
        public class BagReady extends ItemListReply {

            @Override
            public void onLoaded() {
                ItemInfoPanel tab = HeroScreen.this.bagTab;
                // Only bucket 5 of the item list is shown, and elements that are not UnitData are
                // skipped.
                Vector<Unit> items = HeroScreen.this.bagLoader.listener.buckets[5];
                tab.list.reset();
                int size = items.size();
                int cellIndex = 0;
                for (int i = 0; i < size; i++) {
                    Object element = items.elementAt(i);
                    if (element instanceof UnitData) {
                        UnitData equipment = (UnitData) element;
                        // Pages are filled in order: items go to the current page until it reports
                        // full, then to the next existing page.
                        ItemGrid cell = (ItemGrid) tab.list.pages.elementAt(cellIndex);
                        if (!cell.full) {
                            cell.addItem(equipment);
                        } else {
                            cellIndex++;
                            if (cellIndex < tab.list.pages.size()) {
                                ((ItemGrid) tab.list.pages.elementAt(cellIndex)).addItem(equipment);
                            } else {
                                Widget grid;
                                // When the existing pages run out, a new ItemGrid with the list's
                                // width and height and arguments 4 and 4 is added as a further
                                // page.
                                ItemGrid added = new ItemGrid((grid = tab.list).width3, grid.height3, 4, 4);
                                added.addItem(equipment);
                                tab.list.addPage(added);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers a mercenary reset behind a confirmation screen; it exists only when showReset was
     * set.
     */
    public class ResetButton extends SwitchButton {
        public ResetButton() {
            label.setText("\u91cd\u7f6e");
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            ScreenManager.pushScreen(new ResetConfirm());
        }

        /** Asks for confirmation, then sends the reset request (command 96). */
        public class ResetConfirm extends PanelScreen {
            public ResetConfirm() {
                // Placed at half the screen width and half the screen height.
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            @Override
            public void cancel() {
                // Cancel only closes the dialog and sends nothing.
                ScreenManager.removeScreen(this);
            }

            @Override
            public void confirm() {
                // The dialog is closed before the check, so a refused reset leaves no dialog open.
                ScreenManager.removeScreen(this);
                PortraitPanel area = HeroScreen.this.portraitArea;
                BustPanel selected = area.selected;
                // the first portrait is the player
                if (area.list.container.children5.indexOf(selected) == 0) {
                    // The player cannot be reset: a tip is shown and no request is sent.
                    TipManager.getInstance().showTip(null, "\u73a9\u5bb6\u4e0d\u53ef\u91cd\u7f6e");
                    return;
                }
                // Registered before sending, it removes itself after reading. An outer status byte
                // must be 0 before the inner result code is read. Result 0 reloads the role and
                // shows a success tip; codes 1 to 6 show failure tips.
                NetReply reply = new NetReply() {
                    @Override
                    public String getKey() {
                        return String.valueOf(96);
                    }

                    @Override
                    public void readData(ByteArrayInputStream stream) {
                        try {
                            DataInputStream in = new PrefixedDataInput(stream);
                            if (in.readByte() == 0) {
                                switch (in.readByte()) {
                                    case 0:
                                        HeroScreen.reload(HeroScreen.this);
                                        TipManager.getInstance().showTip(null, "\u91cd\u7f6e\u6210\u529f");
                                        break;
                                    case 1:
                                        TipManager.getInstance().showTip(null, "\u91cd\u7f6e\u5931\u8d25");
                                        break;
                                    case 2:
                                        TipManager.getInstance().showTip(null, "\u8be5\u4f63\u5175\u4e0d\u53ef\u91cd\u7f6e");
                                        break;
                                    case 3:
                                        TipManager.getInstance().showTip(null, "\u65e0\u6b64\u4f63\u5175\uff0c\u952e\u503c\u9519\u8bef");
                                        break;
                                    case 4:
                                        TipManager.getInstance()
                                                .showTip(null,
                                                "\u4f63\u5175\u4e3a\u51fa\u6218\u72b6\u6001\uff0c\u4e0d\u53ef\u91cd\u7f6e");
                                        break;
                                    case 5:
                                        TipManager.getInstance()
                                                .showTip(null, "\u8bf7\u5378\u4e0b\u88c5\u5907\u518d\u8fdb\u884c\u91cd\u7f6e");
                                        break;
                                    case 6:
                                        TipManager.getInstance()
                                                .showTip(null, "\u8bf7\u5378\u4e0b\u65f6\u88c5\u518d\u8fdb\u884c\u91cd\u7f6e");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        GameMain.engineBridge.handlers.remove(String.valueOf(96));
                    }
                };
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                try {
                    int roleId = HeroScreen.this.portraitArea.selected.figure.baseValue;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(stream);
                    // Sub-operation 0 followed by the selected portrait's role id.
                    out.writeByte(0);
                    out.writeInt(roleId);
                    try {
                        byte[] bs = stream.toByteArray();
                        GameMain.engineBridge.sendPacket((byte) 96, bs);
                        stream.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getMessage() {
                // Builds the prompt with inline colour markers, each the sign character plus hex
                // digits, around the selected role's name in angle brackets; statusSource is set
                // by paint.
                BustPanel selected = HeroScreen.this.portraitArea.selected;
                StringBuffer buffer = new StringBuffer("\u91cd\u7f6e\u4f63\u5175").append("\u00a4FFFF00");
                buffer.append("<" + selected.statusSource.name + ">");
                buffer.append("\u00a4FFFFFF");
                buffer.append("\uff0c\u786e\u5b9a\u5417\uff1f").append('$').append("\u53ea\u53ef\u91cd\u7f6e")
                        .append("\u00a4A39480");
                return buffer.append("\u5e7b\u795e\u7ea7").append("\u4f63\u5175").toString();
            }
        }
    }

    public class TacticsButton extends SwitchButton {
        public TacticsButton() {
            label.setText("\u6218\u672f");
        }

        @Override
        public void action() {
            SoundEffects.play((byte) 4, 1);
            // Opens TacticView for the loaded role's id, so detail must be set.
            ScreenManager.pushScreen(new TacticView(HeroScreen.this.detail.role.id));
        }
    }

    public class InfoButton extends SwitchButton {
        public InfoButton() {
            label.setText("\u89d2\u8272\u4fe1\u606f");
        }

        @Override
        public void action() {
            // Removes the career menu before opening the character screen. That screen's callback
            // pushes a new RuneMenu(0).
            ScreenManager.removeScreen(HeroScreen.this.careerScreen);
            BustPanel selected = HeroScreen.this.portraitArea.selected;
            // Uses the selected portrait's statusSource, which paint assigns, so the screen must
            // have filled at least once.
            CharacterInfoScreen screen = new CharacterInfoScreen(selected.statusSource.id);
            screen.eventConnect = new EventConnect() {
                @Override
                public void action() {
                    ScreenManager.pushScreen(new RuneMenu(0));
                }
            };
            ScreenManager.pushScreen(screen);
        }
    }

    /** Loads details, bag, equipment and fashions of the selected portrait. */
    public class PortraitSelect implements PortraitAreaConnect {

        @Override
        public void action(BustPanel portrait) {
            // Reloads the menu, then starts every request for the chosen role: details, bag, worn
            // equipment and both fashion lists.
            HeroScreen.this.careerScreen.reload();
            HeroScreen screen = HeroScreen.this;
            screen.ready = false;
            // detail is built from portraitArea.selected, while the equipment request below uses
            // the portrait argument.
            screen.detail = new RoleDetail(screen.portraitArea.selected.figure.baseValue);
            screen.bagLoader = screen.new BagLoader();
            EquipmentNet net = HeroScreen.this.equipmentNet;
            int roleId = portrait.figure.baseValue;
            // equipments is replaced before the request, so the reply fills a new six-slot array.
            net.equipments = new Equipment[6];
            // The player asks by name with command 43; a mercenary asks by role id with command
            // 36. Each reply handler is registered before its request is sent.
            if (roleId == battle2.BattleScene.gameData.roleCode) {
                try {
                    SocketClient connection = GameMain.engineBridge;
                    NetReply reply = net.new PlayerEquipmentReply();
                    connection.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(stream);
                    out.writeUTF(battle2.BattleScene.gameData.name);
                    try {
                        byte[] bs = stream.toByteArray();
                        GameMain.engineBridge.sendPacket((byte) 43, bs);
                        stream.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    SocketClient connection = GameMain.engineBridge;
                    NetReply reply = net.new MercenaryEquipmentReply();
                    connection.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new PrefixedDataOutput(stream);
                    out.writeInt(roleId);
                    try {
                        byte[] bs = stream.toByteArray();
                        GameMain.engineBridge.sendPacket((byte) 36, bs);
                        stream.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The fashion lists are requested last; FashionReply handles both answers.
            HeroScreen.this.fashionNet.refresh();
        }
    }
}
