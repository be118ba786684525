/*
 * Holds the state of one animated item: which helper view or frame images it uses, chosen by type,
 * and the frame, sub-frame and repeat counters that Animator steps. Types 12, 18, 7 and 15 get a
 * SpinnerView, GearView or LetterView; other types load frameLimits[kind] images named
 * kind-index.png. onLoaded passes the call to the spinner or gear view and then drops the
 * reference.
 */
package app.sprites;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class ItemSprite extends Widget {
	public byte type;
	public byte kind;
	public byte frame;
	public byte subFrame;
	public byte repeatsLeft;
	public boolean finished;
	public boolean looping;
	public GameImage[] frames;
	public LetterView letters;
	public GearView gear;
	public SpinnerView spinner;

	/**
	 * Indexed by kind, each entry is that kind's frame count; e.g. kind 5 loads 5-0.png through
	 * 5-6.png.
	 */
	public byte[] frameLimits = new byte[] { 3, 3, 3, 3, 3, 7, 3, 1, 1, 1, 1, 1,
			1, 1, 1, 1 };

	public ItemSprite(int kind, int type) {
		this.repeatsLeft = 5;
		this.type = (byte) type;

		if (this.type == 12) {
			this.spinner = new SpinnerView();
		} else if (this.type == 18) {
			this.gear = new GearView();
		} else if (this.type == 7) {
			this.letters = new LetterView(0);
		} else if (this.type == 15) {
			this.letters = new LetterView(1);
		} else {
			this.frames = new GameImage[this.frameLimits[kind]];

			for (int i = 0; i < this.frameLimits[kind]; i++) {
				this.frames[i] = this.loadImage(kind + "-" + i + ".png", 32);
			}
		}

		this.kind = (byte) kind;
	}

	public byte[] positions;

	public byte[] timings;

	public ItemSprite(byte kind, byte[] positions, byte[] timings, int type) {
		this.repeatsLeft = 5;

		// This constructor allocates the frame array for every type but fills it only when the
		// type is not 12.
		this.frames = new GameImage[this.frameLimits[kind]];

		this.positions = positions;
		this.timings = timings;

		this.type = (byte) type;

		if (this.type == 12) {
			this.spinner = new SpinnerView();
		} else {
			for (int i = 0; i < this.frameLimits[kind]; i++) {
				this.frames[i] = this.loadImage(kind + "-" + i + ".png", 32);
			}
		}

		this.kind = kind;
	}

	@Override
	public void paint(BitmapGraphics g) {
		g.drawImageAnchored(this.frames[this.frame], this.getLeft(),
				this.getTop(), 20);
	}

	@Override
	public void onLoaded() {
		if (this.type == 12) {
			if (this.spinner != null) {
				this.spinner.onLoaded();
				this.spinner = null;
			}
		} else if (this.type == 18) {
			if (this.gear != null) {
				this.gear.onLoaded();
				this.gear = null;
			}
		}
	}
}
