/*
 * Runs the world scene around the hero. It keeps every visible role in a static table keyed by the
 * decimal string of its role code. It turns presses, drags and programmatic moves into walks or
 * talks through a shared TouchState and PathWalker. Each frame, tick advances the touch task, the
 * roles' queued steps, the follow paths between paired roles, the pending talk request and the
 * effect tasks. Inner NetReply classes, registered by each new controller, decode server packets
 * into changes to that same table and to the hero. The constructor must run first: it fills the
 * table, sets the static layers and registers the handlers that the rest depends on.
 */
package game.battle2;

import Object.ShowConnect;

import android.util.Log;

import effect.CaishowConnect;

import app.sprites.Animator;
import app.sprites.ObjectFactory;
import app.eat.EatHolder;
import battle.pathcache.PathCache;
import battle.pathcache.PathCacheRegistry;
import app.asset.LogImageState;
import app.asset.SelectArrow;
import app.asset.LogImageLoader;
import game.battle2.mount.MountState;
import game.party.PartyRoster;
import game.touch.ClickWalkTask;
import game.touch.ObjectTouch;
import game.touch.PathWalker;
import game.touch.TouchState;
import game.newhand.NewHandState;
import d.r.newhand.task.TaskFlow;
import d.r.e.c.trigger.TriggerTask;
import game.effect2.TipManager;
import game.ui.ImageCache;
import game.ui.UiHelper;
import game.core.social.team.invite.TeamInvites;
import app.chat.ChatMessage;
import ui.rocker.RockerPad;
import game.core.ui.control.TalkRequest;
import app.minimap.LookupCache;
import app.minimap.Bounds;
import app.minimap.TeamHud;
import app.minimap.TeamPanel;
import game.ui.notice.MessageList;
import game.core.ui.hud.team.TeamMenus;
import game.core.ui.hud.team.TeamPage;
import game.battle4.Actor;
import game.battle4.GlowEffect;
import game.battle4.ShowItem;
import game.battle4.SceneLayer;
import farm.harvest.HarvestScreen;
import game.unit2.UnitSlot;
import game.fight.pick.TargetPicker;
import math.trig.Trig;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import battle2.MapView;
import battle2.FloatingEffect;
import app.cellobj.BaseSprite;
import app.cellobj.CollectCell;
import app.cellobj.GateObject;
import app.cellobj.HarvestSprite;
import app.cellobj.NpcSprite;
import app.net.SocketClient;
import app.npc.menu.DialogTask;
import dialog.ui.DialogConnectList;
import dialog.ui.DialogBox;
import game.GameCanvas;
import game.ScreenManager;
import game.sprite.SmokeEffect;
import game.sprite.SortedConnectList;
import app.resources.ResourceHelper;
import app.sprite2.MathUtil;
import app.sprite2.GameReset;
import app.util.TextUtil;
import game.util.Notice;

import menu.list.function.dialog.NpcDialogConnect;
import netPack.NetReply;
import npc.touch.TouchBase;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SceneController {

  /**
   * Shared by every controller and created only on the first construction. Presses and releases
   * reach it before the map, and a press that lands on one of its children (childPressed) never
   * starts a map walk. GatherReply makes it the callback of the item shows it adds.
   */
  public static MessageList touchOverlay;

  /**
   * Static, so only the first controller creates it and later ones keep the same table.
   */
  public static Hashtable cache;

  /**
   * Every role in the scene, the hero included, keyed by String.valueOf(roleCode). It is static,
   * so each new controller clears it before entering its hero. Handlers add, move and remove
   * entries, and tick runs each entry once per frame. Hashtable enumeration order is not insertion
   * order, so a "first match" found by scanning it is arbitrary.
   */
  public static Hashtable playersById;

  /**
   * Static layer for item shows and CaishowConnect effects. Items are inserted at index 0, so the
   * newest comes first. Each constructor rebinds its scene to the new map.
   */
  public static SceneLayer effectLayer;

  /**
   * Created once by resetMoveController and then reused. It holds the active TouchBase in touch, a
   * mode byte (0 for walks, 1 or 2 for the object touches set by onTouchPress), a deferred local
   * point in offsetX/offsetY that tick picks up, and active while a finger is down.
   */
  public TouchState moveController;

  /**
   * Replaced by a new PathWalker on every resetMoveController call, so a route in progress is
   * dropped. tick runs it each frame, and clearDialogState empties its target and route.
   */
  public PathWalker autoMove;

  /**
   * Set true by moveTo and false by onTouchPress; nothing else here writes it.
   */
  public boolean pendingMove;

  /**
   * Marker effect for a press. It is created on the first press with the shared tasks vector and
   * rewound to wave 0 and frame 0 on each later press. moveTo sets it to null, so programmatic
   * walks show no marker until the next press recreates it.
   */
  public FloatingEffect walkTask;

  /**
   * Every use checks it for null. When it is active, starting a talk either releases it at its
   * middle (roles with an effectPlayer) or holds it with startHold.
   */
  public RockerPad fightPanel;

  public TeamPanel teamPanel;

  /**
   * At most one talk is in flight. tryInteract and tryAttackAt create a request only when this is
   * null, tick sends its packet 28 once and watches the timeout, and NpcDialogReply sets it back
   * to null.
   */
  public TalkRequest talkRequest;

  /**
   * Created on the first addDialog; tick drops ended connects from it each frame.
   */
  public DialogConnectList dialogQueue;

  /**
   * When present, tick keeps its target on a role in view whose effectPlayer sprite level is 2 or
   * 3, or sets it to null.
   */
  public TargetPicker targetPicker;

  public Placeholder holder;

  /**
   * Loaded from shadow.png by each constructor. It becomes the auraImage of the hero, its units,
   * squad members and every role the handlers create, so all of them share one image object.
   */
  public GameImage shadowImage;

  public Actor talkFactory;

  public MapView sceneMap;
  public SortedConnectList loader;

  /**
   * The BattleScene passed to the constructor. heroKey is its roleCode as a string, which
   * TeamJoinReply compares against roster keys.
   */
  public BattleScene hero;
  public String heroKey;

  /**
   * The role currently being talked to. Talks start only while this is empty and NpcDialogReply
   * empties it, so in the flows shown it never holds more than one role.
   */
  public Vector selectedTargets;

  /**
   * Effects that tick runs from last to first. It is null only before the constructor, which uses
   * that test to decide to register the reply handlers.
   */
  public Vector tasks;

  /**
   * Roles taken out by PlayerRemoveReply. They are kept here with a LogImageLoader dieEffect after
   * they leave playersById.
   */
  public Hashtable removedPlayers;

  /**
   * The map object the hero is working on. Readers look only at element 0 and branch on its
   * getType(): 6 is cast to HarvestSprite; 4 and 7 to NpcSprite; 10, 13 and 15 to CollectCell.
   * setCollectTarget replaces the whole list with one element.
   */
  public Vector pendingConnects;

  /**
   * Given to the hero as its moveTarget only when the hero is solo or leads its squad; see the
   * constructor.
   */
  public ActorPath pathHelper;

  /**
   * Emptied and refilled by every ItemListReply.
   */
  public LookupCache itemTable;

  /**
   * Time of the last packet sent by sendMessage, or of construction; sends from sendMessage are at
   * least 3000 ms apart.
   */
  public long lastCrackTime;

  /**
   * Follow paths between pairs of roles. It is created by the constructor, or lazily by
   * PairRequestReply. tick walks each follower one tile at a time toward its leader.
   */
  public PathCacheRegistry relations;

  public SceneController(BattleScene player, MapView map, SortedConnectList connectList) {
    // Everything runs in one try. An exception is printed, and the fields after the failing step
    // stay unset.
    try {
      // cache is static, so only the first controller builds it.
      if (cache == null)
        this.cache = new Hashtable();
      // One image object serves as the aura of the hero and, through the loop below, of each of
      // its units.
      player.auraImage = this.shadowImage = ImageCache.acquireImage("shadow.png", 5);
      Vector units = player.units;
      if ((units != null) && (!units.isEmpty()))
      {
        Enumeration unitEnum = player.units.elements();

        while (unitEnum.hasMoreElements()) {
          RoleSprite unit = (RoleSprite)unitEnum.nextElement();
          unit.auraImage = player.auraImage;
        }
      }
      // robImage is cleared before setRobbed is called again with the unchanged flag. When robbed
      // is false, neither step runs.
      player.infoEffect = null;
      boolean robbed = player.robbed;
      if (robbed) {
        player.robImage = null;
        player.setRobbed(robbed);
      }
      if (this.talkFactory == null)
        this.talkFactory = new Actor();
      this.sceneMap = map;
      this.loader = connectList;
      this.hero = player;
      // Clearing the shared table drops the roles of the previous scene before the hero is entered
      // under heroKey.
      if (this.playersById != null)
        this.playersById.clear();
      else
        this.playersById = new Hashtable();
      this.heroKey = String.valueOf(player.roleCode);
      this.playersById.put(String.valueOf(player.roleCode), this.hero);
      this.selectedTargets = new Vector();

      // tasks is a fresh instance field, so this test passes on every construction. Each
      // controller therefore registers its own handlers, put under the same keys as any earlier
      // ones.
      if (this.tasks == null) {
        registerReplyHandlers();
        this.tasks = new Vector();
      }

      this.removedPlayers = new Hashtable();

      this.pendingConnects = new Vector();

      new Vector();

      this.pathHelper = new ActorPath(this.sceneMap, this);
      // Only a solo hero or a squad leader gets pathHelper as moveTarget. tick and onTouchPress
      // use moveTarget to tell path-driven roles from those driven by queued server steps.
      if ((this.hero.squad == null) || (this.hero.isLeaderSquad())) {
        this.pathHelper.hero = this.hero;
        this.hero.moveTarget = this.pathHelper;
      }
      if (this.hero.squad != null) {
        // The roster's first member gets a SelectArrow bubble, as TeamJoinReply gives a newly
        // formed squad's leader.
        this.hero.squad.getMember(0).setChatBubble(new SelectArrow());
        refreshSubPlayers();
      }
      this.sceneMap.view = this.hero;
      // The static layer is made once and its scene is pointed at the current map on every
      // construction.
      if (this.effectLayer == null) {
        this.effectLayer = new SceneLayer(this.sceneMap);
      }

      this.effectLayer.scene = this.sceneMap;

      if (this.touchOverlay == null) {
        this.touchOverlay = new MessageList(GameCanvas.screenWidth - 1, 210, 24);
      }
      this.itemTable = new LookupCache();

      // Starting the throttle now means a sendMessage within 3000 ms of building the scene sends
      // nothing. For example, if the scene is built at t and canAct reports state 12 at t+1000, no
      // packet goes out; at t+3000 it does.
      this.lastCrackTime = System.currentTimeMillis();

      if (this.relations == null) {
        this.relations = new PathCacheRegistry();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends one packet 85 per role whose roleType is not 0, each carrying only that role's 4-byte
   * roleCode, so n such roles produce n packets. It reads the static table, so calling it before
   * any controller exists makes the null enumeration throw, and the catch prints it.
   */
  public static void broadcastIds()
  {
    try
    {
      Enumeration players = SceneController.playersById.elements();

      while (players.hasMoreElements()) {
        RoleSprite role = (RoleSprite)players.nextElement();
        if ((short)role.roleType == 0)
          continue;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        DataOutputStream out = new PrefixedDataOutput(bytes);

        out.writeInt(role.roleCode);
        byte[] data = bytes.toByteArray();

        bytes.close();
        out.close();
        GameMain.engineBridge.sendPacket((byte) 85, data);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The list is created on first use, and new connects go to its end. tick removes ended ones each
   * frame.
   */
  public void addDialog(NpcDialogConnect connect)
  {
    if (this.dialogQueue == null) {
      this.dialogQueue = new DialogConnectList();
    }
    this.dialogQueue.connects.addElement(connect);
  }

  /**
   * Tells whether another role lies outside the hero's surroundings; type 108 always counts as not
   * free. When the hero is far enough from the map edges for the view to be centred (for example
   * viewRows 11 gives a half of 5, so on 60 rows the hero row must be 5..55), the surroundings are
   * the rows strictly within flagK and the columns strictly within flagL of the hero; with flagK 6
   * and hero row 20, rows 15..25 are inside. Near an edge it falls back to the visible grid from
   * viewStartRow/viewStartCol through gridRows/gridCols, both ends included.
   */
  public final boolean isFree(RoleSprite otherRole) {
    BattleScene self = this.hero;
    int heroRow = self.row;
    MapView map = this.sceneMap;
    int viewRows = map.viewRows;
    if (heroRow >= viewRows >> 1 && heroRow <= map.mapRows - (viewRows >> 1)) {
      int heroCol = self.col;
      int viewCols = map.viewCols;
      if (heroCol >= viewCols >> 1 && heroCol <= map.mapCols - (viewCols >> 1)) {
        if ((short)otherRole.roleType == 108) {
          return false;
        }
        int otherRow = otherRole.row;
        byte halfRows = self.flagK;
        if (otherRow > heroRow - halfRows && otherRow < heroRow + halfRows) {
          int otherCol = otherRole.col;
          byte halfCols = self.flagL;
          if (otherCol > heroCol - halfCols && otherCol < heroCol + halfCols) {
            return false;
          }
        }
        return true;
      }
    }
    if ((short)otherRole.roleType == 108) {
      return false;
    }
    int otherRow = otherRole.row;
    MapView view = this.sceneMap;
    int startRow = view.viewStartRow;
    if (otherRow >= startRow && otherRow <= startRow + view.gridRows) {
      int otherCol = otherRole.col;
      int startCol = view.viewStartCol;
      if (otherCol >= startCol && otherCol <= startCol + view.gridCols) {
        return false;
      }
    }
    return true;
  }

  /**
   * True while the hero carries a flying item whose sprite type is 7, the type that startGathering
   * and startDig create. Press, release, drag and moveTo all return early while it holds.
   */
  public boolean isBusy()
  {
    Animator item = this.hero.flyingItem;
    return (item != null) && (item.sprite.type == 7);
  }

  /**
   * Acts only when the first pending object is a type 6 HarvestSprite; any other case returns
   * without change.
   */
  public void startGathering() {
    if (this.pendingConnects.isEmpty()) return;

    ShowConnect connect = (ShowConnect)this.pendingConnects.firstElement();
    if (connect.getType() != 6) return;

    HarvestSprite harvest = (HarvestSprite)connect;
    // Integer.parseInt on the harvest key throws if the key is not numeric, and nothing here
    // catches it.
    GateObject gate = new GateObject(harvest.objRow, harvest.objCol, harvest.sprite.getDrawY(), Integer.parseInt(harvest.key), this.sceneMap.connects);

    // The gate goes into the map's connects under this key, taking the place of any earlier one
    // there, and its stage takes the harvest's type.
    this.sceneMap.connects.put("caijinzhi", gate);
    gate.stage = (byte) harvest.type;

    harvest.gate = gate;

    // The dirty flag is set only when this controller has a pathHelper.
    if (this.pathHelper != null) battle2.BattleScene.gameData.dirty = true;

    // A looping type-7 animation, the kind isBusy checks, plus an EatHolder(0) status.
    // FarmActionReply and showFailure are what clear the flying item again.
    battle2.BattleScene.gameData.setFlyingItem(new Animator(ObjectFactory.create(7)));

    RoleSprite player = battle2.BattleScene.gameData;
    player.flyingItem.sprite.looping = true;
    player.statusEffect = new EatHolder(0);
  }

  /**
   * Called after a successful FarmActionReply with action 0 for the local role. The first pending
   * HarvestSprite gets a smoke effect at its drawn position and is flagged pending; other types
   * are left alone.
   */
  public void markHarvest() {
    if (this.pendingConnects.size() > 0) {
      BaseSprite cell = (BaseSprite)this.pendingConnects.elementAt(0);
      if (cell.getType() == 6) {
        SmokeEffect smoke = new SmokeEffect(cell.sprite.getDrawX(), cell.sprite.getDrawY());
        HarvestSprite harvest = (HarvestSprite)cell;
        harvest.smoke = smoke;
        harvest.pending = true;
      }
    }
  }

  /**
   * Registers the 20 inner reply classes, each under the decimal packet-number string returned by
   * its getKey. They are inner classes, so each one reads and writes the fields of this controller
   * instance.
   */
  public void registerReplyHandlers() {
    SocketClient client = GameMain.engineBridge;
    NetReply reply = new PlayerPositionReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new PlayerUpdateReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new PlayerMoveReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new PlayerRemoveReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new TeamJoinReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new TeamKickReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new NpcDialogReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new PlayerStatusReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new GatherReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new PkChallengeReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new JobChangeReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new StateChangeReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new BattleModeReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new ActivationCodeReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new ItemListReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new FarmActionReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new PairRequestReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new GuildBaseReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new PlayerBatchReply();
    client.handlers.put(reply.getKey(), reply);
    reply = new BattleRecordReply();
    client.handlers.put(reply.getKey(), reply);
  }

  /**
   * Gives every squad member the shared shadow aura, clears its infoEffect and re-applies its
   * robbed flag, the same treatment the constructor gives the hero.
   */
  public final void refreshSubPlayers() {
    if (this.hero.squad != null) {
      for (byte index = 0; index < this.hero.squad.size(); index++) {
        this.hero.squad.getMember(index).auraImage = this.shadowImage;

        this.hero.squad.getMember(index).infoEffect = null;

        RoleSprite member = this.hero.squad.getMember(index);
        boolean robbed = member.robbed;

        if (robbed) {
          member.robImage = null;
          member.setRobbed(robbed);
        }
      }
    }
  }

  /**
   * False blocks touch and moveTo. A solo hero is blocked only in evoLevel 12, which also sends
   * its name (throttled). A squad leader is blocked if any member is in one of eleven listed
   * states, or in state 12, which also sends that member's name. Members are checked in roster
   * order, so a member in state 4 ahead of one in state 12 blocks without a message. A squad
   * member who is not the leader is never blocked here.
   */
  public boolean canAct() {
    RoleSprite self = this.hero;
    PartyRoster squad = self.squad;
    if (squad == null) {
      if (self.evoLevel == 12) {
        sendMessage(self.name);

        return false;
      }

      return true;
    }

    if (self.isLeaderSquad()) {
      for (int index = 0; index < this.hero.squad.size(); index++) {
        int state = this.hero.squad.getMember(index).evoLevel;
        if (state == 21 || state == 22 || state == 4 || state == 7 || state == 15 || state == 2
            || state == 11 || state == 10 || state == 9 || state == 3 || state == 8) {
          return false;
        }
        if (state == 12) {
          sendMessage(this.hero.squad.getMember(index).name);

          return false;
        }
      }
    }

    return true;
  }

  /**
   * Only a type 7 first pending object opens the HarvestScreen, built with the object's key parsed
   * as an int.
   */
  public void startTrade() {
    if (this.pendingConnects.size() > 0 && ((ShowConnect)this.pendingConnects.elementAt(0)).getType() == 7) {
      int gateId = Integer.parseInt(((ShowConnect)this.pendingConnects.elementAt(0)).getKey());

      ScreenManager.pushScreen(new HarvestScreen(gateId, this));
    }
  }

  /**
   * Drops the auto-walker's target and route so it stops steering. Talks, pairing and the hero's
   * own teleport call this.
   */
  public void clearDialogState() {
    PathWalker walker = this.autoMove;
    if (walker != null) {
      walker.target = null;
      walker.route = null;
    }
  }

  /**
   * Clears the selection and resets the TouchState, if there is one.
   */
  public void stopTouch() {
    TouchState touch = this.moveController;
    if (touch != null) {
      touch.setSelected(null);
      this.moveController.reset();
    }
  }

  public Hashtable getPlayers()
  {
    return SceneController.playersById;
  }

  public RockerPad getFightPanel() {
    return this.fightPanel;
  }

  /**
   * One frame of scene logic, run in this order: target picking, hero realignment, the touch task,
   * the auto-walker, every role, the walk marker, the talk request, the dialog queue, the follow
   * paths and finally the effect tasks.
   */
  public void tick()
  {
    // With no target, the first role found in table order is taken if it is inside the window and
    // its effectPlayer sprite level is 2 or 3. The window starts 3 tiles into the view and spans
    // viewRows by viewCols; for example, viewStartRow 10 and viewRows 8 cover rows 13..20. Roles
    // without an effectPlayer are passed over.
    TargetPicker picker = this.targetPicker;
    if (picker != null) {
      RoleSprite target = picker.target;
      if (target == null) {
        Enumeration players = playersById.elements();
        while (players.hasMoreElements()) {
          RoleSprite role = (RoleSprite) players.nextElement();
          int row = role.row;
          MapView map = this.sceneMap;
          int top = map.viewStartRow + 3;
          if (row >= top) {
            int col = role.col;
            int left = map.viewStartCol + 3;
            if (col >= left && row < top + map.viewRows && col < left + map.viewCols) {
              UnitSlot battle = role.effectPlayer;
              if (battle != null) {
                byte phase = battle.sprite.level;
                if (phase != 3 && phase != 2) {
                  continue;
                }
                this.targetPicker.target = role;
                break;
              }
            }
          }
        }
      } else if (playersById.containsKey(target.getKey())) {
        RoleSprite role = getPlayer(this.targetPicker.target.getKey());
        UnitSlot battle = role.effectPlayer;
        if (battle == null) {
          this.targetPicker.target = null;
        } else {
          int row = role.row;
          MapView map = this.sceneMap;
          int top = map.viewStartRow + 3;
          if (row >= top) {
            int col = role.col;
            int left = map.viewStartCol + 3;
            if (col >= left && row < top + map.viewRows && col < left + map.viewCols) {
              byte phase = battle.sprite.level;
              if (phase != 3 && phase != 2) {
                this.targetPicker.target = null;
              } else {
                this.targetPicker.target = role;
              }
            } else {
              this.targetPicker.target = null;
            }
          } else {
            this.targetPicker.target = null;
          }
        }
      } else {
        this.targetPicker.target = null;
      }
    }
    // This realigns the hero's pixel position with the view after isException is set, using the
    // same 3-tile margin as touch input and as the scene's addRole layout (layout itself lifts the
    // sprite). For example, col 15 with viewStartCol 10 gives (15-10-3)*48 = 96, and row 15 with
    // viewStartRow 10 gives (15-10-3)*48 = 96. The flag is cleared at the end, so this runs once
    // per request.
    RoleSprite self = this.hero;
    if (self.isException) {
      MapView map = this.sceneMap;
      int pixelX = (self.col - map.viewStartCol - 3) * 48;
      int rowOffset = self.row - map.viewStartRow;
      self.layout(pixelX, (rowOffset - 3) * 48);
      GameMain.log("role.isException" + this.hero.isException);
      this.sceneMap.refreshView();
      RoleSprite player = this.hero;
      this.sceneMap.setOffset(-player.offsetX, -player.offsetY);
      this.hero.isException = false;
    }
    TouchState touch = this.moveController;
    if (touch != null) {
      // A running touch task runs each frame. Without one, a point stored while the hero was
      // moving becomes a ClickWalkTask once the hero stops. A stored point with neither coordinate
      // above 0 counts as none.
      TouchBase current = touch.touch;
      if (current != null) {
        current.run();
      } else if ((touch.offsetX > 0 || touch.offsetY > 0) && touch.parent.isStopped()) {
        touch.updateTileAt(touch.offsetX, touch.offsetY);
        ClickWalkTask walk = new ClickWalkTask(touch.parent, touch.map, touch.tileFlag, touch.tileKind, touch.sprites, touch.world, touch.screen);
        touch.touch = walk;
        touch.offsetX = 0;
        touch.offsetY = 0;
        walk.run();
        // active is false once onTouchRelease has run, so a walk deferred past the release runs
        // once and is then dropped.
        if (!touch.active) {
          touch.touch = null;
        }
      }
    }
    PathWalker walker = this.autoMove;
    if (walker != null) {
      walker.run();
    }
    // Roles without a moveTarget are driven by server steps in moveQueue. The step at the head
    // stays queued while the role walks and is removed only after the role stops.
    Enumeration players = playersById.elements();
    while (players.hasMoreElements()) {
      RoleSprite role = (RoleSprite) players.nextElement();
      if (role.moveTarget == null) {
        if (role.isStopped() && role.moving) {
          role.moving = false;
          if (!role.moveQueue.isEmpty()) {
            role.moveQueue.removeElementAt(0);
          }
        }
        // With the queue empty, a solo role without a teamList is promoted, and a squad leader is
        // promoted along with each roster entry. Squad members that are not leaders get nothing
        // here.
        if (role.moveQueue.isEmpty()) {
          if (role.squad == null) {
            if (role.teamList == null) {
              role.promote();
            }
          } else if (role.isLeaderSquad()) {
            role.promote();
            Enumeration members = role.squad.entries.elements();
            while (members.hasMoreElements()) {
              ((RoleSprite) members.nextElement()).promote();
            }
          }
        } else if (role.isStopped() && !role.moving) {
          role.moving = true;
          int[] step = (int[]) role.moveQueue.elementAt(0);
          if (role.isLeaderSquad()) {
            int stepRow = step[0];
            int stepCol = step[1];
            int stepDir = step[2];
            int speed = role.computeSpread();
            PartyRoster squad = role.squad;
            if (squad != null) {
              squad.relocateMembers(stepRow, stepCol, stepDir, speed);
            }
          } else {
            role.beginMove(step[0], step[1], step[2], role.computeSpread());
          }
        }
      } else if (role.isStopped()) {
        if (!role.dirty) {
          role.promote();
        }
        if (role.isLeaderSquad()) {
          for (byte index = 1; index < role.squad.size(); index++) {
            role.squad.getMember(index).promote();
          }
        } else if (role.isLeaderTeam()) {
          for (byte index = 0; index < role.teamList.size(); index++) {
            role.teamList.memberAt(index).promote();
          }
        }
      }
      role.run();
    }
    FloatingEffect task = this.walkTask;
    if (task != null) {
      task.run();
    }
    TalkRequest request = this.talkRequest;
    // ticks is raised to at least 4, so the request fires on the first tick after it is made. A
    // startTime of 0 means packet 28 has not been sent yet.
    if (request != null) {
      if (request.ticks < 4) {
        request.ticks = 4;
      }
      if (request.ticks >= 4 && request.startTime == 0L) {
        request.startTime = System.currentTimeMillis();
        try {
          // Sends packet 28 with the NPC id. While a role with that id is in the table,
          // battle2.BattleScene.gameData is disabled until NpcDialogReply or PkChallengeReply
          // enables it again.
          if (playersById.containsKey(String.valueOf(request.npcId))) {
            getPlayer(String.valueOf(request.npcId)).ensureSkillEffect();
            battle2.BattleScene.gameData.enabled = false;
          }
          if (request.npc.effectPlayer != null) {
            UiHelper.showLoading();
          }
          SocketClient client = GameMain.engineBridge;
          int npcId = request.npcId;
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          DataOutputStream out = new PrefixedDataOutput(bytes);
          try {
            out.writeInt(npcId);
          } catch (Exception ignored) {
          }
          client.sendPacket((byte) 28, bytes.toByteArray());
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Elapsed time is compared in whole seconds, so 1999 ms gives 1 and waits, while 2000 ms
      // gives 2 and times out. The timeout fires once: it stops input, resets the rocker and shows
      // loading, which NpcDialogReply closes because timedOut is set.
      if (request.startTime != 0L && !request.timedOut && (System.currentTimeMillis() - request.startTime) / 1000L > 1L) {
        request.timedOut = true;
        stopTouch();
        clearDialogState();
        RockerPad pad = this.fightPanel;
        if (pad != null) {
          pad.reset();
        }
        UiHelper.showLoading();
      }
    }
    DialogConnectList dialogs = this.dialogQueue;
    if (dialogs != null) {
      // Lets the dialog list remove connects that have ended.
      dialogs.removeEndedConnects();
    }
    // Each PathCache with a grid is a follower (target) walking toward a leader (destination).
    // status indexes the grid row being walked, and column 2 of that row is a direction.
    PathCacheRegistry registry = this.relations;
    if (registry != null) {
      Enumeration entries = registry.entries.elements();
      while (entries.hasMoreElements()) {
        PathCache entry = (PathCache) entries.nextElement();
        if (entry.grid != null) {
          // A follower that has gone drops its grid.
          if (entry.target == null) {
            entry.grid = null;
            entry.status = 0;
            continue;
          }
          RoleSprite leader = entry.destination;
          // When the leader has moved from the recorded destination, the destination is updated
          // and a new grid is built toward it.
          if (leader != null && (leader.row != entry.destRow || leader.col != entry.destCol)) {
            RoleSprite movedLeader = entry.destination;
            int leaderRow = movedLeader.row;
            int leaderCol = movedLeader.col;
            entry.destRow = (short) leaderRow;
            entry.destCol = (short) leaderCol;
            entry.buildGrid();
          }
          if (entry.target.isStopped()) {
            RoleSprite follower = entry.target;
            if (follower != null) {
              RoleSprite lead = entry.destination;
              if (lead != null) {
                int distance = Math.abs(lead.col - follower.col);
                // Close enough when TextUtil.distanceOffset of the two rows with the column gap is
                // at most 1. An aligned follower then turns toward the leader: same column and a
                // smaller row gives state 1, a larger row 4; same row and a smaller column gives
                // 3, a larger one 2. Then the path ends through onArrive.
                if (TextUtil.distanceOffset(entry.destination.row, entry.target.row, distance) <= 1) {
                  RoleSprite follow = entry.target;
                  RoleSprite front = entry.destination;
                  if (follow.col != front.col || follow.row != front.row) {
                    int followCol = follow.col;
                    int frontCol = front.col;
                    if (followCol == frontCol) {
                      if (follow.row < front.row) {
                        follow.setState(1);
                      } else {
                        follow.setState(4);
                      }
                    } else if (follow.row == front.row) {
                      if (followCol < frontCol) {
                        follow.setState(3);
                      } else {
                        follow.setState(2);
                      }
                    }
                  }
                  entry.status = 0;
                  entry.grid = null;
                  entry.onArrive();
                }
              }
            }
            // The path ends once status reaches the grid's last index. A 4-entry grid is dropped
            // at status 3, so steps are issued for entries 0 to 2. If the follower is still
            // farther than 1, a new grid is built.
            int[][] path = entry.grid;
            if (path != null && entry.status >= path.length - 1) {
              entry.grid = null;
              entry.status = 0;
              RoleSprite follow = entry.target;
              if (follow != null) {
                RoleSprite lead = entry.destination;
                if (lead != null) {
                  int distance = Math.abs(lead.col - follow.col);
                  if (TextUtil.distanceOffset(entry.destination.row, entry.target.row, distance) > 1) {
                    entry.buildGrid();
                  }
                }
              }
            }
            if (entry.autoCloseEnabled && entry.target == null) {
              continue;
            }
            int[][] route = entry.grid;
            if (route != null) {
              // One tile per step, issued only while the follower is stopped, and status advances
              // only when a step is issued. Directions are 1 row+1, 2 col−1, 3 col+1 and 4 row−1;
              // a follower at (5,7) with direction 3 is sent {5, 8, 3}.
              int direction = route[entry.status][2];
              if (direction == 1) {
                if (entry.target.isStopped()) {
                  int[] step = new int[3];
                  RoleSprite follow = entry.target;
                  step[0] = follow.row + 1;
                  step[1] = follow.col;
                  step[2] = 1;
                  follow.moveTo(step);
                  entry.status++;
                }
              } else if (direction == 2) {
                if (entry.target.isStopped()) {
                  int[] step = new int[3];
                  RoleSprite follow = entry.target;
                  step[0] = follow.row;
                  step[1] = follow.col - 1;
                  step[2] = 2;
                  follow.moveTo(step);
                  entry.status++;
                }
              } else if (direction == 3) {
                if (entry.target.isStopped()) {
                  int[] step = new int[3];
                  RoleSprite follow = entry.target;
                  step[0] = follow.row;
                  step[1] = follow.col + 1;
                  step[2] = 3;
                  follow.moveTo(step);
                  entry.status++;
                }
              } else if (direction == 4 && entry.target.isStopped()) {
                int[] step = new int[3];
                RoleSprite follow = entry.target;
                step[0] = follow.row - 1;
                step[1] = follow.col;
                step[2] = 4;
                follow.moveTo(step);
                entry.status++;
              }
            }
          }
          continue;
        }
        // Entries without a grid whose autoCloseEnabled is set have their closeList closed on
        // every frame.
        if (entry.autoCloseEnabled) {
          entry.closeList.autocloseAll();
        }
      }
    }
    // Walking from the end keeps the remaining indices valid if a task removes itself from tasks
    // while it runs.
    for (int index = this.tasks.size() - 1; index >= 0; index--) {
      ((FloatingEffect) this.tasks.elementAt(index)).run();
    }
  }

  /**
   * A fresh PathWalker replaces the old one each call, and the single TouchState is built on first
   * use. It is then pointed at the new walker through screen, so touch tasks created afterwards
   * steer it.
   */
  public final void resetMoveController() {
    this.autoMove = null;
    if (0 == 0) {
      this.autoMove = new PathWalker(this.hero, this.pathHelper, this.sceneMap);
    }
    if (this.moveController == null) {
      this.moveController = new TouchState(this.hero, this.pathHelper, this.sceneMap, this, this.playersById, this.pendingConnects);
    }

    this.moveController.screen = this.autoMove;
  }

  /**
   * Index 0 puts the effect ahead of every item already in the layer.
   */
  public void addEffect(CaishowConnect connect) {
    this.effectLayer.items.insertElementAt(connect, 0);
  }

  /**
   * Blocked by canAct and isBusy, but unlike a press not by MountState.locked. In modes 0 to 2 the
   * touch task gets the release in map-local coordinates and is then dropped. active is cleared in
   * every case, which tells tick to drop a deferred walk after it runs.
   */
  public void onTouchRelease(int x, int y) {
    if (!canAct()) return;
    if (isBusy()) return;
    MessageList overlay = touchOverlay;
    if (overlay != null) {
      overlay.pointerReleased(x, y);
    }
    TouchState touch = this.moveController;
    if (touch != null) {
      MapView map = touch.map;
      int localX = x - map.offsetX;
      int localY = y - map.offsetY;
      byte mode = touch.mode;
      if (mode == 0 || mode == 1 || mode == 2) {
        TouchBase current = touch.touch;
        if (current != null) {
          current.pointerRealsed(localX, localY);
        }
        touch.touch = null;
      }
      touch.active = false;
    }
  }

  /**
   * The object replaces everything pending and must be an NpcSprite; the cast fails for anything
   * else. Its gate goes under "caijin", the key that showFailure and GatherReply look up, and
   * gate.stage takes the NPC's kind, which GatherReply compares with 10, 13 and 15.
   */
  public void setCollectTarget(ShowConnect connect) {
    if (connect == null) return;

    this.pendingConnects.removeAllElements();
    this.pendingConnects.addElement(connect);

    NpcSprite npc = (NpcSprite)connect;
    GateObject gate = new GateObject(npc.cldRow, npc.cldCol, npc.sprite.getDrawY(), Integer.parseInt(npc.key), this.sceneMap.connects);

    this.sceneMap.connects.put("caijin", gate);
    gate.stage = (byte) npc.kind;

    npc.gate = gate;

    if (this.pathHelper != null) battle2.BattleScene.gameData.dirty = true;
  }

  /**
   * A press on walkable ground that no object occupies becomes a one-tile step through moveTo. Any
   * other press goes to the touch controller, which either walks to the spot or acts on what is
   * there.
   */
  public void onTouchPress(int x, int y) {
    if (!canAct()) return;
    if (isBusy()) return;
    if (MountState.locked) return;
    MessageList overlay = touchOverlay;
    if (overlay != null) {
      overlay.pointerPressed(x, y);
      if (touchOverlay.childPressed) {
        return;
      }
    }
    // Tiles are 48 pixels with the same 3-tile margin as the view. A press at x 100, y 200 gives
    // column 100/48+3 = 5 and row 200/48+3 = 7.
    int rowIndex = y / 48;
    MapView map = this.sceneMap;
    byte tileRow = (byte) (rowIndex + 3);
    byte tileCol = (byte) (x / 48 + 3);
    Enumeration blockers = map.connects.elements();
    boolean onObject = false;
    // The tile counts as occupied when its cell has state above 0 and its row and column match an
    // object in the map's connects.
    while (blockers.hasMoreElements()) {
      ShowConnect connect = (ShowConnect) blockers.nextElement();
      if (this.sceneMap.cells[tileRow][tileCol].col == connect.getObjCol() && this.sceneMap.cells[tileRow][tileCol].row == connect.getObjRow() && this.sceneMap.cells[tileRow][tileCol].state > 0) {
        onObject = true;
        break;
      }
    }
    try {
      // Only an existing cell with state above 0 and no object gives the one-tile step. An
      // exception here, such as an index outside cells, is ignored and the press falls through to
      // the touch controller.
      if (this.sceneMap != null && this.sceneMap.cells != null && this.sceneMap.cells[tileRow][tileCol] != null && !onObject && this.sceneMap.cells[tileRow][tileCol].state > 0) {
        int angle = Trig.angleBetween(battle2.BattleScene.gameData.screenX, battle2.BattleScene.gameData.screenY, x, y);
        // The step goes 48 pixels from the hero's screen position by angle: 45 to under 135 adds
        // to y, 225 to under 315 subtracts from y, 135 to under 225 subtracts from x, and anything
        // below 45 or from 315 adds to x. For example, an angle of 90 targets screenY + 48.
        if (angle >= 45 && angle < 135) {
          moveTo(battle2.BattleScene.gameData.screenX, battle2.BattleScene.gameData.screenY + 48);
        } else if (angle >= 225 && angle < 315) {
          moveTo(battle2.BattleScene.gameData.screenX, battle2.BattleScene.gameData.screenY - 48);
        } else if (angle < 315 && angle >= 45) {
          if (angle >= 135 && angle < 225) {
            moveTo(battle2.BattleScene.gameData.screenX - 48, battle2.BattleScene.gameData.screenY);
          }
        } else {
          moveTo(battle2.BattleScene.gameData.screenX + 48, battle2.BattleScene.gameData.screenY);
        }
        return;
      }
    } catch (Exception ignored) {
    }
    resetMoveController();
    if (this.walkTask == null) {
      this.walkTask = new FloatingEffect(this.tasks);
    }
    // The marker is rewound and becomes the selection, so it restarts at the pressed spot.
    FloatingEffect task = this.walkTask;
    task.waveIndex = 0;
    task.frame = 0;
    this.moveController.selected = task;
    TouchState touch = this.moveController;
    MapView view = touch.map;
    int localX = x - view.offsetX;
    int localY = y - view.offsetY;
    touch.updateTileAt(localX, localY);
    touch.sprites.removeAllElements();
    // Objects at the pressed tile are collected only when the hero has a moveTarget; otherwise the
    // list stays empty here.
    if (touch.parent.moveTarget != null) {
      touch.map.collectObjectsAt(touch.sprites, touch.tileFlag, touch.tileKind);
    }
    touch.mode = 0;
    touch.offsetX = 0;
    touch.offsetY = 0;
    PathWalker walker = touch.screen;
    if (walker != null) {
      walker.route = null;
      walker.target = null;
    }
    // When findObjects picked nothing, other roles are hit-tested with a 48x96 box over the drawn
    // body (the avatar's top left, pixelX/pixelY) using raw screen coordinates, not local ones. The
    // hero and type 9 are excluded.
    if (touch.sprites.isEmpty()) {
      Vector picked = touch.sprites;
      Enumeration roles = touch.images.elements();
      while (roles.hasMoreElements()) {
        RoleSprite role = (RoleSprite) roles.nextElement();
        if (role.roleCode != touch.parent.roleCode && (short) role.roleType != 9) {
          int left = role.pixelX;
          int top = role.pixelY;
          if (MathUtil.inRect(x, y, left, top, left + 48, top + 96)) {
            picked.addElement(role);
          }
        }
      }
      RoleSprite self;
      // A tap walks at once if the hero is idle; otherwise it is queued for tick(). A hold on
      // the roles picked acts on them (ClickWalkTask). This only happens when the hero has a
      // pathHelper, so squad followers ignore empty taps.
      if ((self = touch.parent).moveTarget != null) {
        if (!self.isStopped()) {
          touch.offsetX = localX;
          touch.offsetY = localY;
        } else {
          ClickWalkTask walk = new ClickWalkTask(touch.parent, touch.map, touch.tileFlag, touch.tileKind, touch.sprites, touch.world, touch.screen);
          touch.touch = walk;
        }
      } else if (touch.sprites.size() > 0) {
        touch.touch = new ObjectTouch(touch.sprites, touch.screen, touch.tileFlag, touch.tileKind);
        touch.mode = 1;
        touch.selected.visible = false;
      }
    } else {
      PathWalker dragWalker = touch.screen;
      dragWalker.mode = (byte) 2;
      touch.touch = new ObjectTouch(touch.sprites, dragWalker, touch.tileFlag, touch.tileKind);
      touch.mode = 2;
      touch.selected.visible = false;
    }
    // active marks the finger as down until onTouchRelease; pendingMove false marks this as a real
    // press rather than a moveTo.
    touch.active = true;
    this.pendingMove = false;
  }

  /**
   * Throttled to one packet 29 (the name as UTF) per 3000 ms. With lastCrackTime 10000, a call at
   * 12500 sends nothing and leaves the stamp; a call at 13000 sends and moves the stamp to 13000.
   */
  public final void sendMessage(String name) {
    if (System.currentTimeMillis() - this.lastCrackTime >= 3000L) {
      this.lastCrackTime = System.currentTimeMillis();
      try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new PrefixedDataOutput(bytes);
        out.writeUTF(name);
        byte[] data = bytes.toByteArray();
        out.close();
        bytes.close();
        GameMain.engineBridge.sendPacket((byte) 29, data);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Works only when the two share a row or a column; otherwise, or on the same tile, nothing
   * changes. States 5 to 8 are the tick directions 1 to 4 plus 4, so each side is turned toward
   * the other. A role left of the hero gets 7 (col+1) and the hero gets 6 (col−1).
   */
  public void faceEachOther(RoleSprite other) {
    int otherRow = other.row;
    RoleSprite self = this.hero;
    int selfRow = self.row;
    if (otherRow == selfRow) {
      int otherCol = other.col;
      int selfCol = self.col;
      if (otherCol < selfCol) {
        other.setState(7);
        this.hero.setState(6);
      } else if (otherCol > selfCol) {
        other.setState(6);
        this.hero.setState(7);
      }
    } else if (other.col == self.col) {
      if (otherRow > selfRow) {
        other.setState(8);
        this.hero.setState(5);
      } else if (otherRow < selfRow) {
        other.setState(5);
        this.hero.setState(8);
      }
    }
  }

  /**
   * A programmatic walk to a screen point, used by the one-tile step in onTouchPress. It is
   * refused while canAct is false, while busy, while the mount is locked, or when stateA is not 0,
   * 3 or 4 and more than 2 steps are already queued.
   */
  public void moveTo(int x, int y) {
    if (!canAct()) return;
    if (isBusy()) return;
    if (MountState.locked) return;
    BattleScene self = this.hero;
    byte moveMode = self.stateA;
    if (moveMode != 0 && moveMode != 3 && moveMode != 4 && self.moveQueue.size() > 2) {
      return;
    }
    // The point must lie strictly inside the screen, so 0 and the screen width or height are
    // rejected.
    if (x > 0 && x < GameCanvas.screenWidth && y > 0 && y < GameCanvas.screenHeight) {
      this.walkTask = null;
      resetMoveController();
      TouchState touch = this.moveController;
      MapView map = touch.map;
      int localX = x - map.offsetX;
      int localY = y - map.offsetY;
      touch.updateTileAt(localX, localY);
      touch.sprites.removeAllElements();
      touch.mode = 0;
      touch.offsetX = 0;
      touch.offsetY = 0;
      // A moving hero only stores the point, which tick turns into a walk once the hero stops; a
      // stopped hero gets the ClickWalkTask at once. touch.active is not set here, so a deferred
      // walk runs once and is dropped.
      if (!touch.parent.isStopped()) {
        touch.offsetX = localX;
        touch.offsetY = localY;
      } else {
        ClickWalkTask walk = new ClickWalkTask(touch.parent, touch.map, touch.tileFlag, touch.tileKind, touch.sprites, touch.world, touch.screen);
        touch.touch = walk;
      }
      this.pendingMove = true;
      this.moveController.setSelected(null);
    }
  }

  /**
   * Unlike press and moveTo, a drag does not check canAct. Only mode 0 (a walk) follows the
   * finger, and the same queue limit as moveTo applies.
   */
  public void onTouchDrag(int x, int y, byte mark) {
    if (isBusy()) return;
    if (MountState.locked) return;
    BattleScene self = this.hero;
    byte moveMode = self.stateA;
    if (moveMode != 0 && moveMode != 3 && moveMode != 4 && self.moveQueue.size() > 2) {
      return;
    }
    if (x > 0 && x < GameCanvas.screenWidth && y > 0 && y < GameCanvas.screenHeight) {
      TouchState touch = this.moveController;
      if (touch != null) {
        MapView map = touch.map;
        int localX = x - map.offsetX;
        int localY = y - map.offsetY;
        if (touch.mode == 0) {
          TouchBase current = touch.touch;
          if (current != null) {
            // In mode 0 the task is always the ClickWalkTask made by onTouchPress, moveTo or this
            // method, since object touches use modes 1 and 2.
            ClickWalkTask walk = (ClickWalkTask) current;
            walk.pointerDragged(localX, localY);
            if (walk.player.isStopped()) {
              // targetX is compared with the row and targetY with the column. A stopped walker is
              // re-pathed and run at once only when the dragged target differs from its current
              // tile.
              short targetRow = (short) walk.targetX;
              RoleSprite walking = walk.player;
              if (targetRow != walking.row || walk.targetY != walking.col) {
                walk.walker.setTarget(walk.targetX, walk.targetY);
                walk.walker.startPath();
                walk.walker.run();
              }
            }
            touch.touch.setmark(mark);
          } else if (touch.parent.isStopped() && touch.touch == null) {
            touch.updateTileAt(localX, localY);
            ClickWalkTask walk = new ClickWalkTask(touch.parent, touch.map, touch.tileFlag, touch.tileKind, touch.sprites, touch.world, touch.screen);
            touch.touch = walk;
          }
        }
        this.moveController.setSelected(null);
      }
    }
  }

  /**
   * The key must be String.valueOf(roleCode); an unknown key returns null.
   */
  public RoleSprite getPlayer(String key) {
    return (RoleSprite)SceneController.playersById.get(key);
  }

  /**
   * Starts a talk with a known role only while no other talk is selected, and only if its tagNo is
   * at least 20000 or it has an effectPlayer. Input stops and both sides face each other. The role
   * is flagged busy and hidden until NpcDialogReply, and tick sends the request on the next frame.
   * Returns true when a talk was started.
   */
  public boolean tryInteract(String key) {
    if (playersById.containsKey(key) && this.selectedTargets.isEmpty()) {
      RoleSprite npc = (RoleSprite) playersById.get(key);
      if (npc.tagNo >= 20000 || npc.effectPlayer != null) {
        RockerPad pad = this.fightPanel;
        if (pad != null && pad.active) {
          stopTouch();
          clearDialogState();
          if (npc.effectPlayer != null) {
            this.fightPanel.reset();
            RockerPad panel = this.fightPanel;
            panel.pointerReleased(panel.getMiddleX(), this.fightPanel.getMiddleY());
          } else {
            this.fightPanel.startHold(1000);
          }
        } else {
          stopTouch();
          clearDialogState();
        }
        this.selectedTargets.addElement(npc);
        faceEachOther(npc);
        if (this.talkRequest == null) {
          this.talkRequest = new TalkRequest(this.hero, npc);
        }
        npc.busy = true;
        npc.hidden = true;
        return true;
      }
    }
    return false;
  }

  public void markDig() {
    if (this.pendingConnects.size() > 0) {
      BaseSprite cell = (BaseSprite) this.pendingConnects.elementAt(0);
      if (cell.getType() == 7) {
        SmokeEffect smoke = new SmokeEffect(cell.sprite.getDrawX(), cell.sprite.getDrawY());
        NpcSprite npc = (NpcSprite) cell;
        npc.smoke = smoke;
        npc.pending = true;
      }
    }
  }

  /**
   * One move record: int id, unsigned byte column, unsigned byte row (0 to 255), then a direction
   * byte, 7 bytes in all. Records about the local role are ignored.
   */
  public static void applyPlayerMove(SceneController scene, PrefixedDataInput in) {
    try {
      int id = in.readInt();
      int col = in.readByte() & 0xff;
      int row = in.readByte() & 0xff;
      byte direction = in.readByte();
      if (battle2.BattleScene.gameData.roleCode != id) {
        String key = String.valueOf(id);
        // An unknown role is created only inside the hero's window of flagF rows and flagE
        // columns, ends included; with hero row 50 and flagF 8, rows 42..58 qualify.
        if (!playersById.containsKey(key)) {
          if (row >= scene.hero.row - scene.hero.flagF && row <= scene.hero.row + scene.hero.flagF && col >= scene.hero.col - scene.hero.flagE
              && col <= scene.hero.col + scene.hero.flagE) {
            playersById.put(key, new RoleSprite(id, row, col, direction));
            scene.getPlayer(key).auraImage = scene.shadowImage;
          }
        } else {
          // A known role gets the step queued with moveTo, and tick plays it when the role is
          // free.
          int[] step = {row, col, direction};
          scene.getPlayer(key).moveTo(step);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * An object of type 5 on the tile takes priority: its key goes to tryInteract and the result is
   * always false. Otherwise the first role on the tile decides, and only one role is examined.
   */
  public boolean tryAttackAt(int row, int col, boolean waitIfBusy) {
    Enumeration connects = this.sceneMap.connects.elements();
    String gateKey = null;
    while (connects.hasMoreElements()) {
      ShowConnect connect = (ShowConnect) connects.nextElement();
      if (connect.getType() == 5 && connect.getObjRow() == row && connect.getObjCol() == col) {
        gateKey = connect.getKey();
        break;
      }
    }
    if (gateKey == null) {
      Enumeration roles = playersById.elements();
      while (roles.hasMoreElements()) {
        RoleSprite role = (RoleSprite) roles.nextElement();
        byte type = role.roleType;
        if ((short) type != 9 && (short) type != 0) {
          // A role hidden by an earlier talk becomes visible again once the hero is farther than 1
          // from it, so it can be picked again.
          if (role.hidden) {
            int distance = Math.abs(role.row - this.hero.row);
            if (TextUtil.distanceOffset(role.col, this.hero.col, distance) > 1) {
              role.hidden = false;
            }
          }
          if (role.npcDialog == null && !role.hidden && (short) role.roleType >= 1 && role.row == row && role.col == col) {
            short tag = role.tagNo;
            // A role counts as an obstacle, not a talk target, when its tag is under 20000 and
            // outside 608..619 and it has no effectPlayer or one at level 4. For example, tag 500
            // with no effectPlayer is an obstacle, while tag 612 starts a talk.
            if (tag < 20000 && (tag < 608 || tag > 619)) {
              UnitSlot battle = role.effectPlayer;
              if (battle == null || battle.sprite.level == 4) {
                // With waitIfBusy, input pauses for 160 ms (a rocker hold, or a walker delay) and
                // true is returned; without it, false.
                if (waitIfBusy) {
                  RockerPad pad = this.fightPanel;
                  if (pad != null && pad.active) {
                    stopTouch();
                    clearDialogState();
                    this.fightPanel.startHold(160);
                  } else {
                    PathWalker walker = this.autoMove;
                    if (walker != null) {
                      walker.lastTime = System.currentTimeMillis();
                      walker.delayMs = 160;
                    }
                  }
                  return true;
                }
                return false;
              }
            }
            // Same talk start as tryInteract, refused (false) while another talk is selected.
            if (this.selectedTargets.isEmpty()) {
              RockerPad pad = this.fightPanel;
              if (pad != null && pad.active) {
                stopTouch();
                clearDialogState();
                if (role.effectPlayer != null) {
                  this.fightPanel.reset();
                  RockerPad panel = this.fightPanel;
                  panel.pointerReleased(panel.getMiddleX(), this.fightPanel.getMiddleY());
                } else {
                  this.fightPanel.startHold(1000);
                }
              } else {
                stopTouch();
                clearDialogState();
              }
              this.selectedTargets.addElement(role);
              faceEachOther(role);
              if (this.talkRequest == null) {
                this.talkRequest = new TalkRequest(this.hero, role);
              }
              role.busy = true;
              role.hidden = true;
              return true;
            }
            return false;
          }
        }
      }
      return false;
    }
    tryInteract(gateKey);
    return false;
  }

  /**
   * Matches on tagNo, not roleCode. The first match in table order is returned, or null when none
   * matches.
   */
  public RoleSprite getPlayerById(int tag) {
    Enumeration players = SceneController.playersById.elements();

    while (players.hasMoreElements()) {
      RoleSprite role = (RoleSprite)players.nextElement();
      if (role.tagNo == tag) {
        return role;
      }
    }

    return null;
  }

  /**
   * Ends a gather attempt: the hero loses its flying item and effect, which ends isBusy, and
   * holder is cleared. Callers in this class pass a null npc, so the smoke step does not run from
   * there.
   */
  public static void showFailure(SceneController scene, String message, NpcSprite npc, int unusedA, int unusedB, boolean markGathered)
  {
    scene.hero.setFlyingItem((Animator) null);
    scene.hero.addEffect(null);
    if (npc != null) {
      npc.smoke = null;
    }
    scene.holder = null;
    // Type 4 or 7 NPCs are flagged triggered and get the message as dialog text. With
    // markGathered, the "caijin" gate is marked ready only if its cellLevel equals the NPC key as
    // an int.
    if (scene.pendingConnects.size() > 0 && (((ShowConnect) scene.pendingConnects.elementAt(0)).getType() == 4
        || ((ShowConnect) scene.pendingConnects.elementAt(0)).getType() == 7)) {
      ((NpcSprite) scene.pendingConnects.elementAt(0)).setTriggered(true);
      ((NpcSprite) scene.pendingConnects.elementAt(0)).dialogText = message;
      if (markGathered && scene.sceneMap.connects.containsKey("caijin")
          && Integer.parseInt(((NpcSprite) scene.pendingConnects.elementAt(0)).key) == ((GateObject) scene.sceneMap.connects.get("caijin")).cellLevel) {
        ((GateObject) scene.sceneMap.connects.get("caijin")).ready = true;
      }
    } else if (scene.pendingConnects.size() > 0 && (((ShowConnect) scene.pendingConnects.elementAt(0)).getType() == 10
        || ((ShowConnect) scene.pendingConnects.elementAt(0)).getType() == 13
        || ((ShowConnect) scene.pendingConnects.elementAt(0)).getType() == 15)) {
      GateObject gate = ((CollectCell) scene.pendingConnects.elementAt(0)).gate;
      if (gate != null) {
        gate.triggered = true;
      }
    } else {
      // When nothing pending matches, the message becomes a plain tip.
      TipManager.getInstance().showTip(null, message);
    }
  }

  /**
   * The dig counterpart of startGathering. It acts only on a type 7 NPC, uses its cld position,
   * stores the gate under its own key and puts the NPC in mode 1.
   */
  public void startDig() {
    if (this.pendingConnects.isEmpty()) return;

    ShowConnect connect = (ShowConnect)this.pendingConnects.firstElement();
    if (connect.getType() != 7) return;

    NpcSprite npc = (NpcSprite)connect;
    GateObject gate = new GateObject(npc.cldRow, npc.cldCol, npc.sprite.getDrawY(), Integer.parseInt(npc.key), this.sceneMap.connects);

    this.sceneMap.connects.put("caijinchan", gate);
    gate.stage = (byte) npc.kind;
    npc.gate = gate;
    npc.mode = (byte) 1;

    if (this.pathHelper != null) battle2.BattleScene.gameData.dirty = true;

    battle2.BattleScene.gameData.setFlyingItem(new Animator(ObjectFactory.create(7)));

    RoleSprite player = battle2.BattleScene.gameData;
    player.flyingItem.sprite.looping = true;
    player.statusEffect = new EatHolder(0);
  }

  /**
   * Reads a role record from a batch chunk; PlayerUpdateReply repeats the same steps. An unknown
   * id closes the input and skips the rest. Each batch chunk has its own stream, so skipping does
   * not misalign the next record.
   */
  public static void applyPlayerUpdate(SceneController scene, PrefixedDataInput in) {
    try {
      int id = in.readInt();
      if (!playersById.containsKey(String.valueOf(id))) {
        in.close();
      } else {
        scene.getPlayer(String.valueOf(id)).readState(in);
        scene.getPlayer(String.valueOf(id)).auraImage = scene.shadowImage;
        scene.getPlayer(String.valueOf(id)).refreshRedName();
        // kind 1 lists the squad, leader first; kind 2 adds one extra role; other values add
        // nothing.
        byte kind = in.readByte();
        if (kind == 1) {
          byte count = in.readByte();
          String[] keys = new String[count];
          for (byte index = 0; index < count; index++) {
            int memberId = in.readInt();
            keys[index] = String.valueOf(memberId);
            int col = in.readByte() & 0xff;
            int row = in.readByte() & 0xff;
            byte direction = in.readByte();
            // The first key's role owns the roster, created on first use. Each listed member is
            // created or moved, added by key, and (except the leader) made to share the leader's
            // roster.
            if (scene.getPlayer(keys[0]).squad == null) {
              scene.getPlayer(keys[0]).squad = new PartyRoster();
            }
            if (!playersById.containsKey(keys[index])) {
              playersById.put(keys[index], new RoleSprite(memberId, row, col, direction));
              scene.getPlayer(keys[index]).auraImage = scene.shadowImage;
            } else {
              scene.getPlayer(keys[index]).beginMove(row, col, direction, direction);
            }
            scene.getPlayer(keys[0]).squad.addMemberKey(keys[index], playersById);
            if (index != 0) {
              scene.getPlayer(keys[index]).squad = scene.getPlayer(keys[0]).squad;
            }
          }
          scene.getPlayer(keys[0]).setChatBubble(new SelectArrow());
        } else if (kind == 2) {
          int petId = in.readInt();
          int col = in.readByte() & 0xff;
          int row = in.readByte() & 0xff;
          byte direction = in.readByte();
          String key = String.valueOf(petId);
          if (!playersById.containsKey(key)) {
            RoleSprite pet = new RoleSprite(petId, row, col, direction);
            playersById.put(key, pet);
            scene.getPlayer(key).auraImage = scene.shadowImage;
            scene.getPlayer(key).setChatBubble(new SelectArrow());
          }
        }
        // Lets relations complete any pairing that PairRequestReply left pending for this id.
        if (scene.relations != null) {
          scene.relations.activatePending(id, scene.sceneMap, scene);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Key "190": a batch of role data. Kind 1 holds count length-prefixed chunks, each a full
   * update. Kind 2 holds count move records read back to back from the same stream, so each record
   * must be exactly 7 bytes; 3 records take 21 bytes. Other kinds are ignored.
   */
  public class PlayerBatchReply implements NetReply {
    public PlayerBatchReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(190);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      PrefixedDataInput input = new PrefixedDataInput(in);
      try {
        byte kind = input.readByte();
        if (kind != 1) {
          if (kind == 2) {
            int count = input.readInt();
            for (int index = 0; index < count; index++) {
              applyPlayerMove(SceneController.this, input);
            }
          }
        } else {
          int count = input.readInt();
          for (int index = 0; index < count; index++) {
            ByteArrayInputStream chunk = new ByteArrayInputStream(input.readBytes16());
            PrefixedDataInput chunkInput = new PrefixedDataInput(chunk);
            applyPlayerUpdate(SceneController.this, chunkInput);
            chunkInput.close();
            chunk.close();
          }
          // After a kind 1 batch, the new-hand trigger task starts only when new-hand mode is
          // active, step 0 is blocked and TaskFlow is at step 6.
          if (NewHandState.isActive() && NewHandState.isBlocked((byte) 0) && TaskFlow.step == 6) {
            TaskFlow.start(new TriggerTask(SceneController.this));
          }
        }
        input.close();
        in.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "182". Only a leading 0 byte is processed; a second byte 0 carries a role id, and codes 1
   * to 8 show fixed tips. For the local role, success clears its status effect and shows a tip.
   * Another known role gets a one-loop EatHolder effect.
   */
  public class GuildBaseReply implements NetReply {
    public GuildBaseReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(182);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        if (input.readByte() == 0) {
          switch (input.readByte()) {
            case 0:
              {
                int id = input.readInt();
                if (battle2.BattleScene.gameData.roleCode == id) {
                  battle2.BattleScene.gameData.setStatusEffect(null);
                  TipManager.getInstance().showTip(null, "\u516c\u4f1a\u57fa\u5730\u521b\u5efa\u6210\u529f\uff01");
                  break;
                }
                if (playersById.containsKey(String.valueOf(id))) {
                  EatHolder effect = new EatHolder(0);
                  effect.setLoops(1);
                  getPlayer(String.valueOf(id)).statusEffect = effect;
                }
                break;
              }
            case 1:
              TipManager.getInstance().showTip(null, "\u6ca1\u6709\u65f6\u7a7a\u88c2\u7f1d\uff01");
              break;
            case 2:
              TipManager.getInstance().showTip(null,
                  "\u65f6\u7a7a\u88c2\u7f1d\u8ddd\u79bb\u592a\u8fdc\uff0c\u4e0d\u5728\u9644\u8fd1\uff01");
              break;
            case 3:
              TipManager.getInstance().showTip(null, "\u4f60\u7684\u9762\u524d\u4e0d\u662f\u65f6\u7a7a\u88c2\u7f1d\uff01");
              break;
            case 4:
              TipManager.getInstance().showTip(null, "\u6ca1\u6709\u76df\u7ea6\u77f3\uff01");
              break;
            case 5:
              TipManager.getInstance().showTip(null, "\u5df2\u7ecf\u521b\u5efa\u516c\u4f1a\u57fa\u5730\u4e86\uff01");
              break;
            case 6:
              TipManager.getInstance().showTip(null, "\u60a8\u8fd8\u6ca1\u6709\u516c\u4f1a");
              break;
            case 7:
              TipManager.getInstance().showTip(null, "\u8be5\u7269\u54c1\u5df2\u4f7f\u7528\u8fc7");
              break;
            case 8:
              TipManager.getInstance().showTip(null, "\u5f53\u524d\u516c\u4f1a\u9a7b\u5730\u5df2\u8fbe\u4e0a\u9650");
              break;
            default:
              break;
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "18": pairs a follower with a leader (two ints and a mode int). When the hero leads, input
   * and the rocker are stopped first.
   */
  public class PairRequestReply implements NetReply {
    public PairRequestReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(18);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      SceneController scene = SceneController.this;
      if (scene.relations == null) {
        scene.relations = new PathCacheRegistry();
      }
      DataInputStream input = new PrefixedDataInput(in);
      try {
        int leaderId = input.readInt();
        int followerId = input.readInt();
        int mode = input.readInt();
        // Both lookups happen before any placeholder is created, so a follower made below gets no
        // path now. Its pending entry, recorded once per follower, is completed later by
        // activatePending when the follower's data arrives.
        RoleSprite leader = scene.getPlayer(String.valueOf(leaderId));
        RoleSprite follower = scene.getPlayer(String.valueOf(followerId));
        boolean isSelf;
        if (leaderId == scene.hero.roleCode) {
          scene.stopTouch();
          scene.clearDialogState();
          if (scene.fightPanel != null) {
            scene.fightPanel.reset();
          }
          if (follower == null) {
            playersById.put(String.valueOf(followerId), new RoleSprite(followerId, scene.hero.row, scene.hero.col, (byte) 1));
            PathCacheRegistry registry = scene.relations;
            if (!registry.pending.containsKey(String.valueOf(followerId))) {
              registry.pending.put(String.valueOf(followerId), registry.new PendingEntry(followerId, leaderId, mode, true));
            }
          }
          isSelf = true;
        } else {
          isSelf = false;
        }
        // A path is added only when both roles were already known; isSelf tells addPath the hero
        // leads.
        if (leader != null && follower != null) {
          scene.relations.addPath(scene.sceneMap, follower, leader, scene, isSelf, mode);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "175": the result of a field action on the first pending object. Action 0 works on a type
   * 6 HarvestSprite and ends with markHarvest. Action 1 works on a type 7 NpcSprite and ends with
   * markDig. Other actions are ignored.
   */
  public class FarmActionReply implements NetReply {
    public FarmActionReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(175);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        byte action = input.readByte();
        if (action != 0) {
          if (action == 1) {
            byte result = input.readByte();
            // Any non-zero result ends the hero's busy state and flags the pending object. Codes 1
            // to 4 then get a tip, and other non-zero codes show none.
            if (result != 0) {
              battle2.BattleScene.gameData.setStatusEffect(null);
              if (pendingConnects.size() > 0 && ((ShowConnect) pendingConnects.elementAt(0)).getType() == 7) {
                ((NpcSprite) pendingConnects.elementAt(0)).setTriggered(true);
              }
              battle2.BattleScene.gameData.setFlyingItem((Animator) null);
            }
            if (result != 0) {
              if (result == 1) {
                TipManager.getInstance().showTip(null, "\u60a8\u6ca1\u6709\u94f2\u5b50\uff01");
              } else if (result == 2) {
                TipManager.getInstance().showTip(null,
                    "\u8fd9\u5757\u5730\u597d\u786c\uff0c\u94f2\u9664\u4e0d\u4e86\uff01");
              } else if (result == 3) {
                TipManager.getInstance().showTip(null,
                    "\u8fd9\u4e2a\u597d\u50cf\u4e0d\u662f\u519c\u4f5c\u7269\uff01");
              } else if (result == 4) {
                TipManager.getInstance().showTip(null, "\u518d\u9760\u8fd1\u70b9\u94f2\u9664\u5427\uff01");
              }
            } else {
              // On success an id follows. The local role is cleared and marked; another known role
              // plays the type-7 animation 3 times with a one-loop EatHolder.
              int id = input.readInt();
              if (battle2.BattleScene.gameData.roleCode == id) {
                battle2.BattleScene.gameData.setStatusEffect(null);
                battle2.BattleScene.gameData.setFlyingItem((Animator) null);
                markDig();
                TipManager.getInstance().showTip(null, "\u94f2\u9664\u6210\u529f\uff01");
              } else if (playersById.containsKey(String.valueOf(id))) {
                getPlayer(String.valueOf(id)).setFlyingItem(new Animator(ObjectFactory.create(7)));
                getPlayer(String.valueOf(id)).flyingItem.sprite.repeatsLeft = (byte) 3;
                EatHolder effect = new EatHolder(0);
                effect.setLoops(1);
                getPlayer(String.valueOf(id)).statusEffect = effect;
              }
            }
          }
        } else {
          // Same shape as action 1, but on a HarvestSprite's gate, with tips for codes 1 to 4 and
          // 6.
          byte result = input.readByte();
          if (result != 0) {
            battle2.BattleScene.gameData.setStatusEffect(null);
            if (pendingConnects.size() > 0 && ((ShowConnect) pendingConnects.elementAt(0)).getType() == 6) {
              GateObject gate = ((HarvestSprite) pendingConnects.elementAt(0)).gate;
              if (gate != null) {
                gate.triggered = true;
              }
            }
            battle2.BattleScene.gameData.setFlyingItem((Animator) null);
          }
          if (result != 0) {
            if (result == 1) {
              TipManager.getInstance().showTip(null, "\u6ca1\u6709\u6ce5\u571f\uff01");
            } else if (result == 2) {
              TipManager.getInstance().showTip(null, "\u6ce5\u571f\u8ddd\u79bb\u592a\u8fdc\uff01");
            } else if (result == 3) {
              TipManager.getInstance().showTip(null, "\u5730\u4e0a\u5bf9\u8c61\u4e0d\u662f\u6ce5\u571f\uff01");
            } else if (result == 4) {
              TipManager.getInstance().showTip(null, "\u6ca1\u6709\u79cd\u5b50\uff01");
            } else if (result == 6) {
              TipManager.getInstance().showTip(null, "\u6b64\u5904\u5df2\u7ecf\u79cd\u690d\uff01");
            }
          } else {
            int id = input.readInt();
            if (battle2.BattleScene.gameData.roleCode == id) {
              battle2.BattleScene.gameData.setStatusEffect(null);
              battle2.BattleScene.gameData.setFlyingItem((Animator) null);
              markHarvest();
              TipManager.getInstance().showTip(null, "\u79cd\u690d\u6210\u529f\uff01");
            } else if (playersById.containsKey(String.valueOf(id))) {
              getPlayer(String.valueOf(id)).setFlyingItem(new Animator(ObjectFactory.create(7)));
              getPlayer(String.valueOf(id)).flyingItem.sprite.repeatsLeft = (byte) 3;
              EatHolder effect = new EatHolder(0);
              effect.setLoops(1);
              getPlayer(String.valueOf(id)).statusEffect = effect;
            }
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "209": replaces the item table. Each record is int amount, int item id, byte kind and int
   * entry id, 13 bytes, stored by entry id, so a repeated id keeps the last record. The count is a
   * signed byte, so a count byte above 127 reads as negative and no records are read.
   */
  public class ItemListReply implements NetReply {
    public ItemListReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(209);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        itemTable.entries.clear();
        byte count = input.readByte();
        for (int index = 0; index < count; index++) {
          int amount = input.readInt();
          int itemId = input.readInt();
          byte kind = input.readByte();
          int entryId = input.readInt();
          itemTable.entries.put(String.valueOf(entryId), new Bounds(entryId, itemId, amount, kind));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "217": a 0 result shows a dialog; any other value or a read error does nothing.
   */
  public class ActivationCodeReply implements NetReply {
    public ActivationCodeReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(217);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      try {
        if (new PrefixedDataInput(in).readByte() == 0) {
          GameReset.showDialog("\u590d\u6d3b\u70b9\u5df2\u7ecf\u7ed1\u5b9a\uff01", 0);
        }
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Key "110": the server starts a battle, or hands the record of the one watched (116); its record
   * replaces the world scene with the battle, which answers 110 (a spectator: 117) once its handlers
   * are in place.
   */
  public class BattleRecordReply implements NetReply {
    @Override
    public String getKey() {
      return String.valueOf(110);
    }

    @Override
    public void readData(ByteArrayInputStream in) {
      game.battle.data.BattleRecord record = new game.battle.data.BattleRecord(new PrefixedDataInput(in));
      // a battle without the own role is one watched (116): the scene opens as a spectator
      ScreenManager.setRoot(new app.battle.BattleScene(record, record.mainUnit == null, false));
    }
  }

  /**
   * Key "213": a result byte, a role id and the new flag. A failure shows a tip only when it
   * concerns the local role.
   */
  public class BattleModeReply implements NetReply {
    public BattleModeReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(213);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      try {
        DataInputStream input = new PrefixedDataInput(in);
        byte result = input.readByte();
        int id = input.readInt();
        boolean enabled = input.readBoolean();
        if (result != 0) {
          if (id == battle2.BattleScene.gameData.roleCode) {
            TipManager.getInstance()
                .showTip(null,
                "\u7537\u7235\u4ee5\u4e0b\u7235\u4f4d\u65e0\u6cd5\u5f00\u542f\u5bf9\u6218\u6a21\u5f0f");
          }
        } else {
          // The popup text is chosen from battle2.BattleScene.gameData.robbed before setRobbed(enabled) runs
          // below, so it reflects the state before this change. Keep this order.
          if (id == battle2.BattleScene.gameData.roleCode) {
            if (battle2.BattleScene.gameData.robbed) {
              TipManager.getInstance().showTip(null, "\u00a4ffffff\u5173\u95ed\u5bf9\u6218\u6a21\u5f0f");
            } else {
              TipManager.getInstance().showTip(null, "\u00a4ff0000\u5f00\u542f\u5bf9\u6218\u6a21\u5f0f");
            }
          }
          // The flag is applied only to a role present in the table.
          if (playersById.containsKey(String.valueOf(id))) {
            getPlayer(String.valueOf(id)).setRobbed(enabled);
          }
        }
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Key "163": shows the hero's name, a fixed text and the job string read from the packet.
   */
  public class JobChangeReply implements NetReply {
    public JobChangeReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(163);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      GameMain.log("\u63a5\u6536\u5230\u8f6c\u804c");
      DataInputStream input = new PrefixedDataInput(in);
      try {
        String job = input.readUTF();
        GameReset.showDialog(hero.name + "\u8f6c\u804c" + job, 0);
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Key "20": turns a known role other than the hero to facing + 4, the same 5 to 8 states that
   * faceEachOther uses. Unknown roles and facings outside 1 to 4 change nothing.
   */
  public class StateChangeReply implements NetReply {
    public StateChangeReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(20);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        int id = input.readInt();
        byte facing = input.readByte();
        if (getPlayer(String.valueOf(id)) == null) {
          input.close();
          return;
        }
        if (facing == 1) {
          if (hero.roleCode != id) {
            getPlayer(String.valueOf(id)).setState(5);
          }
        } else if (facing == 2) {
          if (hero.roleCode != id) {
            getPlayer(String.valueOf(id)).setState(6);
          }
        } else if (facing == 3) {
          if (hero.roleCode != id) {
            getPlayer(String.valueOf(id)).setState(7);
          }
        } else if (facing == 4 && hero.roleCode != id) {
          getPlayer(String.valueOf(id)).setState(8);
        }
        input.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Key "131": re-enables the role that tick disables when it sends a talk request, then shows a
   * dialog for codes 1 to 5. The code is one raw byte, and in.read() yields -1 on an empty stream,
   * which matches no case.
   */
  public class PkChallengeReply implements NetReply {
    public PkChallengeReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(131);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      battle2.BattleScene.gameData.enabled = true;
      GameMain.log(in.available() + "\u6218\u6597PK");
      int result = in.read();
      if (result == 1) {
        GameReset.showDialog("\u5bf9\u8c61\u4e0d\u5b58\u5728", 0);
      } else if (result == 2) {
        GameReset.showDialog("\u5bf9\u8c61\u529f\u80fd\u6ca1\u5f00\u542f", 0);
      } else if (result == 3) {
        GameReset.showDialog("\u5bf9\u8c61\u4e0d\u5728\u8eab\u8fb9", 0);
      } else if (result == 4) {
        GameReset.showDialog("\u5bf9\u8c61\u4e0d\u5728\u7a7a\u95f2", 0);
      } else if (result == 5) {
        GameReset.showDialog("\u4e0d\u662f\u961f\u957f,\u4e0d\u80fd\u6311\u6218\uff01", 0);
      }
    }
  }

  /**
   * Type of holder, which showFailure clears.
   */
  public class Placeholder
  {
  }

  /**
   * Key "93": the result of a gather. The first raw byte selects the case. 0 carries the item; 1
   * to 10 except 3 go through showFailure. Other codes do nothing.
   */
  public class GatherReply implements NetReply {
    public GatherReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(93);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      int result = in.read();
      Log.i("moveber", "value:" + result);
      switch (result) {
        case 0:
          {
            // On success: item name as UTF, count as an unsigned byte (0 to 255), icon id,
            // experience and a quality byte.
            DataInputStream input = new PrefixedDataInput(in);
            try {
              String itemName = input.readUTF();
              int count = input.readByte() & 0xff;
              int iconId = input.readInt();
              int exp = input.readInt();
              byte quality = input.readByte();
              // Types 4 and 7 are NpcSprites and types 10, 13 and 15 are ChestCells. Both get a
              // smoke effect and a ShowItem at the front of the effect layer. Experience is added
              // only when it is positive.
              if (pendingConnects.size() > 0) {
                BaseSprite cell = (BaseSprite) pendingConnects.elementAt(0);
                if (cell.getType() == 4 || cell.getType() == 7) {
                  SmokeEffect smoke = new SmokeEffect(cell.sprite.getDrawX(), cell.sprite.getDrawY());
                  ((NpcSprite) cell).smoke = smoke;
                  // The label joins the colour for the quality, the item name and the count. The
                  // show floats 75 pixels above the cell, goes to the front of the effect layer
                  // and is named after the icon file, for example icon 271 gives "271.png".
                  ShowItem show = new ShowItem(iconId,
                      "\u00a4" + ResourceHelper.getColorHexByQuality(0, quality) + itemName + "\u00a4ffffff\u00d7" + count,
                      cell.getObjRow(), cell.getObjCol(), cell.sprite.getDrawY(), smoke);
                  ((NpcSprite) cell).item = show;
                  show.offsetY = (byte) -75;
                  effectLayer.items.insertElementAt(show, 0);
                  show.callback = touchOverlay;
                  show.name = iconId + ".png";
                  show.key = itemName;
                  show.count = 5;
                  show.damage = count;
                  show.grade = quality;
                  if (exp > 0) {
                    TeamHud.sharedBadge.showExperience(exp);
                  }
                }
              }
              if (pendingConnects.size() > 0 && (((ShowConnect) pendingConnects.elementAt(0)).getType() == 10
                  || ((ShowConnect) pendingConnects.elementAt(0)).getType() == 13
                  || ((ShowConnect) pendingConnects.elementAt(0)).getType() == 15)) {
                CollectCell cell = (CollectCell) pendingConnects.elementAt(0);
                SmokeEffect smoke = new SmokeEffect(cell.sprite.getDrawX(), cell.sprite.getDrawY());
                cell.progressBar = smoke;
                ShowItem show = new ShowItem(iconId,
                    "\u00a4" + ResourceHelper.getColorHexByQuality(0, quality) + itemName + "\u00a4ffffff\u00d7" + count,
                    cell.getObjRow(), cell.getObjCol(), cell.sprite.getDrawY(), smoke);
                cell.collectState = show;
                show.offsetY = (byte) -75;
                effectLayer.items.insertElementAt(show, 0);
                show.callback = touchOverlay;
                show.name = iconId + ".png";
                show.key = itemName;
                show.count = 5;
                show.damage = count;
                show.grade = quality;
                if (exp > 0) {
                  TeamHud.sharedBadge.showExperience(exp);
                }
              }
            } catch (IOException e) {
              e.printStackTrace();
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          }
        // Code 1 alone passes markGathered, so only that failure can mark the "caijin" gate ready.
        case 1:
          showFailure(SceneController.this, "\u5df2\u7ecf\u88ab\u91c7\u5149\u4e86\uff01", null, 3, 1, true);
          break;
        case 2:
          showFailure(SceneController.this, "\u8ddd\u79bb\u592a\u8fdc\uff01", null, 3, 1, false);
          break;
        case 4:
          showFailure(SceneController.this, "\u7269\u54c1\u680f\u5df2\u6ee1\uff01", null, 3, 1, false);
          break;
        case 5:
          showFailure(SceneController.this, "\u91c7\u96c6\u7b49\u7ea7\u4e0d\u591f\uff01", null, 3, 3, false);
          break;
        case 6:
          showFailure(SceneController.this, "\u4ec0\u4e48\u4e5f\u6ca1\u91c7\u5230\uff01", null, 3, 3, false);
          break;
        case 7:
          showFailure(SceneController.this, "\u6ca1\u6709\u94a5\u5319\u5f00\u542f\uff01", null, 3, 3, false);
          // Code 7 also puts a key-needed show over the first pending object, but only when the
          // "caijin" gate's stage and that object's type are both among 10, 13 and 15.
          if (sceneMap.connects.containsKey("caijin")) {
            GateObject gate = (GateObject) sceneMap.connects.get("caijin");
            byte kind = gate.stage;
            if (kind != 10 && kind != 13 && kind != 15 || pendingConnects.isEmpty()
                || ((ShowConnect) pendingConnects.firstElement()).getType() != 10
                && ((ShowConnect) pendingConnects.firstElement()).getType() != 13
                && ((ShowConnect) pendingConnects.firstElement()).getType() != 15) {
              break;
            }
            ShowConnect connect = (ShowConnect) pendingConnects.firstElement();
            ShowItem show = new ShowItem("271.png", 2, "\u9700\u8981\u94a5\u5319\u5f00\u542f\uff01",
                connect.getObjRow(), connect.getObjCol(), 0, null, gate);
            show.offsetY = (byte) -75;
            addEffect(show);
          }
          break;
        case 8:
          showFailure(SceneController.this, "\u7cbe\u529b\u4e0d\u8db3\uff01", null, 3, 3, false);
          break;
        case 9:
          try {
            // Code 9 carries its own UTF message after the result byte and uses it for both the
            // failure and the show.
            String message = new PrefixedDataInput(in).readUTF();
            showFailure(SceneController.this, message, null, 3, 3, false);
            if (sceneMap.connects.containsKey("caijin")) {
              GateObject gate = (GateObject) sceneMap.connects.get("caijin");
              if (gate.stage != 10 && gate.stage != 13 && gate.stage != 15 || pendingConnects.isEmpty()
                  || ((ShowConnect) pendingConnects.firstElement()).getType() != 10
                  && ((ShowConnect) pendingConnects.firstElement()).getType() != 13
                  && ((ShowConnect) pendingConnects.firstElement()).getType() != 15) {
                break;
              }
              ShowConnect connect = (ShowConnect) pendingConnects.firstElement();
              ShowItem show = new ShowItem("271.png", 2, message, connect.getObjRow(), connect.getObjCol(), 0, null,
                  gate);
              show.offsetY = (byte) -75;
              addEffect(show);
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
          break;
        case 10:
          showFailure(SceneController.this, "\u8be5\u690d\u7269\u5c1a\u5728\u4fdd\u62a4\u65f6\u95f4\uff01", null, 3, 3, false);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Key "29": sets a role's evoLevel, the state canAct checks, and its status animation. Unknown
   * ids are ignored. Repeating the current state is ignored unless it is 0 or 1, so an animation
   * already playing is not restarted.
   */
  public class PlayerStatusReply implements NetReply {
    public PlayerStatusReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(29);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        int id = input.readInt();
        byte state = input.readByte();
        if (!playersById.containsKey(String.valueOf(id))) {
          return;
        }
        if (state != 0 && state != 1 && getPlayer(String.valueOf(id)).evoLevel == state) {
          return;
        }
        if (getPlayer(String.valueOf(id)) == null) {
          if (hero.squad != null) {
            for (byte index = 0; index < hero.squad.size(); index++) {
              PartyRoster squad = hero.squad;
              String key = String.valueOf(id);
              Vector memberKeys = squad.keys;
              if (memberKeys != null && !memberKeys.isEmpty() && squad.keyAt(index).equals(key)) {
                hero.squad.getMember(index).evoLevel = state;
                if (state != 0 && state != 1) {
                  hero.squad.getMember(index).setFlyingItem(new Animator(ObjectFactory.create(state)));
                  getPlayer(String.valueOf(id)).flyingItem.sprite.looping = true;
                  return;
                }
                hero.squad.getMember(index).setFlyingItem(null);
                return;
              }
            }
          }
          return;
        }
        // States 0 and 1 remove the animation. Leaving state 14 also empties and drops the role's
        // effectsList.
        if (state == 0 || state == 1) {
          getPlayer(String.valueOf(id)).setFlyingItem(null);
          if (getPlayer(String.valueOf(id)).evoLevel == 14) {
            RoleSprite role = getPlayer(String.valueOf(id));
            Vector effects = role.effectsList;
            if (effects != null) {
              effects.removeAllElements();
              role.effectsList = null;
            }
          }
        }
        getPlayer(String.valueOf(id)).evoLevel = state;
        // Every other state gets a looping ObjectFactory.create(state) animation. State 14 also
        // gets a single GlowEffect from image file 22 in a cleared effectsList.
        if (state != 0 && state != 1) {
          if (state != 7) {
            getPlayer(String.valueOf(id)).setFlyingItem(new Animator(ObjectFactory.create(state)));
          }
          if (state == 7) {
            getPlayer(String.valueOf(id)).setFlyingItem(new Animator(ObjectFactory.create(state)));
            getPlayer(String.valueOf(id)).flyingItem.sprite.looping = true;
          } else if (state == 14) {
            RoleSprite role = getPlayer(String.valueOf(id));
            if (role.effectsList == null) {
              role.effectsList = new Vector();
            }
            role.effectsList.removeAllElements();
            RoleSprite target = getPlayer(String.valueOf(id));
            GlowEffect glow = new GlowEffect(ImageCache.getImageFile((byte) 22), target, false);
            target.effectsList.addElement(glow);
            getPlayer(String.valueOf(id)).flyingItem.sprite.looping = true;
          } else {
            getPlayer(String.valueOf(id)).flyingItem.sprite.looping = true;
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "28": the answer to the talk request sent by tick. Any answer clears the request (closing
   * loading if it had timed out) and re-enables the role. An id of 0 ends the handling there.
   */
  public class NpcDialogReply implements NetReply {
    public NpcDialogReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(28);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        int npcId = input.readInt();
        if (talkRequest != null) {
          if (talkRequest.timedOut) {
            UiHelper.closeLoading();
          }
          talkRequest = null;
        }
        battle2.BattleScene.gameData.enabled = true;
        if (npcId == 0) {
          return;
        }
        int result = input.readInt();
        GameActivity.log("value " + result);
        // Result 0 gives the NPC a greeting bubble, ends its previous bubble, puts a type 128 chat
        // line in the HUD, and releases both the NPC and the selected role.
        if (result == 0) {
          if (playersById.containsKey(String.valueOf(npcId))) {
            RoleSprite npc = getPlayer(String.valueOf(npcId));
            npc.hidden = false;
            npc.busy = false;
            npc.refreshSkill();
            DialogBox bubble = new DialogBox("\u4f60\u597d\uff01", npc);
            addDialog(bubble);
            NpcDialogConnect previous = npc.npcDialog;
            if (previous != null) {
              previous.willend();
            }
            npc.npcDialog = bubble;
            ChatMessage message = new ChatMessage(128, npc.name, "\u4f60\u597d\uff01");
            message.addValue(npcId);
            TeamHud.sharedBadge.addChatMessage(message);
          }
          if (!selectedTargets.isEmpty()) {
            ((RoleSprite) selectedTargets.firstElement()).hidden = false;
            ((RoleSprite) selectedTargets.firstElement()).busy = false;
          }
          selectedTargets.removeAllElements();
          return;
        }
        // Another result clears the selection. An NPC without a bubble and not in evoLevel 18
        // opens a DialogTask 20 pixels above its drawn position; an NPC that has a bubble only
        // stops being busy.
        if (!selectedTargets.isEmpty()) {
          selectedTargets.removeAllElements();
        } else {
          pendingConnects.isEmpty();
        }
        if (playersById.containsKey(String.valueOf(npcId))) {
          RoleSprite npc = getPlayer(String.valueOf(npcId));
          if (npc != null) {
            npc.refreshSkill();
            if (npc.npcDialog == null) {
              if (npc.evoLevel != 18) {
                ScreenManager.pushScreen(null);
                ScreenManager.pushScreen(null);
                ScreenManager.pushScreen(null);
                ScreenManager.pushScreen(new DialogTask(SceneController.this, npc, result, npc.screenX, npc.drawY - 20, 33));
              }
            } else if (npc.busy) {
              npc.busy = false;
            }
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "81": removal from a squad. 0 is success with leader id, member id and a flag; 1 and 2
   * show tips.
   */
  public class TeamKickReply implements NetReply {
    public TeamKickReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(81);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        byte result = input.readByte();
        if (result != 0) {
          if (result != 1) {
            if (result == 2) {
              TipManager.getInstance().showTip(null, "\u4e0d\u662f\u961f\u957f\u6ca1\u6709\u8e22\u4eba\u6743\u9650\uff01");
            }
          } else {
            TipManager.getInstance().showTip(null, "\u9000\u51fa\u961f\u4f0d\u5931\u8d25\uff01");
          }
        } else {
          int leaderId = input.readInt();
          int memberId = input.readInt();
          // The removal tip is shown only to the removed member, when the flag is 1 and that
          // member's roster is led by the given leader.
          if (input.readByte() == 1 && battle2.BattleScene.gameData.squad != null && battle2.BattleScene.gameData.squad.firstId() == leaderId
              && battle2.BattleScene.gameData.roleCode == memberId && battle2.BattleScene.gameData.roleCode != leaderId) {
            TipManager.getInstance().showTip(null, "\u4f60\u88ab\u79fb\u51fa\u961f\u4f0d\uff01");
          }
          if (getPlayer(String.valueOf(leaderId)) != null && getPlayer(String.valueOf(leaderId)).squad != null) {
            getPlayer(String.valueOf(leaderId)).squad
                .removeMember(leaderId, memberId, hero, pathHelper, false, hero.uiLayer.teamPanel);
          }
          // Once the hero has no squad, its unit views are refreshed, the team panel is emptied
          // and pending invites are dropped.
          if (hero.squad == null) {
            hero.refreshUnitViews();
            hero.uiLayer.teamPanel.clearMembers();
            if (TeamInvites.pending != null) {
              TeamInvites.pending.removeAllElements();
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "80": a non-zero leader id is a join with a joiner id; 0 is followed by a failure code
   * from 1 to 8. getPlayer returns null for an unknown leader or joiner, so the dereference that
   * follows throws and the catch prints it.
   */
  public class TeamJoinReply implements NetReply {
    public TeamJoinReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(80);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        int leaderId = input.readInt();
        if (leaderId != 0) {
          int joinerId = input.readInt();
          String leaderKey = String.valueOf(leaderId);
          String joinerKey = String.valueOf(joinerId);
          getPlayer(String.valueOf(leaderKey));
          getPlayer(String.valueOf(joinerKey));
          // A leader without a roster gets one with itself as first member, plus a SelectArrow
          // bubble.
          if (getPlayer(String.valueOf(leaderId)).squad == null) {
            PartyRoster squad = new PartyRoster();
            squad.addMember(leaderId, playersById);
            getPlayer(leaderKey).squad = squad;
            getPlayer(leaderKey).setChatBubble(new SelectArrow());
          }
          // The join tip is shown only when the hero is already in that roster and is not the
          // joiner.
          for (int index = 0; index < getPlayer(leaderKey).squad.size(); index++) {
            if (heroKey.equals(getPlayer(leaderKey).squad.keyAt(index))) {
              if (battle2.BattleScene.gameData.roleCode != joinerId) {
                TipManager.getInstance().showTip(null,
                    "\u00a4FFFFFF" + getPlayer(joinerKey).name + " \u00a4FFCC33\u52a0\u5165\u961f\u4f0d\uff01");
              }
              break;
            }
          }
          getPlayer(leaderKey).squad.addMember(joinerId, playersById);
          getPlayer(joinerKey).squad = getPlayer(String.valueOf(leaderId)).squad;
          // The joiner shares the leader's roster and loses its path helper. From then on tick
          // drives it by queued steps, and a joining hero no longer steers by touch.
          ActorPath joinerPath = getPlayer(joinerKey).moveTarget;
          if (joinerPath != null) {
            joinerPath.hero = null;
          }
          getPlayer(joinerKey).moveTarget = null;
          // While the hero is in a squad, its teamList units are removed, and the team panel is
          // rebuilt from every roster member except the hero.
          if (hero.squad != null) {
            BattleScene self = hero;
            if (self.teamList != null) {
              Enumeration units = self.units.elements();
              while (units.hasMoreElements()) {
                self.removeUnit(((RoleSprite) units.nextElement()).roleCode);
              }
              self.teamList = null;
            }
            BattleScene player = hero;
            if (player.squad != null) {
              TeamHud hud = player.uiLayer;
              if (hud != null) {
                TeamPanel panel = hud.teamPanel;
                if (panel != null) {
                  panel.clearMembers();
                }
                for (int index = 0; index < player.squad.size(); index++) {
                  RoleSprite member = player.squad.getMember(index);
                  if (member.roleCode != player.roleCode) {
                    TeamPanel memberPanel = player.uiLayer.teamPanel;
                    if (memberPanel != null) {
                      memberPanel.addMember(member);
                    }
                  }
                }
              }
            }
            if (TeamMenus.teamPage == null) {
              TeamMenus.teamPage = new TeamPage();
            }
          }
          if (GameActivity.flag) {
            GameActivity.flag = false;
          }
          return;
        }
        byte result = input.readByte();
        UiHelper.closeLoading();
        switch (result) {
          case 1:
            TipManager.getInstance().showTip(null, "\u961f\u957f\u4e0d\u5b58\u5728\uff01");
            break;
          case 2:
            TipManager.getInstance().showTip(null, "\u76ee\u6807\u4e0d\u5728\u4f60\u7684\u9762\u524d\uff01");
            break;
          case 3:
            TipManager.getInstance().showTip(null, "\u4f60\u5df2\u7ecf\u662f\u961f\u5458\u4e86\uff01");
            break;
          case 4:
            TipManager.getInstance().showTip(null, "\u961f\u4f0d\u5df2\u6ee1\uff01");
            break;
          case 5:
            TipManager.getInstance().showTip(null, "\u5bf9\u65b9\u5173\u95ed\u7ec4\u961f\uff01");
            break;
          case 6:
            TipManager.getInstance().showTip(null, "\u5f53\u524d\u4e0d\u80fd\u7ec4\u961f\uff01");
            break;
          case 7:
            TipManager.getInstance().showTip(null,
                "\u5bf9\u65b9\u6b63\u5728\u53c2\u52a0\u7ade\u6280\u8d5b\uff0c\u65e0\u6cd5\u52a0\u5165\u961f\u4f0d\uff01");
            break;
          case 8:
            TipManager.getInstance().showTip(null,
                "\u6b63\u5728\u53c2\u52a0\u89d2\u6597\u573a\u6bd4\u8d5b\uff0c\u65e0\u6cd5\u52a0\u5165\u961f\u4f0d\uff01");
            break;
          default:
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "24": a role leaves. Its follow paths go first, even if the role is unknown. It then moves
   * to removedPlayers with a dieEffect, so tick stops running it.
   */
  public class PlayerRemoveReply implements NetReply {
    public PlayerRemoveReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(24);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        int id = input.readInt();
        String key = String.valueOf(id);
        if (relations != null) {
          relations.removeEntries(id);
        }
        if (!playersById.containsKey(key)) {
          return;
        }
        RoleSprite role = getPlayer(key);
        if (hero.lastId == id) {
          ScreenManager.pushScreen(null);
        }
        if (role == null) {
          return;
        }
        role.dieEffect = new LogImageLoader();
        removedPlayers.put(key, role);
        playersById.remove(key);
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Key "23": a role is placed directly on a tile. Column and row are unsigned bytes, followed by
   * direction, layer and an extra byte.
   */
  public class PlayerMoveReply implements NetReply {
    public PlayerMoveReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(23);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        int id = input.readInt();
        int col = input.readByte() & 0xff;
        int row = input.readByte() & 0xff;
        byte direction = input.readByte();
        byte layer = input.readByte();
        byte extra = input.readByte();
        // Extra 1 carries a UTF string, a byte and two longs, which are read only to skip them.
        if (extra != 0 && extra == 1) {
          input.readUTF();
          input.readByte();
          input.readLong();
          input.readLong();
        }
        // Command -69 is sent for the hero whether or not its layer changed.
        if (id == hero.roleCode) {
          if (hero.stateB != layer) {
            hero.stateB = layer;
            GameMain.engineBridge.sendCommand((byte) -69);
          } else {
            GameMain.engineBridge.sendCommand((byte) -69);
          }
        }
        // The hero's own placement rebuilds the scene around it. Pending steps are dropped, and
        // leaving the tile also clears the auto-walk. Pixel position is tile times 48, so column
        // 12 gives 576.
        if (hero.roleCode == id) {
          hero.resetMoves();
          GameMain.engineBridge.sendCommand((byte) -47);
          if (hero.col != col || hero.row != row) {
            clearDialogState();
          }
          hero.col = col;
          hero.row = row;
          hero.setState(direction + 4);
          hero.objX = hero.col * 48;
          hero.objY = hero.row * 48;
          MapView map = sceneMap;
          // Existing cells are cleared and the array dropped, so refreshView builds the map again
          // around the new position.
          Vector loadedTiles = map.dirtyCells;
          if (loadedTiles != null) {
            loadedTiles.removeAllElements();
            MapView.MapCell[][] tiles = map.cells;
            int rows = tiles.length;
            int cols = tiles[0].length;
            for (int tileRow = 0; tileRow < rows; tileRow++) {
              for (int tileCol = 0; tileCol < cols; tileCol++) {
                map.cells[tileRow][tileCol] = null;
              }
            }
            map.cells = null;
          }
          MapView view = sceneMap;
          // The view origin is centred on the view role: column 30 with gridCols 11 gives 30 − 5 =
          // 25. lastRow and lastCol are synced, so the refresh does not treat the jump as a
          // scroll.
          view.setViewOrigin(view.view.getCol() - (view.gridCols >> 1), view.view.getRow() - (view.gridRows >> 1));
          view.lastRow = view.viewStartRow;
          view.lastCol = view.viewStartCol;
          sceneMap.refreshView();
          hero.rebuildAvatar();
          if (!playersById.containsKey(String.valueOf(hero.roleCode))) {
            playersById.put(String.valueOf(hero.roleCode), hero);
          }
          if (hero.squad != null) {
            hero.lastCol = hero.col;
            hero.lastRow = hero.row;
          } else if (hero.units != null && !hero.units.isEmpty()) {
            hero.lastCol = hero.col;
            hero.lastRow = hero.row;
            hero.updateMovement();
          }
          hero.refreshUnitViews();
          // The hero stands on the map: map refreshes (22) are applied from now on, beginning
          // with the answer to the one asked right here.
          hero.clearFlag(0);
          sceneMap.flushDirty();
          // A trailing long of milliseconds becomes the countdown in whole seconds: 90500 gives
          // 90, and -1 stays -1.
          long remaining = input.readLong();
          if (remaining == -1L) {
            Notice.countdown = -1;
          } else {
            Notice.countdown = (int) (remaining / 1000L);
          }
          return;
        }
        // Another unknown role is always created. Inside the hero's flagG by flagH window, ends
        // included, it also gets a LogImageState hit effect. A known role is moved at once, not
        // queued.
        String key = String.valueOf(id);
        if (!playersById.containsKey(key)) {
          if (row >= hero.row - hero.flagG && row <= hero.row + hero.flagG
              && col >= hero.col - hero.flagH && col <= hero.col + hero.flagH) {
            RoleSprite role = new RoleSprite(id, row, col, direction);
            playersById.put(key, role);
            role.auraImage = shadowImage;
            role.hitEffect = new LogImageState();
          } else {
            playersById.put(key, new RoleSprite(id, row, col, direction));
            getPlayer(key).auraImage = shadowImage;
          }
        } else {
          getPlayer(key).col = col;
          getPlayer(key).row = row;
          getPlayer(key).setState(direction + 4);
          getPlayer(key).objX = getPlayer(key).col * 48;
          getPlayer(key).objY = getPlayer(key).row * 48;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "26": a single role update, read the same way as applyPlayerUpdate. An unknown id closes
   * both streams and reads nothing more.
   */
  public class PlayerUpdateReply implements NetReply {
    public PlayerUpdateReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(26);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      PrefixedDataInput input = new PrefixedDataInput(in);
      try {
        int id = input.readInt();
        if (!playersById.containsKey(String.valueOf(id))) {
          input.close();
          in.close();
          return;
        }
        getPlayer(String.valueOf(id)).readState(input);
        getPlayer(String.valueOf(id)).auraImage = shadowImage;
        getPlayer(String.valueOf(id)).refreshRedName();
        byte kind = input.readByte();
        if (kind == 1) {
          byte count = input.readByte();
          String[] keys = new String[count];
          for (byte index = 0; index < count; index++) {
            int memberId = input.readInt();
            keys[index] = String.valueOf(memberId);
            int col = input.readByte() & 0xff;
            int row = input.readByte() & 0xff;
            byte direction = input.readByte();
            if (getPlayer(keys[0]).squad == null) {
              getPlayer(keys[0]).squad = new PartyRoster();
            }
            if (!playersById.containsKey(keys[index])) {
              playersById.put(keys[index], new RoleSprite(memberId, row, col, direction));
              getPlayer(keys[index]).auraImage = shadowImage;
            } else {
              getPlayer(keys[index]).beginMove(row, col, direction, direction);
            }
            getPlayer(keys[0]).squad.addMemberKey(keys[index], playersById);
            if (index != 0) {
              getPlayer(keys[index]).squad = getPlayer(keys[0]).squad;
            }
          }
          getPlayer(keys[0]).setChatBubble(new SelectArrow());
        } else if (kind == 2) {
          int petId = input.readInt();
          int col = input.readByte() & 0xff;
          int row = input.readByte() & 0xff;
          byte direction = input.readByte();
          String key = String.valueOf(petId);
          if (!playersById.containsKey(key)) {
            RoleSprite pet = new RoleSprite(petId, row, col, direction);
            playersById.put(key, pet);
            getPlayer(key).auraImage = shadowImage;
            getPlayer(key).setChatBubble(new SelectArrow());
          }
        }
        if (relations != null) {
          relations.activatePending(id, sceneMap, SceneController.this);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key "25": a role step. Column and row are unsigned bytes, followed by direction, layer and one
   * skipped byte.
   */
  public class PlayerPositionReply implements NetReply {
    public PlayerPositionReply() {
    }

    @Override
    public String getKey() {
      return String.valueOf(25);
    }

    @Override
    public void readData(ByteArrayInputStream in)
    {
      DataInputStream input = new PrefixedDataInput(in);
      try {
        int id = input.readInt();
        int col = input.readByte() & 0xff;
        int row = input.readByte() & 0xff;
        byte direction = input.readByte();
        byte layer = input.readByte();
        input.readByte();
        // The layer tracked is that of the squad's first member when the hero is in a squad,
        // otherwise the hero's own. Command -69 is sent only when that layer changes.
        if (hero.squad != null) {
          if (hero.squad.size() > 0 && hero.squad.getMember(0).roleCode == id && hero.stateB != layer) {
            hero.stateB = layer;
            GameMain.engineBridge.sendCommand((byte) -69);
          }
        } else if (id == hero.roleCode && hero.stateB != layer) {
          hero.stateB = layer;
          GameMain.engineBridge.sendCommand((byte) -69);
        }
        // The local role's mount sprite takes the new tile directly.
        if (id == battle2.BattleScene.gameData.roleCode) {
          MountState mount = battle2.BattleScene.gameData.mount;
          if (mount != null) {
            RoleSprite mountSprite = battle2.BattleScene.gameData.mount.sprite;
            if (mountSprite != null) {
              mountSprite.row = (short) row;
              mountSprite.col = (short) col;
            }
          }
        }
        String key = String.valueOf(id);
        // An unknown role is created only inside the hero's flagF by flagE window. A known role
        // has the step queued for tick, as in applyPlayerMove.
        if (!playersById.containsKey(key)) {
          if (row >= hero.row - hero.flagF && row <= hero.row + hero.flagF
              && col >= hero.col - hero.flagE && col <= hero.col + hero.flagE) {
            playersById.put(key, new RoleSprite(id, row, col, direction));
            getPlayer(key).auraImage = shadowImage;
          }
        } else {
          int[] step = {row, col, direction};
          getPlayer(key).moveTo(step);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
