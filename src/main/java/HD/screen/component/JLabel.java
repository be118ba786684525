/*
 * Shows a label: a background image, text starting 40 pixels in from its left, and an optional
 * count after the text such as "(3)" or "(3/10)". Selecting it turns both the text and the count
 * gold (0xFFCC33), and deselecting turns them white.
 */
package HD.screen.component;

import HD.layout.Component;
import HD.tool.CString;
import HD.tool.Config;

import JObject.ImageObject;

import engineModule.GameCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class JLabel extends Component {

	private ImageObject bg = new ImageObject(getImage("rect8.png", 5));
	private CString context;
	private boolean selected;
	private int size;
	private String amounts;

	public JLabel(Font font, String context) {
		this.context = new CString(font, context);
		this.context.setInsideColor(0xFFFFFF);
		// The inherited position and anchor are passed unchanged. The height is the background
		// height plus 12 pixels.
		initialization(x, y, bg.getWidth(), bg.getHeight() + 12, anchor);
	}

	/**
	 * For example, setSize(3, 10) gives "(3/10)". Any max of zero or less leaves just "(3)".
	 */
	public void setSize(int size, int max) {
		this.size = size;
		StringBuffer b = new StringBuffer("(");
		b.append(size);
		if (max > 0) {
			b.append('/');
			b.append(max);
		}
		b.append(')');
		amounts = b.toString();
	}

	public int getSize() {
		return size;
	}

	public void paint(Graphics g) {
		bg.position(getMiddleX(), getMiddleY(), VCENTER | HCENTER);
		bg.paint(g);
		context.position(bg.getLeft() + 40, bg.getMiddleY(), VCENTER | LEFT);
		context.paint(g);
		if (amounts != null) {
			g.setFont(Config.FONT_18);
			if (selected) {
				g.setColor(0xFFCC33);
			} else {
				g.setColor(0xFFFFFF);
			}
			// The top of the string is set half a font height above the text's middle, which
			// centres the count on the text. The canvas font is restored afterwards so later
			// drawing is not affected.
			g.drawString(amounts, context.getRight() + 4, context.getMiddleY() - (Config.FONT_18.getHeight() >> 1), TOP
					| LEFT);
			g.setFont(GameCanvas.font);
		}
	}

	public void selected(boolean isSelected) {
		this.selected = isSelected;
		if (selected) {
			context.setInsideColor(0xFFCC33);
		} else {
			context.setInsideColor(0xFFFFFF);
		}
	}

}
