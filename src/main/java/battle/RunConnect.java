package battle;

/**
 * One step of a battle run list, called once per tick. A step takes itself out of its owner list
 * when it is done.
 */
public interface RunConnect {
	void run();
}
