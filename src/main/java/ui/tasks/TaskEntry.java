/*
 * One row of a task list: a pressable background icon, a bobbing flyer sprite, an optional glow or
 * badge image, a divider line, a title and a finish badge. The DataRecord constructor takes the
 * kind, label and state from the task; the text constructor builds a row with no record and no
 * finish badge. Paint lays out every part relative to the icon and syncs the finish badge with the
 * record. A press followed by a release inside the row runs connect if it is set, and otherwise
 * opens a screen for the task.
 */
package ui.tasks;

import HD.connect.EventConnect;
import app.dailytask.ServerPanel;
import app.dailytask.TaskPanel;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.role.net.DataRecord;
import app.role.net.RoleCache;
import game.ScreenManager;
import game.battle2.SceneController;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import ui.frame.RotatingImage;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

public class TaskEntry extends Widget {

  public RichText title;

  public TransformedImageItem line;

  public DataRecord taskInfo;

  public TaskIcon icon;

  public TaskStateBadge finishBadge;

  public FlyerWidget flyer;

  public GameImage glow;
  public GameImage badge;

  public RotatingImage glowAnim;

  public EventConnect connect;

  /**
   * Set on a release that triggered this row's action; TaskPanel reads it to skip its own tap
   * handling for the row.
   */
  public boolean pressedLatch;

  public TaskEntry(int kind, String text) {
    this.icon = new TaskIcon();
    this.flyer = new FlyerWidget(buildFrames(kind), 3, 2, 3);

    // A title wider than 10 width units, measured by textWidth, uses the smaller 16 font.
    if (textWidth(text) > 10) {
      this.title = new RichText(UiHelper.font16Style3, text);
    } else {
      this.title = new RichText(UiHelper.font20Style3, text);
    }
    this.title.baseColor = 0x007FFF00;

    this.line = new TransformedImageItem(loadImage("fenline.png", 9));

    setBounds(0, 0, icon.width3, icon.height3, 20);
  }

  public void setFinished(boolean state) {
    if (null != finishBadge) {
      finishBadge.finished = state;
      // The finish image is loaded the first time the badge becomes finished and is then kept.
      if (finishBadge.finished && null == finishBadge.finishBadge) {
        finishBadge.finishBadge = finishBadge.loadImage("taskfinish.png", 5);
      }
    }
  }

  public GameImage[] buildFrames(int i) {
    GameImage[] frames = new GameImage[2];

    if (i == 1) {
      frames[0] = loadImage("task_flya0.png", 4);
      frames[1] = loadImage("task_flya1.png", 4);
    } else if (i == 2) {
      frames[0] = loadImage("task_flyc0.png", 4);
      frames[1] = loadImage("task_flyc1.png", 4);
    } else if (i == 3) {
      frames[0] = loadImage("task_flyb0.png", 4);
      frames[1] = loadImage("task_flyb1.png", 4);
    } else if (i == 4) {
      frames[0] = loadImage("task_flyd0.png", 4);
      frames[1] = loadImage("task_flyd1.png", 4);
    }

    // Kinds other than 1 to 4 leave both frames null and fall back to the first pair, and so does
    // any null load.
    if (frames[0] == null || frames[1] == null) {
      frames[0] = loadImage("task_flya0.png", 4);
      frames[1] = loadImage("task_flya1.png", 4);
    }

    return frames;
  }

  @Override
  public void paint(BitmapGraphics g) {
    // While pressed, the icon is drawn one pixel right and one pixel down.
    if (icon.pressed) {
      icon.position(getLeft() + 1, getTop() + 1, 20);
    } else {
      icon.position(getLeft(), getTop(), 20);
    }

    icon.paint(g);

    flyer.position(icon.getLeft() + 7, icon.getMiddleY() - 10, 6);

    if (badge != null) {
      g.drawImageAnchored(badge, flyer.getMiddleX() + 4,
          icon.getBottom() + 2, 33);
    }

    flyer.paint(g);

    if (glow != null) {
      glowAnim.position(icon.getLeft() + 24, icon.getMiddleY(), 3);
      glowAnim.paint(g);

      g.drawImageAnchored(glow, icon.getLeft() + 24, icon.getMiddleY(), 3);
    }

    // The finish state follows taskInfo.isValid() on every paint.
    if (taskInfo != null) {
      if (taskInfo.isValid()) {
        setFinished(true);
      } else {
        setFinished(false);
      }
    }

    line.position(icon.getLeft() + 46, icon.getMiddleY() + 1, 6);
    line.paint(g);
    title.position(icon.getLeft() + 46 + 7, icon.getMiddleY() + 1, 6);
    title.paint(g);

    if (finishBadge != null) {
      finishBadge.position(icon.getRight(),
          icon.getBottom(), 40);
      finishBadge.paint(g);
    }
  }

  @Override
  public void pointerPressed(int x, int y) {
    icon.pressed = true;
  }

  @Override
  public void pointerReleased(int x, int y) {
    pressedLatch = false;

    // Acts only if the press landed on this row and the release is still inside it.
    if (icon.pressed && contains(x, y)) {
      if (connect != null) {
        connect.action();
      } else {
        ServerPanel dailyTaskPanel = null;
        TaskPanel taskPanel = null;

        try {
          // A valid task of level 5 opens a ServerPanel on the record; anything else opens the
          // imported TaskPanel by key.
          if (taskInfo.isValid() && taskInfo.level == 5) {
            dailyTaskPanel = new ServerPanel(taskInfo);
            taskPanel = null;
            ScreenManager.pushScreen(dailyTaskPanel);
          } else {
            taskPanel = new TaskPanel(taskInfo.key);
            ScreenManager.pushScreen(taskPanel);
          }
        } catch (Exception e) {
          e.printStackTrace();

          if (null != dailyTaskPanel) {
            // When loading failed we need to remove
            // the screen right away
            ScreenManager.removeScreen(dailyTaskPanel);
          }

          if (null != taskPanel) {
            ScreenManager.removeScreen(taskPanel);
          }

          // After a failure the task is removed from RoleCache and SceneController.broadcastIds is
          // called.
          RoleCache.removeTask(taskInfo.key);
          SceneController.broadcastIds();
        }
      }
      pressedLatch = true;
      SoundEffects.play((byte) 4, 1);
    }

    icon.pressed = false;
  }

  @Override
  public void onLoaded() {
    flyer.onLoaded();
    if (finishBadge != null) {
      finishBadge.onLoaded();
    }
    icon.onLoaded();
    line.onLoaded();
  }

  /**
   * Width in the units used to pick the title font: "abc" gives 3, and six characters at or above
   * U+00FF give 12, which selects the 16 font.
   */
  public final int textWidth(String text) {
    // Characters from U+00FF upward count double
    int width = 0;
    char[] symbols = text.toCharArray();
    for (int i = 0; i < symbols.length; ++i) {
      if (symbols[i] < 0xFF) {
        width += 1;
      } else {
        width += 2;
      }
    }

    return width;
  }

  public TaskEntry(DataRecord task) {
    this.taskInfo = task;
    this.icon = new TaskIcon();
    this.flyer =
        new FlyerWidget(buildFrames(taskInfo.kind), 3, 2, 3);
    this.finishBadge = new TaskStateBadge(false);

    if (textWidth(taskInfo.label) > 10) {
      this.title = new RichText(UiHelper.font16Style3,
          taskInfo.label);
    } else {
      this.title = new RichText(UiHelper.font20Style3,
          taskInfo.label);
    }

    // Kind 4 gets title colour 0xFFCC33, its kind image drawn as glow, and glowAnim built from
    // telight.png. Other kinds get a white title and the kind image as a badge under the flyer.
    if (taskInfo.kind == 4) {
      this.title.baseColor = 0x00FFCC33;

      this.glow = loadImage((int) task.kind + ".png", 39);
      GameImage glow =
          loadImage("telight.png", 39);
      this.glowAnim = new RotatingImage(glow,
          2, 20, glow.width >> 1,
          glow.height >> 1);
    } else {
      this.title.baseColor = 0x00ffffff;
      this.badge = loadImage((int) task.kind + ".png", 39);
    }

    this.line = new TransformedImageItem(loadImage("fenline.png", 9));

    setBounds(0, 0, icon.width3, icon.height3, 20);
  }
}
