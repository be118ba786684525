/*
 * Builds a button from normal and pressed images plus a text label; a click opens the guardianship
 * information web page through GameActivity.openUrl.
 */
package app.account;

import A.others.Event;

import app.resources.BaseButton;
import ysj.main.GameActivity;

public class GuardianshipPanel extends BaseButton {

	public GuardianshipPanel() {
		// 设置两个按钮的图片
		normalImage = loadImage("button1.png", 36);
		pressedImage = loadImage("button2.png", 36);

		// 设置文字图片及其位置
		labelImage = loadImage("guardianship.png", 36);
		labelX = 24;
		labelY = 10;
		// 边界取按钮图片的尺寸
		setBounds(0, 0, normalImage.width, normalImage.height, 20);
		// 点击后打开监护说明网页
		this.clickListener = new Event() {
			@Override
			public void event() {
				GameActivity.openUrl("http://www.studio.example/familysafety.html");
			}
		};
	}

}
