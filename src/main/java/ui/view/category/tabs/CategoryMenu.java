package ui.view.category.tabs;

import app.menu.WidgetList;

/**
 * A category menu: the tab list and the pager button that counts its pages.
 */
public class CategoryMenu {

	public static class CategoryButton {
		public int pageCount;

		/** Sets the page count for total entries shown pageSize to a page. */
		public void update(int total, int pageSize) {
			this.pageCount = (total + pageSize - 1) / pageSize;
		}
	}

	public static class CategoryTabs {
		public WidgetList entries = new WidgetList();
	}
}
