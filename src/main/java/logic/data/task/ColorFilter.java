package logic.data.task;

import app.chat.ChatWindow;
import app.minimap.TeamHud;

/**
 * Reward notices of the task and bag replies (NetReplyRegistry 87, 140): each goes to the world's
 * chat box as a reward line.
 */
public class ColorFilter {

	/** An item gained: amount, name, a flag the notice does not show, and the quality. */
	public static void addTask(int amount, String name, byte flag, byte quality) {
		ChatWindow chat = TeamHud.sharedBadge;
		if (chat != null) {
			chat.showItemReward(name, amount, quality);
		}
	}

	/** Experience gained. */
	public static void addItem(int exp) {
		ChatWindow chat = TeamHud.sharedBadge;
		if (chat != null) {
			chat.showExperience(exp);
		}
	}

	/** Reputation gained. */
	public static void addCurrency(int points) {
		ChatWindow chat = TeamHud.sharedBadge;
		if (chat != null) {
			chat.showReputation(points);
		}
	}

	/** A title gained. */
	public static void addTitle(String title) {
		ChatWindow chat = TeamHud.sharedBadge;
		if (chat != null) {
			chat.addSystemText("", "\u83b7\u5f97\u79f0\u53f7\u300e" + title + "\u300f");
		}
	}
}
