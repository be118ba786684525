/*
 * Lets the player pick a battle role as the target of a skill, then sends that choice to the
 * engine as a packet. onLoaded sorts the listener's roles into two 2×10 grids by site number, as
 * seen from the own role's side. It then filters those grids by the skill's lockLevel into
 * candidates, and hangs a shadow effect on each candidate. A choice can come from a tap on a role
 * sprite, the player panel list, a head frame, or a RoleSelectPanel picker calling SelectAction;
 * each of these ends in sendSelection, which writes the packet, sets sent and strips the effects.
 * The confirm button closes the screen and reactivates whichever menu opened it, and onRemoved
 * ends the listener and leaves the scene's menu stack.
 */
package app.battle.itemmenu;

import HD.battle.connect.SelectObjectEventConnect;
import HD.battle.effect.connect.RoleEffectConnect;
import HD.battle.screen.npcbar.BarSelectCon;
import HD.battle.ui.menulistbar.functionMenu.AutoCloseConnect;
import HD.battle.ui.menulistbar.functionMenu.BattleSelectConnect;
import HD.connect.HeadAreaEventConnect;
import HD.ui.map.player.HeadFrameInterface;

import app.battle.BattleScene;
import app.battle.effect.role.ArrowEffect;
import app.battle.effect.role.ShadowEffect;
import battle.ui.menu.BackMenuItem;
import app.battle.roleselect.RoleSelectPanel;
import app.minimap.TeamHud;
import game.effect2.TipManager;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataOutput;
import app3.BattleRoleSprite;
import app.game2.GameView;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class TargetSelectScreen extends Screen2 implements AutoCloseConnect, BarSelectCon {
    /**
     * Role looked up by gameData.getKey() in the listener's role table. Its site direction picks
     * the grid layout, its code is left out of the main grid by some lockLevels, and the
     * self-target packet carries its code.
     */
    public BattleRoleSprite ownRole;
    public BattleScene gameContext;
    public SelectableRole currentTarget;
    /**
     * Holds sites 1-10 when the own role's site direction is 0, and sites 11-20 otherwise;
     * sideSlots holds the other ten. Only columns 0-4 are ever filled.
     */
    public SelectableRole[][] mainSlots;
    public SelectableRole[][] sideSlots;
    /**
     * Every non-null slot, main grid first and then side grid, rebuilt at the end of each
     * onLoaded.
     */
    public Vector allSlots;
    /**
     * Set once a packet goes out or the screen is removed. While true, presses, releases and head
     * clicks are ignored and the confirm button is not drawn.
     */
    public boolean sent;
    /**
     * Exactly one of battleMode and owner is set, by whichever constructor ran, or neither is; the
     * confirm button reactivates the one that is set.
     */
    public MagicSelectMenu battleMode;
    public SkillSelectPanel owner;
    public ConfirmButton confirmButton;
    /**
     * Set when no role passed the filter; the next paint consumes it by firing the confirm action,
     * which closes the screen.
     */
    public boolean noTargets;
    public boolean skillReady;
    /**
     * Roles the player may pick, in the order the lockLevel filter added them. Every selection
     * path searches only this list.
     */
    public Vector candidates;
    public SelectObjectEventConnect eventListener;

    /**
     * Builds the grids, filters them into candidates and may send at once. It relies on
     * eventListener being set by a constructor and on the own role being present in its role
     * table.
     */
    @Override
    public void onLoaded() {
        candidates = new Vector();
        // The own role must be in the table: a null here would fail on the getSiteDirect call
        // below.
        ownRole = (BattleRoleSprite) eventListener.getHtRole().get(battle2.BattleScene.gameData.getKey());
        // The button is anchored 10 px from the right edge and 195 px above the bottom.
        confirmButton = new ConfirmButton(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 195, 10);
        // Array.newInstance with {2, 10} gives two rows of ten null cells. The switches fill only
        // columns 0-4, and every later loop skips nulls, so columns 5-9 cost nothing.
        sideSlots = (SelectableRole[][]) Array.newInstance(SelectableRole.class, new int[] { 2, 10 });
        mainSlots = (SelectableRole[][]) Array.newInstance(SelectableRole.class, new int[] { 2, 10 });
        Enumeration en = eventListener.getHtRole().elements();
        int currentTableIndex;
        // Which grid holds which site numbers depends on the side the own role stands on
        if (ownRole.getSiteDirect() == 0) {
            // For sites 1-10 the column is (site-1)/2, and for 11-20 it is (site-11)/2. With
            // direction 0, odd sites 1-9 go to main row 0, even 2-10 to main row 1, odd 11-19 to
            // side row 1 and even 12-20 to side row 0. For example, site 8 lands in
            // mainSlots[1][3]. Sites outside 1-20 are dropped, and a later role with the same site
            // overwrites an earlier one.
            while (en.hasMoreElements()) {
                BattleRoleSprite role = (BattleRoleSprite) en.nextElement();
                switch (role.getSiteNumber()) {
                    case 1:
                        mainSlots[0][0] = new SelectableRole(role);
                        break;
                    case 3:
                        mainSlots[0][1] = new SelectableRole(role);
                        break;
                    case 5:
                        mainSlots[0][2] = new SelectableRole(role);
                        break;
                    case 7:
                        mainSlots[0][3] = new SelectableRole(role);
                        break;
                    case 9:
                        mainSlots[0][4] = new SelectableRole(role);
                        break;
                    case 11:
                        sideSlots[1][0] = new SelectableRole(role);
                        break;
                    case 13:
                        sideSlots[1][1] = new SelectableRole(role);
                        break;
                    case 15:
                        sideSlots[1][2] = new SelectableRole(role);
                        break;
                    case 17:
                        sideSlots[1][3] = new SelectableRole(role);
                        break;
                    case 19:
                        sideSlots[1][4] = new SelectableRole(role);
                        break;
                    case 12:
                        sideSlots[0][0] = new SelectableRole(role);
                        break;
                    case 14:
                        sideSlots[0][1] = new SelectableRole(role);
                        break;
                    case 16:
                        sideSlots[0][2] = new SelectableRole(role);
                        break;
                    case 18:
                        sideSlots[0][3] = new SelectableRole(role);
                        break;
                    case 20:
                        sideSlots[0][4] = new SelectableRole(role);
                        break;
                    case 2:
                        mainSlots[1][0] = new SelectableRole(role);
                        break;
                    case 4:
                        mainSlots[1][1] = new SelectableRole(role);
                        break;
                    case 6:
                        mainSlots[1][2] = new SelectableRole(role);
                        break;
                    case 8:
                        mainSlots[1][3] = new SelectableRole(role);
                        break;
                    case 10:
                        mainSlots[1][4] = new SelectableRole(role);
                }
            }
        } else {
            // The mirror case: site 8 now lands in sideSlots[1][3], and site 12 in
            // mainSlots[0][0].
            while (en.hasMoreElements()) {
                BattleRoleSprite role = (BattleRoleSprite) en.nextElement();
                switch (role.getSiteNumber()) {
                    case 1:
                        sideSlots[0][0] = new SelectableRole(role);
                        break;
                    case 3:
                        sideSlots[0][1] = new SelectableRole(role);
                        break;
                    case 5:
                        sideSlots[0][2] = new SelectableRole(role);
                        break;
                    case 7:
                        sideSlots[0][3] = new SelectableRole(role);
                        break;
                    case 9:
                        sideSlots[0][4] = new SelectableRole(role);
                        break;
                    case 11:
                        mainSlots[1][0] = new SelectableRole(role);
                        break;
                    case 13:
                        mainSlots[1][1] = new SelectableRole(role);
                        break;
                    case 15:
                        mainSlots[1][2] = new SelectableRole(role);
                        break;
                    case 17:
                        mainSlots[1][3] = new SelectableRole(role);
                        break;
                    case 19:
                        mainSlots[1][4] = new SelectableRole(role);
                        break;
                    case 12:
                        mainSlots[0][0] = new SelectableRole(role);
                        break;
                    case 14:
                        mainSlots[0][1] = new SelectableRole(role);
                        break;
                    case 16:
                        mainSlots[0][2] = new SelectableRole(role);
                        break;
                    case 18:
                        mainSlots[0][3] = new SelectableRole(role);
                        break;
                    case 20:
                        mainSlots[0][4] = new SelectableRole(role);
                        break;
                    case 2:
                        sideSlots[1][0] = new SelectableRole(role);
                        break;
                    case 4:
                        sideSlots[1][1] = new SelectableRole(role);
                        break;
                    case 6:
                        sideSlots[1][2] = new SelectableRole(role);
                        break;
                    case 8:
                        sideSlots[1][3] = new SelectableRole(role);
                        break;
                    case 10:
                        sideSlots[1][4] = new SelectableRole(role);
                }
            }
        }
        // The remembered target's id (its code number), or -1 when nothing is remembered. It is
        // used below to re-point the remembered entry at this screen's new wrapper.
        if (gameContext.pointerState.findSelect("SelectObjectScreen") != null) {
            currentTableIndex = gameContext.pointerState.findSelect("SelectObjectScreen").getId();
        } else {
            currentTableIndex = -1;
        }
        // The skill's lockLevel chooses the filter. Any value without a case, and value 3, leaves
        // candidates empty.
        byte targetType = eventListener.getSkill().lockLevel;
        Vector temp = new Vector();
        int rowIndex;
        int colIndex;
        switch (targetType) {
            case 1:
                // Weapon types other than 4, 5 and 6 use the per-column rule below and break;
                // types 4, 5 and 6 fall through to every active side role.
                byte weaponType = ownRole.getWeapon();
                if (weaponType != 4 && weaponType != 5 && weaponType != 6) {
                    // Row 1 first; row 0 only where row 1 is empty or inactive
                    for (rowIndex = 0; rowIndex < sideSlots[1].length; rowIndex++) {
                        // Example: column 2 with sideSlots[1][2] inactive and sideSlots[0][2]
                        // active adds sideSlots[0][2]; if both are null or inactive, that column
                        // adds nothing. Each column yields at most one role.
                        if (sideSlots[1][rowIndex] == null || sideSlots[1][rowIndex].role.isInactive()) {
                            if (sideSlots[0][rowIndex] != null && !sideSlots[0][rowIndex].role.isInactive()) {
                                temp.addElement(sideSlots[0][rowIndex]);
                            }
                        } else {
                            temp.addElement(sideSlots[1][rowIndex]);
                        }
                    }
                    break;
                }
                for (rowIndex = 0; rowIndex < sideSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < sideSlots[rowIndex].length; colIndex++) {
                        if (sideSlots[rowIndex][colIndex] != null && !sideSlots[rowIndex][colIndex].role.isInactive()) {
                            temp.addElement(sideSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 2:
                // Same per-column rule as the non-4/5/6 weapons in case 1, but applied whatever
                // the weapon.
                for (rowIndex = 0; rowIndex < sideSlots[1].length; rowIndex++) {
                    if (sideSlots[1][rowIndex] == null || sideSlots[1][rowIndex].role.isInactive()) {
                        if (sideSlots[0][rowIndex] != null && !sideSlots[0][rowIndex].role.isInactive()) {
                            temp.addElement(sideSlots[0][rowIndex]);
                        }
                    } else {
                        temp.addElement(sideSlots[1][rowIndex]);
                    }
                }
                break;
            case 0:
                // Every filled slot of both grids, active or not: side grid first, then main grid.
                for (rowIndex = 0; rowIndex < sideSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < sideSlots[rowIndex].length; colIndex++) {
                        if (sideSlots[rowIndex][colIndex] != null) {
                            temp.addElement(sideSlots[rowIndex][colIndex]);
                        }
                    }
                }
                for (rowIndex = 0; rowIndex < mainSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < mainSlots[rowIndex].length; colIndex++) {
                        if (mainSlots[rowIndex][colIndex] != null) {
                            temp.addElement(mainSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 4:
                // Only active roles of the main grid.
                for (rowIndex = 0; rowIndex < mainSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < mainSlots[rowIndex].length; colIndex++) {
                        if (mainSlots[rowIndex][colIndex] != null && !mainSlots[rowIndex][colIndex].role.isInactive()) {
                            temp.addElement(mainSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 5:
                // Only active roles of the side grid, the same set as case 1 gives for weapon
                // types 4-6.
                for (rowIndex = 0; rowIndex < sideSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < sideSlots[rowIndex].length; colIndex++) {
                        if (sideSlots[rowIndex][colIndex] != null && !sideSlots[rowIndex][colIndex].role.isInactive()) {
                            temp.addElement(sideSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 6:
                // The opposite test: only main-grid roles that are inactive.
                for (rowIndex = 0; rowIndex < mainSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < mainSlots[rowIndex].length; colIndex++) {
                        if (mainSlots[rowIndex][colIndex] != null && mainSlots[rowIndex][colIndex].role.isInactive()) {
                            temp.addElement(mainSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 7:
                // Active main-grid roles except the one whose getCode equals the own role's
                // getCodeNum.
                for (rowIndex = 0; rowIndex < mainSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < mainSlots[rowIndex].length; colIndex++) {
                        if (mainSlots[rowIndex][colIndex] != null && !mainSlots[rowIndex][colIndex].role.isInactive() && mainSlots[rowIndex][colIndex].role.getCode() != ownRole.getCodeNum()) {
                            temp.addElement(mainSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 9:
                // Active roles of both grids, side grid first.
                for (rowIndex = 0; rowIndex < sideSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < sideSlots[rowIndex].length; colIndex++) {
                        if (sideSlots[rowIndex][colIndex] != null && !sideSlots[rowIndex][colIndex].role.isInactive()) {
                            temp.addElement(sideSlots[rowIndex][colIndex]);
                        }
                    }
                }
                for (rowIndex = 0; rowIndex < mainSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < mainSlots[rowIndex].length; colIndex++) {
                        if (mainSlots[rowIndex][colIndex] != null && !mainSlots[rowIndex][colIndex].role.isInactive()) {
                            temp.addElement(mainSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 8:
                // Main-grid roles except the own code, whether active or not.
                for (rowIndex = 0; rowIndex < mainSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < mainSlots[rowIndex].length; colIndex++) {
                        if (mainSlots[rowIndex][colIndex] != null && mainSlots[rowIndex][colIndex].role.getCode() != ownRole.getCodeNum()) {
                            temp.addElement(mainSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 10:
                // Every side-grid role plus main-grid roles other than the own code; activity is
                // not checked in either grid.
                for (rowIndex = 0; rowIndex < sideSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < sideSlots[rowIndex].length; colIndex++) {
                        if (sideSlots[rowIndex][colIndex] != null) {
                            temp.addElement(sideSlots[rowIndex][colIndex]);
                        }
                    }
                }
                for (rowIndex = 0; rowIndex < mainSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < mainSlots[rowIndex].length; colIndex++) {
                        if (mainSlots[rowIndex][colIndex] != null && mainSlots[rowIndex][colIndex].role.getCode() != ownRole.getCodeNum()) {
                            temp.addElement(mainSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 11:
                // Active side-grid roles plus active main-grid roles other than the own code.
                for (rowIndex = 0; rowIndex < sideSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < sideSlots[rowIndex].length; colIndex++) {
                        if (sideSlots[rowIndex][colIndex] != null && !sideSlots[rowIndex][colIndex].role.isInactive()) {
                            temp.addElement(sideSlots[rowIndex][colIndex]);
                        }
                    }
                }
                for (rowIndex = 0; rowIndex < mainSlots.length; rowIndex++) {
                    for (colIndex = 0; colIndex < mainSlots[rowIndex].length; colIndex++) {
                        if (mainSlots[rowIndex][colIndex] != null && mainSlots[rowIndex][colIndex].role.getCode() != ownRole.getCodeNum() && !mainSlots[rowIndex][colIndex].role.isInactive()) {
                            temp.addElement(mainSlots[rowIndex][colIndex]);
                        }
                    }
                }
                break;
            case 3:
                // Self-targeted skill: sent on the next paint
                skillReady = true;
        }
        // Each candidate's shadow goes into its sprite's lower effects until clearSlots removes
        // it. If a candidate's id matches the remembered one, it replaces the remembered entry in
        // the current pointer table.
        candidates = temp;
        for (rowIndex = 0; rowIndex < candidates.size(); rowIndex++) {
            ((SelectableRole) candidates.elementAt(rowIndex)).role.loadingManager.lowerEffects.addElement(((SelectableRole) candidates.elementAt(rowIndex)).moveEffect);
            if (currentTableIndex == ((SelectableRole) candidates.elementAt(rowIndex)).getId()) {
                gameContext.pointerState.tables[gameContext.pointerState.tableIndex].put("SelectObjectScreen", (SelectableRole) candidates.elementAt(rowIndex));
            }
        }
        allSlots = new Vector();
        for (rowIndex = 0; rowIndex < mainSlots.length; rowIndex++) {
            for (colIndex = 0; colIndex < mainSlots[rowIndex].length; colIndex++) {
                if (mainSlots[rowIndex][colIndex] != null) {
                    allSlots.addElement(mainSlots[rowIndex][colIndex]);
                }
            }
        }
        for (rowIndex = 0; rowIndex < sideSlots.length; rowIndex++) {
            for (colIndex = 0; colIndex < sideSlots[rowIndex].length; colIndex++) {
                if (sideSlots[rowIndex][colIndex] != null) {
                    allSlots.addElement(sideSlots[rowIndex][colIndex]);
                }
            }
        }
        // With one candidate and a MagicSelectMenu opener, the choice is sent without input. Skill
        // id 61, opened without a SkillSelectPanel, sends the first of two or more candidates.
        // With no candidates a tip is shown, except for skill ids 10 and 11, and the next paint
        // closes the screen. For lockLevel 3, onPaint checks skillReady first, so the self-target
        // send wins.
        if (!candidates.isEmpty()) {
            if (candidates.size() == 1) {
                if (battleMode != null) {
                    sendSelection((SelectableRole) candidates.firstElement());
                }
            } else if (owner == null && eventListener != null && eventListener.getSkill().id == 61) {
                sendSelection((SelectableRole) candidates.firstElement());
            }
        } else {
            noTargets = true;
            if (eventListener.getSkill().id != 11 && eventListener.getSkill().id != 10) {
                TipManager.getInstance().showTip(null, "\u6ca1\u6709\u53ef\u9009\u62e9\u7684\u4eba\u7269\uff01");
            }
        }
        // Head frame taps on the bottom menu now route to this screen's candidates until another
        // screen replaces the listener.
        gameContext.bottomMenu.headAreaListener = new HeadClickListener();
    }

    /**
     * Entry point for the overlapping-role picker. It takes the first candidate whose getCode
     * equals code; a code not among the candidates does nothing.
     */
    @Override
    public void SelectAction(int code) {
        for (int i = 0; i < candidates.size(); i++) {
            SelectableRole target = (SelectableRole) candidates.elementAt(i);
            if (target.role.getCode() == code) {
                selectTarget(target);
                break;
            }
        }
    }

    /**
     * Same ScreenManager.pushScreen(null) call that the confirm button and the self-target paint
     * path end with.
     */
    @Override
    public void autoclose() {
        ScreenManager.pushScreen(null);
    }

    /**
     * Every constructor pushes this screen onto the scene's menu stack, and onRemoved removes
     * it. A screen made without a MagicSelectMenu never sends its only candidate automatically.
     */
    public TargetSelectScreen(BattleScene gc, MagicSelectMenu ba, SelectObjectEventConnect sEC) {
        eventListener = sEC;
        battleMode = ba;
        gameContext = gc;
        gameContext.menuStack.addElement(this);
    }

    /**
     * Opened from a SkillSelectPanel: that panel's selectedType becomes the last byte of the
     * default packet layout.
     */
    public TargetSelectScreen(BattleScene gc, SkillSelectPanel ba, SelectObjectEventConnect sEC) {
        eventListener = sEC;
        owner = ba;
        gameContext = gc;
        gameContext.menuStack.addElement(this);
    }

    /**
     * No opener menu: the confirm action pauses the HUD instead of reactivating a menu.
     */
    public TargetSelectScreen(BattleScene gc, SelectObjectEventConnect sEC) {
        eventListener = sEC;
        gameContext = gc;
        gameContext.menuStack.addElement(this);
    }

    @Override
    public boolean canselect() {
        return true;
    }

    /**
     * sent is raised first so no late input can send after removal. clearSlots strips effects from
     * every slot, and the menu stack is touched only when it is non-empty.
     */
    @Override
    public void onRemoved() {
        sent = true;
        clearSlots();
        eventListener.end();
        if (!gameContext.menuStack.isEmpty()) {
            gameContext.menuStack.removeElement(this);
        }
    }

    /**
     * Only the first matching area gets the press, in this order: confirm button, then nothing if
     * the menu button is hit (it acts on release), then shared badge, panel toggle, panel list and
     * bottom menu.
     */
    @Override
    public void onPointerPressed(int x, int y) {
        if (!sent) {
            if (confirmButton.contains(x, y)) {
                confirmButton.push(true);
            } else if (!gameContext.menuButton.collide(x, y)) {
                if (TeamHud.sharedBadge.contains(x, y)) {
                    TeamHud.sharedBadge.pointerPressed(x, y);
                } else if (gameContext.playerPanel.handleToggleClick(x, y)) {
                    gameContext.playerPanel.active = true;
                } else if (gameContext.playerPanel.collideList(x, y)) {
                    gameContext.playerPanel.pressed = true;
                    gameContext.playerPanel.pointerPressed(x, y);
                } else if (gameContext.bottomMenu.contains(x, y)) {
                    gameContext.bottomMenu.pointerPressed(x, y);
                }
            }
        }
    }

    @Override
    public void onPointerDragged(int x, int y) {
        // Drags reach the panel list only while the toggle is not active; this handler does not
        // check sent.
        if (!gameContext.playerPanel.active) {
            if (gameContext.playerPanel.collideList(x, y)) {
                gameContext.playerPanel.pointerDragged(x, y);
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        // A release that ends a panel toggle returns at once, skipping the reset of pressed states
        // at the end.
        if (!sent) {
            if (gameContext.playerPanel.active) {
                gameContext.playerPanel.active = false;
                return;
            }
            gameContext.bottomMenu.pointerReleased(x, y);
            boolean inCandidate = false;
            // The confirm and menu buttons act only when the press also landed on them, as shown
            // by sprite.selected, and the release is inside them.
            if (confirmButton.sprite.selected && confirmButton.contains(x, y)) {
                confirmButton.action();
            } else if (gameContext.menuButton.sprite.selected && gameContext.menuButton.collide(x, y)) {
                gameContext.menuButton.action();
                // Under auto-battle flag 1, the menu button also stops the countdown and leaves
                // this screen.
                if (BattleScene.autoBattleFlag == 1) {
                    gameContext.cancelCountdown();
                    ScreenManager.pushScreen(null);
                }
            } else if (TeamHud.sharedBadge.contains(x, y)) {
                TeamHud.sharedBadge.pointerReleased(x, y);
            } else {
                // Several overlapping roles under the pointer open a picker instead
                Vector subBar = null;
                for (int i = 0; i < candidates.size(); i++) {
                    if (((SelectableRole) candidates.elementAt(i)).role.containsPoint(x, y, gameContext.battleRenderer.offsetX, gameContext.battleRenderer.offsetY, GameView.zoomX, GameView.zoomY)) {
                        if (subBar == null) {
                            subBar = new Vector();
                        }
                        subBar.addElement(((SelectableRole) candidates.elementAt(i)).role);
                    }
                }
                boolean useSubBar = false;
                // A single hit, or none, falls through to direct selection; two or more hand the
                // overlapping roles to RoleSelectPanel, which calls SelectAction back.
                if (subBar != null && subBar.size() > 1) {
                    ScreenManager.pushScreen(new RoleSelectPanel(subBar, gameContext, this));
                    useSubBar = true;
                }
                if (!useSubBar) {
                    // At most one candidate can be hit here, since two or more took the picker
                    // branch, so at most one selectTarget runs.
                    for (int i = 0; i < candidates.size(); i++) {
                        if (((SelectableRole) candidates.elementAt(i)).role.containsPoint(x, y, gameContext.battleRenderer.offsetX, gameContext.battleRenderer.offsetY, GameView.zoomX, GameView.zoomY)) {
                            inCandidate = true;
                            selectTarget((SelectableRole) candidates.elementAt(i));
                        }
                    }
                    if (!inCandidate) {
                        if (gameContext.playerPanel.pressed && gameContext.playerPanel.collideList(x, y)) {
                            // selected is cleared before forwarding the release, so a non-null
                            // value afterwards was set while the list handled this release.
                            gameContext.playerPanel.selected = null;
                            if (gameContext.playerPanel.list != null) {
                                gameContext.playerPanel.list.pointerReleased(x, y);
                            }
                            if (gameContext.playerPanel.selected != null) {
                                for (int i = 0; i < candidates.size(); i++) {
                                    // The panel's chosen role counts only if it is among the
                                    // candidates, matched by code number.
                                    if (((SelectableRole) candidates.elementAt(i)).role.getCodeNum() == gameContext.playerPanel.selected.getCodeNum()) {
                                        currentTarget = (SelectableRole) candidates.elementAt(i);
                                        rememberTarget(currentTarget);
                                        sendSelection(currentTarget);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (gameContext.playerPanel.pressed && gameContext.playerPanel.list != null) {
                        gameContext.playerPanel.list.pointerReleased(x, y);
                    }
                } else if (gameContext.playerPanel.pressed && gameContext.playerPanel.list != null) {
                    gameContext.playerPanel.list.pointerReleased(x, y);
                }
            }
            // Every release path that is not a toggle end resets the pressed state of both buttons
            // and the panel.
            confirmButton.push(false);
            gameContext.menuButton.push(false);
            gameContext.playerPanel.pressed = false;
            TeamHud.sharedBadge.pointerReleased(x, y);
        }
    }

    /**
     * Covers every filled slot, not only the candidates, so the arrow and shadow effects leave
     * every sprite. It runs after a send and again on removal; removing an element that is already
     * gone from a Vector does nothing.
     */
    public final void clearSlots() {
        for (int i = 0; i < mainSlots.length; i++) {
            for (int j = 0; j < mainSlots[i].length; j++) {
                if (mainSlots[i][j] != null) {
                    mainSlots[i][j].setSelected(false);
                    mainSlots[i][j].role.loadingManager.lowerEffects.removeElement(mainSlots[i][j].moveEffect);
                }
            }
        }
        for (int i = 0; i < sideSlots.length; i++) {
            for (int j = 0; j < sideSlots[i].length; j++) {
                if (sideSlots[i][j] != null) {
                    sideSlots[i][j].setSelected(false);
                    sideSlots[i][j].role.loadingManager.lowerEffects.removeElement(sideSlots[i][j].moveEffect);
                }
            }
        }
    }

    /**
     * The role is remembered first, so it stays remembered even if writing fails. Skill 15 sends
     * only its id byte, and skill 31 its id byte and the target's int code. Any other skill sends
     * id byte, kind byte, int target code, then owner's selectedType or 0. Example: skill 20, kind
     * 1, target 1005 with no owner writes 20, 1, 1005, 0.
     */
    public final void sendSelection(SelectableRole role) {
        gameContext.pointerState.tables[gameContext.pointerState.tableIndex].put("SelectObjectScreen", role);
        try {
            byte[] buffer = null;
            ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(byteArrayStream);
            switch (eventListener.getSkill().id) {
                case 15:
                    dos.writeByte(15);
                    buffer = byteArrayStream.toByteArray();
                    break;
                case 31:
                    dos.writeByte(31);
                    dos.writeInt(role.role.getCodeNum());
                    buffer = byteArrayStream.toByteArray();
                    break;
                default:
                    dos.writeByte(eventListener.getSkill().id);
                    dos.writeByte(eventListener.getSkill().kind);
                    dos.writeInt(role.role.getCodeNum());
                    dos.writeByte((owner != null) ? (int) owner.selectedType : 0);
                    buffer = byteArrayStream.toByteArray();
                    break;
            }
            byteArrayStream.close();
            dos.close();
            // Every switch branch sets buffer, so this is skipped only when an exception jumped
            // past it. The listener's action runs before sent is raised and the countdown is
            // cancelled. The packet goes out as message 111, and only then are effects cleared.
            if (buffer != null) {
                eventListener.action();
                sent = true;
                gameContext.cancelCountdown();
                (GameMain.engineBridge).sendPacket((byte) 111, buffer);
                clearSlots();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes only when nothing is remembered or the id differs; the same id keeps the existing
     * stored wrapper.
     */
    public final void rememberTarget(SelectableRole role) {
        if (gameContext.pointerState.findSelect("SelectObjectScreen") == null) {
            gameContext.pointerState.tables[gameContext.pointerState.tableIndex].put("SelectObjectScreen", role);
        } else if (gameContext.pointerState.findSelect("SelectObjectScreen").getId() != role.getId()) {
            gameContext.pointerState.tables[gameContext.pointerState.tableIndex].put("SelectObjectScreen", role);
        }
    }

    /**
     * Clears selection on every slot, which also takes each arrow effect off its sprite. It then
     * remembers the role and sends it, so a tap both records and commits the target.
     */
    public void selectTarget(SelectableRole role) {
        currentTarget = role;
        for (int i = 0; i < mainSlots.length; i++) {
            for (int j = 0; j < mainSlots[i].length; j++) {
                if (mainSlots[i][j] != null) {
                    mainSlots[i][j].setSelected(false);
                }
            }
        }
        for (int i = 0; i < sideSlots.length; i++) {
            for (int j = 0; j < sideSlots[i].length; j++) {
                if (sideSlots[i][j] != null) {
                    sideSlots[i][j].setSelected(false);
                }
            }
        }
        rememberTarget(role);
        sendSelection(role);
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        // Self-target send: the same layout as the default packet, but with the own role's code
        // and a last byte of 0. The screen leaves without drawing anything this frame.
        if (skillReady) {
            skillReady = false;
            try {
                byte[] buffer = null;
                ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                DataOutputStream dos = new PrefixedDataOutput(byteArrayStream);
                dos.writeByte(eventListener.getSkill().id);
                dos.writeByte(eventListener.getSkill().kind);
                dos.writeInt(ownRole.getCodeNum());
                dos.writeByte(0);
                buffer = byteArrayStream.toByteArray();
                byteArrayStream.close();
                dos.close();
                gameContext.cancelCountdown();
                sent = true;
                (GameMain.engineBridge).sendPacket((byte) 111, buffer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ScreenManager.pushScreen(null);
            return;
        }
        if (!sent) {
            confirmButton.paint(g);
        }
        // Firing the confirm action from the paint after onLoaded, and not during it, closes a
        // screen that has nothing to choose.
        if (noTargets) {
            noTargets = false;
            confirmButton.action();
        }
    }

    /**
     * Matches the tapped head frame's role by getCode against candidate ids and sends the first
     * match. Taps after a send, or on roles that are not candidates, are ignored.
     */
    public class HeadClickListener implements HeadAreaEventConnect {
        @Override
        public void action(HeadFrameInterface hd) {
            if (sent) {
                return;
            }
            int id = hd.getRole().getCode();
            for (int i = 0; i < candidates.size(); i++) {
                if (((SelectableRole) candidates.elementAt(i)).getId() == id) {
                    sendSelection((SelectableRole) candidates.elementAt(i));
                    return;
                }
            }
        }
    }

    public class ConfirmButton extends BackMenuItem {
        @Override
        public void action() {
            if (battleMode != null) {
                battleMode.active = true;
            } else if (owner != null) {
                owner.active = true;
            } else {
                gameContext.setHudPaused(true);
            }
            gameContext.resetHud();
            push(true);
            SoundEffects.play((byte) 3, 1);
            ScreenManager.pushScreen(null);
        }

        public ConfirmButton(int x, int y, int offset) {
            super(x, y, offset);
        }
    }

    /**
     * Wraps one sprite with its own shadow and arrow effects. Its id is the sprite's code number,
     * its screen position is the sprite's, its site is always 0 and push does nothing.
     */
    public class SelectableRole implements BattleSelectConnect {
        public boolean selected;
        public RoleEffectConnect selectEffect;
        public BattleRoleSprite role;
        public RoleEffectConnect moveEffect;

        @Override
        public int getId() {
            return role.getCodeNum();
        }

        @Override
        public void push(boolean state) {
        }

        @Override
        public int getX() {
            return role.getScreenX();
        }

        @Override
        public int getY() {
            return role.getScreenY();
        }

        @Override
        public int getSite() {
            return 0;
        }

        /**
         * Adds or removes the arrow in the sprite's upper effects. Vector allows duplicates, so
         * true twice adds two copies, and one false then removes only one.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (selected) {
                role.loadingManager.upperEffects.addElement(selectEffect);
                return;
            }
            role.loadingManager.upperEffects.removeElement(selectEffect);
        }

        /**
         * Each wrapper makes fresh effect objects, and every onLoaded makes fresh wrappers, so
         * removing effects only works through the same wrappers that added them.
         */
        public SelectableRole(BattleRoleSprite r) {
            role = r;
            moveEffect = new ShadowEffect();
            selectEffect = new ArrowEffect();
        }
    }
}
