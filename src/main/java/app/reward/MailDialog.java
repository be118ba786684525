/*
 * Shows a rewards popup in two stages: first a tappable mail icon over a glow on a dimmed
 * background, then, once tapped, a speech-bubble panel whose reward cells pop in one at a time.
 * The expanded flag set by MailButton.action switches both painting and touch handling between the
 * two stages. RewardGrid reveals the cells in sequence from its paint method, adding the next cell
 * only after the current RewardCell reports done. In the expanded stage, a press and a release
 * both outside the paper background remove the screen.
 */
package app.reward;

import java.util.Vector;

import HD.effect.connect.EffectConnect;
import android.graphics.Matrix;
import app.loading.GameMain;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.RotatingImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

/**
 * Reward dialog that first presents a mail icon that can be tapped to reveal
 * the reward panel. Once opened the dialog shows all rewards in a grid of four
 * columns, each item popping in after the previous one. When the player taps
 * outside of the panel the dialog closes.
 */
public class MailDialog extends Screen2 {
	private Vector<Unit> items;
	/**
	 * Set only by MailButton.action; once true the dialog stays expanded and the mail button no
	 * longer receives touches.
	 */
	private boolean expanded;
	/**
	 * Set when a press lands outside the background; the screen closes only if the matching
	 * release is also outside, and the flag is cleared after each release.
	 */
	private boolean closing;
	private TransformedImageItem background;
	private TransformedImageItem mailIcon;
	private RotatingImage glow;
	private TransformedImageItem titleImage;
	private RichText titleLabel;
	private ActionButton mailButton;
	private RewardGrid rewardList;
	private TransformedImageItem talkBubble;

	public MailDialog(Vector<Unit> items) {
		this.items = items;
		background = new TransformedImageItem(ImageCache.acquireImage("Paper_11.png", 5));
		mailIcon = new TransformedImageItem(ImageCache.acquireImage("Icon_mail_02.png", 5));
		GameImage glowImg = ImageCache.acquireImage("bak_light.png", 5);
		glow = new RotatingImage(glowImg, 0, 5, glowImg.width >> 1, glowImg.height >> 1);
		titleImage = new TransformedImageItem(ImageCache.acquireImage("s1title_1image.png", 5));
		titleLabel = new RichText(UiHelper.font20Style1, "哇~中奖啦！");
		titleLabel.baseColor = 0xFFFFFF;
		mailButton = new MailButton();
		rewardList = new RewardGrid(items);
		GameImage talkImg = ImageCache.acquireImage("Paper_Talk_03.png", 5);
		// Grows the bubble to 0.85 of the image height when there are more than four rewards,
		// which is when RewardGrid needs a second row, and to 0.5 otherwise.
		int talkHeight = (int)(talkImg.height * (items.size() > 4 ? 0.85f : 0.5f));
		talkBubble = new TransformedImageItem(GameImage.scaled(talkImg, (int)((float)talkImg.width * 0.7f), talkHeight), 0, 0, 20);
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		UiHelper.drawDimBackground(g);
		// The background is re-centred on every frame, and every other element is placed relative
		// to it, so the layout follows the current screen size.
		background.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		background.paint(g);
		if (expanded) {
			// Glow is painted before the icon so the icon is drawn over it.
			mailIcon.position(background.getMiddleX(), background.getTop() - 8, 33);
			glow.position(mailIcon.getMiddleX(), mailIcon.getMiddleY(), 3);
			glow.paint(g);
			mailIcon.paint(g);
			talkBubble.position(background.getMiddleX(), background.getTop() + 120, 3);
			talkBubble.paint(g);
			rewardList.position(talkBubble.getMiddleX(), talkBubble.getMiddleY(), 3);
			rewardList.paint(g);
		} else {
			mailButton.position(background.getMiddleX(), background.getMiddleY(), 3);
			glow.position(mailButton.getMiddleX(), mailButton.getMiddleY(), 3);
			glow.paint(g);
			mailButton.paint(g);
		}
		// The title is painted last in both stages so it overlays the background and the bubble.
		titleImage.position(background.getMiddleX(), background.getTop() + 48, 17);
		titleImage.paint(g);
		titleLabel.position(titleImage.getMiddleX(), titleImage.getMiddleY() + 4, 3);
		titleLabel.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (!expanded) {
			// Only a press on the mail button arms it; the release handler checks this pressed
			// state.
			if (mailButton.contains(x, y)) {
				mailButton.push(true);
			}
		} else if (background.contains(x, y)) {
			rewardList.pointerPressed(x, y);
		} else {
			// Only records a press outside the panel; the screen is removed on release.
			closing = true;
		}
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (!expanded) {
			// The button acts only when both the press and the release land on it; any other
			// release just un-pushes it.
			if (mailButton.pressed && mailButton.contains(x, y)) {
				mailButton.push(false);
				mailButton.action();
			} else {
				mailButton.push(false);
			}
		} else {
			rewardList.pointerReleased(x, y);
			// Requires both the press and this release to be outside the background, so dragging
			// out of the panel and back in does not close it.
			if (closing && !background.contains(x, y)) {
				ScreenManager.removeScreen(this);
			}
			closing = false;
		}
	}

	private class MailButton extends ActionButton {
		private TransformedImageItem icon;

		public MailButton() {
			icon = new TransformedImageItem(ImageCache.acquireImage("Icon_mail_01.png", 5));
			// Sizes the button to the closed-mail icon so that contains matches the visible icon.
			setBounds(posX, posY, icon.width3, icon.height3, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			icon.position(getMiddleX(), getMiddleY(), 3);
			icon.paint(g);
		}

		@Override
		public void action() {
			expanded = true;
		}
	}

	private class RewardGrid extends Widget {
		private RewardCell[] cells;
		private Vector visible;
		private int currentIndex;

		public RewardGrid(Vector<Unit> rewards) {
			cells = new RewardCell[rewards.size()];
			for (int i = 0; i < cells.length; i++) {
				cells[i] = new RewardCell(rewards.elementAt(i));
			}
			visible = new Vector();
			// Starts the first cell right away, so the reward list must not be empty.
			cells[currentIndex].start();
			visible.add(cells[currentIndex]);
			// Fits one row of 68 pixels, or two rows when there are more than four rewards.
			int height = rewards.size() > 4 ? 136 : 68;
			// Width is 72 pixels per column, for at most four columns, e.g. 3 rewards give 216 and
			// 9 rewards give 288.
			this.setBounds(posX, posY, Math.min(4, cells.length) * 72, height, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			int left = getMiddleX() - width3 / 2;
			// width3 divided by the column count is 72, so this moves the first column centre 36
			// pixels in from the grid's left edge.
			left = left + width3 / Math.min(4, cells.length) / 2;
			int count = visible.size();
			for (int i = 0; i < count; i++) {
				RewardCell cell = (RewardCell) visible.elementAt(i);
				// four columns per row, 72 pixels apart
				int x = left + i % 4 * 72;
				cell.position(x, getTop() + 34 + i / 4 * 68, 3);
				cell.paint(g);
			}
			// Reveals the next cell only after the current one has finished its pop, so the cells
			// appear strictly one after another, one step per frame.
			if (cells[currentIndex].done && currentIndex < cells.length - 1) {
				currentIndex++;
				cells[currentIndex].start();
				visible.add(cells[currentIndex]);
			}
		}

		@Override
		public void pointerPressed(int x, int y) {
		}

		@Override
		public void pointerReleased(int x, int y) {
		}
	}

	private class RewardCell extends ActionButton implements EffectConnect {
		/** Current pop size. */
		private float scale = 0.5f;
		private boolean done;
		private boolean highlighted;
		private PropSlot content;
		private Matrix matrix;
		private GameImage image;
		private BitmapGraphics offscreen;

		public RewardCell(Unit prop) {
			content = new PropSlot();
			content.propView = new PropView(prop);
			matrix = new Matrix();
			matrix.setScale(scale, scale);
			setBounds(posX, posY, content.width3 * 2, content.height3 * 2, anchor);
			// Offscreen bitmap twice the slot size; the slot is drawn into it and the bitmap is
			// then scaled by the matrix.
			image = GameMain.createBitmapImage(content.width3 * 2, content.height3 * 2);
			offscreen = image.onLoaded();
		}

		@Override
		public void paint(BitmapGraphics g) {
			// Subtraction binds tighter than the shift, so this centres the scaled bitmap in the
			// bounds, e.g. width3 120 and scale 0.5 give (120 - 60) >> 1 = 30.
			int offX = getLeft() + (width3 - (int)((float)image.width * scale) >> 1);
			int offY = getTop() + (height3 - (int)((float)image.height * scale) >> 1);
			g.translate(offX, offY);
			// Clears the previous frame's drawing before the slot is redrawn into the reused
			// bitmap.
			offscreen.clear();
			content.position(image.width >> 1, image.height >> 1, 3);
			content.paint(offscreen);
			
			g.drawImageWithMatrix(image, matrix);
			g.translate(-offX, -offY);
			if (highlighted) {
				if (scale >= 1.0f) {
					scale = 1.0f;
					highlighted = false;
					done = true;
				} else {
					// Starting from 0.5, the cell is drawn at 0.5, 0.8 and 1.1, then clamped to
					// 1.0 and marked done on the third highlighted frame.
					scale += 0.3f;
				}
				matrix.setScale(scale, scale);
			}
		}

		@Override
		public void start() {
			// Called by RewardGrid to begin the pop; finish reports done, so the grid can move on
			// to the next cell.
			highlighted = true;
		}

		@Override
		public boolean finish() {
			return done;
		}

		@Override
		public void action() {
		}
	}
}
