/*
 * Shows a modal panel that asks the player to pick a repair mode: single repair, repair all, or
 * cancel. The constructor builds a background, a three-button bar, a header strip as wide as the
 * background and a wrapped hint label. Each frame, onPaint centres the background on the screen,
 * pins the bar to its bottom and centres the header and hint in the gap above the bar. Pointer
 * presses reach the bar only when they land inside it, while releases always reach it. Every
 * button action first removes this panel through closePanel; the two repair actions then push the
 * next screen, handing it eventConnect, which the constructor never sets and so must be assigned
 * before a button fires.
 */
package app.reward;

import HD.connect.EventConnect;
import app.reward.RepairScreen.RepairDialog;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class RepairChoicePanel extends Screen2 {
	public ShapeWidget header;
	public ButtonBar buttons;
	public RichText hintText;
	public Divider background;
	public Unit parentScreen;
	public EventConnect eventConnect;

	public RepairChoicePanel(Unit screen) {
			this.parentScreen = screen;
			this.background = new Divider(168);
			this.buttons = new ButtonBar();
			// The header takes the background's width at construction, so the two strips line up
			// edge to edge.
			this.header = new ShapeWidget(this.background.width3, 48, -452984832);
			(this.hintText = new RichText(UiHelper.font22Plain, "请选择修理的方式",
				this.header.width3 * 14 / 16, 4)).baseColor = 16777215;
	}

	@Override
	public void onPaint(BitmapGraphics g) {
			background.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			background.paint(g);
			buttons.position(background.getMiddleX(), background.getBottom() - 8, 33);
			buttons.paint(g);
			if (header != null) {
					header.position(background.getMiddleX(), getButtonY(), 3);
					header.paint(g);
			}
			if (hintText != null) {
					// The hint starts width/16 in from the header's left edge and wraps at 14/16
					// of its width; for a 320-wide header that is a 20-pixel inset, 280 pixels of
					// text and a 20-pixel right margin.
					hintText.position(header.getLeft() + (header.width3 >> 4), getButtonY() + 8, 6);
					hintText.paint(g);
			}
	}

	@Override
	public void onPointerPressed(int pointerX, int pointerY) {
			// Presses outside the bar are ignored, so no button can enter the pressed state from a
			// tap elsewhere on the panel.
			if (buttons.contains(pointerX, pointerY)) {
					buttons.pointerPressed(pointerX, pointerY);
			}
	}

	@Override
	public void onPointerReleased(int pointerX, int pointerY) {
			// Releases are forwarded without a bounds check so the bar can clear its pressed flags
			// even after the pointer drags out.
			buttons.pointerReleased(pointerX, pointerY);
	}

	/** Vertical middle between the top of the background and the top of the button bar. */
	public int getButtonY() {
			// Subtraction binds tighter than >>, so this halves the gap: with background top 100
			// and bar top 260 the result is 100 + 80 = 180.
			return this.background.getTop() + (this.buttons.getTop() - this.background.getTop() >> 1);
	}

	public class ButtonBar extends Widget {
			public ActionButton repairAllButton;
			public ActionButton cancelButton;
			public ActionButton repairButton;

			public ButtonBar() {
					this.repairAllButton = new RepairAllButton();
					this.repairButton = new RepairButton();
					this.cancelButton = new CancelButton();
					// The bar is as wide as all three buttons plus 16 pixels of spacing and 48
					// high; its position and anchor are only placeholders until paint positions
					// it.
					this.setBounds(this.posX, this.posY, this.repairAllButton.width3 + this.repairButton.width3 + this.cancelButton.width3 + 16, 48, this.anchor);
			}

			@Override
			public void paint(BitmapGraphics g) {
					this.repairAllButton.position(this.getLeft(), this.getMiddleY(), 6);
					this.repairAllButton.paint(g);
					// Repair sits 4 pixels right of repair-all, and cancel is aligned to the bar's
					// right edge, so any leftover spacing falls between repair and cancel.
					this.repairButton.position(this.repairAllButton.getRight() + 4, this.getMiddleY(), 6);
					this.repairButton.paint(g);
					this.cancelButton.position(this.getRight(), this.getMiddleY(), 10);
					this.cancelButton.paint(g);
			}

			@Override
			public void pointerPressed(int px, int py) {
					if (this.repairButton.contains(px, py)) {
							this.repairButton.push(true);
					} else if (this.cancelButton.contains(px, py)) {
							this.cancelButton.push(true);
					} else if (this.repairAllButton.contains(px, py)) {
							this.repairAllButton.push(true);
					}
			}

			@Override
			public void pointerReleased(int px, int py) {
					// An action fires only when the same button was pressed and the release lands
					// on it; the else-if chain allows at most one action per release.
					if (this.repairButton.pressed && this.repairButton.contains(px, py)) {
							this.repairButton.action();
					} else if (this.cancelButton.pressed && this.cancelButton.contains(px, py)) {
							this.cancelButton.action();
					} else if (this.repairAllButton.pressed && this.repairAllButton.contains(px, py)) {
							this.repairAllButton.action();
					}

					// Every button is unpressed after each release, whether or not an action ran.
					this.repairAllButton.push(false);
					this.repairButton.push(false);
					this.cancelButton.push(false);
			}
	}

	public class RepairButton extends FrameButton {
			private RepairButton() {
			}

			@Override
			public GameImage createIcon() {
					return this.loadImage("word_repair.png", 7);
			}

			@Override
			public void action() {
					SoundEffects.play((byte) 4, 1);
					// The panel is removed before the dialog is pushed, so the dialog ends up on
					// the stack without this panel still open.
					RepairChoicePanel.closePanel(RepairChoicePanel.this);
					RepairDialog repairDialog = new RepairDialog(RepairChoicePanel.this.parentScreen);
					repairDialog.onComplete = RepairChoicePanel.this.eventConnect;
					ScreenManager.pushScreen(repairDialog);
			}
	}

	public class RepairAllButton extends ActionButton {
			public TransformedImageItem frame = new TransformedImageItem(this.loadImage("frame_button2.png", 5));
			public GameImage lightFrame = this.loadImage("frame_button2_light.png", 5);
			public GameImage manyIcon = this.loadImage("word_manyrepair.png", 7);

			public RepairAllButton() {
					// The clickable width is 8 pixels narrower than the frame image.
					this.setBounds(this.posX, this.posY, this.frame.width3 - 8, this.frame.height3, this.anchor);
			}

			@Override
			public void action() {
					SoundEffects.play((byte) 4, 1);
					RepairChoicePanel.closePanel(RepairChoicePanel.this);
					RepairScreen repairScreen = new RepairScreen(RepairChoicePanel.this.parentScreen);
					repairScreen.onFinish = RepairChoicePanel.this.eventConnect;
					ScreenManager.pushScreen(repairScreen);
			}

			@Override
			public void paint(BitmapGraphics g) {
					// The highlight is drawn before the frame and icon, so it shows behind them
					// only while pressed.
					if (this.pressed) {
							g.drawImageAnchored(this.lightFrame, this.getMiddleX(), this.getMiddleY(), 3);
					}

					this.frame.position(this.getMiddleX(), this.getMiddleY(), 3);
					this.frame.paint(g);
					g.drawImageAnchored(this.manyIcon, this.getMiddleX(), this.getMiddleY(), 3);
			}
	}

	public class CancelButton extends FrameButton {
			private CancelButton() {
			}

			@Override
			public void action() {
					SoundEffects.play((byte) 3, 1);
					RepairChoicePanel.closePanel(RepairChoicePanel.this);
			}

			@Override
			public GameImage createIcon() {
					return this.loadImage("word_cancel.png", 7);
			}
	}

	/**
	 * All three button actions close the panel through this one helper.
	 */
	public static void closePanel(RepairChoicePanel panel) {
			ScreenManager.removeScreen(panel);
	}
}
