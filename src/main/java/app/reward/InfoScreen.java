/*
 * Shows a unit's details over a dimmed background. The constructor builds an EquipScene centred on
 * screen from PlayerStats, labels it with a RichText title and sets an EventConnect whose action
 * removes this screen. Presses reach the scene only inside its bounds, while drags and releases
 * always do. setItems fills a new EquipmentPanel with the given units, matching each array index
 * to a slot category, and then adds the scene's equip button.
 */
package app.reward;

import HD.connect.EventConnect;
import app.graphics.BitmapGraphics;
import app.hud.EquipmentPanel;
import app.hud.NamedPanel;
import app.prop.ui.StarRating;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.mail.PlayerStats;
import game.scene.EquipScene;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import game.unit.UnitData;
import ui.widget.ItemDetailView;

public class InfoScreen extends Screen2 {
    public EquipScene listPanel;

    public InfoScreen(PlayerStats data) {
        this.listPanel = new EquipScene(data, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        RichText label = new RichText(UiHelper.font28Style3, "● 佣兵信息");
        label.baseColor = 16777215;
        this.listPanel.sideButton = label;
        this.listPanel.setEventConnect(new EventConnect() {
            @Override
            public void action() {
                // InfoScreen.this names the screen rather than the anonymous EventConnect, so the
                // removal targets this screen.
                ScreenManager.removeScreen(InfoScreen.this);
            }
        });
    }

    @Override
    public void onPaint(BitmapGraphics graphics) {
        // The dim layer is drawn first, so the scene paints on top of it.
        UiHelper.drawDimBackground(graphics);
        this.listPanel.paint(graphics);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.listPanel.contains(x, y)) {
            this.listPanel.pointerPressed(x, y);
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        this.listPanel.pointerReleased(x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.listPanel.pointerDragged(x, y);
    }

    public void setItems(UnitData[] terrainDatas) {
        ItemDetailView board = this.listPanel.board;
        // A fresh panel replaces any earlier one, so slots filled by a previous call are dropped.
        board.skillGrid = new EquipmentPanel();
        for (int i = 0; i < terrainDatas.length; i++) {
            EquipmentPanel equipmentPanel = board.skillGrid;
            UnitData unit = terrainDatas[i];
            // Each unit goes into the slot whose index equals its position in the array.
            if (unit != null && i >= 0 && i <= equipmentPanel.items.length - 1) {
                // Searches for the slot whose category equals i: the unit at index 2 goes to the
                // slot with category 2, wherever that slot sits in items. Null units and indices
                // past the last slot are skipped.
                for (int j = 0; j < equipmentPanel.items.length; j++) {
                    if (equipmentPanel.items[j].category == i) {
                        NamedPanel slot = equipmentPanel.items[j];
                        slot.source = unit;
                        slot.portrait = unit.image;
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(unit.name);
                        // Only a rank above 0 adds a suffix: a separator string, then the rank
                        // passed with "[" and "]" to TextUtil.appendToBuffer. A rank of 0 leaves
                        // just the name.
                        if (unit.rank > 0) {
                            buffer.append("\u00a4c0c0c0");
                            TextUtil.appendToBuffer(new StringBuilder().append("["), unit.rank, "]", buffer);
                        }
                        (slot.valueLabel = new RichText(UiHelper.font20Plain, buffer.toString())).baseColor = ResourceHelper.getColorByQuality(unit.mode, unit.rank2);
                        (slot.secondaryLabel = new RichText(UiHelper.font16Plain, UiTextUtil.formatProgress(unit.damage, unit.healing))).baseColor = 16777215;
                        // The name colour comes from mode and quality, and the star count comes
                        // from quality alone.
                        slot.rightIcon = new StarRating(ResourceHelper.clampToSix(unit.rank2));
                        // Only the first slot with a matching category is filled.
                        break;
                    }
                }
            }
        }
        // The strip switches to the equipment button only after every slot has been filled.
        this.listPanel.addButton(this.listPanel.equipButton);
    }
}
