package HD.connect;

import HD.ui.map.player.HeadFrameInterface;

/**
 * Callback with the head frame a drag or tap ended on.
 */
public interface HeadAreaEventConnect {

	public void action(HeadFrameInterface frame);
}
