/*
 * Drives an ItemSprite on screen: draw renders it at posX/posY according to its type, and advance
 * steps its animation counters once per call. Frame-based types draw from sprite.frames, types 7
 * and 15 through its LetterView, 12 through its SpinnerView and 18 through its GearView. Any other
 * type draws nothing here.
 */
package app.sprites;

import app.graphics.BitmapGraphics;

public class Animator {
    public int posX;
    public int posY;

    public ItemSprite sprite;

    public Animator(ItemSprite s) {
        this.sprite = s;
    }

    public void draw(BitmapGraphics g) {
        final ItemSprite s = this.sprite;
        final int x = this.posX;
        final int y = this.posY;

        switch (s.type) {
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 21:
            case 22:
            case 19:
            case 20: {
                if (s.frames != null) {
                    g.drawImageAnchored(s.frames[s.frame], x, y, 32 | 1);
                }
                break;
            }
            case 15:
                s.letters.posX = x;
                s.letters.posY = y;
                s.letters.anchor = (32 | 1);
                s.letters.paint(g);
                break;
            case 18:
                GearView gV = s.gear;
                if (gV != null) {
                    gV.posX = x;
                    gV.posY = y;
                    gV.anchor = (32 | 1);
                    gV.paint(g);
                }
                break;

            case 7: {
                s.letters.posX = x;
                s.letters.posY = y;
                s.letters.anchor = 32 | 1;
                s.letters.paint(g);
                break;
            }
            case 12: {
                SpinnerView sV = s.spinner;
                if (sV != null) {
                    sV.posX = x;
                    sV.posY = y;
                    sV.anchor = 32 | 1;
                    sV.paint(g);
                }
                break;
            }
        }
    }

    public void advance() {
        final ItemSprite s = this.sprite;

        byte type = s.type;
        // Types 12 and 18 keep no frame counters in the sprite, so nothing is stepped for them.
        if (type == 12 || type == 18)
            return;
        if (type != 7 && type != 15) {
            // The frame advances every fourth call; after the last frame it wraps to 0 and a
            // non-looping sprite spends one repeat. E.g. 3 frames and the default 5 repeats: 12
            // calls per pass, finished after 60 calls.
            if (s.subFrame++ == 3) {

                if (++s.frame > s.frameLimits[s.kind] - 1) {
                    s.frame = 0;
                    if (!s.looping)
                        s.repeatsLeft--;
                    if (s.repeatsLeft == 0)
                        s.finished = true;
                }
                s.subFrame = 0;
            }
        } else {
            LetterView lV = s.letters;
            if (lV != null) {
                switch (lV.kind) {
                    case 0:
                        // Kind 0 steps every 4 calls through 3 frames and counts each full pass in
                        // progress, capped at 100; kind 1 steps every 10 calls through 2 frames
                        // and leaves progress unchanged.
                        if (lV.frameTick++ == 3) {
                            if (++lV.frameIndex > lV.frameCounts[lV.kind] - 1) {
                                lV.frameIndex = 0;
                                if (lV.progress < 100)
                                    lV.progress++;
                            }
                            lV.frameTick = 0;
                        }
                        break;
                    case 1:
                        if (lV.frameTick++ == 9) {
                            if (++lV.frameIndex > lV.frameCounts[lV.kind] - 1) {
                                lV.frameIndex = 0;
                            }
                            lV.frameTick = 0;
                        }
                        break;
                }
            }
            // A non-looping letter sprite finishes once progress equals repeatsLeft; with the
            // default 5, a kind 0 view finishes after 5 passes, or 60 calls.
            if (!s.looping)
                if (s.repeatsLeft == s.letters.progress)
                    s.finished = true;
        }
    }
}
