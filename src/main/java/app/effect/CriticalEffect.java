/*
 * FrameSprite whose only addition is a sound played once. Each constructor passes its arguments
 * unchanged to the matching FrameSprite constructor and then loads the sound, so the sound is
 * ready however the effect is built.
 */
package app.effect;

import app.sound.SoundManager;
import app.ui2.ArchiveReader;

public class CriticalEffect extends FrameSprite{
	public boolean played;
	
	public CriticalEffect(ArchiveReader reader, String entryName, int spriteHeight) {
		super(reader, entryName, spriteHeight);
		SoundManager.loadSound("/res/music/baoji.wav", "baoji");
	}

	public CriticalEffect(ArchiveReader reader, String entryName, int spriteHeight, int animationSpeed) {
		super(reader, entryName, spriteHeight, animationSpeed);
		SoundManager.loadSound("/res/music/baoji.wav", "baoji");
	}

	public CriticalEffect(ArchiveReader reader, String entryName, byte[] frames, int animationSpeed, byte[][] clips) {
		super(reader, entryName, frames, animationSpeed, clips);
		SoundManager.loadSound("/res/music/baoji.wav", "baoji");
	}

	public CriticalEffect(ArchiveReader reader, String entryName, int spriteHeight, byte[] anims) {
		super(reader, entryName, spriteHeight, anims);
		SoundManager.loadSound("/res/music/baoji.wav", "baoji");
	}

	public CriticalEffect(ArchiveReader reader, String entryName, int spriteHeight, int animationSpeed, byte[][] clips) {
		super(reader, entryName, spriteHeight, animationSpeed, clips);
		SoundManager.loadSound("/res/music/baoji.wav", "baoji");
	}

	/**
	 * Replaces refreshFrame: the first call plays the sound and sets played, and later calls do
	 * nothing, so the sound never repeats for this instance.
	 */
	@Override
	public void refreshFrame() {
		if(!played){
			played = true;
			SoundManager.playSound("baoji", 1);
		}
	}

}
