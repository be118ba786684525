/*
 * Shows a progress bar whose filled part moves toward a target percentage one step per paint, with
 * an icon on the left and a text value on the right. setProgress or setValue set the target and
 * the label. paint draws the pieces, clips the fill to currentPercent of its width, then steps
 * currentPercent toward targetPercent.
 */
package app.hud;

import app.digits.SlashDigitDisplayDefault;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class ProgressGauge extends Widget {
    public TransformedImageItem leftIcon;   // 左图标
    public TransformedImageItem barFill;    // 进度条填充
    public TransformedImageItem rightIcon;  // 进度条阴影（靠右）
    public SlashDigitDisplayDefault valueLabel;

    public int targetPercent;   // 目标进度 (0-100)
    public int currentPercent;  // 当前进度 (0-100)

    public ProgressGauge(GameImage icon, GameImage image) {
        this.leftIcon = new TransformedImageItem(icon, 0, 0, 20);
        this.barFill = new TransformedImageItem(image, 0, 0, 20);
        this.rightIcon = new TransformedImageItem(loadImage("strip_shadow.png", 5));
        this.valueLabel = new SlashDigitDisplayDefault();
        this.setBounds(this.posX, this.posY, 216, 32, this.anchor);
    }

    // 设置进度（如 current=50, total=100 → 目标 50%）
    public void setProgress(int current, int total) {
        if (total > 0) {
            // Float division before scaling avoids integer truncation to 0: current=3, total=8
            // gives 0.375 × 100 = 37.5, cast to 37. Nothing clamps the result, so a current above
            // total yields more than 100.
            this.targetPercent = (int)((float)current / (float)total * 100.0F);
        } else {
            this.targetPercent = 0;
        }

        this.valueLabel.setText(current + "/" + total);
    }

    // 强制设置数值（跳过动画）
    public void setValue(int value) {
        this.currentPercent = 100;
        this.targetPercent = 100;
        this.valueLabel.setText(String.valueOf(value));
    }

    @Override
    public void paint(BitmapGraphics g) {
        // 绘制左图标（靠左居中）
        this.leftIcon.position(this.getLeft(), this.getMiddleY(), 6);
        this.leftIcon.paint(g);

        // 绘制进度条阴影（靠右居中）
        this.rightIcon.position(this.getRight(), this.getMiddleY(), 10);
        this.rightIcon.paint(g);

        // 绘制进度条填充
        this.barFill.position(this.rightIcon.getMiddleX(), this.rightIcon.getBottom() - 6, 33);
        // 设置剪切区域（仅绘制填充部分）
        int fillX = this.barFill.getLeft() + 1;
        int fillY = this.barFill.getTop();
        // Integer math truncates: with width3=200 and currentPercent=37, 200*37/100 = 74 pixels
        // are visible.
        int fillWidth = this.barFill.width3 * this.currentPercent / 100;  // 按进度百分比计算填充宽度
        int fillHeight = this.barFill.height3;
        g.setClip(fillX, fillY, fillWidth, fillHeight);
        this.barFill.paint(g);
        UiHelper.fillScreen(g);

        // 绘制数值标签（靠右）
        this.valueLabel.position(this.getRight() - 16, this.getBottom() - 6, 40);
        this.valueLabel.paint(g);

        // 动画过渡：current 向 target 移动（缓动效果）
        if (this.currentPercent != this.targetPercent) {
            // The step happens only inside paint, so the bar stays still while the gauge is not
            // being painted.
            this.currentPercent = UiTextUtil.moveHalfway(this.targetPercent, this.currentPercent);
        }
    }
}
