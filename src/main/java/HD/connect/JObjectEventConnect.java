/*
 * Single callback receiving the widget on which an action occurred.
 */
package HD.connect;

import ui.frame.Widget;

public interface JObjectEventConnect {

	public void action(Widget object);
}
