package splash.logo;

import app.asset.LogImageLoader;
import app.graphics.BitmapGraphics;
import app.sprite2.ImageCache;
import ui.frame.Widget;

// 标题标志
public class TitleLogo extends Widget {
	public LogImageLoader animation;
	public boolean active;

	public TitleLogo() {
		// The sprite cache is made by its first user.
		if (ImageCache.cache == null)
			new ImageCache();
		this.animation = new LogImageLoader();
		setBounds(this.posX, this.posY, this.animation.logImage.width, this.animation.logImage.height, 20);
	}

	public void onLoaded() {
		ImageCache.release("/res/source/log.img");
	}

	/**
	 * Nothing shows until active. Then the logo is revealed from the top, 8 px a paint, while its
	 * animation plays; done is set once both have finished.
	 */
	public void paint(BitmapGraphics graphics) {
		if (!this.active)
			return;
		LogImageLoader loader = this.animation;
		loader.logImage.update();
		if (loader.offset < loader.speed) {
			loader.offset += 8;
			if (loader.offset >= loader.speed)
				loader.offset = loader.speed;
		} else if (loader.logImage.state == 2) {
			loader.loaded = true;
			loader.done = true;
		}
		graphics.setClip(getLeft(), getTop(), this.width3, this.height3 * loader.offset / loader.speed);
		loader.logImage.draw(graphics, getMiddleX(), getBottom(), 33);
		graphics.setClip(0, 0, 4096, 4096);
	}
}
