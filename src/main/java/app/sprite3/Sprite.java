/*
 * Sprite dimensions plus a frame count and the GameImage given at construction.
 */
package app.sprite3;

import app.graphics.GameImage;

public class Sprite extends Size {
	
	public int frameCount;
	public GameImage controller;

	public Sprite(GameImage gi) {
		controller = gi;
	}
}
