package ui.widget;

import app.util.TextUtil;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.button.ActionButton;
import ui.frame.TransformedImageItem;

/**
 * Abstract base widget for battle skill buttons.
 *
 * Displays an icon together with a decorative frame. The frame swaps between
 * two variants depending on whether the button is being pressed, and optional
 * overlay images, provided by subclasses, are drawn at fixed offsets from the
 * icon's centre.
 *
 * Bounds: icon width and height, each reduced by 32px (icon.width3 - 32 x
 * icon.height3 - 32).
 */
public abstract class BattleSkillView extends ActionButton {
  public TransformedImageItem icon;
  public TransformedImageItem leftOverlay;
  public TransformedImageItem rightOverlay;
  public TransformedImageItem frameIdle;
  public TransformedImageItem frameActive;

  /**
   * The abstract overlay factories run during this constructor, before a subclass's own field
   * initializers and constructor body, so overrides cannot rely on subclass state.
   */
  public BattleSkillView() {
    this.icon = new TransformedImageItem(loadImage("battle_skill_frame1.png", 12));
    this.frameIdle = new TransformedImageItem(loadImage("battle_skill_frame2.png", 12));
    this.frameActive = new TransformedImageItem(loadImage("battle_skill_frame3.png", 12));
    this.leftOverlay = new TransformedImageItem(createLeftOverlay());
    this.rightOverlay = new TransformedImageItem(createRightOverlay());
    this.setBounds(this.posX, this.posY, this.icon.width3 - 32, this.icon.height3 - 32, this.anchor);
  }

  @Override
  public void paint(BitmapGraphics g) {
    // A pressed button shifts the icon one pixel right and down. The frame is placed from the
    // icon's middle, so it moves with it.
    if (this.pressed) {
      this.icon.position(this.getMiddleX() + 1, this.getMiddleY() + 1, 3);
      this.frameActive.position(this.icon.getMiddleX(), this.icon.getMiddleY(), 3);
      this.frameActive.paint(g);
    } else {
      this.icon.position(this.getMiddleX(), this.getMiddleY(), 3);
      this.frameIdle.position(this.icon.getMiddleX(), this.icon.getMiddleY(), 3);
      this.frameIdle.paint(g);
    }

    // Drawn after the frame so the icon sits on top of it.
    this.icon.paint(g);

    // Overlays are placed from the icon after it has been positioned, so they follow the pressed
    // offset too. The left overlay sits 2px left of the icon's middle.
    if (this.leftOverlay != null) {
      TextUtil.placeAtMiddleY(this.icon, -13, this.leftOverlay, this.icon.getMiddleX() - 2, 3);
      this.leftOverlay.paint(g);
    }

    if (this.rightOverlay != null) {
      TextUtil.placeAtMiddleY(this.icon, 32, this.rightOverlay, this.icon.getMiddleX(), 3);
      this.rightOverlay.paint(g);
    }
  }

  public abstract GameImage createLeftOverlay();

  public abstract GameImage createRightOverlay();
}
