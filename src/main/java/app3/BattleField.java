/*
 * Builds a battle scene from a BattleRecord. The constructor lays out 20 screen slots in two
 * formations and creates one role per unit at its rank's slot. It then decides which roles are
 * drawn and run and which are registered by code, and reports to the engine when the registered
 * count differs from the record's unit count. It then hands the shared vectors to a
 * MercenaryFrame. Incoming script data goes through handleEvent, which reads it at once or queues
 * it in pendingEvents for flushPending. runPending advances every runnable and then the head of
 * actionQueue.
 */
package app3;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import battle.RunConnect;
import battle.ShowConnect;

import app.game2.GameView;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.util.TextUtil;
import battle.action.ActionQueue;
import app.effect.ConfuseEffect;
import app.effect.PoisonEffect;
import app.effect.SleepEffect;
import app.effect.StateIceEffect;
import app.battle.effect2.RatingStars;
import game.GameCanvas;
import game.battle.data.BattleRecord;
import game.battle.data.BattleUnit;
import game.ui.ImageCache;
import math.trig.Trig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleField
{
  /**
   * Static, so they hold the counts of the most recently built field.
   */
  public static byte endCount;
  public static byte startCount;
  public Vector actorsOnField;
  public MercenaryFrame stageLogic;
  public Vector pendingEvents;
  public Vector roleList;
  public int offsetX;
  public int offsetY;
  /**
   * Twenty [x, y] slots: 0 to 9 form the first side and 10 to 19 the second, each as 5 rows of 2.
   * A unit of rank r uses slot r - 1.
   */
  public int[][] positions;
  public BattleHud hud;
  public Vector frontActors;
  public ShowState stageState;
  public Hashtable actorsById;
  public boolean isGz;
  public GameImage fieldImage;
  public TerrainSprite terrain;
  public static Vector pendingStages = new Vector();
  public BitmapGraphics graphics;
  public Vector runnables;
  public Vector actionQueue;
  public Matrix stageMatrix;
  /**
   * Static text that collects progress notes during construction; it is sent in the type-4 report
   * when unit counts disagree.
   */
  public static StringBuffer logBuffer;

  public BattleField(BattleRecord record, boolean isGz)
  {
    this.isGz = isGz;
    this.actorsOnField = new Vector();
    this.frontActors = new Vector();
    this.roleList = new Vector();
    this.runnables = new Vector();
    this.actionQueue = new Vector();
    this.pendingEvents = new Vector();
    this.actorsById = new Hashtable();
    this.hud = new BattleHud();
    this.positions = new int[20][2];
    // first side: 5 rows of 2 slots
    for (int row = 0; row < 5; row++)
      for (int col = 0; col < 2; col++)
      {
        // Each column steps along one Trig offset and each row steps back along another, so the
        // rows come out slanted.
        this.positions[(row * 2 + col)][0] = (0 + Trig.cosScaled(24, 70) * col - Trig.cosScaled(37, 50) * row);
        this.positions[(row * 2 + col)][1] = (0 + Trig.sinScaled(24, 70) * col + Trig.sinScaled(37, 50) * row);
      }
    // second side, shifted from the first
    int baseX = 0 + Trig.cosScaled(24, 220);
    // Origin of the second formation; its slots repeat the first side's pattern from this point.
    int baseY = 0 + Trig.sinScaled(24, 220);
    for (int row = 0; row < 5; row++)
      for (int col = 0; col < 2; col++)
      {
        this.positions[(10 + (row * 2 + col))][0] = (baseX + Trig.cosScaled(24, 70) * col - Trig.cosScaled(37, 50) * row);
        this.positions[(10 + (row * 2 + col))][1] = (baseY + Trig.sinScaled(24, 70) * col + Trig.sinScaled(37, 50) * row);
      }
    // The width spans from slot 8 (first side, last row, first column) to slot 11 plus 16. The
    // height runs from slot 0 down to slot 19 plus 39.
    int fieldWidth = this.positions[11][0] + 16 - this.positions[8][0];
    int fieldHeight = this.positions[19][1] - this.positions[0][1] + 39;
    Bitmap bitmap = Bitmap.createBitmap(GameCanvas.screenWidth, GameCanvas.screenHeight, Bitmap.Config.ARGB_8888);
    this.fieldImage = new GameImage(bitmap);
    this.graphics = this.fieldImage.onLoaded();
    // center the formation on screen
    int shiftX = (GameCanvas.screenWidth - fieldWidth) / 2 - this.positions[8][0];
    int shiftY = (GameCanvas.screenHeight - fieldHeight) / 2;
    for (int row = 0; row < 5; row++)
      for (int col = 0; col < 2; col++)
      {
        this.positions[(row * 2 + col)][0] += shiftX;
        this.positions[(row * 2 + col)][1] += shiftY;
      }
    for (int row = 0; row < 5; row++)
      for (int col = 0; col < 2; col++)
      {
        this.positions[(10 + (row * 2 + col))][0] += shiftX;
        this.positions[(10 + (row * 2 + col))][1] += shiftY;
      }
    // A fixed 8, 39 margin is added after centering to all 20 slots. The 39 matches the padding
    // included in fieldHeight.
    for (int row = 0; row < 5; row++)
      for (int col = 0; col < 2; col++)
      {
        this.positions[(row * 2 + col)][0] += 8;
        this.positions[(row * 2 + col)][1] += 39;
      }
    for (int row = 0; row < 5; row++)
      for (int col = 0; col < 2; col++)
      {
        this.positions[(10 + (row * 2 + col))][0] += 8;
        this.positions[(10 + (row * 2 + col))][1] += 39;
      }
    byte side = record.side;
    this.stageState = new ShowState();
    this.terrain = new TerrainSprite(side);
    BattleUnit[] roledata = record.units;
    TextUtil.appendIntToBuffer(TextUtil.newBuilderFrom(" roledata "), roledata.length, logBuffer);
    for (byte index = 0; index < roledata.length; index = (byte)(index + 1))
    {
      logBuffer.append(" 设置 数据" + index);
      BattleUnit rd = roledata[index];
      try
      {
        logBuffer.append(" roledata.getBody() " + rd.getMainStat());
        logBuffer.append(" 加入前人物表数量A " + this.actorsById.size());
        BattleRoleSprite br;
        // Units whose main stat is between 7 and 58 inclusive get the BattleRole subclass; all
        // others get the base sprite.
        if ((rd.getMainStat() >= 7) && (rd.getMainStat() <= 58))
        {
          // A rank of 0 or above 20 indexes outside positions. The exception is caught below, so
          // that unit is logged and skipped.
          br = new BattleRole(rd.attrs, rd.job, rd.rank, this.positions[(rd.rank - 1)][0], this.positions[(rd.rank - 1)][1], rd.hairStyle, ImageCache.acquireImage("yingzi.png", 22), rd.name, rd.title, this.actorsById, rd.skills, (byte)rd.reincarnation, rd.hairColor);
        }
        else {
          br = new BattleRoleSprite(rd.attrs, rd.job, rd.rank, this.positions[(rd.rank - 1)][0], this.positions[(rd.rank - 1)][1], rd.hairStyle, ImageCache.acquireImage("yingzi.png", 22), rd.name, rd.title, this.actorsById, rd.skills, (byte)rd.reincarnation, rd.hairColor);
        }
        // Role ids 14301 to 14306 and the ten listed 166xx ids switch on compact drawing.
        if ((rd.hairColor > 14300) && (rd.hairColor < 14307)) {
          br.useCompactDraw = true;
        }
        else {
          switch (rd.hairColor)
          {
          case 16601:
          case 16602:
          case 16603:
          case 16604:
          case 16605:
          case 16611:
          case 16612:
          case 16613:
          case 16614:
          case 16615:
            br.useCompactDraw = true;
            break;
          default:
            break;
          }
        }
        logBuffer.append(" 进度1 ");

        // The starting action is taken from the unit's exp value and is both added and made
        // current.
        br.addAct(rd.exp);
        br.setAct(rd.exp);

        br.setSiteDirect(rd.camp);

        br.setHp(rd.hp);
        br.setMp(rd.mp);
        br.setHpMax(rd.hpMax);
        br.setMpMax(rd.mpMax);

        // The temporary HP and MP start out equal to the current values.
        br.setTmpHP(rd.hp);
        br.setTmpMP(rd.mp);

        br.setLevel(rd.level);
        br.setCode(rd.code);
        br.setJobIcon((int) rd.race);

        br.setRoleKind(rd.buffType);
        br.setTargetIds(rd.buffs);
        br.evolutionLevel = rd.buffExtra;

        logBuffer.append(" 进度2 ");
        // Codes 22 to 25 each attach one status effect, all at the same (8, -22) offset with mode
        // 3; any other code attaches none.
        switch (rd.nationality)
        {
        case 22:
          {
            PoisonEffect poison = new PoisonEffect();
            br.setEffectCorrectX(8);
            br.setEffectCorrectY(-22);
            br.setEffectState(poison, (byte)3);
            break;
          }
        case 23:
          {
            SleepEffect sleep = new SleepEffect();
            br.setEffectCorrectX(8);
            br.setEffectCorrectY(-22);
            br.setEffectState(sleep, (byte)3);
            break;
          }
        case 24:
          {
            StateIceEffect ice = new StateIceEffect();
            br.setEffectCorrectX(8);
            br.setEffectCorrectY(-22);
            br.setEffectState(ice, (byte)3);
            break;
          }
        case 25:
          {
            ConfuseEffect confuse = new ConfuseEffect();
            br.setEffectCorrectX(8);
            br.setEffectCorrectY(-22);
            br.setEffectState(confuse, (byte)3);
            break;
          }
        default:
          break;
        }

        logBuffer.append(" 进度3 ");

        br.setAlphaMode(rd.hairFlag);
        br.setRoleId(rd.hairColor);

        // A positive buffExtra adds a star rating behind the role unless a back effect is already
        // set.
        byte stars = rd.buffExtra;
        if ((stars > 0) && (br.backEffect == null)) {
          br.backEffect = new RatingStars((byte)stars);
        }

        logBuffer.append(" 进度4 ");

        logBuffer.append(" isGZ " + this.isGz);
        // In this mode, hairStyle 0 units are added to the field unless they are mer with merType
        // 2. Other units are added only when not mer.
        if (this.isGz)
        {
          if (rd.hairStyle == 0) {
            if (!rd.mer) {
              this.actorsOnField.addElement(br);
              this.runnables.addElement(br);
            }
            else if (rd.merType != 2) {
              this.actorsOnField.addElement(br);
              this.runnables.addElement(br);
            }
          }
          else
          {
            if (!rd.mer) {
              this.actorsOnField.addElement(br);
              this.runnables.addElement(br);
            }
          }

          // Mer units are switched to their death action.
          if (rd.mer)
          {
            br.addAct(br.getDied());
            br.setAct(br.getDied());
          }

          // merType 2 units are left out of actorsById here, so they reduce endCount and can
          // trigger the mismatch report.
          if (rd.merType != 2) {
            this.actorsById.put(String.valueOf(rd.code), br);
          }
        }
        else
        {
          // In this mode, every hairStyle 0 unit is drawn. Others are drawn only when not mer, and
          // all are registered by code.
          if (rd.hairStyle == 0) {
            this.actorsOnField.addElement(br);
            this.runnables.addElement(br);
          }
          else if (!rd.mer) {
            this.actorsOnField.addElement(br);
            this.runnables.addElement(br);
          }

          logBuffer.append(" 进度5 ");
          this.actorsById.put(String.valueOf(rd.code), br);

          logBuffer.append(" 加入后人物表数量B " + this.actorsById.size());
        }

        // The died flag follows rd.mer in both modes.
        br.setIsDied(rd.mer);
        br.initOverlay();
      }
      catch (Exception e)
      {
        // A failure skips the rest of this unit's setup. If it happens before the put, the unit is
        // also missing from actorsById.
        logException(e);
      }
    }

    // Runs after all units are registered, so each target lookup can find roles created later in
    // the loop. A kind-2 role takes the name of its first target as its title.
    Enumeration roles = this.actorsById.elements();
    while (roles.hasMoreElements())
    {
      BattleRoleSprite br = (BattleRoleSprite)roles.nextElement();
      if ((br.getRoleKind() == 2) && (br.roleKind == 2)) {
        int[] roleTargets = br.targetIds;
        if (roleTargets == null)
          continue;
        BattleRoleSprite target = 
          (BattleRoleSprite)br.roleMap.get(String.valueOf(roleTargets[0]));
        if (target == null)
          continue;
        br.title = target.getName();
        target.jobicon();
      }
    }

    startCount = 0;
    endCount = 0;
    // The counts are cast to byte, so values above 127 wrap negative in the report.
    startCount = (byte) record.unitCount;
    endCount = (byte) this.actorsById.size();

    // A count mismatch sends two type -49 packets: first a type-3 packet with both counts, then a
    // type-4 packet with the construction log.
    if (record.unitCount != this.actorsById.size()) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new PrefixedDataOutput(bytes);
      try
      {
        out.writeByte(3);
        out.writeByte(startCount);
        out.writeByte(endCount);
        byte[] data = bytes.toByteArray();
        GameMain.engineBridge.sendPacket((byte)-49, data);

        bytes.close();
        out.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (record.unitCount != this.actorsById.size()) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new PrefixedDataOutput(bytes);
      try
      {
        out.writeByte(4);
        // If no log buffer exists, the type-4 packet carries only its type byte.
        if (logBuffer != null) {
          out.writeUTF(logBuffer.toString());
        }

        byte[] data = bytes.toByteArray();
        GameMain.engineBridge.sendPacket((byte)-49, data);

        bytes.close();
        out.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // The stage's bounds come from the final, shifted slot coordinates.
    this.stageState.connect = new FieldBounds(this.positions);
    // MercenaryFrame gets the same vector and table objects, so anything it adds or removes is
    // seen by this field.
    this.stageLogic = new MercenaryFrame(this.actionQueue, this.actorsById, this.runnables, this.actorsOnField, this.roleList, this.stageState, this.hud);
    ShowState.offsetX = 0;
    ShowState.offsetY = 0;
    this.stageMatrix = new Matrix();
    this.stageMatrix.postScale(GameView.zoomX, GameView.zoomY);
    float screenW = GameCanvas.screenWidth;
    // This offset keeps the scaled scene centered: for an 800-pixel screen at zoom 0.9, dx = (800
    // - 720) / 2 = 40.
    float dx = (screenW - GameView.zoomX * screenW) / 2.0F;
    float screenH = GameCanvas.screenHeight;
    float dy = (screenH - GameView.zoomY * screenH) / 2.0F;

    this.offsetX = (int)dx;
    this.offsetY = (int)dy;
    this.stageMatrix.postTranslate(dx, dy);
  }

  public void handleEvent(PrefixedDataInput input)
  {
    // With nothing queued, pending events are replayed first so they keep their order ahead of the
    // new input.
    if (this.actionQueue.isEmpty())
    {
      flushPending();

      this.stageLogic.readScripts(input);
    } else {
      // When the last queued action has kind -9, new input is read at once instead of waiting.
      if (((ActionQueue)this.actionQueue.lastElement()).kind == -9)
      {
        flushPending();

        this.stageLogic.readScripts(input);
        return;
      }
      // Outside gz mode, input that arrives while actions run is kept for flushPending. In gz mode
      // it is read immediately.
      if (!this.isGz) {
        this.pendingEvents.addElement(input);
      }
      else {
        flushPending();

        this.stageLogic.readScripts(input);
      }
    }
  }

  public void runPending()
  {
    try
    {
      // The runnables are copied to an array first, so a run() that changes the vector cannot
      // disturb this pass.
      int count = this.runnables.size();
      RunConnect[] connects = new RunConnect[count];
      this.runnables.copyInto(connects);
      for (int i = 0; i < count; i++)
        connects[i].run();
    }
    catch (Exception e) {
      // An exception stops the remaining runnables for this tick. It is logged remotely and the
      // method returns only if printing the trace itself fails.
      try {
        e.printStackTrace();
      }
      catch (Exception inner)
      {
        logException(inner);
        return;
      }
    }

    try
    {
      // Only the head of the action queue is advanced per call.
      if (!this.actionQueue.isEmpty())
      {
        ((ActionQueue)this.actionQueue.elementAt(0)).getKind();
        ((ActionQueue)this.actionQueue.elementAt(0)).run();
      }
    }
    catch (Exception e) {
      logException(e);
    }
  }

  /**
   * Idle means the action queue is empty.
   */
  public boolean isIdle()
  {
    return this.actionQueue.isEmpty();
  }

  public void flushPending()
  {
    for (int i = 0; i < this.pendingEvents.size(); i++)
    {
      PrefixedDataInput input = 
        (PrefixedDataInput)this.pendingEvents.elementAt(i);
      this.stageLogic.readScripts(input);
      // Each replayed event is run to completion before the next. This loop ends only once the
      // queued actions remove themselves.
      while (!this.actionQueue.isEmpty())
        runPending();
      // Hit popups from the replayed event are cleared so they are not shown afterwards.
      this.hud.hitList.removeAllElements();
      this.hud.isShowing = false;
    }
    this.pendingEvents.removeAllElements();
  }

  public static void logException(Exception exception)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new PrefixedDataOutput(bytes);
    try
    {
      // Packet layout: type byte 1, exception text, message or "null", frame count, then one
      // string per stack frame.
      out.writeByte(1);

      out.writeUTF(exception.toString());

      if (exception.getMessage() != null)
        out.writeUTF(exception.getMessage());
      else {
        out.writeUTF("null");
      }

      StackTraceElement[] stackTrace = exception.getStackTrace();

      out.writeInt(stackTrace.length);
      for (int i = 0; i < stackTrace.length; i++) {
        out.writeUTF(stackTrace[i].toString());
      }
      byte[] data = bytes.toByteArray();

      GameMain.engineBridge.sendPacket((byte)-49, data);

      bytes.close();
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public class FieldBounds
    implements ShowConnect
  {
    public int minY;
    public int minX;
    public int maxX;
    public int maxY;

    public FieldBounds(int[][] points)
    {
      // Minimums start at Integer.MAX_VALUE, so any slot lowers them.
      int lowY = Integer.MAX_VALUE;
      int lowX = Integer.MAX_VALUE;
      for (int k = 0; k < points.length; k++) {
        if (points[k][0] < lowX) {
          lowX = points[k][0];
        }
      }
      this.minX = lowX;
      for (int k = 0; k < points.length; k++) {
        if (points[k][1] < lowY) {
          lowY = points[k][1];
        }
      }
      this.minY = lowY;

      // Maximums start at 0, so if every coordinate were negative the maximum would stay 0.
      int highX = 0;
      for (int k = 0; k < points.length; k++) {
        if (points[k][0] > highX) {
          highX = points[k][0];
        }
      }
      this.maxX = highX;
      int highY = 0;
      for (int k = 0; k < points.length; k++) {
        if (points[k][1] > highY) {
          highY = points[k][1];
        }
      }
      this.maxY = highY;
    }

    @Override
    public int getCenterX()
    {
      // The center is min plus half the span: with minX 10 and maxX 31 it is 10 + (21 >> 1) = 20.
      return this.minX + (this.maxX - this.minX >> 1);
    }

    @Override
    public int getCenterY()
    {
      return this.minY + (this.maxY - this.minY >> 1);
    }

    @Override
    public int getSortY()
    {
      return 0;
    }

    @Override
    public void paint(BitmapGraphics g, int x, int y)
    {
    }
  }
}
