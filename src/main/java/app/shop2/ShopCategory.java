/*
 * Bundles a name with two vectors, one of CategoryLabel entries and one of ShopItem entries, both
 * created empty.
 */
package app.shop2;

import java.util.Vector;

public class ShopCategory {

	public String name;

	public Vector<CategoryLabel> groups = new Vector();

	public Vector<ShopItem> items = new Vector();

}
