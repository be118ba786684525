/*
 * Shows a closable panel that lists the given event texts as scrolling yellow labels with a scroll
 * bar, or a placeholder when there are none. Presses outside the panel are ignored, while release
 * and drag are always passed on. The panel's close action removes this screen.
 */
package app.screen;

import HD.connect.EventConnect;

import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import app.prop.ui.ItemPanel;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.sprite2.ProgressBar;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;

import java.util.Vector;

public class HolidayEventScreen extends Screen2 {
	/**
	 * 弹窗菜单
	 */
	public ItemPanel menu;

	public HolidayEventScreen(Vector mailList) {

		menu = new ItemPanel(320);
		menu.setEventConnect(new EventConnect() {

			@Override
			public void action() {
				ScreenManager.removeScreen(HolidayEventScreen.this);
			}
		});
		menu.footerWidget = new HolidayEventList(mailList);
		RichText titleLabel = new RichText(UiHelper.font28Style3, " · 当前节日活动一览");
		titleLabel.baseColor = 0xffffff;
		menu.sideButton = titleLabel;
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		menu.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		menu.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (menu.contains(x, y)) {
			menu.pointerPressed(x, y);
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		menu.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		menu.pointerDragged(x, y);
	}

	public class HolidayEventList extends Widget {

		public VerticalScrollPanel eventList;
		public ProgressBar scrollBar;
		public RichText emptyLabel;

		/**
		 * Every element of the vector must be a String, or the cast throws. Each element becomes
		 * one label wrapped to this widget's width.
		 */
		public HolidayEventList(Vector mailList) {
			setBounds(posX, posY, menu.width3 - 48, menu.height3 - 96, anchor);
			eventList = new VerticalScrollPanel(width3, height3);
			eventList.gap = 20;
			// The scroll bar is six-sevenths of the list height, in integer maths; for example,
			// 420 gives 360.
			scrollBar = new ProgressBar(eventList.height3 * 6 / 7);
			emptyLabel = new RichText(UiHelper.font20Plain, "当前无任何进行中的节日活动");
			emptyLabel.baseColor = 0xc0c0c0;
			for (int i = 0; i < mailList.size(); i++) {
				String text = (String) mailList.elementAt(i);
				RichText label = new RichText(UiHelper.font18Plain, text, width3);
				label.baseColor = 0xffff00;
				eventList.addChild(label);
			}
		}

		@Override
		public void paint(BitmapGraphics g) {
			eventList.position(getMiddleX(), getTop(), 17);
			eventList.paint(g);
			// getFirstChild() is dereferenced for the scroll bar, so the bar is only laid out when
			// there is at least one entry. Otherwise the placeholder is centred in its place.
			if (!eventList.isEmpty()) {
				scrollBar.position(eventList.getRight() + 8, eventList.getMiddleY(), 3);
				scrollBar.layout(eventList.getTop(), eventList.getFirstChild().getTop(), eventList.contentHeight,
						eventList.height3, eventList.getScrollOffset());
				scrollBar.paint(g);
			} else {
				emptyLabel.position(getMiddleX(), getMiddleY(), 3);
				emptyLabel.paint(g);
			}
		}
	}
}
