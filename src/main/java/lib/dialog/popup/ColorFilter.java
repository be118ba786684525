/*
 * Composes the world's status notices: the skill and rune methods build one coloured line and pass
 * it to show, which raises it as a tip and adds it to the HUD's system text, while the reward
 * methods talk to TeamHud.sharedBadge directly.
 */
package lib.dialog.popup;

import app.minimap.TeamHud;
import game.battle2.RoleSprite;
import game.effect2.TipManager;

/**
 * Status notices of the world: each one is a tip over the map and a line in the HUD's message
 * list.
 */
public class ColorFilter {

    public static void showSkill(game.battle2.BattleScene player, String skillName, String description) {
        show("\u00a4ffffff习得新技能'\u00a4ffcc33" + skillName + "\u00a4ffffff'，" + description + "。");
    }

    public static void showMemberSkill(String speaker, RoleSprite member, String skillName, String description) {
        show("\u00a4009900" + member.name + "\u00a4ffffff习得特殊技'\u00a4ffcc33" + skillName + "\u00a4ffffff'，" + description + "。");
    }

    public static void showRuneInfo(String runeName, String runeDetail, String effect) {
        show("\u00a4ffcc33" + runeName + "\u00a4ffffff " + runeDetail + " " + effect);
    }

    /**
     * Shows no tip: price is passed on as gold beside the item reward.
     */
    public static void showPrice(int price, String itemName, int count, byte quality) {
        TeamHud.sharedBadge.showItemReward(itemName, count, quality);
        TeamHud.sharedBadge.showGold(price);
    }

    /**
     * Exp and coin notices raise their own short tip, then the badge figure, bypassing show.
     */
    public static void showExpGain(int exp) {
        TipManager.getInstance().showSimpleTip("经验+" + exp);
        TeamHud.sharedBadge.showExperience(exp);
    }

    public static void showCoinGain(int coins) {
        TipManager.getInstance().showSimpleTip("金币+" + coins);
        TeamHud.sharedBadge.showGold(coins);
    }

    private static void show(String text) {
        TipManager.getInstance().showSimpleTip(text);
        TeamHud.sharedBadge.addSystemText("", text);
    }
}
