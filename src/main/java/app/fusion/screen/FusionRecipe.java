/*
 * One fusion: two input mercenaries, an optional item, and the resulting mercenary.
 */
package app.fusion.screen;

import game.mail.PlayerStats;
import game.unit.Unit;

/**
 * 融合配方.
 */
public class FusionRecipe {
	public PlayerStats monsterA, monsterB;

	public Unit tool;

	public PlayerStats result;
}
