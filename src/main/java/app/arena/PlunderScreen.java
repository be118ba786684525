/*
 * Runs the plunder arena lobby: it asks the server for arena status when built, then draws either
 * a countdown until the arena opens or, once `loaded` is set, a pageable list of teams, a button
 * tray and a blinking blocker for players who are not first in their squad. The network exchanges
 * defined here follow one pattern: register a `NetReply` under a string key in
 * `GameMain.engineBridge.handlers`, send a packet or command, then have the reply's `readData`
 * parse a `PrefixedDataInput` and remove its own key. `ListRequest` and `PlayerList` share
 * `playerCount` as the paging offset, and the list reloads, appends or prepends rows depending on
 * the request type. Joining and leaving go through `RulesDialog`, whose replies change the join
 * button label, drive the `TeamHud` side panel and call `refresh`. `finish()` turns true only
 * after the first list reply since the last `setup` or `refresh` has been handled and a frame has
 * been painted.
 */
package app.arena;

import HD.screen.connect.Screen;

import app.battle.team.ConfirmDialog;
import app.battle.team.TeamInfo;
import app.battle.team.TeamInfoPanel;
import app.game.RoleNameplate;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.minimap.TeamHud;
import app.prop.ui.ButtonTray;
import app.prop.ui.Divider;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import battle2.BattleScene;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.state.SwitchButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.tiles.TiledBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

public class PlunderScreen
  extends Widget
  implements Screen
{
  public ButtonTray menu;
  public SwitchButton joinButton;
  public GameImage titleImage;
  public EventMenu eventMenu;
  public PlayerList playerList;
  public NotLeaderView notLeaderView;
  public CountdownView countdownView;
  /**
   * While false, `paint` draws only the title and the countdown view (if one exists) and every
   * pointer event is dropped; while true, `paint` and the pointer handlers use `playerList` and
   * `menu`, so `setup` must have run before it is set.
   */
  public boolean loaded;
  /**
   * Makes the rules dialog open at most once per screen instance, on the first loaded paint.
   */
  public boolean rulesShown;
  /**
   * Returned by `finish()`. It is set to false by `setup` and `refresh`, and set to true in
   * `paint` once `refreshRequest.done` is true.
   */
  public boolean finished;
  /**
   * The latest list request. Each new request replaces it, so `finished` tracks only the newest
   * one.
   */
  public ListRequest refreshRequest;
  /**
   * Paging offset sent in every list request. `setPlayers` sets it, `addPlayers` raises it and
   * `insertPlayers` lowers it.
   */
  public int playerCount;

  /**
   * The `BattleStatusReply` handler is registered before the packet goes out, so it is in the
   * table when the answer arrives. The request is packet -18 with payload bytes 1, 1;
   * `ListRequest` uses the same packet id with a different payload.
   */
  public PlunderScreen(EventMenu arena, int x, int y, int w, int h, int anchor)
  {
    this.posX = x;
    this.posY = y;
    this.width3 = w;
    this.height3 = h;
    this.anchor = anchor;
    this.eventMenu = arena;
    this.titleImage = loadImage("screen_title_plunder_larger.png", 5);
    try
    {
      NetReply reply = new BattleStatusReply(this);
      GameMain.engineBridge.handlers.put(reply.getKey(), reply);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new PrefixedDataOutput(baos);
      dos.writeByte(1);
      dos.writeByte(1);
      byte[] data = baos.toByteArray();
      dos.close();
      baos.close();
      GameMain.engineBridge.sendPacket((byte)-18, data);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds the widgets that the loaded branch of `paint` and the pointer handlers dereference,
   * then starts the first full list load. Calling `refresh` alone never creates these widgets.
   */
  public static void setup(PlunderScreen screen)
  {
    screen.playerList = screen.new PlayerList(screen.getMiddleX(), screen.getTop() + 98, 876, 356, 17);
    screen.joinButton = screen.new JoinButton();
    screen.menu = new ButtonTray();
    screen.menu.addButton(screen.new ReturnButton());
    screen.menu.addButton(screen.joinButton);
    screen.menu.addButton(screen.new RefreshButton());
    // only the party leader may join
    if (BattleScene.gameData.squad != null && !BattleScene.gameData.squad.keyAt(0).equals(BattleScene.gameData.getKey()))
    {
      // The first key of the squad is compared with the player's own key, and a null squad counts
      // as leader. Once this view exists it swallows all pointer input and keeps the rules dialog
      // from opening.
      screen.notLeaderView = screen.new NotLeaderView();
    }
    TeamHud.sidePanel.requestData();
    screen.finished = false;
    screen.eventMenu.reload();
    screen.playerCount = 0;
    // Sent after `playerCount` is zeroed, so the reload asks for offset 0.
    screen.refreshRequest = screen.new ListRequest(0);
  }

  /**
   * Repeats the last four steps of `setup` without rebuilding widgets. It is called from the
   * refresh button and after join or leave replies, so `setup` must already have run.
   */
  public static void refresh(PlunderScreen screen)
  {
    screen.finished = false;
    screen.eventMenu.reload();
    screen.playerCount = 0;
    screen.refreshRequest = screen.new ListRequest(0);
  }

  @Override
  public boolean finish()
  {
    return this.finished;
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    g.drawImageAnchored(this.titleImage, getLeft() + 128, getTop() + 54, 3);
    if (this.loaded)
    {
      this.playerList.paint(g);

      // The tray is repositioned on every paint, so it follows the screen's current bounds.
      this.menu.position(getRight() - 16, getTop() + 96, 40);
      this.menu.paint(g);
      if (this.notLeaderView != null)
      {
        this.notLeaderView.position(getMiddleX(), getMiddleY(), 3);
        this.notLeaderView.paint(g);
      }
      // Completion is noticed here rather than in the reply handler, so `finish()` changes only on
      // a paint after the list arrived.
      if ((!this.finished) && (this.refreshRequest != null) && (this.refreshRequest.done))
      {
        this.finished = true;
      }
      if (!this.rulesShown)
      {
        this.rulesShown = true;
        // Only shown when the side panel mode is not 1 and the player leads the squad (or has
        // none).
        if ((TeamHud.sidePanel.mode != 1) && (this.notLeaderView == null))
          ScreenManager.pushScreen(new RulesDialog(false));
      }
    }
    else if (this.countdownView != null)
    {
      this.countdownView.position(getMiddleX(), getMiddleY(), 3);
      this.countdownView.paint(g);
    }
  }

  @Override
  public void pointerDragged(int x, int y)
  {
    if (this.loaded)
    {
      if (this.notLeaderView != null)
      {
        return;
      }
      this.playerList.pointerDragged(x, y);
    }
  }

  @Override
  public void pointerPressed(int x, int y)
  {
    if (this.loaded)
    {
      if (this.notLeaderView != null)
      {
        return;
      }
      // A press goes to at most one of the list and the menu, chosen by position. A release,
      // below, goes to both regardless of position.
      if (this.playerList.contains(x, y))
      {
        this.playerList.pointerPressed(x, y);
      }
      else if (this.menu.contains(x, y))
      {
        this.menu.pointerPressed(x, y);
      }
    }
  }

  @Override
  public void pointerReleased(int x, int y)
  {
    if (this.loaded)
    {
      if (this.notLeaderView != null)
      {
        return;
      }
      this.playerList.pointerReleased(x, y);
      this.menu.pointerReleased(x, y);
    }
  }

  public class NotLeaderView extends Widget
  {
    public Divider ring;
    public ShapeWidget glow;
    public int frame;

    public NotLeaderView()
    {
      this.ring = new Divider(180);
      // Sized to the divider's width with a height of 40, and centered on it in `paint`.
      this.glow = new ShapeWidget(this.ring.width3, 40, -452984832);
    }

    @Override
    public void paint(BitmapGraphics g)
    {
      this.ring.position(getMiddleX(), getMiddleY(), 3);
      this.ring.paint(g);
      this.glow.position(this.ring.getMiddleX(), this.ring.getMiddleY(), 3);
      this.glow.paint(g);
      // blinking message
      if (this.frame % 40 < 20)
      {
        g.setFont(UiHelper.font24Plain);
        g.setColor(16777215);
        g.drawString("您不是队长无法加入比赛！", this.glow.getMiddleX(), this.glow.getMiddleY() - (UiHelper.font24Plain.height >> 1), 17);

        g.setFont(GameCanvas.font);
      }
      // `frame` advances once per paint and the text is drawn while `frame % 40 < 20`. For
      // example, frame 25 is hidden and frame 45 (45 % 40 = 5) is shown, giving 20 paints on, then
      // 20 off.
      this.frame += 1;
    }
  }

  public class RulesDialog extends Screen2
  {
    public Widget content;

    /**
     * `joined` true builds a quit confirmation that sends the leave command. False builds the
     * rules text whose confirm sends the join packet, first sending the leave command when the
     * side panel mode is 0.
     */
    public RulesDialog(boolean joined)
    {
      if (joined)
      {
        this.content = new RoleNameplate("确定退出赛场吗？", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3)
        {
          @Override
          public void onCancel()
          {
            ScreenManager.pushScreen(null);
          }

          @Override
          public void onConfirm()
          {
            ScreenManager.pushScreen(null);
            try
            {
              NetReply reply = new PlunderScreen.RulesDialog.LeaveQueueReply(null);
              GameMain.engineBridge.handlers.put(reply.getKey(), reply);

              // Command -16 carries no payload. Its answer is read by `LeaveQueueReply` under key
              // "240".
              GameMain.engineBridge.sendCommand((byte)-16);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        };
      }
      else
      {
        // Paragraphs are separated with '$', and the ¤-prefixed codes inside the strings are
        // markup interpreted by `ConfirmDialog` and the text widgets.
        StringBuffer buff = new StringBuffer();
        buff.append("1、每次战斗胜利竞技等级+1，并获得退出赛场后清零。").append('$');
        buff.append("2、进入赛场后，即允许其他参赛者随时挑战。").append('$');
        buff.append("3、在“Ready”状态下，系统每5秒会给参赛者¤0000ff竞技点¤ffffff和声望奖励，退出挑战赛后结算奖励。").append('$');
        buff.append("4、¤c70000死亡后装备可能会被对手掠夺，且战后体力和魔力不会自动恢复。请一定谨慎参加。").append('$');
        buff.append("¤ffffff5、¤ffff00掠夺场对战队伍之间没有任何等级限制。");
        this.content = new ConfirmDialog(buff.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3)
        {
          @Override
          public Widget createBody()
          {
            TransformedImageItem score = new TransformedImageItem(loadImage("word_plunder_explain_title.png", 7));

            return score;
          }

          @Override
          public void onCancel()
          {
            ScreenManager.pushScreen(null);
          }

          @Override
          public void onConfirm()
          {
            ScreenManager.pushScreen(null);
            // Mode 0 sends the leave command before the join packet, so two handlers (keys "240"
            // and "237") can be pending at once.
            if (TeamHud.sidePanel.mode == 0)
            {
              try
              {
                NetReply reply = new PlunderScreen.RulesDialog.LeaveQueueReply(null);
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);

                GameMain.engineBridge.sendCommand((byte)-16);
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
            try
            {
              // Packet -19 with bytes 1, 1; the answer is read under key "237".
              NetReply reply = new PlunderScreen.RulesDialog.LeaveArenaReply(null);
              GameMain.engineBridge.handlers.put(reply.getKey(), reply);

              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              DataOutputStream dos = new PrefixedDataOutput(baos);
              dos.writeByte(1);
              dos.writeByte(1);
              byte[] data = baos.toByteArray();
              dos.close();
              baos.close();
              GameMain.engineBridge.sendPacket((byte)-19, data);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        };
      }
    }

    @Override
    public void onPaint(BitmapGraphics g)
    {
      this.content.paint(g);
    }

    @Override
    public void onPointerPressed(int x, int y)
    {
      if (this.content.contains(x, y))
        this.content.pointerPressed(x, y);
    }

    @Override
    public void onPointerReleased(int x, int y)
    {
      this.content.pointerReleased(x, y);
    }

    /**
     * The constructor argument is ignored, and every caller passes null.
     */
    public class LeaveQueueReply
      implements NetReply
    {
      public LeaveQueueReply(BattleStatusReply unused)
      {
      }

      @Override
      public String getKey()
      {
        return String.valueOf(240);
      }

      @Override
      public void readData(ByteArrayInputStream bais)
      {
        try
        {
          DataInputStream dis = new PrefixedDataInput(bais);
          // State 0 resets the join button text, refreshes the list and resets the side panel. Any
          // other value only shows a tip.
          int state = dis.readByte();
          switch (state)
          {
          case 0:
            PlunderScreen.this.joinButton.label.setText("加入掠夺赛");
            TipManager.getInstance().showTip(null, "您已退出比赛，比赛奖励已结算，请注意查收！");

            PlunderScreen.refresh(PlunderScreen.this);
            TeamHud.sidePanel.reset();
            break;
          default:
            TipManager.getInstance().showTip(null, "您没有在掠夺赛队列中");
          }

          dis.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Runs after the try block, so the handler is removed even when parsing throws.
        GameMain.engineBridge.handlers.remove(String.valueOf(240));
      }
    }

    public class LeaveArenaReply
      implements NetReply
    {
      public LeaveArenaReply(BattleStatusReply unused)
      {
      }

      @Override
      public String getKey()
      {
        return String.valueOf(237);
      }

      @Override
      public void readData(ByteArrayInputStream bais)
      {
        try
        {
          DataInputStream dis = new PrefixedDataInput(bais);
          byte state = dis.readByte();
          // State 0 switches the button to the quit text, refreshes the list, then starts the side
          // panel and asks it for data. States 1 and 2 show a tip, and any other value does
          // nothing visible.
          switch (state)
          {
          case 0:
            PlunderScreen.this.joinButton.label.setText("退出赛场");
            TipManager.getInstance().showTip(null, "您现在已加入死亡掠夺赛，该模式战斗后不会自动恢复！请一定要注意HP和MP恢复！");

            PlunderScreen.refresh(PlunderScreen.this);
            TeamHud.sidePanel.start();
            TeamHud.sidePanel.requestData();
            break;
          case 1:
            TipManager.getInstance().showTip(null, "您已经在掠夺场中");
            break;
          case 2:
            TipManager.getInstance().showTip(null, "您不是队长");
          }

          dis.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        GameMain.engineBridge.handlers.remove(String.valueOf(237));
      }
    }
  }

  public class ListRequest
  {
    // 0 reloads the list, 1 appends to its end, 2 inserts at its top
    public byte requestType;
    /**
     * Set only by `ListReply` after the whole reply parsed and the list was updated. A failed
     * parse leaves it false, so `finished` stays false.
     */
    public boolean done;

    /**
     * Payload: byte 0, int offset (current `playerCount`), byte 10, byte 1, sent as packet -18.
     * For example, after a reload of 10 teams an append request sends offset 10.
     */
    public ListRequest(int type)
    {
      this.requestType = ((byte)type);
      try
      {
        NetReply reply = new ListReply(null);
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new PrefixedDataOutput(baos);
        dos.writeByte(0);
        dos.writeInt(PlunderScreen.this.playerCount);
        dos.writeByte(10);
        dos.writeByte(1);
        byte[] data = baos.toByteArray();
        dos.close();
        baos.close();
        GameMain.engineBridge.sendPacket((byte)-18, data);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    public class ListReply
      implements NetReply
    {
      public ListReply(BattleStatusReply unused)
      {
      }

      @Override
      public String getKey()
      {
        return String.valueOf(238);
      }

      /**
       * Reply layout: skipped byte, team count byte, then per team an int number, UTF name, int
       * prestige, int points, int money, a skipped byte, a member count byte, the members, then
       * skipped byte, level byte, skipped byte.
       */
      @Override
      public void readData(ByteArrayInputStream bais)
      {
        try
        {
          DataInputStream dis = new PrefixedDataInput(bais);
          dis.readByte();
          // `readByte` is signed, so counts above 127 arrive negative. The array allocation then
          // throws into the catch, and `done` stays false.
          int count = dis.readByte();
          TeamInfo[] teams = new TeamInfo[count];
          for (int i = 0; i < count; i++)
          {
            TeamInfo team = new TeamInfo();
            team.number = dis.readInt();
            team.teamName = dis.readUTF();
            team.prestige = dis.readInt();
            team.points = dis.readInt();
            team.money = dis.readInt();
            dis.readByte();
            int memberCount = dis.readByte();
            BaseStats[] members = new BaseStats[memberCount];
            // Per member: a property count byte and that many ints, a type byte, a count short,
            // and an int that is read and discarded.
            for (int k = 0; k < memberCount; k++)
            {
              BaseStats role = new BaseStats();
              int propCount = dis.readByte();
              int[] props = new int[propCount];
              for (int j = 0; j < propCount; j++)
                props[j] = dis.readInt();
              role.values = props;
              role.type = dis.readByte();
              role.count = dis.readShort();
              dis.readInt();
              members[k] = role;
            }
            dis.readByte();
            team.level = dis.readByte();
            dis.readByte();
            team.members = members;
            teams[i] = team;
          }

          // `requestType` values outside 0–2 fall into the `default` label shared with 0, so they
          // do a full reload.
          switch (PlunderScreen.ListRequest.this.requestType)
          {
          case 0:
          default:
            PlunderScreen.this.playerList.setPlayers(teams);
            break;
          case 1:
            PlunderScreen.this.playerList.addPlayers(teams);
            break;
          case 2:
            PlunderScreen.this.playerList.insertPlayers(teams);
          }

          dis.close();
          PlunderScreen.ListRequest.this.done = true;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        GameMain.engineBridge.handlers.remove(String.valueOf(238));
      }
    }
  }

  public class PlayerList extends VerticalList
  {
    public RichText pressHint;
    public RichText releaseHint;
    /**
     * Team name to `TeamInfo`. Rows whose name is already present are skipped, so names are unique
     * within the list.
     */
    public Hashtable playersByName;
    public ProgressBar hintView;
    public GameImage rowFrame;
    public TransformedImageItem separator;
    public TeamInfoPanel selected;

    public PlayerList(int x, int y, int w, int h, int anchor)
    {
      super(x, y, w, h, anchor);
      // The scroll indicator is 24 pixels shorter than the list.
      this.hintView = new ProgressBar(this.height3 - 24);

      this.rowFrame = new TiledBar(loadImage("rect7.png", 5), 860).image;

      this.playersByName = new Hashtable();
      this.separator = new TransformedImageItem(ImageCache.acquireImage("strip11.png", 5));
      this.pressHint = new RichText(UiHelper.font16Plain, "松开手指即更新");
      this.pressHint.baseColor = 16777215;
      this.releaseHint = new RichText(UiHelper.font16Plain, "松开手指即更新");
      this.releaseHint.baseColor = 16777215;
    }

    /**
     * The offset grows by the full reply length, duplicates included. For example, 10 plus a reply
     * of 10 gives 20 even if some rows were skipped.
     */
    public void addPlayers(TeamInfo[] teams)
    {
      PlunderScreen.this.playerCount += teams.length;
      for (int i = 0; i < teams.length; i++)
      {
        if (!this.playersByName.containsKey(teams[i].teamName))
        {
          this.playersByName.put(teams[i].teamName, teams[i]);
          super.addChild(new TeamInfoPanel(this.rowFrame, teams[i]));

        }

        // keep at most 30 rows
        if (contentHeight() > 30)
        {
          // Appends trim from the top, dropping the oldest row, and at most one row is removed per
          // incoming team.
          TeamInfoPanel team = (TeamInfoPanel)getFirstChild();
          if ((team != null) && (team.team != null))
          {
            this.content.removeChild(team);
            this.playersByName.remove(team.team.teamName);
          }
        }
      }
    }

    /**
     * The offset shrinks by the reply length, clamped at 0. For example, 20 minus 3 gives 17, and
     * 2 minus 3 gives 0.
     */
    public void insertPlayers(TeamInfo[] teams)
    {
      PlunderScreen.this.playerCount = Math.max(0, PlunderScreen.this.playerCount - teams.length);
      for (int i = 0; i < teams.length; i++)
      {
        if (!this.playersByName.containsKey(teams[i].teamName))
        {
          this.playersByName.put(teams[i].teamName, teams[i]);
          // The insertion index is the team's position in the reply, not the number inserted so
          // far. After a skipped duplicate, the next row lands one slot lower.
          super.insertChild(new TeamInfoPanel(this.rowFrame, teams[i]), i);

        }

        if (contentHeight() > 30)
        {
          // Prepends trim from the bottom, so the rows just inserted stay.
          TeamInfoPanel team = (TeamInfoPanel)lastChild();
          if ((team != null) && (team.team != null))
          {
            this.content.removeChild(team);
            this.playersByName.remove(team.team.teamName);
          }
        }
      }
    }

    public void setPlayers(TeamInfo[] teams)
    {
      // A full reload sets the offset to the received team count and clears the name table before
      // the new rows go in.
      PlunderScreen.this.playerCount = teams.length;
      // Called before the name table is cleared and the new rows are added.
      super.onLoaded();
      this.playersByName.clear();
      for (int i = 0; i < teams.length; i++)
      {
        if (!this.playersByName.containsKey(teams[i].teamName))
        {
          this.playersByName.put(teams[i].teamName, teams[i]);
          super.addChild(new TeamInfoPanel(this.rowFrame, teams[i]));

        }

        if (contentHeight() > 30)
        {
          TeamInfoPanel team = (TeamInfoPanel)getFirstChild();
          if ((team != null) && (team.team != null))
          {
            this.content.removeChild(team);
            this.playersByName.remove(team.team.teamName);
          }
        }
      }
    }

    @Override
    public void paint(BitmapGraphics g)
    {
      super.paint(g);
      if (!isEmpty())
      {
        this.hintView.position(getRight(), getMiddleY(), 3);
        // The indicator is laid out from the list top, the first row's top, the total content
        // height, the visible height and the scroll offset.
        this.hintView.layout(getTop(), getFirstChild().getTop(), this.content.contentHeight, this.height3, getScrollOffset());

        this.hintView.paint(g);
      }
      // The separators and hints are drawn 64 pixels beyond the first and last rows, matching the
      // 64-pixel pull distance checked in `pointerReleased`.
      if (isOverflowing())
      {
        g.setClip(getLeft(), getTop(), this.width3, this.height3);
        Widget firstChild = getFirstChild();
        this.separator.position(getMiddleX(), firstChild.getTop() - 64, 3);
        this.separator.paint(g);
        this.pressHint.position(this.separator.getMiddleX(), this.separator.getMiddleY(), 3);
        this.pressHint.paint(g);
        firstChild = lastChild();
        this.separator.position(getMiddleX(), firstChild.getBottom() + 64, 3);
        this.separator.paint(g);
        this.releaseHint.position(this.separator.getMiddleX(), this.separator.getMiddleY(), 3);
        this.releaseHint.paint(g);

        UiHelper.fillScreen(g);
      }
    }

    @Override
    public void pointerDragged(int x, int y)
    {
      this.content.pointerDragged(x, y);
      // Once a drag passes the threshold, the pressed row is cleared, so a scroll never ends in a
      // challenge dialog.
      if (this.content.isBeyondDragThreshold(y))
      {
        if (this.selected != null)
        {
          this.selected.pressed = false;
          this.selected = null;
        }
      }
      if (this.content.dragging)
        this.hintView.start();
    }

    @Override
    public void pointerPressed(int x, int y)
    {
      this.content.pointerPressed(x, y);
      if (this.content.dragging)
      {
        // The cast holds because every child is added as a `TeamInfoPanel` by the three
        // list-filling methods.
        this.selected = ((TeamInfoPanel)this.content.findChildAt(x, y));
        if (this.selected != null)
          this.selected.pressed = true;
      }
    }

    @Override
    public void pointerReleased(int x, int y)
    {
      this.content.pointerReleased(x, y);
      // The 64 pixel pull checks run only when isOverflowing() is true, and a pull that triggers a
      // request returns before any row tap is handled.
      this.movementFlag = true;
      // A pull whose first-row top is more than 64 pixels below the list top prepends with type 2,
      // and a pull whose last-row bottom is more than 64 pixels above the list bottom appends with
      // type 1. Both also reload the event menu.
      if (isOverflowing())
      {
        // pulled down past the first row: load newer entries
        if (PlunderScreen.this.playerList.getFirstChild().getTop() > PlunderScreen.this.playerList.getTop() + 64)
        {
          PlunderScreen.this.eventMenu.reload();
          PlunderScreen.this.refreshRequest = PlunderScreen.this.new ListRequest(2);
          return;
        }
        // pulled up past the last row: load more entries
        if (PlunderScreen.this.playerList.lastChild().getBottom() < PlunderScreen.this.playerList.getBottom() - 64)
        {
          PlunderScreen.this.eventMenu.reload();
          PlunderScreen.this.refreshRequest = PlunderScreen.this.new ListRequest(1);
          return;
        }
      }
      // Opens the challenge only when the same row was pressed, not cancelled by dragging, and
      // released inside its bounds.
      if ((this.selected != null) && (this.selected.pressed) && (this.selected.contains(x, y)))
      {
        this.selected.pressed = false;
        ScreenManager.pushScreen(new ChallengeDialog(this.selected));
        this.selected = null;
      }
    }

    public class ChallengeDialog extends PanelScreen
    {
      public TeamInfoPanel player;

      public ChallengeDialog(TeamInfoPanel dlg)
      {
        this.player = dlg;
        // Centers the dialog on the arena screen, not on the list.
        layoutFirstAt(PlunderScreen.this.getMiddleX(), PlunderScreen.this.getMiddleY(), 3);
      }

      @Override
      public void cancel()
      {
        ScreenManager.removeScreen(this);
      }

      @Override
      public void confirm()
      {
        // The dialog removes itself first. With a null team, confirming just closes it and nothing
        // is sent.
        ScreenManager.removeScreen(this);
        if (this.player.team != null)
        {
          UiHelper.showLoading();
          try
          {
            NetReply reply = new PlunderScreen.PlayerList.ChallengeReply(null);
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new PrefixedDataOutput(baos);
            // Packet -17 payload: the target team's int number followed by byte 1. Its answer is
            // read under key "239".
            dos.writeInt(this.player.team.number);
            dos.writeByte(1);
            byte[] data = baos.toByteArray();
            dos.close();
            baos.close();
            GameMain.engineBridge.sendPacket((byte)-17, data);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }

      @Override
      public String getMessage()
      {
        // Wraps the team name in ¤ color codes, switching to one code before it and back to
        // "ffffff" after.
        return TextUtil.newBuilderFrom("是否挑战¤ffff00").append(this.player.team.teamName).append('¤').append("ffffff").append("小队？").toString();
      }
    }

    public class ChallengeReply
      implements NetReply
    {
      public ChallengeReply(BattleStatusReply unused)
      {
      }

      @Override
      public String getKey()
      {
        return String.valueOf(239);
      }

      @Override
      public void readData(ByteArrayInputStream bais)
      {
        // Closing the loading indicator before parsing means it goes away even if the reply cannot
        // be read.
        UiHelper.closeLoading();
        try
        {
          DataInputStream dis = new PrefixedDataInput(bais);
          // Codes 1–8 each show a tip. Any other value, for example 0, shows nothing.
          switch (dis.readByte())
          {
          case 1:
            TipManager.getInstance().showTip(null, "发生未知错误");
            break;
          case 2:
            TipManager.getInstance().showTip(null, "该队伍正忙，暂时不能接受挑战");
            break;
          case 3:
            TipManager.getInstance().showTip(null, "该队伍已经不存在");
            break;
          case 4:
            TipManager.getInstance().showTip(null, "该队伍正在战斗中");
            break;
          case 5:
            TipManager.getInstance().showTip(null, "竞技房间不接受挑战");
            break;
          case 6:
            TipManager.getInstance().showTip(null, "不能跟自己战斗");
            break;
          case 7:
            TipManager.getInstance().showTip(null, "您还没有加入比赛");
            break;
          case 8:
            TipManager.getInstance().showTip(null, "不能挑战不同赛场的玩家");
          }
          dis.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        GameMain.engineBridge.handlers.remove(String.valueOf(239));
      }
    }
  }

  public class RefreshButton extends SwitchButton
  {
    public RefreshButton()
    {
      this.label.setText("刷新列表");
    }

    @Override
    public void action()
    {
      SoundEffects.play(SoundEffects.SFX_CANCEL, 1);

      // Restarts the list at offset 0 and clears `finished`, without rebuilding the screen.
      PlunderScreen.refresh(PlunderScreen.this);
    }
  }

  public class JoinButton extends SwitchButton
  {
    /**
     * Any side panel mode other than 3 shows the quit text. A null side panel or mode 3 shows the
     * join text.
     */
    public JoinButton()
    {
      String text = "加入掠夺赛";
      if (TeamHud.sidePanel != null)
      {
        if (TeamHud.sidePanel.mode != 3)
        {
          text = "退出赛场";
        }
        this.label.setText(text);
      }
      else
      {
        this.label.setText("加入掠夺赛");
      }
    }

    @Override
    public void action()
    {
      SoundEffects.play(SoundEffects.SFX_OPEN, 1);
      // Mode 3 opens the rules and join dialog, and every other mode opens the quit confirmation.
      ScreenManager.pushScreen(new RulesDialog(TeamHud.sidePanel.mode != 3));
    }
  }

  public class ReturnButton extends SwitchButton
  {
    public ReturnButton()
    {
      this.label.setText("返回地图");
    }

    @Override
    public void action()
    {
      SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
      // Makes the same `pushScreen(null)` call that the dialogs' cancel handlers use.
      ScreenManager.pushScreen(null);
    }
  }

  public class CountdownView extends Widget
  {
    /**
     * Counts down in real time from the value given to the constructor and never goes below 0.
     */
    public long remainingMillis;
    public long lastTick;
    public Font font;

    public CountdownView(long time)
    {
      setBounds(this.posX, this.posY, 640, 128, this.anchor);

      this.remainingMillis = time;
      this.font = Font.getFont(0, 40);
      this.lastTick = System.currentTimeMillis();
    }

    @Override
    public void paint(BitmapGraphics g)
    {
      g.setFont(this.font);
      g.setColor(16776960);
      g.drawString("距离下次开启时间剩余", getMiddleX(), getTop(), 17);

      g.setFont(UiHelper.font30Plain);
      g.setColor(16777215);
      // The remaining time is split into days, hours, minutes and seconds, each padded to two
      // digits. For example, 90061000 ms is 90061 s, giving 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1
      // minute and 1 second, so "01:01:01:01". A value of 100 days or more shows three digits for
      // days.
      long seconds = this.remainingMillis / 1000L;
      String countdown;
      if (seconds > 0L)
      {
        int days = (int)(seconds / 86400L);
        int h = (int)(seconds / 3600L) % 24;
        int m = (int)(seconds / 60L) % 60;
        int s = (int)(seconds % 60L);
        countdown = (days < 10 ? TextUtil.concatInt("0", days) : Integer.valueOf(days)) + ":" + (h < 10 ? TextUtil.concatInt("0", h) : Integer.valueOf(h)) + ":" + (m < 10 ? TextUtil.concatInt("0", m) : Integer.valueOf(m)) + ":" + (s < 10 ? TextUtil.concatInt("0", s) : Integer.valueOf(s));
      }
      else
      {
        countdown = "00:00:00:00";
      }
      g.drawString(countdown, getMiddleX(), getBottom(), 33);

      g.setFont(GameCanvas.font);
      // Time is subtracted only once more than 500 ms have passed since `lastTick`, so the display
      // steps in chunks of at least half a second. A value reaching 0 triggers the opening on the
      // following paint.
      long delta = System.currentTimeMillis() - this.lastTick;
      if (this.remainingMillis > 0L)
      {
        if (delta > 500L)
        {
          this.remainingMillis = Math.max(0L, this.remainingMillis - delta);
          this.lastTick = System.currentTimeMillis();
        }
      }
      else
      {
        // countdown over: open the arena
        PlunderScreen.this.loaded = true;
        // `loaded` is already true here, so `PlunderScreen.paint` stops drawing this view from the
        // next frame, and `setup` runs only once from this path.
        PlunderScreen.setup(PlunderScreen.this);
      }
    }
  }
}
