package app.arena;

import HD.connect.EventConnect;
import game.net.reply.BattleReply;
import game.ScreenManager;

public class ShowTeamAction implements EventConnect {

	public final ArenaScreen2 owner;
	
	public ShowTeamAction(ArenaScreen2 owner) {
		this.owner = owner;
	}
	
	/**
	 * Opens the buying dialog with the amount and price last stored in BattleReply (222 sub 6).
	 */
	public void action() {
		ScreenManager.pushScreen(owner.new AmountDialog(BattleReply.gridX, BattleReply.gridY));
	}
	
}
