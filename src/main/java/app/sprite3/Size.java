/*
 * Abstract base holding a public width and height for subclasses.
 */
package app.sprite3;

public abstract class Size {
	public int width;
	public int height;
}
