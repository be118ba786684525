/*
 * Scatters count flashes at random offsets and paints each until it finishes; each flash starts
 * after its own random delay of 0 to 1500 ms. bursts and offsets are parallel, so row i of offsets
 * belongs to burst i.
 */
package effect.starfield;

import game.ui.UiTextUtil;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;

import java.util.Vector;

public class StarflashField extends Widget
{
	public Vector bursts;
	public int[][] offsets;

	public StarflashField(int count, int fieldWidth, int fieldHeight)
    {
        setBounds(posX, posY, fieldWidth, fieldHeight, anchor);
		bursts = new Vector();
		offsets = new int[count][2];
		for (int i = 0; i < offsets.length; i++)
		{
            offsets[i][0] = UiTextUtil.randomInRange(8, width3 - 16);
            offsets[i][1] = UiTextUtil.randomInRange(8, height3 - 16);
            bursts.addElement(new Starflash(UiTextUtil.randomInRange(0, 1500)));  // 间隔播放闪光
        }
	}

	public void paint(BitmapGraphics g)
    {
		for (int i = 0; i < bursts.size(); i++)
		{
			Starflash f = (Starflash) bursts.elementAt(i);
            f.position(getLeft() + offsets[i][0], getTop() + offsets[i][1], 3);
            f.paint(g);
			if (f.finished)
			{
				bursts.remove(f);  // 移除闪光
				// Keeps offsets aligned with bursts after a removal: with three bursts and burst 0
				// finished, rows 1 and 2 move to 0 and 1, and i-- makes the loop revisit the burst
				// that slid into slot i.
				System.arraycopy(offsets, i + 1, offsets, i, bursts.size() - i);
				i--;
			}
		}
	}
}
