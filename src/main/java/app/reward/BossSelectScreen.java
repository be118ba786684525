/*
 * Shows a dimmed full-screen overlay that pages through boss entries one at a time. The
 * constructor reads the trimmed, non-blank lines of a bundled data file and builds one
 * CreateRoleScreen per line. It selects the first entry and then sends a short packet through the
 * engine bridge. Painting and pointer events go from the screen to the panel. The pager inside the
 * panel passes them to the current entry and to its two arrow buttons, which move a shared index
 * and wrap at either end. The panel's event connect removes the whole screen.
 */
package app.reward;

import HD.connect.EventConnect;
import app.loading.GameMain;
import app.character.ui.CreateRoleScreen;
import app.graphics.BitmapGraphics;
import app.io.PrefixedDataOutput;
import app.prop.ui.ItemPanel;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class BossSelectScreen extends Screen2 {
   /**
    * Created in a field initializer, which runs before the constructor body, so the constructor
    * can fill the pager.
    */
   public BossSelectScreen.BossListPanel panel = this.new BossListPanel();

   public BossSelectScreen() {
      BossSelectScreen.BossListPanel.BossPager pager = this.panel.pager;
      Vector bossRes = new Vector();

      InputStream resIs = null;

      // Read errors are only printed, and any lines read before the failure are kept. If nothing
      // is read, currentBoss stays null, and every paint and pointer method of the pager checks
      // for that.
      try {
         resIs = GameMain.openInputFile("boss_example.dat");
         BufferedReader reader = new BufferedReader(new InputStreamReader(resIs));

         String res;
         while((res = reader.readLine()) != null) {
            res = res.trim();
            // Lines holding only whitespace become empty after trim and are skipped, so they never
            // produce an empty entry.
            if (!res.equals("")) {
               bossRes.addElement(res);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // The stream is null here when openInputFile itself threw. Otherwise it is closed even if
         // reading failed partway.
         if (resIs != null) {
            try {
               resIs.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      // Entries keep the order of the non-blank lines in the file, so index i in bosses matches
      // the i-th such line.
      for(int i = 0; i < bossRes.size(); ++i) {
         String rs = (String)bossRes.elementAt(i);
         CreateRoleScreen inf = new CreateRoleScreen(rs);
         pager.bosses.addElement(inf);
      }

      // The index is still its default of 0, so the first entry is shown. The guard avoids
      // elementAt on an empty Vector, which would throw ArrayIndexOutOfBoundsException.
      if (!pager.bosses.isEmpty()) {
         pager.currentBoss = (CreateRoleScreen)pager.bosses.elementAt(pager.index);
      }

      ByteArrayOutputStream bo = null;
      DataOutputStream oo = null;

      try {
         bo = new ByteArrayOutputStream();
         // The payload is a single byte followed by a short, both written through
         // PrefixedDataOutput. It is sent below under packet id -52.
         oo = new PrefixedDataOutput(bo);
         oo.writeByte(1);
         oo.writeShort(41);
         byte[] bos = null;

         try {
            // The bytes are copied out of the buffer before either stream is closed.
            bos = bo.toByteArray();
            GameMain.engineBridge.sendPacket((byte)-52, bos);
            bo.close();
            oo.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onPaint(BitmapGraphics g) {
      UiHelper.drawDimBackground(g);
      // The panel is placed again on every frame from the current screen size, so it follows any
      // change to screenWidth or screenHeight.
      this.panel.position(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
      this.panel.paint(g);
   }

   @Override
   public void onPointerPressed(int x, int y) {
      this.panel.pointerPressed(x, y);
   }

   @Override
   public void onPointerReleased(int x, int y) {
      this.panel.pointerReleased(x, y);
   }

   @Override
   public void onPointerDragged(int x, int y) {
      this.panel.pointerDragged(x, y);
   }

   public class BossListPanel extends ItemPanel {
      public BossListPanel.BossPager pager;

      public BossListPanel() {
         super(880, 360);
         // The same pager object is stored both as the footer widget and in the pager field, 48
         // narrower and 96 shorter than the panel's measured size.
         this.footerWidget = this.pager = this.new BossPager(this.width3 - 48, this.height3 - 96);
         RichText title = new RichText(UiHelper.font28Style3, " ● 特殊佣兵图鉴");
         title.baseColor = 16777215;
         this.sideButton = title;
         // Triggering the panel's event connect removes the whole BossSelectScreen, not just the
         // panel.
         this.setEventConnect(new EventConnect() {
            @Override
            public void action() {
               ScreenManager.removeScreen(BossSelectScreen.this);
            }
         });
      }

      public class BossPager extends Widget {
         public Vector bosses;
         public int index;
         public CreateRoleScreen currentBoss;
         /**
          * Both arrows get their on-screen position only in paint, so hit tests before the first
          * paint use their initial bounds.
          */
         public BossSelectScreen.BossListPanel.BossPager.PrevButton prevButton = new BossSelectScreen.BossListPanel.BossPager.PrevButton();
         public BossSelectScreen.BossListPanel.BossPager.NextButton nextButton = new BossSelectScreen.BossListPanel.BossPager.NextButton();

         public BossPager(int width, int height) {
            this.setBounds(this.posX, this.posY, width, height, this.anchor);
            this.bosses = new Vector();
         }

         @Override
         public void pointerPressed(int x, int y) {
            // A press arms at most one arrow, with prev checked first. The current entry also
            // receives the same press.
            if (this.prevButton.contains(x, y)) {
               this.prevButton.pressed = true;
            } else if (this.nextButton.contains(x, y)) {
               this.nextButton.pressed = true;
            }

            if (this.currentBoss != null) {
               this.currentBoss.pointerPressed(x, y);
            }
         }

         @Override
         public void pointerDragged(int x, int y) {
            if (this.currentBoss != null) {
               this.currentBoss.pointerDragged(x, y);
            }
         }

         @Override
         public void pointerReleased(int x, int y) {
            // An arrow acts only if the release lands on the arrow that was armed by the press.
            // Both flags are then cleared, so sliding off an arrow before releasing cancels it.
            if (this.prevButton.pressed && this.prevButton.contains(x, y)) {
               this.prevButton.action();
            } else if (this.nextButton.pressed && this.nextButton.contains(x, y)) {
               this.nextButton.action();
            }

            this.prevButton.pressed = false;
            this.nextButton.pressed = false;
            if (this.currentBoss != null) {
               this.currentBoss.pointerReleased(x, y);
            }
         }

         @Override
         public void paint(BitmapGraphics g) {
            if (this.currentBoss != null) {
               this.currentBoss.position(this.getMiddleX(), this.getMiddleY(), 3);
               this.currentBoss.paint(g);
            }

            // The arrows are drawn after the entry, so they sit on top of it at the pager's left
            // and right edges.
            this.prevButton.position(this.getLeft(), this.getMiddleY(), 6);
            this.prevButton.paint(g);
            this.nextButton.position(this.getRight(), this.getMiddleY(), 10);
            this.nextButton.paint(g);
         }

         public class PrevButton extends ActionButton {
            public TransformedImageItem arrowImage = new TransformedImageItem(this.loadImage("big_arrow_left.png", 47));

            public PrevButton() {
               this.setBounds(this.posX, this.posY, this.arrowImage.width3, this.arrowImage.height3, this.anchor);
            }

            @Override
            public void action() {
               SoundEffects.play((byte)4, 1);
               // The index wraps backwards: with 3 entries, pressing prev at index 0 moves to 2.
               // The newly shown entry has its scroll reset.
               if (!BossPager.this.bosses.isEmpty()) {
                  if (BossPager.this.index > 0) {
                     --BossPager.this.index;
                  } else {
                     BossPager.this.index = BossPager.this.bosses.size() - 1;
                  }

                  BossPager.this.currentBoss = (CreateRoleScreen)BossPager.this.bosses.elementAt(BossPager.this.index);
                  BossPager.this.currentBoss.resetScroll();
               }
            }

            @Override
            public void paint(BitmapGraphics g) {
               // While pressed, the arrow is drawn 2 pixels further left as press feedback.
               if (this.pressed) {
                  this.arrowImage.position(this.getMiddleX() - 2, this.getMiddleY(), 3);
               } else {
                  this.arrowImage.position(this.getMiddleX(), this.getMiddleY(), 3);
               }

               this.arrowImage.paint(g);
            }
         }

         public class NextButton extends ActionButton {
            public TransformedImageItem arrowImage = new TransformedImageItem(this.loadImage("big_arrow_right.png", 47));

            public NextButton() {
               this.setBounds(this.posX, this.posY, this.arrowImage.width3, this.arrowImage.height3, this.anchor);
            }

            @Override
            public void action() {
               SoundEffects.play((byte)4, 1);
               if (!BossPager.this.bosses.isEmpty()) {
                  // The index wraps forwards: with 3 entries, pressing next at index 2 moves to 0.
                  if (BossPager.this.index < BossPager.this.bosses.size() - 1) {
                     ++BossPager.this.index;
                  } else {
                     BossPager.this.index = 0;
                  }

                  BossPager.this.currentBoss = (CreateRoleScreen)BossPager.this.bosses.elementAt(BossPager.this.index);
                  BossPager.this.currentBoss.resetScroll();
               }
            }

            @Override
            public void paint(BitmapGraphics g) {
               // While pressed, the arrow is drawn 2 pixels further right, mirroring the prev
               // arrow.
               if (this.pressed) {
                  this.arrowImage.position(this.getMiddleX() + 2, this.getMiddleY(), 3);
               } else {
                  this.arrowImage.position(this.getMiddleX(), this.getMiddleY(), 3);
               }

               this.arrowImage.paint(g);
            }
         }
      }
   }
}
