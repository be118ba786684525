/*
 * Draws a selectable tile holding a role figure with a floor shadow and optional reincarnation
 * effects. setCoordinates replaces the figure and setStars adds the effects. paint centres the
 * figure on the tile image, offset one pixel while pressed, and calls the figure's movement each
 * time it draws.
 */
package app.character.ui;

import android.graphics.Matrix;

import app.game.RoleSprite;
import ui.tiles.TiledBox;
import game.effect.ReincarnationLightEffect;
import game.effect.ReincarnationRingEffect;
import ui.pager.SelectableItem;
import game.ui.ImageCache;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;

public class ShadowFigurePanel extends SelectableItem {

	public TransformedImageItem figure; 
	public TransformedImageItem shadow;
	public ReincarnationRingEffect iconA;
	public ReincarnationLightEffect iconB;
	public RoleSprite bounds;
	public int gridX;
	public int gridY;
	public int gridZ;

	public ShadowFigurePanel() {
		super();
		figure = new TransformedImageItem(new TiledBox(ImageCache.acquireImage("r.png", 5), 89, 112).image);
		bounds = new RoleSprite(0, 0, 0);
		shadow = new TransformedImageItem(loadImage("shadow.png", 5));
		setBounds(posX, this.posY, figure.width3, figure.height3, anchor);
	}
	
	public void setCoordinates(int x,int y,int z){
		gridX = x;
		gridY = y;
		gridZ = z;
		bounds = new RoleSprite(gridX,gridY,gridZ);
	}
	
	public void setStars(int reincarnation){
		// Each effect is created only once: after the first positive level, later calls keep the
		// existing effects, and a level of 0 or less creates none.
		if(iconA==null&&reincarnation>0){
			iconA = new ReincarnationRingEffect(reincarnation);
			Matrix matrix = new Matrix();
			matrix.setScale(0.65f, 0.65f);
			iconA.setTransform(matrix);
		}
		
		if(iconB==null&&reincarnation>0){
			iconB = new ReincarnationLightEffect(reincarnation);
			Matrix matrix = new Matrix();
			matrix.setScale(0.65f, 0.65f);
			iconB.setTransform(matrix);
		}
	}

	@Override
	public void paint(BitmapGraphics g) {
		if (pressed) {
			figure.position(getMiddleX()+1, getMiddleY() + 1, 3);
		} else {
			figure.position(getMiddleX(), getMiddleY(), 3);
		}
		figure.paint(g);
		bounds.position(figure.getMiddleX(), figure.getMiddleY(), 3);

		if (iconA != null) {
			iconA.position(bounds.getMiddleX() + 12, bounds.getBottom() + 2, 3);
			iconA.paint(g);
		}
		
		bounds.position(figure.getMiddleX(), figure.getMiddleY(), 3);
		
		shadow.position(bounds.getMiddleX(), bounds.getBottom() - 2, 3);
		shadow.paint(g);
		
		bounds.paint(g);
		
		// Runs on every paint call, after the figure is drawn and before the light effect.
		bounds.movement();
		
		if (iconB != null) {
			// The light sits 16 pixels right of and 56 below the figure's bottom, unlike the 20
			// and 52 used by the other panels.
			iconB.position(bounds.getMiddleX() + 16, bounds.getBottom() + 56, 33);
			iconB.paint(g);
		}

	}

}
