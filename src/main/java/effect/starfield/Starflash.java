/*
 * A 24x24 flash of nine frames that waits out a delay and then plays once. The constructor's
 * duration is that delay in milliseconds, counted from start(); -1 means the flash shows at once.
 * After the delay, paint turns infinite on, draws the current frame centred, and steps one frame
 * per paint until the last frame, then sets finished.
 */
package effect.starfield;

import HD.effect.connect.EffectConnect;

import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class Starflash extends Widget implements EffectConnect
{
    public boolean infinite;
	public int frame;
	public int frameDelay;
	public boolean animating;
    public long lifetime;
	public long startTime;
	public boolean finished;
	public GameImage[] frames;

	public Starflash(long duration)
	{
		lifetime = duration;
		frames = new GameImage[9];
		for (int i = 0; i < frames.length; i++)
		{
			frames[i] = loadImage(TextUtil.newBuilderFrom("starflash_").append(i + 1).append(".png").toString(), 4);  // 加载特效图像
		}
		// With -1 the first frame is visible even before start(), but it stays on frame 0 until
		// animating is set.
		infinite = duration == -1;  // 无限闪烁
		setBounds(posX, posY, 24, 24, anchor);
	}

	public boolean finish()
	{
		return finished;
	}

	public void paint(BitmapGraphics g)
	{
		if (lifetime != -1 && animating)
		{
			if (System.currentTimeMillis() - startTime > lifetime)
			{
				infinite = true;  // 等待时间已过，开始显示
			}
		}
		if (infinite)
		{
			g.drawImageAnchored(frames[frame], getMiddleX(), getMiddleY(), 3);  // 闪光特效
			if (animating)
			{
				if (frameDelay < 0)
				{
					frameDelay++;  // 延迟逻辑
				}
				else
				{
					frameDelay = 0;  // 重置延迟逻辑
					if (frame < frames.length - 1)
					{
						frame++;  // 播放下一个
					}
					else
					{
						animating = false;  // 停止播放
						finished = true;
					}
				}
			}
		}
	}

	public void start()
	{
		animating = true;
		startTime = System.currentTimeMillis();  // 闪光开始
	}
}
