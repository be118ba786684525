/*
 * An NPC map object that draws its sprite with a sparkle field, an AskIconHolder while selected,
 * and an optional GateObject above it. Each paint it also drives teardown state machines for that
 * gate. In mode 0 a done gate is released either through a smoke sequence when an item is held, or
 * at once when triggered, which shows dialogText. Mode 1 does the same with the "caijinchan" key
 * and then returns to mode 0. An attached dialog is repositioned from the map view and queued for
 * sorted drawing.
 */
package app.cellobj;

import Object.ShowConnect;

import map.cellobj.CellObjConnect;

import menu.list.function.dialog.NpcDialogConnect;

import battle2.BattleScene;
import battle2.MapView;
import app.sprite2.GameReset;
import app.util.TextUtil;
import effect.starfield.SparkleField;
import farm.plant.GrowthTimer;
import farm.plant.PlantDialog;
import game.battle4.ShowItem;
import game.sprite.SmokeEffect;
import game.sprite.SpriteObject;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

public class NpcSprite
  extends BaseSprite
  implements CellObjConnect
{
  public GateObject gate;
  public byte step;
  public ShowItem item;
  public String dialogText = "";
  public MapView map;
  public String nameTag = "";
  public byte kind = 1;
  public SmokeEffect smoke;
  public short cldCol;
  public short cldRow;
  public byte tileKind;
  public NpcDialogConnect dialog;
  public SparkleField sparkles;
  public AskIconHolder askIcon;
  public long growTime;
  public GrowthTimer growth;
  public boolean pending;
  public byte pendingState;
  /**
   * 0 selects the item/step teardown with the "caijin" key, 1 selects the pending/pendingState one
   * with "caijinchan"; both mode-1 exits reset it to 0.
   */
  public byte mode;
  public String dataKey = "";
  
  /**
   * The type comes from the type parameter through the super constructor. The growth timer exists only for
   * type 7, and it is built after the grow time has been clamped.
   */
  public NpcSprite(SpriteObject sprite, int objCol, int objRow, String key, int cldCol, int cldRow, int type, byte tileKind, MapView map, String nameTag, String dataKey, long growTime, byte kind)
  {
    super(sprite, objCol, objRow, key, type);
    this.cldCol = ((short)cldCol);
    this.cldRow = ((short)cldRow);
    this.tileKind = tileKind;
    this.map = map;
    this.sparkles = new SparkleField(3, 40, 40);
    this.sparkles.start();
    this.nameTag = nameTag;
    this.dataKey = dataKey;
    this.growTime = growTime;
    this.kind = kind;
    if (growTime < 0L) {
      this.growTime = 0L;
    }
    if ((this.type == 7) && (this.growth == null)) {
      this.growth = new GrowthTimer(this.growTime);
    }
  }
  
  /**
   * This constructor leaves nameTag and dataKey empty, kind 1, growTime 0 and no growth timer,
   * even for type 7.
   */
  public NpcSprite(SpriteObject sprite, int objCol, int objRow, String key, int cldCol, int cldRow, int type, byte tileKind, MapView map)
  {
    super(sprite, objCol, objRow, key, type);
    this.cldCol = ((short)cldCol);
    this.cldRow = ((short)cldRow);
    this.tileKind = tileKind;
    this.map = map;
    this.sparkles = new SparkleField(3, 40, 40);
    this.sparkles.start();
  }
  
  /**
   * The previous dialog is ended through willend before being replaced; passing null just ends it.
   */
  public void setDialog(NpcDialogConnect dialog)
  {
    if (this.dialog != null) {
      this.dialog.willend();
    }
    this.dialog = dialog;
  }
  
  public GameImage getImage()
  {
    return this.sprite.body.image == null ? null : this.sprite.body.image;
  }
  
  public short getCldCol()
  {
    return this.cldCol;
  }
  
  public short getCldRow()
  {
    return this.cldRow;
  }
  
  public void setTriggered(boolean triggered)
  {
    if (this.gate != null) {
      this.gate.triggered = triggered;
    }
  }
  
  public void paint(BitmapGraphics g)
  {
    this.sprite.draw(g, this.screenX, this.screenY);
    this.sparkles.position(this.sprite.getCenterX(), this.sprite.getDrawY() + this.sprite.body.getHeight() - 34, 3);
    this.sparkles.paint(g);
    // The holder is created lazily with spinner 4. It is drawn only when the body has an image and
    // the map has no "caijin" connect. Once deselected, or once a gate exists, it is released and
    // dropped.
    if ((this.selected) && (this.gate == null))
    {
      if (this.askIcon == null) {
        this.askIcon = new AskIconHolder(4);
      }
      if ((this.sprite.body.image != null) && (!this.map.connects.containsKey("caijin")))
      {
        this.askIcon.position(this.sprite.getCenterX(), this.screenY - 55, 33);
        this.askIcon.paint(g);
      }
    }
    else if (this.askIcon != null)
    {
      this.askIcon.onLoaded();
      this.askIcon = null;
    }
    if (this.gate != null)
    {
      this.gate.position(this.sprite.getCenterX() - 3, this.screenY - 75, 33);
      this.gate.drawGate(g);
    }
    if ((this.mode == 0) && (this.gate != null) && (this.gate.done))
    {
      // Holding an item selects the staged teardown; unlike the mode-1 path, stage 0 here logs a
      // console message when smoke is missing.
      if (this.item != null)
      {
        this.gate.active = false;
        // step 0: play the smoke, 1: wait one frame, 2: remove the gate
        switch (this.step)
        {
        case 0: 
          if (this.smoke != null)
          {
            this.smoke.paint(g, this.screenX, this.screenY);
            if (this.smoke.finished)
            {
              this.smoke.onLoaded();
              this.smoke = null;
              this.step = 1;
            }
          }
          else
          {
            this.step = 1;
            System.out.println("\u70df\u96fe\u662f\u7a7a");
          }
          break;
        case 1: 
          this.step = 2;
          break;
        // The level key is built from cellLevel and removed only when ready; "caijin" is always
        // removed, and step returns to 0 for the next gate.
        case 2: 
          if (this.gate.ready)
          {
            String levelKey = TextUtil.appendIntString(new StringBuilder(), this.gate.cellLevel, "");
            this.gate.attributes.remove(levelKey);
          }
          this.gate.attributes.remove("caijin");
          this.gate.onLoaded();
          this.gate = null;
          this.item = null;
          if (this.askIcon != null)
          {
            this.askIcon.onLoaded();
            this.askIcon = null;
          }
          this.step = 0;
        }
      }
      else if (this.gate.triggered)
      {
        if (this.gate.ready)
        {
          String levelKey = TextUtil.appendIntString(new StringBuilder(), this.gate.cellLevel, "");
          this.gate.attributes.remove(levelKey);
        }
        this.gate.attributes.remove("caijin");
        this.gate.onLoaded();
        this.gate = null;
        GameReset.showDialog(this.dialogText, 0);
        if (this.type == 7) {
          this.map.game.startTrade();
        }
      }
    }
    // The timer ticks once per paint, so its pace follows the paint rate.
    if (this.growth != null) {
      this.growth.tick();
    }
    // Mode 1 draws its smoke 15 pixels lower and shows no dialog when triggered, but type 7 still
    // starts a trade.
    if ((this.mode == 1) && (this.gate != null) && (this.gate.done))
    {
      if (this.pending)
      {
        this.gate.active = false;
        switch (this.pendingState)
        {
        case 0: 
          if (this.smoke != null)
          {
            this.smoke.paint(g, this.screenX, this.screenY + 15);
            if (this.smoke.finished)
            {
              this.smoke.onLoaded();
              this.smoke = null;
              this.pendingState = 1;
            }
          }
          else
          {
            this.pendingState = 1;
          }
          break;
        case 1: 
          this.pendingState = 2;
          break;
        case 2: 
          if (this.gate.ready)
          {
            String levelKey = TextUtil.appendIntString(new StringBuilder(), this.gate.cellLevel, "");
            this.gate.attributes.remove(levelKey);
          }
          this.gate.attributes.remove("caijinchan");
          this.gate.onLoaded();
          this.gate = null;
          this.pending = false;
          this.mode = 0;
          this.pendingState = 0;
        }
      }
      else if (this.gate.triggered)
      {
        if (this.gate.ready)
        {
          String levelKey = TextUtil.appendIntString(new StringBuilder(), this.gate.cellLevel, "");
          this.gate.attributes.remove(levelKey);
        }
        this.gate.attributes.remove("caijinchan");
        this.gate.onLoaded();
        this.gate = null;
        this.mode = 0;
        if (this.type == 7) {
          this.map.game.startTrade();
        }
      }
    }
    if (this.dialog != null)
    {
      // place the dialog on screen relative to the visible map area (48px cells)
      ShowConnect connect = (ShowConnect)this.dialog;
      // For example, objCol 10, viewStartCol 5 and offsetX 12 give x = (10-5-3)*48 + 12 = 108. The
      // row adds one cell first, so objRow 10 and viewStartRow 5 with offsetY 0 give (10-5+1-3)*48
      // = 144.
      connect.setsx((connect.getObjCol() - this.map.viewStartCol - 3) * 48 + this.map.offsetX);
      connect.setsy((connect.getObjRow() - this.map.viewStartRow + 1 - 3) * 48 + this.map.offsetY);
      this.map.painter.addSorted(connect);
      // The dialog is still queued for this paint before being closed, and the close path requires
      // it to be a PlantDialog.
      if (!BattleScene.gameData.isActive())
      {
        ((PlantDialog)this.dialog).close();
        this.dialog = null;
      }
    }
  }
}
