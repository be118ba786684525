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
	 * Opens the team page at the grid position last stored in BattleReply.
	 */
	public void action() {
		ScreenManager.pushScreen(owner.new TeamPage(BattleReply.gridX, BattleReply.gridY));
	}
	
}
