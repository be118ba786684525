/*
 * Paints the status header: a line image at top and bottom, and a middle line drawn twice, at one
 * third and at two thirds of the height. The gem count goes on the first middle line and the money
 * count on the second, each beside an icon with a FlashEffect on it. The current time is placed
 * from the money text and the bottom line. Counts are read from static ResourceHelper fields on
 * every paint, and the time is rebuilt from the system clock each frame.
 */
package app.prop.ui;

import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.resources.ResourceHelper;
import app.util.TextUtil;
import game.effect.FlashEffect;
import game.ui.UiHelper;
import java.util.Calendar;
import java.util.Date;
import game.GameCanvas;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class TopBar extends Widget {
    // 宝石
    public TransformedImageItem gemIcon = new TransformedImageItem(this.loadImage("icon_gem.png", 6));
    // 金钱
    public TransformedImageItem moneyIcon = new TransformedImageItem(this.loadImage("icon_money.png", 6));
    public FlashEffect gemPanel = new FlashEffect();
    public FlashEffect moneyPanel = new FlashEffect();
    // 宝石
    public SymbolDisplay gemText = new SymbolDisplay();
    // 金钱数量
    public SymbolDisplay moneyText = new SymbolDisplay();
    // 时间文本
    public SymbolDisplay timeText = new SymbolDisplay();
    public TransformedImageItem topLine;
    public TransformedImageItem midLine;

    public TopBar() {
        this.topLine = new TransformedImageItem(this.loadImage("line5.png", 5));
        this.midLine = new TransformedImageItem(this.loadImage("line6.png", 5));
        // Width follows the top line image; height is a fixed 84 pixels.
        this.setBounds(this.posX,
                this.posY,
                this.topLine.width3,
                84,
                this.anchor);
        ResourceHelper.resetState();
    }

    @Override
    public void paint(BitmapGraphics g) {
        this.topLine.position(this.getMiddleX(),
                this.getTop(),
                17);
        this.topLine.paint(g);
        // The middle line object is reused: placed at a third of the height here (84 / 3 = 28) and
        // again at two thirds (2 * 84 / 3 = 56) further down, being painted at each spot.
        this.midLine.position(this.getMiddleX(),
                this.getTop() + height3/3,
                17);
        this.midLine.paint(g);
        // 宝石图标
        this.gemIcon.position(this.midLine.getLeft(),
                this.midLine.getTop(),
                33);
        this.gemIcon.paint(g);
        // 宝石闪光
        this.gemPanel.position(this.gemIcon.getMiddleX(),
                this.gemIcon.getMiddleY(),
                3);
        this.gemPanel.paint(g);
        // 宝石数量
        int count = ResourceHelper.count;
        // Integer.MIN_VALUE serves as an error marker: red warning text is drawn in the smaller
        // font in place of the count, then the font is set back to GameCanvas.font for later
        // drawing.
        if (count == Integer.MIN_VALUE) {
            g.setFont(UiHelper.font18Plain);
            g.setColor(0xff0000);
            g.drawString("数据异常",
                    this.midLine.getRight() - 24,
                    this.midLine.getTop() - 2,
                    40);
            g.setFont(GameCanvas.font);
        } else {
            // The count text goes 24 pixels in from the line's right edge and 2 pixels above its
            // top.
            this.gemText.setTextAt(String.valueOf(count),
                    this.midLine.getRight() - 24,
                    this.midLine.getTop() - 2,
                    40);
            this.gemText.paint(g);
        }
        this.midLine.position(this.getMiddleX(),
                this.getTop() + 2 * height3 / 3,
                17);
        this.midLine.paint(g);
        // 金钱图标
        this.moneyIcon.position(this.midLine.getLeft(),
                this.midLine.getTop(),
                33);
        this.moneyIcon.paint(g);
        // 金钱闪光
        this.moneyPanel.position(this.moneyIcon.getMiddleX(),
                this.moneyIcon.getMiddleY(),
                3);
        this.moneyPanel.paint(g);
        // 金钱数量
        this.moneyText.setTextAt(String.valueOf(ResourceHelper.mode),
                this.midLine.getRight() - 24,
                this.midLine.getTop() - 2,
                40);
        // The figure shown as money is ResourceHelper.mode.
        this.moneyText.paint(g);
        // The top line is moved to the bottom edge and drawn again; the time below reads its new
        // top.
        this.topLine.position(this.getMiddleX(),
                this.getBottom(),
                33);
        this.topLine.paint(g);
        // 当前时间
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(System.currentTimeMillis()));
        // Calendar fields 11, 12 and 13 are hour of day, minute and second; each is zero-padded to
        // two digits, e.g. 9, 5 and 30 become "09:05:30".
        int[] times = new int[]{
                instance.get(11),
                instance.get(12),
                instance.get(13)
        };
        String[] timeStrings = new String[times.length];

        for (int i = 0; i < times.length; ++i) {
            if (times[i] < 10) {
                timeStrings[i] = TextUtil.newBuilderFrom("0")
                        .append(times[i])
                        .toString();
            } else {
                timeStrings[i] = String.valueOf(times[i]);
            }
        }
        // 时间数字
        this.timeText.setText(timeStrings[0] + ":" + timeStrings[1] + ":" + timeStrings[2]);
        // Placed from the money text's right edge, so the money text must be set and placed
        // earlier in each paint.
        this.timeText.position(this.moneyText.getRight(),
                this.topLine.getTop() -2,
                40);
        this.timeText.paint(g);
    }
}
