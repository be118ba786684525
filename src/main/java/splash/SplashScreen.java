/*
 * A start screen that paints a splash layer and a version badge. The layer composes a background,
 * six staggered sliding title bars and a title logo onto an offscreen canvas, then scales the
 * canvas to the screen. Once the logo's animation is done, onUpdate renders one last frame into a
 * screen-sized image, drops the layer and makes a main scene holding that image the new root
 * screen.
 */
package splash;

import android.graphics.Matrix;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.lobby.MainScene;
import app.loading.GameMain;
import game.ui.ImageCache;
import splash.logo.TitleLogo;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

//启动界面
public class SplashScreen extends Screen2 {

	public SplashLayer layer;
	public GameImage frameImage;
	public TransformedImageItem versionBadge;// 版本标签

	public SplashScreen() {
		this.versionBadge = new TransformedImageItem(ImageCache.acquireImage("ver.png", 21));
	}

	public void onLoaded() {
		this.layer = new SplashLayer();
	}

	public void onUpdate() {
		// The frameImage check keeps the switch from running twice, and the null layer afterwards
		// stops painting.
		if ((this.layer != null) && (this.layer.logo.animation.done) && (this.frameImage == null)) {
			this.frameImage = GameMain.createBitmapImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
			BitmapGraphics frameGraphics = this.frameImage.onLoaded();
			// The layer must be painted before its onLoaded call, which nulls canvasImage and
			// would make paint draw nothing.
			this.layer.paint(frameGraphics);
			this.layer.onLoaded();
			this.layer = null;
			ScreenManager.setRoot(new MainScene(this.frameImage));
		}
	}

	public void onPaint(BitmapGraphics graphics) {
		if (this.layer != null)
			this.layer.paint(graphics);
		if (this.versionBadge != null) {
			// The badge is placed at half the screen width and one fifth of the screen height
			// above the bottom.
			this.versionBadge.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight
					- GameCanvas.screenHeight / 5, 3);
			this.versionBadge.paint(graphics);
		}
	}

	public void onRemoved() {
	}

	public class SplashLayer extends Widget {
		public BitmapGraphics canvas;
		public GameImage canvasImage;
		public Matrix scaleMatrix;
		public GameImage background = loadImage("bg.png", 41);
		public SlideBar[] bars = new SlideBar[6];
		public TitleLogo logo;

		public SplashLayer() {
			String[][] names = { { "M0", "M1", "M2", "M3", "M4", "M5" }, { "oa0", "oa1", "oa2", "oa3", "oa4",
					"oa5" }, { "ha0", "ha1", "ha2", "ha3", "ha4", "ha5" }, { "ob0", "ob1", "ob2", "ob3", "ob4", "ob5" },
					{ "hb0", "hb1", "hb2", "hb3", "hb4", "hb5" }, { "oc0", "oc1", "oc2", "oc3", "oc4", "oc5" } };

			int totalWidth = 0;

			for (int k = 0; k < this.bars.length; k++) {
				// All bars share baseY 310, so they settle on one line.
				this.bars[k] = new SlideBar(0, 0, 33, 310, names[k], 6);
				this.bars[k].delay = ((short) k);
				// Bar k waits k times 200 ms: 0 ms for the first and 1000 ms for the sixth.
				this.bars[k].delay = ((short) (this.bars[k].delay * 200));
				totalWidth += this.bars[k].width3;
			}
			this.logo = new TitleLogo();
			// This centres the row of bars on the background. Each bar starts at left plus the
			// widths of the bars before it, and index 0 gets the same left + 0 that the general
			// case would give.
			int left = (this.background.width - totalWidth) / 2;

			int offset = 0;
			for (int index = 0; index < this.bars.length; index++) {
				if (index == 0) {
					this.bars[index].position(left, 0, 36);
					offset += this.bars[index].width3;
					continue;
				}
				this.bars[index].position(left + offset, 0, 36);
				offset += this.bars[index].width3;
			}

			this.canvasImage = GameMain.createBitmapImage(this.background.width, this.background.height);
			this.canvas = this.canvasImage.onLoaded();
			// Each axis is scaled on its own to fill the screen, so the background's aspect ratio
			// can change.
			float scaleX = GameCanvas.screenWidth / (float) background.width;
			float scaleY = GameCanvas.screenHeight / (float) background.height;
			scaleMatrix = new Matrix();
			scaleMatrix.setScale(scaleX, scaleY);
			scaleMatrix.postTranslate(0, 0);
		}

		public void onLoaded() {
			for (int i = 0; i < this.bars.length; i++)
				this.bars[i].onLoaded();
			this.logo.onLoaded();
			this.canvasImage = null;
		}

		public void paint(BitmapGraphics graphics) {
			if (this.canvasImage != null) {
				this.canvas.drawImageAnchored(this.background, 0, 0, 20);
				for (int i = 0; i < this.bars.length; i++) {
					this.bars[i].paint(canvas);
				}
				this.logo.position(610, 365, 20);
				// The sixth bar starts last, so the logo is activated only after its frame
				// sequence finishes.
				if (this.bars[5].bar.finished) {
					this.logo.active = true;
				}
				this.logo.paint(canvas);
				graphics.drawImageWithMatrix(canvasImage, scaleMatrix);
			}
		}

	}
}
