/*
 * Empty abstract base adding nothing to Screen2 beyond a no-argument constructor.
 */
package app.game;

import game.Screen2;

public abstract class RoleWidget extends Screen2 {

	public RoleWidget() {
	}
}
