/*
 * Walks the player's BattleScene along a cell route and acts on what waits at its end. A caller
 * sets a cell with setTarget and calls startPath, which fills route with either a one-step move to
 * an adjacent cell or a PathFinder search on the map's block grid. run() then calls step() each
 * tick, which turns the player, issues at most one move through ActorPath while the player is
 * stopped, and asks checkTrigger whether the current mode's goal is reached. Reaching it leads to
 * talkToNpc or handleAction, which send packets through GameMain.engineBridge and switch gameData
 * off, making step() return early while it stays off. Mode 5 re-plans whenever the followed sprite
 * moves.
 */
package game.touch;

import static battle2.BattleScene.gameData;

import Object.ShowConnect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import app.cellobj.GateObject;
import app.cellobj.CollectCell;
import app.cellobj.NpcSprite;
import app.ui.effects.SmokeBurst;

import app.sprite2.GameReset;
import app.sprites.Animator;

import farm.plant.PlantDialog;

import game.battle2.ActorPath;
import game.battle2.BattleScene;
import game.battle2.RoleSprite;
import game.path.PathFinder;
import game.battle2.SceneController;

import app.loading.GameMain;

import menu.list.function.dialog.NpcDialogConnect;

import npc.touch.TouchBase;

import app.io.PrefixedDataOutput;

import game.GameCanvas;
import game.ScreenManager;

public class PathWalker implements TouchBase {

    public BattleScene player;

    public ActorPath actionHandler;

    public battle2.MapView map;

    /**
     * Each entry is {col, row, direction}; direction 1 raises the row, 4 lowers it, 3 raises the
     * column and 2 lowers it, as stepDirection uses them.
     */
    public int[][] route;

    /**
     * Index of the entry whose direction is taken next; the walk ends when it reaches route.length
     * - 1.
     */
    public int stepIndex;

    /**
     * Column of the goal cell, with targetY holding its row; both are map cells, converted to
     * block-grid cells only inside startPath.
     */
    public short targetX = -1;

    public short targetY = -1;

    /**
     * Chooses what checkTrigger waits for: 0 and 1 talk to target, 2 and 3 run handleAction, 4
     * talks to pendingAction, 5 follows target.
     */
    public byte mode;

    public RoleSprite target;

    /**
     * When non-zero, step() does nothing until delayMs milliseconds have passed since this time,
     * then clears it.
     */
    public long lastTime;

    public int delayMs = 1000;

    /**
     * Set by step(): 0 with no route, 1 after turning to face the first step, 2 while walking.
     */
    public byte state;

    public ShowConnect pendingAction;

    /**
     * While true, step() counts its calls in counter and after 80 of them clears the dig and item
     * state.
     */
    public boolean active;

    public int counter;

    /**
     * Sum of one unit against each step taken, added to a route entry before it is compared with
     * the player's block-grid cell.
     */
    public byte offsetX, offsetY;
    public PathWalker(BattleScene player, ActorPath actionHandler, battle2.MapView map) {
        this.player = player;
        this.actionHandler = actionHandler;
        this.map = map;
    }

    /**
     * Builds a route only for an adjacent cell: returns false with route untouched when already
     * there or when mask marks the cell blocked, else sets route to a two-entry route or, for any
     * farther cell, null. Example: player at col 5 row 7 and goal row 8 col 5 gives
     * {{5,7,1},{5,8,0}}.
     */
    public boolean planRoute(int row, int col, byte[][] mask) {
        if (player.col == col && player.row == row) {
            return false;
        }
        if (mask != null) {
            // The mask is indexed [row][col] relative to the view start plus 3, the same shift
            // startPath uses.
            if (mask[row - map.viewStartRow - 3][col - map.viewStartCol - 3] > 0) {
                return false;
            }
        }
        int[][] result = null;
        int gap = Math.abs(player.col - col) + Math.abs(player.row - row);
        // only a directly adjacent cell gets a one-step route
        if (gap == 1) {
            result = new int[2][3];
            result[0][0] = player.col;
            result[0][1] = player.row;
            if (result[0][0] == col) {
                result[1][0] = col;
                result[1][1] = row;
                if (result[0][1] < row) {
                    result[0][2] = 1;
                } else {
                    result[0][2] = 4;
                }
            } else if (result[0][1] == row) {
                result[1][0] = col;
                result[1][1] = row;
                if (result[0][0] < col) {
                    result[0][2] = 3;
                } else {
                    result[0][2] = 2;
                }
            }
        }
        route = result;
        return (route != null);
    }

    public void setTarget(int targetRow, int targetCol) {
        this.targetX = (short) targetCol;
        this.targetY = (short) targetRow;
    }

    public synchronized void startPath() {
        // An adjacent goal skips the search; planRoute still checks it against the block grid.
        if (Math.abs(player.col - this.targetX) + Math.abs(player.row - this.targetY) == 1) {
            route = null;
            stepIndex = 0;
            offsetY = offsetX = 0;
            byte[][] blockGrid = map.buildBlockGrid();
            planRoute(this.targetY, this.targetX, blockGrid);
            return;
        }
        PathFinder routeSearch = new PathFinder();
        byte[][] blockGrid = map.buildBlockGrid();
        // With no grid, or below with an unreachable goal, this returns keeping the old route,
        // stepIndex and offsets.
        if (blockGrid == null) {
            return;
        }
        routeSearch.setMap(blockGrid);
        // block-grid coordinates are relative to the visible map area
        int targetRow = this.targetY - map.viewStartRow - 3;
        int targetCol = this.targetX - map.viewStartCol - 3;
        if (!routeSearch.canReach(targetRow, targetCol)) {
            return;
        }
        route = null;
        stepIndex = 0;
        offsetY = offsetX = 0;
        // reverseScan is true when the goal row is on or below the player's row, false when it is
        // above.
        if (player.row > this.targetY) {
            routeSearch.reverseScan = false;
        } else {
            routeSearch.reverseScan = true;
        }
        // The search takes column before row for both ends, and its path is in grid coordinates.
        routeSearch.search(player.col - map.viewStartCol - 3, player.row - map.viewStartRow - 3, targetCol, targetRow);
        route = routeSearch.path;
    }

    /**
     * Stops walking and asks the server to open an NPC's dialog: mode 4 names the NPC by
     * pendingAction's key, any other mode by target's roleCode. The request goes out only if that
     * sprite is in playersById, not hidden and without npcDialog; marking it hidden and busy makes
     * a repeat call skip the send while that lasts. target is cleared either way.
     */
    public void talkToNpc() throws IOException {
        stepIndex = 0;
        route = null;
        if (mode != 4) {
            if (map.game.playersById.containsKey(String.valueOf(this.target.roleCode))) {
                RoleSprite sprite = (RoleSprite) map.game.playersById.get(String.valueOf(this.target.roleCode));
                if (!sprite.hidden && sprite.npcDialog == null) {
                    sprite.hidden = true;
                    sprite.busy = true;
                    sprite.ensureSkillEffect();
                    // Pauses step() while the dialog request is pending, so the player stands
                    // still.
                    gameData.enabled = false;
                    GameMain.engineBridge.sendPacket((byte) 28, encodeInt(this.target.roleCode));
                }
            }
        } else if (map.game.playersById.containsKey(this.pendingAction.getKey())) {
            RoleSprite sprite = (RoleSprite)map.game.playersById.get(this.pendingAction.getKey());
            if (!sprite.hidden && sprite.npcDialog == null) {
                sprite.hidden = true;
                sprite.busy = true;
                sprite.ensureSkillEffect();
                gameData.enabled = false;
                GameMain.engineBridge.sendPacket((byte) 28, encodeInt(Integer.parseInt(this.pendingAction.getKey())));
            }
        }
        this.target = null;
    }

    /**
     * Performs the action in pendingAction, whose key must parse as an int. Types 4, 10, 13 and
     * 15, an unfinished type 16, a ripe type 7 with its dialog open and any unlisted type end by
     * showing dialog type 2 and sending packet 92 with the id; type 5, a finished type 16, an
     * unripe plant and opening a plant dialog return before that.
     */
    public void handleAction() throws IOException {
        map.pendingId = Integer.parseInt(pendingAction.getKey());
        if (pendingAction.getType() == 4) {
            map.game.setCollectTarget(pendingAction);
        } else if (pendingAction.getType() == 10 || pendingAction.getType() == 13 || pendingAction.getType() == 15) {
            SceneController scene = map.game;
            ShowConnect action = pendingAction;
            if (action != null) {
                // Afterwards the pending list holds just this action.
                scene.pendingConnects.removeAllElements();
                scene.pendingConnects.addElement(action);
                CollectCell collectible = (CollectCell) action;
                GateObject marker = new GateObject(collectible.col, collectible.row, collectible.sprite.getDrawY(),
                        Integer.parseInt(collectible.key), scene.sceneMap.connects);
                // The key is fixed, so a new marker replaces any earlier one in the connects map.
                scene.sceneMap.connects.put("caijin", marker);
                marker.stage = (byte) collectible.kind;
                collectible.gate = marker;
                if (scene.pathHelper != null) {
                    gameData.dirty = true;
                }
            }
        } else if (pendingAction.getType() == 16) {
            SmokeBurst bullet = (SmokeBurst) pendingAction;
            if (bullet.finished) {
                return;
            }
        } else if (pendingAction.getType() == 5) {
            // Type 5 takes the player id from the first pending connect, not from pendingAction;
            // an empty list or an id of zero or less does nothing.
            if (map.game.pendingConnects.size() <= 0)
                return;
            int playerIdInt = Integer.parseInt(((ShowConnect) map.game.pendingConnects.elementAt(0)).getKey());
            if (playerIdInt <= 0) {
                return;
            }
            // The list stays empty if the sprite is missing or already hidden or in a dialog.
            map.game.pendingConnects.removeAllElements();
            if (map.game.playersById.containsKey(String.valueOf(playerIdInt))) {
                RoleSprite sprite = (RoleSprite) map.game.playersById.get(String.valueOf(playerIdInt));
                if (!sprite.hidden && sprite.npcDialog == null) {
                    sprite.hidden = true;
                    sprite.busy = true;
                    // The same sprite is put back as the only pending connect once the request is
                    // made.
                    map.game.pendingConnects.addElement(map.game.playersById.get(String.valueOf(playerIdInt)));
                    ((RoleSprite) map.game.playersById.get(String.valueOf(playerIdInt))).ensureSkillEffect();
                    gameData.enabled = false;
                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                    DataOutputStream intOut = new PrefixedDataOutput(byteOut);
                    try {
                        intOut.writeInt(playerIdInt);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    GameMain.engineBridge.sendPacket((byte) 28, byteOut.toByteArray());
                }
            }
            // Type 5 never reaches packet 92.
            return;
        } else if (pendingAction.getType() == 7) {
            NpcSprite sprite = (NpcSprite) pendingAction;
            // No dialog on this plant yet: the first tap opens one, and a later tap with it open
            // tries to collect.
            if (sprite.dialog == null) {
                // only one plant dialog may be open at a time
                for (Enumeration e = map.connects.elements(); e.hasMoreElements(); ) {
                    ShowConnect show = (ShowConnect) e.nextElement();
                    if (show.getType() == 7 &&
                            ((NpcSprite) show).dialog != null) {
                        ((NpcSprite) show).setDialog(null);
                        break;
                    }

                }
                SceneController scene = map.game;
                int plantId = Integer.parseInt(sprite.getKey());
                String name = sprite.nameTag;
                String title = sprite.dataKey;
                byte kind = sprite.kind;
                // Time left to ripen: the growth timer's value if there is one, else the stored
                // growTime.
                long remaining = (sprite.growth != null) ? sprite.growth.remainingTime : sprite.growTime;
                int col = sprite.objCol;
                int row = sprite.objRow;
                // The dialog goes on the sprite registered under the plant id, ending that
                // sprite's previous dialog; with no such entry nothing opens.
                if (scene.sceneMap.connects.containsKey(String.valueOf(plantId))) {
                    NpcSprite registered = (NpcSprite) scene.sceneMap.connects.get(String.valueOf(plantId));
                    PlantDialog dialog = new PlantDialog(col, row, name, title, kind, remaining);
                    NpcDialogConnect previous = registered.dialog;
                    if (previous != null) {
                        previous.willend();
                    }
                    registered.dialog = dialog;
                }
                return;
            }
            // Any time left means not ripe: a message is shown and nothing is sent.
            if (((sprite.growth != null) ? sprite.growth.remainingTime : sprite.growTime) != 0L) {
                GameReset.showDialog("植物尚未成熟!", 0);
                return;
            }
            sprite.setDialog(null);
            map.game.setCollectTarget(pendingAction);
        }
        GameReset.showDialog("", 2);
        GameMain.engineBridge.sendPacket((byte) 92, encodeInt(map.pendingId));
    }

    /**
     * Called from step() only while the player is stopped; tests whether the current mode's goal
     * is reached and, if so, stops or acts, using Manhattan cell distance. Modes 0, 4 and 5 test
     * only at entry length - 2 (modes 0 and 5 also on a one-entry route), so a two-entry route
     * from planRoute is tested at once, since stepIndex 0 equals 2 - 2.
     */
    public synchronized void checkTrigger() throws IOException {
        if (route == null) {
            return;
        }
        if (route == null &&
                pendingAction == null && target == null) {
            return;
        }
        switch (mode) {
            case 0:
                // Talk when the NPC is within one cell, after both turn to face each other.
                if (stepIndex == route.length - 2 || route.length == 1) {
                    if (target != null &&
                            Math.abs(player.col - target.col) + Math.abs(player.row - target.row) <= 1) {
                        stepTowards(target.row, target.col, target);
                        talkToNpc();
                    }
                }
                break;
            // Mode 1 tests at every step, so talking starts as soon as the NPC comes within one
            // cell.
            case 1:
                if (target != null &&
                        Math.abs(player.col - target.col) + Math.abs(player.row - target.row) <= 1) {
                    stepTowards(target.row, target.col, target);
                    talkToNpc();
                }
                break;
            case 2:
                // Exactly one cell from the goal: stop, turn to it and run the action.
                if (pendingAction != null &&
                        Math.abs(player.col - this.targetX) + Math.abs(player.row - this.targetY) == 1) {
                    stepIndex = 0;
                    route = null;
                    stepDirection(this.targetY, this.targetX);
                    handleAction();
                }
                break;
            case 3:
                if (pendingAction != null &&
                        Math.abs(player.col - this.targetX) + Math.abs(player.row - this.targetY) <= 3) {
                    stepIndex = 0;
                    route = null;
                    handleAction();
                }
                break;
            case 4:
                // Besides the second-to-last entry, the player must stand exactly one cell from
                // the goal.
                if (stepIndex == route.length - 2 && pendingAction != null)
                    if (pendingAction != null &&
                            Math.abs(player.col - this.targetX) + Math.abs(player.row - this.targetY) == 1) {
                        stepDirection(this.targetY, this.targetX);
                        stepIndex = 0;
                        route = null;
                        talkToNpc();
                    }
                break;
            case 5:
                // Following: stop once within one cell of the followed sprite, without acting.
                if (stepIndex == route.length - 2 || route.length == 1) {
                    if (target != null &&
                            Math.abs(player.col - target.col) + Math.abs(player.row - target.row) <= 1) {
                        stepIndex = 0;
                        route = null;
                    }
                }
                break;
        }
    }

    @Override
    public void run() {
        // Any Exception from either call is printed and swallowed, so run() returns normally.
        try {
            step();
            followTarget();
        } catch (IOException e) {
            e.printStackTrace();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In mode 5, re-plans when the followed sprite has left the stored goal cell; if route is null
     * afterwards, shows a centred 200x80 popup saying it cannot follow the sprite's name and stops
     * following.
     */
    public final void followTarget() {
        if (mode == 5 && target != null && (target
                .row != targetY || target.col != targetX)) {
            setTarget(target.row, target.col);
            startPath();
            if (route == null) {
                ScreenManager.pushScreen(new MessagePopup("不能跟随”" + target.name + "“",
                        GameCanvas.screenWidth >> 1,
                        GameCanvas.screenHeight >> 1, 200, 80, 3));
                target = null;
            }
        }
    }

    /**
     * One tick of walking: runs the dig counter, the pause timer and the gameData check, lets
     * checkTrigger act, then either turns the player or issues at most one move, only while the
     * player is stopped.
     */
    public void step() throws IOException {
        boolean rightTime = true;
        // Counts calls while active; on the 80th the dig is marked and the flying and eat items
        // are cleared.
        if (active && ++counter >= 80) {
            active = false;
            counter = 0;
            this.map.game.markDig();
            gameData.setFlyingItem((Animator) null);
            gameData.setEatHolder(null);
        }
        // Example: lastTime set 400 ms ago with delayMs 1000 returns; at 1000 ms or more lastTime
        // is cleared and walking resumes.
        if (lastTime != 0L) {
            rightTime = (System.currentTimeMillis() - lastTime >= delayMs);
        }
        if (lastTime != 0L && rightTime) {
            lastTime = 0L;
        }
        if (!rightTime) {
            return;
        }
        if (!gameData.enabled) {
            return;
        }
        if (route != null) {
            // A target that moved since planning gets a fresh route.
            if (target != null && (
                    target.row != targetY || target.col != targetX)) {
                setTarget(target.row, target.col);
                startPath();
            }
            if (player.isStopped()) {
                checkTrigger();
                // checkTrigger may already have cleared route, hence the null check; reaching the
                // last entry ends the walk, hides the walk marker and clears keyState.
                if (route != null &&
                        stepIndex >= route.length - 1) {
                    route = null;
                    stepIndex = 0;
                    if (map.game.walkTask != null) {
                        map.game.walkTask.visible = false;
                    }
                    GameCanvas.keyState = 0;
                }
            }
        } else {
            state = 0;
        }
        if (route == null)
            return;
        // A player with stateA other than 0, 3 or 4 and more than two pending entries puts the
        // move off to a later tick.
        if ((player.stateA != 0 &&
                player.stateA != 3 &&
                player.stateA != 4 &&
                player.pendingList.size() > 2)) {
            return;
        }
        // turn to face the first step before moving
        if (state == 0 && player
                .isStopped() &&
                stepIndex == 0 &&
                player.dir != route[stepIndex][2] &&
                player.dir != route[stepIndex][2] + 4) {
            // Directions d and d+4 count as already facing that way; otherwise turn now and move
            // on a later tick.
            player.setState(route[stepIndex][2]);
            state = 1;
            return;
        }
        // Marks walking; the move below happens this tick.
        state = 2;
        if (state == 1)
            return;
        if (state == 2) {
            // Each case moves only while the player is stopped, calls the matching ActorPath step
            // (1 down, 2 left, 3 right, 4 up) when actionHandler and player.moveTarget exist, and
            // advances stepIndex and shifts the offset one unit against the move even when no step
            // call is made.
            switch (route[stepIndex][2]) {
                case 1:
                    if (player.isStopped()) {
                        if (actionHandler != null &&
                                player.moveTarget != null) {
                            if (route[stepIndex][0] + offsetX == player.col - map.viewStartCol - 3 && route[stepIndex][1] + offsetY == player.row - map.viewStartRow - 3) {
                                actionHandler.stepDown();
                            } else {
                                actionHandler.stepDown();
                            }
                        }
                        offsetY--;
                        stepIndex++;
                    }
                    break;
                case 2:
                    if (player.isStopped()) {
                        if (actionHandler != null &&
                                player.moveTarget != null) {
                            if (route[stepIndex][0] + offsetX == player.col - map.viewStartCol - 3 && route[stepIndex][1] + offsetY == player.row - map.viewStartRow - 3) {
                                actionHandler.stepLeft();
                            } else {
                                actionHandler.stepLeft();
                            }
                        }
                        offsetX++;
                        stepIndex++;
                    }
                    break;
                case 3:
                    if (player.isStopped()) {
                        if (actionHandler != null &&
                                player.moveTarget != null) {
                            if (route[stepIndex][0] + offsetX == player.col - map.viewStartCol - 3 && route[stepIndex][1] + offsetY == player.row - map.viewStartRow - 3) {
                                actionHandler.stepRight();
                            } else {
                                actionHandler.stepRight();
                            }
                        }
                        offsetX--;
                        stepIndex++;
                    }
                    break;
                case 4:
                    if (player.isStopped()) {
                        if (actionHandler != null &&
                                player.moveTarget != null) {
                            if (route[stepIndex][0] + offsetX == player.col - map.viewStartCol - 3 && route[stepIndex][1] + offsetY == player.row - map.viewStartRow - 3) {
                                actionHandler.stepUp();
                            } else {
                                actionHandler.stepUp();
                            }
                        }
                        offsetY++;
                        stepIndex++;
                    }
                    break;
            }
            return;
        }
    }

    /**
     * Packs an int the way PrefixedDataOutput writes it, for packet bodies; a write failure is
     * ignored and whatever was written is returned.
     */
    public final byte[] encodeInt(int value) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream intOut = new PrefixedDataOutput(byteOut);
        try {
            intOut.writeInt(value);
        } catch (Exception exception) {
        }
        return byteOut.toByteArray();
    }

    /**
     * Turns the player toward an aligned cell and the peer back, then sends the player's
     * direction: player 1 pairs with peer 8, 4 with 5, 3 with 2, 2 with 7. Example: player row 4,
     * peer row 5, same column gives player 1, peer 8, code 1. Nothing happens on the same cell or
     * when they share neither row nor column.
     */
    public void stepTowards(int row, int col, RoleSprite peer) {
        if (player.col == col && player.row == row) {
            return;
        }
        if (player.col == col) {
            if (player.row < row) {
                player.setState(1);
                peer.setState(8);
                sendStep((byte) 1);
            } else {
                player.setState(4);
                peer.setState(5);
                sendStep((byte) 4);
            }
        } else if (player.row == row) {
            if (player.col < col) {
                player.setState(3);
                peer.setState(2);
                sendStep((byte) 3);
            } else {
                player.setState(2);
                peer.setState(7);
                sendStep((byte) 2);
            }
        }
    }

    /**
     * The same turn without a peer; a cell sharing neither row nor column with the player leaves
     * it unchanged.
     */
    public void stepDirection(int row, int col) {
        if (player.col == col) {
            if (player.row < row) {
                player.setState(1);
                sendStep((byte) 1);
            } else {
                player.setState(4);
                sendStep((byte) 4);
            }
        } else if (player.row == row) {
            if (player.col < col) {
                player.setState(3);
                sendStep((byte) 3);
            } else {
                player.setState(2);
                sendStep((byte) 2);
            }
        }
    }

    /**
     * Sends packet 20 with the direction code; an IOException is printed and not rethrown.
     */
    public final void sendStep(byte code) {
        try {
            GameMain.engineBridge.sendByteValue((byte) 20, code);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void setmark(byte id) {
    }

    @Override
    public void close() {
    }

    @Override
    public void pointerPressed(int x, int y) {
    }

    @Override
    public void pointerDragged(int x, int y) {
    }

    @Override
    public void pointerRealsed(int x, int y) {
    }
}
