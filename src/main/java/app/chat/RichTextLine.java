/*
 * Lays out chat text as wrapped character rows and paints them with inline colors, an optional
 * leading icon and per-character name items. layout() first rewrites the raw string: color escapes
 * become an α marker plus a color index, and name placeholders become a prefix marker, an index
 * digit and the roster name. It then breaks the result into rows by pixel width and builds one
 * ActionItem per name character. paint() walks the rows, switching color at each α and handing
 * name characters to those items through paintRow(), whose per-name cursor persists between calls.
 */
package app.chat;

import HD.ui.chat.ChatConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import ui.frame.Widget;

/**
 * Description : 可显示彩色文字与可点击名字的聊天文本组件
 */

public class RichTextLine extends Widget
{
    /**
     * Holds one char array per laid-out row. Marker characters and their index characters stay
     * embedded and are read again by paint().
     */
    public char[][] lines;

    public Font font;

    /**
     * This is the starting draw color for each paint(), replaced whenever an α marker with a valid
     * index is met.
     */
    public int color;

    public int lineHeight;

    public boolean wrapped;

    /**
     * Names substituted for δ placeholders; they gain an ε prefix and map to masterRegions.
     */
    public TextTable masterRoster;

    /**
     * Names substituted for ζ placeholders; they gain an η prefix and map to memberRegions.
     */
    public TextTable memberRoster;

    public ChatConnect connect;

    /**
     * Holds one entry per masterRoster name with a ChatTabItem for each character of that name;
     * entry i matches roster index i.
     */
    public ClickRegions[] masterRegions;

    /**
     * Built from memberRoster, in the same layout as masterRegions.
     */
    public ClickRegions[] memberRegions;

    /**
     * Color values parsed from the hex escapes, indexed by the raw char value that follows each α
     * marker.
     */
    public int[] colorIndices;

    /**
     * When set, the first row starts icon.width + 10 pixels in, in both layout() and paint().
     */
    public GameImage icon;

    /**
     * Blink state for text after the first full-width colon when the master roster's first name is
     * "Master". blinkTick counts painted characters, and blinkColorIndex walks blinkColors and
     * bounces at each end as blinkReverse flips.
     */
    public byte blinkTick;
    public int blinkColorIndex;
    public boolean blinkReverse;
    public int blinkColors[] =
    { 0xff0000, 0xff8000, 0xffff00, 0x00ff00, 0x00ffff, 0x0000ff, 0x8000ff };

    public RichTextLine(Font font)
    {
        this.font = font;
        // Row pitch is font.height plus 6 pixels. Layout and bounds both multiply it by the row count.
        lineHeight = this.font.height + 6;
    }

    /**
     * Lays out immediately, so the rosters and connect are assigned first because layout() reads
     * them. Height is the row count times lineHeight.
     */
    public RichTextLine(Font font, String text, int width,
        TextTable masterRoster, TextTable memberRoster, ChatConnect connect)
    {
        this(font);
        this.connect = connect;
        this.masterRoster = masterRoster;
        this.memberRoster = memberRoster;
        layout(text, posX, posY, width);
        setBounds(posX, posY, width, lines.length * lineHeight, 20);
    }

    /**
     * The icon is assigned before layout() because layout reads icon.width to reserve space on the
     * first row.
     */
    public RichTextLine(GameImage icon, Font font, String text, int width,
        TextTable masterRoster, TextTable memberRoster, ChatConnect connect)
    {
        this(font);
        this.connect = connect;
        this.icon = icon;
        this.masterRoster = masterRoster;
        this.memberRoster = memberRoster;
        layout(text, posX, posY, width);
        setBounds(posX, posY, width, lines.length * lineHeight, 20);
    }

    /**
     * Rewrites the text, splits it into rows no wider than width, builds the name items and stores
     * position and size. Example with width 20 and 8-pixel characters: "abc" puts a and b on row 0
     * (16 px) and c on row 1 (8 + 16 = 24 > 20).
     */
    public void layout(String text, int x, int y, int width)
    {
        int i = 0;
        int currWidth = 0;
        String currLine = "";
        Vector lineList = new Vector();
        Vector widthList = new Vector();
        int lineWidth = 0;
        Vector colorValues = new Vector();
        // 字符 164 后跟 6 位十六进制颜色，替换为 α 加颜色序号
        while (text.indexOf(164) != -1)
        {
            int colorPos = text.indexOf(164);
            // If fewer than six characters follow, or any of them is not a hex digit, only the
            // char 164 is dropped. Each pass therefore removes one occurrence, so the loop ends.
            if (colorPos + 1 + 6 > text.length()
                || !isHexColor(text.substring(colorPos + 1, colorPos + 1 + 6)))
            {
                text = text.substring(0, colorPos)
                    + text.substring(colorPos + 1, text.length());
                continue;
            }
            // Example: char 164 followed by "ff0000" between "a" and "b" becomes "a" + α + (char)
            // 0 + "b", with colorValues ["ff0000"]. The index is a raw char, not a digit.
            colorValues.addElement(text
                .substring(colorPos + 1, colorPos + 1 + 6));
            text = text.substring(0, colorPos)
                + "\u03b1" + (char) i + text.substring(
                colorPos + 6 + 1, text.length());
            ++i;
        }
        // Names are inserted after the color pass, so a char 164 inside a name is not treated as a
        // color escape.
        if (masterRoster != null)
        {
            text = insertCitizenNames(text, masterRoster,
                '\u03b4', '\u03b5');
        }
        if (memberRoster != null)
        {
            text = insertCitizenNames(text, memberRoster,
                '\u03b6', '\u03b7');
        }
        colorIndices = new int[colorValues.size()];
        for (i = 0; i < colorIndices.length; ++i)
        {
            // Parses each six-digit string in base 16, e.g. "ff0000" gives 0xff0000.
            colorIndices[i] = Integer
                .parseInt((String) colorValues.elementAt(i), 16);
        }
        int length = text.length();
        // Only the first row starts with the icon's space reserved; later rows restart from 0.
        lineWidth = (icon != null) ? icon.width + 10 : 0;
        for (i = 0; i < length; ++i)
        {
            // '$' forces a row break and is not kept in the row.
            if (text.charAt(i) == '$')
            {
                TextUtil.addStringAndInt(lineList, currLine,
                    lineWidth, widthList);
                lineWidth = 0;
                currLine = "";
            }
            else if (text.charAt(i) == '\u03b1' && i + 1 < length)
            {
                // A marker and the index character after it are copied without adding width, so
                // they take no space when wrapping. If the pair ends the text, the row is flushed.
                currLine = TextUtil.appendCharAt(text, i, TextUtil.newBuilderFrom(currLine));
                currLine = TextUtil.appendCharAt(text, ++i, TextUtil.newBuilderFrom(currLine));
                if (i == length - 1)
                {
                    TextUtil.addStringAndInt(lineList, currLine,
                        lineWidth, widthList);
                    break;
                }
            }
            else if (text.charAt(i) == '\u03b7' && i + 1 < length)
            {
                currLine = TextUtil.appendCharAt(text, i, TextUtil.newBuilderFrom(currLine));
                currLine = TextUtil.appendCharAt(text, ++i, TextUtil.newBuilderFrom(currLine));
                if (i == length - 1)
                {
                    TextUtil.addStringAndInt(lineList, currLine,
                        lineWidth, widthList);
                    break;
                }
            }
            else if (text.charAt(i) == '\u03b5' && i + 1 < length)
            {
                currLine = TextUtil.appendCharAt(text, i, TextUtil.newBuilderFrom(currLine));
                currLine = TextUtil.appendCharAt(text, ++i, TextUtil.newBuilderFrom(currLine));
                if (i == length - 1)
                {
                    TextUtil.addStringAndInt(lineList, currLine,
                        lineWidth, widthList);
                    break;
                }
            }
            else
            {
                // A marker that is the last character of the text falls through to here and is
                // measured like ordinary text.
                currWidth = font.charWidth(text.charAt(i));
                if (lineWidth + currWidth <= width)
                {
                    currLine = TextUtil.appendCharAt(text, i, TextUtil.newBuilderFrom(currLine));
                    if (i == length - 1)
                    {
                        TextUtil.addStringAndInt(lineList, currLine,
                            lineWidth + currWidth, widthList);
                    }
                    lineWidth += currWidth;
                }
                else
                {
                    // On overflow the finished row is stored with its measured width, and the
                    // current character starts the next row.
                    lineList.addElement(currLine);
                    widthList.addElement(String.valueOf(lineWidth));
                    lineWidth = 0;
                    lineWidth += currWidth;
                    currLine = TextUtil.appendCharAt(text, i,
                        TextUtil.newBuilderFrom(""));
                    if (i == length - 1)
                    {
                        TextUtil.addStringAndInt(lineList, currLine,
                            lineWidth, widthList);
                    }
                }
            }
        }
        // Rows become char arrays so paint() can overwrite a broken marker in place.
        lines = new char[lineList.size()][];
        for (i = 0; i < lines.length; ++i)
        {
            lines[i] = ((String) lineList.elementAt(i)).toCharArray();
        }
        if (masterRoster != null && masterRoster.count() > 0)
        {
            masterRegions = new ClickRegions[masterRoster.count()];
            for (i = 0; i < masterRegions.length; ++i)
            {
                masterRegions[i] = new ClickRegions();
                ClickRegions entry = masterRegions[i];
                char[] chars = masterRoster.getText(i).toCharArray();
                int key = masterRoster.getValue(i);
                int color = masterRoster.getColor(i);
                Font f = font;
                int rh = lineHeight;
                ChatConnect cc = connect;
                String name = masterRoster.getText(i);
                for (int j = 0; j < chars.length; ++j)
                {
                    // Each character gets its own item, sized to that character's width and the
                    // row pitch and carrying the full name, so each piece of a wrapped name has an
                    // item to paint.
                    entry.regions.addElement(new ChatTabItem(chars[j],
                        2, key, color, f.charWidth(chars[j]), rh,
                        20, cc, name));
                }
            }
        }
        if (memberRoster != null && memberRoster.count() > 0)
        {
            memberRegions = new ClickRegions[memberRoster.count()];
            // Member items receive the first master name, or an empty string when there is no
            // master roster.
            String masterLeader = "";
            if (masterRoster != null && masterRoster.count() > 0)
            {
                masterLeader = masterRoster.getText(0);
            }
            for (i = 0; i < memberRegions.length; ++i)
            {
                memberRegions[i] = new ClickRegions();
                ClickRegions entry = memberRegions[i];
                char[] chars = memberRoster.getText(i).toCharArray();
                int key = memberRoster.getValue(i);
                int color = memberRoster.getColor(i);
                // isLink is true only when tags has an entry at i that parses to a non-zero
                // integer; a non-numeric tag throws NumberFormatException.
                boolean isLink = memberRoster.tags.isEmpty() ? false
                    : ((i < memberRoster.tags.size()) ? (Integer
                        .parseInt((String) memberRoster.tags.elementAt(i)) != 0)
                        : false);
                Font f = font;
                int rh = lineHeight;
                ChatConnect cc = connect;
                for (int k = 0; k < chars.length; ++k)
                {
                    entry.regions
                        .addElement(new ChatLinkItem(chars[k],
                            1, key, color, isLink, f
                                .charWidth(chars[k]), rh, 20, cc,
                            masterLeader));
                }
            }
        }
        // Position and size are stored directly, and the constructors then repeat them through
        // setBounds.
        int height = lines.length * lineHeight;
        posX = x;
        posY = y;
        width3 = width;
        height3 = height;
        anchor = 20;
    }

    /**
     * Returns true when every character is a hex digit. An empty string also passes, but layout
     * only passes six-character slices.
     */
    private static boolean isHexColor(String value)
    {
        for (int k = 0; k < value.length(); ++k)
        {
            if (Character.digit(value.charAt(k), 16) < 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces marker occurrences left to right with prefix, decimal index and roster name, using
     * entries in order, and stops after count() replacements, leaving any extra markers. Example:
     * "δ: hi" with roster ["Ann"] and prefix ε gives "ε0Ann: hi".
     */
    public final String insertCitizenNames(String text, TextTable roster, char marker,
        char prefix)
    {
        byte index = 0;
        // The count() > 0 check keeps getText(0) from being called on an empty roster.
        while (roster.count() > 0 && text.indexOf(marker) != -1)
        {
            int dsPos = text.indexOf(marker);
            text = text.substring(0, dsPos) + prefix + index
                + roster.getText(index) + text.substring(dsPos + 1, text.length());
            ++index;
            if (index >= roster.count())
            {
                break;
            }
        }
        return text;
    }

    @Override
    public void paint(BitmapGraphics g)
    {
        int color = this.color;
        // bias becomes 1 once the first full-width colon has been drawn; only text after it can
        // blink.
        int bias = 0;
        // lineBias holds the char code of the last name marker seen, 951 for η and 949 for ε; the
        // initial 48 matches neither.
        int lineBias = 48;
        // countX is the roster index of the name being drawn, or -1 for plain text. It is declared
        // outside the row loop, so a name wrapped onto the next row carries on.
        byte countX = -1;
        boolean hasLeader = false;
        if (masterRoster != null && masterRoster.getText(0).equals("Master"))
        {
            hasLeader = true;
        }
        for (int i = 0; i < lines.length; ++i)
        {
            int countX2 = 0;
            if (i == 0)
            {
                countX2 = (icon != null) ? icon.width + 10 : 0;
            }
            for (int j = 0; j < lines[i].length; ++j)
            {
                // α 后跟颜色序号，η / ε 后跟名字序号
                if (lines[i][j] == '\u03b1')
                {
                    if (j + 1 < lines[i].length)
                    {
                        // The index is the raw char value written by layout(); an index outside
                        // colorIndices is ignored and the current color stays.
                        int colorIndex = lines[i][++j];
                        if (colorIndices != null
                            && colorIndex < colorIndices.length)
                        {
                            color = colorIndices[colorIndex];
                        }
                    }
                }
                else if (lines[i][j] == '\u03b7')
                {
                    try
                    {
                        // One character is read as a decimal digit. If it is not one, j has
                        // already advanced, so j - 1 is the marker; it becomes a space so later
                        // paints draw it as text, and countX is set to -1.
                        countX = (byte) Integer.parseInt(String
                            .valueOf(lines[i][++j]));
                    }
                    catch (Exception e)
                    {
                        lines[i][j - 1] = ' ';
                        countX = -1;
                    }
                    lineBias = 951;
                }
                else if (lines[i][j] == '\u03b5')
                {
                    try
                    {
                        countX = (byte) Integer.parseInt(String
                            .valueOf(lines[i][++j]));
                    }
                    catch (Exception e)
                    {
                        lines[i][j - 1] = ' ';
                        countX = -1;
                    }
                    lineBias = 949;
                }
                else
                {
                    // Name characters are painted by their items rather than drawChar, but countX2
                    // still advances by the row character's width, so x positions match layout().
                    if (countX >= 0)
                    {
                        if (lineBias == 951)
                        {
                            countX = paintRow(g, memberRegions, countX2, i, countX);
                        }
                        else if (lineBias == 949)
                        {
                            countX = paintRow(g, masterRegions, countX2, i, countX);
                        }
                    }
                    else
                    {
                        if (hasLeader && bias != 0)
                        {
                            // blinkTick counts characters drawn after the colon. Every 21st one
                            // steps blinkColorIndex through 0..6, and at either end that step only
                            // flips direction.
                            if (blinkTick >= 20)
                            {
                                blinkTick = 0;
                                if (!blinkReverse)
                                {
                                    if (blinkColorIndex < blinkColors.length - 1)
                                    {
                                        ++blinkColorIndex;
                                    }
                                    else
                                    {
                                        blinkReverse = true;
                                    }
                                }
                                else
                                {
                                    if (blinkColorIndex > 0)
                                    {
                                        --blinkColorIndex;
                                    }
                                    else
                                    {
                                        blinkReverse = false;
                                    }
                                }
                            }
                            else
                            {
                                ++blinkTick;
                            }
                            g.setColor(blinkColors[blinkColorIndex]);
                        }
                        else
                        {
                            g.setColor(color);
                        }
                        // The colon is colored before bias changes, so it keeps the normal color
                        // and blinking starts with the next character.
                        if (bias == 0 && lines[i][j] == '：')
                        {
                            bias = 1;
                        }
                        g.drawChar(lines[i][j], getLeft() + countX2, getTop()
                            + lineHeight * i, 20);
                    }
                    countX2 += font.charWidth(lines[i][j]);
                }
            }
        }
        if (icon != null)
        {
            // The icon is drawn after the text, in the space reserved on the first row, offset
            // down by half of font.height.
            g.drawImageAnchored(icon, getLeft(), getTop() + (font.height >> 1),
                6);
        }
    }

    /**
     * Paints the next character item of name rowIndex at the given x and row, using row.type as a
     * cursor kept between calls. It returns rowIndex while characters remain, and -1 with the
     * cursor reset after the last one or on a bad index. Example: a three-character name returns
     * the index twice, then -1.
     */
    public final byte paintRow(BitmapGraphics g, ClickRegions[] rows, int xOffset,
        int yIndex, byte rowIndex)
    {
        if (rows == null || rowIndex < 0 || rowIndex >= rows.length
            || rows[rowIndex] == null)
        {
            return -1;
        }
        ClickRegions row = rows[rowIndex];
        Vector regions = row.regions;
        if (regions != null && !regions.isEmpty())
        {
            ActionItem item = (ActionItem) regions.elementAt(row.type);
            item.posX = getLeft() + xOffset;
            item.posY = getTop() + lineHeight * yIndex;
            item.paint(g);
        }
        row.type++;
        if (row.type > row.regions.size() - 1)
        {
            row.type = 0;
            rowIndex = -1;
        }
        return rowIndex;
    }
}
