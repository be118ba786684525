/*
 * Floating battle notice above a role: type 0 shows a LabelSprite, and type 1 shows a level-up
 * sprite with a light-flash animation. Each paint places the graphic at the role's drawX and head
 * height (pixelY plus the avatar offset plus offsetY) and lifts it by progress. It then advances a
 * phase machine: progress climbs 3 per step, fading starts at 50 and canUp is raised at 70. After
 * progress passes 100, three more steps lead to a wait for the fade, and then finished is set. Any
 * exception while placing or painting also sets finished.
 */
package game.battle4;

import Object.ShowConnect;

import app.graphics.BitmapGraphics;
import effect.CaishowConnect;
import game.battle2.RoleSprite;
import ui.frame.Widget;

public class ShowEffect extends Widget implements ShowConnect, CaishowConnect {

    public FadeSprite fadeSprite;
    public FrameAnimation flash;
    public LabelSprite label;
    public byte phase;
    /**
     * A byte; the last increment takes it from 99 to 102, still within byte range, before phase 1
     * begins.
     */
    public byte progress;
    public byte offsetY;          // 垂直偏移量
    public RoleSprite map;
    public short objCol;
    public short objRow;
    public int maxProgress;
    public boolean finished;
    /**
     * Raised once progress reaches 70 and never cleared; read through canup.
     */
    public boolean canUp;
    public byte type;             // 0=label, 1=flash+fade

    public void setOffsetY(int offset) {
        this.offsetY = (byte) offset;
    }

    @Override
    public boolean canup() {
        return this.canUp;
    }

    /**
     * The flash is not released here; paint releases it and drops the reference itself once the
     * flash finishes.
     */
    @Override
    public void clean() {
        if (this.label != null) {
            this.label.onLoaded();
        }

        if (this.fadeSprite != null) {
            this.fadeSprite.onLoaded();
        }

    }

    @Override
    public int getObjCol() {
        // The grid cell comes from the role when there is one, otherwise from the constructor's
        // stored column and row.
        return this.map != null ? this.map.col : this.objCol;
    }

    @Override
    public int getObjRow() {
        return this.map != null ? this.map.row : this.objRow;
    }

    @Override
    public int getmaxy() {
        return this.map != null ? this.map.row + 1 : this.objRow + 1;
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
    public boolean isfinish() {
        return this.finished;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public void setsx(int x) {
    }

    @Override
    public void setsy(int y) {
    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public byte getOffcol() {
        return 0;
    }

    @Override
    public byte getOffrow() {
        return 0;
    }

    // 第一种构造函数（图标+标签方式）
    public ShowEffect(String iconNamePng, int iconType, String text, int y, int x, int SkinName, RoleSprite map) {
        this.map = map;
        this.objCol = (short) x;
        this.objRow = (short) y;
        this.maxProgress = 100;

        // 创建标签（带图标+文字）
        this.label = new LabelSprite(text, iconNamePng, iconType, 2);

        // 设置边界
        this.setBounds(
                this.label.getLeft(),
                this.label.getTop(),
                this.label.width3,
                this.label.height3,
                20
        );
    }

    // 第二种构造函数（升级特效 + 闪光）
    public ShowEffect(RoleSprite map, int type) {
        this.map = map;
        this.maxProgress = 100;
        this.type = (byte) type;

        // Only type 1 creates the flash and the level-up sprite, and the sprite's size then sets
        // the bounds.
        if (type == 1) {
            // 升级特效：创建闪光效果 + 渐变动画
            this.flash = new FrameAnimation();
            this.fadeSprite = new FadeSprite("levelup.png", 29);
        }

        setBounds(
                this.fadeSprite.getLeft(),
                this.fadeSprite.getTop(),
                this.fadeSprite.width3,
                this.fadeSprite.height3,
                20
        );
    }

    @Override
    public void paint(BitmapGraphics g) {
        if (this.type == 0) {
            try {
                // Anchored at the role's drawX and head height. posY is then set to the anchored
                // bottom minus progress, so the label climbs as progress grows: a bottom of 200
                // and progress 30 give 170.
                this.label.position(this.map.drawX, this.map.pixelY + this.map.avatar.getOffsetY() + this.offsetY, 33);
                this.label.posY = this.label.getBottom() - this.progress;
                this.label.paint(g);
            } catch (Exception e) {
                // A null role, avatar or label, for example, ends the effect instead of letting
                // the exception escape.
                this.finished = true;
            }

            // Type 0 advances through run; type 1 repeats the same steps inline below, driving
            // fadeSprite instead of label.
            this.run();
        } else if (this.type == 1) {
            try {
                this.fadeSprite.position(this.map.drawX, this.map.pixelY + this.map.avatar.getOffsetY() + this.offsetY, 33);
                this.fadeSprite.posY = this.fadeSprite.getBottom() - this.progress;
                this.fadeSprite.paint(g);
                if (this.flash != null) {
                    // A finished flash is released and dropped so that later paints skip it; the
                    // level-up sprite keeps rising without it.
                    if (this.flash.finished) {
                        this.flash.onLoaded();
                        this.flash = null;
                    } else {
                        // The flash sits at a fixed 25-pixel offset from the head point and
                        // ignores offsetY and progress.
                        this.flash.position(this.map.drawX, this.map.pixelY + this.map.avatar.getOffsetY() + 25, 33);
                        this.flash.paint(g);
                    }
                }
            } catch (Exception e) {
                this.finished = true;
            }

            switch (this.phase) {
                case 0:
                    if (this.progress >= this.maxProgress) {
                        this.phase = 1;
                        return;
                    }

                    // Trace: 17 steps take progress to 51 and start the fade, 24 steps reach 72
                    // and raise canUp, and 34 steps reach 102, after which the next call moves to
                    // phase 1.
                    this.progress = (byte) (this.progress + 3);
                    if (this.progress >= 50) {
                        this.fadeSprite.fading = true;
                    } else {
                        this.fadeSprite.fading = false;
                    }

                    if (this.progress >= 70) {
                        this.canUp = true;
                        return;
                    }
                    break;
                case 1:
                    this.phase = 2;
                    break;
                case 2:
                    this.phase = 3;
                    break;
                case 3:
                    if (this.fadeSprite.finished) {
                        this.finished = true;
                        this.phase = 4;
                    }
                    break;
                case 4:
                    break;
            }
        }

    }

    @Override
    public void run() {
        switch (this.phase) {
            case 0:
                // Traced for type 0, with the label's 25-paint fade beginning on paint 18: phase 3
                // is reached on paint 37, and finished is set on paint 42.
                if (this.progress >= this.maxProgress) {
                    this.phase = 1;
                    return;
                }

                this.progress = (byte) (this.progress + 3);
                if (this.progress >= 50) {
                    this.label.fading = true;
                } else {
                    this.label.fading = false;
                }

                if (this.progress >= 70) {
                    this.canUp = true;
                    return;
                }
                break;
            case 1:
                this.phase = 2;
                break;
            case 2:
                this.phase = 3;
                break;
            case 3:
                if (this.label.finished) {
                    this.finished = true;
                    this.phase = 4;
                }
            case 4:
        }

    }
}
