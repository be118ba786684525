/*
 * Shows the player's own team beside a paged list of other teams, with buttons to challenge,
 * inspect, disband or start a match. On creation the screen asks the server for the player's team,
 * and the nested TeamNetHandler parses every reply by its first byte. An opcode 9 reply fills the
 * arena panel and then queries teams ranked near it, and the opcode 6 reply is shown three rows
 * per page by TeamListPanel. Each request calls beginRequest and each parsed reply decrements the
 * same counter. While replies are outstanding, touches are dropped and the loading overlay is
 * painted.
 */
package game.team;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.screen.PanelScreen;
import app.ui.widget.PlayerCard;
import app.util.TextUtil;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.PlayerStats;
import game.sound.SoundEffects;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BattleScreen extends Screen2 {

   public BattleScreen.BattleRoot root = new BattleRoot();

   /**
    * Built as a field initializer, so the handler puts itself into the client's handler table
    * before the constructor sends the first request.
    */
   public TeamNetHandler net = new TeamNetHandler();

   /**
    * Painted over the screen only while the handler is not ready.
    */
   public LoadingAnimation hintOverlay = new LoadingAnimation();

   @Override
   public void onPaint(BitmapGraphics g) {
      // Recentred on the screen midpoint every frame, so the layout follows the current screen
      // size.
      this.root.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.root.paint(g);
      if(!this.net.ready) {
         this.hintOverlay.paint(g);
      }

   }

   public BattleScreen() {
      // ask the server for the player's own team
      try {
         // The second byte, 9, is the same value as the readData case that parses the player's own
         // team.
         GameMain.engineBridge.sendByteValue((byte)-70, (byte)9);
         // Raises pendingCount to 1, which blocks touches until that reply is handled.
         this.net.beginRequest();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onRemoved() {
      SocketClient client = GameMain.engineBridge;
      // Uses the same key that TeamNetHandler's constructor registered, so this screen's handler
      // leaves the client's table when the screen closes.
      client.handlers.remove(this.net.getKey());
   }

   @Override
   public void onPointerReleased(int x, int y) {
      // Touches are discarded while any request is awaiting its reply; the pressed and dragged
      // handlers below follow the same rule.
      if(!this.net.ready) {
         return;
      }
      this.root.pointerReleased(x, y);
   }

   @Override
   public void onPointerPressed(int x, int y) {
      if(!this.net.ready) {
         return;
      }
      this.root.pointerPressed(x, y);
   }

   @Override
   public void onPointerDragged(int x, int y) {
      if(!this.net.ready) {
         return;
      }
      this.root.pointerDragged(x, y);
   }

   /**
    * Runs after the server confirms a disband (opcode 3, status 0). It empties the team list and
    * the arena's team info, so the list falls back to its empty label.
    */
   public void resetTeams() {
      ContentPanel content = this.root.content;
      TeamListPanel teamList = content.teamList;
      teamList.teams.removeAllElements();
      teamList.pageRows.removeAllElements();
      // Page is reset so that a later list starts from its first three rows.
      teamList.page = 0;

      ArenaPanel arena = content.arena;
      TeamPanel teamInfo = arena.teamInfo;
      teamInfo.team = null;
      teamInfo.banner = null;

      teamInfo.infoLines.removeAllElements();
      // The cleared vector is then dropped, which leaves infoLines null until setTeam is called
      // again.
      teamInfo.infoLines = null;

      ArenaPanel.ActionButtons actions = arena.actions;
      // Replaces the DisbandButton installed by the opcode 9 reply, returning the arena to its
      // no-team state.
      actions.matchButton = actions.new MatchButton();
   }

   /**
    * Parses server replies for this screen and tracks how many requests are still outstanding.
    */
   public class TeamNetHandler implements NetReply {

      /**
       * A byte counter: beginRequest increments it and readData decrements it, and ready becomes
       * true once it falls to zero or below.
       */
      public byte pendingCount;
      public boolean ready;

      public TeamNetHandler() {
         GameMain.engineBridge.handlers.put(this.getKey(), this);
      }

      /**
       * Requests the teams whose rank lies in a range. For example, minRank -15 and maxRank 14 are
       * sent as 0 and 14 after opcode 6.
       */
      public void sendTeamQuery(int minRank, int maxRank) {
         try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            PrefixedDataOutput out = new PrefixedDataOutput(bytes);
            out.writeByte(6);
            out.writeInt(Math.max(0, minRank));
            out.writeInt(maxRank);

            try {
               byte[] data = bytes.toByteArray();
               GameMain.engineBridge.sendPacket((byte)-70, data);
               bytes.close();
               out.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

            // Counted only after the packet send has been attempted. An exception while building
            // the packet skips this count.
            this.beginRequest();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public String getKey() {
         // 186 equals the byte -70 read as unsigned (256 - 70), and -70 is the packet type used by
         // every send on this screen.
         return String.valueOf(186);
      }

      /**
       * Reads one reply: an opcode byte, then a body whose layout depends on that opcode. Unknown
       * opcodes are skipped but still count as a reply.
       */
      @Override
      public void readData(ByteArrayInputStream bais) {
         try {
            PrefixedDataInput in = new PrefixedDataInput(bais);
            switch(in.readByte()) {
            case 3:
               // A status byte of 0 means the disband succeeded; any other value shows a failure
               // tip and leaves the team in place.
               if(in.readByte() != 0) {
                  TipManager.getInstance().showTip(null, "解散队伍失败！");
               } else {
                  BattleScreen.this.resetTeams();
                  TipManager.getInstance().showTip(null, "解散队伍成功！");
               }
               break;
            case 4:
               // Challenge result. Status 0 only records this class name in UiHelper.statusText.
               // Statuses 1 to 5 show tips: no team formed, target not found, own team, busy, or
               // currently forming a team. Any other value shows a generic failure.
               switch(in.readByte()) {
               case 0:
                  UiHelper.statusText = BattleScreen.this.getClass().getName();
                  break;
               case 1:
                  TipManager.getInstance().showTip(null, "你尚未组建队伍");
                  break;
               case 2:
                  TipManager.getInstance().showTip(null, "挑战队伍未找到");
                  break;
               case 3:
                  TipManager.getInstance().showTip(null, "无法挑战自己的队伍");
                  break;
               case 4:
                  TipManager.getInstance().showTip(null, "你正忙，不可发起挑战");
                  break;
               case 5:
                  TipManager.getInstance().showTip(null, "你正在组队中，不可发起挑战");
                  break;
               default:
                  TipManager.getInstance().showTip(null, "操作失败");
                  break;
               }
               break;
            case 6:
               Vector teamRows = new Vector();
               // A count of 0 appends nothing, but loadTeams still runs and refreshes the page.
               int count = in.readInt();

               for(int i = 0; i < count; ++i) {
                  teamRows.addElement(new TeamData(in));
               }

               // loadTeams appends to the existing rows rather than replacing them.
               BattleScreen.this.root.content.teamList.loadTeams(teamRows);
               break;
            case 9:
               // A nonzero status leaves the arena without a team and sends no list query.
               if(in.readByte() == 0) {
                  TeamData teamData = new TeamData(in);
                  ArenaPanel arena = BattleScreen.this.root.content.arena;
                  arena.teamInfo.setTeam(teamData);
                  ArenaPanel.ActionButtons actions = arena.actions;
                  actions.matchButton = actions.new DisbandButton();
                  // The query window runs from 20 ranks above to 9 below the team's own rank. For
                  // example, rank 50 queries 30 to 59, and rank 5 queries 0 to 14 after clamping.
                  this.sendTeamQuery(teamData.rank - 20, teamData.rank + 9);
               }
               break;
            }

            in.close();
            // Trace on open: the constructor sets the count to 1. The opcode 9 reply calls
            // sendTeamQuery, which raises it to 2, then this line lowers it to 1. The opcode 6
            // reply then lowers it to 0 and sets ready.
            if(--this.pendingCount <= 0) {
               this.ready = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Runs after every reply, including ones that failed to parse.
         UiHelper.closeLoading();
      }

      /**
       * Marks the screen busy and counts one more expected reply; each call must be matched by one
       * readData call for ready to return.
       */
      public final void beginRequest() {
         this.ready = false;
         ++this.pendingCount;
      }
   }

   /**
    * The right-hand panel: the player's team info at the top of a framed background, and the
    * action buttons at its bottom.
    */
   public class ArenaPanel extends Widget {

      public TransformedImageItem background;
      public TeamPanel teamInfo;
      public ArenaPanel.ActionButtons actions;

      public ArenaPanel() {
         GameImage frame = new TiledBox(ImageCache.acquireImage("rect12.png", 5), 256, 384).image;
         this.background = new TransformedImageItem(frame);
         this.teamInfo = new TeamPanel();
         this.actions = new ArenaPanel.ActionButtons();
         // The panel takes the size of the 256 by 384 tiled frame.
         this.setBounds(this.posX, this.posY, this.background.width3, this.background.height3, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics g) {
         this.background.position(this.getLeft(), this.getTop(), 20);
         this.background.paint(g);
         // Team info sits 8 pixels below the frame top, and the buttons 8 pixels above its bottom,
         // both centred horizontally.
         this.teamInfo.position(this.background.getMiddleX(), this.background.getTop() + 8, 17);
         this.teamInfo.paint(g);
         this.actions.position(this.background.getMiddleX(), this.background.getBottom() - 8, 33);
         this.actions.paint(g);
      }

      @Override
      public void pointerDragged(int x, int y) {
         this.teamInfo.pointerDragged(x, y);
         this.actions.pointerDragged(x, y);
      }

      @Override
      public void pointerPressed(int x, int y) {
         this.teamInfo.pointerPressed(x, y);
         this.actions.pointerPressed(x, y);
      }

      @Override
      public void pointerReleased(int x, int y) {
         this.teamInfo.pointerReleased(x, y);
         this.actions.pointerReleased(x, y);
      }

      /**
       * Holds the play button and a second slot that switches between MatchButton and
       * DisbandButton depending on whether a team is loaded.
       */
      public class ActionButtons extends Widget {

         public PlayButton playButton;
         /**
          * Typed as ActionButton so that readData and resetTeams can swap the subclass in place.
          */
         public ActionButton matchButton;

         public ActionButtons() {
            this.playButton = new PlayButton();
            this.matchButton = new MatchButton();
            this.setBounds(this.posX, this.posY, 240, 72, this.anchor);
         }

         @Override
         public void paint(BitmapGraphics g) {
            // Both buttons are positioned from the same middle point; only the anchor value
            // separates them.
            this.matchButton.position(this.getMiddleX(), this.getMiddleY() + 2, 10);
            this.matchButton.paint(g);
            this.playButton.position(this.getMiddleX(), this.getMiddleY() + 2, 6);
            this.playButton.paint(g);
         }

         @Override
         public void pointerPressed(int x, int y) {
            // The play button takes priority where the two overlap. It is flagged directly, while
            // the other button goes through push.
            if(this.playButton.contains(x, y)) {
               this.playButton.pressed = true;
            } else if(this.matchButton.contains(x, y)) {
               this.matchButton.push(true);
            }

         }

         @Override
         public void pointerReleased(int x, int y) {
            // An action fires only when the pointer is released over the same button it was
            // pressed on. Both flags are cleared afterwards either way.
            if(this.playButton.pressed && this.playButton.contains(x, y)) {
               this.playButton.action();
            } else if(this.matchButton.pressed && this.matchButton.contains(x, y)) {
               this.matchButton.action();
            }

            this.playButton.pressed = false;
            this.matchButton.push(false);
         }

         public class DisbandButton extends IconButton {

            public DisbandButton() {
            }

            @Override
            public void action() {
               // Disbanding needs a loaded team; the dialog asks for confirmation before anything
               // is sent.
               if(ArenaPanel.this.teamInfo.team != null) {
                  ScreenManager.pushScreen(new DisbandConfirmDialog());
               } else {
                  TipManager.getInstance().showTip(null, "您还没有参赛的队伍");
               }

            }

            @Override
            public GameImage createIcon() {
               return ImageCache.acquireImage("function_icon_disband.png", 5);
            }

            public class DisbandConfirmDialog extends PanelScreen {

               public DisbandConfirmDialog() {
                  // The dialog is centred on the screen.
                  super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
               }

               @Override
               public void cancel() {
                  ScreenManager.removeScreen(this);
               }

               @Override
               public void confirm() {
                  // Closes the dialog first, then sends opcode 3 and counts the pending reply,
                  // which readData's case 3 handles.
                  ScreenManager.removeScreen(this);
                  try {
                     GameMain.engineBridge.sendByteValue((byte)-70, (byte)3);
                     BattleScreen.this.net.beginRequest();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               @Override
               public String getMessage() {
                  return "是否解散你的队伍？";
               }
            }
         }

         public class MatchButton extends IconButton {

            public MatchButton() {
            }

            @Override
            public void action() {
               // With no team loaded, this screen is replaced by TeamScene; with a team loaded, a
               // tip says the player already has a team entered.
               if(ArenaPanel.this.teamInfo.team == null) {
                  ScreenManager.removeScreen(BattleScreen.this);
                  ScreenManager.pushScreen(new TeamScene());
               } else {
                  TipManager.getInstance().showTip(null, "您已有队伍参赛");
               }

            }

            @Override
            public GameImage createIcon() {
               return ImageCache.acquireImage("function_icon_match.png", 5);
            }
         }

         public class PlayButton extends IconButton {

            public PlayButton() {
            }

            @Override
            public void action() {
               // Replaces this screen with WarScreen for the player's own team; it needs a loaded
               // team.
               if(ArenaPanel.this.teamInfo.team != null) {
                  ScreenManager.removeScreen(BattleScreen.this);
                  ScreenManager.pushScreen(new WarScreen(ArenaPanel.this.teamInfo.team));
               } else {
                  TipManager.getInstance().showTip(null, "您还没有参赛的队伍");
               }

            }

            @Override
            public GameImage createIcon() {
               return ImageCache.acquireImage("function_icon_play.png", 5);
            }
         }
      }
   }

   /**
    * The left-hand list. teams holds every TeamRow received, and pageRows holds the rows for the
    * current page, three per page.
    */
   public class TeamListPanel extends Widget {

      public Vector teams;
      public Vector pageRows;
      public int page;
      public ActionButton prevButton;
      public ActionButton nextButton;
      public RichText emptyLabel;

      public TeamListPanel() {
         this.setBounds(this.posX, this.posY, 520, 384, this.anchor);
         this.teams = new Vector();
         this.pageRows = new Vector();
         this.prevButton = new TeamListPanel.PrevPageButton();
         this.nextButton = new TeamListPanel.NextPageButton();
         this.emptyLabel = new RichText(UiHelper.font16Plain, "暂无可挑战的队伍");
         this.emptyLabel.baseColor = 12632256;
      }

      /**
       * Builds one TeamRow per TeamData and appends it, then rebuilds the current page.
       */
      public void loadTeams(Vector data) {
         for(int rIndex = 0; rIndex < data.size(); ++rIndex) {
            TeamData data1 = (TeamData)data.elementAt(rIndex);
            TeamRow row = new TeamRow();
            row.team = data1;

            Vector<PlayerStats> playerDatas = data1.members;
            // Each row always gets exactly 5 cards. Missing members are filled with empty cards,
            // and members beyond the fifth are not shown.
            for(int i = 0; i < 5; ++i) {
               if(i < playerDatas.size()) {
                  PlayerStats memberData = playerDatas.elementAt(i);
                  row.members.add(new PlayerCard(memberData));
               } else {
                  row.members.add(new PlayerCard(null));
               }
            }

            // Index 0 is the team name, 1 the server and 2 the rank. TeamRow paints them right to
            // left in that order.
            row.fields = new LabeledField[3];
            RichText scoreText = new RichText(UiHelper.font16Plain, String.valueOf(data1.rank));
            scoreText.baseColor = 16777215;
            row.fields[2] = new LabeledField("排名：", scoreText);
            RichText serverText = new RichText(UiHelper.font16Plain, data1.serverName);
            serverText.baseColor = 16777215;
            row.fields[1] = new LabeledField("区服：", serverText);
            RichText nameText = new RichText(UiHelper.font16Plain, data1.teamName);
            nameText.baseColor = 16777215;
            row.fields[0] = new LabeledField("战队：", nameText);
            this.teams.add(row);
         }

         this.refreshPage();
      }

      /**
       * Copies rows from page*3 up to the end index returned by TextUtil.clampedOffset. If the
       * page starts past the last team, pageRows stays empty.
       */
      public final void refreshPage() {
         this.pageRows.removeAllElements();
         if(this.page * 3 < this.teams.size()) {
            int end = TextUtil.clampedOffset(this.page, 3, this.teams.size(), 3, this.page * 3);

            for(int i = this.page * 3; i < end; ++i) {
               this.pageRows.addElement(this.teams.elementAt(i));
            }
         }

      }

      @Override
      public void paint(BitmapGraphics g) {
         // With no teams, only the empty label is drawn; the paging buttons are neither drawn nor
         // moved.
         if(this.teams.isEmpty()) {
            this.emptyLabel.position(this.getMiddleX(), this.getMiddleY(), 3);
            this.emptyLabel.paint(g);
         } else {
            for(int i = 0; i < this.pageRows.size(); ++i) {
               TeamRow row = (TeamRow)this.pageRows.elementAt(i);
               // Rows are stacked 112 pixels apart, matching TeamRow's height, so three rows fill
               // 336 of the panel's 384 pixels.
               row.position(this.getLeft(), i * 112 + this.getTop(), 20);
               row.paint(g);
            }

            // The paging buttons sit 16 pixels either side of the middle along the bottom edge.
            this.prevButton.position(this.getMiddleX() - 16, this.getBottom(), 40);
            this.prevButton.paint(g);
            this.nextButton.position(this.getMiddleX() + 16, this.getBottom(), 36);
            this.nextButton.paint(g);
            // Rebuilds the page when it is short of 3 rows even though later teams exist. For
            // example, with page 0, 2 rows shown and 6 teams, 3 is less than 6, so the page is
            // rebuilt.
            if((this.page + 1) * 3 < this.teams.size() && this.pageRows.size() < 3) {
               this.refreshPage();
            }
         }

      }

      @Override
      public void pointerPressed(int x, int y) {
         // Rows receive the press only when neither paging button was hit.
         if(this.prevButton.contains(x, y)) {
            this.prevButton.push(true);
         } else if(this.nextButton.contains(x, y)) {
            this.nextButton.push(true);
         } else {
            for(int i = 0; i < this.pageRows.size(); ++i) {
               ((TeamRow)this.pageRows.elementAt(i)).pointerPressed(x, y);
            }
         }

      }

      @Override
      public void pointerReleased(int x, int y) {
         if(this.prevButton.pressed && this.prevButton.contains(x, y)) {
            this.prevButton.action();
         } else if(this.nextButton.pressed && this.nextButton.contains(x, y)) {
            this.nextButton.action();
         } else {
            for(int i = 0; i < this.pageRows.size(); ++i) {
               ((TeamRow)this.pageRows.elementAt(i)).pointerReleased(x, y);
            }
         }

         // Both paging buttons are released after every pointer release, whichever branch ran.
         this.prevButton.push(false);
         this.nextButton.push(false);
      }

      /**
       * Advances one page. Its arrow is arrowbtn.png drawn through GameCanvas.flipper with
       * transform 8; the previous-page button uses 2.
       */
      public class NextPageButton extends ActionButton {

         public TransformedImageItem image;

         public NextPageButton() {
            try {
               GameImage src = this.loadImage("arrowbtn.png", 5);
               GameImage flipped = GameMain.createBitmapImage(src.width, src.height);
               GameCanvas.flipper.drawImage(flipped.onLoaded(), src, 0, 0, 8);
               this.image = new TransformedImageItem(flipped, 0, 0, 20);
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.setBounds(this.posX, this.posY, this.image.width3, this.image.height3, this.anchor);
         }

         @Override
         public void action() {
            SoundEffects.play((byte)4, 1);
            TeamListPanel panel = TeamListPanel.this;
            // Moves on only if the next page has at least one team. With 7 teams, page 1 moves to
            // page 2, starting at row 6; on page 2, 9 is not below 7, so it stays.
            if((panel.page + 1) * 3 < panel.teams.size()) {
               panel.pageRows.removeAllElements();
               int start = ++panel.page * 3;
               int end = TextUtil.clampedOffset(panel.page, 3, panel.teams.size(), 3, start);

               for(int i = panel.page * 3; i < end; ++i) {
                  panel.pageRows.addElement(panel.teams.elementAt(i));
               }
            }

         }

         @Override
         public void paint(BitmapGraphics g) {
            if(this.pressed) {
               // The pressed arrow is drawn 2 pixels lower.
               this.image.position(this.getLeft(), this.getTop() + 2, 20);
            } else {
               this.image.position(this.getLeft(), this.getTop(), 20);
            }

            this.image.paint(g);
         }
      }

      public class PrevPageButton extends ActionButton {

         public TransformedImageItem image;

         public PrevPageButton() {
            try {
               GameImage src = this.loadImage("arrowbtn.png", 5);
               GameImage flipped = GameMain.createBitmapImage(src.width, src.height);
               GameCanvas.flipper.drawImage(flipped.onLoaded(), src, 0, 0, 2);
               this.image = new TransformedImageItem(flipped, 0, 0, 20);
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.setBounds(this.posX, this.posY, this.image.width3, this.image.height3, this.anchor);
         }

         @Override
         public void action() {
            SoundEffects.play((byte)4, 1);
            TeamListPanel panel = TeamListPanel.this;
            // Page 0 is the floor; otherwise the page is decremented and rebuilt from page*3.
            if(panel.page > 0) {
               panel.page--;
               panel.pageRows.removeAllElements();
               int end = TextUtil.clampedOffset(panel.page, 3, panel.teams.size(), 3, panel.page * 3);

               for(int i = panel.page * 3; i < end; ++i) {
                  panel.pageRows.addElement(panel.teams.elementAt(i));
               }
            }

         }

         @Override
         public void paint(BitmapGraphics g) {
            if(this.pressed) {
               // The pressed arrow is drawn 2 pixels higher.
               this.image.position(this.getLeft(), this.getTop() - 2, 20);
            } else {
               this.image.position(this.getLeft(), this.getTop(), 20);
            }

            this.image.paint(g);
         }
      }
   }

   /**
    * One opponent entry: three labelled fields along a divider, five member cards, and challenge
    * and detail buttons at the left.
    */
   public class TeamRow extends SelectableItem {

      public LabeledField[] fields;
      public TeamData team;
      public Vector members;
      public TransformedImageItem divider;
      public TeamDetailButton detailButton;
      public JoinTeamButton joinButton;

      public TeamRow() {
         this.setBounds(this.posX, this.posY, 520, 112, this.anchor);
         this.members = new Vector();
         // The divider is anchored at the row's right edge, 24 pixels below its top, and places
         // the fields.
         this.divider = new TransformedImageItem(this.loadImage("line2.png", 5));
         this.detailButton = new TeamDetailButton();
         this.joinButton = new JoinTeamButton();
      }

      @Override
      public void paint(BitmapGraphics g) {
         this.divider.position(this.getRight(), this.getTop() + 24, 40);
         this.divider.paint(g);
         int i;
         if(this.fields != null) {
            for(i = 0; i < this.fields.length; ++i) {
               // Each field is 128 pixels further left than the one before, starting 184 pixels
               // left of the divider's right end.
               this.fields[i].position(this.divider.getRight() - 184 - i * 128, this.divider.getTop() + 2, 36);
               this.fields[i].paint(g);
            }
         }

         // The challenge button sits at the bottom left, and the detail button is placed directly
         // above it.
         this.joinButton.position(this.getLeft(), this.getBottom() - 2, 36);
         this.joinButton.paint(g);
         this.detailButton.position(this.getLeft(), this.joinButton.getTop(), 36);
         this.detailButton.paint(g);

         for(i = 0; i < this.members.size(); ++i) {
            PlayerCard player = (PlayerCard)this.members.elementAt(i);
            // Cards are 72 pixels apart, starting 80 pixels in from the left; the fifth card
            // starts at left + 368.
            player.position(i * 72 + (this.getLeft() + 80), this.getBottom(), 36);
            player.paint(g);
         }

      }

      @Override
      public void pointerPressed(int x, int y) {
         // The detail button wins if both contain the point. The release handler fires only the
         // button that was pressed and is still under the pointer.
         if(this.detailButton.contains(x, y)) {
            this.detailButton.pressed = true;
         } else if(this.joinButton.contains(x, y)) {
            this.joinButton.pressed = true;
         }

      }

      @Override
      public void pointerReleased(int x, int y) {
         if(this.detailButton.pressed && this.detailButton.contains(x, y)) {
            this.detailButton.action();
         } else if(this.joinButton.pressed && this.joinButton.contains(x, y)) {
            this.joinButton.action();
         }

         this.detailButton.pressed = false;
         this.joinButton.pressed = false;
      }

      /**
       * Sends a challenge against this row's team; the result arrives as readData's opcode 4.
       */
      public class JoinTeamButton extends ScaledSprite {

         public JoinTeamButton() {
            super(72, 40, 0.85F);
         }

         @Override
         public void action() {
            TeamNetHandler handler = BattleScreen.this.net;
            String teamName = TeamRow.this.team.tag;

            try {
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               PrefixedDataOutput out = new PrefixedDataOutput(bytes);
               // The body is opcode 4 followed by the team's tag as a UTF string.
               out.writeByte(4);
               out.writeUTF(teamName);

               try {
                  byte[] data = bytes.toByteArray();
                  GameMain.engineBridge.sendPacket((byte)-70, data);
                  bytes.close();
                  out.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }

               // Counts the reply even if the send threw an IOException, because that exception is
               // caught inside.
               handler.beginRequest();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         public GameImage createPrimaryFrame() {
            return this.loadImage("frame_button1.png", 5);
         }

         @Override
         public GameImage createOverlayFrame() {
            return this.loadImage("frame_button1_light.png", 5);
         }

         @Override
         public GameImage createSecondaryFrame() {
            return this.loadImage("word_battle.png", 7);
         }
      }

      public class TeamDetailButton extends ScaledSprite {

         public TeamDetailButton() {
            super(72, 40, 0.85F);
         }

         @Override
         public void action() {
            // Replaces this screen with WarScreen for the row's team, so the list is not kept.
            ScreenManager.removeScreen(BattleScreen.this);
            ScreenManager.pushScreen(new WarScreen(TeamRow.this.team));
         }

         @Override
         public GameImage createPrimaryFrame() {
            return this.loadImage("frame_button1.png", 5);
         }

         @Override
         public GameImage createOverlayFrame() {
            return this.loadImage("frame_button1_light.png", 5);
         }

         @Override
         public GameImage createSecondaryFrame() {
            return this.loadImage("word_detailed.png", 7);
         }
      }
   }

   /**
    * Lays out the team list and the arena side by side: 520 plus 256 is 776 of its 784 pixels,
    * leaving an 8-pixel gap.
    */
   public class ContentPanel extends Widget {

      public TeamListPanel teamList;
      public ArenaPanel arena;

      public ContentPanel() {
         this.setBounds(this.posX, this.posY, 784, 384, this.anchor);
         this.teamList = new TeamListPanel();
         this.arena = new ArenaPanel();
      }

      @Override
      public void paint(BitmapGraphics g) {
         this.teamList.position(this.getLeft(), this.getTop(), 20);
         this.teamList.paint(g);
         this.arena.position(this.getRight(), this.getBottom(), 40);
         this.arena.paint(g);
      }

      /**
       * Every pointer event goes to both children; each child filters by its own hit tests.
       */
      @Override
      public void pointerDragged(int x, int y) {
         this.teamList.pointerDragged(x, y);
         this.arena.pointerDragged(x, y);
      }

      @Override
      public void pointerPressed(int x, int y) {
         this.teamList.pointerPressed(x, y);
         this.arena.pointerPressed(x, y);
      }

      @Override
      public void pointerReleased(int x, int y) {
         this.teamList.pointerReleased(x, y);
         this.arena.pointerReleased(x, y);
      }
   }

   /**
    * The outer 800 by 480 frame holding the content panel and a title image.
    */
   public class BattleRoot extends ItemPanel {

      public BattleScreen.ContentPanel content;

      public BattleRoot() {
         super(800, 480);
         this.footerWidget = this.content = BattleScreen.this.new ContentPanel();
         // The frame's event connection closes this screen.
         this.setEventConnect(new EventConnect() {
            @Override
            public void action() {
               ScreenManager.removeScreen(BattleScreen.this);
            }
         });
         GameImage src = this.loadImage("title_server_battle.png", 5);
         // The title image is scaled to 75%; for example, 200 by 40 becomes 150 by 30 with integer
         // division.
         GameImage scaled = GameImage.scaled(src, src.width * 75 / 100, src.height * 75 / 100);
         this.sideButton = new TransformedImageItem(scaled, 0, 0, 20);
      }
   }
}
