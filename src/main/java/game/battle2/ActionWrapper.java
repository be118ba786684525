package game.battle2;

/**
 * A timed action queued on a role: the role ticks the head of its queue until done is set.
 */
public abstract class ActionWrapper {
    public boolean done;

    public abstract void tick();
}
