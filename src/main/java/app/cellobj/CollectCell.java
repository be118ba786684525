/*
 * Draws one collectible map cell and runs the sequence that plays out when the cell is opened
 * through a GateObject. Each paint call draws the sprite while visible is true, then shows or
 * releases a floating icon depending on selection, then draws the attached gate. Once the gate
 * reports done, paint either steps through the phase sequence (when collectState is set) or, for a
 * triggered gate, swaps the sprite and hands off to the blink countdown. paint ends by calling
 * run, so the stage-driven countdown and cleanup in run advance once per painted frame. Both paths
 * share frameTick, tickLimit, remaining and visible, and they remove entries from the gate's
 * attributes table and from world.connects.
 */
package app.cellobj;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import battle2.MapView;
import game.battle4.ShowItem;
import map.cellobj.CellObjConnect;
import game.sprite.ResourceLoader;
import game.sprite.SmokeEffect;
import game.sprite.SpriteObject;
import app.util.TextUtil;

public class CollectCell extends BaseSprite implements CellObjConnect {
    /**
     * Grid column and row are narrowed to short in the constructor, so values outside the short
     * range wrap.
     */
    public short col;
    public short row;
    /** The gate (progress bar) while the cell is being opened. */
    public GateObject gate;
    public byte kind;
    public boolean visible;
    public ShowItem collectState;
    public MapView world;
    public SmokeEffect progressBar;
    public AskIconHolder effectSprite;
    /**
     * Step of the countdown driven by run: 3 counts and blinks, 4 cleans up once, and 0 or any
     * other value does nothing.
     */
    public byte stage;
    /**
     * Frames counted up toward tickLimit before blinking starts; the paint sequence and run both
     * use it, and neither resets it.
     */
    public byte frameTick;
    /**
     * Threshold for frameTick, lowered by one at each blink, so once frameTick has reached it the
     * sprite toggles on every later frame.
     */
    public byte tickLimit;
    public ResourceLoader loader;
    /**
     * Blinks left; the countdown ends when this or tickLimit reaches zero.
     */
    public byte remaining;
    /**
     * Step of the collect sequence in paint, used only while the gate is done and collectState is
     * non-null.
     */
    public byte phase;

    /**
     * The parameter list takes y before x, but they are handed to the superclass as (x, y); kind
     * is narrowed to a byte and the cell starts visible.
     */
    public CollectCell(SpriteObject collectObject, int y, int x, String cellKey, int col, int row, int tileValue, int kind, ResourceLoader loader, MapView world) {
        super(collectObject, x, y, cellKey, tileValue);
        this.col = (short) col;
        this.row = (short) row;
        this.kind = (byte) kind;
        this.loader = loader;
        this.world = world;
        this.visible = true;
    }

    @Override
    public short getCldCol() {
        return this.col;
    }

    @Override
    public short getCldRow() {
        return this.row;
    }

    @Override
    public GameImage getImage() {
        // Returns the current body image of the sprite, which may be null before it has loaded.
        return this.sprite.body.image != null ? this.sprite.body.image : null;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // While a blink countdown runs, visible alternates, so the sprite is skipped on every
        // other toggle.
        if (visible) {
            sprite.draw(g, this.screenX, this.screenY);
        }

        // 绘制收集状态图标
        if (this.selected && this.gate == null) {
            if (this.effectSprite == null) {
                this.effectSprite = new AskIconHolder(10);
            }

            // The icon is drawn only once the sprite image exists and the world holds no "caijin"
            // connection, 55 pixels above the sprite's top edge and centred on the sprite.
            if (this.sprite.body.image != null && !this.world.connects.containsKey("caijin")) {
                this.effectSprite.position(this.sprite.getCenterX(), this.screenY - 55, 33);
                this.effectSprite.paint(g);
            }
        } else if (this.effectSprite != null) {
            this.effectSprite.onLoaded();
            this.effectSprite = null;
        }

        if (this.gate != null) {
            // The gate sits 24 pixels right of and 75 pixels above the cell's screen position.
            this.gate.position(this.screenX + 24, this.screenY - 75, 33);
            this.gate.drawGate(g);
        }

        if (this.gate != null && this.gate.done) {
            if (this.collectState != null) {
                // Turning the gate inactive makes drawGate skip both drawing and advancing, so the
                // bar stays frozen while the sequence plays.
                this.gate.active = false;
                // collect sequence: progress bar, sprite swap, blinking, cleanup
                switch (this.phase) {
                    case 0:
                        // Phase 0 waits until the progress bar reports finished, then releases it
                        // and moves on; while progressBar is null the phase does not advance.
                        if (this.progressBar != null) {
                            this.progressBar.paint(g, this.screenX, this.screenY + 8);
                            if (this.progressBar.finished) {
                                this.progressBar.onLoaded();
                                this.progressBar = null;
                                this.phase = 1;
                            }
                        }
                        break;
                    case 1:
                        // Phase 1 swaps in sprite 249 once; phase 2 then arms the same 10/10
                        // counters that startCountdown uses for run.
                        this.reloadSprite();
                        this.phase = 2;
                        break;
                    case 2:
                        this.phase = 3;
                        this.tickLimit = 10;
                        this.remaining = 10;
                        break;
                    default:
                        break;
                    case 3:
                        // Starting from frameTick 0: frames 1–10 raise frameTick to 10, then
                        // frames 11–20 toggle visible while tickLimit and remaining both fall from
                        // 9 to 0. Both reach zero together, so there are ten toggles and visible
                        // ends where it started.
                        if (this.frameTick < this.tickLimit) {
                            ++this.frameTick;
                        } else {
                            this.visible = !this.visible;
                            --this.remaining;
                            this.tickLimit -= 1;
                            if (this.tickLimit <= 0 || this.remaining <= 0) {
                                this.phase = 4;
                            }
                        }
                        break;
                    case 4:
                        // Phase 4 drops the gate's entry keyed by its cellLevel and its "caijin"
                        // entry, releases the gate and the icon, and clears collectState; with
                        // gate now null, this switch is not reached again.
                        StringBuilder builder = new StringBuilder();
                        String cellKey = TextUtil.appendIntString(builder, this.gate.cellLevel, "");
                        this.gate.attributes.remove(cellKey);
                        this.gate.attributes.remove("caijin");
                        this.gate.onLoaded();
                        this.gate = null;
                        this.collectState = null;
                        if (this.effectSprite != null) {
                            this.effectSprite.onLoaded();
                            this.effectSprite = null;
                        }
                        break;
                }
            } else if (this.gate.triggered) {
                if (this.gate.ready) {
                    this.reloadSprite();
                    this.startCountdown();
                }

                this.gate.attributes.remove("caijin");
                this.gate.onLoaded();
                this.gate = null;
            }
        }
        this.run();
    }

    /**
     * Puts run into stage 3 with ten ticks and ten blinks; it does not touch frameTick.
     */
    public void startCountdown() {
        this.stage = 3;
        byte limit = 10;
        this.tickLimit = limit;
        this.remaining = limit;
    }

    /**
     * Asks the loader to load frame 249 first, then fetches it from the loader by its decimal key
     * "249"; the fetch depends on that load having run.
     */
    public void reloadSprite() {
        this.loader.loadFrame(249);
        this.sprite = null;
        this.sprite = (SpriteObject) this.loader.get(String.valueOf(249));
    }

    @Override
    public void run() {
        // The stage 3 branch is the same blink counter as phase 3 in paint, but it ends in stage 4
        // instead of phase 4.
        switch (this.stage) {
            case 3:
                if (this.frameTick < this.tickLimit) {
                    ++this.frameTick;
                } else {
                    this.visible = !this.visible;
                    --this.remaining;
                    this.tickLimit -= 1;
                    if (this.tickLimit <= 0 || this.remaining <= 0) {
                        this.stage = 4;
                    }
                }
                break;
            // Stage 4 runs these removals once after the countdown, then returns to stage 0.
            case 4:
                if (this.effectSprite != null) {
                    this.effectSprite.onLoaded();
                    this.effectSprite = null;
                }

                // This only logs whether "caijin" is present; it changes no state.
                if (this.world.connects.containsKey("caijin")) {
                    System.out.println("有采集CAIJIN");
                } else {
                    System.out.println("没采集CAIJIN");
                }

                // The "caijin" entry is removed from the gate's attributes if a gate is still
                // attached, otherwise from world.connects. In both cases this cell's own key is
                // then removed from world.connects and the stage returns to 0, so cleanup runs
                // once.
                if (this.gate != null) {
                    this.gate.attributes.remove("caijin");
                    this.gate.onLoaded();
                    this.gate = null;
                } else {
                    this.world.connects.remove("caijin");
                }
                this.world.connects.remove(this.key);
                this.stage = 0;
        }

    }
}
