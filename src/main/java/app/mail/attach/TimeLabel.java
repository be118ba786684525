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

    public TimeLabel(Font f, long tm) {
        font = f;
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(tm));
        int[] temp = new int[6];
        String[] source = new String[6];
        temp[0] = time.get(Calendar.YEAR);
        temp[1] = time.get(Calendar.MONTH) + 1;
        temp[2] = time.get(Calendar.DAY_OF_MONTH);
        temp[3] = time.get(Calendar.HOUR_OF_DAY);
        temp[4] = time.get(Calendar.MINUTE);
        temp[5] = time.get(Calendar.SECOND);
        for (int i = 0; i < 6; i++) {
            if (temp[i] < 10) {
                source[i] = TextUtil.newBuilderFrom("0").append(temp[i]).toString();
            } else {
                source[i] = String.valueOf(temp[i]);
            }
        }
        text = new StringBuffer().append(source[0]).append("-").append(source[1]).append("-").append(source[2]).append(" ").append(source[3]).append(":").append(source[4]).append(":").append(source[5]).toString();
        this.setBounds(posX, posY, font.a(text), font.c, anchor);
    }

    @Override
    public void paint(BitmapGraphics g) {
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString(text, getLeft(), getTop() - 4, 20);
        g.setFont(GameCanvas.font);
    }
}
