/*
 * Holds one public text label and has no behavior of its own.
 */
package app.shop2;

public class CategoryLabel {

	public String label;

}
