/*
 * A horizontal quantity picker: a minus button on the left, a plus button on the right, and a
 * track with a draggable wheel between them. Pointer events are routed by hit order (plus, minus,
 * wheel, then track). The buttons step the amount by one on release. Tapping or dragging on the
 * track turns the wheel's x offset into an amount. While the wheel is pressed the pointer handlers
 * own its position; once it is released, paint snaps it to the x that the current amount maps to.
 * Empty hook methods run after drags, track taps and button actions.
 */
package app.prop.ui;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.util.TextUtil;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class AmountSelector extends Widget {
    /**
     * Pointer x from the last press or drag; each drag moves the wheel by the difference from it.
     */
    public int lastX;

    public int maxAmount = Integer.MAX_VALUE;
    public int minAmount = 1;

    /**
     * Current value; the constructor resets it to the clamped minAmount.
     */
    public int amount = 1;

    public ActionButton minusButton; // 减少按钮
    public ActionButton plusButton; // 增加按钮

    public TransformedImageItem background;
    public TransformedImageItem wheel;

    /**
     * Both limits are stored before amount is set, so amount starts at the clamped minimum; min
     * and max are each raised to at least 1 on their own.
     */
    public AmountSelector(int min, int max) {
        setMinAmount(min);
        setMaxAmount(max);
        minusButton = new MinusButton();
        plusButton = new PlusButton();
        GameImage sourceImage = loadImage("amount_bg.png", 5);
        this.background = new TransformedImageItem(sourceImage, sourceImage.width, sourceImage.height);
        this.wheel = new TransformedImageItem(loadImage("amount_wheel.png", 5));
        this.amount = this.minAmount;
        int boundsLeft = this.posX;
        int boundsTop = this.posY;
        // Width sums both button widths, the track width and two 40-pixel gaps, e.g. 60 + 40 + 300
        // + 40 + 60 = 500; height comes from the minus button alone, so the children must be built
        // first.
        int widgetWidth = this.minusButton.width3
                + 40
                + this.background.width3
                + 40
                + this.plusButton.width3;
        int widgetHeight = this.minusButton.height3;
        setBounds(boundsLeft, boundsTop, widgetWidth, widgetHeight, this.anchor);
    }

    @Override
    public void onLoaded() {
        // Forwards the load callback to each child, skipping any that are null.
        if (this.minusButton != null) {
            this.minusButton.onLoaded();
        }

        if (this.plusButton != null) {
            this.plusButton.onLoaded();
        }

        if (this.background != null) {
            this.background.onLoaded();
        }

        if (this.wheel != null) {
            this.wheel.onLoaded();
        }
    }

    /**
     * 增加数量
     *
     * @param delta 变化量
     */
    public void addAmount(int delta) {
        // Caps the sum at maxAmount and applies no lower bound, e.g. amount 5, max 8 and delta 10
        // give 8.
        this.amount = Math.min(this.maxAmount, this.amount + delta);
    }

    /**
     * 设置数量
     */
    public void setAmount(int i) {
        // The minimum is tested first, so if minAmount exceeds maxAmount a low value still ends at
        // minAmount.
        if (i < this.minAmount) {
            this.amount = this.minAmount;
        } else if (i > this.maxAmount) {
            this.amount = this.maxAmount;
        } else {
            this.amount = i;
        }
    }

    /**
     * 设置最大数量
     *
     * @param max 最大数
     */
    public void setMaxAmount(int max) {
        // Non-positive limits become 1, e.g. 0 becomes 1.
        this.maxAmount = Math.max(1, max);
        this.maxAmount = Math.min(2147483647, this.maxAmount);
    }

    /**
     * 设置最小数量
     */
    public void setMinAmount(int min) {
        this.minAmount = Math.max(1, min);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // Buttons go at the left and right edges and the track at the centre; the track must be
        // placed before the wheel x is derived from its left edge.
        this.minusButton.position(this.getLeft(), this.getMiddleY(), 6);
        this.minusButton.paint(g);
        this.plusButton.position(this.getRight(), this.getMiddleY(), 10);
        this.plusButton.paint(g);
        this.background.position(this.getMiddleX(), this.getMiddleY(), 3);
        this.background.paint(g);
        // Skipped while pressed, because the pointer handlers place the wheel then. Otherwise x =
        // track left + width * (amount - 1) / (max - 1), with the divisor floored at 1; e.g. width
        // 200, amount 3, max 5 give 200*100*2/4 = 10000, /100 = 100 pixels from the left edge.
        if (!this.wheel.pressed) {
            // 计算滑轮位置
            int position = this.background.getLeft() + (this.background.width3 * 100 * (this.amount - 1)
                    / Math.max(1, this.maxAmount - 1)) / 100;
            TextUtil.placeAtMiddleY(this.background, 1, this.wheel, position, 3);
        }

        // The wheel is drawn last so it sits over the track.
        this.wheel.paint(g);
    }

    @Override
    public void pointerDragged(int x, int y) {
        // Drags only act after pointerPressed has marked the wheel pressed.
        if (this.wheel.pressed) {
            // Moves the wheel centre by the pointer delta since lastX, then clamps it to the
            // track's left and right edges.
            int wheelX = this.wheel.getMiddleX() + x - this.lastX;
            if (wheelX < this.background.getLeft()) {
                // 限制位置
                wheelX = this.background.getLeft();
            } else if (wheelX > this.background.getRight()) {
                // 限制位置
                wheelX = this.background.getRight();
            }

            this.wheel.position(wheelX, this.wheel.getMiddleY(), 3);
            this.lastX = x;
            // Inverts the mapping in paint: step = width / (max - 1) with the divisor floored at
            // 1, and amount = round(offset / step) + 1; e.g. width 200 and max 5 give step 50, and
            // an offset of 120 gives round(2.4) + 1 = 3, then clamped to the limits.
            if (this.maxAmount > 0) {
                // 计算数字变化
                float step = (float) this.background.width3 / (float) Math.max(1, this.maxAmount - 1);
                this.amount = Math.round((float) (this.wheel.getMiddleX() - this.background.getLeft()) / step) + 1;
                if (this.amount < this.minAmount) {
                    // 防止越界
                    this.amount = this.minAmount;
                } else if (this.amount > this.maxAmount) {
                    // 防止越界
                    this.amount = this.maxAmount;
                }

                // Runs on every drag event while pressed, even when amount did not change.
                this.onWheelDragged();
            }
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
        // Only the first match in the order plus, minus, wheel, track acts.
        if (!this.plusButton.contains(x, y)) {
            if (!this.minusButton.contains(x, y)) {
                if (!this.wheel.contains(x, y)) {

                    // A tap on the track away from the wheel jumps the wheel to the tap x and sets
                    // amount with the same step formula as a drag, then marks the wheel pressed so
                    // a following drag continues from there.
                    if (this.background.contains(x, y) && (float) this.maxAmount > 0.0F) {
                        int middlePosY = this.wheel.getMiddleY();
                        this.wheel.posX = x;
                        this.wheel.posY = middlePosY;
                        this.wheel.anchor = 3;
                        // 计算比例
                        float ratio = (float) this.background.width3 / (float) Math.max(1, this.maxAmount - 1);
                        this.amount = Math.round((float) (this.wheel.getMiddleX() - this.background.getLeft()) / ratio) + 1;
                        if (this.amount < this.minAmount) {
                            // 防止越界
                            this.amount = this.minAmount;
                        } else if (this.amount > this.maxAmount) {
                            // 防止越界
                            this.amount = this.maxAmount;
                        }

                        this.wheel.pressed = true;
                        this.lastX = x;
                        this.onWheelPressed();
                    }
                } else {
                    // 按下滑轮
                    this.wheel.pressed = true;
                    // Pressing the wheel itself only starts a drag; amount is unchanged and
                    // onWheelPressed is not called.
                    this.lastX = x;
                }
            } else {
                // 按下减少按钮
                this.minusButton.push(true);
            }
        } else {
            // 按下增加按钮
            this.plusButton.push(true);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        // An action fires only if the button was pressed and the release is still inside it, so
        // sliding off cancels; plus is checked first.
        if (this.plusButton.pressed && this.plusButton.contains(x, y)) {
            this.plusButton.action();
        } else if (this.minusButton.pressed && this.minusButton.contains(x, y)) {
            this.minusButton.action();
        }

        // Every release clears all pressed states; clearing the wheel lets the next paint snap it
        // to the step position of the current amount.
        this.plusButton.push(false);
        this.minusButton.push(false);
        this.wheel.pressed = false;
    }

    /**
     * Empty hooks, called after a drag update, a track tap, a minus action and a plus action;
     * nothing happens unless a subclass overrides them.
     */
    public void onWheelDragged() {
    }

    public void onWheelPressed() {
    }

    public void onDecrement() {
    }

    public void onIncrement() {
    }

    // 减少按钮
    public class MinusButton extends ActionButton {
        public GameImage icon;

        /**
         * Bounds take the icon's size, which the enclosing constructor reads for its own width and
         * height.
         */
        public MinusButton() {
            this.icon = loadImage("amount_minus.png", 5);
            this.setBounds(this.posX, this.posY, this.icon.width, this.icon.height, this.anchor);
        }

        @Override
        public void action() {
            // Steps down by one above the minimum; otherwise sets amount to minAmount, which also
            // lifts a value below it. The hook runs either way.
            if (AmountSelector.this.amount > AmountSelector.this.minAmount) {
                // 数量减一
                AmountSelector.this.amount--;
            } else {
                AmountSelector.this.amount = AmountSelector.this.minAmount;
            }

            AmountSelector.this.onDecrement();
        }

        @Override
        public void paint(BitmapGraphics g) {
            // A pressed button draws its icon one pixel right and down.
            if (this.pressed) {
                g.drawImageAnchored(this.icon, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
            } else {
                g.drawImageAnchored(this.icon, this.getMiddleX(), this.getMiddleY(), 3);
            }
        }
    }

    // 增加按钮
    public class PlusButton extends ActionButton {
        public GameImage icon;

        public PlusButton() {
            this.icon = loadImage("amount_plus.png", 5);
            this.setBounds(this.posX, this.posY, this.icon.width, this.icon.height, this.anchor);
        }

        @Override
        public void action() {
            // Mirror of the minus action: steps up below the maximum, otherwise sets maxAmount,
            // and always calls the hook.
            if (AmountSelector.this.amount < AmountSelector.this.maxAmount) {
                AmountSelector.this.amount++;
            } else {
                AmountSelector.this.amount = AmountSelector.this.maxAmount;
            }

            AmountSelector.this.onIncrement();
        }

        @Override
        public void paint(BitmapGraphics g) {
            if (this.pressed) {
                g.drawImageAnchored(this.icon, this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
            } else {
                g.drawImageAnchored(this.icon, this.getMiddleX(), this.getMiddleY(), 3);
            }
        }
    }
}
