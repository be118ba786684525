package farm.plant;

/**
 * Counts a plant's remaining growth time (ms) down by wall-clock time; 0 means ripe.
 */
public class GrowthTimer {
  public long remainingTime;
  public long lastTick;

  public GrowthTimer(long remainingTime) {
    this.remainingTime = remainingTime;
    this.lastTick = System.currentTimeMillis();
  }

  /** Called once per paint of the plant. */
  public void tick() {
    long now = System.currentTimeMillis();
    this.remainingTime -= now - this.lastTick;
    if (this.remainingTime < 0L) {
      this.remainingTime = 0L;
    }
    this.lastTick = now;
  }
}
