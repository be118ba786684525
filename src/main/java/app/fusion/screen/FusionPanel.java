/*
 * Modal list of every fusion recipe, shown three rows per page inside an ItemPanel, with a search
 * dialog that narrows the list by exact mercenary name. The constructor loads a RecipeTable,
 * builds one RecipeRow per recipe, and keeps the full recipe list in RecipeList.recipes so an
 * empty search can restore it. RecipeList owns the page number and the rows, RecipeListPager turns
 * pages by editing that same state, and each RecipeRow opens a detail screen for the slot that is
 * tapped. Pointer events pass from the screen to the panel, then to the list and its rows.
 */
package app.fusion.screen;

import AndroidInput.InputAction;
import HD.connect.EventConnect;

import android.util.Log;
import android.widget.EditText;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.reward.CharacterInfoScreen;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import game.mail.PlayerStats;
import game.unit.Unit;
import ui.pager.SelectableItem;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.tiles.TiledBox;
import ui.widget.ItemCard;
import app.ui.paged.PagedView;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import ui.input.InputDialog;
import game.sound.SoundEffects;
import app.util.TextUtil;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.util.Vector;

/**
 * 融合配方列表.
 */
public class FusionPanel extends Screen2 {

	public EventConnect backAction;

	public GameImage background;

	public ItemPanel panel;

	public RecipeTable table;

	public RecipeList recipeList;

	public FusionPanel() {
		// The tiled box image is shared as the background of every ItemCard built by RecipeRow.
		background = new TiledBox(ImageCache.acquireImage("r.png", 5), 89, 112).image;
		panel = new ItemPanel(560);
		// Must come after the panel is created, because the RecipeList constructor sizes itself
		// from panel.width3 and panel.height3.
		recipeList = new RecipeList();
		// 装饰栏
		RichText row = new RichText(UiHelper.font28Style3, " ● 佣兵融合组合一览");
		row.baseColor = 0xffffff;
		panel.sideButton = row;
		// 列表
		panel.footerWidget = recipeList;
		// 关闭按钮
		panel.setEventConnect(new EventConnect() {

			@Override
			public void action() {
				ScreenManager.removeScreen(FusionPanel.this);
			}

		});
		// 搜索按钮
		panel.addButton(this.new SearchButton());
		// 加载配方表
		table = new RecipeTable();
		// 填充全部配方及其对应的行
		Vector<FusionRecipe> all = table.recipes;
		recipeList.recipes.removeAllElements();
		recipeList.rows.removeAllElements();
		for (int i = 0; i < all.size(); i++) {
			FusionRecipe recipe = all.elementAt(i);
			RecipeRow recipeRow = new RecipeRow(recipeList.width3);
			recipeRow.setRecipe(recipe);
			recipeList.recipes.addElement(recipe);
			recipeList.rows.addElement(recipeRow);
		}
		recipeList.layoutRows();

	}

	public class SearchButton extends FrameButton {

		@Override
		public GameImage createIcon() {
			return loadImage("word_search.png", 7);
		}

		@Override
		public void action() {
			SoundEffects.play(SoundEffects.SFX_OPEN, 1);
			new InputDialog("注意：输入完整的佣兵名称进行查询", 16, new InputAction() {

				@Override
				public void action(EditText editor) {
					Vector temp = new Vector();
					String inputText = editor.getText().toString();
					// An empty query restores every recipe; otherwise only recipes indexed under
					// exactly this name are shown, and an unknown name leaves temp as an empty
					// vector, so the list shows its empty hint.
					if (inputText.equals("")) {
						recipeList.setRows(recipeList.recipes);
					} else {
						if (table.index.containsKey(inputText)) {
							temp = (Vector) table.index.get(inputText);
						}
						recipeList.setRows(temp);
					}
				}
			});
		}
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);

		panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);

		panel.paint(g);

	}

	@Override
	public void onRemoved() {
		if (backAction != null) {
			backAction.action();
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		panel.pointerReleased(x, y);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		panel.pointerPressed(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		panel.pointerDragged(x, y);
	}

	public class RecipeList extends Widget {
		public Vector recipes;
		public Vector rows;
		public Vector pageRows;
		public RecipeListPager pager;
		public int page;

		public RecipeList() {
			setBounds(posX, posY, panel.width3 - 48, panel.height3 - 80, anchor);
			recipes = new Vector();
			rows = new Vector();
			pageRows = new Vector();
			pager = new RecipeListPager(this);
			emptyHint = new RichText(UiHelper.font18Plain, "未查询到相应结果");
			emptyHint.baseColor = 0xc0c0c0;
			layoutRows();
		}

		/**
		 * Replaces the visible rows with fresh RecipeRows for result without touching recipes,
		 * which keeps the full list, and returns to page 0 because the old page may lie past the
		 * end of the new result.
		 */
		public void setRows(Vector result) {
			rows.removeAllElements();

			for (int i = 0; i < result.size(); i++) {
				FusionRecipe recipe = (FusionRecipe) result.elementAt(i);
				RecipeRow row = new RecipeRow(this.width3);
				row.setRecipe(recipe);
				rows.addElement(row);

			}

			page = 0;
			layoutRows();
		}

		public final void layoutRows() {
			pageRows.removeAllElements();

			// Page size is 3: with 7 rows, page 2 starts at index 6, the last row, while a page
			// whose start index is at or past the row count leaves pageRows empty; the end index
			// comes from TextUtil.clampedOffset.
			if (page * 3 < rows.size()) {

				for (int i = page * 3, iEnd = TextUtil.clampedOffset(page, 3, rows.size(), 3, i); i < iEnd; i++) {

					pageRows.add(rows.elementAt(i));

				}
			}
		}

		public RichText emptyHint;

		@Override
		public void paint(BitmapGraphics g) {
			for (int i = 0; i < pageRows.size(); i++) {
				SelectableItem row = (SelectableItem) pageRows.elementAt(i);
				// Rows stack down from the top 128 pixels apart, the same height each RecipeRow
				// sets for itself.
				row.position(getMiddleX(), getTop() + 128 * i, 17);
				row.paint(g);
			}
			pager.position(getMiddleX(), getBottom() - 16, 33);
			pager.paint(g);

			// Lays the page out again when it shows fewer than 3 rows although rows exist past
			// this page, so a partly filled page is refilled on the next paint.
			if ((page + 1) * 3 < rows.size() && pageRows.size() < 3) {

				layoutRows();

			}

			if (pageRows.isEmpty()) {

				emptyHint.position(getMiddleX(), getMiddleY() - 24, 3);
				emptyHint.paint(g);

			}
		}

		@Override
		public void pointerPressed(int x, int y) {
			// The pager takes the press first; rows only see presses outside it.
			if (pager.contains(x, y)) {
				pager.pointerPressed(x, y);
			} else {
				for (int i = 0; i < pageRows.size(); i++) {
					RecipeRow row = (RecipeRow) pageRows.elementAt(i);
					if (row.contains(x, y)) {
						row.pointerPressed(x, y);
					}
				}
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			// Releases always reach the pager, whether or not the point is inside it, and then
			// every row under the point.
			pager.pointerReleased(x, y);
			for (int i = 0; i < pageRows.size(); i++) {
				RecipeRow row = (RecipeRow) pageRows.elementAt(i);
				if (row.contains(x, y)) {
					row.pointerReleased(x, y);
				}
			}
		}

	}

	public class RecipeListPager extends PagedView {
		public RecipeList owner;

		public RecipeListPager(RecipeList owner) {
			super(320);
			this.owner = owner;
		}

		@Override
		public int getCurrentPage() {
			return owner.page;
		}

		@Override
		public int onUpdate() {
			// Page count rounded up: 7 rows give 7 / 3 + 1 = 3 pages, 6 rows give exactly 2.
			return owner.rows.size() / 3 + (owner.rows.size() % 3 == 0 ? 0 : 1);
		}

		@Override
		public void onPrevious() {
			// Wraps from the first page to the last: with 7 rows, (7 - 1) / 3 = 2; with no rows,
			// integer division gives (0 - 1) / 3 = 0.
			if (owner.page > 0) {
				owner.page--;
			} else {
				owner.page = (owner.rows.size() - 1) / 3;
			}
			owner.pageRows.removeAllElements();

			for (int k = owner.page * 3, kEnd = TextUtil.clampedOffset(owner.page, 3, owner.rows.size(), 3, k); k < kEnd; k++) {

				owner.pageRows.add(owner.rows.elementAt(k));
			}
		}

		@Override
		public void onNext() {
			// Advances only while rows remain past this page, otherwise wraps to page 0: with 6
			// rows, page 1 goes back to 0 since 2 * 3 is not below 6.
			if ((owner.page + 1) * 3 < owner.rows.size()) {

				owner.page++;

			} else {

				owner.page = 0;

			}

			owner.pageRows.removeAllElements();

			for (int k = owner.page * 3, kEnd = TextUtil.clampedOffset(owner.page, 3, owner.rows.size(), 3, k); k < kEnd; k++) {

				owner.pageRows.add(owner.rows.elementAt(k));
			}
		}
	}

	public class RecipeRow extends SelectableItem {
		public ItemCard slotA, slotB, slotC;

		public PropSlot tool;

		public RichText plusFst, plusSnd, equalSign;

		public TransformedImageItem arrow;

		public RecipeRow(int width) {
			slotA = new ItemCard(background);
			slotB = new ItemCard(background);
			slotC = new ItemCard(background);
			tool = new PropSlot();
			// 加号等符号
			plusFst = new RichText(UiHelper.font28Style3, "+");
			plusFst.baseColor = 0xffffff;
			plusSnd = new RichText(UiHelper.font28Style3, "+");
			plusSnd.baseColor = 0xffffff;
			equalSign = new RichText(UiHelper.font28Style3, "=");
			equalSign.baseColor = 0xffffff;

			arrow = new TransformedImageItem(loadImage("line9.png", 5));

			setBounds(this.posX, this.posY, width, 128, anchor);

		}

		@Override
		public void paint(BitmapGraphics g) {
			// Laid out right to left: the item slot at the right edge, the second mercenary 156
			// pixels left of it, the first another 156 left, and the result at the left edge, with
			// the plus signs in the gaps after each mercenary and the equals sign between the
			// result and the first mercenary, so the row reads result = first + second + item.
			tool.position(getRight(), getMiddleY(), 10);
			tool.paint(g);
			slotB.position(tool.getMiddleX() - 156, getMiddleY(), 3);
			slotB.paint(g);
			slotA.position(slotB.getMiddleX() - 156, getMiddleY(), 3);
			slotA.paint(g);
			slotC.position(getLeft(), getMiddleY(), 6);
			slotC.paint(g);
			plusFst.position(slotA.getMiddleX() + 78, getMiddleY(), 3);
			plusFst.paint(g);
			plusSnd.position(slotB.getMiddleX() + 84, getMiddleY(), 3);
			plusSnd.paint(g);
			equalSign.position(slotA.getMiddleX() - 116, getMiddleY(), 3);
			equalSign.paint(g);
			arrow.position(getMiddleX(), getBottom(), 33);
			arrow.paint(g);
		}

		public void setRecipe(FusionRecipe recipe) {
			slotA.setItem(recipe.monsterA);
			slotB.setItem(recipe.monsterB);
			slotC.setItem(recipe.result);

			Log.i("fusion", recipe.monsterA.name + "  " + recipe.monsterA.refineLevel);
			Log.i("fusion", recipe.monsterB.name + "  " + recipe.monsterB.refineLevel);

			// Only recipes that need an item fill the item slot; otherwise the slot is left as
			// constructed.
			if (recipe.tool != null) {
				recipe.tool.updateImage();
				PropView pv = new PropView(recipe.tool);

				pv.setValue(true);
				pv.showCount = true;
				tool.propView = pv;
			}
		}

		@Override
		public void pointerPressed(int x, int y) {
			// Only the first slot under the point is marked, checked in the order item, second,
			// first, result.
			if (tool.contains(x, y)) {
				tool.pressed = true;
			} else if (slotB.contains(x, y)) {
				slotB.pressed = true;
			} else if (slotA.contains(x, y)) {
				slotA.pressed = true;
			} else if (slotC.contains(x, y)) {
				slotC.pressed = true;
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			// A slot acts only if it was marked on press and the release is still inside it; the
			// item opens an item info screen keyed by its levelValue, and a mercenary slot opens
			// the character screen for its id.
			if (tool.pressed && tool.contains(x, y)) {
				Unit prop = tool.getProp();
				if (prop != null) {
					ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(prop.levelValue)));
				}
			} else if (slotB.pressed && slotB.contains(x, y)) {
				PlayerStats stats = (PlayerStats) slotB.item;
				if (stats != null) {
					ScreenManager.pushScreen(new CharacterInfoScreen(stats.id));
				}
			} else if (slotA.pressed && slotA.contains(x, y)) {
				PlayerStats stats = (PlayerStats) slotA.item;
				if (stats != null) {
					ScreenManager.pushScreen(new CharacterInfoScreen(stats.id));
				}
			} else if (slotC.pressed && slotC.contains(x, y)) {
				PlayerStats stats = (PlayerStats) slotC.item;
				if (stats != null) {
					ScreenManager.pushScreen(new CharacterInfoScreen(stats.id));
				}
			}
			// All marks are cleared on every release, so a press released outside its slot cannot
			// fire on a later release.
			tool.pressed = false;
			slotB.pressed = false;
			slotA.pressed = false;
			slotC.pressed = false;
		}

	}
}
