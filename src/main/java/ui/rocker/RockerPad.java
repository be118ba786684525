/*
 * Draws and drives an on-screen joystick that turns touch drags into 48-pixel movement requests
 * sent to a SceneController. A press inside the pad records the press point and sets active. Drags
 * move the inner RockerKnob by their offset from that point, clamped inside the frame, and the
 * knob's angle becomes a direction code from 1 to 8. The first direction taken from rest sends one
 * moveTo; after that, each paint that tickHold allows sends onTouchDrag for the held direction,
 * and release sends a final onTouchDrag and clears the state. startHold, together with
 * lastTouchTime and holdDelay, pauses this flow for a set time, and UiHelper.flagG hides the pad
 * and blocks presses.
 */
package ui.rocker;

import HD.ui.map.uiinterface.UIConnect;

import android.graphics.Bitmap;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.resources.ResourceHelper;
import game.battle2.SceneController;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.GameCanvas;
import math.trig.Trig;
import battle2.BattleScene;
import game.ui.UiHelper;
import ui.image.ImageSprite;
import app.sprite2.MathUtil;

public class RockerPad extends Widget implements UIConnect {
    /**
     * Extra rows above the pad's top edge that contains accepts.
     */
    public short margin;
    public SceneController host;
    public TransformedImageItem base;
    public RockerKnob knob;
    /**
     * The pointer position of the accepted press; knob offsets are measured from this point, not
     * from the pad center, so a press away from the center does not make the knob jump.
     */
    public int pressX;
    public int pressY;
    /**
     * The center of the base frame; radius is half the frame width, and moveKnob clamps the knob
     * against it.
     */
    public int centerX;
    public int centerY;
    public int radius;
    /**
     * 0 means no direction; 1 to 8 are 45-degree sectors set by setDirectionFromAngle.
     */
    public byte direction;
    /**
     * When true, drags still move the knob but set no direction and send no move.
     */
    public boolean locked;
    public ImageSprite[] outerArrows;
    public ImageSprite[] innerArrows;
    /**
     * Start time in milliseconds of a pending hold, or 0 when there is none; together with
     * holdDelay it gates tickHold.
     */
    public long lastTouchTime;
    public int holdDelay;
    public boolean active;
    public GameImage arrowUp;
    public GameImage arrowDown;
    /**
     * Left and bottom limits of the wider touch area used while ResourceHelper.abilityLoaded is
     * set.
     */
    public int leftBound;
    public int bottomBound;

    public RockerPad(SceneController host, int x, int y, int anchor) {
        this.holdDelay = 0;
        this.leftBound = 0;
        this.bottomBound = GameCanvas.screenHeight;
        this.host = host;
        float scaleX = 1.0F;
        float scaleY = 1.0F;
        boolean isBigScreen = false;
        // Only widths 1200 and 1440 are handled. Width 1200 shifts the pad by 8 px and scales by
        // 1.3, and width 1440 shifts by 16 px and scales by 1.6, so a 100 px frame becomes 130 or
        // 160 px. Any other width keeps a scale of 1 and leaves the images unscaled.
        short screenWidth = GameCanvas.screenWidth;
        // Wider screens shift the pad inwards and scale its images up.
        if (screenWidth != 1200) {
            if (screenWidth == 1440) {
                x += 16;
                y -= 16;
                scaleX *= 1.6F;
                scaleY *= 1.6F;
                isBigScreen = true;
            }
        } else {
            x += 8;
            y -= 8;
            scaleX *= 1.3F;
            scaleY *= 1.3F;
            isBigScreen = true;
        }

        Bitmap upBitmap = GameImage.rotateBitmap(this.loadImage("income_arrow.png", 5).pixels, 270.0F);
        this.arrowUp = new GameImage(upBitmap);
        Bitmap downBitmap = GameImage.rotateBitmap(this.loadImage("income_arrow.png", 5).pixels, 90.0F);
        this.arrowDown = new GameImage(downBitmap);
        GameImage baseImage = this.loadImage("rocker_frame.png", 24);
        if (isBigScreen) {
            this.arrowUp = GameImage.scaled(this.arrowUp, (int) ((float) this.arrowUp.width * scaleX), (int) ((float) this.arrowUp.height * scaleY));
            this.arrowDown = GameImage.scaled(this.arrowDown, (int) ((float) this.arrowDown.width * scaleX), (int) ((float) this.arrowDown.height * scaleY));
            baseImage = GameImage.scaled(baseImage, (int) ((float) baseImage.width * scaleX), (int) ((float) baseImage.height * scaleY));
        }

        // Bounds come from the possibly scaled frame image, so the center and radius match what is
        // drawn: a 160 px frame gives a radius of 80.
        this.setBounds(x, y, baseImage.width, baseImage.height, anchor);
        this.base = new TransformedImageItem(baseImage, this.getLeft(), this.getTop(), 20);
        this.centerX = this.getMiddleX();
        this.centerY = this.getMiddleY();
        this.radius = this.base.width3 / 2;
        if (isBigScreen) {
            this.knob = new RockerKnob(this.getMiddleX(), this.getMiddleY(), 3, scaleX, scaleY);
        } else {
            this.knob = new RockerKnob(this.getMiddleX(), this.getMiddleY(), 3);
        }

        GameImage indicatorImage = this.loadImage("arrow5.png", 24);
        if (isBigScreen) {
            indicatorImage = GameImage.scaled(indicatorImage, (int) ((float) indicatorImage.width * scaleX), (int) ((float) indicatorImage.height * scaleY));
        }

        this.outerArrows = new ImageSprite[4];
        // The outer arrows sit 6 px inside the top, bottom, left and right edges of the frame; the
        // inner arrow at the same index is centered on each one and serves as its highlight.
        this.outerArrows[0] = new ImageSprite(indicatorImage, 8, this.base.getMiddleX(), this.base.getTop() + 6, 17);
        this.outerArrows[1] = new ImageSprite(indicatorImage, 2, this.base.getMiddleX(), this.base.getBottom() - 6, 33);
        this.outerArrows[2] = new ImageSprite(indicatorImage, 1, this.base.getLeft() + 6, this.base.getMiddleY(), 6);
        this.outerArrows[3] = new ImageSprite(indicatorImage, 0, this.base.getRight() - 6, this.base.getMiddleY(), 10);
        GameImage innerArrow = this.loadImage("arrow6.png", 24);
        if (isBigScreen) {
            innerArrow = GameImage.scaled(innerArrow, (int) ((float) innerArrow.width * scaleX), (int) ((float) innerArrow.height * scaleY));
        }

        this.innerArrows = new ImageSprite[4];
        this.innerArrows[0] = new ImageSprite(innerArrow, 8, this.outerArrows[0].getMiddleX(), this.outerArrows[0].getMiddleY(), 3);
        this.innerArrows[1] = new ImageSprite(innerArrow, 2, this.outerArrows[1].getMiddleX(), this.outerArrows[1].getMiddleY(), 3);
        this.innerArrows[2] = new ImageSprite(innerArrow, 1, this.outerArrows[2].getMiddleX(), this.outerArrows[2].getMiddleY(), 3);
        this.innerArrows[3] = new ImageSprite(innerArrow, 0, this.outerArrows[3].getMiddleX(), this.outerArrows[3].getMiddleY(), 3);
    }

    /**
     * Decides whether held input may act this frame. It returns false while the pad is inactive,
     * while a hold started by startHold is younger than holdDelay, or while gameData.enabled is
     * false. When a pending hold has expired, it clears the hold once and re-applies the knob's
     * current offset. For example, with a center of 100, a knob at 130 and a press at 50, it
     * passes 80, and moveKnob puts the knob back at 130 and returns its angle. Starting from rest,
     * that angle sends a moveTo before the direction is refreshed.
     */
    public boolean tickHold() {
        if (!this.active) {
            return false;
        } else if (this.lastTouchTime != 0L && System.currentTimeMillis() - this.lastTouchTime < (long) this.holdDelay) {
            return false;
        } else if (!BattleScene.gameData.enabled) {
            return false;
        } else {
            if (this.lastTouchTime != 0L) {
                this.lastTouchTime = 0L;
                int angle = this.knob.moveKnob(this.knob.knobImage.getMiddleX() - this.centerX + this.pressX, this.knob.knobImage.getMiddleY() - this.centerY + this.pressY);
                if (this.direction == 0) {
                    this.knob.dispatchMove(angle, 1);
                }

                this.knob.setDirectionFromAngle(angle);
            }

            return true;
        }
    }

    /**
     * Clears the direction and any pending hold, and snaps the knob image to the knob widget's
     * middle instead of easing it there.
     */
    public void reset() {
        this.direction = 0;
        this.lastTouchTime = 0L;
        this.knob.knobImage.setMiddleX(this.knob.getMiddleX());
        this.knob.knobImage.setMiddleY(this.knob.getMiddleY());
    }

    /**
     * With abilityLoaded set, the hit area runs from leftBound to the right edge and from top
     * minus margin down to bottomBound, edges included. Otherwise it is the pad widened 25 px to
     * the left and below, with edges excluded.
     */
    @Override
    public boolean contains(int x, int y) {
        if (ResourceHelper.abilityLoaded) {
            return !(x < this.leftBound) && !(x > this.getRight() + 0) && !(y < this.getTop() - this.margin) && !(y > this.bottomBound);
        } else {
            return !(x <= this.getLeft() - 25) && !(x >= this.getRight() + 0) && !(y <= this.getTop() - this.margin) && !(y >= this.getBottom() + 25);
        }
    }

    /**
     * Starts a pause: the direction clears, and tickHold returns false until stepDelay ms have
     * passed, after which it dispatches once from the knob's current position.
     */
    public void startHold(int stepDelay) {
        this.direction = 0;
        this.lastTouchTime = System.currentTimeMillis();
        this.holdDelay = stepDelay;
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (!UiHelper.flagG) {
            byte dir;
            this.base.paint(g);
            this.knob.paint(g);
            // A non-null pendingTarget suspends movement and clears the direction, so no inner
            // arrow is highlighted.
            if (BattleScene.pendingTarget == null) {
                // The direction is read before tickHold, which may refresh it, so this frame sends
                // the direction held up to now.
                dir = this.direction;
                if (this.tickHold()) {
                    try {
                        // Each pair of codes becomes one 48 px step from the draw position: 5 and
                        // 6 subtract 48 from y, 1 and 2 add 48 to y, 3 and 4 subtract 48 from x,
                        // and 7 and 8 add 48 to x. Code 0 sends nothing.
                        if (dir != 5 && dir != 6) {
                            if (dir == 1 || dir == 2) {
                                this.host.onTouchDrag(BattleScene.gameData.drawX, BattleScene.gameData.drawY + 48, dir);
                            } else if (dir == 4 || dir == 3) {
                                this.host.onTouchDrag(BattleScene.gameData.drawX - 48, BattleScene.gameData.drawY, dir);
                            }
                        } else {
                            this.host.onTouchDrag(BattleScene.gameData.drawX, BattleScene.gameData.drawY - 48, dir);
                        }

                        if (dir == 7 || dir == 8) {
                            this.host.onTouchDrag(BattleScene.gameData.drawX + 48, BattleScene.gameData.drawY, dir);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                this.direction = 0;
            }

            this.outerArrows[0].paint(g);
            this.outerArrows[1].paint(g);
            this.outerArrows[2].paint(g);
            this.outerArrows[3].paint(g);
            // Highlight the arrow of the current direction.
            dir = this.direction;
            // Codes 1/2, 3/4, 5/6 and 7/8 light the inner arrow at the bottom, left, top and right
            // edge respectively.
            if (dir != 1 && dir != 2) {
                if (dir != 3 && dir != 4) {
                    if (dir != 5 && dir != 6) {
                        if (dir == 7 || dir == 8) {
                            this.innerArrows[3].paint(g);
                        }
                    } else {
                        this.innerArrows[0].paint(g);
                    }
                } else {
                    this.innerArrows[2].paint(g);
                }
            } else {
                this.innerArrows[1].paint(g);
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        if (!UiHelper.flagG) {
            if (this.active) {
                this.knob.pointerDragged(x, y);
            }
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // An accepted press stores the point that later offsets are measured from and sets active.
        if (ResourceHelper.abilityLoaded) {
            // In this branch the top edge has no margin.
            if (!UiHelper.flagG && x >= this.leftBound && x <= this.getRight() && y >= this.getTop() && y <= this.bottomBound) {
                this.pressX = x;
                this.pressY = y;
                this.active = true;
                this.knob.pointerPressed(x, y);
            }
        } else if (!UiHelper.flagG && super.contains(x, y)) {
            this.pressX = x;
            this.pressY = y;
            this.active = true;
            this.knob.pointerPressed(x, y);
        }
    }

    /**
     * In the normal branch the knob is released while active is still true, so it sends its final
     * onTouchDrag. With flagG set, active is cleared first and nothing is sent. Both branches drop
     * the hold timer and reset the host's moveController if there is one.
     */
    @Override
    public void pointerReleased(int x, int y) {
        if (UiHelper.flagG) {
            this.active = false;
            this.knob.pointerReleased(x, y);
            this.lastTouchTime = 0L;
            if (this.host.moveController != null) {
                this.host.moveController.reset();
            }
        } else {
            this.knob.pointerReleased(x, y);
            this.active = false;
            this.lastTouchTime = 0L;
            if (this.host.moveController != null) {
                this.host.moveController.reset();
            }

        }
    }

    /**
     * The draggable inner part of the pad; its widget bounds stay where they were constructed,
     * while knobImage carries the moved position.
     */
    public class RockerKnob extends Widget {
        public TransformedImageItem knobImage;
        public int knobRadius;

        public RockerKnob(int x, int y, int anchor) {
            super();
            GameImage image = this.loadImage("rocker.png", 24);
            int w = image.width;
            int h = image.height;
            this.posX = x;
            this.posY = y;
            this.width3 = w;
            this.height3 = h;
            this.anchor = anchor;
            this.knobImage = new TransformedImageItem(image, this.getLeft(), this.getTop(), 20);
            this.knobRadius = this.knobImage.width3 / 2;
        }

        public RockerKnob(int x, int y, int anchor, float scaleX, float scaleY) {
            super();
            GameImage image = this.loadImage("rocker.png", 24);
            image = GameImage.scaled(image, (int) ((float) image.width * scaleX), (int) ((float) image.height * scaleY));
            int w = image.width;
            int h = image.height;
            this.posX = x;
            this.posY = y;
            this.width3 = w;
            this.height3 = h;
            this.anchor = anchor;
            this.knobImage = new TransformedImageItem(image, this.getLeft(), this.getTop(), 20);
            this.knobRadius = this.knobImage.width3 / 2;
        }

        /**
         * Sends the host a release at (0, 0), printing and swallowing any exception.
         */
        @Override
        public void onLoaded() {
            try {
                RockerPad.this.host.onTouchRelease(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void paint(BitmapGraphics g) {
            this.knobImage.paint(g);
            // While released, ease the knob back towards the center.
            if (!RockerPad.this.active && (RockerPad.this.centerX != this.knobImage.getMiddleX() || RockerPad.this.centerY != this.knobImage.getMiddleY())) {
                // MathUtil.approach is applied per axis on each paint, so the return takes several
                // frames and stops once both coordinates match the center.
                this.knobImage.setMiddleX(MathUtil.approach(RockerPad.this.centerX, this.knobImage.getMiddleX()));
                this.knobImage.setMiddleY(MathUtil.approach(RockerPad.this.centerY, this.knobImage.getMiddleY()));
            }

        }

        /**
         * Movement of 8 px or less on both axes from the press point is ignored, so a tap picks no
         * direction. Beyond that the knob moves, but while locked nothing else happens. Otherwise
         * a move from rest that tickHold allows sends one moveTo before the direction is set.
         */
        @Override
        public void pointerDragged(int x, int y) {
            if (Math.abs(RockerPad.this.pressX - x) > 8 || Math.abs(RockerPad.this.pressY - y) > 8) {
                int angle = this.moveKnob(x, y);
                if (!RockerPad.this.locked) {
                    if (RockerPad.this.direction == 0 && RockerPad.this.tickHold()) {
                        this.dispatchMove(angle, 1);
                    }

                    this.setDirectionFromAngle(angle);
                }
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
        }

        /**
         * Adds the pointer's offset from the press point to the center, then clamps the result so
         * the knob's edge stays inside the frame. With a frame radius of 60 and a knobRadius of
         * 20, a 50 px drag to the right gives 50 + 20 > 60, so the knob is placed 40 px from the
         * center at the same angle. Returns the angle from Trig.angleBetween.
         */
        public int moveKnob(int x, int y) {
            x = RockerPad.this.centerX + (x - RockerPad.this.pressX);
            y = RockerPad.this.centerY + (y - RockerPad.this.pressY);
            int dx = x - RockerPad.this.centerX;
            int dy = y - RockerPad.this.centerY;
            int distance = (int) Math.sqrt((double) (dx * dx + dy * dy));
            int angle = Trig.angleBetween(RockerPad.this.centerX, RockerPad.this.centerY, x, y);
            // Keep the knob inside the frame.
            if (distance + this.knobRadius > RockerPad.this.radius) {
                int deltaX = Trig.cosScaled(angle, RockerPad.this.radius - this.knobRadius);
                int deltaY = Trig.sinScaled(angle, RockerPad.this.radius - this.knobRadius);
                x = RockerPad.this.centerX + deltaX;
                y = RockerPad.this.centerY + deltaY;
                this.knobImage.setMiddleX(x);
                this.knobImage.setMiddleY(y);
            } else {
                this.knobImage.setMiddleX(x);
                this.knobImage.setMiddleY(y);
            }

            return angle;
        }

        /**
         * Splits the angle into 45-degree sectors: 45 to 89 gives 1, 90 to 134 gives 2, and so on
         * up to 315 to 359, which gives 7. Anything below 45 gives 8, and 360 or more leaves the
         * direction unchanged.
         */
        public final void setDirectionFromAngle(int angle) {
            if (angle >= 45 && angle < 90) {
                RockerPad.this.direction = 1;
            } else if (angle >= 90 && angle < 135) {
                RockerPad.this.direction = 2;
            } else if (angle >= 135 && angle < 180) {
                RockerPad.this.direction = 3;
            } else if (angle >= 180 && angle < 225) {
                RockerPad.this.direction = 4;
            } else if (angle >= 225 && angle < 270) {
                RockerPad.this.direction = 5;
            } else if (angle >= 270 && angle < 315) {
                RockerPad.this.direction = 6;
            } else if (angle >= 315 && angle < 360) {
                RockerPad.this.direction = 7;
            } else if (angle < 45) {
                RockerPad.this.direction = 8;
            }

        }

        @Override
        public void pointerReleased(int x, int y) {
            if (RockerPad.this.active) {
                x = RockerPad.this.centerX + (x - RockerPad.this.pressX);
                y = RockerPad.this.centerY + (y - RockerPad.this.pressY);
                this.dispatchMove(Trig.angleBetween(RockerPad.this.centerX, RockerPad.this.centerY, x, y), 2);
            }

            RockerPad.this.direction = 0;
        }

        /**
         * Turns the angle into one 48 px step from BattleScene.gameData's draw position. Angles
         * from 45 to 134 add 48 to y, 225 to 314 subtract 48 from y, 135 to 224 subtract 48 from
         * x, and anything below 45 or from 315 up adds 48 to x. Mode 1 calls moveTo, mode 2 calls
         * onTouchDrag with direction 0, and any other mode sends nothing; exceptions are printed
         * and swallowed.
         */
        public final void dispatchMove(int angle, int mode) {
            try {
                if (angle >= 45 && angle < 135) {
                    if (mode == 1) {
                        RockerPad.this.host.moveTo(BattleScene.gameData.drawX, BattleScene.gameData.drawY + 48);
                    } else if (mode == 2) {
                        RockerPad.this.host.onTouchDrag(BattleScene.gameData.drawX, BattleScene.gameData.drawY + 48, (byte) 0);
                    }
                } else if (angle >= 225 && angle < 315) {
                    if (mode == 1) {
                        RockerPad.this.host.moveTo(BattleScene.gameData.drawX, BattleScene.gameData.drawY - 48);
                    } else if (mode == 2) {
                        RockerPad.this.host.onTouchDrag(BattleScene.gameData.drawX, BattleScene.gameData.drawY - 48, (byte) 0);
                    }
                } else if (angle < 315 && angle >= 45) {
                    if (angle >= 135 && angle < 225) {
                        if (mode == 1) {
                            RockerPad.this.host.moveTo(BattleScene.gameData.drawX - 48, BattleScene.gameData.drawY);
                        } else if (mode == 2) {
                            RockerPad.this.host.onTouchDrag(BattleScene.gameData.drawX - 48, BattleScene.gameData.drawY, (byte) 0);
                        }
                    }
                } else if (mode == 1) {
                    RockerPad.this.host.moveTo(BattleScene.gameData.drawX + 48, BattleScene.gameData.drawY);
                } else if (mode == 2) {
                    RockerPad.this.host.onTouchDrag(BattleScene.gameData.drawX + 48, BattleScene.gameData.drawY, (byte) 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
