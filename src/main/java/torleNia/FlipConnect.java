/*
 * Declares transform codes and a single drawImage method for implementers that draw a GameImage at
 * a point with an anchor, applying rotation or mirroring.
 */
package torleNia;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

// 图像翻转/镜像连接器接口
public interface FlipConnect {
	public static final byte NONE = 0;       // 无变换
	public static final byte ROT_90 = 2;     // 旋转90°
	public static final byte MIRROR = 1;     // 水平镜像
	public static final byte ROT_180 = 4;    // 旋转180°
	public static final byte ROT_270 = 8;    // 旋转270°

	// 绘制图像，支持旋转和镜像
	public void drawImage(BitmapGraphics g, GameImage img, int x, int y,
			int anchor);
}
