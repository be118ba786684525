/*
 * Base for the image buttons in the top menu. The constructor wraps block.png as the background
 * plus the subclass's icon and caption, and sizes the button to the background; paint draws all
 * three around the button's centre.
 */
package app.topmenu;

import HD.ui.map.uiinterface.UIConnect;

import game.ui.ImageCache;
import ui.button.ActionButton;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;

public abstract class TopMenuButton extends ActionButton
	implements UIConnect {
	
	public TransformedImageItem background;
	public TransformedImageItem icon;
	public TransformedImageItem label;
	
	public TopMenuButton() {
		background = 
			new TransformedImageItem(ImageCache.acquireImage("block.png", 53));
		// getIcon and getWord run inside this constructor, before subclass field initializers, so
		// overrides must not depend on their own fields being set.
		icon =
			new TransformedImageItem(getIcon());
		label =
			new TransformedImageItem(getWord());
		this.setBounds(this.posX,this.posY,
					   background.width3,background.height3, this.anchor);
	}

	@Override
	public void paint(BitmapGraphics bg) {
		if( this.pressed ) {
			// A held button shifts the background 1px right and down; the icon and caption follow
			// because they are placed relative to it.
			background.position(this.getMiddleX()+1, this.getMiddleY()+1, 3);
		} else {
			background.position(this.getMiddleX(), this.getMiddleY(), 3);
		}
		background.paint(bg);
		icon.position(background.getMiddleX(), background.getMiddleY(), 3);
		icon.paint(bg);
		label.position(background.getMiddleX(), background.getBottom()-12, 33);
		label.paint(bg);
	}
	

	public abstract GameImage getIcon();
	public abstract GameImage getWord();

}
