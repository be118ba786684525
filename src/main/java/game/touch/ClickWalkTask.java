/*
 * Turns one tap on the map into walking for the player's BattleScene through a shared PathWalker,
 * telling a quick tap from a held press by time. The constructor stamps the start time and sets
 * state bit 1. A release before delay has passed starts a walk at once and clears that bit.
 * Otherwise run(), once delay has passed, acts a single time: it opens a GroupScreen over several
 * tapped objects, or heads to a single one, talking to it or walking to the cell it faces.
 */
package game.touch;

import Object.ShowConnect;

import java.io.IOException;
import java.util.Vector;

import battle2.MapView;

import app.sprite2.GameReset;

import game.battle2.BattleScene;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import app.group.GroupScreen;

import app.loading.GameMain;

import npc.touch.TouchBase;

import game.ScreenManager;

public class ClickWalkTask implements TouchBase {
    public int delay = 0;
    public BattleScene player;
    public Vector path;
    public MapView map;
    public PathWalker walker;
    public int targetX;
    public int targetY;
    /**
     * Bit flags: 1 means pressed and waiting, 2 means released, 4 means run() has already acted.
     */
    public byte state;
    public long startTime;

    public ClickWalkTask(BattleScene role, MapView map, int x, int y, Vector points, SceneController hub, PathWalker walker) {
        this.player = role;
        this.path = points;
        this.map = map;
        this.walker = walker;
        this.targetX = x;
        this.targetY = y;
        this.state = 1;
        this.startTime = System.currentTimeMillis();
        // Limit in milliseconds compared against the time since startTime in both pointerRealsed
        // and run().
        this.delay = GameReset.elapsedSeconds;
    }

    @Override
    public void pointerRealsed(int x, int y) {
        // Overwriting with 2 clears bit 1, so every later run() returns at once and the long-press
        // path cannot follow a release.
        this.state = 2;
        // a short tap walks to the tapped cell
        if ((this.state & 0x2) == 2 &&
                System.currentTimeMillis() - this.startTime < this.delay) {
            // The walker stores the first argument as its row (its targetY) and the second as its
            // column, so this task's targetX acts as the row.
            this.walker.setTarget(this.targetX, this.targetY);
            this.walker.startPath();
        }
    }

    @Override
    public void run() {
        if ((this.state & 0x1) != 1)
            return;
        if ((this.state & 0x4) == 4)
            return;
        if (System.currentTimeMillis() - this.startTime >= this.delay) {
            // Setting bit 4 makes this branch run at most once per task; later calls return at the
            // check above.
            this.state = (byte) (this.state | 0x4);
            this.startTime = 0L;
            // Several objects at the tap: a squad leader, a player with no squad, or a member
            // standing within one cell of the first object gets a GroupScreen to pick from; any
            // other squad member gets nothing.
            if (this.path.size() > 1) {
                if (this.player.squad != null) {
                    if (this.player.roleCode == this.player.squad.getMember(0).roleCode) {
                        this.walker.setTarget(this.targetX, this.targetY);
                        ScreenManager.pushScreen(new GroupScreen(this.path, this.walker));
                    } else {
                        // Manhattan distance to the first object, e.g. player at row 4 col 6 and
                        // object at row 5 col 6 gives 1, which passes.
                        int gap = Math.abs(this.player.col - ((RoleSprite) this.path.firstElement()).col);
                        if (Math.abs(this.player.row - ((RoleSprite) this.path.firstElement()).row) + gap <= 1) {
                            this.walker.setTarget(this.targetX, this.targetY);
                            ScreenManager.pushScreen(new GroupScreen(this.path, this.walker));
                        }
                    }
                } else {
                    this.walker.setTarget(this.targetX, this.targetY);
                    ScreenManager.pushScreen(new GroupScreen(this.path, this.walker));
                }
                return;
            }
            if (this.path.size() == 1) {
                // A squad member who is not the leader switches the walker to mode 1, whose
                // checkTrigger talks as soon as the target is within one cell at any step.
                if (this.player.squad != null && this.player.roleCode != this.player.squad.getMember(0).roleCode)
                    this.walker.mode = 1;
                this.walker.target = (RoleSprite) this.path.elementAt(0);
                this.walker.setTarget(this.targetX, this.targetY);
                this.walker.startPath();
                // A route was found, so arrival is left to the walker's checkTrigger.
                if (this.walker.route != null)
                    return;
                int gap = Math.abs(this.player.col - this.walker.target.col);
                int offs = Math.abs(this.player.row - this.walker.target.row) + gap;
                // Two cells apart: turn toward the target and talk straight away; stepDirection
                // only turns when the two share a row or column.
                if (offs == 2) {
                    try {
                        this.walker.stepDirection(this.walker.target.row, this.walker.target.col);
                        this.walker.talkToNpc();
                    } catch (IOException eof) {
                        eof.printStackTrace();
                    }
                } else if (offs > 2) {
                    // step onto the cell the NPC is facing
                    RoleSprite peer = (RoleSprite) this.path.elementAt(0);
                    GameMain.logMessage(peer.dir + "_npc.dir");
                    byte[] move = { 0, 0 };
                    // Directions d and d+4 share a shift: 1 and 5 add one to targetX (the walker's
                    // row), 4 and 8 subtract one, 2 and 6 move targetY by -1, 3 and 7 by +1; any
                    // other value leaves the cell unchanged.
                    switch (peer.dir) {
                        case 1:
                        case 5:
                            move[0] = 1;
                            break;
                        case 2:
                        case 6:
                            move[1] = -1;
                            break;
                        case 3:
                        case 7:
                            move[1] = 1;
                            break;
                        case 4:
                        case 8:
                            move[0] = -1;
                            break;
                    }
                    this.targetX += move[0];
                    this.targetY += move[1];
                    Vector catchAll = new Vector();
                    this.map.collectObjectsAt(catchAll, this.targetX, this.targetY);
                    if (!catchAll.isEmpty()) {
                        // Only an object of type 5 on that cell starts the walk; mode 4 with
                        // pendingAction set makes checkTrigger talk to this NPC once the player
                        // stands next to the cell.
                        if (((ShowConnect) catchAll.elementAt(0)).getType() == 5) {
                            this.walker.target = null;
                            this.walker.setTarget(this.targetX, this.targetY);
                            this.walker.startPath();
                            this.walker.mode = 4;
                            this.walker.pendingAction = (RoleSprite) this.path.elementAt(0);
                        }
                    } else {
                        System.out.println("isEmpty");
                    }
                }
            }
        }
    }

    @Override
    public void setmark(byte id) {}

    @Override
    public void close() {}

    @Override
    public void pointerPressed(int x, int y) {}

    @Override
    public void pointerDragged(int x, int y) {}
}
