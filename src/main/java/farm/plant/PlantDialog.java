/*
 * Builds and draws the text label over a farm plant: its name, the title in brackets when the
 * title is not empty, then either the growth time left or the ripe text once the timer reaches 0.
 * run advances the GrowthTimer by wall-clock time, and each paint rebuilds the text from it, so
 * the countdown shown is as fresh as the last run. The screen position comes in through setsx and
 * setsy before painting. close and willend both only set the ended flag that isend reports.
 */
package farm.plant;

import Object.ShowConnect;
import app.graphics.BitmapGraphics;
import game.ui.RichText;
import game.ui.UiHelper;
import game.ui.UiTextUtil;
import menu.list.function.dialog.NpcDialogConnect;

/**
 * Label over a plant: its name and title and the growth time left, counting down while shown.
 */
public class PlantDialog implements NpcDialogConnect, ShowConnect {
  public int col;
  public int row;
  public String name;
  public String title;
  public byte kind;
  public GrowthTimer timer;
  public RichText label;
  public int sx;
  public int sy;
  public boolean ended;

  public PlantDialog(int col, int row, String name, String title, byte kind, long remaining) {
    this.col = col;
    this.row = row;
    this.name = name;
    this.title = title;
    this.kind = kind;
    this.timer = new GrowthTimer(remaining);
    this.label = new RichText(UiHelper.font18Plain, text());
    this.label.baseColor = 0xFFFFFF;
  }

  /**
   * An empty title drops the brackets; a remaining time of 0 gives the head followed by the ripe
   * text instead of a time.
   */
  public String text() {
    String head = this.title.length() > 0 ? this.name + "【" + this.title + "】" : this.name;
    if (this.timer.remainingTime > 0L) {
      return head + " " + UiTextUtil.formatDaysHoursMinutes(this.timer.remainingTime);
    }
    return head + " 已成熟";
  }

  public void close() {
    this.ended = true;
  }

  public void willend() {
    this.ended = true;
  }

  public boolean isend() {
    return this.ended;
  }

  /**
   * Takes y before x, unlike setsx and setsy; the text is set again on every call so the countdown
   * stays current.
   */
  public void paint(BitmapGraphics g, int plusy, int plusx) {
    this.label.setText(text());
    this.label.position(plusx, plusy, 33);
    this.label.paint(g);
  }

  public void paint(BitmapGraphics g) {
    // Centred over the plant's 48 px cell.
    paint(g, this.sy, this.sx + 24);
  }

  public void run() {
    this.timer.tick();
  }

  public void pointerPressed(int x, int y) {
  }

  public void pointerReleased(int x, int y) {
  }

  public boolean collidewish(int x, int y) {
    return this.label.contains(x, y);
  }

  public int getObjRow() {
    return this.row;
  }

  public int getObjCol() {
    return this.col;
  }

  /**
   * The row doubles as the sort key, so the label sorts together with whatever stands on the same
   * row.
   */
  public int getmaxy() {
    return this.row;
  }

  public short getCldRow() {
    return (short) this.row;
  }

  public short getCldCol() {
    return (short) this.col;
  }

  public byte getType() {
    return 0;
  }

  public String getKey() {
    return null;
  }

  public byte getOffcol() {
    return 0;
  }

  public byte getOffrow() {
    return 0;
  }

  public void setsy(int y) {
    this.sy = y;
  }

  public void setsx(int x) {
    this.sx = x;
  }
}
