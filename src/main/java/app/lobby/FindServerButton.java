/*
 * Animated button image that shows a slice of itself widening in four steps, timed by counting
 * paint calls.
 */
package app.lobby;

import game.GameCanvas;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class FindServerButton extends Widget {
	// 当前寻找服务器动画图片
	public GameImage image;

	// 当前寻找服务器动画 逐帧间隔播放帧数
	public int frameDelay = 5;
	// 当前寻找服务器动画 逐帧间隔播放帧数 计数器
	public int frameTick;

	// 当前 寻找服务器 动画旋转帧数 偏移量
	public int frameOffset = 0;

	public FindServerButton() {
		image = loadImage("findServer.png", 36);

		posX = (GameCanvas.screenWidth >> 1);
		posY = (GameCanvas.screenHeight) / 3 * 2 + 25;

		width3 = image.width;
		height3 = image.height;

		anchor = 17;
	}

	@Override
	public void paint(BitmapGraphics g) {
		int imageW = GameCanvas.screenWidth - image.width >> 1;
		imageW += 66;
		int h = GameCanvas.screenHeight;

		int imageH = h / 3 * 2;
		imageH += 50;

		// frameOffset steps by 22 on every sixth paint, since the tick must exceed 5, cycling 0,
		// 22, 44, 66; the clip then reveals 220 to 286 pixels of the image.
		if (++frameTick > frameDelay) {
			frameTick = 0;
			frameOffset += 22;
			if (frameOffset > 66) {
				frameOffset = 0;
			}
		}

		{
			g.setClip(imageW, imageH, 220 + frameOffset, image.height);
			g.drawImageAnchored(image, imageW, imageH, 20);

			// Restores a full-screen clip so later drawing isn't cut to this slice.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}

	}
}
