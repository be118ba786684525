/*
 * Lays out a framed panel: a background Divider, a 48-pixel header strip holding a right-anchored
 * row of buttons with an optional side widget at its left, and optional footer, info and
 * bottom-left widgets inside the box. The row's width3 is kept by hand in addButton, insertItem,
 * removeItem and clearButtons, so buttons must go through these methods for the row to stay
 * aligned. A press goes to the first child that contains the point, while drags and releases go to
 * every child.
 */
package app.prop.ui;

import HD.connect.EventConnect;
import app.character.ui.ButtonRow;
import ui.button.ActionButton;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import javax.microedition.lcdui.Graphics;
import game.sound.SoundEffects;

// 用于绘制 显示物品的布局 背景框上方为标题栏与水平按钮组
public class ItemPanel extends Widget {
	
	public Widget sideButton;
	public Widget footerWidget;
	
	public Widget extraWidget;
	public Widget bottomLeftWidget;
	
	public Divider mainBox;
	public ShapeWidget headerBar;
	public ButtonRow itemList;
	
	public EventConnect eventConnect;
	public CloseButton closeButton;
	
	/**
	 * Frame behind extraWidget. setInfoWidget and setInfoWidgetAt set it together with
	 * extraWidget, and paint centres extraWidget on it, so extraWidget is expected to be set only
	 * through those methods.
	 */
	public TransformedImageItem infoButton;
	
	public void setInfoWidgetAt(Widget info, GameImage icon) {
		infoButton= new TransformedImageItem(icon, 0, 0, Graphics.LEFT | Graphics.TOP);
		extraWidget= info;
	}
	
	/**
	 * Header button that plays a sound and forwards to eventConnect. setEventConnect creates it
	 * and places it first in the row.
	 */
	public class CloseButton extends FrameButton {

		@Override
		public void action() {
			SoundEffects.play((byte) 3, 1);
			if(eventConnect!= null) eventConnect.action();
		}

		@Override
		public GameImage createIcon() {
			return loadImage("word_close.png", 7);
		}
	}
	
	public void setEventConnect(EventConnect connect) {
		eventConnect= connect;
		// The close button is created only once. It is re-inserted at index 0 only when absent
		// (for example after clearButtons), so it is never listed or counted in the row width
		// twice.
		if(closeButton== null) {
			closeButton= new CloseButton();
			insertItem(closeButton, 0);
		}
		else {
			if(itemList.buttons.indexOf(closeButton)== -1) insertItem(closeButton, 0);
		}
	}
	
	/**
	 * Replaces the background with an image-based Divider at the panel's current size and rebuilds
	 * the header to the new width; the old box gets onLoaded first. itemList and the panel's own
	 * width3/height3 are left unchanged.
	 */
	public void setMainBox(GameImage image) {
		if(mainBox!= null) {
			mainBox.onLoaded();
			mainBox= null;
		}
		mainBox= new Divider(image, width3, height3);
		headerBar= new ShapeWidget(mainBox.width3- 2, 48, 0xE5000000);
	}
	
	/**
	 * The panel takes its size from the Divider it builds rather than from the arguments, and the
	 * button row is as tall as the header.
	 */
	public ItemPanel(int x, int y, int width, int anchor) {
		mainBox= new Divider(width);
		headerBar= new ShapeWidget(mainBox.width3- 2, 48, 0xE5000000);
		itemList= new ButtonRow(headerBar.height3);
		
		posX= x;
		posY= y;
		width3= mainBox.width3;
		height3= mainBox.height3;
		this.anchor= anchor;
	}
	
	public ItemPanel(int x, int y, int width, int height, int anchor) {
		mainBox= new Divider(width, height);
		headerBar= new ShapeWidget(mainBox.width3- 2, 48, 0xE5000000);
		itemList= new ButtonRow(headerBar.height3);
		
		posX= x;
		posY= y;
		width3= mainBox.width3;
		height3= mainBox.height3;
		this.anchor= anchor;
	}
	
	// 使用指定背景图片的布局
	public ItemPanel(GameImage backImage, int height) {
		mainBox= new Divider(backImage, height);
		headerBar= new ShapeWidget(mainBox.width3- 2, 48, 0xE5000000);
		itemList= new ButtonRow(headerBar.height3);
		
		posX= 0;
		posY= 0;
		width3= mainBox.width3;
		height3= mainBox.height3;
		anchor= Graphics.LEFT | Graphics.TOP;
	}
	
	public ItemPanel(int width, int height) {
		this(0, 0, width, height, Graphics.LEFT | Graphics.TOP);
	}

	public ItemPanel(int width) {
		this(0, 0, width, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Width goes back to zero to match an empty row, so the next button added counts the spacing
	 * again.
	 */
	public void clearButtons() {
		itemList.width3= 0;
		itemList.buttons.removeAllElements();
	}
	
	// 将物品按钮添加至水平选择按钮组
	public void addButton(ActionButton button) {
		// Example: with spacing 10 on an empty row, adding a 100-wide button gives 110, and a
		// second 80-wide button gives 190.
		itemList.width3+= button.width3;
		// 第一个按钮额外计入间距
		if(itemList.buttons.isEmpty()) itemList.width3+= itemList.spacing;
		itemList.buttons.addElement(button);
	}
	
	// 将物品按按钮插入到指定的下标位置
	public void insertItem(ActionButton button, int index) {
		itemList.width3+= button.width3;
		// 第一个按钮额外计入间距
		if(itemList.buttons.isEmpty()) itemList.width3+= itemList.spacing;
		itemList.buttons.insertElementAt(button, index);
	}
	
	public void removeItem(ActionButton button) {
		if(itemList.buttons.contains(button)) {
			// The button's width is subtracted, and the gap too once the row is empty. A button not
			// in the row changes nothing.
			itemList.width3-= button.width3;
			itemList.buttons.remove(button);
			if(itemList.buttons.isEmpty()) itemList.width3-= itemList.spacing;
		}
	}
	
	public void setInfoWidget(Widget widget) {
		infoButton= new TransformedImageItem(loadImage("strip7.png", 5));
		extraWidget= widget;
	}
	
	@Override
	public void pointerPressed(int tx, int ty) {
		// Only the first child containing the point, in this order, receives the press, so where
		// regions overlap the button row wins.
		if(itemList!= null && itemList.contains(tx, ty)) itemList.pointerPressed(tx, ty);
		else if(sideButton!= null && sideButton.contains(tx, ty)) sideButton.pointerPressed(tx, ty);
		else if(extraWidget!= null && extraWidget.contains(tx, ty)) extraWidget.pointerPressed(tx, ty);
		else if(bottomLeftWidget!= null && bottomLeftWidget.contains(tx, ty)) bottomLeftWidget.pointerPressed(tx, ty);
		else if(footerWidget!= null && footerWidget.contains(tx, ty)) footerWidget.pointerPressed(tx, ty);
	}

	@Override
	public void pointerDragged(int tx, int ty) {
		// Every child gets drags and releases whether or not the pointer is over it, so a child
		// that took the press can finish its gesture outside its bounds.
		if(itemList!= null) itemList.pointerDragged(tx, ty);
		if(footerWidget!= null) footerWidget.pointerDragged(tx, ty);
		if(sideButton!= null) sideButton.pointerDragged(tx, ty);
		if(extraWidget!= null) extraWidget.pointerDragged(tx, ty);
		if(bottomLeftWidget!= null) bottomLeftWidget.pointerDragged(tx, ty);
	}

	@Override
	public void pointerReleased(int tx, int ty) {
		if(itemList!= null) itemList.pointerReleased(tx, ty);
		if(footerWidget!= null) footerWidget.pointerReleased(tx, ty);
		if(sideButton!= null) sideButton.pointerReleased(tx, ty);
		if(extraWidget!= null) extraWidget.pointerReleased(tx, ty);
		if(bottomLeftWidget!= null) bottomLeftWidget.pointerReleased(tx, ty);
	}
	
	@Override
	public void paint(BitmapGraphics g) {
		mainBox.position(getMiddleX(), getMiddleY(), Graphics.HCENTER | Graphics.VCENTER);
		mainBox.paint(g);
		
		// The header and button row are positioned before the footer is laid out, because the
		// footer's centre is computed from the header's bottom edge. They are painted later so
		// they sit on top.
		headerBar.position(mainBox.getLeft(), mainBox.getTop()+ 24, Graphics.LEFT | Graphics.TOP);
		itemList.position(headerBar.getRight()- 24, headerBar.getMiddleY(), Graphics.RIGHT | Graphics.VCENTER);
		
		if(extraWidget!= null) {
			infoButton.position(mainBox.getRight(), mainBox.getBottom()- 8, Graphics.BOTTOM | Graphics.RIGHT);
			infoButton.paint(g);
			
			extraWidget.position(infoButton.getMiddleX(), infoButton.getMiddleY(), Graphics.VCENTER | Graphics.HCENTER);
			extraWidget.paint(g);
		}
		
		if(footerWidget!= null) {
			// Example: with the header bottom at 100 and base at 500, the footer's centre lands at
			// 100 + (400 >> 1) = 300.
			int base= infoButton!= null ? infoButton.getTop() : mainBox.getBottom();
			
			footerWidget.position(mainBox.getMiddleX(), headerBar.getBottom()+ ((base- headerBar.getBottom()) >> 1), Graphics.HCENTER | Graphics.VCENTER);
			footerWidget.paint(g);
		}
		
		if(bottomLeftWidget!= null) {
			bottomLeftWidget.position(getLeft()+ 24, mainBox.getBottom()- 8, Graphics.BOTTOM | Graphics.LEFT);
			bottomLeftWidget.paint(g);
		}
		
		headerBar.paint(g);
		itemList.paint(g);
		
		// Painted last so the side widget stays above the header strip.
		if(sideButton!= null) {
			sideButton.position(headerBar.getLeft()+ 24, headerBar.getMiddleY(), Graphics.VCENTER | Graphics.LEFT);
			sideButton.paint(g);
		}
	}

	@Override
	public void onLoaded() {
		// Forwards onLoaded to each part that is set, then calls System.gc().
		if(infoButton!= null) infoButton.onLoaded();
		if(mainBox!= null) mainBox.onLoaded();
		if(headerBar!= null) headerBar.onLoaded();
		if(itemList!= null) itemList.onLoaded();
		if(sideButton!= null) sideButton.onLoaded();
		if(footerWidget!= null) footerWidget.onLoaded();
		if(extraWidget!= null) extraWidget.onLoaded();
		if(bottomLeftWidget!= null) bottomLeftWidget.onLoaded();
		
		System.gc();
	}
}
