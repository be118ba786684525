/*
 * Plays a sequence of frames loaded from an archive, or shows one fixed image, at a position drawn
 * relative to a camera. The constructors differ in how frame entry names are built (prefix plus
 * running index, or prefix plus a listed id) and in which of delay, looping, tint and per-frame
 * offsets they set. A caller positions the object with the setters and calls run once per tick to
 * advance the frame, then calls paint to draw the current frame. Only animated instances fill
 * frames, so every frame-indexed path is guarded by the animated flag.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import lib.draw.filter.ColorFilter;
import app.ui2.ArchiveReader;
import app.util.TextUtil;
import battle.ShowConnect;
import game.GameCanvas;

public class Animation implements ShowConnect {
    public GameImage[] frames;
    public GameImage singleImage;
    /**
     * Index of the current frame in frames. Every frame-indexed draw and size method reads it, and
     * setFrame stores it unchecked, so it must stay below frameCount.
     */
    public byte frame;
    /**
     * Chooses the drawing path in paint; when non-zero it is also passed as the transform to
     * GameCanvas.flipper.
     */
    public byte turn;
    public int posX;
    public int posY;
    /**
     * Only stored and returned here; nothing in this class reads it for drawing.
     */
    public int sortY;
    public int anchor;
    public int frameWidth;
    public int frameHeight;
    public boolean animated;

    public int frameCount;
    /**
     * Number of extra run calls each frame is held for. Constructors that take no delay leave it
     * at 0, so run advances a frame on every call.
     */
    public int frameDelay;
    public int tick;
    public boolean loop;
    public boolean ended;
    /**
     * One row per frame: [i][0] is the horizontal shift and [i][1] the vertical one. It is read
     * only when withOffsets is true and needs at least frameCount rows.
     */
    public byte[][] offsets;
    public boolean withOffsets;

    /**
     * Static form: frames stays null and animated is false, so drawAnchored and drawAligned draw
     * nothing, while paint and the size getters use singleImage.
     */
    public Animation(ArchiveReader loader, String prefix) {
        this.anchor = 20;
        this.animated = false;
        GameImage img = loader.getEntry(prefix + ".png");
        this.singleImage = img;
        this.frameWidth = img.width;
        this.frameHeight = img.height;
    }

    /**
     * Only this constructor sets loop; every other animated constructor leaves it false, so run
     * wraps back to frame 0.
     */
    public Animation(ArchiveReader loader, String prefix, int count, int delay, boolean loop) {
        this.anchor = 20;
        this.animated = true;
        this.frameCount = count;
        this.frameDelay = delay;
        this.frames = new GameImage[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = TextUtil.loadImageFormatted(prefix, i, ".png", loader);
        }
        this.withOffsets = false;
        this.frameWidth = this.frames[0].width;
        this.frameHeight = this.frames[0].height;
        this.loop = loop;
    }

    /**
     * Each loaded frame is passed through ColorFilter.tint with the three given values. Loop is
     * left false.
     */
    public Animation(ArchiveReader loader, String prefix, int count, int delay, int a, int r, int g) {
        this.anchor = 20;
        this.animated = true;
        this.frameCount = count;
        this.frameDelay = delay;
        this.frames = new GameImage[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = ColorFilter.tint(TextUtil.loadImageFormatted(prefix, i, ".png", loader), 0, a, r, g);
        }
        this.withOffsets = false;
        this.frameWidth = this.frames[0].width;
        this.frameHeight = this.frames[0].height;
    }

    public Animation(ArchiveReader loader, String prefix, int count, int delay) {
        this.anchor = 20;
        this.animated = true;
        this.frameCount = count;
        this.frameDelay = delay;
        this.frames = new GameImage[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = TextUtil.loadImageFormatted(prefix, i, ".png", loader);
        }
        this.withOffsets = false;
        this.frameWidth = this.frames[0].width;
        this.frameHeight = this.frames[0].height;
    }

    /**
     * No delay is set, so frames change on every run call. Frame sizes come from frame 0, so count
     * must be at least 1.
     */
    public Animation(ArchiveReader loader, String prefix, int count) {
        this.anchor = 20;
        this.animated = true;
        this.frameCount = count;
        this.frames = new GameImage[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = TextUtil.loadImageFormatted(prefix, i, ".png", loader);
        }
        this.withOffsets = false;
        this.frameWidth = this.frames[0].width;
        this.frameHeight = this.frames[0].height;
    }

    public Animation(ArchiveReader loader, String prefix, int count, int delay, byte[][] offsets) {
        this.anchor = 20;
        this.animated = true;
        this.frameCount = count;
        this.frameDelay = delay;
        this.offsets = offsets;
        this.frames = new GameImage[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = TextUtil.loadImageFormatted(prefix, i, ".png", loader);
        }
        this.withOffsets = true;
        this.frameWidth = this.frames[0].width;
        this.frameHeight = this.frames[0].height;
    }

    /**
     * ids must hold at least count entries; each entry name is the prefix followed by the id and
     * ".png".
     */
    public Animation(ArchiveReader loader, String prefix, int count, byte[] ids) {
        this.anchor = 20;
        this.animated = true;
        this.frameCount = count;
        this.frames = new GameImage[count];
        for (int i = 0; i < count; i++) {
            this.frames[i] = loader.getEntry(TextUtil.newBuilderFrom(prefix).append(ids[i]).append(".png").toString());
        }
        this.withOffsets = false;
        this.frameWidth = this.frames[0].width;
        this.frameHeight = this.frames[0].height;
    }

    /**
     * The frame count comes from the length of ids, so every listed id is loaded.
     */
    public Animation(ArchiveReader loader, String prefix, byte[] ids, int delay) {
        this.anchor = 20;
        this.animated = true;
        this.frameCount = ids.length;
        this.frameDelay = delay;
        this.frames = new GameImage[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            this.frames[i] = loader.getEntry(TextUtil.newBuilderFrom(prefix).append(ids[i]).append(".png").toString());
        }
        this.withOffsets = false;
        this.frameWidth = this.frames[0].width;
        this.frameHeight = this.frames[0].height;
    }

    public Animation(ArchiveReader loader, String prefix, byte[] ids, int delay, byte[][] offsets) {
        this.anchor = 20;
        this.animated = true;
        this.frameCount = ids.length;
        this.frameDelay = delay;
        this.offsets = offsets;
        this.frames = new GameImage[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            this.frames[i] = loader.getEntry(TextUtil.newBuilderFrom(prefix).append(ids[i]).append(".png").toString());
        }
        this.withOffsets = true;
        this.frameWidth = this.frames[0].width;
        this.frameHeight = this.frames[0].height;
    }

    /**
     * Does nothing in this class. Every drawing method calls it first, so an override runs before
     * each draw.
     */
    public void refreshFrame() {
    }

    public void drawAnchored(BitmapGraphics g, int x, int y, int anchor) {
        this.refreshFrame();
        if (this.animated) {
            g.drawImageAnchored(this.frames[this.frame], x, y, anchor);
        }
    }

    /**
     * Anchor 3 centres the frame by subtracting half its size: a 32x16 frame at (100,50) is drawn
     * from (84,42). Anchor 20 uses x,y unchanged, and any other value draws nothing.
     */
    public void drawAligned(BitmapGraphics g, int x, int y, int anchor, int transform) {
        this.refreshFrame();
        if (this.animated) {
            switch (anchor) {
                case 3:
                    GameCanvas.flipper.drawImage(g, this.frames[this.frame], x -
                            (this.frames[this.frame].width >> 1), y -
                            (this.frames[this.frame].height >> 1), transform);
                    break;
                case 20:
                    GameCanvas.flipper.drawImage(g, this.frames[this.frame], x, y, transform);
                    break;
            }

        }
    }

    /**
     * Uses frameWidth, which is frame 0's width, not the current frame's. With posX 10 and width
     * 25 this gives 10+12 = 22.
     */
    public int getCenterX() {
        return this.posX + (this.frameWidth >> 1);
    }

    public int getCenterY() {
        return this.posY + (this.frameHeight >> 1);
    }

    public byte getFrame() {
        return this.frame;
    }

    /**
     * Unlike getCenterY, this reports the current frame's size, which can differ from frame 0.
     */
    public int getHeight() {
        if (this.animated) {
            return this.frames[this.frame].height;
        }
        return this.singleImage.height;
    }

    public int getSortY() {
        return this.sortY;
    }

    public int getWidth() {
        if (this.animated) {
            return this.frames[this.frame].width;
        }
        return this.singleImage.width;
    }

    public int getX() {
        return this.posX;
    }

    public int getY() {
        return this.posY;
    }

    public boolean isEnd() {
        return this.ended;
    }

    /**
     * Screen position is world position minus the camera, so cam_x 50 puts posX 120 at 70.
     */
    public void paint(BitmapGraphics g, int cam_x, int cam_y) {
        this.refreshFrame();
        if (this.animated) {
            int offsetX;
            // Turns 1, 4 and 5 mirror the offset against frame 0's edges, so frames of differing
            // size stay aligned to the first frame's right or bottom edge.
            if (this.withOffsets) {
                switch (this.turn) {
                    case 0:
                        offsetX = this.offsets[this.frame][0];
                        byte offsetY = this.offsets[this.frame][1];
                        TextUtil.drawWithOffset(this.posY, offsetY, cam_y, g, this.frames[this.frame], (this.posX + offsetX) - cam_x, 20);
                        break;

                    case 1:
                        // Right edges line up with frame 0 and the horizontal offset is
                        // subtracted. For example, posX 100, frame 0 width 40, this frame 30 and
                        // offset 5 give x = 105, before the camera.
                        GameCanvas.flipper.drawImage(g, this.frames[this.frame], ((this.posX + this.frames[0].width) - this.frames[this.frame].width) - this.offsets[this.frame][0] - cam_x, this.posY + this.offsets[this.frame][1] - cam_y, this.turn);
                        break;

                    case 4:
                        // Both axes are mirrored: the bottom edge lines up with frame 0 and the
                        // vertical offset is subtracted as well.
                        GameCanvas.flipper.drawImage(g, this.frames[this.frame], (((this.posX + this.frames[0].width) - this.frames[this.frame].width) - this.offsets[this.frame][0]) - cam_x, ((this.posY + this.frames[0].height) - this.frames[this.frame].height) - this.offsets[this.frame][1] - cam_y, this.turn);
                        break;

                    case 5:
                        // Only the vertical axis is mirrored; the horizontal offset is added as in
                        // turn 0.
                        GameCanvas.flipper.drawImage(g, this.frames[this.frame], (this.posX + this.offsets[this.frame][0]) - cam_x, ((this.posY + this.frames[0].height) - this.frames[this.frame].height) - this.offsets[this.frame][1] - cam_y, this.turn);
                        break;

                    // With offsets on, these turns and any unlisted value draw nothing.
                    case 2:
                    case 3:
                    default:
                        break;
                }
            } else if (this.turn == 0) {
                // Only this path honours the anchor field. Other turns go through flipper at the
                // raw position and ignore anchor.
                g.drawImageAnchored(this.frames[this.frame], this.posX - cam_x, this.posY - cam_y, this.anchor);
            } else {
                GameCanvas.flipper.drawImage(g, this.frames[this.frame], this.posX - cam_x, this.posY - cam_y, this.turn);
            }
        } else if (this.turn == 0) {
            // The static image always uses anchor 20 here, regardless of setAnchor.
            g.drawImageAnchored(this.singleImage, this.posX - cam_x, this.posY - cam_y, 20);
        } else {
            GameCanvas.flipper.drawImage(g, this.singleImage, this.posX - cam_x, this.posY - cam_y, this.turn);
        }
    }

    /**
     * A frame advances once tick exceeds frameDelay. With delay 2, ticks 1 and 2 hold the frame
     * and the third call moves it.
     */
    public void run() {
        if (++this.tick > this.frameDelay) {
            this.tick = 0;
            this.frame++;
        }
        // After passing the last frame, loop true holds the frame at frameCount-1 and loop false
        // restarts it at 0. Ended is recomputed on every call, so it is true only on calls where
        // the frame ran past the end.
        if (this.frame >= this.frameCount) {
            if (this.loop) {
                this.frame = (byte) (this.frameCount - 1);
            } else {
                this.frame = 0;
            }
            this.ended = true;
        } else {
            this.ended = false;
        }
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setFrame(byte frame) {
        this.frame = frame;
    }

    public void setSortY(int sortY) {
        this.sortY = sortY;
    }

    public void setTurn(byte turn) {
        this.turn = turn;
    }

    public void setX(int x) {
        this.posX = x;
    }

    public void setY(int y) {
        this.posY = y;
    }
}
