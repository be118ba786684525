/*
 * Builds a framed dialog with a title, a shaded shape behind the title and a row of three icon
 * buttons, and sends taps to abstract hooks that subclasses supply. The constructor sizes the
 * label, the shape and the panel from the frame. paint places the frame first and positions
 * everything else from it or from the center button. A press and a later release on the same
 * button run that button's action, which plays a sound before calling its hook; only the right
 * button's icon has a default.
 */
package app.game;

import game.ui.RichText;
import game.ui.UiHelper;
import app.prop.ui.Divider;
import app.prop.ui.IconButton;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.sound.SoundEffects;
import ui.frame.ShapeWidget;
import ui.frame.Widget;

/**
 * Three-button modal frame. Left calls onLeftButton, center calls onCenterButton, right calls onClose;
 * subclasses supply these and the icons.
 */
public abstract class ModalPanel extends Widget {
  public Divider frame;
  public IconButton leftButton;
  public IconButton centerButton;
  public IconButton rightButton;
  public RichText titleLabel;
  public ShapeWidget subtitle;

  public ModalPanel(String title) {
    this.frame = new Divider(168);
    this.leftButton = new OkButton();
    this.centerButton = new ActionButton();
    this.rightButton = new CloseButton();
    // The title wraps at 14/16 of the frame width; for example, a frame 320 wide gives a 280-pixel
    // line width.
    this.titleLabel = new RichText(UiHelper.font22Plain, title, (this.frame.width3 * 14) / 16, 4);
    this.titleLabel.baseColor = 16777215;
    // The shape spans the frame width and is 24 pixels taller than the title. It must be built
    // after the title because it reads the title's height.
    this.subtitle = new ShapeWidget(this.frame.width3, this.titleLabel.height3 + 24, -452984832);
    // The panel takes the frame's size, so hit tests and getMiddleX/Y follow the frame.
    setBounds(this.posX, this.posY, this.frame.width3, this.frame.height3, this.anchor);
  }

  public class OkButton extends IconButton {
    @Override
    public void action() {
      SoundEffects.play(SoundEffects.SFX_OPEN, 1);
      ModalPanel.this.onLeftButton();
    }

    @Override
    public GameImage createIcon() {
      return ModalPanel.this.leftButtonIcon();
    }
  }

  public class ActionButton extends IconButton {
    @Override
    public void action() {
      SoundEffects.play(SoundEffects.SFX_OPEN, 1);
      ModalPanel.this.onCenterButton();
    }

    @Override
    public GameImage createIcon() {
      return ModalPanel.this.centerButtonIcon();
    }
  }

  /**
   * Unlike the other two buttons, this one plays the cancel sound before calling its hook.
   */
  public class CloseButton extends IconButton {
    @Override
    public void action() {
      SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
      ModalPanel.this.onClose();
    }

    @Override
    public GameImage createIcon() {
      return ModalPanel.this.rightButtonIcon();
    }
  }

  public GameImage rightButtonIcon() {
    return loadImage("word_close.png", 7);
  }

  /**
   * Returns the midpoint between the frame's top and the center button's top; for example, a top
   * of 100 and a button top of 300 give 200. It reads the button's current position, so it is only
   * meaningful after paint has placed the center button.
   */
  public int getTitleY() {
    return this.frame.getTop() + ((this.centerButton.getTop() - this.frame.getTop()) >> 1);
  }

  @Override
  public void paint(BitmapGraphics graphics) {
    this.frame.position(getMiddleX(), getMiddleY(), 3);
    this.frame.paint(graphics);
    this.centerButton.position(this.frame.getMiddleX(), this.frame.getBottom() - 8, 33);
    // Starting 1/16 of the frame width in from the left, together with the 14/16 wrap width,
    // leaves equal side margins.
    this.titleLabel.position(this.frame.getLeft() + (this.frame.width3 >> 4), getTitleY() + 8, 6);
    // A null subtitle skips the shape; otherwise the shape is painted before the title so the text
    // lies on top.
    if (this.subtitle != null) {
      this.subtitle.position(this.frame.getMiddleX(), getTitleY(), 3);
      this.subtitle.paint(graphics);
    }
    this.titleLabel.paint(graphics);
    this.centerButton.paint(graphics);
    // The side buttons sit 32 pixels outside the center button's edges, level with its middle.
    this.leftButton.position(this.centerButton.getLeft() - 32, this.centerButton.getMiddleY(), 10);
    this.leftButton.paint(graphics);
    this.rightButton.position(this.centerButton.getRight() + 32, this.centerButton.getMiddleY(), 6);
    this.rightButton.paint(graphics);
  }

  @Override
  public void pointerPressed(int x_, int y_) {
    if (this.leftButton.contains(x_, y_)) {
      this.leftButton.push(true);
    } else if (this.centerButton.contains(x_, y_)) {
      this.centerButton.push(true);
    } else if (this.rightButton.contains(x_, y_)) {
      this.rightButton.push(true);
    }
  }

  @Override
  public void pointerReleased(int x_, int y_) {
    // An action runs only when the release falls on a button that is still pressed, so sliding off
    // a button cancels it.
    if (this.leftButton.pressed && this.leftButton.contains(x_, y_)) {
      this.leftButton.action();
    } else if (this.centerButton.pressed && this.centerButton.contains(x_, y_)) {
      this.centerButton.action();
    } else if (this.rightButton.pressed && this.rightButton.contains(x_, y_)) {
      this.rightButton.action();
    }
    // All pressed states are cleared after every release, whether or not an action ran.
    this.leftButton.push(false);
    this.centerButton.push(false);
    this.rightButton.push(false);
  }

  public abstract void onClose();

  public abstract void onLeftButton();

  public abstract GameImage leftButtonIcon();

  public abstract GameImage centerButtonIcon();

  public abstract void onCenterButton();
}
