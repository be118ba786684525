package app.serverbattle;

import game.Screen2;

/**
 * The cross-server battle screen, opened by the top-menu ServerBattleButton.
 */
public class ServerBattleScreen extends Screen2 {

	public ServerBattleScreen() {
	}
}
