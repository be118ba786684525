/*
 * Draws a button as up to three stacked images, each scaled by one uniform factor and centred on
 * the button's middle point. The constructor sets the bounds, gets the frames from subclass
 * factory methods and builds a scale matrix that every paint reuses. Unpressed, the primary frame
 * is drawn, then the secondary frame; pressed, both shift one pixel right and down and the overlay
 * frame goes on top.
 */
package game.team;

import android.graphics.Matrix;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.button.ActionButton;

public abstract class ScaledSprite 
extends ActionButton {

	/**
	 * Fields
	 */
	public GameImage primaryFrame;
	public GameImage secondaryFrame;
	public GameImage overlayFrame;
	public float scale;
	/**
	 * Built once from scale in the constructor, while paint reads scale for centring, so changing
	 * scale alone later makes drawn size and centring disagree.
	 */
	public Matrix scaleMatrix;
	
	/**
	 * Constructors
	 */
	public ScaledSprite(int width, 
						int height,
						float scale) {
		// Only width and height come from the arguments; position and anchor keep their current
		// values.
		this.setBounds(this.posX,
					   this.posY,
					   width,
					   height,
					   this.anchor);
		
		this.scale = scale;
		// createPrimaryFrame runs after this, so it can see secondaryFrame. Only this frame may be null;
		// paint dereferences the other two.
		this.secondaryFrame = createSecondaryFrame();
		this.primaryFrame = createPrimaryFrame();
		this.overlayFrame = createOverlayFrame();
		this.scaleMatrix = new Matrix();
		this.scaleMatrix.setScale(this.scale, this.scale);
	}
	
	/**
	 * Frames drawn by paint; the secondary frame may be null
	 */
	public abstract GameImage createPrimaryFrame();
	public abstract GameImage createOverlayFrame();
	public abstract GameImage createSecondaryFrame();
	
	/**
	 * <p>Paints the action button</p>
	 * @param graphics: graphics
	 * @see ui.button.ActionButton#paint(app.graphics.BitmapGraphics)
	 */
	@Override
	public void paint(BitmapGraphics graphics) {
		if(!this.pressed) {
			// The scaled size is cast to int before halving, e.g. width 40 at scale 1.5 gives 60,
			// half 30, so middle 100 yields x 70.
			int x = this.getMiddleX()-((int)(this.primaryFrame.width*this.scale)>>1);
			int y = this.getMiddleY()-((int)(this.primaryFrame.height*this.scale)>>1);
			
			graphics.translate(x, y);
			graphics.drawImageWithMatrix(this.primaryFrame, this.scaleMatrix);
			// Undoing the translate restores the origin so later draws are not offset.
			graphics.translate(-x, -y);
			
			if(this.secondaryFrame!=null) {
				x = this.getMiddleX()-((int)(this.secondaryFrame.width*this.scale)>>1);
				y = this.getMiddleY()-((int)(this.secondaryFrame.height*this.scale)>>1);
				graphics.translate(x, y);
				graphics.drawImageWithMatrix(this.secondaryFrame, this.scaleMatrix);
				graphics.translate(-x, -y);
			}
			
		} else {
			// The extra pixel on both axes makes the pressed button look pushed in.
			int x = this.getMiddleX()-((int)(this.primaryFrame.width*this.scale)>>1)+1;
			int y = this.getMiddleY()-((int)(this.primaryFrame.height*this.scale)>>1)+1;
			
			graphics.translate(x, y);
			graphics.drawImageWithMatrix(this.primaryFrame, this.scaleMatrix);
			graphics.translate(-x, -y);
			
			if(this.secondaryFrame!=null) {
				x = this.getMiddleX()-((int)(this.secondaryFrame.width*this.scale)>>1)+1;
				y = this.getMiddleY()-((int)(this.secondaryFrame.height*this.scale)>>1)+1;
				graphics.translate(x, y);
				graphics.drawImageWithMatrix(this.secondaryFrame, this.scaleMatrix);
				graphics.translate(-x, -y);
			}
			
			// The overlay is drawn only while pressed, and last, so it sits above the other
			// frames.
			x = this.getMiddleX()-((int)(this.overlayFrame.width*this.scale)>>1)+1;
			y = this.getMiddleY()-((int)(this.overlayFrame.height*this.scale)>>1)+1;
			
			graphics.translate(x, y);
			graphics.drawImageWithMatrix(this.overlayFrame, this.scaleMatrix);
			graphics.translate(-x, -y);
		}
	}
}
