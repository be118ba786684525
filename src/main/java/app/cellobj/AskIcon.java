/*
 * A two-frame animated widget: the constructor loads both images and sizes its bounds from them,
 * paint draws the current frame, and run advances a counter so the frame flips on every fourth
 * call.
 */
package app.cellobj;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.ImageCache;
import ui.frame.Widget;

public class AskIcon extends Widget
{
	public GameImage[] frames = new GameImage[2];
	public byte frame;
	public byte tick;

	public AskIcon()
	{
		this.frames[0] = ImageCache.acquireImage("wen1.png", 29);
		this.frames[1] = ImageCache.acquireImage("wen2.png", 29);
		setBounds(this.posX, this.posY, this.frames[0].width, this.frames[1].height, 20);
	}

	public void paint(BitmapGraphics g)
	{
		g.drawImageAnchored(this.frames[this.frame], getLeft(), getTop(), 20);
	}

	public void run()
	{
		if (this.tick < 3)
		{
			this.tick = ((byte)(this.tick + 1));
		}
		else
		{
			this.tick = 0;
			if (++this.frame > 1) {
				this.frame = 0;
			}
		}
	}
}
