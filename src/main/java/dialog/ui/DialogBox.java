/*
 * Shows a speech frame above a sprite and slides its text up through a clipped three-line window,
 * then closes itself. The constructor sizes the window and picks phase 0 for text that fits or
 * phase 1 for taller text. Each paint advances the slide, and in phase 2 starts a three-second
 * timer whose expiry sets ended, releases the frame image and fires the end action. A pointer
 * release jumps the slide to its end or cuts the wait short, willend ends at once, and
 * DialogConnectList drops the box once isend reports true.
 */
package dialog.ui;

import HD.connect.EventConnect;

import game.battle2.RoleSprite;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.GameCanvas;
import ui.frame.TransformedImageItem;

import app.graphics.BitmapGraphics;

import menu.list.function.dialog.NpcDialogConnect;

public class DialogBox implements NpcDialogConnect
{
    public TransformedImageItem frame;
    public int textX;
    public int textY;
    public int width;
    public int height;
    public long showTime;
    public DialogText text;
    
    /**
     * Phases 0 and 1 move the text by slideSpeed per paint toward different end offsets; phase 2
     * holds it and times the close.
     */
    public byte phase;
    public boolean ended;
    /**
     * Set on press and not cleared here, so a release acts only after at least one press.
     */
    public boolean pressed;
    /**
     * How far above the frame's bottom the text is drawn; grows from 0 during phases 0 and 1.
     */
    public int textOffset;
    public EventConnect endaction;
    public DialogBox(final String txt, final RoleSprite anchor) {
        this.frame = new TransformedImageItem(ImageCache.acquireImage("d_dialogframe.png", 35), anchor.pixelX, anchor.pixelY - 20, 33);
        this.width = 285;
        // Three lines of the plain font with 2 pixels of spacing each; a font height of 20 would
        // give 66.
        this.height = (UiHelper.font20Plain.height + 2) * 3;
        // Centres the text window inside the frame image.
        this.textX = (this.frame.width3 - this.width) / 2;
        this.textY = (this.frame.height3 - this.height) / 2;
        this.text = new DialogText(txt, UiHelper.font20Plain, this.width);
        // Text taller than the three-line window must scroll its full height, so it takes phase 1.
        if (this.text.textView.height3 > this.height) {
            this.phase = 1;
        }
        // The text starts at the frame's bottom with offset 0; paint then slides it up.
        this.text.textView.position(this.frame.getMiddleX(), this.frame.getBottom(), 17);
    }
    
    @Override
    public boolean collidewish(final int pointer_x, final int pointer_y) {
        if (this.frame.contains(pointer_x, pointer_y)) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isend() {
        return this.ended;
    }
    
    @Override
    public void paint(final BitmapGraphics g, final int x, final int y) {
        // The frame follows the x and y passed to each paint, so the constructor's position
        // matters only before the first paint.
        this.frame.posX = x;
        this.frame.posY = y;
        this.frame.anchor = 33;
        this.frame.paint(g);
        // Clips drawing to the text window, one pixel taller than the lines, so sliding text
        // outside it is hidden; the clip is reset to the full screen after the text is drawn.
        g.setClip(this.frame.getLeft() + this.textX, this.frame.getTop() + this.textY, this.width, this.height + 1);
        // Slide the text upwards until it reaches its end position, then end the dialog 3 s later.
        switch (this.phase) {
            case 0: {
                // Adds slideSpeed only while below the target, then clamps to it; with a target of
                // 90 and speed 3 the offset lands exactly on the 30th paint.
                if (this.textOffset < this.frame.height3 - this.textY && (this.textOffset += this.slideSpeed) >= this.frame.height3 - this.textY) {
                    this.textOffset = this.frame.height3 - this.textY;
                    this.phase = 2;
                    break;
                }
                break;
            }
            case 1: {
                // Long text's target grows with its own height rather than the frame's, so taller
                // text travels farther before phase 2.
                if (this.textOffset < this.text.textView.height3 + this.textY && (this.textOffset += this.slideSpeed) >= this.text.textView.height3 + this.textY) {
                    this.textOffset = this.text.textView.height3 + this.textY;
                    this.phase = 2;
                    break;
                }
                break;
            }
            case 2: {
                // The first phase-2 paint only stamps the start time; the three seconds count from
                // there.
                if (this.showTime == 0L) {
                    this.showTime = System.currentTimeMillis();
                    break;
                }
                // The ended flag guards both this block and willend, so the image release and end
                // action run at most once.
                if (!this.ended && System.currentTimeMillis() - this.showTime >= 3000L) {
                    this.ended = true;
                    ImageCache.releaseImage("d_dialogframe.png", 35);
                    if (this.endaction != null) {
                        this.endaction.action();
                        this.endaction = null;
                        break;
                    }
                    break;
                }
                break;
            }
        }
        this.text.textView.position(this.frame.getMiddleX(), this.frame.getBottom() - this.textOffset, 17);
        this.text.textView.paint(g);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    
    @Override
    public void pointerPressed(final int pointer_x, final int pointer_y) {
        this.pressed = true;
    }
    
    @Override
    public void pointerReleased(final int pointer_x, final int pointer_y) {
        if (!this.pressed) {
            return;
        }
        switch (this.phase) {
            case 0: {
                // Jumps straight to the end offset paint would reach and repositions the text now;
                // showTime is still 0, so the next paint starts the timer.
                this.textOffset = this.frame.height3 - this.textY;
                this.text.textView.position(this.frame.getMiddleX(), this.frame.getBottom() - this.textOffset, 17);
                this.phase = 2;
                break;
            }
            case 1: {
                this.textOffset = this.text.textView.height3 + this.textY;
                this.text.textView.position(this.frame.getMiddleX(), this.frame.getBottom() - this.textOffset, 17);
                this.phase = 2;
                break;
            }
            case 2: {
                // Moves the start three seconds back so the next paint ends the dialog; if
                // showTime was still 0 it becomes -3000, which is non-zero, so the next paint also
                // ends it.
                this.showTime -= 3000L;
                break;
            }
        }
    }
    
    @Override
    public void willend() {
        if (this.ended) {
            return;
        }
        this.ended = true;
        ImageCache.releaseImage("d_dialogframe.png", 35);
        if (this.endaction != null) {
            this.endaction.action();
            this.endaction = null;
        }
    }
    
    /**
     * Pixels added to textOffset on each paint in phases 0 and 1.
     */
    public byte slideSpeed = 3;
    public DialogBox(final String txt, final RoleSprite anchor, final EventConnect endconnect) {
        this(txt, anchor);
        this.endaction = endconnect;
    }
}
