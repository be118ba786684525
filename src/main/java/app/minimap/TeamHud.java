/*
 * A full-screen map HUD that keeps a list of child widgets, built in the constructor, plus a list
 * of DynamicUIConnect widgets that drop out once finished. It passes ticks, painting and pointer
 * events to the children in list order. Several children live in static fields and are created
 * only when null, so later HUD instances reuse and reposition them. paint also follows
 * UiHelper.initialized and switches between two layouts: one with a RockerPad popup and a rebuilt
 * eight-button action bar, the other with no popup and the bar's default buttons.
 */
package app.minimap;

import HD.battle.connect.RoleConnect;
import HD.connect.HeadAreaEventConnect;
import HD.ui.map.player.HeadFrameInterface;
import HD.ui.map.uiinterface.DynamicUIConnect;
import HD.ui.map.uiinterface.UIConnect;

import game.ui.UiHelper;
import app.screen.BuffStatusScreen;
import app.chat.ChatWindow;
import game.ui.map.ButtonPanel;
import game.ui.hotbar.HotBar;
import app.ui.map.menu.ActivityButton;
import app.ui.map.menu.BagButton;
import app.ui.map.menu.ConfigButton;
import app.ui.map.menu.DungeonButton;
import app.ui.map.menu.FigureButton;
import app.ui.map.menu.GuildButton;
import app.ui.map.menu.HandButton;
import app.ui.map.menu.MenuPanel;
import app.topmenu.TopMenuPanel;
import app.map.transfer.TransferPanel;
import ui.rocker.RockerPad;
import battle2.BattleScene;
import app.graphics.BitmapGraphics;
import ui.frame.Widget;
import game.GameCanvas;
import game.ScreenManager;
import math.trig.Trig;
import app.game2.GameView;
import app.ui.RewardWidget;
import game.battle2.SceneController;

import java.util.Enumeration;
import java.util.Vector;

public class TeamHud extends Widget {
   public game.battle2.BattleScene ownRole;
   public static ChatWindow sharedBadge;
   public SceneController sessionInfo;
   public MenuPanel actionBar;
   public TeamPanel teamPanel;
   public RockerPad popupMenu;
   /**
    * While false, paint draws nothing at all; it is static, so it affects every instance.
    */
   public static boolean visible = true;
   public Vector children;
   public static RewardWidget sidePanel;
   public static TransferPanel infoPanel;
   public static TopMenuPanel miniMap;
   public static ButtonPanel statusBar;
   public static HotBar effectPool;
   /**
    * movement ticks these and removes each one whose finish() returns true, after calling its
    * clear().
    */
   public Vector dynamicWidgets;

   public TeamHud(game.battle2.BattleScene role, SceneController controller) {
      this.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 20);
      this.ownRole = role;
      this.sessionInfo = controller;
      this.actionBar = new MenuPanel(GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 12, 40);
      effectPool = new HotBar();
      // The new HotBar is stored both here and in MenuPanel.overlay, so both refer to the same
      // object.
      MenuPanel.overlay = effectPool;
      // The mini map and the status bar are created once and then shared by every later HUD,
      // placed relative to the hero at creation time.
      if (miniMap == null) {
         miniMap = new TopMenuPanel(BattleScene.hero.getLeft() - 32, 16, 24);
      }

      // An existing chat window is moved back to the bottom-left position and re-laid-out rather
      // than rebuilt.
      if (sharedBadge == null) {
         sharedBadge = new ChatWindow(this.getLeft() + 8, GameCanvas.screenHeight - 44, 36);
      } else {
         sharedBadge.position(this.getLeft() + 8, GameCanvas.screenHeight - 44, 36);
         sharedBadge.reloadLayout();
      }

      if (this.teamPanel == null) {
         this.teamPanel = new TeamPanel(role, this.getLeft() + 20, this.getTop() + 4, 20);
         // Head-area taps from the team panel come back to HeadAreaHandler, which opens the buff
         // screen for the player's own role.
         this.teamPanel.headAreaListener = this.new HeadAreaHandler();
      } else {
         this.teamPanel.position(this.getLeft() + 20, this.getTop() + 12, 20);
      }

      if (statusBar == null) {
         statusBar = new ButtonPanel(BattleScene.hero.getMiddleX(), BattleScene.hero.getBottom() + 8, 17);
      }

      infoPanel = new TransferPanel();
      // The previous reward widget gets onLoaded() and is released, with a GC request, before its
      // replacement is made.
      if (sidePanel != null) {
         sidePanel.onLoaded();
         sidePanel = null;
         System.gc();
      }

      sidePanel = new RewardWidget(1, this.getTop() + 98, 20);
      // List order is both paint order, so later children draw over earlier ones, and the order of
      // event dispatch.
      this.children = new Vector();
      this.children.addElement(this.actionBar);
      this.children.addElement(sharedBadge);
      this.children.addElement(this.teamPanel);
      this.children.addElement(miniMap);
      this.children.addElement(infoPanel);
      this.children.addElement(statusBar);
      this.children.addElement(sidePanel);
      this.dynamicWidgets = new Vector();
   }

   public void addMember(RoleConnect connect) {
      if (this.teamPanel != null) {
         this.teamPanel.addMember(connect);
      }

   }

   public boolean isMenuOpen() {
      // Returns false when the popup has not been created yet.
      return this.popupMenu != null ? this.popupMenu.active : false;
   }

   @Override
   public boolean contains(int x, int y) {
      Enumeration elements = this.children.elements();

      while(elements.hasMoreElements()) {
         if (((UIConnect)elements.nextElement()).contains(x, y)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public void movement() {
      Enumeration elements = this.children.elements();

      while(elements.hasMoreElements()) {
         ((UIConnect)elements.nextElement()).movement();
      }

      elements = this.dynamicWidgets.elements();

      // After a removal, i is decremented so the element that shifts into slot i is not skipped.
      // With [A, B] and A finished, A is removed, i goes from 0 to -1 and then back to 0, where B
      // now sits.
      for(int i = 0; i < this.dynamicWidgets.size(); ++i) {
         DynamicUIConnect widget = (DynamicUIConnect)this.dynamicWidgets.elementAt(i);
         if (widget.finish()) {
            widget.clear();
            this.dynamicWidgets.removeElementAt(i--);
         } else {
            widget.movement();
         }
      }

   }

   @Override
   public void paint(BitmapGraphics graphics) {
      if (visible) {
         // The layout switch runs lazily in paint, once per change of UiHelper.initialized. On
         // becoming true it creates the popup, links it to the scene controller, centres the chat
         // window, and rebuilds the action bar as four columns with a back button plus seven menu
         // buttons.
         if (UiHelper.initialized && this.popupMenu == null) {
            // The popup's y is the screen height minus 18/640 of the design height, so the offset
            // scales with the design height.
            this.popupMenu = new RockerPad(this.sessionInfo, 18, (int)(GameCanvas.screenHeight - GameView.designHeight * 18.0F / 640.0F), 36);
            this.sessionInfo.fightPanel = this.popupMenu;
            sharedBadge.position((GameCanvas.screenWidth >> 1) - 64, GameCanvas.screenHeight - 44, 33);
            this.actionBar.columns = 4;
            this.actionBar.buttons.removeAllElements();
            this.actionBar.addButton(this.actionBar.new BackButton());
            this.actionBar.addButton(new ConfigButton());
            this.actionBar.addButton(new ActivityButton());
            this.actionBar.addButton(new HandButton());
            this.actionBar.addButton(new DungeonButton());
            this.actionBar.addButton(new GuildButton());
            this.actionBar.addButton(new BagButton());
            this.actionBar.addButton(new FigureButton());
         } else if (!UiHelper.initialized && this.popupMenu != null) {
            this.popupMenu = null;
            this.sessionInfo.fightPanel = null;
            this.actionBar.initButtons();
            sharedBadge.position(this.getLeft() + 8, GameCanvas.screenHeight - 44, 36);
         }

         if (infoPanel != null) {
            // Keeps the transfer panel just below and to the right of the status bar. statusBar is
            // created in the constructor, so it is not null here.
            infoPanel.position(statusBar.getRight(), statusBar.getBottom() + 24, 24);
         }

         Enumeration elements = this.children.elements();

         while(elements.hasMoreElements()) {
            UIConnect child = (UIConnect)elements.nextElement();
            // Button panels are repositioned every frame so they follow the hero, 72 to the right
            // of its centre and 8 below its bottom.
            if (child instanceof ButtonPanel) {
               ((ButtonPanel)child).position(BattleScene.hero.getMiddleX() + 72, BattleScene.hero.getBottom() + 8, 24);
            }

            child.paint(graphics);
         }

         elements = this.dynamicWidgets.elements();

         while(elements.hasMoreElements()) {
            DynamicUIConnect widget = (DynamicUIConnect)elements.nextElement();
            widget.paint(graphics);
         }

         if (this.popupMenu != null) {
            this.popupMenu.paint(graphics);
         }

         if (this.popupMenu != null) {
            // The margin is set after the popup has painted. It is capped at 30 and clamped at 0:
            // a top of 12 gives 12, and a top of -5 gives 0.
            int top = this.popupMenu.getTop();
            if (top >= 30) {
               this.popupMenu.margin = 30;
            } else {
               this.popupMenu.margin = (short)(top > 0 ? top : 0);
            }
         }

      }
   }

   @Override
   public void pointerDragged(int x, int y) {
      // Drags go to every child, not only the one under the pointer, so a drag that leaves a
      // child's area still reaches it.
      Enumeration elements = this.children.elements();

      while(elements.hasMoreElements()) {
         ((UIConnect)elements.nextElement()).pointerDragged(x, y);
      }

   }

   @Override
   public void pointerPressed(int x, int y) {
      Enumeration elements = this.children.elements();

      while(elements.hasMoreElements()) {
         UIConnect child = (UIConnect)elements.nextElement();
         // Every child containing the point gets the press, not just the first one found.
         if (child.contains(x, y)) {
            child.pointerPressed(x, y);
         }
      }

   }

   @Override
   public void pointerReleased(int x, int y) {
      // Releases go to all children so each can clear its pressed or drag state, wherever the
      // pointer ended.
      Enumeration elements = this.children.elements();

      while(elements.hasMoreElements()) {
         ((UIConnect)elements.nextElement()).pointerReleased(x, y);
      }

   }

   /**
    * popupMenu must not be null here. The result is true when the angle from the popup's centre to
    * the point is at least 45 and below 225.
    */
   public boolean isInRing(int x, int y) {
      int angle = Trig.angleBetween(this.popupMenu.centerX, this.popupMenu.centerY, x, y);
      return angle >= 45 && angle < 135 || angle >= 135 && angle < 225;
   }

   public class HeadAreaHandler implements HeadAreaEventConnect {
      @Override
      public void action(HeadFrameInterface frame) {
         // Only taps on the player's own head frame open the buff status screen; other members'
         // frames do nothing here.
         if (frame.getRole().getCode() == TeamHud.this.ownRole.roleCode) {
            ScreenManager.pushScreen(new BuffStatusScreen());
         }

      }
   }
}
