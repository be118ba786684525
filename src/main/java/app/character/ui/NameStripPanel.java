/*
 * Draws a name strip for a stats entry: a role figure near the left edge, the entry name beside
 * it, and optional reincarnation, rank-title and star effects. setInfo or the sized constructor
 * builds the figure, and both pass the entry to applyInfo for the effects. paint places every
 * effect relative to the figure each frame.
 */
package app.character.ui;

import android.graphics.Matrix;

import app.game.RoleSprite;
import app.battle.effect.role.SpecialEffectOne;
import game.data.RankInfo;
import game.mail.BaseStats;
import game.mail.PlayerStats;
import game.effect.ReincarnationLightEffect;
import game.effect.ReincarnationRingEffect;
import game.effect.StarEffect;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import javax.microedition.lcdui.Font;

public class NameStripPanel extends Widget {

	public RoleSprite bounds ;
	public TransformedImageItem strip;
	public ReincarnationRingEffect iconA;
	public ReincarnationLightEffect iconB;
	public StarEffect badge;
	public SpecialEffectOne extraIcon;
	public RichText titleText;

	/**
	 * Sized to the strip image, with an empty placeholder figure until setInfo is called.
	 */
	public NameStripPanel() {
		super();
		strip = new TransformedImageItem(loadImage("name_strip.png", 5));
		bounds = new RoleSprite(0, 0, 0);
		setBounds(posX, this.posY, strip.width3, strip.height3, anchor);
	}
	
	/**
	 * Clears the effect fields first, then sets only those the new data calls for. For players the
	 * level comes from levelOf(maxHp) instead of grade.
	 */
	public final void applyInfo(BaseStats data){
		extraIcon = null;
		badge = null;
		iconA = null;
		iconB = null;
		int reincarnation = data.grade;
		
		if(data instanceof PlayerStats){
			PlayerStats player = (PlayerStats)data;
			reincarnation = UiHelper.levelOf(player.maxHp);
			
			if(RankInfo.getInstance().isRankTitle(player.maxHp)){
				extraIcon = new SpecialEffectOne();
			}
			
			if(player.refineLevel > 0){
				// One StarEffect shows the whole refine level.
				badge = new StarEffect(player.refineLevel,(byte)1);
			}
		}
		
		if(reincarnation >0){
			Matrix matrix = new Matrix();
			matrix.setScale(0.65f, 0.65f);
			iconA = new ReincarnationRingEffect(reincarnation);
			iconB = new ReincarnationLightEffect(reincarnation);
			iconA.setTransform(matrix);
			iconB.setTransform(matrix);
		}
	}
	
	public void setInfo(BaseStats commingPlayer) {
		// Replaces the figure and name; applyInfo then rebuilds the effects.
		bounds = new RoleSprite(commingPlayer.getMinValue(), commingPlayer.getCurrentValue(), commingPlayer.getMaxValue());
		if(commingPlayer.quality == 3){
			bounds.faded = true;
		}
		titleText = new RichText(Font.getFont(1,22),commingPlayer.name);
		titleText.baseColor = 0xffffff;
		
		applyInfo(commingPlayer);
	}

	/**
	 * Uses the given size and loads no strip image, so strip stays null and paint skips it;
	 * titleText is also never set here.
	 */
	public NameStripPanel(BaseStats data, int width, int height) {
		super();
		setBounds(posX, this.posY, width, height, anchor);
		bounds = new RoleSprite(data.getMinValue(), data.getCurrentValue(), data.getMaxValue());
		if(data.quality == 3){
			bounds.faded = true;
		}
		applyInfo(data);
	}

	@Override
	public void paint(BitmapGraphics g) {
		if (strip != null) {
			strip.position(getLeft(), getTop(), 20);
			strip.paint(g);
		}
		
		// The figure sits 32 pixels from the left, with its bottom on the panel's bottom edge.
		bounds.position(getLeft()+32, getBottom() - bounds.height3, 20);
		
		// The ring is drawn before the figure and the light after it, so one lies behind the
		// figure and the other in front.
		if (iconA != null) {
			iconA.position(bounds.getMiddleX() + 12, bounds.getBottom() + 2, 3);
			iconA.paint(g);
		}
		
		bounds.paint(g);
		
		if (iconB != null) {
			iconB.position(bounds.getMiddleX() + 20, bounds.getBottom() + 52, 33);
			iconB.paint(g);
		}

		if(extraIcon!=null){
			extraIcon.drawAt(g, bounds.getMiddleX() - 2, bounds.getBottom() + 24, 33);
		}
		
		if (titleText != null) {
			// The name starts 60 pixels from the left, beside the figure.
			titleText.position(getLeft()+60, this.getMiddleY(), 6);
			titleText.paint(g);
		}
		
		if(badge!=null){
			badge.position(bounds.getLeft()-8,bounds.getBottom(),33+3);
			badge.paint(g);
		}
	}

}
