/*
 * Single callback that receives the bust panel acted on.
 */
package HD.screen.figure;

import app.hud.BustPanel;

public interface PortraitAreaConnect {

	void action(BustPanel bustPanel);

}
