/*
 * Toggle button that switches the battle between manual and automatic play. The mode lives in the
 * static BattleScene.autoBattleFlag, so every scene shares it. Turning auto on while a countdown
 * view exists also sends packet 111 and cancels the countdown. Turning it off clears
 * AutoBattleController.enabled. refreshImage picks the caption from the flag and paint picks the
 * label highlight from it, so both follow each flag change.
 */
package battle.ui.menu;

import app.loading.GameMain;
import battle.automove.AutoBattleController;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.battle.BattleScene;
import battle.menu.ui.HighlightMenuItem;
import battle.menu.ui.MenuEntry;
import app.io.PrefixedDataOutput;
import game.sound.SoundEffects;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class AutoBattleMenuItem
  extends MenuEntry
{
  
  public GameImage manualImage;
  
  public GameImage autoImage;
  
  public HighlightMenuItem attackItem;
  
  public BattleScene battle;
  
  public AutoBattleMenuItem(BattleScene battle, String label, int x, int y, int width)
  {
    super(x, y, width, "");
    
    attackItem = new HighlightMenuItem(label, getMiddleX(), getTop() + 55, 3);
    
    manualImage = loadImage("word_shoudong.png", 12);
    autoImage = loadImage("word_zidong.png", 12);
    
    // Only the static flag is read here, so calling this before battle is assigned is fine.
    refreshImage();
    this.battle = battle;
  }
  
  public void onLoaded() {
    attackItem.onLoaded();
    sprite.onLoaded();
  }
  
  public void action()
  {
    // Any negative flag means manual, so this branch turns auto on; 0 or 1 go to the else branch
    // and become -1.
    if (BattleScene.autoBattleFlag < 0)
    {
      push(false);
      // With a countdown view present the packet is sent and the countdown cancelled; without one
      // only the flag changes.
      if (battle.countdownView != null)
      {
        battle.setHudPaused(false);
        BattleScene.autoBattleFlag = 1;
        
        try
        {
          // command 111 with the payload bytes -11, 1
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          DataOutputStream dos = new PrefixedDataOutput(os);
          dos.writeByte(-11);
          dos.writeByte(1);
          byte[] data = os.toByteArray();
          dos.close();
          os.close();
          
          // The flag is already 1 here, so if anything in the try throws, the mode still shows as
          // auto and refreshImage below still runs.
          battle.cancelCountdown();
          
          GameMain.engineBridge.sendPacket((byte)111, data);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        
        refreshImage();
      }
      else
      {
        BattleScene.autoBattleFlag = 1;
        refreshImage();
      }
    }
    else
    {
      push(false);
      BattleScene.autoBattleFlag = -1;
      refreshImage();
      
      if (AutoBattleController.enabled) {
        AutoBattleController.enabled = false;
      }
    }
    SoundEffects.play((byte)4, 1);
  }
  
  public void refreshImage()
  {
    // Only exactly 1 shows the auto caption; every other value, 0 included, shows the manual one.
    if (BattleScene.autoBattleFlag == 1) {
      lowerImage = autoImage;
    } else
      lowerImage = manualImage;
  }
  
  public void paint(BitmapGraphics g) {
    sprite.position(getMiddleX(), getMiddleY(), 3);
    sprite.paint(g);
    if (attackItem != null) {
      // The label sits 2 px left of the sprite centre and 54 px below its top, one pixel higher
      // than the constructor placed it.
      attackItem.position(sprite.getMiddleX() - 2, sprite.getTop() + 54, 3);
      
      // Only -1 draws the label unselected; any other flag value draws it selected.
      if (BattleScene.autoBattleFlag == -1) {
        attackItem.selected = false;
      } else
        attackItem.selected = true;
      attackItem.paint(g);
    }
    if (lowerTag != null) {
      lowerTag.position(sprite.getMiddleX(), sprite.getTop() + 98, 3);
      lowerTag.paint(g);
    }
    if (lowerImage != null) {
      g.drawImageAnchored(lowerImage, sprite.getMiddleX(), sprite.getTop() + 98, 3);
    }
  }
  
  public void paintOverlay(BitmapGraphics g) {}
}
