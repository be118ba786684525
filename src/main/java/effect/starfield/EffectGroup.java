/*
 * Runs a set of effects as one: start() marks the group active and starts each member, then every
 * paint draws each member and drops the ones whose finish() reports true. Once the list is empty,
 * the next paint clears active and sets finished, which finish() returns to the holder of the
 * group.
 */
package effect.starfield;

import HD.effect.connect.EffectConnect;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

import java.util.Enumeration;
import java.util.Vector;

public class EffectGroup extends Widget implements EffectConnect
{
	public Vector effects = new Vector();
	public boolean active;
	public boolean finished;

	public void onLoaded()
	{
		for (Enumeration enumeration = effects.elements(); enumeration.hasMoreElements();)
		{
			EffectConnect eff = (EffectConnect) enumeration.nextElement();
			eff.clear();
		}
	}

	public boolean finish()
	{
		return finished;
	}

	public void paint(BitmapGraphics g)
	{
		if (active)
		{
			if (effects.isEmpty())
			{
				active = false;
				finished = true;  // 完成效果
			}
			else
			{
				// Iterates over a clone so that removing a finished effect inside the loop cannot
				// disturb the enumeration of the live list.
				for (Enumeration enumeration = ((Vector) effects.clone()).elements(); enumeration.hasMoreElements();)
				{
					EffectConnect eff = (EffectConnect) enumeration.nextElement();
					eff.paint(g);
					if (eff.finish())
					{
						effects.remove(eff);  // 完成则不显示
					}
				}
			}
		}
	}

	public void start()
	{
		active = true;
		for (Enumeration enumeration = effects.elements(); enumeration.hasMoreElements();)
		{
			EffectConnect eff = (EffectConnect) enumeration.nextElement();
			eff.start();
		}
	}
}
