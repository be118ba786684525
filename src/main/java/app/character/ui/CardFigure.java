/*
 * Draws a selectable card for one stats entry: a role figure with a floor shadow, optional stacked
 * star sprites, a rank-title effect and a pair of scaled reincarnation effects. setData builds the
 * figure and effects from a BaseStats entry, and paint places every part relative to the figure
 * each frame. A figure must exist before painting, so the constructor supplies an empty
 * placeholder.
 */
package app.character.ui;

import android.graphics.Matrix;

import app.game.RoleSprite;
import app.battle.effect.role.SpecialEffectOne;
import game.data.RankInfo;
import game.Tint;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.effect.ReincarnationLightEffect;
import game.effect.ReincarnationRingEffect;
import ui.pager.SelectableItem;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;

public class CardFigure extends SelectableItem {

	public TransformedImageItem[] starSprites;
	public SpecialEffectOne extraSprite;
	public TransformedImageItem   shadow;
	public ReincarnationRingEffect matrixImageA;
	public ReincarnationLightEffect matrixImageB;
	public RichText sprite;
	public RoleSprite bounds;
	public BaseStats data;
	public Tint tint;
	
	/**
	 * Clears the optional parts first so a reused card keeps nothing from its previous entry; a
	 * quality of 3 marks the figure faded.
	 */
	public void setData(BaseStats data) {
		this.data = data;
		bounds = new RoleSprite(data.values);
		if(data.quality == 3){
			bounds.faded = true;
		}
		starSprites = null;
		extraSprite = null;
		matrixImageA = null;
		matrixImageB = null;
		int reincarnation = data.grade;
		
		if(data instanceof PlayerStats){
			PlayerStats player = (PlayerStats)data;
			// Players take their level from levelOf(maxHp) instead of grade.
			reincarnation = UiHelper.levelOf(player.maxHp);
			
			if(RankInfo.getInstance().isRankTitle(player.maxHp)){
				extraSprite = new SpecialEffectOne();
			}
			
			if(player.refineLevel > 0){
				// One star per refine level; a level of 0 or less leaves starSprites null, so none
				// are drawn.
				starSprites = new TransformedImageItem[player.refineLevel];
				for(int iter = 0;iter<starSprites.length;++iter){
					starSprites[iter] = new TransformedImageItem(loadImage("star.png", 5));
				}
			}
		}
		
		if(reincarnation >0){
			// Both effects share one matrix that scales them to 65 percent.
			Matrix matrix = new Matrix();
			matrix.setScale(0.65f, 0.65f);
			matrixImageA = new ReincarnationRingEffect(reincarnation);
			matrixImageB = new ReincarnationLightEffect(reincarnation);
			matrixImageA.setTransform(matrix);
			matrixImageB.setTransform(matrix);
		}
	}

	public CardFigure() {
		super();
		bounds = new RoleSprite(0, 0, 0);
		shadow = new TransformedImageItem(loadImage("shadow.png", 5));
		// The size comes from the placeholder figure plus a 32 by 24 margin; setData does not
		// resize it.
		setBounds(posX, this.posY, bounds.width3 + 32, bounds.height3 + 24, anchor);
	}

	@Override
	public void paint(BitmapGraphics g) {
		bounds.position(getMiddleX(), getMiddleY(), 3);
		if (matrixImageA != null) {
			matrixImageA.position(bounds.getMiddleX() + 12, bounds.getBottom() + 2, 3);
			matrixImageA.paint(g);
		}

		shadow.position(bounds.getMiddleX(), bounds.getBottom() - 2, 3);
		shadow.paint(g);
		
		if(starSprites!=null){
			for(int iter = 0;iter<starSprites.length;++iter){
				// Stars climb the figure's left side 10 pixels apart: with refine level 3 they sit
				// at the bottom, then 10 and 20 pixels above it.
				starSprites[iter].position(bounds.getLeft()-4,bounds.getBottom() - 10 * iter, 40);
				starSprites[iter].paint(g);
			}
		}

		// A tinted card draws its figure in the tint's colour.
		g.paint.setColorFilter(tint);
		bounds.paint(g);
		// Reset right away so the shared paint leaves the later text and effects untinted.
		g.paint.setColorFilter(null);

		if (sprite != null) {
			sprite.position(bounds.getLeft(), bounds.getBottom(), 33 + 3);
			sprite.paint(g);
		}

		if (matrixImageB != null) {
			matrixImageB.position(bounds.getMiddleX() + 20, bounds.getBottom() + 52, 33);
			matrixImageB.paint(g);
		}
		
		if(extraSprite!=null){
			extraSprite.drawAt(g, bounds.getMiddleX() + 2, bounds.getBottom() + 24, 33);
		}
	}

}
