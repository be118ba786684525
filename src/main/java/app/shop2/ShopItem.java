/*
 * Pairs a one-byte type with a vector of PropDescribeConnect descriptions that starts out empty.
 */
package app.shop2;

import HD.ui.describe.propdata.PropDescribeConnect;

import java.util.Vector;

public class ShopItem {

	public byte type;

	public Vector<PropDescribeConnect> describes = new Vector();

}
