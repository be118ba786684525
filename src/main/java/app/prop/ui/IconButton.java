/*
 * Same pressed-frame button as FrameButton2, but a back image shows behind the frame while
 * pressed, and offsetX/offsetY move the front icon away from the frame centre.
 */
package app.prop.ui;

import ui.button.ActionButton;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import javax.microedition.lcdui.Graphics;

public abstract class IconButton extends ActionButton {
	
	public int offsetX;
	public int offsetY;
	
	public GameImage frontIcon;
	public GameImage backIcon;
	public TransformedImageItem rect= new TransformedImageItem(loadImage("button_rect.png", 5));
	
	public IconButton() {
		backIcon= loadImage("button_rect_back.png", 5);
		frontIcon= createIcon();
		
		setBounds(posX, posY, rect.width3- 24, rect.height3- 24, anchor);
	}

	public abstract GameImage createIcon();

	@Override
	public void onLoaded() {
		if(rect!= null) rect.onLoaded();
	}

	@Override
	public void paint(BitmapGraphics g) {
		if(pressed) {
			rect.position(getMiddleX()+ 1, getMiddleY()+ 1, Graphics.HCENTER | Graphics.VCENTER);
			// The back image is drawn before the frame, so the frame paints over it.
			g.drawImageAnchored(backIcon, rect.getMiddleX(), rect.getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
		}
		else rect.position(getMiddleX(), getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
		rect.paint(g);
		
		// The icon follows the frame's centre, so it takes on the one-pixel press shift before
		// offsetX/offsetY are added.
		if(frontIcon!= null) g.drawImageAnchored(frontIcon, rect.getMiddleX()+ offsetX, rect.getMiddleY()+ offsetY, Graphics.HCENTER | Graphics.VCENTER);
	}

}
