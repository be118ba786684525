/*
 * Shows a modal notice panel over a dimmed background, whose body is read from a bundled text
 * asset as one scrolling label per line, followed by a help image. All pointer input goes straight
 * to the panel, and the panel's close action removes this screen from the ScreenManager.
 */
package app.screen;

import HD.connect.EventConnect;

import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import app.prop.ui.ItemPanel;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.loading.GameMain;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import ysj.main.GameActivity;

public class AgeNoticeScreen extends Screen2 {
	public AgeNoticeMenu menu = new AgeNoticeMenu();

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		// The panel is re-centred on every frame from the current screen size, so it stays in the
		// middle without a separate layout pass.
		menu.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		menu.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		menu.pointerPressed(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y) {
		menu.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		menu.pointerDragged(x, y);
	}

	public class AgeNoticeMenu extends ItemPanel {

		public VerticalScrollPanel noticeList;

		public AgeNoticeMenu() {
			super(800, 480);
			RichText titleLabel = new RichText(UiHelper.font28Plain, " ● 适龄提示");
			titleLabel.baseColor = 0xffffff;
			sideButton = titleLabel;
			Vector notices = new Vector();
			InputStream is = GameMain.openAssetStream("/res/source/age_appropriate.dat");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			// Each line of the asset becomes one list entry. If reading fails midway, the lines
			// already read are still shown, because the list is built after the try.
			try {
				String line = null;
				while (true) {
					line = br.readLine();
					if (line == null) {
						break;
					}
					notices.add(line);
				}
				is.close();
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			noticeList = new VerticalScrollPanel(width3 - 96, height3 - 112);
			for (int i = 0; i < notices.size(); i++) {
				String line = (String) notices.elementAt(i);
				GameActivity.log(line);
				RichText label = new RichText(UiHelper.font20Plain, line, noticeList.width3, 8);
				label.baseColor = 0xeeeeee;
				noticeList.addChild(label);
			}

			GameImage image = loadImage("gamehelp0.png", 27);
			// The image is scaled to the list width while keeping its aspect ratio, using integer
			// maths. For example, a 400×200 image in a 704-wide list gives 200*704/400 = 352 high.
			image = GameImage.scaled(image, noticeList.width3, image.height * noticeList.width3 / image.width);
			
			TransformedImageItem imageItem = new TransformedImageItem(image, 0, 0, 20);
			noticeList.addChild(imageItem);
			
			footerWidget = noticeList;
			setEventConnect(new EventConnect() {

				@Override
				public void action() {
					ScreenManager.removeScreen(AgeNoticeScreen.this);
				}
			});
		}
	}
}
