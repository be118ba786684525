/*
 * Minimal effect contract: paint to a bitmap and advance with run.
 */
package HD.battle.quick;

import app.graphics.BitmapGraphics;

public abstract interface QuickEffConnect 
{
	public abstract void paint(BitmapGraphics g);

	public abstract void run();
}
