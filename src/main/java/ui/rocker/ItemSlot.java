/*
 * Pairs a RoleSprite owner with its roleCode, which is copied into index, alongside timing,
 * enabled and direction fields.
 */
package ui.rocker;

import battle.BattleStage;
import game.battle2.RoleSprite;

public class ItemSlot {
    public long lastTime;
    public boolean enabled;
    public byte direction;
    public RoleSprite owner;
    public int index;

    public ItemSlot(BattleStage battleStage, RoleSprite item) {
        this.owner = item;
        this.index = item.roleCode;
    }
}
