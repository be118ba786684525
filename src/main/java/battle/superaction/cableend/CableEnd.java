package battle.superaction.cableend;

/**
 * What a battle step does when it finishes.
 */
public interface CableEnd {
	void end();
}
