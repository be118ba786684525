/*
 * Builds a framed, scrollable description panel from a byte stream of property entries. Each
 * constructor sizes a tiled frame, clamps it inside the screen, and fits a scroll list and
 * scrollbar inside it. It then reads the entries and hands them to buildItems, which fills the
 * list with dividers and entry widgets and may shrink the frame to fit. paint draws the frame,
 * header, list and, when needed, the scrollbar; touch input goes straight to the list.
 */
package app.character.ui;

import HD.ui.describe.propdata.PropDescribeConnect;

import describe.attr.CompositeProp;
import describe.attr.EquipProp;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import app.io.PrefixedDataInput;
import app.resources.ResourceHelper;
import app.sprite2.ProgressBar;
import ui.frame.TiledFrame;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class DescribePanel extends Widget {

	public static Font	defaultFont	= UiHelper.font18Plain;
	/**
	 * Full-width separator that draws one line image centred in its bounds; buildItems inserts
	 * these between groups of entries.
	 */
	public class Divider extends Widget {
		public GameImage	lineImage;

		public Divider(int width, int height) {
			lineImage = loadImage("line6.png", 5);
			setBounds(posX, posY, width, height, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			g.drawImageAnchored(lineImage, getMiddleX(), getMiddleY(), 3);
		}

	}

	public TiledFrame				frame;
	public Widget					header;

	public VerticalScrollPanel		list;

	/**
	 * Position and anchor the frame was first built with, kept so buildItems can rebuild a shorter
	 * frame in the same place.
	 */
	public int originX, originY, anchor2;

	/**
	 * Marks which dividers have already been added: indices 0 to 5 for entry types 6, 7, 9, 10, 17
	 * and 14, and index 6 for the break before special type 9 entries.
	 */
	public boolean[]				flags = new boolean[7];

	/**
	 * Reads a count byte, then for each entry a type byte followed by that entry's own data; any
	 * exception while reading skips buildItems and leaves the list empty.
	 */
	public DescribePanel(PrefixedDataInput data, int x, int y, int anchor) {

		super();

		originX  = x;
		originY = y;
		anchor2 = anchor;

		// The default 296 by 420 frame gives a list 248 wide and 348 high, starting 56 pixels
		// below the frame top, with a scrollbar track of 324.
		frame = new TiledFrame(loadImage("rect5.png", 5), x, y, 296, 420, anchor);
		clampToScreen();

		list = new VerticalScrollPanel(frame.getMiddleX(), (frame.getTop() + 56), frame.width3 - 48,
				frame.height3 - 72, 17);
		list.gap = 2;
		scrollbar = new ProgressBar(list.height3 - 24);
		setBounds(frame.getLeft(), frame.getTop(), frame.width3, frame.height3, 20);

		try {
			byte siz = data.readByte();
			PropDescribeConnect[] ff = new PropDescribeConnect[siz];

			for (int i = 0; i < siz; i++) {
				byte describeType = data.readByte();
				ff[i] = ResourceHelper.createPropDescribe(describeType);
				ff[i].read(data);

				if(describeType == 9) {
					// Entries of types 9 and 6 are also kept in their own vectors, in stream
					// order.
					type9Items.addElement(ff[i]);
				}else if(describeType == 6){
					type6Items.addElement(ff[i]);
				}
			}
			buildItems(this,ff);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reading and layout as the first constructor, but with a caller-given size placed at the
	 * widget's current posX, posY and anchor.
	 */
	public DescribePanel(PrefixedDataInput data, int width, int height) {

		super();

		originX  = posX;
		originY = posY;
		anchor2 = anchor;

		frame = new TiledFrame(loadImage("rect5.png", 5), this.posX, this.posY, width, height, anchor);
		clampToScreen();

		list = new VerticalScrollPanel(frame.getMiddleX(), (frame.getTop() + 56), frame.width3 - 48,
				frame.height3 - 72, 17);
		list.gap = 2;
		scrollbar = new ProgressBar(list.height3 - 24);
		setBounds(frame.getLeft(), frame.getTop(), frame.width3, frame.height3, 20);

		try {
			byte siz = data.readByte();
			PropDescribeConnect[] ff = new PropDescribeConnect[siz];

			for (int i = 0; i < siz; i++) {
				byte describeType = data.readByte();
				ff[i] = ResourceHelper.createPropDescribe(describeType);
				ff[i].read(data);

				if(describeType == 9) {
					type9Items.addElement(ff[i]);
				}else if(describeType == 6){
					type6Items.addElement(ff[i]);
				}
			}
			buildItems(this,ff);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Field initialisers run before any constructor body, so these vectors exist when the
	 * constructors fill them, even though they are declared below.
	 */
	public Vector	type9Items	= new Vector();
	public Vector   type6Items = new Vector();

	/**
	 * Walks the entries from index 1. Before the first entry of each listed type it adds that
	 * type's divider, then adds the widget from getObject when it is not null. blb counts plain
	 * type 9 entries, those whose special is null; a special entry that follows at least one plain
	 * one adds a single extra divider.
	 */
	public static void	buildItems(DescribePanel describePanel, PropDescribeConnect[] ff) {
		int blb = 0;
		if(ff!=null&&ff.length>0) {
			if(ff[0] instanceof EquipProp) {
				// An EquipProp first entry becomes the header, drawn above the list rather than in
				// it.
				describePanel.header = ff[0].getObject(0);
			}
			// the first entry is never added to the list
			for(int fc = 1;fc<ff.length;fc++) {
				// one divider before the first entry of each type group
				switch (ff[fc].getType()) {
				case 6:
					if(!describePanel.flags[0]){
						describePanel.flags[0] = true;
						describePanel.list.addChild(describePanel.new Divider(describePanel.list.width3, 20));
					}
					break;
				case 7:
					if(!describePanel.flags[1]){
						describePanel.flags[1] = true;
						describePanel.list.addChild(describePanel.new Divider(describePanel.list.width3, 20));
					}
					break;
				case 9:
					if(!describePanel.flags[2]){
						describePanel.flags[2] = true;
						describePanel.list.addChild(describePanel.new Divider(describePanel.list.width3, 20));
					}
					break;
				case 10:
					if(!describePanel.flags[3]){
						describePanel.flags[3] = true;
						describePanel.list.addChild(describePanel.new Divider(describePanel.list.width3, 20));
					}
					break;
				case 17:
					if(!describePanel.flags[4]){
						describePanel.flags[4] = true;
						describePanel.list.addChild(describePanel.new Divider(describePanel.list.width3, 20));
					}
					break;

				case 14:
					if(!describePanel.flags[5]){
						describePanel.flags[5] = true;
						describePanel.list.addChild(describePanel.new Divider(describePanel.list.width3, 20));
					}
					break;
				}
				Widget subpanel = ff[fc].getObject(describePanel.list.width3);
				if(subpanel!=null){
					if(ff[fc].getType() == 9){
						if(((CompositeProp)ff[fc]).special!=null){
							// separate the special entries from the plain ones listed before
							if(blb>0){
								if(!describePanel.flags[6]){
									describePanel.flags[6] = true;
									describePanel.list.addChild(describePanel.new Divider(describePanel.list.width3, 20));
								}
							}
						}else{
							++blb;
						}
					}
					describePanel.list.addChild(subpanel);
				}
			}
			// Needed height is content plus header plus 64. With content 300 and a 40 pixel header
			// that is 404, so a 420 frame shrinks to 404; with content 60 and no header it is 124,
			// which is raised to the 160 minimum.
			int hm = describePanel.list.contentHeight + (describePanel.header==null?0:describePanel.header.getHeight()) + 64;
			if(hm<describePanel.height3) {
				if(hm<160) {
					hm = 160;
				}
				int hw = describePanel.frame.width3;
				// The frame is rebuilt at the stored origin with its old width. A new list is then
				// derived from it and every child is moved across, since the list's geometry comes
				// from the frame.
				describePanel.frame = new TiledFrame(describePanel.loadImage("rect5.png", 5), describePanel.originX, describePanel.originY, hw, hm, describePanel.anchor2);
				describePanel.clampToScreen();

				VerticalScrollPanel hv = new VerticalScrollPanel(describePanel.frame.getMiddleX(), (describePanel.frame.getTop() + 56), describePanel.frame.width3 - 48,
						describePanel.frame.height3 - 72, 17);
				hw = describePanel.list.childCount();
				for(int fc=0;fc<hw;fc++) {
					hv.addChild(describePanel.list.getChild(fc));
				}
				describePanel.list = null;
				describePanel.list = hv;
				describePanel.list.gap = 2;
				describePanel.setBounds(describePanel.frame.getLeft(), describePanel.frame.getTop(), describePanel.frame.width3, describePanel.frame.height3, 20);
			}
		}
	}

	/**
	 * Keeps the frame at least 8 pixels inside every screen edge; the bottom limit goes through
	 * setBottom.
	 */
	public final void clampToScreen() {
		// Each constructor calls this before building the list, so the list is laid out inside the
		// clamped frame.
		if (frame.getLeft() < 8) {
			frame.setLeft(8);
		}
		if (frame.getTop() < 8) {
			frame.setTop(8);
		}
		if (frame.getRight() > (GameCanvas.screenWidth - 8)) {
			frame.setRight(GameCanvas.screenWidth - 8);
		}
		if (frame.getBottom() > (GameCanvas.screenHeight - 8)) {
			frame.setBottom(GameCanvas.screenHeight - 8);
		}
	}

	public boolean	hidden;


	@Override
	public void paint(BitmapGraphics g) {
		// hidden skips only the frame background; the header, list and scrollbar are still drawn.
		if (!hidden) {
			frame.paint(g);
		}
		if(header!=null){
			header.position(frame.getMiddleX(),frame.getTop(),17);
			header.paint(g);
		}
		list.paint(g);
		// The scrollbar is drawn only while list.isOverflowing() is true, 6 pixels right of the list.
		if(list.isOverflowing()){
			scrollbar.position(list.getRight() + 6, list.getMiddleY(), 6);
			scrollbar.layout(list.getTop(), list.getFirstChild().getTop(), list.contentHeight, list.height3, list.getScrollOffset());
			scrollbar.paint(g);
		}
	}

	public ProgressBar scrollbar;

	@Override
	public void pointerDragged(int mx, int my) {
		list.pointerDragged(mx, my);
		// The scrollbar is started only while the list reports a drag in progress.
		if(list.dragging)
			scrollbar.start();
	}

	@Override
	public void pointerPressed(int mx, int my) {
		list.pointerPressed(mx, my);
	}

	@Override
	public void pointerReleased(int mx, int my) {
		list.pointerReleased(mx, my);
	}

	@Override
	public void position(int x, int y, int a) {

		// Moves the frame to the new spot and re-anchors the list 56 pixels below its top; the
		// header follows in paint.
		posX = x;
		posY = y;
		anchor = a;


		frame.posX = posX;
		frame.posY = posY;
		frame.anchor = a;

		list.position(frame.getMiddleX(), (frame.getTop() + 56), 17);
	}

	/**
	 * Variant with the default 296 width and a caller-given height, placed at the widget's current
	 * position.
	 */
	public DescribePanel(PrefixedDataInput data, int height) {
		super();

		originX  = posX;
		originY = posY;
		anchor2 = anchor;

		frame = new TiledFrame(loadImage("rect5.png", 5), this.posX, this.posY, 296, height, anchor);
		clampToScreen();

		list = new VerticalScrollPanel(frame.getMiddleX(), (frame.getTop() + 56), frame.width3 - 48,
				frame.height3 - 72, 17);
		list.gap = 2;
		scrollbar = new ProgressBar(list.height3 - 24);
		setBounds(frame.getLeft(), frame.getTop(), frame.width3, frame.height3, 20);

		try {
			byte siz = data.readByte();
			PropDescribeConnect[] ff = new PropDescribeConnect[siz];

			for (int i = 0; i < siz; i++) {
				byte describeType = data.readByte();
				ff[i] = ResourceHelper.createPropDescribe(describeType);
				ff[i].read(data);

				if(describeType == 9) {
					type9Items.addElement(ff[i]);
				}else if(describeType == 6){
					type6Items.addElement(ff[i]);
				}
			}
			buildItems(this,ff);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
