/*
 * Extends a role sprite with bookkeeping for the units that travel with it: a units list of
 * sprites matched by roleCode, a roster (teamList) that the role heads, and HUD panels that mirror
 * them. New sprites are placed on a free neighbouring map cell found through findFreeDirection.
 * registerUnit or spawnUnit then enters them in the shared SceneController.playersById table and
 * the roster, while refreshUnit and setFlyingItem move them out to the battle's removedPlayers.
 * Most roster work runs only while squad is null, and several paths return early when battle is
 * null. Direction codes 5, 6, 7 and 8 step to row minus one, column plus one, column minus one and
 * row plus one; codes 1 to 4 test the same cells.
 */
package game.battle2;

import HD.battle.connect.RoleConnect;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netPack.NetReply;
import app.loading.GameMain;
import app.asset.LogImageLoader;
import app.asset.LogImageState;
import app.minimap.TeamHud;
import app.net.SocketClient;
import app.sprite2.PlayerStatusHandler;
import app.vip.VipPermission;
import battle2.MapView;
import game.battle2.mount.MountState;
import game.party.MemberRoster;
import app.graphics.BitmapGraphics;

public class BattleScene extends RoleSprite implements RoleConnect
{
  public int originZ;
  public byte stateA;
  public byte stateB;
  public short rangeC;
  public short rangeD;
  public byte flagE;
  public byte flagF;
  public byte flagG;
  public byte flagH;
  public byte flagI;
  public byte flagJ;
  public byte flagK;
  public byte flagL;
  /**
   * Bit set written by setFlag and clearFlag; only indexes 0 to 7 fit in the byte.
   */
  public byte flagMask;
  public byte flagN;
  public boolean dirty2;
  public int countQ;
  public int countR;
  public int countS;
  public int lastId;
  public boolean enabled;
  public VipPermission reportBuffer;
  /**
   * Replaced through setPendingList, which empties the previous vector first.
   */
  public Vector pendingList;
  public SceneController battle;
  public boolean active;
  /**
   * While true, updateMovement leaves unit positions alone and registerUnit gives no new hit
   * effect; updateMovement sets it back to false on every call.
   */
  public boolean moving2;
  public int originX;
  public int originY;
  public MapView mapData;
  public long timestamp;
  public TeamHud uiLayer;
  /**
   * Null until first needed; connectToServer only sends its request while this is null.
   */
  public Vector units;
  /**
   * Holds UnitEntry wrappers added by spawnUnit; created on the first spawn.
   */
  public Vector spawnQueue;
  /**
   * Read by hasEntry; created in the constructor.
   */
  public Hashtable keyedMap;
  /** The mount that follows the role on the map, if any. */
  public MountState mount;
  /** The title the role wears (status packet type 10). */
  public int titleId;
  /** The constellation (0 to 11). */
  public byte camp;
  public int currentChapter;
  public int chapterIndex;
  public int phase;
  /** The player's own numbers (reply 50). */
  public byte vipLevel;
  public short stamina;
  public short maxStamina;
  public short strength;
  public short agility;
  public int fame;
  public int honor;
  /** The map-name banner of the current map (reply 187), and whether it was shown. */
  public byte bubbleType;
  public byte bubbleShown;
  /** Set when an NPC's lines (reply 133) have come. */
  public boolean dialogReceived;

  public BattleScene(int[] layers, byte avatarId)
  {
    super(layers, avatarId);
    this.lastId = -1;
    this.enabled = true;
    this.reportBuffer = new VipPermission();
    // The bar colour starts at the first entry of levelColors.
    this.barColor = levelColors[0];
    int firstAlpha = levelAlphas[0];
    this.keyedMap = new Hashtable();
  }

  /**
   * Linear scan for a matching roleCode; false when units is null or empty.
   */
  public boolean hasUnit(int unitId)
  {
    boolean result = false;
    if (this.units != null) {
      Enumeration e = this.units.elements();
      while (e.hasMoreElements())
      {
        RoleSprite unit = (RoleSprite)e.nextElement();
        if (unit.roleCode == unitId)
        {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Same scan as hasUnit, but returns the first matching sprite, or null.
   */
  public RoleSprite findUnitById(int unitId)
  {
    RoleSprite result = null;
    if (this.units != null) {
      Enumeration e = this.units.elements();
      while (e.hasMoreElements())
      {
        RoleSprite unit = (RoleSprite)e.nextElement();
        if (unit.roleCode == unitId)
        {
          result = unit;
          break;
        }
      }
    }
    return result;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * With no battle nothing happens. Otherwise the sprite gets a fresh die effect and moves from
   * the static playersById table into battle.removedPlayers, both keyed by the decimal string of
   * its role code, e.g. role 42 under "42".
   */
  public final void setFlyingItem(RoleSprite roleSprite)
  {
    if (this.battle == null)
      return;
    roleSprite.dieEffect = new LogImageLoader();
    this.battle.removedPlayers.put(String.valueOf(roleSprite.roleCode), roleSprite);
    SceneController.playersById.remove(String.valueOf(roleSprite.roleCode));
  }

  /**
   * Sets one bit, e.g. mask 0b0010 with index 3 becomes 0b1010; bits above 7 are dropped by the
   * byte cast.
   */
  public void setFlag(int index)
  {
    this.flagMask = ((byte)(this.flagMask | 1 << index));
  }

  /**
   * Snaps each roster member after the first onto the role's tile, pixel position and facing, then
   * re-enters it in playersById under the key the member reports.
   */
  public void syncPositions()
  {
    if (this.teamList == null) {
      return;
    }
    // Index 0 is skipped; the rosters this class builds add the role itself first.
    for (int i = 1; i < this.teamList.size(); i++)
    {
      this.teamList.memberAt(i).row = this.row;
      this.teamList.memberAt(i).col = this.col;
      this.teamList.memberAt(i).objX = this.objX;
      this.teamList.memberAt(i).objY = this.objY;
      this.teamList.memberAt(i).setState(this.dir);
      this.teamList.memberAt(i).faceDir = this.dir;

      if (this.battle == null) throw null;
      SceneController.playersById.put(this.teamList.memberAt(i).getKey(), this.teamList.memberAt(i));
    }
  }

  /**
   * Flips the bit only when it is set, so clearing an unset bit leaves the mask alone, e.g. 0b1010
   * with index 1 becomes 0b1000; bit 7 still tests true because the byte widens to a negative int
   * that keeps that bit.
   */
  public void clearFlag(int index)
  {
    if ((this.flagMask & 1 << index) > 0)
      this.flagMask = ((byte)(this.flagMask ^ 1 << index));
  }

  @Override
  public void paint(BitmapGraphics g) {
    super.paint(g);
  }

  /**
   * Adds a sprite for roleId unless one with that roleCode is already listed; unlike
   * addAndRegisterUnit it does not enter the sprite in playersById or the roster.
   */
  public void addUnitIfAbsent(int roleId, String roleName, int[] layers)
  {
    if (this.units == null)
      this.units = new Vector();
    boolean exists = false;
    if (this.units != null) {
      Enumeration e = this.units.elements();
      while (e.hasMoreElements())
      {
        RoleSprite unit = (RoleSprite)e.nextElement();
        if (unit.roleCode != roleId)
          continue;
        exists = true;
        break;
      }
    }
    if (!exists)
    {
      if (this.units == null)
        this.units = new Vector();
      RoleSprite newUnit = createUnit(roleId, roleName, layers);

      this.units.addElement(newUnit);
    }
  }

  /**
   * Stores the level in the first sprite with this roleCode; the byte cast wraps values over 127,
   * e.g. 200 becomes -56.
   */
  public void setUnitLevel(int roleId, int level)
  {
    if (this.units != null) {
      Enumeration e = this.units.elements();
      while (e.hasMoreElements())
      {
        RoleSprite unit = (RoleSprite)e.nextElement();
        if (unit.roleCode != roleId)
          continue;
        unit.level = ((byte)level);
        break;
      }
    }
  }

  /**
   * Writes into the matching sprite's mp field, truncated to a short (40000 becomes -25536).
   */
  public void setUnitRange(int roleId, int range)
  {
    if (this.units != null) {
      Enumeration e = this.units.elements();
      while (e.hasMoreElements())
      {
        RoleSprite unit = (RoleSprite)e.nextElement();
        if (unit.roleCode != roleId)
          continue;
        unit.mp = ((short)range);
        break;
      }
    }
  }

  @Override
  public void run() {
    super.run();
    if ((this.attachments != null) && (!this.attachments.isEmpty())
        && ((RoleSprite.Attachment)this.attachments.elementAt(0) == null)) {
      throw null;
    }
    // dirty drives a two-step facing change. A facing of 5 to 8 drops by 4 and the avatar is
    // rebuilt; on a later tick, once that avatar has cycled at least once, the facing goes back up
    // by 4 and dirty is cleared. E.g. facing 6 shows as 2 for one cycle, then returns to 6.
    if (this.dirty)
    {
      if (this.dir >= 5)
      {
        this.dir = ((byte)(this.dir - 4));
        rebuildAvatar();
      }
      else if ((this.avatar != null) && (this.avatar.cycleCount >= 1))
      {
        if (this.dir < 5)
        {
          this.dir = ((byte)(this.dir + 4));
          rebuildAvatar();
        }
        this.dirty = false;
      }
    }
  }

  /**
   * Writes into hpMax of the first match, with the same short truncation.
   */
  public void setUnitDefense(int roleId, int length)
  {
    if (this.units != null) {
      Enumeration e = this.units.elements();
      while (e.hasMoreElements())
      {
        RoleSprite unit = (RoleSprite)e.nextElement();
        if (unit.roleCode != roleId)
          continue;
        unit.hpMax = ((short)length);
        break;
      }
    }
  }

  /**
   * Runs only while units is null. If the request fails, units is reset to null so a later call
   * retries it.
   */
  public void connectToServer()
  {
    if (this.units == null)
    {
      this.units = new Vector();
      try {
        PlayerStatusHandler statusHandler = battle2.BattleScene.statusHandler;
        if (statusHandler == null) {
          throw null;
        }
        SocketClient socket = GameMain.engineBridge;
        // The reply handler is stored under its own key before the command is sent, so the answer
        // finds it waiting. Any exception, including a missing status handler, lands in the catch
        // below.
        NetReply reply = statusHandler.new TeamListReply();
        socket.handlers.put(reply.getKey(), reply);
        GameMain.engineBridge.sendCommand((byte)-105);
      }
      catch (Exception e) {
        e.printStackTrace();
        this.units = null;
      }
    }
  }

  public final RoleSprite createUnit(int roleId, String roleName, int[] layers)
  {
    RoleSprite newUnit = null;
    // Tries the role's own facing first. If that cell is taken, or the facing is outside 1 to 8,
    // it tries 5, 6, 7 and 8 in turn and keeps the first free one.
    byte direction = findFreeDirection(this.dir);
    if (direction == -1)
    {
      for (int i = 0; i < 4; i++)
      {
        direction = findFreeDirection(i + 5);
        if (direction > 0)
          break;
      }
    }
    // Each code places the unit one tile away and passes that code to the new sprite, e.g. 6 gives
    // column + 1. With no free cell, the unit shares the role's tile with code 8.
    if (direction > 0)
    {
      if (direction == 8)
        newUnit = new RoleSprite(roleId, roleName, (byte)8, this.row + 1, this.col, layers);
      else if (direction == 5)
        newUnit = new RoleSprite(roleId, roleName, (byte)5, this.row - 1, this.col, layers);
      else if (direction == 6)
        newUnit = new RoleSprite(roleId, roleName, (byte)6, this.row, this.col + 1, layers);
      else if (direction == 7)
        newUnit = new RoleSprite(roleId, roleName, (byte)7, this.row, this.col - 1, layers);
    }
    else {
      newUnit = new RoleSprite(roleId, roleName, (byte)8, this.row, this.col, layers);
    }
    return newUnit;
  }

  public boolean isActive() {
    return this.active;
  }

  public void refreshUnit(int id)
  {
    if (this.teamList == null) {
      return;
    }
    // Only a member in the roster's party table is removed. It leaves the HUD panel, and
    // setFlyingItem moves it to removedPlayers before the roster drops it, so getMember can still
    // find it.
    if (this.teamList.party.containsKey(String.valueOf(id)))
    {
      if (this.uiLayer != null) if (this.uiLayer.teamPanel != null) this.uiLayer.teamPanel.removeMember(id);
      setFlyingItem(this.teamList.getMember(String.valueOf(id)));
      this.teamList.removeMember(this.roleCode, id, this, false);
    }
  }

  /**
   * Writes into hp of the first match, truncated to a short.
   */
  public void setUnitAttackBonus(int roleId, int length)
  {
    if (this.units != null) {
      Enumeration e = this.units.elements();
      while (e.hasMoreElements())
      {
        RoleSprite unit = (RoleSprite)e.nextElement();
        if (unit.roleCode != roleId)
          continue;
        unit.hp = ((short)length);
        break;
      }
    }
  }

  /**
   * Writes into mpMax of the first match, truncated to a short.
   */
  public void setUnitMpMax(int roleId, int value)
  {
    if (this.units != null) {
      Enumeration e = this.units.elements();
      while (e.hasMoreElements())
      {
        RoleSprite unit = (RoleSprite)e.nextElement();
        if (unit.roleCode != roleId)
          continue;
        unit.mpMax = ((short)value);
        break;
      }
    }
  }

  public boolean hasEntry(String key)
  {
    boolean result = false;
    if (this.keyedMap.containsKey(key))
      result = true;
    else {
      result = false;
    }
    return result;
  }

  public void resetMoves()
  {
    if (this.teamList == null) {
      return;
    }
    // Covers every member, index 0 included: queued moves and selection are cleared, and pending
    // offsets are undone.
    for (int i = 0; i < this.teamList.size(); i++)
    {
      this.teamList.memberAt(i).moveQueue.removeAllElements();
      this.teamList.memberAt(i).selected = false;
      // E.g. objX 150 with offsetX 6 goes back to 144 before the offset is zeroed; facings 1 to 4
      // are then turned into 5 to 8.
      this.teamList.memberAt(i).objX -= this.teamList.memberAt(i).offsetX;
      this.teamList.memberAt(i).objY -= this.teamList.memberAt(i).offsetY;
      this.teamList.memberAt(i).offsetX = 0;
      this.teamList.memberAt(i).offsetY = 0;
      if (this.teamList.memberAt(i).dir < 5)
      {
        this.teamList.memberAt(i).setState(this.teamList.memberAt(i).dir + 4);
      }
    }
  }

  public void refreshUnitViews()
  {
    // Without a squad, roster members after the first go to uiLayer.addMember. With a squad, every
    // squad member except the role itself goes to the team panel. Null HUD pieces make either
    // branch do nothing.
    if ((this.squad == null) && (this.teamList != null)) {
      for (int i = 1; i < this.teamList.size(); i++)
      {
        if (this.uiLayer != null)
          this.uiLayer.addMember(this.teamList.memberAt(i));
      }
    }
    if (this.squad != null)
      for (int i = 0; i < this.squad.size(); i++)
      {
        RoleSprite member = this.squad.getMember(i);
        if (member.roleCode == this.roleCode)
          continue;
        if (this.uiLayer != null)
          if (this.uiLayer.teamPanel != null)
            this.uiLayer.teamPanel.addMember(member);
      }
  }

  public void updateMovement()
  {
    // Acts only when the role has neither squad nor roster.
    if ((this.squad == null) && (this.teamList == null))
    {
      if ((this.units != null) && (!this.units.isEmpty()))
      {
        Enumeration e = this.units.elements();
        while (e.hasMoreElements())
        {
          RoleSprite unit = (RoleSprite)e.nextElement();
          // Unless moving2 is set, each unit goes to the free neighbouring tile in the role's
          // facing, with pixel position tile × 48 (column 3 gives objX 144). Unlike createUnit, no
          // other direction is tried.
          if (!this.moving2)
          {
            byte direction = findFreeDirection(this.dir);
            if (direction > 0)
            {
              if (direction == 8)
              {
                unit.row = (this.row + 1);
                unit.col = this.col;
                unit.objX = (unit.col * 48);
                unit.objY = (unit.row * 48);
                unit.dir = direction;
                unit.rebuildAvatar();
              }
              else if (direction == 5)
              {
                unit.row = (this.row - 1);
                unit.col = this.col;
                unit.objX = (unit.col * 48);
                unit.objY = (unit.row * 48);
                unit.dir = direction;
                unit.rebuildAvatar();
              }
              else if (direction == 6)
              {
                unit.row = this.row;
                unit.col = (this.col + 1);
                unit.objX = (unit.col * 48);
                unit.objY = (unit.row * 48);
                unit.dir = direction;
                unit.rebuildAvatar();
              }
              else if (direction == 7)
              {
                unit.row = this.row;
                unit.col = (this.col - 1);
                unit.objX = (unit.col * 48);
                unit.objY = (unit.row * 48);
                unit.dir = direction;
                unit.rebuildAvatar();
              }
            }
            else
            {
              // With no free cell, the unit shares the role's tile and takes its facing shifted
              // into 5 to 8, e.g. 3 becomes 7.
              unit.row = this.row;
              unit.col = this.col;
              unit.objX = (unit.col * 48);
              unit.objY = (unit.row * 48);
              direction = this.dir;
              if (direction < 5)
                direction = (byte)(direction + 4);
              unit.dir = direction;
              unit.rebuildAvatar();
            }
          }
          // Every unit is registered, moved or not. The first registration creates the roster, but
          // the check above ran once, so the loop still finishes all units.
          registerUnit(unit);
        }
      }
    }
    // Cleared on each call, so moving2 holds positions for one pass only.
    this.moving2 = false;
  }

  public void removeUnit(int id)
  {
    if (this.units != null) {
      if (!this.units.isEmpty()) {
        Enumeration e = this.units.elements();
        while (e.hasMoreElements())
        {
          RoleSprite unit = (RoleSprite)e.nextElement();
          if (unit.roleCode != id)
            continue;
          // The break right after removeElement stops the enumeration before it walks the shifted
          // vector; only the first match is removed.
          this.units.removeElement(unit);
          break;
        }
      }
    }
    // Runs even when no unit matched, so a roster member with this id is still retired.
    refreshUnit(id);
  }

  public void spawnUnit(int roleId, String roleName, int[] layers)
  {
    if (this.battle == null)
      return;
    // With a squad nothing happens. Otherwise the sprite goes beside the role, is queued in
    // spawnQueue with a tick of 0, and is entered in playersById and the roster. Unlike
    // registerUnit, it skips units and the team panel and always gets a new hit effect.
    if (this.squad == null)
    {
      RoleSprite newUnit = createUnit(roleId, roleName, layers);
      if (this.spawnQueue == null)
        this.spawnQueue = new Vector();
      this.spawnQueue.addElement(new UnitEntry(newUnit));
      if (this.battle == null)
        throw null;
      SceneController.playersById.put(String.valueOf(newUnit.roleCode), newUnit);
      newUnit.auraImage = this.auraImage;
      newUnit.hitEffect = new LogImageState();
      if (this.teamList == null)
      {
        // The first roster is created with the role itself at its head.
        this.teamList = new MemberRoster();
        this.teamList.addMember(this);
      }
      this.teamList.addMember(newUnit);
      newUnit.teamList = this.teamList;
    }
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public void setPendingList(Vector v)
  {
    // The old vector is emptied before being replaced, so any other holder sees it cleared;
    // passing the current vector again leaves it stored but empty.
    if (this.pendingList != null)
      this.pendingList.clear();
    this.pendingList = v;
  }

  public void addAndRegisterUnit(int roleId, String roleName, int[] layers)
  {
    // The sprite is built before battle is checked. With a battle, it joins units only if no
    // sprite with that roleCode is listed, then this new sprite is registered in either case.
    RoleSprite newUnit = createUnit(roleId, roleName, layers);
    if (this.battle == null)
      return;
    if (this.units == null)
      this.units = new Vector();
    boolean exists = false;
    if (this.units != null) {
      Enumeration e = this.units.elements();
      while (e.hasMoreElements())
      {
        RoleSprite unit = (RoleSprite)e.nextElement();
        if (unit.roleCode != newUnit.roleCode)
          continue;
        exists = true;
        break;
      }
    }
    if (!exists)
    {
      if (this.units == null)
        this.units = new Vector();
      this.units.addElement(newUnit);
    }
    registerUnit(newUnit);
  }

  public void registerUnit(RoleSprite roleSprite)
  {
    // Only without a squad. The sprite is entered in playersById under its role code string and
    // shares the role's aura image. It gets a new hit effect unless moving2 is set. It is then
    // appended to the roster, which is created with the role first if absent, is pointed at that
    // same roster and is added to the HUD team panel when present.
    if (this.squad == null)
    {
      if (this.battle == null)
        throw null;
      SceneController.playersById.put(String.valueOf(roleSprite.roleCode), roleSprite);
      roleSprite.auraImage = this.auraImage;
      if (!this.moving2)
        roleSprite.hitEffect = new LogImageState();
      if (this.teamList == null)
      {
        this.teamList = new MemberRoster();
        this.teamList.addMember(this);
      }
      this.teamList.addMember(roleSprite);
      roleSprite.teamList = this.teamList;
      if (this.uiLayer != null)
        if (this.uiLayer.teamPanel != null)
          this.uiLayer.teamPanel.addMember(roleSprite);
    }
  }

  // Returns the direction whose neighbouring tile key is not in keyedMap, or -1.
  public final byte findFreeDirection(int direction)
  {
    // Tests the neighbouring cell in mapData for type 0, passing view-relative coordinates by
    // subtracting the view start. Codes 1 to 4 test the same cells as 5 to 8 and report the 5-to-8
    // code; any other input, or a non-zero cell, gives -1.
    byte result = -1;
    MapView map;
    switch (direction)
    {
    case 1:
    case 5:
      map = this.mapData;
      // E.g. the role at row 10 with viewStartRow 4 checks view row 5 for the cell above.
      if (map.cellType(this.row - map.viewStartRow - 1, this.col - map.viewStartCol) == 0) {
        result = 5;
      }
      break;
    case 2:
    case 6:
      map = this.mapData;
      if (map.cellType(this.row - map.viewStartRow, this.col - map.viewStartCol + 1) == 0) {
        result = 6;
      }
      break;
    case 3:
    case 7:
      map = this.mapData;
      if (map.cellType(this.row - map.viewStartRow, this.col - map.viewStartCol - 1) == 0) {
        result = 7;
      }
      break;
    case 4:
    case 8:
      map = this.mapData;
      if (map.cellType(this.row - map.viewStartRow + 1, this.col - map.viewStartCol) == 0) {
        result = 8;
      }
      break;
    }

    return result;
  }

  public class UnitEntry {

    /**
     * Pairs a spawned sprite with a byte counter that starts at 0.
     */
    public UnitEntry(RoleSprite victim)
    {
      this.victim = victim;
    }
    public RoleSprite victim;
    public byte tick;
  }
}
