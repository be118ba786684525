/*
 * A `FrameSprite` that loads the `sword` sound in both constructors and plays it the first time
 * `refreshFrame` is called; `swordPlayed` limits it to one play per instance.
 */
package app.effect;

import app.sound.SoundManager;
import app.ui2.ArchiveReader;

public class SwordEffect
  extends FrameSprite {
  public boolean swordPlayed;
  
  public SwordEffect(ArchiveReader reader, String name, int count) {
    super(reader, name, count);
    SoundManager.loadSound("/res/music/sword.wav", "sword");
  }

  /**
   * Replaces the inherited `refreshFrame`, and its only work is the one-time sound.
   */
  @Override
  public void refreshFrame() {
    if (!this.swordPlayed) {
      this.swordPlayed = true;
      SoundManager.playSound("sword", 1);
    }
  
  }
  public SwordEffect(ArchiveReader reader, String name, int frameHeight, int delay, byte[][] sequences) {
    super(reader, name, frameHeight, delay, sequences);
    SoundManager.loadSound("/res/music/sword.wav", "sword");
  }
}
