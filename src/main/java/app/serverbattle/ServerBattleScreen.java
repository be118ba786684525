package app.serverbattle;

import game.team.RankScreen;

/**
 * The cross-server battle screen, opened by the top-menu ServerBattleButton: the team contest's
 * RankScreen (titled title_server_battle.png), from which its match (BattleScreen) and finals
 * (SeasonWarScreen) open.
 */
public class ServerBattleScreen extends RankScreen {

	public ServerBattleScreen() {
	}
}
