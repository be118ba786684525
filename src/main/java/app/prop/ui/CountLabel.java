/*
 * Draws a labelled counter on a framed background: a name in a RichText and an optional bracketed
 * count string. Both are tinted 0xFFCC33 when selected and white otherwise. setCount builds the
 * string, and paint draws the background, the name, then the count, from left to right.
 */
package app.prop.ui;

import ui.pager.SelectableItem;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import ui.frame.TransformedImageItem;
import game.GameCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CountLabel extends SelectableItem {
	
	public String countText;
	
	public RichText countLabel;
	public TransformedImageItem background= new TransformedImageItem(loadImage("rect8.png", 5));
	
	public boolean selected;
	
	public CountLabel(Font f, String name) {
		countLabel= new RichText(f, name);
		countLabel.baseColor= 0xFFFFFF;
		
		setBounds(posX, posY, background.width3, background.height3+ 12, anchor);
	}

	/**
	 * Builds the text shown after the name. For example, count 3 with maxCount 10 gives "(3/10)",
	 * while a maxCount of zero or less drops the limit and gives "(3)". Until this is called,
	 * paint draws no count.
	 */
	public void setCount(int count, int maxCount) {
		StringBuffer buf= new StringBuffer();
		buf.append('(');
		buf.append(count);
		if(maxCount> 0) {
			buf.append('/');
			buf.append(maxCount);
		}
		buf.append(')');
		
		countText= buf.toString();
	}
	
	public void setSelected2(boolean value) {
		selected= value;
		if(selected) countLabel.baseColor= 0xFFCC33;
		else countLabel.baseColor= 0xFFFFFF;
	}

	@Override
	public void paint(BitmapGraphics g) {
		background.position(getMiddleX(), getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
		background.paint(g);
		
		countLabel.position(background.getLeft()+ 40, background.getMiddleY(), Graphics.LEFT | Graphics.VCENTER);
		countLabel.paint(g);
		
		if(countText== null) return;
		else {
			g.setFont(UiHelper.font18Plain);
			if(selected) g.setColor(0xFFCC33);
			else g.setColor(0xFFFFFF);
			
			// Subtracting half the font height centres the top-anchored text on the name's middle.
			// The shared GameCanvas font is restored afterwards for later painters.
			g.drawString(countText, countLabel.getRight()+ 4, countLabel.getMiddleY()- (UiHelper.font18Plain.height >> 1), Graphics.LEFT | Graphics.TOP);
			g.setFont(GameCanvas.font);
		}
	}

}
