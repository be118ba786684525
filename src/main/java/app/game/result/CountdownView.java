/*
 * Counts down a timer from 30 and draws it over a strip image. Callers call tick to lower the
 * number and paint to draw it. Once tick brings the count to zero, paint shows a completion image
 * in place of the icons and digits. After a few more paints, it sets ended.
 */
package app.game.result;

import app.digits.HexDigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class CountdownView extends Widget{
	/**
	 * Starts at 30, and tick never lowers it below zero.
	 */
	public byte seconds = 30;

	public TransformedImageItem stripImage;

	public GameImage doneImage;

	public HexDigitDisplay countText;
	public TransformedImageItem secIcon;
	public TransformedImageItem timeIcon;

	public boolean finished;
	/**
	 * Counts paints after finished is set. Because it stops at 3, ended turns true on the fourth
	 * such paint.
	 */
	public byte blinkStep;
	public boolean ended;

	public CountdownView() {
		stripImage = new TransformedImageItem(loadImage("strip7.png", 12));
		doneImage = loadImage("r_wancheng.png", 12);
		secIcon = new TransformedImageItem(loadImage("sec.png", 12));
		timeIcon = new TransformedImageItem(loadImage("time.png", 12));
		countText = new HexDigitDisplay(String.valueOf(seconds));
		setBounds(0, 0, stripImage.width3, stripImage.height3, 20);
	}

	public void tick() {
		if(seconds>0){
			seconds --;
		}
		// The text is refreshed even at zero, so repeated ticks keep showing 0.
		countText.setText(String.valueOf(seconds));
		if(seconds<=0){
			finished = true;
		}
	}

	public void paint(BitmapGraphics g) {
		stripImage.position(getRight(), getTop(), 24);
		stripImage.paint(g);
		if(finished){
			seconds = 0;
			if(blinkStep<3){
				blinkStep ++ ;
			}else{
				ended = true;
			}
			g.drawImageAnchored(doneImage, stripImage.getRight()-15, stripImage.getMiddleY(), 10);
		}else{
			timeIcon.position(stripImage.getLeft()+100, stripImage.getMiddleY(), 6);
			timeIcon.paint(g);
			secIcon.position(stripImage.getRight() - 55, stripImage.getMiddleY(), 10);
			secIcon.paint(g);
			countText.position(secIcon.getLeft() - 10, stripImage.getMiddleY()-2, 10);
			countText.paint(g);
		}
	}
}
