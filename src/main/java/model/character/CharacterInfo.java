/*
 * Holds one character's display, progress and currency values and exposes its appearance and
 * profession through ActionBrowseData.
 */
package model.character;

import A.others.ActionBrowseData;
import game.battle2.BattleScene;

public class CharacterInfo implements ActionBrowseData {
    /**
     * String fields start empty rather than null.
     */
    public String name = "";
    public String guildName = "";
    public String title = "";
    public BattleScene equipment;
    public int[] appearance;
    public byte profession;
    public byte rank;
    public int experience;
    public int money;
    public int gold;
    public int coupon;
    public byte camp;
    public byte level;
    public boolean online;

    /**
     * The appearance getters need an array of at least three entries: index 0 is body, 1 clothing
     * and 2 hair.
     */
    @Override
    public int getBody() {
        return appearance[0];
    }

    @Override
    public int getClothing() {
        return appearance[1];
    }

    @Override
    public int getHair() {
        return appearance[2];
    }

    @Override
    public byte getProfess() {
        return profession;
    }
}
