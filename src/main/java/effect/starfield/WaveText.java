/*
 * Draws a string one glyph at a time so that, after start(), the letters begin bouncing in a wave
 * from left to right. Each Letter is a widget sized to its own character. The outer paint lays the
 * letters side by side along the text's bottom edge and, on every third paint, switches on
 * bouncing for the next letter. Each bouncing letter then moves its baseline up and down by up to
 * 2 px, without stopping.
 */
package effect.starfield;

import HD.effect.connect.EffectConnect;

import game.ui.UiTextUtil;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;

import javax.microedition.lcdui.Font;

// 字符波浪组件
public class WaveText extends Widget implements EffectConnect
{
    public Font font;    // 字体绘制器
	public int color;    // 文字显示颜色
    public boolean outlined;  // 是否描边
    public int offset;

    public boolean animating;
	public int tickCount;        // 逐字启动间隔计数
	public int currentIndex;     // 循环增长下标
	public Letter[] letters;

	public WaveText(Font f, String txt, int colorRGB)
	{
		super();
        font = f;
        color = colorRGB;
        setText(txt);
	}

    public void setText(String text)
    {
        char[] chr = text.toCharArray();
        // Building a new array discards all bounce state, so calling this during the animation
        // puts every letter back at rest while currentIndex keeps its count.
        letters = new Letter[chr.length];
        for (int i = 0; i < chr.length; i++)
        {
            letters[i] = new Letter(chr[i]);
        }
        setBounds(posX, posY, font.stringWidth(text), font.height, anchor);
    }

    public void paint(BitmapGraphics g)
	{
        g.setColor(color);
        int offset_x = 0;
        for (int i = 0; i < letters.length; i++)
        {
            letters[i].position(getLeft() + offset_x, getBottom(), 36);
            letters[i].paint(g);
            // Each letter's x is the sum of the widths of the letters before it, so spacing comes
            // from the per-character measurement and not from the whole-string width used for the
            // bounds.
            offset_x += letters[i].width3;  // 计算横向偏移距离
        }
        if (animating)
        {
            if (tickCount < 2)
            {
                tickCount++;  // 等待间隔
            }
            else
            {
                tickCount = 0; // 重置计数
                if (currentIndex < letters.length)
                {
                    letters[currentIndex].bouncing = true;
                    currentIndex++;
                }
            }
        }
	}

    public void start()
    {
        animating = true;
    }

    public boolean finish()
    {
        return false;
    }

    public class Letter extends Widget
	{
        public char letter;
		public int bounceLevel;
		public int tick;
        public boolean bouncing;
        public boolean rising;

		public Letter(char ch)
		{
			letter = ch;
            setBounds(posX, posY, (int) font.paint.measureText(String.valueOf(ch)), font.height, anchor);
		}

		public void paint(BitmapGraphics g)
		{
            if (outlined)
            {
                UiTextUtil.drawEdgedText(g, font, String.valueOf(letter), getMiddleX(), getBottom() - bounceLevel, 33, color, offset);
            }
            else
            {
                g.drawChar(letter, getMiddleX(), getBottom() - bounceLevel, 33);
            }
			// Takes one step every second paint: the level goes 0, 1, 2, then rising turns off,
			// then 1, 0, then rising turns on again, and so on. rising starts false, so the first
			// step at level 0 only turns it on.
			if (bouncing)
			{
				if (tick < 1)  // 上升停顿
				{
					tick++;
				}
				else
				{
					tick = 0;
					if (rising)
					{
						if (bounceLevel < 2)
						{
							bounceLevel++;  // 上升文字
						}
						else
						{
							rising = false;
						}
					}
					else
					{
						if (bounceLevel > 0)
						{
							bounceLevel--;  // 下降文字
						}
						else
						{
							rising = true;
						}
					}
				}
			}
		}
	}
}
