/*
 * Moves a battle role on each run by the x and y steps returned from Trig.cosScaled and
 * Trig.sinScaled of the two stored ints. Once the role's bounding box no longer overlaps the
 * screen rectangle, it removes the role from both the roles and sprites vectors and removes itself
 * from the action list, so it stops being run.
 */
package app.action;

import app3.MathUtils;
import battle.superaction.BattleRoleConnect;
import math.trig.Trig;
import game.GameCanvas;

import java.util.Vector;

public class MoveAction extends BaseAction {

    public Vector list;
    public BattleRoleConnect role;
    public int dx;
    public int dy;
    public Vector roles;
    public Vector sprites;

    public MoveAction(Vector list, BattleRoleConnect role,
            int speed, int dir, Vector roles, Vector sprites) {
        this.list = list;
        this.role = role;
        // dx and dy hold the speed and the direction, not per-axis offsets; run passes both to
        // each trig helper to get the per-tick steps.
        this.dx = speed;
        this.dy = dir;
        this.roles = roles;
        this.sprites = sprites;
    }

    @Override
    public void run() {
        role.setX(role.getX() + Trig.cosScaled(dx, dy));
        role.setY(role.getY() + Trig.sinScaled(dx, dy));
        // Drop the role once it has left the screen entirely
        if (!MathUtils.overlaps(role.getX(), role.getY(),
                role.getX() + role.getWidth(),
                role.getY() + role.getHeight(),
                0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
            roles.removeElement(role);
            sprites.removeElement(role);
            list.removeElement(this);
        }
    }
}
