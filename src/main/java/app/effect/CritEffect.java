/*
 * Frame sprite that plays the loaded baoji sound on the first refreshFrame call; soundPlayed keeps
 * every later call silent.
 */
package app.effect;

import app.ui2.ArchiveReader;
import app.sound.SoundManager;

public class CritEffect extends FrameSprite {
   public boolean soundPlayed;

   public CritEffect(ArchiveReader archive, String name, int x, int y) {
      super(archive, name, x, y);
      SoundManager.loadSound("/res/music/baoji.wav", "baoji");
   }

   @Override
   public void refreshFrame() {
      if (!this.soundPlayed) {
         this.soundPlayed = true;
         SoundManager.playSound("baoji", 1);
      }

   }
}
