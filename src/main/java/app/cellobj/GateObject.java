/*
 * A progress gate widget. It draws a base image, reveals a second image from the left through a
 * clip whose width is frame, and moves a spinner along the reveal edge. Each drawGate call also
 * advances frame by speed through run until the full image width is shown, then sets done; the
 * owner reads done, triggered and ready and clears active to freeze it. The ShowConnect methods
 * report its stored row and column, with fixed zero or null for the rest.
 */
package app.cellobj;

import Object.ShowConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;
import game.GameCanvas;

import java.util.Hashtable;

public class GateObject extends Widget implements ShowConnect {
    /**
     * CollectCell turns this into a key that it removes from attributes when the collect sequence
     * finishes.
     */
    public int cellLevel;
    public ShowConnect link;
    public short col;
    public short row;
    public byte stage;
    public boolean triggered;
    /**
     * Table passed in by the creator; entries are removed from it when the gate is cleaned up.
     */
    public Hashtable attributes;
    public boolean ready;
    public GameImage[] images;
    /**
     * When false, drawGate neither draws nor advances the reveal.
     */
    public boolean active = true;
    public byte speed;
    /**
     * Width in pixels of the second image revealed so far, growing by speed on each run call.
     */
    public byte frame;
    public SpinnerSprite spinner;
    public boolean done;

    public GateObject(int row, int col, int direction, int cellLevel, Hashtable attributes) {
        this.row = (short) row;
        this.col = (short) col;
        this.cellLevel = cellLevel;
        this.attributes = attributes;
        this.images = new GameImage[2];
        this.images[0] = this.loadImage("j1.png", 29);
        this.images[1] = this.loadImage("j2.png", 29);
        this.spinner = new SpinnerSprite();
        // The widget is sized from the first image's width and the second image's height.
        this.setBounds(this.posX, this.posY, this.images[0].width, this.images[1].height, this.anchor);
        this.speed = 2;
    }

    @Override
    public short getCldCol() {
        return 0;
    }

    @Override
    public short getCldRow() {
        return 0;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public int getObjCol() {
        return this.col;
    }

    @Override
    public int getObjRow() {
        return this.row;
    }

    /**
     * Reports a bottom row two rows below the gate's own row.
     */
    @Override
    public int getmaxy() {
        return this.row + 2;
    }

    @Override
    public byte getOffcol() {
        return 0;
    }

    @Override
    public byte getOffrow() {
        return 0;
    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public void onLoaded() {
        // Release only forwards to the spinner.
        this.spinner.onLoaded();
    }

    @Override
    public void paint(BitmapGraphics g) {
    }

    @Override
    public void setsx(int x) {
    }

    @Override
    public void setsy(int y) {
    }

    public void drawGate(BitmapGraphics g) {
        if (this.active) {
            // Order matters: base image first, then the clipped overlay, then the clip reset to
            // the full screen so that later drawing is not cut off.
            g.drawImageAnchored(this.images[0], this.getMiddleX(), this.getBottom(), 33);
            // reveal the second image up to the current frame width
            g.setClip(this.getLeft(), this.getTop(), this.frame, (int) this.height3);
            g.drawImageAnchored(this.images[1], this.getMiddleX() + 1, this.getBottom(), 33);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The spinner follows the reveal edge at left + frame and steps one entry through its
            // sequence per draw, wrapping from frameCount - 1 back to 0.
            this.spinner.position(this.getLeft() + this.frame, this.getTop(), 3);
            this.spinner.paint(g);
            byte current = this.spinner.frameIndex;
            if (current < this.spinner.frameCount - 1) {
                this.spinner.frameIndex = (byte) (current + 1);
            } else {
                this.spinner.frameIndex = 0;
            }

            this.run();
        }
    }

    @Override
    public void run() {
        // With an image width of 25 and speed 2, frame goes 0, 2, …, 24, then 26 clamped to 25.
        // done becomes true on the next call, the first that finds frame equal to the width.
        if (this.frame < this.images[0].width) {
            this.frame += this.speed;
            if (this.frame > this.images[0].width) {
                this.frame = (byte) this.images[0].width;
            }
        } else {
            this.done = true;
        }

    }
}
