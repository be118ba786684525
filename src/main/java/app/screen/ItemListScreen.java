/*
 * Shows a list of units as a grid of PropCell tiles inside a translucent panel whose height
 * depends on the item count, with a title above a divider image. Each paint recentres the panel
 * and places the divider, title and cells from its edges, so cell hit areas follow the most recent
 * paint. A press and a release both outside the panel close the screen. A press and a release on
 * the same cell open an ItemInfoScreen built from that cell's unit.
 */
package app.screen;

import app.graphics.BitmapGraphics;
import app.iteminfo.connect.ItemInfoPlace;
import app.util.TextUtil;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import java.util.Vector;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.iteminfo.ItemInfoScreen;
import ui.prop.PropCell;

/**
 * 物品列表页面
 */
public class ItemListScreen extends Screen2 {

	/**
	 * Created once in the constructor; the width stays 640 and only the height depends on the row
	 * count.
	 */
	public ShapeWidget panel;
	public RichText titleLabel;

	public ItemListScreen(String title, Vector<Unit> list) {
		// rows of six cells, minus one
		int lastRow = list.size() % 6 == 0 ? list.size() / 6 - 1 : list.size() / 6;
		// The height is 72 plus 136 for each row. For example, 7 items give lastRow = 1 and a height of
		// 72 + 272 = 344.
		panel = new ShapeWidget(640, 72 + 136 * (lastRow + 1), 0xbf000000);
		titleLabel = new RichText(UiHelper.font22Plain, title);
		titleLabel.baseColor = 0xffffff;
		divider = new TransformedImageItem(
				ImageCache.acquireImage("line13.png", 5));
		items = new Vector<PropCell>();
		for (int j = 0; j < list.size(); j++) {
			PropCell cell = new PropCell();
			cell.bindProp(list.elementAt(j));
			items.add(cell);
		}
	}

	public ItemListScreen(String title, Unit[] list) {
		// rows of six cells, minus one
		int lastRow = list.length % 6 == 0 ? list.length / 6 - 1 : list.length / 6;
		// An empty array gives lastRow = -1, so the panel is 72 high and holds only the title and
		// divider.
		panel = new ShapeWidget(640, 72 + 136 * (lastRow + 1), 0xbf000000);
		titleLabel = new RichText(UiHelper.font22Plain, title);
		titleLabel.baseColor = 0xffffff;
		divider = new TransformedImageItem(
				ImageCache.acquireImage("line13.png", 5));
		items = new Vector<PropCell>();
		for (int j = 0; j < list.length; j++) {
			PropCell cell = new PropCell();
			cell.bindProp(list[j]);
			items.add(cell);
		}
	}

	@Override
	public void onPaint(BitmapGraphics g) {

		UiHelper.drawDimBackground(g);
		panel.position(GameCanvas.screenWidth >> 1,
				GameCanvas.screenHeight >> 1, 3);
		panel.paint(g);
		divider.position(
				panel.getLeft() +  24,
				panel.getTop() + 50, 20);
		divider.paint(g);
		// The title sits 8 pixels above the divider's top and shares its left edge.
		titleLabel.position(divider.getLeft(), divider.getTop() - 8, 36);
		titleLabel.paint(g);
		for (int i = 0; i < items.size(); i++) {
			PropCell cell = items.elementAt(i);
			// pressed cells are shifted by one pixel
			int x = cell.pressed ? 1 : 0;
			int y = cell.pressed ? 1 : 0;
			int cellX = TextUtil.cyclicOffset(i, 6, 96, divider.getLeft()) + x;
			// The row is i / 6 and each row is 136 high; i = 7 lands in row 1, 152 pixels below
			// the divider's bottom.
			int cellY = divider.getBottom() + i / 6 * 136 + 16 + y;
			cell.position(cellX, cellY, 20);
			cell.paint(g);
		}
		// The border is drawn last so it stays on top of the cells.
		panel.paintBorder(g, 0xffffff);

	}

	/**
	 * Set on every press; a release closes the screen only when the press also fell outside the
	 * panel.
	 */
	public boolean clickedOutside;

	@Override
	public void onPointerPressed(int mx, int my) {
		if (!panel.contains(mx, my)) {
			clickedOutside = true;
		} else {
			clickedOutside = false;
			for (int i = 0; i < items.size(); i++) {
				PropCell cell = items.elementAt(i);
				if (cell.contains(mx, my)) {
					cell.push(true);
				}
			}
		}
	}

	@Override
	public void onPointerReleased(int mx, int my) {
		if (clickedOutside && !panel.contains(mx, my)) {
			ScreenManager.removeScreen(this);
		} else {
			for (int i = 0; i < items.size(); i++) {
				PropCell cell = items.elementAt(i);
				// Only a cell pushed by the press and still under the pointer opens its info
				// screen, so sliding off a cell before release cancels it.
				if (cell.pressed && cell.contains(mx, my)) {
					Unit prop = cell.prop;
					ScreenManager
							.pushScreen(new ItemInfoScreen(
									new ItemInfoPlace(prop.mode, prop.cost)));
				}
				// Every cell is released, whether or not it opened anything.
				cell.push(false);
			}
		}
	}

	public Vector<PropCell> items;
	public TransformedImageItem divider;
}
