/*
 * Top-menu entry that opens no screen: a press plays sound effect 4 and only shows a fixed tip
 * through TipManager.
 */
package app.topmenu;

import game.ui.ImageCache;
import game.effect2.TipManager;
import app.graphics.GameImage;
import game.sound.SoundEffects;

public class ExchangeButton extends TopMenuButton {

	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		// The first argument to showTip is null.
		TipManager.getInstance().showTip(null,"交易所已关闭");
	}

	@Override
	public GameImage getIcon() {
		return ImageCache.acquireImage("d_icon_heishi.png",35);
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_exchange.png",53);
	}

}
