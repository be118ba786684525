/*
 * Draws an "Exp" label over a bar and a full-width shadow bar, with the "cur/max" text aligned to
 * the panel's right edge. The constructor works out the text, font and bar length once. paint only
 * places and draws them, drawing each bar's image directly and setting the font back afterwards.
 */
package app.ui.hero;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sprite2.MathUtil;
import app.util.TextUtil;
import game.ui.RichText;
import game.ui.UiHelper;
import javax.microedition.lcdui.Font;
import game.GameCanvas;
import ui.frame.Widget;
import ui.tiles.TiledBar;

public class ExpPanel extends Widget
{
	public int value;
	public String expText;
	public RichText label;
	public TiledBar expBar;
	public TiledBar expShadow;
	public Font font;
	public int textColor;
	
	public ExpPanel(final int width, final int height, final int cur, final int max) {
		this.textColor = 16777215;
		this.font = UiHelper.font16Plain;
		Font labelFont = Font.getFont(2, 18);
		
		// Only when both cur and max are 0 does the text become "--/--", with the bar length taken
		// from a 1-of-1 ratio.
		if (max == 0 && cur == 0) {
			this.expText = "--/--";
			this.value = MathUtil.scaleRatio(1, 1, width);
		} else {
			this.expText = TextUtil.concatWithInts(cur, "/", max);
			// Long texts switch to the smaller font: "1234567/1234567" has 15 characters and so
			// uses font12Plain.
			if (this.expText.length() > 12) {
				this.font = UiHelper.font12Plain;
			}
			this.value = MathUtil.scaleRatio(cur, max, width);
		}
		// The bar length is capped at the panel width, so a scaled value above width is cut to
		// width and cannot reach past the shadow.
		this.expBar = new TiledBar(super.loadImage("exp_strip.png", 5), Math.min(width, this.value));
		this.expShadow = new TiledBar(super.loadImage("exp_strip_shadow.png", 5), width);
		(this.label = new RichText(labelFont, "Exp")).baseColor = 16777215;
		super.setBounds(this.posX, this.posY, width, height, super.anchor);
	}
	    
	@Override
	public void onLoaded() {
		if (this.expBar != null) {
			this.expBar.onLoaded();
		}
		if (this.expShadow != null) {
			this.expShadow.onLoaded();
		}
	}
	    
	@Override
	public void paint(final BitmapGraphics g) {
		this.label.position(super.getLeft(), super.getTop() - 2, 20);
		this.label.paint(g);
		this.expBar.position(super.getLeft(), this.label.getBottom() + 3, 20);
		this.expShadow.position(super.getLeft(), this.label.getBottom() + 3, 20);
		// The shadow is drawn before the bar so the bar covers it; a bar whose image is null is
		// skipped.
		final TiledBar expShadow = this.expShadow;
		GameImage image;
		if ((image = expShadow.image) != null) {
			g.drawImageAnchored(image, expShadow.posX, expShadow.posY, expShadow.anchor);
		}
		final TiledBar expBar = this.expBar;
		GameImage image2;
		if ((image2 = expBar.image) != null) {
			g.drawImageAnchored(image2, expBar.posX, expBar.posY, expBar.anchor);
		}
		g.setColor(this.textColor);
		g.setFont(this.font);
		g.drawString(this.expText, super.getRight() - 6, this.expBar.getTop() - 3, 40);
		// The shared canvas font is restored so text drawn after this panel does not keep
		// this.font.
		g.setFont(GameCanvas.font);
	}
}
