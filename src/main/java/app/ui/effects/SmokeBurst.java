/*
 * Draws a map sprite rising out of, or sinking into, a column of smoke, with a union overlay above
 * it and a text badge. The outer sprite passes its screen position to a single inner Plume, paints
 * it through a render queue, and draws the badge while the plume is not stopped. Plume runs the
 * state machine. Built stopped, it raises the sprite behind clipped smoke and then clears stopped
 * and finished. Once it is not stopped, setting active makes it sink and release its smoke. The
 * plume reads and writes the outer rise, drift, anchorX, anchorY and union on every paint.
 */
package app.ui.effects;

import battle2.MapView;

import app.cellobj.BaseSprite;

import lib.draw.filter.ColorFilter;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.sprite2.MathUtil;

import app.util.TextUtil;

import game.sprite.ParticleEmitter;
import game.sprite.SortedConnectList;
import game.sprite.SpriteObject;

import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;

import java.util.Vector;

import game.GameCanvas;

public class SmokeBurst
extends BaseSprite {
    public MapView scene;
    /**
     * Equals stopped at construction and is cleared when the rising sequence completes.
     */
    public boolean finished;
    public Plume[] plumes;
    /**
     * While true and the plume is not stopped, the plume plays its sinking sequence. While false,
     * the plume draws the sprite at rest.
     */
    public boolean active;
    /**
     * Three tinted smoke images, loaded by the plume when still null and shared by every emitter
     * it builds.
     */
    public GameImage[] smokeFrames;
    /**
     * Pixels the sprite is lifted out of the smoke, from 0 up to the plume's riseHeight. The
     * sprite is drawn riseHeight - rise below its screen position.
     */
    public short rise;
    public String label;
    public RichText badge;
    /**
     * Horizontal offset of the sprite. It flips between 1 and -1 on each paint while rising or
     * sinking and keeps its last value afterwards.
     */
    public byte drift = 1;
    public short[] xOffsets;
    public short[] yOffsets;
    /**
     * Holds the plume only for the length of one paint call.
     */
    public SortedConnectList renderQueue;
    public UnionAnimation union;
    public byte phase;
    public int spacing;
    /**
     * Half the sprite width and its full height. The smoke and the clip are placed from these
     * values relative to screenX and screenY.
     */
    public byte anchorX;
    public byte anchorY;

    /**
     * When stopped is true the burst starts stopped. finished is set, the plume runs its rising
     * sequence first, and the union overlay paints with alpha (mode 1).
     */
    public SmokeBurst(SpriteObject spriteObject, int col, int row, String key, int type, String label, int bounceScale, int lifeTime, MapView mapView, int imageId, boolean stopped) {
        super(spriteObject, col, row, key, type);
        // Four cells on row row around column col, two on each side, skipping col itself. Example: col =
        // 10 gives columns 8, 9, 11 and 12.
        this.xOffsets = new short[]{0, 0, 0, 0};
        this.yOffsets = new short[]{0, 0, 0, 0};
        this.xOffsets[0] = (short)(col - 2);
        this.yOffsets[0] = (short)row;
        this.xOffsets[1] = (short)(col - 1);
        this.yOffsets[1] = (short)row;
        this.xOffsets[2] = (short)(col + 1);
        this.yOffsets[2] = (short)row;
        this.xOffsets[3] = (short)(col + 2);
        this.yOffsets[3] = (short)row;
        this.label = label;
        this.scene = mapView;
        // This shifts the passed sprite object's own y up by its height, so the caller's object is
        // changed, not a copy.
        spriteObject.info.y -= spriteObject.getHeight();
        this.anchorX = (byte)(spriteObject.getWidth() >> 1);
        this.anchorY = (byte)spriteObject.getHeight();
        this.finished = stopped;
        // In mode 1 the union paints at its alpha, which starts at 70. Its step only raises that
        // alpha once stopped is false, so the overlay stays faint for the whole rise.
        this.union = new UnionAnimation();
        if (stopped) {
            this.union.mode = 1;
        }
        // The phase == 0 check runs before the spacing check, so the spacing check sees the
        // adjusted phase. Example: scaleRatio returns 0, so spacing is 55, phase becomes 2, and
        // spacing then drops to 53.
        this.phase = (byte)MathUtil.scaleRatio(lifeTime, bounceScale, 55);
        this.spacing = 55 - this.phase;
        if (this.phase == 0) {
            this.phase = 2;
        }
        if (this.spacing == 55) {
            this.spacing -= this.phase;
        }
        Vector vector = new Vector();
        // There is a single plume; paint and the badge check always use index 0.
        this.plumes = new Plume[1];
        // This uses sprite and maxy as left by super(), so it must stay after that call.
        // smokeFrames is still null here, so the plume loads it.
        this.plumes[0] = new Plume(this.sprite, this.maxy, stopped);
        this.renderQueue = new SortedConnectList();
        // The badge shows the label in white on a base colour of 0, with effect mode 3.
        this.badge = new RichText(GameCanvas.font, this.label);
        this.badge.effectMode = 3;
        this.badge.baseColor = 0;
        this.badge.textColor = 0xFFFFFF;
    }

    @Override
    public void paint(BitmapGraphics bitmapGraphics) {
        // The plume draws from its own screenX and screenY, so they are copied from the burst on
        // every frame. The queue is emptied after painting so the same plume is not queued twice
        // on the next frame.
        int n = this.scene.viewStartCol;
        this.plumes[0].screenX = this.screenX;
        this.plumes[0].screenY = this.screenY;
        this.renderQueue.addSorted(this.plumes[0]);
        this.renderQueue.paintAll(bitmapGraphics);
        this.renderQueue.items.removeAllElements();
        if (!this.plumes[0].stopped) {
            // The badge sits 21 px right of and 180 px above the burst. It is hidden while the
            // plume is stopped, which means it only appears once the rising sequence has ended.
            this.badge.position(this.screenX + 21, this.screenY - 180, 33);
            this.badge.paint(bitmapGraphics);
        }
    }

    /**
     * Inner sprite that runs the smoke sequences for its enclosing burst. On every paint it
     * changes the burst's rise, drift and union.
     */
    public class Plume
    extends BaseSprite {
        public short riseHeight;
        public boolean stopped;
        public boolean hit;
        public byte stage;
        public byte puffPhase;
        public ParticleEmitter puffOne;
        public ParticleEmitter puffTwo;
        public ParticleEmitter puffThree;
        public ParticleEmitter puffFour;

        /**
         * Takes the sprite and maxy from the burst and starts with riseHeight 200. The four
         * emitters start looping with the 210 setting that the rising sequence uses; the sinking
         * sequence builds a fresh set of its own.
         */
        public Plume(SpriteObject spriteObject, int n, boolean bl) {
            this.riseHeight = 200;
            this.sprite = spriteObject;
            this.maxy = n;
            this.stopped = bl;
            if (SmokeBurst.this.smokeFrames == null) {
                SmokeBurst.this.smokeFrames = new GameImage[3];
                byte by = 0;
                while (by < 3) {
                    SmokeBurst.this.smokeFrames[by] = ColorFilter.tint(ImageCache.acquireImage("smoke" + by + ".png", 22), 0);
                    by = (byte)(by + 1);
                }
            }
            this.puffOne = new ParticleEmitter(SmokeBurst.this.smokeFrames, 55, 210, 24);
            this.puffOne.looping = true;
            this.puffTwo = new ParticleEmitter(SmokeBurst.this.smokeFrames, 55, 210, 24);
            this.puffTwo.looping = true;
            this.puffThree = new ParticleEmitter(SmokeBurst.this.smokeFrames, 55, 210, 24);
            this.puffThree.looping = true;
            this.puffFour = new ParticleEmitter(SmokeBurst.this.smokeFrames, 55, 210, 24);
            this.puffFour.looping = true;
        }

        @Override
        public int getmaxy() {
            return this.maxy;
        }

        @Override
        public void paint(BitmapGraphics bitmapGraphics) {
            // Three branches. Stopped runs the rise. Not stopped and active runs the sink. Not
            // stopped and inactive draws the sprite at rest. stage sets the timing and puffPhase
            // sets how the smoke is drawn; each moves forward at most one step per paint.
            if (!this.stopped) {
                if (SmokeBurst.this.active) {
                    // hit makes this setup run on the first active paint only. rise jumps to
                    // riseHeight so the sink starts fully raised. New emitters are needed because
                    // a completed rise leaves the old ones null.
                    if (!this.hit) {
                        this.hit = true;
                        SmokeBurst.this.rise = this.riseHeight;
                        this.stage = 0;
                        this.puffPhase = 0;
                        if (SmokeBurst.this.smokeFrames == null) {
                            SmokeBurst.this.smokeFrames = new GameImage[3];
                            byte by = 0;
                            while (by < 3) {
                                SmokeBurst.this.smokeFrames[by] = ColorFilter.tint(ImageCache.acquireImage("smoke" + by + ".png", 22), 0);
                                by = (byte)(by + 1);
                            }
                        }
                        this.puffOne = new ParticleEmitter(SmokeBurst.this.smokeFrames, 55, 70, 24);
                        this.puffOne.looping = true;
                        this.puffTwo = new ParticleEmitter(SmokeBurst.this.smokeFrames, 55, 210, 24);
                        this.puffTwo.looping = true;
                        this.puffThree = new ParticleEmitter(SmokeBurst.this.smokeFrames, 55, 70, 24);
                        this.puffThree.looping = true;
                        this.puffFour = new ParticleEmitter(SmokeBurst.this.smokeFrames, 55, 210, 24);
                        this.puffFour.looping = true;
                        this.puffOne.rangeX = 70;
                        this.puffTwo.baseX = 130;
                        this.puffThree.rangeX = 70;
                        this.puffFour.baseX = 130;
                    }
                    switch (this.puffPhase) {
                        case 0: {
                            this.puffOne.rangeX = 70;
                            this.puffTwo.baseX = 130;
                            this.puffThree.rangeX = 70;
                            this.puffFour.baseX = 130;
                            // Two emitters are drawn before the sprite and two after it, so the
                            // sprite sits between layers of smoke.
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -17, this.puffOne, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -13, this.puffTwo, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            // The clip is a column 210 wide and riseHeight + 2 tall, ending one
                            // pixel above screenY + anchorY. Example: rise 150 draws the sprite 50
                            // px lower, and the part below the clip is cut off.
                            bitmapGraphics.setClip(this.screenX + SmokeBurst.this.anchorX - 25, this.screenY + SmokeBurst.this.anchorY - 3 - this.riseHeight, 210, this.riseHeight + 2);
                            // x wobbles by drift. y places the sprite riseHeight - rise below
                            // rest: rise 200 draws it at rest, and rise 0 draws it 200 px lower,
                            // below the bottom of the clip.
                            this.sprite.draw(bitmapGraphics, this.screenX + SmokeBurst.this.drift, this.screenY + this.riseHeight - SmokeBurst.this.rise);
                            SmokeBurst.this.union.position(this.screenX + 24, this.screenY + 12 + this.riseHeight - SmokeBurst.this.rise, 33);
                            SmokeBurst.this.union.paint(bitmapGraphics);
                            // Fade the union image out while advancing its frames
                            SmokeBurst.this.union.mode = 1;
                            // Alpha falls by 20 while it is above 70, so it ends below 70. From
                            // 255 it reads 235, 215 and so on to 75, then 55, and stays there.
                            // From the default 70 it does not change.
                            if (SmokeBurst.this.union.alpha > 70) {
                                UnionAnimation anim = SmokeBurst.this.union;
                                anim.alpha = (short)(anim.alpha - 20);
                            }
                            // This is the same every-third-call frame advance as
                            // UnionAnimation.step. It is done inline because step, in mode 1 with
                            // stopped false, would raise the alpha back up.
                            if (SmokeBurst.this.union.tick < 2) {
                                UnionAnimation anim = SmokeBurst.this.union;
                                anim.tick = (byte)(anim.tick + 1);
                            } else {
                                SmokeBurst.this.union.tick = 0;
                                if (SmokeBurst.this.union.frame < SmokeBurst.this.union.frameCount - 1) {
                                    UnionAnimation anim = SmokeBurst.this.union;
                                    anim.frame = (byte)(anim.frame + 1);
                                } else if (SmokeBurst.this.union.frame >= SmokeBurst.this.union.frameCount - 1) {
                                    SmokeBurst.this.union.frame = 0;
                                }
                            }
                            // The clip is reset to the full screen so the front smoke, and all
                            // later drawing, are not cut to the column.
                            bitmapGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -5, this.puffThree, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, 2, this.puffFour, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            // rise falls by 1 after each paint from 200, so the 72nd paint reads
                            // 129 and switches to puffPhase 1.
                            if (SmokeBurst.this.rise < 130) {
                                this.puffPhase = 1;
                            }
                            break;
                        }
                        case 1: {
                            // puffPhase 1 widens two emitters back to the 210 setting and lets
                            // union.step fade the overlay back in. With stopped false and mode 1,
                            // alpha climbs 10 per paint, from 55 to 255 in 20 paints, and mode
                            // then returns to 0.
                            this.puffOne.rangeX = 210;
                            this.puffTwo.baseX = 0;
                            this.puffThree.rangeX = 210;
                            this.puffFour.baseX = 0;
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -17, this.puffOne, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -13, this.puffTwo, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            bitmapGraphics.setClip(this.screenX + SmokeBurst.this.anchorX - 25, this.screenY + SmokeBurst.this.anchorY - 3 - this.riseHeight, 210, this.riseHeight + 2);
                            this.sprite.draw(bitmapGraphics, this.screenX + SmokeBurst.this.drift, this.screenY + this.riseHeight - SmokeBurst.this.rise);
                            SmokeBurst.this.union.position(this.screenX + 24, this.screenY + 12 + this.riseHeight - SmokeBurst.this.rise, 33);
                            SmokeBurst.this.union.paint(bitmapGraphics);
                            SmokeBurst.this.union.step(this.stopped);
                            bitmapGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -5, this.puffThree, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, 2, this.puffFour, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            break;
                        }
                        case 2: {
                            // Draws the smoke alone, with no sprite, overlay or clip.
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -17, this.puffOne, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -13, this.puffTwo, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -5, this.puffThree, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                            TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, 2, this.puffFour, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                        }
                    }
                    // Emitters advance once per paint, after drawing, whatever the puffPhase,
                    // until they are released.
                    if (this.puffOne != null) {
                        this.puffOne.update();
                        this.puffTwo.update();
                        this.puffThree.update();
                        this.puffFour.update();
                    }
                    switch (this.stage) {
                        case 0: {
                            // Wobble sideways while sinking back into the smoke
                            if (SmokeBurst.this.drift == 1) {
                                SmokeBurst.this.drift = -1;
                            } else if (SmokeBurst.this.drift == -1) {
                                SmokeBurst.this.drift = 1;
                            }
                            // From 200 the sink takes 200 paints. The next paint moves to stage 1
                            // and stops all four emitters looping so they can run out.
                            if (SmokeBurst.this.rise > 0) {
                                SmokeBurst.this.rise = (short)(SmokeBurst.this.rise - 1);
                                break;
                            }
                            this.stage = 1;
                            this.puffOne.looping = false;
                            this.puffTwo.looping = false;
                            this.puffThree.looping = false;
                            this.puffFour.looping = false;
                            break;
                        }
                        case 1: {
                            // Waits until all four emitters report finished. After that, puffPhase
                            // 100 and stage 100 match no case, so this branch draws nothing more.
                            // Removing the key from the scene's removedConnects is the last step
                            // of the sink.
                            if (!this.puffOne.finished || !this.puffTwo.finished || !this.puffThree.finished || !this.puffFour.finished) break;
                            this.puffPhase = 100;
                            this.puffOne = null;
                            this.puffTwo = null;
                            this.puffThree = null;
                            this.puffFour = null;
                            this.stage = 100;
                            SmokeBurst.this.scene.removedConnects.remove(SmokeBurst.this.key);
                            break;
                        }
                    }
                } else {
                    // At rest there is no clip and no smoke. The union sits 24 px right of and 12
                    // px below the sprite. Calling step with false finishes any fade-in left in
                    // mode 1 from the rise.
                    this.sprite.draw(bitmapGraphics, this.screenX, this.screenY);
                    SmokeBurst.this.union.position(this.screenX + 24, this.screenY + 12, 33);
                    SmokeBurst.this.union.paint(bitmapGraphics);
                    SmokeBurst.this.union.step(this.stopped);
                }
            } else {
                // Nothing has set rise yet on this path, so it starts at 0 and the sprite begins
                // riseHeight below rest, hidden by the clip. step(true) only advances frames, so
                // the overlay keeps the alpha it started with.
                switch (this.puffPhase) {
                    case 0: {
                        TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -17, this.puffOne, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                        TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -13, this.puffTwo, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                        bitmapGraphics.setClip(this.screenX + SmokeBurst.this.anchorX - 25, this.screenY + SmokeBurst.this.anchorY - 3 - this.riseHeight, 210, this.riseHeight + 2);
                        this.sprite.draw(bitmapGraphics, this.screenX + SmokeBurst.this.drift, this.screenY + this.riseHeight - SmokeBurst.this.rise);
                        SmokeBurst.this.union.position(this.screenX + 24, this.screenY + 12 + this.riseHeight - SmokeBurst.this.rise, 33);
                        SmokeBurst.this.union.paint(bitmapGraphics);
                        SmokeBurst.this.union.step(this.stopped);
                        bitmapGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -5, this.puffThree, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                        TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, 2, this.puffFour, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                        // rise grows by 1 after each paint, so the 102nd paint reads 101 and moves
                        // to puffPhase 1, once the sprite is more than halfway up.
                        if (SmokeBurst.this.rise > 100) {
                            this.puffPhase = 1;
                        }
                        break;
                    }
                    case 1: {
                        this.puffOne.rangeX = 70;
                        this.puffTwo.baseX = 130;
                        this.puffThree.rangeX = 70;
                        this.puffFour.baseX = 130;
                        TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -17, this.puffOne, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                        TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -13, this.puffTwo, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                        bitmapGraphics.setClip(this.screenX + SmokeBurst.this.anchorX - 25, this.screenY + SmokeBurst.this.anchorY - 3 - this.riseHeight, 210, this.riseHeight + 2);
                        this.sprite.draw(bitmapGraphics, this.screenX + SmokeBurst.this.drift, this.screenY + this.riseHeight - SmokeBurst.this.rise);
                        SmokeBurst.this.union.position(this.screenX + 24, this.screenY + 12 + this.riseHeight - SmokeBurst.this.rise, 33);
                        SmokeBurst.this.union.paint(bitmapGraphics);
                        SmokeBurst.this.union.step(this.stopped);
                        bitmapGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, -5, this.puffThree, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                        TextUtil.drawAt(this.screenY, SmokeBurst.this.anchorY, 2, this.puffFour, bitmapGraphics, this.screenX + SmokeBurst.this.anchorX - 15);
                    }
                }
                // These calls need all four emitters. Stage 2 nulls the emitters on the same paint
                // that clears stopped, so this branch is not entered again after they are
                // released.
                this.puffOne.update();
                this.puffTwo.update();
                this.puffThree.update();
                this.puffFour.update();
                switch (this.stage) {
                    case 0: {
                        // Wobble sideways while rising out of the smoke
                        if (SmokeBurst.this.drift == 1) {
                            SmokeBurst.this.drift = -1;
                        } else if (SmokeBurst.this.drift == -1) {
                            SmokeBurst.this.drift = 1;
                        }
                        // From 0 the sprite needs 200 paints to reach riseHeight. Stage 1 then
                        // stops all four emitters looping on the next paint, and stage 2 waits for
                        // them to run out.
                        if (SmokeBurst.this.rise < this.riseHeight) {
                            SmokeBurst.this.rise = (short)(SmokeBurst.this.rise + 1);
                            break;
                        }
                        this.stage = 1;
                        break;
                    }
                    case 1: {
                        int n = SmokeBurst.this.spacing;
                        this.puffOne.looping = false;
                        this.puffTwo.looping = false;
                        this.stage = 2;
                        this.puffThree.looping = false;
                        this.puffFour.looping = false;
                        break;
                    }
                    case 2: {
                        // Once all four emitters are done they are released, and stopped and the
                        // burst's finished are cleared. From the next paint the plume takes the
                        // not-stopped branch and the badge is drawn.
                        if (!this.puffOne.finished || !this.puffTwo.finished || !this.puffThree.finished || !this.puffFour.finished) break;
                        this.puffOne = null;
                        this.puffTwo = null;
                        this.puffThree = null;
                        this.puffFour = null;
                        this.stage = 100;
                        this.stopped = false;
                        SmokeBurst.this.finished = false;
                        break;
                    }
                }
            }
        }
    }
}
