/*
 * An abstract button that draws a rectangular background with a word image supplied by the
 * subclass centred on it. While pressed, the background moves 1 pixel down and right over a lit
 * backing image. Either offset setter shifts the word from the centre.
 */
package HD.screen.component;

import HD.ui.object.button.JButton;

import JObject.ImageObject;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class LagerGlassButton extends JButton {

	private ImageObject bg = new ImageObject(getImage("button_rect.png", 5));
	private Image imgLight = getImage("button_rect_back.png", 5), word;
	private int desWidth, desHeight;

	public LagerGlassButton() {
		word = getWordImage();
		// The touch area is 24 pixels smaller than the background in each direction.
		initialization(x, y, bg.getWidth() - 24, bg.getHeight() - 24, anchor);
	}

	public void paint(Graphics g) {
		if (ispush()) {
			bg.position(getMiddleX() + 1, getMiddleY() + 1, VCENTER | HCENTER);
			// The lit image is drawn before the background so it shows behind it.
			g.drawImage(imgLight, bg.getMiddleX(), bg.getMiddleY(), VCENTER | HCENTER);
		} else {
			bg.position(getMiddleX(), getMiddleY(), VCENTER | HCENTER);
		}
		bg.paint(g);
		if (word != null)
			g.drawImage(word, bg.getMiddleX() + desWidth, bg.getMiddleY() + desHeight, VCENTER | HCENTER);
	}

	public abstract Image getWordImage();

	/**
	 * Pixel offset added to the word's centre, 0 until set.
	 */
	public void desWidth(int width) {
		desWidth = width;
	}

	public void desHeight(int height) {
		desHeight = height;
	}

	public void released() {
		if (bg != null)
			bg.clear();
	}
}
