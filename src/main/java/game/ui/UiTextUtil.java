package game.ui;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import app.graphics.BitmapGraphics;
import javax.microedition.lcdui.Font;
import game.GameCanvas;

/**
 * Static helpers for animated values, random ranges, colour-coded progress text, outlined and
 * shadowed text, and duration and date strings.
 */
public class UiTextUtil {
    public static final Random random;
    // True between a '√' marker and the following '#'; characters in between are not measured.
    public static boolean inColorTag;

    /**
     * Moves destination toward value by the gap shifted right by shift, but at least 1, so it
     * never stalls. For shift of 0 or more it never overshoots. Example: value 100, destination 0,
     * shift 2 gives 25.
     */
    public static int approachByShift(int value, int destination, int shift) {
        if (destination != value) {
            if (destination < value) {
                destination += Math.max(1, value - destination >> shift);
                return destination;
            }
            destination -= Math.max(1, destination - value >> shift);
        }
        return destination;
    }

    public static int countDisplayWidth(String text) {
        int width = 0;
        final char[] array = text.toCharArray();
        for (int i = 0; i < array.length; ++i) {
            if (array[i] < '\u00ff') {
                ++width;
            } else {
                width += 2;
            }
        }
        return width;
    }

    public static String formatProgress(final int n, final int n2) {
        if (n2 <= 0) {
            return "-/-";
        }
        // A maximum of exactly 10000 returns a fixed label instead of a ratio.
        if (n2 == 10000) {
            return "¤FFE384永不磨损";
        }
        // Percentage decides the colour of the current value. Example: 30 of 100 is 30, so it gets
        // E3170D. Anything above 100 gets 00FF00. From 75 up to 100 it is white.
        final int n3 = n * 100 / n2;
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append('¤');
        if (n3 > 100) {
            stringBuffer.append("00FF00");
        } else if (n3 < 25) {
            stringBuffer.append("FF0000");
        } else if (n3 < 50) {
            stringBuffer.append("E3170D");
        } else if (n3 < 75) {
            stringBuffer.append("FFFF00");
        } else {
            stringBuffer.append("FFFFFF");
        }
        stringBuffer.append(n).append('¤').append("FFFFFF").append("/" + n2);
        return stringBuffer.toString();
    }

    public static final int randomInRange(int base, int range) {
        if (range > 0) {
            // The absolute value of the remainder lies in 0..range, so the result runs from base
            // to base+range inclusive. Example: base 5, range 3 gives 5 to 8. A range of 0 or less
            // returns base.
            base += Math.abs(UiTextUtil.random.nextInt() % (range + 1));
        }
        return base;
    }

    /**
     * Same step as approachByShift with a shift of 1. Example: n 10, n2 0 gives 5, then 8, then 9,
     * then 10.
     */
    public static int moveHalfway(final int n, int n2) {
        if (n2 != n) {
            if (n2 < n) {
                n2 += Math.max(1, n - n2 >> 1);
            } else {
                n2 -= Math.max(1, n2 - n >> 1);
            }
        }
        return n2;
    }

    public static int measureWidth(String s, final Font font) {
        int n = 0;
        for (int i = s.length(), j = 0; j < i; ++j) {
            final char char1 = s.charAt(j);
            if (char1 == '¤') {
                // skip the six-digit color code that follows the marker
                j += 6;
            } else if (char1 == '$') {
            } else if (char1 == '√') {
                UiTextUtil.inColorTag = true;
            } else {
                if (UiTextUtil.inColorTag && char1 == '#') {
                    UiTextUtil.inColorTag = false;
                } else {
                    n += font.a(s.charAt(j));
                }
            }
        }
        return n;
    }

    /**
     * Paints the edge colour at the four diagonal 1-pixel offsets, then the text on top. Both
     * colours are forced opaque. The font is reset to GameCanvas.font afterwards, not to the
     * caller's font.
     */
    public static void drawEdgedText(final BitmapGraphics graphics, final Font font, final String s, final int n, final int n2, final int n3, int color_ARGB, final int n4) {
        graphics.setFont(font);
        graphics.paint.setColor(n4 | 0xFF000000);
        graphics.drawString(s, n - 1, n2 - 1, n3);
        graphics.drawString(s, n - 1, n2 + 1, n3);
        graphics.drawString(s, n + 1, n2 - 1, n3);
        graphics.drawString(s, n + 1, n2 + 1, n3);
        graphics.paint.setColor(color_ARGB |= 0xFF000000);
        graphics.drawString(s, n, n2, n3);
        graphics.setFont(GameCanvas.font);
    }

    /**
     * Same as drawEdgedText, but with 2-pixel offsets for a thicker edge.
     */
    public static void drawThickEdgedText(final BitmapGraphics graphics, final Font font, final String s, final int n, final int n2, final int n3, int color_ARGB, final int n4) {
        graphics.setFont(font);
        graphics.paint.setColor(n4 | 0xFF000000);
        graphics.drawString(s, n - 2, n2 - 2, n3);
        graphics.drawString(s, n - 2, n2 + 2, n3);
        graphics.drawString(s, n + 2, n2 - 2, n3);
        graphics.drawString(s, n + 2, n2 + 2, n3);
        graphics.paint.setColor(color_ARGB |= 0xFF000000);
        graphics.drawString(s, n, n2, n3);
        graphics.setFont(GameCanvas.font);
    }

    public static void drawFontShadowText(final BitmapGraphics graphics, final Font font, final String s, final int n, final int n2, final int n3, int color_ARGB, final int n4) {
        graphics.setFont(font);
        drawShadowText(graphics, s, n, n2, n3, color_ARGB, n4);
        graphics.setFont(GameCanvas.font);
    }

    public static void drawText(final BitmapGraphics graphics, final Font font, final String s, final int n, final int n2, final int n3) {
        graphics.setFont(font);
        graphics.drawString(s, n, n2, n3);
        graphics.setFont(GameCanvas.font);
    }

    /**
     * The shadow goes first at +1,+1 so the main text covers it. -16777216 is 0xFF000000 and
     * forces both colours opaque.
     */
    public static void drawShadowText(final BitmapGraphics graphics, final String s, final int n, final int n2, final int n3, final int color, final int shadowColor) {
        graphics.paint.setColor(-16777216 | shadowColor);
        graphics.drawString(s, n + 1, n2 + 1, n3);
        graphics.paint.setColor(-16777216 | color);
        graphics.drawString(s, n, n2, n3);
    }

    public static String formatDaysHoursMinutes(final long l) {
        final long lSec = l / 1000L;
        String s = "";
        if (lSec > 0L) {
            // Every unit is always printed, including zeros. Example: 90061000 ms gives 1天1时1分.
            // Under one second gives "".
            s = s + (int) (lSec / 86400L) + "天";
            s = s + (int) (lSec / 3600L) % 24 + "时";
            s = s + (int) (lSec / 60L) % 60 + "分";
        }
        return s;
    }

    public static String formatDurationCompact(final long l) {
        final long lSec = l / 1000L;
        String s = "";
        if (lSec > 0L) {
            final int hour = (int) (lSec / 86400L);
            final int hour2 = (int) (lSec / 3600L) % 24;
            final int hour3 = (int) (lSec / 60L) % 60;
            final int hour4 = (int) (lSec % 60L);
            final StringBuffer stringBuffer = new StringBuffer();
            // Zero units are left out. Example: 90001000 ms gives 1天1秒.
            if (hour > 0) {
                stringBuffer.append(hour + "天");
            }
            if (hour2 > 0) {
                stringBuffer.append(hour2 + "时");
            }
            if (hour3 > 0) {
                stringBuffer.append(hour3 + "分");
            }
            if (hour4 > 0) {
                stringBuffer.append(hour4 + "秒");
            }
            s = stringBuffer.toString();
        }
        return s;
    }

    public static String formatHoursMinutes(final long l) {
        final long lSec = l / 1000L;
        String s = "00:00";
        if (lSec > 0L) {
            final StringBuffer stringBuffer = new StringBuffer();
            // Whole days drop out through % 24. Example: 90061000 ms gives "01:01".
            final int hour = (int) (lSec / 3600L) % 24;
            final int hour2 = (int) (lSec / 60L) % 60;
            stringBuffer.append(hour < 10 ? ("0" + hour) : Integer.valueOf(hour));
            stringBuffer.append(":");
            stringBuffer.append(hour2 < 10 ? ("0" + hour2) : Integer.valueOf(hour2));
            s = stringBuffer.toString();
        }
        return s;
    }

    public static String formatMinutesSeconds(final long lTimeMillis) {
        final long lSec = lTimeMillis / 1000L;
        String string = "00:00";
        if (lSec > 0L) {
            final StringBuffer stringBuffer = new StringBuffer();
            // Minutes are not capped. Example: 3725000 ms gives "62:05".
            final int hour = (int) (lSec / 60L);
            final int hour2 = (int) (lSec % 60L);
            stringBuffer.append(hour < 10 ? ("0" + hour) : Integer.valueOf(hour));
            stringBuffer.append(":");
            stringBuffer.append(hour2 < 10 ? ("0" + hour2) : Integer.valueOf(hour2));
            string = stringBuffer.toString();
        }
        return string;
    }

    public static String formatHoursMinutesSeconds(final long lTimeMillis) {
        final long lSec = lTimeMillis / 1000L;
        String string = "00:00:00";
        if (lSec > 0L) {
            final StringBuffer stringBuffer = new StringBuffer();
            // Hours wrap at 24, so full days are lost.
            final int hour = (int) (lSec / 3600L) % 24;
            final int hour2 = (int) (lSec / 60L) % 60;
            final int hour3 = (int) (lSec % 60L);
            if (hour > 0) {
                stringBuffer.append(hour < 10 ? ("0" + hour) : Integer.valueOf(hour));
                stringBuffer.append(":");
            } else {
                stringBuffer.append("00:");
            }
            stringBuffer.append(hour2 < 10 ? ("0" + hour2) : Integer.valueOf(hour2));
            stringBuffer.append(":");
            stringBuffer.append(hour3 < 10 ? ("0" + hour3) : Integer.valueOf(hour3));
            string = stringBuffer.toString();
        }
        return string;
    }

    public static String formatDateTime(final long n) {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(n));
        // Field 2 is the zero-based MONTH, hence +1. Field 10 is the 12-hour HOUR with no AM/PM
        // marker, so afternoon times show 0–11.
        final int[] array = {instance.get(1), instance.get(2) + 1, instance.get(5), instance.get(10), instance.get(12), instance.get(13)};
        final String[] array2 = new String[array.length];
        for (int i = 0; i < array.length; ++i) {
            if (array[i] < 10) {
                array2[i] = "0" + array[i];
            } else {
                array2[i] = String.valueOf(array[i]);
            }
        }
        return array2[0] + "年" + array2[1] + "月" + array2[2] + "日" + array2[3] + "时" + array2[4] + "分" + array2[5] + "秒";
    }

    static {
        random = new Random();
    }
}
