/*
 * Holds the top-menu buttons in a Vector, lays them out as a right-aligned grid of 64px cells and
 * routes pointer events to them. Buttons get their screen positions only while being painted, so
 * hit tests use the last painted layout. While expanded is set, only the first button is drawn and
 * hit-tested.
 */
package app.topmenu;

import HD.ui.map.uiinterface.UIConnect;

import ui.button.ActionButton;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;
import game.GameCanvas;

import java.util.Vector;

public class TopMenuPanel extends Widget 
	implements UIConnect {
	
	public Vector<ActionButton> buttons;
	
	public int columns;

	public boolean expanded;
	
	public final int maxWidth = GameCanvas.screenWidth - 480;
	
	public GuideButton guideButton;
	
	public TopMenuPanel(int x, int y, int anchor) {
		buttons = new Vector<ActionButton>();
		
		// PullbackButton must stay first, because the expanded branches of contains and paint use
		// firstElement.
		buttons.add(new PullbackButton(this));
		
		buttons.add(new EvlaViaButton());
		buttons.add(new ShopCityButton());
		buttons.add(new RechargeButton());		
		buttons.add(new CumulationRewardButton());
		buttons.add(new VipButton());
		buttons.add(new FusionShopButton());
		buttons.add(new MineButton());
		buttons.add(new ExpeditionButton());
		buttons.add(new ServerBattleButton());
		buttons.add(new FusionButton());
		buttons.add(new FormationButton());
		buttons.add(new ExchangeButton());
		buttons.add(new AchievementButton());
		buttons.add(new RankButton());
		buttons.add(new OfflineBattleButton());
		buttons.add(new WorkshopButton());
		buttons.add(new RunRunHappyButton());
		
		// Added last; it may remove itself from buttons when its server reply arrives.
		buttons.add(new OnlineRewardButton(this));
		
		layout(x,y,anchor);
	}


	// Buttons sit in 64px cells, filled right to left, as many columns as maxWidth allows
	public final void layout(int x, int y, int anchor) {
		// Example with screenWidth 960: maxWidth is 480 and columns is 7, so 19 buttons give 3
		// rows (2 full, remainder 5), height 192 and width 480. screenWidth must be at least 544
		// so that columns is not 0.
		final int width = Math.min(maxWidth, buttons.size()*64);
		columns = maxWidth/64;
		int rows = buttons.size() / columns;
		if( buttons.size()%columns != 0 ) {
			rows += 1;
		}
		final int height = rows*64;
		this.posX = x;
		this.posY = y;
		this.width3 = width;
		this.height3 = height;
		this.anchor = anchor;
	}
	
	@Override
	public boolean contains(int x, int y) {
		if( this.expanded ) {
			if( buttons.firstElement().contains(x,y) ) {
				return true;
			}
			return false;
		}
		for( int i = 0; i < buttons.size(); i++ ) {
			ActionButton b = buttons.elementAt(i);
			if( b.contains(x,y) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paint(BitmapGraphics bg) {
		if( this.expanded ) {
			ActionButton b = buttons.firstElement();
			int tx = getRight() - 32;
			int ty = getTop() + 32;
			b.position(tx, ty, 3);
			b.paint(bg);
			return;
		}
		for( int i = 0; i < buttons.size(); i++ ) {
			ActionButton b = buttons.elementAt(i);
			// Index 8 with 7 columns is column 1, row 1, so its centre lands at getRight()-96,
			// getTop()+96.
			int tx = getRight() - 32 - i % columns*64;
			int ty = getTop() + 32 + i / columns *64;
			b.position(tx, ty, 3);
			b.paint(bg);
		}
	}
	
	@Override
	public void pointerPressed(int x, int y) {
		for( int i = 0; i < buttons.size(); i++ ) {
			ActionButton b = buttons.elementAt(i);
			if( b.contains(x,y) ) {
				// Only the first hit button is pushed, even if cells overlap.
				b.push(true);
				break;
			}
		}
	}
	
	@Override
	public void pointerReleased(int x, int y) {
		for( int i = 0; i < buttons.size(); i++ ) {
			ActionButton b = buttons.elementAt(i);
			// The action fires only when the release lands on the pressed button; every button is
			// then released, so lifting the pointer elsewhere cancels the press.
			if( b.pressed && b.contains(x,y) ) {
				b.action();
			}
			b.push(false);
		}
	}

}
