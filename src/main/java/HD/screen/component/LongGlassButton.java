/*
 * An abstract button drawing a long frame image with a word image supplied by the subclass centred
 * on it. While pressed, the frame shifts 1 pixel down and right over a lit version of the frame.
 */
package HD.screen.component;

import HD.ui.object.button.JButton;

import JObject.ImageObject;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class LongGlassButton extends JButton {

	private ImageObject bg = new ImageObject(getImage("frame_button2.png", 5));
	private Image imgLight = getImage("frame_button2_light.png", 5), word;

	public LongGlassButton() {
		word = getWordImage();
		// The touch area is 24 pixels smaller than the frame image in each direction.
		initialization(x, y, bg.getWidth() - 24, bg.getHeight() - 24, anchor);
	}

	public void paint(Graphics g) {
		// When pressed, the lit image is drawn first, so the shifted frame is painted over it.
		if (ispush()) {
			bg.position(getMiddleX() + 1, getMiddleY() + 1, VCENTER | HCENTER);
			g.drawImage(imgLight, bg.getMiddleX(), bg.getMiddleY(), VCENTER | HCENTER);
		} else {
			bg.position(getMiddleX(), getMiddleY(), VCENTER | HCENTER);
		}
		bg.paint(g);
		if (word != null)
			g.drawImage(word, bg.getMiddleX(), bg.getMiddleY(), VCENTER | HCENTER);
	}

	public abstract Image getWordImage();

	public void released() {
		if (bg != null)
			bg.clear();
	}
}
