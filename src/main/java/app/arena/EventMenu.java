/*
 * Hosts a tabbed event area. The bottom menu's listener swaps a single content screen between the
 * tournament, shop, sports, plunder and rank views, each placed in the teamList panel's bounds.
 * While a LoadingAnimation overlay exists, pointer input is ignored and the overlay is painted on
 * top. onUpdate drops the overlay once the current screen reports finish(). A tab switch clears
 * the old screen before building the new one.
 */
package app.arena;

import HD.screen.connect.Screen;
import HD.screen.sports.SportsFunctionBarEventConnect;
import app.battle.team.MenuScreen;
import app.graphics.BitmapGraphics;
import game.effect2.LoadingAnimation;
import game.sound.SoundEffects;
import game.Screen2;
import game.ScreenManager;
import ui.bottombar.BottomPanel;
import ui.panel.LabelPanel;

public class EventMenu extends Screen2 {

	public BottomPanel menuBar;

	public Screen currentScreen;

	public LabelPanel teamList;

	public EventMenuListener eventBar;

	public LoadingAnimation overlay;

	/**
	 * numId sets both the highlighted menu entry and the starting view: 0 tournament, 1 shop, 2
	 * sports, 3 plunder, 4 rank. Starting on the shop plays no sound, because shopEvent is silent
	 * on its first call.
	 */
	public EventMenu(int numId) {
		teamList = new LabelPanel();
		eventBar = new EventMenuListener();
		MenuScreen menu = new MenuScreen();
		menu.listener = eventBar;
		menu.selectIndex(numId);
		menuBar = new BottomPanel(menu);
		switch (numId) {
		case 0:
			eventBar.tournamentEvent();
			break;

		case 1:
			eventBar.shopEvent();
			break;
			
		case 2:
			eventBar.sportsEvent();
			break;
			
		case 3:
			eventBar.plunderEvent();
			break;

		case 4:
			eventBar.rankEvent();
			break;
		}
		// A fresh overlay is set here, so input stays blocked until the first screen finishes.
		overlay = new LoadingAnimation();
	}

	public void onPaint(BitmapGraphics g) {
		teamList.paint(g);
		// The bar is repositioned every frame, at teamList's horizontal middle and 14 pixels above
		// its bottom.
		menuBar.position(teamList.getMiddleX(), teamList.getBottom() - 14, 33);
		menuBar.paint(g);
		currentScreen.paint(g);
		if (overlay != null) {
			overlay.paint(g);
		}
	}

	/**
	 * Presses on the menu bar reach only its buttons, and only when they hit them. Presses
	 * elsewhere go to the current screen.
	 */
	public void onPointerPressed(int x, int y) {
		if (overlay == null) {
			if (menuBar.contains(x, y)) {
				if (menuBar.buttons.contains(x, y)) {
					menuBar.buttons.pointerPressed(x, y);
				}
			} else {
				currentScreen.pointerPressed(x, y);
			}
		}
	}

	/**
	 * Releases go to both the screen and the buttons, so a press begun in either can complete.
	 */
	public void onPointerReleased(int x, int y) {
		if (overlay == null) {
			currentScreen.pointerReleased(x, y);
			menuBar.buttons.pointerReleased(x, y);
		}
	}

	public void onPointerDragged(int x, int y) {
		if (overlay == null) {
			currentScreen.pointerDragged(x, y);
		}
	}

	/**
	 * Clearing the overlay here is what re-enables input after a screen loads.
	 */
	public void onUpdate() {
		if (overlay != null && currentScreen.finish()) {
			overlay = null;
		}
	}

	public void onRemoved() {
		if (teamList != null) {
			teamList.onLoaded();
		}
		if (menuBar != null) {
			menuBar.onLoaded();
		}
		if (currentScreen != null) {
			currentScreen.clear();
		}
	}
	
	/**
	 * An overlay is created only if none is showing, so repeated switches keep a single animation.
	 */
	public void reload() {
		if (overlay == null) {
			overlay = new LoadingAnimation();
		}
	}

	public class EventMenuListener implements SportsFunctionBarEventConnect {

		/**
		 * This is false until the first shopEvent call, which skips the open sound.
		 */
		public boolean shopVisited;
		
		public void exitEvent() {
			SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
			ScreenManager.pushScreen(null);
		}

		public void tournamentEvent() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			// The instanceof check means re-selecting the shown tab builds nothing. Every tab
			// method below uses the same guard.
			if (!(currentScreen instanceof ArenaScreen2)) {
				reload();
				if (currentScreen != null) {
					currentScreen.clear();
					currentScreen = null;
				}
				currentScreen = new ArenaScreen2(EventMenu.this, 
						teamList.getLeft(), teamList.getTop(), 
						teamList.width3, teamList.height3, 20);
			}
		}

		public void sportsEvent() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			if (!(currentScreen instanceof ArenaScreen)) {
				reload();
				if (currentScreen != null) {
					currentScreen.clear();
					currentScreen = null;
				}
				currentScreen = new ArenaScreen(EventMenu.this, 
						teamList.getLeft(), teamList.getTop(), 
						teamList.width3, teamList.height3, 20);
			}
		}

		public void shopEvent() {
			if (!shopVisited) {
				shopVisited = true;
			} else {
				SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			}
			if (!(currentScreen instanceof TournamentShopScreen)) {
				reload();
				if (currentScreen != null) {
					currentScreen.clear();
					currentScreen = null;
				}
				currentScreen = new TournamentShopScreen(EventMenu.this, 
						teamList.getLeft(), teamList.getTop(), 
						teamList.width3, teamList.height3, 20);
			}
		}

		public void plunderEvent() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			if (!(currentScreen instanceof PlunderScreen)) {
				reload();
				if (currentScreen != null) {
					currentScreen.clear();
					currentScreen = null;
				}
				currentScreen = new PlunderScreen(EventMenu.this, 
						teamList.getLeft(), teamList.getTop(), 
						teamList.width3, teamList.height3, 20);
			}
		}

		public void rankEvent() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			if (!(currentScreen instanceof RankScreen)) {
				reload();
				if (currentScreen != null) {
					currentScreen.clear();
					currentScreen = null;
				}
				currentScreen = new RankScreen(EventMenu.this, 
						teamList.getLeft(), teamList.getTop(), 
						teamList.width3, teamList.height3, 20);
			}
		}

	}

}
