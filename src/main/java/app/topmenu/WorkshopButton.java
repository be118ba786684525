/*
 * Top-menu entry that plays sound effect 4 and pushes FurnaceScreen(0, null); its icon is
 * icon_workshop.png scaled to 52 by 52.
 */
package app.topmenu;

import game.ui.ImageCache;
import app.screen.furnace.events.FurnaceScreen;
import app.graphics.GameImage;
import game.ScreenManager;
import game.sound.SoundEffects;

public class WorkshopButton extends TopMenuButton {

	/**
	 * It has no initializer, so the value stored while the superclass constructor calls getIcon
	 * survives; adding "= null" would clear it after construction.
	 */
	public GameImage cachedIcon;
	
	@Override
	public void action() {
		SoundEffects.play((byte) 4, 1);
		
		ScreenManager.pushScreen(
				new FurnaceScreen(0,null));
	}

	@Override
	public GameImage getIcon() {
		if( cachedIcon == null ) {
			cachedIcon =
			GameImage.scaled(
				ImageCache.acquireImage(
					"icon_workshop.png",
					20),
				52, 52);
 
		}
		return cachedIcon;
	}

	@Override
	public GameImage getWord() {
		return ImageCache.acquireImage("topmenu_word_workshop.png",53);
	}

}
