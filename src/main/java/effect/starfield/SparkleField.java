/*
 * Fills a rectangle with twinkling points that never end. Each Sparkle wraps a SpinEffect with a
 * random duration of 1000 to 5000 ms, placed at a random offset inside the field. Whenever a
 * particle reports finished, paint re-arms it with a fresh start time, duration and offset.
 * Because finish() always returns false, an EffectGroup never drops this field.
 */
package effect.starfield;

import HD.effect.connect.EffectConnect;

import game.battle4.SpinEffect;
import game.ui.UiTextUtil;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;

import java.util.Enumeration;
import java.util.Vector;

public class SparkleField extends Widget implements EffectConnect
{
	public Vector particles;
	public boolean active;

	/**
	 * sparkCount is the number of particles made; w and h bound the random offsets, which are
	 * drawn from randomInRange(0, w) and randomInRange(0, h).
	 */
	public SparkleField(int sparkCount, int w, int h)
	{
		super();
		posX = 0;
		posY = 0;
        width3 = w;
		height3 = h;
		anchor = 20;
		particles = new Vector();
		for (int i = 0; i < sparkCount; i++)
		{
            Sparkle sparkle = new Sparkle(new SpinEffect(UiTextUtil.randomInRange(1000, 5000)));
			int offset_x = UiTextUtil.randomInRange(0, width3);
			int offset_y = UiTextUtil.randomInRange(0, height3);
			sparkle.offsetX = offset_x;
			sparkle.offsetY = offset_y;
			particles.addElement(sparkle);  // 添加粒子
		}
	}

	public void onLoaded()
	{
		for (Enumeration enumeration = particles.elements(); enumeration.hasMoreElements();)
		{
			Sparkle sparkle = (Sparkle) enumeration.nextElement();
			sparkle.onLoaded();
		}
	}

	public void paint(BitmapGraphics g)
	{
		if (active)
		{
			for (Enumeration enumeration = particles.elements(); enumeration.hasMoreElements();)
            {
				Sparkle sparkle = (Sparkle) enumeration.nextElement();
                // Every sparkle is pinned to the field's top-left corner; its own offset is added
                // only when it places its SpinEffect.
                sparkle.position(getLeft(), getTop(), 20);
                sparkle.paint(g);
				if (sparkle.particle.finished)
				{
                    // This block sets startTime and duration directly on the SpinEffect; start()
                    // below then sets running and overwrites startTime with a new clock reading.
                    sparkle.particle.finished = false;
                    sparkle.particle.startTime = System.currentTimeMillis();
					long timeInMs = UiTextUtil.randomInRange(1000, 5000);
					sparkle.particle.duration = timeInMs;  // 重复闪烁进程
					int offset_x = UiTextUtil.randomInRange(0, width3);
					int offset_y = UiTextUtil.randomInRange(0, height3);
					sparkle.offsetX = offset_x;
					sparkle.offsetY = offset_y;
					sparkle.start();  // 重新开始闪烁
				}
			}
		}
	}

	public void start()
	{
		active = true;
        for (Enumeration enumeration = particles.elements(); enumeration.hasMoreElements();)
		{
			Sparkle sparkle = (Sparkle) enumeration.nextElement();
            sparkle.start();
		}
	}

	public boolean finish()
	{
		return false;
	}

	/**
	 * Gives one SpinEffect a place in the field: offsetX and offsetY are added to the sparkle's
	 * own position before the particle is placed and drawn. finish() mirrors the particle's
	 * finished flag.
	 */
	public class Sparkle extends Widget implements EffectConnect
	{
		public SpinEffect particle;
		public int offsetX;
		public int offsetY;

		public Sparkle(SpinEffect p)
		{
			particle = p;
			setBounds(posX, posY, particle.width3, particle.height3, anchor);
		}

		public void onLoaded()
		{
			particle.onLoaded();
		}

		public boolean finish()
		{
			return particle.finished;
		}

		public void paint(BitmapGraphics g)
		{
			particle.position(getLeft() + offsetX, getTop() + offsetY, 20);
			particle.paint(g);
		}

        public void start()
        {
            particle.running = true;
            particle.startTime = System.currentTimeMillis();
        }
	}
}
