/*
 * Keeps a scrolling list of at most 100 rendered chat lines inside a fixed clip area. addMessage
 * appends lines at the bottom, insertMessage prepends them at the top, and loadChannel rebuilds
 * the whole list from a stored history through addMessage. Scrolling moves only the first line's
 * top; paint stacks every later line under its predecessor, so totalHeight must stay equal to the
 * sum of the line heights. Touch input runs press, drag, release: a press marks the line under the
 * finger, a drag past 16 px cancels that mark and scrolls, and a release without a drag forwards
 * the click to the marked line.
 */
package app.chat;

import HD.ui.chat.ChatConnect;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import game.ui.UiHelper;
import app.resources.ResourceHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class ChatPanel extends Widget {
    /**
     * RichTextLine objects in display order from top to bottom; index 0 is the line whose top
     * drives the layout.
     */
    public Vector bubbles;
    public int channel;
    public Font font;
    /**
     * Set once a drag passes 16 px; it blocks the click on release and is cleared only by
     * pointerReleased.
     */
    public boolean moved;
    public boolean pressed;
    public ChatConnect touchHandler;
    /**
     * Sum of all line heights; comparing it with height3 decides whether content overflows and can
     * scroll.
     */
    public int totalHeight;
    /**
     * Distance of the latest drag step. lastY holds the previous drag y and pressY the y of the
     * press.
     */
    public int delta;
    public int lastY;
    public int pressY;

    public ChatPanel(int x, int y, int width, int height, int anchor, ChatConnect touchHandler) {
        this.posX = x;
        this.posY = y;
        this.width3 = width;
        this.height3 = height;
        this.anchor = anchor;
        this.bubbles = new Vector();
        this.touchHandler = touchHandler;
    }

    /**
     * Builds the line text as text1 plus a full-width colon when text1 is non-empty, then the
     * channel prefix, then text2. The channel also picks the icon and the line colour.
     */
    public void addMessage(int channels, String text1, String text2, TextTable info3, TextTable info4) {
        GameImage image = null;
        // keep at most 100 lines, dropping the oldest
        if (this.bubbles.size() >= 100) {
            RichTextLine top = (RichTextLine) this.bubbles.firstElement();
            this.totalHeight -= top.height3;
            this.bubbles.removeElement(top);
            // Every remaining line moves up by the removed height so the visible content does not
            // jump. For example, dropping a 20 px line moves a top of 50 to 30.
            for (int i = 0; i < this.bubbles.size(); i++) {
                RichTextLine bubble = (RichTextLine) this.bubbles.elementAt(i);
                bubble.setTop(bubble.getTop() - top.height3);
            }
        }
        StringBuffer buffer = new StringBuffer();
        if (!(text1 == null || text1.equals(""))) {
            buffer.append(text1 + "：");
        }
        buffer.append(channelPrefix(channels)).append(text2);
        // A channel without a case here gets no icon, and image stays null.
        switch (channels) {
            case 1:
                image = loadImage("word_zhonghe.png", 30);
                break;
            case 2:
                image = loadImage("word_miyu.png", 30);
                break;
            case 4:
                image = loadImage("word_zudui.png", 30);
                break;
            case 8:
                image = loadImage("word_gonghui.png", 30);
                break;
            case 16:
                image = loadImage("word_quyu.png", 30);
                break;
            case 32:
                image = loadImage("word_shijie.png", 30);
                break;
            case 64:
                image = loadImage("word_xitong.png", 30);
                break;
            case 128:
                image = loadImage("word_zhonghe.png", 30);
                break;
            case 256:
                image = loadImage("word_haojiao.png", 30);
                break;
            case 1024:
                image = loadImage("word_xitong.png", 30);
                break;
        }
        RichTextLine line = new RichTextLine(image, this.font, buffer.toString(), this.width3, info3, info4, this.touchHandler);
        // Each colour equals the hex code that channelPrefix gives the same channel; for example,
        // 8421481 is 0x808069 for channel 1. Channels 32, 256, 1024 and any others fall back to
        // 0xFFFFFF.
        switch (channels) {
            case 1:
                line.color = 8421481;
                break;
            case 2:
                line.color = 14315734;
                break;
            case 4:
                line.color = 6970061;
                break;
            case 8:
                line.color = 64154;
                break;
            case 16:
                line.color = 15569185;
                break;
            case 64:
                line.color = 8388352;
                break;
            case 128:
                line.color = 8424071;
                break;
            default:
                line.color = 16777215;
                break;
        }
        // Only the first line gets explicit bounds. Later lines are stacked by paint, so at most
        // the first line's top is adjusted below.
        if (this.bubbles.isEmpty()) {
            line.setBounds(getLeft(), getTop(), this.width3, line.height3, 20);
        } else if (this.totalHeight > this.height3) {
            if (((RichTextLine) this.bubbles.lastElement()).getBottom() <= getBottom() && ((RichTextLine) this.bubbles.lastElement()).getBottom() + line.height3 > getBottom()) {
                ((RichTextLine) this.bubbles.firstElement()).setTop((getBottom() - this.totalHeight) - line.height3);
            }
        } else if (this.totalHeight <= this.height3 && this.totalHeight + line.height3 > this.height3) {
            ((RichTextLine) this.bubbles.firstElement()).setTop((getBottom() - this.totalHeight) - line.height3);
        }
        this.bubbles.addElement(line);
        this.totalHeight += line.height3;
    }

    /**
     * When the list is full, the bottom line is dropped rather than the first, because new lines
     * enter at index 0.
     */
    public void insertMessage(int channels, String text1, String text2, TextTable info3, TextTable info4) {
        if (this.bubbles.size() >= 100) {
            this.totalHeight -= ((RichTextLine) this.bubbles.lastElement()).height3;
            this.bubbles.removeElement(this.bubbles.lastElement());
        }
        StringBuffer buffer = new StringBuffer();
        StringBuffer label = new StringBuffer();
        label.append('¤');
        label.append("FFFFFF");
        label.append("『");
        label.append(channelPrefix(channels));
        String header;
        // Channel 128 uses only its prefix as the header and 1024 a fixed header. Every other
        // channel gets its name between 『 』 framed by ¤FFFFFF codes; a channel without a case gets
        // empty brackets.
        if (channels == 128) {
            header = channelPrefix(channels);
        } else if (channels == 1024) {
            header = "¤ffff00【公告】";
        } else {
            switch (channels) {
                case 1:
                    label.append("普通");
                    break;
                case 2:
                    label.append("密语");
                    break;
                case 4:
                    label.append("队伍");
                    break;
                case 8:
                    label.append("公会");
                    break;
                case 16:
                    label.append("区域");
                    break;
                case 32:
                    label.append("世界");
                    break;
                case 64:
                    label.append("系统");
                    break;
                case 256:
                    label.append("号角");
                    break;
            }
            header = label.append('¤').append("FFFFFF").append("』").toString();
        }
        buffer.append(header);
        // Both null and empty text1 skip the speaker part.
        if (text1 != null && !text1.equals("")) {
            buffer.append(text1 + "：");
        }
        buffer.append(channelPrefix(channels)).append(text2);
        RichTextLine line = new RichTextLine(this.font, buffer.toString(), this.width3, info3, info4, this.touchHandler);
        // The new line is placed just above the current first line, or above the panel top when
        // the list is empty. ChatWindow.paint then slides the first line down into view.
        if (this.bubbles.isEmpty()) {
            line.setBounds(getLeft(), getTop() - line.height3, this.width3, line.height3, 20);
        } else {
            line.setTop(((RichTextLine) this.bubbles.firstElement()).getTop() - line.height3);
        }
        this.bubbles.insertElementAt(line, 0);
        this.totalHeight += line.height3;
    }

    public void clean() {
        this.totalHeight = 0;
        this.bubbles.removeAllElements();
        // System.gc is only a request to the runtime to collect the dropped lines.
        System.gc();
    }

    public void loadChannel(int channelId) {
        this.channel = channelId == 0 ? 1 : channelId;
        // the record list is chosen by the requested id, so 0 reads the default list
        Vector nodes;
        switch (channelId) {
            case 1:
                nodes = ResourceHelper.allChatHistory;
                break;
            case 2:
                nodes = ResourceHelper.whisperHistory;
                break;
            case 4:
                nodes = ResourceHelper.teamHistory;
                break;
            case 8:
                nodes = ResourceHelper.guildHistory;
                break;
            case 16:
                nodes = ResourceHelper.areaHistory;
                break;
            case 32:
                nodes = ResourceHelper.worldHistory;
                break;
            case 64:
                nodes = ResourceHelper.systemHistory;
                break;
            default:
                nodes = ResourceHelper.mixedHistory;
                break;
        }
        int size = nodes.size();
        this.bubbles.removeAllElements();
        this.totalHeight = 0;
        // Messages with no raw text are added with an empty speaker and no parsed table. The
        // others pass δ as text1 together with the table from build().
        for (int i = 0; i < size; i++) {
            ChatMessage msg = (ChatMessage) nodes.elementAt(i);
            if (msg.text == null || msg.text.length() == 0) {
                addMessage(msg.channel, "", msg.tween, null, msg.attach);
            } else {
                addMessage(msg.channel, "δ", msg.tween, msg.build(), msg.attach);
            }
        }
        // After a rebuild, overflowing content is bottom-aligned so that the last line ends
        // exactly at the panel bottom.
        if (this.totalHeight > this.height3) {
            ((RichTextLine) this.bubbles.firstElement()).setTop(getBottom() - this.totalHeight);
        }
    }

    /**
     * Lays out and draws in one pass. Each line is left-aligned, lines after the first are stacked
     * under the previous bottom, and only lines that overlap the panel vertically are painted. The
     * clip is 2 px wider than the panel.
     */
    @Override
    public void paint(BitmapGraphics g) {
        g.setClip(getLeft(), getTop(), this.width3 + 2, this.height3);
        g.setFont(this.font);
        int next = 0;
        int len = this.bubbles.size();
        while (true) {
            int i = next;
            if (i < len) {
                RichTextLine bubble = (RichTextLine) this.bubbles.elementAt(i);
                bubble.anchor = 20;
                bubble.setLeft(getLeft());
                if (i > 0) {
                    bubble.setTop(((RichTextLine) this.bubbles.elementAt(i - 1)).getBottom());
                }
                if (bubble.getBottom() > getTop() && bubble.getTop() < getBottom()) {
                    bubble.paint(g);
                }
                next = i + 1;
            } else {
                UiHelper.fillScreen(g);
                return;
            }
        }
    }

    /**
     * Scrolls by moving the first line's top by the drag step, clamped so the content neither ends
     * above the panel bottom nor starts below the panel top.
     */
    @Override
    public void pointerDragged(int x, int y) {
        // Crossing 16 px from the press clears every line's wrapped mark, which cancels the
        // pending click.
        if (!this.moved && Math.abs(this.pressY - y) > 16) {
            this.moved = true;
            int len = this.bubbles.size();
            for (int i = 0; i < len; i++) {
                ((RichTextLine) this.bubbles.elementAt(i)).wrapped = false;
            }
        }
        if (this.pressed && !this.bubbles.isEmpty() && this.totalHeight > this.height3) {
            this.delta = y - this.lastY;
            this.lastY = y;
            RichTextLine top = (RichTextLine) this.bubbles.firstElement();
            // Bottom clamp: setting the top to bottom - totalHeight - delta makes the later
            // addition land on bottom - totalHeight. For example, bottom 100, totalHeight 150 and
            // delta -10 give -40 and then -50.
            if (((RichTextLine) this.bubbles.lastElement()).getBottom() + this.delta < getBottom()) {
                top.setTop((getBottom() - this.totalHeight) - this.delta);
            }
            // Top clamp: a step that would push the first line below the panel top pins it to the
            // top and stops.
            if (top.getTop() + this.delta > getTop()) {
                top.setTop(getTop());
                return;
            }
            ((RichTextLine) this.bubbles.firstElement()).setTop(((RichTextLine) this.bubbles.firstElement()).getTop() + this.delta);
        }
    }

    /**
     * Records the press y even when the press is outside the panel. A press inside the panel marks
     * only the first line containing the point.
     */
    @Override
    public void pointerPressed(int x, int y) {
        this.pressY = y;
        this.lastY = this.pressY;
        if (contains(x, y)) {
            this.pressed = true;
            int len = this.bubbles.size();
            int i = 0;
            while (i < len) {
                RichTextLine bubble = (RichTextLine) this.bubbles.elementAt(i);
                if (bubble.contains(x, y)) {
                    bubble.wrapped = true;
                    return;
                }
                i++;
            }
        }
    }

    /**
     * A press released without a drag passes the point to the marked line: first to its
     * memberRegions, then to its masterRegions. Each list stops at the first region that handles
     * the point, and both lists are tried.
     */
    @Override
    public void pointerReleased(int x, int y) {
        if (this.pressed && !this.moved) {
            int len = this.bubbles.size();
            for (int i = 0; i < len; i++) {
                RichTextLine bubble = (RichTextLine) this.bubbles.elementAt(i);
                if (bubble.wrapped) {
                    bubble.wrapped = false;
                    if (bubble.memberRegions != null) {
                        int j = 0;
                        while (true) {
                            if (j >= bubble.memberRegions.length) {
                                break;
                            } else if (bubble.memberRegions[j].handleClick(x, y)) {
                                break;
                            } else {
                                j++;
                            }
                        }
                    }
                    if (bubble.masterRegions != null) {
                        int k = 0;
                        while (true) {
                            if (k >= bubble.masterRegions.length) {
                                break;
                            } else if (bubble.masterRegions[k].handleClick(x, y)) {
                                break;
                            } else {
                                k++;
                            }
                        }
                    }
                    // only the first pressed line handles the release
                    break;
                }
            }
        }
        // Both flags are reset on every release, including releases of presses that started
        // outside the panel.
        this.moved = false;
        this.pressed = false;
    }

    @Override
    public void onLoaded() {
        clean();
    }

    /**
     * Returns '¤' plus a six-hex-digit code for the channel. Both add paths put this code just
     * before text2; channel 32 and any unknown channel get ffffff.
     */
    public final String channelPrefix(int channel) {
        switch (channel) {
            case 1:
                return "¤808069";
            case 2:
                return "¤DA70D6";
            case 4:
                return "¤6a5acd";
            case 8:
                return "¤00FA9A";
            case 16:
                return "¤ed9121";
            case 64:
                return "¤7FFF00";
            case 128:
                return "¤808A87";
            case 256:
                return "¤ffcc33";
            case 1024:
                return "¤ffff00";
            default:
                return "¤ffffff";
        }
    }
}
