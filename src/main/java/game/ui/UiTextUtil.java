/*
 * Static helpers for UI text: easing integers toward a target, measuring strings, drawing outlined
 * or shadowed text, and formatting ratios, durations and dates. formatProgress builds strings with
 * '¤' plus a six-character color code, the same marker that measureWidth skips when it measures.
 * Two static fields are shared: random, used by randomInRange, and inColorTag, which measureWidth
 * sets and clears and which carries over from one call to the next. Each drawing helper that takes
 * a Font switches to it, draws, and then sets GameCanvas.font, so the caller's earlier font is not
 * restored.
 */
package game.ui;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import app.graphics.BitmapGraphics;
import javax.microedition.lcdui.Font;
import game.GameCanvas;

public class UiTextUtil {
    /**
     * Created once in the static block and shared by every randomInRange call.
     */
    public static final Random random;
    // True between a '√' marker and the following '#'; characters in between are not measured.
    public static boolean inColorTag;

    /**
     * Returns destination moved toward value by the gap shifted right by shift, and by at least 1
     * so the gap keeps shrinking. Subtraction binds tighter than the shift. Example: value 10,
     * destination 0, shift 2 gives 2, then 4, then 6. An equal pair is returned unchanged.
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

    /**
     * A max of zero or below returns "-/-" before any division, and a max of exactly 10000 returns
     * a fixed label. Otherwise the integer percent picks the color of current. Example: 30 of 100
     * gives 30, which is in the under-50 band, so the result is "¤E3170D30¤FFFFFF/100".
     */
    public static String formatProgress(final int current, final int max) {
        if (max <= 0) {
            return "-/-";
        }
        if (max == 10000) {
            return "¤FFE384永不磨损";
        }
        final int percent = current * 100 / max;
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append('¤');
        if (percent > 100) {
            stringBuffer.append("00FF00");
        } else if (percent < 25) {
            stringBuffer.append("FF0000");
        } else if (percent < 50) {
            stringBuffer.append("E3170D");
        } else if (percent < 75) {
            stringBuffer.append("FFFF00");
        } else {
            stringBuffer.append("FFFFFF");
        }
        stringBuffer.append(current).append('¤').append("FFFFFF").append("/" + max);
        return stringBuffer.toString();
    }

    /**
     * When range is positive, the remainder of nextInt() lies between -range and range, and
     * Math.abs folds it into 0..range. Example: base 5, range 3 gives 5 to 8. A range of zero or
     * below returns base unchanged.
     */
    public static final int randomInRange(int base, int range) {
        if (range > 0) {
            base += Math.abs(UiTextUtil.random.nextInt() % (range + 1));
        }
        return base;
    }

    /**
     * Same step as approachByShift with a shift of 1. Example: value 10, destination 0 gives 5, then 8, then 9,
     * then 10.
     */
    public static int moveHalfway(final int value, int destination) {
        if (destination != value) {
            if (destination < value) {
                destination += Math.max(1, value - destination >> 1);
            } else {
                destination -= Math.max(1, destination - value >> 1);
            }
        }
        return destination;
    }

    /**
     * Unlike the field's note, characters between '√' and '#' are still measured. Only '√', the
     * closing '#' and '$' add nothing. Because inColorTag is static, a '√' with no '#' leaves it
     * set, so a leading '#' in the next call is skipped too.
     */
    public static int measureWidth(String text, final Font font) {
        int width = 0;
        for (int i = text.length(), j = 0; j < i; ++j) {
            final char ch = text.charAt(j);
            if (ch == '¤') {
                // skip the six-digit color code that follows the marker
                j += 6;
            } else if (ch == '$') {
            } else if (ch == '√') {
                UiTextUtil.inColorTag = true;
            } else {
                if (UiTextUtil.inColorTag && ch == '#') {
                    UiTextUtil.inColorTag = false;
                } else {
                    width += font.charWidth(text.charAt(j));
                }
            }
        }
        return width;
    }

    /**
     * Draws four copies in edgeColor, one pixel off on each diagonal, and then the main text on
     * top, so the outline shows only around it. ORing with 0xFF000000 makes both colors fully
     * opaque.
     */
    public static void drawEdgedText(final BitmapGraphics graphics, final Font font, final String text, final int x, final int y, final int anchor, int color_ARGB, final int edgeColor) {
        graphics.setFont(font);
        graphics.paint.setColor(edgeColor | 0xFF000000);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.paint.setColor(color_ARGB |= 0xFF000000);
        graphics.drawString(text, x, y, anchor);
        graphics.setFont(GameCanvas.font);
    }

    /**
     * Same as drawEdgedText with a two-pixel diagonal offset. Only the four corners are drawn, not
     * the straight sides.
     */
    public static void drawThickEdgedText(final BitmapGraphics graphics, final Font font, final String text, final int x, final int y, final int anchor, int color_ARGB, final int edgeColor) {
        graphics.setFont(font);
        graphics.paint.setColor(edgeColor | 0xFF000000);
        graphics.drawString(text, x - 2, y - 2, anchor);
        graphics.drawString(text, x - 2, y + 2, anchor);
        graphics.drawString(text, x + 2, y - 2, anchor);
        graphics.drawString(text, x + 2, y + 2, anchor);
        graphics.paint.setColor(color_ARGB |= 0xFF000000);
        graphics.drawString(text, x, y, anchor);
        graphics.setFont(GameCanvas.font);
    }

    public static void drawFontShadowText(final BitmapGraphics graphics, final Font font, final String text, final int x, final int y, final int anchor, int color_ARGB, final int shadowColor) {
        graphics.setFont(font);
        drawShadowText(graphics, text, x, y, anchor, color_ARGB, shadowColor);
        graphics.setFont(GameCanvas.font);
    }

    public static void drawText(final BitmapGraphics graphics, final Font font, final String text, final int x, final int y, final int anchor) {
        graphics.setFont(font);
        graphics.drawString(text, x, y, anchor);
        graphics.setFont(GameCanvas.font);
    }

    /**
     * The shadow is drawn first at +1,+1 so the text covers it, and -16777216 (0xFF000000) forces
     * full alpha. Unlike the other helpers, this one does not touch the font.
     */
    public static void drawShadowText(final BitmapGraphics graphics, final String text, final int x, final int y, final int anchor, final int color, final int shadowColor) {
        graphics.paint.setColor(-16777216 | shadowColor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.paint.setColor(-16777216 | color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Below one second this returns "". Days are not capped, hours wrap at 24, minutes wrap at 60,
     * and seconds are dropped. Zero units still appear: 90061000 ms gives "1天1时1分", and 60000 ms
     * gives "0天0时1分".
     */
    public static String formatDaysHoursMinutes(final long millis) {
        final long lSec = millis / 1000L;
        String s = "";
        if (lSec > 0L) {
            s = s + (int) (lSec / 86400L) + "天";
            s = s + (int) (lSec / 3600L) % 24 + "时";
            s = s + (int) (lSec / 60L) % 60 + "分";
        }
        return s;
    }

    /**
     * Leaves out each unit that is zero, so 3661000 ms gives "1时1分1秒" and 86400000 ms gives "1天".
     */
    public static String formatDurationCompact(final long millis) {
        final long lSec = millis / 1000L;
        String s = "";
        if (lSec > 0L) {
            final int days = (int) (lSec / 86400L);
            final int hours = (int) (lSec / 3600L) % 24;
            final int minutes = (int) (lSec / 60L) % 60;
            final int seconds = (int) (lSec % 60L);
            final StringBuffer stringBuffer = new StringBuffer();
            if (days > 0) {
                stringBuffer.append(days + "天");
            }
            if (hours > 0) {
                stringBuffer.append(hours + "时");
            }
            if (minutes > 0) {
                stringBuffer.append(minutes + "分");
            }
            if (seconds > 0) {
                stringBuffer.append(seconds + "秒");
            }
            s = stringBuffer.toString();
        }
        return s;
    }

    /**
     * Hours wrap at 24, so 25 hours shows "01:00". Both fields are zero-padded to two digits.
     */
    public static String formatHoursMinutes(final long millis) {
        final long lSec = millis / 1000L;
        String s = "00:00";
        if (lSec > 0L) {
            final StringBuffer stringBuffer = new StringBuffer();
            final int hours = (int) (lSec / 3600L) % 24;
            final int minutes = (int) (lSec / 60L) % 60;
            stringBuffer.append(hours < 10 ? ("0" + hours) : Integer.valueOf(hours));
            stringBuffer.append(":");
            stringBuffer.append(minutes < 10 ? ("0" + minutes) : Integer.valueOf(minutes));
            s = stringBuffer.toString();
        }
        return s;
    }

    /**
     * Minutes are not wrapped: 125000 ms gives "02:05", and 6000000 ms gives "100:00".
     */
    public static String formatMinutesSeconds(final long lTimeMillis) {
        final long lSec = lTimeMillis / 1000L;
        String string = "00:00";
        if (lSec > 0L) {
            final StringBuffer stringBuffer = new StringBuffer();
            final int minutes = (int) (lSec / 60L);
            final int seconds = (int) (lSec % 60L);
            stringBuffer.append(minutes < 10 ? ("0" + minutes) : Integer.valueOf(minutes));
            stringBuffer.append(":");
            stringBuffer.append(seconds < 10 ? ("0" + seconds) : Integer.valueOf(seconds));
            string = stringBuffer.toString();
        }
        return string;
    }

    /**
     * Days are dropped because hours wrap at 24. Zero hours and padded hours both produce a
     * two-digit field.
     */
    public static String formatHoursMinutesSeconds(final long lTimeMillis) {
        final long lSec = lTimeMillis / 1000L;
        String string = "00:00:00";
        if (lSec > 0L) {
            final StringBuffer stringBuffer = new StringBuffer();
            final int hours = (int) (lSec / 3600L) % 24;
            final int minutes = (int) (lSec / 60L) % 60;
            final int seconds = (int) (lSec % 60L);
            if (hours > 0) {
                stringBuffer.append(hours < 10 ? ("0" + hours) : Integer.valueOf(hours));
                stringBuffer.append(":");
            } else {
                stringBuffer.append("00:");
            }
            stringBuffer.append(minutes < 10 ? ("0" + minutes) : Integer.valueOf(minutes));
            stringBuffer.append(":");
            stringBuffer.append(seconds < 10 ? ("0" + seconds) : Integer.valueOf(seconds));
            string = stringBuffer.toString();
        }
        return string;
    }

    /**
     * Calendar.getInstance() uses the default time zone and locale. Each field below 10 gets a
     * leading zero, so 9:05 gives "09时05分".
     */
    public static String formatDateTime(final long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        // MONTH is zero-based, hence +1. The hour is the 24-hour field, 0–23.
        final int[] fields = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)};
        final String[] texts = new String[fields.length];
        for (int i = 0; i < fields.length; ++i) {
            if (fields[i] < 10) {
                texts[i] = "0" + fields[i];
            } else {
                texts[i] = String.valueOf(fields[i]);
            }
        }
        return texts[0] + "年" + texts[1] + "月" + texts[2] + "日" + texts[3] + "时" + texts[4] + "分" + texts[5] + "秒";
    }

    static {
        random = new Random();
    }
}
