/*
 * Paints a character face that blinks. A base face image is drawn switching between open and
 * closed, and a per-face overlay is drawn at fixed offsets. Role ids are masked to their low byte
 * and mapped by toFaceId, several to one shared face. In blink state 0 the open face shows until a
 * random delay of 1 to 10 seconds has passed. State 1 then shows the closed face for three paints
 * and restarts the timer. setGray and the two-argument constructor swap in the gray_ image set.
 */
package app.ui.widget;

import game.ui.UiTextUtil;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.frame.Widget;

public class FaceWidget extends Widget {
    /**
     * Milliseconds the open face stays up before the next blink, taken from randomBlinkDelay.
     */
    public long blinkDelay;

    /**
     * Time the current open period began.
     */
    public long lastBlinkTime;

    /**
     * Paints already spent on the closed face in this blink.
     */
    public byte blinkFrame;

    public GameImage faceOpen;

    public GameImage faceClosed;

    /**
     * 0 shows the open face; 1 shows the closed face.
     */
    public byte blinkState = 0;

    public boolean gray = false;

    /**
     * Mapped face id, used in the overlay file name and to pick the overlay offsets.
     */
    public int faceId;

    public GameImage overlay;

    public FaceWidget(int roleId) {
        // Masking keeps the low 8 bits; for example, 266 becomes 10, which maps to face 5.
        this.faceId = toFaceId(roleId & 255);
        this.faceOpen = loadImage("face0.png", 17);
        this.faceClosed = loadImage("face1.png", 17);
        this.overlay = loadImage(new StringBuilder().append(this.faceId).append(".png").toString(), 17);
        this.blinkDelay = (long) randomBlinkDelay();
        this.lastBlinkTime = System.currentTimeMillis();
        // Bounds come from the base face only, so the overlay's negative offsets draw outside
        // them.
        super.setBounds(this.posX, this.posY, this.faceOpen.width, this.faceOpen.height, this.anchor);
    }

    // Several role ids share one face image
    public final int toFaceId(int roleId) {
        // Ids not listed pass through unchanged; for example, 25 stays 25.
        switch (roleId) {
            case 9:
            case 10:
                return 5;
            case 11:
            case 12:
                return 1;
            case 13:
            case 14:
                return 2;
            case 15:
            case 16:
                return 3;
            case 17:
            case 18:
                return 4;
            case 19:
            case 20:
                return 6;
            case 21:
            case 22:
                return 7;
            case 23:
            case 24:
                return 8;
            case 32:
            case 33:
                return 31;
            case 35:
            case 36:
                return 34;
            default:
                return roleId;
        }
    }

    public void setGray(boolean gray) {
        if (this.gray != gray) {
            this.gray = gray;
        }
        // All three images are reloaded on every call, even when gray did not change.
        if (this.gray) {
            this.faceOpen = loadImage("gray_face0.png", 17);
            this.faceClosed = loadImage("gray_face1.png", 17);
            this.overlay = loadImage("gray_" + this.faceId + ".png", 17);
            return;
        }
        this.faceOpen = loadImage("face0.png", 17);
        this.faceClosed = loadImage("face1.png", 17);
        this.overlay = loadImage(new StringBuilder().append(this.faceId).append(".png").toString(), 17);
    }

    public final int randomBlinkDelay() {
        // Used as a delay in milliseconds.
        return UiTextUtil.randomInRange(1000, 10000);
    }

    @Override
    public void paint(BitmapGraphics bitmapGraphics) {
        switch (this.blinkState) {
            case 0:
                bitmapGraphics.drawImageAnchored(this.faceOpen, getMiddleX(), getBottom() - 6, 33);
                // The test is strict, so the switch to closed happens on the first paint after the
                // delay is exceeded.
                if (System.currentTimeMillis() - this.lastBlinkTime > this.blinkDelay) {
                    this.blinkState = 1;
                    break;
                }
                break;
            case 1:
                bitmapGraphics.drawImageAnchored(this.faceClosed, getMiddleX(), getBottom() - 6, 33);
                // blinkFrame goes 0→1, then 1→2, and on the third closed paint it resets, so the
                // closed face shows for exactly three paints.
                if (this.blinkFrame >= 2) {
                    this.blinkFrame = 0;
                    this.lastBlinkTime = System.currentTimeMillis();
                    this.blinkDelay = (long) randomBlinkDelay();
                    this.blinkState = 0;
                    break;
                } else {
                    this.blinkFrame = (byte) (this.blinkFrame + 1);
                    break;
                }
        }
        if (this.overlay != null) {
            int left = getLeft();
            int xOffset;
            // Per-face overlay offsets; faces not listed get 0 on both axes.
            switch (this.faceId) {
                case 1:
                case 2:
                    xOffset = -16;
                    break;
                case 3:
                    xOffset = -15;
                    break;
                case 4:
                    xOffset = -20;
                    break;
                case 5:
                case 6:
                case 8:
                    xOffset = -17;
                    break;
                case 7:
                    xOffset = -14;
                    break;
                case 31:
                case 34:
                    xOffset = -29;
                    break;
                default:
                    xOffset = 0;
                    break;
            }
            int top = getTop();
            int yOffset = 0;
            switch (this.faceId) {
                case 1:
                    yOffset = -18;
                    break;
                case 2:
                    yOffset = -21;
                    break;
                case 3:
                    yOffset = -10;
                    break;
                case 4:
                    yOffset = -13;
                    break;
                case 5:
                    yOffset = -4;
                    break;
                case 6:
                    yOffset = -8;
                    break;
                case 7:
                    yOffset = -27;
                    break;
                case 8:
                    yOffset = -7;
                    break;
                case 31:
                case 34:
                    yOffset = -22;
                    break;
            }
            // The extra -6 matches the base face, which is drawn 6 px above the bottom; anchor 20
            // places the overlay's top-left corner.
            bitmapGraphics.drawImageAnchored(this.overlay, left + xOffset, top + yOffset - 6, 20);
        }
    }

    /**
     * Loads the gray image set directly and stores the flag; apart from that it matches the
     * one-argument constructor.
     */
    public FaceWidget(int roleId, boolean gray) {
        this.faceId = toFaceId(roleId & 255);
        this.gray = gray;
        this.faceOpen = loadImage("gray_face0.png", 17);
        this.faceClosed = loadImage("gray_face1.png", 17);
        this.overlay = loadImage("gray_" + this.faceId + ".png", 17);
        this.blinkDelay = (long) randomBlinkDelay();
        this.lastBlinkTime = System.currentTimeMillis();
        super.setBounds(this.posX, this.posY, this.faceOpen.width, this.faceOpen.height, this.anchor);
    }
}
