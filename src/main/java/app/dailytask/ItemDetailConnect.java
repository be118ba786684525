/*
 * Holds one unit and, when its action fires, pushes onto the screen stack an item information
 * screen built from that unit's mode and cost.
 */
package app.dailytask;

import HD.connect.EventConnect;

import app.iteminfo.connect.ItemInfoPlace;

import game.unit.Unit;

import game.ScreenManager;
import ui.iteminfo.ItemInfoScreen;

public class ItemDetailConnect implements EventConnect {
    public final Unit unit;

    @Override
    public void action() {
        ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoPlace(this.unit.mode, this.unit.cost)));
    }

    public ItemDetailConnect(RewardScreen.BodyPanel.InfoPanel panel, Unit prop) {
        this.unit = prop;
    }
}
