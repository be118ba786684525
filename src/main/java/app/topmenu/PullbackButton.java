/*
 * Toggle kept first in the top menu. Each press plays sound effect 4, flips pressed4 and copies it
 * into panel.expanded; while that is true, TopMenuPanel paints and hit-tests only its first
 * button, which is this one.
 */
package app.topmenu;

import game.ui.ImageCache;
import ui.button.ActionButton;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import game.sound.SoundEffects;

public class PullbackButton extends ActionButton {
	
	public boolean pressed4;
	
	public TransformedImageItem normalIcon;
	public TransformedImageItem pressedIcon;
	
	public TopMenuPanel panel;
	
	public PullbackButton(TopMenuPanel panel1) {
		panel = panel1;
		normalIcon =
			new TransformedImageItem(ImageCache.acquireImage(
						"topmenu_icon_pullback_on.png",
						53));

		pressedIcon =
			new TransformedImageItem(ImageCache.acquireImage(
						"topmenu_icon_pullback_off.png",
						53));
		this.setBounds(this.posX,this.posY,normalIcon.width3,
					   normalIcon.height3, this.anchor);
	}


	

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);

		// The layout call reuses the panel's current position and anchor and recomputes its size
		// from the button count.
		panel.expanded = pressed4 = !pressed4;
		panel.layout(panel.posX, panel.posY, panel.anchor);
	}

	@Override
	public void paint(BitmapGraphics bg) {
			// With pressed4 false, the "_on" image is drawn 1px off centre while held; otherwise
			// the "_off" image is drawn 3px off, or 4px while held.
			if( !pressed4 ) {
				if( this.pressed ) {
					normalIcon.position(this.getMiddleX()+1, this.getMiddleY()+1, 3);
				} else {
					normalIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
				}
				normalIcon.paint(bg);
			} else {
				if( this.pressed ) {
					pressedIcon.position(
						this.getMiddleX()+4, this.getMiddleY()+4, 3);
				} else {
				pressedIcon.position(
					this.getMiddleX()+3, this.getMiddleY()+3, 3);
				}
				pressedIcon.paint(bg);
			}
	}

}
