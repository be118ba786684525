/*
 * Corner badge that draws a frame and the finish image anchored at its bottom-right, but only
 * while finished and the finish image is loaded. The finish image is loaded at construction when
 * finished, or later by TaskEntry.setFinished; the bounds come from the frame image.
 */
package ui.tasks;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class TaskStateBadge extends Widget {

  public GameImage finishBadge;
  public GameImage frameImage;

  public boolean finished;

  public TaskStateBadge(boolean finished) {
    this.finished = finished;

    if (this.finished && null == finishBadge) {
      finishBadge = loadImage("taskfinish.png", 5);
    }

    frameImage = loadImage("task_state_frame.png", 5);
    setBounds(0, 0, frameImage.width, frameImage.height, 20);
  }

  @Override
  public void paint(BitmapGraphics g) {
    if (finished && finishBadge != null) {
      g.drawImageAnchored(frameImage, getRight(), getBottom(), 40);

      g.drawImageAnchored(finishBadge, getRight(), getBottom(), 40);
    }
  }

  @Override
  public void onLoaded() {}
}
