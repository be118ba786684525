/*
 * A team side panel: a role card at the top with a level badge, a tab bar that switches between
 * member previews and a task list, and an arrow that flips the static expanded flag. While
 * expanded is true, only the card, badge and arrow show and respond. Members are RoleHeadPreview
 * widgets, and the panel's height is the card's height plus memberHeight, recomputed on each add,
 * remove or clear. Pressing the card or a preview starts a drag; releasing it either asks to quit
 * or dismiss when dropped below the panel, or reports the frame to headAreaListener, and then
 * snaps it back.
 */
package app.minimap;

import HD.battle.connect.RoleConnect;
import HD.connect.EventConnect;
import HD.connect.HeadAreaEventConnect;
import HD.ui.map.player.HeadFrameInterface;
import HD.ui.map.uiinterface.UIConnect;

import game.ui.ImageCache;
import game.ui.UiHelper;
import game.effect.WordEffect;
import app.screen.PanelScreen;
import ui.button.ActionButton;
import app.map.rolecard.RoleCard;
import app.map.rolecard.RoleHeadPreview;
import battle2.BattleScene;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import game.GameCanvas;
import game.ScreenManager;
import app.loading.GameMain;
import game.battle2.RoleSprite;
import app.io.PrefixedDataOutput;
import app.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TeamPanel extends Widget implements UIConnect {
   /**
    * Both flags are static, so every panel shares them; teamMode also sets which tab a new TabBar
    * starts on.
    */
   public static boolean expanded;
   public static boolean teamMode;
   public RoleCard headFrame;
   public Vector memberFrames;
   public Vector taskFrames;
   public TabBar tabs;
   public ArrowToggle arrow;
   public MapPanel memberList;
   public WordEffect levelBadge;
   /**
    * The sum of each member preview's height plus a 2-pixel gap, added below the card's height in
    * the panel bounds.
    */
   public int memberHeight;
   public TeamPanel.DragState dragState;
   public HeadAreaEventConnect headAreaListener;
   /**
    * When true, the arrow is neither drawn nor hit-tested while expanded.
    */
   public boolean arrowHidden;

   public TeamPanel(RoleConnect connect, int x, int y, int anchor) {
      // The card is built before the panel has its own bounds because its size sets the panel's
      // size; it is moved to the panel's top-left once the bounds exist.
      this.headFrame = new RoleCard(connect, this.getLeft(), this.getMiddleY(), 6);
      this.dragState = new TeamPanel.DragState();
      // The badge is made from the reincarnation level minus 1 and plays once rather than looping.
      this.levelBadge = new WordEffect(connect.getReincarnationLevel() - 1);
      this.levelBadge.looping = false;
      this.memberFrames = new Vector();
      this.taskFrames = new Vector();
      this.tabs = new TeamPanel.TabBar();
      this.arrow = new TeamPanel.ArrowToggle();
      int frameWidth = this.headFrame.width3;
      int frameHeight = this.headFrame.height3;
      this.posX = x;
      this.posY = y;
      this.width3 = frameWidth;
      this.height3 = frameHeight;
      this.anchor = anchor;
      this.headFrame.position(this.getLeft(), this.getTop(), 20);
      // The map panel sits 12 from the left and 52 below the card, and provides the task panel
      // used by the task tab.
      this.memberList = new MapPanel(12, this.headFrame.getBottom() + 52, 20);
   }

   public void addMember(RoleConnect connect) {
      Widget preview = new RoleHeadPreview(connect);
      this.memberFrames.addElement(preview);
      // For example, a 56-pixel preview adds 58. paint spaces previews a fixed 58 apart,
      // independent of this total.
      this.memberHeight += preview.height3 + 2;
      this.setBounds(this.posX, this.posY, this.headFrame.width3, this.headFrame.height3 + this.memberHeight, this.anchor);
   }

   public void clearMembers() {
      this.memberHeight = 0;
      this.memberFrames.removeAllElements();
      this.taskFrames.removeAllElements();
      this.setBounds(this.posX, this.posY, this.headFrame.width3, this.headFrame.height3 + this.memberHeight, this.anchor);
   }

   public void removeMember(int code) {
      for(int index = 0; index < this.memberFrames.size(); ++index) {
         RoleHeadPreview preview = (RoleHeadPreview)this.memberFrames.elementAt(index);
         // Only the first preview whose role code matches is removed. With no match, memberHeight
         // is unchanged, but the bounds are still reset below.
         if (preview.roleCard.role.getCode() == code) {
            this.memberFrames.removeElement(preview);
            this.memberHeight -= preview.height3 + 2;
            break;
         }
      }

      this.setBounds(this.posX, this.posY, this.headFrame.width3, this.headFrame.height3 + this.memberHeight, this.anchor);
   }

   @Override
   public boolean contains(int x, int y) {
      // This follows what paint shows: when expanded, only the arrow (unless hidden) and the card
      // count as hits.
      if (expanded) {
         if (this.arrow.contains(x, y) && !this.arrowHidden) {
            return true;
         }

         if (this.headFrame.contains(x, y)) {
            return true;
         }
      } else {
         if (this.arrow.contains(x, y)) {
            return true;
         }

         if (this.headFrame.contains(x, y)) {
            return true;
         }

         // The tabs only count when there is something to switch between, the same condition paint
         // uses before drawing them.
         if (this.tabs.contains(x, y) && (this.memberFrames.size() > 0 || this.memberList.taskPanel.list.itemCount() > 0)) {
            return true;
         }

         // Then only the content of the selected tab counts: member previews for the team tab, the
         // task panel otherwise.
         if (this.tabs.teamToggle.selected) {
            for(int index = 0; index < this.memberFrames.size(); ++index) {
               if (((HeadFrameInterface)this.memberFrames.elementAt(index)).contains(x, y)) {
                  return true;
               }
            }
         } else if (this.memberList.taskPanel.contains(x, y)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public void paint(BitmapGraphics graphics) {
      this.headFrame.paint(graphics);
      // The badge is placed to the left of the card's bottom edge on each paint, so it follows a
      // dragged card.
      this.levelBadge.position(this.headFrame.getLeft() - 28, this.headFrame.getBottom(), 36);
      this.levelBadge.paint(graphics);
      // The tab bar is placed at a fixed screen point rather than relative to the panel.
      this.tabs.position(108, 88, 17);
      if (expanded) {
         if (!this.arrowHidden) {
            this.arrow.position(this.tabs.getLeft() - 4, this.tabs.getMiddleY(), 10);
            this.arrow.paint(graphics);
         }
      } else {
         if (this.tabs.teamToggle.selected) {
            for(int index = 0; index < this.memberFrames.size(); ++index) {
               RoleHeadPreview preview = (RoleHeadPreview)this.memberFrames.elementAt(index);
               // While anything is being dragged, previews keep their current spots, so the
               // dragged one stays under the pointer instead of being put back into its row.
               if (!this.dragState.hasTarget()) {
                  preview.position(this.headFrame.getLeft() - 4, this.tabs.getBottom() + 12 + index * 58, 20);
               }

               preview.paint(graphics);
            }
         } else {
            this.memberList.paint(graphics);
         }

         // The tabs and arrow are shown only when there are members or task items.
         if (this.memberFrames.size() > 0 || this.memberList.taskPanel.list.itemCount() > 0) {
            this.tabs.paint(graphics);
            this.arrow.position(this.tabs.getLeft() - 4, this.tabs.getMiddleY(), 10);
            this.arrow.paint(graphics);
         }
      }

   }

   @Override
   public void pointerDragged(int x, int y) {
      if (this.dragState.hasTarget()) {
         TeamPanel.DragState drag = this.dragState;
         // The target moves by the pointer's change since the last event. For example, left 100,
         // lastX 50 and x 58 give a new left of 108.
         drag.target.position(drag.target.getLeft() + x - drag.lastX, drag.target.getTop() + y - drag.lastY, 20);
         drag.lastX = x;
         drag.lastY = y;
      }

      // The task list gets drags whenever its tab is selected, whether or not a frame is being
      // dragged.
      if (this.tabs.taskToggle.selected) {
         this.memberList.taskPanel.list.pointerDragged(x, y);
      }

   }

   @Override
   public void pointerPressed(int x, int y) {
      // Only the first match in this order handles a press: arrow, card, tabs, then member
      // previews on the team tab or the task panel on the task tab.
      if (this.arrow.contains(x, y)) {
         this.arrow.pressed = true;
      } else if (this.headFrame.contains(x, y)) {
         Widget activeWidget = this.headFrame.headInfo.vipIcon;
         boolean hitActive = false;
         // The card's VIP icon is hit-tested only when the icon exists and gameData.active is set;
         // a hit shows the membership expiry instead of starting a drag.
         if (activeWidget != null && BattleScene.gameData.active) {
            hitActive = activeWidget.contains(x, y);
         }

         if (hitActive) {
            UiHelper.showMemberExpiry();
         } else {
            // The card's position and the anchor value 20 are saved so pointerReleased can put it
            // back.
            this.dragState.target = this.headFrame;
            this.dragState.originX = this.headFrame.getLeft();
            this.dragState.originY = this.headFrame.getTop();
            this.dragState.originDepth = 20;
            this.dragState.lastX = x;
            this.dragState.lastY = y;
         }
      } else if (this.tabs.contains(x, y)) {
         this.tabs.pointerPressed(x, y);
      } else if (!this.tabs.taskToggle.selected) {
         // The first preview under the pointer becomes the drag target, with its position saved
         // the same way as the card's.
         for(int index = 0; index < this.memberFrames.size(); ++index) {
            RoleHeadPreview preview = (RoleHeadPreview)this.memberFrames.elementAt(index);
            if (preview.contains(x, y)) {
               this.dragState.target = preview;
               this.dragState.originX = preview.getLeft();
               this.dragState.originY = preview.getTop();
               this.dragState.originDepth = 20;
               this.dragState.lastX = x;
               this.dragState.lastY = y;
               break;
            }
         }
      } else if (this.memberList.taskPanel.contains(x, y)) {
         // Presses on the task panel go through the map panel rather than straight to the task
         // panel.
         this.memberList.pointerPressed(x, y);
      }

   }

   @Override
   public void pointerReleased(int x, int y) {
      // A drop counts as below the panel when the dragged frame's top is lower than the panel's
      // bottom. Nothing happens unless the player is in a squad. A leader dragging their own frame
      // gets the quit prompt, and a leader dragging another member gets the dismiss prompt. Other
      // players can only quit, by dragging their own frame.
      if (this.dragState.hasTarget()) {
         // dropped below the panel: ask to leave the team or to dismiss the member
         if (this.dragState.target.getTop() > this.getBottom()) {
            RoleSprite player = BattleScene.gameData;
            if (player.squad != null) {
               if (player.isLeaderSquad()) {
                  RoleSprite member = BattleScene.gameData.squad.findMember(String.valueOf(this.dragState.target.getRole().getCode()));
                  String memberName;
                  int memberCode;
                  // When the squad has no such member, the dismiss prompt falls back to an empty
                  // name, which selects its generic message, and code 0.
                  if (member != null) {
                     memberName = member.name;
                     memberCode = member.roleCode;
                  } else {
                     memberName = "";
                     memberCode = 0;
                  }

                  if (this.dragState.target.getRole().getCode() == BattleScene.gameData.roleCode) {
                     ScreenManager.pushScreen(new TeamPanel.QuitConfirm());
                  } else {
                     ScreenManager.pushScreen(new TeamPanel.LeaveConfirm(memberName, memberCode));
                  }
               } else if (this.dragState.target.getRole().getCode() == BattleScene.gameData.roleCode) {
                  ScreenManager.pushScreen(new TeamPanel.QuitConfirm());
               }
            }
         } else if (this.headAreaListener != null) {
            // A release inside the panel is treated as a tap on that frame; TeamHud's handler
            // opens the buff screen for the player's own role.
            this.headAreaListener.action(this.dragState.target);
         }

         // Whatever the outcome, the frame returns to where the drag began and the drag ends.
         this.dragState.target.position(this.dragState.originX, this.dragState.originY, this.dragState.originDepth);
         this.dragState.target = null;
      } else {
         this.tabs.pointerReleased(x, y);
         // The arrow toggles only when both press and release land on it.
         if (this.arrow.pressed && this.arrow.contains(x, y)) {
            this.arrow.action();
         }
      }

      // These run on every release, dragging or not, so the arrow's pressed look and the task
      // panel's state are always cleared.
      this.arrow.pressed = false;
      this.memberList.taskPanel.pointerReleased(x, y);
   }

   public class QuitConfirm extends PanelScreen {
      public QuitConfirm() {
         // A centred confirmation for leaving the team yourself; both answers close it with
         // pushScreen(null).
         super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      public void cancel() {
         ScreenManager.pushScreen(null);
      }

      @Override
      public void confirm() {
         ScreenManager.pushScreen(null);

         try {
            // Sends the player's own role code with type 0 under opcode 81.
            GameMain.engineBridge.sendPacket((byte)81, TeamPanel.buildLeavePacket(TeamPanel.this, BattleScene.gameData.roleCode, (byte)0));
         } catch (IOException exception) {
            exception.printStackTrace();
         }

      }

      @Override
      public String getMessage() {
         return "是否退出队伍？";
      }
   }

   public class LeaveConfirm extends PanelScreen {
      public String memberName = "";
      public int memberCode;

      /**
       * A confirmation for removing another member; it closes itself with removeScreen(this).
       */
      public LeaveConfirm(String memberName, int memberCode) {
         this.memberName = memberName;
         this.memberCode = memberCode;
         this.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      public void cancel() {
         ScreenManager.removeScreen(this);
      }

      @Override
      public void confirm() {
         ScreenManager.removeScreen(this);

         try {
            // Sends the chosen member's code with type 1, the same opcode as quitting.
            GameMain.engineBridge.sendPacket((byte)81, TeamPanel.buildLeavePacket(TeamPanel.this, this.memberCode, (byte)1));
         } catch (IOException exception) {
            exception.printStackTrace();
         }

      }

      @Override
      public String getMessage() {
         // An empty name gives the generic prompt; otherwise the name is inserted into the
         // question.
         return this.memberName.length() == 0 ? "是否让此队员离开队伍？" : TextUtil.appendStrings(TextUtil.newBuilderFrom("是否让 "), this.memberName, " 离开队伍？");
      }
   }

   /**
    * A two-tab switch over the static teamMode, drawn on a back-button image whose size becomes
    * the bar's bounds.
    */
   public class TabBar extends Widget {
      public TransformedImageItem backButton = new TransformedImageItem(loadImage("ui_button_back.png", 5));
      public TeamPanel.TabBar.ToggleButton teamToggle;
      public TeamPanel.TabBar.ToggleButton taskToggle;

      public TabBar() {
         this.teamToggle = this.new ToggleButton(loadImage("ui_word_team_on.png", 5), loadImage("ui_word_team_off.png", 5));
         this.teamToggle.selected = TeamPanel.teamMode;
         // Each listener writes teamMode, selects its own toggle and sets the other from teamMode,
         // so exactly one toggle is selected after either fires.
         this.teamToggle.listener = new EventConnect() {
            @Override
            public void action() {
               TeamPanel.teamMode = true;
               TabBar.this.teamToggle.selected = true;
               TabBar.this.taskToggle.selected = !TeamPanel.teamMode;
            }
         };
         this.taskToggle = this.new ToggleButton(loadImage("ui_word_task_on.png", 5), loadImage("ui_word_task_off.png", 5));
         this.taskToggle.selected = !TeamPanel.teamMode;
         this.taskToggle.listener = new EventConnect() {
            @Override
            public void action() {
               TeamPanel.teamMode = false;
               TabBar.this.teamToggle.selected = false;
               TabBar.this.taskToggle.selected = !TeamPanel.teamMode;
            }
         };
         this.setBounds(this.posX, this.posY, this.backButton.width3, this.backButton.height3, this.anchor);
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         this.backButton.position(this.getMiddleX(), this.getMiddleY(), 3);
         this.backButton.paint(graphics);
         // Both toggles are positioned from the back button's centre with different anchor values,
         // team first and task second.
         this.teamToggle.position(this.backButton.getMiddleX(), this.backButton.getMiddleY(), 10);
         this.teamToggle.paint(graphics);
         this.taskToggle.position(this.backButton.getMiddleX(), this.backButton.getMiddleY(), 6);
         this.taskToggle.paint(graphics);
      }

      @Override
      public void pointerPressed(int x, int y) {
         // Only one toggle can be pressed per touch; the team toggle wins if the point lies in
         // both.
         if (this.teamToggle.contains(x, y)) {
            this.teamToggle.pressed = true;
         } else if (this.taskToggle.contains(x, y)) {
            this.taskToggle.pressed = true;
         }

      }

      @Override
      public void pointerReleased(int x, int y) {
         // A toggle fires only if it was pressed and the release is still inside it; both pressed
         // flags are then cleared whatever happened.
         if (this.teamToggle.pressed && this.teamToggle.contains(x, y)) {
            this.teamToggle.action();
         } else if (this.taskToggle.pressed && this.taskToggle.contains(x, y)) {
            this.taskToggle.action();
         }

         this.taskToggle.pressed = false;
         this.teamToggle.pressed = false;
      }

      public class ToggleButton extends ActionButton {
         public TransformedImageItem onButton;
         public TransformedImageItem onOverlay;
         public TransformedImageItem offButton;
         public TransformedImageItem offOverlay;
         public boolean selected;
         public EventConnect listener;

         /**
          * Both states share the same on and off button images, differ only in the label overlay,
          * and take their bounds from the on image.
          */
         public ToggleButton(GameImage onImage, GameImage offImage) {
            this.onButton = new TransformedImageItem(loadImage("ui_button_on.png", 5));
            this.offButton = new TransformedImageItem(loadImage("ui_button_off.png", 5));
            this.onOverlay = new TransformedImageItem(onImage, 0, 0, 20);
            this.offOverlay = new TransformedImageItem(offImage, 0, 0, 20);
            this.setBounds(this.posX, this.posY, this.onButton.width3, this.onButton.height3, this.anchor);
         }

         @Override
         public void action() {
            if (this.listener != null) {
               this.listener.action();
            }

         }

         @Override
         public void paint(BitmapGraphics graphics) {
            if (this.selected) {
               this.onButton.position(this.getMiddleX(), this.getMiddleY(), 3);
               this.onButton.paint(graphics);
               // The label is drawn 2 pixels below the button's centre.
               this.onOverlay.position(this.getMiddleX(), this.getMiddleY() + 2, 3);
               this.onOverlay.paint(graphics);
            } else {
               this.offButton.position(this.getMiddleX(), this.getMiddleY(), 3);
               this.offButton.paint(graphics);
               this.offOverlay.position(this.getMiddleX(), this.getMiddleY() + 2, 3);
               this.offOverlay.paint(graphics);
            }

         }
      }
   }

   /**
    * Draws the loaded arrow when not expanded and a mirrored copy when expanded; its action flips
    * the shared expanded flag.
    */
   public class ArrowToggle extends ActionButton {
      public TransformedImageItem closedIcon;
      public TransformedImageItem openIcon;

      public ArrowToggle() {
         GameImage arrowImage = ImageCache.acquireImage("arrow.png", 53);
         GameImage mirroredImage = GameMain.createBitmapImage(arrowImage.width, arrowImage.height);
         // draws the arrow mirrored into the second image
         mirroredImage.onLoaded().drawRegion(arrowImage, 0, 0, arrowImage.width, arrowImage.height, 2, 0, 0, 20);
         this.closedIcon = new TransformedImageItem(arrowImage, 0, 0, 20);
         this.openIcon = new TransformedImageItem(mirroredImage, 0, 0, 20);
         // The extra 4 pixels of width leave room for the 2-pixel press shift either way in paint.
         this.setBounds(this.posX, this.posY, this.closedIcon.width3 + 4, this.closedIcon.height3, this.anchor);
      }

      @Override
      public void action() {
         TeamPanel.expanded = !TeamPanel.expanded;
      }

      @Override
      public void paint(BitmapGraphics graphics) {
         if (TeamPanel.expanded) {
            // When pressed, the icon shifts 2 pixels: right while expanded, left otherwise.
            if (this.pressed) {
               this.openIcon.position(this.getMiddleX() + 2, this.getMiddleY(), 3);
            } else {
               this.openIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
            }

            this.openIcon.paint(graphics);
         } else {
            if (this.pressed) {
               this.closedIcon.position(this.getMiddleX() - 2, this.getMiddleY(), 3);
            } else {
               this.closedIcon.position(this.getMiddleX(), this.getMiddleY(), 3);
            }

            this.closedIcon.paint(graphics);
         }

      }
   }

   /**
    * target is null when no drag is under way. The origin fields say where to return the frame on
    * release, and the last fields hold the previous pointer position for the move delta.
    */
   public class DragState {
      public HeadFrameInterface target;
      public int originX;
      public int originY;
      public int originDepth;
      public int lastX;
      public int lastY;

      public boolean hasTarget() {
         return this.target != null;
      }
   }

   /**
    * Writes the type byte and then the code int through a PrefixedDataOutput into a memory buffer
    * and returns its bytes. A write failure is swallowed, so the caller gets whatever was written
    * before it.
    */
   public static byte[] buildLeavePacket(TeamPanel panel, int code, byte type) {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new PrefixedDataOutput(buffer);

      try {
         output.writeByte(type);
         output.writeInt(code);
      } catch (Exception exception) {
      }

      return buffer.toByteArray();
   }
}
