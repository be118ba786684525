/*
 * Item-gain notice that either rises above a role or waits for an event and then reports the item.
 * With a role, paint draws the label and runs the same 3-per-step phase machine as ShowEffect,
 * starting only once any parent notice has raised canUp. Without a role, the label is never drawn.
 * Instead, paint waits for the trigger effect to finish, for the parent's canUp, or for the gate
 * unit to be done and triggered. If none of these applies, it acts at once, and finish then
 * advances the phases and fires the callback once.
 */
package game.battle4;

import Object.ShowConnect;

import app.cellobj.GateObject;
import app.graphics.BitmapGraphics;
import app.minimap.TeamHud;
import effect.CaishowConnect;
import game.battle2.RoleSprite;
import game.sprite.SmokeEffect;
import game.ui.notice.MessageList;
import ui.frame.Widget;

public class ShowItem extends Widget implements ShowConnect, CaishowConnect {

    public LabelSprite label;
    public byte phase;
    public byte timer;
    public short objCol;
    public short objRow;
    public int maxProgress;
    public boolean finished;
    public boolean canUp;
    public RoleSprite map;            // 跟随的角色
    /**
     * When set, this notice waits for the parent's canUp (its timer at 70) before showing or
     * finishing, so stacked notices follow one another.
     */
    public ShowItem parent;           // 父特效
    /**
     * Used by finish for a single report and then cleared; name, key, count, damage and grade
     * supply that report.
     */
    public MessageList callback;      // 消息通知回调
    public GateObject unit;
    public SmokeEffect trigger;
    public String key;                // 物品标识
    public boolean notified;          // 是否已通知
    /**
     * Screen point stored by setsx and setsy; finish places the label 24 pixels to the right of
     * it.
     */
    public int posX2;
    public int posY2;
    public String name;
    public byte offsetY;
    public int count;
    public int damage;
    public byte grade;

    @Override
    public boolean canup() {
        return this.canUp;
    }

    @Override
    public void clean() {
    }

    @Override
    public int getObjCol() {
        return this.objCol;
    }

    @Override
    public int getObjRow() {
        return this.objRow;
    }

    @Override
    public int getmaxy() {
        return this.objRow + 1;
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
        this.posX2 = x;
    }

    @Override
    public void setsy(int y) {
        this.posY2 = y;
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

    public ShowItem(int grade, String name, int itemId, int count, int x, SmokeEffect trigger) {
        this.objCol = (short) count;
        this.objRow = (short) itemId;
        this.maxProgress = 100;
        this.trigger = trigger;
        // grade doubles as the icon id, so the icon file is the grade number followed by .png.
        this.label = new LabelSprite(name, grade);
        this.setBounds(this.label.getLeft(), this.label.getTop(), this.label.width3, this.label.height3, 20);
    }

    // 跟随角色显示
    public ShowItem(RoleSprite map, String fileName, int gameId, String x, int y, int SkinName, int defsx) {
        this.objCol = (short) SkinName;
        this.objRow = (short) y;
        this.maxProgress = 100;
        this.map = map;
        this.label = new LabelSprite(x, fileName, gameId);
        this.setBounds(this.label.getLeft(), this.label.getTop(), this.label.width3, this.label.height3, 20);
    }

    @Override
    public void paint(BitmapGraphics g) {
        // The branches are tried in order, so a role always takes precedence over trigger, parent
        // and unit.
        if (this.map != null) {
            if (this.parent != null) {
                if (this.parent.canUp) {
                    this.paintShifted(g);
                }
            } else {
                this.paintShifted(g);
            }
        } else if (this.trigger != null) {
            if (this.trigger.finished) {
                this.finish();
            }
        } else if (this.parent != null) {
            if (this.parent.canUp) {
                this.finish();
            }
        } else if (this.unit == null) {
            this.finish();
        } else if (this.unit.done && this.unit.triggered) {
            this.finish();
        }

    }

    public final void paintShifted(BitmapGraphics g) {
        try {
            this.label.position(this.map.drawX, this.map.pixelY + this.map.avatar.getOffsetY() + this.offsetY, 33);
            this.label.posY = this.label.getBottom() - this.timer;
            this.label.paint(g);
        } catch (Exception e) {
            this.finished = true;
        }

        this.run();
    }

    public final void finish() {
        // Positions the label but does not paint it; only the phase machine and the report run
        // here.
        this.label.position(this.posX2 + 24, this.posY2 + this.offsetY, 33);
        this.label.posY = this.label.getBottom() - this.timer;
        this.run();
        // notified and the cleared callback each stop a second report, since finish runs again on
        // every later paint while the wait condition holds.
        if (this.callback != null && !this.notified) {
            this.notified = true;
            this.callback.showEvent(this.name, this.key, this.count, this.damage, this.grade);
            this.callback = null;
            // The HUD badge is updated only together with the callback, so without a callback no
            // reward is shown there.
            TeamHud.sharedBadge.showItemReward(this.key, this.damage, this.grade);
        }

    }

    @Override
    public void run() {
        switch (this.phase) {
            case 0:
                if (this.timer >= this.maxProgress) {
                    this.phase = 1;
                    return;
                }

                // Trace without a role: 34 calls take the timer to 102, calls 35 to 37 step
                // through phases 1 to 3, and call 38 sets finished.
                this.timer = (byte) (this.timer + 3);
                if (this.timer >= 50) {
                    this.label.fading = true;
                } else {
                    this.label.fading = false;
                }

                if (this.timer >= 70) {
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
                // With a role, waits for the label's own fade, which only advances when the label is
                // painted; without a role the label is never painted, so it ends here.
                if (this.label.finished || this.map == null) {
                    this.finished = true;
                    this.phase = 4;
                }
            case 4:
        }

    }

    public ShowItem(String fileName, int gameId, String x, int y, int SkinName, int defsx, SmokeEffect defsy, GateObject unit) {
        this.unit = unit;
        this.objCol = (short) SkinName;
        this.objRow = (short) y;
        this.maxProgress = 100;
        this.trigger = defsy;
        this.label = new LabelSprite(x, fileName, gameId);
        this.setBounds(this.label.getLeft(), this.label.getTop(), this.label.width3, this.label.height3, 20);
    }
}
