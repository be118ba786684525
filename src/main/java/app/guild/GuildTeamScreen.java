/*
 * Shows a guild building's defence teams in a scrollable panel and lets the player add, edit or
 * delete them through the server. Building the screen creates the panel, a loading overlay and a
 * TeamListLoader. The loader sends a list request and registers a reply handler that parses the
 * teams and fills the panel's scroll list with one TeamEntry per team. The outer screen paints the
 * overlay and ignores pointer input until the loader's loaded flag is set. The shared editMode
 * flag switches the panel's buttons and each entry's layout, and a successful delete reloads the
 * list in the same way.
 */
package app.guild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.tiles.TiledBar;
import app.prop.ui.FrameButton;
import app.prop.ui.FrameButton3;
import app.prop.ui.ItemPanel;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.game.RoleSprite;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import guild.depot.ui.TimedWidget;

public class GuildTeamScreen extends Screen2 {
	 /**
	  * One team as parsed from the list reply; members holds the per-member objects read there,
	  * which TeamEntry later casts to BaseStats.
	  */
	 class Team
	  {
	    String name = "";
	    /**
	     * A value of 1 makes TeamEntry create the red in-battle tag; no other value is checked.
	     */
	    byte state;
	    Vector members = new Vector();
	  }
	 
	  /**
	   * Constructing a loader starts a request at once, and the reply handler fills teams and then
	   * sets loaded, which GuildTeamScreen.onPaint polls to drop the loading overlay.
	   */
	  class TeamListLoader
	  {
	    Team[] teams;
	    private boolean loaded;

	    TeamListLoader()
	    {
	      // The handler is registered before the packet goes out, so the handler map already has
	      // an entry for the reply key when the reply comes back.
	      NetReply handler;
	      // Register the reply handler, then request the team list of this building
	      GameMain.engineBridge.handlers.put((handler = new TeamListReply()).getKey(), handler);
	      try {
	    	  GameMain.engineBridge.handlers.put((handler = new TeamListReply()).getKey(), handler);
	    	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	  DataOutputStream dos = new PrefixedDataOutput(baos);
	    	  // Request payload: operation byte 8 and then the guild id; the reply echoes the 8 as
	    	  // its first byte, and readData switches on it.
	    	  dos.writeByte(8);
	    	  dos.writeInt(GuildTeamScreen.this.guildId);
	    	  byte[] data = baos.toByteArray();
	    	  baos.close();
	    	  dos.close();
	        // The packet id -24 read as an unsigned byte is 232 (-24 & 255), which is the same
	        // number getKey returns.
	        GameMain.engineBridge.sendPacket((byte) -24, data);
	      } catch (IOException e) {
	      	e.printStackTrace();
	      }
	    }

	    class TeamListReply
	      implements NetReply
	    {
	      TeamListReply()
	      {
	      }

	      @Override
	      public String getKey() {
	        // Key under which the handler is stored; DeleteReply returns the same key.
	        return String.valueOf(232);
	      }

	      @Override
	      public void readData(ByteArrayInputStream pack) {
	        try {
	        	// Reply layout: operation byte, result code byte, then on success a team count and
	        	// for each team its name, state and members.
	        	DataInputStream in = new PrefixedDataInput(pack);
	        	byte type = in.readByte();
	          byte code = in.readByte();
	          switch (type) {
	          case 8:
	            switch (code) {
	            case 0:
	              // Counts are signed bytes, so at most 127 teams, or 127 members per team, can be
	              // described; a negative count makes the array allocation throw, and the catch
	              // below then skips setting loaded.
	              TeamListLoader.this.teams = new GuildTeamScreen.Team[in.readByte()];
	              for (int i = 0; i < TeamListLoader.this.teams.length; i++) {
	                Team team = new Team();
	                team.name = in.readUTF();
	                team.state = in.readByte();
	                // Each member record holds id, name, level, title, a length-prefixed int
	                // array, an unsigned rank byte and a long time, read in exactly this order.
	                byte memberCount = in.readByte();
	                for (int j = 0; j < memberCount; j++) {
	                  TimedWidget bStats = new TimedWidget();
	                  bStats.id = in.readInt();
	                  bStats.name = in.readUTF();
	                  bStats.level = in.readByte();
	                  bStats.title = in.readUTF();
	                  byte count = in.readByte();
	                  int[] values = new int[count];
	                  for (int k = 0; k < count; k++) {
	                    values[k] = in.readInt();
	                  }
	                  bStats.values = values;
	                  // Masking with 255 reads the rank as unsigned, so a raw byte of -1 becomes
	                  // rank 255.
	                  bStats.rank = (in.readByte() & 255);
	                  bStats.time = in.readLong();
	                  team.members.addElement(bStats);
	                }
	                TeamListLoader.this.teams[i] = team;
	              }
	              // After parsing, entries are appended to the panel's scroll card; if the card
	              // was not cleared first, they are added after any existing children.
	              TeamListPanel.TeamList l = GuildTeamScreen.this.teamPanel.teamList;
	              Team[] teams = TeamListLoader.this.teams;
	              // One banner image is built here and shared by every entry: rect7.png tiled to
	              // the list width minus 64, and its height sets each entry's height.
	              GameImage b = new TiledBar(l.loadImage("rect7.png", 5), l.width3 - 64).image;
	              for (int i = 0; i < teams.length; i++) {
	                Team t = teams[i];
	                TeamListPanel.TeamList.TeamEntry teamEntry = l.new TeamEntry(b, t);
	                l.teamCard.addChild(teamEntry);
	              }
	              break;
	            // Codes 1 to 4 and any other non-zero code only show an error tip and add no
	            // entries.
	            case 1:
	              TipManager.getInstance().showTip(null, "没有公会建筑");
	              break;
	            case 2:
	              TipManager.getInstance().showTip(null, "建筑物没有该功能");
	              break;
	            case 3:
	              TipManager.getInstance().showTip(null, "不是自己公会的建筑");
	              break;

	            case 4:
	              TipManager.getInstance().showTip(null, "您还没有没有公会");
	              break;
	            default:
	              TipManager.getInstance().showTip(null, "未知错误");
	            }
	          
	          }in.close();

	          // This runs for any operation and result code, so the overlay also clears after an
	          // error tip; only an exception thrown before this point leaves loaded false.
	          TeamListLoader.this.loaded = true;
	        } catch (Exception e) {
	          e.printStackTrace();
	        }
	      }
	    }
	  }

	/**
	 * Read by every TeamEntry in paint and pointerPressed, and switched by the panel's EditButton
	 * and CancelButton.
	 */
	public boolean editMode;
	public int guildId;
	public TeamListPanel teamPanel;
	/**
	 * Centred panel holding the scrollable team list as its footer widget; in normal mode its
	 * button row is close, edit and add, and in edit mode only cancel.
	 */
	class TeamListPanel extends ItemPanel
	  {
	    private TeamListPanel.TeamList teamList;

	    public ActionButton closeButton2 = new CloseButton();

	    public ActionButton editButton = new EditButton();

	    public ActionButton addButton = new AddButton();

	    public ActionButton cancelButton = new CancelButton();

	    TeamListPanel()
	    {
	      // Placed at the screen centre with a fixed width of 480.
	      super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 480, 3);
	      addButton(closeButton2);
	      addButton(editButton);
	      addButton(addButton);
	      this.sideButton = new TransformedImageItem(loadImage("word_title_guarderteam_list.png", 7));
	      this.teamList = new TeamList();
	      // The list is shown as the panel's footer widget; teamList is also reached directly by
	      // the reply handlers to add or clear entries.
	      this.footerWidget = this.teamList;
	    }

	    /**
	     * Wraps a VerticalScrollPanel of TeamEntry rows and draws a scroll bar beside it when the
	     * content is taller than the card.
	     */
	    private class TeamList extends Widget
	    {
	      private VerticalScrollPanel teamCard;

	      private ProgressBar scrollBar;

	      TeamList()
	      {
	        // The list is 24 pixels narrower than the panel and has a fixed height of 356.
	        setBounds(posX, posY, 
	          TeamListPanel.this.width3 - 24, 356, anchor);
	        // The card takes the list's own size, so its visible area equals the list bounds.
	        this.teamCard = new VerticalScrollPanel(width3, height3);
	        this.teamCard.gap = 8;
	        // The bar's length is six sevenths of the card height with integer division, so a
	        // 356-pixel card gives 2136 / 7 = 305.
	        this.scrollBar = new ProgressBar(this.teamCard.height3 * 6 / 7);
	      }

	      @Override
	      public void paint(BitmapGraphics g)
	      {
	        this.teamCard.position(getMiddleX(), getTop(), 17);
	        this.teamCard.paint(g);
	        // The scroll bar is only shown while the list can scroll
	        if (this.teamCard.isOverflowing()) {
	          this.scrollBar.position(this.teamCard.getRight() + 8, this.teamCard.getMiddleY(), 3);
	          // The bar is laid out from the card top, the first child's current top, the full
	          // content height, the visible height and the scroll offset.
	          this.scrollBar.layout(this.teamCard.getTop(), this.teamCard.getFirstChild().getTop(), this.teamCard.contentHeight, this.teamCard.height3, this.teamCard.getScrollOffset());

	          this.scrollBar.paint(g);
	        }
	      }

	      @Override
	      public void pointerDragged(int x, int y)
	      {
	        // Drags are forwarded even when they start outside the card, so a scroll that began
	        // inside keeps following the pointer.
	        this.teamCard.pointerDragged(x, y);
	        if (this.teamCard.isOverflowing()) {
	          // The bar is restarted on each drag, but only when the content can scroll.
	          this.scrollBar.start();
	        }
	      }

	      @Override
	      public void pointerPressed(int x, int y) {
	        // Presses outside the card are dropped here, while releases below are always
	        // forwarded.
	        if (this.teamCard.contains(x, y))
	          this.teamCard.pointerPressed(x, y);
	      }

	      @Override
	      public void pointerReleased(int x, int y) {
	        this.teamCard.pointerReleased(x, y);
	      }

	      /**
	       * One row of the list: a banner with the team name, a divider with a member avatar and
	       * level per member, and delete and edit buttons in edit mode.
	       */
	      private class TeamEntry extends Widget
	      {
	        private Team team;

	        private RichText nameText;

	        private RichText battleTag;

	        private Font titleFont;

	        private TransformedImageItem divider;

	        private Vector memberCells;

	        private TransformedImageItem bannerImage;

	        private TransformedImageItem guarderIcon;

            private TransformedImageItem levelIcon;

            private TransformedImageItem teamIcon;

            private ActionButton deleteButton;

            private ActionButton editButton;

	        public TeamEntry(GameImage image, Team team)
	        {
	          // The height is the banner image height plus 16 pixels of spacing.
	          setBounds(posX, posY, TeamListPanel.TeamList.this.width3, image.height + 16, anchor);

	          this.team = team;
	          this.memberCells = new Vector();
	          this.bannerImage = new TransformedImageItem(image, 0, 0, 20);

	          this.titleFont = Font.getFont(3, 18);
	          this.guarderIcon = new TransformedImageItem(loadImage("eg_word_guarder.png", 7));
	          this.levelIcon = new TransformedImageItem(loadImage("word_lv.png", 7));
	          this.divider = new TransformedImageItem(loadImage("line9.png", 5));
	          this.nameText = new RichText(UiHelper.font24Style3, team.name);
	          this.nameText.baseColor = 16777215;

	          // One MemberCell per member, in the order the reply listed them; that order sets the
	          // horizontal slot of each avatar.
	          for (int i = 0; i < team.members.size(); i++) {
	            BaseStats member = (BaseStats)team.members.elementAt(i);
	        	  this.memberCells.add(new MemberCell(member));
	          }

	          this.teamIcon = new TransformedImageItem(loadImage("word_team.png", 7));

	          this.deleteButton = new TeamListPanel.TeamList.TeamEntry.DeleteButton();
	          this.editButton = new TeamListPanel.TeamList.TeamEntry.EditTeamButton();
	          
	          // Only teams in state 1 get the tag, so battleTag stays null for all others and
	          // paint checks for it.
	          if (team.state == 1)
	          {
	            this.battleTag = new RichText(UiHelper.font12Plain, "战斗中");
	            this.battleTag.baseColor = 16711680;
	          }
	        }

	        @Override
	        public void paint(BitmapGraphics g)
	        {
	        	// In normal mode the banner is centred along the bottom edge; in edit mode it
	        	// moves to the left edge to free room on the right for the two buttons.
	        	if (!GuildTeamScreen.this.editMode) {
	        		this.bannerImage.position(getMiddleX(), getBottom(), 33);
	          } else {
	            this.bannerImage.position(getLeft(), getBottom(), 36);
	            
	            this.deleteButton.position(getRight() - 4, getMiddleY(), 40);
	            this.deleteButton.paint(g);
	            this.editButton.position(getRight() - 4, getMiddleY()+8, 24);
	            this.editButton.paint(g);
	          }
	          
	          this.bannerImage.paint(g);
	          
	          // The divider, icons and avatars are placed relative to the banner, so moving the
	          // banner in edit mode moves the whole row with it.
	          this.divider.position(this.bannerImage.getMiddleX(), this.bannerImage.getBottom()-32, 3 );
	          this.divider.paint(g);

	          this.guarderIcon.position(this.divider.getLeft()+72, this.divider.getMiddleY()-6,  40);
	          this.guarderIcon.paint(g);
	          this.levelIcon.position(this.guarderIcon.getRight(), this.divider.getMiddleY()+6,  24);
	          this.levelIcon.paint(g);
	          
	          g.setFont(this.titleFont);
	          g.setColor(16777215);

	          for (int i = 0; i < this.memberCells.size(); i++) {
	            MemberCell mu = (MemberCell)this.memberCells.elementAt(i);
	            // Avatar slots are 44 pixels apart, starting 104 pixels from the divider's left
	            // edge; member index 2 lands at left + 192.
	            mu.position(this.divider.getLeft()+44*i+100+4,
	            		 this.divider.getMiddleY(),33);
	            mu.paint(g);
	            BaseStats bs = mu.member;
	            // Each level is drawn under its avatar on the same line as the level icon; a null
	            // member draws an empty string.
	            if (bs == null)
	              g.drawString("", mu.getMiddleX(), this.levelIcon.getMiddleY(), 3);
	            else {
	            	g.drawString(String.valueOf(((game.mail.PlayerStats) bs).level), mu.getMiddleX(), this.levelIcon.getMiddleY(), 3);
	            }
	          }

	          // The shared font is restored after the larger title font used for the levels.
	          g.setFont(GameCanvas.font);
	          this.teamIcon.position(this.bannerImage.getLeft()+16, this.bannerImage.getTop(), 6);
	          this.teamIcon.paint(g);
	          this.nameText.position(this.teamIcon.getRight()+8, this.teamIcon.getMiddleY(), 6);
	          this.nameText.paint(g);

	          if (this.battleTag != null) {
	            this.battleTag.position(this.guarderIcon.getLeft(), this.levelIcon.getMiddleY(), 6);
	            this.battleTag.paint(g);
	          }
	        }

	        @Override
	        public void pointerPressed(int x, int y)
	        {
	          // Outside edit mode nothing is pressed, and because pressed is only set here,
	          // pointerReleased cannot fire either button in that mode.
	          if (!GuildTeamScreen.this.editMode) return;
	          if (this.deleteButton.contains(x, y)) {
	            this.deleteButton.push(true);
	          } else if (this.editButton.contains(x, y)) {
	            this.editButton.push(true);
	          }
	        }

	        @Override
	        public void pointerReleased(int x, int y)
	        {
	          // A button fires only if it was pressed and is released over itself
	          if (this.deleteButton.pressed && this.deleteButton.contains(x, y)) {
	            this.deleteButton.action();
	          } else if (this.editButton.pressed && this.editButton.contains(x, y)) {
	            this.editButton.action();
	          }
	          // Both press states are cleared on every release, whether or not an action ran.
	          this.deleteButton.push(false);
	          this.editButton.push(false);
	        }

	        @Override
	        public void pointerDragged(int x, int y)
	        {
	        }

	        private class DeleteButton extends FrameButton3
	        {
	          DeleteButton()
	          {
	          }

	          @Override
	          public GameImage createIcon()
	          {
	            return loadImage("word_little_delete.png", 7);
	          }

	          @Override
	          public void action()
	          {
	            SoundEffects.play((byte)4, 1);
	            // Deleting asks for confirmation first; the request is sent only from the dialog's
	            // confirm.
	            ScreenManager.pushScreen(new DeleteConfirmDialog(TeamEntry.this.team.name));
	          }

	          /**
	           * Confirmation dialog for removing one team, holding that team's name for the
	           * message and the request.
	           */
	          private class DeleteConfirmDialog extends PanelScreen
	          {
	            private String teamName;

	            DeleteConfirmDialog(String name)
	            {
	              this.teamName = name;
	              layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,3);
	            }

	            @Override
	            public String getMessage(){
				    // The prompt is built from the remove word, a marker string, the bracketed
				    // team name, a second marker string and the closing question.
				    return TextUtil.concatToBuffer("移除", "\u00a487CEEB")
		                	 .append(TextUtil.newBuilderFrom("[队伍：").append(teamName).append("]").toString()).append("\u00a4FFFFFF").append("，确定吗？").toString();	
	            }

	            @Override
	            public void confirm()
	            {
	              NetReply handler;
	              // The dialog removes itself before sending, so it is gone whatever the reply
	              // turns out to be.
	              ScreenManager.removeScreen(this);
	              GameMain.engineBridge.handlers.put((handler = new GuildTeamScreen.TeamListPanel.TeamList.TeamEntry.DeleteButton.DeleteConfirmDialog.DeleteReply()).getKey(),
	     	    		  handler);
	              try {
	                GameMain.engineBridge.handlers.put((handler = new GuildTeamScreen.TeamListPanel.TeamList.TeamEntry.DeleteButton.DeleteConfirmDialog.DeleteReply()).getKey(),
       	    		  handler);
	                ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                DataOutputStream dos =new PrefixedDataOutput(baos);
	                // Delete payload: operation byte 7, the guild id, then the team name as
	                // modified UTF-8.
	                dos.writeByte(7);
	                dos.writeInt(GuildTeamScreen.this.guildId);
	                dos.writeUTF(TeamEntry.this.team.name);
	                byte[] data = baos.toByteArray();
	                baos.close();
	                dos.close();
	                GameMain.engineBridge.sendPacket((byte) -24, data);
	              } catch (IOException e) {
	              	e.printStackTrace();
	              }
	            }

	            @Override
	            public void cancel()
	            {
	              ScreenManager.removeScreen(this);
	            }

	            /**
	             * Shares key 232 with TeamListReply, and parses the delete result codes 0 to 6.
	             */
	            class DeleteReply
	              implements NetReply
	            {
	              DeleteReply()
	              {
	              }

	              @Override
	              public String getKey()
	              {
	                return String.valueOf(232);
	              }

	              @Override
	              public void readData(ByteArrayInputStream pack) {
	                try {
	                  DataInputStream in = new PrefixedDataInput(pack);

	                  byte type = in.readByte();
	                  byte code = in.readByte();

	                  switch (type) {
	                  case 7:
	                    switch (code) {
	                    // On success the list is rebuilt: a new overlay blocks input, a new loader
	                    // sends a fresh list request, and the card is emptied.
	                    case 0:
	                    	SoundEffects.play((byte)6, 1);
	                      TipManager.getInstance().showTip(null, "操作成功");
	                      
	                      // Reload the team list from the server
	                      GuildTeamScreen.this.loadingOverlay = new LoadingAnimation();
	                      GuildTeamScreen.this.teamLoader = new TeamListLoader();
	                      // Old entries are removed so the reloaded list does not appear after the
	                      // entries already shown.
	                      GuildTeamScreen.this.teamPanel.teamList.teamCard.removeAllChildren();
	                      break;
	                    case 1:
	                      TipManager.getInstance().showTip(null, "没有公会建筑");
	                      break;
	                    case 2:
	                      TipManager.getInstance().showTip(null, "建筑物没有该功能");
	                      break;
	                    case 3:
	                      TipManager.getInstance().showTip(null, "不是自己公会的建筑");
	                      break;
	                    case 4:
	                      TipManager.getInstance().showTip(null, "您还没有没有公会");
	                      break;
	                    case 5:
	                      TipManager.getInstance().showTip(null, "您的权限不足");
	                      break;
	                    case 6:
	                      // Code 6 covers a team that is currently in battle.
	                      TipManager.getInstance().showTip(null, "该队伍正在战斗中，请稍后再试"); break;
	                    default:
	                      TipManager.getInstance().showTip(null, "未知错误");
	                    }
	                  }
	                  in.close();
	                } catch (Exception e) {
	                  e.printStackTrace();
	                }
	              }
	            }
	          }
	        }

	        private class EditTeamButton extends FrameButton3
	        {
	          EditTeamButton()
	          {
	          }

	          @Override
	          public GameImage createIcon()
	          {
	            return loadImage("word_little_editor.png", 7);
	          }

	          @Override
	          public void action()
	          {
	        	  SoundEffects.play((byte)4, 1);
	            // Editing closes this screen and opens the build page for the same guild with this
	            // team's name.
	            GuildTeamScreen.closePanel(GuildTeamScreen.this);
	            ScreenManager.pushScreen(new GuildBuildPage(GuildTeamScreen.this.guildId, TeamEntry.this.team.name));
	          }
	        }

	        private class MemberCell extends Widget
	        {
	          private RoleSprite avatar;

	          private BaseStats member;

	          /**
	           * The avatar sprite is built from three of the member's values, and a member of
	           * quality 3 is drawn faded; the cell takes the sprite's size.
	           */
	          public MemberCell(BaseStats member) {
	            this.member = member;
	            this.avatar = new RoleSprite(member.getMinValue() , member.getCurrentValue(), 
	            		member.getMaxValue());
	            this.avatar.faded = (member.quality == 3);
	            setBounds(posX, posY, this.avatar.width3, this.avatar.height3, anchor);
	          }

	          @Override
	          public void paint(BitmapGraphics g)
	          {
	            this.avatar.position(getMiddleX(), getMiddleY(), 3);
	            this.avatar.paint(g);
	          }
	        }

	      
	      }
	    }

	    private class CloseButton extends FrameButton
	    {
	      CloseButton()
	      {
	      }

	      @Override
	      public GameImage createIcon()
	      {
	        return loadImage("word_close.png", 7);
	      }

	      @Override
	      public void action() {
	    	  SoundEffects.play((byte)3, 1);
	        // Closing removes the whole screen, not just the panel.
	        closePanel(GuildTeamScreen.this);
	      }
	    }

	    private class EditButton extends FrameButton
	    {
	      EditButton()
	      {
	      }

	      @Override
	      public GameImage createIcon()
	      {
	        return loadImage("word_editor.png", 7);
	      }

	      @Override
	      public void action() {
	    	  SoundEffects.play((byte)4, 1);
	        // Entering edit mode replaces the whole button row with the cancel button alone.
	        GuildTeamScreen.this.editMode = true;
	        GuildTeamScreen.TeamListPanel.this.clearButtons();
	        GuildTeamScreen.TeamListPanel.this.addButton(GuildTeamScreen.TeamListPanel.this.cancelButton);
	      }
	    }

	    private class AddButton extends FrameButton
	    {
	      AddButton()
	      {
	      }

	      @Override
	      public GameImage createIcon()
	      {
	        return loadImage("word_add.png", 7);
	      }

	      @Override
	      public void action() {
	    	  SoundEffects.play((byte)3, 1);
	        GuildTeamScreen.closePanel(GuildTeamScreen.this);
	        // Adding opens the build page with only the guild id, unlike editing, which also
	        // passes a team name.
	        ScreenManager.pushScreen(new GuildBuildPage(GuildTeamScreen.this.guildId));
	      }
	    }

	    private class CancelButton extends FrameButton
	    {
	      CancelButton()
	      {
	      }

	      @Override
	      public GameImage createIcon()
	      {
	        return loadImage("word_cancel.png", 7);
	      }

	      @Override
	      public void action() {
	    	  SoundEffects.play((byte)3, 1);
	        // Leaving edit mode rebuilds the row in its first order: close, edit, add.
	        GuildTeamScreen.this.editMode = false;
	        GuildTeamScreen.TeamListPanel.this.clearButtons();
	        GuildTeamScreen.TeamListPanel.this.addButton(GuildTeamScreen.TeamListPanel.this.closeButton2);
	        GuildTeamScreen.TeamListPanel.this.addButton(GuildTeamScreen.TeamListPanel.this.editButton);
	        GuildTeamScreen.TeamListPanel.this.addButton(GuildTeamScreen.TeamListPanel.this.addButton);
	      }
	    }
	  }

	/**
	 * Replaced with a new loader after each successful delete; onPaint reads its loaded flag.
	 */
	public TeamListLoader teamLoader;

	/**
	 * While non-null, it is painted over the panel and every pointer handler returns early.
	 */
	public LoadingAnimation loadingOverlay;

	/**
	 * The panel must exist before the loader is created, because the loader's reply handler adds
	 * entries to teamPanel.
	 */
	public GuildTeamScreen(int guildId)
	{
	    this.guildId = guildId;
	    this.teamPanel = new TeamListPanel();
	    this.loadingOverlay = new LoadingAnimation();
	    this.teamLoader = new TeamListLoader();
	}
	
	@Override
	public void onPaint(BitmapGraphics g)
	{
	    this.teamPanel.paint(g);
	    if (this.loadingOverlay != null) {
	      this.loadingOverlay.paint(g);
	      // The overlay is painted once more on the frame where loaded is seen, and is dropped
	      // from the next frame on.
	      if ((this.teamLoader != null) && (this.teamLoader.loaded))
	        this.loadingOverlay = null;
	    }
	}

	@Override
	public void onPointerPressed(int x, int y)
	{
	    // Input is ignored until the team list has loaded.
	    if (this.loadingOverlay != null) return;
	    if (this.teamPanel.contains(x, y))
	      this.teamPanel.pointerPressed(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y)
	{
	    if (this.loadingOverlay != null) {
	      return;
	    }
	    this.teamPanel.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y)
	{
	    if (this.loadingOverlay != null) return;
	    this.teamPanel.pointerDragged(x, y);
	}

	 /**
	  * Removes the given screen from the screen manager; used by the close, add and edit-team
	  * buttons.
	  */
	 public static void closePanel(GuildTeamScreen panel)
	  {
	    ScreenManager.removeScreen(panel);
	  }

	
	@Override
	public void onRemoved() {
		if (this.teamPanel != null)
		       this.teamPanel.onLoaded();
	}
}
