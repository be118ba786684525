/*
 * Draws one of two frame-animated images centred on the widget's middle: kind 0 uses three chucai
 * images, kind 1 two boxcai images, and Animator moves frameIndex through them.
 */
package app.sprites;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.ImageCache;
import ui.frame.Widget;

public class LetterView extends Widget {
	public GameImage[] frames;

	public byte kind;

	public byte[] frameCounts; // 每种类型的帧数数组

	public byte frameIndex; // 当前帧索引

	public byte progress; // 动画进度跟踪

	public byte frameTick; // 帧计数器

	public LetterView(int type) {
		// Indexed by kind and read by Animator to wrap frameIndex; entries 0 and 1 match the 3 and
		// 2 images loaded below.
		this.frameCounts = new byte[] { 3, 2, 8, 3 };

		int frameWidth = 0, frameHeight = 0;

		byte kind;

		kind = (byte) type;
		this.kind = kind;

		if (kind == 0) {
			this.frames = new GameImage[3];
			this.frames[0] = ImageCache.acquireImage("chucai1.png", 32);
			this.frames[1] = ImageCache.acquireImage("chucai2.png", 32);
			this.frames[2] = ImageCache.acquireImage("chucai3.png", 32);

			// Size comes from the second frame; any other kind leaves frames null and a 0 by 0
			// size.
			frameWidth = this.frames[1].width;
			frameHeight = this.frames[1].height;
		} else if (kind == 1) {
			this.frames = new GameImage[2];
			this.frames[0] = ImageCache.acquireImage("boxcai1.png", 32);
			this.frames[1] = ImageCache.acquireImage("boxcai2.png", 32);

			frameWidth = this.frames[1].width;
			frameHeight = this.frames[1].height;
		}

		this.setBounds(this.posX, this.posY, frameWidth, frameHeight, 20);
	}

	@Override
	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(this.frames[this.frameIndex], this.getMiddleX(),
				this.getMiddleY(), 3);
	}
}
