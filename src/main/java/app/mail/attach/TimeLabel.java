/*
 * Formats an epoch-millisecond time in the default time zone as zero-padded year-month-day
 * hour:minute:second text. It draws that text as a widget sized to it.
 */
package app.mail.attach;

import app.graphics.BitmapGraphics;
import app.util.TextUtil;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Font;
import game.GameCanvas;
import ui.frame.Widget;

public class TimeLabel extends Widget {

    public Font font;
    public String text;

    public TimeLabel(Font f, long timeMillis) {
        font = f;
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(timeMillis));
        int[] parts = new int[6];
        String[] padded = new String[6];
        parts[0] = time.get(Calendar.YEAR);
        // Calendar months start at zero, so one is added.
        parts[1] = time.get(Calendar.MONTH) + 1;
        parts[2] = time.get(Calendar.DAY_OF_MONTH);
        parts[3] = time.get(Calendar.HOUR_OF_DAY);
        parts[4] = time.get(Calendar.MINUTE);
        parts[5] = time.get(Calendar.SECOND);
        for (int i = 0; i < 6; i++) {
            // Single digits get a leading zero, so minute 5 becomes "05"; values of 10 or more are
            // used as they are.
            if (parts[i] < 10) {
                padded[i] = TextUtil.newBuilderFrom("0").append(parts[i]).toString();
            } else {
                padded[i] = String.valueOf(parts[i]);
            }
        }
        text = new StringBuffer().append(padded[0]).append("-").append(padded[1]).append("-").append(padded[2]).append(" ").append(padded[3]).append(":").append(padded[4]).append(":").append(padded[5]).toString();
        // Bounds come from the formatted text's width and the font height.
        this.setBounds(posX, posY, font.stringWidth(text), font.height, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.setColor(0xffffff);
        g.setFont(font);
        // Drawn 4 pixels above the widget top, and the shared GameCanvas font is restored
        // afterwards for later drawing.
        g.drawString(text, getLeft(), getTop() - 4, 20);
        g.setFont(GameCanvas.font);
    }
}
