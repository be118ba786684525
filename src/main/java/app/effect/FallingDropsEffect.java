/*
 * Repaints the owner role as a trail of up to four copies that slide out along a diagonal, hold,
 * and slide back. Each Drop holds a step into the offsets table. run waits duration ticks and then
 * ticks every Drop, each of which starts after a delay equal to its index. paint moves the owner
 * to the base point plus each live drop's offset and calls the owner's own paint. The effect ends
 * once all drops have counted themselves into deadCount.
 */
package app.effect;

import app.graphics.BitmapGraphics;
import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

/**
 * 被击翻滚
 */
public class FallingDropsEffect implements EffectConnect, ShowConnect, RunConnect {
    /** 拥有者 */
    public BattleRoleConnect owner;

    /** 阶段 */
    public byte state;
    /** 计时器 */
    public byte timer;
    /** 片段数量 */
    public byte dropCount = 4;
    /** 开始前等待帧数 */
    public int duration;
    /** 末端停留帧数 */
    public int interval;
    /** 已结束片段计数 */
    public byte deadCount;
    /** 片段数组 */
    public Drop[] drops;
    /** 基准 */
    public int baseX;
    /** 基准 */
    public int baseY;
    /** 是否结束 */
    public boolean finished;
    /** 片段偏移量 */
    public byte[][] offsets = {{0, 0}, {7, 4}, {14, 8}, {21, 12}};
    /** 初始化 */
    public boolean initialized = false;

    /**
     * 构造器
     *
     * @param owner      拥有者
     * @param duration   开始前等待帧数
     * @param interval   末端停留帧数
     */
    public FallingDropsEffect(BattleRoleConnect owner, int duration, int interval) {
        this.owner = owner;
        this.duration = duration;
        this.interval = interval;

        // When the owner's site direction is 0 the trail points the other way. offsets is a
        // per-instance array, so negating it here leaves other effects unchanged.
        if (owner.getSiteDirect() == 0) {
            // 根据方向反转偏移
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i][0] *= -1;
                offsets[i][1] *= -1;
            }
        }

        // These base values are replaced on the first paint, which re-reads the owner's position.
        baseX = owner.getX();
        baseY = owner.getY();

        drops = new Drop[dropCount];
        for (byte i = 0; i < dropCount; ++i) {
            // Drop i gets start delay i. Drops 0 and 1 both start on the first tick, drop 2 on the
            // second and drop 3 on the third.
            drops[i] = new Drop(i);
        }
    }

    @Override
    public int getSortY() {
        // Sorts by the owner's lower edge, its y plus its height.
        return owner.getY() + owner.getHeight();
    }

    @Override
    public boolean isEnd() {
        return finished;
    }

    @Override
    public void paint(BitmapGraphics g, int cameraX, int cameraY) {
        // The base point is captured once, at the first paint. Later owner movement is not
        // followed, and the repositioning below never feeds back into it.
        if (!initialized) {
            baseX = owner.getX();
            baseY = owner.getY();
            initialized = true;
        }

        // 从后往前画
        for (int i = dropCount - 1; i >= 0; --i) {
            Drop drop = drops[i];
            // Drops in phase 4 are finished and skipped. Drops still waiting in phase 0 are drawn
            // at step 0, the base point.
            if (drop.phase < 4) { // 没有结束
                // 调整位置
                drop.outer().owner.setX(drop.outer().baseX + drop.outer().offsets[drop.step][0]);
                drop.outer().owner.setY(drop.outer().baseY + drop.outer().offsets[drop.step][1]);
                // 绘制目标的实际形象
                drop.outer().owner.paint(g, cameraX, cameraY);
            }
        }
    }

    @Override
    public void run() {
        switch (state) {
            case 0:
                // 就是先等待
                if (++timer >= duration) {
                    // The tick that ends the wait also ticks every drop, so no frame is spent idle
                    // between the two states.
                    state = 1;
                    for (int i = 0; i < dropCount; ++i) {
                        // 分开执行，有的已经到最低点了
                        Drop.tickDrop(drops[i]);
                    }
                    if (deadCount >= dropCount) {
                        finished = true;
                    }
                }
                break;

            case 1:
                // 每一个都独立运行
                for (int i = 0; i < dropCount; ++i) {
                    Drop.tickDrop(drops[i]);
                }

                // deadCount rises once per drop, so the effect finishes when all four have
                // returned and ended.
                if (deadCount >= dropCount) {
                    finished = true;
                }
                break;
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getCenterX() {
        return 0;
    }

    @Override
    public int getCenterY() {
        return 0;
    }

    @Override
    public void setAnchor(int anchor) {

    }

    @Override
    public void setFrame(byte frame) {

    }

    @Override
    public void setSpeed(int speed) {

    }

    @Override
    public void setAngle(int angle) {

    }

    @Override
    public void setTurn(byte turn) {

    }

    @Override
    public void setRoleDirect(byte direct) {

    }

    @Override
    public byte getFrame() {
        return 0;
    }

    @Override
    public void addEffect(byte effect) {
    }

    @Override
    public void setSortY(int sortY) {
    }

    @Override
    public int getX() {
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public void setX(int x) {
    }

    @Override
    public void setY(int y) {
    }

    /**
     * 单个片段
     */
    public class Drop {
        /** 启动延迟 */
        public byte startDelay;
        /** 阶段 */
        public byte phase;
        /** 序列 */
        public byte step;
        /** 延迟计数器 */
        public byte tick;

        public Drop(byte startDelay) {
            this.startDelay = startDelay;
        }

        /**
         * 单个片段的调度
         *
         * @param drop 对应片段
         */
        public static void tickDrop(Drop drop) {
            switch (drop.phase) {
                case 0:
                    // 延迟启动，等待自己启动时机
                    if (++drop.tick >= drop.startDelay) {
                        // tick is cleared here so that phase 2 counts its hold time from zero.
                        drop.tick = 0;
                        drop.phase = 1;
                        drop.bump();
                    }
                    break;

                case 1:
                    drop.bump();
                    break;
                case 2:
                    // 等待阶段 用于保留画面
                    if (++drop.tick >= drop.outer().interval) {
                        // Phase 2 holds the drop at the last offset for interval ticks before it
                        // starts back.
                        drop.phase = 3;
                    }
                    break;
                case 3:
                    // Phase 3 walks step back toward 0. On the tick it goes below 0, it is pinned
                    // at 0, counted dead once and parked in phase 4.
                    if (--drop.step < 0) {
                        drop.step = 0;
                        drop.outer().deadCount++;
                        drop.phase = 4;
                    }
                    break;
            }
        }


        public void bump() {
            // 前进一步，到末端后停留
            if (++step >= dropCount) {
                // Steps run 1, 2, 3, and the increment to 4 is clamped back to 3 and starts the
                // hold. With interval 2, drop 0 reaches step 3 on tick 3, enters the hold on tick
                // 4, starts back on tick 6 and ends on tick 10.
                step = (byte) (dropCount - 1);
                phase = 2;
            }
        }

        /**
         * Returns the enclosing effect, whose interval, deadCount and offsets each drop reads or
         * updates.
         */
        private FallingDropsEffect outer() {
            return FallingDropsEffect.this;
        }
    }

    @Override
    public void setAddEffect(byte effect) {

    }
}
