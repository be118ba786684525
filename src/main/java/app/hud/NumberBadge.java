/*
 * Draws a compact counter: a divider image along the widget's bottom-right, an icon at its
 * bottom-left, and a digit label placed at the right each time paint runs, so a setCount change
 * shows on the next frame.
 */
package app.hud;

import app.digits.SlashDigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

/**
 * 数字徽章组件
 * 显示：分隔线 + 图标 + 数字计数
 */
public class NumberBadge extends Widget {
    public GameImage icon;           // 图标
    public GameImage divider;        // 分隔线
    public SlashDigitDisplay countLabel; // 数字显示

    public NumberBadge(GameImage icon) {
        this.icon = icon;
        this.divider = loadImage("line4.png", 5);
        this.countLabel = new SlashDigitDisplay("0"); // 默认显示 "0"
        // Width comes from the divider image, so this badge is exactly as wide as line4.png; the
        // second constructor takes an explicit width instead.
        this.setBounds(this.posX, this.posY, this.divider.width, 24, this.anchor);
    }

    // 设置数字
    public void setCount(int count) {
        this.countLabel.setText(String.valueOf(count));
    }

    @Override
    public void paint(BitmapGraphics g) {
        // 绘制分隔线（靠右）
        g.drawImageAnchored(this.divider, this.getRight(), this.getBottom(), 40);
        // 绘制图标（靠左）
        g.drawImageAnchored(this.icon, this.getLeft(), this.getBottom() - 4, 36);
        // 绘制数字（靠右）
        this.countLabel.position(this.getRight(), this.getBottom() - 4, 40);
        this.countLabel.paint(g);
    }

    public NumberBadge(GameImage icon, int width) {
        this.icon = icon;
        this.divider = loadImage("line4.png", 5);
        this.countLabel = new SlashDigitDisplay("0"); // 默认显示 "0"
        this.setBounds(this.posX, this.posY, width, 24, this.anchor);
    }

}
