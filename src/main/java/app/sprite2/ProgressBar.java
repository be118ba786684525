/*
 * Thin scroll indicator, 3 pixels wide and height3 tall, whose thumb length and offset show a
 * visible range within a longer content length. It paints only after start has been called on an
 * active bar, and it hides itself once durationSeconds have passed at a paint call.
 */
package app.sprite2;

import app.graphics.BitmapGraphics;
import ui.frame.Widget;

public class ProgressBar extends Widget {

    public int offset;
    public int fillWidth;
    public long startTime;
    public boolean active;
    public byte durationSeconds;

    public ProgressBar(int height) {
        this(0, 0, height, 20);
    }

    public ProgressBar(int x, int y, int height, int anchor) {
        durationSeconds = 1;
        posX = x;
        posY = y;
        width3 = 3;
        height3 = height;
        this.anchor = anchor;
    }

    public void updateFill(int visible, int total) {
        if (total == 0) {
            return;
        }
        if (total <= visible) {
            active = false;
        } else {
            active = true;
            // Thumb length is visible/total of the bar height, never below 1; visible 50, total
            // 200 and height 100 give 25.
            fillWidth = visible * height3 * 100 / total / 100;
            if (fillWidth < 1) {
                fillWidth = 1;
            }
        }
    }

    /**
     * Handles three cases. Content shifted past the start (sliderY greater than sliderX) pins the
     * thumb at the top. Content ending before the range end pins it at the bottom. Otherwise
     * offset is offsetVal scaled to the bar height and clamped so the thumb stays inside.
     */
    public void layout(int sliderX, int sliderY, int sliderLen,
            int rangeSize, int offsetVal) {
        if (sliderLen <= rangeSize) {
            active = false;
        } else {
            active = true;
        }
        if (sliderY > sliderX) {
            updateFill(rangeSize, sliderY - sliderX + sliderLen);
            offset = 0;
        } else if (sliderY + sliderLen < sliderX + rangeSize) {
            updateFill(rangeSize,
                    sliderX + rangeSize - (sliderY + sliderLen) + sliderLen);
            offset = height3 - fillWidth;
        } else {
            updateFill(rangeSize, sliderLen);
            if (sliderLen != 0) {
                // Example: offsetVal 50, height3 100 and sliderLen 200 give an offset of 25.
                offset = offsetVal * height3 * 100 / sliderLen / 100;
                if (offset < 0) {
                    offset = 0;
                } else if (offset > height3 - fillWidth) {
                    offset = height3 - fillWidth;
                }
            }
        }
    }

    @Override
    public void paint(BitmapGraphics g) {
        // startTime 0 means hidden; the elapsed check below resets it to 0, so hiding only happens
        // during a paint call.
        if (startTime == 0) {
            return;
        }
        if (!active) {
            return;
        }
        g.setColor(0x000000);
        g.fillRect(getLeft(), getTop(), width3, height3);
        g.setColor(0xffffff);
        g.fillRect(getLeft(), getTop() + offset, width3, fillWidth);
        if (startTime != 0) {
            long ms = System.currentTimeMillis() - startTime;
            if (ms > durationSeconds * 1000) {
                startTime = 0;
            }
        }
    }

    /**
     * Does nothing unless an earlier updateFill or layout call marked the bar active.
     */
    public void start() {
        if (!active) {
            return;
        }
        startTime = System.currentTimeMillis();
    }
}
