/*
 * Draws a two-flame fire burst. Each Flame pairs a fire animation with a halo animation at a
 * random offset. run() moves every flame through waiting, fire-and-halo, halo-only and finished,
 * and plays the fire sound the first time a flame starts burning. paint() draws only what the
 * current state shows, adding the effect's posX/posY set through setX/setY to each flame's own
 * offset. The effect counts as ended once the last flame finishes.
 */
package app.battle.effect2;

import battle.RunConnect;
import battle.ShowConnect;
import battle.effect.EffectConnect;

import app.effect.Animation;
import app.graphics.BitmapGraphics;
import app.sound.SoundManager;
import app.ui2.ArchiveReader;
import app3.MathUtils;

public class FireEffect implements EffectConnect, ShowConnect, RunConnect {
	
	/**
	 * Bounds every loop over flames, so it must not exceed the flames array length.
	 */
	public byte effectCount = 2;
	
	public Flame[] flames = new Flame[2];
	
	public int posX;
	public int posY;
	
	/**
	 * Per-frame offsets passed to the fire animation, with three entries matching its frame count
	 * of 3; haloOffsets likewise has four for a frame count of 4.
	 */
	public byte[][] fireOffsets = { {0, 0}, {-8, -4}, {-7, -5} };
	public byte[][] haloOffsets = { {0, 0}, {-6, -6}, {-10, -11}, {-11, -11} };

	// state: 0 waiting, 1 fire and halo, 2 halo only, 3 finished
	public class Flame {
		
	    public boolean started;
		public Animation fireEffect;
		public Animation haloEffect;
		/**
		 * In state 0, timer counts run() calls until it reaches duration.
		 */
		public int duration;
		public int timer;
		public byte state;
		public int baseX;
		public int baseY;
		
		public Flame(final ArchiveReader archive, int x, int y, int duration) {
			this.duration = duration;
			this.fireEffect = new Animation(archive, "fire", 3, 1, fireOffsets);
			this.haloEffect = new Animation(archive, "halo", 4, 1, haloOffsets);
			this.fireEffect.posX = x + 8;
			this.fireEffect.posY = y + 4;
			this.haloEffect.posX = x;
			this.haloEffect.posY = y;
			this.baseX = x;
			this.baseY = y;
			// Each Flame loads the same "fire" sound on construction.
			SoundManager.loadSound("/res/music/fire.wav", "fire");
		}
		
	}

	@Override
	public void addEffect(byte effect) {
	}

	@Override
	public byte getFrame() {
		// Reports the first flame's halo frame, regardless of the other flames.
		return this.flames[0].haloEffect.frame;
	}

	@Override
	public boolean isEnd() {
		// Only the last flame is checked, so earlier flames are not waited on.
		return this.flames[this.effectCount - 1].state == 3;
	}

	@Override
	public void paint(BitmapGraphics g, int baseX, int baseY) {
		for (int i = 0; i < this.effectCount; i++) {
			Flame flame = this.flames[i];
			switch (flame.state) {
			case 1:
				// Positions are recomputed on every paint, so setX/setY moves flames that are
				// already burning.
				flame.fireEffect.posX = this.posX + 8 + flame.baseX;
				flame.fireEffect.posY = this.posY + 4 + flame.baseY;
				flame.haloEffect.posX = this.posX + flame.baseX;
				flame.haloEffect.posY = this.posY + flame.baseY;
				flame.fireEffect.paint(g, baseX, baseY);
				flame.haloEffect.paint(g, baseX, baseY);
				break;
			case 2:
				flame.haloEffect.posX = this.posX + flame.baseX;
				flame.haloEffect.posY = this.posY + flame.baseY;
				flame.haloEffect.paint(g, baseX, baseY);
				break;
			}
		}
	}

	@Override
	public void run() {
		for (byte effectNum = 0; effectNum < this.effectCount; ++effectNum) {
			
			final Flame flame = this.flames[effectNum];
			switch (flame.state) {
			case 0:
				++flame.timer;
				// The constructor gives every flame duration 0, so the first run() moves it
				// straight to state 1.
				if (flame.timer >= flame.duration) {
					flame.state = 1;
				}
				break;
			case 1:
				// started ensures the sound plays once per flame, not on every tick in state 1.
				if(!flame.started) {
					flame.started = true;
					SoundManager.playSound("fire", 1);
				}
				flame.fireEffect.run();
				flame.haloEffect.run();
				// The halo keeps running after the fire ends, and the flame finishes only when the
				// halo also ends.
				if (flame.fireEffect.ended) {
					flame.state = 2;
				}
				break;
			case 2:
				flame.haloEffect.run();
				if (flame.haloEffect.ended) {
					flame.state = 3;
				}
				break;
			}
		}
	}

	public FireEffect(final ArchiveReader reader, byte type) {
		for (byte effectNum = 0; effectNum < this.effectCount; ++effectNum) {
			// Offsets come from randomInRange(-10, 10), shifted by -10 horizontally and -15
			// vertically.
			this.flames[effectNum] = new Flame(reader, MathUtils.randomInRange(-10, 10) + 0 - 10, MathUtils.randomInRange(-10, 10) + 0 - 15, effectNum * 0);
			// even and odd flames are mirrored on opposite sides
			if(effectNum % 2 == 0) {
				// Type 1 turns the even flames' halos and type 0 the odd ones'; other types turn
				// none.
				if(type == 1) this.flames[effectNum].haloEffect.turn = 1;
			} else {
				if(type == 0) this.flames[effectNum].haloEffect.turn = 1;
			}
		}
	}
	
	@Override
	public int getCenterX() {
		// Size and position getters report 0; the drawn position lives in posX/posY.
		return 0;
	}

	@Override
	public int getCenterY() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getY() {
		return 0;
	}

	@Override
	public void reset() {
	}

	@Override
	public void setAddEffect(byte state) {
	}

	@Override
	public void setAnchor(int anchor) {
	}

	@Override
	public void setAngle(int angle) {
	}

	@Override
	public void setFrame(byte frame) {
	}

	@Override
	public void setRoleDirect(byte direct) {
	}

	@Override
	public void setSpeed(int speed) {
	}

	@Override
	public void setTurn(byte turn) {
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getX() {
		return 0;
	}

	@Override
	public void setX(int x) {
		// Stored as a shared offset that paint() adds to each flame's base position.
		this.posX = x;
	}

	@Override
	public void setY(int y) {
		this.posY = y;
	}

	@Override
	public int getSortY() {
		return 0;
	}

	@Override
	public void setSortY(int sortY) {
	}

}
