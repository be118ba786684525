/*
 * Changes a battle role's act and moves it to a target point. It then queues a TimedEnd into the
 * effect list, which applies a follow-up RoleStateEnd after effectDelay. The only constructor
 * selects mode 1.
 */
package app.battle.action.track;

import app.battle.action.spawn.TimedEnd;
import battle.superaction.BattleRoleConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class RoleActionEnd
        implements CableEnd {
    public BattleRoleConnect role;
    public Vector effectList;
    public int fromAct;
    public int toAct;
    public int targetX;
    public int targetY;
    public int effectDelay;
    public int effectTime;
    public int moveX;
    public int moveY;
    // selects which branch of end() runs
    public byte mode;

    public RoleActionEnd(Vector effectList, BattleRoleConnect role, int fromAct, int toAct, int targetX, int targetY, int effectDelay, int effectTime, int moveX, int moveY) {
        this.effectList = effectList;
        this.role = role;
        this.fromAct = fromAct;
        this.toAct = toAct;
        this.targetX = targetX;
        this.targetY = targetY;
        this.effectDelay = effectDelay;
        this.effectTime = effectTime;
        this.moveX = moveX;
        this.moveY = moveY;
        this.mode = 1;
    }

    @Override
    public void end() {
        // The guard comes first, so when the role's current act equals fromAct, no mode changes
        // the role or schedules anything.
        if (this.role.getAct() == this.fromAct) {
            return;
        }

        switch (this.mode) {
            case 0:
                this.role.setAct(this.toAct);
                // The two-argument RoleStateEnd only sets the act, here to effectTime, and leaves
                // the position alone.
                this.effectList.addElement(new TimedEnd(this.effectList, new RoleStateEnd(this.role, this.effectTime), this.effectDelay));
                break;
            case 1:
                this.role.setAct(this.toAct);
                this.role.setX(this.targetX);
                this.role.setY(this.targetY);
                // The four-argument RoleStateEnd selects its mode 3. After the delay, effectTime
                // becomes the role's act and moveX, moveY become its absolute position; for
                // example, moveX 40 sets x to 40, not targetX + 40.
                this.effectList.addElement(new TimedEnd(this.effectList, new RoleStateEnd(this.role, this.effectTime, this.moveX, this.moveY), this.effectDelay));
                break;
        }
    }
}
