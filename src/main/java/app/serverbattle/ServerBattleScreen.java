package app.serverbattle;

import game.team.BattleScreen;

/**
 * The cross-server battle screen, opened by the top-menu ServerBattleButton: the team contest's
 * BattleScreen (titled title_server_battle.png, listing each team's server).
 */
public class ServerBattleScreen extends BattleScreen {

	public ServerBattleScreen() {
	}
}
